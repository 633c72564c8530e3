/*
 * Builds a vertical card for one coupon, entirely in code. The constructor adds, in order, a
 * header (a flyer image with an icon overlapping its lower edge), the title, the gift detail, a
 * how-to-use heading and its text, the expiry line, a redemption progress bar, a get-coupon button
 * and a redeem button. Callers fill it through updateView, which copies fields from a
 * CouponDetailModel.DataBean and may hide the progress bar or the redeem button. The share card
 * and the share/delete row are appended after the redeem button only when addGiftCardShareImage or
 * addSocialButton is called. Colors follow the static Constant.NIGHT_MODE flag as it stands at
 * construction, so changing the flag later does not restyle an existing card.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.model.CouponDetailModel;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.TimeUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

public class CouponItemDetailView extends LinearLayout {

    private RelativeLayout header;
    private ImageView flyerImage;
    private ImageView iconImage;

    private TextView title;
    private TextView giftDetail;
    private TextView how_to_use_title;
    private TextView use_details;
    private TextView expireDate;
    private TextView itemButton;
    private TextView redeemButton;

    private RedeemProgressView mRedeemProgressView;
    /**
     * Public and null until addGiftCardShareImage runs. addOnCardClickListener dereferences it, so
     * that method must only be called after the share image has been added.
     */
    public GiftCardShareView mGiftCardShareView;
    private OnHeaderClickListener onHeaderClickListener;

    private ShareListener mShareListener;
    private DeleteListener mDeleteListener;
    private ImageView shareButton;
    private ImageView deleteButton;
    private LinearLayout bottomButtonContainer;

    /**
     * Field initializers run after super(context) returns, so getContext() is already valid here.
     * This 8dp value, converted to pixels for the current density, is the base unit for the card's
     * margins, paddings and gaps.
     */
    private int padding = DpiUtil.dp2px(getContext(), 8);

    public CouponItemDetailView(Context context) {
        super(context);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The same unit serves as outer margin and inner padding, so the card is inset from its
        // parent and its children are inset from its rounded edges.
        layoutParams.setMargins(padding, padding, padding, padding);
        setLayoutParams(layoutParams);

        setOrientation(VERTICAL);
        setPadding(padding, padding, padding, padding);
        // The background is chosen only once, here. Toggling night mode later leaves this card
        // with the color it was built with.
        if (!Constant.NIGHT_MODE)
            setBackground(RoundUtil.createBg(Color.WHITE, getContext()));
        else
            setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.item_background_night), getContext()));

        // Elevation only exists from Lollipop onward, so older devices get a flat card.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(DpiUtil.dp2px(getContext(), 3));
        }

        // init must run after padding and orientation are set. Every child it creates reads
        // padding for its margins and is stacked vertically in the order it is added.
        init();
    }

    // region init
    private void init() {
        // Twice the base unit. It is used as the top padding of the expiry line to separate it
        // from the usage text.
        int subPadding = 2 * padding;

        // The header is added first so it sits at the top of the stack, and every later addView
        // appends beneath it.
        initHeader();

        title = new TextView(getContext());
        // One line with an end ellipsis keeps a long coupon name from pushing the rest of the card
        // down.
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.START);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 2 * padding;
        title.setLayoutParams(params);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        title.setTextIsSelectable(true);
        title.setPadding(0, padding, 0, 0);
        addView(title);

        giftDetail = new TextView(getContext());
        formatTextView(giftDetail, 14);
        addView(giftDetail);

        how_to_use_title = new TextView(getContext());
        how_to_use_title.setText(getContext().getString(R.string.how_to_use));
        formatTextView(how_to_use_title, 24);
        addView(how_to_use_title);

        use_details = new TextView(getContext());
        formatTextView(use_details, 14);

        addView(use_details);

        expireDate = new TextView(getContext());
        expireDate.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        expireDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        expireDate.setPadding(0, subPadding, 0, 0);
        expireDate.setGravity(Gravity.CENTER);
        addView(expireDate);

        // The progress view is always added. It shows an empty bar until updateView either
        // supplies key counts or hides it.
        mRedeemProgressView = new RedeemProgressView(getContext());
        addView(mRedeemProgressView);
        addItemButton();

        addRedeemButton();
    }

    private void initHeader() {
        header = new RelativeLayout(getContext());
        header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The flyer box is half the screen width tall, e.g. 540px on a 1080px-wide screen,
        // whatever the image's own aspect ratio. CENTER_INSIDE then fits the image within that
        // box.
        int imageHeight = Constant.SCREEN_WIDTH / 2;
        flyerImage = new ImageView(getContext());
        RelativeLayout.LayoutParams paramsGiftImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
        paramsGiftImage.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        flyerImage.setLayoutParams(paramsGiftImage);
        flyerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        flyerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both header images report the whole card rather than the tapped image. They do
                // nothing until setOnIconAndImageClickListener supplies a listener.
                if (onHeaderClickListener != null) {
                    onHeaderClickListener.onClick(CouponItemDetailView.this);
                }
            }
        });
        header.addView(flyerImage);

        int iconSize = DpiUtil.dp2px(getContext(), 75);
        iconImage = new ImageView(getContext());
        RelativeLayout.LayoutParams paramsIcon = new RelativeLayout.LayoutParams(iconSize, iconSize);
        paramsIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramsIcon.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Places the icon so that its vertical center lies on the flyer's bottom edge. With
        // imageHeight 540 and a 75dp icon at density 2 (150px), topMargin is 540 - 75 = 465, so
        // the icon spans 465 to 615 and the WRAP_CONTENT header grows to hold it.
        paramsIcon.topMargin = imageHeight - (iconSize / 2);
        iconImage.setLayoutParams(paramsIcon);
        iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHeaderClickListener != null) {
                    onHeaderClickListener.onClick(CouponItemDetailView.this);
                }
            }
        });
        header.addView(iconImage);

        addView(header);
    }
    // endregion


    // region public api
    public void addGiftCardShareImage() {
        // Appended at the current end of the stack, so it lands below whatever has been added so
        // far. Calling this twice adds a second card and leaves the field pointing at the newer
        // one.
        mGiftCardShareView = new GiftCardShareView(getContext());
        addView(mGiftCardShareView);
    }

    public void updateView(CouponDetailModel.DataBean bean) {
        updateView(bean, false);
    }

    /**
     * When notShowProgress is true, the progress view is hidden. When it is false, the bar is
     * updated only if both key strings are non-empty; otherwise it keeps its earlier state.
     * Non-numeric key strings make Integer.parseInt throw NumberFormatException out of this
     * method.
     */
    public void updateView(final CouponDetailModel.DataBean bean, boolean notShowProgress) {
        updateView(bean.getImage(), bean.getIcon(), bean.getName(), bean.getDetail(), bean.getHowtouse(), bean.getExpire());
        if (!notShowProgress) {
            if (!TextUtils.isEmpty(bean.getKeys_used()) && !TextUtils.isEmpty(bean.getKeys_num())) {
                mRedeemProgressView.setProgressBar(Integer.parseInt(bean.getKeys_used()), Integer.parseInt(bean.getKeys_num()));
            }
        } else {
            // The progress view is only ever hidden here, never re-shown, so a reused card stays
            // without a bar even if a later call passes notShowProgress false.
            mRedeemProgressView.setVisibility(GONE);
        }

        // The same one-way rule applies to the redeem button: an empty or null link hides it, and
        // nothing in this class makes it visible again.
        if (TextUtils.isEmpty(bean.getRedeem_link())) {
            redeemButton.setVisibility(GONE);
        }
    }

    public void setOnIconAndImageClickListener(OnHeaderClickListener l) {
        onHeaderClickListener = l;
    }

    /**
     * Ids on the two buttons let the host find them, or tell them apart inside one shared click
     * listener.
     */
    public void setItemButtonId(final int id) {
        itemButton.setId(id);
    }

    public void setRedeemButtonId(final int id) {
        redeemButton.setId(id);
    }

    public void addCouponButtonClickListener(OnClickListener l) {
        itemButton.setOnClickListener(l);
    }

    public void addRedeemButtonClickListener(OnClickListener l) {
        if (redeemButton != null) {
            redeemButton.setOnClickListener(l);
        }
    }

    public void addShareListener(ShareListener l) {
        mShareListener = l;
    }

    public void addDeleteListener(DeleteListener l) {
        mDeleteListener = l;
    }

    /**
     * Throws NullPointerException unless addGiftCardShareImage has already been called.
     */
    public void addOnCardClickListener(OnClickListener l) {
        mGiftCardShareView.setOnClickListener(l);
    }

    /**
     * Replaces the item button's label, as setCouponAlreadyGotten also does. Their null checks
     * differ, but itemButton is always set once init has run.
     */
    public void setCardKey(String s) {
        itemButton.setText(s);
    }

    public void setCouponAlreadyGotten(String s) {
        if (itemButton != null) {
            itemButton.setText(s);
        }
    }
    // endregion


    // region private api
    private void formatTextView(TextView tv, int textSize) {
        // Shared layout for the body text views: full width, a base-unit gap below, and selectable
        // text so users can copy coupon details.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, padding);
        tv.setLayoutParams(params);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setTextIsSelectable(true);
    }

    private void addItemButton() {
        itemButton = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, padding, 0, 0);
        itemButton.setLayoutParams(params);
        itemButton.setPadding(0, padding, 0, padding);
        if (!Constant.NIGHT_MODE) {
            itemButton.setTextColor(Color.WHITE);
        }
        itemButton.setText(getContext().getString(R.string.get_gift));
        itemButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        itemButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        // A rounded background tinted with the coupon button color. The button is a plain
        // TextView, so it responds to taps only after addCouponButtonClickListener attaches a
        // listener.
        itemButton.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.coupon_button_color), getContext()));
        itemButton.setGravity(Gravity.CENTER);

        addView(itemButton);
    }

    private void addRedeemButton() {
        // init calls this only once, so the field is null here and the button gets created. The
        // addView below then places it right after the item button.
        if (redeemButton == null) {
            redeemButton = new TextView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(0, padding, 0, 0);
            redeemButton.setLayoutParams(params);
            redeemButton.setPadding(0, padding, 0, padding);
            redeemButton.setTextColor(Color.BLACK);
            redeemButton.setText(getContext().getString(R.string.redeem));
            redeemButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            redeemButton.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.greyWindowBackground), getContext()));
            redeemButton.setGravity(Gravity.CENTER);
        }
        addView(redeemButton);
    }

    /**
     * Creates the share/delete row and appends it at the current end of the card, so the share
     * image, if wanted above it, must be added first. Calling this again adds another row and
     * rebinds both button fields to the newest one.
     */
    public void addSocialButton() {
        bottomButtonContainer = new LinearLayout(getContext());
        bottomButtonContainer.setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DpiUtil.dp2px(getContext(), 15), 0, DpiUtil.dp2px(getContext(), 10));
        bottomButtonContainer.setLayoutParams(params);
        addView(bottomButtonContainer);
        addShareButton();
        addDeleteButton();
    }

    private void addShareButton() {
        int size = DpiUtil.dp2px(getContext(), 28);
        shareButton = new ImageView(getContext());
        LayoutParams params = new LayoutParams(size, size);
        // Weight 1 on both icons splits the row's spare width evenly, so the share and delete
        // icons sit centered in the left and right halves.
        params.weight = 1;
        params.gravity = Gravity.CENTER;
        params.setMargins(padding, padding, padding, padding);
        shareButton.setLayoutParams(params);
        shareButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.lightGreen));
        shareButton.setImageResource(R.drawable.ic_share_white);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scale animation plays on every tap, even when no ShareListener is set. The
                // listener is read at click time, so it can be set before or after this button
                // exists.
                v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.click_anim_scale));
                if (mShareListener != null) {
                    mShareListener.onShareClick();
                }
            }
        });

        bottomButtonContainer.addView(shareButton);
    }

    private void addDeleteButton() {
        int size = DpiUtil.dp2px(getContext(), 28);
        deleteButton = new ImageView(getContext());
        LayoutParams params = new LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        params.weight = 1;
        params.setMargins(padding, padding, padding, padding);
        deleteButton.setLayoutParams(params);
        if (!Constant.NIGHT_MODE) {
            deleteButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.pageColorsRed));
        } else {
            deleteButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.coupon_button_color));
        }

        deleteButton.setImageResource(R.drawable.ic_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.click_anim_scale));

                if (mDeleteListener != null) {
                    mDeleteListener.onDeleteClick();
                }

            }
        });
        bottomButtonContainer.addView(deleteButton);
    }

    /**
     * Each field is applied only when non-empty. A bean with blank values therefore leaves earlier
     * text and images in place on a reused card instead of clearing them.
     */
    private void updateView(String flyerUrl, String iconUrl, String titleStr, String detailsStr, String use_details_str, String expireDateStr) {
        // load flyer
        if (!TextUtils.isEmpty(flyerUrl)) {
            // The request is bound to the application context rather than an Activity's lifecycle.
            // The placeholder shows until the image arrives, and the 5dp corner rounding is
            // applied to the loaded bitmap.
            Glide.with(AppApplication.getContext())
                    .load(flyerUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.icon_load_onfail)
                            .transform(new RoundedCornersTransformation(getContext(), DpiUtil.dp2px(getContext(), 5), 0))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    )
                    .into(flyerImage);
        }

        // load icon
        if (!TextUtils.isEmpty(iconUrl)) {
            // Same pipeline as the flyer, with a smaller 3dp corner radius for the smaller icon.
            Glide.with(AppApplication.getContext())
                    .load(iconUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.icon_load_onfail)
                            .transform(new RoundedCornersTransformation(getContext(), DpiUtil.dp2px(getContext(), 3), 0))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(iconImage);
        }

        if (!TextUtils.isEmpty(titleStr)) {
            title.setText(titleStr);
        }

        if (!TextUtils.isEmpty(detailsStr)) {
            giftDetail.setText(detailsStr);
        }

        if (!TextUtils.isEmpty(use_details_str)) {
            use_details.setText(use_details_str);
        }

        if (!TextUtils.isEmpty(expireDateStr)) {
            // The raw expiry string is converted by TimeUtil.stringToDate and inserted into the
            // localized expire_date template.
            expireDate.setText(getContext().getString(R.string.expire_date, TimeUtil.stringToDate(expireDateStr)));
        }
    }

    // endregion

    // region interface
    public interface OnHeaderClickListener {
        void onClick(View view);
    }

    public interface ShareListener {
        void onShareClick();
    }

    public interface DeleteListener {
        void onDeleteClick();
    }
    //endregion

    // region RedeemProgressView

    private class RedeemProgressView extends RelativeLayout {

        private ProgressBar mProgressBar;
        private TextView usedPercentage;

        public RedeemProgressView(Context context) {
            super(context);
            setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            initViews();
        }

        private void initViews() {
            // Passing progressBarStyleHorizontal as the default style attribute gives a
            // determinate horizontal bar instead of the default spinner. The custom drawable then
            // replaces the bar's look.
            mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 24));
            mProgressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.redeem_progressbar));
            mProgressBar.setLayoutParams(params);
            addView(mProgressBar);

            usedPercentage = new TextView(getContext());
            usedPercentage.setGravity(Gravity.CENTER);
            usedPercentage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            usedPercentage.setPadding(DpiUtil.dp2px(getContext(), 5), 0, DpiUtil.dp2px(getContext(), 5), 0);
            usedPercentage.setTextColor(Color.BLACK);
            LayoutParams params1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centers the percentage label over the 24dp-high bar, so the text reads inside the
            // bar.
            params1.addRule(CENTER_IN_PARENT);
            params1.addRule(CENTER_VERTICAL);
            usedPercentage.setLayoutParams(params1);
            addView(usedPercentage);
        }

        /**
         * Progress is scaled to the range 0..100. For example, 30 used of 120 gives 30 / 120 * 100
         * = 25, and the int cast truncates, so 1 of 3 gives 33. The label is then rebuilt from the
         * bar's stored progress.
         */
        public void setProgressBar(int keysUsed, int keysAvailable) {
            int max = 100;
            mProgressBar.setMax(max);
            mProgressBar.setProgress((int) ((float) keysUsed / (float) keysAvailable * max));

            usedPercentage.setText(getRedeemProgress());
        }

        private String getRedeemProgress() {
            // Joins the localized used string, a space, the progress value and a percent sign,
            // e.g. that string followed by " 25%".
            return String.format("%s%s%s%s", getContext().getString(R.string.used), " ", mProgressBar.getProgress(), "%");
        }
    }
    // endregion

}
