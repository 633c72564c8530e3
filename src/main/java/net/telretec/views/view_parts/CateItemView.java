/*
 * Renders one category row, 64dp high: a 36dp icon followed by a 20sp name, with a white or
 * night-mode background chosen when the row is built. The icon comes from one of two sources.
 * homepageUpdate looks up a bundled drawable by a name built from the category and tag, while
 * update loads a remote image through Glide. Both set the name text first.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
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

public class CateItemView extends LinearLayout {

    private TextView itemName;
    private ImageView itemIcon;

    public CateItemView(Context context) {
        super(context);
            init();
    }

    /**
     * Builds a drawable name from a per-category prefix and the tag, then resolves it by name in
     * the app's own package; unknown categories use the book prefix. Example: tag "x" with "games"
     * looks up list_game_x. A null category throws in the switch, and homepageUpdate's catch
     * handles it.
     */
    private int getResource(String tag, String category) {
        String imageName;
        switch (category) {
            case "books":
                imageName = "list_book_" + tag;
                break;
            case "apps":
                imageName = "list_app_" + tag;
                break;
            case "games":
                imageName = "list_game_" + tag;
                break;
            case "mods":
                imageName = "list_mod_" + tag;
                break;
            default:
                imageName = "list_book_" + tag;
        }
        return getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName());
    }

    public void homepageUpdate(String name, String tag, String category) {
        itemName.setText(name);
        // Any exception from the lookup or from setImageResource falls back to the book icon with
        // a gray filter.
        try {
            itemIcon.setImageResource(getResource(tag, category));
        } catch (Exception e) {
            e.printStackTrace();
            itemIcon.setImageResource(R.drawable.ic_action_book);
            itemIcon.setColorFilter(Color.GRAY);
        }
    }

    public void init() {
        // The 8dp padding on every side leaves 48dp of the 64dp height for the icon and the text.
        int padding = DpiUtil.dp2px(getContext(), 8);
        setPadding(padding, padding, padding, padding);
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 64)));
        // NIGHT_MODE is read only here, so changing it later does not restyle a row that already
        // exists.
        if (!Constant.NIGHT_MODE)
            setBackgroundColor(0xffffffff);
        else
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
        int iconSize = DpiUtil.dp2px(getContext(), 36);
        itemIcon = new ImageView(getContext());
        LayoutParams params = new LayoutParams(iconSize, iconSize);
        params.gravity = Gravity.CENTER;
        itemIcon.setLayoutParams(params);
        itemIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        itemName = new TextView(getContext());
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params1.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params1.setMarginStart(DpiUtil.dp2px(getContext(), 16));
        itemName.setLayoutParams(params1);
        itemName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // In night mode the text keeps the TextView's default colour.
        if (!Constant.NIGHT_MODE)
            itemName.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
        itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        addView(itemIcon);
        addView(itemName);
    }

    /**
     * No load happens without a context. The override matches the 36dp icon size, and the
     * placeholder shows while the image loads.
     */
    public void update(String categoryName, String url) {
        itemName.setText(categoryName);
        if (getContext() != null)
            Glide.with(getContext())
                    .load(UrlUtil.getGlideUrl(url))
                    .apply(new RequestOptions()
                            .override(
                                    DpiUtil.dp2px(getContext(), 36),
                                    DpiUtil.dp2px(getContext(), 36))
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(R.drawable.icon_load_onfail)
                    ).into(itemIcon);
    }
}
