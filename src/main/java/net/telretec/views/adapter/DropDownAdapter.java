/*
 * Supplies the rows of a string list to a BaseAdapter host, drawing each as a BorderTextView with
 * white 20-size text on Constant.CURRENT_THEME_COLOR. getView builds a new view on every call and
 * never uses the recycled view passed in, so each row reflects the theme colour at the moment it
 * is drawn.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.views.view_parts.BorderTextView;

public class DropDownAdapter extends BaseAdapter {
    private List<String> dataList = new ArrayList<>();
    private Context mContext;

    public DropDownAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView holder = new BorderTextView(mContext, Constant.CURRENT_THEME_COLOR);
        holder.setText(dataList.get(i));
        holder.setBackgroundColor(Constant.CURRENT_THEME_COLOR);
        holder.setTextColor(Color.WHITE);
        holder.setTextSize(20);
        // The padding is 5 dp on the left, 8 dp on top and bottom and 0 on the right, each
        // converted to pixels by DpiUtil.
        holder.setPadding(DpiUtil.dp2px(mContext, 5), DpiUtil.dp2px(mContext, 8), 0, DpiUtil.dp2px(mContext, 8));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.setLayoutParams(layoutParams);
        return holder;
    }

    /**
     * This does not notify the host, so the caller must trigger a refresh or the shown rows stay
     * stale.
     */
    public void setData(List<String> data) {
        dataList.clear();
        dataList.addAll(data);
    }

}
