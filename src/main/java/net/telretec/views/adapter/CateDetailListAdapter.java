/*
 * Shows one RecyclerView list that mixes app entries, native ad slots and a trailing loading
 * footer, all held as HomePageData.DataBean entries in dataList. getItemViewType reads each
 * entry's loading flag and its ad flag and ad type to choose one of five view types.
 * onCreateViewHolder builds the matching view, and onBindViewHolder fills it. Ad entries hold no
 * ad content themselves: InMobi and AppLovin slots bind to the single ad kept in inmobiAD or
 * lovinNativeAd, and Baidu slots look up baiduADList by the entry's data position. Every mutator
 * calls notifyDataSetChanged, so the whole list rebinds after each change.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.inmobi.ads.InMobiNative;

import java.util.ArrayList;
import java.util.List;

import net.telretec.event.OnViewPressed;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.HomePageData;
import net.telretec.views.ad_views.NativeADView;
import net.telretec.views.view_parts.ItemSectionView;
import net.telretec.views.view_parts.LoadingIndicator;

public class CateDetailListAdapter extends RecyclerView.Adapter {

    /**
     * These three are ADtype values stored on an entry, not view types. They are public so callers
     * can tag the entries they pass to baiduAD_ListAdd.
     */
    public static final int TYPE_BAIDU = 1000;
    public static final int TYPE_INMOBI = 1001;
    public static final int TYPE_APPLOVIN = 1002;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. They must stay distinct from each other, because each one decides which
     * holder class a view is cast to.
     */
    private static final int TYPE_NORMAL_VIEW = 1009;
    private static final int TYPE_LOADING = 1008;
    private static final int TYPE_BAIDU_AD = 1012;
    private static final int TYPE_INMOBI_AD = 1013;
    private static final int TYPE_APPLOVIN_AD = 1014;


    private List<HomePageData.DataBean> dataList = new ArrayList<>();
    /**
     * Pool of loaded ads, indexed by each Baidu entry's getDataPosition. An entry with data
     * position 2 shows the third ad, and an entry whose position is at or past the pool size is
     * not given ad data.
     */
    private List<NativeAd> baiduADList = new ArrayList<>();
    private Context mContext;
    private OnLoadButtonClickListener mOnLoadButtonClickListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Each InMobi entry shows this one ad. Each insertInmobiNative call replaces it, and
     * lovinNativeAd below works the same way for AppLovin entries.
     */
    private InMobiNative inmobiAD;
    private AppLovinNativeAd lovinNativeAd;

    public CateDetailListAdapter(Context context) {
        mContext = context;
    }

    public void addData(List<HomePageData.DataBean> data) {
        synchronized (this) {
            dataList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a placeholder entry flagged as loading, which getItemViewType maps to the footer
     * view. An empty list gets no placeholder, though the list is still notified.
     */
    public void addLoading() {
        synchronized (this) {
            HomePageData.DataBean loading = new HomePageData.DataBean();
            loading.setIsLoading(true);
            if (dataList.size() > 0)
                dataList.add(loading);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a caller-built entry at the end only when is_need is true. It renders as a Baidu ad
     * only if its ad flag is set, its ADtype is TYPE_BAIDU and its data position indexes into
     * baiduADList.
     */
    public void baiduAD_ListAdd(boolean is_need, HomePageData.DataBean dataBean) {
        if (is_need) {
            dataList.add(dataBean);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the whole ad pool, and existing Baidu entries rebind against the new pool by their
     * data positions.
     */
    public void baiduAD_ListSet(List<NativeAd> adList) {
        baiduADList.clear();
        baiduADList.addAll(adList);
        notifyDataSetChanged();
    }

    /**
     * The index counts every entry, including ad slots and the loading placeholder, and List.get
     * throws for an index outside the list.
     */
    public String getAppId(int id) {
        return dataList.get(id).getAppid();
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // An out-of-range position is reported as the loading type rather than throwing, so
        // onBindViewHolder does nothing for it.
        if (position < 0 || position >= dataList.size())
            return TYPE_LOADING;

        // The loading flag is checked first, so a placeholder is always treated as the footer even
        // if its ad flag is set.
        if (dataList.get(position).isLoading())
            return TYPE_LOADING;

        // An ad entry whose ADtype matches none of the three constants falls through to
        // TYPE_NORMAL_VIEW and binds as an app item.
        if (dataList.get(position).isAD() && dataList.get(position).getADtype() == TYPE_INMOBI) {
            return TYPE_INMOBI_AD;
        }

        if (dataList.get(position).isAD() && dataList.get(position).getADtype() == TYPE_BAIDU) {
            return TYPE_BAIDU_AD;
        }

        if (dataList.get(position).isAD() && dataList.get(position).getADtype() == TYPE_APPLOVIN) {
            return TYPE_APPLOVIN_AD;
        }

        return TYPE_NORMAL_VIEW;
    }

    /**
     * When is_need is true, this stores the ad and inserts a new ad entry at position 0, which
     * shifts every existing row down by one. Two calls add two entries, and both show the latest
     * ad.
     */
    public void insertAppLovin(AppLovinNativeAd appLovinNativeAd, boolean is_need) {
        if (is_need) {
            HomePageData.DataBean dataBean = new HomePageData.DataBean();
            dataBean.setAD(true);
            dataBean.setADtype(TYPE_APPLOVIN);
            this.lovinNativeAd = appLovinNativeAd;
            dataList.add(0, dataBean);
            notifyDataSetChanged();
        }
    }

    /**
     * This mirrors insertAppLovin for InMobi: one entry is prepended at index 0 and inmobiAD is
     * replaced.
     */
    public void insertInmobiNative(InMobiNative nativeAd, boolean is_need) {
        if (is_need) {
            HomePageData.DataBean dataBean = new HomePageData.DataBean();
            dataBean.setAD(true);
            dataBean.setADtype(TYPE_INMOBI);
            this.inmobiAD = nativeAd;
            dataList.add(0, dataBean);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The view type is recomputed from the position, so each cast below matches the holder
        // class that onCreateViewHolder built for that type.
        switch (getItemViewType(position)) {
            case TYPE_LOADING:
                break;
            case TYPE_BAIDU_AD:
                if (dataList.get(position) != null) {
                    HomePageData.DataBean dataBean = dataList.get(position);
                    // If an entry's data position falls outside the pool, setViewData is not
                    // called and the recycled view gets no new ad.
                    if (dataBean != null && baiduADList != null && dataBean.getDataPosition() < baiduADList.size()) {
                        NativeAd nativeAd = baiduADList.get(dataBean.getDataPosition());
                        if (nativeAd != null)
                            ((BaiduHolder) holder).mNativeADView.setViewData(nativeAd);
                    }
                }
                break;
            case TYPE_INMOBI_AD:
                if (dataList.get(position) != null) {
                    HomePageData.DataBean dataBean = dataList.get(position);
                    if (dataBean != null && inmobiAD != null) {
                        ((InmobiHolder) holder).mNativeADView.setViewData(inmobiAD);
                    }
                }
                break;
            case TYPE_APPLOVIN_AD:
                if (dataList.get(position) != null) {
                    HomePageData.DataBean dataBean = dataList.get(position);
                    if (dataBean != null && lovinNativeAd != null) {
                        ((AppLovinADHolder) holder).mNativeADView.setViewData(lovinNativeAd);
                    }
                }
                break;
            case TYPE_NORMAL_VIEW:
                // the item view id carries the position for the click listener
                holder.itemView.setId(position);
                // update fills the row from the entry, and updateDownloadButton receives a press
                // event built from that same entry.
                if (dataList.size() > 0) {
                    ((AppHorizViewHolder) holder).mItemSectionView.update(dataList.get(position));
                    ((AppHorizViewHolder) holder).mItemSectionView.updateDownloadButton(new OnViewPressed(11007, dataList.get(position), 2));
                }
                // The click reports view.getId(), which is the position written during the last
                // bind, and passes null as the third argument.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(view.getId(), view, null);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each ad type gets a fresh NativeADView wrapped in its own holder class. The null default
        // is reached only for a view type that getItemViewType never returns.
        switch (viewType) {
            case TYPE_LOADING:
                LoadingIndicator loadingIndicator = new LoadingIndicator(mContext);
                loadingIndicator.buildFootLoading();
                return new LineLoadingHolder(loadingIndicator);
            case TYPE_BAIDU_AD:
                NativeADView nativeADView = new NativeADView(mContext);
                return new BaiduHolder(nativeADView);
            case TYPE_INMOBI_AD:
                nativeADView = new NativeADView(mContext);
                return new InmobiHolder(nativeADView);
            case TYPE_APPLOVIN_AD:
                nativeADView = new NativeADView(mContext);
                return new AppLovinADHolder(nativeADView);
            case TYPE_NORMAL_VIEW:
                ItemSectionView itemSectionView = new ItemSectionView(mContext, 1002);
                return new AppHorizViewHolder(itemSectionView);
            default:
                return null;
        }
    }

    /**
     * Removes the last entry only if it is a loading placeholder. Call this before addData: once
     * new rows follow the placeholder, it is no longer last and stays in the list.
     */
    public void removeLoading() {
        synchronized (this) {
            if (dataList.size() > 0 && dataList.get(dataList.size() - 1).isLoading())
                dataList.remove(dataList.size() - 1);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces every entry, and a null list just clears the list. The stored InMobi and AppLovin
     * ads and baiduADList are kept.
     */
    public void setData(List<HomePageData.DataBean> data) {
        dataList.clear();
        if (data != null)
            dataList.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnLoadButtonClickListener {
        void onButtonClick(int i);
    }

    private class AppHorizViewHolder extends RecyclerView.ViewHolder {
        ItemSectionView mItemSectionView;

        AppHorizViewHolder(View view) {
            super(view);
            // The cast relies on onCreateViewHolder pairing this holder only with an
            // ItemSectionView. The other holders below rely on the same pairing for their view
            // types.
            mItemSectionView = (ItemSectionView) view;
        }
    }

    private class BaiduHolder extends RecyclerView.ViewHolder {
        NativeADView mNativeADView;

        public BaiduHolder(View view) {
            super(view);
            mNativeADView = (NativeADView) view;
        }
    }

    private class InmobiHolder extends RecyclerView.ViewHolder {
        NativeADView mNativeADView;

        public InmobiHolder(View view) {
            super(view);
            mNativeADView = (NativeADView) view;
        }
    }

    private class AppLovinADHolder extends RecyclerView.ViewHolder {
        NativeADView mNativeADView;

        public AppLovinADHolder(View view) {
            super(view);
            mNativeADView = (NativeADView) view;
        }
    }

    private class LineLoadingHolder extends RecyclerView.ViewHolder {
        LoadingIndicator mLoadingIndicator;

        LineLoadingHolder(View view) {
            super(view);
            mLoadingIndicator = (LoadingIndicator) view;
        }
    }
}
