/*
 * Builds a coupon detail header: a 200dp full-width screenshot at the top, with a 75dp icon
 * centred horizontally that overlaps its lower edge. init, called from the constructor, fixes the
 * layout. updateView later loads each image through Glide, but only when its URL is non-empty.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

public class CouponDetailHeaderView extends RelativeLayout{

    private ImageView screenShootImage;
    private ImageView iconImage;

    public CouponDetailHeaderView(Context context) {
        super(context);
        init();
    }

    private void init(){
        screenShootImage = new ImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                DpiUtil.dp2px(getContext(), 200));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        screenShootImage.setLayoutParams(layoutParams);
        screenShootImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Night mode tints only the screenshot; the icon is left untinted.
        if (Constant.NIGHT_MODE)
            screenShootImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        addView(screenShootImage);

        iconImage = new ImageView(getContext());
        int iconSize = DpiUtil.dp2px(getContext(), 75);
        LayoutParams layoutParams1 = new LayoutParams(iconSize, iconSize);
        // The 165dp top margin places the icon 35dp over the 200dp screenshot and 40dp below it;
        // with the 15dp bottom margin, the icon's space ends at 255dp from the top.
        layoutParams1.topMargin = DpiUtil.dp2px(getContext(), 165);
        layoutParams1.bottomMargin = DpiUtil.dp2px(getContext(), 15);
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconImage.setLayoutParams(layoutParams1);
        // The icon is added after the screenshot so it is drawn above the overlapping strip.
        addView(iconImage);
    }

    /**
     * A null or empty URL skips that load and leaves whatever the ImageView already shows. The
     * icon gets 3dp rounded corners and the screenshot does not; both pass through
     * UrlUtil.getGlideUrl first.
     */
    public void updateView(String url, String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl))
            Glide.with(getContext()).load(UrlUtil.getGlideUrl(iconUrl))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .transform(new RoundedCornersTransformation(getContext(),
                                    DpiUtil.dp2px(getContext(), 3), 0))
                            .placeholder(R.drawable.icon_load_onfail))
                    .into(iconImage);

        if (!TextUtils.isEmpty(url))
            Glide.with(getContext()).load(UrlUtil.getGlideUrl(url))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.icon_load_onfail))
                .into(screenShootImage);
    }
    
}
