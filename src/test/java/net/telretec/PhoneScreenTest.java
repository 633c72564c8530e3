package net.telretec;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.liulishuo.okdownload.OkDownloadProvider;

import net.telretec.media.Tap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app on a phone of 360 by 740 dp, drawn, and worked by touches from its start: every control that lies outside a
 * list has a size, lies on the screen and takes the touch at its centre (a row scrolls out from under a floating
 * button), and every text wholly on the screen reads on its background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class PhoneScreenTest {

    private MainActivity main;

    @After
    public void close() {
        SignedIn.close();
    }

    @Test
    public void theWayFromTheStartThroughTheGamesToTheSettingsAndTheModRequestFitsThePhone() {
        Robolectric.setupContentProvider(OkDownloadProvider.class, "net.telretec.com.liulishuo.okdownload");
        main = SignedIn.launch();
        Tap.settle(main);
        Await.until(() -> Screen.texts(main).contains("Featured games"));
        checkScreen();
        touch(Screen.withText(main, "Game"));
        Await.until(() -> Screen.texts(main).contains("Popular games"));
        checkScreen();
        touch(Screen.withText(main, "Me"));
        touch(Screen.withText(main, "Store settings"));
        Await.until(() -> Screen.texts(main).contains("Night mode"));
        checkScreen();
        touch(Screen.withText(main, "Mod request"));
        Await.until(() -> Screen.texts(main).contains("Request app name"));
        checkScreen();
    }

    /** A finger on the view's centre; a view lying off the screen is first scrolled in, as a thumb does. */
    private void touch(View view) {
        if (!view.getGlobalVisibleRect(new Rect())) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            Tap.settle(main);
        }
        Rect place = new Rect();
        view.getGlobalVisibleRect(place);
        View decor = main.getWindow().getDecorView();
        long time = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, place.exactCenterX(), place.exactCenterY(), 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, place.exactCenterX(), place.exactCenterY(), 0));
        Tap.settle(main);
    }

    private void checkScreen() {
        Tap.settle(main);
        View decor = main.getWindow().getDecorView();
        Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        for (View view : Screen.all(decor, View.class)) {
            if (!view.isShown()) {
                continue;
            }
            Rect place = new Rect();
            boolean whole = view.getGlobalVisibleRect(place) && screen.contains(place) && place.width() == view.getWidth()
                    && place.height() == view.getHeight();
            if (view.isClickable()) {
                assertTrue("0 px: " + describe(view), view.getWidth() > 0 && view.getHeight() > 0);
                assertTrue("off the screen: " + describe(view), whole || inList(view));
                View reached = hit(decor, place.exactCenterX(), place.exactCenterY());
                if (whole && !inList(view) && reached != view && !isInside(reached, view)) {
                    fail("a touch on " + describe(view) + " reaches " + (reached == null ? "nothing" : describe(reached)));
                }
            }
            if (view instanceof TextView && whole && ((TextView) view).getText().toString().trim().length() > 0) {
                Integer background = background(view);
                assertTrue("text in the colour of its background: " + describe(view),
                        background == null || distance(((TextView) view).getCurrentTextColor(), background) > 100);
            }
        }
    }

    /** Lists, pages and scrolling views show their rows as they are scrolled to: those rows are checked as they come in. */
    private static boolean inList(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof RecyclerView || parent instanceof android.support.v7.widget.RecyclerView || parent instanceof AbsListView
                    || parent instanceof ScrollView || parent instanceof HorizontalScrollView || parent instanceof ViewPager) {
                return true;
            }
        }
        return false;
    }

    /** The view that takes a touch at this point: the topmost shown view there that takes touches, as Android hands it on. */
    private static View hit(View view, float x, float y) {
        Rect place = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(place) || !place.contains((int) x, (int) y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View taken = hit(group.getChildAt(i), x, y);
                if (taken != null) {
                    return taken;
                }
            }
        }
        return takesTouches(view) ? view : null;
    }

    /** A view that takes clicks, or the app's own view that handles touches itself (a draggable button). */
    private static boolean takesTouches(View view) {
        try {
            String handler = view.getClass().getMethod("onTouchEvent", MotionEvent.class).getDeclaringClass().getName();
            return view.isClickable() || handler.startsWith("net.telretec.");
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean isInside(View view, View ancestor) {
        for (ViewParent parent = view == null ? null : view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** The colour the view is drawn on: the first opaque background behind it, null where that is a picture. */
    private static Integer background(View view) {
        for (View under = view; under != null; under = under.getParent() instanceof View ? (View) under.getParent() : null) {
            if (under.getBackground() instanceof ColorDrawable && under.getBackground().getAlpha() == 255) {
                return ((ColorDrawable) under.getBackground()).getColor();
            } else if (under.getBackground() != null && !(under.getBackground() instanceof ColorDrawable)) {
                return null;
            }
        }
        return 0xffffffff;
    }

    private static int distance(int a, int b) {
        return Math.abs(((a >> 16) & 0xff) - ((b >> 16) & 0xff)) + Math.abs(((a >> 8) & 0xff) - ((b >> 8) & 0xff))
                + Math.abs((a & 0xff) - (b & 0xff));
    }

    private static String describe(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        String name = "";
        try {
            name = view.getResources().getResourceEntryName(view.getId());
        } catch (android.content.res.Resources.NotFoundException noName) {
            // an id made in code
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + " " + name + text + " at " + at[0] + "," + at[1] + " of " + view.getWidth() + "x"
                + view.getHeight();
    }
}
