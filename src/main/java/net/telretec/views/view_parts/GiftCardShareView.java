/*
 * Draws a fixed 300 by 180dp share card on a card background: a centered icon, a one-line title,
 * and up to two lines of details along the bottom, all built in code. updateView fills the three
 * parts and skips empty values. outputViewImage renders the card as it currently appears into a
 * bitmap, writes it as a PNG under Constant.DOWNLOAD_DIR and returns that file path. It should
 * therefore be called only after the card has been laid out and its icon has loaded.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;

public class GiftCardShareView extends RelativeLayout {

    private ImageView icon;
    private TextView title;
    private TextView details;

    public GiftCardShareView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(DpiUtil.dp2px(getContext(), 10));
        }

        // Both typefaces are read from assets on every construction; a missing asset file makes
        // createFromAsset throw.
        Typeface t = Typeface.createFromAsset(getContext().getAssets(), "ostrich_regular.ttf");
        Typeface t1 = Typeface.createFromAsset(getContext().getAssets(), "Roboto_Thin.ttf");

        int textPadding = DpiUtil.dp2px(getContext(), 10);
        int giftCardWidth = DpiUtil.dp2px(getContext(), 300);
        int giftCardHeight = DpiUtil.dp2px(getContext(), 180);
        // LinearLayout params assume the card sits in a LinearLayout, such as the coupon detail
        // card, where gravity center centers it horizontally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(giftCardWidth, giftCardHeight);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);

        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_share_card));

        // region icon
        icon = new ImageView(getContext());
        int size = DpiUtil.dp2px(getContext(), 56);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(size, size);
        iconParams.topMargin = DpiUtil.dp2px(getContext(), 45);
        iconParams.addRule(CENTER_HORIZONTAL);
        icon.setLayoutParams(iconParams);
        addView(icon);
        // endregion

        // region title
        title = new TextView(getContext());
        title.setTypeface(t);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The icon runs from 45dp to 45 + 56 = 101dp, and the title starts at 56 + 55 = 111dp,
        // leaving a 10dp gap below the icon.
        titleParams.topMargin = size + DpiUtil.dp2px(getContext(), 55);
        titleParams.addRule(CENTER_HORIZONTAL);
        title.setLayoutParams(titleParams);
        title.setMaxLines(1);
        title.setGravity(Gravity.CENTER);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.BLACK);
        // DIP units, unlike SP, ignore the user's font scale, so the card's text and the exported
        // image keep the same layout.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        addView(title);
        // endregion

        // region details
        details = new TextView(getContext());
        RelativeLayout.LayoutParams detailParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        detailParams.bottomMargin = textPadding;
        detailParams.addRule(CENTER_HORIZONTAL);
        // Anchored to the bottom edge with a 10dp margin, placed independently of the icon and
        // title above it.
        detailParams.addRule(ALIGN_PARENT_BOTTOM);
        details.setLayoutParams(detailParams);
        details.setMaxLines(2);
        details.setTypeface(t1);
        details.setGravity(Gravity.CENTER);
        details.setPadding(textPadding, 0, textPadding, 0);
        details.setEllipsize(TextUtils.TruncateAt.END);
        details.setTextColor(Color.BLACK);
        details.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        addView(details);
        // endregion

    }

    public void updateView(String appName, String iconUrl, String detailsText) {
        if (!TextUtils.isEmpty(appName)) {
            title.setText(appName);
        }
        if (!TextUtils.isEmpty(iconUrl)) {
            // UrlUtil.getGlideUrl wraps the icon address before loading, and the request is tied
            // to the application context rather than the host screen.
            Glide.with(AppApplication.getContext())
                    .load(UrlUtil.getGlideUrl(iconUrl))
                    .into(icon);
        }

        if (!TextUtils.isEmpty(detailsText)) {
            // Html.fromHtml renders markup in the details text as styled spans instead of showing
            // the tags.
            details.setText(Html.fromHtml(detailsText));
        }
    }

    public String outputViewImage() {
        return viewSaveToImage(this);
    }

    public String viewSaveToImage(View view) {
        Bitmap cachebmp = loadBitmapFromView(view);

        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The fixed name means each export overwrites the previous giftCard.PNG in that
                // directory.
                File file = new File(Constant.DOWNLOAD_DIR, "giftCard" + ".PNG");  //"giftCard" is file name
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality argument 90 has no effect.
                cachebmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            } else {
                throw new Exception("Failed!");
            }
        } catch (Exception e) {
            // Any failure, including unmounted storage, is caught and printed here, and the caller
            // receives the same path either way.
            e.printStackTrace();
        }

        return Constant.DOWNLOAD_DIR + "/" + "giftCard" + ".PNG";
    }

    private Bitmap loadBitmapFromView(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        // Uses the view's current laid-out size. Before layout, width and height are 0 and
        // createBitmap throws IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(c);
        } else {
            //does not have background drawable, then draw white background on the canvas
            c.drawColor(Color.WHITE);
        }

        // Drawing the view onto the canvas paints its children over the background prepared above.
        view.draw(c);
        return b;
    }


}
