/*
 * Builds a toolbar in code whose child views depend on a layout type. The constructor lays down a
 * RelativeLayout with a start-aligned left container and an end-aligned icon container.
 * build(type) then fills them with a back arrow, a title, a search field, and download and search
 * icons; for the player type it swaps them for a centred title-and-author stack instead. Taps are
 * not handled here but posted to the default EventBus as OnToolbarPressed or OnViewPressed events
 * carrying a numeric code. The setters restyle or relabel whichever views the chosen type created,
 * and night mode is read from Constant only at construction and build time.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.OnViewPressed;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;

import org.greenrobot.eventbus.EventBus;

public class ToolbarView extends Toolbar {
    /**
     * Type codes accepted by build(). They are instance fields, so callers reach them through a
     * ToolbarView instance, and being final with constant values they can still serve as switch
     * case labels.
     */
    public final int TYPE_HOME_PAGER = 0;
    public final int TYPE_CATEGORY_LIST = 1;
    public final int TYPE_APP_DETAIL = 2;
    public final int TYPE_SEARCH_PAGE = 3;
    public final int TYPE_APP_CENTER = 4;
    public final int TYPE_BOOK_AUDIO_PLAYER = 5;
    public final int TYPE_SIMPLE = 6;

    /**
     * Root row inside the toolbar. It holds leftContainer and iconContainer, except after the
     * book-player build, which replaces them with a vertical title stack.
     */
    private RelativeLayout mainContainer;
    private LinearLayout leftContainer;
    private TextView titleTv;
    private LinearLayout iconContainer;
    private TextView  authorTv;
    /**
     * One LayoutParams object shared by the download and search icons, so any change to it resizes
     * or re-margins both.
     */
    private LinearLayout.LayoutParams iconParams;
    private ImageView goBackIcon;
    private ImageView googlePlayIcon;
    private ImageView searchIcon;
    /**
     * Badge-capable download icon. Only the home, category-list and app-detail builds create it,
     * so the badge methods need one of those types.
     */
    private BadgeImageView downLoadCenterIc;
    private ImageView deleteTextBt;
    /**
     * Search input, created only by the search-page build. For other types getEditView returns
     * null and getSearchText throws a NullPointerException.
     */
    private EditText mEditText;

    /**
     * Only the shared skeleton is made here; the toolbar has no content until build is called.
     */
    public ToolbarView(Context context) {
        super(context);
        initBase();
    }

    /**
     * Meant to be called once per instance after construction. Every call appends new child views
     * and repoints the fields at the newest ones, and an unknown type matches no case and leaves
     * the bare skeleton.
     */
    public void build(int type) {
        switch (type) {
            case TYPE_HOME_PAGER:
                initHomePagerType();
                break;

            case TYPE_CATEGORY_LIST:
                initCategoryListType();
                break;
            case TYPE_APP_DETAIL:
                initAppDetailType();
                break;
            case TYPE_SEARCH_PAGE:
                initSearchPageType();
                break;
            case TYPE_APP_CENTER:
                initAppCenter();
                break;
            case TYPE_BOOK_AUDIO_PLAYER:
                initBookPlayer();
                break;
            case TYPE_SIMPLE:
                initSimple();
                break;
        }
    }


    /**
     * Transparent takes precedence over shadow. With transparent true the colour is set but its
     * alpha is forced to 0, so nothing shows, yet getBackground() still returns a drawable. Only
     * the non-transparent, shadowed case uses RoundUtil's drawable.
     */
    public void customizeBackground(boolean transparent, boolean haveShadow, int bgColor) {
        if (transparent) {
            setBackgroundColor(bgColor);
            getBackground().setAlpha(0);
        } else if (haveShadow) {
            setBackground(RoundUtil.createBg(bgColor, getContext()));
        } else {
            setBackgroundColor(bgColor);
        }
    }

    public EditText getEditView() {
        return mEditText;
    }

    /**
     * Reads the field's current text; this requires the search-page build.
     */
    public String getSearchText() {
        return mEditText.getText().toString();
    }

    public void setToolbarTitle(String title) {
        titleTv.setText(title);
    }

    public void setToolbarTitleTextColor(int color) {
        titleTv.setTextColor(color);
    }

    public void hasBackButton(boolean hasBack) {
    }

    public void hasSearchTv(boolean has) {

    }

    /**
     * Home layout: a title with 30dp side padding and no back arrow, then the download and search
     * icons. A tap anywhere on the toolbar posts the same code, 15002, as the search icon.
     */
    private void initHomePagerType() {
        leftContainer.addView(initTitleTv());
        titleTv.setPadding(DpiUtil.dp2px(getContext(), 30), 0, DpiUtil.dp2px(getContext(), 30), 0);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OnToolbarPressed(15002));
            }
        });
        iconContainer.addView(initDownloadCenterIcon());
        iconContainer.addView(initSearchIcon());

        // The rounded background goes on mainContainer, not on the toolbar. mainContainer has an
        // 8dp top margin, so the toolbar colour from initBase still shows above it.
        mainContainer.setBackground(RoundUtil.plusCreate(ContextCompat.getColor(getContext(), R.color.toolbarBgColor), getContext()));
        titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
    }

    private void initCategoryListType() {
        leftContainer.addView(initGoBackIcon());
        leftContainer.addView(initTitleTv());
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
        // Caps the title width and ellipsizes it to one line so a long name cannot run under the
        // icons. For example, if dp2px turns 72dp into 216px on a 1080px-wide screen, the cap is
        // 864px.
        titleTv.setMaxWidth(Constant.SCREEN_WIDTH - DpiUtil.dp2px(getContext(), 72));
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setMaxLines(1);
        // Light mode only colours the title. Night mode also repaints mainContainer and uses the
        // night text colour, overriding the colour set a few lines above.
        if (!Constant.NIGHT_MODE) {
            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
        } else {
            mainContainer.setBackground(RoundUtil.plusCreate(ContextCompat.getColor(getContext(), R.color.windowBackground_night), getContext()));
            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
        }

        iconContainer.addView(initDownloadCenterIcon());
        iconContainer.addView(initSearchIcon());
    }

    /**
     * Like the category list but with no right-hand icons: iconContainer is set to GONE, so it
     * takes no space. In night mode the back arrow is tinted white and the title keeps its default
     * colour.
     */
    private void initSimple(){
        leftContainer.addView(initGoBackIcon());
        leftContainer.addView(initTitleTv());
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleTv.setMaxWidth(Constant.SCREEN_WIDTH - DpiUtil.dp2px(getContext(), 72));
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setMaxLines(1);
        if (!Constant.NIGHT_MODE) {
            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
        } else {
            mainContainer.setBackground(RoundUtil.plusCreate(ContextCompat.getColor(getContext(), R.color.windowBackground_night), getContext()));
            goBackIcon.setColorFilter(Color.WHITE);
        }
        iconContainer.setVisibility(GONE);
    }

    /**
     * Detail layout: no title, and white-tinted back, download and search icons over a toolbar
     * whose backgrounds are fully transparent. The background drawables still exist with alpha 0,
     * so their alpha can later be raised through getBackground(), and the icons can be recoloured
     * with setDetailButtonColor.
     */
    private void initAppDetailType() {
        leftContainer.addView(initGoBackIcon());
        // Replaces the dark arrow drawable set in initGoBackIcon with a white one.
        goBackIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_back_white));
        leftContainer.setBackgroundColor(Color.WHITE);
        leftContainer.getBackground().setAlpha(0);
        iconContainer.addView(initDownloadCenterIcon());
        downLoadCenterIc.setColorFilter(Color.WHITE);
        iconContainer.addView(initSearchIcon());
        searchIcon.setColorFilter(Color.WHITE);
        iconContainer.setBackgroundColor(Color.WHITE);
        iconContainer.getBackground().setAlpha(0);

        if (!Constant.NIGHT_MODE) {
            setBackgroundColor(Color.WHITE);
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
        }
        getBackground().setAlpha(0);
    }

    /**
     * Search layout: a back arrow, a single-line text field and a clear button on the left, and a
     * search icon on the right.
     */
    private void initSearchPageType() {
        mEditText = new EditText(getContext());
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mEditText.setHint(getContext().getString(R.string.search_key_words));
        if (!Constant.NIGHT_MODE) {
            mEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
        } else {
            mEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
            mEditText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
        }
        mEditText.setBackground(null);
        mEditText.setEllipsize(TextUtils.TruncateAt.END);
        mEditText.setHorizontalScrollBarEnabled(true);
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditText.setSingleLine(true);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The field width is the screen width minus 140dp, leaving room for the back arrow, the
        // clear button and the search icon; the height fills the container.
        LinearLayout.LayoutParams mEditTextParam = new LinearLayout.LayoutParams(Constant.SCREEN_WIDTH - DpiUtil.dp2px(getContext(), 140), ViewGroup.LayoutParams.MATCH_PARENT);
        mEditText.setLayoutParams(mEditTextParam);
        mEditText.setPadding(0, 0, 0, 0);
        mEditText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The keyboard search action posts code 12000 with a null string, so the text itself is
        // not sent and the receiver must read it via getSearchText. Returning false lets the
        // editor also run its default handling.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    EventBus.getDefault().post(new OnViewPressed(12000, (String) null));
                }
                return false;
            }
        });

        // The clear button has no click handler of its own; setTextDeleteClick must supply one.
        deleteTextBt = new ImageView(getContext());
        LinearLayout.LayoutParams deleteTextParams = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 30), DpiUtil.dp2px(getContext(), 30));
        deleteTextBt.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padd = DpiUtil.dp2px(getContext(), 3);
        deleteTextBt.setPadding(padd, padd, padd, padd);
        deleteTextBt.setLayoutParams(deleteTextParams);
        deleteTextBt.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_cross_delete));
        deleteTextBt.setColorFilter(Color.GRAY);
        leftContainer.addView(initGoBackIcon());
        leftContainer.addView(mEditText);
        leftContainer.addView(deleteTextBt);

        iconContainer.addView(initSearchIcon());
        // Replaces the listener set by initSearchIcon, so on this page the icon posts 15003
        // instead of 15002.
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OnToolbarPressed(15003));
            }
        });
    }

    /**
     * App-centre layout with a fixed title string from resources and only a search icon. In night
     * mode no colour is set, so the title keeps the TextView default.
     */
    private void initAppCenter() {
        leftContainer.addView(initGoBackIcon());
        leftContainer.addView(initTitleTv());
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        if (!Constant.NIGHT_MODE) {
            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
        }
        titleTv.setText(getContext().getString(R.string.app_manager));
        titleTv.setMaxWidth(Constant.SCREEN_WIDTH - DpiUtil.dp2px(getContext(), 72));
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setMaxLines(1);
        iconContainer.addView(initSearchIcon());
    }

    /**
     * Player layout: removes both containers and grows the toolbar from 56dp to 66dp. Title and
     * author are stacked in a vertical layout filling mainContainer. The back arrow is added
     * straight into mainContainer, so its RelativeLayout rules pin it to the start edge and centre
     * it vertically.
     */
    private void initBookPlayer() {
        mainContainer.removeView(iconContainer);
        mainContainer.removeView(leftContainer);
        LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 66));
        mainParam.gravity = Gravity.TOP;
        setLayoutParams(mainParam);

        LinearLayout innerContainer = new LinearLayout(getContext());
        RelativeLayout.LayoutParams innerParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        innerParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerContainer.setLayoutParams(innerParam);
        // The 45dp side padding keeps the centred text clear of the back arrow, which takes 30dp
        // plus a 10dp end margin, i.e. 40dp.
        innerContainer.setPadding(DpiUtil.dp2px(getContext(), 45), 0, DpiUtil.dp2px(getContext(), 45), 0);
        innerContainer.setOrientation(LinearLayout.VERTICAL);
        innerContainer.setGravity(Gravity.CENTER_VERTICAL);

        authorTv = new TextView(getContext());
        authorTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        authorTv.setTextColor(Color.GRAY);
        authorTv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        authorTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        authorTv.setMaxLines(1);
        authorTv.setEllipsize(TextUtils.TruncateAt.END);

        // Builds its own centred title instead of using initTitleTv. setTitle and setToolbarTitle
        // still reach it, but it has no default text.
        titleTv = new TextView(getContext());
        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParam.gravity = Gravity.CENTER_HORIZONTAL;
        titleTv.setLayoutParams(titleParam);
        titleTv.setMaxLines(1);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleTv.setTextColor(Color.WHITE);
        innerContainer.addView(titleTv);
        innerContainer.addView(authorTv);
        mainContainer.addView(innerContainer);

        mainContainer.addView(initGoBackIcon());
        goBackIcon.setColorFilter(Color.WHITE);
    }

    /**
     * Shared skeleton: a 56dp toolbar with a 10dp content inset on both sides, white or the night
     * background, holding mainContainer with an 8dp top margin.
     */
    private void initBase() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 56));
        layoutParams.gravity = Gravity.TOP;
        setLayoutParams(layoutParams);
        if (!Constant.NIGHT_MODE) {
            setBackgroundColor(Color.WHITE);
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground_night));
        }
        setContentInsetsAbsolute(DpiUtil.dp2px(getContext(), 10), DpiUtil.dp2px(getContext(), 10));


        mainContainer = new RelativeLayout(getContext());
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainParams.setMargins(0, DpiUtil.dp2px(getContext(), 8), 0, 0);
        mainContainer.setLayoutParams(mainParams);

        RelativeLayout.LayoutParams iconContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Icons pin to the end edge and the left content to the start edge of the same
        // RelativeLayout. Nothing constrains the two against each other, so only the explicit
        // width caps on titles and the search field keep them from overlapping.
        iconContainerParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        iconContainer = new LinearLayout(getContext());
        iconContainer.setGravity(Gravity.CENTER_VERTICAL);
        iconContainer.setLayoutParams(iconContainerParams);
        iconContainer.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams leftContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        leftContainerParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        leftContainer = new LinearLayout(getContext());
        leftContainer.setGravity(Gravity.CENTER_VERTICAL);
        leftContainer.setLayoutParams(leftContainerParams);
        leftContainer.setOrientation(LinearLayout.HORIZONTAL);

        // A centred 30dp square with a 20dp end margin, used by formatIcon and by the download
        // icon.
        iconParams = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(), 30), DpiUtil.dp2px(getContext(), 30));
        iconParams.setMarginEnd(DpiUtil.dp2px(getContext(), 20));

        iconParams.gravity = Gravity.CENTER;
        mainContainer.addView(leftContainer);
        mainContainer.addView(iconContainer);
        addView(mainContainer);
    }

    /**
     * Creates a fresh wrap-content title with a fixed default string. It stores the view in
     * titleTv so the title setters reach the newest one.
     */
    private TextView initTitleTv() {
        titleTv = new TextView(getContext());
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleTv.setLayoutParams(titleParams);
        titleTv.setText("ACMarket");
        titleTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        return titleTv;
    }

    /**
     * Grey-tinted download icon; tapping it posts code 15004.
     */
    private BadgeImageView initDownloadCenterIcon() {
        downLoadCenterIc = new BadgeImageView(getContext());
        downLoadCenterIc.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        downLoadCenterIc.setLayoutParams(iconParams);
        downLoadCenterIc.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_archive_white));
        downLoadCenterIc.setColorFilter(Color.GRAY);
        downLoadCenterIc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OnToolbarPressed(15004));
            }
        });
        return downLoadCenterIc;
    }

    /**
     * Search icon; tapping it posts code 15002 unless a build type or setSearchIconClickListener
     * replaces the listener.
     */
    private ImageView initSearchIcon() {
        searchIcon = new ImageView(getContext());
        formatIcon(searchIcon);
        searchIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_search));
        searchIcon.setColorFilter(Color.GRAY);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OnToolbarPressed(15002));
            }
        });
        return searchIcon;
    }

    /**
     * Back arrow whose RelativeLayout rules only take effect where it sits directly in
     * mainContainer, as in the player layout. Tapping it posts code 15001.
     */
    private ImageView initGoBackIcon() {
        goBackIcon = new ImageView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DpiUtil.dp2px(getContext(), 30), DpiUtil.dp2px(getContext(), 30));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        layoutParams.setMarginEnd(DpiUtil.dp2px(getContext(), 10));
        goBackIcon.setLayoutParams(layoutParams);
        goBackIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        goBackIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_back_blk));
        goBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OnToolbarPressed(15001));
            }
        });
        return goBackIcon;
    }

    private void formatIcon(ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(iconParams);
    }

    /**
     * Replaces the listener that posts 15001, so the arrow no longer sends that event.
     */
    public void setOnBackClickListener(View.OnClickListener listener){
        goBackIcon.setOnClickListener(listener);
    }

    /**
     * Both badge methods need a build type that created the download icon.
     */
    public boolean getMessageStatus(){
        return downLoadCenterIc.getMessageStatus();
    }
    /**
     * Any non-zero count, including a negative one, shows the badge with that count, and zero
     * hides it; for example, 3 shows a badge reading 3 and 0 clears it.
     */
    public void setNewMessage(int msg){
        if(msg != 0){
            downLoadCenterIc.haveMessage(true);
            downLoadCenterIc.setMessageCount(msg,0);
        }else {
            downLoadCenterIc.haveMessage(false);
        }

    }

    /**
     * Overloads Toolbar's setTitle(CharSequence). A String argument resolves here and sets titleTv
     * rather than the built-in toolbar title.
     */
    public void setTitle(String title){
        titleTv.setText(title);
    }

    /**
     * The size is interpreted in sp.
     */
    public void setTitleTextSize(int size){
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);
    }

    public void setSearchIconClickListener(OnClickListener listener){
        searchIcon.setOnClickListener(listener);
    }

    public void setTextDeleteClick(OnClickListener listener){
        deleteTextBt.setOnClickListener(listener);
    }
    /**
     * Needs the book-player build, the only one that creates authorTv.
     */
    public void setAuthorTv(String content){
        authorTv.setText(content);
    }
    /**
     * Which icons exist depends on the build type, hence the null checks; every icon that exists
     * is tinted with the given colour.
     */
    public void setDetailButtonColor(int color){
        if(goBackIcon != null){
            goBackIcon.setColorFilter(color);
        }

        if(downLoadCenterIc != null){
            downLoadCenterIc.setColorFilter(color);
        }

        if(searchIcon != null){
            searchIcon.setColorFilter(color);
        }
    }
}
