/*
 * Builds the home screen and turns taps into EventBus events that ask the host to open other
 * screens: search, the mods, games and apps lists, the books screen, or the topic channel. It also
 * offers a link that resends the verification email through HttpMethods while a loading dialog is
 * shown. The fragment registers with Auth at the end of onCreateView and unregisters in onDestroy.
 * In between, auth changes refresh the avatar and hide the verify-email hint. The auth callback
 * uses the avatar and hint views found in onCreateView, so those fields must be assigned before
 * the listener is added.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.event.SwitchToTopicChannelEvent;
import net.telretec.model.UserResult;
import net.telretec.util.ToastUtil;
import net.telretec.views.adapter.BarrageRecyclerAdapter;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.widget.BarrageRecyclerView;
import net.telretec.views.widget.RoundImageView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;

public class HomePageV2Fragment extends CompatSupportFragment implements Auth.AuthStateListener{

    private static final String TAG = "HomePageFragmentV2";
    /**
     * Set in onCreateView and read by onAuthStateChanged, so the view must exist before any auth
     * callback arrives.
     */
    private RoundImageView avatarImageView;
    private LinearLayout verifyEmailLinearLayout;
    private LoadingDialog loadingDialog;

    public HomePageV2Fragment(){

    }

    /**
     * Arguments are an empty Bundle, so the screen depends on no saved parameters.
     */
    public static HomePageV2Fragment newInstance(){
        Bundle args = new Bundle();
        HomePageV2Fragment fragment = new HomePageV2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_pagev2, container, false);

        avatarImageView = (RoundImageView)view.findViewById(R.id.image_fragment_mods_avatar);
        // Posts request code 15007 to whoever handles toolbar presses; this fragment does not
        // react to the event itself.
        view.findViewById(R.id.view_fragment_mods_show_menu).setOnClickListener(v -> EventBus.getDefault().post(new OnToolbarPressed(15007)));
        // postSticky keeps the event in EventBus, so a subscriber that registers later still
        // receives it; the category taps below use plain post and reach only current subscribers.
        view.findViewById(R.id.search).setOnClickListener(v -> EventBus.getDefault().postSticky(new StartBrotherEvent(SearchFragment.newInstance())));

        // The mods, games and apps rows open the same HomePageFragment and differ only in the type
        // string passed with the true flag.
        view.findViewById(R.id.layout_fragment_home_page_v2_mods).setOnClickListener(v -> EventBus.getDefault().post(new StartBrotherEvent(HomePageFragment.newInstance("mods", true))));
        view.findViewById(R.id.layout_fragment_home_page_v2_games).setOnClickListener(v -> EventBus.getDefault().post(new StartBrotherEvent(HomePageFragment.newInstance("games", true))));
        view.findViewById(R.id.layout_fragment_home_page_v2_apps).setOnClickListener(v -> EventBus.getDefault().post(new StartBrotherEvent(HomePageFragment.newInstance("apps", true))));
        view.findViewById(R.id.layout_fragment_home_page_v2_books).setOnClickListener(v -> EventBus.getDefault().post(new StartBrotherEvent(BookFragment.newInstance())));

        verifyEmailLinearLayout = view.findViewById(R.id.layout_verify_email_hint);
        // Created once per view and reused by every resend tap.
        loadingDialog = new LoadingDialog(view.getContext());
        view.findViewById(R.id.text_verify_email_hint_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the request, and each outcome below dismisses it. The
                // address comes from Auth at click time, not when the view was built.
                loadingDialog.show();
                // onSubscribe ignores the Disposable, so the request is never kept or disposed by
                // this fragment.
                HttpMethods.getUserV2Instance().resendVerifyEmail(Auth.getInstance().getNc().getEmail(), new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        loadingDialog.dismiss();
                        ToastUtil.showStringRes(R.string.activation_email_sent_successfully);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        // Every failure shows the same generic error toast; the Throwable is not
                        // inspected.
                        ToastUtil.showResponseDataError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            }
        });

        BarrageRecyclerView barrageRecyclerView = (BarrageRecyclerView)view.findViewById(R.id.barrage_fragment_home_page_v2);
        barrageRecyclerView.setAdapter(new BarrageRecyclerAdapter());
        // Unlike the category rows, this uses a sticky post, so a topic-channel subscriber
        // registered afterwards still gets the switch.
        barrageRecyclerView.setOnClickListener(v -> EventBus.getDefault().postSticky(new SwitchToTopicChannelEvent()));
        // Registered last, so any callback that arrives after this point finds avatarImageView and
        // verifyEmailLinearLayout already assigned.
        Auth.getInstance().addAuthStateListeners(this);
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregistered before the superclass teardown, so Auth stops calling into this fragment
        // once it is destroyed.
        Auth.getInstance().removeAuthStateListeners(this);
        super.onDestroy();
    }

    @Override
    public void onAuthStateChanged(boolean requestResult, UserResult.UserData userData, FirebaseUser firebaseUser) {
        // On success the avatar is drawn from Auth's avatar id and gender plus the user data's
        // avatar; on failure it falls back to the default image.
        if(requestResult) {
            avatarImageView.loadAvatar(Auth.getInstance().getAvatarId(), Auth.getInstance().getGender(), userData.getAvatar());
        }else {
            avatarImageView.restoreDefault();
        }
        // Runs in both branches, so any auth change hides the verification hint.
        verifyEmailLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Token asset updates do not affect this screen.
     */
    @Override
    public void onAssetsUpdate(Auth.TokenAssets tokenAssets) {

    }
}
