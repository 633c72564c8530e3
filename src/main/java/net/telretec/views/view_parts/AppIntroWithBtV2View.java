/*
 * Builds, entirely in code, the header of a detail page for an app or a book. It shows an icon, a
 * name, a developer, a rating, collect and browse icons, a row with a version spinner and a
 * download button, and an optional gift banner. The constructors run initContainer and then
 * initInfoDetails, which calls initButtons, which calls setupAdapter. Callers then pass data
 * through setButtons and update. Picking an item in the spinner runs responseVersionSelect, which
 * chooses a link, installs an OnViewPressed event on the download button and notifies the
 * OnVersionSelectListener. Icon clicks post OnViewPressed events on the default EventBus.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.activities.coupon_activity.AppCouponsActivity;
import net.telretec.event.OnViewPressed;
import net.telretec.model.AppDetails;
import net.telretec.model.BookDetails;
import net.telretec.util.ClickUtil;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.ThemeUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

public class AppIntroWithBtV2View extends LinearLayout {
    private final String TAG = "AppIntroWithBtView";

    private ImageView appIcon;
    private TextView appName;
    private TextView devName;
    private TextView giftInfo;
    private Spinner versionSpinner;
    /**
     * Receives the OnViewPressed chosen by setButtons or responseVersionSelect as its click
     * action.
     */
    private LoadButtonView downLoadBt;

    /**
     * Holds the spinner labels: version strings for apps, link types for books. Its positions line
     * up with the link lists, so a position can index either list.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Created on the first formatView call and then reused, so appName and devName share this one
     * LayoutParams object.
     */
    private LinearLayout.LayoutParams mParams;

    private AppDetails.DataBean appDetailDataBean;
    /**
     * Replaced with a fresh copy in setButtons; the spinner listener reads only whether it is
     * empty.
     */
    private List<AppDetails.DataBean.LinksBean> linkDataList = new ArrayList<>();
    private List<BookDetails.DataBean.LinksBean> bookDataList = new ArrayList<>();

    private RelativeLayout giftLayout;
    private BookDetails.DataBean bookData;

    /**
     * Fixed at construction; decides the container params, which data branch responseVersionSelect
     * takes and which list the spinner guard checks.
     */
    private boolean isBook = false;

    /**
     * Last spinner position that passed the guard in onItemSelected; it stays 0 until then.
     */
    private int versionPosition = 0;
    /**
     * Set by setButtonInstalled; when true, a gift banner click no longer also triggers the
     * download button.
     */
    private boolean isInstalled = false;

    private TextView starsTextView;
    private ImageView collectImageView;
    private ImageView browseImageView;

    /**
     * Flipped by setAddedStatus and setUnaddedStatus, never by the collect click itself.
     */
    private boolean isAdded = false;

    private OnVersionSelectListener mOnVersionSelectListener;

    public AppIntroWithBtV2View(Context context) {
        super(context);
        initContainer();
        initInfoDetails();
    }

    /**
     * isBook must be assigned before initContainer runs, because initContainer branches on it.
     */
    public AppIntroWithBtV2View(Context context, boolean isBook) {
        super(context);
        this.isBook = isBook;
        initContainer();
        initInfoDetails();
    }

    /**
     * The giftLayout null check makes this run once, so repeated update calls add no second
     * banner. giftInfo is created here and stays null until then. The banner is appended after the
     * button row, so it appears last: 36dp tall with 5dp margin and padding on every side.
     */
    private void addGiftView() {
        if (giftLayout == null) {
            giftLayout = new RelativeLayout(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 36));
            int margin = DpiUtil.dp2px(getContext(), 5);
            params.setMargins(margin, margin, margin, margin);
            giftLayout.setPadding(margin, margin, margin, margin);
            giftLayout.setLayoutParams(params);
            giftLayout.setBackground(RoundUtil.createBg(Constant.CURRENT_THEME_COLOR, getContext()));

            LinearLayout linearLayout = new LinearLayout(getContext());
            RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Centres the icon-and-text row inside the banner.
            lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(lParams);

            ImageView imageView = new ImageView(getContext());
            int size = DpiUtil.dp2px(getContext(), 18);
            LinearLayout.LayoutParams iLParams = new LinearLayout.LayoutParams(size, size);
            iLParams.gravity = Gravity.START;
            imageView.setLayoutParams(iLParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.ic_coupon);
            // Tints the coupon icon solid opaque white over the themed background.
            imageView.setColorFilter(0xffffffff);
            linearLayout.addView(imageView);

            giftInfo = new TextView(getContext());
            giftInfo.setTextColor(ThemeUtil.getColor(getContext(), R.attr.colorTextHollow));
            giftInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams giftInfoParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            giftInfoParam.gravity = Gravity.CENTER_VERTICAL;
            giftInfoParam.setMargins(margin, 0, 0, 0);
            giftInfo.setLayoutParams(giftInfoParam);
            linearLayout.addView(giftInfo);

            giftLayout.addView(linearLayout);
            addView(giftLayout);
        }
    }

    /**
     * Applies the shared MATCH_PARENT by WRAP_CONTENT params; because every caller gets the same
     * object, editing the params of one view changes the others too.
     */
    private void formatView(View v) {
        if (mParams == null) {
            mParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        v.setLayoutParams(mParams);

        // Raw pixels, not dp, unlike the other sizes here that go through DpiUtil.dp2px.
        int padding = 10;
        v.setPadding(padding, padding, padding, padding);
    }

    /**
     * add buttons to the container
     */
    private void initButtons() {
        // Dialog mode makes the prompt set in setupAdapter appear as the dialog title.
        versionSpinner = new Spinner
                (getContext(), null, android.R.style.Widget_Spinner, Spinner.MODE_DIALOG);
        versionSpinner.setLayoutParams(new LayoutParams(DpiUtil.dp2px(getContext(), 108), DpiUtil.dp2px(getContext(), 36)));
        versionSpinner.setBackground(RoundUtil.createBg(Constant.CURRENT_THEME_COLOR, 2, getContext()));

        // A width of 0 with weight 1 lets the button take all the width left after the fixed 108dp
        // spinner, minus a 6dp start gap.
        LayoutParams params = new LayoutParams(0, DpiUtil.dp2px(getContext(), 36));
        params.weight = 1;
        params.setMargins(DpiUtil.dp2px(getContext(), 6), 0, 0, 0);

        downLoadBt = new LoadButtonView(getContext());
        downLoadBt.setLayoutParams(params);
        downLoadBt.setBackground(RoundUtil.createBg(Constant.CURRENT_THEME_COLOR, 2, getContext()));
        downLoadBt.setIconColorFilter(0xffffffff);

        LinearLayout linearLayout = new LinearLayout(getContext());
        LayoutParams lParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int margin = DpiUtil.dp2px(getContext(), 5);
        lParam.setMargins(margin, margin, margin, margin);

        linearLayout.setLayoutParams(lParam);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        linearLayout.addView(versionSpinner);
        linearLayout.addView(downLoadBt);
        addView(linearLayout);

        // Must come after the spinner is created, since setupAdapter attaches the adapter and
        // listener to versionSpinner.
        setupAdapter();
    }

    /**
     * initialize the container to this kind of Views
     */
    private void initContainer() {
        // Apps get RelativeLayout params; books get LinearLayout params with an extra 15dp top
        // margin.
        if (!isBook) {
            RelativeLayout.LayoutParams parent = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(parent);
        } else {
            LayoutParams parent = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            parent.topMargin = DpiUtil.dp2px(getContext(), 15);
            setLayoutParams(parent);
        }

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ThemeUtil.getColor(getContext(), R.attr.colorBackgroundWhite));
        // Alpha 0 on the background drawable keeps the themed fill in place but fully transparent.
        getBackground().setAlpha(0);
    }

    /**
     * add app information to this view
     */
    private void initInfoDetails() {
        appIcon = new ImageView(getContext());
        LayoutParams co = new LayoutParams(
                DpiUtil.dp2px(getContext(), 84),
                DpiUtil.dp2px(getContext(), 84));
        co.gravity = Gravity.CENTER;
        // In night mode the icon is tinted with the filter_night_image colour.
        if (Constant.NIGHT_MODE) {
            appIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        }
        appIcon.setLayoutParams(co);

        appName = new TextView(getContext());
        appName.setTextIsSelectable(true);
        formatView(appName);
        appName.setEllipsize(TextUtils.TruncateAt.END);
        appName.setMaxLines(2);
        appName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        devName = new TextView(getContext());
        formatView(devName);
        devName.setEllipsize(TextUtils.TruncateAt.END);
        devName.setMaxLines(1);
        devName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // In night mode both text views keep the TextView default colours.
        if (!Constant.NIGHT_MODE) {
            appName.setTextColor(ThemeUtil.getColor(getContext(), R.attr.colorText));
            devName.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
        }
        LinearLayout infoContainer = new LinearLayout(getContext());
        infoContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        infoContainer.setOrientation(LinearLayout.VERTICAL);
        infoContainer.addView(appName);
        infoContainer.addView(devName);

        FrameLayout infoBottomContainer = new FrameLayout(getContext());
        // A width of 0 with weight 1 makes the text column fill the row beside the 84dp icon; the
        // start margin separates them by 10dp.
        LayoutParams tvParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        tvParams.setMarginStart(DpiUtil.dp2px(getContext(), 10));
        infoBottomContainer.setLayoutParams(tvParams);

        starsTextView = new TextView(getContext());
        starsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        starsTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));

        ImageView iconStar = new ImageView(getContext());
        iconStar.setImageResource(R.drawable.ic_star);
        iconStar.setColorFilter(ContextCompat.getColor(getContext(), R.color.starYellow));
        iconStar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // A 12dp star placed 10dp after the rating text.
        LayoutParams iconParams = new LayoutParams(DpiUtil.dp2px(getContext(), 12), DpiUtil.dp2px(getContext(), 12));
        iconParams.setMarginStart(DpiUtil.dp2px(getContext(), 10));
        iconStar.setLayoutParams(iconParams);

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Aims for the bottom-start corner, opposite the collect and browse icons, which sit at
        // the bottom end.
        lp.gravity = Gravity.START | Gravity.BOTTOM;
        linearLayout.setLayoutParams(lp);

        linearLayout.addView(starsTextView);
        linearLayout.addView(iconStar);

        collectImageView = new ImageView(getContext());
        collectImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorDetailIconFilter));

        collectImageView.setImageResource(R.mipmap.soucang);
        collectImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        collectImageView.setLayoutParams(new LayoutParams(DpiUtil.dp2px(getContext(), 20), DpiUtil.dp2px(getContext(), 20)));
        collectImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation and event run only when ClickUtil.normalClick() returns true.
                if (ClickUtil.normalClick()) {
                    v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.click_anim_scale));
                    // Posts code 11003 with an empty payload; the icon is changed only later,
                    // through setAddedStatus or setUnaddedStatus.
                    EventBus.getDefault().post(new OnViewPressed(11003, ""));
                }
            }
        });

        browseImageView = new ImageView(getContext());

        browseImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorDetailIconFilter));
        browseImageView.setImageResource(R.mipmap.liulanqi);
        browseImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams browseP = new LayoutParams(DpiUtil.dp2px(getContext(), 20), DpiUtil.dp2px(getContext(), 20));
        browseP.setMarginStart(DpiUtil.dp2px(getContext(), 12));
        browseP.setMarginEnd(DpiUtil.dp2px(getContext(), 9));
        browseImageView.setLayoutParams(browseP);
        browseImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate and animation as the collect icon.
                if (ClickUtil.normalClick()) {
                    v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.click_anim_scale));
                    // Posts code 11006 with an empty payload.
                    EventBus.getDefault().post(new OnViewPressed(11006, ""));
                }
            }
        });

        LinearLayout llCollectBrowse = new LinearLayout(getContext());
        FrameLayout.LayoutParams llCBP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the collect and browse pair to the bottom-end of the FrameLayout, over the right
        // side of the text column.
        llCBP.gravity = Gravity.END | Gravity.BOTTOM;
        llCollectBrowse.setLayoutParams(llCBP);
        llCollectBrowse.addView(collectImageView);
        llCollectBrowse.addView(browseImageView);

        infoContainer.addView(linearLayout);

        // An 84dp minimum matches the icon height, so bottom-aligned children line up with the
        // icon's bottom edge.
        infoBottomContainer.setMinimumHeight(DpiUtil.dp2px(getContext(), 84));
        infoBottomContainer.addView(infoContainer);
        infoBottomContainer.addView(llCollectBrowse);

        LinearLayout infoContainerMain = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoContainerMain.setLayoutParams(layoutParams);
        // These margins still apply although set after setLayoutParams, because the same params
        // object is mutated before layout.
        layoutParams.setMargins(DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 10), DpiUtil.dp2px(getContext(), 5), DpiUtil.dp2px(getContext(), 10));
        infoContainerMain.setOrientation(LinearLayout.HORIZONTAL);
        infoContainerMain.addView(appIcon);
        infoContainerMain.addView(infoBottomContainer);

        addView(infoContainerMain);

        // initialize buttons
        initButtons();
    }

    /**
     * Sets up the download button for the picked spinner entry. Precondition: setButtons must have
     * run first, since appDetailDataBean is read without a null check outside the book case.
     */
    private void responseVersionSelect(String version, int index) {
        // Both start empty; in the book branch only installLink_real is filled, so
        // installLink_data stays empty there.
        String installLink_real = "";
        String installLink_data = "";

        // At most one of these ends up non-null, and it decides the download payload below.
        AppDetails.DownloadBean torrentBean = null;
        AppDetails.DataBean.LinksBean bt32 = null;

        if (!isBook) {
            // The torrent path is taken only for index 0, when a torrent exists and
            // Constant.USE_TORRENT is on; the listener still gets the details of links.get(0).
            if (index == 0 && appDetailDataBean.getDwonloadBean() != null && appDetailDataBean.getDwonloadBean().getTorrent() != null && Constant.USE_TORRENT) {
                installLink_real = appDetailDataBean.getDwonloadBean().getTorrent().getLink();
                installLink_data = appDetailDataBean.getDwonloadBean().getTorrent().getData_link();

                torrentBean = appDetailDataBean.getDwonloadBean();

                if (mOnVersionSelectListener != null) {
                    mOnVersionSelectListener.onVersionSelect(index, appDetailDataBean.getLinks().get(0).getMod_info(), appDetailDataBean.getLinks().get(0).getMemo(),
                            appDetailDataBean.getLinks().get(0).getCpu(), appDetailDataBean.getLinks().get(0).getGpu());
                }
            } else if (appDetailDataBean.getLinks().get(index).getVersion().equals(version)) {
                // Reached only when the link at index has the same version as the spinner label;
                // otherwise neither bean is set and the listener is not called. For example, index
                // 2 labelled "1.3" uses links.get(2) if its version is also "1.3".
                installLink_real = appDetailDataBean.getLinks().get(index).getReal_link();
                installLink_data = appDetailDataBean.getLinks().get(index).getData_link();
                bt32 = appDetailDataBean.getLinks().get(index);

                if (mOnVersionSelectListener != null) {
                    mOnVersionSelectListener.onVersionSelect(index, appDetailDataBean.getLinks().get(index).getMod_info(), appDetailDataBean.getLinks().get(index).getMemo(),
                            appDetailDataBean.getLinks().get(index).getCpu(), appDetailDataBean.getLinks().get(index).getGpu());
                }
            }
        } else {
            // Scans every link, so the last one whose type equals the label wins. With types
            // ["pdf","epub"] and label "epub", installLink_real becomes the link at index 1.
            for (int i = 0; i < bookData.getLinks().size(); i++) {
                if (bookData.getLinks().get(i).getType().equals(version))
                    installLink_real = bookData.getLinks().get(i).getLink();
            }
        }

        // Any exception here shows a long version_error toast; if it is thrown before a new action
        // is set, the button keeps its earlier one.
        try {
            if (appDetailDataBean != null) {
                // The button shows an ad on click only when is_pop_adv equals "1"; the null check
                // skips this step for books.
                downLoadBt.setShowAdOnClick("1".equals(appDetailDataBean.getAppinfo().getIs_pop_adv()));
            }
            if (!isBook) {
                // Priority order: a non-empty ad_url2 overrides every version choice. Next, a bt32
                // with cate "url" sends its link under 11008, and any other cate sends the whole
                // bean under 11000. Last, a torrentBean is sent under 11000. If none applies, the
                // action is left unchanged.
                if (!TextUtils.isEmpty(appDetailDataBean.getAppinfo().getAd_url2())) {
                    downLoadBt.setOnDownloadClick(new OnViewPressed(11008, appDetailDataBean.getAppinfo().getAd_url2()));
                } else if (bt32 != null) {
                    if ("url".equals(bt32.getCate())) {
                        downLoadBt.setOnDownloadClick(new OnViewPressed(11008, bt32.getLink()));
                    } else {
                        downLoadBt.setOnDownloadClick(new OnViewPressed(11000, bt32));
                    }
                } else if (torrentBean != null) {
                    downLoadBt.setOnDownloadClick(new OnViewPressed(11000, torrentBean));
                }
            } else {
                // The book payload is the list [installLink_real, installLink_data], and its
                // second element is always an empty string.
                downLoadBt.setOnDownloadClick(new OnViewPressed(11100, new ArrayList<String>(Arrays.asList(installLink_real, installLink_data))));
            }
        } catch (Exception e) {
            Toast.makeText(AppApplication.getContext(), getContext().getString(R.string.version_error), Toast.LENGTH_LONG).show();
        }
    }

    private void sendGiftActivityIntent() {
        Intent intent = new Intent(getContext(), AppCouponsActivity.class);
        // Reads appDetailDataBean, so this needs the app form of setButtons to have been called
        // first.
        intent.putExtra("APP_ID", appDetailDataBean.getAppinfo().getAppid());
        intent.putExtra("APP_NAME", appDetailDataBean.getAppinfo().getName());
        getContext().startActivity(intent);
    }

    private void setupAdapter() {
        // spinner_textview draws the closed spinner; the drop-down row layout is chosen by night
        // mode.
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
                // Guards against a selection before setButtons has filled the list and against an
                // index past the links. For books, bookDataList is checked instead.
                if (isBook ? bookDataList.size() > position
                        : linkDataList.size() > 0 && appDetailDataBean.getLinks().size() > position) {
                    // The label is passed as well as the position, so responseVersionSelect can
                    // check it against the link's version; versionPosition is updated only for
                    // accepted selections.
                    responseVersionSelect(adapter.getItem(position), position);
                    versionPosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void addOnVersionSelectListener(OnVersionSelectListener l) {
        // A single slot: a later call replaces the earlier listener, and null stops notifications.
        mOnVersionSelectListener = l;
    }

    public interface OnVersionSelectListener {
        void onVersionSelect(int position, String mod_info, String memo, String cpu, String gpu);
    }

    public void createOptionClick(OnClickListener l) {
        // Adds the extra option control to the download button and routes its clicks to l.
        downLoadBt.addDownloadOption();
        downLoadBt.setOptionClickListener(l);
    }

    public int getVersionDataPosition() {
        // Returns 0 before any spinner selection has been accepted.
        return versionPosition;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAddedStatus() {
        // Switches to the filled collect icon and the collected tint, then records the state.
        collectImageView.setImageResource(R.mipmap.soucanglv);
        collectImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorCollectedHint));
        isAdded = true;
    }

    public void setButtonInstalled() {
        // Also blocks the gift banner from triggering a download afterwards.
        downLoadBt.setInstalledButton();
        isInstalled = true;
    }

    /**
     * add the versions's urls and their information
     *
     * @param appDetailDataBean information of app's infos
     */
    public void setButtons(AppDetails.DataBean appDetailDataBean) {
        // The links list must not be empty, because links.get(0) sets the default download action
        // below before any spinner selection replaces it.
        this.appDetailDataBean = appDetailDataBean;
        linkDataList.clear();
        // The ArrayList copy constructor copies the elements, so later changes to the bean's list
        // do not reach linkDataList.
        linkDataList = new ArrayList<>(this.appDetailDataBean.getLinks());
        adapter.clear();
        for (int i = 0; i < linkDataList.size(); i++) {
            adapter.add(linkDataList.get(i).getVersion());
        }
        adapter.notifyDataSetChanged();

        // Same priority as responseVersionSelect: ad_url2 first, then a first link with cate
        // "url". Unlike there, the 11000 payload here is a two-string list of real_link and
        // data_link, not the link bean.
        if (!TextUtils.isEmpty(appDetailDataBean.getAppinfo().getAd_url2())) {
            downLoadBt.setOnDownloadClick(new OnViewPressed(11008, appDetailDataBean.getAppinfo().getAd_url2()));
        } else if ("url".equals(appDetailDataBean.getLinks().get(0).getCate())) {
            downLoadBt.setOnDownloadClick(new OnViewPressed(11008, appDetailDataBean.getLinks().get(0).getLink()));
        } else {
            downLoadBt.setOnDownloadClick(new OnViewPressed(11000, new ArrayList<String>(Arrays.asList(appDetailDataBean.getLinks().get(0).getReal_link(), appDetailDataBean.getLinks().get(0).getData_link()))));
        }
    }

    /**
     * The book form labels the spinner with link types; the links list must not be empty, because
     * index 0 is read.
     */
    public void setButtons(BookDetails.DataBean bookData) {
        this.bookData = bookData;
        bookDataList.clear();
        bookDataList = new ArrayList<>(this.bookData.getLinks());
        adapter.clear();
        for (int i = 0; i < bookDataList.size(); i++) {
            adapter.add(bookDataList.get(i).getType());
        }
        adapter.notifyDataSetChanged();
        // Both elements of the default payload are the first link's getLink() value.
        downLoadBt.setOnDownloadClick(new OnViewPressed(11100, new ArrayList<String>(Arrays.asList(bookData.getLinks().get(0).getLink(), bookData.getLinks().get(0).getLink()))));
    }

    public void setUnaddedStatus() {
        collectImageView.setImageResource(R.mipmap.soucang);
        // Night mode resets the tint to white, while day mode restores colorDetailIconFilter, the
        // tint that initInfoDetails applies in every mode.
        if (!Constant.NIGHT_MODE) {
            collectImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorDetailIconFilter));
        } else {
            collectImageView.setColorFilter(0xffffffff);
        }
        isAdded = false;
    }

    /**
     * Returns early with no changes when the data or its appinfo is null.
     */
    public void update(AppDetails.DataBean appDetailsData) {
        if (appDetailsData == null || appDetailsData.getAppinfo() == null) {
            return;
        }
        if (getContext() != null) {
            // Loads the icon through Glide at a 100dp override size with
            // RoundedCornersTransformation, showing icon_load_onfail as the placeholder while
            // loading.
            Glide.with(getContext())
                    .load(UrlUtil.getGlideUrl(appDetailsData.getAppinfo().getIcon()))
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getContext(), 30, 0))
                            .override(DpiUtil.dp2px(getContext(), 100), DpiUtil.dp2px(getContext(), 100))
                            .placeholder(R.drawable.icon_load_onfail)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(appIcon);
        }
        // Empty name or seller values leave the previous text in place, whereas the rating is
        // always overwritten.
        if (!TextUtils.isEmpty(appDetailsData.getAppinfo().getName())) {
            appName.setText(appDetailsData.getAppinfo().getName());
        }
        if (!TextUtils.isEmpty(appDetailsData.getAppinfo().getSeller())) {
            devName.setText(appDetailsData.getAppinfo().getSeller());
        }
        String size;
        size = appDetailsData.getAppinfo().getSize();

        starsTextView.setText(appDetailsData.getAppinfo().getRating());

        // The gift UI is set up only when has_gift equals 1; the listeners below are attached
        // again on every such call.
        if (appDetailsData.getAppinfo().getHas_gift() == 1) {
            addGiftView();
            if (!TextUtils.isEmpty(appDetailsData.getAppinfo().getGift_info())) {
                giftInfo.setText(appDetailsData.getAppinfo().getGift_info());
            }
            giftLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendGiftActivityIntent();
                    // The banner click opens the coupon screen and, unless the app is marked
                    // installed, also presses the download button.
                    if (!isInstalled) {
                        downLoadBt.clickDownloadButton();
                    }
                }
            });

            // Also opens the coupon screen when the download button is pressed.
            downLoadBt.addConcurrenceListener(new LoadButtonView.ConcurrenceListener() {
                @Override
                public void onDownloadClick() {
                    sendGiftActivityIntent();
                }
            });
        }

        // The size text is passed even when it is null or empty.
        downLoadBt.setPackSizeText(size);
    }

    public void updateBooks(String name, String sellerName, String iconUrl) {
        if (appIcon.getParent() != null) {
            removeView(appIcon);
        }
        // Unlike update, these are set without any emptiness check.
        appName.setText(name);
        devName.setText(sellerName);
    }
}
