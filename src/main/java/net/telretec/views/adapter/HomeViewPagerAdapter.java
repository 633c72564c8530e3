/*
 * Feeds a ViewPager six pages, one for each entry in mTab. Positions 0 to 4 create a
 * BasePagerFragment for the keys "home", "mods", "games", "apps" and "books", and position 5
 * creates an AccountPagerFragment. Any other position falls back to "home".
 */
package net.telretec.views.adapter;

import android.content.Context;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.telretec.fragments.AccountPagerFragment;
import net.telretec.fragments.BasePagerFragment;

public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getCount uses this array's length, so its six entries must match the cases in getItem.
     */
    private static String[] mTab ={"Home","Mods","Game","Apps","Books","Me"};

    private Context mContext;

    public HomeViewPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mTab.length;
    }

    /**
     * FragmentStatePagerAdapter calls this whenever a page needs a fresh fragment, so each call
     * builds a new instance.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return BasePagerFragment.newInstance("home");
            case 1:
                return BasePagerFragment.newInstance("mods");
            case 2:
                return BasePagerFragment.newInstance("games");
            case 3:
                return BasePagerFragment.newInstance("apps");
            case 4:
                return BasePagerFragment.newInstance("books");
            case 5:
                return AccountPagerFragment.newInstance();
            default:
                return BasePagerFragment.newInstance("home");
        }
    }
}
