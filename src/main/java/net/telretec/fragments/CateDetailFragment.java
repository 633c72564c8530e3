/*
 * Shows a paged, scrollable list of apps for one type and optional subcategory, under a toolbar
 * and a two-option selector that switches between popular ("top") and new ordering. initView
 * builds the layout, wires the shared Observer and fires the first page request. Each response
 * either replaces or extends the adapter data, inserts ad placeholders and advances the page
 * counter. Scrolling to a row of view type 1008 requests the next page, guarded by
 * lockLoadingMore. A stored integer setting decides whether ads appear and which first-position ad
 * network is used, and EventBus events update the toolbar badge and handle the back icon.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.DownloadCountEvent;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.OnViewPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.listener.OnItemClickListener;
import net.telretec.listener.OnItemSelectedListener;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.adapter.CateDetailListAdapter;
import net.telretec.views.view_parts.ToolbarView;
import net.telretec.views.view_parts.TypeSelectView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CateDetailFragment extends SwipeBackFragment {

    private final String TAG = CateDetailFragment.class.getSimpleName();
    /**
     * Keys used both for the arguments bundle and for saved instance state, so the two stay
     * interchangeable.
     */
    private static final String ARG_SUB_CATE = "subcate";
    private static final String ARG_TYPE = "TYPE";

    //广告位ID
    private static final int DU_PLACEMENT_ID = 0;
    private static final long INMOBI_PLACEMENT_ID = 0L;

    private String mType;
    /**
     * Starts equal to TYPE_POP, so the first request made by initView asks for the popular
     * ordering.
     */
    private String mCate = "top";
    private final String TYPE_NEW = "new";
    private final String TYPE_POP = "top";
    private String mSubCate;
    private RecyclerView mRecyclerView;
    private CateDetailListAdapter mAdapter;
    private Observer<HomePageData.HomeList> appListObserver;
    private LinearLayout mLayout;
    private ToolbarView mToolbarView;
    private TypeSelectView mTypeSelectView;
    /**
     * Next page to request, starting at 1; -1 marks that an empty page came back, after which
     * non-reset requests are skipped.
     */
    private int list_pg_number = 1;
    /**
     * Written by sendRequest and read by the observer to choose between replacing and appending
     * data; onNext clears it after every response.
     */
    private boolean isReset = false;

    //百度AD_Manager
    private DuNativeAdsManager mDuNativeAdsManager;
    /**
     * Only setting value 0 in readAD_Type turns this off; every other value leaves ads enabled.
     */
    private boolean haveAD = true;
    private int AD_TYPE;
    /**
     * 1001 selects InMobi and 1002 selects AppLovin in loadFirstPositionAd; it stays 0, meaning no
     * first-position ad, for settings 0, 1 or any unknown value.
     */
    private int FIRST_AD_TYPE;

    //百度ad
    private List<NativeAd> adDataList = new ArrayList<>();

    //加载锁
    private boolean lockLoadingMore = false;
    private boolean isFirstLoad = true;

    //InMobi
    private InMobiNative nativeAd;
    /**
     * Shared by the InMobi and AppLovin paths: once an ad has loaded, later list resets reinsert
     * the cached ad instead of loading a new one. It is volatile because ad callbacks write it.
     */
    private volatile boolean adLoadSuccess = false;

    //AppLovin
    private AppLovinNativeAd appLovinNativeAd;
    private AppLovinSdk sdk;

    public CateDetailFragment() {
    }

    /**
     * Sets the fields directly as well as in the arguments, because onCreate only reads values
     * back from saved state.
     */
    public static CateDetailFragment newInstance(String type, String mSubCate) {
        CateDetailFragment fragment = new CateDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SUB_CATE, mSubCate);
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        fragment.mSubCate = mSubCate;
        fragment.mType = type;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is recreated, the saved values replace whatever the fields hold.
        if (savedInstanceState != null) {
            mSubCate = savedInstanceState.getString(ARG_SUB_CATE);
            mType = savedInstanceState.getString(ARG_TYPE);
        }
        // The check prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each call builds a fresh layout tree rather than inflating a resource.
        initView();
        return attachToSwipeBack(mLayout);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    private void initView() {
        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The order matters: initAppList creates mAdapter, which setOnClickEvent and the observer
        // need, and setCallBack must create appListObserver before sendRequest passes it to the
        // HTTP call.
        initToolbar();
        initTypeSelectView();
        initAppList();
        setCallBack();
        sendRequest(false);
        setOnClickEvent();
        setOnScrollLoadListener();

    }

    /**
     * 初始化Toolbar
     */

    private void initToolbar() {
        mToolbarView = new ToolbarView(getContext());
        mToolbarView.build(1);
        // Falls back to the upper-cased type when there is no subcategory, so mType must be
        // non-null here.
        if (!TextUtils.isEmpty(mSubCate)) {
            mToolbarView.setToolbarTitle(mSubCate);
        } else {
            mToolbarView.setToolbarTitle(mType.toUpperCase());
        }

        if (Constant.NIGHT_MODE) {
            mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
        }

        mLayout.addView(mToolbarView);
    }

    private void initTypeSelectView() {
        mTypeSelectView = new TypeSelectView(getContext());
        mTypeSelectView.setTypeOne(getString(R.string.typePopular));
        mTypeSelectView.setTypeTwo(getString(R.string.typeNew));
        mTypeSelectView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onFirstSelected() {
                // Switching ordering restarts paging at page 1 and unlocks loading, so the
                // response replaces the current list.
                mCate = TYPE_POP;
                lockLoadingMore = false;
                sendRequest(true);
            }

            @Override
            public void onSecondSelected() {
                mCate = TYPE_NEW;
                lockLoadingMore = false;
                sendRequest(true);
            }
        });
        mLayout.addView(mTypeSelectView);
    }

    /**
     * 初始化列表
     */
    private void initAppList() {
        mRecyclerView = new RecyclerView(getContext());
        mAdapter = new CateDetailListAdapter(getContext());
        // Runs before the adapter is attached; for settings 2 and 4 it starts loading the list
        // ads.
        readAD_Type();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mLayout.addView(mRecyclerView);
    }

    /**
     * 获取AD数据
     */
    private void initBiaduAD() {
        mDuNativeAdsManager = new DuNativeAdsManager(getContext(), DU_PLACEMENT_ID, 10);
        mDuNativeAdsManager.setListener(new AdListArrivalListener() {
            @Override
            public void onAdLoaded(List<NativeAd> adList) {
                // adList为百度返回广告列表的实例
                // 广告加载成功后，我们用adDataList存储获取到的广告列表
                if (adDataList.size() == 0) {
                    try {
                        adDataList.addAll(adList);
                        Iterator<NativeAd> iterator = adDataList.iterator();
                        // 只检查第一条广告，无图标则移除
                        if (iterator.hasNext()) {
                            NativeAd element = iterator.next();
                            // Only the first element is inspected; it is dropped when it is null
                            // or has no icon URL.
                            if (element == null || TextUtils.isEmpty(element.getAdIconUrl())) {
                                iterator.remove();
                            }
                        }
                        // The adapter receives the same list instance the fragment keeps filling.
                        if (mAdapter != null) {
                            mAdapter.baiduAD_ListSet(adDataList);
                        }
                    } catch (Exception e) {

                    }
                }

            }

            @Override
            public void onAdError(AdError error) {
            }
        });

        PinkiePie.DianePie();
    }

    /**
     * For example, after the end of the list (page -1), a scroll-triggered call returns without a
     * request and clears isReset, while a reset call sets page 1 and always requests.
     */
    private void sendRequest(boolean isReset) {
        this.isReset = isReset;
        if (isReset) {
            list_pg_number = 1;
        } else if (list_pg_number == -1) {
            this.isReset = false;
            return;
        }

        // The page number travels as a string, together with the type, ordering and subcategory.
        HttpMethods.getInstance().getListByCate(appListObserver, mType, mCate, String.valueOf(list_pg_number), mSubCate);
    }

    private void setCallBack() {
        if (appListObserver == null) {
            appListObserver = new Observer<HomePageData.HomeList>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(HomePageData.HomeList list) {

                    // A first response on an empty adapter takes the else branch: setData, the
                    // first-position ad, a list ad placeholder and the loading row, then the page
                    // counter goes from 1 to 2.
                    List<HomePageData.DataBean> dataBeanList = list.getList();
                    if (dataBeanList != null && list.getList().size() > 0) {
                        if (list.getPage_divider() != null) {
                            // A limit of -1 keeps the existing global page limit.
                            if (list.getPage_divider().getLimit() != -1) {
                                Constant.LIST_PAGE_LIMIT = list.getPage_divider().getLimit();
                            }
                        }

                        // A reset always replaces the data, even when the adapter already holds
                        // items.
                        if (mAdapter.getItemCount() > 0 && !isReset) {
                            mAdapter.removeLoading();
                            mAdapter.addData(list.getList());
                            insertBaiduListAD();
                            mAdapter.addLoading();
                        } else {
                            mAdapter.setData(list.getList());
                            loadFirstPositionAd();
                            insertBaiduListAD();
                            mAdapter.addLoading();
                        }

                        // The counter advances only for non-empty pages, so an error retries the
                        // same page.
                        list_pg_number++;
                        lockLoadingMore = false;
                    } else {
                        // A null or empty page ends the list: the loading row goes, and the lock
                        // stays on until a selector change resets paging.
                        mAdapter.removeLoading();
                        list_pg_number = -1;
                        lockLoadingMore = true;
                    }

                    isReset = false;
                }

                @Override
                public void onError(Throwable e) {
                    // Releasing the lock lets the next scroll retry the same page.
                    lockLoadingMore = false;
                }

                @Override
                public void onComplete() {

                }
            };
        }
    }

    private void setOnClickEvent() {
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, Object item) {
                // Opens the detail screen for the app id at the tapped position by posting a
                // StartBrotherEvent.
                EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(
                        mAdapter.getAppId(position)
                )));
            }
        });
    }

    private void setOnScrollLoadListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Checked when a drag starts or scrolling stops, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastPosition = manager.findLastVisibleItemPosition();
                    // Setting the lock before sending means no second request starts until onNext
                    // or onError releases it.
                    if (mAdapter.getItemViewType(lastPosition) == 1008 && !lockLoadingMore) {
                        lockLoadingMore = true;
                        sendRequest(false);
                    }
                }
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the subcategory and type survive recreation; the ordering and page number start
        // over.
        outState.putString(ARG_SUB_CATE, mSubCate);
        outState.putString(ARG_TYPE, mType);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration made in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    /**
     * Being sticky, it also receives the most recent count already posted before registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void renewCount(DownloadCountEvent event) {
        if (mToolbarView != null) {
            mToolbarView.setNewMessage(event.getCount());
        }
    }

    @Subscribe
    public void pressBackIcon(OnToolbarPressed event) {
        // Only the topmost fragment reacts, so fragments further down the stack do not also handle
        // the same back press.
        if (this == getTopFragment()) {
            if (event.requestCode == 15001) {
                _mActivity.onBackPressed();
            }
        }
    }

    @Subscribe
    public void onClickEvent(OnViewPressed event) {

    }

    private void insertBaiduListAD() {
        // Called before the page counter advances, so pages 1 and 2 both get data position 0, page
        // 3 gets 1, page 5 gets 3, and pages 6 onward get no placeholder.
        if (list_pg_number < 6) {
            HomePageData.DataBean dataBean = new HomePageData.DataBean();
            dataBean.setAD(true);
            int dataPosition = list_pg_number - 2 < 0 ? 0 : list_pg_number - 2;
            dataBean.setDataPosition(dataPosition);
            dataBean.setADtype(1000);
            mAdapter.baiduAD_ListAdd(haveAD, dataBean);
        }
    }

    /**
     * 读取广告类型设置
     */
    private void readAD_Type() {
        // A missing setting reads as 0, which disables ads.
        int settings_ad_type = SharedUtil.getInt(AppApplication.getContext(), "SETTING_KEY_USE_MULTI_AD_NATIVE",
                0);

        //ad 开关  0=无广告, 2=InMobi, 4=AppLovin
        switch (settings_ad_type) {
            case 0:
                haveAD = false;
                break;
            // Leaves ads enabled but starts no ad manager and sets no first-position ad type.
            case 1:

                break;
            // Settings 2 and 4 both load the list ads and differ only in the first-position
            // network.
            case 2:
                initBiaduAD();
                AD_TYPE = 1000;
                FIRST_AD_TYPE = 1001;
                break;
            case 4:
                initBiaduAD();
                AD_TYPE = 1000;
                FIRST_AD_TYPE = 1002;
                break;
        }


    }


    /**
     * inMobi Native加载
     */
    private void loadInmobiNative() {
        // Returns when the fragment has no context, such as after it has been detached.
        if (getContext() == null) {
            return;
        }
        // The first success caches nativeAd; later resets reuse it without a new load.
        if (!adLoadSuccess) {
            nativeAd = new InMobiNative(getContext(), INMOBI_PLACEMENT_ID, new NativeAdEventListener() {
                @Override
                public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus status) {
                    adLoadSuccess = false;
                }

                @Override
                public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {
                    // Scrolling to the top makes the newly inserted first-position ad visible.
                    mAdapter.insertInmobiNative(inMobiNative, haveAD);
                    mRecyclerView.scrollToPosition(0);
                    adLoadSuccess = true;
                }

            });
            PinkiePie.DianePie();
        } else {
            mAdapter.insertInmobiNative(nativeAd, haveAD);
            mRecyclerView.scrollToPosition(0);
        }

    }

    /**
     * 设置列表数据时加载首位广告
     */
    private void loadFirstPositionAd() {
        // Runs only on the replace path of onNext, so appended pages never add another
        // first-position ad.
        if (haveAD)
            switch (FIRST_AD_TYPE) {
                case 1001:
                    loadInmobiNative();
                    break;
                case 1002:
                    loadAppLovinAD();
                    break;
            }
    }

    /**
     * applovin 加载
     */
    private void loadAppLovinAD() {
        if (getContext() != null) {
            // The SDK instance is fetched once and kept for later calls.
            if (sdk == null)
                sdk = AppLovinSdk.getInstance(getContext());

            if (!adLoadSuccess) {
                sdk.getNativeAdService();
                new AppLovinNativeAdLoadListener() {
                    @Override
                    public void onNativeAdsLoaded(final List<AppLovinNativeAd> nativeAds) {

                        if (nativeAds == null || nativeAds.get(0) == null) {
                            return;
                        }

                        // Only the first returned ad is used; it is cached for reuse after later
                        // resets.
                        final AppLovinNativeAd data = nativeAds.get(0);
                        appLovinNativeAd = data;

                        if (getActivity() != null) {
                            // The adapter and RecyclerView are changed on the UI thread, since the
                            // callback is not tied to it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.insertAppLovin(data, haveAD);
                                    mRecyclerView.scrollToPosition(0);
                                    adLoadSuccess = true;
                                }
                            });
                        }
                    }

                    @Override
                    public void onNativeAdsFailedToLoad(int i) {
                    }

                };
                PinkiePie.DianePie();
            } else {
                // Reuses the cached AppLovin ad instead of requesting another.
                mAdapter.insertAppLovin(appLovinNativeAd, haveAD);
                mRecyclerView.scrollToPosition(0);
            }
        }
    }
}
