/*
 * Shows a swipeable pager of child pages with four background views that act as a custom tab
 * strip, plus search, menu, barrage and resend-verification-email actions. Page changes flow
 * through onPageSelected, which recolours the tab backgrounds and broadcasts the position on
 * EventBus. The fragment listens to Auth from onCreateView until onDestroy to swap the avatar and
 * hide the verify-email banner. It also writes shared static Constant fields: the downloading
 * count on resume, and the live-focus flag on resume and pause. onCreate may open a pending
 * deep-link Intent taken from Constant.TOPIC_ID.
 */
package net.telretec.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.database.DBHelper;
import net.telretec.event.DownloadCountEvent;
import net.telretec.event.FloatingButtonEvent;
import net.telretec.event.OnMainPageSelectEvent;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.event.SwitchToTopicChannelEvent;
import net.telretec.model.UserResult;
import net.telretec.util.Constant;
import net.telretec.util.ToastUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.adapter.BarrageRecyclerAdapter;
import net.telretec.views.adapter.ModsViewPagerAdapter;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.widget.BarrageRecyclerView;
import net.telretec.views.widget.RoundImageView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;

public class ModsFragment extends CompatSupportFragment implements ViewPager.OnPageChangeListener, Auth.AuthStateListener  {

    private RoundImageView avatarImageView;
    private LinearLayout verifyEmailLinearLayout;
    private DBHelper mDBHelper;
    private LoadingDialog loadingDialog;

    /**
     * Index i here is both the clicked view and the pager position it selects. onPageSelected
     * walks this same order to decide which background is highlighted.
     */
    private int[] topTabBgIds = {   R.id.layout_fragment_mods_navigation_tab_bg_0,
                                    R.id.layout_fragment_mods_navigation_tab_bg_1,
                                    R.id.layout_fragment_mods_navigation_tab_bg_2,
                                    R.id.layout_fragment_mods_navigation_tab_bg_3 };
    private View [] topTabBgViews;
    private ViewPager viewPager;
    private ModsViewPagerAdapter adapter;

    private boolean adult = false;

    //选中 :置灰
    private int iconResIds[][] = {
            //泡泡 Apps
            {R.mipmap.cake, R.mipmap.cake_lan},
            //壁纸 Walls
            {R.mipmap.bonus, R.mipmap.bonus_lan},
            //视频 Vids
            {R.mipmap.live_lan, R.mipmap.live_lan},
            //下载 Download
            {R.mipmap.wallet, R.mipmap.wallet_lan}
    };

    /**
     * The view argument is ignored. The smooth setCurrentItem fires onPageSelected through the
     * registered listener, and that is what repaints the tab strip.
     */
    public void selectTab(int position, View view) {
        viewPager.setCurrentItem(position);
    }
    private void initViews(View view) {
        loadingDialog = new LoadingDialog(view.getContext());
        //Tab
        topTabBgViews = new View [topTabBgIds.length];
        for (int i = 0; i < topTabBgIds.length; ++i) {
            topTabBgViews[i] = view.findViewById(topTabBgIds[i]);
            // A per-iteration final copy is needed because the lambda cannot capture the changing
            // loop variable i.
            final int index = i;
            topTabBgViews[i].setOnClickListener((v) -> {
                selectTab(index, v);
            });
        }

        //ViewPager
        viewPager = view.findViewById(R.id.pager_mods);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        adapter = new ModsViewPagerAdapter(getChildFragmentManager(), getContext());

        viewPager.setAdapter(adapter);
        // Setting the limit to count minus one keeps every page alive once it is created. For
        // example, four pages give a limit of three, so no page is torn down while swiping.
        viewPager.setOffscreenPageLimit(adapter.getCount()-1);
        // The listener is attached before the initial selection further down, so later page
        // changes reach onPageSelected.
        viewPager.addOnPageChangeListener(this);

        TabLayout tabs = view.findViewById(R.id.tab_mods);
        // The TabLayout takes its titles and selection from the adapter already set on the pager.
        tabs.setupWithViewPager(viewPager);

        adapter.notifyDataSetChanged();
        avatarImageView = view.findViewById(R.id.image_fragment_mods_avatar);

        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted sticky, so a subscriber that registers after this post still
                // receives the request to open search.
                EventBus.getDefault().postSticky(new StartBrotherEvent(SearchFragment.newInstance()));
            }
        });

        view.findViewById(R.id.view_fragment_mods_show_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a plain, non-sticky post, so only subscribers registered at that moment
                // receive the toolbar code.
                EventBus.getDefault().post(new OnToolbarPressed(15007));
            }
        });

        verifyEmailLinearLayout = view.findViewById(R.id.layout_verify_email_hint);
        view.findViewById(R.id.text_verify_email_hint_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog stays up until the request reports either onNext or onError;
                // both of those callbacks dismiss it.
                loadingDialog.show();
                HttpMethods.getUserV2Instance().resendVerifyEmail(Auth.getInstance().getNc().getEmail(), new Observer<Object>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingDialog.dismiss();
                        ToastUtil.showResponseDataError();
                    }

                    @Override
                    public void onNext(Object o) {
                        loadingDialog.dismiss();
                        ToastUtil.showStringRes(R.string.activation_email_sent_successfully);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }
                });
            }
        });

        BarrageRecyclerView barrageView = view.findViewById(R.id.barrage_fragment_mods);
        barrageView.setAdapter(new BarrageRecyclerAdapter());
        barrageView.setOnClickListener((v) -> openTopicChannel(v));

        // If the pager is already at item 0, it may report no change. Calling onPageSelected(0)
        // directly makes sure the first tab is highlighted and OnMainPageSelectEvent is posted at
        // startup.
        viewPager.setCurrentItem(0, false);
        onPageSelected(0);

        // The live feature counts as enabled only when both the SDK flag and the stored preference
        // are true. The preference defaults to false when it is missing.
        Constant.BIGOLIVE_ENABLE = Constant.BIGOLIVE_SDK_ENABLE && SharedUtil.getBoolean(getContext(), "BIGO_LIVE_ENABLE", false);
    }

    private static void openTopicChannel(View v) {
        EventBus.getDefault().postSticky(new SwitchToTopicChannelEvent());
    }

    @Override
    public void onResume() {
        // The download badge is refreshed on every resume, before the superclass call.
        loadDownloadBadgeData();
        super.onResume();
        // This flag is true only when live is enabled, the views exist, and the current page is
        // the adapter's live-channel index. onPause clears it again.
        Constant.FOCUS_ON_BIGO_LIVE = Constant.BIGOLIVE_ENABLE && viewPager != null && viewPager.getCurrentItem() == adapter.indexOfLiveChannel();
    }

    /**
     * DBHelper is created lazily on first use. A null downloading list counts as 0, and the count
     * is posted sticky so a badge view created later still gets it.
     */
    private void loadDownloadBadgeData() {
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(getActivity());
        }
        // Download
        if (mDBHelper.getDownloadingList() != null) {
            Constant.DOWNLOADING_COUNT = mDBHelper.getDownloadingList().size();
        } else {
            Constant.DOWNLOADING_COUNT = 0;
        }
        EventBus.getDefault().postSticky(new DownloadCountEvent(Constant.DOWNLOADING_COUNT));

    }

    @Override
    public void onPause() {
        Constant.FOCUS_ON_BIGO_LIVE = false;
        super.onPause();
    }

    public static ModsFragment newInstance() {
        Bundle args = new Bundle();
        ModsFragment fragment = new ModsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ModsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any view exists and needs only an attached activity to launch the
        // Intent.
        startRecommendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mods, container, false);
        initViews(view);
        // Registration must come after initViews, because the auth callback touches
        // avatarImageView and verifyEmailLinearLayout. onDestroy removes the listener.
        Auth.getInstance().addAuthStateListeners(this);
        return view;
    }

    @Override
    public void onDestroy() {
        Auth.getInstance().removeAuthStateListeners(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setStatusColor(int color) {
        // The status bar colour is set only on Lollipop and later, and only while an activity is
        // attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActivity() != null) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(color);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility is broadcast so the floating button can follow whether this fragment is
        // the one shown.
        EventBus.getDefault().post(new FloatingButtonEvent(isVisibleToUser));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Only the tab at the selected position gets the accent background; all the others get
        // gray. A position outside the four tabs leaves them all gray.
        for (int i = 0; i < topTabBgViews.length; ++i) {
            topTabBgViews[i].setBackgroundResource(i == position ? R.drawable.bg_round_accent : R.drawable.bg_round_gray);
        }
        // The floating request button hides on the live page.
        EventBus.getDefault().post(new OnMainPageSelectEvent(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onAuthStateChanged(boolean logOn, UserResult.UserData loginData, FirebaseUser fUser) {
        // On login, the avatar is built from Auth's avatar id and gender plus the login data's
        // avatar. On logout, adult is reset and the default image is shown. The verify banner is
        // hidden in both cases.
        if (logOn) {
            avatarImageView.loadAvatar(Auth.getInstance().getAvatarId(),
                    Auth.getInstance().getGender(), loginData.getAvatar());
        } else {
            adult = false;
            avatarImageView.setImageResource(R.mipmap.morentouxiang);
        }
        verifyEmailLinearLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAssetsUpdate(Auth.TokenAssets assets) {

    }

    private void startRecommendFragment() {
        try {
            // The Intent fires only when LAUNCH_TIME is 0 and a topic URI is pending. Clearing
            // TOPIC_ID after starting makes it fire once. With no activity attached, the URI stays
            // pending for a later onCreate.
            if (Constant.LAUNCH_TIME == 0 && ! TextUtils.isEmpty(Constant.TOPIC_ID)) {
                Uri uri  = Uri.parse(Constant.TOPIC_ID);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (getActivity() != null) {
                    getActivity().startActivity(intent);
                    Constant.TOPIC_ID = "";
                }
            }
        } catch (ActivityNotFoundException e) {
            // When no app handles the URI, it is dropped as well, so the same failing Intent is
            // not retried.
            Constant.TOPIC_ID = "";
        }
    }

    private void updateBigoLiveVisible() {
        // If live is disabled while the live page is showing, the pager jumps back to page 0
        // without animation.
        if (!Constant.BIGOLIVE_ENABLE && viewPager.getCurrentItem() == adapter.indexOfLiveChannel()) {
            viewPager.setCurrentItem(0, false);
        }
    }
}
