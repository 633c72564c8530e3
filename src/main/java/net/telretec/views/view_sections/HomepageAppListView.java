/*
 * Shows one home page section as a RecyclerView placed in the container supplied by
 * BaseSectionView. Type 1003 scrolls horizontally and gets its own background and elevation.
 * update shows app items and points the "more" button at the category screen for fragmentType.
 * updateBook shows books and switches item taps to book details. Every navigation posts a
 * StartBrotherEvent on the default EventBus. A scroll listener asks OnLoadingListener for more
 * items when the last visible item has view type 1.
 */
package net.telretec.views.view_sections;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import java.util.List;

import net.telretec.R;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.AppDetailFragment;
import net.telretec.fragments.BookCateDetailFragment;
import net.telretec.fragments.BookDetailFragment;
import net.telretec.fragments.CateDetailFragment;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.ThemeUtil;
import net.telretec.views.adapter.AppSectionViewAdapter;

import org.greenrobot.eventbus.EventBus;

public class HomepageAppListView extends BaseSectionView {
    /**
     * Section type code given to the constructor and the adapter; 1003 selects the horizontal
     * layout.
     */
    private int mType;
    /**
     * Set to true only by updateBook and never reset here. It decides which detail screen an item
     * tap opens.
     */
    private boolean isBook = false;
    private AppSectionViewAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Read when "more" is clicked after update; while it is null, that click does nothing.
     */
    private String fragmentType;

    public String getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(String fragmentType) {
        this.fragmentType = fragmentType;
    }

    public interface OnLoadingListener {
        void onLoading();
    }

    public interface RefreshListener {
        void refresh();
    }

    private OnLoadingListener mOnLoadingListener;

    /**
     * This constructor builds no list or adapter; update, updateBook and setMyAdapter need the
     * two-argument form.
     */
    public HomepageAppListView(Context context) {
        super(context);
    }


    public HomepageAppListView(Context context, int type) {
        super(context);
        mType = type;
        // initView must run before setClickEvent, because setClickEvent attaches to the mAdapter
        // that initView creates.
        initView();
        setClickEvent();
        setClickable(true);
    }

    public void initView() {
        LinearLayout.LayoutParams rootLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DpiUtil.dp2px(getContext(), 10);
        // Vertical margins of 10dp keep sections apart; there are no side margins.
        rootLP.setMargins(0, margin, 0, margin);


        setLayoutParams(rootLP);
        removeTitlePadding();
        mRecyclerView = new RecyclerView(getContext());
        LinearLayout.LayoutParams recyclerLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRecyclerView.setLayoutParams(recyclerLP);

        // Disable change animations for updated items.
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mLinearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        if (mType == 1003) mLinearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mAdapter = new AppSectionViewAdapter(getContext(), mType);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setBackgroundColor(ThemeUtil.getColor(getContext(), R.attr.colorBackgroundWhite));
        // With nested scrolling off, the list does not pass scroll gestures to an enclosing
        // scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        addToContainer(mRecyclerView);
        setRefreshListener();
    }

    /**
     * Only the RecyclerView's adapter changes; mAdapter stays, so update, item taps and the
     * load-more check keep using the original.
     */
    public void setMyAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Each call installs a new "more" listener, replacing the previous one. For type 1003 it also
     * reapplies the background.
     */
    public void update(List<HomePageData.DataBean> appInfos, final String title) {
        mAdapter.setData(appInfos);
        setTitle(title);
        if (mType == 1003)
            setAppBackground();


        moreBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentType()!= null)
                    EventBus.getDefault().post(new StartBrotherEvent(CateDetailFragment.newInstance(getFragmentType(), null)));
            }
        });
    }

    /**
     * isBook is set before the data so that later taps open book details. The "more" button here
     * ignores fragmentType.
     */
    public void updateBook(List<HomePageData.DataBean> bookInfos, final String title){
        isBook = true;
        mAdapter.setBookData(bookInfos, true);
        setTitle(title);

        moreBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(BookCateDetailFragment.newInstance(null)));
            }
        });
    }

    /**
     * Maps the tapped position to an id through mAdapter, so positions must match what that
     * adapter displays.
     */
    private void sendAppDetailEvent(int position) {
        EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(mAdapter.getAppId(position))));
    }

    private void sendBookDetailEvent(int position){
        EventBus.getDefault().post(new StartBrotherEvent(BookDetailFragment.newInstance(mAdapter.getBookId(position))));
    }

    private void setAppBackground() {
        if (!Constant.NIGHT_MODE)
            mRecyclerView.setBackgroundColor(ThemeUtil.getColor(getContext(), R.attr.colorBackgroundWhite));
        else mRecyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
        // setElevation exists only from Lollipop on; on older versions the section gets just the
        // background color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRecyclerView.setElevation(DpiUtil.dp2px(getContext(), 3));
        }
    }

    private void setClickEvent() {
        // The isBook check runs on each tap, so the mode last set by update or updateBook applies.
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, Object data) {
                if(isBook)
                    sendBookDetailEvent(position);
                else
                    sendAppDetailEvent(position);
            }
        });
    }

    private void setRefreshListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The check runs when a drag starts or scrolling stops, not while the list settles
                // after a fling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Example: with ten items, if position 9 is the last visible one and its view
                    // type is 1, onLoading fires. It fires again on each later drag or stop while
                    // that item stays visible.
                    int endPosition = layoutManager.findLastVisibleItemPosition();
                    // Request more data when the last visible item has view type 1.
                    if (mAdapter.getItemViewType(endPosition) == 1 && mOnLoadingListener != null) {
                        mOnLoadingListener.onLoading();
                    }
                }
            }
        });
    }

}
