/*
 * Offers a fixed set of charge amounts as selectable rows and reports the focused amount to an
 * OnValueChangeListener. The amounts come from the values array, not from ArrayAdapter storage,
 * because getCount and getItem read that array directly. The constructor reports the starting
 * amount at once, and each tap on a different row moves the focus, redraws the rows and reports
 * the new amount. getView styles the focused row with the focus background and white text, and the
 * other rows with the normal background and blue text.
 */
package com.cytevia.cttapi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytevia.cttapi.R;

public class PtbChargeAdapter extends ArrayAdapter<Float> {

    private OnValueChangeListener onValueChangeListener;

    public interface OnValueChangeListener {
        void onValueChanged(float newValue);
    }

    static class ViewHolder {
        private View rootView, bgNormalView, bgOnFocusView;
        private TextView valueTextView, unitTextView;
    }

    /**
     * Text colour for rows that are not focused; focused rows use white.
     */
    private int colorTextNormal = Color.rgb(25, 177, 234);
    private int colorTextOnFocus = Color.WHITE;

    private Float[] values = new Float[]{1.0f, 2.0f, 5.0f, 10.0f, 50.0f, 100.0f};
    /**
     * Index into values; starting at 0 makes the first reported amount 1.0.
     */
    private int focus = 0;

    public PtbChargeAdapter(Context context, OnValueChangeListener onValueChangeListener) {
        super(context, R.layout.mch_item_ptb_charge);
        this.onValueChangeListener = onValueChangeListener;
        // Gives the listener the starting amount before any tap, so the caller need not read
        // getFocusValue itself.
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChanged(getFocusValue());
        }
    }

    @Override
    public int getCount() {
        return values.length;
    }

    public float getFocusValue() {
        return values[focus];
    }

    @Override
    public Float getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so there is one view type.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Float value = getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating with parent and false applies the parent's layout params without adding
            // the view to the parent yet.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.mch_item_ptb_charge, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rootView = convertView.findViewById(R.id.view_item_ptb_charge);
            viewHolder.bgNormalView = convertView.findViewById(R.id.view_item_ptb_charge_bg_normal);
            viewHolder.bgOnFocusView = convertView.findViewById(R.id.view_item_ptb_charge_bg_focus);
            viewHolder.valueTextView = (TextView) convertView.findViewById(R.id.text_item_ptb_charge_value);
            viewHolder.unitTextView = (TextView) convertView.findViewById(R.id.text_item_ptb_charge_unit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        boolean onFocus = focus == position;
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already focused neither redraws nor reports anything.
                if (focus == position) {
                    return;
                }
                focus = position;
                // Redraws all rows so the previously focused row loses its highlight.
                notifyDataSetChanged();
                if (onValueChangeListener != null) {
                    onValueChangeListener.onValueChanged(getFocusValue());
                }
            }
        });
        // The two backgrounds are swapped, so exactly one of them is visible per row.
        viewHolder.bgNormalView.setVisibility(onFocus ? View.GONE : View.VISIBLE);
        viewHolder.bgOnFocusView.setVisibility(onFocus ? View.VISIBLE : View.GONE);
        viewHolder.valueTextView.setTextColor(onFocus ? colorTextOnFocus : colorTextNormal);
        viewHolder.unitTextView.setTextColor(onFocus ? colorTextOnFocus : colorTextNormal);
        // Float.toString yields text such as "5.0" for 5.0f.
        viewHolder.valueTextView.setText(value.toString());
        return convertView;
    }
}
