/*
 * A RecyclerView adapter that shows a list of BaseItem records, drawing every row with one
 * AppCterSectionView whose layout and binding are chosen by the centerType given at construction.
 * onBindViewHolder sets the row name, then sends the row to one init method per centerType. That
 * method fills in the icon, seller, version or progress and wires the view's buttons to whichever
 * OnItemClickListener fields have been set. Some init methods check a listener inside the click
 * lambda, but initWishlist and initDownloadingSectionHolder check it at bind time, so those
 * listeners must be set before rows are bound. The owning screen changes rows through setData,
 * replaceData, changeProgress and removeData, and finds rows with findViewByDownloadId or
 * findViewByFileId.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.telretec.R;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.BaseItem;
import net.telretec.util.ClickUtil;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_parts.AppCterSectionView;
import net.telretec.views.view_parts.StorageProgressView;

public class AppManageRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list, created once and then cleared and refilled in place, so the reference returned
     * by getDataList stays the one the adapter reads.
     */
    private List<BaseItem> dataList = new ArrayList<>();
    private HashMap dataMap = new HashMap();
    /**
     * All listeners start as null and stay null until their setter is called; every use checks for
     * null before invoking one.
     */
    private OnItemClickListener mOnItemClickListener, openListener, updateListener, ignoreClickListener, deleteClickListener, pauseClickListener, installListener, unInstallListener;
    /**
     * The only view type getItemViewType returns, so every row shares one holder class.
     */
    private final int VIEW_TYPE_SECTION = 1;
    private Context mContext;
    /**
     * Selects the binding in onBindViewHolder: 0 downloading, 1 downloaded, 2 update, 3 installed,
     * 4 wishlist, 5 ignored, 11 downloaded books; any other value binds only the name.
     */
    private int centerType;

    public AppManageRvAdapter(Context mContext) {
    }

    /**
     * The context is used to build section views, load icons with Glide and format version
     * strings.
     */
    public AppManageRvAdapter(Context context, int centerType) {
        this.mContext = context;
        this.centerType = centerType;
    }

    @Override
    public long getItemId(int position) {
        // The item's download id serves as the row id, which findViewByDownloadId compares
        // against.
        return dataList.get(position).getFileDownloadId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type, including the default branch, builds the same section view.
        switch (viewType) {
            case VIEW_TYPE_SECTION:
            default:
                AppCterSectionView appManageSectionView = new AppCterSectionView(mContext);
                // The view is laid out for the center type once, at creation, before any binding.
                appManageSectionView.build(AppManageRvAdapter.this.centerType);
                return new SectionViewHolder(appManageSectionView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder sectionHolder = (SectionViewHolder) holder;
        // The name is set only when the item and its name are non-null; the type-specific init
        // below runs either way.
        if (this.dataList.get(position) != null && this.dataList.get(position).getName() != null) {
            sectionHolder.mAppCtrSectionView.setAppName(this.dataList.get(position).getName());
        }
        // Each branch fills the holder differently; see the per-type init methods below.
        switch (centerType) {
            case 0:
                initDownloadingSectionHolder(holder, position);
                break;

            case 1:

                initDownloadedHolder(holder, position);
                break;

            case 2:

                initUpdateHolder(holder, position);

                break;

            case 3:

                initInstalled(holder, position);
                break;

            case 4:

                initWishlist(holder, position);
                break;
            case 5:
                initIgnoredHolder(holder, position);
                break;
            case 11:
                initDownloadedBooksHolder(holder, position);
                break;
        }
    }


    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_SECTION;
    }

    /**
     * An out-of-range index returns a new empty BaseItem rather than throwing, so callers always
     * get a non-null item.
     */
    public BaseItem getItem(int i) {
        if (i >= 0 && i < this.dataList.size()) {
            return this.dataList.get(i);
        }
        return new BaseItem();
    }

    @Override
    public int getItemCount() {
        return this.dataList != null ? this.dataList.size() : 0;
    }

    /**
     * The Section ViewHolder class
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {

        public AppCterSectionView mAppCtrSectionView;

        SectionViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always passes an AppCterSectionView.
            this.mAppCtrSectionView = (AppCterSectionView) itemView;
        }
    }

    /**
     * The StorageProgressView ViewHolder class
     */
    public class StorageHolder extends RecyclerView.ViewHolder {

        public StorageProgressView mStorageProgressView;

        StorageHolder(View itemView) {
            super(itemView);
            this.mStorageProgressView = (StorageProgressView) itemView;
        }
    }

    /**
     * Installed rows use the bind-time position as the delete icon's id, so unInstallListener
     * receives that position as the view id. The row click reports the position captured when the
     * row was bound.
     */
    private void initInstalled(RecyclerView.ViewHolder holder, int position) {
        ((SectionViewHolder) holder).mAppCtrSectionView.setDeleteIconId(position);
        if (this.dataList.get(position).getIconDrawable() != null) {
            ((SectionViewHolder) holder).mAppCtrSectionView.setIconImage(this.dataList.get(position).getIconDrawable());
        }
        if (!TextUtils.isEmpty(dataList.get(position).getSeller())) {
            ((SectionViewHolder) holder).mAppCtrSectionView.setAppDetail(this.dataList.get(position).getSeller());
        }
        ((SectionViewHolder) holder).mAppCtrSectionView.setOnDeleteListener(view1 -> {
            if (unInstallListener != null) {
                unInstallListener.onItemClick(view1.getId(), view1, null);
            }
        });

        // The version shows in an extra data line, which addDataView must add before
        // setDataSofarByte fills it.
        if (!TextUtils.isEmpty(dataList.get(position).getVersion())) {
            ((SectionViewHolder) holder).mAppCtrSectionView.addDataView();
            ((SectionViewHolder) holder).mAppCtrSectionView.setDataSofarByte(this.dataList.get(position).getVersion());
        }
        holder.itemView.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, view, null);
            }
        });

    }

    /**
     * The button id and the section view id are both set to the adapter position, and both
     * listeners forward view.getId(), so the callback receives the row position. The section view
     * is also holder.itemView, so a tap on the row goes to ignoreClickListener.
     */
    private void initUpdateHolder(RecyclerView.ViewHolder holder, int position) {
        ((SectionViewHolder) holder).mAppCtrSectionView.setButtonId(holder.getAdapterPosition());
        ((SectionViewHolder) holder).mAppCtrSectionView.setId(holder.getAdapterPosition());
        ((SectionViewHolder) holder).mAppCtrSectionView.setTextBtListener(view -> {
            if (updateListener != null) {
                updateListener.onItemClick(view.getId(), view, null);
            }
        });
        ((SectionViewHolder) holder).mAppCtrSectionView.setOnClickListener(v -> {
            AppCterSectionView sectionView = (AppCterSectionView) v;
            if (ignoreClickListener != null) {
                ignoreClickListener.onItemClick(v.getId(), v, null);
            }
        });

        if (dataList.get(position) != null) {
            if (!TextUtils.isEmpty(dataList.get(position).getSeller())) {
                ((SectionViewHolder) holder).mAppCtrSectionView.setAppDetail(this.dataList.get(position).getSeller());
            }
            if (dataList.get(position).getIconDrawable() != null) {
                ((SectionViewHolder) holder).mAppCtrSectionView.setIconImage(this.dataList.get(position).getIconDrawable());
            }
            // The current and server versions go through string resources that take the version as
            // a format argument; the server version uses the added data line.
            if (dataList.get(position).getVersion() != null) {
                ((SectionViewHolder) holder).mAppCtrSectionView.setApkSofarByte(mContext.getString(R.string.currentVersion, this.dataList.get(position).getVersion()));
            }
            if (dataList.get(position).getServerVersion() != null) {
                ((SectionViewHolder) holder).mAppCtrSectionView.addDataView();
                ((SectionViewHolder) holder).mAppCtrSectionView.setDataSofarByte(mContext.getString(R.string.serverVersion, this.dataList.get(position).getServerVersion()));
            }
        }
    }

    /**
     * Ignored rows report the delete icon's id, set here to the bind-time position.
     */
    private void initIgnoredHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.dataList.get(position).getIconDrawable() != null) {
            ((SectionViewHolder) holder).mAppCtrSectionView.setIconImage(this.dataList.get(position).getIconDrawable());
        }
        ((SectionViewHolder) holder).mAppCtrSectionView.setDeleteIconId(position);

        ((SectionViewHolder) holder).mAppCtrSectionView.setOnDeleteListener(view1 -> {
            if (deleteClickListener != null) {
                deleteClickListener.onItemClick(view1.getId(), view1, null);
            }
        });
    }

    /**
     * Same icon and delete wiring as the ignored rows, reporting the delete icon's id as the
     * position.
     */
    private void initStorageHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.dataList.get(position).getIconDrawable() != null) {
            ((SectionViewHolder) holder).mAppCtrSectionView.setIconImage(this.dataList.get(position).getIconDrawable());
        }
        ((SectionViewHolder) holder).mAppCtrSectionView.setDeleteIconId(position);
        ((SectionViewHolder) holder).mAppCtrSectionView.setOnDeleteListener(view1 -> {
            if (deleteClickListener != null) {
                deleteClickListener.onItemClick(view1.getId(), view1, null);
            }
        });
    }

    /**
     * Delete and install report holder.getAdapterPosition() at click time, so they stay correct
     * after rows shift; the whole-row click reports the position captured at bind time.
     */
    private void initDownloadedHolder(RecyclerView.ViewHolder holder, int position) {
        ((SectionViewHolder) holder).mAppCtrSectionView.setOnDeleteListener(view -> {
            if (deleteClickListener != null) {
                deleteClickListener.onItemClick(holder.getAdapterPosition(), view, null);
            }
        });
        ((SectionViewHolder) holder).mAppCtrSectionView.setTextBtListener(v -> {
            if (installListener != null) {
                installListener.onItemClick(holder.getAdapterPosition(), v, null);
            }
        });

        if (!TextUtils.isEmpty(this.dataList.get(position).getIconUrl()) && mContext != null) {
            // Loads the icon from its URL into the icon view, resized to 75 dp square, showing the
            // placeholder drawable while loading and using Glide's automatic disk cache choice.
            Glide.with(mContext)
                    .load(UrlUtil.getGlideUrl(this.dataList.get(position).getIconUrl()))
                    .apply(new RequestOptions().override(DpiUtil.dp2px(mContext, 75), DpiUtil.dp2px(mContext, 75))
                            .placeholder(R.drawable.icon_load_onfail)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(((SectionViewHolder) holder).mAppCtrSectionView.getIconImageView());
        }

        if (!TextUtils.isEmpty(this.dataList.get(position).getSeller())) {
            ((SectionViewHolder) holder).mAppCtrSectionView.setAppDetail(this.dataList.get(position).getSeller());
        }

        if (!TextUtils.isEmpty(dataList.get(position).getVersion())) {
            ((SectionViewHolder) holder).mAppCtrSectionView.setApkSofarByte(this.dataList.get(position).getVersion());
        }

        ((SectionViewHolder) holder).mAppCtrSectionView.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, view, null);
            }
        });
    }

    /**
     * All three callbacks read holder.getAdapterPosition() at click time; the text button goes to
     * openListener rather than installListener.
     */
    private void initDownloadedBooksHolder(RecyclerView.ViewHolder holder, int position) {
        ((SectionViewHolder) holder).mAppCtrSectionView.setOnDeleteListener(view -> {
            if (deleteClickListener != null) {
                deleteClickListener.onItemClick(holder.getAdapterPosition(), view, null);
            }
        });
        ((SectionViewHolder) holder).mAppCtrSectionView.setTextBtListener(v -> {
            if (openListener != null) {
                openListener.onItemClick(holder.getAdapterPosition(), v, null);
            }
        });
        ((SectionViewHolder) holder).mAppCtrSectionView.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(holder.getAdapterPosition(), view, null);
            }
        });

        if (!TextUtils.isEmpty(this.dataList.get(position).getIconUrl()) && mContext != null) {
            Glide.with(mContext)
                    .load(UrlUtil.getGlideUrl(this.dataList.get(position).getIconUrl()))
                    .apply(new RequestOptions().override(DpiUtil.dp2px(mContext, 75), DpiUtil.dp2px(mContext, 75))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.icon_load_onfail))
                    .into(((SectionViewHolder) holder).mAppCtrSectionView.getIconImageView());
        }
        if (!TextUtils.isEmpty(this.dataList.get(position).getSeller())) {
            ((SectionViewHolder) holder).mAppCtrSectionView.setAppDetail(this.dataList.get(position).getSeller());
        }
    }

    private void initWishlist(RecyclerView.ViewHolder holder, int position) {
        // The item view and the delete icon take the position as their id, which the delete and
        // row-click callbacks pass on as the position.
        holder.itemView.setId(position);
        ((SectionViewHolder) holder).mAppCtrSectionView.setDeleteIconId(position);
        // The listener is checked at bind time, so a delete listener set later takes effect only
        // after the row is bound again.
        if (deleteClickListener != null) {
            ((SectionViewHolder) holder).mAppCtrSectionView.setOnDeleteListener(view -> deleteClickListener.onItemClick(view.getId(), view, null));
        }

        if (!TextUtils.isEmpty(this.dataList.get(position).getIconUrl()) && mContext != null) {
            Glide.with(mContext)
                    .load(UrlUtil.getGlideUrl(this.dataList.get(position).getIconUrl()))
                    .apply(new RequestOptions().override(DpiUtil.dp2px(mContext, 75), DpiUtil.dp2px(mContext, 75))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.icon_load_onfail))
                    .into(((SectionViewHolder) holder).mAppCtrSectionView.getIconImageView());
        }

        if (!TextUtils.isEmpty(this.dataList.get(position).getSeller())) {
            ((SectionViewHolder) holder).mAppCtrSectionView.setAppDetail(this.dataList.get(position).getSeller());
        }

        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(view -> {
                mOnItemClickListener.onItemClick(view.getId(), view, null);
            });
        }
    }

    private void initDownloadingSectionHolder(RecyclerView.ViewHolder holder, int position) {
        if (this.dataList.size() > 0) {
            // Both values default to 0, which is what the bar gets when the sizes are zero or both
            // statuses are -3.
            int progress = 0, status = 0;
            BaseItem baseItem = this.dataList.get(position);

            if (!TextUtils.isEmpty(baseItem.getDataUrl())) {
                // With a data URL, progress is an average of the apk and data progress weighted by
                // their sizes in MB. Example: apk 30 MB at 50 and data 70 MB at 100 gives (1500 +
                // 7000) / 100 = 85; integer division drops any remainder.
                int totalSize = baseItem.getApkTotalMb() + baseItem.getDataTotalMb();
                if (totalSize > 0) {
                    progress = (baseItem.getProgress() * baseItem.getApkTotalMb() + baseItem.getDataProgress() * baseItem.getDataTotalMb()) / (baseItem.getApkTotalMb() + baseItem.getDataTotalMb());
                }
                // A status of -3 is skipped. The data status is taken first and the apk status
                // then replaces it unless it is -3, so apk 2 with data 5 gives 2, apk -3 with data
                // 5 gives 5, and both -3 leaves 0.
                status = baseItem.getDataStatus() == -3 ? status : baseItem.getDataStatus();
                status = baseItem.getStatus() == -3 ? status : baseItem.getStatus();
            } else {
                // Without a data URL, the apk status and progress are used as they are.
                status = baseItem.getStatus();
                progress = baseItem.getProgress();
            }
            if (!TextUtils.isEmpty(baseItem.getApkSofarByte())) {
                // The byte count is labelled "Apk: " only when the file type is exactly "apk";
                // otherwise it is labelled "File: ".
                if (!TextUtils.isEmpty(baseItem.getFileType()) && baseItem.getFileType().equals("apk")) {
                    ((SectionViewHolder) holder).mAppCtrSectionView.setApkSofarByte("Apk: " + baseItem.getApkSofarByte());
                } else {
                    ((SectionViewHolder) holder).mAppCtrSectionView.setApkSofarByte("File: " + baseItem.getApkSofarByte());

                }
            }
            // Items with a data URL get a second line for the data byte count.
            if (!TextUtils.isEmpty(baseItem.getDataUrl())) {
                ((SectionViewHolder) holder).mAppCtrSectionView.addDataView();
                ((SectionViewHolder) holder).mAppCtrSectionView.setDataSofarByte("Data: " + baseItem.getDataSofarByte());
            }
            ((SectionViewHolder) holder).mAppCtrSectionView.setBarProgress(progress, status);
        }
        if (pauseClickListener != null) {
            ((SectionViewHolder) holder).mAppCtrSectionView.setOnPauseListener(view -> {
                // The pause callback fires only when ClickUtil.normalClick() returns true, and
                // reports the position at click time.
                if (ClickUtil.normalClick()) {
                    pauseClickListener.onItemClick(holder.getAdapterPosition(), view, null);
                }
            });
        }

        // Checked at bind time like the pause listener, so it must be set before the rows bind.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(view -> mOnItemClickListener.onItemClick(holder.getAdapterPosition(), view, null));
        }
        if (!TextUtils.isEmpty(this.dataList.get(position).getSeller())) {
            ((SectionViewHolder) holder).mAppCtrSectionView.setAppDetail(this.dataList.get(position).getSeller());
        }

        if (!TextUtils.isEmpty(this.dataList.get(position).getIconUrl()) && mContext != null) {
            Glide.with(mContext)
                    .load(UrlUtil.getGlideUrl(this.dataList.get(position).getIconUrl()))
                    .apply(new RequestOptions().override(DpiUtil.dp2px(mContext, 75), DpiUtil.dp2px(mContext, 75))
                            .placeholder(R.drawable.icon_load_onfail)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(((SectionViewHolder) holder).mAppCtrSectionView.getIconImageView());
        }
    }

    /**
     * Linear scan over getItemId. If nothing matches it returns 0, which callers cannot tell apart
     * from a match in the first row.
     */
    public int findViewByDownloadId(long downloadId) {
        int pos = 0;

        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == downloadId) {
                pos = i;
                break;
            }
        }
        return pos;
    }


    /**
     * equals is called on fileId, so items with a null file id never match, and a null argument
     * throws when the list is not empty. A miss returns 0, as above.
     */
    public int findViewByFileId(String fileId) {
        int pos = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (fileId.equals(dataList.get(i).getFileId())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * The list is replaced without any notify, so the caller must refresh the row itself.
     */
    public void replaceData(BaseItem model, int position) {
        this.dataList.set(position, model);
    }

    /**
     * The item is changed in place (the set stores the same object back), and notifyItemChanged
     * rebinds just that row with the new progress and status.
     */
    public void changeProgress(int position, int progress, int status) {
        BaseItem deviceInfo = dataList.get(position);
        deviceInfo.setProgress(progress);
        deviceInfo.setStatus(status);
        this.dataList.set(position, deviceInfo);
        notifyItemChanged(position);
    }

    /**
     * A null entry is left in place and nothing is notified. Removing shifts later rows down by
     * one, so any positions held elsewhere become stale, and notifyDataSetChanged rebinds every
     * row.
     */
    public void removeData(int position) {
        synchronized (this) {
            if (this.dataList.get(position) != null) {
                this.dataList.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The given list is copied into the adapter's own list. Passing getDataList() itself would
     * clear it before the copy and leave the adapter empty.
     */
    public void setData(List<BaseItem> list) {
        this.dataList.clear();
        this.dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, so changes made through it show only after the caller
     * notifies the adapter.
     */
    public List<BaseItem> getDataList() {
        return this.dataList;
    }

    /**
     * Row-click listener; the downloading and wishlist rows read it only while binding.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setUpdateClickListener(OnItemClickListener mItemClickListener) {
        this.updateListener = mItemClickListener;
    }

    public void setOpenBookListener(OnItemClickListener mItemClickListener) {
        this.openListener = mItemClickListener;
    }

    public void setDeleteClickListener(OnItemClickListener mItemClickListener) {
        this.deleteClickListener = mItemClickListener;
    }

    /**
     * The pause listener is attached only while binding downloading rows, so it must be set before
     * those rows are bound.
     */
    public void setDownloadPauseListener(OnItemClickListener mItemClickListener) {
        this.pauseClickListener = mItemClickListener;
    }

    public void setIgnoreClickListener(OnItemClickListener mItemClickListener) {
        this.ignoreClickListener = mItemClickListener;
    }

    public void setInstallClickListener(OnItemClickListener mItemClickListener) {
        this.installListener = mItemClickListener;
    }

    public void setUnInstallListener(OnItemClickListener mItemClickListener) {
        this.unInstallListener = mItemClickListener;
    }
}
