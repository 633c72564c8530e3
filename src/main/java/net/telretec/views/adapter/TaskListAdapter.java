package net.telretec.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.model.TaskConfigResponse;

/**
 * ListView form of the task rows, for screens that list tasks in a ListView; each row reuses the
 * task row holder kept in the view's tag.
 */
public class TaskListAdapter extends BaseAdapter {

    private Context context;
    private Stack<TaskConfigResponse> items = new Stack<>();

    public TaskListAdapter(Context context) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskRecordViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
            holder = new TaskRecordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TaskRecordViewHolder) convertView.getTag();
        }
        holder.update(context, items.get(position));
        return convertView;
    }

    /**
     * A null list clears the adapter instead of failing.
     */
    public void setData(List<TaskConfigResponse> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
