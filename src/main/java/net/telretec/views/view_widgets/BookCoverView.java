/*
 * Shows one large cover image, centered and fixed at 210 by 297 dp, inside a vertical container
 * meant to sit in a RelativeLayout. setIconImage loads the image with Glide and shows a
 * placeholder until it arrives.
 */
package net.telretec.views.view_widgets;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;

public class BookCoverView extends LinearLayout {

    private ImageView icon;

    public BookCoverView(Context context) {
        super(context);
        // These RelativeLayout params only take effect when the parent is a RelativeLayout, where
        // CENTER_VERTICAL centers the cover.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(params);
        setOrientation(VERTICAL);
        initView();
    }

    private void initView() {
        icon = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DpiUtil.dp2px(getContext(),210),
                DpiUtil.dp2px(getContext(),297));
        params.gravity = Gravity.CENTER;
        // The 30dp bottom margin leaves space below the cover.
        params.setMargins(0,0,0, DpiUtil.dp2px(getContext(),30));
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setLayoutParams(params);
        if(Constant.NIGHT_MODE){
            // Night mode tints the cover with the filter color.
            icon.setColorFilter(ContextCompat.getColor(getContext(),R.color.filter_night_image));
        }
        addView(icon);
    }

    public void setIconImage(String url){
        // When there is no context, no request is started.
        if(getContext() != null){

            Glide.with(getContext()).load(UrlUtil.getGlideUrl(url)).apply(
                    new RequestOptions().centerCrop()
                    .override(DpiUtil.dp2px(getContext(),210),
                            DpiUtil.dp2px(getContext(),297))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.icon_load_onfail).fitCenter())
                    .load(url).into(icon);
        }
    }
}
