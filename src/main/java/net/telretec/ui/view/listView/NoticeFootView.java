/*
 * Notice row shown in AutoLoadListView's footer, made of a loading spinner, an icon, two message
 * lines and an action button. newInstance inflates the layout, and onFinishInflate binds the
 * children and starts the spinner drawable. reset returns the row to the spinner-only state. Each
 * setter shows its own part and hides the spinner, so filling in any part turns the row from
 * loading into a message.
 */
package net.telretec.ui.view.listView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.i.core.ui.loading.MaterialProgressDrawable;
import com.i.core.utils.StringUtil;

import net.telretec.R;

public class NoticeFootView extends RelativeLayout {

    @Bind(R.id.notice_icon)
    ImageView mImageView;

    @Bind(R.id.msg_line_1)
    TextView mMsgLine1;

    @Bind(R.id.msg_line_2)
    TextView mMsgLine2;

    @Bind(R.id.loading)
    ImageView mLoadingBar;

    @Bind(R.id.action_btn)
    TextView mActionButton;

    @Bind(R.id.header_blank)
    View mHeaderBlank;

    @Bind(R.id.footer_blank)
    View mFootBlank;





    private String stringMsg1;
    private String stringMsg2;
    private String stringBtn;

    private OnClickListener btnListener;

    private int iconSourceId = 0;

    /**
     * Started once at inflate; stopLoading hides its view but does not stop the drawable.
     */
    MaterialProgressDrawable mProgress;

    public NoticeFootView(Context context) {
        super(context);
    }

    public NoticeFootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoticeFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cast assumes the layout root is a NoticeFootView; with a null parent, the caller must
     * add the row to a container.
     */
    public static NoticeFootView newInstance(Context context) {
        NoticeFootView footView = (NoticeFootView) inflate(context, R.layout.base_footer_notice, null);
        return footView;
    }

    public void setIcon(int imgSourceId) {
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageDrawable(getResources().getDrawable(imgSourceId));
        mLoadingBar.setVisibility(View.GONE);
    }

    public void setIcon(Drawable drawable) {
        mImageView.setVisibility(View.VISIBLE);
        mImageView.setImageDrawable(drawable);
        mLoadingBar.setVisibility(View.GONE);
    }

    /**
     * An ID of 0 hides the button, but the listener is attached either way.
     */
    public void setActionBtnText(int stringID, OnClickListener listener) {
        if (stringID == 0) {
            mActionButton.setVisibility(View.GONE);
        } else {
            mActionButton.setVisibility(View.VISIBLE);
        }

        if (stringID != 0) {
            mActionButton.setText(getResources().getString(stringID));
        }
        mActionButton.setOnClickListener(listener);
        mLoadingBar.setVisibility(View.GONE);
    }

    public void setMsgLine1Text(int stringID) {
        if (stringID == 0) {
            mMsgLine1.setVisibility(View.GONE);
        } else {
            mMsgLine1.setVisibility(View.VISIBLE);
        }

        if (stringID != 0) {
            mMsgLine1.setText(getResources().getString(stringID));
        }
        mLoadingBar.setVisibility(View.GONE);
    }

    public void setMsgLine2Text(int stringID) {
        if (stringID == 0) {
            mMsgLine2.setVisibility(View.GONE);
        } else {
            mMsgLine2.setVisibility(View.VISIBLE);
        }

        mMsgLine2.setVisibility(View.VISIBLE);
        if (stringID != 0) {
            mMsgLine2.setText(getResources().getString(stringID));
        }
        mLoadingBar.setVisibility(View.GONE);
    }

    public void setActionBtnText(String stringID, OnClickListener listener) {
        if (StringUtil.isEmpty(stringID)) {
            mActionButton.setVisibility(View.GONE);
        } else {
            mActionButton.setVisibility(View.VISIBLE);
        }

        mActionButton.setText(stringID);
        mActionButton.setOnClickListener(listener);
        mLoadingBar.setVisibility(View.GONE);
    }

    public void setMsgLine1Text(String stringID) {
        // The only setter that also makes the whole row visible; the text is parsed as HTML, so
        // markup renders as styled text.
        setVisibility(View.VISIBLE);
        if (StringUtil.isEmpty(stringID)) {
            mMsgLine1.setVisibility(View.GONE);
        } else {
            mMsgLine1.setVisibility(View.VISIBLE);
        }
        mMsgLine1.setText(Html.fromHtml(stringID));
        mLoadingBar.setVisibility(View.GONE);
    }

    public void setMsgLine2Text(String stringID) {
        if (StringUtil.isEmpty(stringID)) {
            mMsgLine2.setVisibility(View.GONE);
        } else {
            mMsgLine2.setVisibility(View.VISIBLE);
        }

        mMsgLine2.setVisibility(View.VISIBLE);
        mMsgLine2.setText(stringID);
        mLoadingBar.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);


        // Creating and setting up the MaterialProgressDrawable
        mProgress = new MaterialProgressDrawable(getContext(), this);
        mProgress.setColorSchemeColors(getResources().getColor(R.color.progress_1),
                getResources().getColor(R.color.progress_2), getResources().getColor(R.color.progress_3),
                getResources().getColor(R.color.progress_4));

        mLoadingBar.setImageDrawable(mProgress);
        mProgress.setAlpha(255);
        mProgress.start();

    }

    /**
     * Spinner-only state: the icon, both lines, the button and both blank spacers are hidden.
     */
    public void reset() {
        setVisibility(View.VISIBLE);
        mLoadingBar.setVisibility(View.VISIBLE);
        mHeaderBlank.setVisibility(View.GONE);
        mFootBlank.setVisibility(View.GONE);

        mImageView.setVisibility(View.GONE);
        mMsgLine1.setVisibility(View.GONE);
        mMsgLine2.setVisibility(View.GONE);
        mActionButton.setVisibility(View.GONE);
    }

    /**
     * Only the spinner is hidden; any message parts keep their current visibility.
     */
    public void stopLoading() {
        mLoadingBar.setVisibility(View.GONE);
    }
}
