/*
 * Shows a loading indicator in a dialog, in one of two forms. Without text, the indicator is the
 * whole content. With text, it sits in a rounded panel in the primary colour with a white caption
 * beneath it. The text field is created only in the captioned form, so setText does nothing on a
 * dialog built without text. show(boolean) sets cancelability just before showing.
 */
package net.telretec.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.views.view_parts.LoadingIndicator;

public class LoadingDialog extends Dialog
{
    private TextView text;

    public LoadingDialog(@NonNull Context context)
    {
        super(context);
        // Passing null selects the bare indicator without a panel or caption.
        init(null);
    }

    public LoadingDialog(@NonNull Context context, String text)
    {
        super(context);
        init(text);
    }

    private void init(@Nullable String text)
    {
        LoadingIndicator indicator = new LoadingIndicator(getContext());

        // This must come before either setContentView call below, because the framework rejects
        // features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only null selects the bare form, so an empty string still builds the panel with an empty
        // caption.
        if (text != null) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(indicator);
            this.text = new TextView(getContext());
            this.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            this.text.setText(text);
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params1.gravity = Gravity.CENTER;
            params1.setMargins(0, DpiUtil.dp2px(getContext(), 20), 0, DpiUtil.dp2px(getContext(),
                    5));
            this.text.setLayoutParams(params1);
            // Captions wider than 250 dp wrap, and the panel below is also at least 250 dp wide.
            this.text.setMaxWidth(DpiUtil.dp2px(getContext(), 250));
            this.text.setTextColor(0xFFFFFFFF);
            this.text.setGravity(Gravity.CENTER);
            layout.addView(this.text);

            layout.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(),
                    R.color.colorPrimary), getContext()));

            layout.setPadding(DpiUtil.dp2px(getContext(), 5),
                    DpiUtil.dp2px(getContext(), 20), DpiUtil
                    .dp2px(getContext(),5),DpiUtil.dp2px(getContext(), 20));

            layout.setMinimumWidth(DpiUtil.dp2px(getContext(), 250));

            setContentView(layout);
        } else {
            setContentView(indicator);
        }
        // A transparent window lets the panel's rounded corners show, or lets the bare indicator
        // appear without a dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);

        setCanceledOnTouchOutside(false);
    }


    public void setText(String text)
    {
        // The field is null when the dialog was built without a caption, and the call is then
        // ignored.
        if (this.text != null) {
            this.text.setText(text);
        }
    }

    /**
     * Shows the dialog; with false, back and outside touches do not close it.
     */
    public void show(boolean cancelable)
    {
        // With true, only the back key closes the dialog, because outside touches stay disabled
        // from init.
        setCancelable(cancelable);
        show();
    }
}
