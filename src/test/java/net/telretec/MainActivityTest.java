package net.telretec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Starts MainActivity with the intent the launcher would send. setup() runs it up to resumed,
     * so the tab layout exists when this returns.
     */
    static MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.telretec");
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void launcherShowsTheSixTabsAndTheHomeSectionsFromTheServer() {
        MainActivity activity = launch();
        List<TabLayout> tabs = Screen.all(activity.getWindow().getDecorView(), TabLayout.class);
        assertEquals(6, tabs.get(0).getTabCount());
        Await.until(() -> Screen.texts(activity).contains("Featured games"));
        String texts = Screen.texts(activity);
        assertTrue(texts, texts.contains("Sky Racer"));
        activity.finish();
    }
}
