/*
 * Shows one forum post with its comments in a paged XRecyclerView and lets a signed-in user add a
 * comment. Page 1 comes from loadPostDesc, which returns the post body together with the first
 * comments. Later pages come from getForumCommentList. Both paths feed onCommentResponse, which
 * either rebuilds or extends the adapter. pageNum is shared state: the load-more listener
 * increments it before a request, and failures or empty pages decrement it again. The linked app
 * icon is filled in separately by loadAppDetail, either from the post itself or from a network
 * lookup.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.model.AddForumPostResponse;
import net.telretec.model.AppDetails;
import net.telretec.model.ForumComment;
import net.telretec.model.ForumDescResponse;
import net.telretec.model.ForumPost;
import net.telretec.util.ToastUtil;
import net.telretec.views.adapter.ForumCommentRecyclerAdapter;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.widget.RoundImageView;
import net.telretec.web_service.HttpMethods;

public class ForumPostDetailFragment extends CompatSupportFragment
{
    private static final String TAG = "ForumPostDetailFragment";

    private static final String KEY_POST = TAG + ":post";
    private static final String KEY_FID = TAG + ":fid";

    /**
     * Current 1-based comment page. Page 1 means the post header plus the first comments, and any
     * higher page appends to the list.
     */
    private int pageNum = 1;
    private final int pageSize = 10;
    /**
     * Forum id sent with new comments and passed to the topic screen opened from the icon.
     */
    private String fid;
    /**
     * The post being shown. loadPostDesc replaces it with the copy from its response, so its id
     * has to survive that swap.
     */
    private ForumPost forumPost;
    private LoadingDialog loadingDialog;

    private EditText editText;
    private RoundImageView topicImageView;
    private XRecyclerView commentRecyclerView;
    private ForumCommentRecyclerAdapter postRecyclerAdapter;

    public static ForumPostDetailFragment newInstance(ForumPost post, String fid)
    {
        Bundle bundle = new Bundle();
        ForumPostDetailFragment fragment = new ForumPostDetailFragment();
        // A null post is left out of the arguments, and onCreateView then reads it back as null.
        if (post != null)
        {
            bundle.putSerializable(KEY_POST, post);
        }
        bundle.putSerializable(KEY_FID, fid);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void addComment()
    {
        // When isSignedInElse returns false, nothing is sent and the dialog is never shown.
        if (!Auth.getInstance().isSignedInElse(editText.getContext()))
        {
            return ;
        }

        String content = editText.getText().toString().trim();
        // Whitespace-only input trims to empty and is dropped without a request or dialog.
        if (content.isEmpty())
        {
            return ;
        }
        loadingDialog.show();
        HttpMethods.getForumInstance()
                .addForumPost(forumPost.getId(), fid, null, content, new Observer<AddForumPostResponse>() {
                    @Override
                    public void onSubscribe(Disposable d){}
                    @Override
                    public void onNext(AddForumPostResponse response){
                        editText.setText("");
                        // Resetting to page 1 routes loadCommentList to loadPostDesc, which
                        // replaces the whole list and closes the loading dialog through
                        // onCommentResponse. The size argument is the larger of 10 and one more
                        // than the current item count: 25 items give 26, and 4 items give 10.
                        pageNum = 1;
                        loadCommentList(true, Math.max(pageSize, postRecyclerAdapter.getItemCount() + 1));
                    }
                    @Override
                    public void onError(Throwable e){
                        // The dialog shown before the request is closed here, because no reload
                        // follows a failure.
                        loadingDialog.dismiss();
                        ToastUtil.showResponseDataError();
                    }
                    @Override
                    public void onComplete(){}
                });
    }

    private void loadAppDetail()
    {
        // A post that already carries its app details is shown without a request.
        if (forumPost.getAppDetail() != null)
        {
            onAppDetailResponse(forumPost.getAppDetail());
            return ;
        }
        // Without a non-blank app id there is nothing to look up, and the icon stays GONE.
        if (forumPost.getAppid() == null || forumPost.getAppid().trim().isEmpty())
        {
            return ;
        }
        HttpMethods.getInstance().getAppDetail(new Observer<AppDetails.DataBean>() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onNext(AppDetails.DataBean appDetail)
            {
                ForumPostDetailFragment.this.onAppDetailResponse(appDetail);
            }

            // Lookup failures are ignored, so the icon simply remains hidden.
            @Override
            public void onError(Throwable e) {}

            @Override
            public void onComplete() {}
        }, forumPost.getAppid(), "ACMarket_321");
    }

    /**
     * Loads the current page without scrolling; the initial load and both XRecyclerView listeners
     * use this.
     */
    private void loadCommentList()
    {
        loadCommentList(false);
    }

    private void loadCommentList(boolean scrollToBottom)
    {
        loadCommentList(scrollToBottom, 10);
    }

    /**
     * Page 1 always goes through loadPostDesc, so the post header is reloaded along with the first
     * comments. Pages above 1 request comments only, using the given page size.
     */
    private void loadCommentList(boolean scrollToBottom, int pageSize)
    {
        if (pageNum <= 1)
        {
            loadPostDesc(scrollToBottom);
            return ;
        }
        HttpMethods.getForumInstance().getForumCommentList(forumPost.getId(), pageNum, pageSize,
                new Observer<List<ForumComment>>() {
                    @Override
                    public void onSubscribe(Disposable d){}
                    @Override
                    public void onNext(List<ForumComment> response){
                        onCommentResponse(response, scrollToBottom);
                    }
                    @Override
                    public void onError(Throwable e)
                    {
                        ToastUtil.showResponseDataError();
                        // On failure the page number is rolled back so the next load-more retries
                        // the same page. For example, a failed page 3 leaves pageNum at 2, and the
                        // next scroll asks for 3 again.
                        if (pageNum <= 1)
                        {
                            commentRecyclerView.refreshComplete();
                        }
                        else
                        {
                            pageNum -= 1;
                            commentRecyclerView.loadMoreComplete();
                        }
                    }
                    @Override
                    public void onComplete(){}
                });
    }

    private void loadPostDesc(boolean scrollToBottom)
    {
        // Always requests page 1 with 10 comments, whatever page size the caller computed.
        HttpMethods.getForumInstance().getForumPostsDesc(forumPost.getId(), 1, 10, new Observer<ForumDescResponse>() {
            @Override
            public void onSubscribe(Disposable d) {}

            @Override
            public void onNext(ForumDescResponse forumDescResponse)
            {
                // The response's post replaces the current one only when it is present. It keeps
                // the old id so that later comment requests and replies still target the same
                // post.
                if (forumDescResponse.getDesc() != null)
                {
                    String postId = forumPost.getId();
                    forumPost = forumDescResponse.getDesc();
                    forumPost.setId(postId);
                }
                onCommentResponse(forumDescResponse.getComments(), scrollToBottom);
            }

            @Override
            public void onError(Throwable e) {
                if (loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                ToastUtil.showResponseDataError();
                if (pageNum <= 1)
                {
                    commentRecyclerView.refreshComplete();
                }
                else
                {
                    pageNum -= 1;
                    commentRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onComplete() {}
        });
    }

    /**
     * Shows the app icon only when app info exists. A click calls
     * TopicDetailFragment.startIfNotExists with the app's id, forum id, icon and name, and calls
     * popTo for TopicDetailFragment when that returns false.
     */
    private void onAppDetailResponse(final AppDetails.DataBean appDetail)
    {
        if (appDetail.getAppinfo() == null)
        {
            return ;
        }
        topicImageView.load(appDetail.getAppinfo().getIcon());
        topicImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TopicDetailFragment.startIfNotExists(appDetail.getAppinfo().getAppid(), fid, appDetail.getAppinfo().getIcon(), appDetail.getAppinfo().getName()))
                        {
                            popTo(TopicDetailFragment.class, false);
                        }
                    }
                });
        topicImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Shared handler for both page paths. On page 1 it rebuilds the adapter with the post as the
     * first item, followed by the comments. On later pages it appends only the comments. A null
     * response is treated as an empty page.
     */
    private void onCommentResponse(List<ForumComment> response, boolean scrollToBottom)
    {
        if (loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        if (response == null)
        {
            response = new ArrayList<>();
        }

        Stack<ForumCommentRecyclerAdapter.Item> items = new Stack<>();
        if (pageNum <= 1)
        {
            items.add(new ForumCommentRecyclerAdapter.Item(forumPost));
        }
        for (int i = 0; i < response.size(); ++i)
        {
            items.add(new ForumCommentRecyclerAdapter.Item(response.get(i)));
        }
        if (pageNum <= 1)
        {
            postRecyclerAdapter.setData(items);
            commentRecyclerView.refreshComplete();
        }
        else
        {
            // An empty later page adds nothing and undoes the increment from onLoadMore, so
            // pageNum keeps pointing at the last page that had data.
            if (items.isEmpty())
            {
                pageNum -= 1;
            }
            else
            {
                postRecyclerAdapter.addData(items);
            }
            commentRecyclerView.loadMoreComplete();
        }
        if (scrollToBottom)
        {
            // The scroll is posted so it runs after the adapter change is laid out. It happens
            // only when there is more than the post item.
            commentRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (postRecyclerAdapter.getItemCount() > 1)
                    {
                        commentRecyclerView.scrollToPosition(2);
                    }
                }
            });
        }
        // An empty response on any page turns off further load-more.
        commentRecyclerView.setNoMore(response.isEmpty());
    }


    public void onBackClick(View view)
    {
        pop();
    }

    public void onSendClick(View view)
    {
        addComment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A missing or wrongly typed argument is printed and leaves fid or forumPost null.
        if (getArguments() != null)
        {
            try
            {
                fid = getArguments().getString(KEY_FID);
                forumPost = (ForumPost) getArguments().getSerializable(KEY_POST);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        View view = inflater.inflate(R.layout.fragment_forum_post_detail, container, false);
        // The user can't dismiss the dialog; only the response handlers close it.
        loadingDialog = new LoadingDialog(view.getContext());
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        view.findViewById(R.id.image_fragment_forum_post_detail_back).setOnClickListener(this::onBackClick);
        view.findViewById(R.id.image_fragment_forum_post_detail_send).setOnClickListener(this::onSendClick);

        editText = view.findViewById(R.id.edit_fragment_forum_post_detail_comment);

        topicImageView = view.findViewById(R.id.image_fragment_forum_post_detail_icon);
        topicImageView.setVisibility(View.GONE);

        commentRecyclerView = view.findViewById(R.id.recycler_fragment_forum_post_detail);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRecyclerView.setLayoutManager(manager);

        commentRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener()
        {
            @Override
            public void onRefresh()
            {
                pageNum = 1;
                loadCommentList();
            }
            @Override
            public void onLoadMore()
            {
                pageNum += 1;
                loadCommentList();
            }
        });

        commentRecyclerView.setAdapter(postRecyclerAdapter = new ForumCommentRecyclerAdapter());
        // Pull-to-refresh is off, so page 1 is reloaded only by the initial load and after a
        // comment is posted.
        commentRecyclerView.setPullRefreshEnabled(false);

        // Both loads dereference forumPost, so the fragment needs a post in its arguments.
        loadCommentList();
        loadAppDetail();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the possibly refreshed post and the forum id under the same keys newInstance
        // uses.
        if (forumPost != null)
        {
            outState.putSerializable(KEY_POST, forumPost);
        }
        outState.putString(KEY_FID, fid);
    }
}
