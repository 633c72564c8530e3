package net.telretec.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.SignedIn;
import net.telretec.activities.WebGameActivity;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.MSNewsFragment;
import net.telretec.fragments.VideoChannelFragment;
import net.telretec.fragments.WebFragment;
import net.telretec.fragments.WebGameListFragment;
import net.telretec.model.DownloadItem;
import net.telretec.service.DownloadService;
import net.telretec.service.LocalFirebaseMessagingService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The video channel, the web-game list, the news list and the partner's app list, each opened as the app opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class ChannelsTest {

    @After
    public void close() {
        SignedIn.close();
    }

    @Test
    public void videoChannelListsVideosAndOpensOneWhosePlayOpensTheAppsLink() throws Exception {
        MainActivity activity = Tap.launch();
        // the drawer's "find" row, once the adult check passed
        EventBus.getDefault().post(new StartBrotherEvent(VideoChannelFragment.newInstance(true)));
        Await.until(() -> Screen.texts(activity).contains("Dungeon Quest: the Lich King"));
        Tap.on(activity, "Sky Racer: canyon track lap");
        Await.until(() -> Screen.texts(activity).contains("Northwind Games"));
        assertTrue(Screen.texts(activity).contains("Sky Racer: canyon track lap"));

        // Robolectric only records the intent the play area starts, so the next started activity
        // carries the app's link.
        activity.findViewById(R.id.layout_fragment_video_play).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("acmarket://app/com.telretec.skyracer", opened.getDataString());
    }

    @Test
    public void webGameListOpensTheGameFullScreen() throws Exception {
        MainActivity activity = Tap.launch();
        // the web-game section's "more"
        EventBus.getDefault().post(new StartBrotherEvent(WebGameListFragment.newInstance()));
        Await.until(() -> Screen.texts(activity).contains("Snake Run"));
        Tap.on(activity, "Snake Run");

        Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebGameActivity.class.getName(), game.getComponent().getClassName());
        // Robolectric starts no activity, so the game screen is opened by hand from the recorded
        // intent.
        WebGameActivity page = SignedIn.open(WebGameActivity.class, game);
        WebView webView = Tap.first(page, WebView.class);
        // Only the end of the path is checked, so the host in the URL may vary.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/page/webgame-snakerun"));
        assertEquals("Snake Run", page.getTitle().toString());
    }

    @Test
    public void newsItemOpensInTheWebPage() throws Exception {
        MainActivity activity = Tap.launch();
        // the news section's "more"
        EventBus.getDefault().post(new StartBrotherEvent(MSNewsFragment.newInstance()));
        Await.until(() -> Screen.texts(activity).contains("Five tips for longer battery life"));
        // the title is written in another colour than its card's
        TextView title = Screen.withText(activity, "Five tips for longer battery life");
        // The card's background must be a ShapeDrawable, or the cast fails.
        ShapeDrawable card = (ShapeDrawable) ((View) title.getParent()).getBackground();
        assertNotEquals(card.getPaint().getColor(), title.getCurrentTextColor());
        Tap.on(activity, "Five tips for longer battery life");
        // The web page is findable by its tag first; settling lets its WebView come on screen.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag(WebFragment.class.getName()) != null);
        Tap.settle(activity);

        WebView webView = Tap.first(activity, WebView.class);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/page/news-2"));
    }

    @Test
    public void partnerLinkShowsThePartnersAppsAndATapDownloadsOne() throws Exception {
        // a push message naming the partner's list, on the first start
        Intent push = new Intent(LocalFirebaseMessagingService.FIREBASE_ACTION).putExtra("link", "acmarket://9apps/recommend");
        // The explicit component makes the launch open MainActivity with the push's action and
        // link.
        push.setClassName("net.telretec", MainActivity.class.getName());
        MainActivity activity = Tap.launch(push);
        Await.until(() -> Screen.texts(activity).contains("Photo Filter Studio"));
        String texts = Screen.texts(activity);
        assertTrue(texts, texts.contains("Apps You May Like"));
        assertTrue(texts, texts.contains("Notepad Plus"));
        assertTrue(texts, texts.contains("Chess Time"));

        Tap.on(activity, "Chess Time");
        // The download service is not run: only its queued intent is read, so nothing downloads.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        DownloadItem item = (DownloadItem) download.getSerializableExtra(DownloadService.EXTRA_APP_INFO);
        assertEquals("com.telretec.chesstime", item.itemInfo.itemId);
        // Checks the package's path and that a partnerId parameter is present, not its value.
        assertTrue(item.link, item.link.contains("/dl/apk/com.telretec.chesstime/") && item.link.contains("&partnerId="));
    }
}
