package net.telretec.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cytevia.cttapi.request.CttApi;
import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.NativeProtocol;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.SignedIn;
import net.telretec.activities.LoginActivity;
import net.telretec.activities.accountv2.AccountAvatarEditActivity;
import net.telretec.activities.accountv2.AccountLoginActivity;
import net.telretec.activities.accountv2.EnterPasswordActivity;
import net.telretec.activities.accountv2.GenderSelectionActivity;
import net.telretec.activities.accountv2.ProfileEditActivity;
import net.telretec.activities.accountv2.SelectRegionActivity;
import net.telretec.activities.accountv2.SetAgeActivity;
import net.telretec.activities.accountv2.SetNicknameActivity;
import net.telretec.activities.accountv2.SetPasswordActivity;
import net.telretec.activities.accountv2.SetRegionActivity;
import net.telretec.auth.Auth;
import net.telretec.event.VipLoginEvent;
import net.telretec.views.view_pages.LoginView;
import net.telretec.views.view_pages.RequestAppPageView;
import net.telretec.views.view_sections.AccountHeaderView;
import net.telretec.web_service.ServerSetting;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The account jobs from the running app: sign-up through the whole account setup flow, sign-in (wrong and right
 * password) from the Me tab, sign-out, the profile editor and the app request, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AccountTest {

    /** Kept by the server stand-in's data set (stubs/net/telretec/standin/data/users.json). */
    private static final String DEMO_EMAIL = "demo@telretec.test";
    private static final String DEMO_PASSWORD = "demo1234";

    /**
     * The MainActivity that meTab() started, kept so closeApp() can destroy it.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void signedOutDevice() {
        // the account SDK's singleton outlives the application of an earlier test
        CttApi.getInstance().logout();
    }

    @After
    public void closeApp() {
        // the home screen's fragments leave the (process-wide) event bus only when destroyed
        if (home != null) {
            home.pause().stop().destroy();
        }
        // Ends what SignedIn opened, which the request test uses, and drops sticky events.
        SignedIn.close();
    }

    @Test
    public void signUpRegistersTheAccountWithItsProfile() {
        MainActivity main = meTab();
        // A fresh address has no account yet, so the e-mail check leads to the setup flow rather
        // than to password entry.
        String email = "new" + System.nanoTime() + "@telretec.test";
        signUp(main, email, "secret99", "Marble");

        Auth auth = Auth.getInstance();
        // the profile as the server answered it after the avatar upload and the profile update
        assertFalse(auth.isGuestSignedIn());
        assertEquals(email, auth.getUserData().getEmail());
        assertEquals("Marble", auth.getName());
        // "Canada" and gender 1 are what signUp picks: its Canada row and its male button.
        assertEquals("Canada", auth.getRegion());
        assertEquals(1, auth.getGender());
        // On failure the message shows the avatar URL the server answered.
        assertTrue(auth.getUserData().getAvatar(), auth.getUserData().getAvatar().contains("/avatar/"));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signInRefusesAWrongPasswordThenShowsTheNameOnTheMeTab() {
        // Clearing any earlier VIP answer means the wait below can only be ended by the one this
        // sign-in causes.
        EventBus.getDefault().removeStickyEvent(VipLoginEvent.class);
        MainActivity main = meTab();
        EnterPasswordActivity password = enterPassword(main, DEMO_EMAIL);
        type(password, R.id.edit_enter_password, "demo");
        password.findViewById(R.id.layout_enter_password_continue).performClick();
        // "demo" is refused by the app on the click itself, so the toast is read without waiting.
        assertEquals(main.getString(R.string.hint_password_too_short), ShadowToast.getTextOfLatestToast());
        // This password is long enough to reach the server, which refuses it. The screen stays
        // open and Firebase gets no user.
        type(password, R.id.edit_enter_password, "demo12345");
        password.findViewById(R.id.layout_enter_password_continue).performClick();
        Await.until(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(password.isFinishing());

        type(password, R.id.edit_enter_password, DEMO_PASSWORD);
        password.findViewById(R.id.layout_enter_password_continue).performClick();
        // The password screen finishes only on a successful sign-in, which marks the end of it.
        Await.until(password::isFinishing);
        assertEquals(DEMO_EMAIL, Auth.getInstance().getUserData().getEmail());
        Await.until(() -> Screen.texts(main).contains("DemoUser"));
        // After sign-in, the Login row leaves the Me tab.
        assertFalse(Screen.texts(main).contains(main.getString(R.string.login)));
        // the server's VIP check answers "not VIP": the Me tab keeps offering VIP
        Await.until(() -> EventBus.getDefault().getStickyEvent(VipLoginEvent.class) != null);
        assertTrue(Screen.texts(main).contains(main.getString(R.string.become_vip)));
    }

    @Test
    public void signOutFromTheMeTabGoesBackToTheGuestAccount() {
        MainActivity main = meTab();
        signIn(main, DEMO_EMAIL, DEMO_PASSWORD);
        Await.until(() -> Screen.texts(main).contains("DemoUser"));

        signOut(main);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(CttApi.getInstance().getLoginResponse());
        assertTrue(Auth.getInstance().isGuestSignedIn());
        assertFalse(Screen.texts(main).contains("DemoUser"));
    }

    @Test
    public void profileEditorStoresTheNewNicknameAndRegion() {
        String email = "edit" + System.nanoTime() + "@telretec.test";
        AtomicBoolean registered = new AtomicBoolean();
        // Registers directly through the account SDK, skipping the setup flow, so the e-mail leads
        // straight to password entry in signIn.
        CttApi.getInstance().registerWithCache(email, "", "secret99", false, r -> registered.set(true), null);
        Await.until(registered::get);
        MainActivity main = meTab();
        signIn(main, email, "secret99");

        // as the drawer's "edit profile" row opens it (NavigationHeaderViewHolder.completeUserProfile)
        Auth auth = Auth.getInstance();
        Intent intent = new Intent(main, ProfileEditActivity.class)
                .putExtra("allowBack", auth.isUserProfileCompleted())
                .putExtra("allowLogin", auth.isGuestSignedIn())
                .putExtra("defaultName", auth.getName())
                .putExtra("defaultRegion", auth.getRegion())
                .putExtra("defaultGender", auth.getGender())
                .putExtra("defaultAvatar", auth.getAvatarId())
                .putExtra("names", "[\"Glider\",\"Pixel\"]")
                .putExtra("regions", "[\"United-States\",\"Canada\",\"Japan\"]");
        ProfileEditActivity edit = Robolectric.buildActivity(ProfileEditActivity.class, intent).setup().get();
        type(edit, R.id.user_profile_ui_edit_complete_profile_name, "Comet");
        // The region row starts SelectRegionActivity for a result, and pickRegion takes it from
        // the started queue.
        edit.findViewById(R.id.user_profile_ui_layout_complete_profile_region).performClick();
        pickRegion(edit, "Japan");

        // without an avatar the editor asks for one first
        edit.findViewById(R.id.user_profile_ui_text_complete_profile_submit).performClick();
        assertEquals(edit.getString(R.string.please_create_avatar_first), ShadowToast.getTextOfLatestToast());
        // The first submit also started the avatar editor. Robolectric does not pass results
        // between activities, so the avatar screen's result is handed to the editor by hand.
        Intent pick = nextStarted(AccountAvatarEditActivity.class);
        AccountAvatarEditActivity avatar = Robolectric.buildActivity(AccountAvatarEditActivity.class, pick).setup().get();
        avatar.findViewById(R.id.layout_account_avatar_edit_continue).performClick();
        shadowOf(edit).receiveResult(pick, shadowOf(avatar).getResultCode(), shadowOf(avatar).getResultIntent());

        edit.findViewById(R.id.user_profile_ui_text_complete_profile_submit).performClick();
        // The editor finishes once the server has taken the profile, and the values below are read
        // only after that.
        Await.until(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Comet", auth.getName());
        assertEquals("Japan", auth.getRegion());
    }

    @Test
    public void appRequestNeedsANameAndGoesThroughTheFacebookShare() throws Exception {
        // the share SDK checks for INTERNET, which a phone grants at install; its own background work (app settings,
        // event uploads) would call its servers: not run here
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // An executor that drops every task, so the share SDK's background work never runs.
        FacebookSdk.setExecutor(task -> { });
        // With EXPLICIT_ONLY, app events are sent only on an explicit flush, so none leave on
        // their own.
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY);
        // the Me tab's request entry opens the page for a signed-in user
        SignedIn.newAccount();
        MainActivity main = SignedIn.meTabEntry("request");
        // The page exists only after the pager has moved to it, so it is awaited.
        Await.until(() -> !Screen.all(main.getWindow().getDecorView(), RequestAppPageView.class).isEmpty());
        RequestAppPageView page = Screen.all(main.getWindow().getDecorView(), RequestAppPageView.class).get(0);
        // The fields in layout order: 0 is the app name (page.getAppName() returns it) and 1 is
        // the link.
        List<EditText> fields = Screen.all(page, EditText.class);
        TextView share = Screen.withText(main, main.getString(R.string.share_on_facebook_and_submit));

        // With only the link filled, the share is refused with the fill-blanks toast, and no
        // activity starts.
        fields.get(1).setText("https://play.google.com/store/apps/details?id=com.example.notes");
        share.performClick();
        assertEquals(main.getString(R.string.mod_request_hint_fill_blanks), ShadowToast.getTextOfLatestToast());

        // the share dialog's activity answers as its web dialog does: cancelled, then posted
        fields.get(0).setText("Example Notes");
        share.performClick();
        // Sharing starts FacebookActivity for a result, and the test answers in its place.
        Intent dialog = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        // A cancelled protocol result shows the share error, keeps the typed name and sends no
        // request.
        shadowOf(main).receiveResult(dialog, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(dialog, null, new FacebookOperationCanceledException()));
        Await.until(() -> Screen.texts(main).contains(main.getString(R.string.facebook_share_error)));
        assertEquals("Example Notes", page.getAppName());
        assertFalse(requestedApps().contains("Example Notes"));

        share.performClick();
        dialog = shadowOf(main).getNextStartedActivityForResult().intent;
        Bundle posted = new Bundle();
        // A result bundle carrying a post id, as a posted share returns.
        posted.putString("post_id", "1_2");
        shadowOf(main).receiveResult(dialog, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, posted, null));
        // After a posted share, the request is sent and the name field is cleared. The cleared
        // field is the signal awaited here.
        Await.until(() -> page.getAppName().isEmpty());
        assertEquals(main.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // The quotes match the name as a whole JSON string value, not as part of a longer name.
        assertTrue(requestedApps().contains("\"Example Notes\""));
    }

    /** The most requested apps, as the server stand-in counts the requests it keeps. */
    private static String requestedApps() throws IOException {
        // The base URL is joined with no separator, so the property must end in a slash.
        try (InputStream rank = new URL(System.getProperty(ServerSetting.PROPERTY) + "v3/rank?type=iwant").openStream()) {
            return new String(rank.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /* ---------------- the screens, as a person goes through them ---------------- */

    /** The launcher activity with its Me tab (the sixth) selected. */
    private MainActivity meTab() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.telretec");
        home = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity main = home.get();
        TabLayout tabs = Screen.all(main.getWindow().getDecorView(), TabLayout.class).get(0);
        // Index 5 is the sixth tab, Me.
        tabs.getTabAt(5).select();
        // the pager scrolls to the page on drawn frames, and nothing draws here: run them by hand
        ViewPager pager = Screen.all(main.getWindow().getDecorView(), ViewPager.class).get(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        // After a second of idling, the scroller's time is over. The first call moves to its end,
        // and the second finds it finished and completes the scroll.
        pager.computeScroll();
        // The VIP offer is shown on the Me page for a guest, so its text marks the page as
        // reached.
        Await.until(() -> Screen.texts(main).contains(main.getString(R.string.become_vip)));
        return main;
    }

    /** Me tab's Login row, the login page's e-mail way in (its Google button), then the e-mail check. */
    private static AccountLoginActivity emailLogin(MainActivity main, String email) {
        ((View) Screen.withText(main, main.getString(R.string.login)).getParent()).performClick();
        // The click only records the started intent. next() builds the activity from it.
        LoginActivity login = next(LoginActivity.class);
        LoginView page = Screen.all(login.getWindow().getDecorView(), LoginView.class).get(0);
        // The login page's first LinearLayout holds its sign-in buttons, and the child at index 0
        // is the one tapped.
        LinearLayout buttons = Screen.all(page, LinearLayout.class).get(0);
        buttons.getChildAt(0).performClick();
        AccountLoginActivity account = next(AccountLoginActivity.class);
        type(account, R.id.edit_account_login_email, email);
        account.findViewById(R.id.layout_account_login_continue).performClick();
        return account;
    }

    private static EnterPasswordActivity enterPassword(MainActivity main, String email) {
        emailLogin(main, email);
        // The e-mail check answers asynchronously. Whichever screen it starts next is only peeked
        // at here and taken by the caller.
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(EnterPasswordActivity.class);
    }

    private static void signIn(MainActivity main, String email, String password) {
        EnterPasswordActivity screen = enterPassword(main, email);
        type(screen, R.id.edit_enter_password, password);
        screen.findViewById(R.id.layout_enter_password_continue).performClick();
        Await.until(screen::isFinishing);
    }

    /** The whole setup of a new account: nickname, region (Canada), age, gender (male), avatar, password. */
    private static void signUp(MainActivity main, String email, String password, String nickname) {
        emailLogin(main, email);
        Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        SetNicknameActivity name = next(SetNicknameActivity.class);
        type(name, R.id.edit_set_nickname, nickname);
        name.findViewById(R.id.layout_set_nickname_continue).performClick();

        SetRegionActivity region = next(SetRegionActivity.class);
        region.findViewById(R.id.layout_set_region).performClick();
        pickRegion(region, "Canada");
        region.findViewById(R.id.layout_set_continue).performClick();

        SetAgeActivity age = next(SetAgeActivity.class);
        // The age is left at the screen's default.
        age.findViewById(R.id.layout_set_age_continue).performClick();
        GenderSelectionActivity gender = next(GenderSelectionActivity.class);
        gender.findViewById(R.id.image_gender_selection_male).performClick();
        gender.findViewById(R.id.layout_gender_selection_continue).performClick();
        AccountAvatarEditActivity avatar = next(AccountAvatarEditActivity.class);
        avatar.findViewById(R.id.layout_account_avatar_edit_continue).performClick();

        SetPasswordActivity set = next(SetPasswordActivity.class);
        type(set, R.id.edit_set_password, password);
        type(set, R.id.edit_set_password2, password);
        set.findViewById(R.id.layout_set_password_continue).performClick();
        Await.until(set::isFinishing);
    }

    /** Me tab's logout button, confirmed in its dialog; done when the Me tab offers Login again. */
    private static void signOut(MainActivity main) {
        View header = Screen.all(main.getWindow().getDecorView(), AccountHeaderView.class).get(0);
        View logout = null;
        // The loop keeps the last shown image with a click listener, not the first, and takes it
        // as the logout button.
        for (ImageView view : Screen.all(header, ImageView.class)) {
            if (view.isShown() && view.hasOnClickListeners()) {
                logout = view;
            }
        }
        assertNotNull("no logout button", logout);
        logout.performClick();
        // The latest dialog is the logout confirmation the tap opened.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> Screen.texts(main).contains(main.getString(R.string.login)));
    }

    /** The region picker that from started for a result: taps the region's row and hands the result back. */
    private static void pickRegion(Activity from, String name) {
        Intent pick = nextStarted(SelectRegionActivity.class);
        SelectRegionActivity select = Robolectric.buildActivity(SelectRegionActivity.class, pick).setup().get();
        View row = Screen.withText(select, name);
        // Climbs to the row, the direct child of the list, which takes the tap that picks the
        // region.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        // Delivers the picker's result to `from` as its activity result.
        shadowOf(from).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    private static Intent nextStarted(Class<? extends Activity> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity is
        // taken once, in start order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        // Fails when a different activity was started first.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, nextStarted(type)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
