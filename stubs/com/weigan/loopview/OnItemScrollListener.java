/*
 * Stand-in for loopview's (com.weigan:loopview) OnItemScrollListener, which no registry serves
 * here; see LoopView.
 */
package com.weigan.loopview;

public interface OnItemScrollListener {

    /**
     * scrollState 0 is settled; 1 is dragged by a finger.
     */
    void onItemScrollStateChanged(LoopView loopView, int currentPassItem, int oldScrollState, int scrollState, int totalScrollY);

    void onItemScrolling(LoopView loopView, int positionOffsetPixels, int scrollPixels, int progress);
}
