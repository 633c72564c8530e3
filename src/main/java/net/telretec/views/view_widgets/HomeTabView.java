/*
 * Draws one home-screen tab as a small icon beside its title in a horizontal row. The position
 * given to the constructor indexes two parallel arrays, so position 2 yields the tab_game string
 * with the ic_tab_games icon, and valid positions run from 0 to 5. The owner calls
 * setOnHomepageSelected or setOnOtherPageSelected to recolour the tab when the selected page
 * changes.
 */
package net.telretec.views.view_widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

public class HomeTabView extends LinearLayout {

    /**
     * Must keep the same length and order as mIcons, since one position indexes both arrays.
     */
    private static final Integer[] mTab = {
            R.string.tab_home,
            R.string.tab_mods,
            R.string.tab_game,
            R.string.tab_app,
            R.string.tab_book,
            R.string.tab_me};
    private static final Integer[] mIcons = {
            R.drawable.ic_tab_home,
            R.drawable.ic_tab_mods,
            R.drawable.ic_tab_games,
            R.drawable.ic_tab_apps,
            R.drawable.ic_tab_books,
            R.drawable.ic_tab_me};

    private TextView textView;
    private ImageView iconImage;

    /**
     * Builds no children, so textView and iconImage stay null and the selection methods cannot be
     * used on a view made this way.
     */
    public HomeTabView(Context context) {
        super(context);
    }

    public HomeTabView(Context context, int position) {
        super(context);
        initViews(position);
    }

    private void initViews(int position) {
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        textView = new TextView(getContext());
        textView.setText(getContext().getString(mTab[position]));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        textView.setLayoutParams(layoutParams);
        textView.setPadding(DpiUtil.dp2px(getContext(), 5), 0, 0, 0);

        // In night mode this colour is then overridden with grey.
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.greyWindowBackground));
        textView.setGravity(Gravity.CENTER);
        if (Constant.NIGHT_MODE) {
            textView.setTextColor(Color.GRAY);
        }

        iconImage = new ImageView(getContext());
        LayoutParams lp2 = new LayoutParams(DpiUtil.dp2px(getContext(), 20), DpiUtil.dp2px(getContext(), 20));
        lp2.gravity = Gravity.CENTER;
        iconImage.setImageDrawable(getIcon(position));
        if (Constant.NIGHT_MODE) {
            iconImage.setColorFilter(Color.GRAY);
        }
        iconImage.setLayoutParams(lp2);
        iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        addView(iconImage);
        addView(textView);
    }

    /**
     * A position outside 0 to 5 throws ArrayIndexOutOfBoundsException here, as it does in the
     * title lookup in initViews.
     */
    private Drawable getIcon(int position) {
        return ContextCompat.getDrawable(getContext(), mIcons[position]);
    }

    /**
     * Reads NIGHT_MODE at call time: in day mode both text and icon turn black, and in night mode
     * the text is black and the icon grey.
     */
    public void setOnHomepageSelected() {
        if (!Constant.NIGHT_MODE) {
            textView.setTextColor(Color.BLACK);
            iconImage.setColorFilter(Color.BLACK);
        } else {
            textView.setTextColor(Color.BLACK);
            iconImage.setColorFilter(Color.GRAY);
        }

    }

    /**
     * In day mode the text turns white and the icon drops its filter to show its own colours;
     * night mode applies the same colours as setOnHomepageSelected.
     */
    public void setOnOtherPageSelected() {
        if (!Constant.NIGHT_MODE) {
            textView.setTextColor(Color.WHITE);
            iconImage.clearColorFilter();
        } else {
            textView.setTextColor(Color.BLACK);
            iconImage.setColorFilter(Color.GRAY);
        }

    }

}
