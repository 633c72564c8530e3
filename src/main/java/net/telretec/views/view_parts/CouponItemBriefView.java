/*
 * Shows a coupon as a card row: a 75dp icon in the top-start corner, with the coupon name and
 * expiry date stacked beside it. The constructor sets the card margins, padding, a rounded white
 * or night background and, on API 21+, elevation. It then calls init, which builds the icon and
 * the text column. The public updateView takes a CouponDetailModel.DataBean and hands its icon,
 * name and expiry to the private overload, which leaves any field with an empty value unchanged.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.model.CouponDetailModel;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.TimeUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

public class CouponItemBriefView extends RelativeLayout {

    private TextView expireDate;
    private TextView title;
    private ImageView iconImage;
    private LinearLayout detailContainer;
    /**
     * One 8dp value serves as the outer margin, the inner padding and the top margin of both the
     * icon and the text column.
     */
    private int padding = DpiUtil.dp2px(getContext(), 8);
    private int iconSize = DpiUtil.dp2px(getContext(), 75);

    public CouponItemBriefView(Context context) {
        super(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding, padding, padding, padding);
        setLayoutParams(layoutParams);

        setPadding(padding, padding, padding, padding);
        if (!Constant.NIGHT_MODE) {
            setBackground(RoundUtil.createBg(Color.WHITE, getContext()));
        } else {
            setBackground(RoundUtil.createBg(
                    ContextCompat.getColor(getContext(), R.color.item_background_night), getContext()));
        }
        // setElevation exists only from API 21, hence the version check; older devices get no
        // shadow.
        if (Build.VERSION.SDK_INT>=21) setElevation(DpiUtil.dp2px(getContext(), 3));

        init();
    }

    private void init() {
        initIcon();

        detailContainer = new LinearLayout(getContext());
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams2.topMargin = padding;
        // The icon and the text column both align to the parent's top and start. The start margin
        // of 75dp + 8dp = 83dp is what keeps the text to the right of the icon instead of on top
        // of it.
        layoutParams2.setMarginStart(iconSize + padding);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_START);
        detailContainer.setOrientation(LinearLayout.VERTICAL);
        detailContainer.setLayoutParams(layoutParams2);

        title = new TextView(getContext());
        // Long names stop at two lines with a trailing ellipsis, and the text stays selectable for
        // copying.
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.START);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(layoutParams);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        title.setTextIsSelectable(true);
        title.setPadding(0,0,0,0);
        detailContainer.addView(title);

        expireDate = new TextView(getContext());
        expireDate.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // An 8dp top padding separates the date from the title above it.
        expireDate.setPadding(0, padding, 0,0);
        expireDate.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        expireDate.setGravity(Gravity.START);
        detailContainer.addView(expireDate);

        addView(detailContainer);
    }



    /**
     * Called from init before the text column is built, so the icon is the first child.
     */
    private void initIcon() {
        iconImage = new ImageView(getContext());
        LayoutParams layoutParams4 = new LayoutParams(iconSize, iconSize);
        layoutParams4.topMargin = padding;
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_START);
        iconImage.setLayoutParams(layoutParams4);
        iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconImage);
    }

    private void updateView(String iconUrl, String titleText, String expiredateText) {
        //icon
        if (!TextUtils.isEmpty(iconUrl))
            Glide.with(AppApplication.getContext())
                    .load(iconUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.icon_load_onfail)
                        .transform(new RoundedCornersTransformation(getContext(), DpiUtil.dp2px(getContext(), 3), 0))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(iconImage);
        //title
        if (!TextUtils.isEmpty(titleText)){
            title.setText(titleText);
        }
        //expire_date
        if (!TextUtils.isEmpty(expiredateText)){
            // The raw expiry string is converted by TimeUtil.stringToDate and inserted into the
            // expire_date string resource.
            expireDate.setText(getContext().getString(R.string.expire_date,
                    TimeUtil.stringToDate(expiredateText)));
        }
    }

    /**
     * bean must be non-null, since its getters are called directly; they supply the icon URL, name
     * and expiry text in that order.
     */
    public void updateView(CouponDetailModel.DataBean bean) {
        updateView(bean.getIcon(),bean.getName(),bean.getExpire());
    }

}
