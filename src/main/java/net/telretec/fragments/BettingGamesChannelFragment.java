/*
 * Shows a betting channel with a task list, a room list with notifications, and wallet balances.
 * initViews builds the adapters and starts refreshRoomList. When rooms arrive,
 * refreshNotificationList runs and its data goes into the same room adapter. A failed room load
 * sets errorOnRefreshRoomList, so the next onResume retries the rooms; otherwise onResume only
 * refreshes notifications. The tasks load when Auth reports a signed-in user, and signing out pops
 * the fragment. Balances arrive through onAssetsUpdate. Toolbar events are handled only by the top
 * instance created with includeTitle.
 */
package net.telretec.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cytevia.cttapi.MCAddPtbMoneyActivity;
import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.OnToolbarPressed;
import net.telretec.model.BettingNotificationResponse;
import net.telretec.model.TaskConfigResponse;
import net.telretec.model.UserResult;
import net.telretec.model.WebGameResponse;
import net.telretec.util.ToastUtil;
import net.telretec.views.adapter.BettingRoomListAdapter;
import net.telretec.views.adapter.TaskListAdapter;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BettingGamesChannelFragment extends CompatSupportFragment implements Auth.AuthStateListener {

    private ListView roomListView;
    private TaskListAdapter taskListAdapter;
    private BettingRoomListAdapter roomListAdapter;
    private TextView tokenBalanceTextView;
    private TextView platformCoinTextView;
    /**
     * Set by a failed room request and cleared when each room request starts. onResume reads it to
     * choose between retrying the rooms and refreshing the notifications.
     */
    private boolean errorOnRefreshRoomList;

    private void initViews(View rootView) {
        ListView taskListView = rootView.findViewById(R.id.list_fragment_betting_channel_task);
        taskListAdapter = new TaskListAdapter(rootView.getContext());
        taskListView.setAdapter(taskListAdapter);

        roomListView = rootView.findViewById(R.id.list_fragment_betting_channel_room);
        roomListAdapter = new BettingRoomListAdapter(rootView.getContext());
        roomListView.setAdapter(roomListAdapter);

        tokenBalanceTextView = rootView.findViewById(R.id.text_fragment_betting_channel_token_balance);
        platformCoinTextView = rootView.findViewById(R.id.text_fragment_betting_channel_platform_coin_balance);

        // Recharge needs a signed-in user and an attached activity. When getActivity() returns
        // null, nothing starts.
        rootView.findViewById(R.id.text_fragment_betting_channel_recharge).setOnClickListener(view -> {
            if (Auth.getInstance().isSignedInElse(getContext())) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.startActivity(new Intent(getActivity(), MCAddPtbMoneyActivity.class));
            }
        }});

        rootView.findViewById(R.id.text_fragment_betting_channel_exchange).setOnClickListener(view -> {
            // Shows a disabled-function toast using the application context, but only while the
            // fragment is attached.
            if (getContext() != null) new ToastUtil(AppApplication.getContext(), getString(R.string.function_disabled), Toast.LENGTH_SHORT).show();
        });


        // The first room load starts here, before the fragment registers with Auth or EventBus.
        refreshRoomList();
    }

    public static BettingGamesChannelFragment newInstance() {
        return newInstance(false);
    }

    /**
     * includeTitle is stored in the arguments, and onIconBackPressed reads it to decide whether
     * this instance handles toolbar events.
     */
    public static BettingGamesChannelFragment newInstance(boolean includeTitle) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("includeTitle", includeTitle);
        BettingGamesChannelFragment fragment = new BettingGamesChannelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void refreshNotificationList() {
        Observer<List<BettingNotificationResponse>> observer = new Observer<List<BettingNotificationResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<BettingNotificationResponse> value) {
                // Notifications go into the room adapter, next to the room data set by
                // refreshRoomList.
                roomListAdapter.setNotificationsData(value);
            }

            @Override
            public void onError(Throwable e) {
                // getContext() is null once the fragment is detached, so the application context
                // is used in case an error arrives late.
                Toast.makeText(AppApplication.getContext(), AppApplication.getContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        };
        HttpMethods.getInstanceV3().getBettingNotificationList(observer);
    }

    private void refreshRoomList() {
        // Cleared before the request, so the flag stays false while a request is in flight and
        // only an error sets it again.
        errorOnRefreshRoomList = false;
        Observer<List<WebGameResponse>> observer = new Observer<List<WebGameResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<WebGameResponse> value) {
                roomListAdapter.setData(value);
                // Notifications are requested only after the room data is set, so they always
                // follow a successful room load.
                refreshNotificationList();
            }

            @Override
            public void onError(Throwable e) {
                // No toast is shown. The failure is only recorded, and the next onResume retries
                // it.
                errorOnRefreshRoomList = true;
            }

            @Override
            public void onComplete() {

            }
        };
        HttpMethods.getInstanceV3().getBettingGameList(observer, 0, 999); //一次性加载所有
    }

    private void refreshTaskList() {
        Observer<List<TaskConfigResponse>> observer = new Observer<List<TaskConfigResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<TaskConfigResponse> value) {
                taskListAdapter.setData(value);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(AppApplication.getContext(), AppApplication.getContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        };
        // Tasks come from the user service instance, not from the V3 instance used for rooms and
        // notifications.
        HttpMethods.getUserV2Instance().getTaskConfig(observer);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_betting_games_channel, container, false);

        initViews(rootView);

        // Views were set up in initViews before this registration, so onAssetsUpdate and
        // onAuthStateChanged can use them.
        Auth.getInstance().addAuthStateListeners(BettingGamesChannelFragment.this);

        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both registrations from onCreateView are undone here.
        EventBus.getDefault().unregister(this);
        Auth.getInstance().removeAuthStateListeners(BettingGamesChannelFragment.this);
    }

    @Subscribe
    public void onIconBackPressed(OnToolbarPressed event) {
        // Only the fragment that getTopFragment reports as top reacts, so covered instances ignore
        // toolbar presses.
        if (this == getTopFragment()) {
            if (getArguments() != null && getArguments().getBoolean("includeTitle")) { //只有最外层的 BettingGamesChannelFragment 响应 EventBus 事件
                // 15001 hands control to the activity's back handling, and 17001 reloads the
                // balance and tasks. Any other code is ignored.
                switch (event.requestCode) {
                    case 15001:
                        _mActivity.onBackPressed();
                        break;

                    case 17001:
                        Auth.getInstance().refreshWalletBalance(); //刷新钱包余额
                        refreshTaskList(); //重新获取任务列表
                        break;
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (errorOnRefreshRoomList) {
            refreshRoomList();
        } else {
            refreshNotificationList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAuthStateChanged(boolean isSignedIn, UserResult.UserData userData, FirebaseUser user) {
        // Signing out removes this screen from the stack, because its tasks and balances need a
        // signed-in user.
        if (isSignedIn) {
            refreshTaskList();
        } else {
            pop();
        }
    }

    @Override
    public void onAssetsUpdate(Auth.TokenAssets assets) {
        // The balances arrive as ready-made strings from TokenAssets. The platform coin uses its
        // two-decimal form.
        tokenBalanceTextView.setText(assets.getTokenBalanceString());
        platformCoinTextView.setText(assets.getPlatformCoinBalance2fString());
    }
}
