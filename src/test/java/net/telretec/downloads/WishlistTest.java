package net.telretec.downloads;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.Screen;
import net.telretec.SignedIn;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.AppDetailFragment;
import net.telretec.model.FavoriteModel;
import net.telretec.model.HttpResult;
import net.telretec.views.view_parts.AppCterSectionView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** The signed-in user's wishlist: kept by the server, added from an app's page, removed from the list. */
@RunWith(RobolectricTestRunner.class)
public class WishlistTest {

    @Test
    public void appAddedFromItsPageIsListedThenRemoved() throws Throwable {
        MainActivity activity = Phone.start(null);
        SignedIn.newAccount();
        EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance("com.telretec.chesstime")));
        Await.until(() -> Screen.texts(activity).contains("Sixty Four"));
        Thread.sleep(1000); // the app takes one click a second
        Phone.tap(Screen.withText(activity, "Favorite"));
        // The server's list is checked rather than the screen, so the add has reached the server
        // before the page is left.
        Await.until(() -> serverList().size() == 1);

        // the wishlist entry of the Me page
        activity.onBackPressed();
        Phone.frame(activity);
        Phone.tab(activity, "Me");
        Phone.tap(Screen.withText(activity, "wishlist"));
        // The page title comes first, then the single entry, so the list holds exactly the app
        // just added.
        Await.until(() -> Screen.texts(activity).startsWith("Favorite\nChess Time\n"));
        // the row's icons: the app's, then the delete icon
        Screen.all(Phone.shown(activity, AppCterSectionView.class), ImageView.class).get(1).performClick();
        // Removal asks for confirmation, and only the positive button removes the entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> !Screen.texts(activity).contains("Chess Time"));
        assertEquals(0, serverList().size());
    }

    /**
     * Reads the signed-in user's wishlist from the server with the "list" action. Any failure
     * becomes an AssertionError, so callers, lambdas included, need no throws clause and a failed
     * request fails the test.
     */
    private static java.util.List<FavoriteModel.ListBean> serverList() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        try {
            // getUid needs a signed-in user, so this must only run after SignedIn.newAccount.
            HttpResult<FavoriteModel> list = Await.result(o -> HttpMethods.getUserInstance()
                    .postFavorite(o, auth.getUid(), "list", "", "", "", ""));
            return list.getData().getList();
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }
}
