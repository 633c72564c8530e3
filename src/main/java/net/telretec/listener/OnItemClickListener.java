package net.telretec.listener;

import android.view.View;

/**
 * Callback for item clicks, giving the position (or the clicked view's id), the view and an item.
 * An interface, since callers pass it both as an anonymous class and as a lambda.
 */
public interface OnItemClickListener {
    /**
     * Some callers pass the clicked view's id as position, not a list index.
     */
    void onItemClick(int position, View view, Object o);
}
