/*
 * Shows one tab of a paged home screen: a SwipeRefreshLayout wraps a RecyclerView, and its
 * BasePgRvAdapter gets a section page from getHomeBasePage and a paged bottom list from
 * getHomepageList, or from getBookList when the type is "books". onCreateView calls initRv, which
 * builds the views and creates the two response handlers through setResponse and setListResponse.
 * It then may start the first load and wires the refresh and load-more triggers. The handlers and
 * scroll listeners share list_pg_number and the loadingLocked and loadingMoreLocked flags, which
 * gate further page requests. Native ads are chosen once from a stored setting on the first
 * visible hint and added to the adapter as pages arrive.
 */
package net.telretec.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.PinkiePie;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.tencent.stat.StatService;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.adapter.BasePgRvAdapter;
import net.telretec.views.view_sections.AppHomePgSectionView;
import net.telretec.web_service.HttpMethods;
import net.telretec.web_service.subscribers.ProgressSubscriber;
import net.telretec.web_service.subscribers.SubscriberOnNextListener;

public class BasePagerFragment extends SupportFragment {

    private Context mContext;
    private BasePgRvAdapter mBasePgRvAdapter;
    private DuNativeAdsManager mDuNativeAdsManager;
    private InMobiNative nativeAd;
    /**
     * Bundle key for the tab type, used both in the arguments set by newInstance and in the saved
     * state read back in onCreate.
     */
    private static final String ARG_TAG_TYPE = "arg_color";
    private SubscriberOnNextListener mSubscriberOnNextListener;
    /**
     * Tab type sent with the server requests; "books" switches to the book list request and its
     * own observer, and "home" loads as soon as its view exists.
     */
    private String mType;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Built by setListResponse; it must exist before sendListRequest runs, which is why initRv
     * creates it before calling loadData.
     */
    private Observer<HomePageData.HomeList> mHomeListObserver;
    private final String TAG = BasePagerFragment.class.getSimpleName();
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Next page to request, starting at 1; it grows by one after each accepted page and resets to
     * 1 on refresh. After pages 1 to 10 are accepted it is 11, so the next load-more passes
     * PAGE_LIMIT and only removes the loading row.
     */
    private int list_pg_number = 1;
    /**
     * AD_TYPE and FIRST_AD_TYPE are set only by initListADData for settings 2 and 4; otherwise
     * they stay 0, so loadFirstAd loads nothing and insertNativeAd tags its placeholders with 0.
     */
    private int AD_TYPE;
    private int FIRST_AD_TYPE;
    private final int PAGE_LIMIT = 10;
    private boolean isRefresh = false;
    /**
     * Set by the non-books observer on an empty page or a blank first app id, and by the books
     * observer on an empty page while the adapter has items; while set, the scroll listener sends
     * no further page requests.
     */
    private boolean loadingLocked = false;
    /**
     * True while a load-more request is pending; the adapter's loading callback and the scroll
     * listener both check and set it. It is cleared by onError, by every onNext of the non-books
     * observer and by an accepted page in the books observer.
     */
    private boolean loadingMoreLocked = false;
    private AppLovinSdk sdk;
    /**
     * Starts true; initListADData sets it false for setting 0, which makes loadFirstAd return
     * early, and it is passed to the adapter with each ad insert.
     */
    private boolean haveAD = true;
    /**
     * Makes setUserVisibleHint call initListADData only on its first visible hint.
     */
    private boolean isFirstLoad = true;
    private volatile boolean adLoaded = false;

    /**
     * Reads the native ad mode from shared preferences, defaulting to 0. Setting 0 turns ads off;
     * 2 and 4 start the list ad load and choose the first-ad type that loadFirstAd switches on;
     * any other value leaves the fields unchanged.
     */
    private void initListADData() {
        int typeAD = SharedUtil.getInt(AppApplication.getContext(), "SETTING_KEY_USE_MULTI_AD_NATIVE", 0);
        switch (typeAD) {
            case 0:
                haveAD = false;
                break;
            case 2:
                loadBaiduNative();
                AD_TYPE = 1000;
                FIRST_AD_TYPE = 1001;
                break;
            case 4:
                loadBaiduNative();
                AD_TYPE = 1000;
                FIRST_AD_TYPE = 1002;
                break;
            default:
                break;
        }
    }

    /**
     * Builds the view tree in code; it must finish before setRefreshListener, which needs both the
     * RecyclerView and the adapter.
     */
    private void initRv() {
        refreshLayout = new SwipeRefreshLayout(mContext);
        refreshLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setFocusable(true);
        refreshLayout.setFocusableInTouchMode(true);

        mRecyclerView = new RecyclerView(mContext);
        mBasePgRvAdapter = new BasePgRvAdapter(mContext);
        // Resets the page counter so a rebuilt view starts its list again from page 1.
        list_pg_number = 1;
        mRecyclerView.setAdapter(mBasePgRvAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setNestedScrollingEnabled(true);
        mRecyclerView.setFocusable(true);
        mRecyclerView.setFocusableInTouchMode(true);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        refreshLayout.addView(mRecyclerView);
        // Both handlers are created before loadData because sendRequest and sendListRequest hand
        // them to HttpMethods.
        setResponse();
        setListResponse();
        // Only the "home" tab loads as soon as its view is built. Other tabs wait for
        // setUserVisibleHint, unless they were shown before their view was built (the first page
        // of a pager).
        if ("home".equals(mType) || getUserVisibleHint()) {
            loadData(true);
        }
        setRefreshListener();
    }

    /**
     * Adds an ad placeholder after a page, but only while list_pg_number is below 6, so only the
     * first five accepted pages get one. It runs before list_pg_number is incremented, so after
     * page 3 the data position is 2, and the clamp keeps it at 0 or above.
     */
    private void insertNativeAd() {
        if (list_pg_number < 6) {
            HomePageData.DataBean dataBean = new HomePageData.DataBean();
            dataBean.setAD(true);
            dataBean.setDataPosition(list_pg_number - 1 < 0 ? 0 : list_pg_number - 1);
            dataBean.setADtype(AD_TYPE);
            mBasePgRvAdapter.addBiaduADList(haveAD, dataBean);
        }
    }

    /**
     * Creates the shared SDK instance on first use and builds a listener that hands the first
     * loaded ad to the adapter.
     */
    private void loadAppLovinAD() {

        if (sdk == null) {
            sdk = AppLovinSdk.getInstance(AppApplication.getContext());
        }
        com.applovin.nativeAds.AppLovinNativeAdService mApplovinNativeAdService = sdk.getNativeAdService();

        AppLovinNativeAdLoadListener mAppLovinNativeAdLoadListener = new AppLovinNativeAdLoadListener() {
            @Override
            public void onNativeAdsFailedToLoad(int i) {
            }

            @Override
            public void onNativeAdsLoaded(final List<AppLovinNativeAd> list) {
                // Returns on a null list or null first element; the adapter update is posted
                // through runOnUiThread and skipped when the fragment has no activity.
                if (list == null || null == list.get(0)) {
                    return;
                }
                final AppLovinNativeAd data = list.get(0);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mBasePgRvAdapter.insertAppLovin(data, haveAD);
                        }
                    });
                }
            }
        };

        PinkiePie.DianePie();
    }

    /**
     * Creates the list ad manager with the given numeric arguments and registers a listener that
     * filters the delivered ads before handing them to the adapter.
     */
    private void loadBaiduNative() {
        mDuNativeAdsManager = new DuNativeAdsManager(AppApplication.getContext(), 156608, 10);
        mDuNativeAdsManager.setListener(new AdListArrivalListener() {
            @Override
            public void onAdLoaded(List<NativeAd> list) {
                // Any exception while filtering or adding is caught and ignored inside the SDK
                // callback.
                try {
                    // drop ads without an icon
                    Iterator<NativeAd> it = list.iterator();
                    while (it.hasNext()) {
                        NativeAd nativeAd = it.next();
                        if (nativeAd == null || TextUtils.isEmpty(nativeAd.getAdIconUrl())) {
                            it.remove();
                        }
                    }
                    mBasePgRvAdapter.addDataToBaiduAD(list);
                } catch (Exception e) {
                }
            }

            // Load errors are ignored, so the list simply gets no ads from this source.
            @Override
            public void onAdError(AdError adError) {
            }
        });
        PinkiePie.DianePie();
    }

    /**
     * Sends both requests only once the adapter exists and reports that it is not yet initialized,
     * so a repeated visible hint does not reload a filled tab. The first bottom page goes out as a
     * load-more, not a refresh.
     */
    private void loadData(boolean isFirstLoad) {
        if (mBasePgRvAdapter != null && !mBasePgRvAdapter.isInitialized()) {
            sendRequest();
            sendListRequest(false);
        }
    }

    /**
     * Loads the single leading ad chosen by FIRST_AD_TYPE; the observers call it when a list is
     * set fresh. With ads off or an unknown type it does nothing.
     */
    private void loadFirstAd() {
        //TODO If NO BAIDU AD,define which type should be displayed first;

        if (!haveAD) {
            return;
        }
        switch (FIRST_AD_TYPE) {
            case 1001:
                loadInmobiNative();
                break;
            case 1002:
                loadAppLovinAD();
                break;
            default:
                break;
        }
    }

    /**
     * Creates a native ad object with a hard-coded numeric id and inserts it into the adapter when
     * it loads; load failures are ignored.
     */
    private void loadInmobiNative() {
        long placeId = 1534679186037L;
        nativeAd = new InMobiNative(AppApplication.getContext(), placeId, new NativeAdEventListener() {
            @Override
            public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {
                mBasePgRvAdapter.insertInmobiNative(inMobiNative, haveAD);
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            }
        });
        PinkiePie.DianePie();
    }

    /**
     * Stores the type both in the arguments bundle and directly in mType; after the framework
     * recreates the fragment, onCreate restores mType from saved state.
     */
    public static BasePagerFragment newInstance(String type) {
        Bundle args = new Bundle();
        BasePagerFragment fragment = new BasePagerFragment();
        args.putString(ARG_TAG_TYPE, type);
        fragment.setArguments(args);
        fragment.mType = type;
        return fragment;
    }

    /**
     * Records for the observer whether this is a refresh, which decides between replacing and
     * appending the list. A refresh restarts at page 1; a load-more past PAGE_LIMIT drops the
     * loading row and sends nothing, so with list_pg_number 11 no request is made.
     */
    private void sendListRequest(boolean isRefresh) {
        this.isRefresh = isRefresh;
        if (isRefresh) {
            list_pg_number = 1;
        } else {
            if (list_pg_number > PAGE_LIMIT) {
                mBasePgRvAdapter.removeLoadingData();
                return;
            }
        }

        // The page number is sent as a string; the books tab also passes null and "new" to
        // getBookList.
        if (!"books".equals(mType)) {
            HttpMethods.getInstance().getHomepageList(mHomeListObserver, String.valueOf(list_pg_number), mType);
        } else {
            HttpMethods.getInstance().getBookList(mHomeListObserver, String.valueOf(list_pg_number), null, "new");
        }
    }

    /**
     * Sends a custom analytics event whose one property is the device locale's country code.
     */
    private void sendNoAdServedEvent() {
        Properties properties = new Properties();
        properties.setProperty("No_Inmobi_Ad", Locale.getDefault().getCountry());
        StatService.trackCustomKVEvent(AppApplication.getContext(), "ACM_Inmobi_No_Ad", properties);
    }

    /**
     * Requests the section data for this tab, giving the ProgressSubscriber
     * mSubscriberOnNextListener, so setResponse must have run first.
     */
    private void sendRequest() {
        HttpMethods.getInstance().getHomeBasePage(new ProgressSubscriber<>(mSubscriberOnNextListener, mContext), mType);
    }

    /**
     * Builds the bottom-list observer for the current tab type; the two variants differ in the id
     * they check, the header text and how they handle empty data.
     */
    private void setListResponse() {
        if (!"books".equals(mType)) {

            mHomeListObserver = new Observer<HomePageData.HomeList>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mCompositeDisposable.add(d);
                }

                @Override
                public void onNext(HomePageData.HomeList homeLists) {
                    // Cleared first, so any response, even an empty one, allows the next
                    // load-more.
                    loadingMoreLocked = false;

                    // A missing or empty list ends paging: the loading row is removed and
                    // loadingLocked stops the scroll listener.
                    if (homeLists == null || homeLists.getList() == null || homeLists.getList().size() <= 0) {
                        mBasePgRvAdapter.removeLoadingData();
                        loadingLocked = true;
                        return;
                    }
                    // A server limit other than -1 replaces the global Constant.LIST_PAGE_LIMIT.
                    if (null != homeLists.getPage_divider() && homeLists.getPage_divider().getLimit() != -1) {
                        Constant.LIST_PAGE_LIMIT = homeLists.getPage_divider().getLimit();
                    }
                    // Only the first item is checked; a blank app id is treated as no more data.
                    if (TextUtils.isEmpty(homeLists.getList().get(0).getAppid())) {
                        mBasePgRvAdapter.removeLoadingData();
                        loadingLocked = true;
                        isRefresh = false;
                        return;
                    }
                    // Appends when a list already exists and this is not a refresh. Otherwise, on
                    // the first page or a refresh, it replaces the list, adds the header and loads
                    // the leading ad. Either way the loading row is re-added last, so it stays the
                    // final item.
                    if (mBasePgRvAdapter.getNewReleaseDataSize() > 0 && !isRefresh) {
                        mBasePgRvAdapter.removeLoadingData();
                        mBasePgRvAdapter.addNewReleaseData(homeLists.getList());
                        insertNativeAd();
                        mBasePgRvAdapter.addLoadingData();
                        if (mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1) != null) {
                            mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1).requestFocus();
                        }
                    } else {
                        mBasePgRvAdapter.setNewReleaseData(homeLists.getList());
                        // getString needs the fragment attached, so the header is skipped when it
                        // is not.
                        if (isAdded()) {
                            mBasePgRvAdapter.addHeaderToBottomList(getString(R.string.new_release));
                        }
                        loadFirstAd();
                        insertNativeAd();
                        mBasePgRvAdapter.addLoadingData();
                    }
                    // The page counter advances only after a page has been accepted.
                    list_pg_number++;
                    isRefresh = false;
                    loadingLocked = false;
                }

                @Override
                public void onError(Throwable e) {
                    loadingMoreLocked = false;
                }

                @Override
                public void onComplete() {
                }
            };
        } else {
            mHomeListObserver = new Observer<HomePageData.HomeList>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mCompositeDisposable.add(d);
                }

                @Override
                public void onNext(HomePageData.HomeList homeLists) {
                    // For books, an empty response ends paging only when the adapter already has
                    // items; with an empty adapter nothing changes.
                    if (homeLists == null || homeLists.getList() == null || homeLists.getList().size() <= 0) {
                        if (mBasePgRvAdapter.getItemCount() > 0) {
                            mBasePgRvAdapter.removeLoadingData();
                            loadingLocked = true;
                        }
                        return;
                    }
                    // A blank book id on the first item stops without locking: with no list yet
                    // the last data item is removed, otherwise the loading row.
                    if (TextUtils.isEmpty(homeLists.getList().get(0).getBid())) {
                        if (mBasePgRvAdapter.getNewReleaseDataSize() == 0) {
                            mBasePgRvAdapter.removeLastOneFromData();
                        } else {
                            mBasePgRvAdapter.removeLoadingData();
                        }
                        isRefresh = false;
                        loadingLocked = false;
                        return;
                    }
                    // Same append or replace choice as the non-books observer, with the books
                    // header text.
                    if (mBasePgRvAdapter.getNewReleaseDataSize() > 0 && !isRefresh) {
                        mBasePgRvAdapter.removeLoadingData();
                        mBasePgRvAdapter.addNewReleaseData(homeLists.getList());
                        insertNativeAd();
                        mBasePgRvAdapter.addLoadingData();
                        if (mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1) != null) {
                            mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1).requestFocus();
                        }
                    } else {
                        mBasePgRvAdapter.setNewReleaseData(homeLists.getList());
                        if (isAdded()) {
                            mBasePgRvAdapter.addHeaderToBottomList(getString(R.string.new_books));
                        }
                        loadFirstAd();
                        insertNativeAd();
                        mBasePgRvAdapter.addLoadingData();
                    }
                    list_pg_number++;
                    isRefresh = false;
                    loadingLocked = false;
                    loadingMoreLocked = false;
                }

                @Override
                public void onError(Throwable e) {

                    loadingMoreLocked = false;
                }

                @Override
                public void onComplete() {
                }
            };
        }


    }


    /**
     * Wires the three triggers: pull to refresh reloads the sections and page 1, and both the
     * adapter's loading callback and the scroll listener ask for the next page.
     */
    private void setRefreshListener() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendRequest();
                sendListRequest(true);
                // The spinner is hidden at once, not when the responses arrive.
                refreshLayout.setRefreshing(false);
            }
        });

        mBasePgRvAdapter.setOnLoadingListener(new AppHomePgSectionView.OnLoadingListener() {
            @Override
            public void onLoading() {
                // This flag lets only one load-more request from the adapter or the scroll
                // listener run at a time.
                if (!loadingMoreLocked) {
                    loadingMoreLocked = true;
                    sendListRequest(false);
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checks when a drag starts and when scrolling stops; unlike the adapter callback,
                // this path also respects loadingLocked.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                    // 1008: loading item at the end of the list
                    if (lastVisiblePosition > -1 && mBasePgRvAdapter.getItemViewType(lastVisiblePosition) == 1008) {
                        if (!loadingLocked && !loadingMoreLocked) {
                            loadingMoreLocked = true;
                            sendListRequest(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes null entries from the section list in place, then gives it to the adapter with mType
     * and makes the adapter visible.
     */
    private void setResponse() {

        mSubscriberOnNextListener = new SubscriberOnNextListener<List<HomePageData>>() {
            @Override
            public void onNext(List<HomePageData> homePageDatas) {
                Iterator<HomePageData> it = homePageDatas.iterator();
                while (it.hasNext()) {
                    HomePageData homePageData = it.next();
                    if (homePageData == null) {
                        it.remove();
                    }
                }
                mBasePgRvAdapter.setData(homePageDatas, mType);
                mBasePgRvAdapter.setVisible(true);
            }
        };
    }

    /**
     * Starts the banner at position 0 if its holder is laid out and not already scrolling. The
     * cast expects a BannerHolder there, and any exception, such as one from a view not built yet,
     * is swallowed.
     */
    private void startScrollBanner() {
        try {
            if (mRecyclerView.findViewHolderForLayoutPosition(0) != null) {
                BasePgRvAdapter.BannerHolder bannerHolder = (BasePgRvAdapter.BannerHolder) mRecyclerView.findViewHolderForLayoutPosition(0);
                if (!bannerHolder.mBannerView.isScrolling()) {
                    bannerHolder.mBannerView.startScroll();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set here, before onCreateView, because initRv builds every view with
        // it.
        mContext = new WeakReference<Context>(getContext()).get();
        // A saved type overrides the field, because a fragment recreated by the framework through
        // its no-arg constructor never gets the mType set in newInstance.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(ARG_TAG_TYPE))) {
            mType = savedInstanceState.getString(ARG_TAG_TYPE);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Builds a new view tree and adapter on each call, so paging restarts from page 1.
        initRv();
        return refreshLayout;
    }

    @Override
    public void onPause() {
        // Stops the banner at position 0 while paused; any exception is swallowed, as in
        // startScrollBanner.
        try {
            if (mRecyclerView.findViewHolderForLayoutPosition(0) != null) {
                BasePgRvAdapter.BannerHolder bannerHolder = (BasePgRvAdapter.BannerHolder) mRecyclerView.findViewHolderForLayoutPosition(0);
                bannerHolder.mBannerView.stopScroll();
            }
        } catch (Exception e) {
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the banner scroll on resume.
        startScrollBanner();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Focuses the first laid-out child before saving, then stores mType so onCreate can
        // restore it.
        if (mRecyclerView.getLayoutManager().getChildAt(0) != null) {
            mRecyclerView.getLayoutManager().getChildAt(0).setFocusable(true);
            mRecyclerView.getLayoutManager().getChildAt(0).setFocusableInTouchMode(true);
            mRecyclerView.getLayoutManager().getChildAt(0).requestFocus();
        }
        outState.putString(ARG_TAG_TYPE, mType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The pager calls this when the tab is shown or hidden, and only showing acts. It can run
     * before the view exists; then loadData does nothing because the adapter is null, and initRv
     * loads instead through getUserVisibleHint. The ad setting is read only here, after loadData
     * starts, so a first page that arrives earlier sees ads on by default and FIRST_AD_TYPE 0.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startScrollBanner();
            loadData(false);
            if (isFirstLoad) {
                initListADData();
                isFirstLoad = false;
            }
        }
    }
}
