package net.telretec.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Me page's update check: the server has a newer version of the store; it is downloaded and installed. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void newerVersionIsShownThenDownloadedToTheInstaller() throws Exception {
        MainActivity activity = Phone.start(null);
        Phone.tab(activity, "Me");
        Phone.tap(Screen.withText(activity, "Setting version"));
        // The check answers asynchronously, so the latest dialog can still be null, or not yet
        // showing, right after the tap.
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        Phone.inDialog(dialog, "Faster search and a new forum page.");

        Phone.inDialog(dialog, "Update").performClick();
        // Peek leaves the started activity queued, so the next line still takes it.
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The installer is recognised by the package-archive MIME type, and the update by the name
        // of the downloaded file.
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().toString().endsWith("ACMarket_update.apk"));
    }
}
