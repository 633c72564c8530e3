/*
 * Pager adapter that inflates one full-size image page per URL, loads it with Picasso and closes
 * the top activity when an image is tapped. Each page object is the page view itself, which the
 * pager removes in destroyItem. getItemPosition returns POSITION_NONE, so every page is rebuilt
 * when the data set changes.
 */
package net.telretec.ui.detail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.i.core.utils.AppUtil;
import com.squareup.picasso.Picasso;

import net.telretec.R;

public class AppImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private String[] images;

    public AppImagePagerAdapter(Context context, String[] images) {
        this.mContext = context;
        this.images = images;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null array yields zero pages instead of failing.
        return images != null ? images.length : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the view itself as the page key.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        ViewHolder vh = null;
        View view = null;
        // view was just set to null, so every call inflates a new page and the else branch never
        // runs.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_app_image, container, false);
            vh = new ViewHolder();
            vh.imageView = (ImageView) view.findViewById(R.id.iv_screen);
            vh.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping an image finishes whatever activity AppUtil reports as top, normally
                    // this viewer.
                    AppUtil.getTopActivity().finish();
                }
            });
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }
        Log.i("ItemAppView", images[position]);
        Picasso.with(mContext).load(getAppUrl(images[position])).into(vh.imageView);

        container.addView(view, 0);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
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
