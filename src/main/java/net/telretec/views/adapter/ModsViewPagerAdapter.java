package net.telretec.views.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.telretec.R;
import net.telretec.fragments.BettingGamesChannelFragment;
import net.telretec.fragments.HomePageFragment;
import net.telretec.fragments.LiveRoomListFragment;
import net.telretec.fragments.ScratchFragment;

/**
 * The four pages of the mods home, in the order of its four tab backgrounds: mods, bonus (scratch
 * game), live rooms and wallet (betting channel with balances and tasks). The pages are embedded,
 * so each is created without its own title bar.
 */
public class ModsViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * These indices must match the order of titles in mTab and the host's four tab backgrounds.
     * Changing one alone puts a page under the wrong tab.
     */
    private static final int INDEX_MODS = 0;
    private static final int INDEX_BONUS = 1;
    private static final int INDEX_LIVE = 2;
    private static final int INDEX_WALLET = 3;

    /**
     * Tab titles, in page order.
     */
    private String[] mTab;

    public ModsViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The array length is the page count, so it needs exactly one title per index above.
        mTab = new String[]{context.getString(R.string.tab_mods), context.getString(R.string.tab_bonus),
                context.getString(R.string.tab_live), context.getString(R.string.tab_wallet)};
    }

    @Override
    public int getCount() {
        return mTab.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case INDEX_BONUS:
                return ScratchFragment.newInstance();
            case INDEX_LIVE:
                return LiveRoomListFragment.newInstance();
            case INDEX_WALLET:
                return BettingGamesChannelFragment.newInstance();
            case INDEX_MODS:
            default:
                // Positions outside 0 to 3 fall back to the mods page too.
                return HomePageFragment.newInstance("mods", false);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTab[position];
    }

    /**
     * Page index of the live rooms, which the host leaves when the live channel is turned off.
     */
    public int indexOfLiveChannel() {
        // Returns the constant, so it stays right only while the live page keeps index 2.
        return INDEX_LIVE;
    }
}
