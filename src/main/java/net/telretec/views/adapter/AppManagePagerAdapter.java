/*
 * Supplies five pager tabs, each an AppCenterPgFragment created by newInstance with its own
 * argument and titled from string resources in the same order. FragmentStatePagerAdapter calls
 * getItem when a page needs a fragment. getCount follows the title array, so adding a tab needs
 * both a title and a case.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import net.telretec.R;
import net.telretec.fragments.AppCenterPgFragment;

public class AppManagePagerAdapter extends FragmentStatePagerAdapter {
    private String[] mTab;
    public AppManagePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mTab = new String[]{context.getString(R.string.downloading),
                context.getString(R.string.apps_noun), context.getString(R.string.book_noun)
                ,context.getString(R.string.update)
                ,context.getString(R.string.installed)};
    }

    @Override
    public int getCount() {
        return mTab.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Tabs map to arguments 0, 1, 11, 2 and 3 in order; any other position falls back to 1.
        switch (position){
            case 0:
                return AppCenterPgFragment.newInstance(0);
            case 1:
                return AppCenterPgFragment.newInstance(1);
            case 2:
                return AppCenterPgFragment.newInstance(11);
            case 3:
                return AppCenterPgFragment.newInstance(2);
            case 4:
                return AppCenterPgFragment.newInstance(3);
            default:
                return AppCenterPgFragment.newInstance(1);
        }
    }
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Valid only for positions 0 to 4; any other position throws
        // ArrayIndexOutOfBoundsException.
        return mTab[position];
    }
}
