package net.telretec.views.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.telretec.R;
import net.telretec.fragments.CategoryFragment;

/**
 * The two pages of the categories page, matching its left and right tab: app categories and game
 * categories.
 */
public class CategoriesPagerAdapter extends FragmentStatePagerAdapter {

    private String[] mTab;

    public CategoriesPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Tab order must match getItem: index 0 is apps, index 1 is games.
        mTab = new String[]{context.getString(R.string.appscate), context.getString(R.string.gamescate)};
    }

    @Override
    public int getCount() {
        return mTab.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 gives the app categories.
        if (position == 1) {
            return CategoryFragment.newInstance("games");
        }
        return CategoryFragment.newInstance("apps");
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTab[position];
    }
}
