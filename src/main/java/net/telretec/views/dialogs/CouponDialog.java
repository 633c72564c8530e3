/*
 * Shows a gift code in a rounded panel, with a title, the code text, a copy button and a hint
 * stacked vertically. The constructor builds every view but does not set content, so callers must
 * call createDialog before showing the dialog. While the dialog waits, the code text reads the
 * "connecting" string, and setCouponText replaces it with the code or the error string. Every
 * dismiss restores "connecting", so the same instance can be reused. Copying puts the displayed
 * text on the clipboard and then closes the dialog.
 */
package net.telretec.views.dialogs;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;

public class CouponDialog extends Dialog
{
    private TextView couponText;
    private TextView checkCouponHint;

    private LinearLayout mLayout;

    /**
     * The value is used in two ways. It is subtracted unconverted from Constant.SCREEN_WIDTH for
     * the panel's minimum width, and it is converted as dp for the copy button's minimum width.
     */
    private final int textMinWidth = 200;

    /**
     * The constructor replaces the default of 10 with 10 dp in pixels. The builders then use
     * multiples of it: pd*2 for the title's bottom padding and pd*5 for the code's bottom margin.
     */
    private int pd = 10;


    public CouponDialog(@NonNull Context context)
    {
        super(context);
        if(getWindow()!=null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // pd must be set before initViews, because each add method reads it.
        pd = DpiUtil.dp2px(getContext(),10);
        setCancelable(true);

        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void initViews()
    {
        mLayout = new LinearLayout(getContext());
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // For example, a SCREEN_WIDTH of 1080 gives a minimum width of 880.
        mLayout.setMinimumWidth(Constant.SCREEN_WIDTH - textMinWidth);

        mLayout.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(),
                R.color.dialog_bg_transparent), getContext()));

        mLayout.setOrientation(LinearLayout.VERTICAL);

        mLayout.setPadding(0, DpiUtil.dp2px(getContext(), 20), 0,
                DpiUtil.dp2px(getContext(), 10));

        // The order of these four calls is the top-to-bottom order of the panel.
        addTitle();

        addCoupon();

        addCopyButton();

        addHint();
    }

    private void addTitle()
    {
        TextView title = new TextView(getContext());
        title.setTextColor(0xFF000000);

        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        title.setGravity(Gravity.CENTER);

        title.setPadding(0,0,0,pd*2);

        title.setText(getContext().getString(R.string.your_gift_code));

        mLayout.addView(title);
    }

    private void addCoupon()
    {
        couponText = new TextView(getContext());
        couponText.setTextColor(0xFF000000);

        couponText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        couponText.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,pd*5);

        couponText.setLayoutParams(params);

        couponText.setText(getContext().getString(R.string.connecting));

        mLayout.addView(couponText);
    }

    private void addCopyButton()
    {
        TextView copyButton=new TextView(getContext());
        copyButton.setText(getContext().getString(R.string.click_to_copy));
        copyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context
                        .CLIPBOARD_SERVICE);
                // This copies whatever the text view currently shows, so before a code arrives it
                // copies the "connecting" text, and after a failure it copies the error string.
                ClipData clip = ClipData.newPlainText("coupon", couponText.getText());
                clipboard.setPrimaryClip(clip);

                // The click can only happen while the dialog is showing, and dismiss also resets
                // the code text to "connecting".
                if (isShowing())
                    dismiss();

                Toast.makeText(getContext(),"Coupon Copied",Toast.LENGTH_SHORT).show();
            }
        });
        copyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(pd,pd,pd,0);
        params1.gravity = Gravity.CENTER;
        copyButton.setLayoutParams(params1);
        // Here textMinWidth is treated as dp, which gives a button at least 200 dp wide.
        copyButton.setMinWidth(DpiUtil.dp2px(getContext(), textMinWidth));
        copyButton.setPadding(pd *2, pd, pd*2, pd);
        copyButton.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(),
                R.color.colorPrimary), getContext()));
        copyButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color));
        copyButton.setGravity(Gravity.CENTER);

        mLayout.addView(copyButton);
    }

    private void addHint()
    {
        checkCouponHint=new TextView(getContext());
        checkCouponHint.setText(getContext().getString(R.string.find_coupon_later_hint));
        checkCouponHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int hpd = DpiUtil.dp2px(getContext(), 10);
        params2.setMargins(hpd,hpd,hpd,0);
        params2.gravity = Gravity.CENTER;
        checkCouponHint.setLayoutParams(params2);
        checkCouponHint.setTextColor(0xFF000000);
        checkCouponHint.setGravity(Gravity.CENTER);

        mLayout.addView(checkCouponHint);
    }

    public void createDialog()
    {
        setContentView(mLayout);
    }

    public void hideCheckCouponHint()
    {
        // Nothing in this class makes the hint visible again, so once hidden it stays hidden for
        // this instance, including after dismiss.
        if(checkCouponHint!=null && checkCouponHint.getVisibility()== View.VISIBLE){
            checkCouponHint.setVisibility(View.GONE);
        }
    }

    public void setCouponText(String text){
        // Null or empty text shows the error string instead of leaving "connecting" in place.
        if(!TextUtils.isEmpty(text)){
            couponText.setText(text);
        }else{
            couponText.setText(getContext().getString(R.string.error));
        }
    }

    public void resetDialog()
    {
        couponText.setText(getContext().getString(R.string.connecting));
    }

    @Override
    public void dismiss()
    {
        // The reset runs after every dismissal, including closes by the copy button and by the
        // back key (cancel goes through dismiss). The null check skips the reset if the views do
        // not exist yet.
        super.dismiss();
        if(couponText!=null)
            resetDialog();
    }
}
