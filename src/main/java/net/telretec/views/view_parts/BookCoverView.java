/*
 * Shows one book cover loaded from a URL through Glide, in a vertical LinearLayout. The ImageView
 * is fixed at 210 by 297 dp, centred, with 30dp of space below it. The view gives itself
 * RelativeLayout params with CENTER_VERTICAL. In night mode the cover gets a colour filter once,
 * when it is built.
 */
package net.telretec.views.view_parts;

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
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        setLayoutParams(params);
        setOrientation(VERTICAL);
        initView();
    }

    private void initView() {
        icon = new ImageView(getContext());
        LayoutParams params = new LayoutParams(
                DpiUtil.dp2px(getContext(), 210),
                DpiUtil.dp2px(getContext(), 297));
        params.gravity = Gravity.CENTER;
        params.setMargins(0, 0, 0, DpiUtil.dp2px(getContext(), 30));
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setLayoutParams(params);
        // NIGHT_MODE is read only here, so changing it later does not retint a view that already
        // exists.
        if (Constant.NIGHT_MODE) {
            icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        }
        addView(icon);
    }

    /**
     * No load happens without a context. The override size matches the ImageView's fixed 210 by
     * 297 dp, so Glide decodes the image at display size, and the placeholder shows until the
     * image arrives.
     */
    public void setIconImage(String url) {
        if (getContext() != null)
            Glide.with(getContext()).load(
                    UrlUtil.getGlideUrl(url))
                    .apply(new RequestOptions()
                            .centerCrop()
                            .override(DpiUtil.dp2px(getContext(), 210),
                                    DpiUtil.dp2px(getContext(), 297))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.icon_load_onfail)
                            .fitCenter())
                    .load(url).into(icon);
    }
}
