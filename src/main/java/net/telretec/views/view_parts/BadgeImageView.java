/*
 * Overlays a small red rounded badge on the top-right corner of an image. Both are children of one
 * RelativeLayout, and the badge is added last so it draws on top. The badge starts hidden.
 * haveMessage shows or hides it and records the flag that getMessageStatus returns, while
 * setMessageCount and setBgText change its text and size. The remaining public methods pass
 * straight through to the inner ImageView.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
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

public class BadgeImageView extends RelativeLayout{

    /**
     * A count equal to this value makes setMessageCount show a blank dot instead of a number.
     */
    public final static int pointMode = -1;

    private ImageView mImageView;
    /**
     * This is created in a field initializer, which runs after super(context), so getContext()
     * already returns the context here.
     */
    private TextView mBadgeView = new TextView(getContext());
    private boolean haveMessage;

    public BadgeImageView(Context context) {
        super(context);

        mBadgeView.setBackground(RoundUtil.createBg(
                ContextCompat.getColor(getContext(), R.color.pageColorsRed), getContext()));
        // The minimum width keeps a one-character badge at least 15dp wide. The 3dp padding is
        // added around the text on every side.
        mBadgeView.setMinWidth(DpiUtil.dp2px(getContext(),15));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT
                , LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);
        int padding = DpiUtil.dp2px(getContext(), 3);
        mBadgeView.setPadding(padding, padding, padding, padding);
        mBadgeView.setLayoutParams(params);
        mBadgeView.setTextColor(Color.WHITE);
        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        mBadgeView.getPaint().setAntiAlias(true);
        mBadgeView.setGravity(Gravity.CENTER);
        mBadgeView.setVisibility(GONE);

        mImageView = new ImageView(getContext());
        mImageView.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
        addView(mImageView);
        addView(mBadgeView);
    }

    public void setImageLayoutparams(LayoutParams params) {
        mImageView.setLayoutParams(params);
    }

    /**
     * Hides the badge and resets the image to fill the parent, which replaces any params set
     * earlier through setImageLayoutparams.
     */
    private void removeMessage() {
        mBadgeView.setVisibility(GONE);
        LayoutParams params =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(params);
    }

    public boolean getMessageStatus() {return haveMessage;}

    /**
     * Visibility changes only when it differs from the requested state, so repeated calls with the
     * same flag do no layout work. Showing the badge also resets the image to fill the parent.
     */
    public void haveMessage(boolean haveMessage) {
        this.haveMessage = haveMessage;
        if (!haveMessage) {
            if (mBadgeView.getVisibility() != GONE)
                removeMessage();
            return;
        }
        if (mBadgeView.getVisibility() == GONE) {
            mBadgeView.setVisibility(VISIBLE);
            LayoutParams params =
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mImageView.setLayoutParams(params);
        }
    }


    /**
     * A textSize of 0 keeps the current badge text size.
     */
    public void setBgText(String txt, @Nullable int textSize) {
        mBadgeView.setText(txt);
        if (textSize != 0)
            mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setColorFilter(int color) {
        mImageView.setColorFilter(color);
    }

    public void clearFilter() {
        mImageView.clearColorFilter();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

    /**
     * Examples: 3 shows "3", 10 shows "10", 11 shows "10+", and -1 shows a blank space. Zero hides
     * the badge through haveMessage(false), but a non-zero count does not make it visible, so
     * callers also need haveMessage(true). A textSize of 0 keeps the current size.
     */
    public void setMessageCount(int count, @Nullable int textSize) {
        if (count == 0)
            haveMessage(false);
        else if (count == pointMode)
            mBadgeView.setText(" ");
        else if (count > 10)
            mBadgeView.setText("10+");
        else
            mBadgeView.setText(String.valueOf(count));
        if (textSize != 0)
            mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public ImageView getImageView() {
        return mImageView;
    }
}
