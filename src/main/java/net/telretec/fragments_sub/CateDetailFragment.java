/*
 * Shows a paged, swipe-to-dismiss list of apps for one type and an optional subcategory, with a
 * two-way popular/new switch, and mixes native ad entries into the list. initView builds the
 * toolbar, switch and RecyclerView in code, then sendRequest asks HttpMethods for page
 * list_pg_number, and the single appListObserver either replaces or appends adapter data.
 * Scrolling onto the loading row requests the next page, with lockLoadingMore preventing duplicate
 * requests and list_pg_number of -1 marking the end of the list. The fragment is subscribed to
 * EventBus from onCreate to onDestroy for toolbar presses and download counts.
 */
package net.telretec.fragments_sub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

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
import net.telretec.views.view_widgets.ToolbarView;
import net.telretec.views.view_widgets.TypeSelectView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CateDetailFragment extends SwipeBackFragment {
    private static final String ARG_SUB_CATE = "subcate";
    private static final String ARG_TYPE="TYPE";

    private final String TAG =CateDetailFragment.class.getSimpleName();
    /**
     * May be null or empty, in which case the toolbar title falls back to mType in upper case.
     */
    private String         mSubCate;
    private String         mType;
    /**
     * Starts equal to TYPE_POP, so the first request fetches the popular listing until the switch
     * is used.
     */
    private String         mCate                     = "top";
    private LinearLayout   mLayout;
    private final String   TYPE_NEW                  = "new";
    private final String   TYPE_POP                  = "top";
    private RecyclerView   mRecyclerView;
    private CateDetailListAdapter   mAdapter;
    private Observer<HomePageData.HomeList> appListObserver;
    /**
     * Next page to request, starting at 1; incremented after each non-empty page and set to -1
     * after an empty one, which stops further non-reset requests.
     */
    private int list_pg_number =1;

    private DuNativeAdsManager mDuNativeAdsManager;

    /**
     * Set by sendRequest and read in onNext to choose between replacing and appending data;
     * cleared after every onNext.
     */
    private boolean isReset = false;
    /**
     * Becomes false only when the multi-ad setting is 0; passed to the adapter with each ad
     * placeholder and InMobi ad.
     */
    private boolean haveAD=true;
    private List<NativeAd> adDataList                 = new ArrayList<>();
    /**
     * True while a page request is pending or once the end is reached, so the scroll listener
     * cannot fire the same request twice.
     */
    private boolean        lockLoadingMore            = false;
    private boolean        isFirstLoad                = true;

    private TypeSelectView mTypeSelectView;
    private ToolbarView mToolbarView;

    private InMobiNative nativeAd;

    /**
     * Arguments are written, but onCreate restores only from savedInstanceState, so on first
     * creation the fields set here are the ones used.
     */
    public static CateDetailFragment newInstance(String type,String cate) {
        CateDetailFragment fragment = new CateDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SUB_CATE, cate);
        args.putString(ARG_TYPE,type);
        fragment.setArguments(args);
        fragment.mSubCate=cate;
        fragment.mType=type;

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fields set by newInstance are gone, so they come back from the
        // state saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            mSubCate = savedInstanceState.getString(ARG_SUB_CATE);
            mType = savedInstanceState.getString(ARG_TYPE);
        }
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARG_SUB_CATE,mSubCate);
        outState.putString(ARG_TYPE,mType);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built in code rather than inflated; attachToSwipeBack wraps mLayout so the
        // page can be swiped away.
        initView();
        return attachToSwipeBack(mLayout);
    }

    private void initView() {
        mLayout=new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // The views are added to the vertical layout in this order, which fixes their
        // top-to-bottom order. setCallBack must run before sendRequest because the observer is
        // passed to HttpMethods, and the click and scroll listeners need the adapter and
        // RecyclerView created in initAppList.
        initToolbar();

        initTypeSelectView();
        initAppList();

        setCallBack();
        sendRequest(false);
        setOnClickEvent();
        setRefreshListener();
    }

    private void initToolbar() {
        mToolbarView=new ToolbarView(getContext());
        mToolbarView.build(1);
        // mType must be non-null when there is no subcategory, since it is upper-cased here.
        if(TextUtils.isEmpty(mSubCate)){
            mToolbarView.setToolbarTitle(mType.toUpperCase());
        }else {
            mToolbarView.setToolbarTitle(mSubCate);
        }

        if(Constant.NIGHT_MODE){
            mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(),R.color.text_color_night));
        }
        mLayout.addView(mToolbarView);
    }

    private void initAppList() {
        mRecyclerView=new RecyclerView(getContext());
        mAdapter = new CateDetailListAdapter(getContext());
        // Runs before setAdapter; the ad callback checks mAdapter for null before handing ads
        // over.
        initAD_Data();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        mLayout.addView(mRecyclerView);
    }

    private void initTypeSelectView() {
        mTypeSelectView=new TypeSelectView(getContext());
        mTypeSelectView.setTypeOne(getString(R.string.typePopular));
        mTypeSelectView.setTypeTwo(getString(R.string.typeNew));
        // Either choice restarts from page 1 and releases the lock, so a list that had reached its
        // end can load again.
        mTypeSelectView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onFirstSelected() {
                mCate=TYPE_POP;
                lockLoadingMore = false;
                sendRequest(true);
            }

            @Override
            public void onSecondSelected() {
                mCate=TYPE_NEW;
                lockLoadingMore = false;
                sendRequest(true);
            }
        });
        mLayout.addView(mTypeSelectView);
    }

    private void setCallBack() {
        if(appListObserver ==null){
            appListObserver = new Observer<HomePageData.HomeList>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(HomePageData.HomeList homeList) {
                    if(homeList.getList()!=null&&homeList.getList().size()>0){
                        // A limit of -1 leaves the shared page limit unchanged.
                        if(homeList.getPage_divider()!=null && homeList.getPage_divider().getLimit()!= -1){
                            Constant.LIST_PAGE_LIMIT = homeList.getPage_divider().getLimit();
                        }
                        // Appending: the loading row is removed, the page and an ad placeholder
                        // are added, and the loading row is put back at the end so the scroll
                        // listener can find it again. On a reset or an empty adapter the data is
                        // replaced and an InMobi ad is requested as well.
                        if(mAdapter.getItemCount() > 0 && !isReset ) {
                            mAdapter.removeLoading();
                            mAdapter.addData(homeList.getList());
                            insertBaiduListAD();
                            mAdapter.addLoading();
                        } else {
                            mAdapter.setData(homeList.getList());
                            loadInmobiNative();
                            insertBaiduListAD();
                            mAdapter.addLoading();
                        }
                        // After the first page arrives, list_pg_number goes from 1 to 2, so the
                        // next scroll fetches page 2.
                        list_pg_number ++;
                        lockLoadingMore = false;
                    }else{

                        // A null or empty page ends the list: -1 makes later sendRequest(false)
                        // calls return early, and the lock stays set until the switch is used.
                        mAdapter.removeLoading();
                        list_pg_number = -1;
                        lockLoadingMore = true;
                    }
                    isReset = false;
                }

                @Override
                public void onError(Throwable e) {
                    // Releasing the lock without changing list_pg_number lets the next scroll
                    // retry the same page.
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
            public void onItemClick(int position, View v, Object o) {
                // The tapped row's app id is read from the adapter and the detail page is opened
                // through a StartBrotherEvent.
                EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(mAdapter.getAppId(position))));
            }
        });
    }

    /**
     * With isReset true the page restarts at 1; with false and list_pg_number at -1 nothing is
     * sent and the flag is cleared, since no onNext will arrive to clear it.
     */
    private void sendRequest(boolean isReset) {
        this.isReset = isReset;
        if(isReset){
            list_pg_number =1;
        }else if(list_pg_number == -1){
            this.isReset = false;
            return;
        }
        HttpMethods.getInstance().getListByCate(appListObserver,mType,mCate,String.valueOf(list_pg_number), mSubCate);
    }

    private void setRefreshListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs when a drag starts and when scrolling stops, not while the list
                // is settling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int al = layoutManager.findLastVisibleItemPosition();
                    int al_type = mAdapter.getItemViewType(al);
                    // 1008: the loading row at the end of the list
                    if (al_type == 1008 && !lockLoadingMore) {
                        // The lock is set before the request so further scroll events are ignored
                        // until onNext or onError releases it.
                        lockLoadingMore = true;
                        sendRequest(false);
                    }
                }
            }
        });
    }
/********************************** baidu ad**************************************/
    private void initAD_Data(){
        // 0 disables ads, 2 loads Du native ads; any other value keeps haveAD true without loading
        // Du ads here.
        switch(SharedUtil.getInt(AppApplication.getContext(), "SETTING_KEY_USE_MULTI_AD_NATIVE", 0)){
            case 0:haveAD=false;break;
            case 2:loadBaiduNative();break;
        }
    }

    private void loadBaiduNative(){
        mDuNativeAdsManager = new DuNativeAdsManager(AppApplication.getContext(), 156608, 10);
        mDuNativeAdsManager.setListener(new AdListArrivalListener() {
            @Override
            public void onAdLoaded(List<NativeAd> list) {

                // Only the first non-empty delivered batch is kept; once adDataList holds ads,
                // later batches are ignored.
                if(adDataList.size() != 0) return;
                try {
                    adDataList.addAll(list);
                    // Entries that are null or have no icon URL are removed through the iterator,
                    // which allows removal while iterating. Exceptions in this block are
                    // swallowed.
                    Iterator<NativeAd> adIterator = adDataList.iterator();
                    while(adIterator.hasNext()){
                        NativeAd ad = adIterator.next();
                        if(ad == null || TextUtils.isEmpty(ad.getAdIconUrl())){
                            adIterator.remove();
                        }
                    }
                    if(mAdapter != null){
                        mAdapter.baiduAD_ListSet(adDataList);
                    }
                }catch(Exception e){

                }
            }

            @Override
            public void onAdError(AdError adError) {

            }
        });

        mDuNativeAdsManager.load();
    }
    private void insertBaiduListAD(){
        // list_pg_number is still the page just received, since onNext increments it afterwards,
        // so placeholders are added only for pages 1 to 5. The data position is the page minus 2,
        // clamped at 0: pages 1 and 2 give 0, page 3 gives 1.
        if(list_pg_number<6){
            HomePageData.DataBean sub_dataBean = new HomePageData.DataBean();
            sub_dataBean.setAD(true);
            sub_dataBean.setDataPosition(list_pg_number -2 < 0 ? 0 : list_pg_number -2);
            sub_dataBean.setADtype(1000);
            mAdapter.baiduAD_ListAdd(haveAD,sub_dataBean);
        }
    }
    private void loadInmobiNative(){
        Log.e("CateDetailFragment","load inmobi");
        // Called on each data replacement; every call creates a new InMobiNative and replaces the
        // one held in nativeAd.
        nativeAd = new InMobiNative(AppApplication.getContext(),1534679186037l, new InMobiNative.NativeAdListener() {
            @Override
            public void onAdLoadSucceeded(@NonNull InMobiNative inmobiNative) {
                // After the ad is inserted the list is scrolled back to position 0.
                mAdapter.insertInmobiNative(inmobiNative,haveAD);
                mRecyclerView.scrollToPosition(0);
                Log.e("CateDetailFragment","load inmobi success");
            }

            @Override
            public void onAdLoadFailed(@NonNull InMobiNative inmobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.e("CateDetailFragment","load inmobi fail"+inMobiAdRequestStatus.getMessage());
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
            public void onAdClicked(@NonNull InMobiNative inMobiNative) {

            }

            @Override
            public void onAdImpressed(@NonNull InMobiNative inMobiNative) {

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
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("CateDetailFragment", "onStart");
    }

    @Subscribe
    public void pressBackIcon(OnToolbarPressed data) {
        // 15001: back icon of the toolbar
        if(this == getTopFragment() && data.requestCode == 15001){
            _mActivity.onBackPressed();
        }
    }
    /**
     * Being sticky, the latest count is delivered as soon as onCreate registers, before
     * onCreateView has built the toolbar; the null check drops the count in that case.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void renewCount(DownloadCountEvent event) {
        if(mToolbarView!=null)
            mToolbarView.setNewMessage(event.getCount());
    }

    @Subscribe
    public void onClickEvent(OnViewPressed data) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the subscription made in onCreate so the bus no longer holds this fragment.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
