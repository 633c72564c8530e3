/*
 * Shows live rooms in two ways: a RecyclerView filled by BigoLiveSDK.getHotRoomInfo with
 * pull-to-refresh, and an SDK RoomListFragment embedded as a child in the container R.id.asd. The
 * "includeTitle" argument decides whether the toolbar is visible. It also decides whether an
 * OnToolbarPressed event with request code 15001 triggers a back press through EventBus.
 * setUserVisibleHint stores the latest visibility and forwards it to the child. initViews then
 * applies the stored value, so a child added after the hint still receives it.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.views.adapter.LiveRoomRecyclerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import sg.bigo.live.sdk.BigoLiveSDK;
import sg.bigo.live.sdk.LiveSdkRoomInfo;
import sg.bigo.live.sdk.SDKRoomInfoCallback;
import sg.bigo.livesdk.room.liveroomlist.RoomListFragment;

public class LiveRoomListFragment extends CompatSupportFragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LiveRoomRecyclerAdapter liveRoomRecyclerAdapter;
    /**
     * Holds the latest hint even when it arrives before the views exist; initViews applies it to
     * the child.
     */
    private boolean visibleToUser;
    /**
     * Null until initViews runs; setUserVisibleHint checks it before forwarding.
     */
    private RoomListFragment roomListFragment;

    public LiveRoomListFragment(){

    }
    /**
     * Must run after inflation. It sets up the list and starts the first load, shows or hides the
     * toolbar, registers with EventBus, then attaches the child room list.
     */
    private void initViews(View view){
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_fragment_live_room_channel);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL,false));
        recyclerView.addItemDecoration(new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));
        liveRoomRecyclerAdapter = new LiveRoomRecyclerAdapter(getContext());
        recyclerView.setAdapter(liveRoomRecyclerAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_fragment_live_room_channel);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshVideoList();
            }
        });
        // Loads once as soon as the view is built, without waiting for a pull.
        refreshVideoList();

        // A missing Bundle or a false flag both hide the toolbar.
        view.findViewById(R.id.toolbar_fragment_live_room_channel).setVisibility(getArguments()!=null && getArguments().getBoolean("includeTitle")?View.VISIBLE:View.GONE);

        // EventBus throws when the same subscriber registers twice, and this runs on every view
        // creation.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        roomListFragment = new RoomListFragment();
        FragmentManager fm = getChildFragmentManager();
        // After recreation, the child manager may already hold a room list in the container. It is
        // reused so a second one is not stacked on top, and the new instance created above is
        // discarded.
        if (fm.findFragmentById(R.id.asd) instanceof RoomListFragment) {
            roomListFragment = (RoomListFragment) fm.findFragmentById(R.id.asd);
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (!roomListFragment.isAdded()) {
            ft.add(R.id.asd, roomListFragment);
        }
        // commit throws IllegalStateException once state has been saved; the fallback commits
        // anyway, and if that also fails the child is simply not attached.
        try{
            ft.commit();
        }catch (Exception a){
            try{
                ft.commitAllowingStateLoss();
            }catch (Exception b){

            }

        }

        roomListFragment.setUserVisibleHint(visibleToUser);
    }

    public static LiveRoomListFragment newInstance(){
        // Defaults to no toolbar and no back handling.
        return newInstance(false);
    }

    public static LiveRoomListFragment newInstance(boolean includeTitle){
        Bundle args = new Bundle();
        args.putBoolean("includeTitle", includeTitle);
        LiveRoomListFragment liveRoomListFragment = new LiveRoomListFragment();
        liveRoomListFragment.setArguments(args);
        return liveRoomListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_live_room_list, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);//退出这个页面后记得反注册
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onIconBackPressed(OnToolbarPressed onToolbarPressed){
        // Acts only when getTopFragment() returns this fragment, the toolbar was requested and the
        // code is 15001; any other request code is ignored here.
        if(this == getTopFragment() && getArguments() != null && getArguments().getBoolean("includeTitle") && onToolbarPressed.requestCode == 15001){
            _mActivity.onBackPressed();
        }
    }



    public void refreshVideoList(){
        // Each result logs the room count and each room's title and cover, replaces the adapter's
        // whole list, and stops the refresh spinner. Both the first load and pull-to-refresh end
        // up here.
        BigoLiveSDK.getHotRoomInfo(new SDKRoomInfoCallback() {
            @Override
            public void getRoomInfoList(List<LiveSdkRoomInfo> roomList, boolean isFree, int isDownload) {
                Log.e("getRoomInfoList:","SIZE = " + roomList.size() );
                for(int i = 0; i < roomList.size();i++){
                    LiveSdkRoomInfo info = roomList.get(i);
                    Log.e("getRoomInfoList:",info.getRoomTitle() + " :  " +info.getRoomCover() );
                }


                swipeRefreshLayout.setRefreshing(false);
                liveRoomRecyclerAdapter.setData(roomList);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.visibleToUser = isVisibleToUser;
        // Forwards only once the child is attached; before that, the stored visibleToUser is
        // applied in initViews.
        if(roomListFragment!=null && roomListFragment.isAdded()){
            Log.e("LiveRoomListFragment", "call roomListFragment.setUserVisibleHint("+isVisibleToUser+");");
            roomListFragment.setUserVisibleHint(isVisibleToUser);
        }

    }
}
