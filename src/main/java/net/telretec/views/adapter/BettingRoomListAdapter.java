package net.telretec.views.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.model.BettingNotificationResponse;
import net.telretec.model.WebGameResponse;
import net.telretec.util.DpiUtil;
import net.telretec.util.StringUtil;
import net.telretec.util.ThemeUtil;

/**
 * Betting rooms of the betting channel: the latest notifications come first as one-line text rows,
 * then one row per room. A room is an H5 game, so its row is the web game row and a tap starts it
 * (see WebGameViewHolder).
 */
public class BettingRoomListAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_NOTIFICATION = 0;
    private static final int VIEW_TYPE_ROOM = 1;

    private Context context;
    private Stack<BettingNotificationResponse> notifications = new Stack<>();
    private Stack<WebGameResponse> rooms = new Stack<>();

    public BettingRoomListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Notifications and rooms share one index range, notifications first.
        return notifications.size() + rooms.size();
    }

    /**
     * Positions below the notification count are notifications, later ones rooms; e.g. with 2
     * notifications position 3 is room 1.
     */
    @Override
    public Object getItem(int position) {
        if (position < notifications.size()) {
            return notifications.get(position);
        }
        return rooms.get(position - notifications.size());
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a room's id shifts whenever the number of notifications changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the ListView recycle text rows and room rows apart, which the casts in
        // getView depend on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < notifications.size() ? VIEW_TYPE_NOTIFICATION : VIEW_TYPE_ROOM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == VIEW_TYPE_NOTIFICATION) {
            // The cast holds because only notification rows, built below as bare TextViews, are
            // handed back for this type.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(context);
                // Half the padding vertically: 10dp at the sides, 5dp at top and bottom.
                int padding = DpiUtil.dp2px(context, 10);
                textView.setPadding(padding, padding / 2, padding, padding / 2);
                textView.setSingleLine(true);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                // Resolved from the theme for each new row, so the colour follows the activity's
                // accent.
                textView.setTextColor(ThemeUtil.getColor(context, R.attr.colorAccent));
                textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            }
            textView.setText(StringUtil.NAIfBlank(notifications.get(position).getContent()));
            return textView;
        }

        WebGameViewHolder holder;
        if (convertView == null) {
            // Inflated with the parent but not attached, so the ListView's layout params apply.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_webgame, parent, false);
            holder = new WebGameViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WebGameViewHolder) convertView.getTag();
        }
        // The room index is shifted by the notification count, as in getItem.
        holder.update(context, rooms.get(position - notifications.size()));
        return convertView;
    }

    /**
     * Replaces the rooms; the notifications stay. A null list clears the rooms.
     */
    public void setData(List<WebGameResponse> rooms) {
        this.rooms.clear();
        if (rooms != null) {
            this.rooms.addAll(rooms);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the notifications shown above the rooms. A null list clears them.
     */
    public void setNotificationsData(List<BettingNotificationResponse> notifications) {
        this.notifications.clear();
        if (notifications != null) {
            this.notifications.addAll(notifications);
        }
        notifyDataSetChanged();
    }
}
