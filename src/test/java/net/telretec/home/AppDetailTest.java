package net.telretec.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.Screen;
import net.telretec.model.DownloadItem;
import net.telretec.service.DownloadService;
import net.telretec.views.adapter.HorizImgScrollRvAdapter;
import net.telretec.views.adapter.PhotoPagerViewAdapter;
import net.telretec.views.view_parts.AppIntroWithBtView;
import net.telretec.views.view_parts.LoadButtonView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The page of an app opened from the home tab: its name, developer, size and version, its
 * screenshots, and the download button with its options.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {

    /**
     * Runs after every test, so the app's screens stop listening on the event bus before the next
     * test launches a new app.
     */
    @After
    public void closeApp() {
        HomeScreens.close();
    }

    /** From the launcher, a tap on Sky Racer in the home tab's "Featured games". */
    private static MainActivity openSkyRacer() {
        MainActivity activity = HomeScreens.launch();
        Await.until(() -> Screen.texts(activity).contains("Sky Racer"));
        HomeScreens.tap(Screen.withText(activity, "Sky Racer"));
        Await.until(() -> Screen.texts(activity).contains("Northwind Games"));
        return activity;
    }

    /** The header's download button. */
    private static LoadButtonView downloadButton(MainActivity activity) {
        // The first header shown holds the page's download button as its first LoadButtonView.
        View header = HomeScreens.shown(activity, AppIntroWithBtView.class).get(0);
        return Screen.all(header, LoadButtonView.class).get(0);
    }

    private static DownloadItem startedDownload() {
        // getNextStartedService takes the intent off the queue, so each call returns the start
        // that follows the one before.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.ACTION_DOWNLOAD, started.getAction());
        return (DownloadItem) started.getSerializableExtra(DownloadService.EXTRA_APP_INFO);
    }

    @Test
    public void aTapOnAnAppOpensItsPageWithNameScreenshotsAndDownloadButton() {
        MainActivity activity = openSkyRacer();
        String texts = Screen.texts(activity);
        // The texts appear in this order, one per line: name, developer, price with size, version.
        assertTrue(texts, texts.contains("Sky Racer\nNorthwind Games\nFree | 96.0 MB\n1.8.3"));
        // The strip is found by its adapter type. If none is shown, shots stays null and the count
        // below fails.
        RecyclerView shots = null;
        for (RecyclerView list : HomeScreens.shown(activity, RecyclerView.class)) {
            if (list.getAdapter() instanceof HorizImgScrollRvAdapter) {
                shots = list;
            }
        }
        assertEquals(2, shots.getAdapter().getItemCount());
        // a tap on the second screenshot shows it full screen; back closes it and stays on the app
        shots.getChildAt(1).performClick();
        Await.until(() -> true);
        ViewPager pager = HomeScreens.shown(activity, ViewPager.class).stream()
                .filter(view -> view.getAdapter() instanceof PhotoPagerViewAdapter).findFirst().get();
        assertEquals(2, pager.getAdapter().getCount());
        // The full-screen pager opens on the screenshot that was tapped, index 1, out of both.
        assertEquals(1, pager.getCurrentItem());
        activity.onBackPressed();
        Await.until(() -> true);
        // Back hides the pager instead of leaving the app's page.
        assertEquals(View.GONE, pager.getVisibility());
        assertTrue(Screen.texts(activity).contains("Northwind Games"));
        assertTrue(downloadButton(activity).isShown());
    }

    @Test
    public void theDownloadButtonDownloadsTheApkWithItsDataOrTheApkOnly() {
        MainActivity activity = openSkyRacer();
        LoadButtonView download = downloadButton(activity);
        download.performClick();
        Await.until(() -> true);
        DownloadItem item = startedDownload();
        assertTrue(item.link, item.link.endsWith("/dl/apk/com.telretec.skyracer/1_8_3.apk"));
        assertTrue(item.dataLink, item.dataLink.endsWith("/dl/data/com.telretec.skyracer/1_8_3.zip"));
        // Sky Racer has a data file: its option icon offers the APK only
        ((ViewGroup) download).getChildAt(1).performClick();
        Await.until(() -> true);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Screen.all(dialog, TextView.class).stream()
                .filter(option -> "Download apk only hint".contentEquals(option.getText())).findFirst().get().performClick();
        Await.until(() -> true);
        item = startedDownload();
        assertTrue(item.link, item.link.endsWith("/1_8_3.apk"));
        assertEquals("", item.dataLink);
    }
}
