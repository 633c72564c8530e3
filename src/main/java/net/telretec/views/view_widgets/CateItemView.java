/*
 * Renders one 64dp category row: a 36dp icon followed by a 20sp name, with day or night colors
 * fixed at construction. A row is filled either by update, which fetches a remote icon with Glide,
 * or by homepageUpdate. homepageUpdate picks a bundled drawable whose name is built from a type
 * prefix and the icon name.
 */
package net.telretec.views.view_widgets;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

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
    private ImageView itemIcon;
    private TextView itemName;

    public CateItemView(Context context) {
        super(context);
        init();
    }

    /**
     * This is public but already called by the constructor; calling it again would add a second
     * icon and name to the row.
     */
    public void init() {
        int padding = DpiUtil.dp2px(getContext(),8);
        setPadding(padding,padding,padding,padding);
        setOrientation(HORIZONTAL);
        setLayoutParams( new LayoutParams(
                MATCH_PARENT, DpiUtil.dp2px(getContext(), 64)));
        //white background by day, dark item background at night
        if (!Constant.NIGHT_MODE){
            setBackgroundColor(Color.WHITE);
        }else {
            setBackgroundColor(ContextCompat.getColor(getContext(),R.color.item_background_night));
        }

        int iconWidth = DpiUtil.dp2px(getContext(),36);
        itemIcon = new ImageView(getContext());
        LayoutParams params = new LayoutParams(
                iconWidth, iconWidth);
        params.gravity = Gravity.CENTER;
        itemIcon.setLayoutParams(params);
        itemIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        itemName = new TextView(getContext());
        params = new LayoutParams(
                WRAP_CONTENT, MATCH_PARENT);
        params.gravity = 8388627; //start | center_vertical
        // Leaves a 16dp gap between the icon and the name.
        params.setMarginStart(DpiUtil.dp2px(getContext(),16));
        itemName.setLayoutParams(params);
        itemName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        if (!Constant.NIGHT_MODE){
            itemName.setTextColor(ContextCompat.getColor(getContext(),R.color.TextColorBlk));
        }
        itemName.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);

        addView(itemIcon);
        addView(itemName);
    }

    /**
     * Builds a drawable name from a type-specific prefix; for example, name "tools" with type
     * "games" gives "list_game_tools". Unknown types use the book prefix.
     */
    private int getResource(String name,String type){
        String resName = "";
        switch (type){
            case "apps":
                resName = "list_app_" + name;
                break;
            case "games":
                resName = "list_game_" + name;
                break;
            case "books":
                resName = "list_book_" + name;
                break;
            case "mods":
                resName = "list_mod_" + name;
                break;
            default:
                resName = "list_book_" + name;
        }
        // Looks the resource up by name; Resources.getIdentifier returns 0 when no drawable of
        // that name exists.
        return getContext().getResources().getIdentifier(resName,
                "drawable",getContext().getPackageName());
    }

    public void update(String title,String iconUrl){
        itemName.setText(title);
        if(getContext() != null){

            // Decodes at the 36dp icon size and shows the placeholder while loading.
            Glide.with(getContext()).load(UrlUtil.getGlideUrl(iconUrl)).apply(new RequestOptions().override(DpiUtil.dp2px(getContext(), 36),
                    DpiUtil.dp2px(getContext(),36)) .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.icon_load_onfail)).into(itemIcon);
        }
    }

    public void homepageUpdate(String title,String icon,String type){
        itemName.setText(title);
        try {
            // A null type makes the String switch throw NullPointerException, which lands in the
            // catch below.
            itemIcon.setImageResource(getResource(icon,type));
        }catch (Exception e){
            e.printStackTrace();
            // On any exception a generic book icon is shown, tinted gray.
            itemIcon.setImageResource(R.drawable.ic_action_book);
            itemIcon.setColorFilter(Color.GRAY);
        }
    }
}
