/*
 * Builds the home screen in code: a CoordinatorLayout holding an AppBarLayout (toolbar, a hidden
 * audio-player strip and a six-tab TabLayout) over a ViewPager whose pages come from
 * HomeViewPagerAdapter. In day mode, page scrolling recolors the toolbar, app bar, status bar and
 * tab views from two parallel six-entry color lists, and publishes the chosen color through
 * ObserverUtil and Constant.CURRENT_THEME_COLOR. The fragment registers on the default EventBus
 * when its view is built and unregisters in onDestroyView. While registered it reacts to media
 * status, download counts, navigation requests and toolbar presses. onCreate may act on a pending
 * topic link before any view exists, and both view creation and onResume refresh the download
 * badge.
 */
package net.telretec.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import com.google.android.material.tabs.TabLayout;
import android.support.v4.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.PinkiePie;
import com.aiming.mdt.sdk.ad.interactivead.InteractiveAd;
import com.aiming.mdt.sdk.ad.interactivead.InteractiveAdListener;

import java.util.ArrayList;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.R;
import net.telretec.database.DBHelper;
import net.telretec.event.DownloadCountEvent;
import net.telretec.event.FloatingButtonEvent;
import net.telretec.event.MediaEvent;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.event.StartSingleEvent;
import net.telretec.service.MediaService;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.ObserverUtil;
import net.telretec.views.adapter.HomeViewPagerAdapter;
import net.telretec.views.view_parts.HomeTabView;
import net.telretec.views.view_parts.PlayerWidgetView;
import net.telretec.views.view_parts.ToolbarView;
import net.telretec.views.widget.RecommendWidget_flyer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends SupportFragment {
    /**
     * Created anew on each ad request from the toolbar; its listener shows it once it reports
     * ready.
     */
    private InteractiveAd adTimingInteractiveAd;

    /**
     * Kept across view rebuilds: initViewPager only creates it when null, so a recreated view
     * reuses the same adapter.
     */
    private HomeViewPagerAdapter adapter;
    /**
     * Holds the player strip; starts GONE, and its visibility is driven by renewWidget and the
     * player's cancel callback.
     */
    private RelativeLayout widgetLayout;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Order matters: mLayout must exist before initAppBarLayout, because initViewPager (reached
     * through initTabLayout) adds the pager container to mLayout and appBarLayout is added
     * afterwards. The color lists are filled only in day mode, and the page listener that reads
     * them is also added only in day mode.
     */
    public void initView() {

        // onCreateView can run again on the same instance after onDestroyView, and EventBus throws
        // if an object is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Used only for the color-list decision; initToolbar and initViewPager read
        // Constant.NIGHT_MODE again themselves.
        boolean nightMode = Constant.NIGHT_MODE;

        mLayout = new CoordinatorLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(lp);

        if (!nightMode) {
            initColorList();
            initStatusColorList();
        }
        initAppBarLayout();

        // Posts a sticky count that renewCount, registered just above, receives immediately.
        loadDownloadBadgeData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public boolean onBackPressedSupport() {
        // First press, or any press more than 2000 ms after the last hint, shows the hint and
        // consumes the event. Example: presses at t=0 and t=1500 ms exit; presses at t=0 and
        // t=2500 ms show the hint twice. mExitTime starts at 0, so the first press always shows
        // the hint.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(getContext(), getString(R.string.press_to_exit_hint), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();

            return true;

        } else {
            // A second press inside the window terminates the whole process.
            System.exit(0);
        }

        return super.onBackPressedSupport();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Leaves fullscreen mode so the status bar is shown, which setStatusColor later recolors;
        // needs an attached activity.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Runs before any view or EventBus registration exists, so it communicates through a
        // sticky event (see startRecommendFragment).
        startRecommendFragment();

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();

        // Returns the root built by initView; the inflater and container are not used.
        return mLayout;
    }

    @Override
    public void onDestroyView() {

        // Pairs with registration in initView, so non-sticky events are not delivered while the
        // widgets are detached; sticky ones are replayed on the next registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private CoordinatorLayout mLayout;
    private ViewPager mViewPager;
    private PlayerWidgetView mPlayerWidgetView;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ToolbarView mToolbar;


    /**
     * Rebuilt only when the list is not exactly six long, so repeated view builds do not append
     * duplicates. Entry i is the darker status-bar shade for pager page i.
     */
    private void initStatusColorList() {
        if (statusColorList.size() != 6) {
            statusColorList.clear();

            statusColorList.add(ContextCompat.getColor(getContext(), R.color.pageColorsDGryDark));
            statusColorList.add(ContextCompat.getColor(getContext(), R.color.pageColorsPurpleDark));
            statusColorList.add(ContextCompat.getColor(getContext(), R.color.pageColorsRedDark));
            statusColorList.add(ContextCompat.getColor(getContext(), R.color.pageColorsOrangeDark));
            statusColorList.add(ContextCompat.getColor(getContext(), R.color.pageColorsBlueDark));
            statusColorList.add(ContextCompat.getColor(getContext(), R.color.pageColorsLtBlueDark));
        }

    }

    /**
     * Same guard as the status list; entry 0 is white for the first page, which setThemeColor
     * swaps for colorPrimary when publishing.
     */
    private void initColorList() {
        if (colorList.size() != 6) {
            colorList.clear();

            colorList.add(ContextCompat.getColor(getContext(), R.color.pureWhite));
            colorList.add(ContextCompat.getColor(getContext(), R.color.pageColorsPurple));
            colorList.add(ContextCompat.getColor(getContext(), R.color.pageColorsRed));
            colorList.add(ContextCompat.getColor(getContext(), R.color.pageColorsOrange));
            colorList.add(ContextCompat.getColor(getContext(), R.color.pageColorsBlue));
            colorList.add(ContextCompat.getColor(getContext(), R.color.pageColorsLtBlue));
        }

    }

    private ArrayList<Integer> colorList = new ArrayList<>();
    private ArrayList<Integer> statusColorList = new ArrayList<>();

    /**
     * Throws IndexOutOfBoundsException outside 0–5 or on an empty list; it is reached only from
     * the page listener, which exists only when the list has been filled.
     */
    private int getColor(int index) {
        return colorList.get(index);
    }


    private int getStatusColor(int index) {
        return statusColorList.get(index);
    }

    /**
     * initToolbar must run first because it creates appBarLayout, which the other two add into;
     * the children end up ordered toolbar, player strip, tabs.
     */
    private void initAppBarLayout() {
        initToolbar();
        initWidgetLayout();
        initTabLayout();

        mLayout.addView(appBarLayout);
    }

    private TabLayout mTabLayout;

    /**
     * setupWithViewPager inside initViewPager rebuilds the tabs from the adapter's pages, so the
     * custom views are attached only after that call. The second loop expects tabs at indices 0–5,
     * meaning the adapter supplies at least six pages.
     */
    private void initTabLayout() {
        mTabLayout = new TabLayout(getContext());
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
                AppBarLayout.LayoutParams.MATCH_PARENT,
                DpiUtil.dp2px(getContext(), 56));
        // Without SCROLL_FLAG_SCROLL this row stays pinned while the toolbar and player strip
        // above it scroll off.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        mTabLayout.setLayoutParams(params);

        /* Set tab color */
        mTabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // First argument is the unselected text color, second the selected one.
        mTabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.TextColorGry), Color.GRAY);
        mTabLayout.setTabGravity(Gravity.CENTER);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        for (int i = 0; i < 6; i++) {
            mTabLayout.addTab(mTabLayout.newTab());
        }

        initViewPager();

        for (int i = 0; i < 6; i++) {
            mTabLayout.getTabAt(i).setCustomView(new HomeTabView(getContext(), i));
        }

        appBarLayout.addView(mTabLayout);
    }


    /**
     * Creates appBarLayout, so it must precede initWidgetLayout and initTabLayout. The 56 dp
     * toolbar scrolls away on upward scrolls and returns on any downward scroll.
     */
    private void initToolbar() {
        appBarLayout = new AppBarLayout(getContext());

        appBarLayout.setLayoutParams(new AppBarLayout.LayoutParams(
                AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.WRAP_CONTENT
        ));

        appBarLayout.setPadding(0, 0, 0, 0);
        appBarLayout.setFocusableInTouchMode(true);
        appBarLayout.setFocusable(true);

        mToolbar = new ToolbarView(getContext());

        mToolbar.build(0);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(
                AppBarLayout.LayoutParams.MATCH_PARENT,
                DpiUtil.dp2px(getContext(), 56));
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);

        mToolbar.setLayoutParams(params);
        // In day mode this initial color is replaced by the page-scroll callbacks once paging
        // starts.
        if (!Constant.NIGHT_MODE) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            mToolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary_night));
        }
        appBarLayout.addView(mToolbar);
    }

    private LinearLayout container;

    /**
     * Wraps the pager in a vertical LinearLayout with ScrollingViewBehavior, which places it below
     * the AppBarLayout and links nested scrolling in the pages to the app bar's scroll flags. It
     * is called from initTabLayout, so mTabLayout already exists for setupWithViewPager.
     */
    private void initViewPager() {

        container = new LinearLayout(getContext());
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.MATCH_PARENT);
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        container.setLayoutParams(params);
        container.setFocusableInTouchMode(true);
        container.setFocusable(true);
        container.requestFocus();
        container.setOrientation(LinearLayout.VERTICAL);

        mViewPager = new ViewPager(getContext());
        // A view id lets the pager save and restore its state.
        mViewPager.setId(R.id.homeViewPager);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, 0, 0, 0);
        mViewPager.setLayoutParams(p);
        if (adapter == null) {
            adapter = new HomeViewPagerAdapter(getChildFragmentManager(), getContext());
        }

        mViewPager.setAdapter(adapter);
        // With six pages, a limit of 5 keeps every page alive at once, so switching tabs never
        // tears a page down.
        mViewPager.setOffscreenPageLimit(5);
        mTabLayout.setupWithViewPager(mViewPager);


        if (!Constant.NIGHT_MODE) {
            addColorChangeListener();
        }
        container.addView(mViewPager);
        mLayout.addView(container);
    }

    /**
     * onPageScrolled fires repeatedly during a drag with the leftmost visible page as position, so
     * colors jump rather than blend. Example: dragging from page 3 back toward page 2 switches to
     * page 2's colors at once, while dragging from 2 toward 3 keeps page 2's colors until page 3
     * settles. onPageSelected updates only the theme color.
     */
    private void addColorChangeListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                setThemeColor(getColor(position));
                setStatusColor(getStatusColor(position));
                changeTabColor(position);
            }

            @Override
            public void onPageSelected(int position) {
                setThemeColor(getColor(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Page 0 uses the white background, so the tab views switch to their homepage style with a
     * black indicator; any other page gets the other style and a white indicator.
     */
    private void changeTabColor(int position) {
        if (position == 0) {

            for (int i = 0; i < 6; i++) {
                if (mTabLayout.getTabAt(i) != null) {
                    ((HomeTabView) mTabLayout.getTabAt(i).getCustomView()).setOnHomepageSelected();
                    mTabLayout.setSelectedTabIndicatorColor(Color.BLACK);
                }
            }

        } else {
            for (int i = 0; i < 6; i++) {
                ((HomeTabView) mTabLayout.getTabAt(i).getCustomView()).setOnOtherPageSelected();
                mTabLayout.setSelectedTabIndicatorColor(Color.WHITE);
            }
        }
    }

    /**
     * setStatusBarColor exists from API 21; below that the status bar keeps its color.
     */
    private void setStatusColor(int color) {

        if (Build.VERSION.SDK_INT >= 21) {
            getActivity().getWindow().setStatusBarColor(color);
        }


    }

    /**
     * When the color equals the resolved pureWhite value, listeners and
     * Constant.CURRENT_THEME_COLOR receive colorPrimary instead, while the toolbar itself turns
     * white. Example: page 0 shows white and publishes colorPrimary; page 2 shows and publishes
     * pageColorsRed.
     */
    private void setThemeColor(int color) {

        mToolbar.setBackgroundColor(color);
        appBarLayout.setBackgroundColor(color);

        if (color == ContextCompat.getColor(getContext(), R.color.pureWhite)) {
            ObserverUtil.getInstance().postHomePagerBgColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            Constant.CURRENT_THEME_COLOR = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        } else {
            ObserverUtil.getInstance().postHomePagerBgColor(color);
            Constant.CURRENT_THEME_COLOR = color;
        }
    }

    /**
     * Time of the last exit hint in epoch milliseconds; 0 means no hint yet.
     */
    private long mExitTime = 0;

    /* Widget */

    private void renewRecommendWidget() {

        // An explicit broadcast to the RecommendWidget_flyer receiver carrying an action string
        // and an "action_link" extra for the receiver to interpret.
        Intent updateIntent = new Intent(getContext(), RecommendWidget_flyer.class);
        updateIntent.setAction("com.telretec.action.widget.start_activity_recommend_version_two");

        updateIntent.putExtra("action_link", "acmarket://app/com.hcg.cok.cake");

        this.getActivity().sendBroadcast(updateIntent);
    }


    /**
     * Acts only on first launch (LAUNCH_TIME 0) with a non-empty TOPIC_ID. A value containing the
     * substring checked here starts NineAppFragment via a sticky event, because registration
     * happens later in initView; otherwise the value is opened as a URI with ACTION_VIEW. TOPIC_ID
     * is cleared after each handled case, so it fires once. It stays set when no activity is
     * attached, and is also cleared when no app can handle the URI.
     */
    private void startRecommendFragment() {
        try{
            if (Constant.LAUNCH_TIME == 0 && !TextUtils.isEmpty(Constant.TOPIC_ID)) {
                if (!Constant.TOPIC_ID.contains("9apps")) {
                    Uri uri = Uri.parse(Constant.TOPIC_ID);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    if (getActivity() != null) {
                        getActivity().startActivity(intent);
                        Constant.TOPIC_ID = "";
                    }

                } else {
                    EventBus.getDefault().postSticky(new StartBrotherEvent(NineAppFragment.newInstance()));
                    Constant.TOPIC_ID = "";
                }
            }

        } catch (ActivityNotFoundException e) {
            Constant.TOPIC_ID = "";
        }

    }

    /* Download Badge */

    private DBHelper mDBHelper;

    /**
     * The DBHelper is created lazily and reused. The list is queried twice and the second result
     * sets the count; a null list counts as 0. The count is stored globally and posted sticky, so
     * subscribers registering later still get the latest value.
     */
    private void loadDownloadBadgeData() {
        if (mDBHelper == null)
            mDBHelper = new DBHelper(getActivity());


        if (mDBHelper.getDownloadingList() != null) {
            Constant.DOWNLOADING_COUNT = mDBHelper.getDownloadingList().size();
        } else {
            Constant.DOWNLOADING_COUNT = 0;
        }

        EventBus.getDefault().postSticky(new DownloadCountEvent(Constant.DOWNLOADING_COUNT));
    }

    private void addViewToWidgetLayout(View view) {
        widgetLayout.addView(view);
    }

    /**
     * Builds a 56 dp strip between the toolbar and the tabs, hidden until renewWidget reports
     * status 1; the player callbacks delegate to MediaService's static helpers.
     */
    private void initWidgetLayout() {
        widgetLayout = new RelativeLayout(getContext());

        AppBarLayout.LayoutParams LP = new AppBarLayout.LayoutParams(
                AppBarLayout.LayoutParams.MATCH_PARENT,
                DpiUtil.dp2px(getContext(), 56));
        LP.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        LP.gravity = Gravity.CENTER_VERTICAL;
        widgetLayout.setLayoutParams(LP);
        widgetLayout.setVisibility(View.GONE);
        appBarLayout.addView(widgetLayout);

        mPlayerWidgetView = new PlayerWidgetView(getContext());
        mPlayerWidgetView.setListener(new PlayerWidgetView.PlayListener() {
            @Override
            public void startPlaying() {
                MediaService.resumePlay(getContext());
            }

            @Override
            public void pause() {
                MediaService.intentPause(getContext());
            }

            @Override
            public void cancel() {
                // Flips the strip's visibility before asking MediaService to cancel.
                if (widgetLayout.getVisibility() == View.VISIBLE) {
                    widgetLayout.setVisibility(View.GONE);
                } else {
                    widgetLayout.setVisibility(View.VISIBLE);
                }
                MediaService.intentCancel(getContext());
            }
        });

        mPlayerWidgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not sticky, so it reaches startFragment only while this fragment is registered;
                // it opens the book that MediaService currently reports.
                EventBus.getDefault().post(
                        new StartBrotherEvent(BookAudioFragment.newInstance(MediaService.getBookId())));
            }
        });

        addViewToWidgetLayout(mPlayerWidgetView);
    }

    /**
     * Shows a loading toast and builds the ad with the id string given to the constructor. The
     * listener shows the ad when ready, does nothing on close, and only logs failures.
     */
    private void launchADTiming(){
        Toast.makeText(getContext(), getString(R.string.loading), Toast.LENGTH_LONG).show();

        adTimingInteractiveAd = new InteractiveAd(getContext(), "4308");
        adTimingInteractiveAd.setListener(new InteractiveAdListener() {
            @Override
            public void onADReady() {
                adTimingInteractiveAd.show(getContext());
            }

            @Override
            public void onADClose() {

            }

            @Override
            public void onADFail(String error) {
                Log.e("homefragment", "error: " + error);
            }
        });

        PinkiePie.DianePie();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Runs on the main thread because it touches views; the null check covers events arriving
     * before the widgets exist. Status 1 clears the stopped state, shows the strip and, when the
     * title is non-empty, updates the title and cover. Status 3 sets the stopped state but keeps
     * the strip visible. Status 4 sets the stopped state and hides the strip. Other values are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void renewWidget(MediaEvent event) {
        if (mPlayerWidgetView != null) {
            if (event.getStatus() == 1) {
                mPlayerWidgetView.setStopStatus(false);
                widgetLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(event.getTitle())) {
                    mPlayerWidgetView.setTitle(event.getTitle());
                    mPlayerWidgetView.loadIcon(event.getCoverUrl());
                    Log.e("Homefragment", "loadIcon");
                }

            } else if (event.getStatus() == 3) {
                mPlayerWidgetView.setStopStatus(true);

            } else if (event.getStatus() == 4) {
                mPlayerWidgetView.setStopStatus(true);
                widgetLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onResume() {
        // Refreshes the badge each time the screen returns; on first display this repeats the
        // count already posted from initView.
        loadDownloadBadgeData();

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Posts on every call, including calls with false.
        EventBus.getDefault().post(new FloatingButtonEvent(isVisibleToUser));
    }

    /**
     * Being sticky, registration in initView delivers the last posted count right away; mToolbar
     * is null-checked because the event could come before the toolbar exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void renewCount(DownloadCountEvent event) {
        if (mToolbar != null) {
            mToolbar.setNewMessage(event.getCount());
        }
    }


    /**
     * Sticky delivery lets events posted while unregistered, such as the one from onCreate, arrive
     * at registration. Removing the sticky copy first stops the same fragment from starting again
     * on the next registration. It runs on the poster's thread.
     */
    @Subscribe(sticky = true)
    public void startFragment(StartBrotherEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        start(event.targetFragment);
    }

    /**
     * Same pattern as startFragment, but it launches with SINGLETOP mode.
     */
    @Subscribe(sticky = true)
    public void startSingleFragment(StartSingleEvent event) {
        EventBus.getDefault().removeStickyEvent(event);

        start(event.targetFragment, SINGLETOP);
    }

    /**
     * Code 15004 opens AppCenterFragment. Code 15002 opens search: a plain search for an empty or
     * null extra, book search for "book", and nothing for any other extra. Code 15006 launches the
     * ad. Unknown codes are ignored; TextUtils.isEmpty handles null, so the equals call never sees
     * null.
     */
    @Subscribe
    public void toolbarEvent(OnToolbarPressed event) {
        switch (event.requestCode) {
            case 15004:
                start(AppCenterFragment.newInstance(), SINGLETOP);
                break;
            case 15002:
                if(TextUtils.isEmpty(event.extra)){
                    start(SearchFragment.newInstance(), SINGLETOP);

                }else if(event.extra.equals("book")){
                    start(SearchFragment.newInstance(true), SINGLETOP);

                }
                break;
            case 15006:
                Log.e("homefragment", "launching ad");
                launchADTiming();
                break;
        }
    }
}
