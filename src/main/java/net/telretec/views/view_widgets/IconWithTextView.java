/*
 * Lays out one row with a small icon on the left and a single line of text filling the rest. The
 * row is padded 5 dp all round and has either a white background or the night item colour. The
 * icon starts as a light-grey search glyph. Callers can swap its drawable, attach a click listener
 * to the icon alone, and set the text through setResultText.
 */
package net.telretec.views.view_widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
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
        // Built from a plain ViewGroup.LayoutParams, so the row carries no weight or gravity of
        // its own.
        setLayoutParams(new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT)));
        setPadding(DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5),
                DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5));

        setOrientation(HORIZONTAL);

        if (!Constant.NIGHT_MODE) {
            setBackgroundColor(Color.WHITE);
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
        }
        name = new TextView(getContext());
        // MATCH_PARENT here takes the width left after the icon, which is added before the text.
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER_VERTICAL;
        name.setLayoutParams(lp2);
        // Keeps the text to one line, and longer text is cut with an ellipsis at the end.
        name.setMaxLines(1);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setPadding(0, DpiUtil.dp2px(getContext(), 5), 0, DpiUtil.dp2px(getContext(), 5));
        // The 30 dp right padding keeps the ellipsized text clear of the row's right edge.
        name.setPadding(0, DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 30),
                DpiUtil.dp2px(getContext(), 5));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        name.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        if (!Constant.NIGHT_MODE) {
            name.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
        }

        icon = new ImageView(getContext());

        LayoutParams iconLp = new LayoutParams(DpiUtil.dp2px(getContext(), 28),
                DpiUtil.dp2px(getContext(), 28));
        // Each margin is a multiple of 5 dp: 10 dp left, top and bottom and 15 dp right, which
        // separates the 28 dp icon from the text.
        iconLp.setMargins(DpiUtil.dp2px(getContext(), 5) * 2, DpiUtil.dp2px(getContext(), 5) * 2,
                DpiUtil.dp2px(getContext(), 5) * 3, DpiUtil.dp2px(getContext(), 5) * 2);
        icon.setLayoutParams(iconLp);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_search));
        // The light-grey filter also tints any drawable set later through setIconImage, since
        // nothing here clears it.
        icon.setColorFilter(Color.LTGRAY);
        addView(icon);
        addView(name);
    }

    public ImageView getIconView() {
        return icon;
    }

    public void setResultText(String s) {
        name.setText(s);
    }

    public void setIconImage(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setIconClickListener(OnClickListener listener) {
        icon.setOnClickListener(listener);
    }
}
