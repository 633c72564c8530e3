/*
 * Binds one VideoResponse to a RecyclerView row: title, creation time, play count, and a cover
 * image loaded through Glide. Tapping the row posts a StartBrotherEvent carrying a
 * VideoDetailFragment built from the video's id, and the event's subscriber decides how to open
 * it. The click listener is set anew on each bind, so it refers to the item currently shown.
 */
package net.telretec.views.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.Date;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.VideoDetailFragment;
import net.telretec.model.VideoResponse;
import net.telretec.util.DpiUtil;
import net.telretec.util.StringUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

class VideoViewHolder extends RecyclerView.ViewHolder {

    private ImageView coverImageView;
    private TextView titleTextView;
    private TextView dateTextView;
    private TextView playTextView;

    VideoViewHolder(View itemView) {
        super(itemView);
        coverImageView = itemView.findViewById(R.id.image_item_video_cover);
        titleTextView = itemView.findViewById(R.id.text_item_video_title);
        dateTextView = itemView.findViewById(R.id.text_item_video_date);
        playTextView = itemView.findViewById(R.id.text_item_video_play);
    }

    void update(VideoResponse item) {
        // NAIfBlank substitutes placeholder text when the title is blank.
        titleTextView.setText(StringUtil.NAIfBlank(item.getTitle()));
        // createtime is read as seconds since the epoch and multiplied by 1000 to get
        // milliseconds. For example, 60 becomes 60000 ms, one minute after the epoch.
        // toLocaleString formats the result in the device's default locale and time zone.
        dateTextView.setText(StringUtil.NAIfBlank(new Date(item.getCreatetime() * 1000L).toLocaleString()));
        // Inserts the play count into the format_play_num resource string.
        playTextView.setText(String.format(playTextView.getContext().getString(R.string.format_play_num), item.getPlaynum()));
        // The cover's corners are rounded by 6 dp, converted using the cover view's own context.
        // The image is center-cropped, with a placeholder shown while it loads. The request itself
        // uses the application context.
        Glide.with(AppApplication.getContext())
                .load(UrlUtil.getGlideUrl(item.getCover()))
                .apply(RequestOptions
                        .bitmapTransform(new RoundedCornersTransformation(coverImageView.getContext(), DpiUtil.dp2px(coverImageView.getContext(), 6.0F), 0))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.icon_load_onfail)
                        .centerCrop())
                .into(coverImageView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(VideoDetailFragment.newInstance(item.getId())));
            }
        });
    }
}
