/*
 * A vertical preview section that inflates R.layout.section_topic and fills its RecyclerView with
 * forum posts from a network call. initViews wires a vertical list with transparent dividers to a
 * ForumPostRecyclerAdapter. refresh then requests posts for a forum id and hands them, together
 * with that id, to the adapter.
 */
package net.telretec.views.view_sections;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.model.ForumPost;
import net.telretec.views.adapter.ForumPostRecyclerAdapter;
import net.telretec.web_service.HttpMethods;

public class TopicPreviewLayout extends LinearLayout {
    private ForumPostRecyclerAdapter adapter;

    public TopicPreviewLayout(Context context) {
        super(context);
        initViews();
    }

    public TopicPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TopicPreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setFocusable(false);
        setOrientation(LinearLayout.VERTICAL);
        // Inflated with attachToRoot false and then added by hand, so findViewById on this layout
        // finds the list inside the inflated content.
        View content = LayoutInflater.from(getContext()).inflate(R.layout.section_topic, this, false);
        addView(content);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_section_topic);
        LinearLayoutManager mgr = new LinearLayoutManager(getContext());
        mgr.setOrientation(VERTICAL);
        // Auto-measure lets the list take the height of its items when the parent measures it with
        // wrap_content.
        mgr.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(mgr);
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_vertical6dp_transparent));
        recyclerView.addItemDecoration(divider);
        adapter = new ForumPostRecyclerAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void refresh(final String game_fid) {
        // The forum id is sent with the fixed arguments 0 and 2; the subscription is not kept, so
        // a request cannot be cancelled from here.
        HttpMethods.getForumInstance().getForumPostList(game_fid, 0, 2, new Observer<List<ForumPost>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<ForumPost> forumPosts) {
                List<ForumPost> posts = forumPosts;
                // A null result is shown as an empty list.
                if (posts == null) {
                    posts = new ArrayList<>();
                }
                adapter.setData(game_fid, posts);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }
}
