/*
 * Binds one forum post into a list row: HTML content, comment count, praise count, an optional
 * cover, a nested vertical list of comments and a tinted praise icon. update is the binding entry
 * point and installs two click handlers each time: the row posts a sticky event carrying a
 * post-detail fragment, and the praise area calls togglePraise. togglePraise needs a signed-in
 * user and blocks the screen with a loading dialog while the like request runs. It then edits the
 * ForumPost in place and asks the owning adapter to redraw, so the next bind shows the new state.
 */
package net.telretec.views.holder;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.ForumPostDetailFragment;
import net.telretec.model.ForumPost;
import net.telretec.model.ForumToggleLikeResponse;
import net.telretec.util.NumberUtil;
import net.telretec.util.ThemeUtil;
import net.telretec.util.ToastUtil;
import net.telretec.views.adapter.GreatPostCommentRecyclerAdapter;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.widget.RoundImageView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;

public class GreatPostRecyclerViewHolder extends RecyclerView.ViewHolder {

    private RoundImageView coverImageView;
    private TextView contentTextView;
    private TextView countTextView;
    private TextView praiseTextView;
    private View praiseView;
    private ImageView praiseImageView;
    /**
     * Created once per holder; each update only swaps its data, so a recycled row reuses the same
     * nested list and layout manager.
     */
    private GreatPostCommentRecyclerAdapter listAdapter;

    public GreatPostRecyclerViewHolder(View itemView) {
        super(itemView);
        contentTextView = itemView.findViewById(R.id.text_item_section_content);
        countTextView = itemView.findViewById(R.id.text_item_section_count);
        praiseTextView = itemView.findViewById(R.id.text_item_section_praise);
        coverImageView = itemView.findViewById(R.id.image_item_article_cover);
        RecyclerView listRecyclerView = itemView.findViewById(R.id.list_item_section_comment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listRecyclerView.setLayoutManager(linearLayoutManager);
        listAdapter = new GreatPostCommentRecyclerAdapter();
        listRecyclerView.setAdapter(listAdapter);
        praiseView = itemView.findViewById(R.id.layout_item_section_praise);
        praiseImageView = itemView.findViewById(R.id.image_item_section_praise);
    }

    public static GreatPostRecyclerViewHolder create(ViewGroup viewGroup) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // Inflating against the parent with attachToRoot false gives the row its layout params,
        // but RecyclerView attaches the row itself.
        View itemView = layoutInflater.inflate(R.layout.item_great_post, viewGroup, false);
        return new GreatPostRecyclerViewHolder(itemView);
    }

    static void openPostDetail(ForumPost forumPost, String sectionTitle, View view) {
        // A sticky post keeps the event on the bus, so a subscriber that registers after the post
        // still receives it.
        EventBus.getDefault().postSticky(new StartBrotherEvent(ForumPostDetailFragment.newInstance(forumPost, sectionTitle)));
    }

    public void togglePraise(ForumPost forumPost, RecyclerView.Adapter adapter, View view) {
        // When the sign-in check returns false, no dialog is shown and no request is sent.
        if (!Auth.getInstance().isSignedInElse(view.getContext())) {
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(view.getContext());
        // The dialog cannot be closed by back or an outside touch, so it stays up until onNext or
        // onError dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        HttpMethods.getForumInstance().forumToggleLike(forumPost.getId(), new Observer<ForumToggleLikeResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ForumToggleLikeResponse forumToggleLikeResponse) {
                loadingDialog.dismiss();
                // isAdd gives the direction. True marks the post praised and adds one, false
                // clears the mark and subtracts one, e.g. a praise count of 10 becomes 11 or 9.
                forumPost.setIs_praised(forumToggleLikeResponse.isAdd() ? 1 : 0);
                forumPost.setPraise(forumPost.getPraise() + (forumToggleLikeResponse.isAdd() ? 1 : -1));
                // Rebinding every row recolors the icon and reformats the count from the edited
                // post.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                loadingDialog.dismiss();
                // On failure the post is left unchanged; only the dialog closes and an error toast
                // is shown.
                ToastUtil.showResponseDataError();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void update(final ForumPost forumPost, final String sectionTitle, RecyclerView.Adapter adapter) {
        try {
            // Content is parsed as HTML first. If that throws, the raw string is used, and if that
            // also throws, the text from the previous bind remains.
            contentTextView.setText(Html.fromHtml(forumPost.getContent()));
        } catch (Exception e) {
            try {
                contentTextView.setText(forumPost.getContent());
            } catch (Exception e1) {

            }
        }
        countTextView.setText(NumberUtil.format(forumPost.getCount()));
        praiseTextView.setText(NumberUtil.format(forumPost.getPraise()));
        // The cover is loaded only when there is at least one image. Otherwise it is hidden, so a
        // recycled row does not show the previous post's cover.
        if (forumPost.getImages() != null && !forumPost.getImages().isEmpty()) {
            coverImageView.setVisibility(View.VISIBLE);
            coverImageView.load(forumPost.getImages().get(0));
        } else {
            // INVISIBLE rather than GONE keeps the cover's space, so rows with and without images
            // keep the same layout.
            coverImageView.setVisibility(View.INVISIBLE);
        }
        listAdapter.setData(forumPost.getComments());
        // Listeners are replaced on every bind because the holder is recycled; each closure
        // captures this bind's post and section title.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostDetail(forumPost, sectionTitle, v);
            }
        });
        // An is_praised value of 0 tints with the theme's colorTextH3, and any other value tints
        // with colorAccent.
        praiseImageView.setColorFilter(ThemeUtil.getColor(praiseImageView.getContext(),
                forumPost.getIs_praised() == 0 ? R.attr.colorTextH3 : R.attr.colorAccent));
        praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePraise(forumPost, adapter, v);
            }
        });
    }
}
