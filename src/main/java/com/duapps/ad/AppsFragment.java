/*
 * Shows the apps tab of the offer wall: a ListView of ads with a HeaderLayout header, a
 * PullUpForMore footer and a LoadingView, fed by an OfferwallNativeLoader built with id pid * 1000
 * + 3. onCreateView wires the views, adapter, listeners and loader. The first time the fragment
 * becomes visible the loader starts, and later batches are requested when the list is scrolled to
 * its last ad. The loader answers through the OfferWallCallback methods, which pass ads through
 * the header into the adapter and move the loading view and footer between numbered states.
 * onDestroyView tears down loader, adapter and header.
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
 * 应用列表
 */
public final class AppsFragment extends BaseOfferWallFragment implements View.OnClickListener, OfferWallCallback {
    private HeaderLayout headerLayout;
    private LoadingView loadingView;
    PullUpForMore footerView;
    ListView listView;
    private ArrayList<NativeAd> ads = new ArrayList<>();
    OfferwallNativeLoader loader;
    /**
     * Number of ad rows up to the last visible one, with header and footer rows taken off; it is
     * compared with adCount to detect the bottom.
     */
    int lastVisible = 0;
    /**
     * Adapter size after the latest batch, kept in step by onAdsLoaded.
     */
    int adCount = 0;
    AdAdapter adapter;
    /**
     * True until the first visible call starts a load; onCreateView sets it again, so a recreated
     * view loads once more.
     */
    private boolean firstLoad = true;
    AdClickHandler clickHandler;
    /**
     * Lets only one of the loaded or failed reports be sent for this fragment instance, because
     * both branches clear it.
     */
    private boolean reportPending = true;

    public AppsFragment() {
    }

    @Override
    public final void onListEnd() {
        // Footer option 3 also stops further requests in onScrollStateChanged.
        footerView.setFooterViewOptions(3);
    }

    @Override
    public final void onItemReported(int reportCode, long elapsedTime) {
    }

    @Override
    public final void onAdsLoaded(List<NativeAd> nativeAdsList) {
        List<NativeAd> filteredAds;
        // The header sees each batch first, and only the list it returns reaches the adapter:
        // insertAds when enabled, filterAds when it has no header yet; if it already has one the
        // batch passes unchanged and the header is only refreshed.
        if (headerLayout.headerEnabled) {
            filteredAds = headerLayout.insertAds(1, nativeAdsList);
        } else if (!headerLayout.hasHeader()) {
            filteredAds = headerLayout.filterAds(nativeAdsList);
        } else {
            headerLayout.refreshHeader();
            filteredAds = nativeAdsList;
        }
        adapter.addAds(filteredAds);
        // Read after adding, so the scroll check compares against the new size.
        adCount = adapter.getCount();
    }

    @Override
    public final void onLoadingChanged(boolean loaderActive) {
        // State 2 is the failed state set by onAdLoadResult; an inactive loader outside it only
        // moves the footer to option 2, while any other case shows the full-screen loading state
        // 1.
        if (!loaderActive && loadingView.getState() != 2) {
            footerView.setFooterViewOptions(2);
        } else {
            loadingView.setLoadingState(1);
        }
    }

    @Override
    public final void onAdLoadResult(boolean loaderActive, int reportCode, long elapsedTime) {
        // When loaderActive is true the failure is shown in the full-screen loading view, which a
        // click can retry; otherwise only the footer ends with option 3.
        if (loaderActive) {
            loader.isActive = false;
            loadingView.setLoadingState(2);
            if (reportPending) {
                reportPending = false;
                // Uses the same id the loader was built with, e.g. pid 5 gives 5003.
                Ads.reportAppsLoadFailure(context, pid * 1000 + 3, elapsedTime, reportCode);
            }
        } else {
            footerView.setFooterViewOptions(3);
        }
    }

    @Override
    public final void onFirstLoad(boolean loaderActive, long elapsedTime) {
        // On success with loaderActive true the list is revealed and the loading view hidden with
        // state 0; the footer gets option 0 in every case.
        if (loaderActive) {
            loader.isActive = false;
            listView.setVisibility(View.VISIBLE);
            loadingView.setLoadingState(0);
            if (reportPending) {
                reportPending = false;
                Ads.reportAppsLoaded(context, pid * 1000 + 3, elapsedTime);
            }
        }
        footerView.setFooterViewOptions(0);
    }

    @Override
    public final void onAdsRefreshed(List<NativeAd> list) {
    }

    @Override
    public final void onVisibilityChanged(boolean z) {
        // Repeated calls with the same value do nothing.
        if (visible != z) {
            visible = z;
            if (visible) {
                // The first visible call only starts the load and returns, so headerLayout.show
                // runs only on later visible calls. Both steps use objects made in onCreateView,
                // so this must not run before it.
                if (firstLoad) {
                    firstLoad = false;
                    loader.load();
                    return;
                }
                headerLayout.show();
                return;
            }
            headerLayout.hide();
        }
    }

    @Override
    public final void onClick(View view) {
        // Retries only from the failed state 2; clicks during loading or after success are
        // ignored.
        if (view == loadingView && loadingView.getState() == 2) {
            loader.load();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View v = layoutInflater.inflate(R.layout.duapps_ad_offer_wall_apps_layout, viewGroup, false);
        listView = (ListView) v.findViewById(R.id.duapps_ad_offer_wall_lv);
        loadingView = (LoadingView) v.findViewById(R.id.duapps_ad_offer_wall_loading);
        // Inflated against the list for layout params but not attached; addHeaderView attaches it.
        headerLayout = (HeaderLayout) layoutInflater.inflate(R.layout.duapps_ad_offer_wall_fragment_header_container, listView, false);
        footerView = (PullUpForMore) layoutInflater.inflate(R.layout.duapps_ad_offer_wall_load_more_footer, listView, false);
        adapter = new AdAdapter(context, ads, pid);
        adapter.positionOffset = 10;
        // Header and footer are added before setAdapter, as older Android versions require for
        // ListView.
        listView.addHeaderView(headerLayout);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        // Posted so that it runs after the current message, once the views are attached, and the
        // list starts focused on its first row.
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
                // ListView positions count the header rows: with one header, position 1 is ad 0,
                // and the footer's position equals getCount, so the second check rejects it.
                if (position < listView.getHeaderViewsCount()) {
                    return;
                }
                position -= listView.getHeaderViewsCount();
                if (position >= adapter.getCount()) {
                    return;
                }
                NativeAd nativeAd = adapter.getAd(position);
                if (nativeAd instanceof NativeAdWrapper) {
                    // Made on the first click and reused after that.
                    if (clickHandler == null) {
                        clickHandler = new AdClickHandler(context);
                    }
                    clickHandler.handleClick(new DownloadAdInfo((((NativeAdWrapper) nativeAd).adData), "offerwall"));
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // E.g. rows 0 to 5 visible with one header and one footer gives 6 - 2 = 4, which
                // equals adCount when four ads are loaded.
                lastVisible = (firstVisibleItem + visibleItemCount) - (listView.getHeaderViewsCount() + listView.getFooterViewsCount());
            }

            @Override
            public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Asks for more only once scrolling stops with the last ad row in view, and never
                // after the footer reached option 3, the end of the list.
                if (lastVisible == adCount && scrollState == SCROLL_STATE_IDLE) {
                    if (footerView.getFooterViewOptions() == 3) {
                        return;
                    }
                    loader.requestAds(loader.requestedCount + 1);
                }
            }
        });
        loadingView.setOnClickListener(this);
        // Built after the listeners are set but before any load, since loading starts only from
        // onVisibilityChanged.
        loader = new OfferwallNativeLoader(pid * 1000 + 3, this, context);
        firstLoad = true;
        return v;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The loader is destroyed before the adapter is cleared.
        loader.destroy();
        adapter.clear();
        headerLayout.release();
        AdConfig2.release(getActivity());
    }
}
