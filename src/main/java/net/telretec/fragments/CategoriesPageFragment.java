/*
 * Reuses RankPageFragment's screen and changes only its pager adapter: a CategoriesPagerAdapter
 * built with the child fragment manager.
 */
package net.telretec.fragments;

import android.os.Bundle;

import androidx.viewpager.widget.PagerAdapter;

import net.telretec.views.adapter.CategoriesPagerAdapter;

public class CategoriesPageFragment extends RankPageFragment {

    public static CategoriesPageFragment newInstance() {
        Bundle bundle = new Bundle();
        CategoriesPageFragment rankPageFragment = new CategoriesPageFragment();
        rankPageFragment.setArguments(bundle);
        return rankPageFragment;
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new CategoriesPagerAdapter(getChildFragmentManager(), getContext());
    }

}
