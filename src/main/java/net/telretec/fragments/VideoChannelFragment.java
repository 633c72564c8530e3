/*
 * Shows a vertically scrolling list of videos from the video web service, with pull-to-refresh and
 * an optional toolbar. The static factories store an "includeTitle" flag in the arguments.
 * onCreateView inflates the layout and hands it to initViews, which wires up the adapter and
 * refresh listener, starts the first fetch, shows or hides the toolbar from that flag and
 * registers on the default EventBus. Each fetch result reaches refreshVideoList's observer, which
 * stops the spinner and replaces the adapter data. Toolbar events are acted on only while this
 * fragment is on top.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.model.VideoResponse;
import net.telretec.views.adapter.VideoRecyclerAdapter;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoChannelFragment extends CompatSupportFragment {

    /**
     * Created in initViews and written by every refresh callback; a recreated view gets a new
     * adapter.
     */
    private VideoRecyclerAdapter videoRecyclerAdapter;
    /**
     * Stopped by both onNext and onError of refreshVideoList, so a failed request does not leave
     * the spinner running.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Public no-argument constructor; fragments that need the toolbar flag are built through
     * newInstance.
     */
    public VideoChannelFragment(){
    }

    private void initViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_fragment_video_channel);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), RecyclerView.VERTICAL));
        // Must be assigned before refreshVideoList runs below, because its callbacks write into
        // this adapter.
        videoRecyclerAdapter = new VideoRecyclerAdapter(getContext());
        recyclerView.setAdapter(videoRecyclerAdapter);
        swipeRefreshLayout = view.findViewById(R.id.swipe_fragment_video_channel);
        // A pull gesture runs the same fetch as the initial load; the widget shows the spinner
        // itself and the observer clears it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshVideoList();
            }
        });
        // The first load runs on every view creation, without the spinner being shown.
        refreshVideoList();
        View toolbar = view.findViewById(R.id.toolbar_fragment_video_channel);
        // Missing arguments count as false. For example, newInstance() stores false and hides the
        // toolbar, while newInstance(true) shows it.
        if(getArguments()==null || !getArguments().getBoolean("includeTitle")){
            toolbar.setVisibility(View.GONE);
        }else{
            toolbar.setVisibility(View.VISIBLE);
        }
        // Registered on the first view creation and unregistered only in onDestroy; registering the
        // same subscriber twice on the default EventBus throws.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The default form builds the fragment with the toolbar hidden.
     */
    public static VideoChannelFragment newInstance(){
        return newInstance(false);
    }

    /**
     * The flag is read in two places: initViews, which sets toolbar visibility, and
     * onIconBackPressed, which decides whether to navigate back.
     */
    public static VideoChannelFragment newInstance(boolean includeTitle){
        Bundle args = new Bundle();
        args.putBoolean("includeTitle", includeTitle);
        VideoChannelFragment videoChannelFragment = new VideoChannelFragment();
        videoChannelFragment.setArguments(args);
        return videoChannelFragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_channel, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives toolbar events from the bus, and returns early unless this is the top fragment, so
     * fragments lower on the stack ignore the same event. It navigates back only when the toolbar
     * is shown and the request code is 15001. With includeTitle false, even a 15001 event is
     * ignored.
     */
    @Subscribe
    public void onIconBackPressed(OnToolbarPressed onToolbarPressed){
        if(this!= getTopFragment()){
            return;
        }
        if(getArguments()!=null && getArguments().getBoolean("includeTitle")
                && onToolbarPressed.requestCode == 15001 ){
            _mActivity.onBackPressed();
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses the adapter and refresh layout assigned in initViews, so it must be called after them.
     * The Disposable is not kept, and onComplete does nothing.
     */
    public void refreshVideoList(){
        HttpMethods.getVideoInstance().getVideoList(new Observer<List<VideoResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<VideoResponse> videoResponses) {
                // A successful result replaces the whole list with the received one.
                swipeRefreshLayout.setRefreshing(false);
                videoRecyclerAdapter.setData(videoResponses);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the list keeps its previous data; only the spinner stops.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
