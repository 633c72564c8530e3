/*
 * Hosts a ViewPager of sub-pages built by HomeSubPagerAdapter for one fragmentType. Two TabLayouts
 * are bound to the pager, and three rounded background views act as extra tab buttons.
 * Constant.HOME_CLASSICAL_UI picks which tab strip is visible and whether the barrage list is
 * shown. fragmentType and includeTitle are resolved from newInstance, the arguments and saved
 * state. They set the toolbar title and visibility and control whether toolbar back events are
 * handled.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.SwitchToTopicChannelEvent;
import net.telretec.util.AnalyticsAgent;
import net.telretec.util.Constant;
import net.telretec.views.adapter.BarrageRecyclerAdapter;
import net.telretec.views.adapter.HomeSubPagerAdapter;
import net.telretec.views.view_parts.ToolBarLayout;
import net.telretec.views.view_tools.TabViewInflater;
import net.telretec.views.widget.BarrageRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomePageFragment extends CompatSupportFragment implements ViewPager.OnPageChangeListener
{
    /**
     * Decides both the toolbar's visibility and, through the stored argument, whether
     * onIconBackPressed reacts.
     */
    private boolean includeTitle;
    private String fragmentType;

    private static final String TAG_TYPE = "HomePageFragment:fragmentType";
    private static final String TAG_INCLUDE_TITLE = "HomePageFragment:includeTitle";

    /**
     * Background views for the first three pages, indexed by page position.
     */
    private int[] topTabBgIds = new int[] {
            R.id.layout_fragment_home_page_navigation_tab_bg_0,
            R.id.layout_fragment_home_page_navigation_tab_bg_1,
            R.id.layout_fragment_home_page_navigation_tab_bg_2
    };
    private View[] topTabBgViews;

    public static HomePageFragment newInstance(String fragmentType, boolean includeTitle)
    {
        Bundle args = new Bundle();
        args.putString(TAG_TYPE, fragmentType);
        args.putBoolean(TAG_INCLUDE_TITLE, includeTitle);
        HomePageFragment fragment = new HomePageFragment();
        fragment.setArguments(args);
        // The fields are also set directly so they hold values before onCreate runs.
        fragment.fragmentType = fragmentType;
        fragment.includeTitle = includeTitle;
        return fragment;
    }

    public void onBackClick(View v)
    {
        pop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            // Arguments override the fields, and saved state overrides both. Each lookup falls
            // back to the current value when its key is missing.
            fragmentType = args.getString(TAG_TYPE, fragmentType);
            includeTitle = args.getBoolean(TAG_INCLUDE_TITLE, includeTitle);
        }
        if (savedInstanceState != null)
        {
            fragmentType = savedInstanceState.getString(TAG_TYPE, fragmentType);
            includeTitle = savedInstanceState.getBoolean(TAG_INCLUDE_TITLE, includeTitle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);
        ViewPager pager = view.findViewById(R.id.pager_home_page);
        topTabBgViews = new View[topTabBgIds.length];
        for (int i = 0; i < topTabBgIds.length; ++i)
        {
            topTabBgViews[i] = view.findViewById(topTabBgIds[i]);
            final int finalI = i;
            // finalI gives the lambda a fixed copy of the loop index, so each background view
            // switches to its own page.
            topTabBgViews[i].setOnClickListener(v -> onTabBgClick(pager, finalI, v));
        }


        HomeSubPagerAdapter adapter = new HomeSubPagerAdapter(getChildFragmentManager(), getContext(), fragmentType);
        pager.setAdapter(adapter);
        // The limit equals the page count, so every page stays created while the user swipes.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.addOnPageChangeListener(this);
        adapter.notifyDataSetChanged();


        TabLayout tabLayout = view.findViewById(R.id.tab_home_page);
        TabLayout innovativeTabLayout = view.findViewById(R.id.tab_home_page_innovate);

        // Both tab layouts follow the same pager, and only the one chosen by HOME_CLASSICAL_UI is
        // visible.
        tabLayout.setupWithViewPager(pager);
        innovativeTabLayout.setupWithViewPager(pager);

        // Custom tab views are set only on the classical TabLayout: one per adapter page, showing
        // that page's title.
        for (int tabIndex = 0; tabIndex < adapter.getCount(); tabIndex += 1)
            tabLayout.getTabAt(tabIndex).setCustomView(TabViewInflater.createView(getContext(), adapter.getPageTitle(tabIndex).toString()));

        ToolBarLayout toolBarLayout = view.findViewById(R.id.toolbar_fragment_home_page);
        toolBarLayout.setTitleText(fragmentType);
        toolBarLayout.setOnBackClickListener(this::onBackClick);
        toolBarLayout.setVisibility(includeTitle ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.layout_fragment_home_page_tab_innovative).setVisibility(Constant.HOME_CLASSICAL_UI ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.layout_fragment_home_page_tab_classical).setVisibility(Constant.HOME_CLASSICAL_UI ? View.VISIBLE : View.GONE);

        View barrageLayout = view.findViewById(R.id.layout_fragment_home_page_barrage);
        if (Constant.HOME_CLASSICAL_UI)
        {
            barrageLayout.setVisibility(View.GONE);
        }
        else
        {
            // init barrage data
            barrageLayout.setVisibility(View.VISIBLE);
            BarrageRecyclerView barrageRecyclerView = view.findViewById(R.id.barrage_fragment_home_page);
            barrageRecyclerView.setAdapter(new BarrageRecyclerAdapter());
            // Clicking the barrage posts a sticky SwitchToTopicChannelEvent.
            barrageRecyclerView.setOnClickListener(HomePageFragment::onTopicChannelClick);
        }
        return view;
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position)
    {
        // Selecting position 1 logs an analytics event carrying the type; with a null type nothing
        // is logged.
        if(fragmentType != null && position==1){
            AnalyticsAgent.onEvent(AppApplication.getContext(), "ACM_Select_Top_Chart", new AnalyticsAgent.Param("type",fragmentType));
        }
        // Highlights the selected background and greys the rest. For example, position 1 gives
        // view 1 the accent background and views 0 and 2 gray; a position past 2 leaves all three
        // gray.
        for (int i = 0; i < topTabBgViews.length; ++i)
        {
            topTabBgViews[i].setBackgroundResource((i == position ? R.drawable.bg_round_accent : R.drawable.bg_round_gray));
        }
    }

    static void onTabBgClick(ViewPager pager, int position, View v)
    {
        pager.setCurrentItem(position);
    }

    @Subscribe
    public void onIconBackPressed(OnToolbarPressed eventParams)
    {
        // Reacts only when this fragment is on top and its arguments hold includeTitle true; the
        // arguments are read here, not the field. Even then, only request code 15001 is forwarded
        // to the activity's back handling.
        if (this != getTopFragment() || getArguments() == null || !getArguments().getBoolean(TAG_INCLUDE_TITLE))
        {
            return ;
        }
        if (eventParams.requestCode != 15001)
        {
            return ;
        }
        _mActivity.onBackPressed();
    }

    static void onTopicChannelClick(View v)
    {
        EventBus.getDefault().postSticky(new SwitchToTopicChannelEvent());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Nothing is saved when the type is empty, and onCreate then falls back to the arguments.
        if (!TextUtils.isEmpty(fragmentType))
        {
            outState.putString(TAG_TYPE, fragmentType);
            outState.putBoolean(TAG_INCLUDE_TITLE, includeTitle);
        }
    }
}
