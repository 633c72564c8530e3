/*
 * Builds, entirely in code, the white vertical panel shown inside the update dialog, and switches
 * it from a prompt into a download readout. The constructor stacks, from top to bottom, a logo, a
 * scrollable detail text, a start button, a status line and a horizontal progress bar, and the
 * last two start hidden. Clicking the start button hides the button, reveals the status line and
 * progress bar, then notifies the single registered OnStartListener. After that, callers feed in
 * progress and status through the setters.
 */
package net.telretec.views.view_widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;

public class UpdatingView extends LinearLayout {

    private TextView versionText, statusText, startBt, updateDetail;
    private ProgressBar mProgressBar;
    private ImageView logo;

    /**
     * This is a single listener slot: addOnStartListener overwrites it rather than appending, and
     * while it is null a click only switches the views.
     */
    private OnStartListener mOnStartListener;

    public UpdatingView(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);
        initView();
    }

    /**
     * The call order sets the vertical order of the children, since each init method appends with
     * addView, so reordering these lines reorders the panel.
     */
    private void initView() {
        initLogo();
        initDetailView();
        initStartBt();
        initStatusView();
        initProgressBar();
    }

    private void initLogo() {
        logo = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                DpiUtil.dp2px(getContext(),72), DpiUtil.dp2px(getContext(),72));
        layoutParams.setMargins(DpiUtil.dp2px(getContext(), 10), DpiUtil.dp2px(getContext(), 20),
                DpiUtil.dp2px(getContext(), 10), DpiUtil.dp2px(getContext(), 10));
        layoutParams.gravity = Gravity.CENTER;
        logo.setLayoutParams(layoutParams);
        logo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.acm_icon_logo));
        addView(logo);
    }

    private void initProgressBar() {
        // The horizontal style attribute gives a determinate bar; the default ProgressBar style is
        // an indeterminate spinner that shows no setProgress value.
        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(DpiUtil.dp2px(getContext(), 15), DpiUtil.dp2px(getContext(), 10),
                DpiUtil.dp2px(getContext(), 15), DpiUtil.dp2px(getContext(), 20));
        mProgressBar.setLayoutParams(layoutParams);
        // Progress values act as percentages: with max 100, setProgress(45) fills 45% of the bar.
        mProgressBar.setMax(100);
        addView(mProgressBar);

        // The bar is appended first so it keeps its place in the child order, then hidden until
        // the start click makes it visible.
        mProgressBar.setVisibility(View.GONE);
    }

    private void initDetailView() {
        // Wrapping the detail text in a ScrollView lets long detail text scroll within its area.
        ScrollView scrollView = new ScrollView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DpiUtil.dp2px(getContext(), 10), 0, 0);
        scrollView.setLayoutParams(layoutParams);

        updateDetail = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams1 = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        updateDetail.setLayoutParams(layoutParams1);
        updateDetail.setGravity(Gravity.CENTER_VERTICAL);
        updateDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        updateDetail.setPadding(DpiUtil.dp2px(getContext(),15), DpiUtil.dp2px(getContext(), 15),
                DpiUtil.dp2px(getContext(),15), DpiUtil.dp2px(getContext(), 15));
        scrollView.addView(updateDetail);
        addView(scrollView);
    }

    private void initStatusView() {
        statusText = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        statusText.setLayoutParams(layoutParams);
        statusText.setGravity(Gravity.CENTER_VERTICAL);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        statusText.setPadding(DpiUtil.dp2px(getContext(),10), DpiUtil.dp2px(getContext(),10),
                DpiUtil.dp2px(getContext(),10), DpiUtil.dp2px(getContext(), 0));
        addView(statusText);
        // Hidden until the start click; text set earlier through setStatusText is kept and appears
        // then.
        statusText.setVisibility(View.GONE);
    }

    private void initVersionText() {
        versionText = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        versionText.setLayoutParams(layoutParams);
        versionText.setGravity(Gravity.CENTER_VERTICAL);
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        versionText.setGravity(Gravity.CENTER);
        versionText.setPadding(DpiUtil.dp2px(getContext(), 10), DpiUtil.dp2px(getContext(), 10),
                DpiUtil.dp2px(getContext(), 10), DpiUtil.dp2px(getContext(), 0));
        addView(versionText);
    }

    private void initStartBt() {
        startBt = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                DpiUtil.dp2px(getContext(),120), LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.setMargins(0, 0, 0, DpiUtil.dp2px(getContext(),15));
        startBt.setTextColor(Color.WHITE);
        startBt.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        startBt.setLayoutParams(layoutParams);
        startBt.setGravity(Gravity.CENTER_VERTICAL);
        startBt.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        startBt.setGravity(Gravity.CENTER);
        startBt.setPadding(DpiUtil.dp2px(getContext(),10), DpiUtil.dp2px(getContext(),5),
                DpiUtil.dp2px(getContext(),10), DpiUtil.dp2px(getContext(), 5));
        startBt.setText(getContext().getString(R.string.update));
        // The RoundUtil drawable replaces the plain colour set above as the button background.
        startBt.setBackground(RoundUtil.createFullCurveBg(ContextCompat.getColor(getContext(), R.color.colorPrimary), getContext()));
        startBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button stops this view from starting the download again. The listener
                // runs after the views switch, so status updates it triggers land on visible
                // views.
                startBt.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);

                if(mOnStartListener != null)
                    mOnStartListener.onStartClick();
            }
        });
        addView(startBt);
    }

    public void setDetailText(String text) {
        // The text is parsed as HTML, so any tags in it are rendered as formatting; null or empty
        // text is ignored and the previous text stays.
        if(!TextUtils.isEmpty(text))
            updateDetail.setText(Html.fromHtml(text));
    }

    public void setProgress(int progress) {
        // Expects 0 to 100 because of setMax(100); ProgressBar clamps values outside that range.
        mProgressBar.setProgress(progress);
    }

    public void setStatusText(String text) {
        // Null or empty text is ignored, so the current status stays on screen.
        if(!TextUtils.isEmpty(text))
            statusText.setText(text);
    }

    public void addOnStartListener(OnStartListener onStartListener) {
        mOnStartListener = onStartListener;
    }

    /**
     * Called on each start-button click, after the view has switched to its download state.
     */
    public interface OnStartListener {
        public void onStartClick();
    }
}
