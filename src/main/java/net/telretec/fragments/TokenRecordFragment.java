/*
 * Shows the user's token balance and a list of balance change records. onCreateView builds the
 * list and registers with Auth and EventBus, and onDestroy removes both. The record list is
 * fetched from the server only when onAssetsUpdate sees a balance that differs from the last one
 * shown and the user is signed in. A signed-out state pops the fragment. A toolbar event with
 * request code 15001 triggers a back press, but only while this fragment is on top.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseUser;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.OnToolbarPressed;
import net.telretec.model.UserBalanceChangeLogResponse;
import net.telretec.model.UserResult;
import net.telretec.views.adapter.TokenRecordRecyclerAdapter;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TokenRecordFragment extends CompatSupportFragment implements Auth.AuthStateListener {

    private TextView tokenBalanceTextView;
    private TokenRecordRecyclerAdapter tokenRecordAdapter;
    /**
     * Last balance written to the header. onAssetsUpdate compares against it to skip reloading the
     * list when nothing changed.
     */
    private String _lastBalance = "";

    public TokenRecordFragment() {

    }


    private void initViews(View view) {
        tokenBalanceTextView = view.findViewById(R.id.text_token_record_balance);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_token_record);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        tokenRecordAdapter = new TokenRecordRecyclerAdapter(getContext());
        recyclerView.setAdapter(tokenRecordAdapter);
    }

    public static TokenRecordFragment newInstance() {
        Bundle args = new Bundle();
        TokenRecordFragment fragment = new TokenRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshRecordList() {
        // The Disposable is not kept, so this request is not cancelled when the view is destroyed.
        // The last two arguments are fixed at 0 and 999.
        HttpMethods.getUserV2Instance().getUserBalanceChangeLog(new Observer<List<UserBalanceChangeLogResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<UserBalanceChangeLogResponse> userBalanceChangeLogResponses) {
                // Replaces the adapter's list with the full response.
                tokenRecordAdapter.setData(userBalanceChangeLogResponses);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(AppApplication.getContext(), AppApplication.getContext().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        }, 0, 999);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_token_record, container, false);
        initViews(view);
        Auth.getInstance().addAuthStateListeners(this);

        // Unregistering only happens in onDestroy, so a view recreated on the same instance would
        // register twice. EventBus throws on a second registration of the same subscriber, and
        // this check avoids it.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onAssetsUpdate(Auth.TokenAssets assets) {
        String tokenBalance = assets.getTokenBalanceString();

        // Reload the record list only when the balance has changed.
        if (_lastBalance == null || (!_lastBalance.equals(tokenBalance))) {
            _lastBalance = tokenBalance;
            tokenBalanceTextView.setText(tokenBalance);

            if (Auth.getInstance().isSignedIn()) {
                refreshRecordList();
            }
        }
    }

    @Override
    public void onAuthStateChanged(boolean isSignedIn, UserResult.UserData userData, FirebaseUser currentUser) {
        // Only sign-out is handled here; a signed-in state leaves the screen unchanged.
        if (!isSignedIn) pop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
        Auth.getInstance().removeAuthStateListeners(this);
    }

    @Subscribe
    public void onIconBackPressed (OnToolbarPressed e) {
        // The top-fragment check keeps this screen from reacting while another fragment is stacked
        // above it.
        if (e.requestCode == 15001 && getTopFragment() == this) {
            _mActivity.onBackPressed();
        }
    }

}
