/*
 * Builds a dialog holding an ad web view with a small text log beneath it, all inside a scroll
 * view. The constructor calls init once. init builds the views, points the web view at the given
 * address and installs the layout as content. Each address the web view reports through its load
 * listener is appended to the url field, and the whole accumulated string is shown in the text
 * view, so the log grows for as long as the dialog lives.
 */
package net.telretec.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.views.view_parts.AdWebViewInApp_mode;

public class ADDialog extends Dialog
{
    private Context mContext;
    private AdWebViewInApp_mode loadingWebView;
    private WebView mWebview;
    private TextView mTextView;
    private String url;

    private int count=0;

    public ADDialog(@NonNull Context context, String url)
    {
        super(context);
        mContext=context;
        init(url);
    }

    private void init(String url)
    {
        mTextView = new TextView(mContext);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        mTextView.setText("Loading AD");

        // The framework rejects window features requested after content is set, so this must come
        // before setContentView at the end of init.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        loadingWebView = new AdWebViewInApp_mode(mContext);
        // The web view gets a fixed height of 250 dp, and its width follows the parent.
        loadingWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DpiUtil.dp2px(mContext,250)));

        // Append every loaded URL to the log text below the web view
        loadingWebView.addLoadListener(new AdWebViewInApp_mode.LoadListener()
        {
            @Override
            public void onUrlLoad(String url)
            {
                // The qualified name targets the field, because the listener's own url parameter
                // shadows it. Each load adds a blank gap followed by "Loaded:" and the address.
                ADDialog.this.url += "\n \n Loaded: "+url;
                mTextView.setText(ADDialog.this.url);
            }
        });

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(loadingWebView);
        layout.addView(mTextView);

        // This uses the init parameter, not the url field that the listener appends to.
        loadingWebView.setUrl(url);

        layout.setBackground(RoundUtil.createBg(Color.WHITE, mContext));

        layout.setPadding(DpiUtil.dp2px(mContext, 5), DpiUtil.dp2px(mContext, 20),
                DpiUtil.dp2px(mContext, 5),DpiUtil.dp2px(mContext, 20));

        layout.setMinimumWidth(DpiUtil.dp2px(mContext, 250));

        // A transparent window background lets the rounded corners of the RoundUtil background
        // show instead of the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The scroll view lets the 250 dp web view plus the growing log scroll when together they
        // are taller than the window.
        ScrollView scrollView=new ScrollView(mContext);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        scrollView.addView(layout);

        setContentView(scrollView);
        setCancelable(true);
        // The back key closes the dialog, but touches outside it do not.
        setCanceledOnTouchOutside(false);
    }
}
