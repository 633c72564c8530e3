/*
 * Builds, entirely in code, one card for a home-page list item: an icon, a name, a secondary text
 * line, a star rating and a LoadButtonView. The int passed to the constructor picks the shape.
 * 1002 lays the icon beside the text and button in a row, 1001 builds no layout at all, and every
 * other value stacks icon, text and a bottom row vertically. After construction, callers fill the
 * card through updateView, update or updateBook, may reshape a vertical card with resizeIcon, and
 * attach click handling. Card clicks post a StartBrotherEvent on EventBus carrying a new detail
 * fragment, and colors follow Constant.NIGHT_MODE at creation time.
 */
package net.telretec.views.view_widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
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
import net.telretec.fragments_sub.AppDetailFragment;
import net.telretec.fragments_sub.BookDetailFragment;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

public class ItemSectionView extends LinearLayout {
    /**
     * Created only by initVerticalListFrame, so both stay null unless type is 1002.
     */
    private RelativeLayout rightContainer, midContainer;
    private ImageView iconImage;
    private LinearLayout infoLayout;
    /**
     * Created only by initVerticalView; resizeIcon depends on it.
     */
    private RelativeLayout bottomLayout;
    private LoadButtonView loadButton;
    private CircleImageView profileImg;
    private TextView name, seller, authorName;
    private StarRateView starRateView;
    /**
     * Stays -1 when the one-argument constructor is used; initButton and update read it after
     * construction.
     */
    private int type = -1;
    private boolean isBook = false;

    /**
     * Runs no setup: every child view field stays null, so the update methods cannot be used on a
     * card made this way.
     */
    public ItemSectionView(Context context) {
        super(context);
    }

    public ItemSectionView(Context context, int type) {
        super(context);
        this.type = type;
        // initialize must run before the layout methods, since they place and reuse the icon,
        // name, seller and star views it creates.
        initialize();
        switch (type) {
            // Type 1001 gets styling and child views, but none of them is added and no button is
            // created.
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
                break;
        }
    }

    /**
     * Applies the card background and elevation and creates the icon, name, seller and star views
     * that both layouts share; it adds none of them to the card.
     */
    private void initialize() {
        if (!Constant.NIGHT_MODE) {
            this.setBackgroundColor(Color.WHITE);
            // Replaces the plain color just set with a rounded background of the same color.
            this.setBackground(RoundUtil.createBg(Color.WHITE, getContext()));
        } else {
            this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
            this.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.item_background_night), getContext()));
        }
        // setElevation exists only from API 21, so older devices get no shadow.
        if (Build.VERSION.SDK_INT >= 21)
            this.setElevation(DpiUtil.dp2px(getContext(), 3));
        iconImage = new ImageView(getContext());
        iconImage.setBackgroundColor(Color.GRAY);
        // Alpha 0 makes the gray background fully transparent.
        iconImage.getBackground().setAlpha(0);
        if (Constant.NIGHT_MODE)
            iconImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        name = new TextView(getContext());
        name.setMaxLines(2);
        name.setGravity(GravityCompat.START);
        name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // In night mode the text keeps the theme's default color.
        if (!Constant.NIGHT_MODE)
            name.setTextColor(Color.BLACK);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        seller = new TextView(getContext());
        seller.setMaxLines(1);
        seller.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        seller.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        seller.setGravity(GravityCompat.START);
        seller.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (!Constant.NIGHT_MODE)
            seller.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
        starRateView = new StarRateView(getContext());
    }

    /**
     * Vertical card of fixed size 130 by 195 dp: icon centered on top, then the name, then a
     * bottom row with the stars at the start and the button at the end.
     */
    private void initVerticalView() {
        int r = DpiUtil.dp2px(getContext(), 5);
        this.setPadding(0, r, 0, r);
        LayoutParams layoutParams = new LayoutParams(DpiUtil.dp2px(getContext(), 130), DpiUtil.dp2px(getContext(), 195));
        int d = DpiUtil.dp2px(getContext(), 5);
        // Outer margins are 5 dp on top and twice that, 10 dp, below.
        layoutParams.setMargins(0, d, 0, d * 2);
        this.setLayoutParams(layoutParams);
        this.setOrientation(VERTICAL);
        //icon
        LinearLayout.LayoutParams vIconP = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 100), DpiUtil.dp2px(getContext(), 100));
        vIconP.setMargins(0, 0, 0, DpiUtil.dp2px(getContext(), 10));
        vIconP.gravity = Gravity.CENTER;
        iconImage.setLayoutParams(vIconP);
        //Name
        int pad = DpiUtil.dp2px(getContext(), 8);
        name.setText("N/A");
        name.setPadding(pad, 0, pad, 0);
        LinearLayout.LayoutParams nameP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameP.gravity = GravityCompat.START;
        name.setLayoutParams(nameP);
        //InfoLayout
        infoLayout = new LinearLayout(getContext());
        LayoutParams infoLayoutP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.setOrientation(VERTICAL);
        infoLayoutP.setMargins(pad, 0, pad, 0);
        infoLayout.setLayoutParams(infoLayoutP);
        infoLayout.addView(name);
        //bottom
        bottomLayout = new RelativeLayout(getContext());
        bottomLayout.setPadding(pad, 0, pad, 0);
        RelativeLayout.LayoutParams rPrams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rPrams.setMargins(pad, 0, pad, 0);
        rPrams.topMargin = DpiUtil.dp2px(getContext(), 5);
        bottomLayout.setLayoutParams(rPrams);

        // A fresh StarRateView replaces the one from initialize, so the vertical card keeps only
        // this instance.
        starRateView = new StarRateView(getContext());
        RelativeLayout.LayoutParams starP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        starP.addRule(RelativeLayout.ALIGN_PARENT_START);
        starP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        starRateView.setLayoutParams(starP);
        bottomLayout.addView(starRateView);
        // initButton aligns the button to the bottom end here, because type is not 1002.
        bottomLayout.addView(initButton());
        //add
        this.addView(iconImage);
        this.addView(infoLayout);
        this.addView(bottomLayout);
    }

    /**
     * Horizontal row: a 75 dp icon, then a container holding the text block, the stars and the
     * button at the end edge.
     */
    private void initHorizontalView() {
        // Must come first: it creates midContainer and rightContainer, which the rest of this
        // method fills.
        initVerticalListFrame();
        iconImage.setLayoutParams(new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 75), DpiUtil.dp2px(getContext(), 75)));
        infoLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams infoLayoutP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.setOrientation(VERTICAL);
        infoLayoutP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        infoLayoutP.addRule(RelativeLayout.ALIGN_PARENT_START);
        infoLayout.setLayoutParams(infoLayoutP);
        //name
        name.setText("N/A");
        // Caps the name at Constant.SCREEN_WIDTH minus 170 dp; for example, on a 1080 px screen
        // where 170 dp is 510 px, the limit is 570 px.
        name.setMaxWidth(Constant.SCREEN_WIDTH - DpiUtil.dp2px(getContext(), 170));
        LinearLayout.LayoutParams nameP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameP.setMarginStart(DpiUtil.dp2px(getContext(), 8));
        name.setLayoutParams(nameP);
        //seller
        seller.setText("N/A");
        // Same LayoutParams object as the name, so both get the 8 dp start margin.
        seller.setLayoutParams(nameP);
        seller.setMaxWidth(Constant.SCREEN_WIDTH - DpiUtil.dp2px(getContext(), 170));
        seller.setEllipsize(TextUtils.TruncateAt.END);
        // For any direction other than left-to-right, seller switches from the end ellipsis to
        // marquee, as the name already uses.
        if (ViewCompat.getLayoutDirection(name) != View.LAYOUT_DIRECTION_LTR) {
            name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            seller.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        //star
        RelativeLayout.LayoutParams starPrams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        starPrams.addRule(RelativeLayout.ALIGN_PARENT_START);
        // 55 dp from the top places the stars under the name and seller inside the 75 dp tall row.
        starPrams.topMargin = DpiUtil.dp2px(getContext(), 55);
        starPrams.setMarginStart(DpiUtil.dp2px(getContext(), 8));
        starRateView.setLayoutParams(starPrams);
        //add
        infoLayout.addView(name);
        infoLayout.addView(seller);
        midContainer.addView(infoLayout);
        midContainer.addView(starRateView);
        // 75 dp high to match the icon; the button, added earlier by initVerticalListFrame, is
        // centered vertically within this height.
        rightContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, DpiUtil.dp2px(getContext(), 75)));
        rightContainer.addView(midContainer);
        this.addView(iconImage);
        this.addView(rightContainer);
    }

    /**
     * Sets up the row itself: 5 dp margins, 12 dp padding, horizontal orientation, and the two
     * RelativeLayouts, with the button already placed in rightContainer.
     */
    private void initVerticalListFrame() {
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int r5 = DpiUtil.dp2px(getContext(), 5);
        listParams.setMargins(r5, r5, r5, r5);
        this.setLayoutParams(listParams);
        int pad = DpiUtil.dp2px(getContext(), 12);
        this.setPadding(pad, pad, pad, pad);
        this.setOrientation(HORIZONTAL);
        rightContainer = new RelativeLayout(getContext());
        midContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams infoLayoutP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoLayoutP.addRule(RelativeLayout.ALIGN_PARENT_START);
        midContainer.setLayoutParams(infoLayoutP);
        rightContainer.addView(initButton());
    }

    /**
     * Creates the button, stores it in loadButton and returns it for the caller to add. It is 40
     * by 24 dp at the end edge, centered vertically for type 1002 and at the bottom otherwise.
     */
    private View initButton() {
        // Type 1001 gets the text "More" variant instead of the download icon.
        loadButton = (type == 1001) ? new LoadButtonView(getContext(), true) : new LoadButtonView(getContext());
        RelativeLayout.LayoutParams infoLayoutP = new RelativeLayout.LayoutParams(DpiUtil.dp2px(getContext(), 40), DpiUtil.dp2px(getContext(), 24));
        if (type == 1002)
            infoLayoutP.addRule(RelativeLayout.CENTER_VERTICAL);
        else
            infoLayoutP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        infoLayoutP.addRule(RelativeLayout.ALIGN_PARENT_END);
        loadButton.setLayoutParams(infoLayoutP);
        return loadButton;
    }

    /**
     * Fills the card from raw values. An empty name, icon or seller, or a rate of exactly 0.0,
     * leaves the current content in place, so the "N/A" defaults can remain.
     */
    public void updateView(String _name, String _icon, String _seller, double rate) {
        if (!TextUtils.isEmpty(_name))
            name.setText(_name);
        if (!TextUtils.isEmpty(_icon)){
            if(getContext()!=null) {
                // Glide loads the icon at 75 by 75 dp with rounded corners of 15, showing
                // icon_load_onfail until the image arrives; the request is tied to this view's
                // context.
                Glide.with(getContext())
                        .load(UrlUtil.getGlideUrl(_icon))
                        .apply(RequestOptions
                                .bitmapTransform(
                                        new RoundedCornersTransformation(
                                                getContext(),
                                                15,
                                                0))
                                .override(DpiUtil.dp2px(getContext(), 75), DpiUtil.dp2px(getContext(), 75))
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .placeholder(R.drawable.icon_load_onfail))
                        .into(iconImage);
            }
        }
        if (!TextUtils.isEmpty(_seller) && seller != null)
            seller.setText(_seller);
        // The double is passed as text; for example, 4.5 becomes "4.5".
        if(rate!=0.0)
            starRateView.setRate(String.valueOf(rate));
    }
    /**
     * Fills the card from a home-page item, skipping each empty field the same way updateView
     * does.
     */
    public void update(HomePageData.DataBean dataBean){
        if(!TextUtils.isEmpty(dataBean.getName()))
            name.setText(dataBean.getName().replace("\\",""));
        if(!TextUtils.isEmpty(dataBean.getIcon())) {
            // Unlike updateView, this loads through the application context, so the request is not
            // bound to this view's context.
            Glide.with(AppApplication.getContext())
                    .load(UrlUtil.getGlideUrl(dataBean.getIcon()))
                    .apply(RequestOptions
                            .bitmapTransform(
                                    new RoundedCornersTransformation(
                                            AppApplication.getContext(),
                                            15,
                                            0))
                            .override(DpiUtil.dp2px(getContext(), 75), DpiUtil.dp2px(getContext(), 75))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.icon_load_onfail))
                    .into(iconImage);
        }
        if(!TextUtils.isEmpty(dataBean.getSeller()) && seller != null)
            seller.setText(dataBean.getSeller());
        // The rating is checked as text and handed to setRate as text; an empty rating leaves the
        // stars unchanged.
        if(!TextUtils.isEmpty(dataBean.getRating()))
            starRateView.setRate(String.valueOf(dataBean.getRating()));
        // For type 1003, the rounded background is replaced by a plain color and then made fully
        // transparent with alpha 0, leaving the card without a visible background.
        if(type==1003){
            if(!Constant.NIGHT_MODE)
                this.setBackgroundColor(Color.WHITE);
            else
                this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground_night));
            this.getBackground().setAlpha(0);
        }
    }
    /**
     * Fills the card as a book: the cover goes into the icon, the author into the secondary line,
     * the stars are hidden and isBook becomes true.
     */
    public void updateBook(HomePageData.DataBean dataBean){
        isBook = true;
        if(!TextUtils.isEmpty(dataBean.getName()))
            name.setText(dataBean.getName());
        if(!TextUtils.isEmpty(dataBean.getCover())) {
            Glide.with(AppApplication.getContext())
                    .load(UrlUtil.getGlideUrl(dataBean.getCover()))
                    .apply(RequestOptions
                            .bitmapTransform(
                                    new RoundedCornersTransformation(
                                            getContext(),
                                            DpiUtil.dp2px(getContext(), 3),
                                            0))
                            .override(DpiUtil.dp2px(getContext(), 75), DpiUtil.dp2px(getContext(), 75))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.icon_load_onfail))
                    .into(iconImage);
        }
        if(!TextUtils.isEmpty(dataBean.getAuthor()) && seller != null)
            seller.setText(dataBean.getAuthor());
        // GONE, so the stars also stop taking space.
        starRateView.setVisibility(GONE);
    }

    /**
     * Turns a vertical card into a taller 130 by 290 dp card whose icon fills the width at 190 dp
     * high, stretched with FIT_XY. It needs infoLayout and bottomLayout, which only
     * initVerticalView creates, so it must not be called on a 1001 or 1002 card.
     */
    public void resizeIcon() {

        int r = DpiUtil.dp2px(getContext(), 5);
        LayoutParams layoutParams = new LayoutParams(DpiUtil.dp2px(getContext(), 130), DpiUtil.dp2px(getContext(), 290));
        int d = DpiUtil.dp2px(getContext(), 5);
        // Unlike the plain vertical card, this one also has a 5 dp end margin.
        layoutParams.setMargins(0, d, d, d * 2);
        this.setPadding(0, 0, 0, DpiUtil.dp2px(getContext(), 15));
        this.setLayoutParams(layoutParams);

        this.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setPadding(r, 0, r, 0);
        LinearLayout.LayoutParams infoLayoutP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setPadding(r, 0, r, 0);
        infoLayout.setLayoutParams(infoLayoutP);
        //icon
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 190));
        params.setMargins(0, 0, 0, DpiUtil.dp2px(getContext(), 10));
        params.gravity = Gravity.CENTER;
        iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
        iconImage.setLayoutParams(params);
    }

    /**
     * INVISIBLE keeps the button's space in the layout; the null check covers cards that have no
     * button.
     */
    public void hideLoadButton() {
        if(loadButton!=null)
            loadButton.setVisibility(INVISIBLE);
    }

    /**
     * Needs a button, so not for type 1001 or one-argument cards; the handler is posted on
     * EventBus when the button is clicked.
     */
    public void updateDownloadButton(OnViewPressed onViewPressed) {
        loadButton.setOnDownloadClick(onViewPressed);
    }

    /**
     * Each click builds a new AppDetailFragment for _id and posts it on EventBus inside a
     * StartBrotherEvent.
     */
    public void setAppClickEvent(String _id) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(_id)));
            }
        });
    }

    /**
     * Same as setAppClickEvent but opens a BookDetailFragment; a later call replaces the earlier
     * listener, since a view holds one click listener.
     */
    public void setBookClickEvent(String bid) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(BookDetailFragment.newInstance(bid)));
            }
        });
    }

    public void setIsBook(boolean b) {
        isBook = b;
    }
}
