/*
 * Builds a full-width row with a 28dp icon on the left, which defaults to a light-grey search
 * symbol, and a single line of 20sp text on the right. The background and text colour depend on
 * Constant.NIGHT_MODE when the row is built. Callers can swap the icon drawable, set the text, or
 * attach a click listener that only the icon receives.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

public class IconWithTextView extends LinearLayout {
    private TextView name;
    private ImageView icon;

    public IconWithTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Wraps a plain ViewGroup.LayoutParams so that the width is MATCH_PARENT and the height is
        // WRAP_CONTENT.
        this.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        this.setPadding(DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5));
        this.setOrientation(LinearLayout.HORIZONTAL);
        if (!Constant.NIGHT_MODE) {
            this.setBackgroundColor(Color.WHITE);
        } else {
            this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
        }

        name = new TextView(getContext());
        // With MATCH_PARENT width in a horizontal LinearLayout, the text fills whatever width the
        // icon and its margins leave.
        LinearLayout.LayoutParams btParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btParams.gravity = Gravity.CENTER_VERTICAL;
        name.setLayoutParams(btParams);
        name.setMaxLines(1);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setPadding(0, DpiUtil.dp2px(getContext(), 5), 0, DpiUtil.dp2px(getContext(), 5));
        // This call replaces the padding set just above and keeps 30dp clear on the right before
        // the ellipsis.
        name.setPadding(0, DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 30), DpiUtil.dp2px(getContext(), 5));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        name.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // In night mode the text keeps the TextView's default colour.
        if (!Constant.NIGHT_MODE) {
            name.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
        }

        icon = new ImageView(getContext());
        int size = DpiUtil.dp2px(getContext(), 28);
        LinearLayout.LayoutParams iconParams = new LayoutParams(size, size);
        int margin1 = DpiUtil.dp2px(getContext(), 5);
        // The margins are 10dp on the left, top and bottom and 15dp on the right; for example, if
        // dp2px(5) gives 10 px, they are 20, 20, 30 and 20 px.
        int margin2 = margin1 * 2;
        iconParams.setMargins(margin2, margin2, margin1 * 3, margin2);
        icon.setLayoutParams(iconParams);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_search));
        // The tint stays on the ImageView, so drawables passed later to setIconImage are also
        // drawn light grey.
        icon.setColorFilter(Color.LTGRAY);

        this.addView(icon);
        this.addView(name);
    }

    public ImageView getIconView () {
        return icon;
    }

    /**
     * The listener is attached to the icon only; taps on the text or padding do not reach it.
     */
    public void setIconClickListener(View.OnClickListener listener) {
        icon.setOnClickListener(listener);
    }

    public void setIconImage(Drawable icon) {
        this.icon.setImageDrawable(icon);
    }

    public void setResultText(String text) {
        this.name.setText(text);
    }
}
