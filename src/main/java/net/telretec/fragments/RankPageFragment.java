/*
 * Shows a ranking ViewPager controlled by two text tabs that act as a segmented control. Clicking
 * a tab jumps to its page without animation. The tab titles come from the adapter, and
 * onPageSelected restyles the tabs whenever the page changes.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.telretec.R;
import net.telretec.util.ThemeUtil;
import net.telretec.views.adapter.RankPagerAdapter;

public class RankPageFragment extends CompatSupportFragment implements ViewPager.OnPageChangeListener {

    private TextView tabTextViews [];

    /**
     * The view argument is unused. Passing false switches pages immediately, without the swipe
     * animation.
     */
    static void selectPage(ViewPager viewPager, int position, View view) {
        viewPager.setCurrentItem(position, false);
    }

    public RankPageFragment() {
    }

    public static RankPageFragment newInstance() {
        Bundle args = new Bundle();
        RankPageFragment fragment = new RankPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Subclasses can override this to supply another adapter. By default it is a RankPagerAdapter
     * owned by the child fragment manager.
     */
    protected PagerAdapter createPagerAdapter() {
        return new RankPagerAdapter(getChildFragmentManager(), getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rank_page, container, false);

        ViewPager pager = view.findViewById(R.id.pager_rank_page);
        // The tab control is fixed at two entries. Tab i always maps to pager position i, both for
        // clicks and for the titles read from the adapter.
        tabTextViews = new TextView[2];
        tabTextViews[0] = view.findViewById(R.id.text_fragment_rank_page_tab0);
        tabTextViews[1] = view.findViewById(R.id.text_fragment_rank_page_tab1);

        for (int i = 0; i < tabTextViews.length; ++i) {
            final int index = i;
            tabTextViews[i].setOnClickListener((v) -> {
                selectPage(pager, index, v);
            });
        }

        PagerAdapter adapter = createPagerAdapter();
        pager.setAdapter(adapter);
        for (int i = 0; i < tabTextViews.length; ++i) {
            tabTextViews[i].setText(adapter.getPageTitle(i));
        }
        // The limit equals the page count, so with two pages both stay in memory and switching
        // never recreates a page.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.addOnPageChangeListener(this);
        adapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The selected tab gets a left-rounded background at position 0 and a right-rounded one
        // otherwise, with the theme's hollow text colour. Unselected tabs get a transparent
        // background and the search-hint colour.
        for (int i = 0; i < tabTextViews.length; ++i) {
            TextView tv = tabTextViews[i];
            if (position == i) {
                if (i == 0) {
                    tv.setBackgroundResource(R.drawable.bg_round2dp_tab_selected_left);

                } else {
                    tv.setBackgroundResource(R.drawable.bg_round2dp_tab_selected_right);
                }
                tv.setTextColor(ThemeUtil.getColor(tv.getContext(), R.attr.colorTextHollow));
            } else {
                tv.setBackgroundColor(ContextCompat.getColor(tv.getContext(), R.color.transparent));
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.colorSearchHint));
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
