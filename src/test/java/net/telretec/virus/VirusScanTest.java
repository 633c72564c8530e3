package net.telretec.virus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.SignedIn;
import net.telretec.activities.virus_total.VirusTotalActivity;
import net.telretec.database.DBHelper;
import net.telretec.model.AppDetails;
import net.telretec.model.BaseItem;
import net.telretec.web_service.HttpMethods;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The virus scan, opened from the Me tab by a signed-in user: the downloaded apps, and the report the scan host
 * computes for a download link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class VirusScanTest {

    @Test
    public void downloadedAppsAreListedAndEachLinkGetsItsReport() throws Throwable {
        // The link is taken from the store's own app detail, so the scan sees a download of this
        // store.
        AppDetails.DataBean chess = Await.result(o -> HttpMethods.getInstance().getAppDetail(o, "com.telretec.chesstime", "ua"));
        String link = chess.getLinks().get(0).getReal_link();
        downloaded("com.telretec.chesstime", "Chess Time", link);
        // A link on the host the scan treats as blocked.
        downloaded("com.example.elsewhere", "Elsewhere", "http://malware.example/files/elsewhere.apk");
        SignedIn.newAccount();
        VirusTotalActivity activity = open();
        Await.until(() -> Screen.texts(activity).contains("Chess Time") && Screen.texts(activity).contains("Elsewhere"));

        // a download of this store: every engine finds it clean
        check(activity, "Chess Time");
        Await.until(() -> report(activity).contains("Detected: 0 Total: 6"));
        String report = report(activity);
        // The report names the file by the link's last path segment. For example
        // ".../files/elsewhere.apk" gives "elsewhere.apk".
        assertTrue(report, report.contains("Name: " + link.substring(link.lastIndexOf('/') + 1)));
        assertTrue(report, report.contains("Aegis") && report.contains("clean") && !report.contains("malicious"));

        // a link on a blocked host: every engine flags it
        activity.onBackPressed();
        Await.until(() -> Screen.texts(activity).contains("Elsewhere"));
        check(activity, "Elsewhere");
        Await.until(() -> report(activity).contains("Detected: 6 Total: 6"));
        assertTrue(report(activity).contains("Name: elsewhere.apk") && report(activity).contains("malicious"));
    }

    @Test
    public void theScannerOpensForASignedInUserOnlyAndWithNoDownloadsTheListSaysSo() {
        MainActivity main = SignedIn.meTabEntry("antivirus");
        assertEquals(main.getString(R.string.need_login_to_continue), ShadowToast.getTextOfLatestToast());
        // Without sign-in the entry only shows the toast and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        SignedIn.newAccount();
        VirusTotalActivity activity = open();
        String none = activity.getString(R.string.No_Application_Installed_from_ACMarket);
        Await.until(() -> Screen.texts(activity).contains(none));
    }

    /** The signed-in user's tap on the Me tab's antivirus entry: the scanner it opens. */
    private static VirusTotalActivity open() {
        MainActivity main = SignedIn.meTabEntry("antivirus");
        return SignedIn.open(VirusTotalActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Closes the screens, so that their pages leave the event bus before the next test. */
    @After
    public void close() {
        SignedIn.close();
    }

    /** The texts of the report page (its header is of a fixed height, so some of its lines may be cut off on the screen). */
    private static String report(VirusTotalActivity activity) {
        StringBuilder texts = new StringBuilder();
        for (TextView text : Screen.all(activity.getWindow().getDecorView(), TextView.class)) {
            // Only shown text counts. Views with a hidden ancestor, such as the list page behind
            // the report, are skipped.
            if (text.isShown()) {
                texts.append(text.getText()).append('\n');
            }
        }
        return texts.toString();
    }

    /** Taps the Check button of the app's row. */
    private static void check(VirusTotalActivity activity, String name) {
        View row = Screen.withText(activity, name);
        String check = activity.getString(R.string.Check);
        while (true) {
            for (TextView text : Screen.all(row, TextView.class)) {
                // The climb goes up from the name until an ancestor holds a Check text, which is
                // the nearest one to that app.
                if (check.contentEquals(text.getText())) {
                    text.performClick();
                    return;
                }
            }
            row = (View) row.getParent();
        }
    }

    private static void downloaded(String appId, String name, String url) {
        BaseItem item = new BaseItem();
        item.setFileId(appId);
        item.setName(name);
        item.setUrl(url);
        item.setFileLocalPath("/sdcard/Download/" + appId + ".apk");
        new DBHelper(RuntimeEnvironment.getApplication()).insertDownloaded(item, "0");
    }
}
