package net.telretec.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.SignedIn;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.AllCommentFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    @After
    public void closeApp() {
        HomeScreens.close();
        SignedIn.close();
    }

    /** The comments page as the review block's "see all" opens it. */
    private static MainActivity openComments(String appId, String appName) {
        MainActivity activity = HomeScreens.launch();
        Await.until(() -> Screen.texts(activity).contains("Sky Racer"));
        EventBus.getDefault().post(new StartBrotherEvent(AllCommentFragment.newInstance(appId, appName)));
        return activity;
    }

    @Test
    public void theCommentsPageListsTheAppsCommentsAndATapShowsTheReplies() {
        MainActivity activity = openComments("com.telretec.dungeonquest", "Dungeon Quest MOD");
        Await.until(() -> Screen.texts(activity).contains("Best mod on the store."));
        String texts = Screen.texts(activity);
        // the top comment with its author, time, praise and reply counts; the reply is not a row of its own
        assertTrue(texts, texts.contains("Dungeon Quest MOD\n"));
        assertTrue(texts, texts.contains("LichHunter\n2024-05-26 05:06\nBest mod on the store.\n9\n1\n"));
        assertFalse(texts, texts.contains("Agreed, gems work."));
        assertFalse(texts, texts.contains("Simple and quick."));
        HomeScreens.tap(Screen.withText(activity, "Best mod on the store."));
        Await.until(() -> Screen.texts(activity).contains("Agreed, gems work."));
    }

    @Test
    public void anAppWithoutCommentsShowsAnEmptyList() {
        MainActivity activity = openComments("com.telretec.chesstime", "Chess Time");
        Await.until(() -> Screen.texts(activity).contains("No more"));
        String texts = Screen.texts(activity);
        assertFalse(texts, texts.contains("Best mod on the store."));
    }

    @Test
    public void aCommentSentJustBeforeLeavingTheEditorIsPublished() {
        SignedIn.newAccount();
        MainActivity activity = openComments("com.telretec.skyracer", "Sky Racer");
        Await.until(() -> Screen.texts(activity).contains("No more"));
        activity.findViewById(R.id.floatBtn).performClick();
        Await.until(() -> activity.findViewById(R.id.edittext_comment) != null);
        ((EditText) activity.findViewById(R.id.edittext_comment)).setText("Fast and fair.");
        activity.findViewById(R.id.send).performClick();
        // back before the server's answer reaches the screen
        activity.getSupportFragmentManager().popBackStackImmediate();
        Await.until(() -> activity.getString(R.string.published_successfully).equals(ShadowToast.getTextOfLatestToast()));
    }
}
