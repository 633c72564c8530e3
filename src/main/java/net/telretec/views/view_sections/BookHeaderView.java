/*
 * Builds a book detail header: a 250dp-high cover image across the full width, with a block of
 * title text and buttons below it. updateBook fills that block with the book's name, author,
 * rating and buttons, and loads the cover only when the book has a non-empty cover address.
 */
package net.telretec.views.view_sections;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.R;
import net.telretec.model.BookDetails;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_parts.AppIntroWithBtView;

public class BookHeaderView extends LinearLayout {

    private ImageView coverView;
    private AppIntroWithBtView mAppIntroView;

    public BookHeaderView(Context context) {
        super(context);
        initView();
    }

    private void init() {
        LinearLayout.LayoutParams completeLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        coverView = new ImageView(getContext());
        coverView.setLayoutParams(completeLP);
        // A clickable view consumes the touches that land on the cover.
        coverView.setClickable(true);

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                DpiUtil.dp2px(getContext(), 250)
        ));
        // Crops the image to fill the 250dp frame without distortion.
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameLayout.addView(coverView);
        addView(frameLayout);

        mAppIntroView = new AppIntroWithBtView(getContext(), true);
        addView(mAppIntroView);
    }

    private void initView() {
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
        // White background by day, and the night window colour otherwise.
        if (!Constant.NIGHT_MODE) {
            setBackgroundColor(Color.WHITE);
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground_night));
        }

        init();
    }

    private void setHeaderImage(String imageURL) {
        try {
            if (getContext() != null) {
                // Loads the image at the screen width by 1.4 times that width, so 1080 gives 1080
                // by 1512 pixels; icon_load_onfail shows as the placeholder while it loads.
                Glide.with(getContext())
                        .load(UrlUtil.getGlideUrl(imageURL))
                        .apply(new RequestOptions()
                                .override(Constant.SCREEN_WIDTH, Constant.SCREEN_WIDTH * 14 / 10)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .placeholder(R.drawable.icon_load_onfail)
                        )
                        .into(coverView);
            }
        } catch (Exception e) {
            // A failure while setting up the request is only logged, and the cover stays as it
            // was.
            e.printStackTrace();
        }
    }

    public void updateBook(BookDetails.DataBean mData) {
        // Expects getBookinfo() to be non-null, since it is dereferenced several times here.
        mAppIntroView.updateBooks(mData.getBookinfo().getName(), mData.getBookinfo().getAuthor(), mData.getBookinfo().getRating());
        mAppIntroView.setButtons(mData);
        // With an empty cover no load starts, so the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(mData.getBookinfo().getCover())) setHeaderImage(mData.getBookinfo().getCover());
    }
}
