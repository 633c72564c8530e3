package net.telretec.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.model.Footprint;

/**
 * A user's footprint log on the profile page; items come only from setData.
 */
public class FootprintRecyclerAdapter extends RecyclerView.Adapter<FootprintViewHolder> {

    private Context context;
    /**
     * Rows keep the order of the list passed to setData.
     */
    private Stack<Footprint> items = new Stack<>();

    public FootprintRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(FootprintViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public FootprintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_footprint, parent, false);
        return new FootprintViewHolder(itemView);
    }

    /**
     * A null list clears the adapter instead of failing.
     */
    public void setData(List<Footprint> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
