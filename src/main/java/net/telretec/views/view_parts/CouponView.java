/*
 * Builds a horizontal, rounded, theme-colored banner with a small image on the left and a line of
 * text beside it. The banner is filled by updateView and opens a link when tapped. The constructor
 * builds the container, then the icon, then the text, so the icon always sits first. updateView
 * must be called after construction; it either hides the whole banner or sets the text, the image
 * and the click action together.
 */
package net.telretec.views.view_parts;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.AppApplication;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;

public class CouponView extends LinearLayout {
    private ImageView icon;
    private TextView content;
    /**
     * Field initializers run after super(context) returns, so getContext() is already set here;
     * this 5dp value is applied to all four sides of the icon.
     */
    private int iconMargin = DpiUtil.dp2px(getContext(),5);

    public CouponView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setBackground(RoundUtil.createBg(Constant.CURRENT_THEME_COLOR,getContext()));
        LayoutParams params = new LayoutParams(
                MATCH_PARENT,WRAP_CONTENT);
        int margin = DpiUtil.dp2px(getContext(),16);
        // Vertical 16dp margins separate the banner from its neighbours. With 8dp padding and a
        // 36dp icon plus 5dp margins each way, the banner is at least 46 + 16 = 62dp tall inside
        // those margins.
        params.setMargins(0,margin,0,margin);
        setLayoutParams(params);
        setOrientation(HORIZONTAL);
        int padding = DpiUtil.dp2px(getContext(), 8);
        setPadding(padding, padding, padding, padding);
        initIconView();
        initContent();
    }

    private void initIconView() {
        icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams params = new LayoutParams(
                DpiUtil.dp2px(getContext(), 36), DpiUtil.dp2px(getContext(), 36));
        params.gravity = Gravity.CENTER;
        params.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
        icon.setLayoutParams(params);
        addView(icon);
    }

    private void initContent() {
        content = new TextView(getContext());
        // In night mode no color is set, so the TextView keeps its default text color.
        if(!Constant.NIGHT_MODE)
            content.setTextColor(Color.WHITE);
        LayoutParams params = new LayoutParams(
                WRAP_CONTENT, WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        content.setLayoutParams(params);
        addView(content);
    }

    public void updateView(String text,String avatar,String url){
        // All three values are required. If any is null or empty, the banner is removed from
        // layout (GONE) and no listener is attached. Nothing here sets it back to VISIBLE on a
        // later call.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(avatar) || TextUtils.isEmpty(url))
        {
            setVisibility(GONE);
            return;
        }
        content.setText(text);
        // Loading through the application context ties the request to the app's lifecycle rather
        // than to this view's screen.
        Glide.with(AppApplication.getContext()).load(avatar).apply(
                new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        ).into(icon);
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url is parsed only at tap time and handed to whatever activity handles
                // ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        uri);
                getContext().startActivity(intent);
            }
        };
        setOnClickListener(listener);
    }
}
