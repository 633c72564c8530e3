package net.telretec.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.R;

import sg.bigo.live.sdk.LiveSdkRoomInfo;

/**
 * Hot live rooms reported by the live SDK; items come only from setData.
 */
public class LiveRoomRecyclerAdapter extends RecyclerView.Adapter<LiveRoomViewHolder> {

    /**
     * Used only to inflate rows.
     */
    private Context context;
    private Stack<LiveSdkRoomInfo> items = new Stack<>();

    public LiveRoomRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LiveRoomViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public LiveRoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the row gets the parent's layout params
        // and RecyclerView adds it itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_live_room, parent, false);
        return new LiveRoomViewHolder(itemView);
    }

    /**
     * A null list clears the adapter instead of failing.
     */
    public void setData(List<LiveSdkRoomInfo> items) {
        // Cleared first, so each call replaces the rooms rather than adding to them.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
