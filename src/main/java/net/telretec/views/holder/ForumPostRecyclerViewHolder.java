/*
 * Binds one ForumPost into a list row: avatar, author name, creation time, HTML content, count and
 * praise totals, and one of three fixed image layouts picked by how many images the post has. Each
 * update call rebinds every view and replaces both click listeners with closures over the current
 * post. Tapping the row posts a sticky StartBrotherEvent carrying a ForumPostDetailFragment.
 * Tapping the praise area of a signed-in user shows a blocking LoadingDialog and calls
 * forumToggleLike. On success it edits the post in place and has the outer adapter rebind all
 * rows, which redraws the praise colour and count.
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
import java.util.List;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.ForumPostDetailFragment;
import net.telretec.model.ForumPost;
import net.telretec.model.ForumToggleLikeResponse;
import net.telretec.util.NumberUtil;
import net.telretec.util.ThemeUtil;
import net.telretec.util.ToastUtil;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.widget.RoundImageView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;

public class ForumPostRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * One static formatter serves every instance; it formats to minute precision in the device's
     * default locale and time zone.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private RoundImageView avatarImageView;
    private TextView nameTextView;
    private TextView dateTextView;
    private TextView contentTextView;
    private TextView countTextView;
    private View praiseView;
    private TextView praiseTextView;
    private ImageView praiseImageView;

    private View[] imageLayouts;//[1, 2, 3]张图片的布局
    private RoundImageView[][] roundImageViews;//[1, 2, 3]张图片的ImageView对象

    public ForumPostRecyclerViewHolder(View itemView) {
        super(itemView);

        // Registering a listener makes the row clickable before the first bind; update later
        // replaces this no-op with the navigation listener.
        itemView.setOnClickListener(v -> {});

        avatarImageView = itemView.findViewById(R.id.image_item_section_avatar);
        nameTextView = itemView.findViewById(R.id.text_item_section_name);
        dateTextView = itemView.findViewById(R.id.text_item_section_date);
        contentTextView = itemView.findViewById(R.id.text_item_section_content);
        countTextView = itemView.findViewById(R.id.text_item_section_count);
        praiseTextView = itemView.findViewById(R.id.text_item_section_praise);
        praiseView = itemView.findViewById(R.id.layout_item_section_praise);
        praiseImageView = itemView.findViewById(R.id.image_item_section_praise);

        imageLayouts = new View[3];
        imageLayouts[0] = itemView.findViewById(R.id.layout_item_article_single_image);
        imageLayouts[1] = itemView.findViewById(R.id.layout_item_article_double_images);
        imageLayouts[2] = itemView.findViewById(R.id.layout_item_article_triple_images);

        // The array is jagged: row i holds i+1 views, so roundImageViews[i] lines up with
        // imageLayouts[i] and holds exactly that layout's image slots.
        roundImageViews = new RoundImageView[3][];
        for (int i = 0; i < roundImageViews.length; i++) {
            roundImageViews[i] = new RoundImageView[i+1];
        }
        // Each view id names its layout index and then its slot within that layout.
        roundImageViews[0][0] = itemView.findViewById(R.id.image_item_article_image_0_0);

        roundImageViews[1][0] = itemView.findViewById(R.id.image_item_article_image_1_0);
        roundImageViews[1][1] = itemView.findViewById(R.id.image_item_article_image_1_1);

        roundImageViews[2][0] = itemView.findViewById(R.id.image_item_article_image_2_0);
        roundImageViews[2][1] = itemView.findViewById(R.id.image_item_article_image_2_1);
        roundImageViews[2][2] = itemView.findViewById(R.id.image_item_article_image_2_2);
    }

    public static ForumPostRecyclerViewHolder create(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_article, parent, false);
        return new ForumPostRecyclerViewHolder(view);
    }

    /**
     * source is passed only to the detail fragment, and adapter is the outer list's adapter,
     * notified after a praise toggle. getImages() must not be null, because its size is read
     * without a check.
     */
    public void update(ForumPost forumPost,
                       String source,
                       RecyclerView.Adapter adapter) {

        avatarImageView.load(forumPost.getAvatar());
        nameTextView.setText(forumPost.getUsername());

        try {
            // create_time holds epoch seconds as text, so it is scaled to milliseconds; for
            // example "1600000000" becomes 1600000000000. A null or non-numeric value throws
            // NumberFormatException and shows n_a instead.
            long timeInMills = Long.parseLong(forumPost.getCreate_time()) * 1000;
            dateTextView.setText(simpleDateFormat.format(new Date(timeInMills)));
        } catch (Exception e) {
            dateTextView.setText(R.string.n_a);
        }

        try {
            // If HTML parsing throws, the raw string is shown instead; if that also fails, the
            // TextView keeps whatever it showed before.
            contentTextView.setText(Html.fromHtml(forumPost.getContent()));
        } catch (Exception e) {
            try {
                contentTextView.setText(forumPost.getContent());
            } catch (Exception ignored) {}
        }

        countTextView.setText(NumberUtil.format(forumPost.getCount()));
        praiseTextView.setText(NumberUtil.format(forumPost.getPraise()));

        List<String> images = forumPost.getImages();//图片列表
        //初始化图片显示区域
        for (int i = 0; i < imageLayouts.length; i++) {
            int numberOfImages = i + 1;
            // A layout is shown only when the image count equals its size. With 2 images only
            // index 1 is VISIBLE, and with 0 or more than 3 images all three layouts are GONE.
            boolean showLayout = images.size() == numberOfImages;
            imageLayouts[i].setVisibility(showLayout ? View.VISIBLE : View.GONE);

            /**
             * 加载图片
             */
            if (showLayout) {
                for (int j = 0; j < images.size(); j++) {
                    if (j >= roundImageViews[i].length) break;
                    roundImageViews[i][j].load(images.get(j));
                }
            }
        }

        // Sticky posting keeps the event available to a subscriber that registers after the click.
        itemView.setOnClickListener(v
                -> EventBus.getDefault().postSticky(
                new StartBrotherEvent(ForumPostDetailFragment.newInstance(forumPost, source))));

        //赞
        praiseImageView.setColorFilter(ThemeUtil.getColor(
                praiseImageView.getContext(),
                forumPost.getIs_praised() != 0 ? R.attr.colorAccent : R.attr.colorTextH3));

        praiseView.setOnClickListener(v -> {
            // The like request runs only when isSignedInElse returns true.
            if (Auth.getInstance().isSignedInElse(v.getContext())) {
                LoadingDialog dialog = new LoadingDialog(v.getContext());
                // The dialog cannot be closed by back or an outside touch, so only onNext or
                // onError dismisses it.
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
                                // The response's isAdd decides the direction, and the count is
                                // adjusted locally rather than refetched. For example, praise 10
                                // with isAdd true becomes is_praised 1 and praise 11; with isAdd
                                // false it becomes 0 and 9.
                                forumPost.setIs_praised(response.isAdd() ? 1 : 0);
                                forumPost.setPraise(forumPost.getPraise() + (response.isAdd() ? 1 : -1));
                                // Rebinding the whole list is what makes this row pick up the new
                                // colour and count.
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the post is left untouched, so the row keeps its
                                // earlier praise state.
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
