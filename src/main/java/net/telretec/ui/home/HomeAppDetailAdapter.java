/*
 * Adapter for a list of AppDetailInfo objects. Every row inflates item_home_apps_detail, and each
 * item is handed to that row's ItemHomeAppView to display.
 */
package net.telretec.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.i.api.model.AppDetailInfo;
import com.i.core.ui.BindAdapter;

import java.util.List;

import net.telretec.R;
import net.telretec.ui.home.item.ItemHomeAppView;

public class HomeAppDetailAdapter extends BindAdapter<AppDetailInfo> {

	public HomeAppDetailAdapter(Context context) {
		super(context);
	}

	public HomeAppDetailAdapter(Context context, List<AppDetailInfo> items) {
		super(context, items);
	}

	@Override
	public View newView(LayoutInflater inflater, int position,
			ViewGroup container) {
		// The row is inflated without attaching it to the container, so the list can place it
		// itself.
		View view = inflater.inflate(R.layout.item_home_apps_detail, container, false);
		return view;
	}

	@Override
	public void bindView(AppDetailInfo item, int position, View view) {
		// The root of item_home_apps_detail must be an ItemHomeAppView; any other root makes this
		// cast throw ClassCastException.
		ItemHomeAppView itemHomeAppView = ((ItemHomeAppView) view);
		itemHomeAppView.bindItem(item);
	}

}
