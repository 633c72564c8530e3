/*
 * Shows one AppDetailInfo as a list row: an icon loaded through Picasso, the name, the seller, a
 * version with a "VER:" prefix, and a rating with a star image. The six view fields are filled by
 * ItemUpdateView$$ViewBinder. bindItem overwrites every field on each call, so the same view can
 * be bound again to another app without keeping old text or icon visibility.
 */
package net.telretec.ui.manager.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.i.api.model.AppDetailInfo;
import com.squareup.picasso.Picasso;

import net.telretec.R;
import net.telretec.base.view.BaseItemView;

public class ItemUpdateView extends BaseItemView<AppDetailInfo> {
    @Bind(R.id.iv_icon)
    ImageView ivIcon;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_seller)
    TextView tvSeller;
    @Bind(R.id.tv_version)
    TextView tvVersion;
    @Bind(R.id.tv_rating)
    TextView tvRating;
    @Bind(R.id.iv_rating)
    ImageView ivRating;

    private AppDetailInfo appInfo;
    /**
     * Every constructor stores the context here so bindItem can pass it to Picasso.
     */
    private Context mContext;

    public ItemUpdateView(Context context) {
        super(context);
        mContext = context;
    }

    public ItemUpdateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ItemUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public ItemUpdateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    @Override
    public void bindItem(AppDetailInfo app) {
        appInfo = app;

        // Picasso loads the icon in the background and scales it to a fixed 180 by 180 pixels
        // before placing it in ivIcon.
        Picasso.with(mContext).load(appInfo.icon).resize(180, 180).into(ivIcon);
        tvName.setText(appInfo.name);

        tvSeller.setText(app.seller);

        tvVersion.setText("VER:" + appInfo.version);

        // A rating is shown only when it is non-empty and not exactly "0". For example, "4.5" sets
        // the text and shows the star, while "" or "0" shows the no_rating string and hides the
        // star with GONE so it takes no space. "0.0" still counts as a rating.
        if (!TextUtils.isEmpty(app.rating) && !"0".equals(app.rating)) {
            tvRating.setText(app.rating);
            ivRating.setVisibility(View.VISIBLE);
        } else {
            tvRating.setText(R.string.no_rating);
            ivRating.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
