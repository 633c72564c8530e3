/*
 * A toolbar view that reads from XML attributes which buttons to show and its title, inflates the
 * toolbar layout, and applies those settings to the inflated views. Back, search and share clicks
 * go to a listener the caller set; if none is set, they post an EventBus event with a fixed code
 * instead. The listener is looked up at click time, so it can be set at any point after
 * construction. Setters return this so calls can be chained. initAttrs must run before initView,
 * because initView pushes the attribute fields onto the views.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.OnViewPressed;

import org.greenrobot.eventbus.EventBus;

public class ToolBarLayout extends LinearLayout {

    /**
     * Back, download and search start visible, while share starts hidden (its default is false);
     * each is overridden only when its XML attribute is present.
     */
    private boolean backButtonVisible = true;
    private boolean downloadButtonVisible = true;
    private boolean searchButtonVisible = true;
    private TextView titleTextView;
    private View back;
    private View download;
    private View search;
    private View share;
    private OnClickListener onBackClickListener;
    private OnClickListener onSearchClickListenr;
    private OnClickListener onShareClickListener;
    /**
     * The title stays empty unless the title_text attribute is set.
     */
    private String titleText = "";
    private boolean shareButtonVisible;
    private View contentView;

    /**
     * Used only by the one-argument constructor, the code path that does not go through XML
     * inflation. It gives the toolbar full width and content height.
     */
    @Deprecated
    private ToolBarLayout withDefaultLayoutParams() {
        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Only the color is used, and it is applied to the inflated content view rather than to this
     * layout itself.
     */
    public void customizeBackground(boolean changeIcon, boolean changeTitle, int color) {
        contentView.setBackgroundColor(color);
    }

    public ToolBarLayout(Context context) {
        this(context, null);
        // The chain passes null attrs, so initAttrs reads no values and every flag keeps its field
        // default.
        withDefaultLayoutParams();
    }

    public ToolBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initView();
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray =
                getContext().obtainStyledAttributes(attrs, R.styleable.ToolBarLayout);
        backButtonVisible =
                typedArray.getBoolean(R.styleable.ToolBarLayout_show_back_button, backButtonVisible);
        searchButtonVisible = typedArray
                .getBoolean(R.styleable.ToolBarLayout_show_search_button, searchButtonVisible);
        downloadButtonVisible = typedArray
                .getBoolean(R.styleable.ToolBarLayout_show_download_button, downloadButtonVisible);
        shareButtonVisible =
                typedArray.getBoolean(R.styleable.ToolBarLayout_show_share_button, shareButtonVisible);
        if (typedArray.hasValue(R.styleable.ToolBarLayout_title_text)) {
            // The hasValue check keeps the "" default when the attribute is absent.
            titleText = typedArray.getString(R.styleable.ToolBarLayout_title_text);
        }
    }

    public void initView() {
        setOrientation(VERTICAL);
        contentView = View.inflate(getContext(), R.layout.toolbar, null);

        // These lookups must happen before the set*Visible calls below, because those setters
        // touch these views directly.
        back = contentView.findViewById(R.id.back);
        search = contentView.findViewById(R.id.search);
        download = contentView.findViewById(R.id.download);
        share = contentView.findViewById(R.id.share);

        titleTextView = contentView.findViewById(R.id.text_title);

        setBackButtonVisible(backButtonVisible);
        setSearchButtonVisible(searchButtonVisible);
        setShareButtonVisible(shareButtonVisible);
        setDownloadButtonVisible(downloadButtonVisible);
        titleTextView.setText(titleText);

        // Inserting at index 0 keeps the toolbar content first, ahead of any other children this
        // vertical layout holds.
        addView(contentView, 0);

        back.setOnClickListener(v -> {
            if (onBackClickListener != null) {
                onBackClickListener.onClick(v);
            } else {
                // The code passed to OnToolbarPressed tells subscribers which button was pressed;
                // search uses a different code below.
                EventBus.getDefault().post(new OnToolbarPressed(15001));
            }
        });

        search.setOnClickListener(v -> {
            if (onSearchClickListenr != null) {
                onSearchClickListenr.onClick(v);
            } else {
                EventBus.getDefault().post(new OnToolbarPressed(15002));
            }
        });

        share.setOnClickListener(v -> {
            if (onShareClickListener != null) {
                onShareClickListener.onClick(v);
            } else {
                // Share falls back to an OnViewPressed event rather than OnToolbarPressed, so it
                // reaches different subscribers than back and search.
                EventBus.getDefault().post(new OnViewPressed(11005));
            }
        });
    }

    public ToolBarLayout setBackButtonVisible(boolean visible) {
        // Back becomes INVISIBLE rather than GONE, so it still holds its space and the title does
        // not shift. The other buttons use GONE.
        back.setVisibility(visible ? VISIBLE : INVISIBLE);
        return this;
    }

    /**
     * Download only has its visibility managed here; no click handling is wired for it.
     */
    public ToolBarLayout setDownloadButtonVisible(boolean visible) {
        download.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public ToolBarLayout setOnBackClickListener(OnClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
        return this;
    }

    public ToolBarLayout setOnSearchClickListenr(OnClickListener onSearchClickListenr) {
        this.onSearchClickListenr = onSearchClickListenr;
        return this;
    }

    public ToolBarLayout setOnShareClickListener(OnClickListener onClickListener) {
        this.onShareClickListener = onClickListener;
        return this;
    }

    public ToolBarLayout setSearchButtonVisible(boolean visible) {
        search.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public ToolBarLayout setShareButtonVisible(boolean visible) {
        share.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public ToolBarLayout setTitleText(int resId) {
        titleTextView.setText(resId);
        return this;
    }


    public ToolBarLayout setTitleText(String titleText) {
        titleTextView.setText(titleText);
        return this;
    }

    public ToolBarLayout setTitleTextColor(int color) {
        titleTextView.setTextColor(color);
        return this;
    }

    /**
     * Delegates to setTitleText and drops the chaining return value.
     */
    public void setToolbarTitle(String libraryTitle) {
        setTitleText(libraryTitle);
    }

    public void setToolbarTitleTextColor(int color) {
        setTitleTextColor(color);
    }
}
