/*
 * Lists SearchHistory entries. Each row is inflated from item_search_history and filled by casting
 * it to ItemViewSearchHistory and calling its bindItem. The layout's root must be that view type,
 * or the cast fails when the row is bound.
 */
package net.telretec.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.i.core.ui.BindAdapter;

import java.util.List;

import net.telretec.R;

public class AdapterSearchHistory extends BindAdapter<SearchHistory> {

    public AdapterSearchHistory(Context context) {
        super(context);
    }

    public AdapterSearchHistory(Context context, List<SearchHistory> items) {
        super(context, items);
    }

    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        // Passing false for attachToRoot applies the parent's layout params without adding the
        // row, which the list does itself.
        return inflater.inflate(R.layout.item_search_history, container, false);
    }

    @Override
    public void bindView(SearchHistory item, int position, View view) {
        ((ItemViewSearchHistory)view).bindItem(item);
    }
}
