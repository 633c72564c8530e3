package net.telretec.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.model.TaskConfigResponse;

/**
 * Reward tasks of the task page; items come only from setData.
 */
public class TaskRecyclerAdapter extends RecyclerView.Adapter<TaskRecordViewHolder> {

    private Context context;
    private Stack<TaskConfigResponse> items = new Stack<>();

    public TaskRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TaskRecordViewHolder holder, int position) {
        holder.update(context, items.get(position));
    }

    @Override
    public TaskRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_task, parent, false);
        return new TaskRecordViewHolder(itemView);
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
