/*
 * Builds a vertical section with a title row on top and a FrameLayout container beneath it that
 * holds one content view. The title row has the title text on the left and a "More" text button on
 * the right, coloured for day or night mode. Outside night mode, the button's colour follows the
 * home page background colour stream from ObserverUtil; the subscription is dropped when the view
 * detaches and renewed on the next attach.
 */
package net.telretec.views.view_sections;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.ObserverUtil;

public class BaseSectionView extends LinearLayout {
    /**
     * Public so callers can supply content; addToContainer accepts only the first view.
     */
    public FrameLayout container;
    private RelativeLayout titleLayout;
    /**
     * Public so callers can attach a click listener to it or restyle it.
     */
    public TextView moreBt;
    private TextView title;
    /**
     * Stays null in night mode, where no subscription is made.
     */
    private Disposable moreBtColorSubscription;

    public BaseSectionView(Context context) {
        super(context);
        initView();
    }

    private void initContainer() {
        container = new FrameLayout(getContext());
        container.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));
        addView(container);
    }

    private void initTitleLayout() {
        titleLayout = new RelativeLayout(getContext());
        LayoutParams titleLayoutLP = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        titleLayout.setLayoutParams(titleLayoutLP);
        int padding = DpiUtil.dp2px(getContext(), 8);
        titleLayout.setPadding(padding, padding, padding, padding);


        if (!Constant.NIGHT_MODE) {
            titleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.greyWindowBackground));
        } else {
            titleLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground_night));
        }

        title = new TextView(getContext());
        if (!Constant.NIGHT_MODE) {
            title.setTextColor(Color.BLACK);
        } else {
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night_title));
        }
        RelativeLayout.LayoutParams titleTVLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        titleTVLP.addRule(RelativeLayout.ALIGN_PARENT_START);
        titleTVLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setLayoutParams(titleTVLP);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        moreBt = new TextView(getContext());
        // The theme colour is only the starting value; the subscription made next replaces it
        // whenever the home page colour stream emits.
        moreBt.setTextColor(Constant.CURRENT_THEME_COLOR);
        setMoreBtColor();
        moreBt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        moreBt.setText(getContext().getString(R.string.More));
        moreBt.setGravity(Gravity.BOTTOM);
        RelativeLayout.LayoutParams moreBtLP = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        moreBtLP.addRule(RelativeLayout.ALIGN_PARENT_END);
        moreBtLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        moreBt.setLayoutParams(moreBtLP);

        titleLayout.addView(title);
        titleLayout.addView(moreBt);
        addView(titleLayout);
    }

    private void initView() {
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));
        setOrientation(LinearLayout.VERTICAL);

        // The title row is added before the container, so it sits above the content in this
        // vertical layout.
        initTitleLayout();
        initContainer();
    }


    private void setClickEvent() {
    }


    // Follows the home page background color unless night mode is on
    private void setMoreBtColor() {
        // The returned handle is kept so onDetachedFromWindow can dispose it.
        if (!Constant.NIGHT_MODE) moreBtColorSubscription = ObserverUtil.getInstance().getHomePagerBgColor().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                moreBt.setTextColor(integer);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-subscribes only after a detach has disposed the previous subscription, so the first
        // attach after construction does not create a second one.
        if (moreBtColorSubscription != null && moreBtColorSubscription.isDisposed()) setMoreBtColor();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops colour updates while the view is off the window.
        if (moreBtColorSubscription != null) moreBtColorSubscription.dispose();
    }

    public void addToContainer(View view) {
        // Only the first view is kept; later calls are ignored, even when they pass a different
        // view.
        if (container.getChildCount() == 0)
            container.addView(view);
    }

    public void removeTitlePadding() {
        int padding = DpiUtil.dp2px(getContext(), 8);
        // Drops the 8dp left and right padding and keeps 8dp at the top and bottom.
        titleLayout.setPadding(0, padding, 0, padding);
    }

    public void setTitle(String inTitle) {
        // A null title leaves the current text unchanged.
        if (inTitle != null) title.setText(inTitle);
    }

    public void showMore(boolean isShow) {
        if(!isShow) {
            // Uses GONE rather than INVISIBLE, so the hidden button takes up no space.
            moreBt.setVisibility(View.GONE);
        } else {
            moreBt.setVisibility(View.VISIBLE);
        }
    }

}
