package net.telretec.views.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.util.UrlUtil;

/**
 * Full-screen pages of the app's screenshots, one image per page, fitted to the screen.
 */
public class PhotoPagerViewAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> urlList = new ArrayList<>();

    public PhotoPagerViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return urlList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's object is its ImageView, the one instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new ImageView per page. Nothing is reused, so destroyItem only has to remove it.
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The whole image stays visible, keeping its aspect ratio. fitCenter in the request sizes
        // the loaded image the same way.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The URL goes through UrlUtil.getGlideUrl before loading, and the placeholder shows until
        // the image arrives.
        Glide.with(mContext)
                .load(UrlUtil.getGlideUrl(urlList.get(position)))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.icon_load_onfail)
                        .fitCenter())
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view added in instantiateItem.
        container.removeView((View) object);
    }

    /**
     * Pages built for an earlier list are dropped and rebuilt, so a new list never shows old
     * images.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Replaces the images; a null list empties the pager.
     */
    public void setUrlList(List<String> urlList) {
        // A copy is kept, so later changes to the caller's list do not show until the next call.
        this.urlList.clear();
        if (urlList != null) {
            this.urlList.addAll(urlList);
        }
        notifyDataSetChanged();
    }
}
