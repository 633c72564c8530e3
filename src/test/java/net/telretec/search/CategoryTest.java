package net.telretec.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.Screen;
import net.telretec.fragments.BookCateDetailFragment;
import net.telretec.fragments.CateDetailFragment;
import net.telretec.fragments.CategoryFragment;
import net.telretec.views.adapter.BasePgRvAdapter;
import net.telretec.views.view_parts.CateItemView;
import net.telretec.views.view_parts.ItemSectionView;
import net.telretec.views.view_sections.CateHomeRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The categories grid of a home tab ("More" on its categories section) and the paged list of a category. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    private ActivityController<MainActivity> app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = Launch.mainActivity();
        activity = app.get();
        // The home page is ready once this section title shows.
        Await.until(() -> Screen.texts(activity).contains("Featured games"));
    }

    @After
    public void tearDown() {
        app.pause().stop().destroy();
    }

    /** Selects a home tab, scrolls its page to the categories section and taps its "More". */
    private void openCategories(int tab) {
        Screen.all(activity.getWindow().getDecorView(), TabLayout.class).get(0).getTabAt(tab).select();
        // the pager slides to the page as the clock runs and frames are drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out: a zero width or height makes createBitmap throw.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        Await.until(() -> {
            for (RecyclerView page : Screen.all(activity.getWindow().getDecorView(), RecyclerView.class)) {
                if (page.getGlobalVisibleRect(new Rect()) && page.getAdapter() instanceof BasePgRvAdapter) {
                    for (int i = 0; i < page.getAdapter().getItemCount(); i++) {
                        // Scrolls to every row of that type in turn; with several, the last one
                        // stays.
                        if (page.getAdapter().getItemViewType(i) == 1007) {
                            page.scrollToPosition(i);
                        }
                    }
                }
            }
            for (CateHomeRecyclerView section : Screen.all(activity.getWindow().getDecorView(), CateHomeRecyclerView.class)) {
                // The section only shows once the scroll has been laid out, so early polls can
                // return false and the wait repeats.
                if (section.getGlobalVisibleRect(new Rect())) {
                    section.moreBt.performClick();
                    return true;
                }
            }
            return false;
        });
        // Waits for the categories fragment on top with at least one category cell in it.
        Await.until(() -> Launch.top(activity) instanceof CategoryFragment && !Screen.all(Launch.top(activity).getView(), CateItemView.class).isEmpty());
    }

    /** A finger drag up the list, as a person pulls it to see more. */
    private static void drag(View list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float y = list.getHeight() / 2f;
        // All three events share the down time t; the move and the up follow 50 ms apart, 200 px
        // above the centre.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    @Test
    public void gamesGridOpensACategorysPagedList() {
        openCategories(2);
        String texts = Screen.texts(activity);
        assertTrue(texts, texts.contains("Game categories"));
        for (String name : List.of("Puzzle", "Racing", "RPG", "Board")) {
            assertTrue(texts, texts.contains(name));
        }

        ((View) Screen.withText(activity, "Racing").getParent()).performClick();
        // The category page is ready when it holds exactly one section view.
        Await.until(() -> Launch.top(activity) instanceof CateDetailFragment && Screen.all(Launch.top(activity).getView(), ItemSectionView.class).size() == 1);
        RecyclerView list = Screen.all(Launch.top(activity).getView(), RecyclerView.class).get(0);
        assertTrue(Screen.texts(activity).contains("Sky Racer"));
        // page 1, then the loading row that asks for page 2
        assertEquals(2, list.getAdapter().getItemCount());

        drag(list);
        // After the drag the count drops from two to one: the loading row goes, and no rows for
        // page 2 are added.
        Await.until(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(Screen.texts(activity).contains("Puzzle Blocks"));
    }

    @Test
    public void booksGridOpensABookCategory() {
        openCategories(4);
        assertTrue(Screen.texts(activity).contains("Book categories"));
        ((View) Screen.withText(activity, "Mystery").getParent()).performClick();
        Await.until(() -> Launch.top(activity) instanceof BookCateDetailFragment && Screen.texts(activity).contains("The Silent Harbor"));
        assertFalse(Screen.texts(activity).contains("Gardens of Code"));
    }
}
