/*
 * Lists settings-style function rows that the constructor builds from three parallel static lists
 * of names, icons and function ids, matched by index. Rows 1 and 5 use a second view type that
 * adds a line of text: fixed text for row 1 and the installed version name for row 5. Other rows
 * only show their FunctionButton. Clicks pass the row's bound position, carried in the view id, to
 * the listener, which must be set before rows bind. changeVipText renames the first row, and
 * because the name list is static, it also changes the name that later instances start with.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.telretec.R;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.FunctionButton;
import net.telretec.views.view_parts.SettingListItemView;

public class AcFucListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    private final int itemWithTextType = 0;
    private final int itemType = 1;

    private OnItemClickListener mOnItemClickListener;
    /**
     * Static and shared by every instance. The three lists must keep the same length and order,
     * because the constructor reads entry i of each to build row i.
     */
    private static List<Integer> fucNameList = new ArrayList<>(Arrays.asList(R.string.become_vip,
            R.string.official_website, R.string.feedback, R.string.acm_settings, R.string.setting_share, R.string.setting_version));
    private static List<Integer> iconList = new ArrayList<>(Arrays.asList(
            R.drawable.ic_vip,
            R.drawable.ic_official_website, R.drawable.ic_setting_feedback, R.drawable.ic_setting_app_settings,
            R.drawable.ic_setting_share, R.drawable.ic_setting_info));
    /**
     * Function ids per row, in the same order as the names and icons.
     */
    private static List<Integer> functions = new ArrayList<>(Arrays.asList(
            24, 15, 16, 17, 18, 20));

    private List<FunctionButton> dataList = new ArrayList<>();

    public AcFucListAdapter(Context context) {
        this.mContext = context;
        // dataList is created fresh for each instance, so this check always passes and each
        // instance starts with one row per name.
        if(dataList.size() == 0){
            for(int i=0;i<fucNameList.size();i++){
                dataList.add(new FunctionButton(mContext.getString(fucNameList.get(i)), iconList.get(i), functions.get(i)));
            }
        }
    }

    private void setData(List<FunctionButton> list){
        if(list != null && list.size() > 0){
            dataList.clear();
            dataList.addAll(list);
        }
    }

    public void changeVipText(int resId){
        // Changing the static list means instances created later also start with this text on row
        // 0.
        fucNameList.set(0, resId);
        if(dataList != null && dataList.size() > 0 && dataList.get(0) != null){
            dataList.get(0).setName(mContext.getString(resId));
            notifyDataSetChanged();
        }
    }

    public FunctionButton getItem(int position){
        if(position < dataList.size()){
            return  dataList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
    @Override
    public int getItemViewType(int position) {
        // the website and version rows show extra text
        if(position == 1 || position == 5){
            return itemWithTextType;
        }
        return itemType;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        switch (getItemViewType(position)){
            case itemType:
                ButtonViewHolder vh = (ButtonViewHolder) holder;
                vh.mSettingListItemView.update(dataList.get(position));
                // The id holds the bound position, and the click handler passes view.getId() to
                // the listener as the row index.
                holder.itemView.setId(position);
                if(mOnItemClickListener != null){
                    vh.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.click_anim_scale));
                            mOnItemClickListener.onItemClick(view.getId(), view, null);
                        }
                    });
                }
                break;
            case itemWithTextType:
                ButtonViewWithTextHolder vht = (ButtonViewWithTextHolder) holder;
                // Row 5 reads versionName from the package manager; if the package is not found,
                // the text stays empty.
                if(position == 5){
                    String versionName="";
                    try {
                        versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    vht.mSettingListItemView.updateVersionView(dataList.get(position), versionName);
                }
                // Both extra-text rows bind through updateVersionView, with row 1 passing fixed
                // text in place of a version.
                if(position == 1){
                    vht.mSettingListItemView.updateVersionView(dataList.get(position),"ACMarket.net");
                }
                vht.itemView.setId(position);
                if(mOnItemClickListener != null){
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.click_anim_scale));
                            mOnItemClickListener.onItemClick(view.getId(), view, null);
                        }
                    });
                }
                break;
        }



    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Both types use the same SettingListItemView class; the type only picks the holder class,
        // which the casts in onBindViewHolder depend on.
        if(viewType == itemWithTextType){
            SettingListItemView mSettingListItemView = new SettingListItemView(mContext);
            vh = new ButtonViewWithTextHolder(mSettingListItemView);
        }else{
            SettingListItemView mSettingListItemView = new SettingListItemView(mContext);
            vh = new ButtonViewHolder(mSettingListItemView);
        }
        return vh;
    }

    private class ButtonViewHolder extends RecyclerView.ViewHolder {
        SettingListItemView mSettingListItemView;
        ButtonViewHolder(View v) {
            super(v);
            mSettingListItemView = (SettingListItemView)v;
        }
    }
    private class ButtonViewWithTextHolder extends RecyclerView.ViewHolder {
        SettingListItemView mSettingListItemView;
        ButtonViewWithTextHolder(View v) {
            super(v);
            mSettingListItemView = (SettingListItemView)v;
        }
    }

    private class VipViewHolder extends RecyclerView.ViewHolder {
        SettingListItemView mSettingListItemView;
        VipViewHolder(View v) {
            super(v);
            mSettingListItemView = (SettingListItemView)v;
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Sets the message flag on row 2, the feedback row in the default list, and redraws all rows;
     * with fewer than three rows, get(2) throws.
     */
    public void setWishListMessage(boolean hasMessage){
        FunctionButton mFunctionButton = dataList.get(2);
        mFunctionButton.setHaveMessage(hasMessage);
        dataList.set(2,mFunctionButton);
        notifyDataSetChanged();
    }
}
