/*
 * Shows web games in a three-column grid fetched from the v3 service. onCreate logs an analytics
 * event each time the fragment is created. onCreateView builds the grid, registers on EventBus and
 * starts the fetch, whose result either replaces the adapter data or shows an error toast. Toolbar
 * events trigger back navigation only while this fragment is on top, and onDestroy drops the bus
 * registration.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.model.WebGameResponse;
import net.telretec.util.AnalyticsAgent;
import net.telretec.views.adapter.WebGameRecyclerAdapter;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebGameListFragment extends CompatSupportFragment {

    private WebGameRecyclerAdapter webGameRecyclerAdapter;

    /**
     * Empty public constructor; newInstance attaches no arguments.
     */
    public WebGameListFragment(){

    }

    public static WebGameListFragment newInstance(){
        WebGameListFragment webGameListFragment = new WebGameListFragment();
        return webGameListFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webgame_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_webgame);
        webGameRecyclerAdapter = new WebGameRecyclerAdapter(getContext());
        // Three columns laid out vertically, not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(webGameRecyclerAdapter);

        // Registered on the first view creation and removed only in onDestroy; later view
        // creations keep the existing registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Starts only after the adapter is attached, because the observer writes into it; it runs
        // once per view creation, with no manual refresh.
        refreshWebGameList();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        // Logged with the application context once per fragment creation, not per view creation.
        AnalyticsAgent.onEvent(AppApplication.getContext(), "ACM_Open_H5_game");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void iconEventListener(OnToolbarPressed onToolbarPressed){
        if(this!= getTopFragment()){
            return;
        }
        if(onToolbarPressed.requestCode == 15001 ){
            hideSoftInput();
            _mActivity.onBackPressed();
        }
    }

    private void refreshWebGameList(){
        // The two integers are passed to the service as given. On error, the grid keeps whatever
        // data it already holds and a generic error toast is shown.
        HttpMethods.getInstanceV3().getWebGameList(new Observer<List<WebGameResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<WebGameResponse> webGameResponses) {
                webGameRecyclerAdapter.setData(webGameResponses);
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
}
