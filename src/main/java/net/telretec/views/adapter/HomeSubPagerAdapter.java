package net.telretec.views.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.telretec.R;
import net.telretec.fragments.BasePagerFragment;
import net.telretec.fragments.CategoriesPageFragment;
import net.telretec.fragments.RankPageFragment;

/**
 * Sub-pages of one home type ("mods", "games" or "apps"): the type's featured page, the top
 * charts and the categories. The order matters: the home page logs a selection of index 1 as a
 * top-chart visit, and it has three tab backgrounds, so there are at most three pages.
 */
public class HomeSubPagerAdapter extends FragmentStatePagerAdapter {

    private String mType;
    private String[] mTab;

    public HomeSubPagerAdapter(FragmentManager fm, Context context, String type) {
        super(fm);
        mType = type;
        // Titles are read once here. getCount follows this array, so each title added means one
        // more page from getItem.
        mTab = new String[]{context.getString(R.string.home_sub_tab_featured),
                context.getString(R.string.home_sub_tab_top_chart), context.getString(R.string.home_sub_tab_categories)};
    }

    @Override
    public int getCount() {
        return mTab.length;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return RankPageFragment.newInstance();
            case 2:
                return CategoriesPageFragment.newInstance();
            // Index 0, and any index outside 0 to 2, builds the featured page.
            case 0:
            default:
                // Only the featured page gets mType; the top charts and categories pages are built
                // the same for every type.
                return BasePagerFragment.newInstance(mType);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be 0 to 2, the bounds of mTab.
        return mTab[position];
    }
}
