/*
 * Shows one list of app-market records, chosen by an integer type: downloads in progress (0),
 * finished downloads (1), available updates (2), installed apps (3) and downloaded books (11); the
 * loader also has a wish-list case (4). The whole view is built in code: a RelativeLayout holding
 * a swipe-refresh list, plus a storage bar for type 0 and a translucent install overlay for type
 * 1, while setClickEvent wires per-type adapter callbacks. Loads run as RxJava observables on the
 * io scheduler and hand results to the adapter on the main thread. Download progress arrives as
 * ProgressEvent over EventBus and is merged into adapter items and on-screen rows. The update
 * check chains a server request, a database download, an unzip into the app's databases folder and
 * a comparison of installed packages against that database.
 */
package net.telretec.fragments_sub;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.stat.StatService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.activities.ReadActivity;
import net.telretec.database.DBHelper;
import net.telretec.database.LocalAppDBHelper;
import net.telretec.event.DownloadCountEvent;
import net.telretec.event.InstallMessage;
import net.telretec.event.OnViewPressed;
import net.telretec.event.ProgressEvent;
import net.telretec.event.StartBrotherEvent;
import net.telretec.listener.OnItemClickListener;
import net.telretec.listener.OnItemSelectedListener;
import net.telretec.model.BaseItem;
import net.telretec.model.HttpResult;
import net.telretec.model.LocalDBUpdateModel;
import net.telretec.service.OkDownloadService;
import net.telretec.service.UpdateConnection;
import net.telretec.util.ApkScanner;
import net.telretec.util.ClassUtil;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.FileUtil;
import net.telretec.util.UnZipUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.adapter.AppManageRvAdapter;
import net.telretec.views.view_widgets.LoadingIndicator;
import net.telretec.views.view_widgets.OptionDialog;
import net.telretec.views.view_widgets.StorageProgressView;
import net.telretec.views.view_widgets.TypeSelectView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppCenterPgFragment extends SupportFragment {
    private static final String ARG_TAG_COLOR = "arg_color";
    /**
     * Key under which the list type is kept, both in the arguments bundle and in saved instance
     * state. Besides the listed values, the code also handles 11 for downloaded books and 4 for
     * the wish list.
     */
    private static final String TAG_TYPE = "ARGS_TYPE";//0 downing 1 downed 2 upgrade 3 installed
    /**
     * Database of download, downloaded, book, ignored and wish-list records; it is closed and set
     * to null in onDestroy.
     */
    private DBHelper mDBHelper;
    /**
     * Local app database that is searched by seller and version in checkUpdates; its version code
     * is compared with the server timestamp before a newer copy is downloaded.
     */
    private LocalAppDBHelper mLocalAppDBHelper;
    private AppManageRvAdapter mAppManageRvAdapter;
    private SwipeRefreshLayout refreshContainer;
    private RecyclerView mContentRv;
    private TypeSelectView mTypeSelectView;
    /**
     * Selects which list is loaded, which extra views are built and which adapter listeners are
     * set; it is read in almost every method.
     */
    private int mType;
    /**
     * Collects the subscriptions of initAdapterData, onDownloadComplete, checkUpdates and
     * installApps so that onDestroy can dispose them together.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Listens for package added and removed broadcasts; it is registered in onCreateView and
     * unregistered in onDestroy.
     */
    private AppBroadcastReceiver mReceiver;
    /**
     * progressContainer is built only for type 1 and stays null for every other type, which is why
     * each use of it checks for null first.
     */
    private RelativeLayout mainLayout, progressContainer;
    /**
     * Overlay label whose text renewPercent rewrites with the unzip percentage; it exists only for
     * type 1.
     */
    private TextView mProgressText;

    /**
     * The type is stored in the arguments and also written straight into mType, so the first
     * onCreateView sees it. On recreation, onCreate restores it from the saved state instead.
     */
    public static AppCenterPgFragment newInstance(int tag_type) {
        Bundle args = new Bundle();
        args.putInt(TAG_TYPE, tag_type);
        AppCenterPgFragment fragment = new AppCenterPgFragment();
        fragment.setArguments(args);
        fragment.mType = tag_type;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the type that onSaveInstanceState wrote under TAG_TYPE; the cast unboxes the
        // stored Integer.
        if (savedInstanceState != null) {
            mType = (int) savedInstanceState.get(TAG_TYPE);
        }
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Helpers are created once per fragment instance. The receiver is only constructed here;
        // registration waits for onCreateView.
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(getContext());
        }
        if (mLocalAppDBHelper == null) {
            mLocalAppDBHelper = new LocalAppDBHelper(getContext());
        }
        if (mReceiver == null) {
            mReceiver = new AppBroadcastReceiver();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getChildAt(0) is the first laid-out row and is null when the list shows nothing. That
        // row is made focusable and takes focus before the type is saved.
        if (mContentRv.getLayoutManager().getChildAt(0) != null) {
            mContentRv.getLayoutManager().getChildAt(0).setFocusable(true);
            mContentRv.getLayoutManager().getChildAt(0).setFocusableInTouchMode(true);
            mContentRv.getLayoutManager().getChildAt(0).requestFocus();
        }
        outState.putInt(TAG_TYPE, mType);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A RelativeLayout root lets the storage bar align to the bottom and lets the install
        // overlay sit on top of the list.
        mainLayout = new RelativeLayout(getContext());
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The overlay must exist before initRvRefreshView, because that method adds
        // progressContainer to mainLayout for type 1.
        if (mType == 1) {
            initOnInstallingView();
        }
        // The receiver filter is set up for every type, but only type 3 acts on the broadcasts it
        // receives.
        initBroadcastReceiver();
        initRvRefreshView();

        // The storage bar is added after the list, so it is drawn above it at the bottom edge.
        if (mType == 0) {
            initStorageProgressView();
        }

        return mainLayout;
    }

    private void initStorageProgressView() {
        StorageProgressView storageProgressView = new StorageProgressView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        storageProgressView.setLayoutParams(params);

        mainLayout.addView(storageProgressView);
    }

    /**
     * Package broadcasts carry a package: URI, so without the "package" data scheme this filter
     * would match none of them.
     */
    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        if (getActivity() != null)
            getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Builds the swipe-refresh container, the list and its adapter, attaches them to mainLayout
     * and starts the first load.
     */
    private void initRvRefreshView() {
        refreshContainer = new SwipeRefreshLayout(getContext());
        LinearLayout mTypeAndRvContainer = new LinearLayout(getContext());
        mTypeAndRvContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mTypeAndRvContainer.setOrientation(LinearLayout.VERTICAL);

        // A pull refreshes according to the type: type 3 rescans with the current filter, type 2
        // asks the server for a newer app database, and every other type reloads from mDBHelper.
        // setRefreshing(false) runs as soon as that work is started, so the spinner hides before
        // any data arrive.
        refreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mType == 3) {
                    fetchInstalledAppData(mTypeSelectView.isSelectOne());
                } else if (mType == 2) {
                    sendDbCheckUpdateRequest();
                } else {
                    initAdapterData();
                }
                refreshContainer.setRefreshing(false);
            }
        });
        mContentRv = new RecyclerView(getContext());
        // The adapter receives the same type as the fragment, and every click listener later set
        // on it depends on that type.
        mAppManageRvAdapter = new AppManageRvAdapter(getContext(), mType);
        ((SimpleItemAnimator) mContentRv.getItemAnimator())
                .setSupportsChangeAnimations(false);
        mContentRv.getItemAnimator().setChangeDuration(0);
        mContentRv.getItemAnimator().setRemoveDuration(0);
        mContentRv.getItemAnimator().setAddDuration(0);
        mContentRv.setAdapter(mAppManageRvAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mContentRv.setLayoutManager(layoutManager);
        // Listeners can only be attached once the adapter exists, so this call comes after the
        // adapter is created.
        setClickEvent();

        // SwipeRefreshLayout holds a single child, so type 3 wraps the option bar and the list in
        // one vertical LinearLayout.
        if (mType == 3) {
            initOptionViewInInstalledType();
            mTypeAndRvContainer.addView(mTypeSelectView);
            mTypeAndRvContainer.addView(mContentRv);
            refreshContainer.addView(mTypeAndRvContainer);
        } else {
            refreshContainer.addView(mContentRv);
        }
        // For types 2 and 3 the loader's switch matches no case and emits an empty list, which
        // onNext ignores. Those lists are filled by checkUpdates and fetchInstalledAppData
        // instead.
        initAdapterData();
        if (mType == 0) {
            // The 72dp bottom margin keeps the list above the storage bar, which is aligned to the
            // parent bottom.
            int margin = DpiUtil.dp2px(getContext(), 72);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = margin;
            refreshContainer.setLayoutParams(lp);
        }
        mainLayout.addView(refreshContainer);
        // The overlay is added last, so it is drawn over the list; it starts hidden until an
        // install begins.
        if (mType == 1) {
            mainLayout.addView(progressContainer);
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a white overlay at alpha 150 of 255. Being clickable, it consumes taps so the list
     * beneath cannot be used while an install is being prepared.
     */
    private void initOnInstallingView() {
        progressContainer = new RelativeLayout(getContext());
        progressContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        progressContainer.setBackgroundColor(Color.WHITE);
        progressContainer.getBackground().setAlpha(150);
        progressContainer.setClickable(true);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        LoadingIndicator loadingIndicator = new LoadingIndicator(getContext());
        loadingIndicator.buildFootLoading();
        loadingIndicator.setLayoutParams(params);
        progressContainer.addView(loadingIndicator);

        mProgressText = new TextView(getContext());
        mProgressText.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorDGry));
        mProgressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mProgressText.setText(getContext().getString(R.string.installHint));
        mProgressText.setGravity(Gravity.CENTER);
        mProgressText.setPadding(20, 20, 20, 20);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Places the status text 100dp above the bottom edge, below the centred loading indicator.
        params1.setMargins(0, 0, 0, DpiUtil.dp2px(getContext(), 100.0f));
        mProgressText.setLayoutParams(params1);
        progressContainer.addView(mProgressText);

    }

    /**
     * The first option limits the installed list to market apps (true), and the second shows all
     * apps (false); both rescan through fetchInstalledAppData.
     */
    private void initOptionViewInInstalledType() {
        mTypeSelectView = new TypeSelectView(getContext());
        mTypeSelectView.setTypeTwo(getString(R.string.all));
        mTypeSelectView.setTypeOne(getString(R.string.app_in_acmarket));
        mTypeSelectView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onFirstSelected() {
                fetchInstalledAppData(true);
            }

            @Override
            public void onSecondSelected() {
                fetchInstalledAppData(false);
            }
        });
    }

    /**
     * Scans installed packages on the io scheduler and shows the result on the main thread. A null
     * result keeps the current rows, and errors reach an empty onError. This subscription is not
     * added to mCompositeDisposable.
     */
    private void fetchInstalledAppData(final boolean checkInMarket) {
        Observable.create(new ObservableOnSubscribe<List<BaseItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BaseItem>> emitter) throws Exception {
                emitter.onNext(ApkScanner.scanLocalInstallAppList(getActivity().getPackageManager(), checkInMarket));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BaseItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<BaseItem> list) {
                        if (list != null)
                            mAppManageRvAdapter.setData(list);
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
     * Attaches adapter callbacks for the current type only. Type 4 matches no case, so its rows
     * get no listeners.
     */
    private void setClickEvent() {
        switch (mType) {
            case 0:
                mAppManageRvAdapter.setDownloadPauseListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v, Object info) {
                        // hasData is true when the item also has a second (data) download that is
                        // not finished. -3 is the status that makes receiveDownloaderCallBack
                        // treat a download as complete.
                        BaseItem item = mAppManageRvAdapter.getItem(position);
                        boolean hasData = mAppManageRvAdapter.getItem(position).getDataDownloadId() != 0
                                && mAppManageRvAdapter.getItem(position).getDataStatus() != -3;
                        // The button's running state is read from the row view, which is bound
                        // because it was just tapped. The bar is then set to -2, the paused status
                        // that pauseDownload writes, or to 3 on resume.
                        if (findVhByPosition(position).mAppCtrSectionView.getIsRunning()) {//is start
                            pauseDownload(position, false);
                            if (hasData) {
                                pauseDownload(position, true);
                            }
                            findVhByPosition(position).mAppCtrSectionView.setBarProgress(-2);
                        } else {//is paused
                            resumeDownload(position, false);
                            if (hasData) {
                                resumeDownload(position, true);
                            }
                            findVhByPosition(position).mAppCtrSectionView.setBarProgress(3);
                        }
                    }
                });
                // Tapping a downloading row asks for confirmation and then cancels and removes the
                // download.
                mAppManageRvAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v, Object info) {
                        deleteViewByPosition(position);
                    }
                });
                break;
            case 2:
                mAppManageRvAdapter.setUpdateClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v, Object info) {
                        Log.e("appcenterfrgment", "update Listenter: *** " + mAppManageRvAdapter.getItem(position).getFileId());
                        // Hands the update request for the row's file id to whichever EventBus
                        // subscriber handles OnViewPressed.
                        EventBus.getDefault().post(new OnViewPressed(11007, mAppManageRvAdapter.getItem(position).getFileId(), 2));
                    }
                });
                mAppManageRvAdapter.setIgnoreClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v, Object info) {
                        // The ignore button opens a three-option dialog: detail, ignore or cancel.
                        popOptionDialog(position);
                    }
                });
                break;
            case 1:
                mAppManageRvAdapter.setInstallClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v, Object info) {
                        // The item is read at tap time, so the install uses the row's current
                        // data.
                        BaseItem item = mAppManageRvAdapter.getItem(position);
                        installApps(item);
                    }
                });
                mAppManageRvAdapter.setDeleteClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v, Object info) {
                        deleteViewByPosition(position);
                    }
                });
                mAppManageRvAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v, Object info) {
                        // StartBrotherEvent asks the host to open the app detail page for this
                        // file id.
                        EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(mAppManageRvAdapter.getItem(position).getFileId())));
                    }
                });
                break;
            case 3:
                mAppManageRvAdapter.setUnInstallListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v, Object info) {
                        BaseItem item = mAppManageRvAdapter.getItem(position);
                        // The item's seller value is what FileUtil.unInstallApp receives to
                        // uninstall the app.
                        FileUtil.unInstallApp(getContext(), item.getSeller());
                    }
                });
                mAppManageRvAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v, Object info) {
                        // Detail pages open only in market-only mode, keyed by the row's seller
                        // value. In "all" mode a row tap does nothing.
                        if (mTypeSelectView.isSelectOne()) {
                            EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(mAppManageRvAdapter.getItem(position).getSeller())));
                        }
                    }
                });
                break;
            case 11:
                mAppManageRvAdapter.setDeleteClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v, Object info) {
                        deleteViewByPosition(position);
                    }
                });
                // The open button hands the book to an external app through a chooser, while a row
                // tap opens it inside this app. Both record the same analytics events.
                mAppManageRvAdapter.setOpenBookListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v, Object info) {
                        openBookFile(position);
                        sendFirebaseEvent(mAppManageRvAdapter.getItem(position).getFileType());
                        sendTencentBookEvent(mAppManageRvAdapter.getItem(position).getFileType());
                    }
                });
                mAppManageRvAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v, Object info) {
                        openBookInLocal(position);
                        sendFirebaseEvent(mAppManageRvAdapter.getItem(position).getFileType());
                        sendTencentBookEvent(mAppManageRvAdapter.getItem(position).getFileType());
                    }
                });
                break;
        }
    }

    /**
     * Loads the type's list from mDBHelper on the io scheduler. It is called from onResume,
     * setUserVisibleHint and pull-to-refresh. Type 0 takes the helper's list object itself, while
     * the other cases copy into a new list. An empty result leaves the adapter's current rows
     * untouched, so a list emptied elsewhere keeps its old rows on screen until the adapter
     * changes them.
     */
    public void initAdapterData() {
        Observable.create(new ObservableOnSubscribe<List<BaseItem>>() {

            @Override
            public void subscribe(ObservableEmitter<List<BaseItem>> emitter) throws Exception {
                List<BaseItem> list = new ArrayList<>();
                switch (mType) {
                    case 0:
                        list.clear();
                        list = mDBHelper.getDownloadingList();
                        break;
                    case 1:
                        list.clear();
                        list.addAll(mDBHelper.getDownloadedList());
                        break;
                    case 4:
                        list.clear();
                        list.addAll(mDBHelper.getWishList());
                        break;
                    case 11:
                        list.clear();
                        list.addAll(mDBHelper.getBookDownloadedList());
                        break;
                }
                emitter.onNext(list);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BaseItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<BaseItem> list) {
                        if (list.size() > 0)
                            mAppManageRvAdapter.setData(list);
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
     * isData picks the data download or the main file download. Finished downloads (status -3) are
     * skipped. Status -2 is written to the item right away, so a rebind shows it as paused before
     * the service reports back.
     */
    private void pauseDownload(int position, boolean isData) {
        BaseItem item = mAppManageRvAdapter.getItem(position);
        if (isData) {
            if (item.getDataStatus() != -3) {
                OkDownloadService.intentPause(getContext(), item.getDataDownloadId());
                mAppManageRvAdapter.getItem(position).setDataStatus(-2);
            }
        } else {
            if (item.getStatus() != -3) {
                OkDownloadService.intentPause(getContext(), mAppManageRvAdapter.getItem(position).getFileDownloadId());
                mAppManageRvAdapter.getItem(position).setStatus(-2);
            }
        }
    }

    /**
     * Resumes by sending the whole item, converted to a download item, to the service.
     * Constant.DOWNLOADING_COUNT is decreased first. A null item marks the row as failed instead.
     */
    private void resumeDownload(int position, boolean isData) {
        BaseItem item = mAppManageRvAdapter.getItem(position);
        if (item != null) {
            Constant.DOWNLOADING_COUNT--;
            OkDownloadService.intentResume(getContext(), ClassUtil.baseItem2DownloadItem(item));
            // A null status text clears any earlier "failed" message on the row.
            findVhByPosition(position).mAppCtrSectionView.setStatusText(null);
        } else {
            findVhByPosition(position).mAppCtrSectionView.setStatusText(getContext().getString(R.string.failed));
        }
    }

    /**
     * The position is captured when the dialog is built, and deleteRecord runs only when the user
     * confirms; Cancel just dismisses.
     */
    private void deleteViewByPosition(final int position) {
        new AlertDialog.Builder(getContext())
                .setTitle("")
                .setMessage(getContext().getString(R.string.remove_app_hint))
                .setPositiveButton(getContext().getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRecord(position);
                    }
                })
                .setNegativeButton(getContext().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Looks up the finished record on the io scheduler: apk and zip downloads by app id, anything
     * else in the book table. If the record is found and has a name, its row is removed from the
     * downloading list.
     */
    private void onDownloadComplete(final ProgressEvent event) {
        Disposable disposable = Observable
                .create(new ObservableOnSubscribe<BaseItem>() {
                    BaseItem baseItem;

                    @Override
                    public void subscribe(ObservableEmitter<BaseItem> emitter) throws Exception {
                        if (event.getFileType().equals("apk") || event.getFileType().equals("zip"))
                            baseItem = mDBHelper.findDownloadedByAppId(event.getAppId());
                        else
                            baseItem = mDBHelper.findDownloadedByBookId(event.getAppId());
                        if (baseItem != null)
                            emitter.onNext(baseItem);
                    }
                }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseItem>() {
                    @Override
                    public void accept(BaseItem baseItem) throws Exception {
                        // A null item from the database lookup is never emitted. A failed row
                        // lookup is ignored.
                        if (!TextUtils.isEmpty(baseItem.getName())) {
                            try {
                                // findViewByFileId may not find the row, for example after it was
                                // already removed. Any exception from the removal is ignored, so
                                // the list simply stays as it is.
                                mAppManageRvAdapter.removeData(mAppManageRvAdapter.findViewByFileId(event.getAppId()));
                            } catch (Exception e) {
                            }

                        }
                    }
                })
        ;
        mCompositeDisposable.add(disposable);
    }

    /**
     * Builds the updates list in two io-scheduler stages. The first scans installed packages and
     * drops those whose seller mDBHelper marks as ignored. The second looks each remaining seller
     * and version up in the local app database. For example, 5 installed apps with 1 ignored gives
     * 4 lookups; if 2 return an item, the list shows 2 rows. Only a non-empty result replaces the
     * adapter data.
     */
    private void checkUpdates() {
        Observable.create(new ObservableOnSubscribe<List<BaseItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BaseItem>> emitter) throws Exception {
                List<BaseItem> baseItems = new ArrayList<>();
                try {
                    baseItems.addAll(ApkScanner.scanLocalInstallAppList(getContext().getPackageManager()));
                    if (getContext().getPackageManager() != null && baseItems.size() > 0) {
                        Iterator<BaseItem> iterator = baseItems.iterator();
                        while (iterator.hasNext()) {
                            BaseItem item = iterator.next();
                            if (mDBHelper.checkIfIgnored(item.getSeller())) {
                                iterator.remove();
                            }
                        }

                    }
                } catch (Exception e) {
                    // If the scan or the ignore check throws, whatever was collected so far is
                    // still emitted.
                    e.printStackTrace();
                }
                emitter.onNext(baseItems);
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .map(new Function<List<BaseItem>, List<BaseItem>>() {
                    @Override
                    public List<BaseItem> apply(List<BaseItem> baseItems) throws Exception {
                        List<BaseItem> items = new ArrayList<>();
                        for (int i = 0; i < baseItems.size(); i++) {
                            BaseItem item = mLocalAppDBHelper.searchByKeyForUpdate(baseItems.get(i).getSeller(), baseItems.get(i).getVersion());
                            if (item != null) {
                                // Items from the local database carry no icon, so the icon from
                                // the package scan is copied onto them.
                                item.setIconDrawable(baseItems.get(i).getIconDrawable());
                                items.add(item);
                            }
                        }
                        return items;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<BaseItem>>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(List<BaseItem> baseItems) {
                if (baseItems.size() > 0)
                    mAppManageRvAdapter.setData(baseItems);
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
     * Asks the server for the newest local search database. Only a response with data goes on to
     * checkAndUpdateLocalAppDB; errors are dropped. A type 2 refresh therefore changes the list
     * only after a newer database is downloaded and unzipped.
     */
    private void sendDbCheckUpdateRequest() {
        HttpMethods.getSearchInstance().updateLocalSearchDB(new Observer<HttpResult<LocalDBUpdateModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(HttpResult<LocalDBUpdateModel> localDBUpdateModelHttpResult) {
                if (localDBUpdateModelHttpResult.getData() != null) {
                    checkAndUpdateLocalAppDB(localDBUpdateModelHttpResult.getData());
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
     * Downloads the server database only when its timestamp is greater than the stored version
     * code and its db value is non-empty. For example, timestamp 12 against version 10 downloads,
     * while 10 against 10 does nothing. When the download completes, unzipping starts.
     */
    private void checkAndUpdateLocalAppDB(LocalDBUpdateModel dbModel) {
        if (mLocalAppDBHelper != null) {
            int versionCode = mLocalAppDBHelper.getDbVersionCode();
            if (dbModel.getTimestamp() > versionCode && !TextUtils.isEmpty(dbModel.getDb())) {
                new UpdateConnection(getContext())
                        .updateDatabase(dbModel.getDb())
                        .addProgressListener(new UpdateConnection.ProgressListener() {
                            @Override
                            public void onComplete() {
                                unzipAndMoveDBtoApp();
                            }

                            @Override
                            public void onProgressChange(int progress) {

                            }

                            @Override
                            public void onStatusMessageUpdate(String result) {
                            }
                        })
                        .startUpdate();
            }
        }
    }

    /**
     * Unzips the downloaded database archive into the databases folder beside the app's files
     * directory, then rebuilds the updates list. The archive path is the stored download directory
     * plus the fixed zip name, and a slash is inserted only when the directory lacks one. For
     * example, both "a/b" and "a/b/" give "a/b/ACMarket_DB_Update.zip".
     */
    private void unzipAndMoveDBtoApp() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> e) throws Exception {
                String dbDir = SharedUtil.getString(getContext(), "net.telretec.global_setting", Constant.DOWNLOAD_DIR);
                String regx = "/";
                if (regx.equals(dbDir.substring(dbDir.length() - 1)))
                    dbDir = dbDir + "ACMarket_DB_Update.zip";
                else
                    dbDir = dbDir + "/ACMarket_DB_Update.zip";
                // getFilesDir().getParent() is the app's data directory, so the archive's contents
                // land in its databases folder.
                String cachePath = getContext().getFilesDir().getParent() + "/databases/";

                new UnZipUtil(dbDir, cachePath, new UnZipUtil.ZipListener() {
                    @Override
                    public void zipStart() {
                        Log.e("SearchFragment", "unzip start");
                    }

                    @Override
                    public void zipSuccess() {
                        e.onNext(true);
                    }

                    @Override
                    public void zipProgress(int progress) {
                    }

                    @Override
                    public void zipFail() {
                        e.onNext(false);
                    }
                }).start();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean isSuccess) {
                        // checkUpdates runs only after a successful unzip; a failure emits false
                        // and nothing more happens.
                        if (isSuccess)
                            checkUpdates();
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
     * Ignore goes through deleteRecord, which for type 2 stores the item's file id as ignored and
     * removes the row. Cancel has no action of its own.
     */
    private void popOptionDialog(final int position) {
        OptionDialog mOptionDialog = new OptionDialog(getContext());
        mOptionDialog.addOption(getContext().getString(R.string.check_app_detail), new OptionDialog.SelectListener() {
            @Override
            public void onSelect() {
                EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(mAppManageRvAdapter.getItem(position).getFileId())));
            }
        }).addOption(getContext().getString(R.string.ignore_this_app), new OptionDialog.SelectListener() {
            @Override
            public void onSelect() {
                deleteRecord(position);
            }
        }).addOption(getContext().getString(R.string.Cancel), new OptionDialog.SelectListener() {
            @Override
            public void onSelect() {
            }
        }).createDialog();
        mOptionDialog.setCanceledOnTouchOutside(true);
        mOptionDialog.show();
    }


    /**
     * Deletes every file in Constant.DOWNLOAD_DIR whose name contains keyWord. This is a substring
     * match, so a keyword of "Foo" also matches "Foo_Pro.apk". The first exception shows a toast
     * and stops the remaining deletions.
     */
    private void deleteFileByKeyWord(final String keyWord) {
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.contains(keyWord);
            }
        };
        File file = new File(Constant.DOWNLOAD_DIR);
        try {
            List<String> list = FileUtil.getFilePathsByFile(file, filenameFilter);
            for (int i = 0; i < list.size(); i++) {
                FileUtil.deleteFile(file + "/" + list.get(i));
                Log.e("appcenterpgfragment", file + "/" + list.get(i));
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), getContext().getString(R.string.deleteError), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes the row and its stored record in a way that depends on the type. For types 0, 1 and
     * 11 any exception is printed and the rest of that case is skipped. Type 0 removes both
     * download tasks, deletes matching files, deletes the database row and lowers the download
     * count.
     */
    private void deleteRecord(final int position) {
        switch (mType) {
            case 0:
                try {
                    // The adapter's item id is used as the download task id for the main file; the
                    // data file, when it has a URL, is removed by its own id.
                    int taskID = (int) mAppManageRvAdapter.getItemId(position);
                    OkDownloadService.intentRemove(getContext(), taskID);
                    if (!TextUtils.isEmpty(mAppManageRvAdapter.getItem(position).getDataUrl()))
                        OkDownloadService.intentRemove(getContext(), mAppManageRvAdapter.getItem(position).getDataDownloadId());
                    // The name becomes a file-name keyword: spaces turn into underscores, and dots
                    // and slashes are removed. For example, "My App 2.0/x" becomes "My_App_20x".
                    deleteFileByKeyWord(mAppManageRvAdapter.getItem(position).getName()
                            .replace(" ", "_").replace(".", "").replace("/", ""));
                    mDBHelper.deleteDownloading(mAppManageRvAdapter.getItem(position).getFileId(), mAppManageRvAdapter.getItem(position).getName());
                    // The item is read through the position before removeData, because removing
                    // shifts every later position down by one.
                    mAppManageRvAdapter.removeData(position);
                    // The count is never lowered below zero. It is posted as a sticky event, so
                    // subscribers that register later still receive the latest value.
                    if (Constant.DOWNLOADING_COUNT > 0)
                        Constant.DOWNLOADING_COUNT--;
                    EventBus.getDefault().postSticky(new DownloadCountEvent(Constant.DOWNLOADING_COUNT));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // The item is captured before removeData, so the file and database cleanup
                    // still refer to the removed row.
                    BaseItem item = mAppManageRvAdapter.getItem(position);
                    mAppManageRvAdapter.removeData(position);
                    if (!TextUtils.isEmpty(item.getName())) {
                        deleteFileByKeyWord(item.getName().replace(" ", "_").replace(".", ""));
                    }
                    mDBHelper.deleteDownloaded(item.getFileId(), item.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 11:
                try {
                    BaseItem item = mAppManageRvAdapter.getItem(position);
                    mAppManageRvAdapter.removeData(position);
                    // Books are deleted by their stored local path, not by a name keyword.
                    if (!TextUtils.isEmpty(item.getFileLocalPath()))
                        FileUtil.deleteFile(item.getFileLocalPath());
                    mDBHelper.deleteBookDownloaded(item.getFileId(), item.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // Update rows are not deleted. Their file id is recorded as ignored, and the row
                // leaves the current list.
                mDBHelper.insertIgnored(mAppManageRvAdapter.getItem(position).getFileId());
                mAppManageRvAdapter.removeData(position);
                break;
        }
    }

    /**
     * Returns null for rows that are not currently laid out. The cast assumes every row uses
     * SectionViewHolder.
     */
    private AppManageRvAdapter.SectionViewHolder findVhByPosition(int position) {
        return (AppManageRvAdapter.SectionViewHolder) mContentRv.findViewHolderForAdapterPosition(position);
    }

    /**
     * Shows the overlay and decides how to install. If the app is already installed, false is
     * emitted and the user is asked whether to install again. An item with a data package has that
     * package unzipped to its data path first, and true is emitted on success. An item without one
     * emits true at once. true goes straight to intentInstall.
     */
    private void installApps(final BaseItem baseItem) {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> e) throws Exception {

                if (ApkScanner.ifInstalled(getContext(), baseItem.getFileId())) {
                    e.onNext(false);
                } else {
                    if (!TextUtils.isEmpty(baseItem.getDataLocalPath())) {
                        Log.e("AppcenterPgFrmt", "found path start installing");
                        try {
                            // The path of the downloaded data archive comes from OkDownloadService
                            // for this item; the meaning of the 1 and null arguments is defined
                            // there.
                            String filePath = OkDownloadService.getDownloadPath(ClassUtil.baseItem2DownloadItem(baseItem), 1, null);
                            new UnZipUtil(filePath, baseItem.getDataPath(), new UnZipUtil.ZipListener() {
                                @Override
                                public void zipStart() {

                                }

                                @Override
                                public void zipSuccess() {
                                    e.onNext(true);
                                }

                                @Override
                                public void zipProgress(int progress) {
                                    // Each unzip step posts an InstallMessage, which renewPercent
                                    // turns into the percentage on the overlay.
                                    EventBus.getDefault().post(new InstallMessage(progress));
                                    if (progress == 100)
                                        e.onNext(true);
                                }

                                @Override
                                public void zipFail() {
                                    // A failed unzip completes without a value, which hides the
                                    // overlay in onComplete, and a short failure message is shown.
                                    e.onComplete();
                                    Snackbar.make(progressContainer, getString(R.string.fail), Snackbar.LENGTH_SHORT).show();
                                }
                            }).start();
                        } catch (Exception ex) {
                        }
                    } else {
                        Log.e(AppCenterPgFragment.class.getName(), "no data file");
                        e.onNext(true);
                    }
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Boolean notInstalled) {
                        if (progressContainer != null) {
                            progressContainer.setVisibility(View.GONE);
                        }
                        if (!notInstalled) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(getString(R.string.installedhint))
                                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            intentInstall(baseItem);
                                        }
                                    }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else {
                            intentInstall(baseItem);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        if (progressContainer != null) {
                            progressContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (progressContainer != null) {
                            progressContainer.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Opens the book file in an external app through a chooser. The MIME type follows the file
     * type, and an unlisted type leaves the intent without data. FLAG_ACTIVITY_NO_HISTORY keeps
     * the viewer out of the back stack. When no app can open the file, a toast names the file
     * type. A missing file does nothing.
     */
    private void openBookFile(final int position) {
        Log.e("AppcenterPgFragmet", "appcenter book" + mAppManageRvAdapter.getItem(position).getFileLocalPath());
        try {
            File file = new File(mAppManageRvAdapter.getItem(position).getFileLocalPath());
            if (file.exists()) {
                Intent openBook = new Intent(Intent.ACTION_VIEW);
                switch (mAppManageRvAdapter.getItem(position).getFileType()) {
                    case "epub":
                        openBook.setDataAndType(Uri.fromFile(file), "application/epub");
                        break;
                    case "m4b":
                        openBook.setDataAndType(Uri.fromFile(file), "audio/m4b");
                        break;
                    case "mp3":
                        openBook.setDataAndType(Uri.fromFile(file), "audio/mp3");
                        break;
                    case "pdf":
                        openBook.setDataAndType(Uri.fromFile(file), "application/pdf");
                        break;
                }
                openBook.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                Intent targetIntent = Intent.createChooser(openBook, "Open File");
                try {
                    startActivity(targetIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext()
                            , getString(R.string.open_book_app_not_support) + mAppManageRvAdapter.getItem(position).getFileType()
                            , Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getContext()
                    , getString(R.string.open_book_app_not_support) + mAppManageRvAdapter.getItem(position).getFileType()
                    , Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens a book inside this app. Epub files go to ReadActivity with the type and path as
     * extras, while m4b and mp3 open BookAudioFragment by file id. Any other type, an empty path
     * or a missing file does nothing.
     */
    private void openBookInLocal(int pos) {
        String path = mAppManageRvAdapter.getItem(pos).getFileLocalPath();
        if (!TextUtils.isEmpty(path)) {
            if (new File(path).exists()) {
                int fileType = -1;
                switch (mAppManageRvAdapter.getItem(pos).getFileType()) {
                    case "epub":
                        fileType = 0;
                        break;
                    case "m4b":
                        fileType = 1;
                        break;
                    case "mp3":
                        fileType = 2;
                        break;
                }
                switch (fileType) {
                    case 0:
                        Intent intent = new Intent(getActivity(), ReadActivity.class);
                        intent.putExtra("fileType", mAppManageRvAdapter.getItem(pos).getFileType());
                        intent.putExtra("filePath", path);
                        getActivity().startActivity(intent);
                        break;
                    case 1:
                        EventBus.getDefault().post(new StartBrotherEvent(BookAudioFragment.newInstance(mAppManageRvAdapter.getItem(pos).getFileId())));
                        break;
                    case 2:
                        EventBus.getDefault().post(new StartBrotherEvent(BookAudioFragment.newInstance(mAppManageRvAdapter.getItem(pos).getFileId())));
                        break;
                }
            }
        }
    }

    /**
     * Installs the app file at the item's local path. Without Constant.HAS_ROOT the regular
     * installer is used. With root, the root install is tried and the regular installer follows
     * only if it reports false. Both analytics events are sent whenever the file exists, whatever
     * the install outcome. A missing file shows a toast with the path.
     */
    private void intentInstall(BaseItem item) {
        try {
            String path = item.getFileLocalPath();
            Log.e("AppcenterpgFrmg", "install path : " + path);
            final File install = new File(path);
            if (install.exists()) {
                if (!Constant.HAS_ROOT) {
                    FileUtil.installApp(getContext().getApplicationContext(), install);
                } else {
                    FileUtil.installOnRootPhone(path)
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Boolean installed) {
                                    // fall back to the normal installer when the root install fails
                                    if (!installed)
                                        FileUtil.installApp(getContext().getApplicationContext(), install);
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
                sendFirebaseInstallEvent(item.getFileId());
                sendTencentInstallEvent(item.getFileId());
            } else {
                Toast.makeText(getContext()
                        , getString(R.string.cant_find_file_error) + path
                        , Toast.LENGTH_LONG)
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates the matching row for the statuses listed. Status -3 has no break, so a finished
     * download first schedules its row's removal and then also gets the normal row update. Other
     * statuses are ignored.
     */
    private void receiveDownloaderCallBack(ProgressEvent downloadEvent) {
        int position = mAppManageRvAdapter.findViewByFileId(downloadEvent.getAppId());
        switch (downloadEvent.getStatus()) {
            case -3:
                onDownloadComplete(downloadEvent);
            case -2:
            case -1:
            case 3:
            case 1:
                updateRecyclerView(position, downloadEvent);
                break;
        }
    }

    /**
     * Stores progress on the item and redraws the bar with a size-weighted total. For a zip event
     * with apk 30 MB, data 70 MB and apk progress 100 at data 50%: 100*30/100 + 50*70/100 = 30 +
     * 35 = 65. Each term uses integer division, so it is truncated separately.
     */
    private void updateRecyclerView(int position, ProgressEvent downloadEvent) {
        int totalProgress;
        BaseItem item = mAppManageRvAdapter.getItem(position);
        AppManageRvAdapter.SectionViewHolder vh = findVhByPosition(position);
        if (downloadEvent.getFileType().equals("zip")) {
            totalProgress = item.getProgress() * item.getApkTotalMb() / (item.getDataTotalMb() + item.getApkTotalMb())
                    + downloadEvent.getPercent() * item.getDataTotalMb() / (item.getDataTotalMb() + item.getApkTotalMb());
            mAppManageRvAdapter.getItem(position).setDataProgress(downloadEvent.getPercent());
            mAppManageRvAdapter.getItem(position).setDataStatus(downloadEvent.getStatus());
            mAppManageRvAdapter.getItem(position).setDataDownloadId(downloadEvent.getId());
            mAppManageRvAdapter.getItem(position).setDataSofarByte("Data: " + downloadEvent.getSofarSize());
            if (vh != null)
                vh.mAppCtrSectionView.setDataSofarByte("Data: " + downloadEvent.getSofarSize());
        } else {
            mAppManageRvAdapter.getItem(position).setFileDownloadId(downloadEvent.getId());
            // Without a data URL the total is simply the event's percent. With one, the stored
            // data progress and the apk percent are weighted by the two sizes.
            totalProgress = !TextUtils.isEmpty(mAppManageRvAdapter.getItem(position).getDataUrl())
                    ? item.getDataProgress() * item.getDataTotalMb() / (item.getDataTotalMb() + item.getApkTotalMb())
                    + downloadEvent.getPercent() * item.getApkTotalMb() / (item.getDataTotalMb() + item.getApkTotalMb())
                    : downloadEvent.getPercent();
            mAppManageRvAdapter.getItem(position).setProgress(downloadEvent.getPercent());
            mAppManageRvAdapter.getItem(position).setStatus(downloadEvent.getStatus());
            // Only "apk" events get the "Apk:" label; any other non-zip file type is labelled
            // "File:".
            if (downloadEvent.getFileType().equals("apk")) {
                mAppManageRvAdapter.getItem(position).setApkSofarByte(String.format("Apk: %s", downloadEvent.getSofarSize()));
                if (vh != null)
                    vh.mAppCtrSectionView.setApkSofarByte(String.format("Apk: %s", downloadEvent.getSofarSize()));
            } else {
                mAppManageRvAdapter.getItem(position).setApkSofarByte(String.format("File: %s", downloadEvent.getSofarSize()));
                if (vh != null)
                    vh.mAppCtrSectionView.setApkSofarByte(String.format("File: %s", downloadEvent.getSofarSize()));
            }
        }
        // findVhByPosition returns null for a row scrolled off screen, so view-holder updates in
        // this method are skipped then; the item keeps the values for the next bind.
        if (vh != null)
            vh.mAppCtrSectionView.setBarProgress(totalProgress, downloadEvent.getStatus());
    }

    /**
     * EventBus delivers progress on the main thread. Only the downloading list reacts, so other
     * tabs ignore these events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveProgress(ProgressEvent downloadEvent) {
        if (mType == 0)
            receiveDownloaderCallBack(downloadEvent);
    }

    /**
     * Shows the overlay for any progress below 100 and hides it at 100. For example, 42 sets the
     * text to the prepare hint, a blank line, then "42%".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void renewPercent(InstallMessage message) {
        if (progressContainer != null) {
            if ((progressContainer.getVisibility() == View.GONE || progressContainer.getVisibility() == View.INVISIBLE) && message.progress != 100) {
                progressContainer.setVisibility(View.VISIBLE);
            }
            if (message.progress != 100) {
                mProgressText.setText(getString(R.string.prepare_installation) + "\n \n" + message.progress + "%");


            } else {
                progressContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps the file type to a number: epub 1, pdf 2, mp3 3, m4b 4. An unknown type stays at -1,
     * and no event is logged for it.
     */
    private void sendFirebaseEvent(String filetype) {
        Bundle bundle = new Bundle();
        int type = -1;
        switch (filetype) {
            case "epub":
                type = 1;
                break;
            case "m4b":
                type = 4;
                break;
            case "mp3":
                type = 3;
                break;
            case "pdf":
                type = 2;
                break;
        }
        if (type > 0) {
            bundle.putInt("Media_Types_Book", type);
            AppApplication.getFirebaseAnalytics().logEvent("ACM_Read_Book", bundle);
        }
    }

    /**
     * An unknown file type still logs the event, with empty properties. Exceptions from the stats
     * call are ignored.
     */
    private void sendTencentBookEvent(String filetype) {
        Properties properties = new Properties();
        switch (filetype) {
            case "epub":
                properties.put("Media_Types_Book", "Epub");
                break;
            case "m4b":
                properties.put("Media_Types_Book", "M4b");
                break;
            case "mp3":
                properties.put("Media_Types_Book", "Mp3");
                break;
            case "pdf":
                properties.put("Media_Types_Book", "PDF");
                break;
        }
        try {
            StatService.trackCustomKVEvent(getContext(), "ACM_Read_Book", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Logs the install event with the app's file id under APP_ID.
     */
    private void sendFirebaseInstallEvent(String fileid) {
        Bundle bundle = new Bundle();
        bundle.putString("APP_ID", fileid);
        AppApplication.getFirebaseAnalytics().logEvent("ACM_Install_App", bundle);
    }

    private void sendTencentInstallEvent(String fileId) {
        try {
            Properties properties = new Properties();
            properties.put("APP_ID", fileId);
            StatService.trackCustomKVEvent(getContext(), "ACM_Install_App", properties);
        } catch (Exception e) {

        }
    }

    /**
     * Reloads the list each time the page becomes visible. Type 2 re-runs only the local
     * checkUpdates, not the server request. Type 3 rescans with the current filter, and the other
     * listed types reload from the database.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            switch (mType) {
                case 0:
                    initAdapterData();
                    break;
                case 1:
                    initAdapterData();
                    break;
                case 2:
                    checkUpdates();
                    break;
                case 3:
                    // mTypeSelectView exists only after onCreateView. A visibility hint that
                    // arrives before it is skipped.
                    if (mTypeSelectView != null)
                        fetchInstalledAppData(mTypeSelectView.isSelectOne());
                    break;
                case 11:
                    initAdapterData();
                    break;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reloads the database-backed list on every resume. For types 2 and 3 the loader emits an
     * empty list, which changes nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        initAdapterData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any ongoing package scan when the fragment is no longer visible.
        ApkScanner.stopScan();
    }

    /**
     * Tears down in order: the receiver is unregistered, ignoring errors such as it not being
     * registered; the database is closed; subscriptions are disposed; and the EventBus
     * registration is removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            try {
                getActivity().unregisterReceiver(mReceiver);
            } catch (Exception e) {

            }
        }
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

    /**
     * As an inner class, it reads this fragment's mType and mTypeSelectView directly.
     */
    public class AppBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the installed tab reacts. It rescans in the background and respects the
            // market-only selection.
            if (mType == 3 && (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                    || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)))
                fetchInstalledAppData(mTypeSelectView.isSelectOne());
        }
    }
}
