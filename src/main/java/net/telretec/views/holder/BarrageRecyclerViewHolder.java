/*
 * Binds one barrage entry (text, avatar, country flag, app icon) and, on tap, opens a detail
 * screen by posting a sticky StartBrotherEvent on EventBus.
 */
package net.telretec.views.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.telretec.R;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.ForumPostDetailFragment;
import net.telretec.fragments.TopicDetailFragment;
import net.telretec.model.Barrage;
import net.telretec.model.ForumPost;
import net.telretec.util.StringUtil;
import net.telretec.views.widget.RoundImageView;

import org.greenrobot.eventbus.EventBus;

public class BarrageRecyclerViewHolder extends RecyclerView.ViewHolder {

    private RoundImageView avatarImageView;
    private RoundImageView regionImageView;
    private RoundImageView iconImageView;
    private TextView textView;

    public BarrageRecyclerViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.text_item_barrage);
        avatarImageView = itemView.findViewById(R.id.image_item_barrage_avatar);
        regionImageView = itemView.findViewById(R.id.image_item_barrage_region);
        iconImageView = itemView.findViewById(R.id.image_item_barrage_icon);
    }

    public static BarrageRecyclerViewHolder create(ViewGroup parent) {
        // Inflates against the parent for layout params but does not attach; RecyclerView attaches
        // the view itself.
        return new BarrageRecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_barrage, parent, false));
    }

    /**
     * The click listener is replaced on every bind so it always uses the barrage just bound.
     */
    public void update(final Barrage barrage) {
        textView.setText(barrage.getContent());
        avatarImageView.loadAvatar(barrage.getAvatar_id(), barrage.getSex(), barrage.getAvatar());
        regionImageView.loadFlag(barrage.getCountry());
        iconImageView.load(barrage.getIcon());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank appid makes the tap do nothing.
                if (!StringUtil.isBlank(barrage.getAppid())) {
                    // When both fid and post_id are non-zero the forum post opens; e.g. fid 12 and
                    // post_id 345 give a ForumPost with id "345" and forum "12". Otherwise the
                    // topic page for the appid opens.
                    if (barrage.getFid() != 0 && barrage.getPost_id() != 0) {
                        ForumPost forumPost = new ForumPost();
                        forumPost.setId(String.valueOf(barrage.getPost_id()));
                        EventBus.getDefault().postSticky(new StartBrotherEvent(ForumPostDetailFragment.newInstance(forumPost, String.valueOf(barrage.getFid()))));
                    } else {
                        EventBus.getDefault().postSticky(new StartBrotherEvent(TopicDetailFragment.newInstance(barrage.getAppid(), null, barrage.getIcon(), null)));
                    }
                }
            }
        });
    }
}
