/*
 * Builds one horizontal, card-like list row that shows an app icon beside a vertical stack of text
 * lines, and fills it from an InstalledAppInfo. The constructor runs initialize, which creates and
 * styles the icon and text views and sets the background and elevation. It then runs
 * initHorizontalView, which sizes these views and nests them into the row. All views are kept in
 * fields so that updateItem can later overwrite the "N/A" placeholders and load the icon through
 * Glide.
 */
package net.telretec.activities.virus_total.virus_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.R;
import net.telretec.activities.virus_total.virus_util.InstalledAppInfo;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;

public class VirusSectionView extends LinearLayout {
    /**
     * Kept for the dp-to-pixel conversions and as the context the Glide request in updateItem is
     * made with.
     */
    private Context mContext;
    private ImageView iconImage;
    private TextView name;
    private TextView scandate;
    private TextView detected;
    private TextView id;
    private TextView link;
    private RelativeLayout rightContainer;
    /**
     * Left-aligned wrapper holding infoLayout; it becomes the row's second child, after the icon.
     */
    private RelativeLayout subLeftContainer;
    /**
     * Vertical column that stacks the name line above the detected line.
     */
    private LinearLayout infoLayout;

    public VirusSectionView(Context context) {
        super(context);

        mContext = context;

        // initialize must come first, because initHorizontalView dereferences iconImage and the
        // text views that only initialize creates; swapping the two calls throws a
        // NullPointerException.
        initialize();

        initHorizontalView();

    }

    private void initHorizontalFrame() {
        // The row fills its parent's width and wraps its height, with 5dp margins and 12dp padding
        // converted to pixels through DpiUtil.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int eps = DpiUtil.dp2px(mContext, 5);
        param.setMargins(eps, eps, eps, eps);
        this.setLayoutParams(param);
        int event = DpiUtil.dp2px(mContext, 12);
        this.setPadding(event, event, event, event);
        this.setOrientation(HORIZONTAL);
        rightContainer = new RelativeLayout(mContext);
        // This left padding is 20 raw pixels, not dp, so its visible size differs between screen
        // densities.
        rightContainer.setPadding(20, 0, 0, 0);
        subLeftContainer = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams descpContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descpContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        subLeftContainer.setLayoutParams(descpContainerParams);

    }

    private void initHorizontalView() {
        // Must run before the rest of this method, since it creates subLeftContainer, which is
        // filled and attached at the end.
        initHorizontalFrame();

        // The icon is a fixed 75dp square, the same size Glide is told to decode to in updateItem.
        this.iconImage.setLayoutParams(new LinearLayout.LayoutParams(DpiUtil.dp2px(mContext, 75), DpiUtil.dp2px(mContext, 75)));
        infoLayout = new LinearLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.setOrientation(VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        infoLayout.setLayoutParams(layoutParams);

        this.name.setText("N/A");
        // Each text line gets a 20px gap from the icon and a 75dp right padding, so single-line
        // text ellipsizes before reaching the row's right edge.
        this.name.setPadding(20, 0, DpiUtil.dp2px(mContext, 75), 0);
        this.name.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.scandate.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.scandate.setPadding(20, 0, DpiUtil.dp2px(mContext, 75), 0);
        this.scandate.setText("N/A");

        this.detected.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.detected.setPadding(20, 0, DpiUtil.dp2px(mContext, 75), 0);
        this.detected.setText("N/A");

        this.id.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.id.setPadding(20, 0, DpiUtil.dp2px(mContext, 75), 0);
        this.id.setText("N/A");

        this.link.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.link.setPadding(20, 0, DpiUtil.dp2px(mContext, 75), 0);
        this.link.setText("N/A");

        // Only name and detected go into the column, and in this order, which puts the name on
        // top.
        infoLayout.addView(name);
        infoLayout.addView(detected);
        subLeftContainer.addView(infoLayout);

        // Child order sets the horizontal order: icon on the left, text block to its right.
        this.addView(iconImage);
        this.addView(subLeftContainer);
    }

    private void initialize() {
        // Constant.NIGHT_MODE is read once here, so a row built before the mode changes keeps its
        // old background until it is created again.
        if (!Constant.NIGHT_MODE)
            this.setBackgroundColor(Color.WHITE);
        else
            this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));

        // setElevation exists only from Lollipop on; older devices get a flat row with no shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(DpiUtil.dp2px(mContext, 3));
        }
        this.iconImage = new ImageView(mContext);
        // The gray background is given alpha 0 right away, so the icon area draws transparent
        // until an image is loaded.
        iconImage.setBackgroundColor(Color.GRAY);
        iconImage.getBackground().setAlpha(0);
        name = new TextView(mContext);

        // The name is one 20sp italic gray line, cut with an ellipsis at the end when it is too
        // long.
        name.setMaxLines(1);
        name.setGravity(Gravity.START);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setTextColor(Color.GRAY);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        name.setTypeface(null, Typeface.ITALIC);

        // The other four text lines share one style: a single 14sp line, ellipsized at the end,
        // start-aligned, in the TextColorGry resource color.
        scandate = new TextView(mContext);
        scandate.setMaxLines(1);
        scandate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        scandate.setEllipsize(TextUtils.TruncateAt.END);
        scandate.setGravity(Gravity.START);
        scandate.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scandate.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));

        detected = new TextView(mContext);
        detected.setMaxLines(1);
        detected.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detected.setEllipsize(TextUtils.TruncateAt.END);
        detected.setGravity(Gravity.START);
        detected.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        detected.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));

        id = new TextView(mContext);
        id.setMaxLines(1);
        id.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        id.setEllipsize(TextUtils.TruncateAt.END);
        id.setGravity(Gravity.START);
        id.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        id.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));

        link = new TextView(mContext);
        link.setMaxLines(1);
        link.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        link.setEllipsize(TextUtils.TruncateAt.END);
        link.setGravity(Gravity.START);
        link.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        link.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));

    }

    public void updateItem(InstalledAppInfo data) {
        // Each optional field overwrites its view only when non-empty, so missing data leaves
        // either the "N/A" placeholder or the value from an earlier call.
        if (!TextUtils.isEmpty(data.getAppname())) {
            name.setText(data.getAppname());
        }

        if (!TextUtils.isEmpty(data.getIconurl())){
            // Glide loads the URL wrapped by UrlUtil.getGlideUrl, decodes it at 75x75dp to match
            // the ImageView, and shows icon_load_onfail as the placeholder; with no icon URL no
            // request is made and the ImageView keeps what it showed before.
            Glide.with(mContext).load(UrlUtil.getGlideUrl(data.getIconurl()))
                    .apply(new RequestOptions().override(DpiUtil.dp2px(mContext, 75), DpiUtil.dp2px(mContext, 75))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.icon_load_onfail))
                    .into(iconImage);
        }

        if (!TextUtils.isEmpty(data.getUrl())) {
            // Whatever its field name suggests, this line shows the value of data.getUrl().
            scandate.setText(data.getUrl());
        }

        // The seller is written with no empty check, so even an empty seller replaces the
        // placeholder.
        detected.setText(data.getSeller());


    }
}
