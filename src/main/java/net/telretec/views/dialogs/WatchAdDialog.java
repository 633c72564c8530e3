/*
 * Shows a dialog that puts a rewarded video ad in front of a download, along with a grid of
 * recommended apps the user can pick to download too. The static watchAd methods skip the dialog
 * and run the completion callback at once when the install gate is off, when the appid equals the
 * app's own package, or when the same action was already logged today. show() fetches
 * recommendations on an IO thread and filters them. It then fills the grid on the main thread.
 * Confirm leads to loadAd, which races ad loading against a 30-second timer. The canceled flag,
 * guarded by the dialog's monitor, lets only one of the timer and the load-success path act.
 */
package net.telretec.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.PinkiePie;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.adhub.UnitedAdHub;
import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.callback.UnitedAdShowCallback;
import net.telretec.database.DBHelper;
import net.telretec.event.OnViewPressed;
import net.telretec.model.BaseItem;
import net.telretec.model.HitchhikingResponse;
import net.telretec.model.RecommendedAppData;
import net.telretec.util.AnalyticsAgent;
import net.telretec.util.AppUtil;
import net.telretec.util.ClassUtil;
import net.telretec.util.Constant;
import net.telretec.util.DownloadEventLog;
import net.telretec.views.adapter.HitchhikingRecyclerAdapter;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;

/**
 * The dialog is built only through watchAd. Any path that finishes goes through callback(), and
 * closing with the close button dismisses without running the completion callback.
 */
public class WatchAdDialog extends Dialog {

    /**
     * Values of the type argument; callback() and watchAd use them to build the "download:" or
     * "install:" log key.
     */
    public static final int TYPE_DOWNLOAD = 0;
    public static final int TYPE_INSTALL = 1;

    private final int type;

    private boolean isGame;
    private String appid;
    /**
     * Ad placement handed to the ad hub: 1 for TYPE_DOWNLOAD, 3 for any other type.
     */
    private final int placementType;
    private Runnable onCompleteCallback;
    private HitchhikingRecyclerAdapter hitchhikingRecyclerAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Set once, by whichever of the 30-second timer or the ad-load success callback reaches it
     * first; read and written only inside synchronized (WatchAdDialog.this).
     */
    private boolean canceled;
    private View recommendedLayout;

    /**
     * isGame is true only when the category lowercased equals "games", so "Games" gives true and
     * null or "Apps" give false.
     */
    private WatchAdDialog(@NonNull Context context, int type, String appid, Runnable onCompleteCallback, String category) {
        this(context, type, appid, onCompleteCallback, category != null && category.toLowerCase().contentEquals("games"));
    }

    private WatchAdDialog(@NonNull Context context, int type, String appid, Runnable onCompleteCallback, boolean isGame) {
        super(context);
        this.type = type;

        this.isGame = isGame;
        this.appid = appid;

        placementType = type == TYPE_DOWNLOAD ? 1 : 3;

        this.onCompleteCallback = onCompleteCallback;
        hitchhikingRecyclerAdapter = new HitchhikingRecyclerAdapter();
        // The layout must be set before initViews, because initViews looks up its views with
        // findViewById.
        setContentView(R.layout.dialog_watch_ad);
        initViews();
    }

    /**
     * Records the action in today's log, dismisses, runs the completion callback and queues
     * downloads for the recommended apps the user selected.
     */
    private void callback() {
        // Returns early when the dialog is not showing, so a later trigger such as the timer
        // firing after dismissal does not log, dismiss or run the callback again.
        if (!isShowing()) {
            return;
        }
        // Same key that watchAd checks with isExistsAtToday, e.g. "download:" + appid, so once
        // logged here the dialog is skipped for that app for the rest of the day.
        String key = (type == TYPE_INSTALL ? "install:" : "download:") + appid;
        DownloadEventLog.getInstance().put(key);
        dismiss();
        // The completion callback runs 200 ms after dismiss() rather than inline.
        AppApplication.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onCompleteCallback != null) {
                    onCompleteCallback.run();
                }
            }
        }, 200);
        // Reports the whole recommended list held by the adapter, not only the selected items; the
        // result is ignored.
        HttpMethods.getInstanceV3().appHitchhikingInstallActionCount("hitchhiking", hitchhikingRecyclerAdapter.getData(), new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // Each selected app gets its own delayed post, staggered by 100 ms: items 0, 1 and 2 run
        // at 300, 400 and 500 ms.
        List<RecommendedAppData> recommendedAppDataStack = hitchhikingRecyclerAdapter.getSelectedData();
        for (int i = 0 ; i < recommendedAppDataStack.size() ; i++) {
            final int finalI = i;
            AppApplication.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An exception from one item is printed and swallowed inside its own runnable,
                    // so it does not reach the handler.
                    try {
                        RecommendedAppData recommendedAppData = recommendedAppDataStack.get(finalI);
                        EventBus.getDefault().post(new OnViewPressed(16000, ClassUtil.recommendedAppData2DownloadItem(recommendedAppData), true));
                        AnalyticsAgent.onEvent(getContext(), "ACM_HITCHHIKING",
                                new AnalyticsAgent.Param("APPID", recommendedAppData.getAppid()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 300 + i * 100);
        }
    }

    /**
     * The close button only dismisses; the confirm button starts loadAd, and the label text
     * follows type.
     */
    private void initViews() {
        loadingDialog = new LoadingDialog(getContext());
        recommendedLayout = findViewById(R.id.layout_dialog_watch_ad_recommended);
        findViewById(R.id.view_dialog_watch_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.layout_dialog_watch_ad_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAd();
            }
        });
        ((TextView)findViewById(R.id.text_dialog_watch_ad)).setText(getContext().getString(type == TYPE_DOWNLOAD ?  R.string.free_download : R.string.free_install));
    }

    /**
     * For TYPE_INSTALL, finishes at once with no ad. Otherwise a 30-second timer guarantees the
     * dialog finishes even if the ad never loads.
     */
    private void loadAd() {
        if (type == TYPE_INSTALL) {
            callback();
            return;
        }
        // Runs on the Timer's background thread. It calls callback() only if the load-success path
        // has not already claimed canceled.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (WatchAdDialog.this) {
                    if (!canceled) {
                        canceled = true;
                        callback();
                    }
                }
                // Any exception from dismissing the loading dialog here is ignored.
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }, 30000L);
        if (UnitedAdHub.getInstance().isRewardedVideoAdReady(placementType)) {
            PinkiePie.DianePie();
        } else {
            // show(false) is called before the load so the loading dialog covers the wait.
            loadingDialog.show(false);
            UnitedAdHub.getInstance().loadRewardedVideoAd(new UnitedAdLoadCallback() {
                @Override
                public void onSuccess() {
                    // If the timer already claimed canceled, the loaded ad is dropped; otherwise
                    // this path claims it, which stops the timer from calling callback() later.
                    synchronized (WatchAdDialog.this) {
                        if (canceled) {
                            return;
                        }
                        canceled = true;
                    }
                    PinkiePie.DianePie();
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                    }
                    callback();
                }
            }, placementType);
        }
    }

    private void sendAnalyticsEvent(String event, String appid) {
        AnalyticsAgent.onEvent(getContext(), event, new AnalyticsAgent.Param("APP_ID", appid));
    }

    private void sendFirebaseInstallEvent(String appid) {
    }

    /**
     * Shows the ad for placementType; a failure to show and a close both finish through
     * callback(), and the ready flag of onAdClose is not used.
     */
    private void showAd() {
        UnitedAdHub.getInstance().showRewardedVideoAd(new UnitedAdShowCallback() {
            @Override
            public void onAdClick() {

            }

            @Override
            public void onShowFailed(Throwable throwable) {
                callback();
            }

            @Override
            public void onAdClose(boolean ready) {
                callback();
            }
        }, placementType);
    }

    /**
     * Uses the same category-to-isGame mapping as the private constructor.
     */
    public static void watchAd(@NonNull Context context, int type, String appid, Runnable onCompleteCallback, String category) {
        watchAd(context, type, appid, onCompleteCallback, category != null && category.toLowerCase().contentEquals("games"));
    }

    public static void watchAd(@NonNull Context context, int type, String appid, Runnable onCompleteCallback, boolean isGame) {
        // No dialog when the install gate is off for an install, or when appid equals
        // "net.telretec"; the completion callback runs directly.
        if ((type == TYPE_INSTALL && !Constant.SHOW_AD_ON_INSTALL) || (appid != null && appid.contentEquals("net.telretec"))) {
            if (onCompleteCallback != null) {
                onCompleteCallback.run();
            }
            return;
        }
        String key = (type == TYPE_INSTALL ? "install:" : "download:") + appid;
        // A null appid skips the daily check, so it always reaches the dialog.
        if (appid != null && DownloadEventLog.getInstance().isExistsAtToday(key)) {
            if (onCompleteCallback != null) {
                onCompleteCallback.run();
            }
            return;
        }
        WatchAdDialog dialog = new WatchAdDialog(context, TYPE_DOWNLOAD, appid, onCompleteCallback, isGame);
        dialog.show();
    }

    /**
     * Each show hides the recommended section and empties the adapter first, so a reused dialog
     * never shows stale picks before the new list arrives.
     */
    @Override
    public void show() {
        super.show();

        recommendedLayout.setVisibility(View.GONE);
        hitchhikingRecyclerAdapter.setData(new Stack<RecommendedAppData>());
        // Runs on Schedulers.io() and emits only when the server returns a non-empty list for the
        // chosen category; otherwise nothing is emitted and the section stays hidden.
        Observable.create(new ObservableOnSubscribe<Stack<RecommendedAppData>>() {
            @Override
            public void subscribe(ObservableEmitter<Stack<RecommendedAppData>> emitter) throws Exception {
                Context context = getContext();
                HitchhikingResponse response = HttpMethods.getInstanceV3().getHitchhiking(null);
                List<RecommendedAppData> recommendedAppData = null;
                if (response != null && (recommendedAppData = (isGame ? response.getGame() : response.getApp())) != null && !recommendedAppData.isEmpty()) {
                    Stack<RecommendedAppData> recommendedAppDataStack = new Stack<>();
                    recommendedAppDataStack.addAll(recommendedAppData);

                    // drop apps that are already installed
                    List<PackageInfo> installedPackages = AppUtil.getInstalledPackages(recommendedLayout.getContext());
                    // Walks backwards so that remove(i) only shifts entries that have already been
                    // checked.
                    for (int i = recommendedAppDataStack.size() - 1 ; i >= 0 ; --i) {
                        RecommendedAppData recommendedAppData1 = recommendedAppDataStack.get(i);
                        for (PackageInfo packageInfo : installedPackages) {
                            // An entry that is null or has a null appid skips the match test and
                            // is removed at the first installed package, if there is one.
                            if (recommendedAppData1 != null && recommendedAppData1.getAppid() != null) {
                                if (!packageInfo.packageName.equals(recommendedAppData1.getAppid())) {
                                    continue;
                                }
                            }
                            recommendedAppDataStack.remove(i);
                            break;
                        }
                    }

                    // drop apps that are downloading or downloaded
                    DBHelper dbHelper = new DBHelper(context);
                    Stack<BaseItem> baseItems = new Stack<>();
                    baseItems.addAll(dbHelper.getDownloadingList());
                    baseItems.addAll(dbHelper.getDownloadedList());
                    for (int i = recommendedAppDataStack.size() - 1 ; i >= 0 ; --i) {
                        RecommendedAppData recommendedAppData1 = recommendedAppDataStack.get(i);
                        for (BaseItem baseItem : baseItems) {
                            if (recommendedAppData1 != null && recommendedAppData1.getAppid() != null) {
                                // Download records that are null or have a null file id never
                                // match; a null recommended entry is removed at the first record.
                                if (baseItem == null || baseItem.getFileId() == null || !baseItem.getFileId().equals(recommendedAppData1.getAppid())) {
                                    continue;
                                }
                            }
                            recommendedAppDataStack.remove(i);
                            break;
                        }
                    }

                    // trim randomly down to the allowed maximum
                    Random random = new Random();
                    // Removes random entries until the size is at most response.getMax(); e.g. 8
                    // entries with max 6 loses two random ones. The isEmpty check stops the loop
                    // at zero even when max is zero or negative.
                    while (!recommendedAppDataStack.isEmpty() && recommendedAppDataStack.size() > response.getMax()) {
                        recommendedAppDataStack.remove(random.nextInt(recommendedAppDataStack.size()));
                    }

                    emitter.onNext(recommendedAppDataStack);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Stack<RecommendedAppData>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Stack<RecommendedAppData> recommendedAppData) {
                        // An empty stack, e.g. after trimming to max 0, leaves the section hidden.
                        if (recommendedAppData != null && !recommendedAppData.isEmpty()) {
                            RecyclerView recyclerView = findViewById(R.id.recycler_dialog_watch_ad_recommended);
                            // Three-column vertical grid; the adapter is attached only when there
                            // is something to show.
                            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false));
                            recyclerView.setAdapter(hitchhikingRecyclerAdapter);
                            hitchhikingRecyclerAdapter.setData(recommendedAppData);
                            recommendedLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // Download dialogs log an analytics event and report a "download" barrage for the app;
        // other types only log the install event.
        if (type == TYPE_DOWNLOAD) {
            sendAnalyticsEvent("ACM_Download_Video", appid);
            HttpMethods.getInstanceV3().addBarrage(appid, "download", new Observer<Object>() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object o) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            sendAnalyticsEvent("ACM_Install_Video", appid);
        }
    }
}
