/*
 * Shows a paged list of books for one category, with a toggle between popular and new ordering.
 * onCreateView stacks a toolbar, a type selector and a RecyclerView vertically, creates the
 * response observer, requests the first page, and wires item clicks and scroll-to-load.
 * sendRequest and the shared observer coordinate through the page counter, the reset flag and the
 * load lock, and switching type starts again at page 1 with a new observer. Clicking an item posts
 * a StartBrotherEvent that opens BookDetailFragment, a toolbar back event pops the fragment, and a
 * sticky DownloadCountEvent updates the toolbar badge.
 */
package net.telretec.fragments;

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
import net.telretec.views.view_parts.ToolbarView;
import net.telretec.views.view_parts.TypeSelectView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookCateDetailFragment extends SupportFragment {
    private LinearLayout mLayout;
    private ToolbarView mToolbarView;
    private RecyclerView mRecyclerView;
    private TypeSelectView mTypeSelectView;

    private AppSectionViewAdapter mAdapter;

    private String mCate;
    /**
     * Starts as "top", matching the popular option shown as type one, and is sent as the last
     * argument of getBookList.
     */
    private String mType = "top";
    private final String TYPE_NEW = "new";
    private final String TYPE_POP = "top";
    /**
     * Next page to request, starting at 1. It is set to -1 once a page comes back empty, and
     * non-reset requests then stop.
     */
    private int list_pg_number = 1;
    /**
     * Tells the observer whether the next response replaces the list (true) or is appended to it.
     */
    private boolean isReset = false;
    /**
     * Set when a load-more starts and cleared by the response. This keeps repeated scroll-state
     * changes from sending duplicate requests for the same page.
     */
    private boolean lockLoadingMore = false;

    private static final String ARG_TYPE = "TYPE";
    private static final String ARG_CATE = "subcate";

    /**
     * The current response target, replaced on every reset. The identity check in onNext discards
     * pages that arrive late for a previous type.
     */
    private Observer<HomePageData.HomeList> bookListObserver;


    private void initAppList() {
        mRecyclerView = new RecyclerView(getContext());
        mAdapter = new AppSectionViewAdapter(getContext(), 1002);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mLayout.addView(mRecyclerView);

    }

    //toolbar
    private void initToolbar() {
        mToolbarView = new ToolbarView(getContext());
        mToolbarView.build(1);
        // Falls back to the title "Books" when no category was given.
        if (!TextUtils.isEmpty(mCate))
            mToolbarView.setToolbarTitle(mCate);
        else
            mToolbarView.setToolbarTitle("Books");

        if (Constant.NIGHT_MODE) {
            mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
        }
        mLayout.addView(mToolbarView);

    }

    //booktype
    private void initTypeSelectView() {
        mTypeSelectView = new TypeSelectView(getContext());
        mTypeSelectView.setTypeOne(getString(R.string.typePopular));
        mTypeSelectView.setTypeTwo(getString(R.string.typeNew));
        mTypeSelectView.setOnItemSelectedListener(new OnItemSelectedListener() {
            // Either tab unlocks loading and sends a reset request for the chosen type, replacing
            // the list from page 1.
            @Override
            public void onFirstSelected() {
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

    private void initView() {
        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initToolbar();
        initTypeSelectView();
        initAppList();

        // The observer must exist before the first sendRequest, because that request passes it to
        // HttpMethods.
        setCallBack();
        sendRequest(false);

        setOnClickEvent();
        setOnScrollLoadListener();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // mCate is overwritten only by a non-empty argument, so a value set by newInstance is kept
        // otherwise.
        if (args != null && !TextUtils.isEmpty(args.getString(ARG_CATE))) {
            mCate = args.getString(ARG_CATE);
        }

        if (!EventBus.getDefault().isRegistered(BookCateDetailFragment.this)) {
            EventBus.getDefault().register(BookCateDetailFragment.this);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        return mLayout;
    }

    public BookCateDetailFragment() {
    }

    /**
     * The category is always stored in the arguments, even when null. The field is set only for a
     * non-empty value.
     */
    public static BookCateDetailFragment newInstance(@Nullable String cate) {

        BookCateDetailFragment fragment = new BookCateDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATE, cate);
        fragment.setArguments(args);
        if (!TextUtils.isEmpty(cate))
            fragment.mCate = cate;
        return fragment;
    }


    /**
     * A reset starts at page 1 with a fresh observer. A non-reset call with page -1 returns
     * without a request. For example, after pages 1 and 2 the counter is 3; an empty page 3 sets
     * it to -1, and scroll loads do nothing until a tab is chosen.
     */
    private void sendRequest(boolean isReset) {
        this.isReset = isReset;
        if (isReset) {
            list_pg_number = 1;
            bookListObserver = null;
            setCallBack();
        } else {
            if (list_pg_number == -1) {
                this.isReset = false;
                return;
            }
        }

        HttpMethods.getInstance().getBookList(bookListObserver,
                String.valueOf(list_pg_number),
                mCate, mType);
    }

    private void setCallBack() {
        if (bookListObserver == null)
            bookListObserver = new Observer<HomePageData.HomeList>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(HomePageData.HomeList bookDataBean) {
                    // Responses delivered to an observer that a reset has replaced are ignored.
                    if (bookListObserver != this) {
                        return;
                    }
                    if (bookDataBean.getList() != null && bookDataBean.getList().size() > 0) {
                        // When appending, the loading footer is removed, the new books are added
                        // and the footer is added again, so the footer stays the last item. A
                        // reset or an empty adapter replaces the data instead.
                        if (mAdapter.getItemCount() > 0 && !isReset) {
                            mAdapter.removeLoading();
                            mAdapter.addBookData(bookDataBean.getList());
                            mAdapter.addLoading();
                        } else {
                            mAdapter.setBookData(bookDataBean.getList(), true);
                            mAdapter.addLoading();
                        }
                        list_pg_number++;
                        lockLoadingMore = false;
                    } else {
                        // An empty or null page ends paging. On a reset, the adapter takes that
                        // list, the footer is removed, and the page becomes -1 with loading
                        // locked.
                        if (isReset) {
                            mAdapter.setBookData(bookDataBean.getList(), true);
                        }
                        mAdapter.removeLoading();
                        list_pg_number = -1;
                        lockLoadingMore = true;
                    }
                    // Cleared after every accepted response, so later pages are appended.
                    isReset = false;
                }

                @Override
                public void onError(Throwable e) {
                    // After an error, loading is unlocked so that the next scroll retries the same
                    // page. A stale observer or an exhausted list stays locked.
                    if (bookListObserver == this && list_pg_number != -1) {
                        lockLoadingMore = false;
                    }
                }

                @Override
                public void onComplete() {

                }
            };
    }

    private void setOnClickEvent() {
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View clickView, Object view) {
                // Opens the detail screen for the clicked row by posting an event, using the id
                // the adapter reports for that position.
                EventBus.getDefault().post(new StartBrotherEvent(
                        BookDetailFragment.newInstance(mAdapter.getBookId(position))));
            }
        });
    }

    @Subscribe
    public void onClickEvent(OnViewPressed onViewPressed) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(BookCateDetailFragment.this)) {
            EventBus.getDefault().unregister(BookCateDetailFragment.this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Re-reads the category from the arguments with the same non-empty rule as onCreate.
        Bundle args = getArguments();
        if (args != null && !TextUtils.isEmpty(args.getString(ARG_CATE))) {
            mCate = args.getString(ARG_CATE);
        }
    }

    @Subscribe
    public void pressBackIcon(OnToolbarPressed onToolbarPressed) {
        // Only the top fragment handles requestCode 15001, so fragments underneath that receive
        // the same event stay put.
        if (this == getTopFragment() &&
                onToolbarPressed.requestCode == 15001) {
            _mActivity.onBackPressed();
        }
    }

    private void setOnScrollLoadListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == 1 || newState == 0) {
                    // only while dragging or idle; load more once the loading item is visible
                    int lastItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    if (mAdapter.getItemViewType(lastItem) == 1 && !lockLoadingMore) {
                        // The lock is taken before the request, so further scroll-state changes
                        // while the page loads do not send it again. The observer releases the
                        // lock.
                        lockLoadingMore = true;
                        sendRequest(false);
                    }
                }
            }
        });
    }


    /**
     * A sticky subscription delivers the last posted count when registering in onCreate. The null
     * check covers deliveries made before onCreateView has built the toolbar.
     */
    @Subscribe (sticky = true, threadMode = ThreadMode.MAIN)
    public void renewCount(DownloadCountEvent downloadCountEvent) {
        if (mToolbarView != null) {
            mToolbarView.setNewMessage(downloadCountEvent.getCount());
        }
    }


}
