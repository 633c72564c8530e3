/*
 * Binds one forum comment: avatar, up to three images, name, formatted time, HTML content and a
 * praise count with a tinted icon. Tapping praise, when signed in, toggles the like on the server
 * behind a blocking loading dialog. It then updates the comment's praised flag and count in place
 * and asks the adapter to redraw.
 */
package net.telretec.views.holder;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.model.ForumComment;
import net.telretec.model.ForumToggleLikeResponse;
import net.telretec.util.NumberUtil;
import net.telretec.util.ThemeUtil;
import net.telretec.util.ToastUtil;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.widget.RoundImageView;
import net.telretec.web_service.HttpMethods;

public class ForumCommentRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * One static formatter shared by every holder.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private TextView viewAllRepliesTextView;
    private RoundImageView avatarImageView;
    /**
     * Fixed three image slots; a comment with more than three images shows only the first three.
     */
    private RoundImageView[] imageViews;
    private TextView nameTextView;
    private TextView dateTextView;
    private TextView contentTextView;
    private TextView praiseTextView;
    private View praiseView;
    private ImageView praiseImageView;

    public ForumCommentRecyclerViewHolder(View itemView) {
        super(itemView);
        // Item taps go to onItemClick, which does nothing.
        itemView.setOnClickListener(ForumCommentRecyclerViewHolder::onItemClick);
        viewAllRepliesTextView = itemView.findViewById(R.id.text_item_comment_view_all_replies);
        avatarImageView = itemView.findViewById(R.id.image_item_forum_comment_avatar);
        imageViews = new RoundImageView[] {itemView.findViewById(R.id.image_item_forum_comment_image_0), itemView.findViewById(R.id.image_item_forum_comment_image_1), itemView.findViewById(R.id.image_item_forum_comment_image_2)};
        nameTextView = itemView.findViewById(R.id.text_item_forum_comment_name);
        dateTextView = itemView.findViewById(R.id.text_item_forum_comment_date);
        contentTextView = itemView.findViewById(R.id.text_item_forum_comment_content);
        praiseTextView = itemView.findViewById(R.id.text_item_forum_comment_praise);
        praiseView = itemView.findViewById(R.id.layout_item_forum_comment_praise);
        praiseImageView = itemView.findViewById(R.id.image_item_forum_comment_praise);
    }

    public static ForumCommentRecyclerViewHolder create(ViewGroup parent) {
        return new ForumCommentRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum_comment, parent, false));
    }

    private static void onItemClick(View v) {

    }

    /**
     * Toggles the like only when isSignedInElse returns true. The loading dialog can't be
     * dismissed by back or outside touch, so it closes only on the response or an error.
     */
    private void onPraiseClick(ForumComment forumComment, RecyclerView.Adapter adapter, View v) {
        if (Auth.getInstance().isSignedInElse(v.getContext())) {
            LoadingDialog loadingDialog = new LoadingDialog(v.getContext());
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
            HttpMethods.getForumInstance().forumToggleLike(forumComment.getId(), new Observer<ForumToggleLikeResponse>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ForumToggleLikeResponse forumToggleLikeResponse) {
                    loadingDialog.dismiss();
                    // The server reports the new state: isAdd true sets praised and adds one,
                    // false clears it and subtracts one, e.g. 10 becomes 9 on an unlike.
                    forumComment.setIs_praised(forumToggleLikeResponse.isAdd() ? 1 : 0);
                    forumComment.setPraise(forumComment.getPraise() + (forumToggleLikeResponse.isAdd() ? 1 : -1));
                    // Redraws every row, not only this one, which rebinds this comment with its
                    // new count and tint.
                    adapter.notifyDataSetChanged();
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
    }

    public void update(ForumComment item, RecyclerView.Adapter adapter) {
        avatarImageView.load(item.getAvatar());
        // Slot i is shown only when the list has an entry at i; e.g. two images show slots 0 and 1
        // and hide slot 2, and a null list hides all three.
        for (int i = 0 ; i < imageViews.length ; ++i) {
            if (item.getImgs() != null && i < item.getImgs().size()) {
                imageViews[i].setVisibility(View.VISIBLE);
                imageViews[i].load(item.getImgs().get(i));
            } else {
                imageViews[i].setVisibility(View.GONE);
            }
        }
        nameTextView.setText(item.getUsername());
        try {
            // create_time is a seconds string scaled to milliseconds, e.g. "120" becomes 120000; a
            // null or non-numeric value throws and the n_a string is shown.
            long timestamp = Long.parseLong(item.getCreate_time()) * 1000L;
            dateTextView.setText(simpleDateFormat.format(new Date(timestamp)));
        } catch (Exception ex) {
            dateTextView.setText(R.string.n_a);
        }
        try {
            // Renders the comment as HTML and falls back to the raw text if that throws; a second
            // failure leaves the text as it was.
            contentTextView.setText(Html.fromHtml(item.getComment()));
        } catch (Exception ex) {
            try {
                contentTextView.setText(item.getComment());
            } catch (Exception ignore) {

            }
        }
        praiseTextView.setText(NumberUtil.format(item.getPraise()));
        // Accent tint when praised (is_praised non-zero), otherwise the colorTextH3 tint.
        praiseImageView.setColorFilter(ThemeUtil.getColor(praiseImageView.getContext(), item.getIs_praised() != 0 ? R.attr.colorAccent : R.attr.colorTextH3));
        praiseView.setOnClickListener(v -> onPraiseClick(item, adapter, v));
    }
}
