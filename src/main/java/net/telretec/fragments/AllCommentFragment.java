/*
 * Shows one app's comments as a paged list built with XRecyclerView. Pull-to-refresh reloads from
 * the first item and load-more asks for the next page. loadCommentList sends the start offset and
 * the page size to the comment service. Its observer replaces the adapter data on a refresh and
 * appends it otherwise, then ends the matching spinner. The app id and name come from the
 * arguments set by newInstance. A floating button opens comment writing and hides while the list
 * scrolls down.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.model.CommentListResponse;
import net.telretec.util.ToastUtil;
import net.telretec.views.adapter.AllCommentAdapter;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AllCommentFragment extends CompatSupportFragment {
    private static final String KEY_APPNAME = "APPNAME";
    private static final String KEY_APPID = "APPID";
    private TextView titleLb;
    private XRecyclerView recyclerView;
    private AllCommentAdapter adapter;
    private String appId,appName;
    /**
     * Page size that is sent with every request.
     */
    private final int pageNum=20;
    private int start=1;

    /**
     * The start parameter, not the field, is captured by the observer. A value of 1 or less is
     * treated as a refresh, and larger values as load-more.
     */
    private void loadCommentList(int start) {
        HttpMethods.getInstanceV3().getCommentList(new Observer<List<CommentListResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<CommentListResponse> response) {
                // A null response becomes an empty list, so setData, addData and the later isEmpty
                // check still work.
                if (response == null) response = new ArrayList<>();
                adapter.appId=appId;
                if (start <= 1) {
                    adapter.setData(response);
                    recyclerView.refreshComplete();
                } else {
                    adapter.addData(response);
                    recyclerView.loadMoreComplete();
                }
                //如果没有数据,则不允许加载更多
                recyclerView.setNoMore(response.isEmpty());
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showResponseDataError();
                // The spinner that is stopped matches the request type, so a failed load still
                // clears the loading state.
                if (start <= 1) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onComplete() {

            }
        }, appId, 0, start, pageNum);
    }
    public static AllCommentFragment newInstance(String id,String appName) {
        Bundle args = new Bundle();
        AllCommentFragment fragment = new AllCommentFragment();
        if (appName!=null){
            // The name is stored with putSerializable but read back with getString. This works
            // because the value is a String. If the name is null the key is absent, and the title
            // gets null.
            args.putSerializable(KEY_APPNAME, appName);
        }
        args.putString(KEY_APPID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_comment, container, false);
        // This assumes the fragment was made through newInstance. Without arguments,
        // getArguments() returns null and this line throws.
        appId = getArguments().getString(KEY_APPID);
        appName = getArguments().getString(KEY_APPNAME);
        titleLb=view.findViewById(R.id.titleLb);
        titleLb.setText(appName);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });
        FloatingActionButton floatBtn =(FloatingActionButton) view.findViewById(R.id.floatBtn);
        floatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WriteCommentFragment.startNewInstanceIfSignedIn(getContext(),appId,null);
            }
        });
        recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AllCommentAdapter(getContext());
        adapter.appId=appId;
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadCommentList(1);
            }

            @Override
            public void onLoadMore() {
                // The next start follows the loaded count. With 20 items loaded, it requests from
                // 21.
                loadCommentList(adapter.getItemCount() + 1);
            }
        });
        // The loading listener and the adapter are set before refresh() so that the first refresh
        // calls onRefresh and loads page 1.
        recyclerView.setAdapter(adapter);
        recyclerView.refresh();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 向下滚动大于0，隐藏floatBtn
                if (dy>0&&floatBtn.getVisibility() == View.VISIBLE ){
                    floatBtn.hide();
                }else if(dy<0&&floatBtn.getVisibility() !=View.VISIBLE ){
                    floatBtn.show();
                }
            }
        });
        view.findViewById(R.id.facebook_comments)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FacebookCommentFragment.startNewInstanceIfSignedIn(getContext(),appId,appName);
                }
            });
        // EventBus throws if the same subscriber registers twice, and onCreateView can run again
        // for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy, not when the view is destroyed, so the registration lasts
        // across view recreations.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onIconBackPressed(OnToolbarPressed event) {

    }
}
