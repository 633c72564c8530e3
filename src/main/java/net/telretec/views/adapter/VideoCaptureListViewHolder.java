/*
 * Holds the cover ImageView of one video capture row and loads an image URL into it with Glide.
 * The constructor stores the holder as the row view's tag, so the adapter can recover it when the
 * row is recycled.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

class VideoCaptureListViewHolder {

    private ImageView coverImageView;
    private final View convertView;

    VideoCaptureListViewHolder(View convertView) {
        this.convertView = convertView;
        coverImageView = convertView.findViewById(R.id.image_item_video_capture);
        // getView casts this tag back to VideoCaptureListViewHolder for reused rows.
        convertView.setTag(this);
    }

    View getConvertView() {
        return convertView;
    }

    void update(Context context, String video) {
        // Corners are rounded by 6 dp converted to pixels. The placeholder shows while the image
        // loads, and centerCrop fills the view. The request uses the application context rather
        // than the passed one.
        Glide.with(AppApplication.getContext())
                .load(UrlUtil.getGlideUrl(video))
                .apply(RequestOptions
                        .bitmapTransform(new RoundedCornersTransformation(context, DpiUtil.dp2px(context, 6.0F), 0))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.icon_load_onfail)
                        .centerCrop())
                .into(coverImageView);
    }
}
