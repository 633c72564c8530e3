/*
 * A dialog that shows a LoadingIndicator, with an optional white message under it on a rounded
 * colorPrimary panel. The constructor chooses the layout once, and setText can later change the
 * message only if one was given.
 */
package net.telretec.views.view_widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;

public class LoadingDialog extends Dialog{
    private TextView text;

    public LoadingDialog(@NonNull Context context) {
        super(context);
        // With no message the text field stays null, so setText() on such a dialog does nothing.
        init(null);
    }

    public LoadingDialog(@NonNull Context context, String _text) {
        super(context);
        init(_text);
    }

    /**
     * requestWindowFeature comes before setContentView, because Android rejects feature requests
     * once content has been added.
     */
    private void init(@Nullable String _text) {
        LoadingIndicator loadingIndicator = new LoadingIndicator(getContext());
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A message, even an empty one, builds the panel; null shows the indicator alone.
        if(_text!=null){
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            content.setLayoutParams(layoutParams);
            content.addView(loadingIndicator);

            text = new TextView(getContext());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            text.setText(_text);
            LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            lpText.gravity = Gravity.CENTER;
            lpText.setMargins(0, DpiUtil.dp2px(getContext(), 20), 0, DpiUtil.dp2px(getContext(), 5));
            text.setLayoutParams(lpText);
            text.setMaxWidth(DpiUtil.dp2px(getContext(), 250));
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            content.addView(text);
            content.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.colorPrimary), getContext()));
            content.setPadding(DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 20), DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 20));
            // The minimum width of 250 dp matches the message's maximum width.
            content.setMinimumWidth(DpiUtil.dp2px(getContext(), 250));
            this.setContentView(content);
        }else{
            this.setContentView(loadingIndicator);
        }
        // A transparent window background leaves only the indicator or the rounded panel visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key can cancel the dialog, but a touch outside it cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
    /**
     * Does nothing on a dialog built without a message.
     */
    public void setText(String text){
        if(this.text != null){
            this.text.setText(text);
        }
    }


}
