/*
 * Builds a white vertical panel entirely in code: a logo, a scrollable HTML detail text, a start
 * button, a status line and a horizontal progress bar, stacked in the order initView adds them.
 * Pressing the start button hides the button, reveals the status line and progress bar, then
 * notifies the stored OnStartListener. The caller then feeds progress (0 to 100) and status text
 * in through the setters. Only one listener is held, so registering another replaces the first.
 * addDirectInstallClickListener swaps the button's handler for one that only notifies the listener
 * and changes no visibility.
 */
package net.telretec.views.view_parts;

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

@SuppressWarnings({"deprecation", "unused"})
public class UpdatingView extends LinearLayout {
    private ImageView logo;
    private TextView updateDetail;
    private TextView startBt;
    private TextView statusText;
    private TextView versionText;
    // Single listener slot read at click time, so it can be set before or after the panel is
    // shown; while null, a press only changes visibility.
    private OnStartListener mOnStartListener;
    private ProgressBar mProgressBar;

    // Every child is created in initView before the constructor returns, so the setters can touch
    // the child views directly.
    public UpdatingView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.WHITE);

        initView();
    }

    // The detail text sits inside a ScrollView so that long text can scroll within its own area.
    private void initDetailView() {
        ScrollView detailScroll = new ScrollView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, DpiUtil.dp2px(getContext(), 10), 0, 0);
        detailScroll.setLayoutParams(lp);

        updateDetail = new TextView(getContext());
        LinearLayout.LayoutParams udLl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        updateDetail.setLayoutParams(udLl);
        updateDetail.setGravity(Gravity.CENTER_VERTICAL);
        updateDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        updateDetail.setPadding(
                DpiUtil.dp2px(getContext(), 15),
                DpiUtil.dp2px(getContext(), 15),
                DpiUtil.dp2px(getContext(), 15),
                DpiUtil.dp2px(getContext(), 15)
        );
        detailScroll.addView(updateDetail);

        this.addView(detailScroll);
    }

    // The logo is a 72 dp square; gravity CENTER in this vertical layout centres it horizontally.
    private void initLogo() {
        logo = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (
                        DpiUtil.dp2px(getContext(), 72),
                        DpiUtil.dp2px(getContext(), 72)
                );
        lp.setMargins(DpiUtil.dp2px(getContext(), 10),
                DpiUtil.dp2px(getContext(), 20),
                DpiUtil.dp2px(getContext(), 10),
                DpiUtil.dp2px(getContext(), 10));
        lp.gravity = Gravity.CENTER;

        logo.setLayoutParams(lp);
        logo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.acm_icon_logo));
        this.addView(logo);
    }

    private void initProgressBar() {
        // Passing the horizontal style attribute gives a determinate bar; the two-argument
        // constructor would give a spinning circle.
        mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(DpiUtil.dp2px(getContext(), 15), DpiUtil.dp2px(getContext(), 10),
                DpiUtil.dp2px(getContext(), 15), DpiUtil.dp2px(getContext(), 20));
        mProgressBar.setLayoutParams(lp);
        // setProgress values are measured against this maximum, so 50 fills half the bar.
        mProgressBar.setMax(100);
        this.addView(mProgressBar);
        // Added to the layout so it keeps its place in the stack, but hidden until the start
        // button is pressed.
        mProgressBar.setVisibility(View.GONE);
    }

    // A TextView styled as a 120 dp wide rounded button, horizontally centred with 15 dp below it.
    private void initStartBt() {
        startBt = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                DpiUtil.dp2px(getContext(), 120),
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, 0, 0, DpiUtil.dp2px(getContext(), 15));
        startBt.setTextColor(Color.WHITE);
        startBt.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        startBt.setLayoutParams(lp);
        startBt.setGravity(Gravity.CENTER_VERTICAL);
        startBt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // Replaces the CENTER_VERTICAL gravity set two lines above; only this later call takes
        // effect.
        startBt.setGravity(Gravity.CENTER);
        startBt.setPadding(DpiUtil.dp2px(getContext(), 10),
                DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 10),
                DpiUtil.dp2px(getContext(), 5));
        startBt.setText(getContext().getString(R.string.update));
        // The rounded background replaces the flat colour set earlier in this method.
        startBt.setBackground(RoundUtil.createFullCurveBg(ContextCompat.getColor(getContext(), R.color.colorPrimary), getContext()));
        startBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Visibility is switched before the listener runs, so the status line and bar are
                // already showing when the caller starts its work and reports progress.
                startBt.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                if (mOnStartListener != null)
                    mOnStartListener.onStartClick();
            }
        });
        this.addView(startBt);
    }

    private void initStatusView() {
        statusText = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        statusText.setLayoutParams(lp);
        statusText.setGravity(Gravity.CENTER_VERTICAL);
        // Replaces the CENTER_VERTICAL gravity set on the line above.
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        statusText.setPadding(DpiUtil.dp2px(getContext(), 10), DpiUtil.dp2px(getContext(), 10),
                DpiUtil.dp2px(getContext(), 10), 0);
        this.addView(statusText);
        statusText.setVisibility(View.GONE);
    }

    // Appends a centred 16 sp line after the children already present, so its place in the stack
    // depends on when it is called.
    private void initVersionText() {
        versionText = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        versionText.setLayoutParams(lp);
        versionText.setGravity(Gravity.CENTER_VERTICAL);
        versionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        versionText.setGravity(Gravity.CENTER);
        versionText.setPadding(DpiUtil.dp2px(getContext(), 10), DpiUtil.dp2px(getContext(), 10),
                DpiUtil.dp2px(getContext(), 10), 0);
        this.addView(versionText);
    }

    // The call order fixes the vertical order: logo, detail, button, status, progress. Status and
    // progress start GONE, so at first only the logo, detail and button take up space.
    private void initView() {
        initLogo();
        initDetailView();
        initStartBt();
        initStatusView();
        initProgressBar();
    }

    // Replaces the default handler set in initStartBt. The new handler only notifies the listener,
    // so the button stays visible and can be pressed again. The listener is stored after the
    // handler is set, but it is read at click time, so the order does not matter.
    public void addDirectInstallClickListener(final OnStartListener onStartListener) {
        startBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnStartListener != null)
                    mOnStartListener.onStartClick();
            }
        });
        mOnStartListener = onStartListener;
    }

    // Only stores the listener; the default handler, which hides the button and shows progress,
    // stays in place.
    public void addOnStartListener(OnStartListener onStartListener) {
        this.mOnStartListener = onStartListener;
    }

    public void setButtonText(String text) {
        if (startBt != null)
            startBt.setText(text);
    }

    // Null or empty input keeps the previous text. Anything else is parsed as HTML, so markup such
    // as line-break tags is rendered rather than shown.
    public void setDetailText(String content) {
        if (!android.text.TextUtils.isEmpty(content))
            updateDetail.setText(Html.fromHtml(content));
    }

    // Goes straight to the bar, which keeps values within 0 to 100; for example, 150 shows as a
    // full bar.
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    // Null or empty input keeps the previous status text.
    public void setStatusText(String text) {
        if (!android.text.TextUtils.isEmpty(text))
            statusText.setText(text);
    }

    public interface OnStartListener {
        void onStartClick();
    }
}
