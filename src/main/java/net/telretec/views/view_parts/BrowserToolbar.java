/*
 * Builds a 56dp white toolbar in code. A RelativeLayout holds a left row with a back arrow and a
 * one-line title, and a right row with an open-in-browser icon. initBase must run before init,
 * because init adds views to leftContainer and iconContainer and formatIcon reads iconParams,
 * which are all created in initBase. The back arrow posts an OnToolbarPressed event on the default
 * EventBus unless setOnBackClickListener replaces that listener. The browser icon has no action
 * until addBrowserClickListener is called.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

import org.greenrobot.eventbus.EventBus;

public class BrowserToolbar extends Toolbar {

    private RelativeLayout mainContainer;
    private ImageView browserIcon, goBackIcon;
    private LinearLayout iconContainer, leftContainer;
    private LinearLayout.LayoutParams iconParams;
    private TextView titleTv;

    public BrowserToolbar(Context context) {
        super(context);
        initBase();
        init();
    }

    /**
     * Every icon formatted here shares the single iconParams instance, so each one gets the same
     * 30dp size, 20dp end margin and centring.
     */
    private void formatIcon(ImageView icon) {
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setLayoutParams(iconParams);
    }

    private void init() {
        leftContainer.addView(initGoBackIcon());
        leftContainer.addView(initTitleTv());
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
        // The title is capped at the screen width minus 72dp. Longer titles are cut to one line
        // ending in an ellipsis.
        titleTv.setMaxWidth(Constant.SCREEN_WIDTH - DpiUtil.dp2px(getContext(), 72));
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setMaxLines(1);
        iconContainer.addView(initBrowserIcon());
    }

    private void initBase() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 56));
        params.gravity = Gravity.TOP;
        setLayoutParams(params);
        setBackgroundColor(0xFFFFFFFF);
        // Sets 10dp content insets on the start and end of the toolbar.
        setContentInsetsAbsolute(DpiUtil.dp2px(getContext(), 10), DpiUtil.dp2px(getContext(), 10));
        mainContainer = new RelativeLayout(getContext());
        LinearLayout.LayoutParams params1 =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
        // The 8dp top margin moves the content down inside the 56dp bar.
        params1.setMargins(0, DpiUtil.dp2px(getContext(), 8), 0, 0);
        mainContainer.setLayoutParams(params1);

        {
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconContainer = new LinearLayout(getContext());
            iconContainer.setGravity(Gravity.CENTER_VERTICAL);
            iconContainer.setLayoutParams(params2);
            iconContainer.setOrientation(LinearLayout.HORIZONTAL);
        }

        {
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftContainer = new LinearLayout(getContext());
            leftContainer.setGravity(Gravity.CENTER_VERTICAL);
            leftContainer.setLayoutParams(params3);
            leftContainer.setOrientation(LinearLayout.HORIZONTAL);
        }


        iconParams = new LinearLayout.LayoutParams(
                DpiUtil.dp2px(getContext(), 30),
                DpiUtil.dp2px(getContext(), 30));
        iconParams.setMargins(0, 0, DpiUtil.dp2px(getContext(), 20), 0);
        iconParams.gravity = Gravity.CENTER;

        // Both rows span the full height. The left row is pinned left and the icon row is pinned
        // right.
        mainContainer.addView(leftContainer);
        mainContainer.addView(iconContainer);
        addView(mainContainer);
    }

    private ImageView initBrowserIcon() {
        browserIcon = new ImageView(getContext());
        formatIcon(browserIcon);
        browserIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_open_in_browser));
        return browserIcon;
    }

    private ImageView initGoBackIcon() {
        goBackIcon = new ImageView(getContext());
        // The arrow gets its own 30dp params with a 10dp end margin instead of the shared
        // iconParams.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DpiUtil.dp2px(getContext(), 30),
                DpiUtil.dp2px(getContext(), 30));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMarginEnd(DpiUtil.dp2px(getContext(), 10));
        goBackIcon.setLayoutParams(params);
        goBackIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        goBackIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_back_blk));
        goBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 15001: go-back toolbar action
                EventBus.getDefault().post(new OnToolbarPressed(15001));
            }
        });
        return goBackIcon;
    }

    private TextView initTitleTv() {
        titleTv = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleTv.setLayoutParams(params);
        // This is the default title until setTitle is called.
        titleTv.setText("ACMarket");
        titleTv.setGravity(Gravity.CENTER);
        return titleTv;
    }

    /**
     * This replaces any earlier listener on the browser icon rather than adding another one.
     */
    public void addBrowserClickListener(View.OnClickListener listener) {
        browserIcon.setOnClickListener(listener);
    }

    /**
     * This replaces the default listener that posts the EventBus event.
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        goBackIcon.setOnClickListener(listener);
    }

    /**
     * This overloads Toolbar's setTitle(CharSequence). A String argument selects this method and
     * writes into titleTv; a CharSequence argument still reaches the Toolbar's own title.
     */
    public void setTitle(String s) {
        titleTv.setText(s);
    }

    /**
     * The size is read in sp.
     */
    public void setTitleTextSize(int size) {
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

}
