/*
 * A small rounded button for list cards that shows either a "More" label or a download icon, and
 * reacts to clicks by posting the handler it was given on EventBus. Its background follows the
 * theme color stream from ObserverUtil. The subscription opened in initView recolors the button;
 * it is dropped on detach and opened again on the next attach. setInstalledButton,
 * addDownloadOption and buildAppDetailButton reshape the same button for other screens.
 */
package net.telretec.views.view_widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import net.telretec.R;
import net.telretec.event.OnViewPressed;
import net.telretec.util.ClickUtil;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.ObserverUtil;
import net.telretec.util.RoundUtil;

import org.greenrobot.eventbus.EventBus;

public class LoadButtonView extends RelativeLayout{
    private ImageView downloadIcon;
    private ImageView downloadOption;
    private OnViewPressed mOnViewPressed;
    /**
     * Open while attached; disposed in onDetachedFromWindow.
     */
    private Disposable bgColorSubscription;
    private boolean isMore = false;

    public LoadButtonView(Context context) {
        super(context);
        initView(false);
    }

    public LoadButtonView(Context context, boolean isMoreButton) {
        super(context);
        this.isMore = isMoreButton;
        initView(isMoreButton);
    }

    /**
     * Sets size, child and background, then wires the click and color handling; isMoreButton
     * chooses the label over the icon.
     */
    public void initView(boolean isMoreButton) {
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rp.setMargins(0, DpiUtil.dp2px(getContext(), 10), 0, DpiUtil.dp2px(getContext(), 10));
        this.setLayoutParams(rp);
        this.setGravity(Gravity.CENTER);
        if (isMoreButton) {
            TextView More = new TextView(getContext());
            More.setTextColor(ContextCompat.getColor(getContext(), R.color.greyWindowBackground));
            RelativeLayout.LayoutParams Moreparams = new RelativeLayout.LayoutParams(DpiUtil.dp2px(getContext(), 40), DpiUtil.dp2px(getContext(), 24));
            More.setGravity(Gravity.CENTER);
            More.setLayoutParams(Moreparams);
            More.setText(getContext().getString(R.string.More));
            More.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            More.setBackgroundColor(Color.WHITE);
            More.getBackground().setAlpha(0);
            this.addView(More);
        } else {
            downloadIcon = new ImageView(getContext());
            downloadIcon.setImageResource(R.drawable.ic_action_download);
            RelativeLayout.LayoutParams downLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(),24));
            downLP.addRule(CENTER_IN_PARENT);
            downloadIcon.setLayoutParams(downLP);
            downloadIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.addView(downloadIcon);
        }
        // The current theme color is used until the stream delivers a color.
        this.setBackground(RoundUtil.createBg(Constant.CURRENT_THEME_COLOR, getContext()));
        setClickEvent();
        setBgColor();
    }

    private void setBgColor() {
        // The subscription is disposed on detach and made again on attach. Each new color also
        // updates the shared Constant.CURRENT_THEME_COLOR.
        bgColorSubscription = ObserverUtil.getInstance().getHomePagerBgColor().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer color) throws Exception {
                setBackground(RoundUtil.createBg(color, getContext()));
                Constant.CURRENT_THEME_COLOR = color;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes again only after a detach has disposed the old subscription; on the first
        // attach the one from initView is still open, so no second one is made.
        if (bgColorSubscription != null && bgColorSubscription.isDisposed()) setBgColor();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (bgColorSubscription != null) bgColorSubscription.dispose();
    }

    private void setClickEvent() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The More variant only runs ClickUtil.normalClick and ignores its result.
                if(isMore){
                    ClickUtil.normalClick();
                }else {
                    if (mOnViewPressed != null) {
                        // Nothing happens until setOnDownloadClick has been called, and then only
                        // when normalClick returns true. In that case the button fades via
                        // click_anim_alpha and the handler object itself is posted as the event.
                        if (ClickUtil.normalClick()) {
                            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.click_anim_alpha);
                            v.startAnimation(anim);
                            EventBus.getDefault().post(mOnViewPressed);
                        }
                    }

                }
            }
        });
    }

    /**
     * w and h are in dp and size both the icon and the button; downloadIcon exists only for the
     * download variant, so the More variant cannot use this.
     */
    public void buildAppDetailButton(int w, int h) {
        downloadIcon.setLayoutParams(new LayoutParams(DpiUtil.dp2px(getContext(), w), DpiUtil.dp2px(getContext(), h)));
        this.setLayoutParams(new LayoutParams(DpiUtil.dp2px(getContext(), w), DpiUtil.dp2px(getContext(), h)));
    }

    /**
     * Also needs the download variant, since only it creates downloadIcon.
     */
    public void setIconLayoutParams(LayoutParams layoutParams) {
        downloadIcon.setLayoutParams(layoutParams);
    }

    public boolean isMoreButton(){
        return isMore;
    }

    public void setOnDownloadClick(OnViewPressed onViewPressed) {
        mOnViewPressed = onViewPressed;
    }

    /**
     * Removes the download icon if it is attached and shows a single-line "installed" label capped
     * at 100 dp, ending in an ellipsis when longer.
     */
    public void setInstalledButton() {
        if (downloadIcon != null && downloadIcon.getParent() != null)
            this.removeView(downloadIcon);
        TextView No = new TextView(getContext());
        No.setTextColor(ContextCompat.getColor(getContext(), R.color.greyWindowBackground));
        RelativeLayout.LayoutParams NoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        NoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        No.setGravity(Gravity.CENTER);
        No.setText(getContext().getString(R.string.installed));
        No.setMaxWidth(DpiUtil.dp2px(getContext(), 100));
        No.setMaxLines(1);
        No.setEllipsize(TextUtils.TruncateAt.END);
        No.setLayoutParams(NoParams);
        No.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        No.setBackgroundColor(Color.WHITE);
        No.getBackground().setAlpha(0);
        this.addView(No);
    }

    /**
     * Reuses one option icon and adds it only when it has no parent, so repeated calls refresh its
     * layout without adding a duplicate. The icon is 24 dp square at the end edge with a 5 dp
     * margin.
     */
    public void addDownloadOption() {
        if (downloadOption == null) {
            downloadOption = new ImageView(getContext());
        }
        downloadOption.setImageResource(R.drawable.ic_more_horiz);
        LayoutParams layoutParams = new LayoutParams(DpiUtil.dp2px(getContext(), 24), DpiUtil.dp2px(getContext(), 24));
        layoutParams.setMarginEnd(DpiUtil.dp2px(getContext(), 5));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        downloadOption.setLayoutParams(layoutParams);
        if (downloadOption.getParent() == null) {
            this.addView(downloadOption);
        }
    }

    /**
     * Has no effect before addDownloadOption has created the option icon.
     */
    public void setOptionClickListener(OnClickListener onClickListener) {
        if (downloadOption != null) {
            downloadOption.setOnClickListener(onClickListener);
        }
    }

    private void initInstalledButton() {
    }

}
