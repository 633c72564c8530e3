/*
 * Shows one image from a vertical run of forum images, rounding the top corners for the first item
 * and the bottom corners for the last, so the run looks like a single rounded card.
 */
package net.telretec.views.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import net.telretec.R;
import net.telretec.util.DpiUtil;
import net.telretec.views.widget.RoundImageView;

public class ForumImageViewHolder extends RecyclerView.ViewHolder {

    private RoundImageView imageView;

    private ForumImageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image_item_forum_image);
    }

    public static ForumImageViewHolder create(ViewGroup parent) {
        return new ForumImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum_image, parent, false));
    }

    public void update(String url, boolean top, boolean bottom) {
        // A 10 dp radius in pixels; the first two radius arguments get it only when top is true,
        // the last two only when bottom is true, and all four are 0 for a middle item.
        int r = DpiUtil.dp2px(imageView.getContext(), 10);
        imageView.setRoundRadius(top ? r : 0, top ? r : 0, bottom ? r : 0, bottom ? r : 0);
        imageView.load(url);
    }
}
