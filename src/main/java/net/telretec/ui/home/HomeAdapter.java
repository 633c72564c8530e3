/*
 * RecyclerView adapter for the home screen, fed a list of ItemHomeWrap entries through
 * setSectionList. The entry type at each position picks the layout: 0 is the header, 1 the banner,
 * and any other value the section. Each holder remembers that type so that bindItem can cast the
 * inflated root to the matching view class. setSectionList keeps the caller's list by reference
 * and does not notify, so the caller has to call notifyDataSetChanged afterwards.
 */
package net.telretec.ui.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.telretec.R;
import net.telretec.ui.home.item.ItemHomeViewBanner;
import net.telretec.ui.home.item.ItemHomeViewSection;
import net.telretec.ui.home.item.ItemHomeWrap;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<ItemHomeWrap> sectionList;

    public HomeAdapter(Context context) {
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Only 0 and 1 have their own layouts; 2 and any other value fall through to the section
        // layout.
        if (viewType == 0){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_view_header, parent, false);
            viewHolder = new AppViewHolder(view, viewType);
        } else if (viewType == 1){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_view_banner, parent, false);
            viewHolder = new AppViewHolder(view, viewType);
        } else{
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_view_section, parent, false);
            viewHolder = new AppViewHolder(view, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        appViewHolder.bindItem(getItem(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is shown before setSectionList is called.
        return sectionList == null ? 0 : sectionList.size();
    }

    public ItemHomeWrap getItem(int position) {
        // Returns null for a null or empty list. Otherwise ArrayList.get throws for a position
        // outside the list.
        return sectionList == null || sectionList.size() <= 0 ? null : sectionList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks only for positions below getItemCount, so getItem is non-null here
        // whenever the list is non-empty.
        return getItem(position).type;
    }

    /**
     * Stores the view type given at creation, because bindItem needs it to know which view class
     * itemView really is.
     */
    private class AppViewHolder extends RecyclerView.ViewHolder {
        int type;
        public AppViewHolder(View itemView,int viewType) {
            super(itemView);
            this.type = viewType;
        }

        public void bindItem(ItemHomeWrap itemSection) {
            // Type 0 header rows receive no data. Banners get the whole wrap, and sections get
            // only its section field.
            if (type == 1) {
                ((ItemHomeViewBanner) itemView).bindItem(itemSection);
            }else if (type == 2){
                ((ItemHomeViewSection) itemView).bindItem(itemSection.section);
            }
        }
    }

    public void setSectionList(ArrayList<ItemHomeWrap> sectionList) {
        this.sectionList = sectionList;
    }
}
