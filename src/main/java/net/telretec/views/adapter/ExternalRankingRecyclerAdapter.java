package net.telretec.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.model.ExternalRanking;

/**
 * The external (Google, Apple or "I want") ranking with the votes the user has left. setLeft does
 * not refresh the rows; the caller follows it with setData or notifyDataSetChanged.
 */
public class ExternalRankingRecyclerAdapter extends RecyclerView.Adapter<ExternalRankingViewHolder> {

    private Context context;
    private Stack<ExternalRanking> items = new Stack<>();
    /**
     * Starts at 0, so vote buttons stay disabled until setLeft is called and the rows rebind.
     */
    private int left;

    public ExternalRankingRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ExternalRankingViewHolder holder, int position) {
        // Only the position and the vote count reach the row; the ExternalRanking item itself is
        // never read.
        holder.update(position, left);
    }

    @Override
    public ExternalRankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_external_ranking, parent, false);
        return new ExternalRankingViewHolder(itemView);
    }

    /**
     * A null list clears the adapter instead of failing.
     */
    public void setData(List<ExternalRanking> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setLeft(int left) {
        this.left = left;
    }
}
