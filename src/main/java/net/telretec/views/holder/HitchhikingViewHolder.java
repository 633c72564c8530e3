/*
 * Shows one recommended app as a selectable tile with its name, download total, icon and a
 * checkmark. Selection is stored on the RecommendedAppData itself, not in the holder. Tapping the
 * check area flips the flag and makes the adapter rebind all rows, so update redraws the checkmark
 * from the model each time.
 */
package net.telretec.views.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;

import net.telretec.R;
import net.telretec.model.RecommendedAppData;
import net.telretec.util.StringUtil;
import net.telretec.views.widget.RoundImageView;

public class HitchhikingViewHolder extends RecyclerView.ViewHolder {

    private TextView nameTextView;
    private TextView sizeTextView;
    private View checkView;
    private View checkedView;
    private RoundImageView iconImageView;

    /**
     * Private, so create is the only way to build a holder with the expected layout.
     */
    private HitchhikingViewHolder(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.text_item_jiugongge_app_name);
        sizeTextView = itemView.findViewById(R.id.text_item_jiugongge_app_size);
        checkView = itemView.findViewById(R.id.layout_item_jiugongge_app_check);
        checkedView = itemView.findViewById(R.id.image_item_jiugongge_app_checked);
        iconImageView = itemView.findViewById(R.id.image_item_jiugongge_app_icon);
    }

    public static HitchhikingViewHolder create(ViewGroup viewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.item_binding_app, viewGroup, false);
        return new HitchhikingViewHolder(view);
    }

    static void toggleSelected(RecommendedAppData recommendedAppData,
                               RecyclerView.Adapter adapter,
                               View view) {
        // Flips the model's flag; notifyDataSetChanged then makes update redraw the checkmark
        // visibility for every row.
        recommendedAppData.setSelected(!recommendedAppData.isSelected());
        adapter.notifyDataSetChanged();
    }

    public void update(final RecommendedAppData recommendedAppData, RecyclerView.Adapter adapter) {
        nameTextView.setText(StringUtil.NAIfBlank(recommendedAppData.getName()));
        // The pattern groups thousands with no decimals, e.g. 1234567 becomes "1,234,567".
        sizeTextView.setText(new DecimalFormat("#,###").format(recommendedAppData.getTotaldl()));
        // Reassigned on each bind so the listener toggles the item currently shown by this
        // recycled holder.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelected(recommendedAppData, adapter, v);
            }
        });
        // GONE removes the checkmark from layout entirely when the app is not selected.
        checkedView.setVisibility(recommendedAppData.isSelected() ? View.VISIBLE : View.GONE);
        iconImageView.load(recommendedAppData.getIcon());
    }
}
