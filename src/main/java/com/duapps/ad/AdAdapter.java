/*
 * Backs a ListView of native ads from a list the caller owns, drawing each row's icon, title, body
 * and call-to-action text and reporting each row's first show. getView reports the show through
 * AdEventReporter for NativeAdWrapper items and stamps the same number, positionOffset plus row
 * index, into the ad's data index. addAds and clear change the caller's list in place. clear also
 * empties reportedPositions, so that reporting starts again at index 0.
 */
package com.duapps.ad;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;

import java.util.List;

/**
 * 列表适配器
 */
public final class AdAdapter extends BaseAdapter {
    private Context context;
    private List<NativeAd> ads;
    /**
     * Its size, not its keys, picks the next row to report; entries are appended in order 0, 1, 2,
     * so the size equals the count of rows reported so far.
     */
    private SparseBooleanArray reportedPositions = new SparseBooleanArray();
    /**
     * Added to every row index before it is reported or stored; both fragments set 10, so row 0 is
     * reported as 10.
     */
    int positionOffset = 0;
    private int adType;

    /**
     * Caches a row's four child views in the row's tag so that a recycled row skips findViewById.
     */
    static final class ViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
        TextView button;

        ViewHolder() {
        }
    }

    public AdAdapter(Context context, List<NativeAd> ads, int adType) {
        this.ads = ads;
        this.context = context;
        this.adType = adType;
    }

    public final NativeAd getAd(int position) {
        return this.ads.get(position);
    }

    /**
     * Both collections are cleared together: clearing only the list would leave the reported count
     * above zero, so a new row 0 would never be reported.
     */
    public final void clear() {
        this.reportedPositions.clear();
        this.ads.clear();
    }

    /**
     * Appends to the shared list and notifies, so the ListView asks getCount again and draws the
     * new rows.
     */
    public final void addAds(List<NativeAd> list) {
        this.ads.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.ads.size();
    }

    @Override
    public final Object getItem(int position) {
        return getAd(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * 首次显示上报
     */
    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        int size = this.reportedPositions.size();
        NativeAd ad = this.ads.get(position);
        // A show is reported only when position equals the number already reported. Each index is
        // reported once and in order: returning to index 3 after 0 to 9 does nothing, and index 12
        // shown while 10 is next is not reported on that call.
        if (size == position) {
            if (ad instanceof NativeAdWrapper) {
                AdEventReporter.reportShowAtPosition(this.context, new DownloadAdInfo(((NativeAdWrapper) ad).adData), positionOffset + position);
                StringBuilder sb = new StringBuilder("Has reported at position: ");
                sb.append(positionOffset + position);
                sb.append(" ,title: ");
                sb.append(((NativeAdWrapper) ad).adData.title);
            }
            this.reportedPositions.append(position, true);
        }
        ViewHolder viewHolder;
        // A null view means there is no recycled row; the parent is passed only for layout params,
        // and false leaves attaching to the ListView.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.duapps_ad_offer_wall_topic_list_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.icon);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.desc = (TextView) view.findViewById(R.id.desc);
            viewHolder.button = (TextView) view.findViewById(R.id.btn);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The index is written on every bind, not only on the first, so it always holds the offset
        // position of the latest draw.
        NativeAd nativeAd = this.ads.get(position);
        if (nativeAd instanceof NativeAdWrapper) {
            ((NativeAdWrapper) nativeAd).adData.index = positionOffset + position;
        }
        // Set on every bind because a recycled row may come from any ad.
        viewHolder.icon.setBackgroundResource(R.drawable.ad_icon_bg);
        ImageLoader.getInstance().display(nativeAd.getAdIconUrl(), viewHolder.icon);
        viewHolder.title.setText(nativeAd.getAdTitle());
        viewHolder.desc.setText(nativeAd.getAdBody());
        viewHolder.button.setText(nativeAd.getAdCallToAction());
        return view;
    }
}
