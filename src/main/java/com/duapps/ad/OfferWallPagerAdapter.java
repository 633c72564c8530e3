/*
 * Supplies three fragment tabs to a ViewPager. instantiateItem reuses a fragment found in the
 * FragmentManager by its per-position tag, or else creates one through getItem with "pos" and
 * "pid" arguments. It and destroyItem queue attach, add and detach operations on one shared
 * pending transaction, which finishUpdate commits and runs at the end of each pager update.
 * setPrimaryItem moves menu visibility and the user-visible hint to the selected fragment.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

/**
 * tab适配器
 */
public final class OfferWallPagerAdapter extends FragmentPagerAdapter {
	private final FragmentManager fragmentManager;
	/**
	 * Begun lazily by instantiateItem or destroyItem and set back to null by finishUpdate, so all
	 * changes of one update go out together.
	 */
	private FragmentTransaction transaction = null;
	private Fragment primaryFragment = null;
	private Context context;
	private int pid;

	public OfferWallPagerAdapter(Context context, FragmentManager fragmentManager, int pid) {
		super(fragmentManager);
		this.context = context;
		this.fragmentManager = fragmentManager;
		this.pid = pid;
	}

	/**
	 * instantiateItem and getFragmentAt find existing tabs only by this tag, so it must not change
	 * between recreations of the pager.
	 */
	private static String switcherTag(int position) {
		return  "android:switcher:dianxin:long" + position;
	}

	@Override
	public final void destroyItem(ViewGroup viewGroup, int position, Object obj) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		// Detaching keeps the fragment and its state in the manager, so instantiateItem can find
		// it by tag and attach it again.
		transaction.detach((Fragment) obj);
	}

	public final BaseOfferWallFragment getFragmentAt(int position) {
		String tag = switcherTag(position);
		return (BaseOfferWallFragment) this.fragmentManager.findFragmentByTag(tag);
	}

	@Override
	public final void finishUpdate(ViewGroup viewGroup) {
		if (transaction != null) {
			// Committing with state loss allowed avoids an exception after the activity has saved
			// its state. Executing at once makes the added fragments' views exist before the pager
			// matches them in isViewFromObject.
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public final int getCount() {
		return 3;
	}

	@Override
	public final Fragment getItem(int position) {
		BaseOfferWallFragment result;
		Bundle bundle = new Bundle();
		switch (position) {
			case 0:
				result = new RecommendFragment();
				bundle.putInt("pos", 0);
				break;
			case 1:
				result = new GamesFragment();
				bundle.putInt("pos", 1);
				break;
			default:
				result = new AppsFragment();
				bundle.putInt("pos", 2);
				break;
		}
		bundle.putInt("pid", pid);
		result.setArguments(bundle);
		return result;
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		switch (position) {
			case 0:
				return this.context.getString(R.string.duapps_ad_offer_wall_tab_recommend);
			case 1:
				return this.context.getString(R.string.duapps_ad_offer_wall_tab_games);
			default:
				return this.context.getString(R.string.duapps_ad_offer_wall_tab_apps);
		}
	}

	@Override
	public final Object instantiateItem(ViewGroup viewGroup, int position) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		String tag =switcherTag(position);
		Fragment findFragmentByTag = this.fragmentManager.findFragmentByTag(tag);
		if (findFragmentByTag != null) {
			transaction.attach(findFragmentByTag);
		} else {
			findFragmentByTag = getItem(position);
			transaction.add(viewGroup.getId(), findFragmentByTag, switcherTag(position));
		}
		// Fragments that are not selected start hidden; setPrimaryItem turns the hint on for the
		// selected one.
		if (findFragmentByTag != primaryFragment) {
			findFragmentByTag.setMenuVisibility(false);
			findFragmentByTag.setUserVisibleHint(false);
		}
		return findFragmentByTag;
	}

	@Override
	public final boolean isViewFromObject(View view, Object obj) {
		return ((Fragment) obj).getView() == view;
	}

	@Override
	public final void setPrimaryItem(ViewGroup viewGroup, int position, Object obj) {
		Fragment fragment = (Fragment) obj;
		if (fragment != primaryFragment) {
			if (primaryFragment != null) {
				primaryFragment.setMenuVisibility(false);
				primaryFragment.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			primaryFragment = fragment;
		}
	}
}
