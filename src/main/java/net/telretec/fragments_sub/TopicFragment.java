/*
 * Shows one topic: a toolbar titled with the topic, a header image, and a vertical list of apps,
 * all built in code when the view is created. Building the view also sends the topic request,
 * whose observer fills the header, title and list when the reply arrives. Tapping an app posts an
 * EventBus event carrying an AppDetailFragment for that app. The fragment also listens on EventBus
 * for toolbar back presses to close itself, registering in onCreate and unregistering in
 * onDestroy.
 */
package net.telretec.fragments_sub;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.HttpResult;
import net.telretec.model.TopicDataModel;
import net.telretec.util.Constant;
import net.telretec.util.UrlUtil;
import net.telretec.views.adapter.AppSectionViewAdapter;
import net.telretec.views.view_widgets.ToolbarView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicFragment extends SwipeBackFragment {

    private static final String ARGS_TOPIC = "ARGS_TOPIC";

    private String mTopic;
    private LinearLayout mLayout;
    private ToolbarView mToolbarView;
    private RecyclerView mRecyclerView;
    private AppSectionViewAdapter mAdapter;
    /**
     * Created once by setCallBack and reused; it must exist before sendRequest passes it to
     * HttpMethods.
     */
    private Observer<HttpResult<TopicDataModel>> mTopicObserver;
    private ImageView mHeaderImage;

    /**
     * 进入该界面
     *
     * @param topic 专题标题
     */
    public static TopicFragment newInstance(String topic) {
        TopicFragment fragment = new TopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_TOPIC, topic);
        fragment.setArguments(bundle);
        // Set directly for the first creation; after recreation onCreate reads it from the saved
        // bundle instead.
        fragment.mTopic = topic;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved value replaces mTopic even when it is null.
            mTopic = savedInstanceState.getString(ARGS_TOPIC);
        }
        // EventBus throws when the same object is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARGS_TOPIC, mTopic);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; until here pressBackIcon keeps receiving
        // events, even while the view is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initViews();
        // attachToSwipeBack wraps the layout so the page can also be closed by swiping.
        return attachToSwipeBack(mLayout);
    }

    private void initViews() {
        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(params);

        // Order matters: views are added to the vertical layout top to bottom, and setCallBack
        // must run before sendRequest so the request gets a non-null observer. A new request is
        // sent each time the view is built.
        initToolbar();
        initHeaderImage();
        initList();
        setCallBack();
        sendRequest();
    }

    private void initToolbar() {
        mToolbarView = new ToolbarView(getContext());
        mToolbarView.build(6);
        // A null or empty topic becomes an empty title; loadHeaderAndTitle may later set the name
        // from the reply.
        if (!TextUtils.isEmpty(mTopic)) {
            mToolbarView.setToolbarTitle(mTopic);
        } else {
            mToolbarView.setToolbarTitle("");
        }
        mToolbarView.setBackgroundColor(0xffffffff);
        mLayout.addView(mToolbarView);
    }

    private void initHeaderImage() {
        mHeaderImage = new ImageView(getContext());
        // The height is half the screen width, so the header is twice as wide as high; with a
        // SCREEN_WIDTH of 1080 it is 1080 / 2 = 540.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Constant.SCREEN_WIDTH / 2);
        mHeaderImage.setLayoutParams(params);
        mLayout.addView(mHeaderImage);
    }

    private void initList() {
        mRecyclerView = new RecyclerView(getContext());
        mAdapter = new AppSectionViewAdapter(getContext(), 1002);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View item, Object data) {
                // The adapter turns the position into an app id; the detail fragment is started by
                // whoever handles StartBrotherEvent, not here.
                EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(mAdapter.getAppId(position))));
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mLayout.addView(mRecyclerView);
    }

    private void setCallBack() {
        if (null == mTopicObserver) {
            mTopicObserver = new Observer<HttpResult<TopicDataModel>>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull HttpResult<TopicDataModel> result) {

                    // Each part is checked on its own: a reply with info but no list still sets
                    // the header and title, and one with a list but no info still fills the list.
                    if (null != result && null != result.getData()) {
                        if (null != result.getData().getInfo()) {
                            loadHeaderAndTitle(result.getData().getInfo().getName(), result.getData().getInfo().getImage());
                        }

                        if (null != result.getData().getList()) {
                            mAdapter.setData(result.getData().getList());
                        }
                    }
                }

                // Errors are ignored, so a failed request leaves the header empty and the list
                // unchanged.
                @Override
                public void onError(@NonNull Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };
        }
    }

    private void sendRequest() {
        HttpMethods.getInstance().getTopicPage(mTopicObserver, mTopic);
    }

    private void loadHeaderAndTitle(String name, String headerImage) {
        // Glide gets the application context, so the load is not tied to this fragment's
        // lifecycle; the placeholder shows while the image loads.
        Glide.with(AppApplication.getContext()).load(UrlUtil.getGlideUrl(headerImage))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.icon_load_onfail)).into(mHeaderImage);
        if (null != mToolbarView) {
            mToolbarView.setTitle(name);
        }
    }

    @Subscribe
    public void pressBackIcon(OnToolbarPressed event) {
        // Every registered fragment receives the event, so only the topmost one with the matching
        // request code reacts; a TopicFragment lower in the stack ignores it.
        if (this == getTopFragment() && event.requestCode == 15001) {
            _mActivity.onBackPressed();
        }
    }
}
