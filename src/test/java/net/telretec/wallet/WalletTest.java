package net.telretec.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.SignedIn;
import net.telretec.activities.coupon_activity.AppCouponsActivity;
import net.telretec.activities.coupon_activity.UsersCouponActivity;
import net.telretec.event.StartBrotherEvent;
import net.telretec.event.StartSingleEvent;
import net.telretec.fragments.TaskFragment;
import net.telretec.fragments.WalletFragment;
import net.telretec.model.BalanceResponse;
import net.telretec.views.widget.TimerTaskFloatingView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet, tasks, timer reward and coupons of a signed-in user, against what the server holds. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Runs after every test. It signs the account out and clears the clock property, so no later
     * test starts five minutes ahead on the server.
     */
    @After
    public void close() {
        SignedIn.close();
        System.clearProperty("net.telretec.standin.clock");
    }

    /**
     * Reads the balance as the server holds it, not as a screen shows it. A new account gives
     * "0.1".
     */
    private static String serverBalance() throws Throwable {
        BalanceResponse balance = Await.result(o -> HttpMethods.getUserV2Instance().getBalance(o));
        return balance.getAct();
    }

    @Test
    public void firstSignInOfTheDayIsRewardedOnTheTaskPageAndInTheTokenRecord() throws Throwable {
        SignedIn.newAccount();
        // A new account already holds 0.1, the same amount the token record lists below for the
        // sign-in.
        assertEquals("0.1", serverBalance());
        MainActivity activity = SignedIn.launch();
        // the drawer's token row
        EventBus.getDefault().postSticky(new StartBrotherEvent(TaskFragment.newInstance()));
        Await.until(() -> Screen.texts(activity).contains("Daily sign-in"));
        String tasks = Screen.texts(activity);
        assertTrue(tasks, tasks.contains("+0.1\nDay 1\n+0.2\nDay 2"));
        // On a first sign-in, only the first day's view is enabled.
        assertTrue(activity.findViewById(R.id.text_task_day_0).isEnabled());
        assertTrue(!activity.findViewById(R.id.text_task_day_1).isEnabled());
        assertTrue(tasks, tasks.contains("Daily sign-in\nOpen the app every day.\n+0.1\n" + activity.getString(R.string.task_done)));

        activity.findViewById(R.id.layout_task_token_record).performClick();
        // The record list fills only after its request returns, so the test waits for a row before
        // reading the screen.
        Await.until(() -> activity.findViewById(R.id.text_item_token_record_value) != null);
        String record = Screen.texts(activity);
        assertTrue(record, record.contains(activity.getString(R.string.reason_login_7_days) + "\n+0.1"));
    }

    /** A shown text view (on screen once scrolled to) holds exactly this text. */
    private static boolean shows(Activity activity, String text) {
        // The whole text must match, not a part of it. isShown also needs every parent to be
        // visible, so a view under a hidden parent does not count.
        return Screen.all(activity.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(view -> view.isShown() && text.contentEquals(view.getText()));
    }

    /**
     * Goes through onTouchEvent rather than performClick, so a view that acts on its own touch
     * events sees the tap. The down and the up share one time, a press of no length.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void timerRewardIsClaimedWhenItsCountdownIsOverThenRefusedUntilTheNext() throws Throwable {
        SignedIn.newAccount();
        MainActivity activity = SignedIn.launch();
        // Added to the content view so it is attached to the window and can be shown.
        TimerTaskFloatingView timer = new TimerTaskFloatingView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(timer);
        TextView time = timer.findViewById(R.id.text_timer_task);
        // A fresh countdown reads 04:xx or 05:xx, which means the reward is not yet due.
        Await.until(() -> timer.getVisibility() == View.VISIBLE && time.getText().toString().matches("0[45]:\\d\\d"));

        // five minutes later on the server
        System.setProperty("net.telretec.standin.clock", "300");
        // With the clock 300 s ahead, the countdown is over for the server, so this tap claims the
        // reward.
        tap(timer);
        Await.until(() -> "ACT + 0.5".equals(ShadowToast.getTextOfLatestToast()));
        // 0.1 from the new account plus 0.5 from the timer gives 0.6.
        assertEquals("0.6", serverBalance());
        // the drawer's wallet row: the balance the server holds
        EventBus.getDefault().postSticky(new StartSingleEvent(WalletFragment.newInstance()));
        Await.until(() -> activity.findViewById(R.id.text_wallet_token_balance) != null);
        TextView wallet = activity.findViewById(R.id.text_wallet_token_balance);
        // The fragment asks the server for the balance, so its text is polled until it reads 0.6
        // rather than read once.
        Await.until(() -> "0.6".contentEquals(wallet.getText()));

        // Cleared so the count below holds only what the second tap shows.
        ShadowToast.reset();
        tap(timer);
        // The clock stays where it was, so the next countdown has just begun. The tap is refused,
        // with no toast and no credit.
        Await.until(() -> time.getText().toString().matches("0[45]:\\d\\d"));
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("0.6", serverBalance());
    }

    @Test
    public void aCouponOfAnAppIsTakenAndThenListedInTheUsersCoupons() {
        SignedIn.newAccount();
        // what the gift bar of the app's detail page starts
        Intent gift = new Intent(RuntimeEnvironment.getApplication(), AppCouponsActivity.class)
                .putExtra("APP_ID", "com.telretec.skyracer").putExtra("APP_NAME", "Sky Racer");
        AppCouponsActivity coupons = SignedIn.open(AppCouponsActivity.class, gift);
        Await.until(() -> shows(coupons, "Sky Racer nitro bundle"));
        Screen.withText(coupons, coupons.getString(R.string.get_gift)).performClick();
        // The taken code shows in the latest dialog. Its text is polled because it arrives only
        // after the request returns.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Await.until(() -> Screen.all(dialog, TextView.class).stream().anyMatch(t -> t.getText().toString().startsWith("SKY-")));

        // the drawer's gift code row
        UsersCouponActivity mine = SignedIn.open(UsersCouponActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UsersCouponActivity.class));
        Await.until(() -> shows(mine, "Sky Racer starter pack"));
        assertTrue(!shows(mine, "Sky Racer nitro bundle"));
    }
}
