package net.telretec.views.adapter;

import android.view.ViewGroup;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.telretec.model.Barrage;
import net.telretec.views.holder.BarrageRecyclerViewHolder;
import net.telretec.views.widget.BarrageRecyclerView;
import net.telretec.web_service.HttpMethods;

/**
 * Feeds the barrage strip with the latest user activity. The strip asks for a refresh when it
 * runs short of items; each answer replaces the items and restarts the strip from the first one.
 */
public class BarrageRecyclerAdapter extends BarrageRecyclerView.Adapter<BarrageRecyclerViewHolder> {

    private List<Barrage> items = new ArrayList<>();

    @Override
    public BarrageRecyclerViewHolder createItemViewHolder(ViewGroup parent) {
        return BarrageRecyclerViewHolder.create(parent);
    }

    @Override
    public void requestRefreshData() {
        HttpMethods.getInstanceV3().getBarrageList(new Observer<List<Barrage>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<Barrage> barrages) {
                // An empty or null answer keeps the items already shown.
                if (barrages != null && !barrages.isEmpty()) {
                    // Copied, so later changes to the list passed in do not reach the strip.
                    items = new ArrayList<>(barrages);
                }
                // Restarts even after an empty answer, as long as older items remain to replay.
                restart();
            }

            @Override
            public void onError(Throwable e) {
                // A failed request also replays the current items, if there are any.
                restart();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * With items to replay the strip starts over and asks again near their end; with none it
     * stays idle, so an empty or failing feed is not asked again on every frame.
     */
    private void restart() {
        if (!items.isEmpty()) {
            onLoadOver();
        }
    }

    @Override
    public int size() {
        // Stays the same until the next non-empty answer replaces the items.
        return items.size();
    }

    @Override
    public void updateItemViewHolder(BarrageRecyclerViewHolder holder, int position) {
        // position indexes the current items, so it must be below size().
        holder.update(items.get(position));
    }
}
