/*
 * Builds the main screen entirely in code: a CoordinatorLayout holding an app bar (toolbar, a
 * hidden mini-player row and six tabs) above a ViewPager of six pages. In day mode, dragging
 * between pages recolors the toolbar, app bar, status bar and tabs from two parallel six-entry
 * color lists, and publishes the current theme color through ObserverUtil and Constant. EventBus
 * drives most interaction: the fragment is registered while its view exists and handles navigation
 * requests, toolbar icon presses, download-count updates and playback status. The downloading
 * count is read from the database when the view is built and on each resume, then posted as a
 * sticky event that this fragment itself consumes.
 */
package net.telretec.fragments_main;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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
import net.telretec.fragments_sub.BookAudioFragment;
import net.telretec.service.MediaService;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.ObserverUtil;
import net.telretec.views.adapter.HomeViewPagerAdapter;
import net.telretec.views.view_widgets.HomeTabView;
import net.telretec.views.view_widgets.PlayerWidgetView;
import net.telretec.views.view_widgets.ToolbarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends SupportFragment {
    private LinearLayout container;

    private ToolbarView mToolbar;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * App bar colors per page, indexed by ViewPager position 0 to 5; filled only in day mode, so
     * it stays empty in night mode.
     */
    private ArrayList<Integer> colorList = new ArrayList<>();

    /**
     * Status bar colors, parallel to colorList, so the same position picks the matching darker
     * shade.
     */
    private ArrayList<Integer> statusColorList = new ArrayList<>();

    private CoordinatorLayout mLayout;

    /**
     * Row in the app bar that holds the mini-player; it stays GONE until a playing MediaEvent
     * arrives.
     */
    private RelativeLayout widgetLayout;
    private AppBarLayout appBarLayout;

    private PlayerWidgetView mPlayerWidgetView;

    private DBHelper mDBHelper;

    /**
     * Kept across view rebuilds, so a recreated ViewPager reuses the same adapter and its child
     * fragments.
     */
    private HomeViewPagerAdapter adapter;

    private CollapsingToolbarLayout mCollapsingToolbarLayout;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Undoes any fullscreen flag a previous screen left on the shared activity window before
        // this screen is created.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater and container are ignored; the whole hierarchy is built in code and mLayout
        // is its root.
        initView();
        return mLayout;
    }

    public void initView() {

        // initView runs again each time the view is recreated, so the guard avoids a double
        // registration; onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mLayout = new CoordinatorLayout(getContext());
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Color lists load only in day mode; the page-change recoloring is also skipped in night
        // mode, so the empty lists are never read.
        if (!Constant.NIGHT_MODE) {
            initColorList();
            initStatusColorList();
        }

        initAppBarLayout();

        // Posts the sticky download count; because registration happened above, renewCount
        // receives it once mToolbar exists.
        initDownloadManagerIcon();
    }


    /**
     * initToolbar must run first because it creates appBarLayout, which the next two calls add
     * their rows to, in the order toolbar, player row, tabs.
     */
    private void initAppBarLayout() {
        initToolbar();
        initWidgetLayout();
        initTabLayout();
        // initTabLayout has already added the pager container to mLayout, so the app bar becomes
        // the second child and is drawn above it.
        mLayout.addView(appBarLayout);
    }

    /**
     * Called from initTabLayout, which needs mTabLayout to exist before the pager is linked to it.
     */
    private void initViewPager() {
        container = new LinearLayout(getContext());
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Lets the CoordinatorLayout place the pager below the app bar and feed its scrolls to the
        // app bar's scroll flags.
        layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        container.setLayoutParams(layoutParams);
        container.setFocusableInTouchMode(true);
        container.setFocusable(true);
        container.requestFocus();
        container.setOrientation(LinearLayout.VERTICAL);

        mViewPager = new ViewPager(getContext());
        mViewPager.setId(R.id.homeViewPager);
        LinearLayout.LayoutParams vPlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        vPlayoutParams.setMargins(0, 0, 0, 0);
        mViewPager.setLayoutParams(vPlayoutParams);

        // Creating the adapter only once keeps the child fragment pages when only the view is
        // rebuilt.
        if (adapter == null) {
            adapter = new HomeViewPagerAdapter(getChildFragmentManager(), getContext());
        }
        mViewPager.setAdapter(adapter);
        // With six pages, a limit of 5 keeps every page alive, so switching tabs never recreates a
        // page.
        mViewPager.setOffscreenPageLimit(5);
        // Linking rebuilds the tabs from the adapter's pages, which is why custom tab views are
        // set only after this call returns.
        mTabLayout.setupWithViewPager(mViewPager);


        // The listener reads colorList and statusColorList by position, so it is attached only
        // when they were filled.
        if (!Constant.NIGHT_MODE) {
            addColorChangeListener();
        }


        container.addView(mViewPager);

        mLayout.addView(container);


    }

    /**
     * Creates the 56dp tab row; the fixed count of six assumes the adapter supplies at least six
     * pages.
     */
    private void initTabLayout() {
        mTabLayout = new TabLayout(getContext());

        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 56));
        // Without SCROLL_FLAG_SCROLL the tabs stay pinned while the toolbar and player row above
        // them scroll away.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        mTabLayout.setLayoutParams(layoutParams);
        mTabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        mTabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.TextColorGry), Color.GRAY);
        mTabLayout.setTabGravity(Gravity.CENTER);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Placeholder tabs; setupWithViewPager inside initViewPager replaces them with tabs built
        // from the adapter.
        for (int i = 0; i < 6; i++) {
            mTabLayout.addTab(mTabLayout.newTab());
        }

        initViewPager();

        // Runs after initViewPager so the HomeTabView for index i lands on the tab that
        // setupWithViewPager created; getTabAt returns null if the adapter has fewer than six
        // pages.
        for (int i = 0; i < 6; i++) {
            mTabLayout.getTabAt(i).setCustomView(new HomeTabView(getContext(), i));
        }

        appBarLayout.addView(mTabLayout);
    }


    /**
     * Creates the shared AppBarLayout and the 56dp toolbar, colored primary in day mode or the
     * night primary otherwise.
     */
    private void initToolbar() {
        appBarLayout = new AppBarLayout(getContext());
        appBarLayout.setLayoutParams(new AppBarLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        appBarLayout.setPadding(0, 0, 0, 0);
        appBarLayout.setFocusableInTouchMode(true);
        appBarLayout.setFocusable(true);

        mToolbar = new ToolbarView(getContext());
        // home page toolbar type
        mToolbar.build(0);
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 56));
        // SCROLL plus ENTER_ALWAYS hides the toolbar as content scrolls up and shows it again on
        // any downward scroll.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        mToolbar.setLayoutParams(layoutParams);

        if (!Constant.NIGHT_MODE) {
            mToolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        } else {
            mToolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary_night));
        }

        appBarLayout.addView(mToolbar);
    }

    /**
     * Builds the hidden 56dp player row; its buttons send commands to MediaService and a tap on it
     * opens the current book's audio screen.
     */
    private void initWidgetLayout() {
        widgetLayout = new RelativeLayout(getContext());
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 56));
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        widgetLayout.setLayoutParams(layoutParams);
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

            // Toggles the row's visibility rather than only hiding it; a visible row is hidden
            // before the cancel command is sent.
            @Override
            public void cancel() {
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
                // Posted as a StartBrotherEvent, which this fragment's own sticky subscriber
                // startFragment receives and starts.
                EventBus.getDefault().post(new StartBrotherEvent(BookAudioFragment.newInstance(MediaService.getBookId())));
            }
        });
        addViewToWidgetLayout(mPlayerWidgetView);
    }


    /**
     * Recoloring happens on every scroll callback with the leftmost visible page's position;
     * positionOffset is ignored, so colors switch at once rather than blending.
     */
    private void addColorChangeListener() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position names the page on the left of a drag, so moving from page 2 toward 3
                // keeps page 2's colors until page 3 becomes the leftmost.
                setThemeColor(HomeFragment.this.getColor(position));
                setStatusColor(HomeFragment.this.getStatusColor(position));
                changeTabColor(position);
            }

            // Sets only the theme color, so the status bar and tabs keep whatever the last scroll
            // callback gave them.
            @Override
            public void onPageSelected(int position) {
                setThemeColor(HomeFragment.this.getColor(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Page 0 has a white app bar, so its tabs switch to the homepage style with a black indicator;
     * the other pages use a white indicator on a colored bar.
     */
    private void changeTabColor(int position) {
        if (position == 0) {
            for (int i = 0; i < 6; i++) {
                ((HomeTabView) mTabLayout.getTabAt(i).getCustomView()).setOnHomepageSelected();
                mTabLayout.setSelectedTabIndicatorColor(Color.BLACK);
            }
        } else {
            for (int i = 0; i < 6; i++) {
                ((HomeTabView) mTabLayout.getTabAt(i).getCustomView()).setOnOtherPageSelected();
                mTabLayout.setSelectedTabIndicatorColor(Color.WHITE);
            }
        }
    }

    /**
     * The size check skips reloading when all six colors are already present, for example after
     * the view is rebuilt.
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
     * Throws IndexOutOfBoundsException if the list was not filled, which is why callers only run
     * in day mode.
     */
    private int getColor(int position) {
        return colorList.get(position);
    }

    private int getStatusColor(int position) {
        return statusColorList.get(position);
    }

    /**
     * Colors the toolbar and app bar, then publishes the theme color to ObserverUtil and
     * Constant.CURRENT_THEME_COLOR.
     */
    private void setThemeColor(int color) {
        mToolbar.setBackgroundColor(color);
        appBarLayout.setBackgroundColor(color);
        // A white bar is not used as the shared theme color; for page 0 the toolbar turns white
        // but colorPrimary is published instead, while page 3 publishes pageColorsOrange as is.
        if (color == ContextCompat.getColor(getContext(), R.color.pureWhite)) {
            ObserverUtil.getInstance().postHomePagerBgColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            Constant.CURRENT_THEME_COLOR = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        } else {
            ObserverUtil.getInstance().postHomePagerBgColor(color);
            Constant.CURRENT_THEME_COLOR = color;
        }
    }

    /**
     * Counts the downloads in progress into Constant.DOWNLOADING_COUNT and posts it; a null list
     * counts as 0.
     */
    private void initDownloadManagerIcon() {

        if (mDBHelper == null) {
            mDBHelper = new DBHelper(getActivity());
        }

        if (mDBHelper.getDownloadingList() != null) {    // Init Download Manager
            Constant.DOWNLOADING_COUNT = mDBHelper.getDownloadingList().size();
        } else {
            Constant.DOWNLOADING_COUNT = 0;
        }

        // Sticky, so the latest count still reaches any subscriber that registers after it was
        // posted.
        EventBus.getDefault().postSticky(new DownloadCountEvent(Constant.DOWNLOADING_COUNT));

    }

    /**
     * Window.setStatusBarColor exists from API 21 (Lollipop), so older devices keep their status
     * bar color.
     */
    private void setStatusColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(color);
        }

    }

    private void addViewToWidgetLayout(View view) {
        widgetLayout.addView(view);
    }

    @Subscribe(sticky = true)
    public void startFragment(StartBrotherEvent event) {
        // Removing the sticky event first stops it from being delivered again, and the fragment
        // started twice, when the fragment registers anew.
        EventBus.getDefault().removeStickyEvent(event);
        start(event.targetFragment);
    }

    /**
     * SINGLETASK lets the fragmentation library reuse an existing instance of the target instead
     * of stacking a new one.
     */
    @Subscribe
    public void startSingleFragment(StartSingleEvent event) {
        start(event.targetFragment, SupportFragment.SINGLETASK);
    }


    /**
     * Maps toolbar icon request codes to screens; SINGLETOP avoids stacking a second copy when the
     * target is already on top, and other codes are ignored.
     */
    @Subscribe
    public void toolbarEvent(OnToolbarPressed event) {
        switch (event.requestCode) {
            // search icon
            case 15002:
                start(SearchFragment.newInstance(), SupportFragment.SINGLETOP);
                break;
            // download manager icon
            case 15004:
                start(AppCenterFragment.newInstance(), SupportFragment.SINGLETOP);
                break;
            default:
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void renewCount(DownloadCountEvent event) {
        // Being sticky, this can fire during registration in initView before initToolbar runs,
        // when mToolbar is still null.
        if (mToolbar != null) {
            mToolbar.setNewMessage(event.getCount());
        }
    }

    /**
     * Any other status value leaves the widget unchanged; a pause keeps the row visible with the
     * stop state, while cancel also hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void renewWidget(MediaEvent event) {
        if (mPlayerWidgetView != null) {
            // 1: playing, 3: paused, 4: cancelled
            if (event.getStatus() == 1) {
                mPlayerWidgetView.setStopStatus(false);
                widgetLayout.setVisibility(View.VISIBLE);
                // Title and cover are only refreshed when the event carries a non-empty title, so
                // a status-only event keeps the last ones shown.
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

    /**
     * Time of the last back press that showed the hint; starting at 0 makes the first press always
     * show it.
     */
    private long mExitTime = 0;

    @Override
    public boolean onBackPressedSupport() {
        // Example: a press at t shows the hint and stores t; a press at t+1500 ends the process,
        // while one at t+2500 shows the hint again and stores the new time.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(getContext(), getString(R.string.press_to_exit_hint), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
            return true;
        } else {
            // Terminates the whole process, so the following return is not reached in practice.
            System.exit(0);
            return super.onBackPressedSupport();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tells EventBus subscribers whether this screen is visible so the floating button can
        // follow it.
        EventBus.getDefault().post(new FloatingButtonEvent(isVisibleToUser));
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroyView() {

        // Pairs with the registration in initView so a fragment without a view receives no events
        // and can register again when rebuilt.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Rereads the downloading count from the database each time the screen returns, so the
        // toolbar badge picks up changes made elsewhere.
        initDownloadManagerIcon();
        super.onResume();
    }
}
