package net.telretec.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.telretec.event.OnViewPressed;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.BaseItem;
import net.telretec.views.view_parts.IconWithTextView;
import net.telretec.views.view_parts.ItemSectionView;

/**
 * Search rows of two kinds, chosen by the type given to setData. Types 3 (app) and 4 (book) are
 * hints from the local database while typing: one line with a search icon, and a tap is reported
 * to the hint listener. Types 1 (book) and 2 (app) are server results: an app row with its own
 * download button, and a tap opens the app or book page.
 */
public class SearchResultRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_HINT = 0;
    private final int VIEW_TYPE_RESULT = 1;

    private Context mContext;
    private List<BaseItem> dataList = new ArrayList<>();
    /**
     * Set only together with the list in setData, and read for every row, so all rows share one
     * kind.
     */
    private int mType;
    private OnItemClickListener mOnHintClickListener;

    public SearchResultRvAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Ignores position: every row has the kind given by mType. Any type but 3 or 4, including
        // the initial 0, counts as a result.
        return (mType == 3 || mType == 4) ? VIEW_TYPE_HINT : VIEW_TYPE_RESULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HINT) {
            return new HintHolder(new IconWithTextView(mContext));
        }
        return new ResultHolder(new ItemSectionView(mContext, 1002));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        BaseItem item = dataList.get(position);
        // Bound by the holder's actual class, so each cast below matches the view the holder was
        // built with.
        if (holder instanceof HintHolder) {
            ((HintHolder) holder).mIconWithTextView.setResultText(item.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it matches the list the row shows now.
                    int adapterPosition = holder.getAdapterPosition();
                    if (mOnHintClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        mOnHintClickListener.onItemClick(adapterPosition, v, dataList.get(adapterPosition));
                    }
                }
            });
            // Hint rows end here and skip the result setup.
            return;
        }
        ItemSectionView itemSectionView = ((ResultHolder) holder).mItemSectionView;
        // Type 1 is a book: the author takes the seller's place and the tap opens the book page.
        if (mType == 1) {
            itemSectionView.updateView(item.getName(), item.getIconUrl(), item.getAuthor(), 0);
            itemSectionView.setBookClickEvent(item.getFileId());
            itemSectionView.updateDownloadButton(new OnViewPressed(11007, item.getFileId(), OnViewPressed.TYPE_BOOK));
        } else {
            // Any result type other than 1 is treated as an app. The seller is shown, and the tap
            // opens the app page.
            itemSectionView.updateView(item.getName(), item.getIconUrl(), item.getSeller(), 0);
            itemSectionView.setAppClickEvent(item.getFileId());
            itemSectionView.updateDownloadButton(new OnViewPressed(11007, item.getFileId(), OnViewPressed.TYPE_APPS));
        }
    }

    /**
     * Same index as getItemCount and the rows; no offset.
     */
    public BaseItem getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Replaces the rows and sets their kind: 1 book results, 2 app results, 3 app hints, 4 book
     * hints. A null list empties the rows.
     */
    public void setData(List<BaseItem> data, int type) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        // mType is set before the refresh, so rows are created and bound with the new kind.
        mType = type;
        notifyDataSetChanged();
    }

    /**
     * mType stays as it was; the next setData sets it again.
     */
    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public void setOnHintClickListener(OnItemClickListener listener) {
        mOnHintClickListener = listener;
    }

    private class HintHolder extends RecyclerView.ViewHolder {
        IconWithTextView mIconWithTextView;

        HintHolder(View view) {
            super(view);
            mIconWithTextView = (IconWithTextView) view;
        }
    }

    private class ResultHolder extends RecyclerView.ViewHolder {
        ItemSectionView mItemSectionView;

        ResultHolder(View view) {
            super(view);
            mItemSectionView = (ItemSectionView) view;
        }
    }
}
