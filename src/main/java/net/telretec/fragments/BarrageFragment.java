/*
 * Shows a barrage list with a header avatar that tracks the sign-in state. Buttons open other
 * screens by posting a sticky StartBrotherEvent that carries a new fragment. Search opens without
 * a check, while the request and ranking entries first pass Auth.isSignedInElse. The fragment
 * joins Auth's listeners in onCreateView and leaves them in onDestroy. onAuthStateChanged swaps
 * the avatar between the user's picture and a default image.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseUser;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.StartBrotherEvent;
import net.telretec.model.UserResult;
import net.telretec.views.adapter.BarrageRecyclerAdapter;
import net.telretec.views.widget.BarrageRecyclerView;
import net.telretec.views.widget.RoundImageView;

import org.greenrobot.eventbus.EventBus;

public class BarrageFragment extends CompatSupportFragment implements Auth.AuthStateListener {

    private static final String TAG = "BarrageFragment";

    /**
     * Assigned in onCreateView before the fragment is added as an auth listener, so auth callbacks
     * find it set.
     */
    private RoundImageView avatarImageView;

    public static BarrageFragment newInstance() {
        Bundle args = new Bundle();
        BarrageFragment fragment = new BarrageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barrage, container, false);
        avatarImageView = view.findViewById(R.id.image_fragment_barrage_avatar);
        // postSticky keeps the event in EventBus, so a subscriber that registers later still
        // receives it. Search is the only entry here without a sign-in check.
        view.findViewById(R.id.search).setOnClickListener(view1 -> EventBus.getDefault().postSticky(new StartBrotherEvent(SearchFragment.newInstance())));

        BarrageRecyclerView barrageRecyclerView = view.findViewById(R.id.barrage_fragment_barrage);
        barrageRecyclerView.setAdapter(new BarrageRecyclerAdapter());

        // Paired with removeAuthStateListeners in onDestroy, so Auth does not keep a destroyed
        // fragment.
        Auth.getInstance().addAuthStateListeners(BarrageFragment.this);

        view.findViewById(R.id.image_fragment_barrage_back).setOnClickListener(v -> pop());

        view.findViewById(R.id.layout_fragment_barrage_i_want).setOnClickListener(v -> {
            // The fragment only opens when isSignedInElse returns true. This handler passes the
            // fragment's context, while the others pass the clicked view's context.
            if (Auth.getInstance().isSignedInElse(getContext()))
            EventBus.getDefault().postSticky(new StartBrotherEvent(RequestModFragment.newInstance(null)));
        });

        // This entry and the next two open the same ranking fragment with different types.
        view.findViewById(R.id.layout_fragment_barrage_app_list).setOnClickListener(v -> {
            if (Auth.getInstance().isSignedInElse(v.getContext()))
            EventBus.getDefault().postSticky(new StartBrotherEvent(ExternalRankingFragment.newInstance(ExternalRankingFragment.TYPE_APPLE)));
        });


        view.findViewById(R.id.layout_fragment_barrage_game_list).setOnClickListener(v -> {
            if (Auth.getInstance().isSignedInElse(v.getContext()))
            EventBus.getDefault().postSticky(new StartBrotherEvent(ExternalRankingFragment.newInstance(ExternalRankingFragment.TYPE_GOOGLE)));
        });

        view.findViewById(R.id.layout_fragment_barrage_i_want_list).setOnClickListener(v -> {
            if (Auth.getInstance().isSignedInElse(v.getContext()))
                EventBus.getDefault().postSticky(new StartBrotherEvent(ExternalRankingFragment.newInstance(ExternalRankingFragment.TYPE_I_WANT)));
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // The listener is removed before super.onDestroy(), so no auth callback reaches the
        // fragment during teardown.
        Auth.getInstance().removeAuthStateListeners(BarrageFragment.this);
        super.onDestroy();
    }

    @Override
    public void onAuthStateChanged(boolean isSignedIn, UserResult.UserData userData, FirebaseUser user) {
        if (isSignedIn) {
            // When signed in, the avatar is built from Auth's avatar id and gender plus the avatar
            // from userData. This branch expects userData to be non-null.
            avatarImageView.loadAvatar(Auth.getInstance().getAvatarId(), Auth.getInstance().getGender(), userData.getAvatar());
        } else {
            // When signed out, the avatar falls back to the bundled default image.
            avatarImageView.setImageResource(R.mipmap.morentouxiang);
        }
    }

    @Override
    public void onAssetsUpdate(Auth.TokenAssets assets) {
    }
}
