package net.telretec;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.FacebookSdk;
import com.google.android.material.navigation.NavigationView;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.adhub.UnitedAdHub;
import net.telretec.debug.Command;
import net.telretec.event.BackgroundUpdateEvent;
import net.telretec.event.FloatingButtonEvent;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.OnViewPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.event.StartSingleEvent;
import net.telretec.event.SwitchToTopicChannelEvent;
import net.telretec.fragments.AppDetailFragment;
import net.telretec.fragments.BookDetailFragment;
import net.telretec.fragments.HomeFragment;
import net.telretec.fragments.ModsFragment;
import net.telretec.fragments.TopicFragment;
import net.telretec.fragments.TopicPageFragment;
import net.telretec.fragments.WebFragment;
import net.telretec.model.AppDetails;
import net.telretec.model.BookDetails;
import net.telretec.service.BackgroundUpdateService;
import net.telretec.service.DownloadService;
import net.telretec.service.LocalFirebaseMessagingService;
import net.telretec.util.ClassUtil;
import net.telretec.util.Constant;
import net.telretec.util.interfaces.ViewRequest;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.holder.NavigationHeaderViewHolder;
import net.telretec.views.widget.OptionFloatingView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The launcher: hosts the home fragment and the screens it starts, reads the links it is opened with (push
 * notifications, the desktop widget, the app's own links) and answers the events that only the host can answer.
 * The home is the classical HomeFragment or, in the newer mode, ModsFragment with the side drawer, whose screens
 * this activity starts.
 */
public class MainActivity extends SupportActivity {

    private static final String FROM_DESK = "|from:desk";
    private static final String SCHEME = "acmarket://";

    private DrawerLayout mDrawerLayout;
    private OptionFloatingView mOptionFloatingView;
    private NavigationHeaderViewHolder mNavigationHeaderViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Constant.NIGHT_MODE ? R.style.AppTheme_Night : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        UnitedAdHub.getInstance().onActivityCreate(this);
        setContentView(R.layout.activity_main);
        mDrawerLayout = findViewById(R.id.drawer_layout_main);
        mOptionFloatingView = findViewById(R.id.floating_option_main);
        mNavigationHeaderViewHolder = new NavigationHeaderViewHolder(mDrawerLayout,
                (NavigationView) findViewById(R.id.navigation_main), this);

        if (savedInstanceState == null) {
            // a recreated screen has the page of its link in its restored stack already
            readLink(getIntent());
            // the stored app mode, read again here so that an appmode link this activity was opened with applies now
            Constant.HOME_CLASSICAL_UI = !"innovative".equals(SharedUtil.getString(this, "APP_MODE", ""));
            loadRootFragment(R.id.main_container, Constant.HOME_CLASSICAL_UI ? HomeFragment.newInstance() : ModsFragment.newInstance());
            // the root must be in place before the sticky start events reach this activity
            getSupportFragmentManager().executePendingTransactions();
        }
        if (Constant.HOME_CLASSICAL_UI) {
            // the drawer belongs to the newer home; the classical one has its Me tab
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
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
        mNavigationHeaderViewHolder.destroy();
        super.onDestroy();
    }

    /**
     * The Facebook share dialog of a page is opened on this activity (its SDK takes no androidx fragment): its result
     * goes on to the page on top, which opened it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            topFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    /**
     * A push message's link, the widget's link or one of the app's own links: debug links run as commands, the
     * app's own links open their page over the home, the others are kept in Constant.TOPIC_ID for the home's
     * startRecommendFragment.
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
        if (Command.exec(this, link)) {
            return;
        }
        SupportFragment page = pageOf(link);
        if (page != null) {
            // sticky: the home takes it once it has registered
            EventBus.getDefault().postSticky(new StartBrotherEvent(page));
        } else {
            Constant.TOPIC_ID = link;
        }
    }

    /**
     * The page of one of the app's own links: acmarket://app/&lt;appid&gt;, book/&lt;bid&gt;, topic/&lt;id&gt; or
     * URL/&lt;web address&gt; (opened in the app, as the account page's links are); null for any other link.
     */
    private static SupportFragment pageOf(String link) {
        if (link.startsWith(SCHEME + "app/")) {
            return AppDetailFragment.newInstance(link.substring((SCHEME + "app/").length()));
        } else if (link.startsWith(SCHEME + "book/")) {
            return BookDetailFragment.newInstance(link.substring((SCHEME + "book/").length()));
        } else if (link.startsWith(SCHEME + "topic/")) {
            return TopicFragment.newInstance(link.substring((SCHEME + "topic/").length()));
        } else if (link.startsWith(SCHEME + "URL/")) {
            return WebFragment.newInstance(link.substring((SCHEME + "URL/").length()));
        }
        return null;
    }

    /* The newer home: ModsFragment does not start screens itself, so this activity starts them over it. */

    @Subscribe(sticky = true)
    public void startFragment(StartBrotherEvent event) {
        if (Constant.HOME_CLASSICAL_UI) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);
        mDrawerLayout.closeDrawers();
        topFragment().start(event.targetFragment);
    }

    @Subscribe(sticky = true)
    public void startSingleFragment(StartSingleEvent event) {
        if (Constant.HOME_CLASSICAL_UI) {
            return;
        }
        EventBus.getDefault().removeStickyEvent(event);
        mDrawerLayout.closeDrawers();
        topFragment().start(event.targetFragment, SupportFragment.SINGLETOP);
    }

    private SupportFragment topFragment() {
        return (SupportFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToolbarPressed(OnToolbarPressed event) {
        if (event.requestCode == 15007) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /** The barrage strips ask for the topic channel (the forum). */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSwitchToTopicChannel(SwitchToTopicChannelEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        EventBus.getDefault().post(new StartSingleEvent(TopicPageFragment.newInstance()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatingButtonEvent(FloatingButtonEvent event) {
        mOptionFloatingView.setVisibility(event.shouldShow() ? View.VISIBLE : View.GONE);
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
