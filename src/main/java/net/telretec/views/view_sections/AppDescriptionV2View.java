/*
 * A description card that stacks a ModeLockView, an intro text area and a WhatsNewLayout
 * vertically. The intro starts collapsed to two ellipsized lines, with an arrow overlay on its
 * bottom-end corner. Tapping the arrow expands the text, hides the arrow and lets the what's-new
 * section appear. All visibility goes through updateVisibility, which combines three fields: the
 * expanded flag and two stored visibilities. Each update method sets its field and then calls it,
 * so a section's visibility can be decided before the card is expanded.
 */
package net.telretec.views.view_sections;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.model.AppDetails;
import net.telretec.model.BookDetails;
import net.telretec.util.DpiUtil;
import net.telretec.util.ThemeUtil;
import net.telretec.views.view_parts.ModeLockView;
import net.telretec.views.view_parts.WhatsNewLayout;

public class AppDescriptionV2View extends LinearLayout {
    private TextView introTextView;

    private ModeLockView mModeLockView;
    private WhatsNewLayout mWhatsNewLayout;
    private FrameLayout introLayout;
    private RelativeLayout moreView;

    public AppDescriptionV2View(Context context) {
        super(context);
        initView();
    }

    /**
     * Only the arrow's click sets this, and it is never reset to false, so expanding is one-way.
     */
    private boolean expanded = false;
    private void expand() {
        expanded = true;
        // 999 lines works as no practical limit on the description.
        introTextView.setMaxLines(999);
        updateVisibility();
    }

    private void initView() {
        LayoutParams params = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        setBackgroundColor(ThemeUtil.getColor(getContext(), R.attr.colorBackgroundWhite));
        // Outer margins are 5dp on every side, and the padding is 8dp on the sides and bottom but
        // zero on top.
        int q = DpiUtil.dp2px(getContext(), 5);
        params.setMargins(q ,q ,q ,q );
        q = DpiUtil.dp2px(getContext(), 8);
        setPadding(q,0,q,q);
        setOrientation(VERTICAL);
        setLayoutParams(params);

        introLayout = new FrameLayout(getContext());
        introLayout.setLayoutParams(new LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        introTextView = new TextView(getContext());
        introTextView.setLayoutParams(
                new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        introTextView.setMaxLines(2);
        introTextView.setEllipsize(TextUtils.TruncateAt.END);
        introTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);

        moreView = new RelativeLayout(getContext());
        moreView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.xiajiantou);
        imageView.setColorFilter(Color.GRAY);
        moreView.addView(imageView);
        moreView.setBackgroundResource(R.drawable.bg_expand);
        // The 46dp by 15dp arrow area is anchored to the bottom-end corner, over the end of the
        // last visible line.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DpiUtil.dp2px(getContext(),46), DpiUtil
                .dp2px(getContext(), 15));
        lp.gravity = Gravity.END | Gravity.BOTTOM;
        moreView.setLayoutParams(lp);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                expand();
            }
        });

        introLayout.addView(introTextView);
        // The arrow is added after the text, so the FrameLayout draws it on top of the text.
        introLayout.addView(moreView);

        mModeLockView = new ModeLockView(getContext());
        mWhatsNewLayout = new WhatsNewLayout(getContext());


        addView(mModeLockView);
        addView(introLayout);
        addView(mWhatsNewLayout);

        // The params are read after addView, so they are the LinearLayout params the child now
        // holds. The cast depends on that.
        LayoutParams p = (LayoutParams) mWhatsNewLayout.getLayoutParams();
        p.setMarginStart(0);
        p.setMarginEnd(0);
        mWhatsNewLayout.setLayoutParams(p);

        updateVisibility();
    }

    private int modViewVisibility = GONE;
    private int whatsNewViewVisibility = GONE;
    private void updateVisibility() {
        mModeLockView.setVisibility(modViewVisibility);
        // What's-new shows only when the card is expanded and has content. Content set while
        // collapsed stays GONE until expand runs.
        mWhatsNewLayout.setVisibility(expanded ? whatsNewViewVisibility : GONE);
        moreView.setVisibility(expanded ? GONE : VISIBLE);
    }

    public AppDescriptionV2View setIntroVisibility(int visible) {
        introLayout.setVisibility(visible);
        return this;
    }

    public void update(AppDetails.DataBean data) {
        // A null description leaves the previous text in place. Non-null text is parsed as HTML.
        if (data.getAppinfo().getDescription() != null) {
            introTextView.setText(Html.fromHtml(data.getAppinfo().getDescription()));
        }
    }

    public void update(BookDetails.DataBean data) {
        if (data.getBookinfo().getDescription() != null) {
            introTextView.setText(Html.fromHtml(data.getBookinfo().getDescription()));
        }
    }

    public void updateModView(String modId, String updateTime, String cputype, String modState) {
        // The mod view shows when either modId or updateTime is non-empty; a cputype alone does
        // not make it visible.
        this.modViewVisibility = TextUtils.isEmpty(modId) && TextUtils.isEmpty(updateTime) ? GONE : VISIBLE;
        if (!TextUtils.isEmpty(modId) || !TextUtils.isEmpty(updateTime)) {
            if (!TextUtils.isEmpty(modId)) mModeLockView.setMod(modId);
            if (!TextUtils.isEmpty(updateTime)) mModeLockView.setMemoText(updateTime);
            // Once the view is shown, cputype is passed through even when it is empty. When both
            // id and time are empty, the view keeps its old values but is hidden.
            mModeLockView.setCpuDetail(cputype);
        }
        updateVisibility();
    }

    public void updateWhatsNewView(String data) {
        // Null or empty data hides the section but does not clear content that was set earlier.
        if (!TextUtils.isEmpty(data)) {
            mWhatsNewLayout.setContent(data);
            whatsNewViewVisibility = VISIBLE;
        } else {
            whatsNewViewVisibility = GONE;
        }
        updateVisibility();
    }
}
