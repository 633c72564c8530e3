package net.telretec.activities.virus_total.virus_view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.activities.virus_total.virus_util.InstalledAppInfo;
import net.telretec.util.DpiUtil;

/**
 * Lists the downloaded apps as VirusSectionView cards, each followed by a check button that reports
 * its row position to the OnCheckClickerListener.
 */
public class VirusRecyclerView extends RelativeLayout {

    private Context mContext;
    private List<InstalledAppInfo> dataList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter adapter;
    private OnCheckClickerListener onCheckClickerListener;

    public VirusRecyclerView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // These are LinearLayout params, so the MATCH_PARENT sizes apply as given only when the
        // parent is a LinearLayout.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecyclerView = new RecyclerView(mContext);
        // A raw Adapter with its own ViewHolder type, so onBindViewHolder has to cast the holder
        // it receives.
        adapter = new RecyclerView.Adapter() {
            @Override
            public int getItemCount() {
                return dataList.size();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                // There is only one view type, so every row is built the same way and the type
                // argument i is never read.
                LinearLayout row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // The card keeps its own 5dp margins and takes the width the button leaves.
                VirusSectionView sectionView = new VirusSectionView(mContext);
                // The 5dp base is converted once and reused. At density 2 it is 10px, so the card
                // gets 10px on each side and the button 10px with 20px on the right.
                int eps = DpiUtil.dp2px(mContext, 5);
                LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                sectionParams.setMargins(eps, eps, eps, eps);
                sectionView.setLayoutParams(sectionParams);
                row.addView(sectionView);

                TextView check = new TextView(mContext);
                LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only the right margin is doubled, to 10dp.
                checkParams.setMargins(eps, eps, eps * 2, eps);
                check.setLayoutParams(checkParams);
                int padding = DpiUtil.dp2px(mContext, 10);
                // The padding is 20dp left and right and 10dp top and bottom.
                check.setPadding(padding * 2, padding, padding * 2, padding);
                check.setText(mContext.getString(R.string.Check));
                // The size is in sp, so the label follows the user's font scale.
                check.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                check.setTextColor(ContextCompat.getColor(mContext, R.color.pureWhite));
                check.setBackgroundColor(ContextCompat.getColor(mContext, R.color.buttonGreen));
                check.setGravity(Gravity.CENTER);
                row.addView(check);
                return new ViewHolder(row, sectionView, check);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                // onCreateViewHolder only ever returns this ViewHolder, so the cast holds.
                final ViewHolder holder = (ViewHolder) viewHolder;
                holder.sectionView.updateItem(dataList.get(i));
                // The listener is set again on every bind and replaces the one left from the row's
                // previous item.
                holder.check.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it matches the row shown now.
                        int position = holder.getAdapterPosition();
                        // NO_POSITION is returned while the item is removed or the data is changed
                        // before the next layout; such clicks, and clicks with no listener set,
                        // are dropped.
                        if (position != RecyclerView.NO_POSITION && onCheckClickerListener != null)
                            onCheckClickerListener.onCheckClick(position);
                    }
                });
            }

            // Keeps the card and the button so that binding needs no view lookups.
            class ViewHolder extends RecyclerView.ViewHolder {
                private VirusSectionView sectionView;
                private TextView check;

                public ViewHolder(View itemView, VirusSectionView sectionView, TextView check) {
                    super(itemView);
                    this.sectionView = sectionView;
                    this.check = check;
                }
            }
        };
        // Vertical list, one row per entry of dataList.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRecyclerView.setLayoutParams(params);
        mRecyclerView.setAdapter(adapter);
        addView(mRecyclerView);
    }

    /**
     * Row positions index this list in the order given, as VirusMainFragment expects.
     */
    public void setData(List<InstalledAppInfo> list) {
        // dataList is this view's own list. Later changes to the caller's list do not show until
        // the next setData, and null or an empty list empties the view.
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        // Redraws the whole list, with no per-item animations.
        adapter.notifyDataSetChanged();
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null stops the
     * reports.
     */
    public void addOnCheckClickerListener(OnCheckClickerListener onCheckClickerListener) {
        this.onCheckClickerListener = onCheckClickerListener;
    }

    public interface OnCheckClickerListener {
        /**
         * position indexes the list last passed to setData.
         */
        void onCheckClick(int position);
    }
}
