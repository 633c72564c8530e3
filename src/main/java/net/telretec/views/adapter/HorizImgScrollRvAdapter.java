/*
 * Shows a horizontal strip of screenshots that Glide loads from a list of URL strings, each in a
 * centre-cropped image view fixed at 100 × 160 dp. A click reports the row position, read from the
 * item view id set during bind. It goes to the registered OnItemClickListener, or to an
 * OpenImgBrowser event on the default EventBus if no listener was set when the row was bound. In
 * night mode a colour filter is applied when each image view is created.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.OpenImgBrowser;
import net.telretec.listener.OnItemClickListener;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;

import org.greenrobot.eventbus.EventBus;

public class HorizImgScrollRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<String> urls = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public HorizImgScrollRvAdapter(Context context) {
        // The weak reference is read back at once, so mContext ends up as an ordinary strong
        // reference to the given context.
        WeakReference<Context> wr = new WeakReference<Context>(context);
        mContext = wr.get();
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    /**
     * This returns the internal list itself, and changes made through it do not notify the
     * RecyclerView.
     */
    public List<String> getUrlList() {
        return urls;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // the item view id carries the position for the click listeners
        viewHolder.itemView.setId(i);
        if (urls.size() > 0) {
            // Glide.with is given the application context, so requests follow the application's
            // lifecycle rather than a screen's. The override of 100 × 160 dp matches the view size
            // set in ScreenshotImg.
            Glide.with(AppApplication.getContext())
                    .load(UrlUtil.getGlideUrl(urls.get(i)))
                    .apply(new RequestOptions().override(DpiUtil.dp2px(mContext, 100), DpiUtil.dp2px(mContext, 160))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.icon_load_onfail))
                    .into(((MyViewHolder) viewHolder).mScreenshotImg);
            // The listener is chosen at bind time, so setting one later affects only rows bound
            // after that.
            if (mOnItemClickListener != null) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onItemClick(view.getId(), view, null);
                    }
                });
            } else {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new OpenImgBrowser(view.getId()));
                    }
                });
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The weak reference is read at once, and from then on the holder keeps the view strongly.
        ScreenshotImg screenshotImg = new WeakReference<ScreenshotImg>(new ScreenshotImg(mContext)).get();
        return new MyViewHolder(screenshotImg);
    }

    /**
     * Replaces all URLs and rebinds. data must be non-null, since addAll throws on null.
     */
    public void setData(List<String> data) {
        urls.clear();
        urls.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        ScreenshotImg mScreenshotImg;

        MyViewHolder(View view) {
            super(view);
            mScreenshotImg = (ScreenshotImg) view;
        }
    }

    private class ScreenshotImg extends AppCompatImageView {
        private ScreenshotImg(Context context) {
            super(context);
            // The size matches the Glide override, and the 5 dp margin applies on all four sides.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DpiUtil.dp2px(mContext, 100), DpiUtil.dp2px(mContext, 160));
            int margin = DpiUtil.dp2px(HorizImgScrollRvAdapter.this.mContext, 5);
            layoutParams.setMargins(margin, margin, margin, margin);
            // NIGHT_MODE is read only here at construction, so a recycled view keeps the filter
            // state it was created with.
            if (Constant.NIGHT_MODE) {
                setColorFilter(ContextCompat.getColor(HorizImgScrollRvAdapter.this.mContext,
                        R.color.filter_night_image));
            }
            setLayoutParams(layoutParams);
            setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

}
