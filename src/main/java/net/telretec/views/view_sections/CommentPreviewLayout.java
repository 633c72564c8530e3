/*
 * Builds a review preview card entirely in code: a header with a title and a "see all" link, a
 * rounded gray box holding the comment list and a "view all" row, and a footer that opens the
 * comment writer. refresh(appId) stores the id and requests the comment list through HttpMethods.
 * Its onNext hands the list to the adapter first and then to the optional
 * OnCommentDataChangedListener. The click handlers read appId and appName when tapped, so refresh
 * and setAppName supply what they navigate with. While attached, the view listens on the default
 * EventBus and reloads when a toolbar event with request code 17000 arrives.
 */
package net.telretec.views.view_sections;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.AllCommentFragment;
import net.telretec.fragments.WriteCommentFragment;
import net.telretec.model.CommentListResponse;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.ThemeUtil;
import net.telretec.views.adapter.CommentListAdapter;
import net.telretec.views.widget.WrapContentHeightListView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CommentPreviewLayout extends LinearLayout {
    /**
     * Created in initViews and filled in refresh's onNext; the list view holds this same instance.
     */
    private CommentListAdapter commentListAdapter;
    /**
     * Null until refresh runs; the click handlers and the 17000 reload all read the latest value.
     */
    private String appId;
    /**
     * Only setAppName writes this; it is read solely when opening AllCommentFragment.
     */
    private String appName;

    private OnCommentDataChangedListener onCommentDataChangedListener;

    /**
     * Every constructor calls initViews after super, so all children exist before refresh or the
     * EventBus handler can run.
     */
    public CommentPreviewLayout(Context context) {
        super(context);
        initViews();
    }

    public CommentPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommentPreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setFocusable(false);
        setOrientation(VERTICAL);
        // Horizontal padding only; the header and footer have fixed heights and supply the
        // vertical spacing.
        int padding = DpiUtil.dp2px(getContext(), 14);
        setPadding(padding, 0, padding, 0);
        setBackground(RoundUtil.createBg(ThemeUtil.getColor(getContext(), R.attr.colorBackgroundWhite), 5, getContext()));

        // Create header.
        RelativeLayout header = new RelativeLayout(getContext());
        header.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 46)));
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvReview = new TextView(getContext());
        tvReview.setText(R.string.reviews);
        tvReview.setTypeface(null, Typeface.BOLD);
        tvReview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvReview.setTextColor(ThemeUtil.getColor(getContext(), R.attr.colorText));
        tvReview.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        tvReview.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvSeeAll = new TextView(getContext());
        tvSeeAll.setText(R.string.see_all);
        tvSeeAll.setTextColor(ThemeUtil.getColor(getContext(), R.attr.colorAccent));
        tvSeeAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        RelativeLayout.LayoutParams tvSeeAllLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // ALIGN_PARENT_END pins the link to the trailing edge, so it moves to the left side in
        // right-to-left layouts.
        tvSeeAllLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        tvSeeAll.setLayoutParams(tvSeeAllLayoutParams);
        tvSeeAll.setGravity(Gravity.CENTER);
        tvSeeAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // appId and appName are read at click time, not when the listener is built, so
                // values set later by refresh and setAppName are the ones used.
                EventBus.getDefault().post(new StartBrotherEvent(AllCommentFragment.newInstance(appId, appName)));
            }
        });
        header.addView(tvReview);
        header.addView(tvSeeAll);

        // Create comment layout footer.
        LinearLayout footer = new LinearLayout(getContext());
        footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 54)));
        footer.setGravity(Gravity.CENTER_VERTICAL);
        WrapContentHeightListView commentListView = new WrapContentHeightListView(getContext());
        commentListView.setFocusable(false);
        LinearLayout.LayoutParams commentListViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        commentListView.setLayoutParams(commentListViewLayoutParams);
        commentListAdapter = new CommentListAdapter(getContext());
        commentListView.setAdapter(commentListAdapter);
        commentListView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.colorCommentDividerLight)));
        // The divider height is in pixels, so it stays one physical pixel on any density.
        commentListView.setDividerHeight(1);

        RelativeLayout tvViewAllBg = new RelativeLayout(getContext());
        tvViewAllBg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 46)));
        tvViewAllBg.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvViewAll = new TextView(getContext());
        tvViewAll.setText(R.string.view_all_reviews);
        tvViewAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Constant.NIGHT_MODE is read once, during construction; changing it later does not
        // recolor this view.
        if (!Constant.NIGHT_MODE) {
            tvViewAll.setTextColor(ThemeUtil.getColor(getContext(), R.attr.colorText));
        } else {
            tvViewAll.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night_title));
        }
        tvViewAll.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tvViewAll.setGravity(Gravity.CENTER_VERTICAL);
        final ImageView ivViewAll = new ImageView(getContext());
        ivViewAll.setLayoutParams(new LayoutParams(DpiUtil.dp2px(getContext(), 6), DpiUtil.dp2px(getContext(), 12)));
        ivViewAll.setImageResource(R.mipmap.youjiantou);
        ivViewAll.setColorFilter(ContextCompat.getColor(getContext(), R.color.text_color_night));
        ivViewAll.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams ivViewAllLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        ivViewAllLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        ivViewAll.setLayoutParams(ivViewAllLayoutParams);
        tvViewAllBg.addView(tvViewAll);
        tvViewAllBg.addView(ivViewAll);
        // The whole row is the click target, not just the text, and it opens the same screen as
        // the header link.
        tvViewAllBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(AllCommentFragment.newInstance(appId, appName)));
            }
        });

        // The list and the "view all" row share this padded rounded gray box, so they read as one
        // block inside the white card.
        LinearLayout comment_bg = new LinearLayout(getContext());
        LayoutParams comment_bg_layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        comment_bg.setPadding(DpiUtil.dp2px(getContext(), 16), DpiUtil.dp2px(getContext(), 4), DpiUtil.dp2px(getContext(), 16), DpiUtil.dp2px(getContext(), 4));
        comment_bg.setLayoutParams(comment_bg_layoutParams);
        comment_bg.setOrientation(LinearLayout.VERTICAL);
        comment_bg.setBackground(RoundUtil.createBg(ThemeUtil.getColor(getContext(), R.attr.colorBackgroundGray), 5, getContext()));
        comment_bg.addView(commentListView);
        comment_bg.addView(tvViewAllBg);

        final ImageView ivWriteComment = new ImageView(getContext());
        ivWriteComment.setLayoutParams(new LayoutParams(DpiUtil.dp2px(getContext(), 20), DpiUtil.dp2px(getContext(), 20)));
        ivWriteComment.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivWriteComment.setImageResource(R.mipmap.qianbi);
        ivWriteComment.setColorFilter(ThemeUtil.getColor(getContext(), R.attr.colorAccent));

        TextView tvWriteComment = new TextView(getContext());
        tvWriteComment.setText(R.string.write_a_review);
        tvWriteComment.setTextColor(ThemeUtil.getColor(getContext(), R.attr.colorAccent));
        tvWriteComment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LinearLayout.LayoutParams tvWriteCommentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvWriteCommentParams.setMarginStart(DpiUtil.dp2px(getContext(), 6));
        tvWriteComment.setLayoutParams(tvWriteCommentParams);
        footer.addView(ivWriteComment);
        footer.addView(tvWriteComment);
        // The whole footer row is tappable; the pencil icon and the text sit in it side by side.
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current appId, null before any refresh, and null as the third
                // argument.
                WriteCommentFragment.startNewInstanceIfSignedIn(getContext(), appId, null);
            }
        });

        // Add children views.
        addView(header);
        // The add order fixes the top-to-bottom order: header, then the comment box, then the
        // footer.
        addView(comment_bg);
        addView(footer);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregister on detach, so the bus never holds a detached
        // view. Greenrobot's EventBus rejects registering the same subscriber twice, and attach
        // and detach calls alternate.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onIconBackPressed(OnToolbarPressed onToolbarPressed) {
        // Only request code 17000 triggers a reload, and it uses the stored appId.
        if (onToolbarPressed.requestCode == 17000) {
            refresh(appId);
        }
    }

    /**
     * appId is stored before the request is sent, so the click handlers use the new id even if the
     * request fails.
     */
    public void refresh(final String appId) {
        this.appId = appId;
        HttpMethods.getInstanceV3()
                .getCommentList(new Observer<List<CommentListResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<CommentListResponse> list) {
                        // A null result becomes an empty list, so neither the adapter nor the
                        // listener ever receives null.
                        if (list == null) {
                            list = new ArrayList<>();
                        }

                        // The adapter gets the appId captured by this call, which matches the
                        // request that produced the list.
                        commentListAdapter.appId = appId;
                        commentListAdapter.setData(list);

                        if (onCommentDataChangedListener != null) {
                            onCommentDataChangedListener.onCommentDataChanged(list);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                }, appId, 0, 1, 5);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Only one listener is kept; a new call replaces it, and null stops notifications.
     */
    public void setOnCommentDataChangedListener(OnCommentDataChangedListener onCommentDataChangedListener) {
        this.onCommentDataChangedListener = onCommentDataChangedListener;
    }

    public interface OnCommentDataChangedListener {
        /**
         * Receives the same non-null list that was just given to the adapter.
         */
        void onCommentDataChanged(List<CommentListResponse> list);
    }
}
