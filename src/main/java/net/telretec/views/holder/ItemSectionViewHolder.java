/*
 * Binds an app or book entry into a row that uses either a horizontal layout (type 1003) or a
 * vertical one. The typed constructor inflates the layout, looks up the views and adds a
 * LoadButtonView in code. setViewType then sizes the horizontal variant from the screen width. The
 * update overloads all lead to a string-based update that leaves the previous text when a field is
 * empty. Click handlers post a StartBrotherEvent with an app or book detail fragment, and the
 * download button gets its callback, ad behavior and category through separate setters.
 */
package net.telretec.views.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.R;
import net.telretec.event.OnViewPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.AppDetailFragment;
import net.telretec.fragments.BookDetailFragment;
import net.telretec.model.HomePageData;
import net.telretec.util.AnalyticsAgent;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_parts.LoadButtonView;
import net.telretec.views.view_tools.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

public class ItemSectionViewHolder extends RecyclerView.ViewHolder {

    /**
     * Only the value 1003 is checked, in fixWidth; any other type keeps the sizes from the layout
     * file.
     */
    private int viewType;
    private RelativeLayout downloadButtonContainerRelativeLayout;
    private LoadButtonView loadButton;
    private RelativeLayout iconContainerRelativeLayout;
    private ImageView iconImageView;
    private TextView nameTextView;
    private TextView ratingTextView;
    private TextView sizeTextView;
    private TextView sellerTextView;
    private TextView adChoiceTextView;

    public ItemSectionViewHolder(Context context, ViewGroup parent, int type) {
        // The view type is set after this(...) returns, so the views fixWidth resizes already
        // exist.
        this(LayoutInflater.from(context).inflate(type == 1003 ? R.layout.item_app_horizontal : R.layout.item_app_vertical, parent, false));
        setViewType(type);
    }

    public ItemSectionViewHolder(View itemView) {
        super(itemView);
        iconImageView = itemView.findViewById(R.id.image_item_app_icon);
        nameTextView = itemView.findViewById(R.id.text_item_app_name);
        ratingTextView = itemView.findViewById(R.id.text_item_app_rating);
        sizeTextView = itemView.findViewById(R.id.text_item_app_size);
        // Hidden until an update supplies a usable size.
        sizeTextView.setVisibility(View.GONE);
        sellerTextView = itemView.findViewById(R.id.text_item_app_seller);
        adChoiceTextView = itemView.findViewById(R.id.text_item_app_ad);
        downloadButtonContainerRelativeLayout = itemView.findViewById(R.id.relative_item_download_button_container);
        iconContainerRelativeLayout = itemView.findViewById(R.id.layout_item_app_icon_container);
        // Built in code and stretched to fill the container, which the layout provides empty.
        loadButton = new LoadButtonView(itemView.getContext());
        loadButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        downloadButtonContainerRelativeLayout.addView(loadButton);

    }

    private void fixWidth() {
        if (viewType == 1003) {
            // These are the root params assigned by inflating against the parent.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // Dividing the screen width by 3.6 shows about three and a half cards; a 1080 px
            // screen gives 300 px.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels / 3.6f);
            // Params are reassigned only when the width differs, because setLayoutParams requests
            // a new layout pass.
            if (lp.width != width) {
                lp.width = width;
                itemView.setLayoutParams(lp);
            }
            ViewGroup.LayoutParams ncLp = this.iconContainerRelativeLayout.getLayoutParams();
            // The icon is a square of the card width minus 12 dp on each side, floored at 22 dp.
            // At density 3 that is 300 - 72 = 228 px.
            int iconWidthPx = width - DpiUtil.dp2px(getContext(), 12) * 2;
            int minWidthPx = DpiUtil.dp2px(getContext(), 22);
            if (iconWidthPx < minWidthPx) {
                iconWidthPx = minWidthPx;
            }
            ncLp.width = iconWidthPx;
            ncLp.height = iconWidthPx;
            this.iconContainerRelativeLayout.setLayoutParams(ncLp);
        }
    }

    private void updateIconImage(String url) {
        // The filter is set or cleared on every call because a recycled holder may carry the other
        // mode's state.
        if (Constant.NIGHT_MODE) {
            iconImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        } else {
            iconImageView.clearColorFilter();
        }
        // Glide is called only for a non-empty URL; otherwise the icon view keeps whatever it
        // already shows.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(getContext())
                    .load(UrlUtil.getGlideUrl(url))
                    .apply(RequestOptions
                            .bitmapTransform(new RoundedCornersTransformation(getContext(), 15, 0))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.icon_load_onfail))
                    .into(iconImageView);
        }
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * Hides the whole container and returns this for chaining.
     */
    public ItemSectionViewHolder hideLoadButton() {
        downloadButtonContainerRelativeLayout.setVisibility(View.GONE);
        return this;
    }

    public void setAdTagVisible(boolean visible) {
        adChoiceTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setAppClickEvent(final String appId) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(appId)));
                // Navigation is always posted. The analytics event fires only when the ad tag is
                // visible and the id is non-empty, so setAdTagVisible must run before a click to
                // count it.
                if (adChoiceTextView.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(appId)) {
                    AnalyticsAgent.onEvent(v.getContext(), "ACM_Search_Ads",
                            new AnalyticsAgent.Param("APP_ID", appId)
                    );
                }
            }
        });
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public RecyclerView.ViewHolder setBackgroundColor(int color) {
        itemView.setBackgroundColor(color);
        return this;
    }

    public void setBookClickEvent(String bid) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(BookDetailFragment.newInstance(bid)));
            }
        });
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        fixWidth();
    }

    public void update(String name, String iconURL, String sellerName, double rating) {
        update(name, iconURL, sellerName, rating, null);
    }

    public void update(String name, String iconURL, String sellerName, double rating, String size) {
        // The double becomes text via String.valueOf, e.g. 4.5 gives "4.5" and 4 gives "4.0".
        update(name, iconURL, sellerName, String.valueOf(rating), size);
    }

    public void update(String name, String iconURL, String sellerName, String rating, String size) {
        // An empty name, seller or rating leaves the previous bind's text. Backslashes are
        // stripped from names, so Tom\'s becomes Tom's.
        if (!TextUtils.isEmpty(name)) {
            nameTextView.setText(name.replace("\\", ""));
        }
        updateIconImage(iconURL);
        if (!TextUtils.isEmpty(sellerName)) {
            sellerTextView.setText(sellerName);
        }
        if (!TextUtils.isEmpty(rating)) {
            ratingTextView.setText(rating);
        }
        // A null size, or "Unknown" in any case with surrounding spaces, becomes empty and hides
        // the view, e.g. " unknown " is hidden while "12 MB" is shown.
        if (size == null || size.trim().equalsIgnoreCase("Unknown")) {
            size = "";
        }
        sizeTextView.setText(size);
        sizeTextView.setVisibility(TextUtils.isEmpty(size) ? View.GONE : View.VISIBLE);
    }

    public void update(HomePageData.DataBean dataBean) {
        update(dataBean.getName(), dataBean.getIcon(), dataBean.getSeller(), dataBean.getRating(), dataBean.getSize());
        setAdTagVisible(dataBean.isAD());
        // Any non-zero is_pop_adv turns on the load button's ad-on-click behavior.
        loadButton.setShowAdOnClick(dataBean.getIs_pop_adv() != 0);
    }

    public void update(HomePageData.DataBean dataBean, OnViewPressed pressed) {
        update(dataBean);
        updateDownloadButton(pressed);
    }

    public void updateBook(HomePageData.DataBean dataBean) {
        // Books use the cover and the author in place of the icon and seller; rating and size are
        // left untouched.
        if (!TextUtils.isEmpty(dataBean.getName())) {
            nameTextView.setText(dataBean.getName());
        }
        updateIconImage(dataBean.getCover());
        if (!TextUtils.isEmpty(dataBean.getAuthor())) {
            sellerTextView.setText(dataBean.getAuthor());
        }
    }

    public void updateBook(HomePageData.DataBean dataBean, OnViewPressed pressed) {
        updateBook(dataBean);
        // The category is fixed to "Games" for book rows.
        updateDownloadCate("Games");
        updateDownloadButton(pressed);
    }

    public void updateDownloadButton(OnViewPressed pressed) {
        // This shows the button itself, not its container, so a container hidden by hideLoadButton
        // stays hidden.
        loadButton.setVisibility(View.VISIBLE);
        loadButton.setOnDownloadClick(pressed);
    }

    public void updateDownloadButton(OnViewPressed pressed, boolean showAdOnClick) {
        loadButton.setShowAdOnClick(showAdOnClick);
        updateDownloadButton(pressed);
    }

    public void updateDownloadCate(String category) {
        loadButton.setCate(category);
    }
}
