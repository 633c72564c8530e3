/*
 * Shows a detail screen for one book. The fragment builds its view tree in code and fetches the
 * book's details by id through HttpMethods. It fills the header and description views from the
 * result, then requests suggestions for the book's category to fill a hidden recommendation
 * section. Both network observers hand their disposables to one CompositeDisposable, which
 * onDestroy disposes. The fragment registers on the default EventBus in onCreate and unregisters
 * in onDestroy, and it acts on toolbar and button events only while it is the top fragment.
 */
package net.telretec.fragments;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.PinkiePie;
import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.duapps.ad.banner.BannerAdView;
import com.inmobi.ads.InMobiBanner;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import net.telretec.R;
import net.telretec.database.DBHelper;
import net.telretec.event.DownloadCountEvent;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.OnViewPressed;
import net.telretec.model.BaseItem;
import net.telretec.model.BookDetails;
import net.telretec.model.HomePageData;
import net.telretec.util.ClassUtil;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.view_parts.ScrollZoomHeaderView;
import net.telretec.views.view_parts.ToolbarView;
import net.telretec.views.view_sections.AppDescriptionView;
import net.telretec.views.view_sections.AppHomePgSectionView;
import net.telretec.views.view_sections.BookHeaderView;
import net.telretec.views.view_sections.DetailButtonsView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookDetailFragment extends SwipeBackFragment {

    private ToolbarView mToolbarView;
    private DBHelper mDBHelper;
    private BookHeaderView mBookHeaderView;
    private DetailButtonsView mButtonSectionView;
    private AppDescriptionView mAppDescriptionView;
    private AppHomePgSectionView suggestRv;
    private FrameLayout mainContainer;
    private LinearLayout contentContainer;
    //AD
    private BannerAdView baiduBannerAD;
    /**
     * Starts empty and is filled by newInstance or, after recreation, by onCreate from the saved
     * state; sendRequest passes it on as is.
     */
    private String bookId = "";

    /**
     * Created lazily by setRecommendObserver the first time book details arrive and null before
     * that, so sendRecommendRequest must only run after setRecommendObserver.
     */
    private Observer<HomePageData.HomeList> recommendObserver;
    /**
     * Collects the subscriptions of both request observers so onDestroy can cancel them together;
     * once disposed, anything added later is disposed immediately.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Created on the first failure and reused, so repeated errors show the same indefinite
     * Snackbar; onPause dismisses it.
     */
    private Snackbar snackbar;
    private Observer<BookDetails.DataBean> bookDataObserver;
    /**
     * Built from loaded book data and null until a response with book info arrives; the download
     * and share handlers do nothing while it is null.
     */
    private BaseItem mBaseItem;

    /**
     * Stores the id both in the arguments and directly in the field; onCreate reads the
     * saved-instance bundle, not the arguments, so after recreation the id comes back through
     * onSaveInstanceState.
     */
    public static BookDetailFragment newInstance(String appId) {
        Bundle args = new Bundle();
        BookDetailFragment fragment = new BookDetailFragment();
        args.putString(ARGS_APPID, appId);
        fragment.bookId = appId;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a FrameLayout holding a ScrollZoomHeaderView with the vertical content column, and
     * adds the toolbar last so it draws on top. This must run before setResponse and sendRequest,
     * because the observer's onNext writes into the header, description and suggestion views
     * created here.
     */
    private void initView() {
        mainContainer = new FrameLayout(getContext());
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LayoutTransition transition = new LayoutTransition();
        // Disabling CHANGE_APPEARING stops siblings from animating their shift when a child is
        // added, while the other transition types still apply.
        transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        mainContainer.setLayoutTransition(transition);
        mToolbarView = new ToolbarView(getContext());
        mToolbarView.build(2);
        mToolbarView.setSearchIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new OnToolbarPressed(15002, "book"));
            }
        });

        // Toolbar buttons use the current theme color in day mode and the night text color
        // otherwise.
        if (!Constant.NIGHT_MODE) {
            mToolbarView.setDetailButtonColor(Constant.CURRENT_THEME_COLOR);
        } else {
            mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
        }

        contentContainer = new LinearLayout(getContext());
        contentContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        mButtonSectionView = new DetailButtonsView(getContext(), true);
        mBookHeaderView = new BookHeaderView(getContext());
        mAppDescriptionView = new AppDescriptionView(getContext(), true);
        // The suggestion section starts hidden and is shown only when the recommendation response
        // has a non-empty list.
        suggestRv = new AppHomePgSectionView(getContext(), 1003);
        suggestRv.showMore(false);
        suggestRv.setTitle(getString(R.string.recommend_for_you));
        suggestRv.setVisibility(View.GONE);

        contentContainer.addView(mBookHeaderView);
        contentContainer.addView(mButtonSectionView);
        //AD
        switch (SharedUtil.getInt(getContext(), "SETTING_KEY_USE_MULTI_AD", 0)) {
            case 2:
                initBaiduAD();
                break;
            case 3:
                initInmobiAD();
                break;
            case 4:
                initAppLovinAD();
                break;
            default:
                break;
        }
        contentContainer.addView(mAppDescriptionView);
        contentContainer.addView(suggestRv);

        ScrollZoomHeaderView appDetailContainer = new ScrollZoomHeaderView(getContext());
        appDetailContainer.addView(contentContainer);
        mainContainer.addView(appDetailContainer);
        mainContainer.addView(mToolbarView);
        // The observer must exist before sendRequest passes it to HttpMethods.
        setResponse();
        sendRequest();
    }


    //<editor-fold desc="初始化Auto变现">

    private void initBaiduAD() {
    }

    private void initInmobiAD() {
        // Sizes are in dp and are converted with DpiUtil.dp2px for the layout params.
        int bannerWidth = 300;
        int bannerHeight = 50;
        InMobiBanner banner = new InMobiBanner(getContext(), 1532918404671L);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DpiUtil
                .dp2px(getContext(), bannerWidth), DpiUtil.dp2px(getContext(), bannerHeight));
        // The banner is bottom-aligned and horizontally centered inside its own RelativeLayout
        // wrapper, and the wrapper is what goes into the content column.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(banner, params);
        PinkiePie.DianePie();
        contentContainer.addView(relativeLayout);
    }

    private void initAppLovinAD() {
        AppLovinAdView adView = new AppLovinAdView(AppLovinAdSize.BANNER, getContext());
        // Full width, with the height taken from the banner size converted to pixels; the 20
        // margins are raw pixels, not dp.
        FrameLayout.LayoutParams frame_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AppLovinSdkUtils
                .dpToPx(getContext(), AppLovinAdSize.BANNER.getHeight()));
        frame_params.setMargins(20, 20, 20, 20);
        adView.setLayoutParams(frame_params);
        PinkiePie.DianePie();
        contentContainer.addView(adView);
    }

    //</editor-fold>
    private void addNotGetBookErrorView() {
        // Clears the whole screen, toolbar included, before showing the error, so the Snackbar is
        // anchored to an empty container.
        mainContainer.removeAllViews();
        if (snackbar == null) {
            snackbar = Snackbar.make(mainContainer, getString(R.string.not_found_book_error), Snackbar.LENGTH_INDEFINITE);
        }
        snackbar.show();
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    /**
     * 刷新下载数目信息
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void renewCount(DownloadCountEvent event) {
        // Sticky subscription, so the last count posted before registration is delivered as soon
        // as onCreate registers; the null check covers that delivery arriving before onCreateView
        // has built the toolbar.
        if (mToolbarView != null) {
            mToolbarView.setNewMessage(event.getCount());
        }
    }

    /**
     * 点击事件（下载、分享）在此处理
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void videoClickEvent(OnViewPressed viewPressed) {
        // Events reach every registered fragment, so only the top fragment reacts and instances
        // lower in the stack ignore them.
        if (BookDetailFragment.this != getTopFragment()) {
            return;
        }
        switch (viewPressed.requestCode) {
            case 11100:
                if (mBaseItem != null) {
                    // Request 11100 takes the first entry of the event's download list as the
                    // item's URL, so the list must hold at least one entry; it then re-posts the
                    // item as request 16000 with a converted download item.
                    mBaseItem.setUrl(viewPressed.downloadList.get(0));
                    EventBus.getDefault().post(new OnViewPressed(16000, ClassUtil.baseItem2DownloadItem(mBaseItem)));
                }
                break;
            case 11005:
                if (mBaseItem != null) {
                    // Request 11005 opens the system chooser with a plain-text share message built
                    // from the book name, with NEW_TASK set on the send intent.
                    String message = mBaseItem.getName() + " " + getString(R.string.share_app);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "ACMarket");
                    share.putExtra(Intent.EXTRA_TEXT, message);
                    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(share, mBaseItem.getName() + " " + getString(R.string.share_app)));
                }
                break;
            default:
                break;
        }
    }

    private static final String VIDEO_ID = "ZyFdMFCUR24";
    private static final String ARGS_APPID = "ARGS_APPID";

    @Subscribe
    public void pressBackIcon(OnToolbarPressed requestCode) {
        // Same top-fragment check as videoClickEvent; only 15001 is handled, by forwarding to the
        // host activity's back handling. Other codes fall through, including 15002 posted by the
        // search icon.
        if (BookDetailFragment.this != getTopFragment()) {
            return;
        }
        switch (requestCode.requestCode) {
            case 15001:
                _mActivity.onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because EventBus throws if a subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // On recreation the field set by newInstance is lost, so the id is restored from the
        // bundle written in onSaveInstanceState.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString(ARGS_APPID);
        }
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(getContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The whole view tree is rebuilt and both requests are sent each time the view is created;
        // attachToSwipeBack wraps the container for the swipe-back behavior.
        initView();
        return attachToSwipeBack(mainContainer);
    }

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
        // Disposing cancels the book details and recommendation requests.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // An indefinite Snackbar never hides on its own, so leaving the screen dismisses it.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written before calling super, so the id is in the bundle that onCreate reads back.
        outState.putString(ARGS_APPID, bookId);
        super.onSaveInstanceState(outState);
    }

    //<editor-fold desc="网络请求">


    private void sendRecommendRequest(String categoryName) {
        // Passes recommendObserver as is, so setRecommendObserver must have created it first.
        HttpMethods.getInstance().getBookSuggest(recommendObserver, categoryName);
    }

    private void setRecommendObserver() {
        if (recommendObserver == null) {
            recommendObserver = new Observer<HomePageData.HomeList>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mCompositeDisposable.add(d);
                }

                @Override
                public void onNext(HomePageData.HomeList data) {
                    // A null or empty list leaves the section hidden.
                    if (data.getList() != null && data.getList().size() > 0) {
                        suggestRv.updateBook(data.getList(), BookDetailFragment.this.getContext().getString(R.string.recommend_for_you));
                        suggestRv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };
        }
    }

    /**
     * Responses go to bookDataObserver, which setResponse must have created first.
     */
    private void sendRequest() {
        HttpMethods.getInstance().getBookDetails(bookDataObserver, bookId);
    }

    private void setResponse() {
        if (bookDataObserver == null) {
            bookDataObserver = new Observer<BookDetails.DataBean>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mCompositeDisposable.add(d);
                }

                @Override
                public void onNext(BookDetails.DataBean bookData) {
                    // Responses without book info are ignored, leaving the views empty and
                    // mBaseItem null; only a full response fills the views and triggers the
                    // recommendation request for its category.
                    if (bookData.getBookinfo() != null) {
                        mBookHeaderView.updateBook(bookData);
                        mAppDescriptionView.update(bookData);
                        mBaseItem = ClassUtil.bookInfo2BaseItem(bookData);
                        setRecommendObserver();
                        sendRecommendRequest(bookData.getBookinfo().getCategory());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Any failure of the details request replaces the screen with the not-found
                    // message.
                    addNotGetBookErrorView();
                }

                @Override
                public void onComplete() {

                }
            };
        }
    }
    //</editor-fold>
}
