/*
 * Feeds a RecyclerView from one of two lists of HomePageData.DataBean entries, app entries or book
 * entries. The isBook flag set by setBookData decides which list every count, view type and bind
 * reads. Entries flagged as loading become a footer row built from LoadingIndicator, and all
 * others become ItemSectionView rows whose layout is fixed by the type given to the constructor,
 * 1002 or 1003. Paging works by calling addLoading, then removeLoading, then addData or
 * addBookData, and each change triggers a full notifyDataSetChanged.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.telretec.event.OnViewPressed;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.HomePageData;
import net.telretec.views.view_parts.ItemSectionView;
import net.telretec.views.view_parts.LoadingIndicator;
import net.telretec.views.view_parts.LoadingSectionView;

public class AppSectionViewAdapter extends RecyclerView.Adapter{
    private Context mContext;
    /**
     * Layout code read on every create and bind; only 1002 and 1003 produce item rows.
     */
    private int mType;
    private int mColor;
    /**
     * Values returned by getItemViewType; the loading type comes from the entry's loading flag,
     * not from its position.
     */
    public final int VIEW_TYPE_SECTION = 0;
    public final int VIEW_TYPE_LOADING = 1;
    private OnLoadButtonClickListener mOnLoadButtonClickListener;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The listener receives the clicked row's view id, which onBindViewHolder sets to the adapter
     * position.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;

    }

    private List<HomePageData.DataBean> dataList = new ArrayList<>();
    private List<HomePageData.DataBean> bookDataList = new ArrayList<>();
    /**
     * Changed only by setBookData; while true, the book list is the one shown and dataList is
     * ignored, and setData does not reset it.
     */
    private boolean isBook = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case VIEW_TYPE_SECTION:
                switch (mType) {
                    case 1002: // horizontal layout
                        ItemSectionView itemSectionHView = new ItemSectionView(mContext, 1002);
                        return new AppHorizViewHolder(itemSectionHView);

                    case 1003: // vertical layout
                        ItemSectionView itemSectionVView = new ItemSectionView(mContext, 1003);
                        // The icon is resized only for vertical rows in book mode; horizontal rows
                        // keep their icon size.
                        if(isBook) itemSectionVView.resizeIcon();
                        return new AppVerViewHolder(itemSectionVView);
                }
                // any other layout type falls through to the loading footer
            case VIEW_TYPE_LOADING:
                LoadingIndicator loadingIndicator = new LoadingIndicator(mContext);
                loadingIndicator.buildFootLoading();
                return new LineLoadingHolder(loadingIndicator);
        }
        // Reached only for a view type other than the two constants, which getItemViewType never
        // returns.
        return null;
    }

    /**
     * Appends a placeholder whose loading flag makes getItemViewType return VIEW_TYPE_LOADING, so
     * it shows as the footer. In book mode it is always added, but in app mode only when dataList
     * already has entries, so an empty app list gets no footer. For example, three apps become
     * four entries and position 3 is the footer.
     */
    public void addLoading(){
        synchronized (this) {
            HomePageData.DataBean data = new HomePageData.DataBean();
            data.setIsLoading(true);
            if (isBook) bookDataList.add(data);
            else {
                if (dataList.size() > 0)
                    dataList.add(data);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Drops the last entry of the active list whatever it holds, so it must follow a matching
     * addLoading; on an empty list it only notifies.
     */
    public void removeLoading(){
        synchronized (this) {
            if (isBook) {
                if (bookDataList.size() > 0)
                    bookDataList.remove(bookDataList.size() - 1);
            } else {
                if (dataList.size() > 0)
                    dataList.remove(dataList.size() - 1);
            }
            notifyDataSetChanged();
        }
    }

    public AppSectionViewAdapter(Context context, int type) {
        mContext = context;
        mType = type;
    }

    /**
     * Replaces the app entries, and a null argument just clears them; isBook is left unchanged.
     */
    public void setData(List<HomePageData.DataBean> dataList) {
        this.dataList.clear();
        if (dataList != null) this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Replaces the book entries and sets the mode in one step; passing false keeps the book list
     * stored but shows dataList.
     */
    public void setBookData(List<HomePageData.DataBean> dataList, boolean isBook) {
        this.bookDataList.clear();
        if (dataList != null) this.bookDataList.addAll(dataList);
        this.isBook = isBook;
        notifyDataSetChanged();
    }

    public void addData(List<HomePageData.DataBean> dataList) {
        synchronized (this) {
            // Call after removeLoading, which already drops the trailing loading placeholder; the
            // new page is appended as is.
            this.dataList.addAll(dataList);
            notifyDataSetChanged();
        }
    }


    public void addBookData(List<HomePageData.DataBean> bookDataList) {
        // Call after removeLoading, which already drops the trailing book placeholder; the new
        // page is appended as is.
        this.bookDataList.addAll(bookDataList);
        notifyDataSetChanged();
    }


    /**
     * Indexes dataList directly in either mode, so a position past its end throws from
     * ArrayList.get; pair it with the view id the click listener reports.
     */
    public String getAppId(int position) {
        return dataList.get(position).getAppid();
    }

    public String getBookId(int position) {
        return bookDataList.get(position).getBid();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)){
            case VIEW_TYPE_SECTION:
                switch (mType) {
                    case 1002: // horizontal layout
                        AppHorizViewHolder appHorizViewHolder = (AppHorizViewHolder)holder;
                        // The id is set before binding so the click listener below can report the
                        // position.
                        appHorizViewHolder.mItemSectionView.setId(position);
                        if(dataList.size() > 0 && !isBook) {
                            appHorizViewHolder.mItemSectionView.update(dataList.get(position));
                            // The last OnViewPressed argument is 2 for app entries and 1 for book
                            // entries; the vertical case uses the same pairing.
                            appHorizViewHolder.mItemSectionView.updateDownloadButton(new OnViewPressed(11007, dataList.get(position), 2));
                        }
                        // Book data is bound only while isBook is set and the book list has
                        // entries.
                        if(bookDataList.size() > 0 && isBook) {
                            appHorizViewHolder.mItemSectionView.updateBook(bookDataList.get(position));
                            appHorizViewHolder.mItemSectionView.updateDownloadButton(new OnViewPressed(11007, bookDataList.get(position), 1));
                        }
                        break;
                    case 1003: // vertical layout
                        AppVerViewHolder appVerViewHolder = (AppVerViewHolder)holder;
                        if(isBook) {
                            if(bookDataList.size() > 0) {
                                appVerViewHolder.mItemSectionView.updateBook(bookDataList.get(position));
                                appVerViewHolder.mItemSectionView.updateDownloadButton(new OnViewPressed(11007, bookDataList.get(position), 1));
                            }
                        }
                        else {
                            if (dataList.size() > 0) {
                                appVerViewHolder.mItemSectionView.update(dataList.get(position));
                                appVerViewHolder.mItemSectionView.updateDownloadButton(new OnViewPressed(11007, dataList.get(position), 2));
                            }
                        }

                        appVerViewHolder.mItemSectionView.setId(position);
                        break;
                }

                // A fresh listener is attached on every bind, so a recycled view reports the id of
                // its latest position; null is passed as the third argument.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mOnItemClickListener != null) mOnItemClickListener.onItemClick(v.getId(), v, null);
                    }
                });

                break;
            case VIEW_TYPE_LOADING:
                // The footer needs no binding because onCreateViewHolder already built the
                // LoadingIndicator.
                LineLoadingHolder lineLoadingHolder = (LineLoadingHolder)holder;
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the active list, placeholders included: five apps plus a loading footer give
        // six rows.
        return (!isBook) ? (dataList != null) ? dataList.size() : 0 : (bookDataList != null) ? bookDataList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the flag from the same list getItemCount counts, so positions always stay within
        // that list.
        if(isBook && bookDataList.get(position).isLoading()) return VIEW_TYPE_LOADING;
        if(!isBook && dataList.get(position).isLoading()) return VIEW_TYPE_LOADING;
        return VIEW_TYPE_SECTION;
    }

    /**
     * The cast holds because onCreateViewHolder always passes an ItemSectionView for this holder.
     */
    private class AppHorizViewHolder extends RecyclerView.ViewHolder {
        ItemSectionView mItemSectionView;
        AppHorizViewHolder(View itemView) {
            super(itemView);
            mItemSectionView = (ItemSectionView)itemView;
        }
    }

    private class AppVerViewHolder extends RecyclerView.ViewHolder {
        ItemSectionView mItemSectionView;
        AppVerViewHolder(View itemView) {
            super(itemView);
            mItemSectionView = (ItemSectionView)itemView;

        }
    }

    /**
     * Wraps an ItemSectionView the same way as the two holders above.
     */
    private class AppAuthorViewHolder extends RecyclerView.ViewHolder {
        ItemSectionView mItemSectionView;

        AppAuthorViewHolder(View itemView) {
            super(itemView);
            mItemSectionView = (ItemSectionView)itemView;
        }
    }

    /**
     * Casts its item view to LoadingSectionView, so it must be built around one.
     */
    private class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingSectionView mLoadingSectionView;
        LoadingHolder(View itemView) {
            super(itemView);
            mLoadingSectionView = (LoadingSectionView)itemView;
        }
    }

    /**
     * Built in onCreateViewHolder around a LoadingIndicator on which buildFootLoading has already
     * run.
     */
    private class LineLoadingHolder extends RecyclerView.ViewHolder {
        LoadingIndicator mLoadingIndicator;
        LineLoadingHolder(View itemView) {
            super(itemView);
            mLoadingIndicator = (LoadingIndicator)itemView;
        }
    }

    public interface OnLoadButtonClickListener{
        public void onButtonClick(int type);
    }
}
