package net.telretec.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.model.WebGameResponse;

/**
 * Grid of H5 games; a tap starts the game for a signed-in user (see WebGameViewHolder).
 */
public class WebGameRecyclerAdapter extends RecyclerView.Adapter<WebGameViewHolder> {

    private Context context;
    private Stack<WebGameResponse> items = new Stack<>();

    public WebGameRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(WebGameViewHolder holder, int position) {
        holder.update(context, items.get(position));
    }

    @Override
    public WebGameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_webgame, parent, false);
        return new WebGameViewHolder(itemView);
    }

    /**
     * A null list clears the adapter instead of failing.
     */
    public void setData(List<WebGameResponse> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
