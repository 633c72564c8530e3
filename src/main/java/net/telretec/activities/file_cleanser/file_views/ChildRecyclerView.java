/*
 * Shows a vertical list of files, one ChildSingleView row each, with the file name, a checkbox and
 * a size label in MB or GB. setData replaces the contents after sorting the incoming list largest
 * file first. A checkbox click reports its row position and that row's stored checked flag to the
 * single registered OnCheckClickerListener, which decides what to change.
 */
package net.telretec.activities.file_cleanser.file_views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.telretec.R;
import net.telretec.activities.file_cleanser.AppUtil.ChildFileChecked;

public class ChildRecyclerView extends RelativeLayout {

    private Context mContext;
    /**
     * Public and returned by getDataList, so callers share the list the adapter reads; after
     * setData it holds the same element objects as the list passed in, in the same order.
     */
    public List<ChildFileChecked> dataList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter adapter;
    private OnCheckClickerListener onCheckClickerListener;

    public ChildRecyclerView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        mRecyclerView = new RecyclerView(mContext);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new ViewHolder(new ChildSingleView(mContext, true));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                ViewHolder holder = (ViewHolder) viewHolder;
                holder.childSingleView.getFilename().setText(dataList.get(i).getFile().getName());
                // The checkbox id is set to the row position so the shared click handler can
                // recover which row was clicked through v.getId(); the id is rewritten whenever
                // the view is rebound to another position.
                holder.childSingleView.getCheckBox().setId(i);
                holder.childSingleView.getCheckBox().setChecked(dataList.get(i).isChecked());
                holder.childSingleView.getCheckBox().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the stored flag, not the checkbox's new state; this handler never
                        // writes the flag back to dataList, so it only changes if the listener
                        // changes it.
                        if (onCheckClickerListener != null)
                            onCheckClickerListener.onCheckClick(v.getId(), dataList.get(v.getId()).isChecked());
                    }
                });

                String size = "";
                // Bytes divided by 1048576 (1024 × 1024) give MB, and anything over 1024 MB
                // switches to GB; both are rounded to two decimals by the multiply by 100, round,
                // divide by 100 step. For example 1,610,612,736 bytes is 1536 MB and shows as "1.5
                // GB", while 524,288 bytes shows as "0.5 MB".
                float bytesPerMegabyte = 1048576;
                float num = dataList.get(i).getFile().length() / bytesPerMegabyte;
                if (num > 1024) {
                    float gbSize = num / 1024;
                    float rounded = Math.round(gbSize * 100f) / 100f;
                    size = rounded + " GB";
                } else {
                    float rounded = Math.round(num * 100f) / 100f;
                    size = rounded + " MB";
                }
                holder.childSingleView.getRetype().setText(size);
            }

            class ViewHolder extends RecyclerView.ViewHolder {
                private ChildSingleView childSingleView;

                public ViewHolder(View itemView) {
                    super(itemView);
                    childSingleView = (ChildSingleView) itemView;
                }
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

        };
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRecyclerView.setLayoutParams(params);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greyWindowBackground));
        addView(mRecyclerView);
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setData(List<ChildFileChecked> list) {
        dataList.clear();
        if (list != null) {
            // The caller's list is sorted in place, so it and dataList end up in the same order
            // and a row position indexes both alike; a null list leaves the view empty.
            Collections.sort(list, new SizeComparator());
            dataList.addAll(list);
        }
        Log.e("setData", "list size *** " + dataList.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除数据
     *
     * @param list
     * @param position
     */
    public void removeData(List<ChildFileChecked> list, int position) {
        // Removes the element from the list passed in (an out-of-range position throws), then
        // rebinds every row from dataList.
        list.remove(position);
        adapter.notifyDataSetChanged();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    class SizeComparator implements Comparator<ChildFileChecked> {

        @Override
        public int compare(ChildFileChecked b1, ChildFileChecked b2) {
            // Orders by file length descending, so the largest file comes first; equal lengths
            // compare as 0 and keep their relative order because Collections.sort is stable.
            return b1.getFile().length() > b2.getFile().length() ? -1 :
                    (b1.getFile().length() == b2.getFile().length() ? 0 : 1);
        }
    }

    public List<ChildFileChecked> getDataList() {
        return dataList;
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    public void addOnCheckClickerListener(OnCheckClickerListener onCheckClickerListener) {
        this.onCheckClickerListener = onCheckClickerListener;
    }

    public interface OnCheckClickerListener {
        void onCheckClick(int position, boolean checked);
    }

}
