/*
 * List adapter that shows screenshot thumbnails and reuses row views through a ViewHolder stored
 * in each row's tag. When a row is first inflated, its image width is fixed so that about two and
 * a half thumbnails fit across the screen. Each getView call loads the URL for its position, after
 * getAppUrl repairs a doubled scheme.
 */
package net.telretec.ui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.i.core.utils.DensityUtil;
import com.squareup.picasso.Picasso;

import net.telretec.R;

public class ScreenshotsAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    private String[] images;

    public ScreenshotsAdapter(Context context, String[] images) {
        mContext = context;
        this.images = images;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null array yields an empty list.
        return images != null ? images.length : 0;
    }

    @Override
    public String getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        View view = convertView;
        // Only newly inflated rows get sized; recycled rows keep the width and holder set when
        // they were created.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_screen_shot, null);
            vh = new ViewHolder();
            vh.imageView = (ImageView) view.findViewById(R.id.iv_screen);

            // Width is the screen width less 8 dp, divided by 2.5; with a 1080 px screen and 24 px
            // for 8 dp, (1080 - 24) / 2.5 = 422.4, truncated to 422.
            int imageWidth = (int) ((DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 8.0F)) / 2.5);

            ViewGroup.LayoutParams params = vh.imageView.getLayoutParams();
            params.width = imageWidth;
            vh.imageView.setLayoutParams(params);

            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();

        }

        // Loaded on every call because a recycled row may still hold another position's image.
        Picasso.with(mContext).load(getAppUrl(images[position])).into(vh.imageView);

        return view;
    }

    public String getAppUrl(String url) {
        if (url.startsWith("http:http")) {
            return url.substring(5, url.length());
        }
        return url;
    }

    private class ViewHolder {
        ImageView imageView;
    }
}
