package net.telretec.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.model.VideoResponse;

/**
 * Video channel list; a row click opens the video detail screen (see VideoViewHolder).
 */
public class VideoRecyclerAdapter extends RecyclerView.Adapter<VideoViewHolder> {

    private Context context;
    private Stack<VideoResponse> items = new Stack<>();

    public VideoRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        holder.update(items.get(position));
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(itemView);
    }

    /**
     * A null list clears the adapter instead of failing.
     */
    public void setData(List<VideoResponse> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
