/*
 * Builds one ranked app card in a vertical stack: icon, crown chosen by rank, name, seller, star
 * rating and download button. Its width is an equal weighted share of a horizontal LinearLayout
 * row. The rank constructor builds the child views, and updateAppType needs them, so it depends on
 * that constructor. updateAppType binds a HomePageData.DataBean: it loads the icon with Glide,
 * sets the texts and rating, wires the button, and makes a card tap post a StartBrotherEvent
 * carrying an AppDetailFragment on the default EventBus.
 */
package net.telretec.views.view_widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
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
import net.telretec.R;
import net.telretec.event.OnViewPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments_sub.AppDetailFragment;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

public class RankSectionView extends LinearLayout{

    private ImageView appIcon;
    private ImageView crown;
    private TextView appName;
    private TextView appDev;
    private LoadButtonView mLoadButtonView;
    private StarRateView mStarRateView;

    /**
     * Stays 0 unless set by the constructor. Values 1 to 3 pick a crown drawable; any value other
     * than 1 gets the lower icon spacing.
     */
    private int mRank = 0;
    /**
     * These are final ints set to constants, so the switch below can use them as case labels.
     */
    public final int first = 1;
    public final int second = 2;
    public final int third = 3;

    private boolean isFirst;


    public RankSectionView(Context context) {
        super(context);
    }

    public RankSectionView(Context context, int rank) {
        super(context);
        mRank = rank;
        initView();
    }


    private void initView(){
        this.setOrientation(LinearLayout.VERTICAL);
        // Width 0 with weight 1 splits the row width evenly among sibling cards; -2 is
        // WRAP_CONTENT.
        LinearLayout.LayoutParams params = new LayoutParams(0, -2);
        params.setMargins(0,0,0, DpiUtil.dp2px(getContext(), 10));
        params.weight = 1.0f;
        params.gravity = Gravity.CENTER;
        this.setLayoutParams(params);
        this.setGravity(Gravity.CENTER);

        appIcon = new ImageView(getContext());
        int iconSize = DpiUtil.dp2px(getContext(), 75);
        LayoutParams lp = new LayoutParams(iconSize, iconSize);
        // First place puts its icon at the top with 50 dp below it. Other ranks get a 30 dp top
        // margin, so the first-place icon sits higher. Both cases use 20 dp on each side.
        if(mRank == first){
            int marginTopAndBottom = DpiUtil.dp2px(getContext(), 20);
            lp.setMargins(marginTopAndBottom, 0, marginTopAndBottom, DpiUtil.dp2px(getContext(), 50) );
            lp.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        }else {
            int marginTopAndBottom = DpiUtil.dp2px(getContext(), 20);
            lp.setMargins(marginTopAndBottom, DpiUtil.dp2px(getContext(), 30),marginTopAndBottom, marginTopAndBottom);
            lp.gravity = Gravity.CENTER;
        }
        appIcon.setLayoutParams(lp);
        appIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        if (Constant.NIGHT_MODE){
            appIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        }
        addView(appIcon);

        crown = new ImageView(getContext());
        int crownWidth = DpiUtil.dp2px(getContext(), 28);
        LayoutParams lp2 = new LayoutParams(crownWidth, crownWidth);
        lp2.gravity = Gravity.CENTER;
        crown.setLayoutParams(lp2);
        // There is no default case, so other ranks leave the 28 dp crown slot empty.
        switch (mRank){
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
        // This replaces the params formatText set, so the margins and layout gravity from
        // formatText do not apply here. The single line, max width, ellipsis and text gravity
        // remain.
        appName.setLayoutParams(new LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
        appName.setPadding(0,DpiUtil.dp2px(getContext(), 5) ,0, DpiUtil.dp2px(getContext(), 5));
        appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (!Constant.NIGHT_MODE){
            appName.setTextColor(Color.BLACK);
        }
        addView(appName);

        appDev = new TextView(getContext());
        formatText(appDev);
        appDev.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        if (!Constant.NIGHT_MODE){
            appDev.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
        }
        // As with appName, full-width params replace those from formatText.
        appDev.setLayoutParams(new LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(appDev);

        mStarRateView = new StarRateView(getContext());
        addView(mStarRateView);

        mLoadButtonView = new LoadButtonView(getContext());
        // The button is 40 dp wide, with 15 dp above and 5 dp below.
        LayoutParams lp3 = new LayoutParams(DpiUtil.dp2px(getContext(), 40), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp3.setMargins(0 , DpiUtil.dp2px(getContext(), 15), 0, DpiUtil.dp2px(getContext(), 5));
        mLoadButtonView.setLayoutParams(lp3);
        addView(mLoadButtonView);
    }


    /**
     * Keeps the text to one centered line, at most 100 dp wide, ellipsized at the end.
     */
    private void formatText(TextView text){
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int marginTopAndBottom = DpiUtil.dp2px(getContext(), 5);
        lp.setMargins(0, marginTopAndBottom,0, marginTopAndBottom);
        lp.gravity = Gravity.CENTER;
        text.setLayoutParams(lp);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(1);
        text.setMaxWidth(DpiUtil.dp2px(getContext(), 100));
        text.setEllipsize(TextUtils.TruncateAt.END);
    }

    public void updateAppType(final HomePageData.DataBean data){

        // Glide is keyed to the application context, not this view's screen. The icon is decoded
        // at 75 dp to match the icon size and given rounded corners; the placeholder shows while
        // it loads.
        Glide.with(AppApplication.getContext())
                .load(UrlUtil.getGlideUrl(data.getIcon()))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(AppApplication.getContext(), 30, 0))
                        .override(DpiUtil.dp2px(AppApplication.getContext(), 75),
                                DpiUtil.dp2px(AppApplication.getContext(), 75))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.icon_load_onfail))
                .into(appIcon);

        appName.setText(data.getName());
        appDev.setText(data.getSeller());
        mStarRateView.setRate(data.getRating());

        mLoadButtonView.setOnDownloadClick(new OnViewPressed(11007, data, 2));

        // Each call replaces the click listener. The captured final data makes a tap open the
        // detail fragment for that data's app id.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(data.getAppid())));
            }
        });
    }


}
