/*
 * Builds a full-screen black login screen in code, with a square logo and an app-name image near
 * the top, a row of social login image buttons pinned to the bottom, and a hint text above that
 * row. The constructor calls initView, which adds the children in the order logo, name, buttons,
 * hint. Each child is placed by RelativeLayout rules against the parent, not against its siblings,
 * so the order of adding does not change the positions. Button clicks are passed to the listener
 * registered through addLoginListener, and onLoginSuccess hides the button row.
 */
package net.telretec.views.view_pages;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.DpiUtil;

public class LoginView extends RelativeLayout {
    //Render Data * ---------------------------------------------------------//
    private int logoTopMargin = 80;
    private final int loginSize = 56;
    /**
     * Horizontal margin in dp on each side of every button, so two adjacent buttons are 25 + 25 =
     * 50 dp apart.
     */
    private final int loginMargin = 25;
    private ImageView logo;
    private ImageView nameLogo;
    private TextView loginHint;
    private LinearLayout btLayout;
    private ImageView facebookBt;
    private ImageView googleBt;
    private ImageView twitterBt;
    /**
     * Receives button clicks and stays null until addLoginListener is called; clicks before that
     * are dropped.
     */
    private LoginClickListener mLoginClickListener;


    public LoginView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(Color.BLACK);
        initView();
    }

    /**
     * Sizes the button to a loginSize square (56 dp) with loginMargin on its left and right, then
     * appends it to btLayout. btLayout must already exist, so initButtons creates it before
     * calling this.
     */
    private void formatButton(ImageView button, int resId) {
        button.setImageResource(resId);
        // LinearLayout params are used because the button's parent is the horizontal btLayout, not
        // this RelativeLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), loginSize), DpiUtil.dp2px(getContext(), loginSize));
        params.setMargins(DpiUtil.dp2px(getContext(), loginMargin), 0, DpiUtil.dp2px(getContext(), loginMargin), 0);
        button.setLayoutParams(params);
        btLayout.addView(button);
    }

    private void initButtons() {
        btLayout = new LinearLayout(getContext());
        btLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        // The row's bottom edge sits 50 dp above the screen bottom, and the 56 dp buttons take it
        // up to 106 dp.
        params.bottomMargin = DpiUtil.dp2px(getContext(), 50);
        btLayout.setLayoutParams(params);

        // Buttons appear left to right in the order they are added: Google, then Facebook.
        googleBt = new ImageView(getContext());
        formatButton(googleBt, R.drawable.button_google_login);
        googleBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLoginClickListener != null)
                    mLoginClickListener.onGoogleClick();
            }
        });

        facebookBt = new ImageView(getContext());
        formatButton(facebookBt, R.drawable.button_facebook_login);
        facebookBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLoginClickListener != null)
                    mLoginClickListener.onFacebookClick();
            }
        });

        addView(btLayout);
    }

    private void initLoginHint() {
        loginHint = new TextView(getContext());
        loginHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        loginHint.setText(getContext().getString(R.string.login_with));
        loginHint.setTextColor(Color.WHITE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        // 161 dp from the bottom leaves a 55 dp gap above the button row, which ends at 50 + 56 =
        // 106 dp.
        params.bottomMargin = DpiUtil.dp2px(getContext(), 161);
        loginHint.setLayoutParams(params);
        addView(loginHint);
    }

    private void initLogo() {
        logo = new ImageView(getContext());
        logo.setImageResource(R.drawable.acm_icon_logo);
        LayoutParams params = new LayoutParams(DpiUtil.dp2px(getContext(), 150), DpiUtil.dp2px(getContext(), 150));
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(CENTER_HORIZONTAL);
        params.topMargin = DpiUtil.dp2px(getContext(), logoTopMargin);
        logo.setLayoutParams(params);
        addView(logo);
    }

    private void initNameLogo() {
        nameLogo = new ImageView(getContext());
        nameLogo.setImageResource(R.drawable.logo_app_name);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, DpiUtil.dp2px(getContext(), 36));
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(CENTER_HORIZONTAL);
        // The name image starts 24 dp below the logo: 80 top margin + 150 logo height + 24 = 254
        // dp.
        params.topMargin = DpiUtil.dp2px(getContext(), logoTopMargin + 150 + 24);
        nameLogo.setLayoutParams(params);
        addView(nameLogo);
    }

    private void initView() {
        initLogo();
        initNameLogo();
        initButtons();
        initLoginHint();
    }

    public void addLoginListener(LoginClickListener loginListener) {
        mLoginClickListener = loginListener;
    }

    public void onLoginSuccess() {
        // GONE takes the row out of layout entirely; the hint keeps its place because it is
        // positioned against the parent, not the row.
        btLayout.setVisibility(GONE);
    }


    public interface LoginClickListener {
        void onGoogleClick();

        void onFacebookClick();

        void onTwitterClick();
    }
}
