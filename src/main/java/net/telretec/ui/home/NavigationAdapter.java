/*
 * Adapter for the navigation drawer list. The constructor fills menuList with nine fixed entries:
 * home, manager, settings, an entry made with no arguments, feedback, translate, Twitter, share,
 * and an info row showing the app name and version. addMenus rebuilds those nine, appends another
 * no-argument entry, then adds one entry per displayed MenuSetting. getView picks a layout from
 * each item's type: 0 is an icon row held by ViewHolder, 1 a subheader TextView and 2 a separator.
 * updateView adds a "New" badge to an existing icon row.
 */
package net.telretec.ui.home;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.i.api.model.MenuSetting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.telretec.R;
import net.telretec.model.LeftMenuItem;
import net.telretec.ui.view.badge.BadgeView;
import net.telretec.utils.Util;

public class NavigationAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Drawer icon size in pixels, read once from the drawer_icon_size dimension.
     */
    private final int mIconSize;

    private List<LeftMenuItem> menuList;

    public NavigationAdapter(Context context) {
        mContext = context;
        menuList = new ArrayList<LeftMenuItem>(Arrays.asList(new LeftMenuItem[]{new LeftMenuItem(R.drawable.ic_menu_home,
                mContext.getString(R.string.menu_home)),
                new LeftMenuItem(R.drawable.ic_menu_download, mContext.getString(R.string.menu_manager)),
                new LeftMenuItem(R.drawable.ic_menu_setting, mContext.getString(R.string.menu_settings)),
                new LeftMenuItem(),
                new LeftMenuItem(R.drawable.ic_feed_back, mContext.getString(R.string.menu_feedback), "https://store.example/feedback/"),
                new LeftMenuItem(R.drawable.ic_menu_translate, mContext.getString(R.string.help_to_translate), "https://store.example/translate/"),
                new LeftMenuItem(R.drawable.ic_menu_twitter, mContext.getString(R.string.follow_our_Twitter_menu), "https://twitter.com/example_store"),
                new LeftMenuItem(R.drawable.ic_menu_share, mContext.getString(R.string.menu_share)),
                new LeftMenuItem(R.drawable.ic_menu_info, mContext.getString(R.string.app_name) + " " + Util.getAppVersionName()),
        }));
        mIconSize = context.getResources().getDimensionPixelSize(R.dimen.drawer_icon_size);
    }

    public void addMenus(List<MenuSetting> setting) {
        // The old list is emptied and then replaced, so the result does not depend on earlier
        // calls. Nothing is notified here, so the caller has to call notifyDataSetChanged.
        menuList.clear();
        menuList = new ArrayList<LeftMenuItem>(Arrays.asList(new LeftMenuItem[]{new LeftMenuItem(R.drawable.ic_menu_home,
                mContext.getString(R.string.menu_home)),
                new LeftMenuItem(R.drawable.ic_menu_download, mContext.getString(R.string.menu_manager)),
                new LeftMenuItem(R.drawable.ic_menu_setting, mContext.getString(R.string.menu_settings)),
                new LeftMenuItem(),
                new LeftMenuItem(R.drawable.ic_feed_back, mContext.getString(R.string.menu_feedback), "https://store.example/feedback/"),
                new LeftMenuItem(R.drawable.ic_menu_translate, mContext.getString(R.string.help_to_translate), "https://store.example/translate/"),
                new LeftMenuItem(R.drawable.ic_menu_twitter, mContext.getString(R.string.follow_our_Twitter_menu), "https://twitter.com/example_store"),
                new LeftMenuItem(R.drawable.ic_menu_share, mContext.getString(R.string.menu_share)),
                new LeftMenuItem(R.drawable.ic_menu_info, mContext.getString(R.string.app_name) + " " + Util.getAppVersionName()),
        }));
        // An extra no-argument entry is placed between the fixed items and the MenuSetting items.
        LeftMenuItem nullItem = new LeftMenuItem();
        menuList.add(nullItem);
        // A null setting list throws here, after menuList has already been rebuilt.
        for (MenuSetting menuSetting : setting) {
            // Settings with display turned off are skipped. Each shown setting becomes a row with
            // the ic_menu_info_1 icon, its title and its URL. Example: three settings flagged
            // true, false and true give 9 + 1 + 2 = 12 rows.
            if (menuSetting.isDisplay()) {
                LeftMenuItem leftMenuItem = new LeftMenuItem(R.drawable.ic_menu_info_1, menuSetting.getTitle(), menuSetting.getUrl());
                menuList.add(leftMenuItem);
            }
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, although the constructor always sets one.
        return menuList != null ? menuList.size() : 0;
    }

    @Override
    public LeftMenuItem getItem(int position) {
        return menuList != null ? menuList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when addMenus reorders or adds rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeftMenuItem item = menuList.get(position);
        // The type picks both the layout and how a recycled view is read. ListView only passes
        // back a convertView of the same type, which keeps the tag cast in case 0 and the TextView
        // cast in case 1 valid.
        switch (item.type) {
            case 0:
                ViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_navigation_view, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Fetches the same entry as item above, through getItem.
                LeftMenuItem menuItem = getItem(position);
                holder.tvName.setText(menuItem.name);
                // The drawable is loaded only to check it; the ImageView then loads the same
                // resource again by id.
                Drawable drawable = mContext.getResources().getDrawable(item.icon);
                if (drawable != null) {
                    holder.iconView.setImageResource(item.icon);
                } else {
                    holder.iconView.setImageDrawable(null);
                }
                break;
            case 1:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_navigation_subheader, parent, false);
                }
                // The root of the subheader layout must be a TextView for this cast.
                TextView subHeader = (TextView) convertView;
                subHeader.setText(item.name);
                break;
            case 2:
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_navigation_separator, parent, false);
                }
                // Separator rows have nothing to bind.
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct LeftMenuItem types handled in getView, 0 to 2, for
        // ListView recycling to work.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return menuList.get(position).type;
    }

    public void setIconColor(Drawable icon) {
        // Tints the given drawable with the theme's secondary text color using MULTIPLY. If the
        // theme cannot resolve the attribute, the drawable is left unchanged.
        int textColorId = android.R.attr.textColorSecondary;
        TypedValue typedValue = new TypedValue();
        if (mContext.getTheme().resolveAttribute(textColorId, typedValue, true)) {
            // With resolveRefs set to true, the color is read through the resource id that the
            // attribute points to.
            int color = mContext.getResources().getColor(typedValue.resourceId);
            icon.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    public void updateView(View v) {
        if (v != null) {
            // v must be a row built for type 0, because only those rows carry a ViewHolder tag.
            ViewHolder viewHolder = (ViewHolder) v.getTag();
            // A new BadgeView is created on every call and attached to the row's label, so calling
            // it again adds another badge.
            BadgeView mBadgeView = new BadgeView(mContext, viewHolder.tvName);
            mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            mBadgeView.setText("New");
            mBadgeView.show();
        }
    }

    public class ViewHolder {
        @Bind(R.id.tv_menu_item)
        TextView tvName;
        @Bind(R.id.icon)
        ImageView iconView;

        public ViewHolder(View itemView) {
            // Fills tvName and iconView from the row, so a holder is usable as soon as it is
            // constructed.
            ButterKnife.bind(this, itemView);
        }
    }
}
