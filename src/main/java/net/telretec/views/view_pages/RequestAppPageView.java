/*
 * Builds a scrolling app-request form: a toolbar, a logo, three titled input fields (app name,
 * Google Play link, requirements), a share button and a recent-updates button, stacked top to
 * bottom in one vertical LinearLayout. The constructor sets a white background unless
 * Constant.NIGHT_MODE is on, creates that layout, fills it through initView, and only then
 * attaches it as the ScrollView's child. Button clicks go to the OnClickEvent registered through
 * addClickEvent, and the share click hands over the current text of all three fields. The public
 * getters, clearAllText and setGooglePlayLink read and write those same fields.
 */
package net.telretec.views.view_pages;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.views.view_parts.ToolbarView;

public class RequestAppPageView extends ScrollView {

    /**
     * Sole direct child of the ScrollView; a ScrollView accepts only one child, so every form
     * element is added here rather than to this view.
     */
    private LinearLayout mainLayout;
    /**
     * Stays null until addClickEvent is called; both click handlers check for null and ignore
     * clicks until then.
     */
    private OnClickEvent mOnClickEvent;
    private ImageView logoView;
    private SingleItemView appName;
    private SingleItemView googlePlayLink;
    private SingleItemView requirements;
    private TextView recentUpdate;
    private TextView shareBt;

    public RequestAppPageView(Context context) {
        super(context);
        // In night mode no background is set, so whatever lies behind the view shows through.
        if (!Constant.NIGHT_MODE)
            setBackgroundColor(Color.WHITE);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        mainLayout = new LinearLayout(getContext());
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // Fills mainLayout before it is attached; the fields used by the getters and click
        // handlers exist once the constructor returns.
        initView();
        addView(mainLayout);
    }

    private void initItemView() {
        appName = new SingleItemView(getContext(), getContext().getString(R.string.request_app_name));
        googlePlayLink = new SingleItemView(getContext(), getContext().getString(R.string.request_app_google_link));
        requirements = new SingleItemView(getContext(), getContext().getString(R.string.request_app_requirement));

        // Caps the input length of each field: 100 characters for the name, 300 for the link and
        // 200 for the requirements.
        appName.setMaxCharacter(100);
        googlePlayLink.setMaxCharacter(300);
        requirements.setMaxCharacter(200);

        mainLayout.addView(appName);
        mainLayout.addView(googlePlayLink);
        mainLayout.addView(requirements);
    }

    private void initLogoView() {
        logoView = new ImageView(getContext());
        logoView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.acm_icon_logo));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 100), DpiUtil.dp2px(getContext(), 100));
        // With a 100 dp fixed width, CENTER gravity centers the logo horizontally in the
        // full-width vertical layout.
        params.gravity = Gravity.CENTER;
        params.setMargins(0, DpiUtil.dp2px(getContext(), 15), 0, DpiUtil.dp2px(getContext(), 20));
        logoView.setLayoutParams(params);
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainLayout.addView(logoView);

    }

    private void initRecentUpdate() {
        // 10 dp converted to pixels, used as equal padding on all four sides of the button text.
        int padding10 = DpiUtil.dp2px(getContext(), 10);

        recentUpdate = new TextView(getContext());
        recentUpdate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(DpiUtil.dp2px(getContext(), 15), DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 15), DpiUtil.dp2px(getContext(), 5));
        recentUpdate.setText(getContext().getString(R.string.check_recent_updates));
        recentUpdate.setLayoutParams(params);
        recentUpdate.setGravity(Gravity.CENTER);
        recentUpdate.setBackground(RoundUtil.createFullCurveBg(ContextCompat.getColor(getContext(), R.color.colorPrimary), getContext()));
        recentUpdate.setTextColor(Color.WHITE);
        recentUpdate.setPadding(padding10, padding10, padding10, padding10);
        recentUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickEvent != null)
                    mOnClickEvent.onRecentCheckClick();
            }
        });

        mainLayout.addView(recentUpdate);
    }

    private void initShareBt() {
        int padding10 = DpiUtil.dp2px(getContext(), 10);

        shareBt = new TextView(getContext());
        shareBt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(DpiUtil.dp2px(getContext(), 15), DpiUtil.dp2px(getContext(), 30), DpiUtil.dp2px(getContext(), 15), DpiUtil.dp2px(getContext(), 5));
        shareBt.setLayoutParams(params);
        shareBt.setGravity(Gravity.CENTER);
        shareBt.setText(getContext().getString(R.string.share_on_facebook_and_submit));
        shareBt.setBackground(RoundUtil.createFullCurveBg(ContextCompat.getColor(getContext(), R.color.facebook_blue), getContext()));
        shareBt.setTextColor(Color.WHITE);
        // Horizontal padding is three times the vertical: 30 dp left and right, 10 dp top and
        // bottom.
        shareBt.setPadding(padding10 * 3, padding10, padding10 * 3, padding10);
        shareBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickEvent != null)
                    mOnClickEvent.onShareClick(appName.getEditInfo(), googlePlayLink.getEditInfo(), requirements.getEditInfo());
            }
        });

        mainLayout.addView(shareBt);
    }

    private void initToolbar() {
        ToolbarView toolbarView = new ToolbarView(getContext());
        toolbarView.build(6);
        toolbarView.setTitle(getContext().getString(R.string.mod_request));
        mainLayout.addView(toolbarView);
    }

    private void initView() {
        // The call order sets the on-screen order from top to bottom, so the share button comes
        // before the recent-updates button.
        initToolbar();
        initLogoView();
        initItemView();
        initShareBt();
        initRecentUpdate();
    }

    public void addClickEvent(OnClickEvent clickEvent) {
        mOnClickEvent = clickEvent;
    }

    /**
     * Sets each field to an empty string; the titles and the length filters stay in place.
     */
    public void clearAllText() {
        appName.setEditText("");
        googlePlayLink.setEditText("");
        requirements.setEditText("");
    }

    public String getAppName() {
        return appName.getEditInfo();
    }

    public String getGoogleLink() {
        return googlePlayLink.getEditInfo();
    }

    public String getRequirement() {
        return requirements.getEditInfo();
    }

    /**
     * Replaces the link field's text. A TextView applies its input filters in setText, so a link
     * longer than 300 characters is cut to 300.
     */
    public void setGooglePlayLink(String link) {
        googlePlayLink.setRequestInfo(link);
    }

    public interface OnClickEvent {
        void onRecentCheckClick();

        void onShareClick(String name, String googlePlay, String requirement);
    }

    /**
     * A titled text input: a grey label above an EditText, with a 5 dp bottom margin that
     * separates consecutive items.
     */
    private class SingleItemView extends LinearLayout {
        private TextView title;
        private EditText requestInfo;

        public SingleItemView(Context context, String strTitle) {
            super(context);
            setOrientation(VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, DpiUtil.dp2px(getContext(), 5));
            setLayoutParams(params);
            initView(strTitle);
        }

        private void initView(String strTitle) {
            int padding = DpiUtil.dp2px(getContext(), 8);

            title = new TextView(getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams paramTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            title.setLayoutParams(paramTitle);
            title.setGravity(Gravity.START);
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
            title.setText(strTitle);
            // The bottom padding is zero so the label sits right above its input field.
            title.setPadding(padding, padding, padding, 0);

            requestInfo = new EditText(getContext());
            LinearLayout.LayoutParams paramInfo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            requestInfo.setLayoutParams(paramInfo);
            requestInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // Lets the field's text scroll inside the field itself.
            requestInfo.setMovementMethod(new ScrollingMovementMethod());

            addView(title);
            addView(requestInfo);
        }

        public String getEditInfo() {
            return requestInfo.getText().toString();
        }

        public void setEditText(String text) {
            requestInfo.setText(text);
        }

        public void setMaxCharacter(int maxCharacter) {
            // Replaces the whole filter array, so calling this again drops the earlier limit
            // rather than adding a second one.
            requestInfo.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxCharacter)
            });
        }

        public void setTitle(String title) {
            this.title.setText(title);
        }

        /**
         * Replaces the field text in the same way setEditText does.
         */
        public void setRequestInfo(String requestInfo) {
            this.requestInfo.setText(requestInfo);
        }
    }
}
