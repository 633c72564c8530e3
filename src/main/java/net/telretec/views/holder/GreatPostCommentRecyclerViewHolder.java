/*
 * Binds one ForumComment into a compact row showing the author name with ": " appended, the
 * comment content rendered from HTML, and the avatar.
 */
package net.telretec.views.holder;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.telretec.R;
import net.telretec.model.ForumComment;
import net.telretec.views.widget.RoundImageView;

public class GreatPostCommentRecyclerViewHolder extends RecyclerView.ViewHolder {

    private TextView nameTextView;
    private TextView contentTextView;
    private RoundImageView avatarImageView;

    public GreatPostCommentRecyclerViewHolder(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.text_item_great_comment_name);
        contentTextView = itemView.findViewById(R.id.text_item_great_comment_content);
        avatarImageView = itemView.findViewById(R.id.image_item_great_comment_avatar);
    }

    public static GreatPostCommentRecyclerViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_great_comment, parent, false);
        return new GreatPostCommentRecyclerViewHolder(view);
    }

    public void update(ForumComment comment) {
        // String concatenation turns a null username into "null: " instead of throwing.
        nameTextView.setText(comment.getUsername() + ": ");

        try {
            // If HTML parsing throws, the raw text is shown instead; a second failure is swallowed
            // and the previous text stays.
            contentTextView.setText(Html.fromHtml(comment.getContent()));
        } catch (Exception e) {
            try {
                contentTextView.setText(comment.getContent());
            } catch (Exception ignored) {}
        }

        avatarImageView.load(comment.getAvatar());
    }
}
