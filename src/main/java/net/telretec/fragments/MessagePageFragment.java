/*
 * Shows a page with an avatar and a vertical list of forum posts. onCreateView inflates the
 * layout, makes an avatar tap post an OnToolbarPressed with code 15007, registers this fragment as
 * an Auth state listener and attaches a ForumPostRecyclerAdapter. Auth state changes reload the
 * avatar; the listener is removed in onDestroy.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseUser;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.OnToolbarPressed;
import net.telretec.model.UserResult;
import net.telretec.views.adapter.ForumPostRecyclerAdapter;
import net.telretec.views.widget.RoundImageView;

import org.greenrobot.eventbus.EventBus;

public class MessagePageFragment extends CompatSupportFragment implements Auth.AuthStateListener {
    private static final String TAG = "MessagePageFragment";

    private RecyclerView topicRecyclerView;
    private RoundImageView avatarImageView;

    private ForumPostRecyclerAdapter messageRecyclerAdapter;
    private ForumPostRecyclerAdapter postRecyclerAdapter;

    public MessagePageFragment() {
    }

    public static MessagePageFragment newInstance() {
        Bundle args = new Bundle();

        MessagePageFragment fragment = new MessagePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_page, container, false);
        avatarImageView = view.findViewById(R.id.image_fragment_message_avatar);
        avatarImageView.setOnClickListener(v -> {
            EventBus.getDefault().post(new OnToolbarPressed(15007));
        });
        // Registered only after avatarImageView is assigned, because onAuthStateChanged uses it.
        Auth.getInstance().addAuthStateListeners(this);
        topicRecyclerView = view.findViewById(R.id.recycler_fragment_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        topicRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL);
        // Items are separated by a transparent divider drawable.
        decoration.setDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.divider_vertical6dp_transparent));
        topicRecyclerView.addItemDecoration(decoration);

        // The adapter is kept in messageRecyclerAdapter as well as set on the list.
        topicRecyclerView.setAdapter((messageRecyclerAdapter = new ForumPostRecyclerAdapter()));
        return view;
    }

    /**
     * The avatar is rebuilt from Auth's avatar id and gender plus userData's avatar; userData is
     * dereferenced, so callers must pass it non-null.
     */
    @Override
    public void onAuthStateChanged(boolean isSignedIn, UserResult.UserData userData, FirebaseUser currentUser) {
        //refresh avatar
        avatarImageView.loadAvatar(Auth.getInstance().getAvatarId(), Auth.getInstance().getGender(), userData.getAvatar());
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so Auth stops calling back into this destroyed fragment.
        Auth.getInstance().removeAuthStateListeners(this);
        super.onDestroy();
    }

    /**
     * Asset updates are received but not acted on.
     */
    @Override
    public void onAssetsUpdate(Auth.TokenAssets assets) {

    }
}
