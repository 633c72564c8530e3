package net.telretec.views.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.telretec.R;
import net.telretec.model.Footprint;
import net.telretec.util.StringUtil;

/**
 * Row of one entry of a user's footprint log: what the user did and how long ago.
 */
class FootprintViewHolder extends RecyclerView.ViewHolder {

    private TextView contentTextView;
    private TextView timeTextView;

    FootprintViewHolder(View itemView) {
        super(itemView);
        contentTextView = itemView.findViewById(R.id.text_item_footprint_content);
        timeTextView = itemView.findViewById(R.id.text_item_footprint_time);
    }

    /**
     * The 1000L keeps the product a long; in int arithmetic any time above 2,147,483 seconds would
     * overflow.
     */
    void update(Footprint footprint) {
        contentTextView.setText(StringUtil.NAIfBlank(footprint.getContent()));
        // The time is in seconds, like the profile's last login, and is scaled to milliseconds.
        timeTextView.setText(StringUtil.formatTimeAgo(footprint.getTime() * 1000L));
    }
}
