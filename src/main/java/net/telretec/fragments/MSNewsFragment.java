/*
 * Shows a scrolling list of news cards fetched from a web service, under a toolbar and a loading
 * indicator. onCreateView builds the whole view tree in code through initView, then getData
 * requests the news through HttpMethods. The sub-cards of the first value entry go to the adapter,
 * which copies them into the shared dataList and refreshes; each row is a NewsView whose
 * updateView resets and refills its image, title, provider line and abstract. Tapping a row posts
 * a StartBrotherEvent carrying a WebFragment for that item's URL. A toolbar event with request
 * code 15001 triggers back navigation while this fragment is on top.
 */
package net.telretec.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.model.MSNewsModel;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.InfoUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.ThemeUtil;
import net.telretec.views.view_parts.LoadingIndicator;
import net.telretec.views.view_parts.ToolbarView;
import net.telretec.views.view_tools.RoundedCornersTransformation;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MSNewsFragment extends CompatSupportFragment {

    private LoadingIndicator loadingIndicator;
    private LinearLayout mLayout;
    private RecyclerView newsList;
    private NewsRvAdapter adapter;
    /**
     * Backing list shared by the adapter and the row click listeners; setData refills this same
     * instance in place rather than replacing it.
     */
    private List<MSNewsModel.ValueBean.SubCardsBean> dataList = new ArrayList<>();
    private ToolbarView mToolbarView;
    /**
     * 8dp in pixels, set in onCreate and read by every NewsView for card margins, image size and
     * corner radius; it is 0 until onCreate runs.
     */
    private int margin;

    private void getData() {
        // Passes Constant.NEWS_PAGE_LIMIT along with the observer; only onNext acts, so errors and
        // completion are ignored and a failed request leaves the loading indicator showing.
        HttpMethods.getMsNewsInfo(new Observer<MSNewsModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(MSNewsModel msNewsModel) {
                // Only the first value entry is used; a null or empty response keeps the indicator
                // visible and leaves the list unchanged.
                if(msNewsModel != null && msNewsModel.getValue() != null && msNewsModel.getValue().size() > 0){
                    loadingIndicator.setVisibility(View.GONE);
                    adapter.setData(msNewsModel.getValue().get(0).getSubCards());
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        },Constant.NEWS_PAGE_LIMIT);
    }

    /**
     * Builds a vertical column in add order: toolbar, loading indicator, then the RecyclerView
     * filling the rest; must run before getData because the response callback uses
     * loadingIndicator and adapter.
     */
    private void initView() {
        loadingIndicator = new LoadingIndicator(getContext());
        loadingIndicator.buildFootLoading();
        mLayout = new LinearLayout(getContext());
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mLayout.setOrientation(LinearLayout.VERTICAL);

        mToolbarView = new ToolbarView(getContext());
        mToolbarView.build(6);
        mToolbarView.setTitle("Powered by Microsoft News");
        mToolbarView.setTitleTextSize(16);
        // In night mode the toolbar's detail button takes the night text colour; otherwise
        // ToolbarView keeps its own default.
        if(Constant.NIGHT_MODE){
            mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
        }
        mLayout.addView(mToolbarView);
        mLayout.addView(loadingIndicator);

        newsList = new RecyclerView(getContext());
        newsList.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayoutManager manager = new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false);
        newsList.setLayoutManager(manager);
        adapter = new NewsRvAdapter();
        newsList.setAdapter(adapter);
        mLayout.addView(newsList);
    }

    /**
     * Arguments are an empty Bundle; the fragment reads nothing from them.
     */
    public static MSNewsFragment newInstance() {
        Bundle args = new Bundle();
        MSNewsFragment fragment = new MSNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed here so it is ready before onCreateView creates any row.
        margin = DpiUtil.dp2px(getContext(),8);
        // The check guards against a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call builds a fresh layout and issues a new request, so recreating the view
        // refetches the news.
        initView();
        getData();
        return mLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus stops delivering toolbar events after
        // destruction.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onIconBackPressed(OnToolbarPressed event) {
        // The event is ignored unless this fragment is the top one and the code is 15001, so other
        // fragments' toolbar presses do not close this page.
        if (this == getTopFragment() && event.requestCode == 15001) {
            _mActivity.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftInput();
    }


    /**
     * Single view type; reads item count and items straight from the outer dataList.
     */
    private class NewsRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            NewsHolder viewHolder = (NewsHolder) holder;
            viewHolder.newsView.updateView(dataList.get(position));
            // The row's view id is set to its adapter position.
            viewHolder.newsView.setId(position);
            viewHolder.newsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener keeps the position from bind time, so it rechecks bounds: bound
                    // at 5, then setData with 3 items, and a tap is ignored because 5 < 3 fails.
                    // Items with no URL open nothing.
                    if(position < dataList.size() && dataList.get(position) != null && !TextUtils.isEmpty(dataList.get(position).getUrl())){
                        String url = dataList.get(position).getUrl();
                        EventBus.getDefault().post(new StartBrotherEvent(WebFragment.newInstance(url)));
                    }
                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row is a new NewsView; NewsHolder relies on that type when it casts.
            return new NewsHolder(new NewsView(getContext()));
        }

        /**
         * Null counts as an empty list and clears all rows; the elements are copied into dataList,
         * so later changes to the caller's list do not reach the adapter.
         */
        public void setData(List<MSNewsModel.ValueBean.SubCardsBean> data){
            if(data == null)
                data = new ArrayList<>();
            dataList.clear();
            dataList.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row as a NewsView; the cast fails for any other item view.
     */
    private class NewsHolder extends RecyclerView.ViewHolder{
        NewsView newsView;
        public NewsHolder(@NonNull View itemView) {
            super(itemView);
            newsView = (NewsView) itemView;
        }
    }

    /**
     * One news card: a 2:1 image, a bold title, a provider row with logo and name, and an abstract
     * of up to three lines.
     */
    private class NewsView extends LinearLayout {

        private ImageView newsImage;
        private TextView newsTitle;
        private ImageView sourceImage;
        private TextView sourceText;
        private TextView newsAbstract;

        public NewsView(Context context) {
            super(context);
            initView();
        }

        private void initView() {
            // Image fills the screen width less a margin on each side, at half that height; with
            // SCREEN_WIDTH 1080 and margin 24 it is 1032 by 516 pixels.
            int width = Constant.SCREEN_WIDTH - margin * 2;
            int height = width/2;
            // Provider logo is a 16dp square.
            int imageHeight = DpiUtil.dp2px(getContext(),16);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin,margin,margin,margin);
            this.setLayoutParams(lp);
            this.setOrientation(VERTICAL);
            // Rounded background from the theme's white background attribute by day, or the night
            // item colour.
            if(!Constant.NIGHT_MODE){
                this.setBackground(RoundUtil.createBg(ThemeUtil.getColor(getContext(),R.attr.colorBackgroundWhite),getContext()));
                }else{
                this.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(),R.color.item_background_night),getContext()));
                }

            newsImage = new ImageView(getContext());
            LayoutParams newsImageParams = new LayoutParams(width,height);
            // The image has no top margin, so it meets the card's top edge.
            newsImageParams.setMargins(margin,0,margin,margin);
            newsImageParams.gravity = Gravity.CENTER;
            newsImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            newsImage.setLayoutParams(newsImageParams);
            this.addView(newsImage);

            newsTitle = new TextView(getContext());
            newsTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
            newsTitle.setEllipsize(TextUtils.TruncateAt.END);
            if(!Constant.NIGHT_MODE){
                newsTitle.setTextColor(Color.BLACK);
                }else{
                newsTitle.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color_night_title));
                }
            LayoutParams newsTitleParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            newsTitleParams.setMargins(margin,0,margin,0);
            newsTitleParams.gravity = Gravity.START;
            newsTitle.setTypeface(null, Typeface.BOLD);
            newsTitle.setLayoutParams(newsTitleParams);
            this.addView(newsTitle);

            LinearLayout sourceLayout = new LinearLayout(getContext());
            sourceLayout.setOrientation(HORIZONTAL);
            sourceLayout.setPadding(margin,DpiUtil.dp2px(getContext(),5),margin,margin);
            sourceImage = new ImageView(getContext());
            LayoutParams sourceImageParams = new LayoutParams(imageHeight,imageHeight);
            sourceImageParams.gravity = Gravity.CENTER_VERTICAL;
            sourceImage.setLayoutParams(sourceImageParams);
            sourceImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            sourceLayout.addView(sourceImage);
            sourceText = new TextView(getContext());
            LayoutParams sourceTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            sourceTextParams.gravity = Gravity.CENTER_VERTICAL;
            sourceText.setLayoutParams(sourceTextParams);
            sourceText.setPadding(DpiUtil.dp2px(getContext(),5),0,DpiUtil.dp2px(getContext(),5),0);
            sourceText.setTextColor(Color.GRAY);
            sourceText.setGravity(Gravity.CENTER_VERTICAL);
            sourceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
            sourceLayout.addView(sourceText);
            this.addView(sourceLayout);

            newsAbstract = new TextView(getContext());
            newsAbstract.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            // Abstract stops at three lines and ends with an ellipsis.
            newsAbstract.setMaxLines(3);
            newsAbstract.setPadding(0,0,0,margin);
            newsAbstract.setEllipsize(TextUtils.TruncateAt.END);
            if(!Constant.NIGHT_MODE){
                newsAbstract.setTextColor(Color.DKGRAY);
            }else{
                newsAbstract.setTextColor(ContextCompat.getColor(getContext(),R.color.text_color_night_title));
            }
            // Reuses the title's LayoutParams object, so the abstract gets the same side margins
            // and any change to that object affects both views.
            newsAbstract.setLayoutParams(newsTitleParams);
            this.addView(newsAbstract);
        }

        public void updateView(MSNewsModel.ValueBean.SubCardsBean subCardsBean){
            // The views are cleared first, so a recycled view never shows its previous item.
            newsTitle.setText("");
            newsAbstract.setText("");
            sourceText.setText("");
            // Clearing cancels pending Glide loads, so a request started for the earlier item
            // cannot finish into this view after rebinding.
            Glide.with(getContext()).clear(newsImage);
            Glide.with(getContext()).clear(sourceImage);
            sourceImage.setImageDrawable(null);
            // An item with no title and no image list is skipped and shown empty.
            if(subCardsBean == null || (TextUtils.isEmpty(subCardsBean.getTitle()) && subCardsBean.getImages() == null)){
                // Text views stay blank from the reset above.
                newsImage.setVisibility(GONE);
                return;
            }
            String imageUrl = null;
            // The image is shown only when the first image entry exists and has a non-empty URL;
            // any other case hides it.
            if(subCardsBean.getImages() != null && subCardsBean.getImages().size() > 0 && subCardsBean.getImages().get(0) != null && !TextUtils.isEmpty(subCardsBean.getImages().get(0).getUrl())){
                MSNewsModel.ValueBean.SubCardsBean.ImagesBean images = subCardsBean.getImages().get(0);
                if(images != null){
                    newsImage.setVisibility(VISIBLE);
                    imageUrl = images.getUrl();
                    // With a focal region, the URL is rebuilt from the region's corners and a 1000
                    // by 500 size, the same 2:1 ratio as the image frame, and the image is fitted
                    // rather than cropped.
                    if(images.getFocalRegion() != null){
                        newsImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        imageUrl = InfoUtil.msNewsLinkFormat(
                                images.getFocalRegion().getX1(),
                                images.getFocalRegion().getX2(),
                                images.getFocalRegion().getY1(),
                                images.getFocalRegion().getY2(),
                                1000,500,
                                images.getUrl());
                    }else{
                        // Set explicitly because a recycled view may still hold FIT_CENTER from an
                        // earlier item.
                        newsImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    // Rounded corners of radius margin/2, automatic disk caching, and a
                    // placeholder drawable while loading.
                    Glide.with(getContext())
                            .load(imageUrl)
                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getContext(),margin/2,0))
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .placeholder(R.drawable.icon_load_onfail))
                            .into(newsImage);
                }else{
                    newsImage.setVisibility(GONE);
                }
            }else{
                newsImage.setVisibility(GONE);
            }
            // Empty titles, abstracts and provider names leave the cleared text in place.
            if(!TextUtils.isEmpty(subCardsBean.getTitle())){
                newsTitle.setText(subCardsBean.getTitle());
            }
            if(!TextUtils.isEmpty(subCardsBean.getNewsAbstract())){
                newsAbstract.setText(subCardsBean.getNewsAbstract());
            }
            // With no provider, the logo and name stay blank from the reset.
            if(subCardsBean.getProvider() != null){
                if(!TextUtils.isEmpty(subCardsBean.getProvider().getName())){
                    sourceText.setText(subCardsBean.getProvider().getName());
                }
                // The logo is only loaded when a URL is present; otherwise sourceImage stays
                // empty.
                if(subCardsBean.getProvider().getLogo() != null && !TextUtils.isEmpty(subCardsBean.getProvider().getLogo().getUrl())){
                    // The logo loads with Glide defaults, without the rounded transformation.
                    Glide.with(getContext())
                            .load(subCardsBean.getProvider().getLogo().getUrl())
                            .into(sourceImage);
                }
            }
        }
    }
}
