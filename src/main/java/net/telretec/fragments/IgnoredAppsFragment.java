/*
 * Lists installed apps the user has marked as ignored, in a swipe-refreshable list under a
 * toolbar, and lets each one be taken off the ignored set. onCreate opens both database helpers
 * and registers with EventBus. onCreateView builds the whole layout in code and starts the first
 * load, and onResume starts another. A load scans installed packages on an io thread and keeps
 * those whose seller is ignored. It then swaps each one for its update record from the local
 * database and hands the list to the adapter on the main thread. onDestroy disposes pending load
 * subscriptions, closes DBHelper and unregisters from EventBus.
 */
package net.telretec.fragments;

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

import net.telretec.R;
import net.telretec.database.DBHelper;
import net.telretec.database.LocalAppDBHelper;
import net.telretec.event.OnToolbarPressed;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.BaseItem;
import net.telretec.model.HomePageData;
import net.telretec.util.ApkScanner;
import net.telretec.util.ClassUtil;
import net.telretec.views.adapter.AppManageRvAdapter;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.view_parts.ToolbarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IgnoredAppsFragment extends SupportFragment {

    private SwipeRefreshLayout refreshContainer;
    private RecyclerView mContentRv;
    private AppManageRvAdapter mAppManageRvAdapter;
    private DBHelper mDBHelper;
    /**
     * Subscriptions from checkUpdates are added here in onSubscribe, so disposing it in onDestroy
     * stops a pending load from reaching the adapter after the fragment is destroyed.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private LinearLayout mainLayout;
    private LocalAppDBHelper mLocalAppDBHelper;
    /**
     * Created on the first delete click and reused for later ones.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Runs in three stages: scan and filter on io, map to database records on io, then deliver on
     * the main thread; called from initAdapterData and onResume.
     */
    private void checkUpdates() {
        Observable.create(new ObservableOnSubscribe<List<BaseItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BaseItem>> e) throws Exception {
                List<BaseItem> items = new ArrayList<>();
                // Any exception from scanning or filtering is printed and swallowed, and the list
                // as built so far is still emitted; if the scan itself throws, an empty list goes
                // on and onNext leaves the adapter unchanged.
                try {
                    items.addAll(ApkScanner.scanLocalInstallAppList(getContext().getPackageManager()));
                    if (getContext().getPackageManager() == null) {

                    } else if (items.size() > 0) {
                        Iterator<BaseItem> iterator = items.iterator();
                        while (iterator.hasNext()) {
                            BaseItem item = iterator.next();
                            // Removing through the iterator keeps the loop valid while it shrinks
                            // the list; calling items.remove here would throw
                            // ConcurrentModificationException.
                            if (!mDBHelper.checkIfIgnored(item.getSeller())) {
                                iterator.remove();
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // Only onNext is emitted, so the observer's onComplete is never reached for this
                // chain.
                e.onNext(items);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<List<BaseItem>, List<BaseItem>>() {
                    @Override
                    public List<BaseItem> apply(@NonNull List<BaseItem> baseItems) throws Exception {
                        List<BaseItem> mBaseItems = new ArrayList<>();
                        // Each ignored app is looked up by seller and installed version, and apps
                        // with no record (null) are dropped; three ignored apps with one matching
                        // record yield a one-element list.
                        for (int i = 0; i < baseItems.size(); i++) {
                            //找最新

                            BaseItem databaseItem = mLocalAppDBHelper.searchByKeyForUpdate(baseItems.get(i).getSeller(), baseItems.get(i).getVersion());
                            if (databaseItem != null) {
                                // The icon comes from the scanned package, so each row shows the
                                // installed app's icon with the stored record's other fields.
                                databaseItem.setIconDrawable(baseItems.get(i).getIconDrawable());
                                mBaseItems.add(databaseItem);
                            }
                        }
                        return mBaseItems;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BaseItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<BaseItem> list) {
                        // An empty result skips setData, so the adapter keeps whatever rows it
                        // showed before.
                        if (list.size() > 0) {
                            mAppManageRvAdapter.setData(list);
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
     * Maps each HomeList entry through ClassUtil.homeItem2BaseItem, keeping the same order.
     */
    private List<BaseItem> convertClass(HomePageData.HomeList homeList) {
        List<BaseItem> items = new ArrayList<>();
        for (int i = 0; i < homeList.getList().size(); i++) {
            BaseItem baseItem = ClassUtil.homeItem2BaseItem(homeList.getList().get(i));
            items.add(baseItem);
        }
        return items;
    }

    /**
     * findViewHolderForAdapterPosition returns null when that position has no laid-out view
     * holder, so callers get null in that case.
     */
    private AppManageRvAdapter.SectionViewHolder findVhByPosition(int position) {
        return (AppManageRvAdapter.SectionViewHolder) mContentRv.findViewHolderForAdapterPosition(position);
    }

    /**
     * Needs mainLayout to exist already, which onCreateView ensures; the toolbar is added first so
     * it sits above the refresh container in the vertical layout.
     */
    private void initRvRefreshView() {
        refreshContainer = new SwipeRefreshLayout(getContext());
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initAdapterData();
                // The spinner is cleared at once because checkUpdates only starts the asynchronous
                // load and returns.
                refreshContainer.setRefreshing(false);
            }
        });

        //添加一个toolbar
        ToolbarView mToolbarView = new ToolbarView(getContext());
        mToolbarView.build(6);
        mToolbarView.setTitle(getString(R.string.ignored_apps));
        mainLayout.addView(mToolbarView);

        //添加一个rv
        mContentRv = new RecyclerView(getContext());
        ((SimpleItemAnimator) mContentRv.getItemAnimator()).setSupportsChangeAnimations(false);
        mAppManageRvAdapter = new AppManageRvAdapter(getContext(), 5);
        mContentRv.setAdapter(mAppManageRvAdapter);
        mContentRv.setLayoutManager(new LinearLayoutManager(getContext()));
        // Must come after the adapter is created, since it registers its listener on
        // mAppManageRvAdapter.
        setClickEvent();
        refreshContainer.addView(mContentRv);
        mainLayout.addView(refreshContainer);

        initAdapterData();
    }

    public static IgnoredAppsFragment newInstance() {
        Bundle args = new Bundle();
        IgnoredAppsFragment fragment = new IgnoredAppsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A delete removes the item's fileId from the ignored table on an io thread, then removes the
     * row on the main thread while a loading dialog is shown.
     */
    private void setClickEvent() {
        mAppManageRvAdapter.setDeleteClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position, View v, Object o) {
                Log.e("IgnordedFragment", "delete clicked");
                Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                        // The item is looked up by the position captured at click time, and the
                        // same position is later handed to removeData.
                        mDBHelper.deleteIgnored(mAppManageRvAdapter.getItem(position).getFileId());
                        e.onNext(position);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Integer>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // onSubscribe runs on the subscribing thread, here the click
                                // handler on the main thread, before the io work starts.
                                if (mLoadingDialog == null) {
                                    mLoadingDialog = new LoadingDialog(getContext());
                                }
                                mLoadingDialog.show();
                            }

                            @Override
                            public void onNext(Integer integer) {
                                mAppManageRvAdapter.removeData(position);
                                // Each terminal path dismisses the dialog; the isShowing check
                                // makes a second dismissal do nothing.
                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                    mLoadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                    mLoadingDialog.dismiss();
                                }
                            }

                            @Override
                            public void onComplete() {
                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                    mLoadingDialog.dismiss();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Public entry point that only reruns checkUpdates.
     */
    public void initAdapterData() {
        checkUpdates();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null checks keep existing helpers if onCreate runs again on this instance; onDestroy
        // nulls mDBHelper, so it is rebuilt next time.
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(getContext());
        }
        if (mLocalAppDBHelper == null) {
            mLocalAppDBHelper = new LocalAppDBHelper(getContext());
        }
        // EventBus throws if a subscriber registers twice, hence the isRegistered guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mainLayout = new LinearLayout(getContext());
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        initRvRefreshView();

        return mainLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so on first display both initRvRefreshView and onResume start a
        // load.
        checkUpdates();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // move focus to the first visible row
        if (mContentRv.getLayoutManager().getChildAt(0) != null) {
            mContentRv.getLayoutManager().getChildAt(0).setFocusable(true);
            mContentRv.getLayoutManager().getChildAt(0).setFocusableInTouchMode(true);
            mContentRv.getLayoutManager().getChildAt(0).requestFocus();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe
    public void onViewBackPress(OnToolbarPressed event) {
        // Toolbar events reach every registered fragment, so only the top one reacts and a back
        // stack does not pop several times.
        if (this != getTopFragment()) return;
        // Only this request code triggers back navigation; other codes are ignored here.
        if (event.requestCode == 15001) {
            _mActivity.onBackPressed();
        }
    }

}
