/*
 * Lists Forum topics in a RecyclerView using TopicViewHolder rows. addData appends to the current
 * list, while setData clears it first and then appends. Both refresh every row.
 */
package net.telretec.views.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.model.Forum;

public class TopicRecyclerAdapter extends RecyclerView.Adapter<TopicViewHolder> {

    private Stack<Forum> items = new Stack<>();

    public void addData(List<Forum> items) {
        // A null list adds nothing but still triggers a full refresh.
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the parent's context, since this adapter stores none of its own.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic, parent, false);
        return new TopicViewHolder(itemView);
    }

    public void setData(List<Forum> items) {
        this.items.clear();
        addData(items);
    }
}
