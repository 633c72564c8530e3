/*
 * Builds a vertical header panel in code for an app or book detail screen: an icon, a title, a
 * seller or author line, a price and size line, an optional coupon banner, and a row with a
 * version spinner beside a download button. Both constructors run initContainer and then
 * initInfoDetails, which calls initButtons and then setupAdapter, so the child views are always
 * added in that order. Callers then pass model data to setButtons, which fills the spinner and
 * sets the download button's starting action, and to update or updateBooks, which fill in the
 * text, icon and gift banner. Picking a spinner entry goes through responseVersionSelect, which
 * finds the matching link, notifies the OnVersionSelectListener and rebinds the download button.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import net.telretec.activities.coupon_activity.AppCouponsActivity;
import net.telretec.event.OnViewPressed;
import net.telretec.model.AppDetails;
import net.telretec.model.BookDetails;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

public class AppIntroWithBtView extends LinearLayout {
    /**
     * Copies of the link lists taken by setButtons; the spinner listener treats a non-empty list
     * as the sign that data has been bound.
     */
    private List<AppDetails.DataBean.LinksBean> linkDataList = new ArrayList<>();
    private List<BookDetails.DataBean.LinksBean> bookDataList = new ArrayList<>();
    private ImageView appIcon;
    private TextView appName, appPrice, devName;
    private LoadButtonView downLoadBt;
    private OnVersionSelectListener mOnVersionSelectListener;
    /**
     * Fixed at construction; it picks the container layout params, the spinner labels (version or
     * type) and which model responseVersionSelect reads.
     */
    private boolean isBook = false;
    /**
     * Spinner index of the last selection that was actually handled; stays 0 until setButtons has
     * run and the user picks an entry.
     */
    private int versionPosition = 0;
    private ArrayAdapter<String> adapter;
    /**
     * Set by the app overload of setButtons; responseVersionSelect and sendGiftActivityIntent read
     * it, so in app mode it must be bound before any selection or gift click.
     */
    private AppDetails.DataBean data;
    private BookDetails.DataBean bookData;
    private Spinner versionSpinner;
    /**
     * One LayoutParams instance shared by every view passed to formatView.
     */
    private LinearLayout.LayoutParams mParams;
    /**
     * Set by setButtonInstalled; when true, a click on the gift banner no longer triggers the
     * download button.
     */
    private boolean isInstalled = false;
    private RelativeLayout giftLayout;
    private TextView giftInfo;

    public AppIntroWithBtView(Context context) {
        super(context);
        initContainer();
        initInfoDetails();
    }

    public AppIntroWithBtView(Context context, boolean isBook) {
        super(context);
        this.isBook = isBook;
        initContainer();
        initInfoDetails();
    }

    /**
     * Builds the coupon banner lazily, only once; later update calls reuse it. giftInfo is
     * non-null only after this has run. Because it is appended, it shows below the button row.
     */
    private void addGiftView() {
        if (giftLayout == null) {
            giftLayout = new RelativeLayout(getContext());
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 36));
            int margin = DpiUtil.dp2px(getContext(), 5);
            rlp.setMargins(margin, margin, margin, margin);
            giftLayout.setPadding(margin, margin, margin, margin);
            giftLayout.setLayoutParams(rlp);
            giftLayout.setBackground(RoundUtil.createBg(Constant.CURRENT_THEME_COLOR, getContext()));
            LinearLayout linearLayout = new LinearLayout(getContext());
            RelativeLayout.LayoutParams linearlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearLayout.setOrientation(HORIZONTAL);
            linearLayout.setLayoutParams(linearlp);
            ImageView image = new ImageView(getContext());
            int w = DpiUtil.dp2px(getContext(), 18);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
            lp.gravity = Gravity.START;
            image.setLayoutParams(lp);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setImageResource(R.drawable.ic_coupon);
            image.setColorFilter(Color.WHITE);
            linearLayout.addView(image);
            giftInfo = new TextView(getContext());
            // White text sits on the theme-colored banner in day mode; night mode uses the night
            // text color resource.
            if (!Constant.NIGHT_MODE) {
                giftInfo.setTextColor(Color.WHITE);
            } else {
                giftInfo.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
            }
            giftInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tlp.gravity = Gravity.CENTER_VERTICAL;
            tlp.setMargins(margin, 0, 0, 0);
            giftInfo.setLayoutParams(tlp);
            linearLayout.addView(giftInfo);
            giftLayout.addView(linearLayout);
            addView(giftLayout);
        }
    }

    /**
     * Padding of 10 is in raw pixels, not dp, unlike the other sizes in this view.
     */
    private void formatView(View v) {
        if (mParams == null) {
            mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        v.setLayoutParams(mParams);
        v.setPadding(10, 10, 10, 10);
    }

    private void initButtons() {
        // Width 0 with weight 1 splits the row evenly between the spinner and the button; both
        // views share this one params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, DpiUtil.dp2px(getContext(), 36));
        params.weight = 1;
        params.setMargins(DpiUtil.dp2px(getContext(), 1), 0, DpiUtil.dp2px(getContext(), 1), 0);
        // Dialog mode shows the choices in a popup titled with the prompt set in setupAdapter.
        versionSpinner = new Spinner(getContext(), null, android.R.style.Widget_Spinner, Spinner.MODE_DIALOG);
        versionSpinner.setLayoutParams(params);
        versionSpinner.setBackgroundColor(Constant.CURRENT_THEME_COLOR);
        downLoadBt = new LoadButtonView(getContext());
        downLoadBt.setLayoutParams(params);
        downLoadBt.setBackgroundColor(Constant.CURRENT_THEME_COLOR);
        LinearLayout ll = new LinearLayout(getContext());
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int iMar = DpiUtil.dp2px(getContext(), 5);
        llp.setMargins(iMar, iMar, iMar, iMar);

        ll.setLayoutParams(llp);
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(HORIZONTAL);
        ll.addView(versionSpinner);
        ll.addView(downLoadBt);

        this.addView(ll);
        // Must run after versionSpinner exists, because setupAdapter attaches the adapter and
        // listener to it.
        setupAdapter();
    }

    private void initContainer() {
        // In app mode the view takes RelativeLayout params with a 200dp top margin, so it expects
        // a RelativeLayout parent; book mode uses LinearLayout params with a 15dp margin.
        if (!isBook) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = DpiUtil.dp2px(getContext(), 200);
            this.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = DpiUtil.dp2px(getContext(), 15);
            this.setLayoutParams(lp);
        }
        setOrientation(VERTICAL);
        if (!Constant.NIGHT_MODE) {
            setBackgroundColor(Color.WHITE);
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground_night));
        }
        // The background color is set first so that getBackground returns a drawable; alpha 0 then
        // makes it fully transparent while keeping the drawable in place.
        getBackground().setAlpha(0);
    }

    /*
        * Init information of an app
        * icon, app name etc
        */
    private void initInfoDetails() {
        appIcon = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                DpiUtil.dp2px(getContext(), 100),
                DpiUtil.dp2px(getContext(), 100)
        );
        lp.gravity = Gravity.CENTER;
        // Night mode tints the icon with a filter color; in day mode the icon is left untinted.
        if (Constant.NIGHT_MODE) {
            appIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        }
        appIcon.setLayoutParams(lp);

        appName = new TextView(getContext());
        appName.setTextIsSelectable(true);
        formatView(appName);
        appName.setEllipsize(TextUtils.TruncateAt.END);
        appName.setMaxLines(2);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        appName.setGravity(Gravity.CENTER);

        devName = new TextView(getContext());
        formatView(devName);
        devName.setEllipsize(TextUtils.TruncateAt.END);
        devName.setMaxLines(1);
        devName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        devName.setGravity(Gravity.CENTER);

        appPrice = new TextView(getContext());
        formatView(appPrice);
        appPrice.setEllipsize(TextUtils.TruncateAt.END);
        appPrice.setMaxLines(1);
        appPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        appPrice.setGravity(Gravity.CENTER);

        // In night mode no text color is set, so the three labels keep the default TextView color.
        if (!Constant.NIGHT_MODE) {
            appName.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
            devName.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
            appPrice.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
        }

        // Add order fixes the vertical order: icon, name, developer, price, then the button row
        // added by initButtons.
        this.addView(appIcon);
        this.addView(appName);
        this.addView(devName);
        this.addView(appPrice);
        initButtons();
    }

    /**
     * Scans every link rather than stopping at the first match: with duplicate versions the
     * listener fires once per match, and share, iap and ad keep the last match.
     */
    private void responseVersionSelect(String version) {
        String share = "";
        String iap = "";
        AppDetails.DataBean.LinksBean ad = null;
        if (!isBook) {
            for (int i = 0; i < data.getLinks().size(); i++) {
                if (data.getLinks().get(i).getVersion().equals(version)) {
                    share = data.getLinks().get(i).getReal_link();
                    iap = data.getLinks().get(i).getData_link();
                    ad = data.getLinks().get(i);
                    if (mOnVersionSelectListener != null) {
                        mOnVersionSelectListener.onVersionSelect(
                                data.getLinks().get(i).getMod_info(),
                                data.getLinks().get(i).getMemo(),
                                data.getLinks().get(i).getCpu(),
                                data.getLinks().get(i).getGpu()
                        );
                    }
                }
            }
        } else {
            for (int i = 0; i < bookData.getLinks().size(); i++) {
                // Book links are matched on type, and only share is filled, so iap stays an empty
                // string in book mode.
                if (bookData.getLinks().get(i).getType().equals(version)) {
                    share = bookData.getLinks().get(i).getLink();
                }
            }
        }
        // Any exception thrown while rebinding the button, for example while reading appinfo, is
        // turned into a long toast instead of propagating.
        try {
            if (!isBook) {
                // A non-empty ad_url2 takes precedence over the selected version, so every
                // selection binds action 11008 to that URL.
                if (!TextUtils.isEmpty(data.getAppinfo().getAd_url2())) {
                    downLoadBt.setOnDownloadClick(new OnViewPressed(11008, data.getAppinfo().getAd_url2()));
                } else {
                    // If no link matched the version, the button keeps whatever action it had
                    // before.
                    if (ad != null) {
                        downLoadBt.setOnDownloadClick(new OnViewPressed(11000, ad));
                    }
                }
            } else {
                // Book mode sends [link, ""]: the matched link followed by the empty iap.
                downLoadBt.setOnDownloadClick(new OnViewPressed(11100, new ArrayList<>(Arrays.asList(share, iap))));
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), getContext().getString(R.string.version_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the coupons screen with the app id and name under the APP_ID and APP_NAME keys; it
     * reads data, so the app setButtons overload must have run first.
     */
    private void sendGiftActivityIntent() {
        Intent i = new Intent(getContext(), AppCouponsActivity.class);
        i.putExtra("APP_ID", data.getAppinfo().getAppid());
        i.putExtra("APP_NAME", data.getAppinfo().getName());
        getContext().startActivity(i);
    }

    private void setupAdapter() {
        // The adapter starts empty; only setButtons adds entries.
        adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_textview);
        if (!Constant.NIGHT_MODE) {
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        } else {
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_night);
        }
        versionSpinner.setAdapter(adapter);
        versionSpinner.setClickable(true);
        versionSpinner.setPrompt(getContext().getString(R.string.SelectVersion));
        versionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection events, including the one fired when the adapter is first attached,
                // are ignored until setButtons has filled linkDataList or bookDataList.
                if (linkDataList.size() > 0 || bookDataList.size() > 0) {
                    responseVersionSelect(adapter.getItem(position));
                    // Recorded after responseVersionSelect so that getVersionDataPosition reports
                    // the selection that was just bound.
                    versionPosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void addOnVersionSelectListener(OnVersionSelectListener mOnVersionSelectListener) {
        this.mOnVersionSelectListener = mOnVersionSelectListener;
    }

    /**
     * Safe to call any time after construction, since the constructors always create downLoadBt.
     */
    public void createOptionClick(View.OnClickListener listener) {
        downLoadBt.addDownloadOption();
        downLoadBt.setOptionClickListener(listener);
    }

    public int getVersionDataPosition() {
        return versionPosition;
    }

    public void setButtonInstalled() {
        downLoadBt.setInstalledButton();
        isInstalled = true;
    }

    public void setButtons(AppDetails.DataBean data) {
        this.data = data;
        // Clears the old list object and then replaces it with a fresh copy of the links.
        linkDataList.clear();
        linkDataList = new ArrayList<>(this.data.getLinks());
        // Entries are appended without clearing the adapter, so a second call lists the versions
        // again after the first set. Example: versions "1.0" and "1.1" give a spinner showing 1.0
        // then 1.1.
        for (int i = 0; i < linkDataList.size(); i++) {
            adapter.add(linkDataList.get(i).getVersion());
        }
        adapter.notifyDataSetChanged();
        // Starting action before any selection: action 11008 with ad_url2 if it is set; otherwise
        // action 11000 with [real_link, data_link] of the first link. This needs at least one
        // link, and unlike responseVersionSelect it passes a list, not the link object.
        if (!TextUtils.isEmpty(data.getAppinfo().getAd_url2())) {
            downLoadBt.setOnDownloadClick(new OnViewPressed(11008, data.getAppinfo().getAd_url2()));
        } else {
            downLoadBt.setOnDownloadClick(new OnViewPressed(11000, new ArrayList<>(Arrays.asList(
                    data.getLinks().get(0).getReal_link(),
                    data.getLinks().get(0).getData_link()
            ))));
        }
    }

    public void setButtons(BookDetails.DataBean data) {
        this.bookData = data;
        bookDataList.clear();
        bookDataList = new ArrayList<>(this.bookData.getLinks());
        for (int i = 0; i < bookDataList.size(); i++) {
            // Book entries are labeled by link type rather than version.
            adapter.add(bookDataList.get(i).getType());
        }
        adapter.notifyDataSetChanged();
        // Starting action carries the first link's link twice, as [link, link].
        downLoadBt.setOnDownloadClick(new OnViewPressed(11100, new ArrayList<>(Arrays.asList(
                data.getLinks().get(0).getLink(),
                data.getLinks().get(0).getLink()
        ))));
    }

    public void update(AppDetails.DataBean data) {
        // Returns without changing anything when either the data or its appinfo is missing.
        if (data == null || data.getAppinfo() == null) {
            return;
        }
        if (getContext() != null) {
            // Loads the icon at 100dp square with rounded corners of radius 30, showing the
            // failure drawable as the placeholder.
            Glide.with(getContext())
                    .load(UrlUtil.getGlideUrl(data.getAppinfo().getIcon()))
                    .apply(RequestOptions
                            .bitmapTransform(new RoundedCornersTransformation(getContext(), 30, 0))
                            .override(DpiUtil.dp2px(getContext(), 100), DpiUtil.dp2px(getContext(), 100))
                            .placeholder(R.drawable.icon_load_onfail)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(appIcon);
        }
        // Empty name or seller leaves the previous text in place instead of clearing it.
        if (!TextUtils.isEmpty(data.getAppinfo().getName())) {
            appName.setText(data.getAppinfo().getName());
        }
        if (!TextUtils.isEmpty(data.getAppinfo().getSeller())) {
            devName.setText(data.getAppinfo().getSeller());
        }
        // Example: price "Free" and size "12MB" give "Free | 12MB"; price only gives "Free | ",
        // which the replace trims to "Free"; neither gives an empty line. The replace removes
        // every " | " in the string, including any inside the price text.
        String message = "";
        if (!TextUtils.isEmpty(data.getAppinfo().getPrice())) {
            message = data.getAppinfo().getPrice() + " | ";
        }
        if (!TextUtils.isEmpty(data.getAppinfo().getSize())) {
            message += data.getAppinfo().getSize();
        } else {
            message = message.replace(" | ", "");
        }
        // The banner is shown only when has_gift is exactly 1.
        if (data.getAppinfo().getHas_gift() == 1) {
            addGiftView();
            if (!TextUtils.isEmpty(data.getAppinfo().getGift_info())) {
                giftInfo.setText(data.getAppinfo().getGift_info());
            }
            // A banner click opens the coupons screen and also presses the download button unless
            // setButtonInstalled has been called.
            giftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendGiftActivityIntent();
                    if (!isInstalled) downLoadBt.clickDownloadButton();
                }
            });
            // Pressing the download button also opens the coupons screen when the app has a gift.
            downLoadBt.addConcurrenceListener(new LoadButtonView.ConcurrenceListener() {
                @Override
                public void onDownloadClick() {
                    sendGiftActivityIntent();
                }
            });
        }
        appPrice.setText(message);
    }

    public void updateBooks(String title, String author, String message) {
        // The parent check means only the first call removes the icon; later calls skip it.
        if (appIcon.getParent() != null) {
            removeView(appIcon);
        }
        appName.setText(title);
        devName.setText(author);
        appPrice.setText(message);
    }

    /**
     * Receives the matched link's mod_info, memo, cpu and gpu, in that order, for each matching
     * link in app mode.
     */
    public interface OnVersionSelectListener {
        void onVersionSelect(String mod_data, String mod_memo, String cpu, String gpu);
    }
}
