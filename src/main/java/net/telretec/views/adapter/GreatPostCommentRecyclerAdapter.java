package net.telretec.views.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.listener.OnItemClickListener;
import net.telretec.model.ForumComment;
import net.telretec.views.holder.GreatPostCommentRecyclerViewHolder;

/**
 * The first comments shown under a post card. A row click is handed to the listener with the
 * row's position and comment.
 */
public class GreatPostCommentRecyclerAdapter extends RecyclerView.Adapter<GreatPostCommentRecyclerViewHolder> {

    private Stack<ForumComment> items = new Stack<>();
    private OnItemClickListener onItemClickListener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final GreatPostCommentRecyclerViewHolder holder, int position) {
        holder.update(items.get(position));
        // A new listener each bind replaces the one left from the row's previous comment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener and the position are read at click time, so a listener set after
                // binding is used and the position matches the row after changes.
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION while the row is being removed or before the list is laid out again;
                // the click is dropped then.
                if (onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    // The comment is read from items at click time, so it matches adapterPosition
                    // rather than the comment first bound.
                    onItemClickListener.onItemClick(adapterPosition, v, items.get(adapterPosition));
                }
            }
        });
    }

    @Override
    public GreatPostCommentRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return GreatPostCommentRecyclerViewHolder.create(parent);
    }

    /**
     * A null list empties the rows, since posts without comments pass null.
     */
    public void setData(List<ForumComment> items) {
        // Cleared first, so each call replaces the rows.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
