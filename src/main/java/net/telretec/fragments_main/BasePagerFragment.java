/*
 * Shows one tab of a paged feed chosen by a type tag, built in code as a SwipeRefreshLayout
 * wrapping a RecyclerView fed by BasePgRvAdapter. Two requests fill it: sendRequest loads the top
 * sections through mSubscriberOnNextListener, and sendListRequest loads numbered list pages
 * through mHomeListObserver, whose handling differs for the "books" tag. The page number, the
 * refresh flag and two load locks are shared between the request code, the scroll and loading
 * listeners and the observer callbacks, so a load-more goes out only while its lock is clear and a
 * response clears it again. Native ads are requested when the tab first becomes visible, depending
 * on a stored setting, and whenever a first or refreshed page arrives; ad placeholders are added
 * after list pages one to five. onCreateView must run before the banner, focus and paging code
 * touch mRecyclerView.
 */
package net.telretec.fragments_main;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
    private final String TAG = "BasePagerFragment";

    /**
     * Key used both for the fragment arguments and for the saved instance state that holds mType.
     */
    private static final String  ARG_TAG_TYPE = "arg_color";

    private ScrollView mainLayout;
    private LinearLayout viewWrapper;
    private FrameLayout widgetLayout;
    private SwipeRefreshLayout refreshLayout;
    private int mColor;


    private Context mContext;
   private RecyclerView mRecyclerView;
    /**
     * Type tag that selects the request and observer variant: "home" loads as soon as the view is
     * built, "books" uses the book-list request, and any other value uses the generic list
     * request.
     */
    private String mType;
    /**
     * Collects the subscriptions handed to either list observer variant in onSubscribe.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private SubscriberOnNextListener mSubscriberOnNextListener;
    private Observer<HomePageData.HomeList> mHomeListObserver;
    private BasePgRvAdapter mBasePgRvAdapter;

    private List<NativeAd> adDataList = new ArrayList<>();

    private DuNativeAdsManager mDuNativeAdsManager;

    /**
     * Next list page to request, starting at 1; reset to 1 by initRv and by refreshes, and
     * advanced only after a page with usable items arrives.
     */
    private int list_pg_number = 1;
    /**
     * Highest page sendListRequest fetches on a load-more, compared against this field rather than
     * Constant.LIST_PAGE_LIMIT; with 10, pages 1 through 10 load and the request for page 11 is
     * dropped.
     */
    private final int PAGE_LIMIT = 10;

    /**
     * True while a pull-to-refresh list request is outstanding, so the observer replaces the list
     * instead of appending to it.
     */
    private boolean isRefresh = false;
    /**
     * Guards the scroll-triggered load-more; set when that request is sent, cleared by a usable
     * page or an error, and left set when the server returns no usable items.
     */
    private boolean loadingLocked = false;
    /**
     * Same kind of guard for the adapter's loading callback; cleared only in the books observer's
     * success path and in its onError.
     */
    private boolean loadingMoreLocked = false;
    /**
     * Passed to the adapter with each ad insert; set to false when the ad setting reads 0.
     */
    private boolean haveAD = true;
    /**
     * Makes the ad setting get read only once, the first time the tab becomes visible.
     */
    private boolean isFirstLoad = true;
    private InMobiNative nativeAd;

    public BasePagerFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the tag both in the arguments and directly in mType; onCreate later replaces mType
     * only from saved state, so the direct assignment is what a fresh instance uses.
     */
    public static BasePagerFragment newInstance(String tag) {
        Bundle args = new Bundle();
        BasePagerFragment fragment = new BasePagerFragment();
        args.putString(ARG_TAG_TYPE, tag);
        fragment.setArguments(args);
        fragment.mType = tag;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the context from creation time; initRv builds every view and the adapter with it,
        // so onCreateView depends on onCreate having run.
        mContext = new WeakReference<>(getContext()).get();
        // After recreation mType is restored from the saved bundle; a missing or empty value keeps
        // the current one.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(ARG_TAG_TYPE))) {
            mType = savedInstanceState.getString(ARG_TAG_TYPE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The first attached row is made focusable and given focus before saving; if no row is
        // laid out this step is skipped.
        if (mRecyclerView.getLayoutManager().getChildAt(0) != null) {
            mRecyclerView.getLayoutManager().getChildAt(0).setFocusable(true);
            mRecyclerView.getLayoutManager().getChildAt(0).setFocusableInTouchMode(true);
            mRecyclerView.getLayoutManager().getChildAt(0).requestFocus();

        }
        outState.putString(ARG_TAG_TYPE, mType);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole view tree is built in code, so the inflater and container go unused and the
        // refresh layout becomes the root.
        initRv();
        return refreshLayout;
    }

    private void initRv() {
        refreshLayout = new SwipeRefreshLayout(mContext);
        refreshLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        refreshLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        refreshLayout.setFocusable(true);
        refreshLayout.setFocusableInTouchMode(true);
        mRecyclerView = new RecyclerView(mContext);
        mBasePgRvAdapter = new BasePgRvAdapter(mContext);
        // A fresh adapter starts at page 1 so the first list request fetches the first page.
        list_pg_number = 1;
        mRecyclerView.setAdapter(mBasePgRvAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setNestedScrollingEnabled(true);
        mRecyclerView.setFocusable(true);
        mRecyclerView.setFocusableInTouchMode(true);
        ((SimpleItemAnimator)mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecyclerView.getItemAnimator().setChangeDuration(0);

        refreshLayout.addView(mRecyclerView);
        // Both response handlers must exist before any request, because loadData and the listeners
        // pass them to HttpMethods.
        setResponse();
        setListResponse();
        // Only the home tab loads here; other tabs wait for setUserVisibleHint to call loadData.
        if ("home".equals(mType))
        loadData(true);

        setRefreshListener();
    }

    private void setResponse() {
        mSubscriberOnNextListener = new SubscriberOnNextListener<List<HomePageData>>() {
            @Override
            public void onNext(List<HomePageData> listHomePageData) {
                // Null entries are stripped in place before the list reaches the adapter.
                Iterator<HomePageData> iterator = listHomePageData.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next() == null) {
                        iterator.remove();
                    }
                }
                mBasePgRvAdapter.setData(listHomePageData, mType);
                mBasePgRvAdapter.setVisible(true);
            }
        };
    }

    private void sendRequest() {
        // Each call sends a new request through a ProgressSubscriber that forwards the result to
        // mSubscriberOnNextListener.
        HttpMethods.getInstance().getHomeBasePage(new ProgressSubscriber<>(mSubscriberOnNextListener, mContext), mType);
    }

    private void setListResponse() {
        // Two observer variants: the books one tests getBid and the other tests getAppid, and they
        // differ in how locks and placeholders are handled.
        if (!"books".equals(mType)) {
            mHomeListObserver = new Observer<HomePageData.HomeList>() {

                @Override
                public void onSubscribe(Disposable d) {
                    mCompositeDisposable.add(d);
                }

                @Override
                public void onNext(HomePageData.HomeList value) {
                    if (value != null && value.getList() != null && value.getList().size() > 0) {
                        // A limit of -1 from the server keeps the current value; any other limit
                        // overwrites the shared Constant.LIST_PAGE_LIMIT.
                        if (value.getPage_divider() != null && value.getPage_divider().getLimit() != -1)
                            Constant.LIST_PAGE_LIMIT = value.getPage_divider().getLimit();
                        // An empty appid on the first item is treated as a page with no usable
                        // entries.
                        if (!TextUtils.isEmpty(value.getList().get(0).getAppid())) {
                            // Append mode, meaning rows already exist and this is not a refresh:
                            // the loading row comes off the end, the new items and an ad
                            // placeholder are added, and the loading row is put back so it stays
                            // last.
                            if (mBasePgRvAdapter.getNewReleaseDataSize() > 0 && !isRefresh) {
                                mBasePgRvAdapter.removeLoadingData();
                                mBasePgRvAdapter.addNewReleaseData(value.getList());
                                insertBaiduListAD();
                                mBasePgRvAdapter.addLoadingData();
                                if (mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1) != null) {
                                    mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1).requestFocus();
                                }
                            } else {
                                // First page or refresh: the list is replaced, a new InMobi native
                                // ad is requested, and the header is added only while attached
                                // because getString needs the host.
                                mBasePgRvAdapter.setNewReleaseData(value.getList());
                                loadInmobiNative();
                                if (isAdded())mBasePgRvAdapter.addHeaderToBottomList(getString(R.string.new_release));
                                insertBaiduListAD();
                                mBasePgRvAdapter.addLoadingData();
                            }
                            // Advanced after both branches; insertBaiduListAD has already used the
                            // old value for the ad position.
                            list_pg_number++;
                            isRefresh = false;
                            loadingLocked = false;
                        } else {
                            // No usable items: the loading row is removed and loadingLocked stays
                            // set, so scrolling requests no more pages until a later usable
                            // response clears it.
                            mBasePgRvAdapter.removeLoadingData();
                            loadingLocked = true;
                            isRefresh = false;
                        }
                    }
                    else {
                        mBasePgRvAdapter.removeLoadingData();
                        loadingLocked = true;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the scroll lock is released, so the next scroll to the loading
                    // row retries the same page, since list_pg_number was not advanced.
                    loadingLocked = false;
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
                public void onNext(HomePageData.HomeList value) {
                    if (value != null && value.getList() != null && value.getList().size() > 0) {
                        if (!TextUtils.isEmpty(value.getList().get(0).getBid())) {
                            if (mBasePgRvAdapter.getNewReleaseDataSize() > 0 && !isRefresh) {
                                mBasePgRvAdapter.removeLoadingData();
                                // Books appends get a placeholder before and after the new items,
                                // both with the same list_pg_number because it has not been
                                // advanced yet.
                                insertBaiduListAD();
                                mBasePgRvAdapter.addNewReleaseData(value.getList());
                                insertBaiduListAD();
                                mBasePgRvAdapter.addLoadingData();
                                if (mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1) != null) {
                                    mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1).requestFocus();
                                }
                            } else {
                                mBasePgRvAdapter.setNewReleaseData(value.getList());
                                loadInmobiNative();
                                if (isAdded())mBasePgRvAdapter.addHeaderToBottomList(getString(R.string.new_books));
                                insertBaiduListAD();
                                mBasePgRvAdapter.addLoadingData();
                            }
                            list_pg_number++;
                            // This branch and onError are the only places that clear
                            // loadingMoreLocked, which reopens the adapter's loading callback.
                            loadingMoreLocked = false;
                        } else {
                            // If no book rows exist yet, the last adapter item is dropped instead
                            // of the loading row.
                            if (mBasePgRvAdapter.getNewReleaseDataSize() == 0)
                                mBasePgRvAdapter.removeLastOneFromData();
                            else mBasePgRvAdapter.removeLoadingData();
                        }
                        // Unlike the other variant, the refresh flag and the scroll lock are
                        // cleared even when the first bid is empty.
                        isRefresh = false;
                        loadingLocked = false;
                    } else {
                        // An empty response removes the loading row and locks scrolling only when
                        // the adapter has items; with an empty adapter nothing changes.
                        if (mBasePgRvAdapter.getItemCount() > 0) {
                            mBasePgRvAdapter.removeLoadingData();
                            loadingLocked = true;
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loadingMoreLocked = false;
                    loadingLocked = false;
                }

                @Override
                public void onComplete() {

                }
            };
        }
    }

    private void sendListRequest(boolean isFresh) {
        // isRefresh is recorded before the request so the observer can choose between replacing
        // and appending.
        isRefresh = isFresh;
        if (isFresh) {
            list_pg_number = 1;
        } else {
            // A load-more past PAGE_LIMIT only removes the loading row; no request goes out, so
            // the lock the caller set is not cleared here.
            if (list_pg_number > PAGE_LIMIT) {
                mBasePgRvAdapter.removeLoadingData();
                return;
            }
        }
        if (!"books".equals(mType)) {
            HttpMethods.getInstance().getHomepageList(mHomeListObserver, String.valueOf(list_pg_number), mType);
        } else {
            // Books use their own endpoint, with null as the third argument and "new" as the
            // fourth.
            HttpMethods.getInstance().getBookList(mHomeListObserver, String.valueOf(list_pg_number), null, "new");
        }
    }

    private void setRefreshListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the sections and page 1; the spinner is hidden at once instead
                // of waiting for either response.
                sendRequest();
                sendListRequest(true);
                refreshLayout.setRefreshing(false);
            }
        });
        mBasePgRvAdapter.setOnLoadingListener(new AppHomePgSectionView.OnLoadingListener() {
            @Override
            public void onLoading() {
                // loadingMoreLocked keeps repeated loading callbacks from sending more than one
                // request at a time.
                if (!loadingMoreLocked) {
                    loadingMoreLocked = true;
                    sendListRequest(false);
                }
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Checked when a drag starts and when scrolling stops, using the view type of the
                // last visible position.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();

                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    int viewType = mBasePgRvAdapter.getItemViewType(lastPosition);

                    // request the next page once the item of type 1008 at the end is visible
                    if (viewType == 1008 && !loadingLocked) {
                        // Locked before sending so further scroll events during the request are
                        // ignored.
                        loadingLocked = true;
                        sendListRequest(false);
                    }
                }
            }
        });

    }

    private void loadData(boolean isAnim) {
        // An empty adapter means nothing has loaded yet: both requests go out, and list_pg_number
        // is still 1, so page 1 is fetched. With content present, the banner at position 0 is
        // restarted instead.
        if (mBasePgRvAdapter != null && mBasePgRvAdapter.getItemCount() == 0) {
            sendRequest();
            sendListRequest(false);
        } else {
            // Position 0 may not be a BannerHolder, and mRecyclerView may not exist yet; any
            // exception from the lookup or the cast is swallowed.
            try {
                if (mRecyclerView.findViewHolderForLayoutPosition(0) != null)
                    ((BasePgRvAdapter.BannerHolder) mRecyclerView.findViewHolderForLayoutPosition(0)).mBannerView.startScroll();
            } catch (Exception e) {
            }
        }
    }

    private void initListADData() {
        // Setting 0 turns ads off, 2 starts the DuNativeAdsManager load, and any other value
        // leaves haveAD true without that load.
        switch (SharedUtil.getInt(AppApplication.getContext(), "SETTING_KEY_USE_MULTI_AD_NATIVE", 0)) {
            case 0: haveAD = false;
                break;
            case 2: loadBaiduNative();
                break;
        }
    }

    private void insertBaiduListAD() {
        // Placeholders are added only while list_pg_number is below 6, so for pages 1 to 5. The
        // position is the page minus 2, floored at 0: pages 1 and 2 give 0, page 4 gives 2.
        if (list_pg_number < 6) {
            HomePageData.DataBean adData = new HomePageData.DataBean();
            adData.setAD(true);
            adData.setDataPosition(list_pg_number-2 >=0 ? list_pg_number-2 : 0);
            adData.setADtype(1000);
            mBasePgRvAdapter.addBiaduADList(haveAD,adData);
        }



    }

    private void loadBaiduNative() {
        mDuNativeAdsManager = new DuNativeAdsManager(AppApplication.getContext(), 156608, 10);
        // The listener is set before load so the result is delivered to it.
        mDuNativeAdsManager.setListener(new AdListArrivalListener() {
            @Override
            public void onAdLoaded(List<NativeAd> list) {
                // list就是广告集合
                try {
                    Iterator<NativeAd> nativeAdIterator = list.iterator();
                    // Only the first ad is checked and removed when null or lacking an icon URL;
                    // later entries pass unchecked. Any exception, including from a null list, is
                    // swallowed, and load errors are ignored.
                    if (nativeAdIterator.hasNext()) {
                        NativeAd firstAd = nativeAdIterator.next();
                        if (firstAd == null || TextUtils.isEmpty(firstAd.getAdIconUrl())) {
                            nativeAdIterator.remove();
                        }
                    }
                    mBasePgRvAdapter.addDataToBaiduAD(list);

                } catch (Exception e) {
                }


            }

            @Override
            public void onAdError(AdError adError) {
            }
        });
        mDuNativeAdsManager.load();
    }

    private void loadInmobiNative() {
        // Each call builds a new InMobiNative that replaces the nativeAd field; on success the
        // adapter inserts it with the current haveAD, on failure only a log line is written, and
        // the other callbacks do nothing.
        nativeAd = new InMobiNative(AppApplication.getContext(), 1534679186037L, new InMobiNative.NativeAdListener() {
            @Override
            public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {
                mBasePgRvAdapter.insertInmobiNative(inMobiNative, haveAD);
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.e("BasepagerFragment", "load inmobi fail" + inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {

            }

            @Override
            public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {

            }

            @Override
            public void onAdFullScreenDismissed(InMobiNative inMobiNative) {

            }

            @Override
            public void onUserWillLeaveApplication(InMobiNative inMobiNative) {

            }

            @Override
            public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
            }

            @Override
            public void onAdClicked(@NonNull InMobiNative inMobiNative) {
            }

            @Override
            public void onMediaPlaybackComplete(@NonNull InMobiNative inMobiNative) {

            }

            @Override
            public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {

            }

            @Override
            public void onUserSkippedMedia(@NonNull InMobiNative inMobiNative) {

            }
        });
        nativeAd.load();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // On first visibility the ad setting is read once. The banner is stopped, then loadData
        // either starts the first load or restarts the banner scroll.
        if (isVisibleToUser) {
            if (isFirstLoad) {
                initListADData();
                isFirstLoad = false;
            }
            try {
                if (mRecyclerView.findViewHolderForLayoutPosition(0) != null)
                    ((BasePgRvAdapter.BannerHolder) mRecyclerView.findViewHolderForLayoutPosition(0)).mBannerView.stopScroll();
            } catch (Exception e) {}

            loadData( false);
        }
        else {
            // Hidden tabs stop their banner; exceptions, such as a missing view before
            // onCreateView, are swallowed.
            try {
                if (mRecyclerView.findViewHolderForLayoutPosition(0) != null)
                    ((BasePgRvAdapter.BannerHolder) mRecyclerView.findViewHolderForLayoutPosition(0)).mBannerView.stopScroll();
            } catch (Exception e) {}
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
    public void onPause() {
        // The banner at position 0 is stopped before the fragment pauses, with exceptions
        // swallowed as elsewhere.
        try {
            if (mRecyclerView.findViewHolderForLayoutPosition(0) != null)
                ((BasePgRvAdapter.BannerHolder) mRecyclerView.findViewHolderForLayoutPosition(0)).mBannerView.stopScroll();
        } catch (Exception e) {}

        super.onPause();
    }

    @Override
    public void onResume() {
        // Resume does not restart the banner; only loadData does that, when the tab becomes
        // visible again.
        super.onResume();

    }
}
