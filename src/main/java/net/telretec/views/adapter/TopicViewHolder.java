/*
 * Shows one Forum as a topic row with its name and icon. A tap posts a StartBrotherEvent carrying
 * a new TopicDetailFragment built from the forum's appid, fid, icon and name. It then logs an
 * analytics event keyed by fid, and the event's subscriber decides how to show the fragment.
 */
package net.telretec.views.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.telretec.R;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.TopicDetailFragment;
import net.telretec.model.Forum;
import net.telretec.util.AnalyticsAgent;
import net.telretec.views.widget.RoundImageView;

import org.greenrobot.eventbus.EventBus;

class TopicViewHolder extends RecyclerView.ViewHolder {

    private TextView titleTextView;
    private TextView eventTextView;
    private RoundImageView iconImageView;

    TopicViewHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.text_item_topic_title);
        eventTextView = itemView.findViewById(R.id.text_item_topic_event);
        iconImageView = itemView.findViewById(R.id.image_item_topic_icon);
    }

    public void update(Forum forum) {
        titleTextView.setText(forum.getName());
        iconImageView.load(forum.getIcon());
        // Setting the listener on every bind makes it capture the forum this row currently shows.
        itemView.setOnClickListener(v -> {
            EventBus.getDefault().post(new StartBrotherEvent(TopicDetailFragment.newInstance(forum.getAppid(), String.valueOf(forum.getFid()), forum.getIcon(), forum.getName())));
            AnalyticsAgent.onEvent(v.getContext(), "ACM_Topic_DETAIL2",
                    new AnalyticsAgent.Param("fid", String.valueOf(forum.getFid())));
        });
    }
}
