/*
 * Builds a vertical card with a "what's new" title band over a selectable HTML body. Its colours
 * come from the global NIGHT_MODE flag and CURRENT_THEME_COLOR. Both are read once, at
 * construction, so changing them later does not restyle an existing card. setContent fills the
 * body.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

public class WhatsNewLayout extends LinearLayout {
    private TextView title;
    private TextView content;

    public WhatsNewLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Holds its own layout params with 5 dp start and end margins; a parent that adds this
        // view without supplying params uses these.
        lp.setMarginStart(DpiUtil.dp2px(getContext(), 5));
        lp.setMarginEnd(DpiUtil.dp2px(getContext(), 5));
        this.setLayoutParams(lp);

        // Day mode uses a white background; night mode uses the night item colour.
        if (!Constant.NIGHT_MODE) {
            this.setBackgroundColor(Color.WHITE);
        } else {
            this.setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.item_background_night));
        }

        title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5),
                DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5));
        title.setText(getContext().getString(R.string.whats_new));
        // The title band takes the theme colour in both modes; only the title's text colour
        // depends on NIGHT_MODE.
        title.setBackgroundColor(Constant.CURRENT_THEME_COLOR);

        if (!Constant.NIGHT_MODE) {
            title.setTextColor(Color.WHITE);
        } else {
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night_title));
        }

        // This params object is shared by the title and the body, so both get a 5 dp top margin
        // and 5 dp side margins, and any later change to it affects both.
        LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp1.topMargin = DpiUtil.dp2px(getContext(), 5);
        lp1.setMarginStart(DpiUtil.dp2px(getContext(), 5));
        lp1.setMarginEnd(DpiUtil.dp2px(getContext(), 5));
        title.setLayoutParams(lp1);
        this.addView(title);

        content = new TextView(getContext());
        // Selectable so the user can copy text from the body.
        content.setTextIsSelectable(true);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setPadding(DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5),
                DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5));
        content.setLayoutParams(lp1);
        this.addView(content);
    }

    /**
     * Null or empty input leaves the body unchanged; other input is rendered as HTML.
     */
    public void setContent(String c) {
        if (!TextUtils.isEmpty(c)) {
            content.setText(Html.fromHtml(c));
        }
    }
}
