/*
 * A BaseAdapter for a list of video capture image URLs, capped at five entries. getView reuses a
 * recycled row when one is offered and recovers its VideoCaptureListViewHolder from the view's
 * tag. Otherwise it inflates a new row, whose holder tags itself. Each row is bound using the
 * adapter's current context.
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

public class VideoCaptureListAdapter extends BaseAdapter {

    public String appId;
    private Context context;
    /**
     * Replaced as a whole by setData rather than changed in place.
     */
    private Stack<String> items = new Stack<>();

    public VideoCaptureListAdapter(Context context) {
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
        // The id is just the position, so ids do not stay attached to an item when the data
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        VideoCaptureListViewHolder viewHolder;
        // A new holder sets itself as the view's tag in its constructor, and the cast in the other
        // branch depends on that.
        if (convertView == null) {
            viewHolder = new VideoCaptureListViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_video_capture, parent, false));
            view = viewHolder.getConvertView();
        } else {
            view = convertView;
            viewHolder = (VideoCaptureListViewHolder) view.getTag();
        }
        viewHolder.update(getContext(), items.get(position));
        return view;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setData(List<String> items) {
        Stack<String> temp = new Stack<>();
        // Copies at most the first five entries. For a seven-item list only indexes 0 to 4 are
        // kept, and a null list gives an empty one.
        for (int i = 0; items != null && i < items.size() && i < 5; i++) {
            temp.push(items.get(i));
        }
        // The new list is built separately and swapped in at once, so the caller's list is not
        // kept.
        this.items = temp;
        notifyDataSetChanged();
    }
}
