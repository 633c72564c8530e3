/*
 * Builds an app-details screen entirely in code, fetches one app's details by its id, and fills
 * the header, buttons, screenshot strip, description, what's-new and recommendation sections from
 * the response. initView runs from onCreateView. It assembles the view tree, creates the RxJava
 * observers and only then fires the detail request. The detail observer's onNext then starts the
 * follow-up work: the favorite-status lookup, an optional ad URL load and the recommendation
 * request. Button presses arrive as EventBus events and are handled only while this fragment is on
 * top. They toggle favorites on the server and then in the local database, share, start downloads,
 * open the store page or play a video. Every subscription goes into one CompositeDisposable that
 * is disposed in onDestroy.
 */
package net.telretec.fragments;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.PinkiePie;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.list.DuNativeAdsManager;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.firebase.auth.FirebaseAuth;
import com.inmobi.ads.InMobiBanner;

import hooks.Monolith;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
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
import net.telretec.model.DownloadItem;
import net.telretec.model.FavoriteModel;
import net.telretec.model.HttpResult;
import net.telretec.model.SuggestData;
import net.telretec.service.DownloadService;
import net.telretec.util.AdLoader;
import net.telretec.util.ApkScanner;
import net.telretec.util.ClassUtil;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.JsonUtility;
import net.telretec.util.LanguageUtil;
import net.telretec.util.StringUtil;
import net.telretec.util.UrlUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.adapter.HorizImgScrollRvAdapter;
import net.telretec.views.adapter.PhotoPagerViewAdapter;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.dialogs.OptionDialog;
import net.telretec.views.view_parts.AppIntroWithBtView;
import net.telretec.views.view_parts.FacebookCommentView;
import net.telretec.views.view_parts.ScrollViewWithListener;
import net.telretec.views.view_parts.ToolbarView;
import net.telretec.views.view_parts.WhatsNewLayout;
import net.telretec.views.view_sections.AppDescriptionView;
import net.telretec.views.view_sections.AppDetailRecommendView;
import net.telretec.views.view_sections.DetailButtonsView;
import net.telretec.views.view_sections.DetailHeaderView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppDetailFragment extends SwipeBackFragment {
    /**
     * Bundle key used both for the construction arguments and for the saved instance state, so the
     * same key brings the id back in onCreate after the fragment is recreated.
     */
    private static final String ARGS_APPID = "ARGS_APPID";

    private FrameLayout mainLayout;
    private ScrollViewWithListener scrollView;
    private SwipeRefreshLayout viewContainer;
    private LinearLayout contentContainer;
    private FacebookCommentView mCommentView;
    private WhatsNewLayout mWhatsNewLayout;
    private AppDetailRecommendView recommendView;
    private AppDescriptionView mAppDescriptionView;
    private DetailButtonsView appButtonSectionView;
    private Observer<HttpResult<FavoriteModel>> favoriteObserver;
    private Observer<SuggestData> recommendObserver;
    private DetailHeaderView mDetailHeaderView;

    private HorizImgScrollRvAdapter screenShotAdapter;
    private PhotoPagerViewAdapter mPhotoAdapter;
    private RecyclerView screenShotsView;
    private Observer<AppDetails.DataBean> mSubscriberOnNextListener;
    private Snackbar snackbar;
    private LoadingDialog mAlertDialog;
    private DBHelper mDBHelper;
    private FirebaseAuth mAuth;
    private BaseItem mBaseItem;
    private MyViewPager screenShotPager;
    private ToolbarView mToolbarView;
    /**
     * Package id of the app shown. newInstance writes it directly and onCreate restores it from
     * saved state; otherwise it stays empty. It is the id sent in the detail request, and the
     * local favorite lookups emit nothing while it is empty.
     */
    private String appid = "";
    /**
     * Request codes for the video player: one is passed to startActivityForResult and the other to
     * the service-missing error dialog in playAppVideo; onActivityResult only defers to the
     * superclass.
     */
    private final int REQ_START_STANDALONE_PLAYER = 1;
    private final int REQ_RESOLVE_SERVICE_MISSING = 2;
    /**
     * Each observer adds its Disposable here in onSubscribe, and the local database jobs add
     * theirs too, so onDestroy can cancel all pending work with one call; after it is disposed,
     * RxJava disposes anything added later right away.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public AppDetailFragment() {

    }

    /**
     * The id goes both into the arguments bundle and straight into the field, because onCreate
     * only reads it back from saved state and never from the arguments.
     */
    public static AppDetailFragment newInstance(String appid) {
        AppDetailFragment nextFragment = new AppDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_APPID, appid);
        nextFragment.appid = appid;
        nextFragment.setArguments(args);
        return nextFragment;
    }

    /**
     * mainLayout holds the SwipeRefreshLayout (which wraps a scroll view over the vertical content
     * column), the toolbar overlay and the hidden full-screen screenshot pager, added in that
     * order so the pager draws on top when shown. The observers are created before sendRequest
     * because the request takes mSubscriberOnNextListener as its subscriber; with a null observer
     * the response would have nowhere to go.
     */
    private void initView() {
        viewContainer = new SwipeRefreshLayout(getContext());
        viewContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Pull-to-refresh re-sends only the detail request; sendRequest clears the spinner
        // straight away rather than waiting for the response.
        viewContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sendRequest();
            }
        });

        mainLayout = new FrameLayout(getContext());
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutTransition lt = new LayoutTransition();
        // New children fade in as usual, but siblings are not animated into place when a child
        // appears, so showing the screenshot pager does not shift the rest of the page.
        lt.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        mainLayout.setLayoutTransition(lt);

        setUpPicBrowser();

        mToolbarView = new ToolbarView(getContext());

        mToolbarView.build(2);
        // Starts from the global download count; later changes reach the toolbar through the
        // sticky DownloadCountEvent in renewCount.
        mToolbarView.setNewMessage(Constant.DOWNLOADING_COUNT);
        // The theme color tints the detail buttons only outside night mode; in night mode the
        // night text color is used instead.
        if (!Constant.NIGHT_MODE) {
            mToolbarView.setDetailButtonColor(Constant.CURRENT_THEME_COLOR);
        } else {
            mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
        }

        contentContainer = new LinearLayout(getContext());
        contentContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        appButtonSectionView = new DetailButtonsView(getContext());
        mDetailHeaderView = new DetailHeaderView(getContext());
        screenShotsView = new RecyclerView(getContext());
        screenShotAdapter = new HorizImgScrollRvAdapter(getContext());
        screenShotsView.setAdapter(screenShotAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        screenShotsView.setLayoutManager(manager);
        mAppDescriptionView = new AppDescriptionView(getContext());
        recommendView = new AppDetailRecommendView(getContext());

        // The order of these addView calls fixes the on-screen order of the sections from top to
        // bottom.
        contentContainer.addView(mDetailHeaderView);
        contentContainer.addView(appButtonSectionView);
        contentContainer.addView(screenShotsView);
        contentContainer.addView(mAppDescriptionView);
        mWhatsNewLayout = new WhatsNewLayout(getContext());
        contentContainer.addView(mWhatsNewLayout);
        contentContainer.addView(recommendView);
        // The comment section is built inside try, so if creating it throws, only that section is
        // missing and the rest of the page still loads. It receives appid, which newInstance has
        // already set, or onCreate has restored, before onCreateView runs.
        try {
            mCommentView = new FacebookCommentView(getContext(), appid);



            contentContainer.addView(mCommentView);
        }catch (Exception e){
            Monolith.throwablePrintStackTrace(e);
        }


        // When the user picks another version in the header, its update text, download link, size
        // and version number are pushed into the description section.
        mDetailHeaderView.addOnVersionSelectedListener(new AppIntroWithBtView.OnVersionSelectListener() {
            @Override
            public void onVersionSelect(String updateText, String downloadLink, String fileSize, String fileVersionNumber) {
                mAppDescriptionView.updateModView(updateText, downloadLink, fileSize, fileVersionNumber);
            }
        });

        scrollView = new ScrollViewWithListener(getContext());
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollView.addView(contentContainer);
        viewContainer.addView(scrollView);

        // addAppView needs viewContainer, the toolbar and screenShotPager to exist, which is why
        // it runs after setUpPicBrowser and the toolbar setup.
        addAppView();

        initDialog();

        // All three observers must exist before sendRequest: the detail response leads to
        // sendRecommendRequest, and a favorite change uses favoriteObserver.
        setResponse();
        setRecommendObserver();
        setFavoriteObserver();

        sendRequest();
    }

    /**
     * Created only once and reused for every favorite change. onSubscribe shows the loading
     * dialog, now cancelable, for the server call. The dialog is dismissed on error, on a non-200
     * status after the server's message is shown, or by insertToLocal once the local wishlist has
     * been updated.
     */
    private void setFavoriteObserver() {
        if (favoriteObserver == null) {
            favoriteObserver = new Observer<HttpResult<FavoriteModel>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mCompositeDisposable.add(d);
                    mAlertDialog.setCancelable(true);
                    mAlertDialog.show();
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    if (mAlertDialog.isShowing()) mAlertDialog.dismiss();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNext(HttpResult<FavoriteModel> favoriteModelHttpResult) {
                    // Any status code other than 200 counts as failure. For example, a 401 shows
                    // its message as a toast and leaves the local wishlist and the button state
                    // unchanged.
                    if (favoriteModelHttpResult.getStatus().getCode() != 200) {
                        Toast.makeText(getContext(),
                                favoriteModelHttpResult.getStatus().getMessage(),
                                Toast.LENGTH_LONG).show();
                        if (mAlertDialog.isShowing()) mAlertDialog.dismiss();

                    } else insertToLocal();
                }
            };
        }
    }

    /**
     * Errors are ignored, so a failed request leaves the section as it was. A null list hides the
     * section. Otherwise the list is shown under the localized title, and if the shared int
     * "SETTING_KEY_USE_MULTI_AD" is not 0 (it defaults to 1 when absent), native ads are also
     * requested for this section.
     */
    private void setRecommendObserver() {
        recommendObserver = new Observer<SuggestData>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(SuggestData recommendData) {
                if (recommendData.getList() != null) {
                    recommendView.update(recommendData.getList(), getContext().
                            getString(R.string.recommend_for_you));
                    if (SharedUtil.getInt(getContext(),
                            "SETTING_KEY_USE_MULTI_AD",
                            1) != 0) {
                        initBaiduNativeForRecommendView();
                    }

                } else {
                    recommendView.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Called only from the detail observer, and only when the app has a non-empty subcategory.
     */
    private void sendRecommendRequest(String subCate) {
        HttpMethods.getInstance().getSuggest(recommendObserver, subCate);
    }

    /**
     * The loading dialog starts non-cancelable; favoriteObserver makes it cancelable just before
     * showing it.
     */
    private void initDialog() {
        mAlertDialog = new LoadingDialog(getContext());
        mAlertDialog.setCancelable(false);
    }

    /**
     * The pager fills its parent on a white background and stays GONE until zoomImage shows it.
     * Being clickable, it consumes touches so they do not reach the content underneath.
     */
    private void setUpPicBrowser() {
        screenShotPager = new MyViewPager(getContext());
        screenShotPager.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        screenShotPager.setBackgroundColor(Color.WHITE);
        screenShotPager.setVisibility(View.GONE);
        screenShotPager.setClickable(true);
        mPhotoAdapter = new PhotoPagerViewAdapter(getContext());
        screenShotPager.setAdapter(mPhotoAdapter);
    }

    private void addAppView() {
        mainLayout.addView(viewContainer);
        mainLayout.addView(mToolbarView);
        mainLayout.addView(screenShotPager);
    }

    /**
     * Replaces the whole page, toolbar included, with an indefinite snackbar carrying the
     * not-found message. The snackbar field prevents it from being shown twice, and onPause
     * dismisses it.
     */
    private void addAppNotFoundErrorView() {
        mainLayout.removeAllViews();
        if (snackbar == null) {
            if (mainLayout != null) {
                snackbar = Snackbar.make(mainLayout, getString(R.string.not_found_app_error), Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            }
        }
    }

    /**
     * Reads the local wishlist on the io thread and sets the add button on the main thread.
     * Nothing is emitted when appid is empty or no user is signed in, so the button keeps its
     * current state. A record with an empty file id, or any exception during the lookup, counts as
     * not added.
     */
    private void initFavoriteStatus() {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                if (!TextUtils.isEmpty(appid)) {
                    if (mAuth.getCurrentUser() != null) {
                        try {
                            if (TextUtils.isEmpty(mDBHelper.findWishById(appid).
                                    getFileId())) {
                                e.onNext(false);
                            } else {
                                e.onNext(true);
                            }

                        } catch (Exception ex) {
                            e.onNext(false);
                        }

                    }
                }
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            appButtonSectionView.setAddedStatus();
                        } else {
                            appButtonSectionView.setUnaddedStatus();
                        }
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * Signed-out users are sent to LoginActivity. Otherwise the button's current state decides
     * between a "delete" and an "add" request, and only additions are logged to analytics. Nothing
     * happens until a successful detail response has set mBaseItem.
     */
    private void insertFavoriteToServer() {
        if (mAuth.getCurrentUser() != null) {
            if (mBaseItem == null) return;
            if (appButtonSectionView.isAdded()) {
                sendFavoriteChangeRequest(mAuth.getUid(), "delete",
                        mBaseItem.getFileId(), null, null);
            } else {
                sendFavoriteChangeRequest(mAuth.getUid(),
                        "add", mBaseItem.getFileId(),
                        mBaseItem.getName() , mBaseItem.getIconUrl());
                sendFirebaseEvent(mBaseItem.getFileId());
            }
        } else {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
        }
    }

    /**
     * The token is the md5 of the current user id joined with a fixed suffix; if hashing throws,
     * an empty token is sent. Deletes pass null for the name and icon. The server's reply is
     * handled by favoriteObserver.
     */
    private void sendFavoriteChangeRequest(String uid, String action, String appId,
                                           String name, String iconUrl) {
        String tokenId = "";
        try {
            tokenId = StringUtil.md5(mAuth.getUid() + "YOUR_TOKEN_SALT");
        } catch (Exception e) {
            Monolith.throwablePrintStackTrace(e);
        }

        HttpMethods.getUserInstance().postFavorite(favoriteObserver,
                uid, action, tokenId, appId, name, iconUrl);
    }

    /**
     * Logs the favorite event through the application's shared Firebase Analytics instance, with
     * the app id under the key APP_ID.
     */
    private void sendFirebaseEvent(String appId) {
        Bundle b = new Bundle();
        b.putString("APP_ID", appId);
        AppApplication.getFirebaseAnalytics().logEvent("ACM_Favorite_App", b);
    }


    /**
     * Runs only after the server accepted the change. On the io thread it deletes the wishlist row
     * if the button shows added, or inserts mBaseItem if not, emitting true for a removal and
     * false for an insert. On the main thread the button is flipped to the opposite state and the
     * loading dialog is closed. Because it reads the button state from before the change, nothing
     * may update the button between the server reply and this call.
     */
    private void insertToLocal() {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                if (!TextUtils.isEmpty(appid)) {
                    if (appButtonSectionView.isAdded()) {
                        mDBHelper.deleteWishlist(mBaseItem.getFileId());
                        e.onNext(true);
                    } else {
                        mDBHelper.insertWishList(mBaseItem);
                        e.onNext(false);
                    }
                }
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        if (aBoolean) {
                            appButtonSectionView.setUnaddedStatus();
                        } else {
                            appButtonSectionView.setAddedStatus();
                        }
                        if (mAlertDialog.isShowing()) mAlertDialog.dismiss();
                    }
                });
        mCompositeDisposable.add(disposable);
    }

    /**
     * The refresh spinner is cleared immediately after the call is issued, not when the response
     * arrives.
     */
    private void sendRequest() {
        HttpMethods.getInstance().getAppDetail(mSubscriberOnNextListener, appid, "ACMarket_321");
        viewContainer.setRefreshing(false);
    }

    /**
     * onError shows the not-found view only while the fragment is attached and has a context.
     * onNext treats a null response, missing appinfo or an empty app id as an error. Otherwise it
     * builds mBaseItem, fills the sections and starts the follow-up work: favorite status, the
     * optional ad URL and recommendations for the subcategory.
     */
    private void setResponse() {
        mSubscriberOnNextListener = new Observer<AppDetails.DataBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onError(Throwable e) {

                if (isAdded() && getContext() != null) {
                   addAppNotFoundErrorView();
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(final AppDetails.DataBean response) {

                if (response == null || response.getAppinfo() == null ||
                        TextUtils.isEmpty(response.getAppinfo().getAppid())) {
                    onError(new Throwable());
                    return;
                }

                mBaseItem = new BaseItem();
                mBaseItem = ClassUtil.appInfo2BaseItem(response);

                mDetailHeaderView.update(response);

                // If the package is already installed on the device, the header switches to its
                // installed button.
                if (!TextUtils.isEmpty(response.getAppinfo().getAppid())) {
                    if (ApkScanner.ifInstalled(getContext(), response.
                            getAppinfo().getAppid())) {
                        mDetailHeaderView.setInstalledButton();
                    }
                }

                // The download option dialog is attached only when the first link carries a
                // non-empty data link. For example, an app whose first link has no data link gets
                // no option dialog from this block.
                if (response.getLinks() != null && response.getLinks().size() > 0) {
                    if (!TextUtils.isEmpty(response.getLinks().get(0).getData_link())) {
                        mDetailHeaderView.createDownloadOptionCLick(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both options post OnViewPressed with request code 16000 and a
                                // DownloadItem built from the response at the version currently
                                // selected in the header. The APK-only option blanks dataLink, so
                                // that item carries no data link.
                                OptionDialog od = new OptionDialog(getContext());
                                od.addOption(getString(R.string.download_apk_only_hint),
                                        new OptionDialog.SelectListener() {
                                    @Override
                                    public void onSelect() {
                                        DownloadItem downloadItem = ClassUtil.appInfo2DownloadItem
                                                (response, mDetailHeaderView.getVersionDataPosition());
                                        downloadItem.dataLink = "";
                                        EventBus.getDefault().post(new OnViewPressed(16000, downloadItem));
                                    }
                                }).addOption(getString(R.string.download_all_files_hint),
                                        new OptionDialog.SelectListener() {
                                    @Override
                                    public void onSelect() {

                                        DownloadItem downloadItem = ClassUtil.appInfo2DownloadItem
                                                (response, mDetailHeaderView.getVersionDataPosition());
                                        EventBus.getDefault().post(new OnViewPressed(16000, downloadItem));
                                    }
                                }).createDialog();
                                od.show();
                            }
                        });

                    }
                }

                // Screenshots are set only when the list is present; when it is absent, the strip
                // keeps whatever it held before.
                if (response.getScreenshots() != null) {
                    screenShotAdapter.setData(response.getScreenshots());
                }

                // Empty what's-new text hides the section instead of showing an empty block.
                if (!TextUtils.isEmpty(response.getAppinfo().getWhatsnew())) {
                    mWhatsNewLayout.setContent(response.getAppinfo().getWhatsnew());
                } else {
                    mWhatsNewLayout.setVisibility(View.GONE);
                }

                mAppDescriptionView.update(response);
                initFavoriteStatus();

                // The ad URL is handed to AdLoader together with the activity and app id, and only
                // when it is non-empty.
                if (!TextUtils.isEmpty(response.getAppinfo().getAd_url())) {
                    AdLoader.getInstance().loadUrl(getActivity(), appid, response.getAppinfo().getAd_url());
                }

                // Without a subcategory no recommendation request is made and the section is
                // hidden.
                if (!TextUtils.isEmpty(response.getAppinfo().getSubcategory())) {
                    sendRecommendRequest(response.getAppinfo().getSubcategory());

                } else {
                    recommendView.setVisibility(View.GONE);
                }

            }
        };

    }

    /**
     * appid is restored from saved state only when the saved value is non-empty, so a fresh start
     * keeps what newInstance put in the field. EventBus registration is guarded against
     * registering twice, and the database helper and FirebaseAuth are each created once and
     * reused.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!LanguageUtil.isSetSelectedLanguage()) {
            LanguageUtil.setSelectedLanguage(getContext());
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (savedInstanceState != null) {
            if (!TextUtils.isEmpty(savedInstanceState.getString(ARGS_APPID))) {
                appid = savedInstanceState.getString(ARGS_APPID);
            }
        }

        if (mDBHelper == null) mDBHelper = new DBHelper(getContext());

        if (mAuth == null) mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Each time the view is created, the whole tree is rebuilt and the detail request is sent
     * again. The root is wrapped by attachToSwipeBack so a swipe can close the fragment.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        initView();

        return attachToSwipeBack(mainLayout);
    }

    /**
     * Unregisters from EventBus, closes the database, then disposes every subscription so that
     * pending requests and database jobs no longer deliver results to this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }

        if (!mCompositeDisposable.isDisposed()) mCompositeDisposable.dispose();

    }

    @Override
    public void onPause() {
        super.onPause();

        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves appid under the same key that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGS_APPID, appid);
    }

    @Override
    public void onStop() {
        super.onStop();
        hideSoftInput();
    }

    /**
     * EventBus delivers to every registered detail fragment, so the getTopFragment check lets only
     * the visible one react. Code 15001 triggers the activity's back handling; any other code is
     * ignored.
     */
    @Subscribe
    public void pressBackIcon(OnToolbarPressed event) {
        if (this == getTopFragment()) {
            switch (event.requestCode) {
                case 15001:
                    _mActivity.onBackPressed();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * POSTING runs on the poster's thread. The codes handled are: 11003 toggles the favorite,
     * 11005 shares, 11000 downloads the chosen link, 11006 opens the store page, and 10000 plays a
     * video. Any other code does nothing.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void detailViewsClickEvents(OnViewPressed event) {
        if (this == getTopFragment()) {
            switch (event.requestCode) {
                case 11003:

                    insertFavoriteToServer();

                    break;
                case 11005:
                    // Sharing needs mBaseItem, so before the first successful response a share
                    // press does nothing. The text is the app name followed by the localized share
                    // string.
                    if (mBaseItem != null) {
                        String shareBody = mBaseItem.getName() + " " +
                                getString(R.string.share_app);
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "ACMarket");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(sharingIntent, mBaseItem.getName() +
                                " " + getString(R.string.share_app)));
                    }
                    break;
                case 11000:
                    Log.e("DownloadItem, appdetail",
                            JsonUtility.ObjToJson(event.linkBean));

                    // The chosen link overwrites the URL and version. The data URL is replaced
                    // only when the new one is non-empty, so an empty one keeps the previous
                    // value. The expected file name is then checked in the download directory.
                    mBaseItem.setUrl(event.linkBean.getReal_link());
                    mBaseItem.setVersion(event.linkBean.getVersion());
                    if (!TextUtils.isEmpty(event.linkBean.getData_link())) {
                        mBaseItem.setDataUrl(event.linkBean.getData_link());
                    }

                    String fName = DownloadService.getDownloadFileName(ClassUtil.
                            baseItem2DownloadItem(mBaseItem), 0, null);
                    int status = DownloadService.getStatus(event.
                            linkBean.getReal_link(), Constant.DOWNLOAD_DIR, fName);

                    // 3 means the file has already been downloaded
                    if (status != 3) {
                        EventBus.getDefault().post(new OnViewPressed(16000,
                                ClassUtil.baseItem2DownloadItem(mBaseItem)));
                    }

                    break;

                case 11006:
                    // Opens the store details page for the package id, but only when mBaseItem
                    // exists and has a non-empty file id.
                    if (mBaseItem != null && !TextUtils.isEmpty(mBaseItem.getFileId()))
                        UrlUtil.openUrl("http://play.google.com/store/apps/details?id="
                                + mBaseItem.getFileId(), getActivity());
                    break;

                case 10000:
                    // event.extra carries the video id handed to the player; an empty value starts
                    // nothing.
                    if (!TextUtils.isEmpty(event.extra)) {
                        playAppVideo(event.extra);
                    }
                    break;

                default: {
                    break;
                }
            }
        }
    }

    /**
     * Only the top fragment opens the pager at the tapped screenshot position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setZoomImageView(OpenImgBrowser e) {
        if (this == getTopFragment()) {
            zoomImage(e.position);
        }
    }

    /**
     * Because the event is sticky, the latest count is delivered during registration in onCreate,
     * before mToolbarView exists, which is why there is a null check. initView then seeds the
     * toolbar from Constant.DOWNLOADING_COUNT.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void renewCount(DownloadCountEvent event) {
        if (mToolbarView != null)
            mToolbarView.setNewMessage(event.getCount());
    }

    /**
     * Copies the strip's current URL list into the pager adapter on every open, so the pager
     * always matches the latest response. It then shows the pager and jumps to the tapped index;
     * onBackPressedSupport hides it again.
     */
    private void zoomImage(int position) {
        mPhotoAdapter.setUrlList(screenShotAdapter.getUrlList());
        if(screenShotPager.getVisibility() != View.VISIBLE){
            screenShotPager.setVisibility(View.VISIBLE);
        }


        screenShotPager.setCurrentItem(position);
    }

    /**
     * Builds a standalone-player intent that starts at 0 ms, without autoplay, in lightbox mode.
     * If no activity can handle it, the SERVICE_MISSING error dialog is shown instead.
     */
    private void playAppVideo(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl)) {
            Intent youtubeIntent = YouTubeStandalonePlayer.createVideoIntent(getActivity(),
                    "YOUR_YOUTUBE_API_KEY",
                    videoUrl, 0, false, true);

            if (youtubeIntent != null) {
                if (canResolveIntent(youtubeIntent)) {
                    startActivityForResult(youtubeIntent, REQ_START_STANDALONE_PLAYER);
                } else {
                    YouTubeInitializationResult.SERVICE_MISSING.
                            getErrorDialog(getActivity(), REQ_RESOLVE_SERVICE_MISSING).show();
                }
            }
        }
    }

    /**
     * Returns true only when the package manager lists at least one activity for the intent; a
     * null list and an empty list both give false.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getActivity().
                getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first closes the screenshot pager if it is open, and otherwise pops this fragment. Both
     * paths return true, so the back press is always consumed here.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (screenShotPager.getVisibility() == View.VISIBLE) {
            screenShotPager.setVisibility(View.GONE);
            return true;
        } else {
            pop();
            return true;
        }
    }

    /**
     * ViewPager whose touch interception catches IllegalArgumentException and
     * ArrayIndexOutOfBoundsException from the superclass and then reports the event as not
     * intercepted, so the gesture passes on to the children instead of crashing.
     */
    private class MyViewPager extends ViewPager {

        public MyViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {

            try {
                return super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                return false;
            } catch (ArrayIndexOutOfBoundsException f) {
                return false;
            }
        }


    }

    /**
     * The listener checks only the first ad in the list: if it is null or has no icon URL, it is
     * removed before the list goes to recommendView. Exceptions and load errors are ignored, so
     * the section stays as it is, without ads.
     */
    private void initBaiduNativeForRecommendView() {
        DuNativeAdsManager nativeAdsManager = new DuNativeAdsManager(AppApplication.getContext(),
                156608, 10);
        // 注册广告接口的监听器
        nativeAdsManager.setListener(new AdListArrivalListener() {

            @Override
            public void onAdLoaded(List<NativeAd> ads) {
                try {
                    Iterator<NativeAd> it = ads.iterator();
                    if (it.hasNext()) {
                        NativeAd ad = it.next();
                        if (ad == null || TextUtils.isEmpty(ad.getAdIconUrl())) {
                            it.remove();
                        }
                    }
                    recommendView.setBaiduNativeAD_Data(ads);

                } catch (Exception e) {

                }
            }

            @Override
            public void onAdError(AdError arg0) {

            }
        });
        PinkiePie.DianePie();
    }

    private void initInmobiAD() {
        InMobiBanner ad = new InMobiBanner(getContext(), 1532918404671L);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        // The banner box is 300 by 50 dp converted to pixels and pinned to the bottom center of
        // its wrapper.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams( DpiUtil.dp2px(getContext(), 300),
                DpiUtil.dp2px(getContext(),50));
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(ad,relativeLayoutParams);

        PinkiePie.DianePie();
        contentContainer.addView(relativeLayout);
    }

    private void initAppLovinAD() {
        final AppLovinAdView adView = new AppLovinAdView(AppLovinAdSize.BANNER, getContext());
        // Full width, with the height set to the banner size's dp height converted to pixels;
        // setMargins takes raw pixels, 20 on each side.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppLovinSdkUtils.dpToPx(getContext(), AppLovinAdSize.BANNER.getHeight()));
        params.setMargins(20,20,20,20);
        adView.setLayoutParams(params);

        PinkiePie.DianePie();

        contentContainer.addView(adView);
    }
}
