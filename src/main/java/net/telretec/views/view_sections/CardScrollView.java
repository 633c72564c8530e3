/*
 * Shows a horizontal strip of rounded image cards, one per HomePageData.DataBean, and opens a
 * card's link with an ACTION_VIEW intent when it is tapped. The constructor fixes the card size
 * from the screen width before it builds the inner adapter, so every ItemImage created later reads
 * those fields. setData replaces the shared dataList and refreshes the adapter. Binding and clicks
 * both index into that one list, so a tap looks up its item in whatever list is current at tap
 * time.
 */
package net.telretec.views.view_sections;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

public class CardScrollView extends RecyclerView {
    /**
     * Owned by this view. setData copies into it rather than keeping the caller's list, so later
     * edits to the caller's list do not show until setData is called again.
     */
    private List<HomePageData.DataBean> dataList = new ArrayList<>();
    /**
     * Card size and spacing in pixels, set once in the constructor and read by ItemImage and
     * onBindViewHolder.
     */
    private int width, height, mg;

    private MyAdapter myAdapter;

    public CardScrollView(Context context) {
        super(context);

        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // This local value is the strip's own outer margin; the field mg is set separately below
        // for spacing between cards.
        int mg = DpiUtil.dp2px(getContext(), 10);
        layoutParams.setMargins(mg, mg, mg, 0);
        setLayoutParams(layoutParams);

        // About two and a half cards fit across the screen; with a SCREEN_WIDTH of 1080 a card is
        // 432 by 216 pixels, a 2:1 shape.
        width = (int) (Constant.SCREEN_WIDTH / 2.5f);
        height = Constant.SCREEN_WIDTH / 5;

        this.mg = DpiUtil.dp2px(getContext(), 5);

        myAdapter = new MyAdapter();
        setAdapter(myAdapter);
    }

    /**
     * A null or empty link is ignored; otherwise the URI goes to whatever activity handles
     * ACTION_VIEW for it.
     */
    public void openSchemeLink(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no installed activity handles this link; the tap does nothing
            }
        }
    }

    /**
     * data must not be null, because addAll would throw. An empty list clears the strip.
     */
    public void setData(List<HomePageData.DataBean> data) {
        this.dataList.clear();
        this.dataList.addAll(data);

        if (myAdapter != null) myAdapter.notifyDataSetChanged();
    }

    private class MyAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            CardItemHolder holder = (CardItemHolder) viewHolder;
            // A null entry still takes a slot, but its image and click listener are left as they
            // were from an earlier bind.
            if (dataList.get(i) != null) {
                // Glide scales the image to the card size and rounds the corners; the trailing 0
                // is passed straight to RoundedCornersTransformation.
                RequestOptions options = new RequestOptions().override(width, height).transform(new RoundedCornersTransformation(getContext(), DpiUtil.dp2px(getContext(), 5), 0));

                Glide.with(AppApplication.getContext()).load(dataList.get(i).getImage()).apply(options).into(holder.itemImage);

                // the view id holds the item position for the click handler
                holder.itemImage.setId(i);

                holder.itemImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is read at tap time, so if setData runs between bind and tap,
                        // the tap uses the new list's entry at that index.
                        openSchemeLink(dataList.get(v.getId()).getLink());
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            ItemImage itemImage = new ItemImage(getContext());
            return new CardItemHolder(itemImage);
        }
    }

    private class ItemImage extends AppCompatImageView {
        public ItemImage(Context context) {
            super(context);

            initView();
        }

        private void initView() {
            LayoutParams layoutParams = new RecyclerView.LayoutParams(width, height);
            // No left margin: each card's right margin spaces it from the next card, with a double
            // margin below it.
            layoutParams.setMargins(0, mg, mg, mg * 2);
            setLayoutParams(layoutParams);
            if (Constant.NIGHT_MODE)
                setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        }
    }

    public class CardItemHolder extends RecyclerView.ViewHolder {
        ItemImage itemImage;

        public CardItemHolder(View itemView) {
            super(itemView);

            itemImage = (ItemImage) itemView;
        }
    }
}
