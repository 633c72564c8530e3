package net.telretec.views.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.views.holder.ForumImageViewHolder;

/**
 * Vertical run of the images of a post; the first image gets rounded top corners and the last one
 * rounded bottom corners, so the run looks like one block.
 */
public class ForumImageRecyclerAdapter extends RecyclerView.Adapter<ForumImageViewHolder> {

    /**
     * A copy of the last list given to setData. Later changes to the caller's list do not show
     * here.
     */
    private Stack<String> items = new Stack<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ForumImageViewHolder holder, int position) {
        // A single image is both the first and the last, so all four corners are rounded.
        holder.update(items.get(position), position == 0, position == items.size() - 1);
    }

    @Override
    public ForumImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ForumImageViewHolder.create(parent);
    }

    /**
     * A null list empties the run, since posts without images pass null.
     */
    public void setData(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // The whole run is redrawn, not just a range. Adding or removing an image changes which
        // rows are first and last, and so their corners.
        notifyDataSetChanged();
    }
}
