package net.telretec;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import me.yokeyword.fragmentation.SupportActivity;

import net.telretec.adhub.UnitedAdHub;
import net.telretec.debug.Command;
import net.telretec.event.BackgroundUpdateEvent;
import net.telretec.event.OnViewPressed;
import net.telretec.fragments.HomeFragment;
import net.telretec.model.AppDetails;
import net.telretec.model.BookDetails;
import net.telretec.service.BackgroundUpdateService;
import net.telretec.service.DownloadService;
import net.telretec.service.LocalFirebaseMessagingService;
import net.telretec.util.ClassUtil;
import net.telretec.util.Constant;
import net.telretec.util.interfaces.ViewRequest;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The launcher: hosts the home fragment and the screens it starts, reads the links it is opened with (push
 * notifications, the desktop widget, the app's own links) and answers the events that only the host can answer.
 */
public class MainActivity extends SupportActivity {

    private static final String FROM_DESK = "|from:desk";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Constant.NIGHT_MODE ? R.style.AppTheme_Night : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        UnitedAdHub.getInstance().onActivityCreate(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.main_container);
        setContentView(container);

        readLink(getIntent());
        if (savedInstanceState == null) {
            loadRootFragment(R.id.main_container, HomeFragment.newInstance());
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readLink(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A push message's link, the widget's link or one of the app's own links: debug links run as commands, the
     * others are kept in Constant.TOPIC_ID for HomeFragment.startRecommendFragment.
     */
    private void readLink(Intent intent) {
        if (intent == null) {
            return;
        }
        String link = null;
        if (LocalFirebaseMessagingService.FIREBASE_ACTION.equals(intent.getAction())) {
            link = intent.getStringExtra("link");
        } else if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            link = intent.getDataString();
        }
        if (TextUtils.isEmpty(link)) {
            return;
        }
        if (link.endsWith(FROM_DESK)) {
            link = link.substring(0, link.length() - FROM_DESK.length());
        }
        if (!Command.exec(this, link)) {
            Constant.TOPIC_ID = link;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewPressed(OnViewPressed event) {
        switch (event.requestCode) {
            case ViewRequest.INTENT_DOWNLOAD_SERVICE:
                DownloadService.intentDownload(this, event.mDownloadItem);
                break;
            case ViewRequest.REQUEST_ACTION_DOWNLOAD_OUTSIDE_DETAILPAGE:
                if (event.dataBean != null) {
                    downloadById(event.sourceType == OnViewPressed.TYPE_BOOK ? event.dataBean.getBid()
                            : event.dataBean.getAppid(), event.sourceType);
                } else {
                    downloadById(event.extra, event.sourceType);
                }
                break;
            case ViewRequest.REQUEST_ACTION_OPEN_URL:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.extra)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /** Loads the book or app by its id, then downloads it. */
    private void downloadById(String id, int sourceType) {
        if (sourceType == OnViewPressed.TYPE_BOOK) {
            HttpMethods.getInstance().getBookDetails(new DownloadObserver<BookDetails.DataBean>() {
                @Override
                public void onNext(BookDetails.DataBean book) {
                    DownloadService.intentDownload(MainActivity.this, ClassUtil.bookInfo2DownloadItem(book));
                }
            }, id);
        } else {
            HttpMethods.getInstance().getAppDetail(new DownloadObserver<AppDetails.DataBean>() {
                @Override
                public void onNext(AppDetails.DataBean app) {
                    DownloadService.intentDownload(MainActivity.this, ClassUtil.appInfo2DownloadItem(app));
                }
            }, id, Constant.userAgent);
        }
    }

    private abstract static class DownloadObserver<T> implements Observer<T> {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onComplete() {
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBackgroundUpdate(BackgroundUpdateEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        new BackgroundUpdateService().popUpdateDialog(this, event.getDetail(), event.getIfForce(), event.getFileName());
    }
}
