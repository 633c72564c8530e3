package net.telretec.home;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import java.util.function.BooleanSupplier;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.Screen;
import net.telretec.views.adapter.BasePgRvAdapter;
import net.telretec.views.view_parts.LoadingIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home tab's list of new releases. It loads one page at a time when it is dragged past its
 * end, and stops when a page comes back empty.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @After
    public void closeApp() {
        HomeScreens.close();
    }

    private static RecyclerView homeList(MainActivity activity) {
        for (RecyclerView list : HomeScreens.shown(activity, RecyclerView.class)) {
            // The list is told apart from the others on screen by its adapter. It is null until
            // the home tab has loaded.
            if (list.getAdapter() instanceof BasePgRvAdapter) {
                return list;
            }
        }
        return null;
    }

    /** Scrolls to the end of the list and tells whether it shows this text there. */
    private static boolean endShows(MainActivity activity, RecyclerView list, String text) {
        // The adapter must hold at least one item, or the position is -1.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Await.until(() -> true);
        return Screen.texts(activity).contains(text);
    }

    /** Drags the list up, as a thumb does at its end, and holds it there until done says so. */
    private static void drag(RecyclerView list, BooleanSupplier done) {
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        // A press at the list's centre, then a move 100 px up. The release waits until done holds,
        // so the list stays dragged while the next page loads.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        Await.until(done);
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y - 100, 0));
    }

    @Test
    public void theNewReleasesLoadTheirNextPageAtTheEndOfTheListUntilThereIsNoMore() {
        MainActivity activity = HomeScreens.launch();
        Await.until(() -> homeList(activity) != null);
        RecyclerView list = homeList(activity);
        // page 1 of the newest apps: Dungeon Quest MOD, Weather Now MOD, Puzzle Blocks, Notepad Plus
        Await.until(() -> endShows(activity, list, "Notepad Plus")
                && !Screen.all(list, LoadingIndicator.class).isEmpty());
        int firstPage = list.getAdapter().getItemCount();
        // page 2: Sky Racer, Photo Filter Studio, Chess Time
        drag(list, () -> list.getAdapter().getItemCount() > firstPage);
        Await.until(() -> endShows(activity, list, "Chess Time"));
        // firstPage counts the four apps and the loading row: 5. Page 2 adds three apps, giving 8.
        assertEquals(firstPage + 3, list.getAdapter().getItemCount());
        // page 3 is empty: the loading row goes and no more pages are asked for
        drag(list, () -> Screen.all(list, LoadingIndicator.class).isEmpty());
        // A further drag must ask for nothing. The count stays at firstPage + 2 (7 apps, no
        // loading row).
        drag(list, () -> true);
        assertEquals(firstPage + 2, list.getAdapter().getItemCount());
    }
}
