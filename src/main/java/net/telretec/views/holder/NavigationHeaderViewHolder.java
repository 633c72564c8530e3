/*
 * Drives the header of a navigation drawer: it looks up the header views once, attaches click
 * handlers, and keeps the header in step with the signed-in user. Handlers either start an
 * activity directly or post an EventBus event that wraps a new fragment. Many of them first pass
 * through an Auth sign-in check, and the action is skipped when that check fails. The constructor
 * registers the holder with Auth as a state listener and with EventBus as a subscriber, so
 * destroy() must be called to undo both. Auth callbacks fill in the name, avatar, login-provider
 * icon and balances, while updateVip() recomputes the VIP badge.
 */
package net.telretec.views.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytevia.cttapi.MCAddPtbMoneyActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.R;
import net.telretec.activities.accountv2.ProfileEditActivity;
import net.telretec.activities.coupon_activity.UsersCouponActivity;
import net.telretec.auth.Auth;
import net.telretec.event.StartBrotherEvent;
import net.telretec.event.StartSingleEvent;
import net.telretec.event.VipLoginEvent;
import net.telretec.fragments.AdditionalFragment;
import net.telretec.fragments.AppCenterFragment;
import net.telretec.fragments.BirthDateFragment;
import net.telretec.fragments.RequestModFragment;
import net.telretec.fragments.SettingFragment;
import net.telretec.fragments.TaskFragment;
import net.telretec.fragments.VideoChannelFragment;
import net.telretec.fragments.WalletFragment;
import net.telretec.model.BirthDateResponse;
import net.telretec.model.UserResult;
import net.telretec.util.Constant;
import net.telretec.util.InfoUtil;
import net.telretec.util.PlatformUtil;
import net.telretec.util.StringUtil;
import net.telretec.util.ToastUtil;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.widget.RoundImageView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class NavigationHeaderViewHolder implements Auth.AuthStateListener {
    private RoundImageView avatarImageView;
    private ImageView channelImageView;
    private ImageView vipImageView;
    private TextView nicknameTextView;
    private TextView vipTextView;
    private TextView tokenBalanceTextView;
    private TextView walletBalanceTextView;
    private TextView platformCoinTextView;
    private View nicknameView;
    private View showMeLayout;
    private View showMeView;
    private View editView;
    private View loginView;
    private View signOutView;
    private View platformCoinAddView;
    /**
     * Fallback lookup root, used by findViewById only when navigationView is null.
     */
    private final ViewGroup rootView;
    /**
     * May be null; when set, every view is searched for in its first header view instead of
     * rootView.
     */
    private NavigationView navigationView;
    /**
     * Returned by both getContext() and getActivity(), so every launch, toast context and dialog
     * is tied to this activity.
     */
    private Activity ownerActivity;
    private LoadingDialog loadingDialog;

    public NavigationHeaderViewHolder(ViewGroup rootView, NavigationView navigationView, Activity ownerActivity) {
        this.rootView = rootView;
        this.navigationView = navigationView;
        this.ownerActivity = ownerActivity;

        // Created before initViews() because the sign-out and adult-check handlers show and
        // dismiss it. Making it non-cancelable keeps it up until a request callback dismisses it.
        loadingDialog = new LoadingDialog(ownerActivity);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Must run last: findViewById reads navigationView and rootView, and registering with
        // EventBus inside initViews delivers any stored sticky VipLoginEvent at once, which calls
        // updateVip() on the views.
        initViews();
    }

    private Context getContext() {
        return ownerActivity;
    }

    private void initViews() {
        avatarImageView = findViewById(R.id.image_navigation_avatar);
        showMeLayout = findViewById(R.id.layout_navigation_show_me);
        nicknameTextView = findViewById(R.id.text_navigation_nickname);
        tokenBalanceTextView = findViewById(R.id.text_navigation_token);
        walletBalanceTextView = findViewById(R.id.text_navigation_wallet);
        signOutView = findViewById(R.id.layout_navigation_logout);
        platformCoinAddView = findViewById(R.id.layout_navigation_platform_add);

        channelImageView = findViewById(R.id.image_navigation_channel);
        vipImageView = findViewById(R.id.image_navigation_vip);
        nicknameView = findViewById(R.id.layout_navigation_nickname);
        vipTextView = findViewById(R.id.text_navigation_vip);
        platformCoinTextView = findViewById(R.id.text_navigation_platform_coin);
        showMeView = findViewById(R.id.layout_navigation_show_me);
        editView = findViewById(R.id.layout_navigation_edit);
        loginView = findViewById(R.id.layout_navigation_login);

        showMeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the click's context to Auth, whose check-else-complete call decides what,
                // if anything, to open.
                Auth.getInstance().isUserProfileCompletedElseComplete(v.getContext());
            }
        });
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeUserProfile(v.getContext());
            }
        });
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in is offered to anyone not signed in and also to guests, so a guest can
                // upgrade; a tap from a fully signed-in user does nothing.
                if (!Auth.getInstance().isSignedIn() || Auth.getInstance().isGuestSignedIn()){
                    Auth.getInstance().signIn(v.getContext());
                }
            }
        });
        findViewById(R.id.image_navigation_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlatformUtil.share(getContext());
            }
        });
        findViewById(R.id.layout_navigation_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The redirect happens only when isSignedInElse returns true; the same gate guards
                // the other signed-in-only items below.
                if (Auth.getInstance().isSignedInElse(getContext())) {
                    PlatformUtil.redirectToVipWebsite(getContext());
                }
            }
        });
        findViewById(R.id.layout_navigation_app_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // postSticky keeps the event stored, so a subscriber that registers after this
                // click still receives the fragment to start.
                EventBus.getDefault().postSticky(new StartSingleEvent(AppCenterFragment.newInstance(3)));
            }
        });
        findViewById(R.id.layout_navigation_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new StartSingleEvent(WalletFragment.newInstance()));
            }
        });
        findViewById(R.id.layout_navigation_gift_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the coupon screen as a plain activity rather than through EventBus.
                Intent intent = new Intent(getActivity(), UsersCouponActivity.class);
                getActivity().startActivity(intent);
            }
        });
        findViewById(R.id.layout_navigation_find).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constant.ADULT is a static flag shared across the process. Once a check succeeds
                // it stays true, and later taps skip the network call and go straight to the open
                // after this block.
                if (!Constant.ADULT) {
                    checkAdult(new AdultCallback() {
                        @Override
                        public void onSuccess(BirthDateResponse birthDateResponse) {
                            // The errno picks the path: 0 caches the flag and opens the channel
                            // list, 1 asks for a birth date, 2 only shows the server message, and
                            // 3 does both of the last two. Any other value leaves the tap with
                            // nothing shown once the dialog closes.
                            int errno = birthDateResponse.getErrno();
                            switch (errno) {
                                case 0:
                                    Constant.ADULT = true;
                                    EventBus.getDefault().postSticky(new StartSingleEvent(VideoChannelFragment.newInstance(true)));
                                    break;
                                case 1:
                                    gotoSetBirthDate();
                                    break;
                                case 2:
                                    ToastUtil.show(birthDateResponse.getErrmsg());
                                    break;
                                case 3:
                                    gotoSetBirthDate();
                                    ToastUtil.show(birthDateResponse.getErrmsg());
                                    break;
                            }
                        }

                        private void gotoSetBirthDate() {
                            // Uses post, not postSticky, so only subscribers registered now see
                            // it. The Runnable handed to the birth-date fragment re-runs
                            // checkAdult when the fragment runs it, and in that second pass only
                            // errno 0 opens the channel list; other codes are ignored rather than
                            // routed back here.
                            EventBus.getDefault().post(
                                    new StartBrotherEvent(BirthDateFragment.newInstance(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkAdult(new AdultCallback() {
                                                @Override
                                                public void onSuccess(BirthDateResponse resp) {
                                                    if (resp.getErrno() == 0) {
                                                        Constant.ADULT = true;
                                                        EventBus.getDefault().postSticky(new StartSingleEvent(VideoChannelFragment.newInstance(true)));
                                                    }
                                                }

                                                @Override
                                                public void onError() {

                                                }
                                            });
                                        }
                                    }))
                            );


                        }

                        // Nothing to do here: checkAdult has already shown the error toast and
                        // dismissed the dialog before calling onError.
                        @Override
                        public void onError() {

                        }
                    });
                    // Returns so that the unconditional open below runs only when the flag was
                    // already true.
                    return;
                }
                EventBus.getDefault().postSticky(new StartSingleEvent(VideoChannelFragment.newInstance(true)));
            }
        });
        findViewById(R.id.layout_navigation_additional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Auth.getInstance().isSignedInElse(getContext())) {
                    EventBus.getDefault().postSticky(new StartBrotherEvent(AdditionalFragment.newInstance()));
                }
            }
        });
        findViewById(R.id.layout_navigation_application_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Auth.getInstance().isSignedInElse(getContext())) {
                    EventBus.getDefault().postSticky(new StartBrotherEvent(RequestModFragment.newInstance(null)));
                }
            }
        });
        findViewById(R.id.layout_navigation_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new StartBrotherEvent(SettingFragment.newInstance()));
            }
        });
        findViewById(R.id.layout_navigation_platform_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Auth.getInstance().isSignedInElse(getContext())) {
                    // Platform-coin top-up opens an activity from the imported API package and is
                    // gated on sign-in like the items around it.
                    Intent intent =new Intent(getActivity(),MCAddPtbMoneyActivity.class);
                    getActivity().
                            startActivity(intent);
                }
            }
        });
        findViewById(R.id.layout_navigation_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().postSticky(new StartSingleEvent(AppCenterFragment.newInstance(1)));
            }
        });
        findViewById(R.id.layout_navigation_token).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Auth.getInstance().isSignedInElse(getContext())) {
                    EventBus.getDefault().postSticky(new StartBrotherEvent(TaskFragment.newInstance()));
                }
            }
        });
        findViewById(R.id.layout_navigation_wallet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Auth.getInstance().isSignedInElse(getContext())) {
                    EventBus.getDefault().postSticky(new StartBrotherEvent(WalletFragment.newInstance()));
                }
            }
        });
        signOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog goes up before logout starts. doLogout receives two Runnables that
                // both only dismiss it, so whichever one Auth invokes closes the dialog.
                loadingDialog.show();
                Auth.getInstance().doLogout(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                    }
                });
            }
        });

        // EventBus keeps this subscriber, and the activity reachable from it, until destroy()
        // unregisters it; the Auth listener is paired the same way.
        Auth.getInstance().addAuthStateListeners(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Hides the prompt once Auth reports a completed profile and shows it otherwise.
     */
    private void updateShowMeView() {
        showMeLayout.setVisibility(Auth.getInstance().isUserProfileCompleted() ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the profile editor's launch intent from the current Auth data. allowBack is true only
     * for a completed profile, and allowLogin only for a guest. Nickname and region choices are
     * passed as JSON array strings. Any exception thrown while building or starting the intent is
     * caught, and then nothing opens.
     */
    private void completeUserProfile(Context context) {
        try {
            Intent intent = new Intent(context, ProfileEditActivity.class);

            intent.putExtra("allowBack", Auth.getInstance().isUserProfileCompleted());
            intent.putExtra("allowLogin", Auth.getInstance().isGuestSignedIn());


            intent.putExtra("defaultName", Auth.getInstance().getName());
            intent.putExtra("defaultRegion", Auth.getInstance().getRegion());
            intent.putExtra("defaultGender", Auth.getInstance().getGender());
            intent.putExtra("defaultAvatar", Auth.getInstance().getAvatarId());
            // The avatar URL extra is added only when user data exists and the URL is non-blank,
            // so the editor finds it absent rather than empty or whitespace.
            if (Auth.getInstance().getUserData() != null) {
                String avatarUrl = Auth.getInstance().getUserData().getAvatar();
                if (avatarUrl != null && !avatarUrl.trim().isEmpty()) {
                    intent.putExtra("defaultAvatarUrl", avatarUrl);
                }
            }

            // Example: nicknames Ann and Bo produce the extra ["Ann","Bo"], and an empty list
            // produces [].
            JSONArray names = new JSONArray();
            for (String name : Auth.getInstance().getUserConfigResponse().getNicknames()) {
                names.put(name);
            }
            JSONArray regions = new JSONArray();
            for (String region : Auth.getInstance().getUserConfigResponse().getGeos()) {
                regions.put(region);
            }
            intent.putExtra("names", names.toString());
            intent.putExtra("regions", regions.toString());
            // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the editor's task out of the recent-apps
            // list.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Asks the server for the user's adult status. When no user is signed in, it returns at once
     * without showing the dialog or calling either callback method. Otherwise the non-cancelable
     * dialog stays up until onNext or onError; both dismiss it before calling back, so the
     * callback is free to open other UI.
     */
    private void checkAdult(AdultCallback adultCallback) {
        if (!Auth.getInstance().isSignedIn()) return;
        loadingDialog.show();
        HttpMethods.getUserV2Instance().checkAdult(new Observer<BirthDateResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BirthDateResponse birthDateResponse) {
                loadingDialog.dismiss();
                adultCallback.onSuccess(birthDateResponse);
            }

            @Override
            public void onError(Throwable e) {
                // Shows the throwable's message as a toast before handing control to onError.
                ToastUtil.show(e.getMessage());
                loadingDialog.dismiss();
                adultCallback.onError();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Result channel for checkAdult: onSuccess receives the parsed response whatever its errno,
     * and onError is used only when the request itself fails.
     */
    interface AdultCallback {
        void onSuccess(BirthDateResponse birthDateResponse);

        void onError();
    }

    private Activity getActivity() {
        return ownerActivity;
    }

    /**
     * Sticky and main-thread: on register() the latest posted VipLoginEvent is delivered at once,
     * and every delivery runs updateVip() on the UI thread, where touching views is allowed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void LoginEvent(VipLoginEvent vipLoginEvent) {
        updateVip();
    }

    /**
     * Must be called when the header goes away; it undoes both registrations made in initViews().
     */
    public void destroy() {
        Auth.getInstance().removeAuthStateListeners(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAssetsUpdate(Auth.TokenAssets assets) {
        tokenBalanceTextView.setText(assets.getTokenBalanceString());
        walletBalanceTextView.setText(assets.getUsdValuationString());
        platformCoinTextView.setText(assets.getPlatformCoinBalance2fString());
    }

    @Override
    public void onAuthStateChanged(boolean authenticated, UserResult.UserData user, FirebaseUser firebaseUser) {
        if (authenticated) {
            nicknameTextView.setText(StringUtil.NAIfBlank(Auth.getInstance().getName()));
            // Avatar loading takes the Auth id and gender plus the URL from the callback's user
            // object, so user must be non-null whenever authenticated is true.
            avatarImageView.loadAvatar(Auth.getInstance().getAvatarId(), Auth.getInstance().getGender(), user.getAvatar());
            updateShowMeView();
            if (!Auth.getInstance().isGuestSignedIn()) {
                if (firebaseUser != null) {
                    // Cleared first so that no earlier icon remains while the provider list is
                    // scanned.
                    channelImageView.setImageDrawable(null);
                    int resId = R.drawable.button_email_login;
                    // Show the icon of the first social provider linked to the account, e-mail otherwise
                    for (int i = 0; i < firebaseUser.getProviderData().size(); ++i) {
                        String providerId = firebaseUser.getProviderData().get(i).getProviderId();
                        switch (providerId) {
                            case "google.com":{
                                resId = R.drawable.button_google_login;
                                break;
                            }
                            case "facebook.com":{
                                resId = R.drawable.button_facebook_login;
                                break;
                            }
                            case "twitter.com":{
                                resId = R.drawable.button_twitter_login;
                                break;
                            }
                        }
                        // Stops at the first recognized provider. Example: for providers
                        // [password, google.com], the first pass leaves the email icon, the second
                        // sets the google icon, and the loop breaks. A list with no recognized id
                        // keeps the email icon.
                        if (resId != R.drawable.button_email_login) break;
                    }
                    channelImageView.setImageResource(resId);
                } else {
                    channelImageView.setImageDrawable(null);
                }
            } else {
                channelImageView.setImageDrawable(null);
            }
        } else {
            nicknameTextView.setText("");
            // The signed-out state shows a fixed mipmap image in place of a loaded avatar.
            avatarImageView.setImageResource(R.mipmap.morentouxiang);
        }
        updateVip();

        // Sign-out shows only for a non-guest session, and the coin add row shows for any session.
        // Edit and login swap: edit is shown to non-guests and login to guests. Example: a guest
        // sees login and the coin row, but neither sign-out nor edit.
        signOutView.setVisibility(authenticated && !Auth.getInstance().isGuestSignedIn() ? View.VISIBLE : View.GONE);
        platformCoinAddView.setVisibility(authenticated ? View.VISIBLE : View.GONE);
        showMeLayout.setVisibility(View.GONE);
        editView.setVisibility(Auth.getInstance().isGuestSignedIn() ? View.GONE : View.VISIBLE);
        loginView.setVisibility(Auth.getInstance().isGuestSignedIn() ? View.VISIBLE : View.GONE);
    }

    /**
     * Called from the VipLoginEvent handler and on every auth change. The badge shows only for a
     * signed-in user for whom InfoUtil reports a ticket, and the label switches between the VIP
     * and become-VIP strings on the same test.
     */
    public void updateVip() {
        boolean vip = Auth.getInstance().isSignedIn() && InfoUtil.hasTicket(getContext());
        vipImageView.setVisibility(Auth.getInstance().isSignedIn() && vip ? View.VISIBLE : View.GONE);
        vipImageView.setVisibility(Auth.getInstance().isSignedIn() && vip ? View.VISIBLE : View.GONE);
        vipTextView.setText(vip ? R.string.you_are_vip : R.string.become_vip);
    }

    /**
     * With a NavigationView it searches header view 0; otherwise it searches rootView. The result
     * is cast to whatever type the caller assigns, so a wrong view type fails with
     * ClassCastException at the assignment, and an id that is not found yields null.
     */
    private final <T extends View> T findViewById(int id) {
        if (navigationView != null){
            return navigationView.getHeaderView(0).findViewById(id);
        }
        else{
            return rootView.findViewById(id);
        }
    }
}
