/*
 * Shows one native ad inside a RecyclerView item, choosing a horizontal or vertical layout from
 * the orientation it is built with. The constructor inflates an outer shell, and each update call
 * fills that shell's container. AdMob ads get a new UnifiedNativeAdView on every call, whose asset
 * views are registered and filled here. Other UnitedNativeAd types inflate their content layout
 * once, reuse it, and pass its views to the ad's bindView. The title and media visibility flags
 * are held in fields and reapplied after each setter and at the end of update, so they survive
 * content swaps.
 */
package net.telretec.views.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import net.telretec.R;
import net.telretec.adhub.nativ.UnitedAdMobNativeAd;
import net.telretec.adhub.nativ.UnitedNativeAd;
import net.telretec.adhub.view.UnitedNativeAdMediaView;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

import java.util.List;

public class NativeAdViewHolder extends RecyclerView.ViewHolder{

    private LinearLayout containerLayout;
    /**
     * Default of 1 equals RecyclerView.VERTICAL, which is also what the two-argument constructor
     * passes.
     */
    private int orientation = 1;
    /**
     * Both flags start true, but the View constructor sets them to false, so a new holder hides
     * title and media until a setter is called.
     */
    private boolean titleVisible = true;
    private boolean mediaVisible = true;
    /**
     * Assigned only when the non-AdMob content is first inflated, then reused by later updates
     * that keep that content.
     */
    private UnitedNativeAdMediaView mediaView;

    public NativeAdViewHolder(Context context, ViewGroup parent){
        this(context, parent, 1);
    }

    public NativeAdViewHolder(Context context, ViewGroup parent, int orientation){
        // Any orientation other than HORIZONTAL selects the vertical shell. attachToRoot is false
        // because RecyclerView attaches item views itself.
        this(LayoutInflater.from(context).inflate(orientation == RecyclerView.HORIZONTAL ?
                R.layout.item_native_ad_horizontal : R.layout.item_native_ad_vertical, parent, false));

        this.orientation = orientation;
        // Runs only after the orientation field is set, because fixWidth reads it and the View
        // constructor never sets it.
        fixWidth();
    }

    public NativeAdViewHolder(View view) {
        super(view);

        // The container whose children update replaces with each ad's content.
        containerLayout = (LinearLayout)view.findViewById(R.id.layout_item_native_ad_container);

        setTitleVisible(false);
        setMediaVisible(false);
    }

    /**
     * Any exception is printed and the remaining resize steps are skipped, which can leave the
     * item width changed but the icon box not.
     */
    private void  fixWidth() {
        try {
            if (orientation == RecyclerView.HORIZONTAL) {
                //Change width
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // A 1080 px wide screen gives 1080 / 3.6 = 300 px per item, so about three and a
                // half items fit on screen.
                int width = (int)(getContext().getResources().getDisplayMetrics().widthPixels / 3.6f);
                // Layout params are reassigned only when the width actually changes, which avoids
                // a needless relayout when the holder is rebound.
                if (params.width != width) {
                    params.width = width;
                    itemView.setLayoutParams(params);
                }

                View iconContainer = itemView.findViewById(R.id.layout_item_app_icon_container);
                ViewGroup.LayoutParams containerParams = iconContainer.getLayoutParams();
                // The icon box is the item width minus 12 dp on each side, with a floor of 22 dp.
                // If dp2px turns 12 into 36, a 300 px item gets a 228 px square.
                int size = width - 2*DpiUtil.dp2px(getContext(), 12);
                int minSize = DpiUtil.dp2px(getContext(), 22);
                if (size < minSize) {
                    size = minSize;
                }
                containerParams.width = size;
                containerParams.height = size;
                iconContainer.setLayoutParams(containerParams);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private Context getContext() {
        return itemView.getContext();
    }

    /**
     * Registers each asset view on adView, fills it from the ad, and calls setNativeAd last so the
     * SDK sees the completed view.
     */
    private void updateAdMobViews(final UnitedAdMobNativeAd unitedAdMobNativeAd, UnifiedNativeAdView adView){
        UnifiedNativeAd nativeAd = unitedAdMobNativeAd.getNativeAd();
        VideoController vc = nativeAd.getVideoController();

        MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);
        ImageView mainImageView = (ImageView) adView.findViewById(R.id.ad_image);

        // Video ads use the MediaView and hide the image. Other ads show the first image from the
        // ad's image list and hide the MediaView.
        if (vc.hasVideoContent()) {
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);
            List<NativeAd.Image> images = nativeAd.getImages();
            mainImageView.setImageDrawable(images.get(0).getDrawable());
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // The icon, price, store and rating are filled only when the ad supplies them. Price and
        // store also skip layouts that lack those views.
        if (nativeAd.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
        }

        if (adView.getPriceView() != null && nativeAd.getPrice() != null) {
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (adView.getStoreView() != null && nativeAd.getStore() != null) {
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() != null) {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
        }

        adView.setNativeAd(nativeAd);

    }

    /**
     * Null checks let layouts without a title or media container pass through without error.
     */
    private void updateVisibility(){
        View titleContainerView = itemView.findViewById(R.id.layout_item_native_ad_title);
        if(titleContainerView != null) {
            titleContainerView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        }

        View mediaContainerView = itemView.findViewById(R.id.layout_item_native_ad_media);
        if(mediaContainerView != null) {
            mediaContainerView.setVisibility(mediaVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns this so calls can be chained after construction.
     */
    public NativeAdViewHolder setMediaVisible(boolean visible){
        mediaVisible = visible;

        updateVisibility();
        return this;
    }

    public NativeAdViewHolder setTitleVisible(boolean visible){
        titleVisible = visible;

        updateVisibility();
        return this;
    }

    public void update(UnitedNativeAd nativeAd){

        if(nativeAd instanceof UnitedAdMobNativeAd){
            UnitedAdMobNativeAd unitedAdMobNativeAd = (UnitedAdMobNativeAd) nativeAd;
            UnifiedNativeAdView adView;
            // The view is inflated with a null parent, and removeAllViews drops any earlier
            // content. A later non-AdMob update therefore finds no nativead_title view and
            // re-inflates its own layout.
            adView = (UnifiedNativeAdView) LayoutInflater.from(itemView.getContext())
                    .inflate(orientation == RecyclerView.HORIZONTAL ?
                            R.layout.item_admob_native_ad_horizontal : R.layout.item_admob_native_ad_vertical, null, false);

            containerLayout.removeAllViews();
            containerLayout.addView(adView);

            updateAdMobViews(unitedAdMobNativeAd, adView);
        }else {
            View content;

            // The presence of nativead_title shows the non-AdMob content is already in place, so
            // inflation and the mediaView lookup are skipped on rebinds.
            if (itemView.findViewById(R.id.nativead_title) == null) {
                content = LayoutInflater.from(itemView.getContext())
                        .inflate(orientation == RecyclerView.HORIZONTAL ?
                                R.layout.item_united_native_ad_horizontal : R.layout.item_united_native_ad_vertical, null, false);
                containerLayout.removeAllViews();
                containerLayout.addView(content);

                mediaView = (UnitedNativeAdMediaView) itemView.findViewById(R.id.media_item_native_ad);

                if (orientation == RecyclerView.VERTICAL) {
                    ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
                    // Gives the vertical media area a 16:9 height from the screen width; for
                    // example, 1080 * 9 / 16 = 607 with integer division.
                    mediaParams.height = Constant.SCREEN_WIDTH * 9 / 16;
                    mediaView.setLayoutParams(mediaParams);
                }
            }

            TextView title = itemView.findViewById(R.id.nativead_title);
            ImageView icon = itemView.findViewById(R.id.nativead_icon);

            TextView rating = itemView.findViewById(R.id.nativead_rating);
            ImageView ratingIcon = itemView.findViewById(R.id.nativead_rating_icon);
            TextView size = itemView.findViewById(R.id.text_item_united_native_ad_size);
            TextView description = itemView.findViewById(R.id.nativead_description);
            Button calltoaction = itemView.findViewById(R.id.nativead_cta);

            TextView optout = itemView.findViewById(R.id.nativead_choice);

            // Views missing from the current layout are passed as null, and mediaView is the one
            // cached in the field.
            nativeAd.bindView(itemView, R.layout.item_united_native_ad_vertical, title, icon, rating, ratingIcon,
                    size, description, calltoaction, optout, mediaView);
        }

        // Resizing and visibility run again because the container's content may have just been
        // replaced, so they apply to the views now present.
        fixWidth();

        updateVisibility();
    }
}
