/*
 * Home-page section that lists apps or books in a RecyclerView under a title. The type passed at
 * construction picks the layout and the adapter. Type 1003 gives a horizontal list with a rounded
 * card background, and any other type scrolls vertically. update fills app rows. updateBook
 * switches the view into book mode, so later clicks open book details and the more button opens a
 * book category page. Clicks and the scroll listener both go through mAdapter: clicks resolve an
 * app or book id and post a StartBrotherEvent on EventBus. A scroll state change that leaves the
 * loading item visible calls the OnLoadingListener.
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
import android.widget.TextView;

import java.util.List;

import net.telretec.R;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.AppDetailFragment;
import net.telretec.fragments.BookCateDetailFragment;
import net.telretec.fragments.BookDetailFragment;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.views.adapter.AppSectionViewAdapter;

import org.greenrobot.eventbus.EventBus;

public class AppHomePgSectionView extends BaseSectionView {

    private int mType;
    private RecyclerView mRecyclerView;
    private OnLoadingListener mOnLoadingListener;
    private LinearLayoutManager mLinearLayoutManager;
    private AppSectionViewAdapter mAdapter;
    private boolean isBook = false;

    public interface OnLoadingListener {
        void onLoading();
    }

    public interface RefreshListener {
        void refresh();
    }

    /**
     * This constructor skips initView, so mRecyclerView and mAdapter stay null and every other
     * method needs the two-argument constructor.
     */
    public AppHomePgSectionView(Context context) {
        super(context);
    }

    public AppHomePgSectionView(Context context, int type) {
        super(context);

        // mType must be set before initView, because it picks both the orientation and the
        // adapter's layout type.
        mType = type;

        initView();

        setClickEvent();

        setClickable(true);
    }

    /**
     * Exposes the more button so callers can attach their own click handling, as updateBook does
     * for books.
     */
    public TextView getMoreBt(){
        return moreBt;
    }

    private void sendAppDetailEvent(int pos){

        StartBrotherEvent event = new StartBrotherEvent(AppDetailFragment.newInstance(mAdapter.getAppId(pos)));
        EventBus.getDefault().post(event);
    }

    private void sendBookDetailEvent(int pos){

        StartBrotherEvent event = new StartBrotherEvent(BookDetailFragment.newInstance(mAdapter.getBookId(pos)));
        EventBus.getDefault().post(event);
    }

    private void setAppBackground() {

        if (!Constant.NIGHT_MODE) {
            mRecyclerView.setBackground(RoundUtil.createBg(0xFFFFFFFF, getContext()));
        }else {
            mRecyclerView.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.item_background_night), getContext()));
        }

        if (Build.VERSION.SDK_INT >= 21) {
            mRecyclerView.setElevation(DpiUtil.dp2px(getContext(), 3));
        }

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
    }

    private void setClickEvent() {

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object item) {

                // isBook becomes true only in updateBook and is never reset, so once book data has
                // loaded every click opens a book page.
                if (isBook){
                    sendBookDetailEvent(position);
                }else {
                    sendAppDetailEvent(position);
                }
            }
        });

    }

    private void setRefreshListener(){
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The check runs when scrolling stops or a drag begins, but not while a fling is
                // settling. For example, a fling that ends fires it once, on IDLE.
                final boolean idle = newState == RecyclerView.SCROLL_STATE_IDLE;
                final boolean dragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;
                final boolean scrolling = idle || dragging;

                if (scrolling){
                    final LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();

                    // The last visible position is checked instead of the first, so loading starts
                    // only once the end of the list is on screen.
                    final int lastPos = layoutManager.findLastVisibleItemPosition();

                    // view type 1 marks the item that triggers loading more
                    if (mAdapter.getItemViewType(lastPos) == 1
                            && mOnLoadingListener != null) {
                        // This can fire again on each later stop or drag while the loading item
                        // stays visible, so the listener must tolerate repeated calls.
                        mOnLoadingListener.onLoading();
                    }

                }
            }
        });
    }

    public void initView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        int mg = DpiUtil.dp2px(getContext(), 10);
        params.setMargins(mg, mg, mg, mg);
        setLayoutParams(params);

        removeTitlePadding();

        mRecyclerView = new RecyclerView(getContext());
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(-1, -2);
        mRecyclerView.setLayoutParams(l);

        ((SimpleItemAnimator)mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        mLinearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);

        // Only type 1003 scrolls sideways; every other type keeps the vertical layout set just
        // above.
        if (mType == 1003)
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new AppSectionViewAdapter(getContext(), mType);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setBackgroundColor(0xFFFFFFFF);
        mRecyclerView.getBackground().setAlpha(0);

        mRecyclerView.setNestedScrollingEnabled(false);

        addToContainer(mRecyclerView);

        // The scroll listener is attached only after the adapter exists, because it asks mAdapter
        // for view types.
        setRefreshListener();
    }

    public void update(final List<HomePageData.DataBean> dataList, final String sectionTitle) {
        mAdapter.setData(dataList);
        setTitle(sectionTitle);
        // Only the horizontal type 1003 gets the rounded, elevated card background.
        if (mType == 1003)
        setAppBackground();
    }

    public void updateBook(final List<HomePageData.DataBean> dataList, final String sectionTitle) {
        isBook = true;
        mAdapter.setBookData(dataList, true);
        setTitle(sectionTitle);
        moreBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category page opens with a null argument, and this replaces any handler set
                // earlier on the more button.
                EventBus.getDefault().post(new StartBrotherEvent(BookCateDetailFragment.newInstance(null)));
            }
        });
    }

    /**
     * After swapping the adapter, click handling and the load-more check still consult mAdapter,
     * not the new adapter.
     */
    public void setMyAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setOnLoadingListener(OnLoadingListener onLoadingListener) {
        this.mOnLoadingListener = onLoadingListener;
    }

}
