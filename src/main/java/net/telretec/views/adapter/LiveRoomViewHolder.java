package net.telretec.views.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.telretec.R;
import net.telretec.util.NumberUtil;
import net.telretec.util.StringUtil;
import net.telretec.views.widget.RoundImageView;

import sg.bigo.live.sdk.BigoLiveSDK;
import sg.bigo.live.sdk.LiveSdkRoomInfo;

/**
 * Row of one live room: cover, title, host and audience; a tap enters the room as a viewer.
 */
class LiveRoomViewHolder extends RecyclerView.ViewHolder {

    private RoundImageView coverImageView;
    private TextView titleTextView;
    private TextView ownerTextView;
    private TextView audienceTextView;

    LiveRoomViewHolder(View itemView) {
        super(itemView);
        // Views are looked up once per holder and reused on every bind.
        coverImageView = itemView.findViewById(R.id.image_item_live_room_cover);
        titleTextView = itemView.findViewById(R.id.text_item_live_room_title);
        ownerTextView = itemView.findViewById(R.id.text_item_live_room_owner);
        audienceTextView = itemView.findViewById(R.id.text_item_live_room_audience);
    }

    /**
     * Every field and the click listener are set on each bind, so nothing from a recycled row's
     * earlier room remains.
     */
    void update(final LiveSdkRoomInfo room) {
        coverImageView.load(room.getRoomCover());
        titleTextView.setText(StringUtil.NAIfBlank(room.getRoomTitle()));
        ownerTextView.setText(StringUtil.NAIfBlank(room.getRoomOwnerName()));
        audienceTextView.setText(NumberUtil.format(room.getRoomAudienceCount()));
        // Replaced on every bind, so a recycled row enters the room it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the room captured at this bind; room id and owner uid come from the same
                // room.
                BigoLiveSDK.startViewerActivity(v.getContext(), room.getRoomId(), room.getRoomOwnerUid(), null);
            }
        });
    }
}
