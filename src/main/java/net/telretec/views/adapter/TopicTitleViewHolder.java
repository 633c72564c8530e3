/*
 * Draws one topic title row and sends its taps back to the adapter. Whether the row is focused is
 * read from the adapter at bind time and captured in the click listener. Because of that, the
 * listener is replaced on every bind.
 */
package net.telretec.views.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.telretec.R;
import net.telretec.model.Forum;
import net.telretec.util.AnalyticsAgent;
import net.telretec.util.ThemeUtil;
import net.telretec.views.widget.RoundImageView;

class TopicTitleViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTextView;
    private View focusRectView;
    private View focusArrowView;
    private RoundImageView iconImageView;

    TopicTitleViewHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.text_item_topic_title);
        focusRectView = itemView.findViewById(R.id.view_item_topic_focus);
        focusArrowView = itemView.findViewById(R.id.image_item_topic_focus);
        iconImageView = itemView.findViewById(R.id.image_item_topic_icon);
    }

    public void update(Forum forum, TopicTitleRecyclerAdapter adapter, int position) {
        // stroke is true for the adapter's focused position. It selects the accent text colour and
        // shows the focus marker views.
        boolean stroke = adapter.getFocus() == position;
        titleTextView.setTextColor(ThemeUtil.getColor(titleTextView.getContext(), stroke ? R.attr.colorAccent : R.attr.colorTextH2));
        titleTextView.setText(forum.getName());
        iconImageView.load(forum.getIcon());
        focusRectView.setVisibility(stroke ? View.VISIBLE : View.GONE);
        // The arrow becomes INVISIBLE rather than GONE, so it keeps its layout space and the row
        // does not shift when focus moves. The rectangle is removed entirely.
        focusArrowView.setVisibility(stroke ? View.VISIBLE : View.INVISIBLE);
        itemView.setOnClickListener(v -> {
            // Tapping the row that is already focused does nothing. Otherwise focus moves to this
            // position and an analytics event is logged with the forum's fid.
            if (!stroke) {
                adapter.setFocus(position);
                AnalyticsAgent.onEvent(v.getContext(), "ACM_Topic_DETAIL1",
                        new AnalyticsAgent.Param("fid", String.valueOf(forum.getFid())));
            }
        });
    }
}
