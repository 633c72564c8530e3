/*
 * Builds, in code, a list-item card that shows one native ad, with one setViewData overload for
 * each of three ad types. The card has a header (icon, title, description and a call-to-action
 * label) plus an optional image, video or provider-supplied view below it. It starts hidden and
 * collapsed to 1 by 1 pixels, and each setViewData fills the header, makes the card visible and
 * resizes it to full width. Media children are appended after the header, which sits at index 0,
 * and are reused across bindings. onVisibilityChanged starts or pauses the video as the card is
 * shown or hidden, using the URL kept in videoUrl.
 */
package net.telretec.views.ad_views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinPostbackListener;
import com.bumptech.glide.Glide;
import com.duapps.ad.entity.strategy.NativeAd;
import com.inmobi.ads.InMobiNative;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;

public class NativeADView extends LinearLayout {
    private TextView appName;
    private ImageView iconImage;
    private TextView introDuction;
    private TextView ctaButton;
    private ImageView adImage;
    private RelativeLayout itemSectionContainer;
    private LinearLayout textAndButtonContainer;
    private FrameLayout inmobiFilledLayout;
    private VideoView videoView;
    private String videoUrl;

    /**
     * Both are 72 dp. The text column's start offset is computed from buttonLength, not iconSize,
     * so the text clears the icon only while buttonLength is at least iconSize.
     */
    private final int iconSize = 72;
    private final int buttonLength = 72;
    /**
     * Field initialisers run after super(context), so getContext() is already usable here. The
     * value is 10 dp converted by DpiUtil.
     */
    private final int pd = DpiUtil.dp2px(getContext(), 10);


    public NativeADView(Context context) {
        super(context);
        initView();
    }

    /**
     * Builds the container that the InMobi binding passes to getPrimaryViewOfWidth, and appends it
     * after any existing children.
     */
    private void initInmobiFilledContainer() {
        inmobiFilledLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, DpiUtil.dp2px(getContext(), 15), 0, 0);
        lp.gravity = Gravity.CENTER;
        inmobiFilledLayout.setLayoutParams(lp);
        addView(inmobiFilledLayout);
    }

    /**
     * Replaces the 1 by 1 pixel params set in initView with full width and content height, keeping
     * the 5 dp margin on every side.
     */
    private void resizeLayout() {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = DpiUtil.dp2px(getContext(), 5);
        lp.setMargins(margin, margin, margin, margin);
        setLayoutParams(lp);
    }


    public void initView() {
        setOrientation(VERTICAL);
        // 1 by 1 pixels, together with the GONE set at the end, keeps an unfilled card from taking
        // space until a setViewData call runs resizeLayout.
        LayoutParams layoutParams = new LayoutParams(1, 1);
        int margin = DpiUtil.dp2px(getContext(), 5);
        layoutParams.setMargins(margin, margin, margin, margin);
        setLayoutParams(layoutParams);
        itemSectionContainer = new RelativeLayout(getContext());
        itemSectionContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setElevation(DpiUtil.dp2px(getContext(), 3));
        if (Constant.NIGHT_MODE) {
            setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.item_background_night), getContext()));
        } else {
            setBackground(RoundUtil.createBg(0xffffffff, getContext()));
        }
        iconImage = new ImageView(getContext());
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(DpiUtil.dp2px(getContext(), iconSize), DpiUtil.dp2px(getContext(), iconSize));
        pp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pp.addRule(RelativeLayout.ALIGN_PARENT_START);
        pp.topMargin = pd;
        pp.bottomMargin = pd;
        pp.setMarginStart(pd);

        iconImage.setLayoutParams(pp);
        if (Constant.NIGHT_MODE)
            iconImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        itemSectionContainer.addView(iconImage);
        textAndButtonContainer = new LinearLayout(getContext());
        textAndButtonContainer.setOrientation(VERTICAL);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llp.addRule(RelativeLayout.ALIGN_PARENT_START);
        llp.topMargin = pd;
        // The text column starts 10 + 72 + 10 = 92 dp from the start edge: the icon's start
        // margin, its width, then a gap.
        llp.setMarginStart(pd * 2 + DpiUtil.dp2px(getContext(), buttonLength));
        textAndButtonContainer.setLayoutParams(llp);
        itemSectionContainer.addView(textAndButtonContainer);

        this.appName = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START;
        params.setMarginEnd(pd);
        this.appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        this.appName.setEllipsize(TextUtils.TruncateAt.END);
        this.appName.setMaxLines(2);
        this.appName.setLayoutParams(params);
        this.textAndButtonContainer.addView(this.appName);


        this.introDuction = new TextView(getContext());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.START;
        params.setMarginEnd(pd);
        this.introDuction.setMaxLines(2);
        this.introDuction.setEllipsize(TextUtils.TruncateAt.END);
        this.introDuction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        this.introDuction.setLayoutParams(params);
        this.textAndButtonContainer.addView(this.introDuction);


        // The call-to-action is a TextView, not a Button. It is aligned to the end of the text
        // column, padded 10 dp horizontally and 5 dp vertically, and given a RoundUtil.createBg
        // background.
        ctaButton = new TextView(getContext());
        LayoutParams cta_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cta_params.gravity = Gravity.END;
        cta_params.topMargin = pd;
        cta_params.bottomMargin = pd;
        cta_params.setMarginEnd(pd);
        ctaButton.setLayoutParams(cta_params);

        ctaButton.setPadding(pd, margin, pd, margin);
        ctaButton.setTextColor(Color.WHITE);
        if (Constant.NIGHT_MODE)
            ctaButton.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.colorPrimary_night), getContext()));
        else {
            // The title is forced to black only in day mode, so in night mode it keeps the default
            // text colour.
            appName.setTextColor(Color.BLACK);
            ctaButton.setBackground(RoundUtil.createBg(Constant.CURRENT_THEME_COLOR, getContext()));
        }

        this.textAndButtonContainer.addView(ctaButton);
        addView(itemSectionContainer);
        setVisibility(GONE);


    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Nothing to do until an ad with a video has been bound. This early return also covers the
        // setVisibility(GONE) call made during construction.
        if (videoView == null) return;

        // changedView may be this card or one of its ancestors, and its visibility decides the
        // action. On becoming visible the path is set again, so playback restarts from the
        // beginning rather than resuming where pause left it.
        if (changedView.getVisibility() == VISIBLE) {
            if (!TextUtils.isEmpty(videoUrl)) {
                videoView.setVideoPath(videoUrl);
                videoView.start();
            }
        } else {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }

    }

    public void setViewData(final AppLovinNativeAd nativeAd) {
        Log.e("basepagerAdapter", "create applovin holder");
        Glide.with(AppApplication.getContext()).load(nativeAd.getIconUrl()).into(iconImage);
        appName.setText(nativeAd.getTitle());
        ctaButton.setText(nativeAd.getCtaText());
        introDuction.setText(nativeAd.getDescriptionText());
        setVisibility(VISIBLE);
        // An impression is reported on every call, so rebinding the same ad reports it again. The
        // postback result is ignored.
        nativeAd.trackImpression(new AppLovinPostbackListener() {
            @Override
            public void onPostbackSuccess(String url) {
            }

            @Override
            public void onPostbackFailure(String url, int errorCode) {
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAd.launchClickTarget(getContext());
            }
        });
        resizeLayout();
        // The image shows only when there is an image URL and no video URL. With both, the video
        // branch wins, and with neither, any image or video from a previous binding stays as it
        // was.
        if (!TextUtils.isEmpty(nativeAd.getImageUrl()) && TextUtils.isEmpty(nativeAd.getVideoUrl())) {
            // Created once, appended after the header, and reused for later bindings.
            if (adImage == null) {
                adImage = new ImageView(getContext());
                adImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                addView(adImage);
            }
            adImage.setVisibility(VISIBLE);
            // the video of an ad bound before stops, and no longer restarts on a visibility change
            videoUrl = null;
            if (videoView != null) {
                videoView.stopPlayback();
                videoView.setVisibility(GONE);
            }
            Glide.with(AppApplication.getContext()).load(nativeAd.getImageUrl()).into(adImage);
        } else if (!TextUtils.isEmpty(nativeAd.getVideoUrl())) {
            // Kept so that onVisibilityChanged can restart this video when the card is shown
            // again.
            videoUrl = nativeAd.getVideoUrl();
            if (adImage != null) {
                adImage.setVisibility(GONE);
            }

            if (videoView == null) {
                videoView = new VideoView(getContext());
                // The video height is fixed at 250 dp. These listeners are attached only when the
                // view is first created, and they then serve every later video.
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 250));
                lp.gravity = Gravity.CENTER;
                videoView.setLayoutParams(lp);
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // video ads play muted
                        mp.setVolume(0.0f, 0.0f);

                    }
                });
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // loop playback
                        if (mp == null || mp.getDuration() <= 0) return;
                        mp.start();
                    }
                });
                addView(videoView);
            }
            videoView.setVisibility(VISIBLE);
            videoView.setVideoPath(nativeAd.getVideoUrl());
            videoView.start();
        }

    }

    public void setViewData(final NativeAd nativeAd) {
        Glide.with(AppApplication.getContext()).load(nativeAd.getAdIconUrl()).into(iconImage);
        appName.setText(nativeAd.getAdTitle());
        ctaButton.setText(nativeAd.getAdCallToAction());
        introDuction.setText(nativeAd.getAdBody());
        // Click handling is left to the ad object registered here. Image and video children are
        // not touched, so any from an earlier AppLovin binding stay in place.
        nativeAd.registerViewForInteraction(this);
        setVisibility(VISIBLE);
        resizeLayout();


    }

    public void setViewData(final InMobiNative nativeAd) {

        Glide.with(AppApplication.getContext()).load(nativeAd.getAdIconUrl()).into(iconImage);
        appName.setText(nativeAd.getAdTitle());
        ctaButton.setText(nativeAd.getAdCtaText());
        introDuction.setText(nativeAd.getAdDescription());

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click first, then opens the landing page with ACTION_VIEW. Any
                // exception from either step, such as a null URL or no activity to handle the
                // intent, is caught and dropped.
                try {
                    nativeAd.reportAdClickAndOpenLandingPage();
                    Uri uri = Uri.parse(nativeAd.getAdLandingPageUrl());
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                }
            }
        });
        setVisibility(VISIBLE);
        resizeLayout();
        // The container is created once, on the first InMobi binding.
        if (inmobiFilledLayout == null)
            initInmobiFilledContainer();
        // The guard ensures index 1 exists. The first child after the header is removed before the
        // primary view is appended at the end.
        if (getChildCount() > 1)
            removeViewAt(1);
        // getWidth() is the width from the last layout pass, so it is 0 if the card has not been
        // laid out yet.
        addView(nativeAd.getPrimaryViewOfWidth(getContext(), inmobiFilledLayout, this, getWidth()));
    }

}
