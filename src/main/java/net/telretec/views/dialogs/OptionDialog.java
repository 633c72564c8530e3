/*
 * Builds a chooser dialog as a vertical panel that starts with a logo and grows through chained
 * calls. addText, addOption, addDownloadOption and addFollowOptions each append below what is
 * already there and return the same dialog, so the call order is the display order. createDialog
 * then sets the panel as content; it must come after the last add and before show. Each option
 * runs its listener and then closes the dialog. The panel is white unless Constant.NIGHT_MODE is
 * set, in which case it uses the dialog_bg_transparent colour.
 */
package net.telretec.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;

public class OptionDialog extends Dialog
{
    /**
     * Both widths are in dp and are converted with DpiUtil where they are used.
     */
    private final int minWidth = 250;
    private final int textMinWidth = 200;

    private final int mg = 5;
    /**
     * pd is 10 dp, and the logo's bottom margin uses pd*2, which is 20 dp.
     */
    private final int pd = mg*2;

    private LinearLayout optionLayout;

    public OptionDialog(@NonNull Context context)
    {
        super(context);
        if(getWindow()!=null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCancelable(true);

        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void initViews()
    {
        optionLayout = new LinearLayout(getContext());
        optionLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        optionLayout.setMinimumWidth(DpiUtil.dp2px(getContext(), minWidth));
        // Night mode is read once, at construction, so later changes do not restyle an existing
        // dialog.
        if(!Constant.NIGHT_MODE)
            optionLayout.setBackground(RoundUtil.createBg(Color.WHITE, getContext()));
        else optionLayout.setBackground(RoundUtil
                .createBg(ContextCompat.getColor(getContext(),
                        R.color.dialog_bg_transparent), getContext()));

        optionLayout.setOrientation(LinearLayout.VERTICAL);

        optionLayout.setPadding(0, DpiUtil.dp2px(getContext(), 20), 0,
                DpiUtil.dp2px(getContext(), 20));

        ImageView imageLogo = new ImageView(getContext());

        // The logo is a 72 dp square, centred, with 5 dp above and 20 dp below.
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 72), DpiUtil.dp2px(getContext(), 72));

        logoParams.setMargins(0, DpiUtil.dp2px(getContext(), mg), 0, DpiUtil.dp2px(getContext(), pd*2));

        logoParams.gravity = Gravity.CENTER;

        imageLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

        imageLogo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.acm_icon_logo));

        imageLogo.setLayoutParams(logoParams);

        optionLayout.addView(imageLogo);
    }

    public OptionDialog addText(String text)
    {
        TextView title = new TextView(getContext());
        // The text is selectable so the user can copy it from the dialog.
        title.setTextIsSelectable(true);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(DpiUtil.dp2px(getContext(), mg),DpiUtil.dp2px(getContext(),mg),
                DpiUtil.dp2px(getContext(), mg),
                DpiUtil.dp2px(getContext(),mg));
        params1.gravity = Gravity.CENTER;
        title.setLayoutParams(params1);
        title.setTextColor(0xFF444444);
        title.setGravity(Gravity.CENTER);
        title.setText(text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setMinWidth(DpiUtil.dp2px(getContext(), textMinWidth));
        // These paddings are raw pixels, unlike the dp-converted margins above.
        title.setPadding(20, 10, 20, 10);

        optionLayout.addView(title);
        return this;
    }

    public OptionDialog addOption(String text, final SelectListener selectListener)
    {
        TextView option = new TextView(getContext());
        // This local pd shadows the field and holds 10 dp in pixels, giving horizontal padding of
        // 20 dp and vertical padding of 10 dp.
        final int pd = DpiUtil.dp2px(getContext(), 10);

        option.setText(text);
        option.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A null listener is allowed, and the option then only closes the dialog.
                if (selectListener != null)
                    selectListener.onSelect();
                // The listener runs first, so the dialog is still showing during onSelect.
                if (isShowing())
                    dismiss();
            }
        });
        option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(DpiUtil.dp2px(getContext(), mg), DpiUtil.dp2px(getContext(), mg),
                DpiUtil.dp2px(getContext(), mg), DpiUtil.dp2px(getContext(), mg));
        params.gravity = Gravity.CENTER;
        option.setLayoutParams(params);
        option.setMinWidth(DpiUtil.dp2px(getContext(), textMinWidth));
        option.setPadding(pd * 2, pd, pd * 2, pd);
        option.setBackground(RoundUtil.createFullCurveBg(ContextCompat.getColor(getContext(),
                R.color.colorPrimary), getContext()));
        option.setTextColor(0xFFFFFFFF);
        option.setGravity(Gravity.CENTER);

        optionLayout.addView(option);

        return this;
    }

    /**
     * An option that starts a download; the method ("cdn", "torrent", "filehost") is kept as the
     * option view's tag.
     */
    public OptionDialog addDownloadOption(String text, final SelectListener selectListener, String method)
    {
        addOption(text, selectListener);
        // This relies on addOption having just appended the option as the last child, so the tag
        // lands on that option's view.
        optionLayout.getChildAt(optionLayout.getChildCount() - 1).setTag(method);
        return this;
    }

    public OptionDialog addFollowOptions(View.OnClickListener twitterListener, View
            .OnClickListener facebookListener)
    {
        LinearLayout followLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        followLayout.setLayoutParams(params);
        // Setting gravity after setLayoutParams still takes effect, because the view keeps this
        // same params object.
        params.gravity = Gravity.CENTER;

        followLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Both icons share this one params object: a 36 dp square with 15 dp side margins and 5 dp
        // vertical margins.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(DpiUtil.dp2px
                (getContext(), 36), DpiUtil.dp2px
                (getContext(), 36));
        params1.gravity = Gravity.CENTER;
        params1.setMargins(DpiUtil.dp2px(getContext(), 15),
                DpiUtil.dp2px(getContext(), 5),
                DpiUtil.dp2px(getContext(), 15),
                DpiUtil.dp2px(getContext(), 5));

        ImageView twitter = new ImageView(getContext());
        twitter.setLayoutParams(params1);
        twitter.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        twitter.setImageDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.button_twitter_login));

        // Unlike options, these icons do not dismiss the dialog; the caller's listener decides
        // what happens.
        twitter.setOnClickListener(twitterListener);

        followLayout.addView(twitter);


        ImageView facebook = new ImageView(getContext());
        facebook.setLayoutParams(params1);
        facebook.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        facebook.setImageDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.button_facebook_login));

        facebook.setOnClickListener(facebookListener);

        followLayout.addView(facebook);

        optionLayout.addView(followLayout);
        return this;
    }

    public void createDialog()
    {
        setContentView(optionLayout);
    }

    public interface SelectListener
    {
        /**
         * This is called before the dialog dismisses itself.
         */
        void onSelect();
    }
}
