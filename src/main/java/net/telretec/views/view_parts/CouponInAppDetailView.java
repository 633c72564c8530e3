/*
 * Renders a tappable horizontal banner with an app icon followed by a line of text, on a rounded
 * background in the current theme colour. The constructor builds the layout. updateView fills it
 * and wires a click that opens AppCouponsActivity for the given app, or hides the whole banner
 * when any input string is empty.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.AppApplication;
import net.telretec.activities.coupon_activity.AppCouponsActivity;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;

public class CouponInAppDetailView extends LinearLayout {

    private TextView content;
    private ImageView icon;
    /**
     * This 5dp margin surrounds the icon; initView uses a separate local 16dp margin for the
     * banner itself.
     */
    private int margin = DpiUtil.dp2px(getContext(), 5);

    public CouponInAppDetailView(Context context) {
        super(context);
        initView();
    }

    private void initContent() {
        content = new TextView(getContext());
        // The text is white only in day mode; in night mode the TextView keeps its default colour.
        if (!Constant.NIGHT_MODE)
            content.setTextColor(Color.WHITE);

        LayoutParams contentParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.CENTER_VERTICAL;
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        content.setLayoutParams(contentParams);
        addView(content);
    }

    private void initIconView() {
        icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams moreParams = new LayoutParams(
                DpiUtil.dp2px(getContext(), 36),
                DpiUtil.dp2px(getContext(), 36));
        moreParams.gravity = Gravity.CENTER;
        moreParams.setMargins(margin,margin,margin,margin);
        icon.setLayoutParams(moreParams);
        addView(icon);
    }

    private void initView() {
        setBackground(RoundUtil.createBg(Constant.CURRENT_THEME_COLOR, getContext()));

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the banner is full width and as tall as
        // its content, with 16dp above and below.
        LayoutParams linearParams = new LayoutParams(-1, -2);
        int margin = DpiUtil.dp2px(getContext(), 16);
        linearParams.setMargins(0,margin, 0, margin);
        setLayoutParams(linearParams);
        setOrientation(HORIZONTAL);

        int padding = DpiUtil.dp2px(getContext(), 8);
        setPadding(padding, padding, padding, padding);

        // The icon is added first so it sits at the start of the horizontal row, before the text.
        initIconView();
        initContent();
    }

    public void updateView(String contentStr, String iconUrl, String detail, final String appId) {
        // detail is only checked here and is never displayed. If any of the three strings is null
        // or empty, nothing is set and the view becomes GONE.
        if (!TextUtils.isEmpty(contentStr) && !TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(detail)) {
            content.setText(contentStr);
            Glide.with(AppApplication.getContext())
                    .load(iconUrl)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(icon);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AppCouponsActivity.class);
                    // The app id travels under the "APP_ID" extra key; appId is final so the
                    // anonymous listener can capture it.
                    intent.putExtra("APP_ID", appId);
                    getContext().startActivity(intent);
                }
            });
        }
        else
            setVisibility(GONE);
    }
}
