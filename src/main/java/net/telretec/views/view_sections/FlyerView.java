/*
 * Builds, entirely in code, a home-page card: a section title above a rounded container. The
 * container takes one of two layouts, chosen once at construction. The app-flyer form has a full
 * background image, an icon at the top, and name and intro text at the bottom. The book form has a
 * randomly tinted rounded panel holding name, author and preview text beside a raised cover image.
 * The isBook flag decides which child views exist, so update must be used with the app form and
 * updateBook with the book form. Both update methods load images through Glide and store the
 * item's link, which a tap on the whole view opens with an ACTION_VIEW intent.
 */
package net.telretec.views.view_sections;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_parts.LoadButtonView;
import net.telretec.views.view_tools.RoundedCornersTransformation;

public class FlyerView extends LinearLayout {
    private ImageView bgImg, iconImg, bookLargeCover;

    private TextView appIntro, flyerTitle, sectionTitle, bookNameTitle, bookAuthorName, bookPreview;

    private LoadButtonView mLoadButtonView;

    private RelativeLayout mLayout;

    private LinearLayout detailLayout;

    /**
     * Read by initContainer to choose the layout, so it must be set before that call; false builds
     * the app-flyer form.
     */
    private boolean isBook = false;

    /**
     * Set by update or updateBook and read at tap time; a null or empty value makes the tap do
     * nothing.
     */
    private String link;

    /**
     * Builds the app-flyer form with its height fixed at Constant.SCREEN_WIDTH, so the card is as
     * tall as the screen is wide.
     */
    public FlyerView(Context context) {
        super(context);
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, Constant.SCREEN_WIDTH);
        setOrientation(VERTICAL);
        setEvent();
        setLayoutParams(lps);
        initSectionTitle();
        initContainer();
        // The title is added first so the vertical layout shows it above the card.
        this.addView(sectionTitle);
        this.addView(mLayout);
    }

    public FlyerView(Context context, boolean isBook) {
        super(context);
        // Must be assigned before initContainer, which branches on it; in the book form
        // initContainer then replaces the fixed-height params set below with a WRAP_CONTENT
        // height.
        this.isBook = isBook;
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, Constant.SCREEN_WIDTH);
        setOrientation(VERTICAL);
        setEvent();
        setLayoutParams(lps);
        initSectionTitle();
        initContainer();
        this.addView(sectionTitle);
        this.addView(mLayout);
    }

    /**
     * Shared styling for the two app-flyer texts: the given size in sp, at most two lines ending
     * in an ellipsis, and white by day or the night title color at night.
     */
    private void formatText(TextView textView, int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(2);
        if (!Constant.NIGHT_MODE) {
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night_title));
        }
        LayoutParams lps_name = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(lps_name);
        // Changing lps_name after setLayoutParams still takes effect, since the view keeps this
        // same object and has not been laid out yet.
        lps_name.gravity = Gravity.START;
        textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    /**
     * Pins a horizontal row to the container's bottom-start corner with 8dp padding on every side;
     * mLayout must already exist because the row is added into it.
     */
    private void initAppDetail() {
        detailLayout = new LinearLayout(getContext());
        detailLayout.setOrientation(HORIZONTAL);
        RelativeLayout.LayoutParams lps3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps3.addRule(RelativeLayout.ALIGN_PARENT_START);
        detailLayout.setLayoutParams(lps3);
        int w2 = DpiUtil.dp2px(getContext(), 8);
        detailLayout.setPadding(w2, w2, w2, w2);
        // detailLayout must be created before this call, because initDetailText adds its text
        // column into it.
        initDetailText();
        mLayout.addView(detailLayout);
    }

    /**
     * The image fills the whole container and FIT_XY stretches it, so the picture's aspect ratio
     * is not kept; in night mode it is tinted with the filter_night_image color.
     */
    private void initBg() {
        bgImg = new ImageView(getContext());
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bgImg.setLayoutParams(lps);
        if (Constant.NIGHT_MODE) {
            bgImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        }
        bgImg.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * The cover is a third of the screen width wide at a 1.4 height ratio, placed 8dp from the
     * left; on a 1080 px screen that is 360 × 504 px.
     */
    private void initBookCover() {
        bookLargeCover = new ImageView(getContext());
        int w = Constant.SCREEN_WIDTH / 3;
        int w2 = DpiUtil.dp2px(getContext(), 8);
        RelativeLayout.LayoutParams lps2 = new RelativeLayout.LayoutParams(w, (int)(w * 1.4));
        lps2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lps2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lps2.addRule(RelativeLayout.CENTER_VERTICAL);
        lps2.leftMargin = w2;
        if (Constant.NIGHT_MODE) {
            bookLargeCover.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        }
        bookLargeCover.setScaleType(ImageView.ScaleType.FIT_XY);
        // Elevation exists only from API 21, hence the version check; at 6dp it sits higher than
        // the panel's 3dp.
        if (Build.VERSION.SDK_INT >= 21) {
            bookLargeCover.setElevation(DpiUtil.dp2px(getContext(), 6));
        }
        bookLargeCover.setLayoutParams(lps2);
    }

    /**
     * Vertical text column for the book form: the name (20sp, white or the night title color), the
     * author (18sp) and the preview (14sp, up to ten lines).
     */
    private void initBookDetail() {
        detailLayout = new LinearLayout(getContext());
        detailLayout.setOrientation(VERTICAL);
        RelativeLayout.LayoutParams lps3;
        LayoutParams lps2;
        int w2 = DpiUtil.dp2px(getContext(), 8);
        lps3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lps3.addRule(RelativeLayout.CENTER_VERTICAL);
        lps3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The left margin clears the cover, which is SCREEN_WIDTH/3 wide plus its 8dp margin, and
        // leaves another 8dp gap; at 1080 px and density 3 that is 360 + 48 = 408 px.
        lps3.leftMargin = (Constant.SCREEN_WIDTH / 3) + w2 * 2;
        lps3.rightMargin = w2;
        detailLayout.setLayoutParams(lps3);
        // One params object is shared by all three texts, so changing it changes each of them.
        lps2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps2.gravity = Gravity.CENTER_VERTICAL;
        lps2.setMargins(0, 0, 0, DpiUtil.dp2px(getContext(), 5));
        bookNameTitle = new TextView(getContext());
        bookNameTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        bookNameTitle.setMaxLines(2);
        bookNameTitle.setEllipsize(TextUtils.TruncateAt.END);
        if (!Constant.NIGHT_MODE) {
            bookNameTitle.setTextColor(Color.WHITE);
        } else {
            bookNameTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night_title));
        }
        bookNameTitle.setLayoutParams(lps2);
        detailLayout.addView(bookNameTitle);
        bookAuthorName = new TextView(getContext());
        bookAuthorName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        bookAuthorName.setMaxLines(2);
        bookAuthorName.setEllipsize(TextUtils.TruncateAt.END);
        // At night, author and preview get no color and keep the TextView default.
        if (!Constant.NIGHT_MODE) {
            bookAuthorName.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        }
        bookAuthorName.setLayoutParams(lps2);
        detailLayout.addView(bookAuthorName);
        bookPreview = new TextView(getContext());
        bookPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        bookPreview.setEllipsize(TextUtils.TruncateAt.END);
        bookPreview.setMaxLines(10);
        if (!Constant.NIGHT_MODE) {
            bookPreview.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        }
        bookPreview.setPadding(0, DpiUtil.dp2px(getContext(), 5), 0, DpiUtil.dp2px(getContext(), 5));
        bookPreview.setLayoutParams(lps2);
        detailLayout.addView(bookPreview);


    }

    /**
     * Creates the card container with 8dp margins and a doubled 16dp bottom margin, then fills it
     * for whichever form isBook selects.
     */
    private void initContainer() {
        mLayout = new RelativeLayout(getContext());
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int w = DpiUtil.dp2px(getContext(), 8);
        lps.setMargins(w, w, w, w * 2);
        mLayout.setLayoutParams(lps);
        if (!isBook) {
            mLayout.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.greyWindowBackground), getContext()));
            if (Build.VERSION.SDK_INT >= 21) {
                mLayout.setElevation(DpiUtil.dp2px(getContext(), 3));
            }
            initBg();
            mLayout.addView(bgImg);
            initIconImage();
            initAppDetail();
        } else {
            mLayout.setBackgroundColor(Color.WHITE);
            // A white background with alpha 0 keeps a background drawable while showing nothing.
            mLayout.getBackground().setAlpha(0);
            // The book form replaces the constructor's fixed SCREEN_WIDTH height with
            // WRAP_CONTENT, so the card sizes to the panel and cover.
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            RelativeLayout background = new RelativeLayout(getContext());
            LayoutParams lps5 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lps5.topMargin = DpiUtil.dp2px(getContext(), 15);
            lps5.gravity = Gravity.START;
            int m4 = DpiUtil.dp2px(getContext(), 5);
            lps5.setMargins(0, m4, 0, m4);
            background.setLayoutParams(lps5);
            background.setBackground(randomBg());
            if (Build.VERSION.SDK_INT >= 21) {
                background.setElevation(DpiUtil.dp2px(getContext(), 3));
            }
            // The minimum height is 1.3 times a third of the screen width; on a 1080 px screen
            // that is 468 px, a little less than the 504 px cover.
            background.setMinimumHeight((int) ((Constant.SCREEN_WIDTH / 3) * 1.3));
            initBookDetail();
            background.addView(detailLayout);
            initBookCover();
            mLayout.addView(background);
            // The cover is added after the panel, so the RelativeLayout draws it on top of the
            // panel.
            mLayout.addView(bookLargeCover);
        }
    }

    /**
     * Stacks the name (20sp) over the intro (18sp) in a vertical column appended to detailLayout;
     * both stay empty until update fills them.
     */
    private void initDetailText() {
        flyerTitle = new TextView(getContext());
        formatText(flyerTitle, 20);
        appIntro = new TextView(getContext());
        formatText(appIntro, 18);
        LinearLayout detailsTex = new LinearLayout(getContext());
        detailsTex.setOrientation(VERTICAL);
        RelativeLayout.LayoutParams lps7 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        detailsTex.setLayoutParams(lps7);
        detailsTex.addView(flyerTitle);
        detailsTex.addView(appIntro);
        detailLayout.addView(detailsTex);
    }


    /**
     * Places a 75dp square icon at the container's top, 15dp down and 8dp from the start edge,
     * cropped to fill with CENTER_CROP.
     */
    private void initIconImage() {
        int w2 = DpiUtil.dp2px(getContext(), 15);
        iconImg = new ImageView(getContext());
        RelativeLayout.LayoutParams lps6 = new RelativeLayout.LayoutParams(DpiUtil.dp2px(getContext(), 75),
                DpiUtil.dp2px(getContext(), 75));
        lps6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lps6.setMargins(0, w2, 0, 0);
        lps6.setMarginStart(DpiUtil.dp2px(getContext(), 8));
        iconImg.setLayoutParams(lps6);
        if (Constant.NIGHT_MODE) {
            iconImg.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        }
        iconImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconImg.setBackgroundColor(Color.BLACK);
        iconImg.getBackground().setAlpha(0);
        mLayout.addView(iconImg);
    }

    /**
     * Creates the 20sp title with 8dp padding; only day mode sets its color, so at night it keeps
     * the TextView default.
     */
    private void initSectionTitle() {
        sectionTitle = new TextView(getContext());
        LayoutParams lps4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lps4.gravity = Gravity.START;
        sectionTitle.setLayoutParams(lps4);
        int w = DpiUtil.dp2px(getContext(), 8);
        sectionTitle.setPadding(w, w, w, w);
        sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        if (!Constant.NIGHT_MODE) {
            sectionTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
        }
    }


    /**
     * Draws an index with nextInt(4), which can pick positions 0 to 3 of the list, and wraps that
     * color in RoundUtil's rounded background; each call builds a new Random, so every card draws
     * independently.
     */
    private Drawable randomBg() {
        List<Integer> colors = new ArrayList<>(Arrays.asList(
                R.color.book_banner_blue,
                R.color.book_banner_dgreen,
                R.color.book_banner_org,
                R.color.book_banner_pink,
                R.color.book_banner_purple));
        Random random = new Random();
        int position = random.nextInt(4);
        return RoundUtil.createBg(ContextCompat.getColor(getContext(), colors.get(position)), getContext());
    }

    /**
     * The listener covers the whole view and reads link at tap time, so it always uses the value
     * from the latest update call.
     */
    private void setEvent() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(link)) {
                    return;
                }
                Uri uri = Uri.parse(link);
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // no installed activity handles this link; the tap does nothing
                }
            }
        });
    }

    /**
     * Fills the app-flyer form. It needs the non-book layout, since bgImg, iconImg, appIntro and
     * flyerTitle are created only there. An empty name or intro leaves the earlier text in place.
     */
    public void update(HomePageData.DataBean mFlyer, String title) {
        // The background is requested as a SCREEN_WIDTH square with 3dp rounded corners, and the
        // placeholder shows while it loads. Glide is given the application context, so the request
        // is not tied to an activity's lifecycle.
        Glide.with(AppApplication.getContext())
                .load(UrlUtil.getGlideUrl(mFlyer.getImage()))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getContext(), DpiUtil.dp2px(getContext(), 3),
                        0))
                        .override(Constant.SCREEN_WIDTH, Constant.SCREEN_WIDTH)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.icon_load_onfail))
                .into(bgImg);

        if (!TextUtils.isEmpty(mFlyer.getIcon())) {
            Glide.with(AppApplication.getContext())
                    .load(UrlUtil.getGlideUrl(mFlyer.getIcon()))
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getContext(), 15, 0))
                            .override(DpiUtil.dp2px(getContext(), 75), DpiUtil.dp2px(getContext(), 75))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.icon_load_onfail))
                    .into(iconImg);
        } else {
            // With no icon URL the ImageView is set to GONE, so it takes up no space.
            iconImg.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(mFlyer.getIntro())) {
            appIntro.setText(mFlyer.getIntro());
        }

        if (!TextUtils.isEmpty(mFlyer.getName())) {
            flyerTitle.setText(mFlyer.getName());
        }

        // Unlike in updateBook, the link is overwritten here even when null or empty, which turns
        // the tap into a no-op.
        link = mFlyer.getLink();

        sectionTitle.setText(title);
    }

    /**
     * Fills the book form and does nothing for a null item. Empty name, author, intro or link
     * fields leave the earlier values unchanged.
     */
    public void updateBook(HomePageData.DataBean mFlyer, String title) {
        if (mFlyer == null) {
            return;
        }

        Glide.with(AppApplication.getContext())
                .load(UrlUtil.getGlideUrl(mFlyer.getImage()))
                .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getContext(), DpiUtil.dp2px(getContext(), 3),
                        0))
                        .override(Constant.SCREEN_WIDTH, Constant.SCREEN_WIDTH)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.icon_load_onfail))
                .into(bookLargeCover);

        sectionTitle.setText(title);

        if (!TextUtils.isEmpty(mFlyer.getName())) {
            bookNameTitle.setText(mFlyer.getName());
        }
        if (!TextUtils.isEmpty(mFlyer.getAuthor())) {
            bookAuthorName.setText(mFlyer.getAuthor());
        }
        if (!TextUtils.isEmpty(mFlyer.getIntro())) {
            bookPreview.setText(mFlyer.getIntro());
        }
        // Only a non-empty link replaces the stored one, so an earlier link stays in effect.
        if (!TextUtils.isEmpty(mFlyer.getLink())) {
            link = mFlyer.getLink();
        }
    }
}
