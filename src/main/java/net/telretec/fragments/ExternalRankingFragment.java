/*
 * Shows a ranking list for one type: apple, google, or the default iwant. It fetches the list once
 * per view creation, showing a loading dialog until the request ends. The response also carries a
 * left count, which is kept here and passed to the adapter. Each OnVoteEvent received while that
 * count is positive lowers it by one and redraws the list.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.R;
import net.telretec.event.OnVoteEvent;
import net.telretec.model.RankResponse;
import net.telretec.util.ToastUtil;
import net.telretec.views.adapter.ExternalRankingRecyclerAdapter;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExternalRankingFragment extends CompatSupportFragment {
    /**
     * Type keys passed to newInstance; they also pick the title in onCreateView.
     */
    public static String TYPE_APPLE = "apple";
    public static String TYPE_GOOGLE = "google";
    public static String TYPE_I_WANT = "iwant";
    private static final String TAG = "ExternalRankingFragment";
    private static final String KEY_TYPE = "type";
    private ExternalRankingRecyclerAdapter adapter;
    /**
     * Used when the arguments hold no type.
     */
    private String type = TYPE_I_WANT;
    private LoadingDialog loadingDialog;
    /**
     * Last remaining count from the server, lowered locally by votes; it is 0 until the first
     * response arrives.
     */
    private int left = 0;

    private void getRank() {
        // The dialog is shown before the request, and both onNext and onError dismiss it.
        loadingDialog.show();
        HttpMethods.getInstanceV3().getRank(type, new Observer<RankResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RankResponse rankResponse) {
                loadingDialog.dismiss();
                // Kept in the field as well as the adapter, so onVoteEvent can count down without
                // asking the adapter.
                left = rankResponse.getLeft();
                adapter.setLeft(left);
                adapter.setData(rankResponse.getList());
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                ToastUtil.showResponseDataError();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public static ExternalRankingFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, type);
        ExternalRankingFragment fragment = new ExternalRankingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument getString keeps the current type when the key is missing or null.
        type = getArguments().getString(KEY_TYPE, type);
        View view = inflater.inflate(R.layout.fragment_external_ranking, container, false);

        view.findViewById(R.id.image_fragment_external_ranking_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop();
                    }
                });

        RecyclerView recycler = view.findViewById(R.id.recycler_fragment_external_ranking);
        recycler.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.VERTICAL, false));
        recycler.setAdapter(adapter = new ExternalRankingRecyclerAdapter(recycler.getContext()));
        // Must be created before getRank below, which shows it straight away.
        loadingDialog = new LoadingDialog(view.getContext());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        TextView textTitle = view.findViewById(R.id.text_fragment_external_title);
        // Only google and apple get their own title; iwant and any other type get the generic one.
        if (TYPE_GOOGLE.contentEquals(type)) {
            textTitle.setText("Google Ranking List");
        } else if (TYPE_APPLE.contentEquals(type)) {
            textTitle.setText("Apple Ranking List");
        } else {
            textTitle.setText("Ranking List");
        }

        getRank();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it touches the adapter. With left at 2, two votes bring it
     * to 0 and a third vote changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoteEvent(OnVoteEvent event) {
        if (left > 0) {
            --left;
            adapter.setLeft(left);
            adapter.notifyDataSetChanged();
        }
    }
}
