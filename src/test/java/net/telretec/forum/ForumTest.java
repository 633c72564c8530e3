package net.telretec.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.SignedIn;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.TopicPageFragment;
import net.telretec.fragments.UserProfileFragment;
import net.telretec.model.ForumPost;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The forum of a signed-in user: topics, posts, replies, likes, new posts and profiles, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a long screen: a few posts with their replies at once
public class ForumTest {

    /**
     * Both posts are on the forum page's hot list, but only CANYON is in the Sky Racer forum.
     * Seeing CANYON without GEMS tells that the forum's own list has replaced the hot posts.
     */
    private static final String GEMS = "Floor 12 gives the most gems per run if you bring two healers.";
    private static final String CANYON = "Post your best lap on the new canyon track. Mine is 1:42.";

    /**
     * Runs after every test, even a failing one, so the next test does not start signed in.
     */
    @After
    public void close() {
        SignedIn.close();
    }

    /**
     * Only views shown now count, and the whole text must match. A hidden page or a longer text
     * holding these words gives false.
     */
    private static boolean shows(MainActivity activity, String text) {
        return Screen.all(activity.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(view -> view.isShown() && text.contentEquals(view.getText()));
    }

    /** Taps the list row that holds the text. */
    private static void tapRow(MainActivity activity, String text) {
        // The click listener is on the row, the direct child of the RecyclerView, not on the text.
        // The text must be inside a RecyclerView row, or the walk runs past the window's root.
        View view = Screen.withText(activity, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The forum page (the forum tab of the newer shell starts it), on the Sky Racer forum. */
    private static MainActivity skyRacerForum() {
        SignedIn.newAccount();
        MainActivity activity = SignedIn.launch();
        // A sticky event also reaches a subscriber that registers after the post, so the page
        // opens even if the screen that listens is not registered yet.
        EventBus.getDefault().postSticky(new StartBrotherEvent(TopicPageFragment.newInstance()));
        // The row to tap exists only once the topics have loaded.
        Await.until(() -> shows(activity, "Sky Racer") && shows(activity, CANYON));
        tapRow(activity, "Sky Racer");
        Await.until(() -> !shows(activity, GEMS) && shows(activity, CANYON));
        return activity;
    }

    @Test
    public void forumPageListsTheTopicsAndTheHotPostsThenAForumsPosts() {
        SignedIn.newAccount();
        MainActivity activity = SignedIn.launch();
        EventBus.getDefault().postSticky(new StartBrotherEvent(TopicPageFragment.newInstance()));
        Await.until(() -> shows(activity, GEMS) && shows(activity, CANYON));
        for (String topic : new String[]{"Hot", "Puzzle Blocks", "Sky Racer", "Dungeon Quest"}) {
            assertTrue(topic, shows(activity, topic));
        }
        assertTrue(shows(activity, "Works, thanks!"));
        tapRow(activity, "Sky Racer");
        Await.until(() -> !shows(activity, GEMS) && shows(activity, CANYON));
    }

    @Test
    public void postOpensWithItsRepliesTakesAReplyAndTogglesALike() {
        MainActivity activity = skyRacerForum();
        tapRow(activity, CANYON);
        Await.until(() -> shows(activity, "1:39 with the blue glider."));

        // These views belong to the post's page, which the tap has just opened.
        EditText reply = activity.findViewById(R.id.edit_fragment_forum_post_detail_comment);
        reply.setText("1:37 with the red one.");
        activity.findViewById(R.id.image_fragment_forum_post_detail_send).performClick();
        Await.until(() -> shows(activity, "1:37 with the red one."));

        // findViewById returns the first match in the view tree, so this is the praise count of
        // the first comment found.
        TextView praise = activity.findViewById(R.id.text_item_forum_topic_comment_praise);
        int before = Integer.parseInt(praise.getText().toString());
        activity.findViewById(R.id.layout_item_forum_topic_comment_praise).performClick();
        // One click adds a like and a second one takes it back; the count goes before + 1, then
        // back to before.
        Await.until(() -> String.valueOf(before + 1).contentEquals(praise.getText()));
        activity.findViewById(R.id.layout_item_forum_topic_comment_praise).performClick();
        Await.until(() -> String.valueOf(before).contentEquals(praise.getText()));
    }

    @Test
    public void newPostIsStoredAndListedButAnEmptyOneIsRefused() throws Throwable {
        MainActivity activity = skyRacerForum();
        activity.findViewById(R.id.layout_fragment_topic_post).performClick();
        Await.until(() -> activity.findViewById(R.id.text_fragment_forum_post_new_submit) != null);
        View submit = activity.findViewById(R.id.text_fragment_forum_post_new_submit);
        EditText title = activity.findViewById(R.id.edit_fragment_forum_post_new_title);
        EditText content = activity.findViewById(R.id.edit_fragment_forum_post_new_content);

        // The count comes from the server, so the refused posts below can be shown never to have
        // been stored.
        int count = skyRacerPosts().size();
        // With an empty title, the title hint is shown before the content is looked at.
        submit.performClick();
        assertEquals(activity.getString(R.string.hint_forum_post_title), ShadowToast.getTextOfLatestToast());
        title.setText("Shortcut");
        // Whitespace-only content counts as empty.
        content.setText("   ");
        submit.performClick();
        assertEquals(activity.getString(R.string.hint_forum_post_content), ShadowToast.getTextOfLatestToast());
        assertEquals(count, skyRacerPosts().size());

        content.setText("Jump the second ramp: 1:35.");
        submit.performClick();
        Await.until(() -> shows(activity, "Jump the second ramp: 1:35.") && shows(activity, CANYON));
        assertEquals(count + 1, skyRacerPosts().size());
    }

    private static List<ForumPost> skyRacerPosts() throws Throwable {
        return Await.result(o -> HttpMethods.getForumInstance().getForumPostList("2", 1, 50, o));
    }

    @Test
    public void aUsersProfileOpens() {
        SignedIn.newAccount();
        MainActivity activity = SignedIn.launch();
        // The profile opens straight from a user id, without a tap on a post.
        EventBus.getDefault().postSticky(new StartBrotherEvent(UserProfileFragment.newInstance("U1000000000000001")));
        Await.until(() -> shows(activity, "DemoUser"));
    }
}
