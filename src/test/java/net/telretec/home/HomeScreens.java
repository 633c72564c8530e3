package net.telretec.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

import com.liulishuo.okdownload.OkDownloadProvider;

import net.telretec.MainActivity;
import net.telretec.Screen;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app from its launcher and works its screens as a person does. */
final class HomeScreens {

    /**
     * The one app started by launch; close destroys it and clears this, so a second close does
     * nothing.
     */
    private static ActivityController<MainActivity> sStarted;

    private HomeScreens() {
    }

    static MainActivity launch() {
        dropEarlierApps();
        // a phone starts the app's content providers before the app; Robolectric leaves that to the test
        Robolectric.setupContentProvider(OkDownloadProvider.class, "net.telretec.com.liulishuo.okdownload");
        // The launcher's intent gives MainActivity the same start as a tap on the app's icon.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.telretec");
        sStarted = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return sStarted.get();
    }

    /**
     * A phone starts the app in a new process; Robolectric keeps the app's static state from test to test, and with it
     * the event bus on which the screens of an app that an earlier test left open still listen (and would answer this
     * test's events). The bus is dropped, so that the app started next makes a new one.
     */
    private static void dropEarlierApps() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // The field is static, hence the null target. Once it is null, EventBus.getDefault()
            // builds a new bus.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Closes the app started by launch, so that its screens leave the event bus: the next test's app must be the only
     * one to answer the events it posts.
     */
    static void close() {
        if (sStarted != null) {
            // The same order a phone uses to close an activity.
            sStarted.pause().stop().destroy();
            sStarted = null;
        }
    }

    /** Taps the view, or the nearest parent that takes taps (a row, a card). */
    static void tap(View view) {
        // Some ancestor must be clickable, or the walk runs past the window's root.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The views of a class that are shown on the screen now. */
    static <T extends View> List<T> shown(Activity activity, Class<T> type) {
        List<T> found = Screen.all(activity.getWindow().getDecorView(), type);
        // isShown is true only when the view and all its ancestors are visible and the view is
        // attached to a window.
        found.removeIf(view -> !view.isShown());
        return found;
    }
}
