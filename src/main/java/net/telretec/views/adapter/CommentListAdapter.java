package net.telretec.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.model.CommentListResponse;

/**
 * ListView form of the comment rows, for the short comment preview on the app page. The caller
 * sets appId, the app the comments belong to, before the rows are shown.
 */
public class CommentListAdapter extends BaseAdapter {

    /**
     * Read at bind time, so it must be set before rows bind; a later change reaches only rows
     * bound afterwards.
     */
    public String appId;
    private Context context;
    private Stack<CommentListResponse> items = new Stack<>();

    public CommentListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; no row has an id that survives a setData call.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The holder set in the tag above is reused, so each row's views are looked up only
            // once.
            holder = (CommentViewHolder) convertView.getTag();
        }
        holder.update(items.get(position), appId);
        return convertView;
    }

    /**
     * A null list empties the preview.
     */
    public void setData(List<CommentListResponse> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
