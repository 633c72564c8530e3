package net.telretec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cytevia.cttapi.request.CttApi;

import net.telretec.activities.accountv2.EnterPasswordActivity;
import net.telretec.auth.Auth;
import net.telretec.model.UserResult;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.atomic.AtomicReference;

/** A user signed in as a person does it: an account registered through the account SDK, its password typed on EnterPasswordActivity. */
public final class SignedIn {

    public static final String PASSWORD = "secret123";

    /**
     * Holds the controllers of the activities open() started. close() ends them and empties the
     * list, so nothing carries over into the next test.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private SignedIn() {
    }

    /** Registers a new account (e-mail returned) and signs in with it: its first sign-in of the day. */
    public static String newAccount() {
        // nanoTime gives each call a new address, so the register call never meets one that an
        // earlier test or run already took.
        String email = "u" + System.nanoTime() + "@telretec.test";
        AtomicReference<Object> done = new AtomicReference<>();
        // Both callbacks set done, the success one with its result and the failure one with its
        // exception, so the wait below ends either way.
        CttApi.getInstance().registerWithCache(email, "", PASSWORD, true, done::set, (code, e) -> done.set(e));
        Await.until(() -> done.get() != null);
        as(email, PASSWORD);
        return email;
    }

    /** Types the password of the e-mail on EnterPasswordActivity and waits until Auth holds the account. */
    public static void as(String email, String password) {
        // Sticky events from an earlier sign-in would reach the new activity's subscribers when
        // they register, so they are dropped before it opens.
        EventBus.getDefault().removeAllStickyEvents();
        UserResult result = new UserResult();
        UserResult.UserData user = new UserResult.UserData();
        user.setEmail(email);
        result.setUser(user);
        // EnterPasswordActivity reads the account from the "userResult" extra, and only its e-mail
        // is filled in here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterPasswordActivity.class)
                .putExtra("userResult", result);
        EnterPasswordActivity activity = open(EnterPasswordActivity.class, intent);
        ((EditText) activity.findViewById(R.id.edit_enter_password)).setText(password);
        activity.findViewById(R.id.layout_enter_password_continue).performClick();
        // Both conditions matter: an account from an earlier sign-in still held by Auth must not
        // end the wait.
        Await.until(() -> Auth.getInstance().isSignedIn() && email.equals(Auth.getInstance().getUserData().getEmail()));
        // Drops the sticky events this sign-in posted, so screens the test opens next do not
        // receive them.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** MainActivity as the launcher starts it; close() ends it. */
    public static MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.telretec");
        return open(MainActivity.class, launch);
    }

    /** MainActivity from the launcher, its Me tab shown, and a tap on the entry of the Me page's grid with this title. */
    public static MainActivity meTabEntry(String title) {
        MainActivity main = launch();
        tap(Screen.withText(main, "Me"));
        // the pager scrolls to the page on drawn frames, and nothing draws here: one is drawn by hand
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = main.getWindow().getDecorView();
        // Drawing the decor into an offscreen bitmap gives the pager the frame it scrolls on. The
        // decor must already be laid out, since a bitmap of zero width or height cannot be
        // created.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // The newline makes the title the end of a line, so a longer text that only begins with it
        // does not count.
        Await.until(() -> Screen.texts(main).contains(title + "\n"));
        tap(Screen.withText(main, title));
        return main;
    }

    /** A tap on a view: the nearest view that takes taps, the view or a parent, gets it. */
    private static void tap(View view) {
        // Precondition: the view or one of its parents is clickable. The climb stops at the first
        // one that is.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** An activity started with the intent; close() ends it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs the activity up to resumed before the controller is kept for close().
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /** Ends the activities of the test (and their event subscribers) and drops sticky events, so the next test starts clean. */
    public static void close() {
        for (ActivityController<?> controller : OPEN) {
            // Ends each activity in lifecycle order. Destroy is where screens leave the
            // process-wide event bus.
            controller.pause().stop().destroy();
        }
        OPEN.clear();
        EventBus.getDefault().removeAllStickyEvents();
    }
}
