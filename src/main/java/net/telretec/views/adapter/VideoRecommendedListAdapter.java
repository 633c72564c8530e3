/*
 * A BaseAdapter that shows up to five recommended video cover URLs, each in an
 * item_video_recommended row. On first use, getView inflates a row together with its
 * VideoRecommendedListViewHolder. For a recycled row it reads the holder back from the view's tag.
 * Either way, the holder is then bound with the cover at that position.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Stack;

import net.telretec.R;

public class VideoRecommendedListAdapter extends BaseAdapter {

    public String appId;
    private Context context;
    private Stack<String> items = new Stack<>();

    public VideoRecommendedListAdapter(Context context) {
        setContext(context);
    }

    public Context getContext() {
        return context;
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
        // The id is the position itself, so it is not stable when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        VideoRecommendedListViewHolder viewHolder;
        // A null convertView means no row is available to reuse, so one is inflated.
        if (convertView == null) {
            viewHolder = new VideoRecommendedListViewHolder(LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.item_video_recommended, parent, false));
            view = viewHolder.getConvertView();
        } else {
            view = convertView;
            // Works because every holder tags its own row view when it is constructed.
            viewHolder = (VideoRecommendedListViewHolder) view.getTag();
        }
        viewHolder.update(getContext(), items.get(position));
        return view;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setData(List<String> items) {
        Stack<String> temp = new Stack<>();
        // Keeps at most five entries, in order. For eight covers only the first five are shown,
        // and a null list yields an empty one.
        for (int i = 0; items != null && i < items.size() && i < 5; i++) {
            temp.push(items.get(i));
        }
        // Swapping in a freshly built list means the caller's list is not held by the adapter.
        this.items = temp;
        notifyDataSetChanged();
    }
}
