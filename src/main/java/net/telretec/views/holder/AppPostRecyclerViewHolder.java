/*
 * Binds one forum post row in a RecyclerView. The row holds the post text, a praise toggle, a
 * comment list and a screenshot strip, and when the post carries app details it also shows a
 * version spinner, a download button, a what's-new section and a mod description. The constructor
 * builds the widgets once. update() rebinds them for each item and wires taps that post a sticky
 * StartBrotherEvent for the post's detail screen. For app posts, update() wires the button from
 * the first link and then fills the spinner through setupAdapter. Each spinner selection goes
 * through responseVersionSelect, which refreshes the description, rebuilds the download-option
 * dialog and replaces the button's click event.
 */
package net.telretec.views.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.OnViewPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.ForumPostDetailFragment;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.AppDetails;
import net.telretec.model.DownloadItem;
import net.telretec.model.ForumPost;
import net.telretec.model.ForumToggleLikeResponse;
import net.telretec.service.DownloadService;
import net.telretec.util.ClassUtil;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.NumberUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.ThemeUtil;
import net.telretec.util.ToastUtil;
import net.telretec.views.adapter.GreatPostCommentRecyclerAdapter;
import net.telretec.views.adapter.ScreenShootRecyclerAdapter;
import net.telretec.views.decoration.RecyclerViewCornerRadius;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.dialogs.OptionDialog;
import net.telretec.views.dialogs.WatchAdDialog;
import net.telretec.views.view_parts.LoadButtonView;
import net.telretec.views.view_parts.WhatsNewLayout;
import net.telretec.views.view_sections.AppDescriptionV2View;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;

/**
 * Instances come from create(), and update() must run for every bind because every listener it
 * sets captures that bind's item and fid.
 */
public class AppPostRecyclerViewHolder extends RecyclerView.ViewHolder {

    private LoadButtonView downLoadBt;
    private WhatsNewLayout mWhatsNewLayout;
    private AppDescriptionV2View mAppDescriptionView;
    /**
     * Replaced by a new adapter on each setupAdapter call. Its item i is the version of
     * linkDataList item i, so one spinner position indexes both lists.
     */
    private ArrayAdapter<String> adapter;
    private Spinner versionSpinner;
    /**
     * Holds a copy of the current detail's links, cleared and refilled on every setupAdapter call;
     * the spinner listener checks that it is not empty.
     */
    private List<AppDetails.DataBean.LinksBean> linkDataList = new ArrayList<>();
    /**
     * Last spinner position passed to responseVersionSelect, written only by the spinner listener.
     */
    private int versionPosition = 0;
    private TextView introTextView;

    private TextView contentTextView;
    private TextView countTextView;
    private TextView praiseTextView;
    private RecyclerView commentRecyclerView;
    private GreatPostCommentRecyclerAdapter commentAdapter;
    private View praiseView;
    private ImageView praiseImageView;
    private RecyclerView screenShotsView;
    private final ScreenShootRecyclerAdapter screenShotAdapter;

    /**
     * Adds an option entry to the download button and sets its click listener. On click, an item
     * whose cate is "url" posts its link and stops. Otherwise an OptionDialog gets a CDN APK
     * option, a CDN "all" option when the first link has a data link, and, for position 0 only,
     * torrent and file-host options taken from the download bean.
     */
    private void createDialogBasedOnVersionSelection(int position, final AppDetails.DataBean bean) {
        final Context context = downLoadBt.getContext();
        // Built once per version selection and captured by the listeners below, so a torrent
        // option and a later choice see the same object.
        final DownloadItem downloaditem = ClassUtil.appInfo2DownloadItem(bean, position);
        downLoadBt.addDownloadOption();
        downLoadBt.setOptionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // postSticky keeps the event in EventBus, so a subscriber that registers later
                // still receives it; no dialog is built for "url" items.
                if ("url".equals(downloaditem.cate)) {
                    EventBus.getDefault().postSticky(new OnViewPressed(11008, downloaditem.getLink()));
                    return;
                }

                OptionDialog dialog = new OptionDialog(context);
                dialog.addDownloadOption(context.getString(R.string.download_apk_via_cdn), new OptionDialog.SelectListener() {
                            @Override
                            public void onSelect() {
                                // The ad flow needs the item id, so without item info this option
                                // does nothing.
                                if (downloaditem != null && downloaditem.itemInfo != null) {
                                    String itemId = downloaditem.itemInfo.itemId;
                                    WatchAdDialog.watchAd(v.getContext(), 0, itemId, new Runnable() {
                                        @Override
                                        public void run() {
                                            // A fresh item is built after the ad flow finishes,
                                            // and its data link is set empty, so this option sends
                                            // the APK link alone under code 16000.
                                            DownloadItem cdnItem = ClassUtil.appInfo2DownloadItem(bean, position);
                                            cdnItem.setDataLink("");
                                            EventBus.getDefault().post(new OnViewPressed(16000, cdnItem));
                                        }
                                    }, bean.getAppinfo().getCategory());
                                }
                            }
                        }, "cdn");

                // This checks the first link's data link whatever the selected position is. For
                // example, with position 2 and link 0 holding a data link, the option still
                // appears.
                if (bean.getLinks() != null && bean.getLinks().size() > 0 && !TextUtils.isEmpty(bean.getLinks().get(0).getData_link())) {
                    dialog.addDownloadOption(context.getString(R.string.download_all_via_cdn), new OptionDialog.SelectListener() {
                                @Override
                                public void onSelect() {
                                    // A fresh DownloadItem is built here so this option keeps its
                                    // data link whatever another option set on the shared
                                    // downloaditem.
                                    DownloadItem downloadItem = ClassUtil.appInfo2DownloadItem(bean, position);
                                    if (downloadItem != null && downloadItem.itemInfo != null) {
                                        String itemId = downloadItem.itemInfo.itemId;
                                        WatchAdDialog.watchAd(v.getContext(), 0, itemId, new Runnable() {
                                            @Override
                                            public void run() {
                                                EventBus.getDefault().post(new OnViewPressed(16000, downloadItem));
                                            }
                                        }, bean.getAppinfo().getCategory());
                                    }


                                }
                            },
                            "cdn"
                    );
                }
                // The torrent and file-host options come from the app-wide download bean rather
                // than a per-version link, so they are offered only for the first version.
                if (position == 0) {
                    if (bean.getDwonloadBean() != null && bean.getDwonloadBean().getTorrent() != null) {
                        dialog.addDownloadOption(context.getString(R.string.download_apk_via_torrent), new OptionDialog.SelectListener() {
                                    @Override
                                    public void onSelect() {
                                        // These listeners mutate the shared downloaditem, so
                                        // whichever torrent option was picked last decides its
                                        // link, data link and method.
                                        downloaditem.setDataLink("");
                                        downloaditem.link = bean.getDwonloadBean().getTorrent().getLink();
                                        downloaditem.downloadMethod = 1;
                                        downloaditem.apkTorrentFileName = bean.getDwonloadBean().getTorrent().getApkTorrentFileName();
                                        // Hands the torrent-configured shared item to
                                        // DownloadService with download method 1.
                                        DownloadService.intentDownload(context, downloaditem);
                                    }
                                }
                                , "torrent");
                        // The torrent "all" option is offered only when the torrent has a
                        // non-empty data link.
                        if (!TextUtils.isEmpty(bean.getDwonloadBean().getTorrent().getData_link())) {
                            dialog.addDownloadOption(context.getString(R.string.download_all_via_torrent), new OptionDialog.SelectListener() {
                                        @Override
                                        public void onSelect() {
                                            // Sets both links and both torrent file names, so one
                                            // request covers the APK and its data.
                                            downloaditem.dataLink = bean.getDwonloadBean().getTorrent().getData_link();
                                            downloaditem.dataTorrentFileName = bean.getDwonloadBean().getTorrent().getDataTorrentFileName();
                                            downloaditem.link = bean.getDwonloadBean().getTorrent().getLink();
                                            downloaditem.apkTorrentFileName = bean.getDwonloadBean().getTorrent().getApkTorrentFileName();
                                            downloaditem.downloadMethod = 1;
                                            DownloadService.intentDownload(context, downloaditem);
                                        }
                                    }
                                    , "torrent");
                        }

                    }
                    if (bean.getDwonloadBean() != null && bean.getDwonloadBean().getHost() != null) {
                        dialog.addDownloadOption(context.getString(R.string.download_apk_via_filehost), new OptionDialog.SelectListener() {
                            @Override
                            public void onSelect() {
                                // ACTION_VIEW hands the file-host URL to whatever app on the
                                // device handles it.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(bean.getDwonloadBean().getHost().getLink()));
                                context.startActivity(intent);
                            }
                        }, "filehost");

                        if (!TextUtils.isEmpty(bean.getDwonloadBean().getHost().getData_link())) {
                            dialog.addDownloadOption(context.getString(R.string.download_all_via_filehost), new OptionDialog.SelectListener() {
                                @Override
                                public void onSelect() {
                                    // The "all" file-host option opens the host link of the APK,
                                    // then that of the data.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(bean.getDwonloadBean().getHost().getLink()));
                                    context.startActivity(intent);
                                    Intent dataIntent = new Intent(Intent.ACTION_VIEW);
                                    dataIntent.setData(Uri.parse(bean.getDwonloadBean().getHost().getData_link()));
                                    context.startActivity(dataIntent);

                                }
                            }, "filehost");
                        }
                    }
                }
                // createDialog runs after every option is added, so the options are built in the
                // order they were added.
                dialog.createDialog();
                try {
                    dialog.show();
                } catch (Exception e) {
                }

            }
        });
    }

    /**
     * Builds the button row in code as three children added left to right: the version spinner,
     * the download button and the intro label. The spinner and the label are each 80 by 36 dp, and
     * each child after the first has a 6 dp start margin.
     */
    private void initButtonView(View view) {
        Context context = view.getContext();
        LinearLayout buttonContainer = view.findViewById(R.id.layout_item_section_button_container);
        versionSpinner = new Spinner(context, null, android.R.style.Widget_Spinner, 0);
        versionSpinner.setLayoutParams(new LinearLayout.LayoutParams(DpiUtil.dp2px(context, 80), DpiUtil.dp2px(context, 36)));
        versionSpinner.setBackground(RoundUtil.createBg(Constant.CURRENT_THEME_COLOR, 2, context));

        // Width 0 with weight 1 lets the button take what is left. For example, in a 360 dp row
        // the button gets 360 − 80 − 80 − 6 − 6 = 188 dp.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, DpiUtil.dp2px(context, 36));
        lp.weight = 1;
        lp.setMargins(DpiUtil.dp2px(context, 6), 0, 0, 0);

        downLoadBt = new LoadButtonView(context);
        downLoadBt.setLayoutParams(lp);
        downLoadBt.setBackground(RoundUtil.createBg(Constant.CURRENT_THEME_COLOR, 2, context));
        downLoadBt.setIconColorFilter(Color.WHITE);


        introTextView = new TextView(context);
        introTextView.setText("Intro");
        introTextView.setTextColor(ThemeUtil.getColor(context, R.attr.colorTextHollow));
        introTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        introTextView.setBackground(RoundUtil.createBg(ContextCompat.getColor(context, R.color.colorIntro), 2, context));
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(DpiUtil.dp2px(context, 80), DpiUtil.dp2px(context, 36));
        textLp.setMargins(DpiUtil.dp2px(context, 6), 0, 0, 0);
        introTextView.setLayoutParams(textLp);
        buttonContainer.addView(versionSpinner);
        buttonContainer.addView(downLoadBt);

        introTextView.setGravity(Gravity.CENTER);
        buttonContainer.addView(introTextView);
    }

    /**
     * For a single-version pick, this chooses the source. Position 0 uses the torrent bean when
     * one exists and Constant.USE_TORRENT is set. Otherwise it uses the link at that position if
     * its version string equals the one passed in. It then sets the button's click event, with
     * ad_url2 taking priority over either source.
     */
    private void responseVersionSelect(String version, int position, boolean isAll, AppDetails.DataBean bean) {
        // The description is refreshed first, even when neither source matches below.
        updateDescription(position, bean);
        String realLink = "";
        String datalink = "";
        AppDetails.DataBean.LinksBean link = null;
        AppDetails.DownloadBean download = null;
        if (!isAll) {
            // With torrent in use, position 0 never reaches the version comparison, so link stays
            // null and download carries the choice.
            if (position == 0 && bean.getDwonloadBean() != null && bean.getDwonloadBean().getTorrent() != null && Constant.USE_TORRENT) {

                realLink = bean.getDwonloadBean().getTorrent().getLink();
                datalink = bean.getDwonloadBean().getTorrent().getData_link();
                download = bean.getDwonloadBean();
                createDialogBasedOnVersionSelection(position, bean);
            } else if (bean.getLinks().get(position).getVersion().equals(version)) {
                realLink = bean.getLinks().get(position).getReal_link();
                datalink = bean.getLinks().get(position).getData_link();
                link = bean.getLinks().get(position);
                createDialogBasedOnVersionSelection(position, bean);
            }
        }
        try {

            // Pop-up ads on click are enabled only when the flag is exactly the string "1".
            downLoadBt.setShowAdOnClick("1".equals(bean.getAppinfo().getIs_pop_adv()));
            if (!isAll) {
                // A non-empty ad_url2 replaces any download link with code 11008.
                if (!TextUtils.isEmpty(bean.getAppinfo().getAd_url2())) {
                    downLoadBt.setCate(bean.getAppinfo().getCategory());
                    downLoadBt.setOnDownloadClick(new OnViewPressed(11008, bean.getAppinfo().getAd_url2()));
                } else if (link != null) {
                    downLoadBt.setCate(bean.getAppinfo().getCategory());
                    if ("url".equals(link.getCate())) {
                        downLoadBt.setOnDownloadClick(new OnViewPressed(11008, link.getLink()));
                    } else {
                        // Non-"url" links send the LinksBean itself under code 11000, tagged with
                        // the app id.
                        downLoadBt.setOnDownloadClick(new OnViewPressed(11000, link).setAppId(bean.getAppinfo().getAppid()));
                    }

                } else if (download != null) {
                    downLoadBt.setCate(bean.getAppinfo().getCategory());
                    // Reached only from the torrent branch, the only place download is set.
                    downLoadBt.setOnDownloadClick(new OnViewPressed(11000, download));
                }
            } else {
                downLoadBt.setCate(bean.getAppinfo().getCategory());
                // The all-versions path sends a two-element list ordered real link, then data
                // link, under code 11100.
                downLoadBt.setOnDownloadClick(new OnViewPressed(11100, new ArrayList<>(Arrays.asList(realLink, datalink))).setAppId(bean.getAppinfo().getAppid()));
            }


        } catch (Exception e) {
            Toast.makeText(AppApplication.getContext(), downLoadBt.getContext().getString(R.string.version_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the spinner for one app: it copies the links, adds one version string per link in
     * the same order, picks a day or night drop-down layout and sets a listener that forwards
     * selections.
     */
    private void setupAdapter(final AppDetails.DataBean detail) {
        Context context = versionSpinner.getContext();
        adapter = new ArrayAdapter<String>(context, R.layout.spinner_textview);
        linkDataList.clear();
        linkDataList.addAll(detail.getLinks());
        adapter.clear();
        // Item i of the adapter is item i of linkDataList, which is what lets a spinner position
        // index the links.
        for (int i = 0; i < linkDataList.size(); i++) {
            adapter.add(linkDataList.get(i).getVersion());
        }

        adapter.notifyDataSetChanged();
        if (!Constant.NIGHT_MODE) {
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        } else {
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item_night);
        }
        // Android's Spinner reports its initial selection after layout, so position 0 normally
        // also passes through responseVersionSelect.
        versionSpinner.setAdapter(adapter);
        versionSpinner.setClickable(true);
        versionSpinner.setPrompt(context.getString(R.string.SelectVersion));
        versionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Drops selections when no links are loaded or the position is past the detail's
                // links. For example, position 3 with 2 links is ignored.
                if (linkDataList.size() > 0 && detail.getLinks().size() > position) {
                    responseVersionSelect(adapter.getItem(position), position, false, detail);
                    versionPosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself and uses the parent only
     * for layout params.
     */
    public static AppPostRecyclerViewHolder create(ViewGroup parent) {
        return new AppPostRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_post, parent, false));
    }

    /**
     * Sets up the comment list as vertical and the screenshot strip as horizontal, then builds the
     * button row. It then appends the what's-new layout and the description after the children
     * already in the root layout.
     */
    public AppPostRecyclerViewHolder(View view) {
        super(view);

        contentTextView = view.findViewById(R.id.text_item_section_content);
        countTextView = view.findViewById(R.id.text_item_section_count);
        praiseTextView = view.findViewById(R.id.text_item_section_praise);
        commentRecyclerView = view.findViewById(R.id.list_item_section_comment);
        LinearLayoutManager manager = new LinearLayoutManager(view.getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        commentRecyclerView.setLayoutManager(manager);
        commentAdapter = new GreatPostCommentRecyclerAdapter();
        commentRecyclerView.setAdapter(commentAdapter);
        praiseView = view.findViewById(R.id.layout_item_section_praise);
        praiseImageView = view.findViewById(R.id.image_item_section_praise);


        screenShotsView = view.findViewById(R.id.recycler_item_article_images);
        screenShotAdapter = new ScreenShootRecyclerAdapter();
        screenShotsView.setAdapter(screenShotAdapter);
        screenShotsView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
        // 10 dp corners go on the top two corners only; the bottom pair is 0.
        int corner = DpiUtil.dp2px(view.getContext(), 10);
        screenShotsView.addItemDecoration(
                new RecyclerViewCornerRadius(screenShotsView).setCornerRadius(corner, corner, 0, 0)
        );
        // A HORIZONTAL divider draws the drawable between items of the horizontal screenshot list.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.divider_horizontal6dp_transparent));
        screenShotsView.addItemDecoration(itemDecoration);
        initButtonView(view);

        mWhatsNewLayout = new WhatsNewLayout(view.getContext());
        LinearLayout.LayoutParams whatsNewLp = (LinearLayout.LayoutParams) mWhatsNewLayout.getLayoutParams();
        whatsNewLp.setMarginStart(0);
        whatsNewLp.setMarginEnd(0);
        mWhatsNewLayout.setLayoutParams(whatsNewLp);

        // setIntroVisibility returns the view, so the chain both hides its intro and assigns it.
        mAppDescriptionView = new AppDescriptionV2View(view.getContext()).setIntroVisibility(View.GONE);
        // Colour 0 is fully transparent ARGB, so the row background shows through.
        mAppDescriptionView.setBackgroundColor(0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int marginPx = DpiUtil.dp2px(view.getContext(), 4);
        layoutParams.setMargins(marginPx, 0, marginPx, 0);

        mAppDescriptionView.setLayoutParams(layoutParams);
        mAppDescriptionView.setPadding(0, 0, 0, 0);
        LinearLayout linearLayout = view.findViewById(R.id.layout_item_app_post_root);
        linearLayout.addView(mWhatsNewLayout);
        linearLayout.addView(mAppDescriptionView);
    }


    /**
     * Returns without change for a null detail, null links or a position past the end. Otherwise
     * it shows that link's mod info, memo, CPU and GPU.
     */
    private void updateDescription(int position, AppDetails.DataBean detail) {
        if (detail == null || detail.getLinks() == null || position >= detail.getLinks().size()) {
            return;
        }
        AppDetails.DataBean.LinksBean link = detail.getLinks().get(position);
        mAppDescriptionView.updateModView(link.getMod_info(), link.getMemo(), link.getCpu(), link.getGpu());
    }

    /**
     * The adapter argument is only used to rebind after a praise toggle changes the item.
     */
    public void update(final ForumPost item, final String fid, RecyclerView.Adapter adapter) {
        try {
            // If HTML parsing throws, the raw content is shown instead.
            contentTextView.setText(Html.fromHtml(item.getContent()));
        } catch (Exception e) {
            contentTextView.setText(item.getContent());
        }
        praiseTextView.setText(NumberUtil.format(item.getPraise()));

        commentAdapter.setData(item.getComments());
        // The intro label, the whole row, comment taps and screenshot taps all post the same
        // sticky event for this item.
        introTextView.setOnClickListener(v -> {
            EventBus.getDefault().postSticky(new StartBrotherEvent(ForumPostDetailFragment.newInstance(item, fid)));
        });
        itemView.setOnClickListener(view -> {
            EventBus.getDefault().postSticky(new StartBrotherEvent(ForumPostDetailFragment.newInstance(item, fid)));
        });
        // An unpraised post (0) uses colorTextH3, and any other value uses the accent colour.
        praiseImageView.setColorFilter(ThemeUtil.getColor(praiseImageView.getContext(), item.getIs_praised() == 0 ? R.attr.colorTextH3 : R.attr.colorAccent));
        praiseView.setOnClickListener(v -> {
            // The request goes out only when isSignedInElse returns true.
            if (Auth.getInstance().isSignedInElse(v.getContext())) {
                LoadingDialog dialog = new LoadingDialog(v.getContext());
                // The loading dialog cannot be cancelled, so it stays up until onNext or onError
                // dismisses it; onComplete leaves it alone.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                HttpMethods.getForumInstance().forumToggleLike(item.getId(), new Observer<ForumToggleLikeResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ForumToggleLikeResponse forumToggleLikeResponse) {
                        dialog.dismiss();

                        // Both fields follow the server's answer. For example, with praise 12,
                        // isAdd true gives is_praised 1 and 13, while false gives 0 and 11.
                        // Rebinding then recolours the icon and updates the count.
                        item.setIs_praised(forumToggleLikeResponse.isAdd() ? 1 : 0);
                        item.setPraise(item.getPraise() + (forumToggleLikeResponse.isAdd() ? 1 : -1));
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.dismiss();
                        ToastUtil.showResponseDataError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });

        new Stack<>();
        // App screenshots take priority, and the post's own images are the fallback.
        if (item.getAppDetail() != null && item.getAppDetail().getScreenshots() != null) {
            screenShotAdapter.setData(item.getAppDetail().getScreenshots());
        } else {
            screenShotAdapter.setData(item.getImages());
        }

        commentAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object comment) {
                EventBus.getDefault().postSticky(new StartBrotherEvent(ForumPostDetailFragment.newInstance(item, fid)));
            }
        });


        screenShotsView.setOnTouchListener(new View.OnTouchListener() {
            // Each bind creates a new listener, so these hold the press point for the current item
            // only.
            float x;
            float y;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x = event.getX();
                    y = event.getY();
                }

                // A release close to the press point counts as a tap and opens the post
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release within 5 px on both axes counts as a tap. For example, a press at
                    // (100,40) and release at (103,44) opens the post, but a release at (120,40)
                    // does not.
                    if (v.getId() != 0 && Math.abs(x - event.getX()) <= 5 && Math.abs(y - event.getY()) <= 5) {
                        EventBus.getDefault().postSticky(new StartBrotherEvent(ForumPostDetailFragment.newInstance(item, fid)));
                    }
                }
                // Returning false leaves the event to the RecyclerView so the strip still scrolls.
                return false;
            }
        });

        // Posts without app details stop here and skip the button, spinner and what's-new steps.
        AppDetails.DataBean detail = item.getAppDetail();
        if (detail == null) {
            return;
        }

        // Same priority as responseVersionSelect: ad_url2 first, then the first link by its cate.
        if (!TextUtils.isEmpty(detail.getAppinfo().getAd_url2())) {
            downLoadBt.setCate(detail.getAppinfo().getCategory());
            downLoadBt.setOnDownloadClick(new OnViewPressed(11008, detail.getAppinfo().getAd_url2()));
        } else if (detail.getLinks() != null && !detail.getLinks().isEmpty()) {
            downLoadBt.setCate(detail.getAppinfo().getCategory());
            if ("url".equals(detail.getLinks().get(0).getCate())) {
                downLoadBt.setOnDownloadClick(new OnViewPressed(11008, detail.getLinks().get(0).getLink()));
            } else {
                // Unlike a spinner pick, this path sends the first link's real and data links as a
                // two-element list under code 11000.
                downLoadBt.setOnDownloadClick(new OnViewPressed(11000, new ArrayList<>(Arrays.asList(detail.getLinks().get(0).getReal_link(), detail.getLinks().get(0).getData_link()))).setAppId(detail.getAppinfo().getAppid()));
            }
            updateDescription(0, detail);
        }
        // The spinner is filled after the initial button wiring, so its first selection event can
        // overwrite that wiring.
        setupAdapter(detail);

        // An empty what's-new text hides the section, and a non-empty one fills it and shows it.
        if (TextUtils.isEmpty(detail.getAppinfo().getWhatsnew())) {
            mWhatsNewLayout.setVisibility(View.GONE);
        } else {
            mWhatsNewLayout.setContent(detail.getAppinfo().getWhatsnew());
            mWhatsNewLayout.setVisibility(View.VISIBLE);
        }


    }


}
