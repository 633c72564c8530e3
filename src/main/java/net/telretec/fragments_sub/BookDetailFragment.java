/*
 * Builds a swipe-back detail screen for a single book entirely in code, then fetches its details
 * by id through HttpMethods. Each time the view is created, initView stacks a header, buttons, an
 * optional ad banner, a description and a hidden recommendation section inside a zooming scroll
 * view, with the toolbar on top. When details arrive, the header and description are filled, the
 * book becomes a BaseItem, and a second request fetches suggestions by category. Presses arrive as
 * EventBus events and are acted on only while this fragment is topmost. onDestroy unregisters from
 * the bus, closes the database helper and disposes all request subscriptions.
 */
package net.telretec.fragments_sub;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duapps.ad.banner.BannerAdView;
import com.duapps.ad.banner.BannerListener;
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
import net.telretec.views.view_sections.AppDescriptionView;
import net.telretec.views.view_sections.AppHomePgSectionView;
import net.telretec.views.view_sections.BookHeaderView;
import net.telretec.views.view_sections.DetailButtonsView;
import net.telretec.views.view_widgets.ScrollZoomHeaderView;
import net.telretec.views.view_widgets.ToolbarView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookDetailFragment extends SwipeBackFragment {

    /**
     * Key used both in the arguments bundle and in the saved instance state for the book id.
     */
    private static final String ARGS_APPID = "ARGS_APPID";
    private static final String VIDEO_ID = "ZyFdMFCUR24";
    private ToolbarView mToolbarView;
    private FrameLayout mainContainer;
    private DetailButtonsView mButtonSectionView;
    private AppDescriptionView mAppDescriptionView;
    private LinearLayout contentContainer;
    private AppHomePgSectionView suggestRv;
    /**
     * Set directly by newInstance and restored from saved state in onCreate; sendRequest sends
     * this value as the id.
     */
    private String bookId = "";
    private Observer<BookDetails.DataBean> bookDataObserver;
    private Observer<HomePageData.HomeList> recommendObserver;
    private BannerAdView baiduBannerAD;
    /**
     * Gathers the Disposables handed to both observers' onSubscribe so onDestroy can cancel any
     * request still in flight.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Stays null until details with non-null bookinfo arrive, so download and share presses before
     * then do nothing.
     */
    private BaseItem mBaseItem;
    private DBHelper mDBHelper;
    private BookHeaderView mBookHeaderView;
    private Snackbar snackbar;

    public static BookDetailFragment newInstance(String appId) {
        Bundle args = new Bundle();
        BookDetailFragment f = new BookDetailFragment();
        args.putString(ARGS_APPID, appId);
        f.bookId = appId;
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // onCreate harmless.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // A recreated fragment takes the id from saved state, overwriting the value newInstance
        // set.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString(ARGS_APPID);
        }

        if (mDBHelper == null)
            mDBHelper = new DBHelper(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView both builds the tree and fires the detail request, so every new view of this
        // fragment triggers a fresh fetch.
        initView();
        return attachToSwipeBack(mainContainer);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARGS_APPID, bookId);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        mainContainer = new FrameLayout(getContext());
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The transition animates children of mainContainer being added or removed, such as
        // removeAllViews on error; with CHANGE_APPEARING disabled, the remaining children do not
        // animate when a new one appears.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        mainContainer.setLayoutTransition(layoutTransition);

        mToolbarView = new ToolbarView(getContext());
        mToolbarView.build(2);
        // Outside night mode the toolbar buttons follow the current theme color; in night mode
        // they use the night text color resource.
        if (!Constant.NIGHT_MODE)
            mToolbarView.setDetailButtonColor(Constant.CURRENT_THEME_COLOR);
        else
            mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(), R.color.text_color_night));

        contentContainer = new LinearLayout(getContext());
        contentContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        mButtonSectionView = new DetailButtonsView(getContext(), true);
        mBookHeaderView = new BookHeaderView(getContext());
        mAppDescriptionView = new AppDescriptionView(getContext(), true);
        // Hidden until a non-empty suggestion list arrives, so the section takes no space when a
        // request fails or returns nothing.
        suggestRv = new AppHomePgSectionView(getContext(), 1003);
        suggestRv.showMore(false);
        suggestRv.setTitle(getString(R.string.recommend_for_you));
        suggestRv.setVisibility(View.GONE);

        contentContainer.addView(mBookHeaderView);
        contentContainer.addView(mButtonSectionView);
        // The stored setting picks the ad: 2 adds a centered banner view, 3 adds the wrapped
        // banner from initInmobiAD, and any other value, including the default 0, adds none.
        // Whichever ad is added sits between the buttons and the description.
        if (SharedUtil.getInt(getContext(), "SETTING_KEY_USE_MULTI_AD", 0) == 2) {
            baiduBannerAD = new BannerAdView(getContext(), 156607, 5, new BannerListener() {
                @Override
                public void onError(String s) {

                }

                @Override
                public void onAdLoaded() {

                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            baiduBannerAD.setLayoutParams(lp);
            baiduBannerAD.load();
            contentContainer.addView(baiduBannerAD);
        } else if (SharedUtil.getInt(getContext(), "SETTING_KEY_USE_MULTI_AD", 0) == 3) {
            contentContainer.addView(initInmobiAD());
        }
        contentContainer.addView(mAppDescriptionView);
        contentContainer.addView(suggestRv);

        // The toolbar is added after the scroll view so it draws above the scrolling content.
        ScrollZoomHeaderView scrollZoomHeaderView = new ScrollZoomHeaderView(getContext());
        scrollZoomHeaderView.addView(contentContainer);
        mainContainer.addView(scrollZoomHeaderView);
        mainContainer.addView(mToolbarView);
        // setResponse must run first, because sendRequest passes bookDataObserver and it is null
        // until setResponse creates it.
        setResponse();
        sendRequest();
    }

    private void sendRequest() {
        HttpMethods.getInstance().getBookDetails(bookDataObserver, bookId);
    }

    private void setResponse() {
        // Created only once and reused whenever initView runs again; each subscription adds its
        // Disposable to the shared composite.
        if (bookDataObserver == null) bookDataObserver = new Observer<BookDetails.DataBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                mCompositeDisposable.add(d);
            }

            @Override
            public void onNext(BookDetails.DataBean book) {
                // A response without bookinfo is ignored: no error view is shown and no
                // recommendations are requested.
                if (book.getBookinfo() != null) {
                    mBookHeaderView.updateBook(book);
                    mAppDescriptionView.update(book);
                    mBaseItem = ClassUtil.bookInfo2BaseItem(book);
                    // The recommendation observer has to exist before sendRecommendRequest hands
                    // it to HttpMethods.
                    setRecommendObserver();
                    sendRecommendRequest(book.getBookinfo().getCategory());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any failure of the detail request replaces the whole screen with the error
                // snackbar.
                addNotGetBookErrorView();
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private void sendRecommendRequest(String category) {
        HttpMethods.getInstance().getBookSuggest(recommendObserver, category);
    }

    private void setRecommendObserver() {
        if (recommendObserver == null) {
            recommendObserver = new Observer<HomePageData.HomeList>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mCompositeDisposable.add(d);
                }

                @Override
                public void onNext(HomePageData.HomeList homeList) {
                    // A null or empty list leaves the section hidden. For example, three items
                    // fill it and make it visible, while zero items change nothing.
                    if (homeList.getList() != null && homeList.getList().size() > 0) {
                        suggestRv.updateBook(homeList.getList(), getContext().getString(R.string.recommend_for_you));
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

    private void addNotGetBookErrorView() {
        // Clears the scroll view and the toolbar, leaving the empty container as the snackbar's
        // anchor.
        mainContainer.removeAllViews();
        // Built once and reused. LENGTH_INDEFINITE keeps it on screen until onPause dismisses it.
        if (snackbar == null) {
            snackbar = Snackbar.make(mainContainer, getString(R.string.not_found_book_error), Snackbar.LENGTH_INDEFINITE);
        }
        snackbar.show();
    }

    private RelativeLayout initInmobiAD() {
        InMobiBanner banner = new InMobiBanner(getContext(), 1532918404671L);
        RelativeLayout frameLayout = new RelativeLayout(getContext());
        // A fixed 300 by 50 dp slot, converted to pixels for this device, placed at the bottom
        // center of its wrapper.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DpiUtil.dp2px(getContext(), 300), DpiUtil.dp2px(getContext(), 50));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        frameLayout.addView(banner, lp);
        banner.setRefreshInterval(300);
        banner.load();
        return frameLayout;
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void videoClickEvent(OnViewPressed pressed) {
        // Each fragment registered on the bus receives these events, so only the topmost one acts
        // on them.
        if (this != getTopFragment())
            return;
        switch (pressed.requestCode) {
            case 11100:
                if (mBaseItem == null)
                    break;
                // The list needs at least two entries, because get(1) is called even when only the
                // URL is used. Index 0 becomes the item URL, and index 1 replaces the data URL
                // only when it is non-empty.
                mBaseItem.setUrl(pressed.downloadList.get(0));
                if (!TextUtils.isEmpty(pressed.downloadList.get(1)))
                    mBaseItem.setDataUrl(pressed.downloadList.get(1));
                // Reposts the book as a download item under request code 16000 for other
                // subscribers to handle.
                EventBus.getDefault().post(new OnViewPressed(16000, ClassUtil.baseItem2DownloadItem(mBaseItem)));
                break;
            case 11005:
                if (mBaseItem != null) {
                    String contentBody = mBaseItem.getName() + " " + getString(R.string.share_app);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ACMarket");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, contentBody);
                    // FLAG_ACTIVITY_NEW_TASK is set on the send intent, and the chooser is titled
                    // with the same text as the message body.
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(sendIntent, mBaseItem.getName() + " " + getString(R.string.share_app)));
                }
                break;
        }
    }

    @Subscribe
    public void pressBackIcon(OnToolbarPressed pressed) {
        if (this != getTopFragment())
            return;
        switch (pressed.requestCode) {
            case 15001:
                // Code 15001 forwards to the activity's back handling. Other codes do nothing,
                // which is why the lone case needs no break.
                _mActivity.onBackPressed();
        }
    }

    /**
     * Sticky delivery hands over the last posted count as soon as the fragment registers in
     * onCreate, which is before initView creates the toolbar. The null check makes that early
     * delivery a no-op, and later counts update the toolbar badge on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void renewCount(DownloadCountEvent event) {
        if (mToolbarView != null)
            mToolbarView.setNewMessage(event.getCount());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the indefinite snackbar from lingering once the screen is no
        // longer in front.
        if (snackbar != null)
            snackbar.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // The helper is closed and set to null, so a later onCreate on this instance will build a
        // new one.
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
        // Once disposed, the composite also disposes anything added to it later, so late
        // onSubscribe calls cannot restart the requests.
        if (!mCompositeDisposable.isDisposed())
            mCompositeDisposable.dispose();
    }
}
