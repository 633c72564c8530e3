/*
 * Builds a product card: an icon, a title, a secondary text line, a star rating and a
 * LoadButtonView, laid out at construction time according to the type code passed in. The
 * two-argument constructor first creates the shared child widgets in initialize(). It then either
 * arranges them in a horizontal row through initHorizontalView() (code 1002) or stacks them in a
 * fixed-size card through initVerticalView() (code 1003 and any other code); for 1001 the switch
 * adds no layout. Callers then fill the view with one of the update methods and attach click
 * behaviour through the setters. The update methods load images through Glide and overwrite a text
 * only when the incoming value is non-empty.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.OnViewPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.AppDetailFragment;
import net.telretec.fragments.BookDetailFragment;
import net.telretec.model.HomePageData;
import net.telretec.model.NineAppModel;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

public class ItemSectionView extends LinearLayout {

    private ImageView iconImage;
    private TextView name;
    private TextView seller;
    private StarRateView starRateView;
    private RelativeLayout rightContainer;
    private RelativeLayout midContainer;
    private LinearLayout infoLayout;
    private LoadButtonView loadButton;
    private RelativeLayout bottomLayout;
    private TextView authorName;
    private CircleImageView profileImg;

    /**
     * Layout code chosen in the constructor; initButton() and the update methods read it again to
     * pick the button variant, the button alignment and the background handling.
     */
    private int type = -1;
    /**
     * Edge length in pixels (75dp) that Glide resizes every loaded image to, whatever size the
     * image view itself is given.
     */
    private int iconSize;
    private boolean isBook = false;

    /**
     * Leaves type at -1 and skips initialize(), so no child widgets are created by this
     * constructor.
     */
    public ItemSectionView(Context context) {
        super(context);
    }

    public ItemSectionView(Context context, int type) {
        super(context);
        this.type = type;
        iconSize = DpiUtil.dp2px(getContext(),75);
        // Must run before either layout method, because both position the icon, title, seller and
        // rating widgets that initialize() creates.
        initialize();
        switch (type) {
            case 1001:
                break;
            case 1002:
                initHorizontalView();
                break;
            case 1003:
                initVerticalView();
                break;
            default:
                initVerticalView();
        }
    }

    /**
     * 初始化下载按钮
     *
     * @return 下载按钮部分view
     */
    private View initButton() {
        // Only code 1001 asks for the text "More" variant; every other code gets the download-icon
        // button.
        if (type == 1001) {
            loadButton = new LoadButtonView(getContext(), true);
        } else {
            loadButton = new LoadButtonView(getContext());
        }
        // Fixed 40 by 24 dp and always aligned to the end edge of the parent RelativeLayout; it is
        // centred vertically in the row layout and pinned to the bottom in the card layout.
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(DpiUtil.dp2px(getContext(), 40), DpiUtil.dp2px(getContext(), 24));
        if (type == 1002) {
            relParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            relParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        relParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        loadButton.setLayoutParams(relParams);
        // The same instance is kept in loadButton, which the public button methods below act on.
        return loadButton;
    }

    private void initHorizontalView() {
        // Maximum text width leaves room for the icon, paddings and button; for example, if dp2px
        // gives 510 for 170 on a 1080-pixel-wide screen, the lines are capped at 570 pixels.
        int strWidth = Constant.SCREEN_WIDTH - DpiUtil.dp2px(getContext(), 170);
        // Sets the row frame and creates rightContainer and midContainer, with the button already
        // inside rightContainer, so the text block added below sits over the same area as the
        // button.
        initVerticalListFrame();

        iconImage.setLayoutParams(new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 75), DpiUtil.dp2px(getContext(), 75)));
        infoLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(-2, -2);
        infoLayout.setOrientation(VERTICAL);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        infoLayout.setLayoutParams(relParams);
        name.setText("N/A");
        name.setMaxWidth(strWidth);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart(DpiUtil.dp2px(getContext(), 8));
        name.setLayoutParams(layoutParams);

        String shortDescription = "N/A";
        seller.setText(shortDescription);
        seller.setLayoutParams(layoutParams);
        seller.setMaxWidth(strWidth);
        seller.setEllipsize(TextUtils.TruncateAt.END);
        // Outside left-to-right layouts the seller line switches from the END ellipsis back to
        // MARQUEE; the title already uses MARQUEE from initialize().
        if (android.support.v4.view.ViewCompat.getLayoutDirection(name) != ViewCompat.LAYOUT_DIRECTION_LTR) {
            name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            seller.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(-2, -2);
        ratingParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        // The 55dp top offset places the rating under the title and seller lines, inside the 75dp
        // height that rightContainer gets below.
        ratingParams.topMargin = DpiUtil.dp2px(getContext(), 55);
        ratingParams.setMarginStart(DpiUtil.dp2px(getContext(), 8));
        starRateView.setLayoutParams(ratingParams);
        infoLayout.addView(name);
        infoLayout.addView(seller);
        midContainer.addView(infoLayout);
        midContainer.addView(starRateView);
        // The right side matches the 75dp icon height, so a bottom- or centre-aligned child lines
        // up with the icon.
        rightContainer.setLayoutParams(new LinearLayout.LayoutParams(-2, DpiUtil.dp2px(getContext(), 75)));
        rightContainer.addView(midContainer);
        // Icon first, then the container, so in this horizontal LinearLayout the icon sits at the
        // start edge.
        addView(iconImage);
        addView(rightContainer);
    }

    /**
     * 设置view主体框架，内边距和margin
     */
    private void initVerticalListFrame() {
        // -2 is WRAP_CONTENT: the row sizes to its content, with 5dp outer margins and 12dp inner
        // padding.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        int pad = DpiUtil.dp2px(getContext(), 5);
        layoutParams.setMargins(pad, pad, pad, pad);
        setLayoutParams(layoutParams);
        int padding = DpiUtil.dp2px(getContext(), 12);
        setPadding(padding, padding, padding, padding);
        setOrientation(HORIZONTAL);
        rightContainer = new RelativeLayout(getContext());
        midContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams midParams = new RelativeLayout.LayoutParams(-2, -2);
        midParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        midContainer.setLayoutParams(midParams);
        // The button becomes the first child of rightContainer; initHorizontalView() adds
        // midContainer after it, so the texts are drawn above the button's area.
        rightContainer.addView(initButton());
    }

    /**
     * 初始化竖版图标
     */
    private void initVerticalView() {
        int pad = DpiUtil.dp2px(getContext(), 5);
        setPadding(0, pad, 0, pad);
        // The card is fixed at 130 by 195 dp, with 5dp of margin above and 10dp (5dp doubled)
        // below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 130), DpiUtil.dp2px(getContext(), 195));
        layoutParams.setMargins(0, DpiUtil.dp2px(getContext(), 5), 0, DpiUtil.dp2px(getContext(), 5) * 2);
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 100), DpiUtil.dp2px(getContext(), 100));
        imageParams.setMargins(0, 0, 0, DpiUtil.dp2px(getContext(), 10));
        imageParams.gravity = Gravity.CENTER;
        iconImage.setLayoutParams(imageParams);

        // 8dp horizontal inset, reused for the title padding, the info block margins and the
        // bottom strip padding and margins.
        int nameMarget;
        nameMarget = DpiUtil.dp2px(getContext(), 8);

        name.setText("N/A");
        name.setPadding(nameMarget, 0, nameMarget, 0);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(-2, -2);
        nameParams.gravity = Gravity.START;
        name.setLayoutParams(nameParams);
        infoLayout = new LinearLayout(getContext());
        // -1 is MATCH_PARENT: the title block spans the card width minus the 8dp margin on each
        // side.
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(-1, -2);
        infoLayout.setOrientation(VERTICAL);
        infoParams.setMargins(nameMarget, 0, nameMarget, 0);
        infoLayout.setLayoutParams(infoParams);
        infoLayout.addView(name);

        bottomLayout = new RelativeLayout(getContext());
        bottomLayout.setPadding(nameMarget,0,nameMarget,0);
        // MATCH_PARENT height lets the bottom strip fill the space left under the title, so the
        // rating and button aligned to its bottom end up at the card's lower edge.
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        bottomLayoutParams.setMargins(nameMarget, 0, nameMarget, 0);
        bottomLayoutParams.topMargin = DpiUtil.dp2px(getContext(), 5);
        bottomLayout.setLayoutParams(bottomLayoutParams);

        // A fresh StarRateView replaces the one from initialize(); only this instance is attached,
        // and it is the one the update methods write ratings to.
        starRateView = new StarRateView(getContext());
        RelativeLayout.LayoutParams starParams = new RelativeLayout.LayoutParams(-2, -2);
        starParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        starParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        starRateView.setLayoutParams(starParams);
        bottomLayout.addView(starRateView);
        // type is not 1002 on this path, so initButton() pins the button to the bottom of the
        // strip, level with the rating.
        View loadButtonView = initButton();

        bottomLayout.addView(loadButtonView);
        addView(iconImage);
        addView(infoLayout);
        addView(bottomLayout);
    }

    /**
     * 初始化view
     */
    private void initialize() {
        // Colours follow Constant.NIGHT_MODE as it reads at construction; changing the flag later
        // does not restyle existing items.
        if (!Constant.NIGHT_MODE) {
            setBackgroundColor(Color.WHITE);
            setBackground(RoundUtil.createBg(Color.WHITE, getContext()));
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
            setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.item_background_night), getContext()));
        }
        // setElevation exists only from API 21, so older devices get no shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            setElevation(DpiUtil.dp2px(getContext(), 3));
        }
        iconImage = new ImageView(getContext());
        // A gray background with alpha 0 is fully transparent; the image area shows nothing until
        // a placeholder or picture arrives.
        iconImage.setBackgroundColor(Color.GRAY);
        iconImage.getBackground().setAlpha(0);
        if (Constant.NIGHT_MODE) {
            // In night mode the icon is tinted with the night filter colour.
            iconImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        }
        name = new TextView(getContext());
        // The title wraps to at most two lines; only day mode sets black text, and night mode
        // keeps the TextView's default colour.
        name.setMaxLines(2);
        name.setGravity(Gravity.START);
        name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        if (!Constant.NIGHT_MODE) {
            name.setTextColor(Color.BLACK);
        }
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        seller = new TextView(getContext());
        // One line of 10dp text, grey in day mode.
        seller.setMaxLines(1);
        seller.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        seller.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        seller.setGravity(Gravity.START);
        seller.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!Constant.NIGHT_MODE) {
            seller.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
        }
        starRateView = new StarRateView(getContext());
    }

    /**
     * 关闭下载按钮
     */
    public void hideLoadButton() {
        // INVISIBLE keeps the button's space, so the card layout does not shift; the null check
        // covers views that were built without a button.
        if (loadButton != null) {
            loadButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * Replaces the click listener that LoadButtonView installs on itself, so its own handling
     * (animation, ad step, event post, listener call) no longer runs for this button.
     */
    public void overrideDownloadButtonClick(OnClickListener onClickListener) {
        loadButton.setOnClickListener(onClickListener);
    }

    /**
     * Turns a card into a taller 130 by 290 dp poster: the image spans the full width at 190dp and
     * is stretched with FIT_XY. It uses bottomLayout, which only initVerticalView() creates, so it
     * needs a card-style item (type 1003 or any other code except 1001 and 1002).
     */
    public void resizeIcon() {
        int pad = DpiUtil.dp2px(getContext(), 5);
        int padding = DpiUtil.dp2px(getContext(), 3);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 130), DpiUtil.dp2px(getContext(), 290));
        layoutParams.setMargins(0, pad, pad, pad * 2);
        setPadding(0, 0, 0, DpiUtil.dp2px(getContext(), 15));
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
        bottomLayout.setPadding(pad, 0, pad, 0);
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(-2, -2);
        infoLayout.setOrientation(VERTICAL);
        infoLayout.setPadding(pad, 0, pad, 0);
        infoLayout.setLayoutParams(infoParams);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(-1, DpiUtil.dp2px(getContext(), 190));
        imageParams.setMargins(0, 0, 0, DpiUtil.dp2px(getContext(), 10));
        imageParams.gravity = Gravity.CENTER;
        iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
        iconImage.setLayoutParams(imageParams);
    }


    /**
     * 设置跳转到app详情页
     *
     * @param appId app id
     */
    public void setAppClickEvent(final String appId) {
        // Clicking anywhere on the item posts a StartBrotherEvent carrying a new AppDetailFragment
        // for the id captured here. The fragment is built on each click, and a later call to
        // either click setter replaces this listener.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(appId)));
            }
        });
    }

    /**
     * 设置跳转到书籍详情页
     *
     * @param bid book id
     */
    public void setBookClickEvent(final String bid) {
        // Same as the app version, but it opens BookDetailFragment for the given book id.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(BookDetailFragment.newInstance(bid)));
            }
        });
    }

    public void setDownloadButtonId(int id) {
        loadButton.setId(id);
    }

    public void setIsBook(boolean isBook) {
        this.isBook = isBook;
    }

    public void update(HomePageData.DataBean mModel) {

        // Backslashes are removed from the name; for example, A\B becomes AB. An empty or null
        // name keeps the previous text, which is N/A at first.
        if (!TextUtils.isEmpty(mModel.getName())) {
            name.setText(mModel.getName().replace("\\", ""));
        }
        if (!TextUtils.isEmpty(mModel.getIcon())) {
            // The image loads with the application context and a rounded-corner transform, is
            // resized to an iconSize square, and shows the placeholder while loading; an empty URL
            // leaves the current image.
            Glide.with(AppApplication.getContext())
                    .load(UrlUtil.getGlideUrl(mModel.getIcon()))
                    .apply(RequestOptions
                            .bitmapTransform(new RoundedCornersTransformation(AppApplication.getContext(), 15, 0))
                            .override(iconSize, iconSize)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.icon_load_onfail))
                    .into(iconImage);
        }
        if (!TextUtils.isEmpty(mModel.getSeller()) && seller != null) {
            seller.setText(mModel.getSeller());
        }
        if (!TextUtils.isEmpty(mModel.getRating())) {
            starRateView.setRate(String.valueOf(mModel.getRating()));
        }
        // For code 1003 the rounded background from initialize() is replaced by a plain colour
        // whose alpha is then set to 0, so the card background becomes fully transparent.
        if (type == 1003) {
            if (!Constant.NIGHT_MODE) {
                setBackgroundColor(Color.WHITE);
            } else {
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground_night));
            }
            getBackground().setAlpha(0);
        }

    }

    public void update(NineAppModel.DataBean.AppsBean appsBean) {
        if (!TextUtils.isEmpty(appsBean.getTitle())) {
            name.setText(appsBean.getTitle());
        }

        if (!TextUtils.isEmpty(appsBean.getIcon())) {
            Glide.with(AppApplication.getContext())
                    .load(UrlUtil.getGlideUrl(appsBean.getIcon()))
                    .apply(RequestOptions
                            .bitmapTransform(new RoundedCornersTransformation(AppApplication.getContext(), 15, 0))
                            .override(iconSize, iconSize)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.icon_load_onfail))
                    .into(iconImage);
        }
        if (seller != null) {
            // App entries allow two seller lines; the getAWordDescription() text is preferred, and
            // the version name is used only when that text is empty.
            seller.setMaxLines(2);
            if (!TextUtils.isEmpty(appsBean.getAWordDescription())) {
                seller.setText(appsBean.getAWordDescription());
            } else if (!TextUtils.isEmpty(appsBean.getVersionName())) {
                seller.setText(appsBean.getVersionName());
            }
        }
        // The rate is halved before display; for example, 9 becomes 4.5 and is passed as "4.5".
        if (!TextUtils.isEmpty(String.valueOf(appsBean.getRate()))) {
            starRateView.setRate(String.valueOf(String.valueOf(appsBean.getRate() / 2.)));
        }
        if (type == 1003) {
            if (!Constant.NIGHT_MODE) {
                setBackgroundColor(Color.WHITE);
            } else {
                setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground_night));
            }
            getBackground().setAlpha(0);
        }

    }

    public void updateBook(HomePageData.DataBean mModel) {
        isBook = true;
        if (!TextUtils.isEmpty(mModel.getName())) {
            name.setText(mModel.getName());
        }
        if (!TextUtils.isEmpty(mModel.getCover())) {
            // Book covers use the same request but with a 3dp corner value instead of 15.
            Glide.with(AppApplication.getContext())
                    .load(UrlUtil.getGlideUrl(mModel.getCover()))
                    .apply(RequestOptions
                            .bitmapTransform(new RoundedCornersTransformation(getContext(), DpiUtil.dp2px(getContext(), 3), 0))
                            .override(iconSize, iconSize)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.icon_load_onfail))
                    .into(iconImage);
        }
        if (!TextUtils.isEmpty(mModel.getAuthor()) && seller != null) {
            seller.setText(mModel.getAuthor());
        }
        // Books show no rating; GONE also frees the stars' space in the bottom strip.
        starRateView.setVisibility(GONE);
    }

    /**
     * Stores the event the button posts on click; until this is set, clicks on the download
     * variant do nothing.
     */
    public void updateDownloadButton(OnViewPressed onViewPressed) {
        loadButton.setOnDownloadClick(onViewPressed);

    }

    /**
     * Generic filler: txt1 is the title, cont1 the image URL and txt2 the secondary line. A rate
     * of 0 leaves the stars unchanged. Unlike the other update methods, Glide is bound to this
     * view's context here.
     */
    public void updateView(String txt1, String cont1, String txt2, double rate) {
        if (!TextUtils.isEmpty(txt1)) {
            name.setText(txt1);
        }
        if (!TextUtils.isEmpty(cont1) && getContext() != null) {
            Glide.with(getContext())
                    .load(UrlUtil.getGlideUrl(cont1))
                    .apply(RequestOptions
                            .bitmapTransform(new RoundedCornersTransformation(getContext(), 15, 0))
                            .override(iconSize, iconSize)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.icon_load_onfail))
                    .into(iconImage);
        }
        if (!TextUtils.isEmpty(txt2) && seller != null) {
            seller.setText(txt2);
        }
        if (rate != 0) {
            starRateView.setRate(String.valueOf(rate));
        }
    }
}
