package net.telretec.views.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.model.ForumComment;
import net.telretec.model.ForumPost;
import net.telretec.views.holder.ForumCommentRecyclerViewHolder;
import net.telretec.views.holder.ForumTopicCommentRecyclerViewHolder;

/**
 * The post screen's list: the post itself (first page only) followed by its comments. Each row is
 * an Item holding either the post or one comment.
 */
public class ForumCommentRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_POST = 0;
    private static final int VIEW_TYPE_COMMENT = 1;

    /**
     * Nothing here places the post; it shows wherever the caller puts its Item, so it must come
     * first.
     */
    private Stack<Item> items = new Stack<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on post being non-null; an Item built from a null post counts as a
        // comment.
        return items.get(position).post != null ? VIEW_TYPE_POST : VIEW_TYPE_COMMENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);
        // The casts hold because onCreateViewHolder picks the holder class by the same view type.
        if (getItemViewType(position) == VIEW_TYPE_POST) {
            ((ForumTopicCommentRecyclerViewHolder) holder).update(item.post, this);
        } else {
            ((ForumCommentRecyclerViewHolder) holder).update(item.comment, this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_POST) {
            return ForumTopicCommentRecyclerViewHolder.create(parent);
        }
        return ForumCommentRecyclerViewHolder.create(parent);
    }

    /**
     * Appends a page of rows; a null list still triggers a refresh.
     */
    public void addData(List<Item> items) {
        if (items != null) {
            this.items.addAll(items);
        }
        // Whole-list refresh, so the post row and earlier comments rebind as well.
        notifyDataSetChanged();
    }

    /**
     * Clears first and then reuses addData, so setData(null) empties the list.
     */
    public void setData(List<Item> items) {
        this.items.clear();
        addData(items);
    }

    /**
     * One row: exactly one of post and comment is set.
     */
    public static class Item {
        /**
         * Private, yet the adapter reads them directly because Item is nested in it.
         */
        private ForumPost post;
        private ForumComment comment;

        public Item(ForumPost post) {
            this.post = post;
        }

        public Item(ForumComment comment) {
            this.comment = comment;
        }
    }
}
