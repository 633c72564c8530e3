/*
 * Builds a vertical card with a fixed title row and a selectable HTML body for what-is-new text.
 * Colours are chosen once, in the constructor, from Constant.NIGHT_MODE and
 * Constant.CURRENT_THEME_COLOR, so later changes to those values do not restyle an existing
 * instance. setContent fills the body.
 */
package net.telretec.views.view_widgets;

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

    private TextView title, content;

    public WhatsNewLayout(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart(DpiUtil.dp2px(getContext(), 5));
        layoutParams.setMarginEnd(DpiUtil.dp2px(getContext(), 5));
        setLayoutParams(layoutParams);
        // Night mode swaps the white card background for the night item colour resource.
        if(!Constant.NIGHT_MODE)
            setBackgroundColor(Color.WHITE);
        else
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));

        title = new TextView(getContext());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5),
                DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5));
        title.setText(getContext().getString(R.string.whats_new));
        // The title band uses the current theme colour in both modes; only its text colour depends
        // on night mode.
        title.setBackgroundColor(Constant.CURRENT_THEME_COLOR);
        if(!Constant.NIGHT_MODE)
            title.setTextColor(Color.WHITE);
        else
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night_title));
        LayoutParams layoutParams1 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // This params object is reused for the content view below, so both rows share one
        // LayoutParams instance with a 5dp top margin and 5dp start and end margins, and changing
        // it affects both.
        layoutParams1.topMargin = DpiUtil.dp2px (getContext(), 5);
        layoutParams1.setMarginStart(DpiUtil.dp2px(getContext(), 5));
        layoutParams1.setMarginEnd(DpiUtil.dp2px(getContext(), 5));
        title.setLayoutParams(layoutParams1);
        addView(title);

        content = new TextView(getContext());
        // Lets the user select and copy the body text.
        content.setTextIsSelectable(true);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setPadding(DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5),
                DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 5));
        content.setLayoutParams(layoutParams1);
        addView(content);
    }

    public void setContent(String contentMessage) {
        // Null or empty messages are skipped, which leaves the body as it was; otherwise any HTML
        // in the message is rendered.
        if(!TextUtils.isEmpty(contentMessage)) {
            content.setText(Html.fromHtml(contentMessage));
        }
    }
}
