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
import net.telretec.model.FunctionButton;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;

/**
 * One row of the "Me" list: icon, name and a right arrow; updateVersionView adds a grey text
 * (the version or the website) before the arrow.
 */
public class SettingListItemView extends LinearLayout {

    private ImageView icon;
    private TextView name;
    private TextView versionText;
    private ImageView arrow;

    public SettingListItemView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 50)));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DpiUtil.dp2px(getContext(), 16);
        setPadding(padding, 0, padding, 0);
        if (Constant.NIGHT_MODE) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
        }

        icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int iconSize = DpiUtil.dp2px(getContext(), 24);
        icon.setLayoutParams(new LayoutParams(iconSize, iconSize));

        name = new TextView(getContext());
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        name.setSingleLine(true);
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        nameParams.setMarginStart(padding);
        name.setLayoutParams(nameParams);

        versionText = new TextView(getContext());
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        versionText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        versionText.setVisibility(GONE);

        if (!Constant.NIGHT_MODE) {
            name.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
            versionText.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
        }

        arrow = new ImageView(getContext());
        int arrowSize = DpiUtil.dp2px(getContext(), 16);
        arrow.setLayoutParams(new LayoutParams(arrowSize, arrowSize));
        arrow.setImageResource(R.mipmap.youjiantou);

        addView(icon);
        addView(name);
        addView(versionText);
        addView(arrow);
    }

    /**
     * Shows the local icon, or loads the icon url when the button has no local icon (-1).
     */
    public void update(FunctionButton functionButton) {
        name.setText(functionButton.getName());
        if (functionButton.getIconId() > 0) {
            icon.setImageResource(functionButton.getIconId());
        } else if (functionButton.getIconUrl() != null) {
            Glide.with(getContext())
                    .load(UrlUtil.getGlideUrl(functionButton.getIconUrl()))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(icon);
        }
    }

    public void updateVersionView(FunctionButton functionButton, String version) {
        update(functionButton);
        versionText.setText(version);
        versionText.setVisibility(VISIBLE);
    }
}
