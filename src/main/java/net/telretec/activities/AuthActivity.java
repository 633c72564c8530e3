/*
 * Builds an authorization screen entirely in code: a header showing the requesting app's icon and
 * name from the intent extras, the user's avatar and name, and Authorize and Cancel buttons. When
 * CttApi holds a login response, a three-second countdown ticks on the Authorize button's message
 * queue and then clicks it, and allow fills resultIntent with the action, the requester's package
 * and the login response text. Without a login response, the same button opens LoginActivity and
 * sets callLogin, and the Auth state listener finishes the authorization once the user is online.
 * The overridden finish broadcasts resultIntent on every exit, Cancel included.
 */
package net.telretec.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cytevia.cttapi.request.CttApi;
import com.google.firebase.auth.FirebaseUser;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.model.UserResult;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.ThemeUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

public class AuthActivity extends AppCompatActivity implements Auth.AuthStateListener {
    private TextView cancelButton;
    private TextView allowButton;
    private ImageView authAppIcon;
    private ImageView userIcon;
    private TextView explanation;
    private TextView userName;
    private LinearLayout mLayout;
    private RelativeLayout header;
    private TextView authAppName;
    /**
     * Starts empty; only allow adds an action, package and extra before finish broadcasts it.
     */
    private Intent resultIntent = new Intent();
    private int margin;
    /**
     * Seconds left before the automatic authorize; nothing here resets it, so a later loadUserData
     * continues from the current value rather than restarting at 3.
     */
    private int countDown = 3;

    /**
     * allowClickAble is true only when the last loadUserData found a login response; callLogin
     * becomes true once LoginActivity has been started from this screen.
     */
    private boolean allowClickAble,callLogin;
    private Runnable scheduleAction;
    private String requesterPackage;

    private void allow() {
        resultIntent.setAction("net.telretec.auth");
        // Restricting the broadcast to the requester's package keeps other apps from receiving the
        // login data; an empty or absent package leaves the broadcast unrestricted.
        if (requesterPackage != null && !requesterPackage.isEmpty()) {
            resultIntent.setPackage(requesterPackage);
        }
        // Callers reach this only while allowClickAble is true, which loadUserData sets only when
        // the login response is non-null.
        resultIntent.putExtra("userLogin", CttApi.getInstance().getLoginResponse().toString());
        finish();
    }

    private void initHeader() {
        // The header height is two thirds of the screen width in pixels, e.g. 720 for a width of
        // 1080.
        int headHeight = Resources.getSystem().getDisplayMetrics().widthPixels * 2 / 3;
        header = new RelativeLayout(this);
        LinearLayout.LayoutParams headerLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                headHeight);
        header.setLayoutParams(headerLayout);
        headerLayout.setMargins(margin, margin, margin, margin);
        header.setLayoutParams(headerLayout);
        Drawable bg = ContextCompat.getDrawable(this,R.drawable.bg_authorize);
        header.setBackground(bg);
        mLayout.addView(header);
        authAppIcon = new ImageView(this);
        int iconSize = DpiUtil.dp2px(this,72);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconSize,iconSize);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        authAppIcon.setLayoutParams(layoutParams);

        authAppName = new TextView(this);
        authAppName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        authAppName.setTextColor(ThemeUtil.getColor(this,R.attr.colorTextHollow));
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The name sits below the centred 72dp icon: with a 720px header its top margin is 360px
        // plus 46dp, i.e. half the icon's height plus a 10dp gap.
        layoutParams.setMargins(
                0,headHeight/2+DpiUtil.dp2px(this,46),0,0);
        authAppName.setLayoutParams(layoutParams);
        header.addView(authAppIcon);
        header.addView(authAppName);
    }

    private void initUserInfoAndButtons() {
        int height = DpiUtil.dp2px(this,36);
        LinearLayout authContainer = new LinearLayout(this);
        authContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        authContainer.setLayoutParams(layoutParams);
        mLayout.addView(authContainer);

        //user avatar
        userIcon = new ImageView(this);
        // The avatar is a square 36dp on each side.
        layoutParams = new LinearLayout.LayoutParams(height, height);
        layoutParams.gravity = Gravity.CENTER;
        userIcon.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_user_default_avatar));
        userIcon.setLayoutParams(layoutParams);
        //name
        userName = new TextView(this);
        userName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        userName.setPadding(margin, margin, margin, margin);
        userName.setTextColor(ThemeUtil.getColor(this, R.attr.colorBackgroundWhite));
        userName.setLayoutParams(layoutParams);
        authContainer.addView(userIcon);
        authContainer.addView(userName);

        allowButton = new TextView(this);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, 0);
        layoutParams.gravity = Gravity.CENTER;
        allowButton.setLayoutParams(layoutParams);
        allowButton.setText("Authorize");
        allowButton.setPadding(0, margin, 0, margin);
        allowButton.setGravity(Gravity.CENTER);
        allowButton.setTextColor(ThemeUtil.getColor(this, R.attr.colorTextHollow));
        allowButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        allowButton.setBackground(RoundUtil.createBg(ThemeUtil.getColor(this, R.attr.colorAccent), this));
        mLayout.addView(allowButton);

        cancelButton = new TextView(this);
        // Cancel reuses the Authorize button's layout params object, so both share the same side
        // and top margins.
        cancelButton.setLayoutParams(layoutParams);
        cancelButton.setText("Cancel");
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setTextColor(ThemeUtil.getColor(this, R.attr.colorTextHollow));
        cancelButton.setPadding(0, margin, 0, margin);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelButton.setBackground(RoundUtil.createBg(ThemeUtil.getColor(this, R.attr.colorAccent), this));
        cancelButton.setOnClickListener(view -> {
            view.startAnimation(AnimationUtils.loadAnimation(AuthActivity.this,
                    R.anim.click_anim_scale));
            // finish broadcasts resultIntent as it stands, which carries no action or login data
            // unless allow has run.
            finish();
        });
        mLayout.addView(cancelButton);
    }

    private void initViews() {
        //scroll container
        ScrollView mFrame = new ScrollView(this);
        mFrame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFrame.setBackgroundColor(ThemeUtil.getColor(this, R.attr.colorBackgroundWhite));
        setContentView(mFrame);

        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mLayout.setBackgroundColor(ThemeUtil.getColor(this, R.attr.colorBackgroundWhite));

        mFrame.addView(mLayout);

        setContentView(mFrame);
        // Header, user info and buttons must exist before loadUserData, which writes into userName
        // and allowButton.
        initHeader();
        initUserInfoAndButtons();

        loadUserData();
        allowButton.setFocusable(true);
        allowButton.setFocusableInTouchMode(true);
        allowButton.requestFocus();
        // When no user is logged in, this programmatic click starts LoginActivity straight away.
        if (!allowClickAble)
            allowButton.callOnClick();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only the package and the name and icon used in the header are kept from the extras.
            requesterPackage = bundle.getString("package", "");
            bundle.getString("game_id", "");
            bundle.getString("game_appid", "");
            String name = bundle.getString("game_name", "");
                    authAppName.setText(name);
            Bitmap icon = bundle.getParcelable("icon");
            if (icon != null) {
                // The icon's corners are rounded with the 8dp margin as radius.
                Glide.with(this).load(icon)
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(this,margin,0)))
                        .into(authAppIcon);
            }
        }
    }

    /**
     * Runs on create, resume and new intent; each call rereads the login state and replaces the
     * Authorize button's listener and label.
     */
    private void loadUserData() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (CttApi.getInstance().getLoginResponse() == null) {
            //user not logged in
            userName.setText(getString(R.string.need_login_to_continue));
            allowClickAble = false;
            if (allowButton != null) {
                allowButton.setText(getString(R.string.login));
                allowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(AnimationUtils.loadAnimation(AuthActivity.this,
                                R.anim.click_anim_scale));

                        Intent intent = new Intent(AuthActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        callLogin = true;
                        startActivity(intent);
                    }
                });
            }
        } else {
            allowClickAble = true;
            //user logged in
            if (allowButton != null && userName != null) {
                allowButton.setText("Authorize");
                allowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.startAnimation(AnimationUtils.loadAnimation(AuthActivity.this,
                                R.anim.click_anim_scale));
                        if(allowClickAble)
                            allow();
                    }
                });
                userName.setText(CttApi.getInstance().getLoginResponse().getUserName());
            }
            // Starts or continues the countdown toward the automatic authorize.
            scheduleNext();
        }
    }

    /**
     * Each tick decrements countDown and calls back in here, so 3 becomes 2, 1 and then 0, and the
     * call that sees 0 clicks Authorize, which runs allow.
     */
    private void scheduleNext() {
        if (scheduleAction == null)
            scheduleAction = new Runnable() {
                @Override
                public void run() {
                    countDown--;
                    scheduleNext();
                }
            };

        // Removing any pending tick first keeps at most one tick queued even when loadUserData
        // runs again, for instance on every resume.
        allowButton.removeCallbacks(scheduleAction);
        if (countDown > 0) {
            allowButton.postDelayed(scheduleAction, 1000);
        } else {
            countDown = 0;
            allowButton.callOnClick();
        }
        // The label is rewritten after any click, so a finishing screen still shows the remaining
        // seconds, e.g. Authorize(0s).
        allowButton.setText("Authorize("+countDown+"s)");
    }

    @Override
    public void finish() {
        // The broadcast goes out before the activity closes, on every path that calls finish.
        sendBroadcast(resultIntent);
        super.finish();
    }

    @Override
    public void onAssetsUpdate(Auth.TokenAssets assets) {

    }

    @Override
    public void onAuthStateChanged(boolean isOnline, UserResult.UserData data, FirebaseUser user) {
        // Only a login started from this screen leads to an immediate authorize, without waiting
        // for the countdown.
        if(isOnline && callLogin){
            loadUserData();
            if(allowClickAble)
                allow();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before any view is created.
        setTheme(R.style.AppTheme);
        // This 8dp value in pixels serves as margins, paddings and the icon corner radius.
        margin = DpiUtil
                .dp2px(this, 8);
        initViews();
        // The listener registered here is removed in onDestroy.
        Auth.getInstance().addAuthStateListeners(this);
    }

    @Override
    protected void onDestroy() {
        if (scheduleAction != null) {
            // Removing the pending tick keeps the countdown from clicking Authorize after the
            // activity is destroyed.
            allowButton.removeCallbacks(scheduleAction);
        }
        Auth.getInstance().removeAuthStateListeners(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("AuthActivity","onNewIntent");
        loadUserData();
        // If the user is still not logged in, the login screen opens again.
        if (!allowClickAble)
            allowButton.callOnClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the state after returning from LoginActivity; since onResume also follows
        // onCreate, loadUserData runs twice at start, and removeCallbacks keeps a single tick
        // pending.
        loadUserData();
    }
}
