/*
 * Builds one home tab as a horizontal row with a 20dp icon followed by a 16sp label, both picked
 * by a position index. The label and icon come from two parallel six-entry arrays. Day and night
 * mode get different colours, both when the tab is built and when one of the two selection methods
 * is called.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

public class HomeTabView extends LinearLayout {
    private TextView textView;
    private ImageView iconImage;

    /**
     * Creates no children, so textView and iconImage stay null; the selection methods work only on
     * tabs built with the position constructor.
     */
    public HomeTabView(Context context) {
        super(context);
    }

    /**
     * Indexed together with mIcons by tab position, so both arrays must keep the same order and
     * length; a position outside 0 to 5 throws ArrayIndexOutOfBoundsException.
     */
    private static final Integer[] mTab = new Integer[]{
            R.string.tab_home, R.string.tab_mods, R.string.tab_game, R.string.tab_app, R.string.tab_book, R.string.tab_me
    };

    private static final Integer[] mIcons = new Integer[]{
            R.drawable.ic_tab_home, R.drawable.ic_tab_mods, R.drawable.ic_tab_games, R.drawable.ic_tab_apps, R.drawable.ic_tab_books, R.drawable.ic_tab_me};

    /**
     * Looks up the drawable for the resource at this index of mIcons, using the view's own
     * context.
     */
    private Drawable getIcon(int index) {
        return ContextCompat.getDrawable(getContext(), mIcons[index]);
    }

    public HomeTabView(Context context, int position) {
        super(context);
        initViews(position);
    }

    private void initViews(int position) {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        textView = new TextView(getContext());
        textView.setText(getContext().getString(mTab[position]));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(textViewParams);
        // The 5dp left padding is the only spacing between the icon and the label.
        textView.setPadding(DpiUtil.dp2px(getContext(), 5), 0, 0, 0);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.greyWindowBackground));
        textView.setGravity(Gravity.CENTER);
        // Overrides the day text colour just set above, so in night mode the label starts grey.
        if (Constant.NIGHT_MODE) {
            textView.setTextColor(Color.GRAY);
        }

        iconImage = new ImageView(getContext());
        LinearLayout.LayoutParams imageParam = new LayoutParams(DpiUtil.dp2px(getContext(), 20), DpiUtil.dp2px(getContext(), 20));
        imageParam.gravity = Gravity.CENTER;
        iconImage.setImageDrawable(getIcon(position));
        if (Constant.NIGHT_MODE) {
            iconImage.setColorFilter(Color.GRAY);
        }
        iconImage.setLayoutParams(imageParam);
        iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The icon is added first, so it sits to the left of the label.
        this.addView(iconImage);
        this.addView(textView);
    }

    /**
     * In day mode both the label and icon turn black; in night mode the label is black and the
     * icon is grey.
     */
    public void setOnHomepageSelected() {
        if (!Constant.NIGHT_MODE) {
            this.textView.setTextColor(Color.BLACK);
            iconImage.setColorFilter(Color.BLACK);
        } else {
            textView.setTextColor(Color.BLACK);
            iconImage.setColorFilter(Color.GRAY);
        }
    }

    /**
     * In day mode the label turns white and the icon tint is removed, showing the drawable's own
     * colours; the night branch sets the same colours as setOnHomepageSelected.
     */
    public void setOnOtherPageSelected() {
        if (!Constant.NIGHT_MODE) {
            this.textView.setTextColor(Color.WHITE);
            iconImage.clearColorFilter();
        } else {
            textView.setTextColor(Color.BLACK);
            iconImage.setColorFilter(Color.GRAY);
        }
    }
}
