/*
 * Builds a horizontally scrolling strip of news cards under a header row, entirely in code.
 * Callers pass items to setData, which copies them into dataList; the inner adapter reads that
 * same list to bind one NewsView card per item through NewsHolder. Tapping the header's more
 * button, or a card that has a link, posts a StartBrotherEvent on the default EventBus carrying an
 * MSNewsFragment or a WebFragment for the link. Day or night colours are picked once, from
 * Constant.NIGHT_MODE at construction. In day mode the more button's text colour follows a colour
 * stream from ObserverUtil while the view is attached.
 */
package net.telretec.views.view_sections;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.MSNewsFragment;
import net.telretec.fragments.WebFragment;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.ObserverUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.ThemeUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

public class MSNewsSection extends LinearLayout {
    public TextView moreBt;
    private RecyclerView newsRv;
    private TextView title;
    /**
     * Backing list shared with NewsAdapter; only setData replaces its contents, and the adapter
     * must be notified after each change.
     */
    private List<HomePageData.DataBean> dataList = new ArrayList<>();
    private NewsAdapter adapter;
    /**
     * Spacing in pixels, 8dp converted for the screen density (e.g. 16px at density 2), reused for
     * section margins, header padding, card margins, text padding and the image corner radius.
     */
    private int margin = 0;
    /**
     * Only set in day mode; it stays null in night mode, so the attach and detach hooks then do
     * nothing.
     */
    private Disposable moreBtColorSubscription;

    public MSNewsSection(Context context) {
        super(context);
        // margin must be computed before initView, which reads it for the section and header
        // spacing.
        margin= DpiUtil.dp2px(context,8);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, 0, margin, 0);
        setLayoutParams(layoutParams);
        RelativeLayout headerLayout = new RelativeLayout(getContext());
        headerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerLayout.setPadding(0, DpiUtil.dp2px(getContext(), 8f), 0, margin);
        // Night mode is read once here, so changing Constant.NIGHT_MODE later does not restyle an
        // existing section.
        if (!Constant.NIGHT_MODE) {
            headerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.greyWindowBackground));
        } else {
            headerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground_night));
        }

        title = new TextView(getContext());
        if (!Constant.NIGHT_MODE) {
            title.setTextColor(ThemeUtil.getColor(getContext(), R.attr.colorBackgroundWhite));
        } else {
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night_title));
        }
        RelativeLayout.LayoutParams titleLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_START);
        titleLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setLayoutParams(titleLayoutParam);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        moreBt = new TextView(getContext());
        // Starting colour until the day-mode colour stream emits; in night mode the button keeps
        // this colour.
        moreBt.setTextColor(Constant.CURRENT_THEME_COLOR);
        setMoreBtColor();
        moreBt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        moreBt.setText(getContext().getString(R.string.More_ms_news));
        moreBt.setGravity(Gravity.BOTTOM);
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        moreBt.setLayoutParams(moreParams);
        moreBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation is left to whatever subscribes to StartBrotherEvent on the default
                // bus; this view holds no fragment manager.
                EventBus.getDefault().post(new StartBrotherEvent(MSNewsFragment.newInstance()));
            }
        });
        headerLayout.addView(title);
        headerLayout.addView(moreBt);

        addView(headerLayout);

        newsRv = new RecyclerView(getContext());
        LayoutParams rvLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (!Constant.NIGHT_MODE) {
            newsRv.setBackground(RoundUtil.createBg(ThemeUtil.getColor(getContext(), R.attr.colorBackgroundWhite), getContext()));
        } else {
            newsRv.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.item_background_night), getContext()));
        }
        newsRv.setLayoutParams(rvLayoutParams);
        // HORIZONTAL matches the horizontal layout manager set below, so dividers fall between
        // neighbouring cards.
        newsRv.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));

        adapter = new NewsAdapter();
        newsRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        newsRv.setAdapter(adapter);

        addView(newsRv);
    }

    private void setMoreBtColor() {
        // Each emitted integer is applied directly as the button's text colour; the Disposable is
        // kept so that detaching can stop updates.
        if (!Constant.NIGHT_MODE) moreBtColorSubscription = ObserverUtil.getInstance().getHomePagerBgColor().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                moreBt.setTextColor(integer);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-subscribes only after an earlier detach disposed the subscription; on the first
        // attach the constructor's subscription is still live, so no second one is made.
        if (moreBtColorSubscription != null && moreBtColorSubscription.isDisposed()) setMoreBtColor();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops colour updates while off screen; the disposed state is what onAttachedToWindow
        // checks before re-subscribing.
        if (moreBtColorSubscription != null) moreBtColorSubscription.dispose();
    }

    public void setData(List<HomePageData.DataBean> ms_newsBeans) {
        List<HomePageData.DataBean> ms_newsList = new ArrayList<>();
        // A null list is treated as empty, which clears the strip.
        if (ms_newsBeans == null) {
            ms_newsList = new ArrayList<>();
        } else {
            ms_newsList = ms_newsBeans;
        }

        // Copying into dataList instead of keeping the caller's list means later edits to that
        // list are not seen until setData runs again.
        dataList.clear();
        dataList.addAll(ms_newsList);
        // The header text is set here rather than in initView, so the title stays empty until the
        // first setData.
        title.setText("News");
        // Rebinds every card, since the whole list may have changed.
        adapter.notifyDataSetChanged();
    }

    private class NewsAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // The count follows dataList, so it matches the shown cards only after setData's
            // notifyDataSetChanged.
            return dataList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            NewsHolder holder = (NewsHolder) viewHolder;
            holder.newsView.updateView(dataList.get(position));

            // Each card's view id becomes its adapter position, e.g. the third card gets id 2.
            holder.newsView.setId(position);
            holder.newsView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener keeps the position from binding time, so the click re-reads
                    // dataList and checks bounds, null and an empty link first; e.g. a card bound
                    // at position 4 does nothing if the list has since shrunk to 3 items.
                    if (position < dataList.size() && dataList.get(position) != null && !TextUtils.isEmpty(dataList.get(position).getMsNewsLink())) {
                        String url = dataList.get(position).getMsNewsLink();
                        EventBus.getDefault().post(new StartBrotherEvent(WebFragment.newInstance(url)));
                    }
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Every item uses the same card type, so the view type argument is not used.
            NewsView newsView = new NewsView(getContext());
            return new NewsHolder(newsView);
        }
    }

    private class NewsHolder extends RecyclerView.ViewHolder {
        NewsView newsView;

        public NewsHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder only ever passes NewsView instances.
            newsView = (NewsView) itemView;
        }
    }

    private class NewsView extends LinearLayout {
        private ImageView newsImage;
        private TextView newsTitle;
        private ImageView sourceImage;
        private TextView sourceText;

        public NewsView(Context context) {
            super(context);
            initView();
        }

        private void initView() {
            // The card image is 280dp wide and half as tall, e.g. 560 by 280 pixels at density 2.
            int width = DpiUtil.dp2px(getContext(), 280f);
            int height = width / 2;
            int sourceImageW = DpiUtil.dp2px(getContext(), 16f);
            // Card width adds margin on both sides of the image, and the layout margins add the
            // same again outside, e.g. 560 + 2 × 16 = 592px with 16px margins at density 2.
            LayoutParams layoutParams = new LayoutParams(width + margin * 2, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(margin, margin, margin, margin);
            setLayoutParams(layoutParams);
            setOrientation(LinearLayout.VERTICAL);

            newsImage = new ImageView(getContext());
            LayoutParams params = new LayoutParams(width, height);
            newsImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            params.gravity = Gravity.CENTER;
            newsImage.setLayoutParams(params);

            addView(newsImage);

            newsTitle = new TextView(getContext());
            newsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // Two fixed lines with an end ellipsis keep every card the same height whatever the
            // title length.
            newsTitle.setLines(2);
            newsTitle.setEllipsize(TextUtils.TruncateAt.END);
            if (!Constant.NIGHT_MODE) {
                newsTitle.setTextColor(Color.BLACK);
            } else {
                newsTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night_title));
            }
            LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.START;
            newsTitle.setLayoutParams(titleParams);

            newsTitle.setTypeface(null, Typeface.BOLD);
            newsTitle.setPadding(margin, 0, margin, 0);

            addView(newsTitle);

            LinearLayout sourceLayout = new LinearLayout(getContext());
            sourceLayout.setOrientation(LinearLayout.HORIZONTAL);
            sourceLayout.setPadding(margin, DpiUtil.dp2px(getContext(), 5f), margin, 0);

            sourceImage = new ImageView(getContext());
            // The provider logo is a 16dp square, centred vertically against the provider name.
            LayoutParams sourceImageParams = new LayoutParams(sourceImageW, sourceImageW);
            sourceImageParams.gravity = Gravity.CENTER_VERTICAL;
            sourceImage.setLayoutParams(sourceImageParams);
            sourceImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            sourceLayout.addView(sourceImage);
            sourceText = new TextView(getContext());
            LayoutParams sourceTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            sourceTextParams.gravity = Gravity.CENTER_VERTICAL;
            sourceText.setLayoutParams(sourceTextParams);
            sourceText.setPadding(DpiUtil.dp2px(getContext(), 5f), 0, DpiUtil.dp2px(getContext(), 5f), 0);
            sourceText.setTextColor(Color.GRAY);
            sourceText.setGravity(Gravity.CENTER_VERTICAL);
            sourceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            sourceLayout.addView(sourceText);
            addView(sourceLayout);
        }

        /**
         * Fields missing from the item are cleared, so a recycled card does not keep a previous
         * item's image, provider name or logo.
         */
        public void updateView(HomePageData.DataBean ms_newsBean) {
            if (!TextUtils.isEmpty(ms_newsBean.getMsNewsImage())) {
                // Loads the article image with rounded corners of radius margin / 2, e.g. 8px when
                // margin is 16px, with automatic disk caching and icon_load_onfail as placeholder.
                RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(ms_newsBean.getMsNewsImage());
                RequestOptions requestOptions = new RequestOptions().override(DpiUtil.dp2px(getContext(), 280f), DpiUtil.dp2px(getContext(), 140f)).centerCrop();
                requestBuilder.apply(bitmapTransform(new RoundedCornersTransformation(getContext(), margin / 2, 0)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.icon_load_onfail)).into(newsImage);
            } else {
                // Clearing cancels any load still pending from the card's earlier item before the
                // drawable is removed.
                Glide.with(getContext()).clear(newsImage);
                newsImage.setImageDrawable(null);
            }
            newsTitle.setText(ms_newsBean.getMsNewsTitle());
            if (ms_newsBean.getProvider() != null) {
                sourceText.setText(ms_newsBean.getProvider().getName());
            } else {
                sourceText.setText("");
            }
            // Both the provider and its logo are null-checked.
            if(ms_newsBean.getProvider()!= null && ms_newsBean.getProvider().getLogo() != null && !TextUtils.isEmpty(ms_newsBean.getProvider().getLogo().getUrl())){
                // The logo load sets only disk caching, with no placeholder or transformation.
                Glide.with(getContext())
                        .load(ms_newsBean.getProvider().getLogo().getUrl())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                        .into(sourceImage);
            } else {
                Glide.with(getContext()).clear(sourceImage);
                sourceImage.setImageDrawable(null);
            }
        }
    }
}
