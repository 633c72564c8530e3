/*
 * Shows a grid of function buttons in a RecyclerView, with each cell a GridButtonItemView. setData
 * replaces the backing list and refreshes every cell. onBindViewHolder picks an icon for each
 * item, applies the name, badge, tint and sizing, and attaches a click handler that reports the
 * current adapter position to the listener. The handler is attached only while binding, so the
 * listener has to be set with setOnItemClickListener before cells bind, or those cells get no
 * click until they are bound again.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.FunctionButton;
import net.telretec.util.Constant;
import net.telretec.views.view_parts.GridButtonItemView;

public class AcFucGridRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private List<FunctionButton> dataList = new ArrayList<>();

    public AcFucGridRvAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Returns null for a position at or past the end; a negative position reaches List.get and
     * throws.
     */
    public FunctionButton getItem(int position){
        if(position < dataList.size()){
            return  dataList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return (dataList != null) ? dataList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ButtonViewHolder vh = (ButtonViewHolder) holder;
        // Function id 13 loads its icon from a URL when one is given, then also applies a local
        // icon if its id is positive; every other function uses only the local icon, skipped when
        // the id is -1.
        if(dataList.get(position).getFunctionId() != 13){
            if(dataList.get(position).getIconId() != -1){
                vh.mGridButtonItemView.setIcon(dataList.get(position).getIconId());
            }
        }else{
            if(!TextUtils.isEmpty(dataList.get(position).getIconUrl())){
                vh.mGridButtonItemView.loadIconFromUrl(dataList.get(position).getIconUrl());
            }
            if(dataList.get(position).getIconId() > 0){
                vh.mGridButtonItemView.setIcon(dataList.get(position).getIconId());
            }
        }
        vh.mGridButtonItemView.setName(dataList.get(position).getName());
        // The badge on the icon follows isHaveMessage, so setWishListMessage changes it through a
        // rebind.
        vh.mGridButtonItemView.getIcon().haveMessage(dataList.get(position).isHaveMessage());
        vh.mGridButtonItemView.setIconColorFilter(ContextCompat.getColor(mContext, R.color.lightGreen));


        // item height is a third of the screen width
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Constant.SCREEN_WIDTH/3);
        vh.mGridButtonItemView.setGravity(Gravity.CENTER);
        vh.mGridButtonItemView.setLayoutParams(lp);
        vh.mGridButtonItemView.setNameSize(12);
        vh.mGridButtonItemView.setIconSize(40);

        if(mOnItemClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.click_anim_scale));
                    // getAdapterPosition is read at click time instead of using the bound
                    // position, so the reported index follows the item if it has moved since
                    // binding.
                    mOnItemClickListener.onItemClick(holder.getAdapterPosition(), view, null);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same GridButtonItemView is built for every view type, without a parent, so its
        // layout params are set later in onBindViewHolder.
        GridButtonItemView gridButtonItemView = new GridButtonItemView(mContext);
        ButtonViewHolder vh = new ButtonViewHolder(gridButtonItemView);
        return vh;
    }

    public void setData(List<FunctionButton> list){
        // A null or empty list leaves the current items in place, yet the grid is still refreshed.
        if(list != null && list.size() > 0){
            dataList.clear();
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }
    private class ButtonViewHolder extends RecyclerView.ViewHolder {
        GridButtonItemView mGridButtonItemView;
        ButtonViewHolder(View v) {
            super(v);
            mGridButtonItemView = (GridButtonItemView)v;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Flags the item at index 2 and redraws the grid; the list needs at least three items, or
     * get(2) throws IndexOutOfBoundsException.
     */
    public void setWishListMessage(boolean hasMessage){
        FunctionButton mFunctionButton = dataList.get(2);
        mFunctionButton.setHaveMessage(hasMessage);
        dataList.set(2, mFunctionButton);
        notifyDataSetChanged();
    }
}
