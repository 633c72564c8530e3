package net.telretec.views.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.listener.OnItemClickListener;
import net.telretec.views.view_parts.IconWithTextView;

/**
 * Search history: one row per past search, each with a delete icon, then a "delete all" row while
 * there is any history. A tap on a row reports its position to the item listener, a tap on its icon
 * to the delete listener, and a tap on the last row to the delete-all listener.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The delete-all type is decided by position alone, never by the data.
     */
    private final int VIEW_TYPE_HISTORY = 0;
    private final int VIEW_TYPE_DELETE_ALL = 1;

    private Context mContext;
    private List<String> dataList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnItemDeleteListener;
    private OnItemClickListener mDeleteAllListener;

    public SearchHistoryAdapter(Context context) {
        mContext = context;
    }

    /**
     * The delete-all row is counted only when there is history, e.g. 3 searches give 4 rows.
     */
    @Override
    public int getItemCount() {
        return dataList.isEmpty() ? 0 : dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The only position past the searches is the delete-all row, e.g. position 3 with 3
        // searches.
        return position < dataList.size() ? VIEW_TYPE_HISTORY : VIEW_TYPE_DELETE_ALL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both kinds use the same IconWithTextView and HistoryHolder. Only the icon differs, plus
        // the fixed text of the delete-all row, and both are set once at creation.
        IconWithTextView itemView = new IconWithTextView(mContext);
        if (viewType == VIEW_TYPE_HISTORY) {
            itemView.setIconImage(ContextCompat.getDrawable(mContext, R.drawable.ic_cross_delete));
        } else {
            itemView.setIconImage(ContextCompat.getDrawable(mContext, R.drawable.ic_delete_sweep));
            itemView.setResultText(mContext.getString(R.string.cleanall));
        }
        return new HistoryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns a HistoryHolder.
        final IconWithTextView itemView = ((HistoryHolder) holder).mIconWithTextView;
        if (getItemViewType(position) == VIEW_TYPE_DELETE_ALL) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDeleteAllListener != null) {
                        // Delete-all passes no item, only the row's current position.
                        mDeleteAllListener.onItemClick(holder.getAdapterPosition(), v, null);
                    }
                }
            });
            // Returning here keeps the delete-all row from reading dataList at its position, one
            // past the end.
            return;
        }
        itemView.setResultText(dataList.get(position));
        // Positions are read at click time, so a row still reports the right entry after an
        // earlier row was removed.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(adapterPosition, v, dataList.get(adapterPosition));
                }
            }
        });
        // The icon and the row have separate listeners: the row reports to the item listener, the
        // icon to the delete listener.
        itemView.setIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (mOnItemDeleteListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    // Only reports the entry; removal is up to the caller, e.g. through
                    // removeData.
                    mOnItemDeleteListener.onItemClick(adapterPosition, v, dataList.get(adapterPosition));
                }
            }
        });
    }

    /**
     * position must be below the number of searches. The delete-all position is past the list.
     */
    public String getItem(int position) {
        return dataList.get(position);
    }

    /**
     * A null list empties the history.
     */
    public void setData(List<String> data) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * getItemCount then returns 0, so the delete-all row goes too.
     */
    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes one search; removing the last one also takes the delete-all row away.
     */
    public void removeData(int position) {
        // position indexes dataList, so the delete-all position is out of range. A full refresh,
        // since later rows shift and the delete-all row may vanish.
        dataList.remove(position);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemDeleteListener(OnItemClickListener listener) {
        mOnItemDeleteListener = listener;
    }

    public void setDeleteAllListener(OnItemClickListener listener) {
        mDeleteAllListener = listener;
    }

    private class HistoryHolder extends RecyclerView.ViewHolder {
        IconWithTextView mIconWithTextView;

        HistoryHolder(View view) {
            super(view);
            mIconWithTextView = (IconWithTextView) view;
        }
    }
}
