/*
 * Lists installed apps that the user has marked as ignored and lets the user un-ignore them.
 * checkUpdates scans the installed packages on an IO thread and keeps those whose seller DBHelper
 * reports as ignored. It then replaces each one with the record that
 * LocalAppDBHelper.searchByKeyForUpdate returns for its seller and version, copying the installed
 * icon and dropping apps that have no record, and delivers the result to the adapter on the main
 * thread. The load runs when the view is built, on every onResume and on swipe-to-refresh. A
 * delete tap removes the ignored entry from the database on an IO thread behind a loading dialog
 * and then removes the adapter row.
 */
package net.telretec.fragments_sub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.database.DBHelper;
import net.telretec.database.LocalAppDBHelper;
import net.telretec.event.OnToolbarPressed;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.BaseItem;
import net.telretec.model.HomePageData;
import net.telretec.util.ApkScanner;
import net.telretec.util.ClassUtil;
import net.telretec.views.adapter.AppManageRvAdapter;
import net.telretec.views.view_widgets.LoadingDialog;
import net.telretec.views.view_widgets.ToolbarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A simple {@link SupportFragment} subclass.
 * Use the {@link IgnoredAppsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class IgnoredAppsFragment extends SupportFragment {
    private RecyclerView mContentRv;
    private SwipeRefreshLayout refreshContainer;
    private AppManageRvAdapter mAppManageRvAdapter;
    /**
     * Only checkUpdates subscriptions are added here; onDestroy disposes them, which stops a scan
     * from delivering after teardown.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Created on the first delete tap and reused for every later one.
     */
    private LoadingDialog mLoadingDialog;
    private DBHelper mDBHelper;
    private LocalAppDBHelper mLocalAppDBHelper;
    private LinearLayout mainLayout;

    public IgnoredAppsFragment() {
        // Required empty public constructor
    }

    public static IgnoredAppsFragment newInstance() {
        Bundle args = new Bundle();

        IgnoredAppsFragment fragment = new IgnoredAppsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the helpers only when null and guards the registration, because EventBus throws if
     * the same subscriber registers twice.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(mDBHelper == null){
            mDBHelper = new DBHelper(getContext());
        }
        if(mLocalAppDBHelper == null){
            mLocalAppDBHelper = new LocalAppDBHelper(getContext());
        }
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Moves focus to the first attached child of the layout manager, which is the first row on
     * screen rather than necessarily adapter position 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mContentRv.getLayoutManager().getChildAt(0) != null){
            mContentRv.getLayoutManager().getChildAt(0).setFocusable(true);
            mContentRv.getLayoutManager().getChildAt(0).setFocusableInTouchMode(true);
            mContentRv.getLayoutManager().getChildAt(0).requestFocus();
        }
    }

    /**
     * Builds the root layout in code; initRvRefreshView fills it and starts the first load.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainLayout = new LinearLayout(getContext());
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        initRvRefreshView();
        return mainLayout;
    }

    /**
     * Adds the toolbar above a SwipeRefreshLayout that wraps the RecyclerView; the first load
     * starts only after the adapter and click listener are in place.
     */
    private void initRvRefreshView() {
        refreshContainer = new SwipeRefreshLayout(getContext());
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                initAdapterData();
                // The spinner is hidden as soon as the asynchronous load starts, not when its data
                // arrives.
                refreshContainer.setRefreshing(false);
            }
        });
        ToolbarView toolbarView = new ToolbarView(getContext());
        toolbarView.build(6);
        toolbarView.setTitle(getString(net.telretec.R.string.ignored_apps));
        mainLayout.addView(toolbarView);
        mContentRv = new RecyclerView(getContext());
        ((SimpleItemAnimator) mContentRv.getItemAnimator()).setSupportsChangeAnimations(false);
        mAppManageRvAdapter = new AppManageRvAdapter(getContext(), 5);
        mContentRv.setAdapter(mAppManageRvAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mContentRv.setLayoutManager(linearLayoutManager);
        setClickEvent();
        refreshContainer.addView(mContentRv);
        mainLayout.addView(refreshContainer);
        initAdapterData();
    }

    private void setClickEvent(){
        mAppManageRvAdapter.setDeleteClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position, View view, Object item) {
                Log.e("IgnordedFragment", "delete clicked");
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        // The item is looked up on the IO thread using the position captured at
                        // tap time.
                        mDBHelper.deleteIgnored(mAppManageRvAdapter.getItem(position).getFileId());
                        emitter.onNext(position);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Integer>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // onSubscribe runs on the thread that calls subscribe, which here
                                // is the main thread in the click callback, so showing the dialog
                                // is allowed.
                                if(mLoadingDialog == null){
                                    mLoadingDialog = new LoadingDialog(getContext());
                                }
                                mLoadingDialog.show();
                            }

                            @Override
                            public void onNext(Integer integer) {
                                // The source emits only onNext and never completes, so on success
                                // the dialog is closed here; onError covers database exceptions.
                                mAppManageRvAdapter.removeData(position);
                                if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                                    mLoadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                                    mLoadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onComplete() {
                                if(mLoadingDialog != null && mLoadingDialog.isShowing()){
                                    mLoadingDialog.dismiss();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Public entry point used by the view setup and the refresh listener; it only delegates to
     * checkUpdates.
     */
    public void initAdapterData() {
        checkUpdates();
    }

    /**
     * Example: with ten installed apps, two of them ignored and only one having a matching
     * LocalAppDBHelper record, the adapter receives a single item.
     */
    private void checkUpdates(){
        Observable.create(new ObservableOnSubscribe<List<BaseItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BaseItem>> emitter) throws Exception {
                List<BaseItem> localAppList = new ArrayList<>();
                // Any exception from scanning or filtering is printed, and the list as it stands
                // is still emitted, so the map step always runs.
                try {
                    localAppList.addAll(ApkScanner.scanLocalInstallAppList(getContext().getPackageManager()));
                    if(getContext().getPackageManager() != null && localAppList.size()>0) {
                        // Filters in place through the iterator, keeping only apps whose seller is
                        // in the ignored table.
                        Iterator<BaseItem> itr = localAppList.iterator();
                        while (itr.hasNext()){
                            BaseItem item = itr.next();
                            if (!mDBHelper.checkIfIgnored(item.getSeller())){
                                itr.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                emitter.onNext(localAppList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map(new Function<List<BaseItem>, List<BaseItem>>() {
            @Override
            public List<BaseItem> apply(List<BaseItem> baseItems) throws Exception {
                List<BaseItem> list = new ArrayList<>();
                for (int i = 0; i < baseItems.size(); i++) {
                    BaseItem homeItem = mLocalAppDBHelper.searchByKeyForUpdate(baseItems.get(i).getSeller(), baseItems.get(i).getVersion());
                    // Apps without a record are dropped, and kept records take the installed
                    // package's icon drawable.
                    if (homeItem != null) {
                        homeItem.setIconDrawable(baseItems.get(i).getIconDrawable());
                        list.add(homeItem);
                    }
                }
                return list;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<BaseItem>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(List<BaseItem> baseItems) {
                // An empty result leaves the adapter's current rows unchanged rather than clearing
                // them.
                if(baseItems.size()>0){
                    mAppManageRvAdapter.setData(baseItems);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Converts each home-list entry with ClassUtil.homeItem2BaseItem, keeping their order;
     * list.getList() must be non-null.
     */
    private List<BaseItem> convertClass(HomePageData.HomeList list){
        List<BaseItem> baseItems = new ArrayList<>();
        for(int i=0;i<list.getList().size();i++){
            BaseItem baseItem = ClassUtil.homeItem2BaseItem(list.getList().get(i));
            baseItems.add(baseItem);
        }
        return baseItems;
    }

    /**
     * Returns null when no view holder is bound at that adapter position.
     */
    private AppManageRvAdapter.SectionViewHolder findVhByPosition(int position) {
        return (AppManageRvAdapter.SectionViewHolder) mContentRv.findViewHolderForAdapterPosition(position);
    }


    /**
     * Only the top fragment reacts, and only for this request code, so other fragments on the
     * stack ignore the event.
     */
    @Subscribe
    public void onViewBackPress(OnToolbarPressed viewBackEvent) {
        if (this == getTopFragment() && viewBackEvent.requestCode == 15001) {
            _mActivity.onBackPressed();
        }
    }

    /**
     * Reloads on every resume; on first display this comes on top of the load started in
     * onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Closes and clears the database helper, disposes pending loads and unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
        if(!mCompositeDisposable.isDisposed()){
            mCompositeDisposable.dispose();
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
