package net.telretec.views.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.model.ForumPost;
import net.telretec.views.holder.AppPostRecyclerViewHolder;
import net.telretec.views.holder.EmptyRecyclerViewHolder;
import net.telretec.views.holder.ForumBannerAdViewHolder;
import net.telretec.views.holder.ForumPostRecyclerViewHolder;
import net.telretec.views.holder.ForumRecommendViewHolder;
import net.telretec.views.holder.GreatPostRecyclerViewHolder;

/**
 * Post list of a forum topic. Besides posts it shows the two non-post items of a topic page
 * (ForumPost.cate "banner" and "recommend"). In app mode (an app's own topic page) a post that
 * carries its app detail is shown as an app post with screenshots and download button; a post
 * with comments is shown as a card with its first comments; any other post as a plain post card.
 */
public class ForumPostRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each id must map to the same holder class in onCreateViewHolder and onBindViewHolder, or the
     * casts in onBindViewHolder fail.
     */
    private static final int VIEW_TYPE_POST = 0;
    private static final int VIEW_TYPE_APP_POST = 1;
    private static final int VIEW_TYPE_GREAT_POST = 2;
    private static final int VIEW_TYPE_BANNER = 3;
    private static final int VIEW_TYPE_RECOMMEND = 4;
    private static final int VIEW_TYPE_EMPTY = 5;

    private boolean appMode;
    /**
     * The forum the posts belong to; the post screen opened from a row gets it.
     */
    private String fid;
    private Stack<ForumPost> items = new Stack<>();

    /**
     * Plain mode: app details are ignored, and posts show as plain or comment cards.
     */
    public ForumPostRecyclerAdapter() {
        this(false);
    }

    public ForumPostRecyclerAdapter(boolean appMode) {
        this.appMode = appMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ForumPost getItem(int position) {
        return items.get(position);
    }

    /**
     * Null entries and items of an unknown cate get an empty row.
     */
    @Override
    public int getItemViewType(int position) {
        ForumPost item = items.get(position);
        if (item == null) {
            return VIEW_TYPE_EMPTY;
        }
        // A set cate decides before anything else, so a banner or recommend item is never shown as
        // a post, even in app mode.
        if (item.cate != null) {
            switch (item.cate) {
                case "banner":
                    return VIEW_TYPE_BANNER;
                case "recommend":
                    return VIEW_TYPE_RECOMMEND;
                default:
                    return VIEW_TYPE_EMPTY;
            }
        }
        // Checked before comments, so in app mode an app post that also has comments still shows
        // as an app post.
        if (appMode && item.getAppDetail() != null) {
            return VIEW_TYPE_APP_POST;
        }
        // An empty comment list gives a plain post card, like a null one.
        if (item.getComments() != null && !item.getComments().isEmpty()) {
            return VIEW_TYPE_GREAT_POST;
        }
        return VIEW_TYPE_POST;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Null for VIEW_TYPE_EMPTY rows, which fall to default and bind nothing.
        ForumPost item = items.get(position);
        // Switches on the same type that chose the holder class, which keeps each cast below
        // valid.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_POST:
                ((ForumPostRecyclerViewHolder) holder).update(item, fid, this);
                break;
            case VIEW_TYPE_APP_POST:
                ((AppPostRecyclerViewHolder) holder).update(item, fid, this);
                break;
            case VIEW_TYPE_GREAT_POST:
                ((GreatPostRecyclerViewHolder) holder).update(item, fid, this);
                break;
            case VIEW_TYPE_BANNER:
                ((ForumBannerAdViewHolder) holder).update(item);
                break;
            case VIEW_TYPE_RECOMMEND:
                ((ForumRecommendViewHolder) holder).update(item);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_POST:
                return ForumPostRecyclerViewHolder.create(parent);
            case VIEW_TYPE_APP_POST:
                return AppPostRecyclerViewHolder.create(parent);
            case VIEW_TYPE_GREAT_POST:
                return GreatPostRecyclerViewHolder.create(parent);
            case VIEW_TYPE_BANNER:
                return ForumBannerAdViewHolder.create(parent);
            case VIEW_TYPE_RECOMMEND:
                return ForumRecommendViewHolder.create(parent);
            // Null items and unknown cate values share the empty holder.
            default:
                return EmptyRecyclerViewHolder.create(parent);
        }
    }

    /**
     * Appends a page of the forum set by setData; a null list still triggers a refresh.
     */
    public void addData(List<ForumPost> items) {
        // Appends after the current items; fid stays as setData left it.
        if (items != null) {
            this.items.addAll(items);
        }
        // The list is refreshed even when nothing was added.
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with the first page of forum fid; setData(fid, null) empties it.
     */
    public void setData(String fid, List<ForumPost> items) {
        this.fid = fid;
        // fid is set before addData's refresh, so every rebound row passes the new forum.
        this.items.clear();
        addData(items);
    }
}
