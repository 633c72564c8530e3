/*
 * List adapter for downloads in progress that picks each row's layout from the item's fileType.
 * Type 0 inflates item_fragment_downloading and binds it as ItemDownloadingView; type 1 inflates
 * item_fragment_downloading_data and binds it as ItemDownloadingDataView. getView reuses a
 * recycled row unless that row is hidden, then binds the item into it.
 */
package net.telretec.ui.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.i.core.ui.BindAdapter;
import com.i.core.utils.LogUtil;

import net.telretec.R;
import net.telretec.model.DownloadApk;
import net.telretec.ui.manager.item.ItemDownloadingDataView;
import net.telretec.ui.manager.item.ItemDownloadingView;

public class DownloadingAdapter extends BindAdapter<DownloadApk>{


    private OnItemClickListener mListener;


    public DownloadingAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every getItemViewType result to be below this count, so fileType must lie
        // in 0..2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's fileType is used directly as the recycling type, so rows only reuse views of
        // the same fileType.
        return getItem(position).fileType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.d("position" + position);
        boolean isVisible = false;
        if (convertView != null) {
            // The flag is true when the recycled row is GONE. Such a row is discarded and a fresh
            // one is inflated.
            isVisible = convertView.getVisibility() == View.GONE;
        }

        if (convertView == null || isVisible) {
            convertView = newView(inflater, position, parent);
            if (convertView == null) {
                // Reached when fileType is neither 0 nor 1, because newView returns null for
                // those.
                throw new IllegalStateException("newView result must not be null.");
            }
        }
        bindView(getItem(position), position, convertView);
        return convertView;
    }
    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        return getItemViewType(position) == 0
                ? inflater.inflate(R.layout.item_fragment_downloading, container, false)
                : getItemViewType(position) == 1 ?
                inflater.inflate(R.layout.item_fragment_downloading_data, container, false) :
                null ;
    }

    @Override
    public void bindView(DownloadApk item, int position, View view) {
        // The cast must match the layout newView inflated for the same fileType.
        if (getItemViewType(position) == 0){
            ItemDownloadingView itemDownloadingView = (ItemDownloadingView)view;
            itemDownloadingView.bindItem(item);
        }else if (getItemViewType(position) == 1){
            ItemDownloadingDataView itemDownloadingView = (ItemDownloadingDataView)view;
            itemDownloadingView.bindItem(item);
        }
    }

    public interface OnItemClickListener<T>{
        void onItemClick(View view, int position, T t);
    }
}
