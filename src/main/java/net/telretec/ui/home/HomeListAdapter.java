/*
 * ListView adapter for the home screen that mixes row kinds chosen by ItemHomeWrap.type: 0 header,
 * 1 banner, 2 section, 3 single app and 4 title. getView reuses a recycled row unless it is
 * hidden. newView inflates the layout for the position's type, and bindView casts the row to its
 * view class and passes it the matching part of the wrap.
 */
package net.telretec.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.i.core.ui.BindAdapter;
import com.i.core.utils.LogUtil;

import net.telretec.R;
import net.telretec.ui.category.item.ItemAppView;
import net.telretec.ui.home.item.ItemHomeViewBanner;
import net.telretec.ui.home.item.ItemHomeViewSection;
import net.telretec.ui.home.item.ItemHomeViewTitle;
import net.telretec.ui.home.item.ItemHomeWrap;

public class HomeListAdapter extends BindAdapter<ItemHomeWrap> {
	public static final int TYPE_DECORATE_TEXT_LINE = -1;

	public HomeListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires every getItemViewType result to lie between 0 and this count minus
		// one, so item types must stay within 0 to 4.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		ItemHomeWrap message = getItem(position);
		return message.type;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		LogUtil.d("position" + position);

		// A recycled row that was set to GONE is dropped and a fresh one is inflated, so a hidden
		// row never shows up hidden at another position.
		if (convertView != null && convertView.getVisibility() == View.GONE) {
			convertView = null;
		}
		if (convertView == null) {
			convertView = newView(inflater, position, container);
			if (convertView == null) {
				throw new IllegalStateException(
						"newView result must not be null.");
			}
		}

		// Binding runs for both new and reused rows, so bindView must overwrite everything a row
		// displays.
		bindView(getItem(position), position, convertView);
		return convertView;
	}

	@Override
	public View newView(LayoutInflater inflater, int position, ViewGroup parent) {
		View view;
		// Each type has its own layout; 2 and any value not listed get the section layout.
		if (getItemViewType(position) == 0) {
			view = inflater.inflate(R.layout.item_home_view_header, parent,
					false);
		} else if (getItemViewType(position) == 1) {
			view = inflater.inflate(R.layout.item_home_view_banner, parent,
					false);
		} else if (getItemViewType(position) == 3) {
			view = inflater.inflate(R.layout.item_app_view, parent, false);
		} else if (getItemViewType(position) == 4) {
			view = inflater.inflate(R.layout.item_home_view_title, parent,
					false);
		} else {
			view = inflater.inflate(R.layout.item_home_view_section, parent,
					false);
		}
		return view;
	}

	@Override
	public void bindView(ItemHomeWrap itemSection, int position, View view) {

		// Header rows of type 0 are inflated but receive no data. Each other type casts the row to
		// the view class that newView's layout produced for it.
		if (getItemViewType(position) == 1) {
			ItemHomeViewBanner v = (ItemHomeViewBanner) view;
			v.bindItem(itemSection);
		} else if (getItemViewType(position) == 2) {
			((ItemHomeViewSection) view).bindItem(itemSection.section);
		} else if (getItemViewType(position) == 3) {

			((ItemAppView) view).bindItem(itemSection.app);
		} else if (getItemViewType(position) == 4) {
			((ItemHomeViewTitle) view).bindItem(itemSection.title);
		}
	}
}
