package net.telretec.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.SignedIn;
import net.telretec.activities.ReadActivity;
import net.telretec.database.DBHelper;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.BookDetailFragment;
import net.telretec.model.BaseItem;
import net.telretec.util.Constant;
import net.telretec.views.view_parts.AudioCtrlView;
import net.telretec.views.view_parts.LoadButtonView;
import net.telretec.views.view_parts.PlayerWidgetView;
import net.telretec.views.widget.RecommendWidget;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The Books tab, a book's page and its download, the reader and the audiobook player opened from the download manager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class BooksTest {

    @After
    public void close() {
        SignedIn.close();
    }

    @Test
    public void booksTabListsTheBooksOfTheServer() throws Exception {
        MainActivity activity = Tap.launch();
        openBooksTab(activity);
        // Scrolling until that title shows lets the list load its later pages before the texts are
        // read.
        Tap.scrollTo(activity, "Songs of the River");
        String texts = Screen.texts(activity);
        assertTrue(texts, texts.contains("New books"));
        assertTrue(texts, texts.contains("Little Fox Tales"));
    }

    @Test
    public void booksPageDownloadsTheEpubAndTheReaderOpensItFromTheManager() throws Exception {
        MainActivity activity = Tap.launch();
        // A fresh Services is enough here: downloadBook runs the download's queued service starts
        // itself.
        downloadBook(activity, new Tap.Services(), "Stars Over Kestrel", "Ines Calder");
        BaseItem book = downloaded(activity, "Stars Over Kestrel");
        assertEquals("1003", book.getFileId());
        assertEquals("epub", book.getFileType());
        // The file is saved under the book's name with the server's file type as its extension:
        // "Stars Over Kestrel" + ".epub".
        assertEquals(Constant.DOWNLOAD_DIR + "/Stars Over Kestrel.epub", book.getFileLocalPath());

        openDownloadedBook(activity, "Stars Over Kestrel");
        // Robolectric only records the reader's intent and starts nothing, so the intent is taken
        // off the queue and opened by hand.
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        ReadActivity reader = SignedIn.open(ReadActivity.class, read);
        String texts = Screen.texts(reader);
        assertTrue(texts, texts.contains("Ines Calder"));
        assertTrue(texts, texts.contains("1 / 2"));
        // The button is found by its shown label, read from resources, so the test follows the
        // app's strings.
        Tap.on(reader, reader.getString(R.string.next_chapter));
        texts = Screen.texts(reader);
        assertTrue(texts, texts.contains("The first colony ship wakes up two hundred years late."));
    }

    @Test
    public void readerShowsAnErrorForAFileThatIsNoEpub() throws Exception {
        // The bytes are no zip archive but the name ends in .epub, so only the content can make
        // the reader fail.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.epub");
        Files.write(file.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        ReadActivity reader = SignedIn.open(ReadActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                .putExtra("fileType", "epub").putExtra("filePath", file.getPath()));
        String texts = Screen.texts(reader);
        assertTrue(texts, texts.contains(reader.getString(R.string.error)));
        // With no book opened, no chapter navigation may be offered.
        assertFalse(texts, texts.contains(reader.getString(R.string.next_chapter)));
    }

    @Test
    public void aBookTheServerDoesNotKnowShowsNotFound() throws Exception {
        MainActivity activity = Tap.launch();
        // a book link whose book is gone
        EventBus.getDefault().post(new StartBrotherEvent(BookDetailFragment.newInstance("9999")));
        // The fragment is findable by its tag first; its text only shows once the transition has
        // run.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag(BookDetailFragment.class.getName()) != null);
        Tap.settle(activity);
        Await.until(() -> Screen.texts(activity).contains(activity.getString(R.string.not_found_book_error)));
    }

    @Test
    @Config(shadows = WidgetHost.class)
    public void audiobookPlaysAndPausesFromItsPageAndFromTheMiniPlayerWithTheWidgetFollowing() throws Exception {
        // the host's player decodes nothing: it is told how long the served six-second book lasts
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // The widget exists before the app starts, so every update the player sends has a widget
        // to land on.
        int widget = widgets.createWidget(RecommendWidget.class, R.layout.widget_layout);
        MainActivity activity = Tap.launch();
        Tap.Services services = new Tap.Services();
        downloadBook(activity, services, "Songs of the River", "Lena Hart");
        openDownloadedBook(activity, "Songs of the River");
        Await.until(() -> Screen.texts(activity).contains("Lena Hart"));

        // The page's control is the first ImageView of the first shown AudioCtrlView.
        ImageView pagePlay = Tap.first(Tap.first(activity, AudioCtrlView.class), ImageView.class);
        tapAndRunServices(activity, pagePlay, services);
        assertEquals(R.drawable.ic_action_pause, drawn(pagePlay));
        TextView widgetName = widgets.getViewFor(widget).findViewById(R.id.widget_name);
        assertEquals("Songs of the River", widgetName.getText().toString());
        assertEquals(R.drawable.button_desk_player_pause, drawn(widgets.getViewFor(widget).findViewById(R.id.widget_playBt)));
        tapAndRunServices(activity, pagePlay, services);
        assertEquals(R.drawable.ic_action_play, drawn(pagePlay));
        assertEquals(R.drawable.button_desk_player_play, drawn(widgets.getViewFor(widget).findViewById(R.id.widget_playBt)));

        // back home (from the player, the manager and the book's page): the mini player above the tabs shows the book
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        Tap.settle(activity);
        // The third child of the mini player; this follows PlayerWidgetView's child order.
        ImageView miniPlay = (ImageView) Tap.first(activity, PlayerWidgetView.class).getChildAt(2);
        assertTrue(Screen.texts(activity), Screen.texts(activity).contains("Songs of the River"));
        tapAndRunServices(activity, miniPlay, services);
        // The mini player and the widget share the desk-player drawables, unlike the page's
        // control.
        assertEquals(R.drawable.button_desk_player_pause, drawn(miniPlay));
        assertEquals(R.drawable.button_desk_player_pause, drawn(widgets.getViewFor(widget).findViewById(R.id.widget_playBt)));
        tapAndRunServices(activity, miniPlay, services);
        assertEquals(R.drawable.button_desk_player_play, drawn(miniPlay));
        assertEquals(R.drawable.button_desk_player_play, drawn(widgets.getViewFor(widget).findViewById(R.id.widget_playBt)));
    }

    /** The home screen's widget host: it shows what the app sends to all widgets of a provider (Robolectric drops it). */
    @Implements(AppWidgetManager.class)
    public static class WidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends the provider-wide update to each widget id of the provider; with none created,
            // nothing is shown.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private static void openBooksTab(MainActivity activity) {
        // Tab 4 of the first TabLayout in the tree; both indices follow the home layout.
        Screen.all(activity.getWindow().getDecorView(), TabLayout.class).get(0).getTabAt(4).view.performClick();
        Tap.settle(activity);
        // the most read book heads the tab
        Await.until(() -> Screen.texts(activity).contains("Stars Over Kestrel"));
    }

    /** Opens the Books tab, then the page of the book, and taps its download button; the service downloads it. */
    private static void downloadBook(MainActivity activity, Tap.Services services, String name, String author) {
        openBooksTab(activity);
        Tap.scrollTo(activity, name);
        Tap.on(activity, name);
        Tap.settle(activity);
        Await.until(() -> Screen.texts(activity).contains(author));
        // The tap on the title came less than a second ago, and the download button debounces.
        Tap.waitForNextTap();
        Tap.first(activity, LoadButtonView.class).performClick();
        // Robolectric only queues the download's service starts, so each poll runs them until the
        // database lists the book.
        Await.until(() -> {
            services.run();
            return downloaded(activity, name) != null;
        });
    }

    /** The book of that name in the download manager's list of downloaded books, or null. */
    private static BaseItem downloaded(MainActivity activity, String name) {
        // Reads the database rather than the screen; names must match exactly, and the first match
        // wins.
        for (BaseItem book : new DBHelper(activity).getBookDownloadedList()) {
            if (name.equals(book.getName())) {
                return book;
            }
        }
        return null;
    }

    /** The download manager's third tab lists the downloaded books; a tap opens one. */
    private static void openDownloadedBook(MainActivity activity, String name) {
        // The toolbar event is posted on the bus instead of tapping the toolbar.
        EventBus.getDefault().post(new OnToolbarPressed(15004));
        Tap.settle(activity);
        // Index 2 is the third tab, the downloaded books.
        Tap.first(activity, TabLayout.class).getTabAt(2).view.performClick();
        Tap.settle(activity);
        Await.until(() -> Screen.texts(activity).contains(name));
        Tap.on(activity, name);
        Tap.settle(activity);
    }

    private static void tapAndRunServices(MainActivity activity, View button, Tap.Services services) {
        // Each call waits out the debounce of the previous tap, so two calls take over two
        // seconds.
        Tap.waitForNextTap();
        button.performClick();
        // A click only queues its startService intents; they run before settling so that the views
        // and the widget have changed when checked.
        services.run();
        Tap.settle(activity);
    }

    private static int drawn(View image) {
        // Robolectric records the resource a drawable was created from; the view must be an
        // ImageView showing such a drawable.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
