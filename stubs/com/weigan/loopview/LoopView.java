/*
 * Stand-in for loopview's (com.weigan:loopview) LoopView, which no registry serves here: a wheel of
 * text items, the selected one in the middle. A vertical drag turns it item by item; on release it
 * settles on the item nearest the middle. Only the members the app calls.
 */
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {

    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;
    private static final int VISIBLE_ITEMS = 7;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private List<String> items = new ArrayList<>();
    private int selectedItem;
    /**
     * How far the wheel is dragged past the selected item, in pixels (positive: towards the next
     * item).
     */
    private float offset;
    private float lastY;
    private int scrollState = SCROLL_STATE_IDLE;
    private OnItemScrollListener onItemScrollListener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        itemHeight = paint.getTextSize() * 2;
    }

    public void setItems(List<String> items) {
        this.items = new ArrayList<>(items);
        selectedItem = clamp(selectedItem);
        offset = 0;
        invalidate();
    }

    public void setInitPosition(int initPosition) {
        setCurrentPosition(initPosition);
    }

    public void setCurrentPosition(int position) {
        selectedItem = clamp(position);
        offset = 0;
        invalidate();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setOnItemScrollListener(OnItemScrollListener onItemScrollListener) {
        this.onItemScrollListener = onItemScrollListener;
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, items.size() - 1));
    }

    private void setScrollState(int state) {
        int oldState = scrollState;
        scrollState = state;
        if (onItemScrollListener != null && oldState != state) {
            onItemScrollListener.onItemScrollStateChanged(this, selectedItem, oldState, state,
                    (int) (selectedItem * itemHeight + offset));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = selectedItem + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(items.get(index), getWidth() / 2f, y - textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                setScrollState(SCROLL_STATE_DRAGGING);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = lastY - event.getY();
                lastY = event.getY();
                offset += dy;
                // the selection follows the item nearest the middle; the wheel stops at both ends
                while (offset > itemHeight / 2 && selectedItem < items.size() - 1) {
                    selectedItem++;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && selectedItem > 0) {
                    selectedItem--;
                    offset += itemHeight;
                }
                if (selectedItem == items.size() - 1 && offset > 0 || selectedItem == 0 && offset < 0) {
                    offset = 0;
                }
                if (onItemScrollListener != null) {
                    onItemScrollListener.onItemScrolling(this, (int) offset, (int) dy,
                            (int) (offset * 100 / itemHeight));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles at once, with no fling and no animation, unlike loopview, which flings
                // on after a fast release and scrolls smoothly into place.
                offset = 0;
                invalidate();
                setScrollState(SCROLL_STATE_IDLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
