/*
 * Builds an app management screen entirely in code: a vertical LinearLayout holding an
 * AppBarLayout, which contains a ToolbarView and a TabLayout, followed by a ViewPager fed by
 * AppManagePagerAdapter. The page shown first comes from the "tab" argument set by
 * newInstance(int), and is 0 otherwise. The fragment registers on the default EventBus in onCreate
 * and unregisters in onDestroy. In between it turns an OnToolbarPressed with code 15001 into a
 * back press, but only while it is the top fragment. Colors follow Constant.NIGHT_MODE as read
 * when the view is built.
 */
package net.telretec.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import android.support.v4.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.lzyzsd.circleprogress.DonutProgress;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.views.adapter.AppManagePagerAdapter;
import net.telretec.views.view_parts.ToolbarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * <p>
 *     应用管理中心界面
 * </p>
 */

public class AppCenterFragment extends SupportFragment {
    private LinearLayout mLayout;//主布局
    private AppBarLayout appBarLayout;//顶栏布局
    private TabLayout mTabLayout;//页卡布局
    private ViewPager mViewPager;//界面
    private ToolbarView mToolbarView;
    private DonutProgress circleProgress;

    private int currentId;

    /**
     * 初始化顶栏布局
     * */
    private void initAppBarLayout() {
        appBarLayout = new AppBarLayout(getContext());
        // -1 means MATCH_PARENT; the bar height is 112dp, twice the 56dp given to the tab row.
        appBarLayout.setLayoutParams(new AppBarLayout.LayoutParams(-1, DpiUtil.dp2px(getContext(), 112.0f)));
        appBarLayout.setPadding(0, 0, 0, 0);

        mTabLayout = new TabLayout(getContext());
        // Views built in code have no id by default, and Android saves and restores view state
        // only for views that have one.
        mTabLayout.setId(R.id.appCenterTabLayout);
        mTabLayout.setLayoutParams(new AppBarLayout.LayoutParams(-1, DpiUtil.dp2px(getContext(), 56.0f)));
        // Read once while building; a change to the mode takes effect only when the view is built
        // again.
        if (!Constant.NIGHT_MODE) {
            mTabLayout.setSelectedTabIndicatorColor(Color.BLACK);
            mTabLayout.setBackgroundColor(Color.WHITE);
            mTabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.TextColorGry), Color.BLACK);
        } else {
            mTabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
            mTabLayout.setSelectedTabIndicatorColor(Color.WHITE);
            mTabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.TextColorGry), Color.WHITE);
        }
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

        // setupWithViewPager, called later in initViewPager, rebuilds the tab list from the
        // adapter's pages and titles.
        for (int i = 0; i < 5; i++) {
            mTabLayout.addTab(mTabLayout.newTab());
        }
        // Relies on initView having created mToolbarView and mLayout first; the toolbar sits above
        // the tabs because it is added first.
        appBarLayout.addView(mToolbarView);
        appBarLayout.addView(mTabLayout);
        mLayout.addView(appBarLayout);
    }

    /**
     * 初始化界面
     * */
    private void initView() {
        // Runs from onCreateView, so every view build creates a fresh set of views and replaces
        // the fields.
        mLayout = new LinearLayout(this.getContext());
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        mLayout.setOrientation(LinearLayout.VERTICAL);

        mToolbarView = new ToolbarView(getContext());
        //应用管理样式的顶栏
        mToolbarView.build(4);
        if (Constant.NIGHT_MODE) {
            mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
        }
        //初始化顶栏布局
        initAppBarLayout();
        //初始化页面布局
        initViewPager();
    }

    /**
     * 初始化页面布局
     * */
    private void initViewPager() {
        mViewPager = new ViewPager(getContext());
        mViewPager.setId(R.id.appCenterViewPager);

        // Full width and content height, with a 1dp gap under the tab row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, DpiUtil.dp2px(getContext(), 1.0f), 0, 0);
        mViewPager.setLayoutParams(lp);

        // The child fragment manager ties the pages to this fragment's lifecycle, so they are
        // removed along with it.
        AppManagePagerAdapter adapter = new AppManagePagerAdapter(getChildFragmentManager(), getContext());
        mViewPager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one created, so switching among
        // nearby pages does not rebuild them.
        mViewPager.setOffscreenPageLimit(4);

        // Needs mTabLayout to exist already, which is why initAppBarLayout has to run before this
        // method.
        mTabLayout.setupWithViewPager(mViewPager);
        // Defaults to page 0 when there are no arguments or no "tab" key. For example,
        // newInstance(2) opens the third page. ViewPager clamps an out-of-range index to the first
        // or last page.
        mViewPager.setCurrentItem(getArguments() != null ? getArguments().getInt("tab", 0) : 0);
        mLayout.addView(mViewPager);
    }

    /**
     * 得到自身实例
     * @return AppCenterFragment
     * */
    public static AppCenterFragment newInstance() {
        // An empty Bundle is attached even here, so getArguments is never null for instances made
        // this way and newInstance(int) can write into it.
        Bundle args = new Bundle();
        AppCenterFragment fragment = new AppCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @param tab the page shown first
     * @return AppCenterFragment
     * */
    public static AppCenterFragment newInstance(int tab) {
        AppCenterFragment fragment = newInstance();
        // Writing into the attached Bundle works because the fragment has not been added yet.
        fragment.getArguments().putInt("tab", tab);
        return fragment;
    }

    /**
     * 创建界面
     * @param savedInstanceState Bundle
     * */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard avoids a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Builds a new view tree on each call and returns its root.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //初始化界面
        initView();
        return mLayout;
    }

    /**
     * 销毁界面
     * */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered, so a repeated destroy does not throw.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * 顶栏点击事件
     * */
    @Subscribe
    public void onIconBackPressed(OnToolbarPressed pressed) {
        //返回按钮
        if (this == getTopFragment() && pressed.requestCode == 15001) {
            // Every registered subscriber receives each OnToolbarPressed on the posting thread, so
            // the top-fragment check keeps a fragment lower in the stack from also going back.
            _mActivity.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the soft keyboard each time this screen comes back into view.
        hideSoftInput();
    }
}
