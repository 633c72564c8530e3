/*
 * Keeps the views of one recommended-video row and binds a cover image URL into it with Glide. The
 * constructor tags the row view with this holder, so the adapter can find it again when the row is
 * reused.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

class VideoRecommendedListViewHolder {

    private ImageView coverImageView;
    private TextView titleTextView;
    private TextView producerTextView;
    private TextView dateTextView;
    private final View convertView;

    VideoRecommendedListViewHolder(View convertView) {
        this.convertView = convertView;
        coverImageView = convertView.findViewById(R.id.image_item_video_recommended_cover);
        titleTextView = convertView.findViewById(R.id.text_item_video_recommended_title);
        producerTextView = convertView.findViewById(R.id.text_item_video_recommended_producer);
        dateTextView = convertView.findViewById(R.id.text_item_video_recommended_date);
        // Setting the tag here is what lets getView cast view.getTag() back to this type.
        convertView.setTag(this);
    }

    View getConvertView() {
        return convertView;
    }

    /**
     * Only the top corners are rounded, by 6 dp in pixels, which leaves the bottom edge square.
     * The placeholder shows until the image loads, and centerCrop fills the view. The request uses
     * the application context, so it follows the application lifecycle.
     */
    void update(Context context, String cover) {
        Glide.with(AppApplication.getContext())
                .load(UrlUtil.getGlideUrl(cover))
                .apply(RequestOptions
                        .bitmapTransform(new RoundedCornersTransformation(context, DpiUtil.dp2px(context, 6.0F), 0, RoundedCornersTransformation.CornerType.TOP))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.icon_load_onfail)
                        .centerCrop())
                .into(coverImageView);
    }
}
