package net.telretec.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;

import net.telretec.AppApplication;
import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.activities.ActivityFilePathChoose;
import net.telretec.activities.LanguageActivity;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.SettingFragment;
import net.telretec.util.Constant;
import net.telretec.util.ThemeUtil;
import net.telretec.util.preference.SharedUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings: night mode, language and the download folder, changed on the settings page and kept after a restart; the
 * network alert.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SettingsTest {

    @Test
    public void nightModeLanguageAndDownloadFolderAreKeptAfterARestart() {
        // the folder picker opens in the current download folder
        File games = new File(Constant.DOWNLOAD_DIR, "Games");
        games.mkdirs();
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        openSettings(activity);

        // night mode: the switch, then OK in the restart dialog relaunches the screen dark
        Screen.all(row(activity, R.string.night_mode), Switch.class).get(0).performClick();
        Intent relaunch = restart(activity);
        MainActivity dark = launch(relaunch);
        assertEquals(0xFF2A2E36, ThemeUtil.getColor(dark, R.attr.colorBackgroundWhite));

        // download folder: open Games in the picker and take it
        openSettings(dark);
        row(dark, R.string.setting_download_dir).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(dark).getNextStartedActivityForResult();
        ActivityFilePathChoose chooser = Robolectric.buildActivity(ActivityFilePathChoose.class, pick.intent).setup().get();
        ListView folders = Screen.all(chooser.getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < folders.getCount(); i++) {
            if ("Games".equals(folders.getItemAtPosition(i))) {
                folders.performItemClick(null, i, i);
            }
        }
        assertTrue(Screen.texts(chooser).contains(games.getPath()));
        Screen.withText(chooser, chooser.getString(R.string.OK)).performClick();
        shadowOf(dark).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        Await.until(() -> Screen.texts(dark).contains(games.getPath()));

        // language: picked in its list, then the restart
        row(dark, R.string.setting_language).performClick();
        pick = shadowOf(dark).getNextStartedActivityForResult();
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, pick.intent).setup().get();
        ListView list = Screen.all(languages.getWindow().getDecorView(), ListView.class).get(0);
        list.performItemClick(null, 1, 1);
        shadowOf(dark).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(languages).getResultIntent());
        restart(dark);

        // a new process: the application reads the stored values at its start
        Constant.NIGHT_MODE = false;
        Constant.DOWNLOAD_DIR = "";
        Locale.setDefault(Locale.US);
        ((AppApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertTrue(Constant.NIGHT_MODE);
        assertEquals(games.getPath(), Constant.DOWNLOAD_DIR);
        assertEquals("zh-CN", Locale.getDefault().toLanguageTag());
        MainActivity restarted = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(0xFF2A2E36, ThemeUtil.getColor(restarted, R.attr.colorBackgroundWhite));
        openSettings(restarted);
        assertTrue(Screen.all(row(restarted, R.string.night_mode), Switch.class).get(0).isChecked());
        assertTrue(Screen.texts(restarted).contains(games.getPath()));
        row(restarted, R.string.setting_language).performClick();
        languages = Robolectric.buildActivity(LanguageActivity.class,
                shadowOf(restarted).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(1, Screen.all(languages.getWindow().getDecorView(), ListView.class).get(0).getCheckedItemPosition());
    }

    @Test
    public void leavingTheFolderPickerWithoutAChoiceKeepsTheStoredFolder() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        String folder = Constant.DOWNLOAD_DIR;
        openSettings(activity);
        row(activity, R.string.setting_download_dir).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        ActivityFilePathChoose chooser = Robolectric.buildActivity(ActivityFilePathChoose.class, pick.intent).setup().get();
        chooser.onBackPressed();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, shadowOf(chooser).getResultIntent());
        assertEquals(folder, Constant.DOWNLOAD_DIR);
        assertNull(SharedUtil.getString(activity, SharedUtil.FILE_DIR, null));
    }

    @Test
    public void theNetworkAlertShowsOnAConnectivityChangeWhileItsSwitchIsOn() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.use_mobile_net), ShadowToast.getTextOfLatestToast());

        openSettings(activity);
        Switch alert = Screen.all(row(activity, R.string.setting_network_alert), Switch.class).get(0);
        assertTrue(alert.isChecked());
        alert.performClick();
        Await.until(() -> !SharedUtil.getBoolean(activity, SharedUtil.KEY_MOBILE_ALERT, true));
        ShadowToast.reset();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void switchingNotificationsOffDeletesThePushToken() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        String token = pushToken();
        openSettings(activity);
        Screen.all(row(activity, R.string.setting_notice), Switch.class).get(0).performClick();
        Await.until(() -> !token.equals(pushToken()));
    }

    private static String pushToken() {
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    @After
    public void systemLanguage() {
        Locale.setDefault(Locale.US);
    }

    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    private MainActivity launch(Intent intent) {
        intent.setClassName("net.telretec", MainActivity.class.getName());
        started.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        return started.get(started.size() - 1).get();
    }

    /** Closes the screens still open, so that they leave the event bus before the next test's app starts. */
    @After
    public void close() {
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private static void openSettings(MainActivity activity) {
        EventBus.getDefault().post(new StartBrotherEvent(SettingFragment.newInstance()));
        Await.until(() -> Screen.texts(activity).contains(activity.getString(R.string.night_mode)));
    }

    /** The settings row showing the title: the list item holding it. */
    private static View row(MainActivity activity, int title) {
        View view = Screen.withText(activity, activity.getString(title));
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** OK in the restart dialog: the screen closes and starts again with its own intent. */
    private Intent restart(MainActivity activity) {
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screen.all(dialog.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .anyMatch(text -> activity.getString(R.string.restart_hint).contentEquals(text.getText())));
        Screen.all(dialog.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .filter(text -> activity.getString(R.string.OK).contentEquals(text.getText()))
                .findFirst().get().performClick();
        assertTrue(activity.isFinishing());
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (!MainActivity.class.getName().equals(next.getComponent().getClassName()));
        for (ActivityController<MainActivity> controller : started) {
            if (controller.get() == activity) {
                started.remove(controller);
                controller.pause().stop().destroy();
                break;
            }
        }
        return next;
    }
}
