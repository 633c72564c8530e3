/*
 * Shows category tiles, each a CateItemView filled with an entry's name and icon plus the
 * adapter's type string. Tapping a tile posts a StartBrotherEvent on the default EventBus carrying
 * a detail fragment for that category. The fragment is a BookCateDetailFragment when the type is
 * "books", and otherwise a CateDetailFragment built from the type and the category name. Entries
 * come in only through setData.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.BookCateDetailFragment;
import net.telretec.fragments.CateDetailFragment;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.HomePageData;
import net.telretec.views.view_parts.CateItemView;

import org.greenrobot.eventbus.EventBus;

public class CategoryRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<HomePageData.DataBean> dataList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private String mType;

    /**
     * The type must not be null, because every click calls mType.equals, and it is also passed to
     * each tile on bind.
     */
    public CategoryRvAdapter(Context context, String type) {
        mContext = context;
        mType = type;
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        ((ItemViewHolder) holder).mCateItemView.homepageUpdate(
                dataList.get(i).getName(), dataList.get(i).getIcon(), mType);
        // The listener reads holder.getAdapterPosition() at click time rather than the bound index
        // i, so it picks the entry the row holds at the moment of the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mType.equals("books")) {
                    EventBus.getDefault().post(new StartBrotherEvent(CateDetailFragment.newInstance(
                            mType, dataList.get(holder.getAdapterPosition()).getName())));
                } else {
                    EventBus.getDefault().post(new StartBrotherEvent(BookCateDetailFragment.newInstance(
                            dataList.get(holder.getAdapterPosition()).getName())));
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        CateItemView itemView = new CateItemView(mContext);
        return new ItemViewHolder(itemView);
    }

    /**
     * Clears and refills the list. data must be non-null, since addAll throws on null.
     */
    public void setData(List<HomePageData.DataBean> data) {
        dataList.clear();
        dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        CateItemView mCateItemView;

        ItemViewHolder(View view) {
            super(view);
            mCateItemView = (CateItemView) view;
        }
    }
}
