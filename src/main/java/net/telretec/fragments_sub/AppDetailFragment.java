/*
 * Shows the detail page for one app id. It builds its whole view tree in code, fetches the app's
 * details over HTTP through RxJava observers, and fills the header, buttons, screenshots,
 * description, what's-new, suggestions and comments sections from the reply. A successful reply
 * starts two more steps: a suggestion request by subcategory, and a background wishlist lookup
 * that sets the favorite button. User actions arrive as EventBus events and are acted on only
 * while this fragment is on top; they cover video playback, download link choice, favorite
 * toggling, sharing and opening a store page. Every subscription goes into one
 * CompositeDisposable, which onDestroy disposes along with the database helper and the bus
 * registration.
 */
package net.telretec.fragments_sub;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duapps.ad.banner.BannerAdView;
import com.duapps.ad.banner.BannerListener;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.firebase.auth.FirebaseAuth;
import com.inmobi.ads.InMobiBanner;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.activities.LoginActivity;
import net.telretec.database.DBHelper;
import net.telretec.event.DownloadCountEvent;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.OnViewPressed;
import net.telretec.event.OpenImgBrowser;
import net.telretec.model.AppDetails;
import net.telretec.model.BaseItem;
import net.telretec.model.FavoriteModel;
import net.telretec.model.HttpResult;
import net.telretec.model.SuggestData;
import net.telretec.util.AdLoader;
import net.telretec.util.ApkScanner;
import net.telretec.util.ClassUtil;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.JsonUtility;
import net.telretec.util.StringUtil;
import net.telretec.util.TimeStampUtil;
import net.telretec.util.UrlUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.adapter.HorizImgScrollRvAdapter;
import net.telretec.views.adapter.PhotoPagerViewAdapter;
import net.telretec.views.view_sections.AppDescriptionView;
import net.telretec.views.view_sections.AppHomePgSectionView;
import net.telretec.views.view_sections.DetailButtonsView;
import net.telretec.views.view_sections.DetailHeaderView;
import net.telretec.views.view_widgets.AppIntroWithBtView;
import net.telretec.views.view_widgets.FacebookCommentView;
import net.telretec.views.view_widgets.LoadingDialog;
import net.telretec.views.view_widgets.OptionDialog;
import net.telretec.views.view_widgets.ScrollViewWithListener;
import net.telretec.views.view_widgets.ToolbarView;
import net.telretec.views.view_widgets.WhatsNewLayout;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The shared fields are filled in by initView and the observer setup methods, which must all run
 * before the first sendRequest.
 */
public class AppDetailFragment extends SwipeBackFragment
{
    /**
     * Key used both for the fragment arguments and for the saved instance state.
     */
    private static final String ARGS_APPID = "ARGS_APPID";
    /**
     * Set directly by newInstance. After recreation, onCreate replaces it with the saved value
     * when that value is non-empty.
     */
    private String appid = "";

    /**
     * Root frame that stacks the refresh container, the toolbar and the full-screen screenshot
     * pager.
     */
    private FrameLayout mainLayout;
    private SwipeRefreshLayout viewContainer;
    private LinearLayout contentContainer;
    /**
     * Created at most once per fragment, by addNotGetAppErrorView, and dismissed in onPause.
     */
    private Snackbar snackbar;

    private WhatsNewLayout mWhatsNewLayout;
    private LoadingDialog mAlertDialog;
    private DBHelper mDBHelper;
    private FirebaseAuth mAuth;
    /**
     * Built from the latest details reply and read by the download, favorite, share and store
     * actions. It stays null until a reply with app info arrives.
     */
    private BaseItem mBaseItem;

    /**
     * Full-screen overlay for zoomed screenshots. It is hidden until zoomImage shows it, and the
     * back button hides it again.
     */
    private MyViewPager screenShotPager;
    private PhotoPagerViewAdapter mPhotoAdapter;

    private DetailButtonsView appButtonSectionView;
    private AppDescriptionView mAppDescriptionView;
    private BannerAdView baiduBannerAD;
    private AppHomePgSectionView suggestRv;
    private FacebookCommentView mCommentView;
    private HorizImgScrollRvAdapter screenShotAdapter;
    private RecyclerView screenShotsView;
    private ToolbarView mToolbarView;
    private DetailHeaderView mDetailHeaderView;
    private ScrollViewWithListener scrollView;

    /**
     * Request codes for the player activity and for the service-missing dialog. onActivityResult
     * only forwards them to the superclass.
     */
    private final int REQ_START_STANDALONE_PLAYER = 1;
    private final int REQ_RESOLVE_SERVICE_MISSING = 2;
    /**
     * These observers are created once during initView and reused for every request, so a
     * pull-to-refresh sends its reply through the same instance.
     */
    private Observer<AppDetails.DataBean> mSubscriberOnNextListener;
    private Observer<SuggestData> recommendObserver;
    private Observer<HttpResult<FavoriteModel>> favoriteObserver;
    /**
     * Collects every subscription so that onDestroy can cancel work still in flight. After it is
     * disposed, RxJava disposes any newly added Disposable at once.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Timestamp string taken in onCreate; it is read only by the destroy log line, where it tells
     * instances apart.
     */
    private String id;

    public static AppDetailFragment newInstance(String appid)
    {
        Bundle args = new Bundle();
        AppDetailFragment fragment = new AppDetailFragment();
        args.putString(ARGS_APPID, appid);
        // The id goes both into the arguments and straight into the field, so initView can use it
        // without reading the arguments.
        fragment.appid = appid;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        id = "" + TimeStampUtil.getTimeStamp();

        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(ARGS_APPID)))
            appid = savedInstanceState.getString(ARGS_APPID);

        // Both are created only when absent. onDestroy closes the helper and nulls it, so a later
        // onCreate on the same instance opens a fresh one.
        if(mDBHelper == null)
            mDBHelper = new DBHelper(getContext());
        if (mAuth == null)
            mAuth = FirebaseAuth.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // initView also fires the first details request, so every call of onCreateView rebuilds
        // all the views and fetches the data again.
        initView();
        // The root is wrapped so the swipe-back gesture can close the fragment.
        return attachToSwipeBack(mainLayout);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString(ARGS_APPID, appid);
    }

    private void initView()
    {
        viewContainer = new SwipeRefreshLayout(getContext());
        viewContainer.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Pulling down re-sends the details request through the same observer.
        viewContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                sendRequest();
            }
        });

        mainLayout = new FrameLayout(getContext());
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // With CHANGE_APPEARING off, siblings do not animate their moves when a child appears.
        // Appearing and disappearing children, such as the screenshot pager, still animate.
        LayoutTransition transition = new LayoutTransition();
        transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        mainLayout.setLayoutTransition(transition);

        // This must run before addAppView, which adds screenShotPager to the root; a null pager
        // there would make addView throw.
        setUpPicBrowser();

        mToolbarView = new ToolbarView(getContext());
        mToolbarView.build(2);
        // Starts from the count held in Constant. Later counts come from the sticky
        // DownloadCountEvent handled by renewCount.
        mToolbarView.setNewMessage(Constant.DOWNLOADING_COUNT);
        if(!Constant.NIGHT_MODE)
            mToolbarView.setDetailButtonColor(Constant.CURRENT_THEME_COLOR);
        else
            mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(), R.color.text_color_night));

        contentContainer = new LinearLayout(getContext());
        contentContainer.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        appButtonSectionView = new DetailButtonsView(getContext());
        mDetailHeaderView = new DetailHeaderView(getContext());

        screenShotsView = new RecyclerView(getContext());
        screenShotAdapter = new HorizImgScrollRvAdapter(getContext());
        screenShotsView.setAdapter(screenShotAdapter);
        screenShotsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        mAppDescriptionView = new AppDescriptionView(getContext());

        suggestRv = new AppHomePgSectionView(getContext(), 1003);
        suggestRv.showMore(false);
        // The comment view takes appid at construction, so appid must already be set by
        // newInstance or by the saved state.
        mCommentView = new FacebookCommentView(getContext(), appid);

        // The order of these addView calls is the on-screen order: header, buttons, an optional
        // ad, screenshots, description, what's new, suggestions, comments.
        contentContainer.addView(mDetailHeaderView);
        contentContainer.addView(appButtonSectionView);
        // A stored value of 2 adds a centered banner, 3 adds the wrapped InMobiBanner, and any
        // other value (0 by default) adds no ad.
        if (SharedUtil.getInt(getContext(), "SETTING_KEY_USE_MULTI_AD", 0) == 2)
        {
            baiduBannerAD = new BannerAdView(getContext(), 156607, 5, new BannerListener() {
                @Override
                public void onAdLoaded()
                {
                }

                @Override
                public void onError(String s)
                {

                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            baiduBannerAD.setLayoutParams(params);
            baiduBannerAD.load();
            contentContainer.addView(baiduBannerAD);
        }
        else if (SharedUtil.getInt(getContext(), "SETTING_KEY_USE_MULTI_AD", 0) == 3)
        {
            contentContainer.addView(initInmobiAD());
        }

        mWhatsNewLayout = new WhatsNewLayout(getContext());

        contentContainer.addView(screenShotsView);
        contentContainer.addView(mAppDescriptionView);
        contentContainer.addView(mWhatsNewLayout);
        contentContainer.addView(suggestRv);
        contentContainer.addView(mCommentView);

        // Picking a version in the header pushes its number, date, data URL and size into the
        // description section.
        mDetailHeaderView.addOnVersionSelectedListener(new AppIntroWithBtView.OnVersionSelectListener() {
            @Override
            public void onVersionSelect(String version_num, String update_time, String data_url, String file_size)
            {
                mAppDescriptionView.updateModView(version_num, update_time, data_url, file_size);
            }
        });

        scrollView = new ScrollViewWithListener(getContext());

        // The scroll view holds the whole content column and sits inside the refresh layout, so
        // pull-to-refresh works from the top of the page.
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        scrollView.addView(contentContainer);
        viewContainer.addView(scrollView);

        // The observers must exist before sendRequest, which hands mSubscriberOnNextListener to
        // the HTTP call; calling it first would pass null.
        addAppView();
        initDialog();
        setResponse();
        setRecommendObserver();
        setFavoriteObserver();
        sendRequest();
    }

    private void addAppView()
    {
        // The order sets drawing order: content at the bottom, the toolbar above it, and the pager
        // on top so it covers both when visible.
        mainLayout.addView(viewContainer);
        mainLayout.addView(mToolbarView);
        mainLayout.addView(screenShotPager);
    }

    private void addNotGetAppErrorView()
    {
        // All content is removed, leaving only the snackbar. LENGTH_INDEFINITE keeps it shown
        // until onPause dismisses it.
        mainLayout.removeAllViews();

        if(snackbar == null && mainLayout != null)
        {
            snackbar = Snackbar.make(mainLayout, getString(R.string.not_found_app_error), Snackbar.LENGTH_INDEFINITE);
            snackbar.show();
        }
    }

    /**
     * Builds a 300 by 50 dp banner, converted to pixels, pinned to the bottom center of a wrapper
     * layout that initView adds to the content column.
     */
    private RelativeLayout initInmobiAD()
    {
        InMobiBanner mInmobiBanner = new InMobiBanner(getContext(), 1532918404671L);

        RelativeLayout inmobiLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DpiUtil.dp2px(getContext(), 300), DpiUtil.dp2px(getContext(), 50));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        inmobiLayout.addView(mInmobiBanner, params);
        mInmobiBanner.setRefreshInterval(300);
        mInmobiBanner.load();
        return inmobiLayout;
    }

    /**
     * Gives the banner a fixed 320 by 50 size in raw pixels (not dp), centered horizontally.
     * baiduBannerAD exists only when the ad setting is 2.
     */
    private void setDuADData()
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(320, 50);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        baiduBannerAD.setLayoutParams(params);
    }

    private void sendRequest()
    {
        // The reply is delivered asynchronously to mSubscriberOnNextListener. The refresh spinner
        // is cleared right after the call is issued, not when the reply arrives.
        HttpMethods.getInstance().getAppDetail(mSubscriberOnNextListener, appid, "ACMarket_321");
        viewContainer.setRefreshing(false);
    }

    private void setResponse()
    {
        mSubscriberOnNextListener = new Observer<AppDetails.DataBean>() {
            @Override
            public void onSubscribe(Disposable d)
            {
                // Stored so onDestroy can cancel a request that is still pending.
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(AppDetails.DataBean bean)
            {
            // A null bean or one without app info is ignored: the screen keeps its current content
            // and no error view is shown.
            if(bean != null && bean.getAppinfo() != null)
            {
                mBaseItem = new BaseItem();
                // The conversion result replaces the fresh BaseItem created on the line before.
                mBaseItem = ClassUtil.appInfo2BaseItem(bean);

                mDetailHeaderView.update(bean);

                // The header switches to its installed state only when the reply's app id is
                // non-empty and that package is found on the device.
                if (!TextUtils.isEmpty(bean.getAppinfo().getAppid()) && ApkScanner.ifInstalled(getContext(), bean.getAppinfo().getAppid()))
                    mDetailHeaderView.setInstalledButton();

                // The two-option download dialog is wired only when the first link carries a
                // non-empty data link. Otherwise the header keeps whatever click handling it has
                // by default.
                if(bean.getLinks() != null && bean.getLinks().size() > 0 && !TextUtils.isEmpty(bean.getLinks().get(0).getData_link()))
                {
                    mDetailHeaderView.createDownloadOptionCLick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            OptionDialog dialog = new OptionDialog(getContext());
                            dialog.addOption(getString(R.string.download_apk_only_hint), new OptionDialog.SelectListener() {
                                @Override
                                public void onSelect()
                                {
                                    // "APK only" clears the data URL on the shared mBaseItem
                                    // before building the download item. "All files" keeps it.
                                    mBaseItem.setDataUrl("");
                                    // This fragment's own videoClickEvent has no case for this
                                    // request code, so it does not handle its own download posts.
                                    EventBus.getDefault().post(new OnViewPressed(16000, ClassUtil.baseItem2DownloadItem(mBaseItem)));
                                }
                            }).addOption(getString(R.string.download_all_files_hint), new OptionDialog.SelectListener() {
                                @Override
                                public void onSelect()
                                {
                                    EventBus.getDefault().post(new OnViewPressed(16000, ClassUtil.baseItem2DownloadItem(mBaseItem)));
                                }
                            }).createDialog();
                            dialog.show();
                        }
                    });
                }

                if(bean.getScreenshots() != null)
                    screenShotAdapter.setData(bean.getScreenshots());

                // An empty what's-new text hides the section instead of filling it.
                if(!TextUtils.isEmpty(bean.getAppinfo().getWhatsnew()))
                    mWhatsNewLayout.setContent(bean.getAppinfo().getWhatsnew());
                else
                {
                    mWhatsNewLayout.setVisibility(View.GONE);
                }

                mAppDescriptionView.update(bean);
                // Runs after every successful reply, so a refresh also re-reads the wishlist
                // state.
                initFavoriteStatus();

                if(!TextUtils.isEmpty(bean.getAppinfo().getAd_url()))
                    AdLoader.getInstance().loadUrl(getActivity(), appid, bean.getAppinfo().getAd_url());

                // Suggestions are requested only when a subcategory is present; without one the
                // section is hidden.
                if(!TextUtils.isEmpty(bean.getAppinfo().getSubcategory()))
                    sendRecommendRequest(bean.getAppinfo().getSubcategory());
                else
                {
                    suggestRv.setVisibility(View.GONE);
                }

            }
            }

            @Override
            public void onComplete() { }

            @Override
            public void onError(Throwable e)
            {
                // Detail errors can arrive after the fragment has detached. The guard stops
                // getString in addNotGetAppErrorView from running without a context.
                if(isAdded() && getContext() != null)
                    addNotGetAppErrorView();
            }
        };
    }

    private void initDialog()
    {
        mAlertDialog = new LoadingDialog(getContext());
        // Not cancelable by default. The favorite observer makes it cancelable each time it shows
        // the dialog.
        mAlertDialog.setCancelable(false);
    }

    private void sendRecommendRequest(String subcategory)
    {
        HttpMethods.getInstance().getSuggest(recommendObserver, subcategory);
    }

    private void setRecommendObserver()
    {
        recommendObserver = new Observer<SuggestData>() {
            @Override
            public void onSubscribe(Disposable d)
            {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(SuggestData data)
            {
                // A null list hides the suggestions section. getContext here assumes the fragment
                // is still attached when the reply arrives.
                if (data.getList() != null)
                    suggestRv.update(data.getList(), getContext().getString(R.string.recommend_for_you));
                else
                    suggestRv.setVisibility(View.GONE);
            }

            @Override
            public void onComplete() {}

            @Override
            public void onError(Throwable e) {
            }
        };
    }

    /**
     * The sign is the MD5 of the signed-in user id joined with a fixed suffix. If hashing throws,
     * the request still goes out with an empty sign.
     */
    private void sendFavoriteChangeRequest(String uid, String action, String file_id, String name, String
            icon_url)
    {
        String sign = "";

        try
        {
            sign = StringUtil.md5(mAuth.getUid() + "YOUR_SIGN_SALT");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // The server's reply goes to favoriteObserver, which updates the local wishlist only on
        // success.
        HttpMethods.getUserInstance().postFavorite(favoriteObserver, uid, action, sign, file_id, name, icon_url);
    }

    private void setFavoriteObserver()
    {
        // Created once and reused by every add or delete request.
        if (favoriteObserver == null)
            favoriteObserver = new Observer<HttpResult<FavoriteModel>>() {
                @Override
                public void onSubscribe(Disposable d)
                {
                    // The loading dialog appears as soon as the request is subscribed and stays up
                    // until onNext or onError dismisses it.
                    mCompositeDisposable.add(d);
                    mAlertDialog.setCancelable(true);
                    mAlertDialog.show();
                }

                @Override
                public void onNext(HttpResult<FavoriteModel> result)
                {
                    // For example, a status of 500 shows the server's message and closes the
                    // dialog. A status of 200 moves on to insertToLocal, which closes the dialog
                    // after the database work.
                    if (result.getStatus().getCode() != 200)
                    {
                        Toast.makeText(getContext(), result.getStatus().getMessage(), Toast.LENGTH_LONG).show();

                        if (mAlertDialog.isShowing())
                            mAlertDialog.dismiss();
                    } else
                        insertToLocal();
                }

                @Override
                public void onError(Throwable e)
                {
                    e.printStackTrace();

                    if (mAlertDialog.isShowing())
                        mAlertDialog.dismiss();
                }

                @Override
                public void onComplete() { }
            };
    }

    /**
     * Sets the favorite button from the local wishlist on a background thread. Nothing is emitted
     * when appid is empty or no user is signed in, so the button then keeps its current state.
     */
    private void initFavoriteStatus()
    {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception
            {
                if (!TextUtils.isEmpty(appid) && mAuth.getCurrentUser() != null)
                {
                    try
                    {
                        // A stored row with a non-empty file id counts as added. Any exception
                        // from the lookup counts as not added.
                        if (TextUtils.isEmpty(mDBHelper.findWishById(appid).getFileId()))
                            e.onNext(false);
                        else
                            e.onNext(true);
                    }
                    catch (Exception e1)
                    {
                        e.onNext(false);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean has) throws Exception
                    {
                        if (has)
                            appButtonSectionView.setAddedStatus();
                        else
                            appButtonSectionView.setUnaddedStatus();
                    }
                });

        mCompositeDisposable.add(disposable);
    }

    private void insertCloudFavorite()
    {
        // A signed-out user is sent to the login screen. A signed-in user whose details have not
        // loaded yet gets no action, because mBaseItem is null.
        if (mAuth.getCurrentUser() != null)
        {
            if (mBaseItem == null)
                return;
            // The button's current state decides the action: already added sends "delete",
            // otherwise "add".
            if (appButtonSectionView.isAdded())
                sendFavoriteChangeRequest(mAuth.getUid(), "delete", mBaseItem.getFileId(), null, null);
            else
            {
                sendFavoriteChangeRequest(mAuth.getUid(), "add", mBaseItem.getFileId(),
                        mBaseItem.getName(), mBaseItem.getIconUrl());
                // The analytics event is logged when the add request is sent, before the server
                // has answered.
                sendFirebaseEvent(mBaseItem.getFileId());
            }
        }
        else
        {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /**
     * Mirrors a server change into the local wishlist. The early return on a null mBaseItem in
     * insertCloudFavorite ensures mBaseItem is set before this runs.
     */
    private void insertToLocal()
    {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception
            {
                if (!TextUtils.isEmpty(appid))
                {
                    // The button is read again here. If it shows added, the row is deleted and
                    // true is emitted; otherwise the item is inserted and false is emitted.
                    if (appButtonSectionView.isAdded())
                    {
                        mDBHelper.deleteWishlist(mBaseItem.getFileId());
                        e.onNext(true);
                    } else
                    {
                        mDBHelper.insertWishList(mBaseItem);
                        e.onNext(false);
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean added) throws Exception
                    {
                        // The emitted value means "was added before", so true flips the button to
                        // not added and false flips it to added.
                        if (added)
                            appButtonSectionView.setUnaddedStatus();
                        else
                            appButtonSectionView.setAddedStatus();

                        if (mAlertDialog.isShowing())
                            mAlertDialog.dismiss();
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    private void playAppVideo(String videoId)
    {
        // An empty video id does nothing.
        if (!TextUtils.isEmpty(videoId))
        {
            // The intent starts at 0 ms, with autoplay off and lightbox mode on.
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), "YOUR_YOUTUBE_API_KEY", videoId, 0, false, true);

            if (intent != null)
            {
                // Checking first avoids an ActivityNotFoundException when no activity can handle
                // the player intent.
                if (canResolveIntent(intent))
                {
                    startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
                }
                else
                {
                    // Could not resolve the intent - must need to install or update the YouTube API service.
                    YouTubeInitializationResult.SERVICE_MISSING
                            .getErrorDialog(getActivity(), REQ_RESOLVE_SERVICE_MISSING).show();
                }
            }
        }
    }

    /**
     * The pager is clickable so that taps on the overlay do not fall through to the content
     * beneath it.
     */
    private void setUpPicBrowser()
    {
        screenShotPager = new MyViewPager(getContext());
        screenShotPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        screenShotPager.setBackgroundColor(Color.WHITE);
        screenShotPager.setVisibility(View.GONE);
        screenShotPager.setClickable(true);
        mPhotoAdapter = new PhotoPagerViewAdapter(getContext());
        screenShotPager.setAdapter(mPhotoAdapter);
    }

    private void zoomImage(int position)
    {
        // The URL list is copied from the screenshot strip every time, so the pager always matches
        // the most recent reply.
        mPhotoAdapter.setUrlList(screenShotAdapter.getUrlList());

        if (screenShotPager.getVisibility() != View.VISIBLE)
            screenShotPager.setVisibility(View.VISIBLE);

        // position is the index of the tapped screenshot within that list.
        screenShotPager.setCurrentItem(position);
    }

    private boolean canResolveIntent(Intent intent)
    {
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        // Returns true only when at least one activity can handle the intent.
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    /**
     * Runs on the poster's thread. The top-fragment check makes only the visible detail fragment
     * react when several stacked instances are registered at once.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void videoClickEvent(OnViewPressed event)
    {
        if (this == getTopFragment())
        {
            switch (event.requestCode)
            {
                // Video press: the video id arrives in event.extra.
                case 10000:
                    if (!TextUtils.isEmpty(event.extra))
                        playAppVideo(event.extra);
                    break;
                case 11000:
                    // Link choice: the chosen link's URL and version are copied into mBaseItem.
                    // Its data link is copied only when non-empty, otherwise the previous one is
                    // kept, and then a download is posted.
                    Log.e("DownloadItem, appdetail", JsonUtility.ObjToJson(event.linkBean));

                    mBaseItem.setUrl(event.linkBean.getLink());
                    mBaseItem.setVersion(event.linkBean.getVersion());

                    if (!TextUtils.isEmpty(event.linkBean.getData_link()))
                        mBaseItem.setDataUrl(event.linkBean.getData_link());

                    EventBus.getDefault().post(new OnViewPressed(16000, ClassUtil.baseItem2DownloadItem(mBaseItem)));
                    break;
                // Favorite toggle goes through the sign-in check and the server call first.
                case 11003:
                    insertCloudFavorite();
                    break;
                // Share goes through the system chooser and only works once the details have
                // loaded.
                case 11005:
                    if (mBaseItem != null)
                    {
                        String shareTxt = mBaseItem.getName() + " " + getString(R.string.share_app);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "ACMarket");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareTxt);
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(shareIntent, mBaseItem.getName() + " " + getString(R.string.share_app)));
                    }
                    break;
                // The file id is used as the package id in the store page URL.
                case 11006:
                    if (mBaseItem != null && !TextUtils.isEmpty(mBaseItem.getFileId()))
                        UrlUtil.openUrl("http://play.google.com/store/apps/details?id=" + mBaseItem.getFileId(), getActivity());
                    break;
            }
        }
    }

    private void sendFirebaseEvent(String app_id)
    {
        // The app id is logged under the key APP_ID.
        Bundle bundle = new Bundle();
        bundle.putString("APP_ID", app_id);
        AppApplication.getFirebaseAnalytics().logEvent("ACM_Favorite_App", bundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setZoomImageView(OpenImgBrowser event)
    {
        if (this == getTopFragment())
            zoomImage(event.position);
    }

    @Subscribe
    public void pressBackIcon(OnToolbarPressed event)
    {
        // Reacts only to request code 15001, and only while this fragment is on top.
        if (this == getTopFragment() && event.requestCode == 15001)
            _mActivity.onBackPressed();
    }

    /**
     * Sticky, so the last count is delivered when registration happens in onCreate. That is before
     * initView builds the toolbar, hence the null check; initView then seeds the toolbar from
     * Constant instead.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void renewCount(DownloadCountEvent event)
    {
        if(mToolbarView != null)
            mToolbarView.setNewMessage(event.getCount());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressedSupport()
    {
        // Back closes the screenshot overlay first and pops the fragment only when the overlay is
        // already hidden. Both branches return true, so the activity never handles back itself.
        if (screenShotPager.getVisibility() == View.VISIBLE)
        {
            screenShotPager.setVisibility(View.GONE);
            return true;
        } else
        {
            pop();
            return true;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Dismissing here also removes the indefinite error snackbar when leaving the screen.
        if (snackbar != null)
            snackbar.dismiss();

    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Hides any open soft keyboard when the fragment stops.
        hideSoftInput();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Unregistering stops bus events from reaching views that are being torn down.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

        if(mDBHelper != null)
        {
            mDBHelper.close();
            // Nulled so a later onCreate opens a fresh helper instead of reusing a closed one.
            mDBHelper = null;
        }

        // Cancels pending detail, suggestion and favorite requests and the wishlist queries, so
        // their callbacks do not touch dead views.
        if (!mCompositeDisposable.isDisposed())
            mCompositeDisposable.dispose();

        Log.e("AppDetailFragment", "on Destroy id= " + id);
    }

    /**
     * Pager for zoomed screenshots that never lets the listed exceptions from touch interception
     * escape.
     */
    private class MyViewPager extends ViewPager
    {
        public MyViewPager(@NonNull Context context)
        {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event)
        {
            // When the superclass throws one of these two exceptions, returning false leaves the
            // event with the child page instead of crashing.
            try
            {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException ex)
            {
                return false;
            } catch (ArrayIndexOutOfBoundsException ex)
            {
                return false;
            }
        }
    }
}
