/*
 * Scrolls item views from right to left across a number of horizontal lanes, taking data from an
 * abstract Adapter. setAdapter triggers a one-time setup that measures one item's height after
 * layout. That setup then either sizes this view to fit numColumns lanes or derives numColumns
 * from its height, creates one Holder stack per lane and starts a main-thread Handler loop. On
 * each tick of about 16 ms, update adds an item to any lane whose newest item has fully entered
 * the screen and moves every item left by elapsed time times speed. Items that pass the left edge
 * go back to a shared pool of view holders whose views stay attached but are parked off-screen.
 */
package net.telretec.views.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Random;
import java.util.Stack;

import net.telretec.R;

public class BarrageRecyclerView extends AbsoluteLayout {

    /**
     * Number of lanes, stacked vertically, each running horizontally; read from
     * android:numColumns, or computed from the view's height when the height is not WRAP_CONTENT.
     */
    int numColumns;

    private int horizontalSpacing;
    private int maxHorizontalSpacing;
    private int verticalSpacing;
    private int topPadding;
    private int bottomPadding;
    private int itemHeight;
    /**
     * Pixels moved per millisecond; init(AttributeSet) overwrites it with the speed attribute
     * divided by 1000, so the default 100 px gives 0.1.
     */
    private float speedPerMillis = 0.1f;

    private boolean initialized;
    private boolean attachedToWindow;
    private Adapter adapter;
    private Handler timerHandler;
    /**
     * One stack of Holders per lane, oldest and leftmost first; it stays null until the posted
     * block in init() runs, and onAttachedToWindow checks that before restarting the timer.
     */
    private Stack[] itemViewStacks;

    private Random random = new Random();
    /**
     * Pool of view holders whose views remain children of this layout; getItemView reuses them
     * before creating new ones.
     */
    private Stack<RecyclerView.ViewHolder> itemViewHolders = new Stack<>();

    public BarrageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * Takes the oldest pooled holder (index 0, as Stack is a Vector) or, when the pool is empty,
     * asks the adapter for a new one and adds its view as a child. New views start at
     * 999999,999999 so they are not seen at the origin before update positions them. An adapter
     * must be set whenever the pool is empty.
     */
    private RecyclerView.ViewHolder getItemView() {
        if (!itemViewHolders.isEmpty()) {
            return itemViewHolders.remove(0);
        }
        RecyclerView.ViewHolder viewHolder = adapter.createItemViewHolder(this);
        viewHolder.itemView.setX(999999);
        viewHolder.itemView.setY(999999);
        addView(viewHolder.itemView);
        return viewHolder;
    }

    /**
     * Runs only after an adapter is set, because getItemView creates the first holder through it.
     * The posted block runs after the pending layout pass, so the temporary item has a real
     * height, and the holder then goes back to the pool.
     */
    private void init(){
        RecyclerView.ViewHolder tempViewHolder = getItemView();
        post(() -> {
            itemHeight = tempViewHolder.itemView.getHeight();
            putItemView(tempViewHolder);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            // Example for WRAP_CONTENT: top 10, bottom 10, itemHeight 40, 3 lanes and
            // verticalSpacing 8 give 20 + 120 + 16 = 156 px.
            if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT){
                layoutParams.height = topPadding + bottomPadding
                        + itemHeight * numColumns
                        + verticalSpacing * (numColumns - 1);
                setLayoutParams(layoutParams);
            } else {
                // Adding one verticalSpacing lets the last lane fit without a trailing gap: a 156
                // px view with the values above gives (156 - 20 + 8) / 48 = 3 lanes, with integer
                // division dropping any remainder.
                int height = getHeight() - topPadding - bottomPadding + verticalSpacing;
                numColumns = height / (itemHeight + verticalSpacing);
            }

            itemViewStacks = new Stack[numColumns];

            for (int i = 0; i < itemViewStacks.length; i++) {
                itemViewStacks[i] = new Stack<>();
            }

            // The timer starts only once the lane stacks exist, since update iterates them.
            startTimer();
        });
    }

    /**
     * Values are read by position in the attribute array, so indices 0, 1 and 2 below match
     * horizontalSpacing, verticalSpacing and numColumns; numColumns keeps its current value, 0,
     * when the attribute is absent.
     */
    private void init(AttributeSet attrs) {
        int[] attrIds = {
                android.R.attr.horizontalSpacing,
                android.R.attr.verticalSpacing,
                android.R.attr.numColumns
        };
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, attrIds);
        horizontalSpacing = typedArray.getDimensionPixelSize(0, 0);
        verticalSpacing = typedArray.getDimensionPixelSize(1, 0);
        numColumns = typedArray.getInt(2, numColumns);
        typedArray.recycle();

        typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BarrageRecyclerView);
        maxHorizontalSpacing = typedArray.getDimensionPixelSize(0, 0);

        // Indices 0 to 3 refer to the R.styleable.BarrageRecyclerView entries; speed defaults to
        // 100 px and becomes 0.1 px per millisecond below.
        int speed = typedArray.getDimensionPixelSize(3, 100);
        topPadding = typedArray.getDimensionPixelSize(2, 0);
        bottomPadding = typedArray.getDimensionPixelSize(1, 0);
        speedPerMillis = speed / 1000f;
        typedArray.recycle();

        timerHandler = new Handler(Looper.getMainLooper()) {
            // Timestamp of the previous tick; 0 means there is none, so the first tick after a
            // start or a detach only records the time and moves nothing.
            long time = 0;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (attachedToWindow) {
                    long currentPositionMillis = SystemClock.elapsedRealtime();
                    if (time != 0){
                        // Elapsed real time is used so the distance moved follows real
                        // milliseconds rather than the number of ticks.
                        update(currentPositionMillis - time);
                    }
                    time = currentPositionMillis;
                    // The handler reposts itself about every 16ms only while attached. Attaching
                    // again restarts it.
                    timerHandler.sendMessageDelayed(timerHandler.obtainMessage(), 16);
                } else {
                    // Not reposting here ends the loop, and resetting time keeps the paused period
                    // from counting as one huge interval on the next start.
                    time = 0;
                }
            }
        };
    }

    /**
     * Parks the view off-screen and returns it to the pool; the contains check keeps a holder from
     * being pooled twice, which would let two lanes share one view.
     */
    private void putItemView(RecyclerView.ViewHolder itemView) {
        itemView.itemView.setX(999999);
        itemView.itemView.setY(999999);
        if (!itemViewHolders.contains(itemView))
            itemViewHolders.push(itemView);
    }

    private void startTimer() {
        timerHandler.sendMessage(timerHandler.obtainMessage());
    }

    /**
     * Called on the main thread by the timer. The first pass adds at most one new item per lane
     * per tick; the second pass moves items and recycles those past the left edge.
     */
    private void update(long intervalMillis) {
        synchronized (this) {
            // The root view's width serves as the screen width, so items spawn and are judged
            // against it rather than against this view's width.
            int screenWidth = getRootView().getWidth();
            for (int i = 0; i < itemViewStacks.length; i++) {

                Stack<Holder> itemViews = this.itemViewStacks[i];
                boolean buildNewItemView;
                boolean initial = false;

                if (itemViews.isEmpty()){
                    buildNewItemView = true;
                    initial = true;
                } else {
                    Holder holder = itemViews.get(itemViews.size() - 1);
                    // A lane needs a new item once the right edge of its newest item is inside the
                    // screen; the measured width comes from measure(0, 0) below and is available
                    // before layout.
                    buildNewItemView = holder.x + holder.getViewHolder().itemView.getMeasuredWidth() < screenWidth;
                }

                if (buildNewItemView && adapter != null) {
                    // When position has reached size, a load is requested instead;
                    // Adapter.loadMore calls requestRefreshData only once until onLoadOver clears
                    // the flag.
                    if (adapter.hasNextItem()) {
                        int position = adapter.getPositionAndAdd();
                        Holder holder = new Holder(getItemView());

                        int spacing = 0;
                        if (maxHorizontalSpacing > horizontalSpacing) {
                            // Random extra gap in [0, max - min): the remainder can be negative,
                            // so Math.abs folds it; with 20 and 60 the gap is 0 to 39 px on top of
                            // horizontalSpacing.
                            spacing = Math.abs(random.nextInt() % (maxHorizontalSpacing - horizontalSpacing));
                        }

                        // The first item of an empty lane starts up to a quarter screen past the
                        // right edge, so lanes do not start in step: on a 1080 px screen x is 1080
                        // to 1349.
                        if (initial) {
                            int max = screenWidth / 4;
                            holder.x = screenWidth;
                            // Random.nextInt needs a positive bound, so a screen narrower than 4
                            // px gets no offset.
                            if (max > 0) {
                                holder.x += random.nextInt(max);
                            }
                        } else {
                            holder.x = spacing + horizontalSpacing + screenWidth;
                        }
                        // Lane i sits at topPadding + i * (itemHeight + verticalSpacing), matching
                        // the height used in init().
                        holder.y = topPadding + itemHeight * i + verticalSpacing * i;
                        adapter.updateItemViewHolder(holder.getViewHolder(), position);
                        // A measure spec of 0 is UNSPECIFIED, so the view reports its full content
                        // width, which the next tick needs before any layout.
                        holder.getViewHolder().itemView.measure(0, 0);
                        itemViews.add(holder);

                        // Prefetches when fewer than three items per lane remain: with 3 lanes and
                        // size 50, loading starts at position 41.
                        boolean loadMore = adapter.getPosition() + numColumns * 3 >= adapter.size();
                        if (loadMore){
                            adapter.loadMore();
                        }
                    } else {
                        adapter.loadMore();
                    }
                }
            }

            for (int i = 0; i < itemViewStacks.length; i++) {

                Stack<Holder> itemViews = itemViewStacks[i];

                for (int j = 0; j < itemViews.size(); j++) {
                    Holder holder = itemViews.get(j);
                    // At the default 0.1 px/ms a 16 ms tick moves 1.6 px; x is a float, so
                    // sub-pixel steps add up.
                    holder.x -= speedPerMillis * intervalMillis;
                    holder.getViewHolder().itemView.setX(holder.x);
                    holder.getViewHolder().itemView.setY(holder.y);

                    // An item whose right edge reached 0 is fully off the left side; it leaves the
                    // lane and its holder returns to the pool.
                    if (holder.x + holder.getViewHolder().itemView.getWidth() <= 0) {
                        itemViews.remove(holder);
                        putItemView(holder.getViewHolder());
                    }
                }
            }
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
        // Before setup has run there are no lanes, and init() starts the timer itself.
        // removeMessages(0) drops a pending tick (obtainMessage uses what 0) before one new tick
        // is sent.
        if (itemViewStacks != null) {
            timerHandler.removeMessages(0);
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The next tick sees this flag, resets its timestamp and stops reposting.
        attachedToWindow = false;

    }

    @Override
    protected void onDisplayHint(int hint) {
        super.onDisplayHint(hint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Setup runs only for the first non-null adapter; later calls just swap the adapter used by
     * update and getItemView.
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        if (!initialized && adapter != null) {
            initialized = true;
            init();
        }
    }

    /**
     * Position of one item in its lane; x and y come from PointF and are copied onto the view on
     * every tick.
     */
    private class Holder extends PointF {
        private RecyclerView.ViewHolder viewHolder;
        private boolean measured;
        private int initialWidth;

        private Holder(RecyclerView.ViewHolder viewHolder) {
            setViewHolder(viewHolder);
            initialWidth = viewHolder.itemView.getWidth();
        }

        public RecyclerView.ViewHolder getViewHolder() {
            return viewHolder;
        }

        public boolean isMeasured() {
            if (!measured) {
                measured = getViewHolder().itemView.getWidth() != initialWidth;
            }
            return measured;
        }

        public void setViewHolder(RecyclerView.ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }
    }

    /**
     * Creates and binds item views and tracks the next data index. After requestRefreshData it
     * stays in the loading state, with no further request, until onLoadOver is called, which also
     * restarts handing out from index 0.
     */
    public static abstract class Adapter<T extends RecyclerView.ViewHolder> {
        private int position;
        private boolean loadingMore;

        /**
         * Returns the current index and advances it, so each index is handed out once per pass
         * through the data.
         */
        private int getPositionAndAdd() {
            synchronized (this) {
                int position = this.position;
                this.position++;
                return position;
            }
        }

        private boolean hasNextItem() {
            synchronized (this) {
                return getPosition() < size();
            }
        }

        private boolean isLoadingMore() {
            synchronized (this) {
                return loadingMore;
            }
        }

        private void loadMore() {
            synchronized (this) {
                if (!loadingMore) {
                    loadingMore = true;
                    requestRefreshData();
                }
            }
        }

        public final int getPosition() {
            synchronized (this) {
                return position;
            }
        }

        public final void onLoadOver() {
            synchronized (this) {
                this.position = 0;
                this.loadingMore = false;
            }
        }

        /**
         * Called only when the pool is empty; the returned view is added as a child of the
         * BarrageRecyclerView.
         */
        public abstract T createItemViewHolder(ViewGroup parent);

        public abstract void requestRefreshData();

        public abstract int size();

        /**
         * The holder may have shown a different item before, so every visible field should be set
         * for position.
         */
        public abstract void updateItemViewHolder(T holder, int position);
    }
}
