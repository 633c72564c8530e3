/*
 * Shows a paged list of books for one sub-category, with a toolbar, a selector that switches
 * between popular and new ordering, and a RecyclerView. Each page is fetched through
 * HttpMethods.getBookList using the current page number, category and type, and the reply goes to
 * the Observer held in bookListObserver. When the loading row at the bottom comes into view, the
 * next page is requested. Choosing a type resets to page 1 and swaps in a new observer, so replies
 * to older requests are ignored. The page number, isReset and lockLoadingMore link the request,
 * the observer and the scroll listener. Tapping an item posts a StartBrotherEvent that opens that
 * book's detail fragment.
 */
package net.telretec.fragments_sub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.R;
import net.telretec.event.DownloadCountEvent;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.OnViewPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.listener.OnItemClickListener;
import net.telretec.listener.OnItemSelectedListener;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.views.adapter.AppSectionViewAdapter;
import net.telretec.views.view_widgets.ToolbarView;
import net.telretec.views.view_widgets.TypeSelectView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * Sub category fragment
 */

public class BookCateDetailFragment extends SupportFragment {

    private static final String ARG_CATE = "subcate";
    private static final String ARG_TYPE = "TYPE";
    private LinearLayout mLayout;
    private RecyclerView mRecyclerView;
    private AppSectionViewAdapter mAdapter;
    private TypeSelectView mTypeSelectView;
    /**
     * Starts equal to TYPE_POP, so the first load is the popular list, which matches the
     * selector's first option.
     */
    private String mType = "top";
    private final String TYPE_NEW = "new";
    private final String TYPE_POP = "top";
    private String mCate;
    /**
     * The next page to request. It starts at 1 and grows by 1 after each non-empty page; -1 marks
     * the end, after which sendRequest(false) returns without a request.
     */
    private int list_pg_number = 1;
    /**
     * True while the pending request should replace the list rather than append to it.
     */
    private boolean isReset = false;
    //Loading检测
    private boolean lockLoadingMore = false;
    private ToolbarView mToolbarView;
    /**
     * The observer's identity marks which request is current: a reset replaces it, and older
     * observers then ignore their replies.
     */
    private Observer<HomePageData.HomeList> bookListObserver;

    public BookCateDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param cate the sub category, may be empty.
     * @return A new instance of fragment BookCateDetailFragment.
     */
    public static BookCateDetailFragment newInstance(@Nullable String cate) {
        BookCateDetailFragment fragment = new BookCateDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATE, cate);
        fragment.setArguments(bundle);
        // A null or empty category leaves mCate null, and the toolbar then shows "Books".
        if (!TextUtils.isEmpty(cate)) {
            fragment.mCate = cate;
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Restores the category from the arguments when the fragment is recreated without the
        // factory.
        if (args != null && !TextUtils.isEmpty(args.getString(ARG_CATE))) {
            mCate = args.getString(ARG_CATE);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = getArguments();
        // Nothing is written to outState; the category is only refreshed from the arguments, which
        // the system keeps.
        if (bundle != null) {
            if (!TextUtils.isEmpty(bundle.getString(ARG_CATE))) {
                mCate = bundle.getString(ARG_CATE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        return mLayout;
    }

    /**
     * 绘制Views
     */
    private void initView() {
        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Order matters. Children are stacked vertically as toolbar, selector and list.
        // setCallBack must run before sendRequest so the observer is not null, and the click and
        // scroll hooks need the adapter and RecyclerView from initAppList.
        initToolbar();

        initTypeSelectView();

        initAppList();

        setCallBack();

        sendRequest(false);

        setOnClickEvent();

        setRefreshListener();
    }

    private void initToolbar() {
        mToolbarView = new ToolbarView(getContext());
        mToolbarView.build(1);
        if (!TextUtils.isEmpty(mCate)) {
            mToolbarView.setToolbarTitle(mCate);
        } else {
            mToolbarView.setToolbarTitle("Books");
        }
        if (Constant.NIGHT_MODE) {
            mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
        }
        mLayout.addView(mToolbarView);
    }

    private void initAppList() {
        mRecyclerView = new RecyclerView(getContext());
        mAdapter = new AppSectionViewAdapter(getContext(), 1002);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mLayout.addView(mRecyclerView);
    }

    private void initTypeSelectView() {
        mTypeSelectView = new TypeSelectView(getContext());
        mTypeSelectView.setTypeOne(getString(R.string.typePopular));
        mTypeSelectView.setTypeTwo(getString(R.string.typeNew));
        mTypeSelectView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onFirstSelected() {
                // Switching type unlocks paging and sends a reset request for page 1 of the chosen
                // ordering.
                mType = TYPE_POP;

                lockLoadingMore = false;
                sendRequest(true);
            }

            @Override
            public void onSecondSelected() {
                mType = TYPE_NEW;

                lockLoadingMore = false;
                sendRequest(true);
            }
        });
        mLayout.addView(mTypeSelectView);
    }

    private void setCallBack() {
        if (bookListObserver == null) {
            bookListObserver = new Observer<HomePageData.HomeList>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(HomePageData.HomeList value) {
                    // A reply for a replaced observer is dropped. For example, if the user taps
                    // New while popular page 3 is loading, the reset creates a new observer, and
                    // the page 3 reply then returns here unused.
                    if (bookListObserver != this) {
                        return;
                    }
                    if (value.getList() != null && value.getList().size() > 0) {
                        // When rows exist and this is not a reset, the trailing loading row is
                        // removed, the page is appended, and the loading row is re-added at the
                        // end. Otherwise the list is replaced and given a fresh loading row.
                        if (mAdapter.getItemCount() > 0 && isReset == false) {
                            mAdapter.removeLoading();
                            mAdapter.addBookData(value.getList());
                            mAdapter.addLoading();

                        } else {
                            mAdapter.setBookData(value.getList(), true);
                            mAdapter.addLoading();
                        }

                        // Advances only on a non-empty page. For example, after page 2 arrives,
                        // the next request asks for page 3.
                        list_pg_number += 1;
                        lockLoadingMore = false;
                    } else {
                        // An empty or missing page ends paging. On a reset the list is first
                        // replaced, so the previous type's rows do not stay. The page number
                        // becomes -1 and paging stays locked until a type is selected again.
                        if (isReset) {
                            mAdapter.setBookData(value.getList(), true);
                        }
                        mAdapter.removeLoading();
                        list_pg_number = -1;
                        lockLoadingMore = true;
                    }

                    isReset = false;
                }

                // Failures are ignored: the page number does not advance and the lock is
                // released, so the next scroll to the bottom asks for the same page again.
                @Override
                public void onError(Throwable e) {
                    if (bookListObserver == this) {
                        lockLoadingMore = false;
                    }
                }

                @Override
                public void onComplete() {
                }
            };
        }
    }

    private void setOnClickEvent() {
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v, Object o) {
                // The tapped position is turned into a book id by the adapter, and the detail
                // fragment is opened through EventBus.
                EventBus.getDefault().post(new StartBrotherEvent(BookDetailFragment.newInstance
                        (mAdapter.getBookId(position))));
            }
        });
    }

    private void sendRequest(boolean reset) {
        this.isReset = reset;
        // A reset restarts at page 1 and builds a new observer, so replies still pending for the
        // old observer are discarded.
        if (reset) {
            list_pg_number = 1;
            bookListObserver = null;
            setCallBack();
        } else if (list_pg_number == -1) {
            isReset = false;
            return;
        }

        HttpMethods.getInstance().getBookList(bookListObserver, String.valueOf(list_pg_number),
                mCate, mType);
    }
    private void setRefreshListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 1 and 0 are RecyclerView's dragging and idle states, so the check runs when a
                // drag begins and when scrolling stops.
                if (newState == 1 || newState == 0) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastPosition = mLayoutManager.findLastVisibleItemPosition();
                    int viewtype = mAdapter.getItemViewType(lastPosition);
                    // View type 1 is taken as the loading row at the end of the list. When it is
                    // visible and paging is not locked, the next page is fetched. Paging is
                    // locked while that request is running, so the same page is not asked for
                    // twice.
                    if (viewtype == 1 && lockLoadingMore == false) {
                        lockLoadingMore = true;
                        sendRequest(false);
                    }
                }
            }
        });
    }

    @Subscribe
    public void pressBackIcon(OnToolbarPressed onToolbarPressed) {
        // Only the top fragment with the matching request code goes back, since every subscribed
        // fragment receives this event.
        if (this == getTopFragment() && onToolbarPressed.requestCode == 15001) {
            _mActivity.onBackPressed();
        }
    }

    /**
     * As a sticky subscriber it receives the latest count on registration. mToolbarView is created
     * only in onCreateView, after registration in onCreate, hence the null check.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void renewCount(DownloadCountEvent event){
        if(mToolbarView != null) {
            mToolbarView.setNewMessage(event.getCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onClickEvent(OnViewPressed event){
    }

}
