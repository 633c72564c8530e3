/*
 * Builds a category list screen entirely in code: a vertical layout holding a toolbar, a
 * games/apps selector when the type is "modscate", and a RecyclerView. onCreateView runs initView,
 * setCallBack and sendRequest in that order, so the adapters exist before the response listener
 * fills them and the listener exists before the request is sent. For "modscate", one response
 * fills a games adapter and an apps adapter, and modsSubType picks which one is shown. EventBus
 * registration spans onCreate to onDestroy and delivers toolbar back presses and sticky
 * download-count updates.
 */
package net.telretec.fragments_main;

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

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.R;
import net.telretec.event.DownloadCountEvent;
import net.telretec.event.OnToolbarPressed;
import net.telretec.listener.OnItemSelectedListener;
import net.telretec.model.CateModel;
import net.telretec.model.HomePageData;
import net.telretec.views.adapter.CategoryRvAdapter;
import net.telretec.views.view_widgets.ToolbarView;
import net.telretec.views.view_widgets.TypeSelectView;
import net.telretec.web_service.HttpMethods;
import net.telretec.web_service.subscribers.ProgressSubscriber;
import net.telretec.web_service.subscribers.SubscriberOnNextListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryFragment extends SupportFragment {

    private static final String ARGS_TYPE = "args_type";

    private LinearLayout mLayout;
    private ToolbarView mToolbarView;
    private RecyclerView mRecyclerView;

    private CategoryRvAdapter mCategoryRvAdapter;
    /**
     * Created only for "modscate", where it holds the apps list; for every other type it stays
     * null.
     */
    private CategoryRvAdapter mSecondAdapter;

    /**
     * Built once in setCallBack and reused by each sendRequest, so re-selecting a tab does not
     * create new listeners.
     */
    private SubscriberOnNextListener<CateModel> mSubscriber;

    private String mType;// 向adapter传递的典型参数，对应fragment类型

    // model层
    private CateModel mCateModel;
    /**
     * Tracks the selector tab for "modscate"; it starts at games to match the adapter first
     * attached in initView.
     */
    private String modsSubType = "games";
    private final String MODS_TYPE_APPS = "apps";
    private final String MODS_TYPE_GAMES = "games";

    public CategoryFragment() {
    }

    /**
     * The type is written both to the arguments and straight into mType, so initView can read it
     * before any state restore happens.
     */
    public static CategoryFragment newInstance(String type) {
        Bundle args = new Bundle();
        CategoryFragment fragment = new CategoryFragment();
        args.putString(ARGS_TYPE, type);
        fragment.setArguments(args);
        fragment.mType = type;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a repeated onCreate on the same instance from registering it twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // A fresh fragment keeps the type from newInstance; a restored one takes the saved value,
        // but only if it is non-empty.
        if (savedInstanceState == null) {
            // 新建Fragment，类型已由newInstance设置
        } else {
            // 被回收后恢复
            if (!TextUtils.isEmpty(savedInstanceState.getString(ARGS_TYPE)))
                mType = savedInstanceState.getString(ARGS_TYPE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the type so onCreate can restore it after the fragment is recreated.
        outState.putString(ARGS_TYPE, mType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: setCallBack's listeners call the adapters made in initView, and
        // sendRequest passes mSubscriber, which must already be set.
        initView();
        setCallBack();
        sendRequest();
        return mLayout;
    }

    private void initView() {
        mLayout = new LinearLayout(getContext());
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout.setOrientation(LinearLayout.VERTICAL);

        mToolbarView = new ToolbarView(getContext());
        mToolbarView.build(1);

        // 设置toolbar标题
        String title = "";
        // A type matching no case leaves the title as the empty string.
        switch (mType) {
            case "books":
                title = getString(R.string.bookscate);
                break;
            case "apps":
                title = getString(R.string.appscate);
                break;
            case "games":
                title = getString(R.string.gamescate);
                break;
            case "modscate":
                title = getString(R.string.popularCate);
                break;
        }
        mToolbarView.setTitle(title);
        mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
        mLayout.addView(mToolbarView);

        // Added before the RecyclerView, so the selector sits directly under the toolbar.
        if (mType.equals("modscate")) {
            initSelectView();
        }

        mRecyclerView = new RecyclerView(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        if (!mType.equals("modscate")) {
            mCategoryRvAdapter = new CategoryRvAdapter(getContext(), mType);
        } else {
            // "modscate" shows games first and keeps the apps adapter ready for the second tab.
            mCategoryRvAdapter = new CategoryRvAdapter(getContext(), "games");
            mSecondAdapter = new CategoryRvAdapter(getContext(), "apps");
        }
        mRecyclerView.setAdapter(mCategoryRvAdapter);
        mLayout.addView(mRecyclerView);
    }

    private void initSelectView() {
        TypeSelectView selectView = new TypeSelectView(getContext());
        selectView.setTypeOne(getString(R.string.games_noun));
        selectView.setTypeTwo(getString(R.string.apps_noun));
        selectView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onFirstSelected() {
                modsSubType = MODS_TYPE_GAMES;
                // When a stored response has a non-empty apps list, switching tabs only swaps the
                // adapter; otherwise it fetches again, and onNext attaches the adapter for the tab
                // now in modsSubType.
                if (mCateModel != null && mCateModel.getApps().size() > 0)
                    mRecyclerView.setAdapter(mCategoryRvAdapter);
                else
                    sendRequest();
            }

            @Override
            public void onSecondSelected() {
                // Setting the tab before a possible request lets onNext attach the apps adapter
                // when the data arrives.
                modsSubType = MODS_TYPE_APPS;
                if (mCateModel != null && mCateModel.getApps().size() > 0)
                    mRecyclerView.setAdapter(mSecondAdapter);
                else
                    sendRequest();
            }
        });
        mLayout.addView(selectView);
    }

    // 回调
    private void setCallBack() {
        if (mType.equals("modscate")) {// mods分类：游戏和应用分别填充两个adapter
            if (mSubscriber == null)
                mSubscriber = new SubscriberOnNextListener<CateModel>() {
                    @Override
                    public void onNext(CateModel cateModel) {
                        // The stored model is what the tab handlers check to skip a refetch.
                        mCateModel = cateModel;
                        mCategoryRvAdapter.setData(cateModel.getGames());
                        mSecondAdapter.setData(cateModel.getApps());
                        // Re-attaching by current tab means a reply arriving after a tab switch
                        // still shows the list the user picked.
                        switch (modsSubType) {
                            case MODS_TYPE_APPS:
                                mRecyclerView.setAdapter(mSecondAdapter);
                                break;
                            case MODS_TYPE_GAMES:
                                mRecyclerView.setAdapter(mCategoryRvAdapter);
                                break;
                        }
                    }
                };
        } else {// 其他情况下发送正常请求
            if (mSubscriber == null)
                mSubscriber = new SubscriberOnNextListener<CateModel>() {
                    @Override
                    public void onNext(CateModel cateModel) {
                        List<HomePageData.DataBean> dataList = new ArrayList<>();
                        // For a null model, or a type that matches no case, nothing reaches the
                        // adapter.
                        if (cateModel != null) {
                            switch (mType) {
                                case "books":
                                    dataList.addAll(cateModel.getBooks());
                                    break;
                                case "apps":
                                    dataList.addAll(cateModel.getApps());
                                    break;
                                case "games":
                                    dataList.addAll(cateModel.getGames());
                                    break;
                            }
                            // An empty category list leaves the adapter's earlier data in place
                            // instead of clearing it.
                            if (dataList.size() > 0)
                                mCategoryRvAdapter.setData(dataList);
                        }
                    }
                };
        }
    }

    private void sendRequest() {
        // Each call wraps the shared listener in a new ProgressSubscriber bound to the current
        // context.
        HttpMethods.getInstance().getCate(new ProgressSubscriber<>(mSubscriber, getContext()));
    }

    // 声明接受toolbar返回回调
    @Subscribe
    public void onIconBackPressed(OnToolbarPressed event) {
        // Only the fragment on top of the stack reacts, and only to this request code, so other
        // fragments still registered ignore the same event.
        if (this == getTopFragment() && event.requestCode == 15001)
            _mActivity.onBackPressed();
    }

    /**
     * Because it is sticky, the last count posted before registration is delivered at once, and
     * MAIN delivers it on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void renewCount(DownloadCountEvent eventToSend) {
        // The sticky event can arrive during register in onCreate, before initView has built the
        // toolbar, so a null toolbar is skipped.
        if (mToolbarView != null) {
            mToolbarView.setNewMessage(eventToSend.getCount());
        }
    }
}
