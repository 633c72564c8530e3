/*
 * Shows a dialog whose close and cancel controls only dismiss it. The install control dismisses it
 * and then posts a sticky StartBrotherEvent carrying a new AppCenterFragment built with argument
 * 1.
 */
package net.telretec.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import net.telretec.R;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.AppCenterFragment;

import org.greenrobot.eventbus.EventBus;

public class AppDownloadedDialog extends Dialog {

    public AppDownloadedDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_app_downloaded);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.view_dialog_app_downloaded_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.text_dialog_app_downloaded_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.text_dialog_app_downloaded_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // A sticky post keeps the event in EventBus after delivery, so a subscriber that
                // registers after the dialog is gone still receives it.
                EventBus.getDefault().postSticky(new StartBrotherEvent(AppCenterFragment.newInstance(1)));
            }
        });
    }
}
