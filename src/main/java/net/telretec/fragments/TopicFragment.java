/*
 * Shows one topic's apps in a swipe-back fragment built in code. onCreateView runs initViews,
 * which creates the toolbar and list, prepares mTopicObserver and then requests the topic page
 * through HttpMethods with mTopic. A response sets the toolbar title, then on an io thread drops
 * apps already installed before the list and header image reach the adapter. Tapping a row posts
 * an event to open that app's detail screen, and the toolbar's download-all button posts one event
 * per listed app.
 */
package net.telretec.fragments;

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
import android.widget.ScrollView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import net.telretec.event.OnToolbarPressed;
import net.telretec.event.OnViewPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.HomePageData;
import net.telretec.model.HttpResult;
import net.telretec.model.TopicDataModel;
import net.telretec.util.ApkScanner;
import net.telretec.views.adapter.TopicListAdapter;
import net.telretec.views.view_parts.RecommendToolbarView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TopicFragment extends SwipeBackFragment {
    private static final String ARGS_TOPIC = "ARGS_TOPIC";
    private LinearLayout mLayout;
    private RecyclerView mRecyclerView;
    private TopicListAdapter mAdapter;
    private ImageView mHeaderImage;
    private ScrollView mainContainer;
    private RecommendToolbarView mToolbarView;
    /**
     * Created once by setCallBack and handed to HttpMethods with each request.
     */
    private Observer<HttpResult<TopicDataModel>> mTopicObserver;
    /**
     * Set directly by newInstance and restored from saved state in onCreate. It is the value sent
     * with the topic request.
     */
    private String mTopic;

    public TopicFragment() {
    }

    private void initList() {
        mRecyclerView = new RecyclerView(getContext());
        mAdapter = new TopicListAdapter(getContext());
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object object) {
                // The app ID is looked up in the adapter at click time, so it reflects the
                // filtered list that setNotInstalledDataToAdapter delivered.
                EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(mAdapter.getAppId(position))));
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mLayout.addView(mRecyclerView);
    }

    private void initToolbar() {
        mToolbarView=new RecommendToolbarView(getContext());
        mToolbarView.setDownloadAllClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts one OnViewPressed per adapter item, each carrying that item's app ID. The
                // subscribers of that event decide what its other arguments select.
                for(int i = 0; i < mAdapter.getItemCount(); i++) {
                    EventBus.getDefault().post(new OnViewPressed(11007,mAdapter.getAppId(i),2));
                }
            }
        });
        mLayout.addView(mToolbarView);
    }

    private void initViews(){
        mLayout=new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The toolbar is added first so it sits above the list. setCallBack must come before
        // sendRequest, or the request would be handed a null observer.
        initToolbar();
        initList();
        setCallBack();
        sendRequest();
    }

    /**
     * Sets only the toolbar title. The header image is passed to the adapter together with the
     * list.
     */
    private void loadHeaderAndTitle(String topic) {
        if (mToolbarView != null)
            mToolbarView.setTitle(topic);
    }

    public static TopicFragment newInstance(String topic) {
        TopicFragment fragment=new TopicFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_TOPIC, topic);
        fragment.setArguments(args);
        // Also stores the topic in the arguments bundle, but only mTopic and saved state are read
        // back.
        fragment.mTopic = topic;
        return fragment;
    }

    private void sendRequest() {
        HttpMethods.getInstance().getTopicPage(mTopicObserver, mTopic);
    }

    private void setCallBack() {
        // The observer is built only when absent, so a recreated view reuses the existing one.
        if(mTopicObserver==null)
            mTopicObserver= new Observer<HttpResult<TopicDataModel>>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(HttpResult<TopicDataModel> result) {
                    // Each level is checked separately. A response without info still fills the
                    // list, and one without a list still sets the title.
                    if (result != null && result.getData() != null) {
                        if (result.getData().getInfo() != null)
                            loadHeaderAndTitle(result.getData().getInfo().getName());
                        if (result.getData().getList() != null)
                            setNotInstalledDataToAdapter(result);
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

    /**
     * Filters the response's own list in place on an io thread and emits that same list object.
     * Entries with an empty app ID are kept; entries whose app is installed are removed.
     */
    private void setNotInstalledDataToAdapter(final HttpResult<TopicDataModel> data) {
        Observable.create(new ObservableOnSubscribe<List<HomePageData.DataBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<HomePageData.DataBean>> e) throws Exception {
                Iterator<HomePageData.DataBean> iterator = data.getData().getList().
                        listIterator();
                while (iterator.hasNext()){
                    HomePageData.DataBean bean = iterator.next();
                    if(TextUtils.isEmpty(bean.getAppid()))
                        continue;
                    if (ApkScanner.ifInstalled(getContext(), bean.getAppid()))
                        iterator.remove();
                }

                e.onNext(data.getData().getList());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<HomePageData.DataBean>>() {
                    @Override
                    public void accept(List<HomePageData.DataBean> list) throws Exception {
                        // On the main thread, null entries are stripped before the adapter
                        // receives the list.
                        Iterator<HomePageData.DataBean> iterator = list.listIterator();
                        while (iterator.hasNext()) {
                            if (iterator.next() == null)
                                iterator.remove();
                        }
                        // The topic image goes to the adapter with the list, or null when the
                        // response has no info.
                        mAdapter.setData(list, data.getData().getInfo() != null
                                ? data.getData().getInfo().getImage() : null);
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the topic after recreation. On a first creation, mTopic keeps the value set by
        // newInstance.
        if (savedInstanceState != null) {
            mTopic = savedInstanceState.getString(ARGS_TOPIC);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initViews();
        return attachToSwipeBack(mLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because onCreate registers only if not already registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves mTopic so onCreate can restore the topic after the fragment is recreated.
        outState.putString(ARGS_TOPIC, mTopic);
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void pressBackIcon(OnToolbarPressed eventTag){
        // Only the fragment on top acts on toolbar code 15001, so this handler and
        // SettingFragment's cannot both handle the same press.
        if(this==getTopFragment()&&eventTag.requestCode == 15001){
            _mActivity.onBackPressed();
        }
    }
}
