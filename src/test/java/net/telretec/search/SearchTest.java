package net.telretec.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.database.DBHelper;
import net.telretec.event.OnToolbarPressed;
import net.telretec.fragments.AppDetailFragment;
import net.telretec.fragments.SearchFragment;
import net.telretec.util.Constant;
import net.telretec.views.view_parts.IconWithTextView;
import net.telretec.views.view_parts.ItemSectionView;
import net.telretec.views.view_parts.ToolbarView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The search screen from the home toolbar: hints from the downloaded index, results from the server, history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private ActivityController<MainActivity> app;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = Launch.mainActivity();
        activity = app.get();
    }

    @After
    public void tearDown() {
        // Runs the lifecycle down in order, so this screen does not stay registered for the next
        // test.
        app.pause().stop().destroy();
    }

    /** Taps the home toolbar (or posts the book search event) and waits until the search index is unzipped. */
    private EditText openSearch(boolean books) {
        if (books) {
            EventBus.getDefault().post(new OnToolbarPressed(15002, "book"));
        } else {
            Screen.all(activity.getWindow().getDecorView(), ToolbarView.class).get(0).performClick();
        }
        Await.until(() -> Launch.top(activity) instanceof SearchFragment);
        // The index counts as ready only when the local database exists and the downloaded zip is
        // gone, meaning the unzip has finished. Hints typed earlier would find nothing.
        Await.until(() -> activity.getDatabasePath("local_app.db").exists()
                && !new File(Constant.DOWNLOAD_DIR, "ACMarket_DB_Update.zip").exists());
        // The first EditText on the search page is the search box.
        return Screen.all(Launch.top(activity).getView(), EditText.class).get(0);
    }

    private List<ItemSectionView> results() {
        return Screen.all(Launch.top(activity).getView(), ItemSectionView.class);
    }

    private int rows() {
        return Screen.all(Launch.top(activity).getView(), IconWithTextView.class).size();
    }

    /** Types the key, waits for its hints as a person would, then presses the keyboard's search key. */
    private void search(EditText edit, String key) {
        edit.setText(key);
        if (!key.isEmpty()) {
            // An empty key skips this wait. Without history an empty box shows no rows, so waiting
            // for a row would never end.
            Await.until(() -> rows() > 0);
        }
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The search icon at the end of the search page's toolbar. */
    private ImageView searchIcon() {
        for (ImageView icon : Screen.all(Launch.top(activity).getView(), ImageView.class)) {
            // The icon is found by the drawable resource it was created from, read through the
            // Robolectric shadow, rather than by a view id or text.
            if (icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_search) {
                return icon;
            }
        }
        throw new AssertionError("no search icon");
    }

    @Test
    public void typingShowsIndexHintsAndSearchShowsServerResultsThatOpenTheDetail() {
        EditText edit = openSearch(false);
        search(edit, "chess");
        // Exactly one hint row comes from the index. The server's results arrive later as
        // ItemSectionView and are awaited on their own.
        assertEquals(1, rows());
        assertTrue(Screen.texts(activity), Screen.texts(activity).contains("Chess Time"));
        Await.until(() -> results().size() == 1);
        assertTrue(Screen.texts(activity).contains("Sixty Four"));

        results().get(0).performClick();
        Await.until(() -> Launch.top(activity) instanceof AppDetailFragment && Screen.texts(activity).contains("9.1 MB"));
    }

    @Test
    public void bookSearchHintsAndResultsComeFromTheBooks() {
        EditText edit = openSearch(true);
        search(edit, "reyes");
        assertTrue(Screen.texts(activity).contains("Gardens of Code"));
        Await.until(() -> results().size() == 1);
        assertTrue(Screen.texts(activity).contains("Tomas Reyes"));

        // another key, searched with the toolbar's search icon instead of the keyboard's key
        edit.setText("calder");
        // Setting the text starts the hint lookup. Waiting for the hints makes the icon search
        // "calder" the way a person would.
        Await.until(() -> rows() > 0);
        searchIcon().performClick();
        Await.until(() -> results().size() == 1 && Screen.texts(activity).contains("Ines Calder"));
    }

    @Test
    public void emptyKeyFindsNothingAndIsNotKept() {
        EditText edit = openSearch(false);
        search(edit, "");
        // An empty key ends in the "No result" toast, and no history entry is stored for it.
        Await.until(() -> "No result".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(results().isEmpty());
        assertTrue(new DBHelper(activity).getSearchHistory().isEmpty());
    }

    @Test
    public void historyKeepsTheKeysAndDeletesOneThenAll() {
        EditText edit = openSearch(false);
        search(edit, "chess");
        Await.until(() -> results().size() == 1);
        search(edit, "racer");
        Await.until(() -> results().size() == 1 && Screen.texts(activity).contains("Sky Racer"));

        // an emptied box shows the history, with a last row that deletes it all
        edit.setText("");
        // Three rows: the two keys plus the "Clean all" row.
        Await.until(() -> rows() == 3);
        assertTrue(Screen.texts(activity).contains("chess"));
        assertTrue(Screen.texts(activity).contains("racer"));

        // The text's parent is the history row. Its icon deletes only that one key.
        IconWithTextView chess = (IconWithTextView) Screen.withText(activity, "chess").getParent();
        chess.getIconView().performClick();
        // Two rows remain: "racer" and "Clean all".
        Await.until(() -> rows() == 2);
        assertFalse(Screen.texts(activity).contains("chess"));
        assertEquals(List.of("racer"), new DBHelper(activity).getSearchHistory());

        ((IconWithTextView) Screen.withText(activity, "Clean all").getParent()).performClick();
        // Once the history is cleared, even the "Clean all" row goes.
        Await.until(() -> rows() == 0);
        assertTrue(new DBHelper(activity).getSearchHistory().isEmpty());
    }
}
