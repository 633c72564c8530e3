/*
 * Callback contract for an expand click, given the item's position, view and an object.
 */
package net.telretec.listener;

import android.view.View;

public abstract class OnExpandListener {
    public abstract void onExpandClick(int position, View view, Object o);
}
