/*
 * Feeds UserBalanceChangeLogResponse entries to a RecyclerView, one TokenRecordViewHolder per
 * entry. setData replaces the whole list and refreshes all rows. onBindViewHolder hands each
 * entry, the stored context and one shared date formatter to the holder.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.model.UserBalanceChangeLogResponse;

public class TokenRecordRecyclerAdapter extends RecyclerView.Adapter<TokenRecordViewHolder> {

    private Context context;
    /**
     * Backing list indexed by adapter position; the Stack is used only as an indexed list.
     */
    private Stack<UserBalanceChangeLogResponse> items = new Stack<>();
    /**
     * Created once per adapter and shared by every row it binds.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public TokenRecordRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TokenRecordViewHolder holder, int position) {
        holder.update(context, items.get(position), simpleDateFormat);
    }

    @Override
    public TokenRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the constructor's context, not the parent's.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_token_record, parent, false);
        return new TokenRecordViewHolder(itemView);
    }

    public void setData(List<UserBalanceChangeLogResponse> items) {
        // Clearing first means a null argument leaves the adapter empty instead of keeping the old
        // rows.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
