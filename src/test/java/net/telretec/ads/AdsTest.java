package net.telretec.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;


import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.adhub.UnitedAdHub;
import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.callback.UnitedAdShowCallback;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.BookFragment;
import net.telretec.fragments.TopicDetailFragment;
import net.telretec.model.DownloadItem;
import net.telretec.service.DownloadService;
import net.telretec.views.adapter.BasePgRvAdapter;
import net.telretec.views.dialogs.WatchAdDialog;
import net.telretec.views.view_parts.LoadButtonView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** The ad hub with the ad SDK stand-ins: every request ends in "no fill", and the app goes on without the ad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AdsTest {

    /**
     * The MainActivity that launch() started, kept so close() can destroy it.
     */
    private ActivityController<MainActivity> started;

    private MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.telretec");
        started = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return started.get();
    }

    /** Closes the app, so that its screens leave the event bus before the next test's app starts. */
    @After
    public void close() {
        if (started != null) {
            started.pause().stop().destroy();
        }
    }

    @Test
    public void rewardedVideoWaterfallEndsInNoFill() {
        launch();
        UnitedAdHub hub = UnitedAdHub.getInstance();
        AtomicReference<Object> rewarded = new AtomicReference<>();
        // The same 1 is passed to the load, to the ready check and to the show.
        hub.loadRewardedVideoAd(new UnitedAdLoadCallback() {
            @Override
            public void onSuccess() {
                rewarded.set("filled");
            }

            @Override
            public void onFailed(Throwable throwable) {
                rewarded.set(throwable);
            }
        }, 1);
        Await.until(() -> rewarded.get() != null);
        // "All failed" is the answer once every ad source in the waterfall has returned no fill.
        assertEquals("All failed", ((Throwable) rewarded.get()).getMessage());
        assertFalse(hub.isRewardedVideoAdReady(1));
        AtomicReference<Throwable> shown = new AtomicReference<>();
        hub.showRewardedVideoAd(new UnitedAdShowCallback() {
            @Override
            public void onAdClick() {
            }

            @Override
            public void onShowFailed(Throwable throwable) {
                shown.set(throwable);
            }

            @Override
            public void onAdClose(boolean ready) {
            }
        }, 1);
        // Read with no wait: with nothing loaded, the show fails inside the call with "not ready".
        assertEquals("not ready", shown.get().getMessage());
    }

    @Test
    public void forumDownloadBehindTheRewardedVideoStartsAfterTheNoFillAnswer() {
        MainActivity activity = launch();
        // the app's forum page: its posts carry the app and its download button
        EventBus.getDefault().post(new StartBrotherEvent(TopicDetailFragment.newInstance("com.telretec.skyracer", "2", null, "Sky Racer")));
        // The forum page fills in asynchronously, so the wait lasts until a post shows its
        // download button.
        Await.until(() -> option(activity) != null);
        option(activity).performClick();
        // Choosing the CDN download from the options dialog opens the watch-ad dialog before any
        // download starts.
        clickText(ShadowDialog.getLatestDialog(), activity.getString(R.string.download_apk_via_cdn));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WatchAdDialog && dialog.isShowing());
        // Nothing downloads while the ad dialog is still up.
        assertNull(downloadStarted());

        dialog.findViewById(R.id.layout_dialog_watch_ad_confirm).performClick();
        // Confirming loads the ad. The no-fill answer closes the dialog.
        Await.until(() -> !dialog.isShowing());
        // Runs the main-looper work posted with a delay of up to 300 ms after the dialog closes,
        // which is where the download starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Await.until(() -> downloadStarted() != null);
        DownloadItem download = (DownloadItem) downloadStarted().getSerializableExtra(DownloadService.EXTRA_APP_INFO);
        assertEquals("com.telretec.skyracer", download.itemInfo.itemId);
    }

    @Test
    public void booksPageLoadsWithItsAdSlotsEmpty() {
        MainActivity activity = launch();
        EventBus.getDefault().post(new StartBrotherEvent(BookFragment.newInstance()));
        Await.until(() -> Screen.texts(activity).contains("Popular books"));
        // The loop keeps the last shown list with a BasePgRvAdapter, not the first.
        RecyclerView list = null;
        for (RecyclerView each : Screen.all(activity.getWindow().getDecorView(), RecyclerView.class)) {
            if (each.getAdapter() instanceof BasePgRvAdapter && each.isShown()) {
                list = each;
            }
        }
        // the new books below the sections, with an ad slot after the first page of them
        BasePgRvAdapter adapter = (BasePgRvAdapter) list.getAdapter();
        // The slot appears only once the new releases have loaded, so it is awaited before the
        // list is scrolled.
        Await.until(() -> slot(adapter) >= 0);
        assertTrue(adapter.getNewReleaseDataSize() > 0);
        list.scrollToPosition(slot(adapter));
        RecyclerView shown = list;
        // The row is bound only after the scroll is laid out, so it is awaited.
        Await.until(() -> shown.findViewHolderForAdapterPosition(slot(adapter)) != null);
        View row = shown.findViewHolderForAdapterPosition(slot(adapter)).itemView;
        assertTrue(row.isShown());
        for (TextView text : Screen.all(row, TextView.class)) {
            // With no fill, the slot's row stays on the screen but shows no text.
            assertEquals("", text.getText().toString());
        }
    }

    /** The position of the first ad hub slot of the list, or -1. */
    private static int slot(BasePgRvAdapter adapter) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 1015) {
                return i;
            }
        }
        return -1;
    }

    /** The "more" button beside a post's download button, which offers the download ways. */
    private static View option(MainActivity activity) {
        for (LoadButtonView button : Screen.all(activity.getWindow().getDecorView(), LoadButtonView.class)) {
            for (ImageView image : Screen.all(button, ImageView.class)) {
                // The first image with a click listener inside a LoadButtonView is the "more"
                // button.
                if (image.hasOnClickListeners()) {
                    return image;
                }
            }
        }
        return null;
    }

    private static void clickText(Dialog dialog, String text) {
        for (TextView view : Screen.all(dialog.getWindow().getDecorView(), TextView.class)) {
            if (text.contentEquals(view.getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static Intent downloadStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // getAllStartedServices does not consume the intents, so repeated polls keep finding the
        // same download.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (DownloadService.ACTION_DOWNLOAD.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
