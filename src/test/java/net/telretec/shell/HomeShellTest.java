package net.telretec.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.SignedIn;
import net.telretec.fragments.BirthDateFragment;
import net.telretec.fragments.HomeFragment;
import net.telretec.fragments.ModsFragment;
import net.telretec.fragments.SettingFragment;
import net.telretec.fragments.TopicPageFragment;
import net.telretec.fragments.VideoChannelFragment;
import net.telretec.model.UserResult;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The two home shells that the stored app mode chooses, and the newer shell's drawer, tabs and barrage. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {

    @Before
    public void forgetEarlierTests() throws Exception {
        resetEventBus();
    }

    /**
     * EventBus.getDefault() outlives a test: the screens of earlier tests stay registered and would take this test's
     * start events, as would their sticky events.
     */
    public static void resetEventBus() throws Exception {
        EventBus bus = EventBus.getDefault();
        // Sticky events go first, or a new screen registering would receive an earlier test's
        // stickies at once.
        bus.removeAllStickyEvents();
        // Reads the library's private subscriber map. If that field were renamed,
        // NoSuchFieldException would fail every test here in @Before.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // The keys are copied first because unregister removes entries from that same map.
        // Iterating it directly would throw ConcurrentModificationException.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(bus)).keySet())) {
            bus.unregister(subscriber);
        }
    }

    /** MainActivity as the app's own appmode link opens it on a phone (the debug command of debug/Command). */
    static MainActivity openInMode(String mode) {
        // The mode is the path after the "appmode" host. The explicit class lets Robolectric build
        // MainActivity from this intent.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("acmarket://appmode/" + mode))
                .setClassName("net.telretec", MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, link).setup().get();
    }

    static MainActivity openNewerShell() {
        return openInMode("innovative");
    }

    static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Runs the clock for a while, drawing a frame every 16 ms as a phone does (the drawer slides while it is drawn). */
    static void runFor(Activity activity, Duration duration) {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so the decor must already be laid
        // out, which setup() has done.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // The loop runs in 16 ms steps. One second gives 63 frames, t = 0 to 992, which advances
        // the clock by 1008 ms.
        for (long t = 0; t < duration.toMillis(); t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    @Test
    public void classicalModeShowsHomeFragment() {
        // Without a link the stored default mode shows HomeFragment, the same as an explicit
        // "classical".
        assertTrue(top(Robolectric.buildActivity(MainActivity.class).setup().get()) instanceof HomeFragment);
        assertTrue(top(openInMode("classical")) instanceof HomeFragment);
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void appModeLinkShowsTheModsShellWithItsTabsAndBarrage() {
        MainActivity activity = openNewerShell();
        assertTrue(top(activity) instanceof ModsFragment);
        String texts = Screen.texts(activity);
        for (String tab : new String[]{"Mods", "Bonus", "Live", "Wallet"}) {
            assertTrue(texts, texts.contains(tab));
        }
        // the first page shows the featured mods; the barrage brings the latest forum posts across the screen
        Await.until(() -> {
            // Each poll advances the clock 500 ms so that the barrage's timed posts move onto the
            // screen. Polling alone would not run the looper's delayed tasks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            String shown = Screen.texts(activity);
            return shown.contains("Popular mods") && shown.contains("LichHunter: Gem farming route");
        });
    }

    @Test
    public void avatarOpensTheDrawerWhoseRowsOpenTheirScreens() {
        MainActivity activity = openNewerShell();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout_main);
        activity.findViewById(R.id.view_fragment_mods_show_menu).performClick();
        // The drawer opens by animation, and it only advances while frames are drawn.
        runFor(activity, Duration.ofSeconds(1));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(Screen.texts(activity).contains("App updates"));

        activity.findViewById(R.id.layout_navigation_settings).performClick();
        runFor(activity, Duration.ofSeconds(1));
        assertTrue(top(activity) instanceof SettingFragment);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void barrageTapOpensTheTopicChannelAndTheLivePageHidesTheFloatingButton() {
        MainActivity activity = openNewerShell();
        View floating = activity.findViewById(R.id.floating_option_main);
        assertEquals(View.VISIBLE, floating.getVisibility());
        // The Live tab's cell, per the test name. Opening that page hides the floating button.
        activity.findViewById(R.id.layout_fragment_mods_navigation_tab_bg_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, floating.getVisibility());

        activity.findViewById(R.id.barrage_fragment_mods).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top(activity) instanceof TopicPageFragment);
    }

    @Test
    public void findRowSendsAUserWithoutBirthDateToTheDatePageAndAnAdultToTheVideos() throws Throwable {
        SignedIn.newAccount();
        MainActivity activity = openNewerShell();
        List<Fragment> created = new ArrayList<>();
        // Records every fragment created from here on, not child fragments since the flag is
        // false. Its size later shows whether a channel page was made.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment fragment, Bundle state) {
                created.add(fragment);
            }
        }, false);
        View find = activity.findViewById(R.id.layout_navigation_find);

        // no birth date yet: the date page, which saves the date picked there (1 January this year) and closes
        find.performClick();
        Await.until(() -> top(activity) instanceof BirthDateFragment);
        activity.findViewById(R.id.text_birth_date).performClick();
        // Done is pressed without changing the picker, so the preset date, 1 January this year, is
        // saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_date_picker_done).performClick();
        Await.until(() -> created.get(0) instanceof BirthDateFragment && top(activity) instanceof ModsFragment);
        // born this year: the server's message, and no channel
        find.performClick();
        Await.until(() -> "This content is for adults only".equals(ShadowToast.getTextOfLatestToast()));
        // Still only the date page: the refused tap created no channel fragment.
        assertEquals(1, created.size());

        // Sets an adult birth date for the signed-in account through the API. The next tap reads
        // it from the server.
        Await.<UserResult.UserData>result(o -> HttpMethods.getUserV2Instance().updateProfile("1990-05-01", "", "", "", "", "", o));
        find.performClick();
        Await.until(() -> top(activity) instanceof VideoChannelFragment);
    }
}
