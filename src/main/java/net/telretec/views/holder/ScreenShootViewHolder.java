/*
 * Holds one screenshot image in a RecyclerView row: create() inflates the row layout, and update()
 * passes a URL to the rounded image view for loading.
 */
package net.telretec.views.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import net.telretec.R;
import net.telretec.views.widget.RoundImageView;

public class ScreenShootViewHolder extends RecyclerView.ViewHolder {
    private RoundImageView imageView;

    private ScreenShootViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image_item_screenshoot);
    }

    public static ScreenShootViewHolder create(ViewGroup parent) {
        return new ScreenShootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screenshoot, parent, false));
    }

    /**
     * Called on each bind, so a recycled row loads the new URL.
     */
    public void update(String url) {
        imageView.load(url);
    }
}
