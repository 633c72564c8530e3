package net.telretec.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.SignedIn;
import net.telretec.activities.FileCleanActivity;
import net.telretec.activities.file_cleanser.file_views.ChildSingleView;
import net.telretec.activities.file_cleanser.file_views.SingleFileView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The file cleaner, opened from the Me tab, over files planted under external storage: what it lists, and what Clean
 * All deletes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class FileCleanTest {

    private File storage;

    @Before
    public void mount() {
        // The shadow storage is marked mounted before each test, so the files planted under it are
        // on storage the app reports as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        storage = Environment.getExternalStorageDirectory();
    }

    @Test
    public void cleanerListsThePlantedJunkAndDeletesTheTickedFiles() throws Exception {
        File cache = plant(storage, "Android/data/com.example.game/cache/thumbs.bin", 300_000);
        File log = plant(storage, "logs/crash.log", 200_000);
        File oldApk = plant(storage, "Download/old.apk", 500_000);
        File keptApk = plant(storage, "Download/keep.apk", 100_000);
        File notes = plant(storage, "Documents/notes.txt", 100_000);
        FileCleanActivity activity = open();
        File appCache = plant(activity.getCacheDir(), "images/1.png", 10_000);
        View cleanAll = scanned(activity);
        // 1,100,000 bytes of junk: cache, log and two APKs
        assertTrue(Screen.texts(activity), Screen.texts(activity).contains("1.05" + activity.getString(R.string.MB)));
        // Sizes are in binary megabytes, rounded to two places: cache 300,000 / 1,048,576 = 0.286
        // shows as 0.29, and the APKs 600,000 / 1,048,576 = 0.572 show as 0.57.
        assertEquals("0.29" + activity.getString(R.string.MB), size(activity, R.string.Cache_garbage));
        assertEquals("0.57" + activity.getString(R.string.MB), size(activity, R.string.Apk_garbage));
        // No temporary files were planted, so that category reads Not_found instead of a size.
        assertEquals(activity.getString(R.string.Not_found), size(activity, R.string.Tmp_garbage));

        // open the APK row and untick keep.apk
        row(activity, R.string.Apk_garbage).performClick();
        // The APK row lists its files only after the tap, and not at once, so the test waits for
        // them.
        Await.until(() -> Screen.texts(activity).contains("keep.apk"));
        assertTrue(Screen.texts(activity).contains("old.apk"));
        ((ChildSingleView) Screen.withText(activity, "keep.apk").getParent()).getCheckBox().performClick();

        cleanAll.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button is enabled again only after cleaning ends, so both conditions are awaited
        // before any file is checked.
        Await.until(() -> !oldApk.exists() && cleanAll.isEnabled());
        assertFalse(cache.exists() || log.exists() || appCache.exists());
        // The unticked keep.apk survives, and so does notes.txt, which belongs to no junk
        // category.
        assertTrue(keptApk.exists() && notes.exists());
        // the rescan shows what is left
        assertEquals(activity.getString(R.string.Not_found), size(activity, R.string.Log_garbage));
        // keep.apk alone is 100,000 / 1,048,576 = 0.095, which shows as "0.1" once rounded, with
        // the trailing zero dropped.
        assertEquals("0.1" + activity.getString(R.string.MB), size(activity, R.string.Apk_garbage));
    }

    @Test
    public void aScanThatFindsNothingListsNothingAndCleansNothing() throws Exception {
        File notes = plant(storage, "Documents/notes.txt", 100_000);
        FileCleanActivity activity = open();
        View cleanAll = scanned(activity);
        // A scan that finds nothing still shows a total, "0.0", not Not_found.
        assertTrue(Screen.texts(activity).contains("0.0" + activity.getString(R.string.MB)));
        for (int category : new int[]{R.string.Cache_garbage, R.string.Tmp_garbage, R.string.Log_garbage,
                R.string.Apk_garbage, R.string.Big_garbage}) {
            assertEquals(activity.getString(R.string.Not_found), size(activity, category));
        }
        cleanAll.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clean All with nothing found still has to finish and re-enable the button, and it must
        // leave notes.txt in place.
        Await.until(cleanAll::isEnabled);
        assertTrue(notes.exists());
    }

    /** The tap on the Me tab's cleaner entry: the cleaner it opens. */
    private static FileCleanActivity open() {
        MainActivity main = SignedIn.meTabEntry("cleaner");
        // The Me tab entry only records the intent it started; SignedIn.open builds the cleaner
        // from that intent.
        return SignedIn.open(FileCleanActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Closes the screens, so that their pages leave the event bus before the next test. */
    @After
    public void close() {
        SignedIn.close();
    }

    /** The Clean All button, once the first scan is over. */
    private static View scanned(FileCleanActivity activity) {
        View cleanAll = Screen.withText(activity, activity.getString(R.string.cleanall));
        // Rows must exist as well as an enabled button, since row() and size() look only among the
        // rows on screen.
        Await.until(() -> cleanAll.isEnabled() && !Screen.all(activity.getWindow().getDecorView(), SingleFileView.class).isEmpty());
        return cleanAll;
    }

    private static SingleFileView row(FileCleanActivity activity, int title) {
        for (SingleFileView row : Screen.all(activity.getWindow().getDecorView(), SingleFileView.class)) {
            // getText returns a CharSequence, so the title is compared by content and not with
            // equals.
            if (activity.getString(title).contentEquals(row.getFileType().getText())) {
                return row;
            }
        }
        // The message lists every text on screen, so a missing or renamed category is easy to see.
        throw new AssertionError("no row " + activity.getString(title) + " in:\n" + Screen.texts(activity));
    }

    private static String size(FileCleanActivity activity, int title) {
        return row(activity, title).getRamType().getText().toString();
    }

    private static File plant(File root, String path, int bytes) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file its size without writing any bytes, and the scan goes by
            // size.
            out.setLength(bytes);
        }
        return file;
    }
}
