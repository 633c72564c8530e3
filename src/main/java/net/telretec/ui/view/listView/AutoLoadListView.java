/*
 * A ListView whose single footer container holds a notice row. The row shows a loading spinner
 * while more items are awaited, or a message, icon and button when a load came back empty. The
 * view registers itself as its own scroll listener. onScroll tracks whether content can scroll and
 * whether the end is in view; onScrollStateChanged asks the FooterStateListener for more items
 * once scrolling goes idle near the end. Both callbacks are then forwarded to any outside
 * listener. The owner reports each load result through changeFooterView. Touch interception hands
 * mostly horizontal drags to the children.
 */
package net.telretec.ui.view.listView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.i.core.utils.DensityUtil;
import com.i.core.utils.LogUtil;
import com.i.core.utils.ResUtil;

public class AutoLoadListView extends ListView implements AbsListView.OnScrollListener {
    private FrameLayout headerMarginView1;
    private LinearLayout footerView;

    /**
     * When true, idle scrolling near the end never calls footViewVisible, and the notice row is
     * hidden or removed.
     */
    private boolean disableFooterLoading = false;

    /**
     * Outside listener, kept here because the base class's listener slot holds this view; it
     * receives each scroll callback after this view's own handling.
     */
    private OnScrollListener mScrollListener;
    private NoticeFootView mNoticeFootView;
    public FooterStateListener mFooterListener;
    /**
     * Updated in onScroll only while a footer listener exists and the top-of-list scrollability
     * check is not running; read when scrolling goes idle.
     */
    boolean mLastItemVisible;
    /**
     * xLast and yLast are set only on ACTION_DOWN, so each move adds its current offset from the
     * down point to the running distances.
     */
    float xDistance, yDistance, xLast, yLast;
    /**
     * True while the current gesture counts as horizontal; this list then neither intercepts nor
     * handles the touches.
     */
    boolean isLocked;

    /**
     * Whether content overflows the viewport by more than 44dp; recomputed in onScroll while at
     * the top until it becomes true, and cleared by setAdapter.
     */
    private boolean couldScroll = false;
    /**
     * Set once an empty-content footer is shown; while it is set, idle scrolling at the end
     * requests no more items.
     */
    private boolean isNoDateError = false;
    private GestureDetector gestureDetector;

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AutoLoadListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context);
        init();
    }

    /**
     * Hides the row rather than removing it, so enableFooterLoading can show it again, provided
     * changeFooterView has not dropped it.
     */
    public void setDisableFooterLoading() {
        disableFooterLoading = true;
        if (mNoticeFootView != null) {
            mNoticeFootView.setVisibility(View.GONE);
        }
    }

    public void enableFooterLoading() {
        disableFooterLoading = false;
        if (mNoticeFootView != null) {
            mNoticeFootView.setVisibility(View.VISIBLE);
        }
    }


    private void init() {
        // Goes to the base class directly because the overridden setOnScrollListener only stores
        // the outside listener.
        super.setOnScrollListener(this);

        // Builds the footer container and its spinner row; the footer methods below expect
        // footerView to exist.
        setBottomMargin(0);
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 9) {
            setOverScrollMode(OVER_SCROLL_NEVER);
        }
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    public void disableSepLine() {
        setDividerHeight(0);
        setDivider(null);
    }

    /**
     * Acts only on the first call: it adds a non-selectable footer (null data, isSelectable false)
     * and puts a fresh notice row inside it in its reset spinner state.
     */
    public void setBottomMargin(int height) {
        if (footerView == null) {
            if (footerView == null) {
                footerView = new LinearLayout(getContext());
            }

            footerView.setOrientation(LinearLayout.VERTICAL);
            footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Because the footer is added before any adapter, setAdapter wraps the adapter in a
            // HeaderViewListAdapter, which the click wrappers below unwrap.
            addFooterView(footerView, null, false);

            mNoticeFootView = NoticeFootView.newInstance(getContext());
            footerView.addView(mNoticeFootView);
            mNoticeFootView.reset();
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are reported relative to the wrapped adapter; header and footer clicks are ignored
                if (getAdapter() instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter adapter = (HeaderViewListAdapter) getAdapter();
                    position -= adapter.getHeadersCount();
                    // Example: with 1 header and 10 items, raw position 1 becomes 0. Raw position
                    // 11, the footer, becomes 10 and is dropped.
                    if (position < adapter.getWrappedAdapter().getCount() && position >= 0) {
                        listener.onItemClick(parent, view, position, id);
                    }
                } else {
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener longItemlistener) {
        super.setOnItemLongClickListener(new OnItemLongClickListener() {


            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (getAdapter() instanceof HeaderViewListAdapter) {
                    HeaderViewListAdapter adapter = (HeaderViewListAdapter) getAdapter();
                    position -= adapter.getHeadersCount();
                    if (position < adapter.getWrappedAdapter().getCount() && position >= 0) {
                        return longItemlistener.onItemLongClick(parent, view, position, id);
                    }
                } else {
                    return longItemlistener.onItemLongClick(parent, view, position, id);
                }
                // Header and footer long presses report handled without calling the listener.
                return true;
            }

        });
    }

    /**
     * footViewVisible asks the owner for the next page; getEmptyContentFooter supplies the row
     * shown when a load returned nothing.
     */
    public interface FooterStateListener {
        void footViewVisible();

        NoticeFootView getEmptyContentFooter();
    }

    public FooterStateListener getFooterListener() {
        return mFooterListener;
    }

    public void setFooterListener(FooterStateListener mFooterListener) {
        this.mFooterListener = mFooterListener;
    }

    /**
     * Replaces the notice row with a new one filled from resource IDs; an ID of 0 hides that line
     * or button.
     */
    public void setNoticeFooter(int stringIDMsg1, int stringIDMsg2, int imgResource, int stringIDGiveBtn,
                                 OnClickListener listener) {
        if (mNoticeFootView != null) {
            footerView.removeView(mNoticeFootView);
        }
        mNoticeFootView = NoticeFootView.newInstance(getContext());
        footerView.addView(mNoticeFootView);
        mNoticeFootView.setMsgLine1Text(stringIDMsg1);
        mNoticeFootView.setMsgLine2Text(stringIDMsg2);
        mNoticeFootView.setIcon(imgResource);
        mNoticeFootView.setActionBtnText(stringIDGiveBtn, listener);
    }

    /**
     * Unlike the int overload, reuses the current row and creates one only if none exists; each
     * string passes through ResUtil.localizedString first.
     */
    public void setNoticeFooter(String stringIDMsg1, String stringIDMsg2, Drawable drawable, String stringIDGiveBtn,
                                 OnClickListener listener) {
        if (mNoticeFootView == null) {
            mNoticeFootView = NoticeFootView.newInstance(getContext());
            footerView.addView(mNoticeFootView);
        }
        mNoticeFootView.setMsgLine1Text(ResUtil.localizedString(stringIDMsg1,getContext()));
        mNoticeFootView.setMsgLine2Text(ResUtil.localizedString(stringIDMsg2,getContext()));
        mNoticeFootView.setIcon(drawable);
        mNoticeFootView.setActionBtnText(ResUtil.localizedString(stringIDGiveBtn,getContext()), listener);
    }

    public void removeFooterLoadingView() {
        if (mNoticeFootView != null) {
            footerView.removeView(mNoticeFootView);
        }
    }

    public void resetFooterView() {
        if (mNoticeFootView != null) {
            mNoticeFootView.reset();
        }
    }

    /**
     * A count of 0 is treated as empty content.
     */
    public void changeFooterView(int count) {
        changeFooterView(count == 0);
    }

    /**
     * Does nothing without a footer listener. For empty content, the current row is removed and
     * the listener's empty footer is added in its place. With loading disabled, the row is removed
     * and the field is nulled. Otherwise the row goes back to its spinner state and the empty flag
     * is cleared.
     */
    public void changeFooterView(boolean emptyContent) {
        if (mFooterListener != null) {
            if (emptyContent) {
                if (mNoticeFootView != null) {
                    mNoticeFootView.stopLoading();
                    mNoticeFootView.setAlpha(0);
                    mNoticeFootView.setVisibility(GONE);
                    footerView.removeView(mNoticeFootView);
                    mNoticeFootView = null;
                }
                mNoticeFootView = mFooterListener.getEmptyContentFooter();
                if (mNoticeFootView != null) {
                    mNoticeFootView.stopLoading();
                    mNoticeFootView.setVisibility(VISIBLE);
                    // addView throws IllegalStateException if the supplied view already has a
                    // parent, so the listener must hand back a detached view.
                    footerView.addView(mNoticeFootView);
                    footerView.setVisibility(VISIBLE);
                }
                // The listener may return no footer; then there is nothing to stop.
                if (mNoticeFootView != null) {
                    mNoticeFootView.stopLoading();
                }
                // Blocks footViewVisible in onScrollStateChanged until a non-empty
                // changeFooterView clears the flag.
                isNoDateError = true;
            } else if (disableFooterLoading) {
                if (mNoticeFootView != null) {
                    mNoticeFootView.stopLoading();
                    mNoticeFootView.setVisibility(GONE);
                    footerView.removeView(mNoticeFootView);
                    mNoticeFootView = null;
                }

            } else {
                if (isNoDateError) {
                    isNoDateError = false;
                    resetFooterView();
                } else {
                    resetFooterView();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // More items are requested only when a drag or fling settles, not on every scroll frame,
        // so one gesture yields at most one request.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (mFooterListener != null && mLastItemVisible && disableFooterLoading == false) {
                if (!isNoDateError) {
                    mFooterListener.footViewVisible();

                    // Brings the spinner back while the owner loads.
                    resetFooterView();
                }

            }
        }

        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // New content can have a different height, so onScroll runs the scrollability check again.
        couldScroll = false;

        super.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While at the top and not yet known to scroll, checks content height instead of end
        // visibility. Short content stops the spinner, since there is nothing further to scroll
        // to.
        if (firstVisibleItem == 0 && couldScroll == false) {
            couldScroll = couldLargeToScroll();
            if (!couldScroll) {
                if (mNoticeFootView != null) {
                    mNoticeFootView.stopLoading();
                }
            } else {
                if (mNoticeFootView != null) {
                    if (disableFooterLoading == false) {
                        mNoticeFootView.setVisibility(VISIBLE);
                    }
                }
            }
        } else if (mFooterListener != null) {
            // totalItemCount includes the header and footer rows. Example: 1 header, 20 items and
            // the footer give 22, so the check needs firstVisibleItem + visibleItemCount >= 20,
            // meaning position 19 (one row before the last item) is on screen.
            mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount
                    - getHeaderViewsCount() - 1);
        }

        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Range minus extent is how far the content can scroll. Example: range 1200 and extent 1000
     * give 200, which exceeds 44dp = 88px at density 2, so the result is true; the layout editor
     * uses a fixed 88px.
     */
    public boolean couldLargeToScroll() {
        int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (isInEditMode()) {
            if (range - 88 > 0) {
                return true;
            }
        } else {
            if (range - DensityUtil.dip2px(getContext(), 44) > 0) {
                return true;
            }
        }
        return false;

    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    /**
     * The horizontal lock is decided per gesture: it is cleared on down, up and cancel.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = false;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isLocked = false;
                yDistance = xDistance = 0;
                xLast = ev.getX();
                yLast = ev.getY();
                LogUtil.d("touch down");
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                // Mostly horizontal gestures are left to the children
                if (xDistance > yDistance) {
                    isLocked = true;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isLocked = false;
                break;
        }

        // Once locked, the list stops claiming events, so a child can take the horizontal drag.
        if (!isLocked) {
            intercepted = super.onInterceptTouchEvent(ev);
        }

        return intercepted;
    }

    /**
     * The gesture detector sees every event, including locked ones, so the fling handling in
     * PinedListView runs either way.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return isLocked ? false : super.onTouchEvent(ev);
    }

}
