/*
 * Builds a 150 dp account header that switches between a logged-out state, showing a login prompt,
 * and a logged-in state, showing an avatar, display name, sign-in provider icon, optional VIP
 * badge and a logout button. The constructor builds a profile row (avatar, logout button and login
 * prompt in one RelativeLayout) and then a name row below it. The host calls setLoggedInView or
 * setLoggedOutView to switch states. Login and logout clicks reach the host through a single
 * AccountStatusListener, and logout goes through a confirmation dialog first. setLoggedOutView
 * clears the global Constant.HAS_TICKET flag, which setLoggedInView reads when deciding whether to
 * show the VIP badge.
 */
package net.telretec.views.view_sections;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.InfoUtil;

@SuppressWarnings({"deprecation", "unused"})
public class AccountHeaderView extends LinearLayout {
    private CircleImageView userIcon;
    private RelativeLayout profileLayout;
    private AccountStatusListener mStatusListener;
    private LinearLayout nameLayout;
    private RelativeLayout infoLayout;
    // Padding of 8 dp, assigned in initView before initProfileLayout reads it for the profile
    // row's top and bottom padding.
    private int pd = 0;
    // Side length of 28 dp, assigned in initView and used by setupGameIcon.
    private int size = 0;
    private ImageView logOutBt;
    private TextView userName;
    private ImageView loginTypeIcon;
    private ImageView vipIcon;
    private TextView logInBt;
    private LinearLayout loginLayout;

    public AccountHeaderView(Context context) {
        super(context);
        initView();
    }

    // The name row sits in its own RelativeLayout, aligned left and centred vertically. Because it
    // is added after the profile row, it appears below it.
    private void initInfoLayout() {
        infoLayout = new RelativeLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoLayout.setLayoutParams(lp);
        infoLayout.setPadding(0, 0, 0, 0);

        nameLayout = new LinearLayout(getContext());
        nameLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams lpName = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lpName.addRule(RelativeLayout.CENTER_VERTICAL);
        nameLayout.setLayoutParams(lpName);

        userName = new TextView(getContext());
        LayoutParams lpUserName = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpUserName.gravity = Gravity.CENTER_VERTICAL;
        lpUserName.setMargins(0, 0, DpiUtil.dp2px(getContext(), 3), 0);
        userName.setLayoutParams(lpUserName);
        userName.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        userName.setTextColor(Color.WHITE);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        loginTypeIcon = new ImageView(getContext());
        // One 20 dp size is shared by the login type icon and the VIP icon so they line up beside
        // the name.
        int iconSize = DpiUtil.dp2px(getContext(), 20);
        LayoutParams userNameIconLp = new LayoutParams(iconSize, iconSize);
        userNameIconLp.gravity = Gravity.CENTER_VERTICAL;
        userNameIconLp.setMargins(DpiUtil.dp2px(getContext(), 10), 0, 0, 0);
        loginTypeIcon.setLayoutParams(userNameIconLp);
        loginTypeIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        vipIcon = new ImageView(getContext());
        LinearLayout.LayoutParams vipIconLp = new LinearLayout.LayoutParams(iconSize, iconSize);
        vipIconLp.gravity = Gravity.CENTER_VERTICAL;
        vipIconLp.setMargins(DpiUtil.dp2px(getContext(), 10), 0, 0, 0);
        vipIcon.setLayoutParams(vipIconLp);
        vipIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        vipIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_vip));
        vipIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.pageColorsOrange));
        // Stays hidden until setLoggedInView finds a ticket or showVipIcon is called.
        vipIcon.setVisibility(View.GONE);


        nameLayout.addView(userName);
        nameLayout.addView(loginTypeIcon);
        nameLayout.addView(vipIcon);
        infoLayout.addView(nameLayout);

        this.addView(infoLayout);
    }

    // In one RelativeLayout, the avatar sits at the left, the logout button at the top right, and
    // the login prompt to the right of the avatar, vertically centred.
    private void initProfileLayout() {
        profileLayout = new RelativeLayout(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, DpiUtil.dp2px(getContext(), 20), 0, 0);
        profileLayout.setLayoutParams(lp);
        // pd is already 8 dp here because initView assigns it before calling this method.
        profileLayout.setPadding(0, pd, 0, pd);

        userIcon = new CircleImageView(getContext());
        RelativeLayout.LayoutParams userIconLp = new RelativeLayout.LayoutParams
                (
                        DpiUtil.dp2px(getContext(), 72),
                        DpiUtil.dp2px(getContext(), 72)
                );
        userIconLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        userIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_user_default_avatar));
        userIcon.setLayoutParams(userIconLp);
        userIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        logOutBt = new ImageView(getContext());
        RelativeLayout.LayoutParams lb = new RelativeLayout.LayoutParams(
                DpiUtil.dp2px(getContext(), 28),
                DpiUtil.dp2px(getContext(), 28));
        lb.setMargins(0, 0, DpiUtil.dp2px(getContext(), 16), 0);
        lb.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lb.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        logOutBt.setLayoutParams(lb);

        loginLayout = new LinearLayout(getContext());
        loginLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams lpLogin = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // The 87 dp left margin is the 72 dp avatar plus a 15 dp gap, so the prompt sits beside
        // the avatar rather than on top of it.
        lpLogin.setMargins(DpiUtil.dp2px(getContext(), 87), 0, 0, 0);
        lpLogin.addRule(RelativeLayout.CENTER_VERTICAL);
        lpLogin.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        loginLayout.setLayoutParams(lpLogin);

        logInBt = new TextView(getContext());
        logInBt.setText(getContext().getString(R.string.login));
        logInBt.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER;
        lp1.setMargins(0, 0, DpiUtil.dp2px(getContext(), 10), 0);
        logInBt.setLayoutParams(lp1);
        logInBt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        loginLayout.addView(logInBt);
        ImageView loginIcon = new ImageView(getContext());
        loginIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_setting_action_login));
        LinearLayout.LayoutParams lIconLp = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 28),
                DpiUtil.dp2px(getContext(), 28));
        lIconLp.gravity = Gravity.CENTER;
        loginIcon.setLayoutParams(lIconLp);
        loginLayout.addView(loginIcon);


        // In a RelativeLayout, later children draw on top, so the login prompt is drawn above the
        // avatar and the logout button where they overlap.
        profileLayout.addView(userIcon);
        profileLayout.addView(logOutBt);
        profileLayout.addView(loginLayout);
        this.addView(profileLayout);
    }

    private void initView() {
        this.setOrientation(LinearLayout.VERTICAL);

        this.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_me_page));
        if (Constant.NIGHT_MODE) {
            // Alpha 100 out of 255, about 39%, dims the background image in night mode.
            this.getBackground().setAlpha(100);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 150));

        // The chained assignment stores 8 dp in both pd and sz. It must come before
        // initProfileLayout, which reads pd.
        int sz = pd = DpiUtil.dp2px(getContext(), 8);
        this.setPadding(sz, sz, sz, sz);
        this.setLayoutParams(lp);
        size = DpiUtil.dp2px(getContext(), 28);

        // The profile row is added first so it sits above the name row.
        initProfileLayout();
        initInfoLayout();

        // Must run after both init methods, because the buttons it wires up are created there.
        setOnclickEvent();
    }

    private void setOnclickEvent() {
        logOutBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the positive button calls doLogOut; the negative button's handler is empty,
                // so the dialog just closes.
                new AlertDialog.Builder(getContext()).setTitle("")
                        .setMessage(getContext().getString(R.string.logout_hint))
                        .setPositiveButton(getContext().getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (mStatusListener != null) {
                                            mStatusListener.doLogOut();
                                        }
                                    }
                                }
                        ).setNegativeButton(
                        getContext().getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        }
                ).show();
            }
        });

        // The whole prompt, text and icon together, is the click target for login.
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mStatusListener != null) {
                    mStatusListener.doLogin();
                }
            }
        });
    }

    // Sizes the given round image to the 28 dp square held in size, crops it to fill the square,
    // and sets its drawable.
    private void setupGameIcon(CircleImageView iv, Drawable d) {
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams lp = new LayoutParams(size, size);
        lp.setMargins(
                0, 0,
                DpiUtil.dp2px(getContext(), DpiUtil.dp2px(getContext(), 1)), 0
        );
        iv.setLayoutParams(lp);
        iv.setImageDrawable(d);
    }

    // The single listener receives both doLogOut and doLogin; calling this again replaces the
    // previous listener.
    public void addLogoutListener(AccountStatusListener statusListener) {
        mStatusListener = statusListener;
    }

    // currentUser must not be null; it is dereferenced with no check. The VIP badge is only ever
    // shown here, never hidden, so a badge that is already visible stays visible.
    @SuppressWarnings("ConstantConditions")
    public void setLoggedInView(FirebaseUser currentUser) {
        loginTypeIcon.setVisibility(View.VISIBLE);
        logOutBt.setVisibility(View.VISIBLE);
        logOutBt.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_logout));

        loginLayout.setVisibility(View.GONE);

        // The badge shows if a ticket is stored through InfoUtil or if the global HAS_TICKET flag
        // is set.
        if (vipIcon != null && ((InfoUtil.hasTicket(getContext())) || Constant.HAS_TICKET))
            vipIcon.setVisibility(View.VISIBLE);

        // An empty display name keeps whatever name text was shown before.
        if (!TextUtils.isEmpty(currentUser.getDisplayName())) {
            userName.setText(currentUser.getDisplayName());
        }

        // Glide is bound to the application context, so the request is not tied to the lifecycle
        // of the screen hosting this view; the logo is shown as a placeholder while the photo
        // loads.
        Glide.with(AppApplication.getContext())
                .load(currentUser.getPhotoUrl())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.acm_icon_logo))
                .into(userIcon);

        Log.e("AccountHeader", String.valueOf(currentUser.getPhotoUrl()));

        // Each provider with a matching id overwrites the icon, so the last match in the list
        // wins; ids outside these three cases leave the icon unchanged.
        for (int i = 0; i < currentUser.getProviderData().size(); i++) {
            UserInfo providerInfo = currentUser.getProviderData().get(i);
            switch (providerInfo.getProviderId()) {
                case "facebook.com":
                    loginTypeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_facebook_login));
                    break;
                case "google.com":
                    loginTypeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_google_login));
                    break;
                case "twitter.com":
                    loginTypeIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.button_twitter_login));
                    break;
            }
        }
    }

    // Resets to the logged-out state. Clearing HAS_TICKET means a later setLoggedInView shows the
    // badge only if InfoUtil reports a ticket.
    public void setLoggedOutView() {
        logOutBt.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
        if (vipIcon != null)
            vipIcon.setVisibility(View.GONE);
        Constant.HAS_TICKET = false;
        userName.setText("");
        loginTypeIcon.setVisibility(View.GONE);
        // Restores the default avatar over any photo that Glide has loaded.
        userIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_user_default_avatar));
    }

    // Shows the badge directly, without checking for a ticket.
    public void showVipIcon() {
        if (vipIcon != null)
            vipIcon.setVisibility(View.VISIBLE);
    }

    public interface AccountStatusListener {
        void doLogOut();

        void doLogin();
    }
}
