/*
 * Holds a row of Forum titles with one focused position. Holders read that position to draw the
 * selected style, and they call setFocus when an unfocused row is tapped. setData resets focus to
 * -1 and, for a non-empty list, focuses the first entry. setFocus refreshes all rows and reports
 * the newly focused Forum to the callback.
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

public class TopicTitleRecyclerAdapter extends RecyclerView.Adapter<TopicTitleViewHolder> {

    /**
     * -1 means no entry is focused, as after setData with a null or empty list.
     */
    private int focus = -1;
    private Stack<Forum> items = new Stack<>();
    private OnItemSelectCallback onItemSelectCallback;

    public TopicTitleRecyclerAdapter(OnItemSelectCallback onItemSelectCallback) {
        this.onItemSelectCallback = onItemSelectCallback;
    }

    public int getFocus() {
        return focus;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TopicTitleViewHolder holder, int position) {
        holder.update(items.get(position), this, position);
    }

    @Override
    public TopicTitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_title, parent, false);
        return new TopicTitleViewHolder(itemView);
    }

    public void setData(List<Forum> items) {
        this.items.clear();
        // Resetting to -1 before setFocus(0) gets past the equality check in setFocus, so the
        // first entry is reported to the callback even if index 0 was focused before.
        focus = -1;
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
            setFocus(0);
        } else {
            // With nothing to focus, setFocus is skipped, so the refresh has to happen here
            // instead.
            notifyDataSetChanged();
        }
    }

    public void setFocus(int focus) {
        // Reselecting the current position does nothing: there is no refresh and no callback.
        if (this.focus == focus) {
            return;
        }
        this.focus = focus;
        // A full refresh redraws both the previously focused row and the new one.
        notifyDataSetChanged();
        if (onItemSelectCallback != null) {
            onItemSelectCallback.onItemSelect(items.get(focus));
        }
    }

    public interface OnItemSelectCallback {
        void onItemSelect(Forum forum);
    }
}
