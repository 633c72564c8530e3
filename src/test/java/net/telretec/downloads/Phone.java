package net.telretec.downloads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.liulishuo.okdownload.core.connection.DownloadConnection;
import com.liulishuo.okdownload.core.connection.DownloadUrlConnection;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.Screen;
import net.telretec.util.ClickUtil;
import net.telretec.util.Constant;
import net.telretec.views.view_parts.BadgeImageView;
import net.telretec.views.view_parts.ToolbarView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** The parts of a phone that Robolectric leaves out and the download jobs need. */
final class Phone {

    private Phone() {
    }

    /**
     * MainActivity from the launcher, as in a new process: the event bus, okdownload and last click of the test before (which
     * still hold that test's screens and application) and the file provider's folders are dropped, the download
     * folder is the one on this test's external storage (Constant's start value, taken when the first test loaded the
     * class), and okdownload gets the application from its manifest provider, which a phone starts with the process
     * and Robolectric does not. network, when not null, is the connection okdownload downloads with. The phone has
     * free storage (Robolectric's file systems report none).
     */
    static MainActivity start(DownloadConnection.Factory network) throws Exception {
        // Root is given 1,048,576 blocks, 524,288 of them free and available, since the download
        // jobs check free space first.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        Constant.DOWNLOAD_DIR = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS;
        drop(EventBus.class, "defaultInstance");
        // The singleton must be dropped first, because setSingletonInstance refuses to replace an
        // instance that is already set.
        drop(OkDownload.class, "singleton");
        drop(FileProvider.class, "sCache");
        Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime"); // a time of the test before's clock
        lastClick.setAccessible(true);
        // A last-click time of 0 lets this test's first click through the click throttle.
        lastClick.setLong(null, 0);
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        if (network != null) {
            // When network is null, okdownload builds its default instance from the provider's
            // context on first use.
            OkDownload.setSingletonInstance(new OkDownload.Builder(RuntimeEnvironment.getApplication())
                    .connectionFactory(network).build());
        }
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void drop(Class<?> type, String singleton) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        // A map-valued singleton is emptied in place rather than set to null, so code that reads
        // it finds an empty map.
        if (field.get(null) instanceof Map) {
            ((Map<?, ?>) field.get(null)).clear();
        } else {
            field.set(null, null);
        }
    }

    /**
     * Runs the services the app started since the last call, once it started one (Robolectric only records
     * startService).
     */
    static void runStartedServices() throws ClassNotFoundException {
        // The method waits for at least one start, then drains the queue; services started while
        // it runs are run too, because the queue is polled again.
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    /** The first view of a type that is on screen. */
    static <T extends View> T shown(Activity activity, Class<T> type) {
        for (T view : Screen.all(activity.getWindow().getDecorView(), type)) {
            // isShown alone passes for views on a pager page that is off screen;
            // getGlobalVisibleRect returns false when the view is clipped out.
            if (view.isShown() && view.getGlobalVisibleRect(new Rect())) {
                return view;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown in:\n" + Screen.texts(activity));
    }

    /** The app manager, from the download icon of the toolbar on screen. */
    static void openManager(Activity activity) {
        Screen.all(shown(activity, ToolbarView.class), BadgeImageView.class).get(0).performClick();
        Await.until(() -> Screen.texts(activity).contains("Installed"));
    }

    /** Selects a tab by its title; the pager's page slides in over the next frame. */
    static void tab(Activity activity, String title) {
        tap(Screen.withText(activity, title));
        frame(activity);
    }

    /** A tap on a view: the nearest view that takes clicks, the view or a parent, gets it. */
    static void tap(View view) {
        // The view must have a clickable view or ancestor, because the walk up stops only there.
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * A pull down on a list. The spinner it sets going would call the refresh listener at the end of its animation,
     * which Robolectric never draws: the end is played here.
     */
    static void pullToRefresh(SwipeRefreshLayout list) throws ReflectiveOperationException {
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The pull starts at y 10 and makes ten moves of 80 px, 10 ms apart, to y 810, then
        // releases at 120 ms: an 800 px drag, far past the refresh distance.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x, 810, 0));
        // mRefreshListener is a private field of the support library, so renaming it there breaks
        // this call.
        Field spinnerEnd = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        spinnerEnd.setAccessible(true);
        ((Animation.AnimationListener) spinnerEnd.get(list)).onAnimationEnd(null);
        // Tasks the listener posts, such as starting the refresh, run here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A second goes by and the screen draws a frame (Robolectric draws none itself): scrolls and animations that run
     * in the draw pass finish.
     */
    static void frame(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, because createBitmap rejects a width or height of 0.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown text view of a dialog with this text. */
    static TextView inDialog(Dialog dialog, String text) {
        for (TextView view : Screen.all(dialog.getWindow().getDecorView(), TextView.class)) {
            // Hidden text views in the dialog are skipped, so only an option that can actually be
            // tapped is returned.
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no \"" + text + "\" in the dialog");
    }

    /**
     * A slow network: each download of an app file (the server's dl/ folder) takes a second (of the clock, which
     * Robolectric holds still otherwise) for its first 100 bytes, then holds until released; offline, it connects
     * nowhere.
     */
    static final class HeldNetwork implements DownloadConnection.Factory {
        /**
         * holding opens when 100 bytes have gone out and the next read begins; release lets the
         * download continue past them.
         */
        final CountDownLatch holding = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        volatile boolean offline;
        /** The app file's address, as the app asked for it. */
        volatile String fileUrl;

        @Override
        public DownloadConnection create(String url) throws IOException {
            // Only app files under dl/ are recorded and held; the index and other requests pass
            // straight through.
            if (url.contains("/dl/")) {
                fileUrl = url;
            }
            return new DownloadUrlConnection(url) {
                @Override
                public Connected execute() throws IOException {
                    // Offline is checked at connect time, so a resume after going offline fails
                    // here with a ConnectException.
                    if (offline) {
                        throw new ConnectException("network is unreachable");
                    }
                    return super.execute();
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    if (!url.contains("/dl/")) {
                        return super.getInputStream();
                    }
                    return new FilterInputStream(super.getInputStream()) {
                        private int sent;

                        @Override
                        public int read(byte[] b, int off, int len) throws IOException {
                            if (sent == 0) {
                                // Only the first read moves the clock on, and only while nothing
                                // has been sent yet.
                                ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
                            } else if (sent >= 100) {
                                holding.countDown();
                                try {
                                    // This blocks the download thread until release; an interrupt
                                    // comes out as an InterruptedIOException, since read may only
                                    // throw IOException.
                                    release.await();
                                } catch (InterruptedException e) {
                                    throw new InterruptedIOException();
                                }
                            }
                            // Reads are capped so that exactly 100 bytes go out before the hold:
                            // with len 8192 and sent 60, at most 40 bytes are read.
                            int n = super.read(b, off, sent < 100 ? Math.min(len, 100 - sent) : len);
                            // End of stream returns -1, which must not lower the count.
                            sent += Math.max(n, 0);
                            return n;
                        }
                    };
                }
            };
        }
    }
}
