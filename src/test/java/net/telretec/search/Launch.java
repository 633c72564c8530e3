package net.telretec.search;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.liulishuo.okdownload.OkDownloadProvider;

import net.telretec.MainActivity;
import net.telretec.util.Constant;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.List;

/** Starts the app from its launcher intent as a phone starts a new process, and reads which screen is on top. */
final class Launch {

    private Launch() {
    }

    static ActivityController<MainActivity> mainActivity() throws ReflectiveOperationException {
        // Apps started by earlier tests of this JVM stay subscribed to the process-wide bus, and their HomeFragment
        // would start the same fragment instance that a screen start event carries in their own activity too.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // What a phone has and Robolectric leaves out: the okdownload library's provider (installed from the manifest
        // before the app starts) and free space where files are downloaded (a folder named once per process).
        Robolectric.setupContentProvider(OkDownloadProvider.class, "net.telretec.com.liulishuo.okdownload");
        // 100,000 blocks, all free and available; this registers only the download folder's path.
        ShadowStatFs.registerStats(Constant.DOWNLOAD_DIR, 100000, 100000, 100000);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.telretec");
        // setup() creates, starts and resumes the activity and makes it visible.
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    static Fragment top(MainActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The top fragment is the last in the manager's list; with no fragments added, this
        // throws.
        return fragments.get(fragments.size() - 1);
    }
}
