package net.telretec.downloads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.Screen;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.IgnoredAppsFragment;
import net.telretec.views.view_parts.AppCterSectionView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The app manager's Installed and Update tabs, over the phone's installed packages and the store's search index. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class AppManagerTest {

    @Test
    public void installedTabListsTheStoresAppsThenAll() throws Exception {
        // Chess Time is installed by the store's own package name, while Pocket Notes comes from
        // another installer.
        install("com.telretec.chesstime", "Chess Time", "4.0", "net.telretec");
        install("org.example.notes", "Pocket Notes", "1.2", "com.android.vending");
        MainActivity activity = Phone.start(null);
        Phone.openManager(activity);
        Phone.tab(activity, "Installed");
        Await.until(() -> Screen.texts(activity).contains("Chess Time"));
        // Before "All" is tapped, the Installed tab lists only the apps the store installed.
        assertFalse(Screen.texts(activity).contains("Pocket Notes"));

        Screen.withText(activity, "All").performClick();
        Await.until(() -> Screen.texts(activity).contains("Pocket Notes"));
        assertTrue(Screen.texts(activity).contains("Chess Time"));
    }

    @Test
    public void updateFromTheIndexIsIgnoredRestoredAndDownloaded() throws Exception {
        install("com.telretec.chesstime", "Chess Time", "4.0", "net.telretec");
        MainActivity activity = Phone.start(null);
        Phone.openManager(activity);
        Phone.tab(activity, "Update");
        // the index comes with a pull on the list
        Phone.pullToRefresh(Phone.shown(activity, SwipeRefreshLayout.class));
        // The index offers 5.0.1 against the installed 4.0, so Chess Time shows as an update.
        Await.until(() -> Screen.texts(activity).contains("Server version: 5.0.1"));
        assertTrue(Screen.texts(activity).contains("Chess Time"));

        Phone.shown(activity, AppCterSectionView.class).performClick();
        Phone.inDialog(ShadowDialog.getLatestDialog(), "Ignore this app").performClick();
        // Once ignored, the app leaves the Update list.
        Await.until(() -> !Screen.texts(activity).contains("Chess Time"));

        // Settings' "Ignored apps"
        EventBus.getDefault().post(new StartBrotherEvent(IgnoredAppsFragment.newInstance()));
        // The ignored app now appears under Ignored apps.
        Await.until(() -> Screen.texts(activity).contains("Chess Time"));
        // the row's icons: the app's, then the delete icon
        Screen.all(Phone.shown(activity, AppCterSectionView.class), ImageView.class).get(1).performClick();
        // Deleting it here restores it to the Update list.
        Await.until(() -> !Screen.texts(activity).contains("Chess Time"));

        activity.onBackPressed();
        Await.until(() -> Screen.texts(activity).contains("Installed"));
        Phone.tab(activity, "Installed");
        // Switching to another tab and back brings the Update list up again, where the restored
        // app must reappear.
        Phone.tab(activity, "Update");
        Await.until(() -> Screen.texts(activity).contains("Server version: 5.0.1"));

        // the row's Update button downloads the newer version, which goes to the installer
        Phone.tap(Screen.all(Phone.shown(activity, AppCterSectionView.class), TextView.class).stream()
                .filter(view -> "Update".contentEquals(view.getText())).findFirst().get());
        // Robolectric only records the download service the Update tap starts, so the test runs it
        // here.
        Phone.runStartedServices();
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString()
                .endsWith("Chess_Time_5.0.1.apk"));
    }

    private static void install(String packageName, String label, String version, String installer) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel gives the app its label without needing any resources.
        info.applicationInfo.nonLocalizedLabel = label;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        // The installer is set after installPackage, on the package it has just added.
        pm.setInstallerPackageName(packageName, installer);
    }
}
