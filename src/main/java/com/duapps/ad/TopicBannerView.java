/*
 * Header item that shows native ads in a ViewPager banner with a page indicator and timed
 * auto-scrolling. Ads are kept in the inherited ads list. setNativeData, prependAds, filterAds and
 * prepareAds each move at most one ad from the given list into it and set needsRefresh.
 * refreshHeader then rebuilds one page view per ad and restarts the scroll timer. obtainView must
 * follow a filling call, since it inflates the layout, creates the adapter and does the first
 * refresh. With more than one ad the pager reports 2000 virtual pages and maps each one to an ad
 * by modulo.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;
import com.facebook.ads.AdChoicesView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * banner view
 */
public final class TopicBannerView extends OfferWallItemView {
	private BannerPagerAdapter bannerAdapter;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * Last selected pager position, so a rebuild can return to it; 0 means none has been selected
	 * yet.
	 */
	int currentPage = 0;
	/**
	 * Set by dispatchTouchEvent; the handler only reschedules while autoScroll is on and no finger
	 * is down.
	 */
	private boolean autoScroll = true;
	private boolean touching = false;
	/**
	 * Running index given to each ad that is reported as shown; set by setPosOffset and raised by
	 * one for each ad taken in filterAds or prepareAds.
	 */
	private int posOffset2 = 0;

	public TopicBannerView(Context context) {
		super(context);
	}

	private Handler autoScrollHandler = new Handler() {

		@Override
		public final void handleMessage(Message message) {
			// Message 0 advances one page and, unless the user is touching, schedules the next
			// advance in 5 seconds. Message 1 only starts that timer. Removing the same kind first
			// leaves at most one pending message of each kind.
			removeMessages(message.what);
			if (message.what == 0) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				if (!autoScroll || touching) {
					return;
				}
				sendEmptyMessageDelayed(0, 5000);
			} else if (message.what == 1 && autoScroll && !touching) {
				sendEmptyMessageDelayed(0, 5000);
			}
		}
	};

	@Override
	public final void onShow() {
		// Showing the item drops all pending scroll messages; onHide queues message 1 to start
		// scrolling again.
		autoScrollHandler.removeCallbacksAndMessages(null);

	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
		// Action 0 (down) stops scrolling, 1 (up) and 3 (cancel) restart it through message 1, and
		// 2 (move) only clears the flags.
		if (motionEvent.getAction() == 0) {
			autoScroll = false;
			touching = true;
			autoScrollHandler.removeCallbacksAndMessages(null);
		} else if (motionEvent.getAction() == 1 || motionEvent.getAction() == 3) {
			autoScroll = true;
			touching = false;
			autoScrollHandler.removeCallbacksAndMessages(null);
			autoScrollHandler.sendEmptyMessage(1);
		} else if (motionEvent.getAction() == 2) {
			autoScroll = false;
			touching = false;
		}
		return super.dispatchTouchEvent(motionEvent);
	}

	@Override
	public final OfferWallItemView obtainView() {
		// At least one ad is needed, because the pager and indicator map pages to ads by the ad
		// count.
		if (ads.size() == 0) {
			throw new IllegalArgumentException("The data empty, you should call <setData> before <createView>.");
		}
		LayoutInflater.from(context).inflate(R.layout.duapps_ad_offer_wall_topic_banner, this);
		bannerAdapter = new BannerPagerAdapter(context);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(bannerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
		refreshHeader();
		return this;
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public final void onPageScrollStateChanged(int state) {
		}

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public final void onPageSelected(int position) {
			currentPage = position;
			// Maps the virtual page back to an ad; with 3 ads, page 1000 selects indicator 1 (1000
			// % 3).
			int selectedPos = position % bannerAdapter.getAdCount();
			int childCount = indicatorLayout.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = indicatorLayout.getChildAt(i);
				if (i == selectedPos) {
					child.setBackgroundResource(R.drawable.duapps_ad_offer_wall_banner_indicator_bg_selected);
				} else {
					child.setBackgroundResource(R.drawable.duapps_ad_offer_wall_banner_indicator_bg_normal);
				}
			}
		}
	};

	// Moves the first ad of the list into the banner and returns the rest
	@Override
	public final List<NativeAd> filterAds(List<NativeAd> ads) {
		if (ads == null || ads.size() == 0) {
			throw new IllegalArgumentException("You should not pass empty data to this method.");
		}
		this.needsRefresh = true;
		this.ads.clear();
		int count = 1;
		for(Iterator<NativeAd> iterator = ads.iterator();iterator.hasNext() && count > 0;){
			NativeAd ad = iterator.next();
			NativeAdWrapper nativeAdWrapper = (NativeAdWrapper) ad;
			// Each taken ad gets posOffset2 as its index, is reported as shown with it, and is
			// removed from the caller's list, which is returned as the remainder.
			nativeAdWrapper.adData.index = posOffset2;
	         AdEventReporter.reportShow(context, new DownloadAdInfo(nativeAdWrapper.adData), this.posOffset2);
	        this.ads.add(ad);
	        iterator.remove();
	        --count;
	        ++this.posOffset2;
		}
		return ads;
	}

	@Override
	public final void refreshHeader() {
		// Without needsRefresh set by a filling method, repeated calls leave the pages as they
		// are.
		if (!this.needsRefresh) {
			return;
		}
		this.needsRefresh = false;
		BannerPagerAdapter bannerDataManager = this.bannerAdapter;
		bannerDataManager.ads = this.ads;
		bannerDataManager.views.clear();
		for (NativeAd nativeAd : bannerDataManager.ads) {
			View view = LayoutInflater.from(bannerDataManager.context).inflate(R.layout.duapps_ad_offer_wall_topic_banner_item, null);
			TextView titleView = (TextView) view.findViewById(R.id.banner_title);
			TextView descView = (TextView) view.findViewById(R.id.banner_desc);
			TextView buttonView = (TextView) view.findViewById(R.id.banner_btn);
			titleView.setText(nativeAd.getAdTitle());
			descView.setText(nativeAd.getAdBody());
			buttonView.setText(nativeAd.getAdCallToAction());
			ImageView iconView = (ImageView) view.findViewById(R.id.banner_icon);
			ImageView coverView = (ImageView) view.findViewById(R.id.banner_img);
			DuAdMediaView mediaView = (DuAdMediaView) view.findViewById(R.id.media_view);
			boolean useMediaView = false;
			// The media view is used only when it is enabled and the ad is a VideoCapableAd. Its
			// original data is then cast to a Facebook NativeAd for the AdChoices view.
			if (OfferWallUtils.isMediaViewEnabled() && (nativeAd instanceof VideoCapableAd)) {
				useMediaView = true;
			}
			iconView.setBackgroundResource(R.drawable.ad_icon_bg);
			AdImageLoader.getInstance().loadImage(nativeAd.getAdIconUrl(), iconView);
			if (useMediaView) {
				coverView.setVisibility(View.GONE);
				mediaView.setVisibility(View.VISIBLE);
				mediaView.setAutoPlay(true);
				mediaView.setNativeAd(nativeAd);
				// Video pages register the whole view with the ad, while image pages send clicks
				// to the adapter's onClick, which reports the current ad.
				nativeAd.registerViewForInteraction(view);
				com.facebook.ads.NativeAd fbNativeAd = (com.facebook.ads.NativeAd) nativeAd.getOrgAdData();
				AdChoicesView adChoicesView = new AdChoicesView(bannerDataManager.context, fbNativeAd, true);
				((LinearLayout) view.findViewById(R.id.banner_fb_adchoices_view)).addView(adChoicesView);
			} else {
				coverView.setVisibility(View.VISIBLE);
				mediaView.setVisibility(View.GONE);
				coverView.setBackgroundResource(R.drawable.ad_image_bg);
				AdImageLoader.getInstance().loadImage(nativeAd.getAdCoverImageUrl(), coverView);
				((LinearLayout) view.findViewById(R.id.banner_fb_adchoices_view)).removeAllViews();
				view.setOnClickListener(bannerDataManager);
			}
			bannerDataManager.views.add(view);
		}
		bannerDataManager.notifyDataSetChanged();
		autoScrollHandler.removeCallbacksAndMessages(null);
		// sendEmptyMessageAtTime takes an absolute uptime, here 5000 ms. Handling message 1 then
		// schedules the first page advance 5 seconds later.
		autoScrollHandler.sendEmptyMessageAtTime(1, 5000L);
	}

	/**
	 * Puts the first given ad at the front without clearing the banner, so the next refresh adds
	 * one page; the ad is removed from the caller's list.
	 */
	public final void prependAds(List<NativeAd> ads) {
		this.needsRefresh = true;
		int count = 1;
		for(Iterator<NativeAd> iterator = ads.iterator();iterator.hasNext() && count > 0;){
			NativeAd nativeAd = iterator.next();
			this.ads.add(0, nativeAd);
			iterator.remove();
			--count;
		}
	}
	@Override
	public final boolean hasHeader() {
		// True once the banner holds at least one NativeAdWrapper; other NativeAd kinds don't
		// count.
		int count = 0;
		for (NativeAd node : this.ads) {
			if (node instanceof NativeAdWrapper) {
				++count;
			}
		}
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final List<NativeAd> prepareAds(List<NativeAd> ads) {
		// Only tops up a banner with no wrapped ad. 1 - hasAdCount is then 1, so at most one ad is
		// taken, indexed and reported as in filterAds.
		if (!hasHeader()) {
			this.needsRefresh = true;
			int hasAdCount = 0;
			for (NativeAd nd : this.ads) {
				if (nd instanceof NativeAdWrapper) {
					++hasAdCount;
				}
			}
			int count = 1 - hasAdCount;
			for(Iterator<NativeAd> iterator = ads.iterator();iterator.hasNext() && count > 0;){
				NativeAd nativeAd = iterator.next();
				NativeAdWrapper nativeAdWrapper = (NativeAdWrapper) nativeAd;
				nativeAdWrapper.adData.index = posOffset2;
		         AdEventReporter.reportShow(context, new DownloadAdInfo(nativeAdWrapper.adData), this.posOffset2);
		        this.ads.add(nativeAd);
		        iterator.remove();
		        --count;
		        ++this.posOffset2;
			}
		}
		return ads;
	}

	@Override
	public final void onHide() {
		// Queues the same uptime-based message 1 as refreshHeader to start auto-scrolling again.
		autoScrollHandler.sendEmptyMessageAtTime(1, 5000L);
	}

	public final void setNativeData(List<NativeAd> ads) {
		if (ads == null || ads.size() == 0) {
			throw new IllegalArgumentException("You should not pass empty data to this method.");
		}
		this.needsRefresh = true;
		this.ads.clear();
		int count = 1;
		for(Iterator<NativeAd> iterator = ads.iterator();iterator.hasNext() && count > 0;){
			NativeAd nativeAd = iterator.next();
			// Unlike filterAds, the ad is neither indexed nor reported as shown here.
			this.ads.add(0, nativeAd);
			iterator.remove();
			--count;
		}
	}
	
	@Override
	public final void setPosOffset(int amount) {
		super.setPosOffset(amount);
		// Keeps its own copy so filterAds and prepareAds can count up from it.
		this.posOffset2 = amount;
	}

	final class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {
		List<NativeAd> ads = new ArrayList<>();
		List<View> views = new ArrayList<>();
		Context context;

		public BannerPagerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public final void destroyItem(ViewGroup viewGroup, int position, Object obj) {
			// Pages share the same views, so nothing is removed here
		}

		public final int getAdCount() {
			return ads.size();
		}

		@Override
		public final int getCount() {
			// More than one ad gives 2000 virtual pages for endless swiping; one ad gives a single
			// page and none gives zero.
			int adCount = getAdCount();
			if (adCount > 1) {
				return 2000;
			} else {
				return adCount;
			}
		}

		@Override
		public final Object instantiateItem(ViewGroup viewGroup, int position) {
			// Several virtual pages share one view per ad, so a view still attached elsewhere is
			// detached from its parent before it is added here.
			int pos = position % getAdCount();
			View view = this.views.get(pos);
			ViewParent parent = view.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(view);
			}
			viewGroup.addView(view);
			return view;
		}

		@Override
		public final boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public final void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			indicatorLayout.removeAllViews();
			int currentAdCount = ads.size();
			if (currentAdCount > 1) {
				int i = 0;
				while (i < currentAdCount) {
					// Indicators appear only for two or more ads, one per ad, matching the modulo
					// in onPageSelected.
					View.inflate(this.context, R.layout.duapps_ad_offer_wall_topic_banner_indicator, indicatorLayout);
					++i;
				}
			}
			// On first show the pager jumps near the middle of the 2000 pages, to a page that maps
			// to ad 0. For example, 3 ads give 1000 - 1 = 999, and 999 % 3 = 0.
			if (currentPage == 0) {
				viewPager.setCurrentItem(1000 - 1000 % currentAdCount);
			} else {
				viewPager.setCurrentItem(currentPage);
			}
		}

		@Override
		public final void onClick(View view) {
			// The clicked ad comes from currentPage, mapped by modulo, rather than from the view;
			// reportClick gets null when there are no ads.
			int currentPos = currentPage;
			NativeAd ad = this.ads.size() == 0 ? null : this.ads.get(currentPos % this.ads.size());
			reportClick(ad);
		}
	}
}
