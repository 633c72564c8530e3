/*
 * Small rounded button used on item cards, in one of two variants. The "More" text variant only
 * runs ClickUtil.normalClick() when clicked. The download-icon variant posts an OnViewPressed
 * event to EventBus. initView() builds the content and background, installs the click handler and
 * subscribes to a shared background-colour stream; the subscription is disposed on detach and
 * renewed on the next attach. A click does nothing until setOnDownloadClick() supplies the event.
 * Optional setters add an ad step before posting, a listener told of each click, a size label, an
 * overflow icon, and an installed state that swaps the icon for text.
 */
package net.telretec.views.view_parts;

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
import net.telretec.views.dialogs.WatchAdDialog;

import org.greenrobot.eventbus.EventBus;

public class LoadButtonView extends RelativeLayout {
    /**
     * Event posted on click; while it is null, clicks on the download variant are ignored.
     */
    private OnViewPressed mOnViewPressed;
    /**
     * Live subscription to the shared background colour; disposed when the view leaves the window.
     */
    private Disposable bgColorSubscription;
    //安装按钮
    private TextView installedTv;
    //下载按钮
    private ImageView downloadIcon;
    private ImageView downloadOption;
    private TextView packSizeTv;
    /**
     * Fixed at construction: true selects the "More" text variant.
     */
    private boolean isMore;
    private ConcurrenceListener mConcurrenceListener;
    private boolean showAdOnClick;
    private String cate;

    public LoadButtonView(Context context) {
        super(context);
        isMore = false;
        initView(false);
    }

    private void initInstalledButton(){

    }

    public LoadButtonView(Context context, boolean isForMore) {
        super(context);
        isMore = isForMore;
        initView(isForMore);
    }

    /**
     * A click on the download variant counts only when an event is set and ClickUtil.normalClick()
     * returns true. The concurrence listener is called at once, even when the ad step delays the
     * event post.
     */
    private void setClickEvent(){
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMore) {
                    ClickUtil.normalClick();
                } else {
                    if (mOnViewPressed != null) {
                        if (ClickUtil.normalClick()) {
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.click_anim_alpha);
                            v.startAnimation(animation);
                            if (showAdOnClick) {
                                postAfterAd();
                            } else {
                                EventBus.getDefault().post(mOnViewPressed);
                            }
                            if (mConcurrenceListener != null) {
                                mConcurrenceListener.onDownloadClick();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The event is posted once WatchAdDialog's flow completes; the category picks game or app
     * recommendations in it.
     */
    private void postAfterAd() {
        // Copies the event into a final local, so the delayed Runnable posts the event that was
        // current at click time, even if setOnDownloadClick() runs again before the ad flow ends.
        // appId falls back to the data bean's id and stays null when both are missing.
        final OnViewPressed pressed = mOnViewPressed;
        String appId = pressed.appId;
        if (appId == null && pressed.dataBean != null) {
            appId = pressed.dataBean.getAppid();
        }
        WatchAdDialog.watchAd(getContext(), WatchAdDialog.TYPE_DOWNLOAD, appId, new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(pressed);
            }
        }, cate);
    }

    public void addConcurrenceListener(ConcurrenceListener listener) {
        mConcurrenceListener = listener;
    }


    /**
     * Creates the overflow icon once and adds it only while it has no parent, so repeated calls
     * never add a second copy.
     */
    public void addDownloadOption() {
        if (downloadOption == null) {
            downloadOption = new ImageView(getContext());
            downloadOption.setImageResource(R.drawable.ic_more_horiz);
            RelativeLayout.LayoutParams optionParam = new LayoutParams(DpiUtil.dp2px(getContext(), 24), DpiUtil.dp2px(getContext(), 24));
            optionParam.setMarginEnd(DpiUtil.dp2px(getContext(), 5));
            optionParam.addRule(ALIGN_PARENT_END);
            optionParam.addRule(CENTER_VERTICAL);
            downloadOption.setLayoutParams(optionParam);
        }
        if (downloadOption.getParent() == null) {
            addView(downloadOption);
        }
    }

    /**
     * width and height are in dp and are applied to both the icon and the button itself.
     */
    public void buildAppDetailButton(int width, int height) {
        downloadIcon.setLayoutParams(new LayoutParams(DpiUtil.dp2px(getContext(), width), DpiUtil.dp2px(getContext(), height)));
        this.setLayoutParams(new LayoutParams(DpiUtil.dp2px(getContext(), width), DpiUtil.dp2px(getContext(), height)));
    }

    /**
     * Posts the event directly, skipping the animation, ClickUtil, the ad step and the concurrence
     * listener.
     */
    public void clickDownloadButton() {
        EventBus.getDefault().post(mOnViewPressed);
    }

    public void initView(boolean isMore) {
        // Full width with 10dp vertical margins by default; ItemSectionView replaces these with
        // its own 40 by 24 dp params.
        LayoutParams buttonLayoutParam = new LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParam.setMargins(0, DpiUtil.dp2px(getContext(), 10), 0, DpiUtil.dp2px(getContext(), 10));
        setLayoutParams(buttonLayoutParam);
        setGravity(Gravity.CENTER);
        if (isMore) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.greyWindowBackground));
            LayoutParams layoutParam = new LayoutParams(DpiUtil.dp2px(getContext(), 40), DpiUtil.dp2px(getContext(), 24));
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(layoutParam);
            textView.setText(getContext().getString(R.string.More));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setBackgroundColor(Color.WHITE);
            textView.getBackground().setAlpha(0);
            addView(textView);
        } else {
            downloadIcon = new ImageView(getContext());
            downloadIcon.setImageResource(R.drawable.ic_action_download);
            downloadIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_color));
            LayoutParams layoutParam = new LayoutParams(-1, DpiUtil.dp2px(getContext(), 24));
            layoutParam.addRule(CENTER_IN_PARENT);
            downloadIcon.setLayoutParams(layoutParam);
            downloadIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(downloadIcon);
        }
        // Starts from the last colour the stream delivered, which is kept in
        // Constant.CURRENT_THEME_COLOR; setBgColor() then follows later changes.
        setBackground(RoundUtil.createBg(Constant.CURRENT_THEME_COLOR, getContext()));
        setClickEvent();
        setBgColor();
    }

    private void setBgColor() {
        // Each colour emitted rebuilds the rounded background and stores the colour globally, so
        // buttons created afterwards start with it. The empty error consumer absorbs stream
        // errors, which RxJava would otherwise send to its global error handler.
        bgColorSubscription = ObserverUtil.getInstance().getHomePagerBgColor().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                setBackground(RoundUtil.createBg(integer, getContext()));
                Constant.CURRENT_THEME_COLOR = integer;
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resubscribes only after a detach has disposed the old subscription; the first attach
        // keeps the one made in initView().
        if (bgColorSubscription != null && bgColorSubscription.isDisposed()) setBgColor();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops colour updates while the view is off screen.
        if (bgColorSubscription != null) bgColorSubscription.dispose();
    }

    public boolean isMoreButton() {
        return isMore;
    }

    public void setIconLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        downloadIcon.setLayoutParams(layoutParams);
    }

    public void setInstalledButton(){
        // Removes the download icon and adds the installed label only once; later calls find
        // installedTv already set and add nothing.
        if(downloadIcon != null && downloadIcon.getParent() != null){
            removeView(downloadIcon);
        }
        if(installedTv == null){
            installedTv = new TextView(getContext());
            installedTv.setTextColor(ContextCompat.getColor(getContext(), R.color.greyWindowBackground));
            LayoutParams layoutParam = new LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParam.addRule(CENTER_IN_PARENT);
            installedTv.setGravity(Gravity.CENTER);
            installedTv.setText(getContext().getString(R.string.installed));
            installedTv.setMaxWidth(DpiUtil.dp2px(getContext(),100));
            installedTv.setMaxLines(1);
            installedTv.setEllipsize(TextUtils.TruncateAt.END);
            installedTv.setLayoutParams(layoutParam);
            installedTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            installedTv.setBackgroundColor(Color.WHITE);
            installedTv.getBackground().setAlpha(0);
            addView(installedTv);
        }
    }

    public void setOnDownloadClick(OnViewPressed onViewPressed) {
        mOnViewPressed = onViewPressed;
    }

    /**
     * Icon variant only.
     */
    public void setIconColorFilter(int color) {
        if (downloadIcon != null) {
            downloadIcon.setColorFilter(color);
        }
    }

    /**
     * With true, a click runs WatchAdDialog's flow before the download event is posted.
     */
    public void setShowAdOnClick(boolean showAdOnClick) {
        this.showAdOnClick = showAdOnClick;
    }

    /**
     * The app's category, passed to WatchAdDialog ("Games" shows game recommendations).
     */
    public void setCate(String cate) {
        this.cate = cate;
    }

    /**
     * Shows the package size at the end of the button; an empty size hides it.
     */
    public void setPackSizeText(String size) {
        // Created on first use, end-aligned with an 8dp margin, so later calls only change its
        // text and visibility.
        if (packSizeTv == null) {
            packSizeTv = new TextView(getContext());
            packSizeTv.setTextColor(Color.WHITE);
            packSizeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            packSizeTv.setMaxLines(1);
            LayoutParams layoutParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParam.addRule(ALIGN_PARENT_END);
            layoutParam.addRule(CENTER_VERTICAL);
            layoutParam.setMarginEnd(DpiUtil.dp2px(getContext(), 8));
            packSizeTv.setLayoutParams(layoutParam);
            addView(packSizeTv);
        }
        packSizeTv.setText(size);
        packSizeTv.setVisibility(TextUtils.isEmpty(size) ? GONE : VISIBLE);
    }

    /**
     * Has no effect until addDownloadOption() has created the icon.
     */
    public void setOptionClickListener(OnClickListener onClickListener) {
        if (downloadOption != null) {
            downloadOption.setOnClickListener(onClickListener);
        }
    }

    /**
     * Implemented by callers that need to react to an accepted download click.
     */
    public interface ConcurrenceListener {
        void onDownloadClick();
    }

}
