/*
 * Shows one comment with its replies, and lets the user post a reply, praise the comment and page
 * through the replies. newInstance puts the app id and the serialized comment in the arguments,
 * and onCreateView reads them back and wires the views. The comment object is state that the click
 * handlers share. After a reply or praise succeeds, they change its count, praise or praised flag
 * in place, and updateCount repaints from it. Those same handlers post OnToolbarPressed with code
 * 17000, which this fragment receives itself, so its reply list reloads from the first page.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.StateUpdateEvent;
import net.telretec.model.CommentListResponse;
import net.telretec.util.ThemeUtil;
import net.telretec.util.ToastUtil;
import net.telretec.views.adapter.CommentAdapter;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommentFragment extends CompatSupportFragment {
    private static final String KEY_COMMENT = "COMMENT";
    private static final String KEY_APPID = "APPID";
    private CommentListResponse commentListResponse;
    private TextView nickName, timeLb, contentLb, zanCount, responseCount, responseCountLb;
    private View sendView;
    private ImageView zanImg;
    private EditText editText;
    private CommentAdapter adapter;
    private XRecyclerView recyclerView;
    /**
     * Number of replies asked for per request; loadCommentList sends it with every page.
     */
    private int pageSize = 20;
    private String appId;

    /**
     * Replaces the adapter's rows when start is 1 or less and appends them otherwise. The request
     * asks for offset start with pageSize rows.
     */
    private void loadCommentList(int start) {
        HttpMethods.getInstanceV3().getCommentList(new Observer<List<CommentListResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<CommentListResponse> list) {
                // A null body is treated as an empty page, so the end-of-list flag below turns on
                // instead of failing on null.
                if (list == null)
                    list = new ArrayList<>();
                // A start of 1 or less comes only from onRefresh, so that spinner is closed; any
                // larger start came from onLoadMore.
                if (start <= 1) {
                    adapter.setData(list);
                    recyclerView.refreshComplete();
                } else {
                    adapter.addData(list);
                    recyclerView.loadMoreComplete();
                }
                // Loading stops only when a page comes back empty, not when it is short. With 25
                // replies, start 1 returns 20 and start 21 returns 5. Start 26 then returns none,
                // and only then is no-more set.
                recyclerView.setNoMore(list.isEmpty());
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showResponseDataError();
                // The matching spinner is closed on failure too; otherwise the list stays in its
                // loading state.
                if (start <= 1) {
                    recyclerView.refreshComplete();
                } else {
                    recyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onComplete() {

            }
        }, appId, commentListResponse.getId(), start, pageSize);
    }

    public static CommentFragment newInstance(String appId, CommentListResponse response) {
        Bundle bundle = new Bundle();
        CommentFragment fragment = new CommentFragment();

        // putSerializable needs CommentListResponse to be Serializable, and onCreateView casts it
        // back from the same key.
        bundle.putSerializable(KEY_COMMENT, response);
        bundle.putString(KEY_APPID, appId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Repaints the counters from the comment object. The reply count goes into two labels, and the
     * thumb is tinted with the accent colour when praised.
     */
    private void updateCount() {
        responseCount.setText("" + commentListResponse.getCount());
        responseCountLb.setText("" + commentListResponse.getCount());
        zanCount.setText("" + commentListResponse.getPraise());
        // Only 0 means not praised; any other value counts as praised.
        if (commentListResponse.getIs_praised() == 0)
            zanImg.setColorFilter(ContextCompat.getColor(zanImg.getContext(), R.color.colorUnPraised));
        else
            zanImg.setColorFilter(ThemeUtil.getColor(zanImg.getContext(), R.attr.colorAccent));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        commentListResponse = (CommentListResponse) getArguments().getSerializable(KEY_COMMENT);
        appId = getArguments().getString(KEY_APPID);
        final View view = inflater.inflate(R.layout.fragment_comment, container, false);
        nickName = view.findViewById(R.id.nickName);
        timeLb = view.findViewById(R.id.timeLb);
        contentLb = view.findViewById(R.id.contentLb);
        zanCount = view.findViewById(R.id.zanCount);
        zanImg = view.findViewById(R.id.zanImg);
        responseCount = view.findViewById(R.id.responseCount);
        responseCountLb = view.findViewById(R.id.responseCountLb);
        editText = view.findViewById(R.id.editText);

        nickName.setText(commentListResponse.getUname());
        timeLb.setText(commentListResponse.getCreate_at());
        contentLb.setText(commentListResponse.getComment());

        // Must run after the views above are looked up, because it writes into them.
        updateCount();
        sendView = view.findViewById(R.id.send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent when the sign-in check returns false.
                if (!Auth.getInstance().isSignedInElse(getContext()))
                    return;
                String string = editText.getText().toString();
                // Input that is only whitespace is refused, but accepted text is sent as typed,
                // untrimmed.
                if (string.trim().isEmpty()) {
                    new ToastUtil(getContext(), getString(R.string.please_enter_a_comment), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Disabled so a second tap cannot send the same reply twice. Both onNext and
                // onError enable it again.
                sendView.setEnabled(false);
                HttpMethods.getInstanceV3().addComment(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object aBoolean) {
                        editText.setText("");
                        new ToastUtil(v.getContext(), v.getContext().getString(R.string.published_successfully), Toast.LENGTH_SHORT).show();
                        // The count is bumped locally instead of being fetched again; for example,
                        // 3 becomes 4 before updateCount shows it.
                        commentListResponse.setCount(commentListResponse.getCount() + 1);
                        // reload the reply list
                        EventBus.getDefault().post(new OnToolbarPressed(17000));
                        updateCount();
                        sendView.setEnabled(true);
                        // This fragment has no subscriber for StateUpdateEvent, so code 17001 is
                        // handled elsewhere, if at all.
                        EventBus.getDefault().post(new StateUpdateEvent(17001));
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showResponseDataError(getContext());
                        // Re-enabled so the user can try again; the typed text is kept because
                        // only success clears it.
                        sendView.setEnabled(true);
                    }

                    @Override
                    public void onComplete() {

                    }
                }, appId, string, commentListResponse.getId(), commentListResponse.getAtid());
            }
        });
        view.findViewById(R.id.zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap only ever adds a praise; when the comment is already praised the tap does
                // nothing.
                if (commentListResponse.getIs_praised() == 0) {
                    if (Auth.getInstance().isSignedInElse(getContext())) {
                        HttpMethods.getInstanceV3().praiseComment(new Observer<Object>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object aBoolean) {

                                // Local state follows the successful request: the flag becomes 1
                                // and the praise count goes up by one, so 4 becomes 5.
                                commentListResponse.setIs_praised(1);
                                commentListResponse.setPraise(commentListResponse.getPraise() + 1);
                                // Reloads the reply list through this fragment's own subscriber.
                                EventBus.getDefault().post(new OnToolbarPressed(17000));
                                updateCount();
                                new ToastUtil(getContext(), getString(R.string.praised_successfully), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtil.showResponseDataError(getContext());
                            }

                            @Override
                            public void onComplete() {

                            }
                        }, appId, commentListResponse.getId());
                    }
                }
            }
        });
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new CommentAdapter(getContext());
        // Set before any rows are bound, so the adapter has the app id from the start.
        adapter.appId = appId;
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadCommentList(1);
            }

            @Override
            public void onLoadMore() {
                // Start is 1-based and follows on from the rows already shown: with 20 rows the
                // next request uses start 21.
                loadCommentList(adapter.getItemCount() + 1);
            }
        });
        recyclerView.setAdapter(adapter);
        // The first rows come from the replies embedded in the passed comment; no request is made
        // until a refresh or a load-more.
        adapter.setData(commentListResponse.getSub());

        // Registered on the first view creation and unregistered only in onDestroy, so a
        // recreated view does not register again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onCreateView, so the EventBus no longer holds this
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses the default thread mode, so the handler runs on whichever thread posted the event.
     */
    @Subscribe
    public void onIconBackPressed(OnToolbarPressed event) {
        // Only code 17000 reloads. refresh() starts the XRecyclerView refresh, whose onRefresh
        // listener calls loadCommentList(1).
        if (event.requestCode == 17000) {
            recyclerView.refresh();
        }
    }
}
