/*
 * Shows the download state of one app as a button, using an inflated layout that holds an
 * inverted-text progress bar and an icon. The button registers itself with the shared
 * DownloadEventHandler under the current app id, and each onEvent call from the handler redraws
 * it. update switches to a new id by moving the registration. Attaching to a window registers the
 * button again once an id is set, and detaching removes it.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.danilomendes.progressbar.InvertedTextProgressbar;

import net.telretec.R;
import net.telretec.tmp.DownloadEventHandler;
import net.telretec.tmp.DownloadEventHandler.State;

@Deprecated
public class AppDownloadButton extends LinearLayout implements DownloadEventHandler.DownloadEventListener {

    private InvertedTextProgressbar invertedTextProgressbar;
    private ImageView iconImageView;

    private String appId;

    public AppDownloadButton(Context context) {
        this(context, null);
    }

    public AppDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.app_download, null);
        invertedTextProgressbar = view.findViewById(R.id.progress_download);
        iconImageView = view.findViewById(R.id.image_download_icon);
        addView(view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before update has been called there is no id to listen on, so attaching does nothing.
        // Removing before adding means a later attach re-registers without adding this button
        // under the same id twice.
        if (appId != null) {
            DownloadEventHandler.getInstance().removeEventListener(appId, this);
            DownloadEventHandler.getInstance().addEventListener(appId, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drop the listener on detach so the handler does not keep pointing at a view that has
        // left the window. The button stays registered from update or attach until then.
        DownloadEventHandler.getInstance().removeEventListener(appId, this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onEvent(String appId, State state, int progress) {
        // The icon shows only for DOWNLOAD and INSTALL, and the bar only for DOWNLOADING, PAUSED,
        // INSTALL and OPEN, so INSTALL shows both. DOWNLOAD shows the icon alone and leaves the
        // bar's text untouched.
        iconImageView.setVisibility(
                state == State.DOWNLOAD || state == State.INSTALL ? VISIBLE : GONE);
        invertedTextProgressbar
                .setVisibility(state == State.DOWNLOADING || state == State.PAUSED
                        || state == State.INSTALL || state == State.OPEN ? VISIBLE : GONE);
        switch (state) {
            case DOWNLOADING:
                // A progress of 42, for example, fills the bar to 42 and labels it "42 %".
                invertedTextProgressbar.setProgress(progress);
                invertedTextProgressbar.setText(progress + " %");
                break;
            case PAUSED:
                invertedTextProgressbar.setProgress(progress);
                invertedTextProgressbar.setText("已暂停");
                break;
            case INSTALL:
                // INSTALL and OPEN ignore the reported progress and show a full bar with a fixed
                // label.
                invertedTextProgressbar.setProgress(100);
                invertedTextProgressbar.setText("安装");
                break;
            case OPEN:
                invertedTextProgressbar.setProgress(100);
                invertedTextProgressbar.setText("打开");
                break;
            case DOWNLOAD:
                break;
        }
    }

    /**
     * The old id is unregistered first, which is null on the first call, and then the button
     * listens on the new id whether or not it is attached yet.
     */
    public void update(String appId) {
        DownloadEventHandler.getInstance().removeEventListener(this.appId, this);
        this.appId = appId;
        DownloadEventHandler.getInstance().addEventListener(this.appId, this);
    }
}
