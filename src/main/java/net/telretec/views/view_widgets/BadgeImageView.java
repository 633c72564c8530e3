/*
 * Wraps an ImageView with a small round red badge TextView pinned to the top-right corner, hidden
 * until haveMessage(true) is called. setMessageCount and setBgText change only the badge's text
 * and size. haveMessage controls visibility and records the state that getMessageStatus returns.
 */
package net.telretec.views.view_widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;

public class BadgeImageView extends RelativeLayout {
    public final static int pointMode = -1;

    private boolean haveMessage;
    /**
     * Created in a field initializer, which runs after super(context), so getContext() is already
     * set here.
     */
    private TextView mBadgeView = new TextView(getContext());
    private ImageView mImageView;

    public BadgeImageView(Context context) {
        super(context);
        // The badge has a 15dp minimum width and 3dp padding. The image is added first, so the
        // badge draws on top of it.
        mBadgeView.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.pageColorsRed), getContext()));
        mBadgeView.setMinWidth(DpiUtil.dp2px(getContext(), 15));
        RelativeLayout.LayoutParams badgelayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        badgelayoutParams.addRule(ALIGN_PARENT_TOP);
        badgelayoutParams.addRule(ALIGN_PARENT_RIGHT);
        int padding = DpiUtil.dp2px(getContext(), 3);
        mBadgeView.setPadding(padding, padding, padding, padding);
        mBadgeView.setLayoutParams(badgelayoutParams);
        mBadgeView.setTextColor(0xffffffff);
        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        mBadgeView.getPaint().setAntiAlias(true);
        mBadgeView.setGravity(Gravity.CENTER);
        mBadgeView.setVisibility(GONE);

        mImageView = new ImageView(getContext());

        LinearLayout.LayoutParams imageLayoutparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(imageLayoutparams);
        addView(mImageView);

        addView(mBadgeView);
    }

    /**
     * Hides the badge and resets the image to fill the layout, replacing any params set through
     * setImageLayoutparams.
     */
    private void removeMessage() {
        mBadgeView.setVisibility(GONE);
        RelativeLayout.LayoutParams imageLayoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(imageLayoutparams);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setImageLayoutparams(RelativeLayout.LayoutParams param) {
        mImageView.setLayoutParams(param);
    }

    /**
     * show message if needed
     *
     * @param hasMessage if needed
     */
    public void haveMessage(boolean hasMessage) {
        // The flag is recorded even when the badge is already in the requested state. Showing the
        // badge also resets the image params to fill the layout.
        haveMessage = hasMessage;
        if (!hasMessage) {
            if (mBadgeView.getVisibility() != GONE)
                removeMessage();
        } else {
            if (mBadgeView.getVisibility() == GONE) {
                mBadgeView.setVisibility(VISIBLE);
                RelativeLayout.LayoutParams imageLayoutparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mImageView.setLayoutParams(imageLayoutparams);
            }
        }
    }

    /**
     * Maps count to badge text: 0 hides the badge, pointMode (-1) shows a single space as a dot,
     * counts above 10 show 10+, and others show the number, so 7 gives 7 and 12 gives 10+. A
     * non-zero count does not make the badge visible; that needs haveMessage(true). A txtSize of 0
     * keeps the current size.
     */
    public void setMessageCount(int count, @Nullable int txtSize) {
        if (count == 0) {
            haveMessage(false);
        } else if (count == pointMode) {
            mBadgeView.setText(" ");
        } else if (count > 10) {
            mBadgeView.setText("10+");
        } else {
            mBadgeView.setText(String.valueOf(count));
        }
        if(txtSize != 0)
            mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
    }

    public void setBgText(String bgText, @Nullable int txtSize){
        mBadgeView.setText(bgText);
        if(txtSize != 0)
            mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
    }

    public void clearFilter() {
        mImageView.clearColorFilter();
    }

     public void setColorFilter(int color) {
        mImageView.setColorFilter(color);
    }


    public boolean getMessageStatus() {
        return haveMessage;
    }

    public ImageView getImageView() {
        return mImageView;
    }
}
