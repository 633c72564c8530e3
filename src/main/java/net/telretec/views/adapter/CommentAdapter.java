package net.telretec.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.model.CommentListResponse;

/**
 * Replies to one comment, paged by the caller: setData for the first page, addData for the next ones.
 * The caller sets appId, the app the comments belong to, before the rows are shown.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {

    /**
     * Read at bind time, so it must be set before rows bind; a later change reaches only rows
     * bound afterwards.
     */
    public String appId;
    private Context context;
    /**
     * Used as a plain list: rows keep the order they were added in, the first page on top.
     */
    private Stack<CommentListResponse> items = new Stack<>();

    public CommentAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        holder.update(items.get(position), appId);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(itemView);
    }

    /**
     * Appends a page; a null list still triggers a refresh.
     */
    public void addData(List<CommentListResponse> items) {
        if (items != null) {
            this.items.addAll(items);
        }
        // Refreshes the whole list, not just the appended range.
        notifyDataSetChanged();
    }

    /**
     * Clears first and then reuses addData, so setData(null) empties the list.
     */
    public void setData(List<CommentListResponse> items) {
        this.items.clear();
        addData(items);
    }
}
