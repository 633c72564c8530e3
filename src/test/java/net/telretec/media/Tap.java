package net.telretec.media;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.Screen;
import net.telretec.SignedIn;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** A thumb on the screen, and the parts of the phone Robolectric leaves out: frames, started services, providers. */
public final class Tap {

    private Tap() {
    }

    /** MainActivity from the launcher. */
    static MainActivity launch() throws Exception {
        return launch(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.telretec"));
    }

    /**
     * MainActivity opened with an intent, as in a fresh process: on a phone with free storage (Robolectric's file
     * systems report none), whose process started the manifest's OkDownloadProvider (Robolectric starts no
     * provider), and with the process's own event bus and okdownload (the JVM's singletons hold the screens and
     * the application of earlier tests).
     */
    static MainActivity launch(Intent intent) throws Exception {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        clear(EventBus.class, "defaultInstance");
        clear(OkDownload.class, "singleton");
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        return SignedIn.open(MainActivity.class, intent);
    }

    private static void clear(Class<?> type, String singleton) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Taps the row (or button) on screen showing this text: the nearest view around it that takes clicks. */
    static void on(Activity activity, String text) {
        View view = null;
        for (TextView candidate : Screen.all(activity.getWindow().getDecorView(), TextView.class)) {
            if (candidate.isShown() && candidate.getGlobalVisibleRect(new Rect()) && text.contentEquals(candidate.getText())) {
                view = candidate;
                break;
            }
        }
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\" in:\n" + Screen.texts(activity));
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first shown view of a class. */
    static <T extends View> T first(Activity activity, Class<T> type) {
        return first(activity.getWindow().getDecorView(), type);
    }

    /** The first shown view of a class under root. */
    static <T extends View> T first(View root, Class<T> type) {
        for (T view : Screen.all(root, type)) {
            if (view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Buttons that debounce taps (ClickUtil) take one a second; the screen goes on meanwhile. */
    static void waitForNextTap() {
        long end = System.currentTimeMillis() + 1000;
        Await.until(() -> System.currentTimeMillis() > end);
    }

    /**
     * Lets the screen's animations (page swipes, scrolls) run to their end: two seconds of frames. The host draws
     * no frames, so each frame asks the views to compute their scroll, as drawing does.
     */
    public static void settle(Activity activity) {
        for (int frame = 0; frame < 120; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (View view : Screen.all(activity.getWindow().getDecorView(), View.class)) {
                view.computeScroll();
            }
        }
    }

    /** Flings the list on screen (of either RecyclerView the app uses) to its end, letting it load its next pages, until a row shows the text. */
    static void scrollTo(Activity activity, String text) {
        Await.until(() -> {
            for (View view : Screen.all(activity.getWindow().getDecorView(), View.class)) {
                if (view instanceof RecyclerView && view.getGlobalVisibleRect(new Rect())) {
                    RecyclerView list = (RecyclerView) view;
                    list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
                    break;
                } else if (view instanceof android.support.v7.widget.RecyclerView && view.getGlobalVisibleRect(new Rect())) {
                    android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
                    list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
                    break;
                }
            }
            settle(activity);
            return Screen.texts(activity).contains(text);
        });
    }

    /** Runs the intents the app gave to startService, each service class in one instance, as Android does. */
    static final class Services {
        private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
        private int startId;

        void run() {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> service = running.get(name);
                if (service == null) {
                    try {
                        service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    } catch (ClassNotFoundException e) {
                        throw new AssertionError(e);
                    }
                    running.put(name, service);
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }
}
