/*
 * Shows a horizontally paged, auto-advancing banner of home page entries, built entirely in code
 * inside a RelativeLayout. The constructor picks one adapter once: plain rounded image pages, or,
 * for the "books" event type, coloured cards with a cover, a title and an author. Both adapters
 * read the same dataList, which their setData methods replace, so update and updateBook must match
 * the adapter chosen at construction. startScroll and stopScroll drive an Rx interval on the main
 * thread that moves currentPage through the list, and pressing a plain image page stops it.
 * Tapping a page opens its link with an ACTION_VIEW intent, and ScalePageTransformer enlarges the
 * centred page.
 */
package net.telretec.views.view_sections;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

public class BannerView extends RelativeLayout {
    private ViewPager mViewPager;
    /**
     * Only one of these two adapters is created, depending on the eventType given to the
     * constructor; the other stays null.
     */
    private PagerAdapter mPagerAdapter;
    private BookPagerAdapter mBookPagerAdapter;
    /**
     * Shared by both adapters and by the auto-scroll; setData clears and refills it in place, so
     * the list object itself never changes.
     */
    private ArrayList<HomePageData.DataBean> dataList = new ArrayList<>();
    /**
     * Handle of the running auto-scroll; null means no run is active, which is what lets
     * startScrollRx start a new one.
     */
    private Disposable rxSwicher;
    private Timer autoScroll;
    private int bannerHeight = 0;
    /**
     * Index the next auto-scroll tick will show; it starts at 0, and setData does not reset it.
     */
    private int currentPage = 0;
    /**
     * Written by startScroll and stopScroll and read through isScrolling; volatile so a read from
     * another thread sees the latest value.
     */
    private volatile boolean isRunning = false;

    public BannerView(Context context) {
        super(context);
        initLayout();
        initViewPager(null);
    }

    /**
     * Passing "books" selects the book card adapter; any other value, including null from the
     * one-argument constructor, selects the plain image adapter.
     */
    public BannerView(Context context, String eventType) {
        super(context);
        initLayout();
        initViewPager(eventType);
    }

    private void initLayout() {
        // Page height is half of the screen width minus 100dp; for example, a 1080px screen where
        // 100dp is 300px gives (1080 - 300) * 0.5 = 390px. Every page and card below sizes itself
        // from this value, so initLayout must run before initViewPager.
        bannerHeight = (int) ((Constant.SCREEN_WIDTH - DpiUtil.dp2px(getContext(), 100)) * 0.5);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Lets the pager draw beyond its own bounds into its margins, so neighbouring pages and
        // the scaled centre page are not cut off.
        setClipChildren(false);
    }

    private void initViewPager(@Nullable String eventType) {
        mViewPager = new ViewPager(getContext());

        // From Android M the pager fills the width less 50dp margins on each side; below M it gets
        // an explicit width of screen width minus 100dp with 25dp margins. Either way, a 25dp page
        // margin separates the pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    bannerHeight);
            mViewPager.setPageTransformer(true, new ScalePageTransformer());
            params.setMargins(DpiUtil.dp2px(getContext(), 50), DpiUtil.dp2px(getContext(), 15), DpiUtil.dp2px(getContext(), 50), DpiUtil.dp2px(getContext(), 15));
            params.addRule(CENTER_IN_PARENT);
            mViewPager.setLayoutParams(params);
            mViewPager.setPageMargin(DpiUtil.dp2px(getContext(), 25));
        } else {
            LayoutParams params = new LayoutParams(Constant.SCREEN_WIDTH - DpiUtil.dp2px(getContext(), 100),
                    bannerHeight);
            mViewPager.setPageTransformer(true, new ScalePageTransformer());
            params.setMargins(DpiUtil.dp2px(getContext(), 25), DpiUtil.dp2px(getContext(), 15), DpiUtil.dp2px(getContext(), 25), DpiUtil.dp2px(getContext(), 15));
            mViewPager.setPageMargin(DpiUtil.dp2px(getContext(), 25));
            params.addRule(CENTER_IN_PARENT);
            mViewPager.setLayoutParams(params);
        }
        // Keeps up to three pages on each side of the current one alive, so neighbours that show
        // through the margins are already built.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setId(R.id.indicatorViewPager);
        // Lets a page enlarged by ScalePageTransformer draw past its own bounds.
        mViewPager.setClipChildren(false);

        if(!"books".equals(eventType)) {
            mPagerAdapter = new PagerAdapter();
            mViewPager.setAdapter(mPagerAdapter);
        } else {
            mBookPagerAdapter = new BookPagerAdapter();
            mViewPager.setAdapter(mBookPagerAdapter);
        }
        addView(mViewPager);
    }

    public boolean isScrolling() {
        return isRunning;
    }

    public void setAppIdList() {

    }

    public void setBookIdList() {

    }

    public void setImageUrlList() {
    }

    private void setupOnScrollJump() {
    }


    // Advances the banner every 2 seconds, wrapping back to the first page
    private void startScrollRx() {
        if (rxSwicher == null) {
            // Emits 100 ticks, the first at once and then one every 2 seconds, so a single run
            // lasts about 198 seconds before onComplete. Ticks are produced on the io scheduler
            // but handled on the main thread, where the ViewPager must be changed.
            Observable.intervalRange(0, 100, 0, 2, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored before any tick arrives, so stopScrollRx can dispose this
                            // run.
                            rxSwicher = d;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // Shows currentPage, then moves it on; with three entries the ticks
                            // show pages 0, 1, 2, 0, 1 and so on.
                            mViewPager.setCurrentItem(currentPage);

                            if (currentPage == dataList.size() - 1) {
                                currentPage = 0;
                            } else {
                                currentPage++;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                            // Clears the handle after the 100th tick, so a later startScroll can
                            // subscribe again.
                            rxSwicher = null;
                        }
                    });
        }
    }

    private void stopScrollRx() {
        // Disposing ends the ticks; nulling the field lets startScrollRx begin a new run.
        if (rxSwicher != null && !rxSwicher.isDisposed()) {
            rxSwicher.dispose();
            rxSwicher = null;
        }
    }

    public void startScroll() {
        // If a run is already active this adds no second one, because startScrollRx checks
        // rxSwicher first.
        startScrollRx();
        isRunning = true;
    }

    public void stopScroll() {
        stopScrollRx();
        isRunning = false;
    }

    public void update(List<HomePageData.DataBean> list) {
        // Only valid when the view was built without the "books" event type, since mPagerAdapter
        // is created only then.
        mPagerAdapter.setData(list);
    }

    public void updateBook(List<HomePageData.DataBean> list) {
        // Only valid when the view was built with the "books" event type, since mBookPagerAdapter
        // is created only then.
        mBookPagerAdapter.setData(list);
    }

    private class PagerAdapter extends android.support.v4.view.PagerAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @NonNull
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
            // Each call builds a fresh ImageView; no page view is reused.
            final ImageView itemView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    bannerHeight);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                itemView.setElevation(DpiUtil.dp2px(getContext(), 3));
                layoutParams.setMargins(DpiUtil.dp2px(getContext(), 50), DpiUtil.dp2px(getContext(), 35), DpiUtil.dp2px(getContext(), 50), DpiUtil.dp2px(getContext(), 35));
            }

            itemView.setLayoutParams(layoutParams);

            // In night mode the loaded image is tinted with the night filter colour.
            if (Constant.NIGHT_MODE) {
                itemView.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
            }

            itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.greyWindowBackground));
            itemView.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.greyWindowBackground), getContext()));
            itemView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The view id records the page position, so the click handler can look up this page's
            // entry in dataList when the page is tapped.
            itemView.setId(position);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the entry at tap time by the stored index; because setData rebuilds
                    // every page, the id and the entry stay in step.
                    Uri uri = Uri.parse(dataList.get(v.getId()).getLink());
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // no installed activity handles this link; the tap does nothing
                    }
                }
            });

            if (itemView.getDrawable() == null) {
                // Loads through the application context, so the request follows the application's
                // lifecycle rather than this view's. Corners are rounded by 3dp, and
                // icon_load_onfail shows as the placeholder while the image loads.
                Glide.with(AppApplication.getContext())
                        .load(UrlUtil.getGlideUrl(dataList.get(position).getImage()))
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(getContext(), DpiUtil.dp2px(getContext(), 3), 0))
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .placeholder(R.drawable.icon_load_onfail)
                        )
                        .into(itemView);
            }

            itemView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any press on a page ends auto-scrolling; returning false leaves the event to
                    // the click listener, so a tap still opens the link.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        stopScroll();
                    }
                    return false;
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Each page is its own view object, so removing the object removes the page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == o;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        /**
         * A null list empties the banner. Pages already created are rebuilt, because getItemPosition
         * returns POSITION_NONE, so each page shows the entry its click opens.
         */
        public void setData(List<HomePageData.DataBean> list) {
            // Cleared in place because the pager, the auto-scroll and the click handlers all read
            // this same list.
            dataList.clear();
            if (list != null) dataList.addAll(list);
            setupOnScrollJump();
            notifyDataSetChanged();
        }
    }

    private class BookPagerAdapter extends android.support.v4.view.PagerAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup container, final int position) {
            // Link and image are passed in, but the card reads its name and author from dataList
            // at construction, so all four come from the list as it was at that moment.
            final BookBannerItem itemView = new BookBannerItem(getContext(), dataList.get(position).getLink(), dataList.get(position).getImage(), position, dataList.size());
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        /**
         * getItemPosition is not overridden here, so the default keeps cards that are already
         * built after notifyDataSetChanged; those cards keep the link, image and text they were
         * built with, and only the page count follows the new list.
         */
        public void setData(List<HomePageData.DataBean> list) {
            dataList.clear();
            if (list != null) dataList.addAll(list);
            setupOnScrollJump();
            notifyDataSetChanged();
        }
    }

    /**
     * Book card: a coloured rounded background chosen by position, a cover image on the left, and
     * the entry's name and author stacked to its right.
     */
    private class BookBannerItem extends RelativeLayout {

        private String link;
        private String imageUrl;
        /**
         * Ten entries, the five colours listed twice, indexed by position % 10.
         */
        private List<Integer> colorList = new ArrayList<>(Arrays.asList(R.color.book_banner_blue
                , R.color.book_banner_dgreen
                , R.color.book_banner_org
                , R.color.book_banner_pink
                , R.color.book_banner_purple
                , R.color.book_banner_blue
                , R.color.book_banner_dgreen
                , R.color.book_banner_org
                , R.color.book_banner_pink
                , R.color.book_banner_purple));
        private int position;
        private int size;

        public BookBannerItem(Context context, String url, String urlImage, int pos, int dataSize) {
            super(context);
            link = url;
            imageUrl = urlImage;
            position = pos;
            size = dataSize;
            initViews();
        }

        private void initViews() {
            int padding3dp = DpiUtil.dp2px(getContext(), 3);
            RelativeLayout.LayoutParams bgLayoutParmas = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    bannerHeight
            );
            bgLayoutParmas.setMargins(DpiUtil.dp2px(getContext(), 20), DpiUtil.dp2px(getContext(), 20)
                    , DpiUtil.dp2px(getContext(), 20), DpiUtil.dp2px(getContext(), 20));
            setLayoutParams(bgLayoutParmas);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(link);
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // no installed activity handles this link; the tap does nothing
                    }
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setElevation(DpiUtil.dp2px(getContext(), 3));
            }

            // The colour index is position % 10, so cards cycle through the five colours; for
            // example, position 12 gives index 2, book_banner_org.
            setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), colorList.get(position % 10)), getContext()));

            ImageView coverView = new ImageView(getContext());
            // The cover is inset 8dp top and bottom, so its height is bannerHeight minus 16dp and
            // its width is 0.6 of that height; with bannerHeight 390px and 16dp as 48px, the cover
            // is 342px high and 205px wide.
            LayoutParams imgLayoutParmas = new LayoutParams(
                    (int) (0.6 * (bannerHeight - DpiUtil.dp2px(getContext(), 16))),
                    bannerHeight - DpiUtil.dp2px(getContext(), 16)
            );
            coverView.setScaleType(ImageView.ScaleType.FIT_XY);
            imgLayoutParmas.addRule(RelativeLayout.ALIGN_PARENT_START);
            imgLayoutParmas.bottomMargin = DpiUtil.dp2px(getContext(), 8);
            imgLayoutParmas.topMargin = DpiUtil.dp2px(getContext(), 8);
            imgLayoutParmas.leftMargin = DpiUtil.dp2px(getContext(), 8);

            if (Constant.NIGHT_MODE) {
                coverView.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
            }
            coverView.setLayoutParams(imgLayoutParmas);

            LinearLayout textLayout = new LinearLayout(getContext());
            textLayout.setOrientation(LinearLayout.VERTICAL);
            LayoutParams textLayoutLP = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            );
            // Starts the text 16dp plus 0.6 of bannerHeight from the left, which clears the 8dp
            // left margin plus the cover width; with the numbers above that is 48 + 234 = 282px,
            // against a cover that ends at 24 + 205 = 229px.
            textLayoutLP.leftMargin = DpiUtil.dp2px(getContext(), 16) + (int) (0.6 * bannerHeight);
            textLayoutLP.topMargin = DpiUtil.dp2px(getContext(), 16);
            textLayout.setLayoutParams(textLayoutLP);

            TextView name = new TextView(getContext());
            // Set empty first, then filled only when the entry has a non-empty name.
            name.setText("");
            if (!TextUtils.isEmpty(dataList.get(position).getName())) name.setText(dataList.get(position).getName());
            name.setGravity(Gravity.START);
            // Long names stop at three lines and end with an ellipsis.
            name.setMaxLines(3);
            name.setEllipsize(TextUtils.TruncateAt.END);

            // Outside night mode the text is white on the coloured card; in night mode the
            // TextView keeps its default colour.
            if (!Constant.NIGHT_MODE) {
                name.setTextColor(Color.WHITE);
            }
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            name.setPadding(padding3dp, padding3dp, padding3dp, 0);
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            textViewParams.gravity = Gravity.START;
            name.setLayoutParams(textViewParams);

            textLayout.addView(name);

            TextView authorView = new TextView(getContext());
            authorView.setText("");
            if (!TextUtils.isEmpty(dataList.get(position).getAuthor()))
                authorView.setText(dataList.get(position).getAuthor());
            authorView.setGravity(Gravity.START);
            if (!Constant.NIGHT_MODE) {
                authorView.setTextColor(Color.WHITE);
            }
            authorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Reuses the name's layout params object, since both views need only wrap size and
            // start gravity.
            authorView.setLayoutParams(textViewParams);
            authorView.setPadding(padding3dp, padding3dp, padding3dp, padding3dp);

            textLayout.addView(authorView);

            // Unlike the plain pages, no corner transform is applied to this cover.
            Glide.with(AppApplication.getContext())
                    .load(UrlUtil.getGlideUrl(imageUrl))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.icon_load_onfail))
                    .into(coverView);

            addView(coverView);
            addView(textLayout);
        }

        public String getClickLink() {
            return link;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    /**
     * Scales each page by its distance from the centre: 1.1 when centred, falling linearly to 1.0
     * at one page away and beyond.
     */
    private class ScalePageTransformer implements ViewPager.PageTransformer {
        private final float MAX_SCALE = 1.1f;
        private final float MIN_SCALE = 1.f;

        @Override
        public void transformPage(View view, float position) {
            // Clamps the offset to [-1, 1], so pages further out stay at MIN_SCALE.
            if (position < -1) {
                position = -1;
            } else if (position > 1) {
                position = 1;
            }
            float scaleFactor = MIN_SCALE;
            // tempScale is 1 - |position|: 1 for the centred page and 0 at one page away.
            float tempScale = position < 0 ? 1 + position : 1 - position;

            float slope = (MAX_SCALE - MIN_SCALE);
            // For example, position -0.5 gives tempScale 0.5 and a scale of 1 + 0.5 * 0.1 = 1.05.
            scaleFactor = MIN_SCALE + tempScale * slope;

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }
}
