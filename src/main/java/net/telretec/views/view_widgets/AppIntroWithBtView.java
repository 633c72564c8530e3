/*
 * Builds a vertical header for an app or book detail page: an icon, a selectable name, a developer
 * or author line and a price/size line, followed by a row where a version spinner and a
 * LoadButtonView share the width. The isBook flag, fixed at construction, chooses the container's
 * layout params and which model the spinner and download button read. Callers fill the text with
 * update or updateBooks and the spinner with one of the setButtons overloads. Picking a spinner
 * entry then looks that entry up in the stored data and rebinds the download button. For apps it
 * also reports the version's details to the registered OnVersionSelectListener.
 */
package net.telretec.views.view_widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.telretec.R;
import net.telretec.event.OnViewPressed;
import net.telretec.model.AppDetails;
import net.telretec.model.BookDetails;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.ElipszUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

public class AppIntroWithBtView extends LinearLayout {
    private ImageView appIcon;
    private TextView appName, devName, appPrice;
    private Spinner versionSpinner;
    private LoadButtonView downLoadBt;
    private LinearLayout.LayoutParams mParams;
    private ArrayAdapter<String> adapter;
    /**
     * Copies of the link lists taken by setButtons; the spinner listener checks whether they are
     * empty before it reacts to a selection.
     */
    private List<AppDetails.DataBean.LinksBean> linkDataList = new ArrayList<>();
    private List<BookDetails.DataBean.LinksBean> bookDataList = new ArrayList<>();
    /**
     * Set by the matching setButtons overload; responseVersionSelect reads data for apps and
     * bookData for books, so a selection must not be handled before that overload has run.
     */
    private AppDetails.DataBean data;
    private BookDetails.DataBean bookData;
    private OnVersionSelectListener mOnVersionSelectListener;
    /**
     * 为了区分是否显示的是书籍
     */
    private boolean isBook = false;

    public AppIntroWithBtView(Context context) {
        super(context);
        initContainer();
        initInfoDetails();
    }

    /**
     * Assigns isBook before the init calls because initContainer reads it to choose the layout
     * params type.
     */
    public AppIntroWithBtView(Context context, boolean isBook) {
        super(context);
        this.isBook = isBook;
        initContainer();
        initInfoDetails();
    }

    /**
     * Apps get RelativeLayout params with a 200dp top margin and books get LinearLayout params
     * with a 15dp top margin, so the parent layout must match the mode. The background alpha is
     * set to 0 after the colour is applied, so the colour starts fully transparent.
     */
    private void initContainer() {
        if (!isBook) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = DpiUtil.dp2px(getContext(), 200);
            setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = DpiUtil.dp2px(getContext(), 15);
            setLayoutParams(params);
        }
        setOrientation(VERTICAL);
        if (!Constant.NIGHT_MODE)
            setBackgroundColor(0xffffffff);
        else
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground_night));
        getBackground().setAlpha(0);
    }

    /**
     * Children are added in the order icon, name, developer, price, then the button row from
     * initButtons, which also wires the spinner adapter. Text colours are set only outside night
     * mode, so in night mode the TextView defaults stay.
     */
    private void initInfoDetails() {
        appIcon = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DpiUtil.dp2px(getContext(),
                100), DpiUtil.dp2px(getContext(), 100));
        params.gravity = Gravity.CENTER;

        if (Constant.NIGHT_MODE)
            appIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));

        appIcon.setLayoutParams(params);

        appName = new TextView(getContext());
        appName.setTextIsSelectable(true);
        formatView(appName);
        ElipszUtil.ellipi(appName);
        appName.setMaxLines(2);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        appName.setGravity(Gravity.CENTER);

        devName = new TextView(getContext());
        formatView(devName);
        ElipszUtil.ellipi(devName);
        devName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        devName.setGravity(Gravity.CENTER);

        appPrice = new TextView(getContext());
        formatView(appPrice);
        ElipszUtil.ellipi(appPrice);
        appPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        appPrice.setGravity(Gravity.CENTER);

        if (!Constant.NIGHT_MODE) {
            appName.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
            devName.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
            appPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
        }

        addView(appIcon);
        addView(appName);
        addView(devName);
        addView(appPrice);

        initButtons();
    }

    private void initButtons() {
        //spinner和button集合的布局
        LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(0, DpiUtil.dp2px(getContext(), 36));
        btParams.weight = 1;
        btParams.setMargins(DpiUtil.dp2px(getContext(), 1), 0
                , DpiUtil.dp2px(getContext(), 1), 0);

        versionSpinner = new Spinner(getContext(), null, android.R.style.Widget_Spinner, Spinner.MODE_DIALOG);
        versionSpinner.setLayoutParams(btParams);
        versionSpinner.setBackgroundColor(Constant.CURRENT_THEME_COLOR);
        downLoadBt = new LoadButtonView(getContext());
        downLoadBt.setLayoutParams(btParams);
        downLoadBt.setBackgroundColor(Constant.CURRENT_THEME_COLOR);

        LinearLayout bts = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Holds 5dp, which is applied to all four sides of the button row.
        int margin_10 = DpiUtil.dp2px(getContext(), 5);
        linearParams.setMargins(margin_10, margin_10, margin_10, margin_10);
        bts.setLayoutParams(linearParams);
        bts.setGravity(Gravity.CENTER);
        bts.setOrientation(LinearLayout.HORIZONTAL);
        bts.addView(versionSpinner);
        bts.addView(downLoadBt);

        addView(bts);

        setupAdapter();
    }

    /**
     * 设置Spinner的Adapter,监听版本选择
     */
    private void setupAdapter() {
        // The adapter starts empty; setButtons appends version or type strings to it, and
        // onItemSelected maps a position back to that string.
        adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_textview);
        adapter.setDropDownViewResource(
                R.layout.spinner_dropdown_item);
        versionSpinner.setAdapter(adapter);
        versionSpinner.setClickable(true);
        versionSpinner.setPrompt(getContext().getString(R.string.SelectVersion));
        versionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection is ignored until setButtons has filled linkDataList (apps) or
                // bookDataList (books).
                if (linkDataList.size() > 0 || bookDataList.size() > 0)
                    responseVersionSelect(adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Every caller shares the single mParams instance created on first use, so changing it later
     * would alter every text view formatted here. The padding is 10 raw pixels, not dp.
     */
    private void formatView(View textView) {
        if (mParams == null)
            mParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(mParams);
        textView.setPadding(10, 10, 10, 10);
    }

    /**
     * Looks up the selected string by a linear scan. For apps it matches getVersion in
     * data.getLinks() and notifies the listener on each match; for books it matches getType in
     * bookData.getLinks(). If several entries share the string, the last one wins for the links,
     * while the listener is called once per match. Example: with versions [1.0, 1.1], selecting
     * 1.1 leaves linkData at index 1.
     */
    private void responseVersionSelect(String version) {
        String downloadLink = "", obbLink = "";
        AppDetails.DataBean.LinksBean linkData = null;
        if (!isBook) {
            for (int i = 0; i < data.getLinks().size(); i++) {
                if (data.getLinks().get(i).getVersion().equals(version)) {
                    downloadLink = data.getLinks().get(i).getLink();
                    obbLink = data.getLinks().get(i).getData_link();
                    linkData = data.getLinks().get(i);
                    if (mOnVersionSelectListener != null) {
                        mOnVersionSelectListener.onVersionSelect(data.getLinks().get(i).getMod_info(),
                                data.getLinks().get(i).getMemo(),
                                data.getLinks().get(i).getCpu(),
                                data.getLinks().get(i).getGpu());
                    }
                }
            }
        } else {
            for (int i = 0; i < bookData.getLinks().size(); i++) {
                if (bookData.getLinks().get(i).getType().equals(version)) {
                    downloadLink = bookData.getLinks().get(i).getLink();
                }
            }
        }

        try {

            // For apps the button is rebound only when a matching entry was found, so an unmatched
            // version keeps the previous click binding. Any exception while rebinding shows the
            // version_error toast instead of propagating.
            if (!isBook) {
                if (linkData != null)
                    downLoadBt.setOnDownloadClick(new OnViewPressed(11000, linkData));
            } else {
                downLoadBt.setOnDownloadClick(new OnViewPressed(11100, new ArrayList<>(Arrays.asList(downloadLink, obbLink))));
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), getContext().getString(R.string.version_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns early when data or its appinfo is null, and an empty name or seller leaves the
     * previous text in place. The icon loads only while a context is present; it is cropped to
     * rounded corners and sized to the 100dp icon view.
     */
    public void update(AppDetails.DataBean data) {
        if (data == null || data.getAppinfo() == null) return;
        if (getContext() != null)
            Glide.with(getContext()).load(UrlUtil.getGlideUrl(data.getAppinfo().getIcon()))
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getContext(), 30, 0))
                            .override(DpiUtil.dp2px(getContext(), 100), DpiUtil.dp2px(getContext(), 100))
                            .placeholder(R.drawable.icon_load_onfail)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(appIcon);

        if (!TextUtils.isEmpty(data.getAppinfo().getName()))
            appName.setText(data.getAppinfo().getName());
        if (!TextUtils.isEmpty(data.getAppinfo().getSeller()))
            devName.setText(data.getAppinfo().getSeller());

        // Joins price and size with a separator. Example: price Free with size 12MB gives "Free |
        // 12MB". Price Free with no size gives "Free | ", which the replace turns into "Free". No
        // price and no size gives an empty string.
        String infoString = "";
        if (!TextUtils.isEmpty(data.getAppinfo().getPrice()))
            infoString = data.getAppinfo().getPrice() + " | ";

        if (!TextUtils.isEmpty(data.getAppinfo().getSize()))
            infoString = infoString + data.getAppinfo().getSize();
        else
            infoString = infoString.replace(" | ", "");

        appPrice.setText(infoString);
    }

    /**
     * Detaches the icon only while it still has a parent, so a second call leaves it alone. The
     * category argument is not displayed.
     */
    public void updateBooks(String name, String author, String catagory) {
        if (appIcon.getParent() != null)
            removeView(appIcon);
        appName.setText(name);
        devName.setText(author);
    }

    /**
     * Requires data.getLinks() to be non-empty, because the initial download binding reads element
     * 0 before any selection. Versions are appended to whatever the adapter already holds.
     */
    public void setButtons(AppDetails.DataBean data) {
        this.data = data;
        // This clears this view's own copy of the links before replacing it with a new copy.
        linkDataList.clear();
        linkDataList = new ArrayList<>(this.data.getLinks());
        for (int i = 0; i < linkDataList.size(); i++) {
            adapter.add(linkDataList.get(i).getVersion());
        }
        adapter.notifyDataSetChanged();
        // Before any selection, the button is bound to the first link's download and data URLs; a
        // later spinner selection replaces this with the matching LinksBean.
        downLoadBt.setOnDownloadClick(new OnViewPressed(11000, new ArrayList<>(Arrays.asList(data.getLinks().get(0).getLink(), data.getLinks().get(0).getData_link()))));
    }

    public void setButtonInstalled() {
        downLoadBt.setInstalledButton();
    }

    /**
     * Book counterpart of setButtons: the spinner shows each link's type, and the initial binding
     * puts the first link's URL in both list entries.
     */
    public void setButtons(BookDetails.DataBean bookData) {
        this.bookData = bookData;
        bookDataList.clear();
        bookDataList = new ArrayList<>(this.bookData.getLinks());
        for (int i = 0; i < bookDataList.size(); i++) {
            adapter.add(bookDataList.get(i).getType());
        }
        adapter.notifyDataSetChanged();
        downLoadBt.setOnDownloadClick(new OnViewPressed(11100, new ArrayList<>(Arrays.asList(bookData.getLinks().get(0).getLink(), bookData.getLinks().get(0).getLink()))));
    }

    /**
     * 供Activity选择版本时调用
     */
    public interface OnVersionSelectListener {
        void onVersionSelect(String modInfo, String memo, String cpu, String gpu);
    }

    /**
     * activity set listener
     *
     * @param mOnVersionSelectListener The OnVersionSelectListener instance.
     */
    public void addOnVersionSelectListener(OnVersionSelectListener mOnVersionSelectListener) {
        this.mOnVersionSelectListener = mOnVersionSelectListener;
    }

    /**
     * Adds the option control to the download button and routes its clicks to the given listener.
     * This works after construction because downLoadBt is created in initButtons.
     */
    public void createOptionClick(View.OnClickListener listener) {
        downLoadBt.addDownloadOption();
        downLoadBt.setOptionClickListener(listener);
    }
}
