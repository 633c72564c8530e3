/*
 * Lays out a row of GridButtonItemView actions for a detail screen and reports taps by posting
 * OnViewPressed on the default EventBus, with the same number that was given to setFunctionId. In
 * book mode only the share button is built; otherwise the favorite and browser buttons come first,
 * then share. setAddedStatus and setUnaddedStatus keep the isAdded flag and the favorite icon in
 * step, so callers can show the item's favorite state.
 */
package net.telretec.views.view_sections;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import net.telretec.R;
import net.telretec.event.OnViewPressed;
import net.telretec.util.ClickUtil;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.views.view_parts.GridButtonItemView;

import org.greenrobot.eventbus.EventBus;

public class DetailButtonsView extends LinearLayout {
    private GridButtonItemView browser, wishList;
    /**
     * isBook must be set before initView runs, which is why the second constructor assigns it
     * first.
     */
    private boolean isBook = false,isAdded = false;

    /**
     * Builds the full three-button row, since isBook stays false.
     */
    public DetailButtonsView(Context context) {
        super(context);
        initView();
    }


    public DetailButtonsView(Context context, boolean isBook) {
        super(context);
        this.isBook = isBook;
        initView();
    }

    private void initView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Three times the 5 dp value, used as padding at the top and bottom.
        int mg = DpiUtil.dp2px(getContext(), 5) * 3;

        setPadding(0, mg, 0, mg);
        setLayoutParams(layoutParams);

        if (!Constant.NIGHT_MODE)
            setBackgroundColor(Color.WHITE);
        else
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));

        if (!isBook) {
            wishList = new GridButtonItemView(getContext(), true);
            wishList.setFunctionId(11003);
            wishList.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps rejected by ClickUtil.normalClick get neither the scale animation nor
                    // the event.
                    if (ClickUtil.normalClick()) {
                        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.click_anim_scale);
                        v.startAnimation(rotate);
                        // The second argument is an empty string here, while the share button
                        // passes null.
                        EventBus.getDefault().post(new OnViewPressed(11003, ""));
                    }
                }
            });
            wishList.setIcon(R.drawable.ic_wishlist);
            wishList.setName(getContext().getString(R.string.Favorite));
            if (Constant.NIGHT_MODE)
                wishList.setIconColorFilter(Color.WHITE);
            addView(wishList);

            browser = new GridButtonItemView(getContext(), true);
            browser.setFunctionId(11006);
            browser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.normalClick()) {
                        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.click_anim_scale);
                        v.startAnimation(rotate);
                        EventBus.getDefault().post(new OnViewPressed(11006, ""));
                    }
                }
            });
            browser.setIcon(R.drawable.ic_open_in_browser);
            browser.setName(getContext().getString(R.string.explorer));
            if (Constant.NIGHT_MODE)
                browser.setIconColorFilter(Color.WHITE);
            addView(browser);
        }

        GridButtonItemView share = new GridButtonItemView(getContext(), true);
        share.setFunctionId(11005);
        share.setOnClickListener(new OnClickListener() {
            // Unlike the other two buttons, this handler animates and posts on every tap, with no
            // ClickUtil.normalClick check.
            @Override
            public void onClick(View v) {
                Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.click_anim_scale);
                v.startAnimation(rotate);
                EventBus.getDefault().post(new OnViewPressed(11005, (String) null));
            }
        });
        share.setName(getContext().getString(R.string.share));
        share.setIcon(R.drawable.ic_share);
        if (Constant.NIGHT_MODE)
            share.setIconColorFilter(Color.WHITE);
        addView(share);
    }

    /**
     * Reflects only the last call to setAddedStatus or setUnaddedStatus; it starts out false.
     */
    public boolean isAdded(){
        return isAdded;
    }

    /**
     * wishList exists only when isBook is false, so calling this in book mode throws
     * NullPointerException. In day mode the check mark is tinted with the theme color; in night
     * mode it stays white.
     */
    public void setAddedStatus(){
        wishList.setIcon(R.drawable.ic_check_mark);
        if (!Constant.NIGHT_MODE)
            wishList.setIconColorFilter(Constant.CURRENT_THEME_COLOR);
        else
            wishList.setIconColorFilter(Color.WHITE);
        isAdded = true;
    }

    /**
     * Has the same precondition as setAddedStatus. In day mode the icon's filter is cleared so it
     * shows its drawn colors; in night mode it keeps the white tint.
     */
    public void setUnaddedStatus(){
        wishList.setIcon(R.drawable.ic_wishlist);
        if (!Constant.NIGHT_MODE)
            wishList.getIcon().clearFilter();
        else
            wishList.setIconColorFilter(Color.WHITE);
        isAdded = false;
    }

}
