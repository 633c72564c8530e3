/*
 * Builds one grid cell: an icon that can carry a badge, stacked above a centred label, inside a
 * vertical LinearLayout that takes weight 1 of its parent row. The smallText flag chosen at
 * construction fixes both the label size and the icon box. The night-mode flag is read only then,
 * so changing it later does not restyle existing cells. Callers fill the cell afterwards through
 * the setters, giving the icon a resource id or a URL, and tag it with a function id that
 * getFunctionId hands back.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;

public class GridButtonItemView extends LinearLayout {

    /**
     * Public and also returned by getIcon, so outside code can change the badge or image directly.
     */
    public BadgeImageView icon;
    private TextView name;
    private int functionId;

    public GridButtonItemView(Context context) {
        super(context);
        initView(false);
    }

    public GridButtonItemView(Context context, boolean smallText) {
        super(context);
        initView(smallText);
    }

    /**
     * Sizes follow smallText: false gives 20 sp text and a 36 dp icon box, true gives 14 sp text
     * and a 24 dp box, and the margins are 5 dp on every side.
     */
    private void initView(boolean smallText) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.weight = 1;
        int margin = DpiUtil.dp2px(getContext(), 5f);
        layoutParams.setMargins(margin, margin, margin, margin);
        setOrientation(VERTICAL);
        setLayoutParams(layoutParams);

        if (Constant.NIGHT_MODE) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
        }

        name = new TextView(getContext());
        if (!smallText) {
            name.setTextSize(20);
        } else {
            name.setTextSize(14);
        }

        // In night mode no text colour is set, so the label keeps the TextView default colour.
        if (!Constant.NIGHT_MODE) {
            name.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorDGry));
        }

        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER;
        name.setLayoutParams(lp2);

        icon = new BadgeImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        LinearLayout.LayoutParams iconParams;
        if (!smallText) {
            iconParams = new LayoutParams(DpiUtil.dp2px(getContext(), 36),
                    DpiUtil.dp2px(getContext(), 36));
        } else {
            iconParams = new LayoutParams(DpiUtil.dp2px(getContext(), 24),
                    DpiUtil.dp2px(getContext(), 24));
        }
        iconParams.gravity = Gravity.CENTER;
        icon.setLayoutParams(iconParams);
        // Each cell starts with haveMessage(false); callers reach the icon through getIcon to
        // change it.
        icon.haveMessage(false);

        // The icon is added first, so in the vertical layout it sits above the label.
        addView(icon);
        addView(name);
    }

    public void setName(String s) {
        name.setText(s);
    }

    public void setNameSize(int s) {
        // Uses the same sp unit as the plain setTextSize calls in initView, replacing the 20 or 14
        // chosen by smallText.
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
    }

    public void setIconColorFilter(int color) {
        icon.setColorFilter(color);
    }

    public BadgeImageView getIcon() {
        return icon;
    }

    public void clearFilter() {
        icon.clearFilter();
    }

    public void setIcon(int resId) {
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    /**
     * Skips the load when there is no context, and puts the image into the inner view returned by
     * getImageView rather than into the badge view itself.
     */
    public void loadIconFromUrl(String url) {
        if (getContext() != null) {
            Glide.with(getContext())
                    .load(UrlUtil.getGlideUrl(url))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(icon.getImageView());
        }
    }

    /**
     * Swaps in a square of the given dp on each side, so 48 gives a 48 dp by 48 dp icon box.
     */
    public void setIconSize(int dp) {
        LinearLayout.LayoutParams iconParams = new LayoutParams(DpiUtil.dp2px(getContext(), dp),
                DpiUtil.dp2px(getContext(), dp));
        icon.setLayoutParams(iconParams);
    }

    public void setFunctionId(int i) {
        functionId = i;
    }

    public void update() {


    }

    public int getFunctionId() {
        return functionId;
    }
}
