/*
 * Ad wall cell that shows up to four icon ads in a row. filterAds replaces the held ads with up to
 * four taken from the front of the caller's list, and prepareAds tops the held set back up to
 * four. Both remove what they take from that list, stamp each ad's adData.position from
 * adPosition, report a show and set the inherited enabled flag. refreshHeader binds slots only
 * while that flag is set and then clears it, so it redraws once per change. obtainView inflates
 * the layout and needs ads to be non-empty, so one of the two feeders must run first.
 */
package com.duapps.ad;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;

import java.util.Iterator;
import java.util.List;

/**
 * 推广墙专题样式，一行四个图标广告.
 */
public final class OfferWallTopic4View extends OfferWallItemView implements View.OnClickListener {
    /**
     * 广告位在列表中的位置
     */
    private int adPosition = 1;

    public OfferWallTopic4View(Context context) {
        super(context);
    }

    /**
     * Makes the icon a square a quarter of the width left after two side paddings, eight icon
     * margins, eight 2dp offsets and three item gaps. For example, 1080px wide with padding 24,
     * icon margin 4, 2dp as 6px and item gap 8 gives (1080-48-32-48-24)/4 = 232px, and integer
     * division truncates.
     */
    private void setImageViewSize(ImageView imageView) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (null == dm) {
            return;
        }
        int baseOffset = AdUtils.dipToPx(context, 2.0F);
        int size = (dm.widthPixels - getResources()
                .getDimensionPixelSize(R.dimen.duapps_ad_offer_wall2_topic_4_padding) * 2 - getResources()
                .getDimensionPixelSize(R.dimen.duapps_ad_offer_wall2_topic_4_item_icon_margin) * 8 - baseOffset * 8 - getResources()
                .getDimensionPixelSize(R.dimen.duapps_ad_offer_wall2_topic_4_item_margin) * 3) / 4;
        // The icon's parent must supply LinearLayout.LayoutParams, or this cast throws.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    public final OfferWallItemView obtainView() {
        // Requires filterAds or prepareAds to have filled ads first.
        if (ads.size() == 0) {
            throw new IllegalArgumentException("The data empty, you should call <setData> before <createView>.");
        }

        LayoutInflater.from(context).inflate(R.layout.duapps_ad_offer_wall_topic_4, this);
        refreshHeader();

        return this;
    }

    @Override
    public final List<NativeAd> filterAds(List<NativeAd> ads) {
        if (ads == null || ads.size() == 0) {
            throw new IllegalArgumentException("You should not pass empty data to this method.");
        }
        this.enabled = true;
        int maxAdCount = 4;
        //清空原有广告，最多取4个
        this.ads.clear();
        Iterator<NativeAd> iterator = ads.iterator();
        // Each ad must be a NativeAdWrapper, and the caller's list must support removal.
        // adPosition is not reset here, so positions continue from the last call or from
        // setPosOffset. For example, starting at 1 with six ads passed, the held four get
        // positions 1 to 4 and the returned list keeps the last two.
        while (iterator.hasNext() && maxAdCount > 0) {
            NativeAd ad = iterator.next();
            ((NativeAdWrapper) ad).adData.position = adPosition;
            // A new DownloadAdInfo is built per show report from the wrapper's adData, which
            // already carries the new position.
            AdStatsReporter.reportShow(context, new DownloadAdInfo(((NativeAdWrapper) ad).adData), adPosition);
            this.ads.add(ad);
            iterator.remove();
            maxAdCount--;
            adPosition++;
        }

        return ads;
    }

    @Override
    public final void refreshHeader() {
        if (!this.enabled) {
            //当不需要刷新的时候,直接返回
            return;
        }
        // Cleared before binding so that a repeat call without new data is a no-op.
        this.enabled = false;
        View item1 = findViewById(R.id.item1);
        ImageView item1_iv = (ImageView) findViewById(R.id.item1_iv);
        TextView item1_tv = (TextView) findViewById(R.id.item1_tv);
        TextView item1_btn = (TextView) findViewById(R.id.item1_btn);

        View item2 = findViewById(R.id.item2);
        ImageView item2_iv = (ImageView) findViewById(R.id.item2_iv);
        TextView item2_tv = (TextView) findViewById(R.id.item2_tv);
        TextView item2_btn = (TextView) findViewById(R.id.item2_btn);

        View item3 = findViewById(R.id.item3);
        ImageView item3_iv = (ImageView) findViewById(R.id.item3_iv);
        TextView item3_tv = (TextView) findViewById(R.id.item3_tv);
        TextView item3_btn = (TextView) findViewById(R.id.item3_btn);

        View item4 = findViewById(R.id.item4);
        ImageView item4_iv = (ImageView) findViewById(R.id.item4_iv);
        TextView item4_tv = (TextView) findViewById(R.id.item4_tv);
        TextView item4_btn = (TextView) findViewById(R.id.item4_btn);

        // A slot is made visible and clickable only when an ad exists for it. Slots beyond
        // ads.size() are hidden.
        if (ads.size() > 0) {//第一个
            item1.setVisibility(View.VISIBLE);
            item1.setOnClickListener(this);
            setImageViewSize(item1_iv);
            AdImageLoader.getInstance().displayImage(ads.get(0).getAdIconUrl(), item1_iv);
            item1_tv.setText(ads.get(0).getAdTitle());
            item1_btn.setText(ads.get(0).getAdCallToAction());
        }

        if (ads.size() >= 2) {//第二个
            item2.setVisibility(View.VISIBLE);
            item2.setOnClickListener(this);
            setImageViewSize(item2_iv);
            AdImageLoader.getInstance().displayImage(ads.get(1).getAdIconUrl(), item2_iv);
            item2_tv.setText(ads.get(1).getAdTitle());
            item2_btn.setText(ads.get(1).getAdCallToAction());
        } else {
            item2.setVisibility(View.GONE);
        }

        if (ads.size() >= 3) {//第三个
            item3.setVisibility(View.VISIBLE);
            item3.setOnClickListener(this);
            setImageViewSize(item3_iv);
            AdImageLoader.getInstance().displayImage(ads.get(2).getAdIconUrl(), item3_iv);
            item3_tv.setText(ads.get(2).getAdTitle());
            item3_btn.setText(ads.get(2).getAdCallToAction());
        } else {
            item3.setVisibility(View.GONE);
        }

        if (ads.size() >= 4) {//第四个
            item4.setVisibility(View.VISIBLE);
            item4.setOnClickListener(this);
            setImageViewSize(item4_iv);
            AdImageLoader.getInstance().displayImage(ads.get(3).getAdIconUrl(), item4_iv);
            item4_tv.setText(ads.get(3).getAdTitle());
            item4_btn.setText(ads.get(3).getAdCallToAction());
        } else {
            item4.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean hasHeader() {
        // True once all four slots are filled, in which case prepareAds adds nothing.
        return 4 <= ads.size();
    }

    @Override
    public final List<NativeAd> prepareAds(List<NativeAd> ads) {
        if (!hasHeader()) {//头部广告未满时，从列表中补充
            this.enabled = true;
            int maxAdCount = 4 - this.ads.size();
            Iterator<NativeAd> iterator = ads.iterator();
            // Positions resume right after the held ads. For example, posOffset 10 with two held
            // (at 10 and 11) gives the next two ads 12 and 13.
            this.adPosition = this.posOffset + this.ads.size();
            while (iterator.hasNext() && maxAdCount > 0) {
                NativeAd ad = iterator.next();
                ((NativeAdWrapper) ad).adData.position = adPosition;
                AdStatsReporter.reportShow(context, new DownloadAdInfo(((NativeAdWrapper) ad).adData), adPosition);
                this.ads.add(ad);
                iterator.remove();
                maxAdCount--;
                adPosition++;
            }
        }

        return ads;
    }

    @Override
    public final void onClick(View v) {
        // Slot ids map to ad indices 0 to 3; listeners are attached only to slots that
        // refreshHeader filled.
        if (v.getId() == R.id.item1) {
            reportClick(this.ads.get(0));
        } else if (v.getId() == R.id.item2) {
            reportClick(this.ads.get(1));
        } else if (v.getId() == R.id.item3) {
            reportClick(this.ads.get(2));
        } else if (v.getId() == R.id.item4) {
            reportClick(this.ads.get(3));
        }
    }

    @Override
    public final void setPosOffset(int posOffset) {
        super.setPosOffset(posOffset);
        // Restarts numbering so that the next filterAds stamps positions from posOffset.
        adPosition = posOffset;
    }
}
