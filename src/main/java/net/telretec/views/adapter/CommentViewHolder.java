package net.telretec.views.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import net.telretec.R;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.CommentFragment;
import net.telretec.model.CommentListResponse;
import net.telretec.util.NumberUtil;
import net.telretec.util.StringUtil;
import net.telretec.util.ThemeUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Row of one app comment: author, time, text, praise and reply counts. A tap opens the comment's
 * own page, where it can be praised and answered. Shared by the RecyclerView and ListView comment
 * adapters, which keep it in the row's tag.
 */
class CommentViewHolder extends RecyclerView.ViewHolder {

    private TextView nameTextView;
    private TextView timeTextView;
    private TextView contentTextView;
    private TextView praiseTextView;
    private ImageView praiseImageView;
    private TextView replyTextView;

    /**
     * Views are looked up once per row; update only fills them in.
     */
    CommentViewHolder(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.text_item_comment_name);
        timeTextView = itemView.findViewById(R.id.text_item_comment_time);
        contentTextView = itemView.findViewById(R.id.text_item_comment_content);
        praiseTextView = itemView.findViewById(R.id.text_item_comment_praise);
        praiseImageView = itemView.findViewById(R.id.image_item_comment_praise);
        replyTextView = itemView.findViewById(R.id.text_item_comment_reply);
    }

    /**
     * appId is the app the comment belongs to; the comment page needs it to post replies.
     */
    void update(final CommentListResponse comment, final String appId) {
        nameTextView.setText(StringUtil.NAIfBlank(comment.getUname()));
        timeTextView.setText(StringUtil.NAIfBlank(comment.getCreate_at()));
        // The comment text is shown as is, while name and time go through NAIfBlank.
        contentTextView.setText(comment.getComment());
        praiseTextView.setText(NumberUtil.format(comment.getPraise()));
        replyTextView.setText(NumberUtil.format(comment.getCount()));
        // Same tint as the comment page: muted until praised, then the accent colour.
        if (comment.getIs_praised() == 0) {
            // A filter is set in both branches, so a recycled row never keeps the previous
            // comment's tint.
            praiseImageView.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.colorUnPraised));
        } else {
            // Any non-zero is_praised takes this branch.
            praiseImageView.setColorFilter(ThemeUtil.getColor(itemView.getContext(), R.attr.colorAccent));
        }
        // Replaced on every bind, so a recycled row opens the comment it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new CommentFragment is built on each tap from the comment and appId captured
                // at bind.
                EventBus.getDefault().post(new StartBrotherEvent(CommentFragment.newInstance(appId, comment)));
            }
        });
    }
}
