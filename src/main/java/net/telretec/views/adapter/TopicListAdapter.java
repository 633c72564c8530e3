package net.telretec.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.OnViewPressed;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_parts.ItemSectionView;

/**
 * Apps of one editorial topic, one row each with its download button. The topic's header image
 * is shown above the first row, so row positions stay the positions of the apps: getAppId and
 * getItemCount count apps only.
 */
public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<HomePageData.DataBean> dataList = new ArrayList<>();
    private String mHeaderImage;
    private OnItemClickListener mOnItemClickListener;

    public TopicListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView headerImage = new ImageView(mContext);
        // The header is half as high as the screen is wide, e.g. 540 px on a 1080 px screen.
        headerImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Constant.SCREEN_WIDTH / 2));
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(headerImage);
        ItemSectionView itemSectionView = new ItemSectionView(mContext, 1002);
        layout.addView(itemSectionView);
        return new AppHolder(layout, headerImage, itemSectionView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        AppHolder appHolder = (AppHolder) holder;
        // Only the first row shows the header, and only when the topic has an image.
        if (position == 0 && !TextUtils.isEmpty(mHeaderImage)) {
            appHolder.mHeaderImage.setVisibility(View.VISIBLE);
            Glide.with(AppApplication.getContext()).load(UrlUtil.getGlideUrl(mHeaderImage))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.icon_load_onfail))
                    .into(appHolder.mHeaderImage);
        } else {
            appHolder.mHeaderImage.setVisibility(View.GONE);
        }
        HomePageData.DataBean bean = dataList.get(position);
        appHolder.mItemSectionView.update(bean);
        // The last argument 2 marks an app, as in the other app lists.
        appHolder.mItemSectionView.updateDownloadButton(new OnViewPressed(11007, bean, 2));
        appHolder.mItemSectionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it matches the list the row shows now.
                int adapterPosition = holder.getAdapterPosition();
                if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(adapterPosition, v, dataList.get(adapterPosition));
                }
            }
        });
    }

    public String getAppId(int position) {
        return dataList.get(position).getAppid();
    }

    /**
     * Replaces the apps and the header image; a null list empties the rows.
     */
    public void setData(List<HomePageData.DataBean> data, String headerImage) {
        dataList.clear();
        if (data != null) {
            dataList.addAll(data);
        }
        mHeaderImage = headerImage;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private class AppHolder extends RecyclerView.ViewHolder {
        ImageView mHeaderImage;
        ItemSectionView mItemSectionView;

        AppHolder(View view, ImageView headerImage, ItemSectionView itemSectionView) {
            super(view);
            mHeaderImage = headerImage;
            mItemSectionView = itemSectionView;
        }
    }
}
