/*
 * Builds a page with a horizontal strip of up to 20 forums and, below it, a paged vertical list of
 * posts for the selected forum. That list comes either from the hot post service or from the
 * chosen forum's post list. Selecting a forum calls onItemSelect, which stores fid, isHot and
 * appId and reloads page one. Pull-to-refresh and load-more move pageNum. A
 * RefreshForumPostListEvent for the current forum reloads a larger first page and scrolls to a
 * given post. Shortcut tiles check sign-in and then post sticky StartBrotherEvents to open ranking
 * or all-topic screens. The fragment registers with EventBus and Auth in onCreateView and removes
 * both in onDestroyView.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseUser;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.RefreshForumPostListEvent;
import net.telretec.event.StartBrotherEvent;
import net.telretec.model.Forum;
import net.telretec.model.ForumListResponse;
import net.telretec.model.ForumPost;
import net.telretec.model.UserResult;
import net.telretec.util.ToastUtil;
import net.telretec.views.adapter.ForumPostRecyclerAdapter;
import net.telretec.views.adapter.TopicTitleRecyclerAdapter;
import net.telretec.views.widget.RoundImageView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicPageFragment extends CompatSupportFragment
        implements Auth.AuthStateListener, TopicTitleRecyclerAdapter.OnItemSelectCallback {

    private static final String TAG = "TopicPageFragment";

    private RecyclerView topicRecyclerView;
    private XRecyclerView postRecyclerView;
    private RoundImageView avatarImageView;

    private String appId;
    private String fid;
    private boolean isHot;
    /**
     * Set when the forum strip request fails; setUserVisibleHint uses it to retry once the page is
     * shown again.
     */
    private boolean loadFail;

    private TopicTitleRecyclerAdapter topicTitleRecyclerAdapter;
    private ForumPostRecyclerAdapter postRecyclerAdapter;
    private View postButton;

    /**
     * One-based page number sent to the post services; a value of 1 or less makes the response
     * replace the list.
     */
    private int pageNum = 1;
    private final int PAGE_SIZE = 10;
    /**
     * Post to scroll to after the next load; -1 means none.
     */
    private long focusPostId = -1;

    private void getForumList(){
        loadFail = false;
        // Requests the first 20 forums from offset 0 with an empty key. The flag is cleared first
        // so only a failure of this request leaves it set.
        HttpMethods.getInstanceV3().getForumList(0, 20, "", new Observer<ForumListResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ForumListResponse forumListResponse) {
                topicTitleRecyclerAdapter.setData(forumListResponse.getList());
            }

            @Override
            public void onError(Throwable e) {
                loadFail = true;
                ToastUtil.showResponseDataError();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private static void onToolbarButtonClick(View view) {
        // Avatar clicks are broadcast as an OnToolbarPressed event carrying this request code, for
        // whichever subscriber handles it.
        EventBus.getDefault().post(new OnToolbarPressed(15007));
    }

    private static void onAppRankingClick(View view) {
        // The screen opens only when isSignedInElse returns true. The event is sticky, so a
        // subscriber that registers after the post still receives it.
        if(Auth.getInstance().isSignedInElse(view.getContext())){
            EventBus.getDefault().postSticky(new StartBrotherEvent(ExternalRankingFragment.newInstance(ExternalRankingFragment.TYPE_APPLE)));
        }
    }

    private static void onGoogleRankingClick(View view) {
        if(Auth.getInstance().isSignedInElse(view.getContext())){
            EventBus.getDefault().postSticky(new StartBrotherEvent(ExternalRankingFragment.newInstance(ExternalRankingFragment.TYPE_GOOGLE)));
        }
    }

    private static void onIWantRankingClick(View view) {
        if(Auth.getInstance().isSignedInElse(view.getContext())){
            EventBus.getDefault().postSticky(new StartBrotherEvent(ExternalRankingFragment.newInstance(ExternalRankingFragment.TYPE_I_WANT)));
        }
    }

    private static void onAllTopicClick(View view) {
        if(Auth.getInstance().isSignedInElse(view.getContext())){
            EventBus.getDefault().postSticky(new StartBrotherEvent(TopicListFragment.newInstance()));
        }
    }

    private void loadPostList(){
        loadPostList(PAGE_SIZE);
    }
    private void loadPostList(int pageSize){
        // Snapshots the selection so the response can be matched against later changes.
        final String _fid = fid;
        final String _appId = appId;
        final boolean _hot = isHot;
        final long _focusPostId = focusPostId;
        // Resets the focus at once so only this load scrolls; later loads see -1.
        focusPostId = -1;
        Observer<List<ForumPost>> observer = new Observer<List<ForumPost>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<ForumPost> list) {
                // ignore responses for a topic that is no longer selected
                if(_fid==null || !_fid.contentEquals(fid)) return;

                if(list==null) list = new ArrayList<>();

                // Posts from a regular forum are stamped with that forum's appId; hot posts keep
                // their own.
                if(!_hot){
                    for(ForumPost post : list){
                        if(post!=null) post.setAppid(_appId);
                    }
                }

                if(pageNum<=1){
                    postRecyclerAdapter.setData(fid, list);
                    postRecyclerView.refreshComplete();
                    // Realigns pageNum with how many normal pages an oversized first page covered.
                    // For example, a refresh event loads 30 posts as page 1, so pageNum becomes 3,
                    // and the next load-more asks for page 4 of 10. A normal load gives 10/10,
                    // leaving pageNum at 1.
                    pageNum = pageSize / PAGE_SIZE;
                }else{
                    postRecyclerAdapter.addData(list);
                    postRecyclerView.loadMoreComplete();
                }
                // An empty page turns off further load-more; a non-empty page turns it back on.
                postRecyclerView.setNoMore(list.isEmpty());

                if(_focusPostId>0){
                    // Posted to the view so the search runs after the adapter's new data is in
                    // place.
                    postRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                for(int i=0;i<postRecyclerAdapter.getItemCount();i++){
                                    ForumPost post = postRecyclerAdapter.getItem(i);
                                    if(post!=null && post.getId()!=null && post.getId().contentEquals(String.valueOf(_focusPostId))){
                                        // Scrolls to the item after the match unless the match is
                                        // the last item. For example, a match at index 5 of 20
                                        // scrolls to position 6.
                                        if(i<postRecyclerAdapter.getItemCount()-1) i++;
                                        postRecyclerView.scrollToPosition(i);
                                        break;
                                    }
                                }
                            }catch (Exception ex){
                                // scrolling to the focused post is best effort
                            }
                        }
                    });

                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showResponseDataError();
                if(pageNum<=1){
                    postRecyclerView.refreshComplete();
                }else{
                    // A failed load-more steps the page back so the next attempt asks for the same
                    // page again. For example, page 3 fails, pageNum returns to 2, and the next
                    // load-more requests 3 again.
                    pageNum -= 1;
                    postRecyclerView.loadMoreComplete();
                }
            }

            @Override
            public void onComplete() {

            }
        };

        // The hot list ignores fid; the response still passes the fid check because fid keeps the
        // value set in onItemSelect.
        if(_hot){
            HttpMethods.getForumInstance().getHotPostList(pageNum, pageSize, observer);
        }else{
            HttpMethods.getForumInstance().getForumPostList(fid, pageNum, pageSize, observer);
        }
    }

    public static TopicPageFragment newInstance() {
        Bundle args = new Bundle();
        TopicPageFragment fragment = new TopicPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onPostButtonClick(View view) {
        // Posting is offered only in a regular forum with a non-blank fid, and only to signed-in
        // users.
        if(!isHot && fid!=null && !fid.trim().isEmpty()){
            if(Auth.getInstance().isSignedInElse(view.getContext()))
                EventBus.getDefault().postSticky(new StartBrotherEvent(ForumPostNewFragment.newInstance(fid)));
        }
    }

    @Override
    public void onAuthStateChanged(boolean signedIn, UserResult.UserData user, FirebaseUser firebaseUser) {
        // Redraws the avatar from the Auth state and the user's avatar whenever sign-in changes.
        avatarImageView.loadAvatar(Auth.getInstance().getAvatarId(), Auth.getInstance().getGender(), user.getAvatar());
    }

    @Override
    public void onAssetsUpdate(Auth.TokenAssets assets) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_topic_page, container, false);
        avatarImageView = root.findViewById(R.id.image_fragment_topic_avatar);
        avatarImageView.setOnClickListener(TopicPageFragment::onToolbarButtonClick);
        // Registered for auth changes here and removed in onDestroyView.
        Auth.getInstance().addAuthStateListeners(this);

        root.findViewById(R.id.layout_fragment_topic_app_list).setOnClickListener(TopicPageFragment::onAppRankingClick);
        root.findViewById(R.id.layout_fragment_topic_game_list).setOnClickListener(TopicPageFragment::onGoogleRankingClick);
        root.findViewById(R.id.layout_fragment_topic_i_want_list).setOnClickListener(TopicPageFragment::onIWantRankingClick);
        root.findViewById(R.id.button_fragment_topic_all_topic).setOnClickListener(TopicPageFragment::onAllTopicClick);
        postButton = root.findViewById(R.id.layout_fragment_topic_post);
        postButton.setOnClickListener(this::onPostButtonClick);
        topicRecyclerView = root.findViewById(R.id.recycler_fragment_topic);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        topicRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter gets this fragment as its selection callback, so choosing a forum reaches
        // onItemSelect.
        topicRecyclerView.setAdapter(topicTitleRecyclerAdapter = new TopicTitleRecyclerAdapter(this));

        postRecyclerView = root.findViewById(R.id.recycler_fragment_topic_post);
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        postRecyclerView.setLayoutManager(linearLayoutManager);
        postRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                loadPostList();
            }

            @Override
            public void onLoadMore() {
                pageNum++;
                loadPostList();
            }
        });

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(root.getContext(), RecyclerView.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(root.getContext(), R.drawable.divider_vertical6dp_transparent));
        postRecyclerView.addItemDecoration(dividerItemDecoration);
        postRecyclerView.setAdapter(postRecyclerAdapter = new ForumPostRecyclerAdapter());

        // Only the forum strip is requested here; posts load through onItemSelect or the list's
        // refresh and load-more listeners.
        getForumList();

        // Subscribes for RefreshForumPostListEvent; undone in onDestroyView.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Retries the forum strip when the page becomes visible after a failed load.
        if(isVisibleToUser && loadFail){
            getForumList();
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the EventBus and Auth registrations made in onCreateView.
        EventBus.getDefault().unregister(this);
        Auth.getInstance().removeAuthStateListeners(this);
        super.onDestroyView();
    }

    @Override
    public void onItemSelect(Forum forum) {
        // The forum id is kept as a string; it is sent to the forum post service and compared in
        // each response and refresh event.
        this.fid = String.valueOf(forum.getFid());
        this.isHot = forum.isHot();
        this.appId = forum.getAppid();
        pageNum = 1;
        // Hides the post button for the hot list, matching the check in onPostButtonClick.
        postButton.setVisibility(isHot?View.GONE: View.VISIBLE);
        loadPostList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshForumPostListEvent(RefreshForumPostListEvent event){
        // Only a refresh event for the forum currently shown triggers a reload.
        if(fid!=null && event.getFid()!=null && event.getFid().contentEquals(fid)){
            pageNum = 1;
            // Set before loading so loadPostList captures it for the scroll and then clears it.
            focusPostId = event.getPostId();
            // Reloads page 1 sized to cover every post already shown plus one, rounded up to a
            // multiple of PAGE_SIZE. For example, with 25 shown it asks for 30. This keeps the
            // focused post within the single page it loads.
            loadPostList(Math.max(PAGE_SIZE, (postRecyclerAdapter.getItemCount()+PAGE_SIZE)/PAGE_SIZE*PAGE_SIZE));
        }
    }
}
