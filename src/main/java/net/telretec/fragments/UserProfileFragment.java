/*
 * Shows one user's profile, identified by a uuid passed in the arguments: avatar, gender, region
 * flag, name, a relative last-login time and a list of footprints. onCreateView reads the uuid,
 * builds the views and a non-cancelable loading dialog, then calls refreshUserInfo. That method
 * fetches the user info and passes it to onUserInfoResponse, which fills the views and the
 * adapter. A failed fetch closes the screen. EventBus registration is guarded against a repeat in
 * onCreateView and removed in onDestroy.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.model.Footprint;
import net.telretec.model.UserInfo;
import net.telretec.model.UserResult;
import net.telretec.util.StringUtil;
import net.telretec.views.adapter.FootprintRecyclerAdapter;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.widget.RoundImageView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserProfileFragment extends CompatSupportFragment {

    /**
     * The same key is used for the arguments and the saved state.
     */
    private static final String KEY_UUID = "UserProfileFragment:uuid";

    private String uuid;

    private RoundImageView avatarImageView;
    private TextView nameTextView;
    private RoundImageView genderImageView;
    private RoundImageView regionImageView;
    private TextView recentLoginTextView;

    private LoadingDialog loadingDialog;
    private FootprintRecyclerAdapter footprintRecyclerAdapter;

    /**
     * The uuid travels in the arguments so it is available when onCreateView reads them.
     */
    public static UserProfileFragment newInstance(String uuid) {
        Bundle args = new Bundle();
        UserProfileFragment fragment = new UserProfileFragment();
        args.putString(KEY_UUID, uuid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without user data the header views keep their current content, but the footprint list is
     * still replaced.
     */
    private void onUserInfoResponse(UserInfo userInfo) {
        UserResult.UserData userData = userInfo.getUser();
        if(userData!=null){
            genderImageView.loadGender(userData.getSex());
            avatarImageView.loadAvatar(userData.getAvatar_id(), userData.getSex(), userData.getAvatar());
            regionImageView.loadFlag(userData.getCountry());
            nameTextView.setText(userData.getUser_name());
            // The timestamp is multiplied by 1000 before formatting, so 90 is passed as 90000.
            recentLoginTextView.setText(StringUtil.formatTimeAgo(userData.getTimestamp()*1000));
        }

        List<Footprint> log = userInfo.getLog();
        // A null log becomes an empty Stack, which is a List, so the adapter is cleared rather
        // than given null.
        if(log==null) log = new Stack<>();

        footprintRecyclerAdapter.setData(log);
    }
    private void refreshUserInfo(){
        // The dialog is dismissed in both onNext and onError, so it closes whether or not the
        // fetch succeeds.
        loadingDialog.show();
        HttpMethods.getUserV2Instance().getUserInfo(uuid, new Observer<UserInfo>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(UserInfo userInfo) {
                loadingDialog.dismiss();
                onUserInfoResponse(userInfo);
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                // A failed fetch closes the profile instead of showing empty fields.
                pop();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Subscribe
    public void onIconBackPressed(OnToolbarPressed event){
        switch (event.requestCode){

        }
    }

    public void onBackClick(View view) {
        pop();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle!=null) uuid = bundle.getString(KEY_UUID);

        final View root = inflater.inflate(R.layout.fragment_user_profile, container, false);
        loadingDialog = new LoadingDialog(root.getContext());
        // Neither the back key nor a touch outside can dismiss the dialog while the request is
        // pending.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        genderImageView = root.findViewById(R.id.image_fragment_user_profile_gender);
        avatarImageView = root.findViewById(R.id.image_fragment_user_profile_avatar);
        regionImageView = root.findViewById(R.id.image_fragment_user_profile_region);
        nameTextView = root.findViewById(R.id.text_fragment_user_profile_name);
        recentLoginTextView = root.findViewById(R.id.text_fragment_user_profile_recent_login);
        recentLoginTextView = root.findViewById(R.id.text_fragment_user_profile_recent_login);

        root.findViewById(R.id.view_fragment_user_profile_back).setOnClickListener(this::onBackClick);

        RecyclerView footprintRecyclerView = root.findViewById(R.id.recycler_fragment_user_profile_footprint);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        footprintRecyclerView.setLayoutManager(linearLayoutManager);
        footprintRecyclerAdapter = new FootprintRecyclerAdapter(getContext());
        footprintRecyclerView.setAdapter(footprintRecyclerAdapter);

        // Runs after every view and the adapter exist, because onUserInfoResponse writes to all of
        // them.
        refreshUserInfo();

        // onCreateView can run again for the same instance while the registration lasts until
        // onDestroy, and EventBus rejects a second registration of one subscriber.
        if(!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the instance-level registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the uuid in the saved state under the same key used for the arguments.
        outState.putString(KEY_UUID, uuid);
    }
}
