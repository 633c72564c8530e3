package net.telretec.views.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.model.RecommendedAppData;
import net.telretec.views.holder.HitchhikingViewHolder;

/**
 * Grid of recommended apps that the user ticks before installing. The ticked state lives on each
 * RecommendedAppData, so getSelectedData reads it back from the items.
 */
public class HitchhikingRecyclerAdapter extends RecyclerView.Adapter<HitchhikingViewHolder> {

    private Stack<RecommendedAppData> items = new Stack<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HitchhikingViewHolder holder, int position) {
        holder.update(items.get(position), this);
    }

    @Override
    public HitchhikingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return HitchhikingViewHolder.create(parent);
    }

    /**
     * A null list empties the grid.
     */
    public void setData(List<RecommendedAppData> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // The whole grid is redrawn for the new items.
        notifyDataSetChanged();
    }

    /**
     * Every shown app, ticked or not.
     */
    public List<RecommendedAppData> getData() {
        // This is the backing list, not a copy. Changes made through it show in the grid only
        // after a refresh, and the next setData clears it.
        return items;
    }

    /**
     * The ticked apps in display order; a new list each call.
     */
    public List<RecommendedAppData> getSelectedData() {
        // A fresh list, so the caller can change it without touching the grid.
        Stack<RecommendedAppData> selected = new Stack<>();
        for (RecommendedAppData item : items) {
            if (item.isSelected()) {
                selected.add(item);
            }
        }
        return selected;
    }
}
