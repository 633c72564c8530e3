package net.telretec.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ImageView;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.AppDetailFragment;
import net.telretec.util.Constant;
import net.telretec.views.view_parts.CircleProgressBar;
import net.telretec.views.view_parts.LoadButtonView;

import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

/** Downloads from an app's detail page, through DownloadService and okdownload, from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void detailPageDownloadShowsUnderDownloadingThenUnderAppsAndGoesToTheInstaller() throws Exception {
        Phone.HeldNetwork network = new Phone.HeldNetwork();
        MainActivity activity = downloadHalfThenOpenManager(network);
        // the download's progress notification, tapped, opens the app
        Notification progress = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The only notification at this point is the download's progress, and its text begins with
        // the file name.
        assertTrue(shadowOf(progress).getContentText().toString().startsWith("Chess_Time_5.0.1.apk: "));
        progress.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // Releasing the hold lets the rest of the file through; the finished download then leaves
        // the Downloading list.
        network.release.countDown();
        Await.until(() -> !Screen.texts(activity).contains("Chess Time"));
        File apk = new File(Constant.DOWNLOAD_DIR, "Chess_Time_5.0.1.apk");
        // The whole file came through only if it opens as a zip with its entry.
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("standin-app.json"));
        }
        // handed to the installer at once: auto-install is on by default
        assertInstallerOf(apk);

        Phone.tab(activity, "Apps");
        Await.until(() -> Screen.texts(activity).contains("Chess Time"));
        assertTrue(Screen.texts(activity).contains("5.0.1"));
        Screen.withText(activity, "Install").performClick();
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Install under Apps hands the same file to the installer a second time.
        assertInstallerOf(apk);
    }

    @Test
    public void pausedDownloadResumedOfflineIsMarkedFailed() throws Exception {
        Phone.HeldNetwork network = new Phone.HeldNetwork();
        MainActivity activity = downloadHalfThenOpenManager(network);
        CircleProgressBar circle = Phone.shown(activity, CircleProgressBar.class);
        Thread.sleep(1000); // the app takes one click a second
        // This first click pauses the download, and the button turns into play.
        circle.performClick();
        Phone.runStartedServices();
        Await.until(() -> button(circle) == R.drawable.ic_action_play);

        // With the network offline, the resume click cannot connect: the button shows resume, the
        // circle stops, and the row stays listed.
        network.offline = true;
        Thread.sleep(1000);
        circle.performClick();
        Phone.runStartedServices();
        Await.until(() -> button(circle) == R.drawable.ic_resume);
        assertFalse(circle.isRunning());
        assertTrue(Screen.texts(activity).contains("Chess Time"));
    }

    private static boolean hundredBytesSynced(Phone.HeldNetwork network) {
        BreakpointInfo info = StatusUtil.getCurrentInfo(network.fileUrl, Constant.DOWNLOAD_DIR, "Chess_Time_5.0.1.apk");
        // 100 is the number of bytes HeldNetwork lets through before it holds.
        return info != null && info.getTotalOffset() == 100;
    }

    private static int button(CircleProgressBar circle) {
        ImageView button = Screen.all(circle, ImageView.class).get(0);
        // The button's drawable is identified by the resource it was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Chess Time's download from its detail page, held half-way; the manager opened from the toolbar shows it. */
    private static MainActivity downloadHalfThenOpenManager(Phone.HeldNetwork network) throws Exception {
        MainActivity activity = Phone.start(network);
        EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance("com.telretec.chesstime")));
        // "Sixty Four" on screen means the detail page has loaded.
        Await.until(() -> Screen.texts(activity).contains("Sixty Four"));
        Phone.shown(activity, LoadButtonView.class).performClick();
        Phone.runStartedServices();
        // the first 100 bytes come in; okdownload syncs them to the file as its clock goes on, and only then does the
        // app, whose looper waits till now, read their progress
        assertTrue(network.holding.await(15, TimeUnit.SECONDS));
        // Each round moves the shadow clock on 1 second per 100 ms of real time, for at most 15
        // real seconds, until okdownload's record shows 100 bytes.
        for (long end = System.currentTimeMillis() + 15000; !hundredBytesSynced(network); ) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            Thread.sleep(100);
        }

        Phone.openManager(activity);
        Await.until(() -> {
            // A frame is drawn on each try, because the progress views update only in a draw pass.
            Phone.frame(activity);
            return Screen.texts(activity).contains("Apk: 100B/419B");
        });
        assertTrue(Screen.texts(activity).contains("Chess Time"));
        CircleProgressBar circle = Phone.shown(activity, CircleProgressBar.class);
        // 100 of 419 bytes is 23.9 percent, which the int cast cuts to 23.
        assertEquals(23, (int) circle.getProgress());
        // The download is held, not paused, so the circle still runs.
        assertTrue(circle.isRunning());
        return activity;
    }

    private static void assertInstallerOf(File apk) {
        // getNextStartedActivity takes the start off the queue, so each call checks a new one.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().toString().endsWith(apk.getName()));
    }
}
