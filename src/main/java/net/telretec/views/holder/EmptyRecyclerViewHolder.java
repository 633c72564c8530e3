/*
 * Holder with no binding that inflates the forum banner layout and leaves its container empty.
 */
package net.telretec.views.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import net.telretec.R;

public class EmptyRecyclerViewHolder extends RecyclerView.ViewHolder {

    public EmptyRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public static EmptyRecyclerViewHolder create(ViewGroup parent) {
        return new EmptyRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum_banner, parent, false));
    }
}
