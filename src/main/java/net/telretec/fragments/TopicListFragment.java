/*
 * Shows a searchable four-column grid of forums, fetched 48 at a time from the forum list service.
 * The initial refresh, pull-to-refresh and each change to the trimmed search text all reset the
 * offset to zero and reload, which replaces the grid. Scrolling to the end sets the offset to the
 * adapter's item count and appends. The fields key and start are shared with the response
 * callback. It drops responses whose key is no longer current, and it reads start to choose
 * between replacing and appending and to pick the matching completion call.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.model.Forum;
import net.telretec.model.ForumListResponse;
import net.telretec.util.ToastUtil;
import net.telretec.views.adapter.TopicRecyclerAdapter;
import net.telretec.web_service.HttpMethods;

public class TopicListFragment extends CompatSupportFragment {

    private static final String TAG = "TopicListFragment";

    private EditText searchEditText;
    private XRecyclerView topicRecyclerView;

    private TopicRecyclerAdapter topicRecyclerAdapter;

    /**
     * Trimmed search text sent with every request; it starts empty, so the first load sends an
     * empty key.
     */
    private String key = "";
    /**
     * Offset of the first forum requested. Zero or less means the response replaces the grid
     * instead of being appended.
     */
    private int start = 0;
    /**
     * Page size per request; with four columns a full page fills 12 rows.
     */
    private final int limit = 48;

    private void loadTopicList(){
        // Captures the key at request time so onNext can compare it with the key at response time.
        // For example, typing "ab" then "abc" sends two requests, and the "ab" response is dropped
        // because "ab" no longer matches "abc".
        final String _key = key;
        HttpMethods.getInstanceV3().getForumList(start, limit, key, true, new Observer<ForumListResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ForumListResponse forumListResponse) {
                // ignore responses for a search key that is no longer current
                if(_key==null || !_key.contentEquals(key)) return;
                // A null list becomes an empty one, so the adapter always receives a list. On a
                // refresh this clears the grid.
                List<Forum> list = forumListResponse.getList()!=null?forumListResponse.getList():new ArrayList<>();
                // start is read when the response arrives, not when the request was sent.
                if(start<=0){
                    topicRecyclerAdapter.setData(list);
                    topicRecyclerView.refreshComplete();
                }else{
                    topicRecyclerAdapter.addData(list);
                    topicRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
                // The spinner is ended on error as well, so the list does not stay in its
                // refreshing or loading-more state.
                ToastUtil.showResponseDataError();
                if(start<=0){
                    topicRecyclerView.refreshComplete();
                }else{
                    topicRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onComplete() {

            }
        });

    }


    public static TopicListFragment newInstance() {
        Bundle args = new Bundle();
        TopicListFragment fragment = new TopicListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onBackClick(View view) {
        pop();
    }

    public void onClearClick(View view) {
        searchEditText.setText("");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_topic_list, container, false);
        root.findViewById(R.id.image_fragment_topic_list_back).setOnClickListener(this::onBackClick);
        searchEditText = root.findViewById(R.id.edit_fragment_topic_list_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = searchEditText.getText().toString().trim();
                // The watcher fires on every edit, so trimmed text equal to the current key is
                // ignored. For example, "foo" becoming "foo " trims back to "foo" and sends no
                // request.
                if(key.contentEquals(text)) return;
                key = text;
                // Resetting the offset makes the new search replace the grid rather than append to
                // the old results.
                TopicListFragment.this.start = 0;
                loadTopicList();
            }
        });
        root.findViewById(R.id.image_fragment_topic_list_edit).setOnClickListener(this::onClearClick);
        topicRecyclerView = root.findViewById(R.id.recycler_fragment_topic_list);
        // Four columns, scrolling vertically.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL,false);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        topicRecyclerView.setLayoutManager(linearLayoutManager);
        topicRecyclerView.setAdapter(topicRecyclerAdapter = new TopicRecyclerAdapter());
        topicRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                TopicListFragment.this.start = 0;
                loadTopicList();
            }

            @Override
            public void onLoadMore() {
                // The next offset is the number of items already shown. After one full page of 48,
                // the next request asks from offset 48.
                TopicListFragment.this.start = topicRecyclerAdapter.getItemCount();
                loadTopicList();
            }
        });
        // The loading listener must be set before this call so the initial refresh reaches
        // onRefresh.
        topicRecyclerView.refresh();
        return root;
    }
}
