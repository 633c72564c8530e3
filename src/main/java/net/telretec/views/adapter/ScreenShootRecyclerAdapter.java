package net.telretec.views.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.views.holder.ScreenShootViewHolder;

/**
 * Strip of screenshot images of a post or of its app; items come only from setData.
 */
public class ScreenShootRecyclerAdapter extends RecyclerView.Adapter<ScreenShootViewHolder> {

    private Stack<String> items = new Stack<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ScreenShootViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public ScreenShootViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ScreenShootViewHolder.create(parent);
    }

    /**
     * A null list empties the strip, since posts without images pass null.
     */
    public void setData(List<String> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
