/*
 * Shows the home banner carousel as a ViewPager driven by one HomeBannerAdapter. onFinishInflate
 * creates the adapter and attaches it once. Each bindItem then swaps in the wrapper's banner list
 * and refreshes the pager.
 */
package net.telretec.ui.home.item;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import butterknife.Bind;

import com.i.api.model.Banner;

import java.util.ArrayList;

import net.telretec.R;
import net.telretec.base.view.BaseItemView;
import net.telretec.ui.home.HomeBannerAdapter;

public class ItemHomeViewBanner extends BaseItemView<ItemHomeWrap> {
    @Bind(R.id.view_pager)
    ViewPager viewPager;
    HomeBannerAdapter bannerAdapter;

    public ItemHomeViewBanner(Context context) {
        super(context);
    }

    public ItemHomeViewBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemHomeViewBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ItemHomeViewBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Depends on onFinishInflate having created bannerAdapter. The cast requires item.banners to
     * be an ArrayList.
     */
    @Override
    public void bindItem(ItemHomeWrap item) {
        bannerAdapter.setBannerList((ArrayList<Banner>) item.banners);
        bannerAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is created once here and reused by every later bindItem.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bannerAdapter = new HomeBannerAdapter(getContext());
        viewPager.setAdapter(bannerAdapter);
    }
}
