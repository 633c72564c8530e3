/*
 * Builds, in code, a fixed-size vertical ad card: an icon on top, a title below it, and a bottom
 * row with a star rating at the start and a load button at the end. The constructor first runs
 * initialize, which creates and styles the icon and text views and makes the card's own background
 * transparent. It then runs initVerticalView, which sizes those views and assembles the hierarchy.
 * updateBaiduAD_Data fills the icon and title from a NativeAd and registers the whole card with
 * it.
 */
package net.telretec.views.ad_views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.duapps.ad.entity.strategy.NativeAd;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.views.view_parts.LoadButtonView;
import net.telretec.views.view_parts.StarRateView;

public class NativeADHorizontalView extends LinearLayout {

    private ImageView iconImage;
    private TextView name;
    private TextView seller;
    private RelativeLayout bottomLayout;
    private LoadButtonView loadButton;
    private LinearLayout infoLayout;

    public NativeADHorizontalView(Context context) {
        super(context);
        // initialize must run first, because initVerticalView reads iconImage and name, which are
        // only assigned there, and would throw a NullPointerException on them otherwise.
        initialize();
        initVerticalView();
    }

    private View initButton(){
        loadButton = new LoadButtonView(getContext());
        // A 40 by 24 dp button pinned to the bottom-end corner of bottomLayout, so it shares one
        // row with the star rating pinned to the bottom-start corner.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DpiUtil.dp2px(getContext(),40),DpiUtil.dp2px(getContext(),24));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        loadButton.setLayoutParams(lp);
        return loadButton;
    }

    private void initVerticalView(){
        int pd = DpiUtil.dp2px(getContext(),5);
        setPadding(0,pd,0,pd);
        // The card sets its own fixed size of 130 by 195 dp, with a 5 dp top margin and a 10 dp
        // bottom margin (margin*2).
        LinearLayout.LayoutParams lp = new LayoutParams(DpiUtil.dp2px(getContext(),130),DpiUtil.dp2px(getContext(),195));
        int margin = DpiUtil.dp2px(getContext(),5);
        lp.setMargins(0,margin,0,margin*2);
        setLayoutParams(lp);
        setOrientation(VERTICAL);

        // The icon is a 100 dp square, centred, with 10 dp of space before the title block.
        LinearLayout.LayoutParams name_lp = new LayoutParams(DpiUtil.dp2px(getContext(),100),DpiUtil.dp2px(getContext(),100));
        name_lp.setMargins(0,0,0,DpiUtil.dp2px(getContext(),10));
        name_lp.gravity =  Gravity.CENTER;
        iconImage.setLayoutParams(name_lp);

        int icon_pd = DpiUtil.dp2px(getContext(),8);
        // Shown until updateBaiduAD_Data replaces it with the ad title.
        name.setText("N/A");
        name.setPadding(icon_pd,0,icon_pd,0);
        LayoutParams name_p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        name_p.gravity = Gravity.START;
        name.setLayoutParams(name_p);

        infoLayout = new LinearLayout(getContext());
        LayoutParams pp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.setOrientation(VERTICAL);
        pp.setMargins(icon_pd,0,icon_pd,0);
        infoLayout.setLayoutParams(pp);
        infoLayout.addView(name);

        bottomLayout = new RelativeLayout(getContext());
        bottomLayout.setPadding(icon_pd,0,icon_pd,0);
        RelativeLayout.LayoutParams bl_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        bl_p.setMargins(icon_pd,0,icon_pd,0);
        bl_p.topMargin = DpiUtil.dp2px(getContext(),5);
        bottomLayout.setLayoutParams(bl_p);

        StarRateView starRateView = new StarRateView(getContext());
        RelativeLayout.LayoutParams srv_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        srv_lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        srv_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        starRateView.setLayoutParams(srv_lp);
        // The rating is set only here and updateBaiduAD_Data never changes it, so every ad shows
        // 4.5.
        starRateView.setRate("4.5");

        bottomLayout.addView(starRateView);
        bottomLayout.addView(initButton());


        // Children stack top to bottom in this order: icon, title block, bottom row.
        addView(iconImage);
        addView(infoLayout);
        addView(bottomLayout);
    }

    private void initialize(){
        // White with alpha 0 leaves the card fully transparent. getBackground() is non-null on the
        // next line only because a colour was set first.
        setBackgroundColor(0xffffffff);
        getBackground().setAlpha(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(DpiUtil.dp2px(getContext(),3));
        }

        iconImage = new ImageView(getContext());

        iconImage.setBackgroundColor(0xff888888);
        iconImage.getBackground().setAlpha(0);

        // In night mode the icon is tinted, and the text colours below keep their defaults instead
        // of becoming black or grey.
        if (Constant.NIGHT_MODE) {
            iconImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        }

        name = new TextView(getContext());
        name.setMaxLines(2);
        name.setGravity(Gravity.START);
        name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        if (!Constant.NIGHT_MODE) {
            name.setTextColor(Color.BLACK);
        }

        // DIP units keep the text at a fixed size regardless of the user's font scale, unlike SP.
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);

        seller = new TextView(getContext());
        seller.setMaxLines(1);
        seller.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
        seller.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        seller.setGravity(Gravity.START);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        seller.setLayoutParams(lp);
        if(!Constant.NIGHT_MODE)
        seller.setTextColor(ContextCompat.getColor(getContext(),R.color.TextColorGry));

    }

    public void updateBaiduAD_Data(NativeAd ad){
        // Glide is bound to the application context, so the load is not tied to the lifecycle of
        // any activity showing this card.
        Glide.with(AppApplication.getContext()).load(ad.getAdIconUrl()).into(iconImage);
        name.setText(ad.getAdTitle());
        // The whole card, not just the icon or the title, is registered with the ad.
        ad.registerViewForInteraction(this);
    }
}
