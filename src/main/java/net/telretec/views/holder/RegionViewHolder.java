/*
 * Binds one row of a region list. A static factory inflates either the normal row layout or a tag
 * layout, and update() fills in the name, loads a flag for non-tag rows, and sets a click handler
 * that forwards only non-tag regions to the adapter's callback.
 */
package net.telretec.views.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.telretec.R;
import net.telretec.model.RegionData;
import net.telretec.views.adapter.RegionRecyclerAdapter;
import net.telretec.views.widget.RoundImageView;

public class RegionViewHolder extends RecyclerView.ViewHolder {
    private TextView nameTextView;
    private RoundImageView flagImageView;

    /**
     * Private so that rows come only from create() or createTagView(); both inflated layouts are
     * searched for the same two ids.
     */
    private RegionViewHolder(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.text_item_region);
        flagImageView = itemView.findViewById(R.id.image_item_region_flag);
    }

    public static RegionViewHolder create(ViewGroup parent) {
        return new RegionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false));
    }

    public static RegionViewHolder createTagView(ViewGroup parent) {
        return new RegionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region_tag, parent, false));
    }

    public void update(final RegionData regionData, final RegionRecyclerAdapter.OnRegionSelectCallback onRegionSelectCallback) {
        nameTextView.setText(regionData.getName());
        if (!regionData.isTag()) {
            flagImageView.loadFlag(regionData.getName());
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is replaced on each bind, so a recycled row reports its current
                // data; for tag rows or a null callback, a tap does nothing.
                if (!regionData.isTag()) {
                    if (onRegionSelectCallback != null) {
                        onRegionSelectCallback.onRegionSelect(regionData);
                    }
                }
            }
        });
    }
}
