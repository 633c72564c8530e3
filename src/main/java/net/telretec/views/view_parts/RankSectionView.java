/*
 * Builds one podium column for a ranked app, stacking icon, rank crown, name, seller, star rating
 * and download button vertically. The rank passed to the constructor picks the icon margins and
 * the crown colour, and it must be set before initView runs because both read it. updateAppType
 * binds a data bean to these views, loading the icon through Glide. It also makes a tap on the
 * whole column post an event that opens the app's detail page.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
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
import net.telretec.R;
import net.telretec.event.OnViewPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.AppDetailFragment;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

public class RankSectionView extends LinearLayout {

    /**
     * Public instance constants; because they are final and initialised with constants, they can
     * serve as switch case labels.
     */
    public final int first = 1, second = 2, third = 3;
    private int mRank = 0; //1 for 1st and so on
    private ImageView appIcon, crown;
    private TextView appName, appDev;
    private LoadButtonView mLoadButtonView;
    private StarRateView mStarRateView;
    private boolean isFirst;

    /**
     * This constructor skips initView, so no child views exist and updateAppType would throw a
     * NullPointerException.
     */
    public RankSectionView(Context context) {
        super(context);
    }

    public RankSectionView(Context context, int rank) {
        super(context);
        mRank = rank;
        initView();
    }

    /**
     * Shared styling for the text lines: a single line, cut off with an ellipsis beyond 100 dp.
     */
    private void formatText(TextView textView) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = DpiUtil.dp2px(getContext(), 5);
        params.setMargins(0, margin, 0, margin);
        params.gravity = Gravity.CENTER;
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        textView.setMaxWidth(DpiUtil.dp2px(getContext(), 100));
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void initView() {
        setOrientation(VERTICAL);
        // Zero width with weight 1 makes the three columns share the row's width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, DpiUtil.dp2px(getContext(), 10));
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        setGravity(Gravity.CENTER);

        appIcon = new ImageView(getContext());
        int icon_width = DpiUtil.dp2px(getContext(), 75);
        LinearLayout.LayoutParams params1 = new LayoutParams(icon_width, icon_width);
        // The first-place icon sits at the top with a 50 dp bottom margin, while ranks 2 and 3
        // drop 30 dp from the top, so the winner's icon rides higher on the podium.
        if (mRank == 1) {
            int margin = DpiUtil.dp2px(getContext(), 20);
            params1.setMargins(margin, 0, margin, DpiUtil.dp2px(getContext(), 50));
            params1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            int margin = DpiUtil.dp2px(getContext(), 20);
            params1.setMargins(margin, DpiUtil.dp2px(getContext(), 30), margin, margin);
            params1.gravity = Gravity.CENTER;
        }
        appIcon.setLayoutParams(params1);
        appIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        if (Constant.NIGHT_MODE)
            appIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        addView(appIcon);

        crown = new ImageView(getContext());
        int crownSize = DpiUtil.dp2px(getContext(), 28);
        params1 = new LinearLayout.LayoutParams(crownSize, crownSize);
        params1.gravity = Gravity.CENTER;
        crown.setLayoutParams(params1);
        // A rank outside 1 to 3 leaves the crown view empty, but it is still added.
        switch (mRank) {
            case first:
                crown.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_crown_gold));
                break;
            case second:
                crown.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_crown_silver));
                break;
            case third:
                crown.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_crown_cooper));
                break;
        }
        addView(crown);

        appName = new TextView(getContext());
        formatText(appName);
        // These params replace the ones set by formatText, so its 5 dp margins and centre layout
        // gravity are dropped; the centred text, single line and 100 dp maximum width remain.
        appName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        appName.setPadding(0, DpiUtil.dp2px(getContext(), 5), 0, DpiUtil.dp2px(getContext(), 5));
        appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (!Constant.NIGHT_MODE)
            appName.setTextColor(Color.BLACK);
        addView(appName);

        appDev = new TextView(getContext());
        formatText(appDev);
        appDev.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        if (!Constant.NIGHT_MODE)
            appDev.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
        appDev.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(appDev);

        mStarRateView = new StarRateView(getContext());
        addView(mStarRateView);

        mLoadButtonView = new LoadButtonView(getContext());
        params1 = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 40), LayoutParams.WRAP_CONTENT);
        params1.setMargins(0, DpiUtil.dp2px(getContext(), 15), 0, DpiUtil.dp2px(getContext(), 5));
        mLoadButtonView.setLayoutParams(params1);
        addView(mLoadButtonView);
    }

    public void updateAppType(HomePageData.DataBean data) {
        // Glide is bound to the application context rather than the view's, so the request is not
        // tied to this view's lifecycle; the image is resized to 75 dp square to match the icon
        // view and passed through RoundedCornersTransformation.
        Glide.with(AppApplication.getContext()).load(UrlUtil.getGlideUrl(data.getIcon())).apply(RequestOptions
                .bitmapTransform(new RoundedCornersTransformation(AppApplication.getContext(), 30, 0))
                .override(DpiUtil.dp2px(AppApplication.getContext(), 75), DpiUtil.dp2px(AppApplication.getContext(), 75))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.icon_load_onfail)).into(appIcon);

        appName.setText(data.getName());
        appDev.setText(data.getSeller());
        mStarRateView.setRate(data.getRating());
        mLoadButtonView.setOnDownloadClick(new OnViewPressed(11007, data, 2));

        // Each call replaces the previous click listener, so the column always opens the app bound
        // most recently; data is captured by the anonymous class, so it must stay effectively
        // final.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(data.getAppid())));
            }
        });
    }
}
