package net.telretec.views.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.model.RegionData;
import net.telretec.views.holder.RegionViewHolder;

/**
 * Region list with letter tags between the groups; a tap on a region row is handed to the
 * callback, tag rows ignore taps.
 */
public class RegionRecyclerAdapter extends RecyclerView.Adapter<RegionViewHolder> {

    /**
     * Two view types keep tag rows and region rows from sharing a recycled holder.
     */
    private static final int VIEW_TYPE_TAG = 0;
    private static final int VIEW_TYPE_REGION = 1;

    private Stack<RegionData> items = new Stack<>();
    private OnRegionSelectCallback onRegionSelectCallback;

    public RegionRecyclerAdapter(OnRegionSelectCallback onRegionSelectCallback) {
        this.onRegionSelectCallback = onRegionSelectCallback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items must not be null; isTag alone picks the layout.
        return items.get(position).isTag() ? VIEW_TYPE_TAG : VIEW_TYPE_REGION;
    }

    @Override
    public void onBindViewHolder(RegionViewHolder holder, int position) {
        // Both row kinds get the same callback.
        holder.update(items.get(position), onRegionSelectCallback);
    }

    @Override
    public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must pair with getItemViewType, so a tag item is never bound to a region layout.
        return viewType == VIEW_TYPE_TAG ? RegionViewHolder.createTagView(parent) : RegionViewHolder.create(parent);
    }

    /**
     * Replaces the whole list, as the caller rebuilds it on every change of the search text.
     */
    public void setData(List<RegionData> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        // A full refresh suits a list rebuilt on every search change.
        notifyDataSetChanged();
    }

    public interface OnRegionSelectCallback {
        void onRegionSelect(RegionData regionData);
    }
}
