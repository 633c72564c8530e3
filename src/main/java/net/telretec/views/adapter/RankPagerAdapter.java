package net.telretec.views.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.telretec.R;
import net.telretec.fragments.ExternalRankingFragment;

/**
 * The two pages of the rank page, matching its left and right tab: the Google and the Apple
 * ranking.
 */
public class RankPagerAdapter extends FragmentStatePagerAdapter {

    private String[] mTab;

    public RankPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Title order must match getItem: index 0 Google, index 1 Apple.
        mTab = new String[]{context.getString(R.string.rank_tab_google), context.getString(R.string.rank_tab_apple)};
    }

    @Override
    public int getCount() {
        return mTab.length;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return ExternalRankingFragment.newInstance(ExternalRankingFragment.TYPE_APPLE);
        }
        // Position 0, and any index but 1, gives the Google ranking.
        return ExternalRankingFragment.newInstance(ExternalRankingFragment.TYPE_GOOGLE);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTab[position];
    }
}
