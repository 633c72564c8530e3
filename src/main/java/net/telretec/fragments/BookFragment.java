/*
 * Shows a refreshable, paged list of new books beneath a toolbar, with native ads placed between
 * pages. initRv builds the views in code, prepares both response handlers and then sends two
 * requests: one for the page sections and one for the first page of the "new" book list. List
 * pages reach the observer from setListResponse, which replaces or appends rows, adds ad
 * placeholders and keeps a loading row at the end. Reaching that row, by scrolling or through the
 * adapter's loading callback, requests the next page. list_pg_number, isRefresh, loadingLocked and
 * loadingMoreLocked are shared by the request and response paths and decide whether a request goes
 * out and how its result is applied.
 */
package net.telretec.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.PinkiePie;
import com.applovin.sdk.AppLovinSdk;
import com.inmobi.ads.InMobiNative;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.telretec.R;
import net.telretec.adhub.UnitedAdHub;
import net.telretec.adhub.callback.UnitedNativeAdLoadCallback;
import net.telretec.adhub.nativ.UnitedNativeAd;
import net.telretec.model.HomePageData;
import net.telretec.util.InfoUtil;
import net.telretec.views.adapter.BasePgRvAdapter;
import net.telretec.views.view_parts.ToolBarLayout;
import net.telretec.views.view_sections.AppHomePgSectionView;
import net.telretec.web_service.HttpMethods;
import net.telretec.web_service.subscribers.ProgressSubscriber;
import net.telretec.web_service.subscribers.SubscriberOnNextListener;

public class BookFragment extends CompatSupportFragment {

    private final String TAG = "BasePagerFragment";
    private static final String ARG_TAG_TYPE = "arg_color";
    private SubscriberOnNextListener mSubscriberOnNextListener;
    private Observer<HomePageData.HomeList> mHomeListObserver;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Context mContext;
    private AppLovinSdk sdk;
    private BasePgRvAdapter mBasePgRvAdapter;
    /**
     * Collects every list-request subscription handed to the observer's onSubscribe.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private String mType = "books";
    /**
     * Next page to request, starting at 1; it advances only after a page whose first item has a
     * bid, and load-more requests stop once it passes PAGE_LIMIT.
     */
    private int list_pg_number = 1;
    private final int PAGE_LIMIT = 10;
    /**
     * True while the pending list request is a refresh, which makes the response replace the list
     * instead of appending to it.
     */
    private boolean isRefresh = false;
    /**
     * Set when an empty page arrives while rows are shown; it blocks scroll-triggered loading
     * until a non-empty response clears it.
     */
    private boolean loadingLocked = false;
    /**
     * Prevents overlapping load-more requests; it is set before each one and cleared by an error
     * or by any non-empty response.
     */
    private boolean loadingMoreLocked = false;
    private InMobiNative nativeAd;
    private int FIRST_AD_TYPE;
    private int AD_TYPE;
    private boolean haveAD = true;
    /**
     * Makes initNativeAdForRecommendView run only the first time the fragment becomes visible.
     */
    private boolean isFirstLoad = true;
    private volatile boolean adLoaded = false;
    @Deprecated
    private long firstAdLoadSerial = 0;

    public static BookFragment newInstance() {
        Bundle bundle = new Bundle();
        BookFragment basePgFragment = new BookFragment();
        basePgFragment.setArguments(bundle);
        return basePgFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = new WeakReference<>(getContext()).get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initRv runs on every view creation and must come first, because it creates the
        // refreshLayout added to the layout below.
        initRv();

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ToolBarLayout toolBarLayout = new ToolBarLayout(getContext());
        toolBarLayout.customizeBackground(
                false,
                false,
                ContextCompat.getColor(getContext(), R.color.pageColorsLtBlue));
        toolBarLayout.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressedSupport();
            }
        });
        linearLayout.addView(toolBarLayout);
        linearLayout.addView(refreshLayout);
        return linearLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reads mRecyclerView without a check, so it relies on initRv having run; it gives the
        // first visible row focus before state is saved.
        if (mRecyclerView.getLayoutManager().getChildAt(0) != null) {
            mRecyclerView.getLayoutManager().getChildAt(0).setFocusable(true);
            mRecyclerView.getLayoutManager().getChildAt(0).setFocusableInTouchMode(true);
            mRecyclerView.getLayoutManager().getChildAt(0).requestFocus();
        }
        outState.putString(ARG_TAG_TYPE, mType);
        super.onSaveInstanceState(outState);
    }

    private void initRv() {
        refreshLayout = new SwipeRefreshLayout(mContext);
        refreshLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        refreshLayout.setFocusable(true);
        refreshLayout.setFocusableInTouchMode(true);
        mRecyclerView = new RecyclerView(mContext);
        mBasePgRvAdapter = new BasePgRvAdapter(mContext);
        mRecyclerView.setAdapter(mBasePgRvAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setNestedScrollingEnabled(true);
        mRecyclerView.setFocusable(true);
        mRecyclerView.setFocusableInTouchMode(true);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.getItemAnimator().setChangeDuration(0);

        refreshLayout.addView(mRecyclerView);
        // The listener and observer must exist before loadData, because both requests pass these
        // fields; loading first would hand them null.
        setResponse();
        setListResponse();
        loadData(true);
        setRefreshListener();
    }

    private void loadData(boolean init) {
        // Requests go out only while the adapter reports it is not initialized, so later calls
        // from setUserVisibleHint do not reload filled data.
        if (mBasePgRvAdapter != null && !mBasePgRvAdapter.isInitialized()) {
            sendRequest();
            sendListRequest(false);
        }
    }

    private void setResponse() {

        mSubscriberOnNextListener = new
                SubscriberOnNextListener<List<HomePageData>>() {
                    @Override
                    public void onNext(List<HomePageData> homePageDataList) {

                        // Null sections are dropped before the adapter sees them, e.g. [a, null,
                        // b] becomes [a, b].
                        Iterator iterator = homePageDataList.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next() == null) {
                                iterator.remove();
                            }
                        }

                        mBasePgRvAdapter.setData(homePageDataList, mType);
                        mBasePgRvAdapter.setVisible(true);
                    }
                };
    }

    private void sendRequest() {
        HttpMethods.getInstance()
                .getHomeBasePage(
                        new ProgressSubscriber<>(
                                mSubscriberOnNextListener,
                                mContext
                        ),
                        mType,
                        InfoUtil.getVersionCode(getActivity())
                );
    }

    private void setListResponse() {
        mHomeListObserver = new
                Observer<HomePageData.HomeList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(HomePageData.HomeList homeList) {
                        // An empty or missing page removes the loading row and sets loadingLocked
                        // when rows exist; the early return leaves loadingMoreLocked and isRefresh
                        // as they were, so more pages wait until a refresh brings a non-empty one.
                        if (
                                homeList == null
                                        ||
                                        homeList.getList() == null
                                        ||
                                        homeList.getList().size() <= 0
                                ) {

                            if (mBasePgRvAdapter.getItemCount() > 0) {
                                mBasePgRvAdapter.removeLoadingData();
                                loadingLocked = true;
                            }
                            return;
                        } else if (
                                !TextUtils.isEmpty(
                                        homeList.getList().get(0).getBid()
                                )
                                ) {
                            // Appends only when earlier new-release rows exist and this is not a
                            // refresh: the loading row comes off, the page and an ad go in, and
                            // the loading row returns at the end.
                            if (
                                    mBasePgRvAdapter.getNewReleaseDataSize() > 0
                                            &&
                                            !isRefresh
                                    ) {
                                mBasePgRvAdapter.removeLoadingData();

                                mBasePgRvAdapter.addNewReleaseData(homeList.getList());

                                insertNativeAd();

                                mBasePgRvAdapter.addLoadingData();
                                if (mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1) != null) {
                                    mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1).requestFocus();
                                }
                            } else {
                                // On the first page or after a refresh the list is replaced, the
                                // header added and a new first-ad load started.
                                mBasePgRvAdapter.setNewReleaseData(homeList.getList());

                                // getString needs the fragment attached, so the header is skipped
                                // otherwise.
                                if (isAdded()) {
                                    mBasePgRvAdapter.addHeaderToBottomList(
                                            getString(R.string.new_books)
                                    );
                                }

                                loadFirstAd();

                                insertNativeAd();

                                mBasePgRvAdapter.addLoadingData();
                            }
                            // The counter advances only in this branch, so after page 3 is shown
                            // the next request asks for page 4.
                            list_pg_number++;
                            loadingMoreLocked = false;
                        } else {
                            // When the first item has no bid, the last data row is removed if no
                            // new-release rows exist yet, otherwise only the loading row; the page
                            // counter stays.
                            if (mBasePgRvAdapter.getNewReleaseDataSize() == 0) {
                                mBasePgRvAdapter.removeLastOneFromData();
                            } else {
                                mBasePgRvAdapter.removeLoadingData();
                            }
                        }
                        isRefresh = false;
                        loadingLocked = false;
                        loadingMoreLocked = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the load-more lock is cleared here, so loading can be retried;
                        // isRefresh keeps the value sendListRequest gave it.
                        loadingMoreLocked = false;
                    }

                    @Override
                    public void onComplete() {

                    }
                };
    }

    private void sendListRequest(boolean initPager) {
        // A refresh restarts at page 1 and skips the limit check. A load-more past PAGE_LIMIT only
        // removes the loading row: once page 10 is applied the counter is 11 and nothing more is
        // fetched.
        isRefresh = initPager;
        if (initPager) {
            list_pg_number = 1;
        } else {
            if (list_pg_number > PAGE_LIMIT) {
                mBasePgRvAdapter.removeLoadingData();
                return;
            }
        }
        // The page number is sent as a string along with the list kind "new".
        HttpMethods.getInstance().getBookList(
                mHomeListObserver,
                String.valueOf(list_pg_number),
                null,
                "new");
    }

    private void insertNativeAd() {
        // Runs before list_pg_number is incremented, so placeholders follow pages 1 to 5 only; the
        // position is the zero-based page index, e.g. page 3 gives 2, never below 0.
        if (list_pg_number < 6) {

            HomePageData.DataBean dataBean = new HomePageData.DataBean();
            dataBean.setAD(true);
            dataBean.setDataPosition(
                    list_pg_number - 1 >= 0
                            ?
                            list_pg_number - 1
                            :
                            0
            );
            dataBean.setADtype(AD_TYPE);

            mBasePgRvAdapter.addAdToList(
                    haveAD,
                    dataBean);
        }
    }

    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both requests are sent again, and the spinner is hidden at once instead of
                // waiting for the responses.
                sendRequest();
                sendListRequest(true);
                refreshLayout.setRefreshing(false);

            }
        });

        // This path checks only loadingMoreLocked, unlike the scroll listener, so it can request a
        // page while loadingLocked is set.
        mBasePgRvAdapter.setOnLoadingListener(new AppHomePgSectionView.OnLoadingListener() {
            @Override
            public void onLoading() {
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
                // When dragging starts or scrolling stops, a visible last row of adapter view type
                // 1008 requests the next page if neither lock is set.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING
                        ||
                        newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    if (lastVisibleItem > -1) {
                        if (mBasePgRvAdapter.getItemViewType(lastVisibleItem) == 1008
                                &&
                                !loadingLocked
                                &&
                                !loadingMoreLocked) {
                            loadingMoreLocked = true;
                            sendListRequest(false);
                        }
                    }
                }
            }
        });
    }

    private void initNativeAdForRecommendView() {
        UnitedAdHub.getInstance();

        new UnitedNativeAdLoadCallback() {
            @Override
            public void onSuccess(List<UnitedNativeAd> nativeAdList) {
                // The list is shuffled, so the adapter gets the ads in random order.
                Collections.shuffle(nativeAdList);
                mBasePgRvAdapter.addDataToNativeAD(nativeAdList);
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        };
        PinkiePie.DianePie();
    }

    private void loadNativeAD(
            final long serial
    ) {

        UnitedAdHub.getInstance();

        new UnitedNativeAdLoadCallback() {
            @Override
            public void onSuccess(List<UnitedNativeAd> list) {
                if (list != null
                        &&
                        list.size() > 0) {
                    Log.e(TAG, "onAdLoaded: " + list.size());
                    // Only the first ad of a non-empty list is used, and it is inserted from a
                    // posted Runnable.
                    final UnitedNativeAd nativeAd = list.get(0);
                    if (nativeAd != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // ignore ads from an outdated load request
                                if (firstAdLoadSerial == serial) {
                                    mBasePgRvAdapter.insertFirstNativeAd(
                                            nativeAd,
                                            haveAD);
                                }
                            }
                        });

                    }
                } else {
                    Log.e(TAG, "onAdLoaded: empty");

                }
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        };
        PinkiePie.DianePie();
    }

    private void loadFirstAd() {
        // The serial advances even when haveAD is false, so an ad still loading for an older first
        // page is ignored.
        firstAdLoadSerial++;
        if (haveAD) {
            loadNativeAD(firstAdLoadSerial);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, the banner restarts and data loads if the
        // adapter is not yet initialized; recommend-view ads load only on the first time.
        if (isVisibleToUser) {
            startScrollBanner();
            loadData(false);
            if (isFirstLoad) {
                initNativeAdForRecommendView();
                isFirstLoad = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startScrollBanner();
    }

    @Override
    public void onPause() {
        try {
            // The cast to a banner holder sits inside the try, so a different holder at position 0
            // throws an exception that is swallowed, and pausing goes on.
            if (mRecyclerView.findViewHolderForLayoutPosition(0) != null)
                ((BasePgRvAdapter.BannerHolder) mRecyclerView.findViewHolderForLayoutPosition(0)).mBannerView.stopScroll();
        } catch (Exception e) {
        }
        super.onPause();
    }

    private void startScrollBanner() {
        try {
            if (mRecyclerView.findViewHolderForLayoutPosition(0) != null) {
                BasePgRvAdapter.BannerHolder bannerHolder = (BasePgRvAdapter.BannerHolder) mRecyclerView.findViewHolderForLayoutPosition(0);
                // Starting only when the banner is not already scrolling lets onResume and
                // setUserVisibleHint both call this without restarting it.
                if (!bannerHolder.mBannerView.isScrolling())
                    bannerHolder.mBannerView.startScroll();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning true marks the back press as handled after this fragment is popped.
        pop();
        return true;
    }
}
