/*
 * Builds an app detail recommendation list in which app section rows and ad placeholder rows share
 * one backing list. setData loads the app rows and must come first, because it clears the whole
 * list, placeholders included. setNativeAdData and setBaiduAdData then each insert their
 * placeholders at the front. getItemViewType treats the first placeholders, as many as there are
 * ad hub ads, as ad hub rows and the rest as the other native ads. Since whichever setter runs
 * last puts its rows first, setBaiduAdData must be called before setNativeAdData.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.duapps.ad.entity.strategy.NativeAd;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.telretec.event.OnViewPressed;
import net.telretec.listener.OnItemClickListener;
import net.telretec.adhub.nativ.UnitedNativeAd;
import net.telretec.model.HomePageData;
import net.telretec.util.DataUtil;
import net.telretec.views.ad_views.NativeADHorizontalView;
import net.telretec.views.holder.NativeAdViewHolder;
import net.telretec.views.view_parts.ItemSectionView;

public class AppDetailRecommendRvAdapter extends RecyclerView.Adapter {

    public final int VIEW_TYPE_SECTION = 0;
    public final int VIEW_TYPE_AD = 1;
    public final int VIEW_TYPE_UNITED_AD = 2;
    private Context mContext;

    private OnItemClickListener mOnItemClickListener;
    private List<HomePageData.DataBean> dataList = new ArrayList<>();
    private List<NativeAd> baiduAdDataList = new ArrayList<>();
    private List<UnitedNativeAd> unitedAdDataList = new ArrayList<>();
    private boolean isBook = false;
    private int mType;

    public AppDetailRecommendRvAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public String getAppId(int position){
        return dataList.get(position).getAppid();
    }

    @Override
    public int getItemCount() {
        return (dataList != null) ? dataList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A placeholder whose position is below the ad hub count is an ad hub row; with two ad hub
        // ads, positions 0 and 1 are ad hub rows and a placeholder at position 2 is the other ad
        // type. Out-of-range or null entries count as sections.
        if(position < dataList.size() && dataList.get(position) != null){
            if(dataList.get(position).isAD()){
                return position < unitedAdDataList.size() ? VIEW_TYPE_UNITED_AD : VIEW_TYPE_AD;
            }
            return VIEW_TYPE_SECTION;
        }
        return VIEW_TYPE_SECTION;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Skips binding entirely while the list is empty.
        if(dataList.size() <= 0){
            return;
        }

        switch (getItemViewType(position)){
            case VIEW_TYPE_SECTION:
                AppVerViewHolder vh = (AppVerViewHolder) holder;
                vh.mItemSectionView.update(dataList.get(position));
                vh.mItemSectionView.updateDownloadButton(new OnViewPressed(11007, dataList.get(position), 2));
                // The view id carries the bound position, which the click handler passes to the
                // listener as the row index.
                vh.mItemSectionView.setId(position);
                vh.mItemSectionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is read at click time, so one set after binding still takes
                        // effect.
                        if(mOnItemClickListener != null){
                            mOnItemClickListener.onItemClick(view.getId(), view, null);
                        }
                    }
                });
                break;
            case VIEW_TYPE_AD:
                BaiduNativeHolder adHolder = (BaiduNativeHolder) holder;
                // The ad row at position i shows the entry of the ad list counted after the ad hub
                // rows. A missing ad leaves the row unbound.
                int adIndex = position - unitedAdDataList.size();
                if(adIndex < baiduAdDataList.size() && baiduAdDataList.get(adIndex) != null){
                    adHolder.nativeADHorizontalView.updateBaiduAD_Data(baiduAdDataList.get(adIndex));
                }
                break;
            // Ad hub rows sit at the top of the list, so the row position indexes the ad hub list
            // directly.
            case VIEW_TYPE_UNITED_AD:
                ((UnitedNativeHolder) holder).mNativeAdViewHolder.update(unitedAdDataList.get(position));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType){
            case VIEW_TYPE_SECTION:
                ItemSectionView mItemSectionView = new ItemSectionView(mContext, 1003);
                vh = new AppVerViewHolder(mItemSectionView);
                break;
            case VIEW_TYPE_AD:
                NativeADHorizontalView nativeBaiduAdMediaView = new NativeADHorizontalView(mContext);
                vh = new BaiduNativeHolder(nativeBaiduAdMediaView);
                break;
            case VIEW_TYPE_UNITED_AD:
                // NativeAdViewHolder supplies its own itemView, which this wrapper hands to
                // RecyclerView.
                vh = new UnitedNativeHolder(new NativeAdViewHolder(mContext, parent));
                break;
        }
        return vh;
    }

    private class AppVerViewHolder extends RecyclerView.ViewHolder {
        ItemSectionView mItemSectionView;
        AppVerViewHolder(View v) {
            super(v);
            mItemSectionView = (ItemSectionView)v;
        }
    }

    private class BaiduNativeHolder extends RecyclerView.ViewHolder {
        NativeADHorizontalView nativeADHorizontalView;

        BaiduNativeHolder(View v) {
            super(v);
            nativeADHorizontalView = (NativeADHorizontalView)v;
        }
    }

    private class UnitedNativeHolder extends RecyclerView.ViewHolder {
        NativeAdViewHolder mNativeAdViewHolder;

        UnitedNativeHolder(NativeAdViewHolder nativeAdViewHolder) {
            super(nativeAdViewHolder.itemView);
            mNativeAdViewHolder = nativeAdViewHolder;
        }
    }

    /**
     * The ad hub's native ads, one ad row each at the top of the list.
     */
    public void setNativeAdData(List<UnitedNativeAd> adDataList) {
        // Each ad hub ad adds one placeholder at the front, so with two ads the existing rows
        // shift down by two. Placeholders from an earlier call stay in dataList, so each call adds
        // further rows.
        unitedAdDataList.clear();
        if (adDataList != null) {
            for (int i = 0; i < adDataList.size(); i++) {
                HomePageData.DataBean dataBean = new HomePageData.DataBean();
                dataBean.setAD(true);
                dataList.add(0, dataBean);
            }
            unitedAdDataList.addAll(adDataList);
        }
        notifyDataSetChanged();
    }

    public void setBaiduAdData(List<NativeAd> adDataList) {
        baiduAdDataList.clear();
        if(adDataList != null){

            // three ad placeholder rows at the top of the list
            for(int i = 0; i < 3; i++){
                HomePageData.DataBean dataBean = new HomePageData.DataBean();
                dataBean.setAD(true);
                dataList.add(0, dataBean);
            }

            // With more than three ads, the three kept are the ones at the indices in the set that
            // DataUtil.randomSet returns; with three or fewer, all are kept in order.
            if(adDataList != null && adDataList.size() > 3){
                HashSet<Integer> random3 = DataUtil.randomSet(adDataList.size() - 1, 3);
                Integer[] random3Arr = random3.toArray(new Integer[random3.size()]);
                for(int i = 0 ; i < random3.size(); i++){
                    baiduAdDataList.add(adDataList.get(random3Arr[i]));
                }
            }else{
                baiduAdDataList.addAll(adDataList);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces every row, ad placeholders included, without calling notifyDataSetChanged; the
     * refresh comes from a later ad setter or another notify call.
     */
    public void setData(List<HomePageData.DataBean> list){
        dataList.clear();
        if(list != null ){
            dataList.addAll(list);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
