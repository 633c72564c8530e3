/*
 * Shows a horizontal strip of recommended apps under a section title, built inside
 * BaseSectionView's container. The constructor creates the RecyclerView and its adapter, wires
 * item clicks and calls showMore(false). update later fills the adapter, sets the title and
 * applies the card background. A click turns the row position into an app id and posts a
 * StartBrotherEvent carrying a new AppDetailFragment on the default EventBus. Ad lists go straight
 * to the adapter.
 */
package net.telretec.views.view_sections;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.LinearLayout;

import com.duapps.ad.entity.strategy.NativeAd;

import java.util.List;

import net.telretec.R;
import net.telretec.adhub.nativ.UnitedNativeAd;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.AppDetailFragment;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.views.adapter.AppDetailRecommendRvAdapter;

import org.greenrobot.eventbus.EventBus;

public class AppDetailRecommendView extends BaseSectionView {

    private RecyclerView mRecyclerView;
    private AppDetailRecommendRvAdapter mAdapter;

    public AppDetailRecommendView(Context context) {
        super(context);

        // initView must run before setClickEvent, because it creates mAdapter, which setClickEvent
        // dereferences.
        initView();

        setClickEvent();

        setClickable(true);

        showMore(false);
    }

    private void sendOpenAppDetailPageEvent(int pos){

        // The adapter maps the clicked position to an app id, so the position has to match the
        // adapter's current data.
        StartBrotherEvent event = new StartBrotherEvent(AppDetailFragment.newInstance(mAdapter.getAppId(pos)));
        EventBus.getDefault().post(event);
    }

    private void setAppBackground() {

        if (!Constant.NIGHT_MODE) {
            mRecyclerView.setBackground(RoundUtil.createBg(0xFFFFFFFF, getContext()));
        }else {
            mRecyclerView.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.item_background_night), getContext()));
        }

        // View elevation exists only from API 21, so older devices get the rounded background
        // without a shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            mRecyclerView.setElevation(DpiUtil.dp2px(getContext(), 3));
        }

        // The divider runs between items of the horizontal list.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
    }


    private void setClickEvent() {

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object item) {
                sendOpenAppDetailPageEvent(position);
            }
        });

    }

    public void initView() {

        // Margins of 10dp are converted to pixels for the current screen density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        int mg = DpiUtil.dp2px(getContext(), 10);
        params.setMargins(mg, mg, mg, mg);
        setLayoutParams(params);

        removeTitlePadding();

        mRecyclerView = new RecyclerView(getContext());
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(-1, -2);
        mRecyclerView.setLayoutParams(l);

        ((SimpleItemAnimator)mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Lays out items left to right in one scrolling row, not reversed.
        LinearLayoutManager ll = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);

        mRecyclerView.setLayoutManager(ll);

        mAdapter = new AppDetailRecommendRvAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);

        // Giving the list an opaque white background and then setting its alpha to 0 leaves it
        // transparent until update calls setAppBackground.
        mRecyclerView.setBackgroundColor(0xFFFFFFFF);
        mRecyclerView.getBackground().setAlpha(0);

        // With nested scrolling off, the list does not pass its scroll to an enclosing scrolling
        // parent.
        mRecyclerView.setNestedScrollingEnabled(false);

        addToContainer(mRecyclerView);
    }

    public void setBaiduNativeAD_Data(List<NativeAd> mAD_Data){
        mAdapter.setBaiduAdData(mAD_Data);
    }

    public void setNativeAdData(List<UnitedNativeAd> nativeAds){
        mAdapter.setNativeAdData(nativeAds);
    }

    public void update(List<HomePageData.DataBean> dataList, String sectionTitle){
        mAdapter.setData(dataList);
        setTitle(sectionTitle);

        setAppBackground();
    }

    /**
     * The strip shows app rows; the only caller passes isBook false.
     */
    public void update(List<HomePageData.DataBean> dataList, String sectionTitle, boolean isBook){
        update(dataList, sectionTitle);
    }
}
