/*
 * Shows one of several app-store list screens, picked by an integer type given to newInstance:
 * downloads in progress (0), downloaded files ready to install (1), available updates (2),
 * installed apps (3), the wish list (4) and downloaded books (11). The views are built in code.
 * onCreateView wraps a RecyclerView in a SwipeRefreshLayout and adds extras for some types, and
 * setClickEvent gives the shared AppManageRvAdapter different row callbacks for each type. Data
 * loads run on RxJava io threads and hand their results to the adapter on the main thread; most
 * subscriptions are gathered in mCompositeDisposable and disposed in onDestroy. EventBus brings
 * download progress and unzip progress to the main thread, and a package broadcast receiver
 * refreshes the installed list. mType must be set before onCreateView, because nearly every branch
 * of setup, loading and clicking reads it.
 */
package net.telretec.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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

import hooks.Monolith;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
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
import net.telretec.listener.OnItemSelectedListener;
import net.telretec.model.BaseItem;
import net.telretec.model.HttpResult;
import net.telretec.model.LocalDBUpdateModel;
import net.telretec.service.DownloadService;
import net.telretec.service.UpdateConnection;
import net.telretec.util.ApkScanner;
import net.telretec.util.ClassUtil;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.FileUtil;
import net.telretec.util.UnZipUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.adapter.AppManageRvAdapter;
import net.telretec.views.dialogs.OptionDialog;
import net.telretec.views.view_parts.LoadingIndicator;
import net.telretec.views.view_parts.StorageProgressView;
import net.telretec.views.view_parts.TypeSelectView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single fragment class serves every list type. The type is fixed for the fragment's life, so
 * each instance keeps one adapter, one click setup and one loading path. Lifecycle callbacks
 * (onCreate, onCreateView, onResume, setUserVisibleHint, onDestroy) decide when loads start and
 * when helpers, receivers and subscriptions are released.
 */
public class AppCenterPgFragment extends SupportFragment {

    private RecyclerView mContentRv;
    private SwipeRefreshLayout refreshContainer;
    private RelativeLayout progressContainer;
    private RelativeLayout mainLayout;
    private TextView mProgressText;
    private DBHelper mDBHelper;
    private LocalAppDBHelper mLocalAppDBHelper;
    /**
     * Screen selector read throughout. The values handled are 0, 1, 2, 3, 4 and 11. newInstance
     * sets it for a fresh fragment, and onCreate restores it from saved state after recreation.
     */
    private int mType;
    private static final String TAG_TYPE = "ARGS_TYPE";
    /**
     * Collects the disposables of most Rx pipelines so onDestroy can cancel them together. After
     * dispose(), RxJava disposes anything added later at once, so a load started after onDestroy
     * delivers nothing.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private AppManageRvAdapter mAppManageRvAdapter;
    private static final String ARG_TAG_COLOR = "arg_color";
    private TypeSelectView mTypeSelectView;
    /**
     * Created once in onCreate, registered with the activity in initBroadcastReceiver and
     * unregistered in onDestroy.
     */
    private AppBroadcastReceiver mReceiver;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is written by onSaveInstanceState, so whenever a saved bundle exists it holds
        // the type. The value is unboxed from the Object that Bundle.get returns.
        if (savedInstanceState != null) {
            mType = (int) savedInstanceState.get(TAG_TYPE);
        }

        // EventBus throws if one subscriber registers twice, so this check keeps a repeated
        // onCreate on the same instance from failing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Each helper is built only when missing. onDestroy closes mDBHelper and sets it to null,
        // so a later onCreate opens a fresh one instead of reusing a closed helper.
        if (mDBHelper == null)
            mDBHelper = new DBHelper(getContext());

        if (mLocalAppDBHelper == null)
            mLocalAppDBHelper = new LocalAppDBHelper(getContext());

        if (mReceiver == null)
            mReceiver = new AppBroadcastReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A RelativeLayout root lets the install overlay (type 1) cover the list and the storage
        // bar (type 0) anchor to the bottom edge.
        mainLayout = new RelativeLayout(getContext());
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        // The overlay has to exist before initRvRefreshView runs, because that method adds
        // progressContainer to mainLayout for type 1.
        if (mType == 1)
            initOnInstallingView();

        // The receiver is registered for every type, but its onReceive acts only when the type is
        // 3.
        initBroadcastReceiver();
        initRvRefreshView();

        // Added after the refresh container so it sits at the bottom; initRvRefreshView gives the
        // list a 72dp bottom margin for type 0 to leave room for it.
        if (mType == 0)
            initStorageProgressView();

        return mainLayout;
    }

    /**
     * Builds the list, its swipe-to-refresh wrapper and the type-specific header, attaches the
     * click callbacks, starts the first local load and places everything in mainLayout.
     */
    private void initRvRefreshView() {
        refreshContainer = new SwipeRefreshLayout(getContext());

        LinearLayout vg = new LinearLayout(getContext());
        vg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        vg.setOrientation(LinearLayout.VERTICAL);

        // Pull-to-refresh depends on the type. Type 3 rescans installed apps with the current
        // filter. Type 2 asks the server for a newer search database; the update list is rechecked
        // only after that database is downloaded and unzipped. Every other type rereads the local
        // database.
        refreshContainer.setOnRefreshListener(() -> {
            if (mType == 3)
                fetchInstalledAppData(mTypeSelectView.isSelectOne());
            else if (mType == 2)
                sendDbCheckUpdateRequest();
            else
                initAdapterData();

            // The loads above are asynchronous, so the spinner is stopped at once rather than when
            // the data arrives.
            refreshContainer.setRefreshing(false);
        });

        mContentRv = new RecyclerView(getContext());
        // The adapter gets the type so its rows and buttons match this screen's callbacks.
        mAppManageRvAdapter = new AppManageRvAdapter(getContext(), mType);
        ((SimpleItemAnimator) mContentRv.getItemAnimator()).setSupportsChangeAnimations(false);

        // With change animations turned off just above and every duration at zero, the frequent
        // progress updates redraw rows in place rather than cross-fading them.
        mContentRv.getItemAnimator().setChangeDuration(0);
        mContentRv.getItemAnimator().setRemoveDuration(0);
        mContentRv.getItemAnimator().setAddDuration(0);

        mContentRv.setAdapter(mAppManageRvAdapter);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mContentRv.setLayoutManager(llm);

        // Callbacks must be attached after the adapter exists. The type 3 item click reads
        // mTypeSelectView, which is created just below, but only when a row is tapped.
        setClickEvent();
        // SwipeRefreshLayout takes a single scrolling child, so for type 3 the filter bar and list
        // are stacked in a vertical LinearLayout that becomes that child.
        if (mType == 3) {
            initOptionViewInInstalledType();
            vg.addView(mTypeSelectView);
            vg.addView(mContentRv);
            refreshContainer.addView(vg);
        } else {
            refreshContainer.addView(mContentRv);
        }

        // For types 2 and 3 initAdapterData matches no case and emits an empty list, which its
        // onNext skips. Those lists are filled by setUserVisibleHint or pull-to-refresh instead.
        initAdapterData();

        if (mType == 0) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // 72dp at the bottom is left free so the list does not run under the storage bar added
            // by initStorageProgressView.
            rl.bottomMargin = DpiUtil.dp2px(getContext(), 72);
            refreshContainer.setLayoutParams(rl);
        }

        mainLayout.addView(refreshContainer);

        // Added after the refresh container so the overlay draws above the list. It starts hidden,
        // and installApps and renewPercent switch it on and off.
        if (mType == 1) {
            mainLayout.addView(progressContainer);
            progressContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the storage usage bar pinned to the bottom of mainLayout; only the downloading type
     * calls this.
     */
    private void initStorageProgressView() {
        StorageProgressView storageProgressView = new StorageProgressView(getContext());
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        storageProgressView.setLayoutParams(rl);
        mainLayout.addView(storageProgressView);
    }

    /**
     * Two filter choices for the installed list. The first calls fetchInstalledAppData(true) to
     * limit the scan with the market check, and the second calls it with false to list everything.
     * isSelectOne is read elsewhere to repeat whichever filter is current.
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


    private void initOnInstallingView() {
        progressContainer = new RelativeLayout(getContext());
        progressContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        progressContainer.setBackgroundColor(Color.WHITE);
        // An alpha of 150 out of 255 leaves the list faintly visible behind the overlay.
        progressContainer.getBackground().setAlpha(150);
        // Being clickable makes the overlay take every tap while it is visible, so list buttons
        // cannot be pressed during an install.
        progressContainer.setClickable(true);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        LoadingIndicator loadingIndicator = new LoadingIndicator(getContext());
        loadingIndicator.buildFootLoading();
        loadingIndicator.setLayoutParams(rl);

        progressContainer.addView(loadingIndicator);

        mProgressText = new TextView(getContext());
        mProgressText.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorDGry));
        mProgressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mProgressText.setText(getContext().getString(R.string.installHint));
        mProgressText.setGravity(Gravity.CENTER);
        int padding = 20;
        mProgressText.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        rl1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl1.setMargins(0, 0, 0, DpiUtil.dp2px(getContext(), 100));
        mProgressText.setLayoutParams(rl1);
        progressContainer.addView(mProgressText);
    }

    /**
     * Rereads the local list each time the fragment resumes, so rows changed on other screens show
     * up. Types 2 and 3 load nothing here.
     */
    @Override
    public void onResume() {
        super.onResume();

        initAdapterData();
    }

    /**
     * Pagers call this as the page becomes visible; it is the main trigger for the update list (2)
     * and the installed list (3). The type 3 null check covers a hint that arrives before
     * onCreateView has built the filter bar. Type 4 has no case and loads only through
     * onCreateView, onResume or refresh.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser)
            switch (mType) {
                case 0:
                case 1:
                    initAdapterData();
                    break;
                case 2:
                    checkUpdates();
                    break;
                case 3:
                    if (mTypeSelectView != null)
                        fetchInstalledAppData(mTypeSelectView.isSelectOne());
                    break;
                case 11:
                    initAdapterData();
                    break;
            }

        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Reads the rows for types 4, 0, 1 and 11 from DBHelper on an io thread and passes them to the
     * adapter on the main thread. The list is emitted once and onComplete is never called. An
     * empty result leaves the adapter's current rows unchanged.
     */
    public void initAdapterData() {
        Observable.create((ObservableOnSubscribe<List<BaseItem>>) emitter -> {

            List<BaseItem> mDataTmp = new ArrayList<>();
            switch (mType) {
                case 4:
                    mDataTmp.clear();
                    mDataTmp.addAll(mDBHelper.getWishList());
                    break;
                case 0:
                    mDataTmp.clear();
                    // This case uses the list returned by the helper itself instead of copying it
                    // into the new list.
                    mDataTmp = mDBHelper.getDownloadingList();
                    break;
                case 1:
                    mDataTmp.clear();
                    mDataTmp.addAll(mDBHelper.getDownloadedList());
                    break;
                case 11:
                    mDataTmp.clear();
                    mDataTmp.addAll(mDBHelper.getBookDownloadedList());
                    break;
            }

            emitter.onNext(mDataTmp);

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BaseItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is kept so onDestroy can dispose it if the database
                        // read is still running.
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<BaseItem> items) {
                        if (items.size() > 0)
                            mAppManageRvAdapter.setData(items);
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
     * Builds the update list. It scans installed apps, drops those whose seller is marked ignored
     * in DBHelper, then looks each remaining one up in the local search database by seller and
     * installed version; every hit becomes a row. For example, 5 installed apps with 1 ignored
     * gives 4 lookups, and if 2 of them return an entry the adapter gets 2 rows.
     */
    private void checkUpdates() {
        Observable.create((ObservableOnSubscribe<List<BaseItem>>) e -> {
            List<BaseItem> scanedItems = new ArrayList<>();
            // Any failure while scanning or filtering is only printed, and whatever the list holds
            // at that point is still emitted, which may be empty.
            try {
                scanedItems.addAll(ApkScanner.scanLocalInstallAppList(getContext().getPackageManager()));
                PackageManager m = getContext().getPackageManager();
                if (m != null && scanedItems.size() > 0) {
                    Iterator<BaseItem> iterator = scanedItems.iterator();
                    BaseItem item;
                    // Removing through the iterator is needed, because calling remove on the list
                    // while looping over it would throw ConcurrentModificationException.
                    while (iterator.hasNext()) {
                        item = iterator.next();
                        if (mDBHelper.checkIfIgnored(item.getSeller()))
                            iterator.remove();
                    }
                }
            } catch (Exception x) {
                x.printStackTrace();
            }

            e.onNext(scanedItems);
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map((Function<List<BaseItem>, List<BaseItem>>) s -> {
                    List<BaseItem> availableUpdates = new ArrayList<>();
                    for (int i = 0; i < s.size(); i++) {
                        BaseItem searchItem = mLocalAppDBHelper.searchByKeyForUpdate(s.get(i).getSeller(), s.get(i).getVersion());
                        if (searchItem != null) {
                            // The installed app's icon is copied onto the search result so the row
                            // shows it.
                            searchItem.setIconDrawable(s.get(i).getIconDrawable());
                            availableUpdates.add(searchItem);
                        }
                    }
                    return availableUpdates;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BaseItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<BaseItem> s) {
                        // An empty result leaves the adapter's previous rows in place.
                        if (s.size() > 0)
                            mAppManageRvAdapter.setData(s);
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
     * Scans installed apps on an io thread. checkInMarket is passed straight to ApkScanner to
     * choose between the filtered and the full list. This subscription is not added to
     * mCompositeDisposable.
     */
    private void fetchInstalledAppData(boolean checkInMarket) {
        Observable.create((ObservableOnSubscribe<List<BaseItem>>) e -> e.onNext(ApkScanner.scanLocalInstallAppList(getActivity().getPackageManager(), checkInMarket)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BaseItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<BaseItem> baseItems) {
                        // A null result leaves the current rows as they are.
                        if (baseItems != null)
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
     * Asks the server for the latest search-database info; a response carrying data goes on to
     * checkAndUpdateLocalAppDB. Errors are ignored, so a failed request changes nothing.
     */
    private void sendDbCheckUpdateRequest() {
        HttpMethods.getSearchInstance().updateLocalSearchDB(new Observer<HttpResult<LocalDBUpdateModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(HttpResult<LocalDBUpdateModel> localDBUpdateModelHttpResult) {
                if (localDBUpdateModelHttpResult.getData() != null)
                    checkAndUpdateLocalAppDB(localDBUpdateModelHttpResult.getData());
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
     * Downloads a new search database only when the server timestamp is strictly greater than the
     * local version code and a database URL is given. For example, local 100 and server 120 starts
     * a download; server 100 or an empty URL does nothing. When the download completes,
     * unzipAndMoveDBtoApp runs.
     */
    private void checkAndUpdateLocalAppDB(LocalDBUpdateModel data) {
        if (mLocalAppDBHelper != null) {
            int localDbVersion = mLocalAppDBHelper.getDbVersionCode();
            if (data.getTimestamp() > localDbVersion && !TextUtils.isEmpty(data.getDb())) {
                UpdateConnection updateConnection = new UpdateConnection();
                updateConnection.updateDatabase(data.getDb())
                        .addProgressListener(new UpdateConnection.ProgressListener() {
                            @Override
                            public void onProgressChange(int progress) {
                            }

                            @Override
                            public void onStatusMessageUpdate(String message) {
                            }

                            @Override
                            public void onComplete() {
                                unzipAndMoveDBtoApp();
                            }
                        }).startUpdate();
            }
        }
    }

    /**
     * Unzips the downloaded database archive into the app's databases directory on an io thread.
     * Success triggers a fresh checkUpdates against the new data; failure is only emitted as false
     * and ignored.
     */
    private void unzipAndMoveDBtoApp() {
        Observable.create((ObservableOnSubscribe<Boolean>) e -> {
            String downloadLocation = SharedUtil.getString(getContext(), "net.telretec.global_setting", Constant.DOWNLOAD_DIR);
            // A separator is added only when the stored directory lacks a trailing slash:
            // "/sdcard/dl" and "/sdcard/dl/" both give "/sdcard/dl/ACMarket_DB_Update.zip".
            String filePath = !"/".equals(downloadLocation.substring(downloadLocation.length() - 1)) ? downloadLocation + "/ACMarket_DB_Update.zip" : downloadLocation + "ACMarket_DB_Update.zip";
            // The parent of getFilesDir is the app's private data directory, and its databases
            // subdirectory is where Android keeps SQLite files by default, so the archive contents
            // land beside the local search database.
            String destDir = getContext().getFilesDir().getParent() + "/databases/";
            UnZipUtil unZipUtil = new UnZipUtil(filePath, destDir, new UnZipUtil.ZipListener() {
                @Override
                public void zipStart() {
                    Log.e("SearchFragment", "unzip start");
                }

                @Override
                public void zipProgress(int progress) {

                }

                @Override
                public void zipSuccess() {
                    // The unzip result goes down the stream as true or false; only true causes the
                    // update list to be rebuilt.
                    e.onNext(true);
                }

                @Override
                public void zipFail() {
                   e.onNext(false);
                }
            });
            unZipUtil.start();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                // Runs the update comparison again, now against the newly installed search
                // database.
                if (aBoolean) {
                    checkUpdates();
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
     * Attaches the adapter callbacks for the current type. Type 4 gets none, so its rows only
     * display.
     */
    private void setClickEvent() {
        switch (mType) {
            case 3:
                mAppManageRvAdapter.setUnInstallListener((position, v, o) -> {
                    BaseItem item = mAppManageRvAdapter.getItem(position);
                    // The row's seller value is passed to the uninstall helper. The list itself is
                    // refreshed later by the package-removed broadcast, not here.
                    FileUtil.unInstallApp(getContext(), item.getSeller());
                });
                mAppManageRvAdapter.setOnItemClickListener((position, v, o) -> {
                    // Detail pages open only under the first filter (apps checked against the
                    // market); under the "all" filter a tap does nothing.
                    if (mTypeSelectView.isSelectOne()) {
                        EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(mAppManageRvAdapter.getItem(position).getSeller())));
                    }
                });
                break;
            case 0:
                //point type pause
                mAppManageRvAdapter.setDownloadPauseListener((position, v, o) -> {
                    // if exist data file
                    boolean hasData = mAppManageRvAdapter.getItem(position).getDataDownloadId() != 0 && mAppManageRvAdapter.getItem(position).getDataStatus() != -3;

                    // A row that is not laid out has no holder, so the tap is ignored.
                    if (findVhByPosition(position) != null) {
                        // The button flips on the row's running flag. A stopped row resumes the
                        // main file and then any data file and shows state 3; a running row pauses
                        // both and shows -2. These are two of the statuses
                        // receiveDownloaderCallBack passes to updateRecyclerView.
                        if (!findVhByPosition(position).mAppCtrSectionView.getIsRunning()) {
                            resumeDownload(position, false);
                            if (hasData)
                                resumeDownload(position, true);
                            findVhByPosition(position).mAppCtrSectionView.setBarProgress(3);

                        } else {
                            pauseDownload(position, false);
                            if (hasData)
                                pauseDownload(position, true);

                            findVhByPosition(position).mAppCtrSectionView.setBarProgress(-2);
                        }
                    }
                });

                // On the downloading list, tapping a row asks whether to remove the download.
                mAppManageRvAdapter.setOnItemClickListener((position, v, o) -> {
                    deleteViewByPosition(position);
                });

                break;
            case 1:
                //point type install
                mAppManageRvAdapter.setInstallClickListener((position, v, o) -> {
                    // Starts the install flow, which may first unzip a data file behind the
                    // progress overlay.
                    installApps(mAppManageRvAdapter.getItem(position));
                });

                mAppManageRvAdapter.setDeleteClickListener((position, v, o) -> {
                    // Asks for confirmation before deleting the downloaded record and its files.
                    deleteViewByPosition(position);
                });

                mAppManageRvAdapter.setOnItemClickListener((position, v, o) -> {
                    // Opens the detail page by the row's file id through the activity's fragment
                    // stack.
                    EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(mAppManageRvAdapter.getItem(position).getFileId())));
                });
                break;

            case 11:
                // Book rows can be deleted, opened with an external viewer, or tapped to open in
                // the app. Both opening paths log the file type to the two analytics services.
                mAppManageRvAdapter.setDeleteClickListener((positon, v, o) -> deleteViewByPosition(positon));

                mAppManageRvAdapter.setOpenBookListener((position, v, o) ->{
                    openBookFile(position);
                    sendFirebaseEvent(mAppManageRvAdapter.getItem(position).getFileType());
                    sendTencentBookEvent(mAppManageRvAdapter.getItem(position).getFileType());
                });

                mAppManageRvAdapter.setOnItemClickListener((position,v, o) ->{
                    openBookInLocal(position);
                    sendFirebaseEvent(mAppManageRvAdapter.getItem(position).getFileType());
                    sendTencentBookEvent(mAppManageRvAdapter.getItem(position).getFileType());
                });
                break;
            case 2:
                mAppManageRvAdapter.setUpdateClickListener((position, v, o) -> {
                    Log.e("appcenterfrgment", "update Listenter: *** " + mAppManageRvAdapter.getItem(position).getFileId());
                    // The numeric code, the row's file id and the trailing 2 are posted for
                    // whichever subscriber handles OnViewPressed; nothing in this fragment acts on
                    // them.
                    EventBus.getDefault().post(new OnViewPressed(11007, mAppManageRvAdapter.getItem(position).getFileId(), 2));
                });

                mAppManageRvAdapter.setIgnoreClickListener((position, v, o) -> {
                    // The ignore button opens a three-choice dialog rather than ignoring the app
                    // at once.
                    popOptionDialog(position);
                });
                break;
        }
    }

    private void openBookFile(int position) {
        Log.e("AppcenterPgFragmet","appcenter book"+ mAppManageRvAdapter.getItem(position).getFileLocalPath());
        try {
            File file = new File(mAppManageRvAdapter.getItem(position).getFileLocalPath());
           if (file.exists()) {
               Intent target = new Intent(Intent.ACTION_VIEW);
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                   Uri uri = FileProvider.getUriForFile(getContext(), getActivity().getPackageName() + ".share", file);
                   target.setData(uri);
                   target.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                   startActivity(target);
               } else {
                   String bookType = "";
                   int key = -1;
                   // The file type is mapped to a key and the key to a MIME type. For example,
                   // "cbz" gives key 4 and "application/cbr+cbz". A type not listed keeps key -1
                   // and matches no MIME case.
                   switch (mAppManageRvAdapter.getItem(position).getFileType()) {
                       case "epub":
                           key = 0;
                           break;
                       case "m4b":
                           key = 1;
                           break;
                       case "pdf":
                           key = 2;
                           break;
                       case "mp3":
                           key = 3;
                           break;
                       case "cbr":
                       case "cbz":
                           key = 4;
                           break;
                   }
                   switch (key) {
                       case 0:
                           bookType = "application/epub";
                           break;
                       case 1:
                           bookType = "audio/m4b";
                           break;
                       case 2:
                           bookType = "application/pdf";
                           break;
                       case 3:
                           bookType = "audio/mp3";
                           break;
                       case 4:
                           bookType = "application/cbr+cbz";
                           break;
                   }
                   target.setDataAndType(Uri.fromFile(file), bookType);
                   Intent intent = Intent.createChooser(target, "Open File");
                   // NEW_TASK lets the chooser start as its own task.
                   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   startActivity(intent);
               }
           }
        }catch (Exception e){
            Toast.makeText(getContext(),getString(R.string.error)+mAppManageRvAdapter.getItem(position).getFileType(),Toast.LENGTH_LONG).show();
            Log.e("appcenter",e.getMessage());
        }
    }

    /**
     * Opens a book inside the app: epub files go to ReadActivity with the type and path as extras,
     * and m4b or mp3 files open the audio fragment by file id. Other types, an empty path or a
     * missing file do nothing.
     */
    private void openBookInLocal(int position) {
        String path = mAppManageRvAdapter.getItem(position).getFileLocalPath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                switch (mAppManageRvAdapter.getItem(position).getFileType()) {
                    case "epub":
                        Intent intent = new Intent(getActivity(), ReadActivity.class);
                        intent.putExtra("fileType", mAppManageRvAdapter.getItem(position).getFileType());
                        intent.putExtra("filePath", path);
                        getActivity().startActivity(intent);
                        break;
                    case "m4b":
                    case "mp3":
                        EventBus.getDefault().post(new StartBrotherEvent(BookAudioFragment.newInstance(mAppManageRvAdapter.getItem(position).getFileId())));
                        break;
                }
            }
        }
    }

    /**
     * Logs a read event whose number depends on the file type, from 1 for epub to 5 for comics.
     * Unlisted types keep -1 and send nothing. The numbering here differs from the keys used in
     * openBookFile.
     */
    private void sendFirebaseEvent(String fileType) {
        Bundle bundle = new Bundle();
        int key = -1;
        switch (fileType) {
            case "epub":
                key = 1;
                break;
            case "pdf":
                key = 2;
                break;
            case "mp3":
                key = 3;
                break;
            case "m4b":
                key = 4;
                break;
            case "cbz":
            case "cbr":
                key = 5;
                break;
        }
        if (key > 0) {
            bundle.putInt("Media_Types_Book", key);
            AppApplication.getFirebaseAnalytics().logEvent("ACM_Read_Book", bundle);
        }
    }

    /**
     * Sends the same read event to the second analytics library with a type label. Unlisted types
     * still send the event with empty properties. Failures are swallowed so tracking cannot break
     * the open action.
     */
    private void sendTencentBookEvent(String fileType) {
        Properties properties = new Properties();
        switch (fileType) {
            case "epub":
                properties.put("Media_Types_Book", "Epub");
                break;
            case "pdf":
                properties.put("Media_Types_Book", "PDF");
                break;
            case "mp3":
                properties.put("Media_Types_Book", "Mp3");
                break;
            case "m4b":
                properties.put("Media_Types_Book", "M4b");
                break;
            case "cbz":
            case "cbr":
                properties.put("Media_Types_Book", "Manga");
                break;
        }
        try {
            StatService.trackCustomKVEvent(getContext(), "ACM_Read_Book", properties);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Records an install with the app id; intentInstall calls it once the installer has been
     * started, not after the install finishes.
     */
    private void sendFirebaseInstallEvent(String appId) {
        Bundle bundle = new Bundle();
        bundle.putString("APP_ID", appId);
        AppApplication.getFirebaseAnalytics().logEvent("ACM_Install_App", bundle);
    }

    /**
     * Same install event for the second analytics library; any exception is swallowed.
     */
    private void sendTencentInstallEvent(String appId) {
        try {
            Properties properties = new Properties();
            properties.put("APP_ID", appId);
            StatService.trackCustomKVEvent(getContext(), "ACM_Install_App", properties);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * When a download reports completion, its finished record is looked up on an io thread. If one
     * is found with a name, the row is removed from the downloading list on the main thread.
     * Nothing is emitted when no record exists, so the row then stays.
     */
    private void onDownloadComplete(ProgressEvent event) {
        Disposable disposable = Observable.create((ObservableOnSubscribe<BaseItem>) e -> {
            BaseItem downlederedItem = null;
            // apk and zip files belong to app records; every other file type is looked up in the
            // book table.
            if (event.getFileType().equals("apk") || event.getFileType().equals("zip"))
                downlederedItem = mDBHelper.findDownloadedByAppId(event.getAppId());
            else
                downlederedItem = mDBHelper.findDownloadedByBookId(event.getAppId());
            if (downlederedItem != null)
                e.onNext(downlederedItem);
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    if (!TextUtils.isEmpty(item.getName())) {
                        try {
                            // A failed lookup or removal is ignored, for example when the row has
                            // already gone.
                            int downPo = mAppManageRvAdapter.findViewByFileId(event.getAppId());
                            mAppManageRvAdapter.removeData(downPo);
                        } catch (Exception e) {
                            //ignore
                        }
                    }

                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Download progress arrives on the main thread for every fragment, but only the downloading
     * list uses it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveProgress(ProgressEvent event) {
        if (mType == 0) {
            receiveDownloaderCallBack(event);
        }
    }

    /**
     * Shows the install overlay while unzip progress is below 100 and hides it at 100. For
     * example, progress 40 shows the preparing text, a blank line and "40%".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void renewPercent(InstallMessage event) {
        if (progressContainer != null) {
            if ((progressContainer.getVisibility() == View.GONE || progressContainer.getVisibility() == View.INVISIBLE) && event.progress != 100) {
                progressContainer.setVisibility(View.VISIBLE);
            }
            if (event.progress != 100) {
                mProgressText.setText(getString(R.string.prepare_installation) + "\n" + " " + "\n" + event.progress + "%");
            } else {
                progressContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Confirms a removal; only the OK button reaches deleteRecord, and Cancel just closes the
     * dialog.
     */
    private void deleteViewByPosition(int position) {
        new AlertDialog.Builder(getContext()).setTitle("")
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
                }).create().show();
    }

    /**
     * Removes a row in the way its type needs: cancel downloads and delete files (0), delete files
     * and record (1), delete the book file and record (11), or add the app to the ignored table
     * (2).
     */
    private void deleteRecord(int pos) {
        //delete record
        switch (mType) {
            case 0:
                try {
                    // The adapter's item id is used as the download id for the main file; a row
                    // with a data URL also cancels its separate data download.
                    int id = (int) mAppManageRvAdapter.getItemId(pos);
                    DownloadService.intentRemove(getContext(), id);
                    if (!TextUtils.isEmpty(mAppManageRvAdapter.getItem(pos).getDataUrl())) {
                        DownloadService.intentRemove(getContext(), mAppManageRvAdapter.getItem(pos).getDataDownloadId());
                    }
                    // The display name becomes a file-name keyword by turning spaces into
                    // underscores and dropping dots and slashes: "My App v1.2/x" gives
                    // "My_App_v12x". Each file in the download folder whose name contains it is
                    // deleted.
                    deleteFileByKeyWord(mAppManageRvAdapter.getItem(pos).getName()
                            .replace(" ", "_")
                            .replace(".", "")
                            .replace("/",""));

                    mDBHelper.deleteDownloading(mAppManageRvAdapter.getItem(pos).getFileId()
                            , mAppManageRvAdapter.getItem(pos).getName());
                    mAppManageRvAdapter.removeData(pos);
                    // The shared counter is kept from going below zero, and the sticky post lets
                    // subscribers that register later still get the latest count.
                    if(Constant.DOWNLOADING_COUNT>0)
                        Constant.DOWNLOADING_COUNT--;
                    EventBus.getDefault().postSticky(new DownloadCountEvent(Constant.DOWNLOADING_COUNT));
                } catch (Exception e) {
                    Monolith.throwablePrintStackTrace(e);
                }
                break;
            case 1:
                try {
                    // The item is read before removeData, because after removal the same position
                    // holds the next row.
                    BaseItem item = mAppManageRvAdapter.getItem(pos);
                    mAppManageRvAdapter.removeData(pos);
                    if (!TextUtils.isEmpty(item.getName()))
                        deleteFileByKeyWord(item.getName().replace(" ", "_").replace(".", ""));
                    mDBHelper.deleteDownloaded(item.getFileId(), item.getName());
                } catch (Exception e) {
                    Monolith.throwablePrintStackTrace(e);
                }

                break;
            case 11:
                try {
                    BaseItem item = mAppManageRvAdapter.getItem(pos);
                    mAppManageRvAdapter.removeData(pos);
                    // Books are deleted by their stored path rather than by keyword.
                    if (!TextUtils.isEmpty(item.getFileLocalPath()))
                        FileUtil.deleteFile(item.getFileLocalPath());
                    mDBHelper.deleteBookDownloaded(item.getFileId(), item.getName());
                } catch (Exception e) {
                    Monolith.throwablePrintStackTrace(e);
                }
                break;
            case 2:
                // An "ignored" row is only recorded and removed from view. checkUpdates reads the
                // ignored table on its next run.
                mDBHelper.insertIgnored(mAppManageRvAdapter.getItem(pos).getFileId());
                mAppManageRvAdapter.removeData(pos);
                break;
        }
    }

    /**
     * Deletes every file in Constant.DOWNLOAD_DIR whose name contains key. The match is by
     * substring, so a short key can match several files.
     */
    private void deleteFileByKeyWord(String key) {
        FilenameFilter fileNameFilter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                if (name.contains(key)) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        File home = new File(Constant.DOWNLOAD_DIR);
        try {
            List<String> list = FileUtil.getFilePathsByFile(home, fileNameFilter);
            for (int i = 0; i < list.size(); i++) {
                FileUtil.deleteFile(home + "/" + list.get(i));
                Log.e("appcenterpgfragment", home + "/" + list.get(i));
            }

        } catch (Exception e) {
            Toast.makeText(getContext(), getContext().getString(R.string.deleteError), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gives three choices for an update row: open its detail page, ignore the app through
     * deleteRecord's type 2 branch, or cancel. Tapping outside also closes it.
     */
    private void popOptionDialog(int position) {
        OptionDialog builder = new OptionDialog(getContext());
        builder.addOption(getContext().getString(R.string.check_app_detail), new OptionDialog.SelectListener() {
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
        builder.setCanceledOnTouchOutside(true);
        builder.show();
    }

    private void receiveDownloaderCallBack(ProgressEvent event) {
        int position = mAppManageRvAdapter.findViewByFileId(event.getAppId());
        // a download started while this list is open has no row yet: the list is read again
        if (!event.getAppId().equals(mAppManageRvAdapter.getItem(position).getFileId())) {
            initAdapterData();
            return;
        }
        // Statuses 1, 3, -2 and -1 only refresh the row. -3 also starts the lookup that removes a
        // finished download, and any other status is ignored.
        switch (event.getStatus()) {
            case 1:
            case 3:
            case -2:
            case -1:
                updateRecyclerView(position, event);
                break;
            case -3:
                onDownloadComplete(event);
                updateRecyclerView(position, event);
                break;
        }
    }

    /**
     * Stores the event's values on the row's item and redraws the row's bar if it is visible.
     * Worked example: apk 30 MB at 50 percent, data 70 MB, and a zip event at 20 percent gives
     * 50*30/100 + 20*70/100 = 15 + 14 = 29. Each term is truncated by integer division.
     */
    private void updateRecyclerView(int position, ProgressEvent event) {
        BaseItem mItem = mAppManageRvAdapter.getItem(position);
        int total = 0;
        // overall progress weights apk and data progress by their sizes
        if (event.getFileType().equals("zip")) {
            total = (mItem.getProgress() * mItem.getApkTotalMb() / (mItem.getDataTotalMb() + mItem.getApkTotalMb()))
                    + (event.getPercent() * mItem.getDataTotalMb() / (mItem.getDataTotalMb() + mItem.getApkTotalMb()));
            // The data progress is kept on the item so later apk events can use it in their own
            // weighted sum.
            mAppManageRvAdapter.getItem(position).setDataProgress(event.getPercent());
            mAppManageRvAdapter.getItem(position).setDataStatus(event.getStatus());
            mAppManageRvAdapter.getItem(position).setDataDownloadId(event.getId());
            mAppManageRvAdapter.getItem(position).setDataSofarByte("Data: " + event.getSofarSize());
            if (findVhByPosition(position) != null)
                findVhByPosition(position).mAppCtrSectionView.setDataSofarByte("Data: " + event.getSofarSize());

        } else {
            // This branch covers every file type except zip. Without a data URL the bar simply
            // follows the event percent.
            mAppManageRvAdapter.getItem(position).setFileDownloadId(event.getId());
            if (!TextUtils.isEmpty(mAppManageRvAdapter.getItem(position).getDataUrl())) {
                total = (mItem.getDataProgress() * mItem.getDataTotalMb() / (mItem.getDataTotalMb() + mItem.getApkTotalMb()))
                        + (event.getPercent() * mItem.getApkTotalMb() / (mItem.getDataTotalMb() + mItem.getApkTotalMb()));
            } else {
                total = event.getPercent();
            }

            mAppManageRvAdapter.getItem(position).setProgress(event.getPercent());
            mAppManageRvAdapter.getItem(position).setStatus(event.getStatus());
            // The size label reads "Apk:" for apk files and "File:" for any other file type.
            if (event.getFileType().equals("apk")) {
                mAppManageRvAdapter.getItem(position).setApkSofarByte(String.format("Apk: %s", event.getSofarSize()));
                if (findVhByPosition(position) != null)
                    findVhByPosition(position).mAppCtrSectionView.setApkSofarByte(String.format("Apk: %s", event.getSofarSize()));
            } else {
                mAppManageRvAdapter.getItem(position).setApkSofarByte(String.format("File: %s", event.getSofarSize()));
                if (findVhByPosition(position) != null)
                    findVhByPosition(position).mAppCtrSectionView.setApkSofarByte(String.format("File: %s", event.getSofarSize()));
            }
        }

        // Only a visible row is redrawn; the values stored on the item are used when the row is
        // bound again after scrolling back.
        if (findVhByPosition(position) != null)
            findVhByPosition(position).mAppCtrSectionView.setBarProgress(total, event.getStatus());
    }

    /**
     * Hands the row's item to DownloadService to resume and clears the row's status text; a
     * missing item shows the failure text. The shared download counter is decremented on each
     * resume call.
     */
    private void resumeDownload(int position, boolean data) {
        BaseItem item = mAppManageRvAdapter.getItem(position);
        if (item != null) {
            --Constant.DOWNLOADING_COUNT;
            DownloadService.intentResume(getContext(), ClassUtil.baseItem2DownloadItem(item));
            findVhByPosition(position).mAppCtrSectionView.setStatusText(null);
        } else {
            findVhByPosition(position).mAppCtrSectionView.setStatusText(getContext().getString(R.string.failed));
        }
    }

    /**
     * Pauses either the data download (data true) or the main file by its own download id. A part
     * already at -3 is left alone, and -2 is stored on the item before the service reports back.
     */
    private void pauseDownload(int position, boolean data) {

        BaseItem item = mAppManageRvAdapter.getItem(position);
        if (data) {
            if (item.getDataStatus() != -3) {
                DownloadService.intentPause(getContext(), item.getDataDownloadId());
                mAppManageRvAdapter.getItem(position).setDataStatus(-2);
            }
        } else {
            if (item.getStatus() != -3) {
                DownloadService.intentPause(getContext(), mAppManageRvAdapter.getItem(position).getFileDownloadId());
                mAppManageRvAdapter.getItem(position).setStatus(-2);
            }
        }
    }

    /**
     * Returns null when the row at that position is not currently laid out; callers check for this
     * before touching the view.
     */
    private AppManageRvAdapter.SectionViewHolder findVhByPosition(int position) {
        return ((AppManageRvAdapter.SectionViewHolder) mContentRv.findViewHolderForAdapterPosition(position));

    }

    /**
     * Installs a downloaded app. If the app is not installed and has a data file, that file is
     * unzipped to its data path while InstallMessage events drive the overlay text, and the
     * installer starts afterwards. With no data file it installs at once. If the app is already
     * installed, a dialog asks before reinstalling. A failed unzip completes the stream, which
     * hides the overlay, and shows a snackbar.
     */
    private void installApps(BaseItem item) {
        if (progressContainer != null)
            progressContainer.setVisibility(View.VISIBLE);
        // subscribeOn runs this emitter on the main thread, including the installed-app check and
        // the start of the unzip.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // true makes the stream emit false, which leads to the reinstall question instead of a
            // direct install.
            boolean isInstalled = ApkScanner.ifInstalled(getContext(), item.getFileId());
            if (!isInstalled) {
                if (!TextUtils.isEmpty(item.getDataLocalPath())) {
                    Log.e("AppcenterPgFrmt", "found path start installing");
                    try {
                        String targetPath = DownloadService.getDownloadPath(ClassUtil.baseItem2DownloadItem(item), 1, null);
                        UnZipUtil unzip = new UnZipUtil(targetPath, item.getDataPath(), new UnZipUtil.ZipListener() {
                            @Override
                            public void zipStart() {
                            }

                            @Override
                            public void zipProgress(int progress) {
                                EventBus.getDefault().post(new InstallMessage(progress));
                                if (progress == 100) {
                                    emitter.onNext(true);
                                }
                            }

                            @Override
                            public void zipSuccess() {
                                emitter.onNext(true);
                            }

                            @Override
                            public void zipFail() {
                                emitter.onComplete();
                                if (getContext() != null) {
                                    Snackbar.make(progressContainer, getString(R.string.fail), Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        });
                        unzip.start();
                    } catch (Exception x) {

                    }
                } else {
                    Log.e(AppCenterPgFragment.class.getName(), "no data file");
                    emitter.onNext(true);
                }
            } else {
                emitter.onNext(false);
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (progressContainer != null)
                            progressContainer.setVisibility(View.GONE);
                        // false means the app is already installed, so the user is asked before
                        // the installer is opened again.
                        if (!aBoolean) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(getString(R.string.installedhint))
                                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            intentInstall(item);
                                        }
                                    }).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                        } else {
                            intentInstall(item);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                        if (progressContainer != null)
                            progressContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        if (progressContainer != null)
                            progressContainer.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Opens the installer for the item's local file. On a rooted device with silent install turned
     * on in settings, a silent install is tried first, and a false result falls back to the normal
     * installer. Analytics are sent once an installer has been started. A missing file shows a
     * toast with its path.
     */
    private void intentInstall(BaseItem item) {
        try {
            String targetPath = item.getFileLocalPath();
            Log.e("AppcenterpgFrmg", "install path : " + targetPath);
            File installFile = new File(targetPath);
            if (installFile.exists()) {
                if (Constant.HAS_ROOT && SharedUtil.getBoolean(getContext(), "KEY_AUTO_INSTALL_SILENT", false)) {
                    FileUtil.installOnRootPhone(targetPath).subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Boolean aBoolean) {
                            if (!aBoolean) {
                                FileUtil.installApp(getContext().getApplicationContext(), installFile);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else
                    FileUtil.installApp(getContext(), installFile);

                sendFirebaseInstallEvent(item.getFileId());
                sendTencentInstallEvent(item.getFileId());
            } else {
                Toast.makeText(getContext(), getString(R.string.cant_find_file_error) + targetPath, Toast.LENGTH_LONG).show();
            }

        } catch (Exception ex) {
            Monolith.throwablePrintStackTrace(ex);
        }

    }

    /**
     * Stores the type in the arguments and also sets the field directly. onCreate restores only
     * from saved state, never from the arguments, so this assignment is what gives a new fragment
     * its type.
     */
    public static AppCenterPgFragment newInstance(int mType) {
        Bundle args = new Bundle();
        args.putInt(TAG_TYPE, mType);
        AppCenterPgFragment fragment = new AppCenterPgFragment();
        fragment.setArguments(args);
        fragment.mType = mType;
        return fragment;
    }


    /**
     * Moves focus to the first visible row before saving and stores the type so onCreate can
     * restore it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mContentRv.getLayoutManager().getChildAt(0) != null) {
            mContentRv.getLayoutManager().getChildAt(0).setFocusable(true);
            mContentRv.getLayoutManager().getChildAt(0).setFocusableInTouchMode(true);
            mContentRv.getLayoutManager().getChildAt(0).requestFocus();
        }
        outState.putInt(TAG_TYPE, mType);
    }

    /**
     * Releases what onCreate and onCreateView acquired: the package receiver (errors ignored, for
     * example when it was never registered), the database helper, all collected subscriptions and
     * the EventBus registration.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null)
            try {
                getActivity().unregisterReceiver(mReceiver);
            } catch (Exception e) {
                //ignore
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
     * Stops any running app scan when the fragment is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        ApkScanner.stopScan();
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    /**
     * Listens for app installs and removals. Package broadcasts carry package: URIs, so without
     * the "package" data scheme the filter would match none of them. Registration is skipped when
     * the fragment has no activity.
     */
    private void initBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addDataScheme("package");
        if (getActivity() != null)
            getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Inner class, so it reads the enclosing fragment's type and filter bar. On a type 3 screen
     * each package add or remove triggers a rescan with the current filter.
     */
    public class AppBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mType == 3) {
                String action = intent.getAction();
                if (action.equals("android.intent.action.PACKAGE_ADDED")
                        || action.equals("android.intent.action.PACKAGE_REMOVED")) {
                    fetchInstalledAppData(mTypeSelectView.isSelectOne());
                }
            }

        }
    }
}
