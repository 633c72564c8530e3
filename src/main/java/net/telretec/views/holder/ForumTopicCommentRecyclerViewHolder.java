/*
 * Binds a ForumPost into a topic comment row with author, time, HTML content, praise and count
 * totals. Images go into a nested vertical RecyclerView whose layout manager, divider and
 * ForumImageRecyclerAdapter are set up once per holder in the constructor. update picks which
 * image list feeds that adapter. The praise area uses a sign-in check and the forumToggleLike
 * call. A successful toggle changes the post in place and rebinds the outer adapter. Unlike the
 * post row, the row itself gets no click handler.
 */
package net.telretec.views.holder;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.model.ForumPost;
import net.telretec.model.ForumToggleLikeResponse;
import net.telretec.util.NumberUtil;
import net.telretec.util.ThemeUtil;
import net.telretec.util.ToastUtil;
import net.telretec.views.adapter.ForumImageRecyclerAdapter;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.widget.RoundImageView;
import net.telretec.web_service.HttpMethods;

public class ForumTopicCommentRecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Shared by every instance, with minute precision in the default locale and time zone.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private RoundImageView avatarImageView;
    private TextView nameTextView;
    private TextView dateTextView;
    private TextView contentTextView;
    private TextView praiseTextView;
    private TextView countTextView;
    private View praiseView;
    private ImageView praiseImageView;

    private ForumImageRecyclerAdapter forumImageRecyclerAdapter;

    public ForumTopicCommentRecyclerViewHolder(View itemView) {
        super(itemView);
        avatarImageView = itemView.findViewById(R.id.image_item_forum_topic_comment_avatar);
        nameTextView = itemView.findViewById(R.id.text_item_forum_topic_comment_name);
        dateTextView = itemView.findViewById(R.id.text_item_forum_topic_comment_date);
        contentTextView = itemView.findViewById(R.id.text_item_forum_topic_comment_content);
        praiseTextView = itemView.findViewById(R.id.text_item_forum_topic_comment_praise);
        countTextView = itemView.findViewById(R.id.text_item_forum_topic_comment_count);
        praiseView = itemView.findViewById(R.id.layout_item_forum_topic_comment_praise);
        praiseImageView = itemView.findViewById(R.id.image_item_forum_topic_comment_praise);
        RecyclerView recyclerView = itemView.findViewById(R.id.recycler_item_forum_topic_comment_image);

        //图片列表适配器
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        // The decoration draws the divider_vertical6dp_transparent drawable between images in
        // place of the default divider.
        DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.divider_vertical6dp_transparent));
        recyclerView.addItemDecoration(decoration);
        // The adapter is created once and reused on every bind; update only swaps its data through
        // setData.
        forumImageRecyclerAdapter = new ForumImageRecyclerAdapter();
        recyclerView.setAdapter(forumImageRecyclerAdapter);
    }

    public static ForumTopicCommentRecyclerViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forum_comment_topic, parent, false);
        return new ForumTopicCommentRecyclerViewHolder(view);
    }

    /**
     * adapter is the outer list's adapter, and it is notified after a successful praise toggle.
     */
    public void update(ForumPost forumPost,
                       RecyclerView.Adapter adapter) {
        avatarImageView.load(forumPost.getAvatar());

        //图片列表
        if (forumPost.getAppDetail() != null
                && forumPost.getAppDetail().getScreenshots() != null) {//应用类型，图片取应用的截图列表
            // Screenshots win whenever the app detail and its screenshot list are both non-null,
            // even when that list is empty.
            forumImageRecyclerAdapter.setData(forumPost.getAppDetail().getScreenshots());
        } else {//其它类型的图片列表
            // The fallback passes the post's images as they are, whether that list is null or
            // empty.
            forumImageRecyclerAdapter.setData(forumPost.getImages());
        }

        nameTextView.setText(forumPost.getUsername());

        try {
            // create_time is epoch seconds as text, scaled to milliseconds; for example
            // "1600000000" becomes 1600000000000. Null or non-numeric text falls through to n_a.
            long timeInMills = Long.parseLong(forumPost.getCreate_time()) * 1000;
            dateTextView.setText(simpleDateFormat.format(new Date(timeInMills)));
        } catch (Exception e) {
            dateTextView.setText(R.string.n_a);
        }

        try {
            // If HTML parsing throws, the plain string is shown instead; a second failure leaves
            // the TextView unchanged.
            contentTextView.setText(Html.fromHtml(forumPost.getContent()));
        } catch (Exception e) {
            try {
                contentTextView.setText(forumPost.getContent());
            } catch (Exception ignored) {}
        }

        praiseTextView.setText(NumberUtil.format(forumPost.getPraise()));
        countTextView.setText(NumberUtil.format(forumPost.getCount()));

        //赞
        praiseImageView.setColorFilter(ThemeUtil.getColor(
                praiseImageView.getContext(),
                forumPost.getIs_praised() != 0 ? R.attr.colorAccent : R.attr.colorTextH3));

        // The listener is replaced on each bind, so it always acts on the post bound most
        // recently.
        praiseView.setOnClickListener(v -> {
            if (Auth.getInstance().isSignedInElse(v.getContext())) {
                LoadingDialog dialog = new LoadingDialog(v.getContext());
                // The dialog cannot be cancelled, so only onNext or onError can close it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                HttpMethods.getForumInstance()
                        .forumToggleLike(forumPost.getId(), new Observer<ForumToggleLikeResponse>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(ForumToggleLikeResponse response) {
                                dialog.dismiss();
                                // The server's isAdd sets both fields: is_praised becomes 1 or 0,
                                // and praise moves by +1 or -1; for example, 5 with isAdd true
                                // becomes 6.
                                forumPost.setIs_praised(response.isAdd() ? 1 : 0);
                                forumPost.setPraise(forumPost.getPraise() + (response.isAdd() ? 1 : -1));
                                // A full rebind is what redraws this row's accent colour and
                                // praise count.
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The post is not modified on failure; only the dialog closes and
                                // an error toast appears.
                                dialog.dismiss();
                                ToastUtil.showResponseDataError();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        });
    }
}
