/*
 * Builds a fixed 56dp white toolbar for an in-app browser: a back arrow and a one-line title on
 * the left, and an open-in-browser icon on the right. initBase creates the RelativeLayout, its
 * left and right LinearLayout containers and the shared icon params; init then fills them, so that
 * order is required. The back arrow posts an event on the default EventBus until a caller replaces
 * its listener. The title, text size and browser-icon click are set through the public methods.
 */
package net.telretec.views.view_widgets;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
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
    private TextView titleTv;
    private ImageView browserIcon;
    private ImageView goBackIcon;

    private LinearLayout leftContainer;
    private LinearLayout iconContainer;
    private RelativeLayout mainContainer;
    /**
     * One params object is shared by every icon passed to formatIcon: 30dp square with a 20dp end
     * margin.
     */
    private LinearLayout.LayoutParams iconParams;

    public BrowserToolbar(Context context) {
        super(context);
        initBase();
        // init adds views to containers created by initBase, so swapping these calls would fail on
        // null containers.
        init();
    }

    private void init(){
        leftContainer.addView(initGoBackIcon());
        leftContainer.addView(initTitleTv());
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
        titleTv.setTextColor(ContextCompat.getColor(getContext(),R.color.TextColorBlk));
        // Caps the title width at the screen width minus 72dp, leaving room for the icons; longer
        // titles are cut to one line with an ellipsis.
        titleTv.setMaxWidth(Constant.SCREEN_WIDTH - DpiUtil.dp2px(getContext(),72));
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setMaxLines(1);
        iconContainer.addView(initBrowserIcon());
    }

    private void initBase(){
        //base
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                MATCH_PARENT, DpiUtil.dp2px(getContext(),56));
        params.gravity = Gravity.TOP;
        setLayoutParams(params);
        setBackgroundColor(Color.WHITE);
        // Applies 10dp insets on both the start and end sides of the toolbar content.
        setContentInsetsAbsolute(DpiUtil.dp2px(getContext(),10),DpiUtil.dp2px(getContext(),10));
        mainContainer = new RelativeLayout(getContext());
        params = new LinearLayout.LayoutParams(
                MATCH_PARENT, MATCH_PARENT);
        // An 8dp top margin pushes the content down inside the 56dp bar.
        params.setMargins(0, DpiUtil.dp2px(getContext(),8),0,0);
        mainContainer.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, MATCH_PARENT);
        // The right-aligned container holds the browser icon and the left one holds the back arrow
        // and title; both sit in the same RelativeLayout.
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        iconContainer = new LinearLayout(getContext());
        iconContainer.setGravity(Gravity.CENTER_VERTICAL);
        iconContainer.setLayoutParams(params2);
        iconContainer.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                WRAP_CONTENT, MATCH_PARENT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftContainer = new LinearLayout(getContext());
        leftContainer.setGravity(Gravity.CENTER_VERTICAL);
        leftContainer.setLayoutParams(params3);
        leftContainer.setOrientation(LinearLayout.HORIZONTAL);

        iconParams = new LinearLayout.LayoutParams(
                DpiUtil.dp2px(getContext(),30), DpiUtil.dp2px(getContext(),30));
        iconParams.setMargins(0,0,DpiUtil.dp2px(getContext(),20),0);
        iconParams.gravity = Gravity.CENTER;

        mainContainer.addView(leftContainer);mainContainer.addView(iconContainer);

        addView(mainContainer);
    }

    private TextView initTitleTv(){
        titleTv = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                WRAP_CONTENT,WRAP_CONTENT);
        titleTv.setLayoutParams(params);
        // Default title, shown until setTitle is called.
        titleTv.setText("AppHub");
        titleTv.setGravity(Gravity.CENTER);
        return titleTv;
    }

    private ImageView initBrowserIcon(){
        browserIcon = new ImageView(getContext());
        formatIcon(browserIcon);
        browserIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_open_in_browser));
        return browserIcon;
    }

    private ImageView initGoBackIcon(){
        goBackIcon = new ImageView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DpiUtil.dp2px(getContext(),30),DpiUtil.dp2px(getContext(),30));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Leaves 10dp between the arrow and the title.
        params.setMarginEnd(DpiUtil.dp2px(getContext(),10));
        goBackIcon.setLayoutParams(params);
        goBackIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        goBackIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.ic_arrow_back_blk));
        goBackIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default back action: subscribers to OnToolbarPressed receive code 15001.
                EventBus.getDefault().post(new OnToolbarPressed(15001));
            }
        });
        return goBackIcon;
    }

    private void formatIcon(ImageView icon){
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        icon.setLayoutParams(iconParams);
    }

    /**
     * Replaces the EventBus-posting listener, so the event is no longer posted for back taps.
     */
    public void setOnBackClickListener(OnClickListener listener){
        goBackIcon.setOnClickListener(listener);
    }

    /**
     * Takes a String, so it overloads rather than overrides Toolbar's CharSequence setTitle; only
     * String arguments reach this title view.
     */
    public void setTitle(String str){
        titleTv.setText(str);
    }

    /**
     * The size is in sp; the constructor's default is 20.
     */
    public void setTitleTextSize(int i){
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,i);
    }

    /**
     * The browser icon has no click action until this is called.
     */
    public void addBrowserClickListener(OnClickListener listener){
        browserIcon.setOnClickListener(listener);
    }
}
