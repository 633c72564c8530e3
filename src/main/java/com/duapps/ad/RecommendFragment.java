/*
 * Recommended tab: builds a list with a header and a load-more footer, and starts its first ad
 * load only when the tab first becomes visible. The OfferwallNativeLoader reports back through the
 * OfferWallCallback methods. onAdsLoaded gives ads to the header first and passes the rest to the
 * AdAdapter, onAdsRefreshed puts new ads into the header's banner, and the result callbacks switch
 * the loading view and footer states. Stopping the scroll at the last row asks the loader for one
 * more page unless the footer is in option 3. Clicks on wrapped ads go to AdClickHandler.
 */
package com.duapps.ad;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.offerwall.ui.HeaderLayout;
import com.duapps.ad.offerwall.ui.LoadingView;
import com.duapps.ad.offerwall.ui.PullUpForMore;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐tab
 */
public final class RecommendFragment extends BaseOfferWallFragment implements View.OnClickListener, OfferWallCallback {

    private ArrayList<NativeAd> nativeAds = new ArrayList<>();
    ListView listView;
    /**
     * scrollOffset counts adapter rows up to the last visible one, without header and footer
     * views. itemCount is the adapter size after the last load. The two are equal when the list is
     * scrolled to its end.
     */
    int scrollOffset = 0, itemCount = 0;
    public LoadingView loadingView;
    private boolean firstLoad = true;
    AdClickHandler clickHandler;
    PullUpForMore footerView;


    AdAdapter adapter;

    OfferwallNativeLoader adLoader;


    @Override
    public final void onListEnd() {
        // Footer option 3 is the state in which onScrollStateChanged stops requesting more ads.
        footerView.setFooterViewOptions(3);
    }

    @Override
    public final void onItemReported(int reportCode, long elapsedTime) {
        // reportPending lets only the first result of this fragment be reported. The id pid * 1000
        // + 1 matches the loader's id; for example, pid 5 gives 5001.
        if (reportPending) {
            reportPending = false;
            Ads.reportOwrf(context, pid * 1000 + 1, elapsedTime, reportCode);
        }
        listView.setVisibility(View.VISIBLE);
        loadingView.setLoadingState(0);
        footerView.setFooterViewOptions(3);
    }

    private HeaderLayout headerLayout;

    @Override
    public final void onAdsLoaded(List<NativeAd> list) {
        // The header takes its share of ads first and returns the rest for the list. initHeaders
        // runs until needsInit is cleared; after that, fillHeaders only tops up an unfilled
        // header.
        if (headerLayout.needsInit) {
            list = headerLayout.initHeaders(0, list);
        } else if (!headerLayout.isFilled()) {
            list = headerLayout.fillHeaders(list);
        }
        adapter.addAds(list);
        // Kept so the scroll listener can tell when the last adapter row is visible.
        itemCount = adapter.getCount();
    }

    @Override
    public final void onLoadingChanged(boolean loaderActive) {

        // During the first load, or a retry from loading state 2, the loading view shows state 1.
        // Later page loads show footer option 2 instead.
        if (loaderActive || loadingView.getState() == 2) {
            loadingView.setLoadingState(1);
        } else {
            footerView.setFooterViewOptions(2);
        }
    }

    @Override
    public final void onAdLoadResult(boolean loaderActive, int reportCode, long elapsedTime) {
        if (loaderActive) {
            adLoader.isActive = false;
            loadingView.setLoadingState(2);
            if (reportPending) {
                reportPending = false;
                Ads.reportOwrf(context, pid * 1000 + 1, elapsedTime, reportCode);
            }
        } else {
            footerView.setFooterViewOptions(3);
        }

    }

    @Override
    public final void onFirstLoad(boolean loaderActive, long elapsedTime) {
        if (loaderActive) {
            adLoader.isActive = false;
            listView.setVisibility(View.VISIBLE);
            loadingView.setLoadingState(0);
            if (reportPending) {
                reportPending = false;
                Ads.reportOwrs(context, pid * 1000 + 1, elapsedTime);
            }
        }
        footerView.setFooterViewOptions(0);
    }

    @Override
    public final void onAdsRefreshed(List<NativeAd> list) {
        // On the first refresh the header is reset to type 0. For a non-empty list it gets a new
        // TopicBannerView, whose setNativeData takes the first ad out of the list.
        if (headerLayout.needsInit) {
            HeaderLayout headerLayout = this.headerLayout;
            headerLayout.setType(0);
            headerLayout.itemViews.clear();
            if (headerLayout.headerType == 0) {
                if (list.size() > 0) {
                    TopicBannerView topicBannerView = new TopicBannerView(headerLayout.context);
                    topicBannerView.setNativeData(list);
                    topicBannerView.obtainView();
                    headerLayout.itemViews.add(topicBannerView);
                    headerLayout.addView(topicBannerView);
                }
            }
            headerLayout.needsInit = false;
        } else {
            HeaderLayout headerLayout2 = this.headerLayout;
            if (headerLayout2.headerType == 0) {
                if (headerLayout2.itemViews.size() > 0) {
                    // Later refreshes put one new ad at the front of an existing banner, or insert
                    // a new banner at index 0 if the first header view is another kind. An empty
                    // header is only logged.
                    OfferWallItemView offerWallItemView = headerLayout2.itemViews.get(0);
                    if (offerWallItemView instanceof TopicBannerView) {
                        ((TopicBannerView) offerWallItemView).prependAds(list);
                        offerWallItemView.refreshHeader();
                    } else {
                        TopicBannerView topicBannerView2 = new TopicBannerView(headerLayout2.context);
                        topicBannerView2.setNativeData(list);
                        topicBannerView2.obtainView();
                        headerLayout2.itemViews.add(0, topicBannerView2);
                        headerLayout2.addView(topicBannerView2, 0);
                    }
                } else {
                    Logger.e("HeaderLayout", "addNativeData currentSize error.");
                }
            }
        }
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;
        if (visible) {
            // The first time the tab is shown, only the load starts and the header is not resumed.
            if (this.firstLoad) {
                this.firstLoad = false;
                this.adLoader.load();
                return;
            }
            headerLayout.resume();
        } else {
            headerLayout.pause();
        }
    }

    @Override
    public final void onClick(View view) {
        if (view == loadingView) {
            if (loadingView.getState() == 2) {
                adLoader.load();
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.duapps_ad_offer_wall_recommend_layout, viewGroup, false);
        listView = (ListView) inflate.findViewById(R.id.duapps_ad_offer_wall_lv);
        loadingView = (LoadingView) inflate.findViewById(R.id.duapps_ad_offer_wall_loading);

        headerLayout = (HeaderLayout) layoutInflater.inflate(R.layout.duapps_ad_offer_wall_fragment_header_container, listView, false);
        footerView = (PullUpForMore) layoutInflater.inflate(R.layout.duapps_ad_offer_wall_load_more_footer, listView, false);

        adapter = new AdAdapter(context, nativeAds, pid);
        adapter.positionOffset = 11;

        listView.addHeaderView(headerLayout);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        // The posted task runs after the current main-thread message, once the list already has
        // its header, footer and adapter.
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                listView.requestFocusFromTouch();
                listView.setSelection(0);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // ListView positions count header views first. With one header, position 3 is
                // adapter index 2, and the footer's position maps past the adapter and is ignored.
                if (position < listView.getHeaderViewsCount()) {
                    return;
                }
                int adapterIndex = position - listView.getHeaderViewsCount();
                if (adapterIndex >= adapter.getCount()) {
                    return;
                }
                NativeAd item = adapter.getAd(adapterIndex);
                // Only NativeAdWrapper items carry the adData the click handler needs; the handler
                // is created on the first click.
                if (item instanceof NativeAdWrapper) {
                    if (clickHandler == null) {
                        clickHandler = new AdClickHandler(context);
                    }
                    clickHandler.handleClick(new DownloadAdInfo(((NativeAdWrapper) item).adData, "offerwall"));
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 ads, one header and one footer, first visible 12 and 10 visible
                // give 12 + 10 - 2 = 20. That equals itemCount, so going idle there requests
                // requestedCount + 1.
                scrollOffset = firstVisibleItem + visibleItemCount - (listView.getHeaderViewsCount() + listView.getFooterViewsCount());
            }

            @Override
            public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollOffset == itemCount && scrollState == SCROLL_STATE_IDLE) {
                    if (footerView.getFooterViewOptions() == 3) {
                        return;
                    }
                    adLoader.requestAds(adLoader.requestedCount + 1);
                }
            }
        });

        loadingView.setOnClickListener(this);
        // The loader is created here and destroyed in onDestroyView, so it and firstLoad are
        // renewed whenever the view is recreated.
        adLoader = new OfferwallNativeLoader(pid * 1000 + 1, pid, this, context);
        firstLoad = true;
        return inflate;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        adLoader.destroy();
        adapter.clear();
        headerLayout.destroy();
        OfferWallUtils.onViewDestroyed(getActivity());
    }

    /**
     * Cleared by whichever result callback reports first.
     */
    public boolean reportPending = true;
}
