/*
 * Feeds a RecyclerView page that shows top sections above a growing bottom list made of entries,
 * one header, a trailing loading row and native ad rows from several ad networks. setData supplies
 * the sections and the page type string that view creation and binding both read, and the other
 * public methods edit the bottom list and then notify the RecyclerView. getItemViewType turns each
 * position into a view type, onCreateViewHolder builds the matching view and holder for that type,
 * and onBindViewHolder fills it from the section or bottom bean at that position. Ad rows are
 * beans in the bottom list that carry an ad type and, for list ads, a data position, while the ad
 * objects sit in separate fields and lists that binding joins to them. Clicks on bottom entries
 * post a StartBrotherEvent on the default EventBus to open a detail fragment.
 */
package net.telretec.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.inmobi.ads.InMobiNative;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.adhub.nativ.UnitedNativeAd;
import net.telretec.event.OnViewPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.AppDetailFragment;
import net.telretec.fragments.BookDetailFragment;
import net.telretec.model.HomePageData;
import net.telretec.util.ClassUtil;
import net.telretec.views.ad_views.NativeADView;
import net.telretec.views.holder.NativeAdViewHolder;
import net.telretec.views.view_parts.ItemSectionView;
import net.telretec.views.view_parts.LoadingIndicator;
import net.telretec.views.view_parts.LoadingSectionView;
import net.telretec.views.view_parts.SectionHeaderView;
import net.telretec.views.view_sections.AppHomePgSectionView;
import net.telretec.views.view_sections.BannerView;
import net.telretec.views.view_sections.CardScrollView;
import net.telretec.views.view_sections.CateHomeRecyclerView;
import net.telretec.views.view_sections.FlyerView;
import net.telretec.views.view_sections.HomepageAppListView;
import net.telretec.views.view_sections.PodiumSectionView;
import net.telretec.views.view_sections.TopicScrollView;

import org.greenrobot.eventbus.EventBus;

/**
 * Rows come from two lists shown back to back. Positions below dataList.size() are the top
 * sections, and later positions index newReleaseData at position - dataList.size(). For example,
 * with 4 sections and 3 bottom entries, positions 4..6 map to bottom indices 0..2. Bottom rows use
 * view types 1008 (loading), 1009 (item), 1010 (header) and 1012-1015 (ads).
 */
public class BasePgRvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Ad type codes stored on a bottom bean with setADtype and compared in getItemViewType. They
     * share numbers with some section view types (1001 to 1004), but they are never returned as
     * view types: each maps to a code from 1012 to 1015 instead.
     */
    public final static int TYPE_BAIDU = 1000;
    public final static int TYPE_INMOBI = 1001;
    public final static int TYPE_APPLOVIN = 1002;
    /**
     * Ad hub native ads: a list ad shows the ad at its data position in the list given to
     * addDataToNativeAD, the first ad shows the single ad given to insertFirstNativeAd. Both render
     * as view type 1015.
     */
    public final static int TYPE_UNITED_NATIVE = 1003;
    public final static int TYPE_UNITED_NATIVE_FIRST = 1004;
    /**
     * Top sections, one row each at positions 0 to size - 1; replaced as a whole by setData and
     * shortened from the end by removeLastOneFromData.
     */
    private List<HomePageData> dataList = new ArrayList<>();

    /**
     * Bottom beans in display order. Entries, the header kept at index 0, ad beans and the
     * trailing loading bean all live here, and their flags tell them apart when the view type is
     * chosen.
     */
    private List<HomePageData.DataBean> newReleaseData = new ArrayList<>();

    private List<HomePageData.DataBean> bookReleaseData = new ArrayList<>();

    private Context mContext;

    private AppHomePgSectionView.OnLoadingListener mOnLoadingListener;

    private HomepageAppListView.OnLoadingListener mOnListLoadingListener;

    /**
     * Set true by setData; nothing in this class sets it back to false.
     */
    private boolean isInitialized = false;

    private boolean isVisible = false;

    /**
     * Baidu ads, looked up by each Baidu bean's data position during binding.
     */
    private List<NativeAd> baiduADList = new ArrayList<>();

    private int adType = 0;
    /**
     * A single InMobi ad and a single AppLovin ad. Every row of that ad type binds the same
     * object, and a later insert replaces it for rows bound afterwards.
     */
    private InMobiNative mInMobiNative;
    private AppLovinNativeAd lovinNativeAd;
    private List<UnitedNativeAd> nativeAdList = new ArrayList<>();
    private UnitedNativeAd firstNativeAd;
    /**
     * Page type passed to setData, compared against "books", "home", "apps", "games" and "mods".
     * It picks the view variants in onCreateViewHolder and the bind calls and titles in
     * onBindViewHolder.
     */
    private String pagerType;

    /**
     * The context is kept for building views and reading string resources.
     */
    public BasePgRvAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * 百度等第三方广告管理
     *
     * @param isBaidu
     * @param baiduAd
     */
    public void addBiaduADList(boolean isBaidu, HomePageData.DataBean baiduAd) {
        // The bean is appended as given. It renders as a Baidu row (1012) only if the caller has
        // already set isAD, ADtype TYPE_BAIDU and a data position on it; otherwise getItemViewType
        // treats it as a plain entry or as another ad type.
        if (isBaidu) {
            newReleaseData.add(baiduAd);
            notifyDataSetChanged();
        }
    }

    /**
     * Add baidu ad data.
     * 加载百度广告列表
     *
     * @param baiduADList the baidu ad list
     */
    public void addDataToBaiduAD(List<NativeAd> baiduADList) {
        // Replaces the list contents without notifying, so rows already bound keep their old ad
        // until they are rebound. Rows whose data position is at or past the new size bind
        // nothing.
        this.baiduADList.clear();
        this.baiduADList.addAll(baiduADList);
    }

    /**
     * Insert applovin.
     * 添加Applovin广告view
     *
     * @param nativeAd    the native ad
     * @param isApplovinAD the is applovin ad
     */
    public void insertAppLovin(AppLovinNativeAd nativeAd, boolean isApplovinAD) {
        if (isApplovinAD) {
            HomePageData.DataBean appleovinAd = new HomePageData.DataBean();
            appleovinAd.setAD(true);
            appleovinAd.setADtype(TYPE_APPLOVIN);
            this.lovinNativeAd = nativeAd;
            // Index 1 is just after the header that addHeaderToBottomList places at 0. With 4
            // sections, the new row is position 4 + 1 = 5, so a single insert notification is
            // enough. With an empty bottom list no row is added, but the ad is still stored for
            // later binds.
            if (newReleaseData.size() > 0) {
                newReleaseData.add(1, appleovinAd);
                notifyItemInserted(dataList.size() + 1);
            }
        }
    }

    /**
     * Insert inmobi native.
     * 添加Inmobi广告view
     *
     * @param nativeAd      the native ad
     * @param isInmobiAD the is inmobi ad
     */
    public void insertInmobiNative(InMobiNative nativeAd, boolean isInmobiAD) {
        if (isInmobiAD) {
            HomePageData.DataBean inmobiAd = new HomePageData.DataBean();
            inmobiAd.setAD(true);
            inmobiAd.setADtype(TYPE_INMOBI);
            this.mInMobiNative = nativeAd;
            // Uses the same placement as insertAppLovin: bottom index 1, which is adapter position
            // dataList.size() + 1. The ad is stored even when no row is added.
            if (newReleaseData.size() > 0) {
                newReleaseData.add(1, inmobiAd);
                notifyItemInserted(dataList.size() + 1);
            }
        }
    }

    /**
     * Appends an ad hub ad row to the bottom list, like addBiaduADList. The row shows the ad at the
     * bean's data position in the list given to addDataToNativeAD, so the bean is marked as such
     * whatever ad type it carried.
     *
     * @param haveAD whether ads are shown at all; when false the bean is dropped
     * @param adBean the ad row, with its data position set
     */
    public void addAdToList(boolean haveAD, HomePageData.DataBean adBean) {
        // Only the ad type is set here. getItemViewType also needs isAD to be true on the bean to
        // give view type 1015, so the caller sets that along with the data position.
        if (haveAD) {
            adBean.setADtype(TYPE_UNITED_NATIVE);
            newReleaseData.add(adBean);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the ad hub ads that the list ad rows show. Each call replaces the previous set, and the
     * rows already shown are rebound with it.
     *
     * @param nativeAdList the loaded ads
     */
    public void addDataToNativeAD(List<UnitedNativeAd> nativeAdList) {
        this.nativeAdList.clear();
        // The full refresh rebinds every row. This is how list ad rows that bound nothing earlier
        // pick up their ad once the ads arrive.
        this.nativeAdList.addAll(nativeAdList);
        notifyDataSetChanged();
    }

    /**
     * Inserts an ad hub ad just below the bottom list's header, like insertAppLovin.
     *
     * @param nativeAd the ad
     * @param haveAD   whether ads are shown at all
     */
    public void insertFirstNativeAd(UnitedNativeAd nativeAd, boolean haveAD) {
        if (haveAD) {
            HomePageData.DataBean firstAd = new HomePageData.DataBean();
            firstAd.setAD(true);
            firstAd.setADtype(TYPE_UNITED_NATIVE_FIRST);
            this.firstNativeAd = nativeAd;
            // Index 1 is just after the header; with an empty bottom list no row is inserted.
            if (newReleaseData.size() > 0) {
                newReleaseData.add(1, firstAd);
                notifyItemInserted(dataList.size() + 1);
            }
        }
    }

    /**
     * Add a header to the top of the bottom list.
     *
     * @param dataListDataBean the header title
     */
    public void addHeaderToBottomList(String dataListDataBean) {
        HomePageData.DataBean oneNewReleaseData = new HomePageData.DataBean();
        oneNewReleaseData.setIsHeader(true);
        oneNewReleaseData.setHeaderTitle(dataListDataBean);
        // Inserting at 0 shifts every existing bottom bean down by one, including ad beans already
        // placed at index 1. Header rows always take their title from index 0 when bound, so the
        // title shown is that of whatever bean sits first.
        newReleaseData.add(0, oneNewReleaseData);
        notifyDataSetChanged();
    }

    /**
     * Remove last one from data list.
     * 移除列表最后一个
     */
    public void removeLastOneFromData() {
        // dataList must not be empty, because remove(size() - 1) on an empty list throws
        // IndexOutOfBoundsException. Every bottom row moves up one position, hence the full
        // refresh.
        dataList.remove(dataList.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * Add loading data.
     * 添加加载框
     */
    public void addLoadingData() {
        HomePageData.DataBean oneNewReleaseData = new HomePageData.DataBean();
        oneNewReleaseData.setIsLoading(true);
        newReleaseData.add(oneNewReleaseData);
        // The new bean is last, so its adapter position is dataList.size() + newReleaseData.size()
        // - 1; with 4 sections and 6 bottom beans after the add, that is 9. getItemCount only
        // counts bottom rows while dataList is non-empty.
        notifyItemInserted(dataList.size() + newReleaseData.size() - 1);
    }

    /**
     * Sets new release data.
     * 设置更多热门发布数据
     *
     * @param newReleaseData the new release data
     */
    public void setNewReleaseData(List<HomePageData.DataBean> newReleaseData) {
        // Clearing also drops any header, ad and loading beans, so those have to be added again
        // afterwards if they are wanted.
        this.newReleaseData.clear();
        this.newReleaseData.addAll(newReleaseData);
        notifyDataSetChanged();
    }

    /**
     * Add new release data.
     *
     * @param newReleaseData the new release data
     */
    public void addNewReleaseData(List<HomePageData.DataBean> newReleaseData) {
        // Appends after the current last bean. A loading bean should therefore be removed first
        // with removeLoadingData, which only ever drops the last bean.
        this.newReleaseData.addAll(newReleaseData);
        notifyDataSetChanged();
    }

    /**
     * Remove loading data.
     * 移除加载框
     */
    public void removeLoadingData(){
        // Drops the last bottom bean without checking isLoading, so it relies on the bean from
        // addLoadingData still being last. On an empty list it does nothing.
        if(newReleaseData.size()>0) {
            newReleaseData.remove(newReleaseData.size() - 1);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int i) {
        // Top sections come first, and ClassUtil.getViewBaseType turns their type string into a
        // view type. A null section fails this test and also the bottom test, because its offset i
        // - dataList.size() is negative, so it falls through to the loading type 1008.
        if ((dataList.size() > 0
                && i < dataList.size())
                && dataList.get(i) != null) {
            int viewType = ClassUtil.getViewBaseType(dataList.get(i).getType());
            return viewType;
        } else if ((newReleaseData.size() > 0
                && newReleaseData.size() > (i - dataList.size()))
                && (i - dataList.size()) >= 0) {
            // Flags are checked in order: loading, then header, then ad type, so a bean with
            // several flags takes the first match. With 4 sections and bottom beans [header,
            // entry, InMobi ad, entry], positions 4 to 7 give 1010, 1009, 1013, 1009. An ad bean
            // with an unlisted ad type, or a bean with no flag, gives 1009.
            if (newReleaseData.get(i - dataList.size()).isLoading()) {
                return 1008;
            } else if (newReleaseData.get(i - dataList.size()).isHeader()) {
                return 1010;
            } else if (newReleaseData.get(i - dataList.size()).isAD() &&
                    newReleaseData.get(i - dataList.size()).getADtype() == TYPE_INMOBI) {
                return 1013;
            } else if (newReleaseData.get(i - dataList.size()).isAD() &&
                    newReleaseData.get(i - dataList.size()).getADtype() == TYPE_APPLOVIN) {
                return 1014;
            } else if (newReleaseData.get(i - dataList.size()).isAD()
                    && newReleaseData.get(i - dataList.size()).getADtype() == TYPE_BAIDU) {
                return 1012;
            } else if (newReleaseData.get(i - dataList.size()).isAD()
                    && (newReleaseData.get(i - dataList.size()).getADtype() == TYPE_UNITED_NATIVE
                    || newReleaseData.get(i - dataList.size()).getADtype() == TYPE_UNITED_NATIVE_FIRST)) {
                return 1015;
            } else
                return 1009;
        } else
            return 1008;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // View types not handled below leave holder null. Types 1003 and 1004 build the same
        // section view (both pass 1003) and differ only in how they are bound.
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case 1001:
                // pagerType must already be set by setData, since equals is called on it directly.
                // Only "books" gets the book variant of the banner and the flyer. The banner
                // starts scrolling once, when its holder is created, not on each bind.
                if (pagerType.equals("books")) {
                    view = new BannerView(mContext, pagerType);
                } else {
                    view = new BannerView(mContext);
                }
                ((BannerView) view).startScroll();
                holder = new BannerHolder(view);

                break;
            case 1002:
                if (pagerType.equals("books")) {
                    view = new FlyerView(mContext, true);
                } else {
                    view = new FlyerView(mContext);
                }
                holder = new FlyerHolder(view);
                break;
            case 1003:
                AppHomePgSectionView iconView_1 = new AppHomePgSectionView(mContext, 1003);
                holder = new HorizListHolder(iconView_1);
                break;
            case 1004:
                AppHomePgSectionView iconView_2 = new AppHomePgSectionView(mContext, 1003);
                holder = new HorizListHolder(iconView_2);
                break;
            case 1007:
                CateHomeRecyclerView cateItemView = new CateHomeRecyclerView(mContext, pagerType);
                holder = new CateHolder(cateItemView);
                break;
            case 1006:
                PodiumSectionView podiumSectionView = new PodiumSectionView(mContext);
                holder = new PodiumHolder(podiumSectionView);
                break;
            case 1008:
                LoadingIndicator lineLoadingIndicator = new LoadingIndicator(mContext);
                lineLoadingIndicator.buildFootLoading();
                holder = new LineLoadingHolder(lineLoadingIndicator);
                break;
            case 1009:
                // Bottom entries use the same item view for every page type; books and apps differ
                // only in the bind calls.
                ItemSectionView itemSectionView = new ItemSectionView(mContext, 1002);
                holder = new BottomListHolder(itemSectionView);
                break;
            case 1010:
                SectionHeaderView sectionHeaderView = new SectionHeaderView(mContext);
                holder = new BottomListHeaderHolder(sectionHeaderView);
                break;
            case 1016://主题
                TopicScrollView topicScrollView = new TopicScrollView(mContext);
                holder = new AppTopicSectionHolder(topicScrollView);
                break;
            case 1017:
                CardScrollView cardScrollView = new CardScrollView(mContext);
                holder = new CardScrollHolder(cardScrollView);
                break;
            case 1012://百度广告
                NativeADView baiduAdView = new NativeADView(mContext);
                holder = new BaiduHolder(baiduAdView);
                break;
            case 1013://inmobi广告
                NativeADView inmobiAdView = new NativeADView(mContext);
                holder = new InmobiHolder(inmobiAdView);
                break;
            case 1014://applovin广告
                NativeADView applovinAdView = new NativeADView(mContext);
                holder = new AppLovinADHolder(applovinAdView);
                break;
            case 1015://ad hub广告
                // The ad hub row is the vertical native ad card with its title and media shown.
                NativeAdViewHolder nativeAdViewHolder = new NativeAdViewHolder(mContext, viewGroup)
                        .setTitleVisible(true)
                        .setMediaVisible(true);
                holder = new UnitedNativeAdHolder(nativeAdViewHolder);
                break;
        }
        return holder;
    }

    /**
     * 底部列表
     */
    private class BottomListHolder extends RecyclerView.ViewHolder {
        ItemSectionView mItemSectionView;

        /**
         * Instantiates a new Bottom list holder.
         *
         * @param view the view
         */
        BottomListHolder(View view) {
            super(view);
            this.mItemSectionView = (ItemSectionView) view;
        }
    }

    /**
     * 底部列表Header
     */
    private class BottomListHeaderHolder extends RecyclerView.ViewHolder {
        SectionHeaderView mSectionHeaderView;

        /**
         * Instantiates a new Bottom list header holder.
         *
         * @param view the view
         */
        public BottomListHeaderHolder(View view) {
            super(view);
            this.mSectionHeaderView = (SectionHeaderView) view;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row at adapter position 0 makes itself focusable and requests focus each time it is
        // bound.
        if (holder.getAdapterPosition() == 0) {
            holder.itemView.setFocusable(true);
            holder.itemView.setFocusableInTouchMode(true);
            holder.itemView.requestFocus();
        }
        if (position >= 0) {
            // The type is recomputed from the position. It matches the type the holder was created
            // for as long as the lists have not changed since the last notify call.
            switch (getItemViewType(position)) {
                case 1001:
                    BannerHolder bannerHolder = (BannerHolder) holder;

                    if (pagerType.equals("books")) {
                        bannerHolder.mBannerView.updateBook(dataList.get(position).getData());
                    } else {
                        bannerHolder.mBannerView.update(dataList.get(position).getData());
                    }
                    break;
                case 1002:
                    FlyerHolder flyerHolder = (FlyerHolder) holder;

                    if (pagerType.equals("books")) {
                        // Only the first element of the section's data is shown. An empty data
                        // list makes get(0) throw IndexOutOfBoundsException.
                        flyerHolder.mFlyerView.updateBook(dataList.get(position).getData().get(0), mContext.getString(R.string.section_title_recommend));
                    } else {
                        flyerHolder.mFlyerView.update(dataList.get(position).getData().get(0), mContext.getString(R.string.section_title_recommend));
                    }
                    break;
                case 1017:
                    CardScrollHolder cardScrollHolder = (CardScrollHolder) holder;
                    cardScrollHolder.cardScrollView.setData(dataList.get(position).getData());
                    break;
                case 1003:
                    HorizListHolder iconHolder_1 = (HorizListHolder) holder;
                    String title_1 = "";
                    // A switch on a String needs a non-null title, or a NullPointerException is
                    // thrown. Known English titles are replaced by localized strings, other
                    // non-empty titles show as sent, and an empty one leaves the title empty.
                    switch (dataList.get(position).getTitle()) {
                        case "Featured Games":
                            title_1 = mContext.getString(R.string.section_title_featured_games);
                            break;
                        case "Featured Apps":
                            title_1 = mContext.getString(R.string.section_title_featured_apps);

                            break;
                        case "Featured Books":
                            title_1 = mContext.getString(R.string.section_title_featured_books);

                            break;
                        default:
                            if (!TextUtils.isEmpty(dataList.get(position).getTitle())) {
                                title_1 = dataList.get(position).getTitle();
                            }
                            break;
                    }
                    iconHolder_1.mIconView.update(dataList.get(position).getData(), title_1);
                    // On the home page the more link is hidden. On other pages showMore is not
                    // called, so the view keeps its own setting.
                    if ("home".equals(pagerType)) {
                        iconHolder_1.mIconView.showMore(false);
                    }
                    break;
                case 1004:
                    HorizListHolder iconHolder_2 = (HorizListHolder) holder;
                    // Book lists always get the popular books title, whatever title the section
                    // itself carries.
                    iconHolder_2.mIconView.updateBook(dataList.get(position).getData(), mContext.getString(R.string.section_title_popular_books));
                    if ("home".equals(pagerType)) {
                        iconHolder_2.mIconView.showMore(false);
                    }
                    break;
                case 1007:
                    CateHolder cateHolder = (CateHolder) holder;

                    cateHolder.mCateItemView.update(dataList.get(position).getData());
                    // The categories title is fixed; the section's own title is not used.
                    cateHolder.mCateItemView.setTitle(mContext.getString(R.string.section_title_popular_categories));
                    break;
                case 1006:
                    PodiumHolder podiumHolder = (PodiumHolder) holder;
                    // With a null page type the podium is left unbound. Page types other than
                    // apps, games and mods get data from here but no title.
                    if (pagerType != null) {
                        podiumHolder.mPodiumSectionView.update(dataList.get(position).getData(), pagerType);
                        switch (pagerType) {
                            case "apps":
                                podiumHolder.mPodiumSectionView.setTitle(mContext.getString(R.string.section_title_popular_apps));
                                break;
                            case "games":
                                podiumHolder.mPodiumSectionView.setTitle(mContext.getString(R.string.section_title_popular_games));
                                break;
                            case "mods":
                                podiumHolder.mPodiumSectionView.setTitle(mContext.getString(R.string.section_title_popular_mods));
                                break;
                        }
                    }
                    break;
                case 1008:
                    LineLoadingHolder lineLoadingHolder = (LineLoadingHolder) holder;
                    break;
                case 1009:
                    /**
                     * 底部列表
                     */
                    final BottomListHolder bottomListHolder = (BottomListHolder) holder;
                    // Books and apps differ in the bind call and in the last OnViewPressed
                    // argument (1 versus 2). They also differ in the detail fragment opened: book
                    // pages use the bean's bid, and every other page uses its appid.
                    if ("books".equals(pagerType)) {
                        bottomListHolder.mItemSectionView.updateBook(newReleaseData.get(position - dataList.size()));
                        // the bind-time position is kept in the view id; the click handler reads the holder's current position
                        bottomListHolder.mItemSectionView.setId(position);
                        bottomListHolder.mItemSectionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int pos = bottomListHolder.getAdapterPosition();
                                if (pos != RecyclerView.NO_POSITION) {
                                    // The bean is looked up at click time with the holder's
                                    // current position, so the click opens the entry now in this
                                    // row even if beans above it moved after the bind.
                                    // NO_POSITION, for example after the holder's item was
                                    // removed, posts nothing.
                                    EventBus.getDefault().post(new StartBrotherEvent(BookDetailFragment.newInstance(newReleaseData.get(pos - dataList.size()).getBid())));
                                }
                            }
                        });
                        bottomListHolder.mItemSectionView.updateDownloadButton(new OnViewPressed(11007, newReleaseData.get(position - dataList.size()), 1));
                    } else {
                        bottomListHolder.mItemSectionView.update(newReleaseData.get(position - dataList.size()));
                        bottomListHolder.mItemSectionView.updateDownloadButton(new OnViewPressed(11007, newReleaseData.get(position - dataList.size()), 2));
                        // The click handler reads the holder's current adapter position. For example,
                        // with 4 sections, position 6 opens bottom entry 2. The id keeps the position
                        // from bind time, so it refers to the row that was there when it was
                        // bound.
                        bottomListHolder.mItemSectionView.setId(position);
                        bottomListHolder.mItemSectionView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int pos = bottomListHolder.getAdapterPosition();
                                if (pos != RecyclerView.NO_POSITION) {
                                    EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(newReleaseData.get(pos - dataList.size()).getAppid())));
                                }
                            }
                        });
                    }
                    break;
                case 1010:
                    /**
                     * 底部Header
                     */
                    BottomListHeaderHolder bottomListHeaderHolder = (BottomListHeaderHolder) holder;
                    // Reads the title from index 0, not from this row's own bean, which matches
                    // because the header is inserted at index 0.
                    if (newReleaseData.size() > 0 && newReleaseData.get(0) != null)
                        bottomListHeaderHolder.mSectionHeaderView.setHeaderTitle(newReleaseData.get(0).getHeaderTitle());//获取更多热门应用title
                    break;
                case 1016:
                    AppTopicSectionHolder appTopicSectionHolder = (AppTopicSectionHolder) holder;
                    // Topic sections get the whole section object rather than just its data list,
                    // unlike the other sections.
                    appTopicSectionHolder.topicScrollView.updateView(dataList.get(position));
                    break;
                case 1012://百度广告
                    BaiduHolder baiduHolder = (BaiduHolder) holder;
                    // The bean's data position picks the Baidu ad. With 3 ads loaded, positions 0
                    // to 2 bind, and position 3 leaves the row unbound until enough ads arrive and
                    // the row is rebound.
                    if (newReleaseData.get(position - dataList.size()) != null) {
                        HomePageData.DataBean hpData = newReleaseData.get(position - dataList.size());
                        NativeAd oneAdItem = null;
                        if (hpData != null && baiduADList != null && hpData.getDataPosition() < baiduADList.size()) {
                            oneAdItem = baiduADList.get(hpData.getDataPosition());
                            if (oneAdItem != null) {
                                baiduHolder.mNativeADView.setViewData(oneAdItem);
                            }
                        }
                    }
                    break;
                case 1013://inmobi广告
                    InmobiHolder inmobiHolder = (InmobiHolder) holder;
                    if (newReleaseData.get(position - dataList.size()) != null) {
                        HomePageData.DataBean hpData = newReleaseData.get(position - dataList.size());
                        // Every InMobi row shows the one stored ad; with none stored the row is
                        // left as it is.
                        if (hpData != null && mInMobiNative != null) {
                            inmobiHolder.mNativeADView.setViewData(mInMobiNative);
                        }
                    }
                    break;
                case 1014://applovin广告
                    AppLovinADHolder applovinHolder = (AppLovinADHolder) holder;
                    if (newReleaseData.get(position - dataList.size()) != null) {
                        HomePageData.DataBean hpData = newReleaseData.get(position - dataList.size());
                        if (hpData != null && lovinNativeAd != null) {
                            applovinHolder.mNativeADView.setViewData(lovinNativeAd);
                        }
                    }
                    break;
                case 1015://ad hub广告
                    UnitedNativeAdHolder unitedHolder = (UnitedNativeAdHolder) holder;
                    HomePageData.DataBean adData = newReleaseData.get(position - dataList.size());
                    UnitedNativeAd unitedNativeAd = null;
                    // A list ad whose data position is past the loaded ads, or an ad not loaded
                    // yet, leaves the row as it is until the ads arrive.
                    if (adData.getADtype() == TYPE_UNITED_NATIVE_FIRST) {
                        unitedNativeAd = firstNativeAd;
                    } else if (adData.getDataPosition() < nativeAdList.size()) {
                        unitedNativeAd = nativeAdList.get(adData.getDataPosition());
                    }
                    if (unitedNativeAd != null) {
                        unitedHolder.mNativeAdViewHolder.update(unitedNativeAd);
                    }
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Bottom rows are counted only when there is at least one section. With 4 sections and 5
        // bottom beans the count is 9, and with 4 sections and none it is 4. With no sections it
        // is 0, whatever the bottom list holds.
        if (dataList != null && dataList.size() > 0 &&
                newReleaseData != null && newReleaseData.size() > 0) {
            return dataList.size() + newReleaseData.size();
        } else {
            return (dataList != null) ? dataList.size() : 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the position and not the bean; after an
        // insert, the rows below carry the ids their predecessors had.
        return position;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Sets data.
     *
     * @param datas       the datas
     * @param pager_title the pager title
     */
    public void setData(List<HomePageData> datas, String pager_title) {
        // The full refresh also rebinds bottom rows, since their positions start right after the
        // new section count.
        dataList.clear();
        dataList.addAll(datas);
        isInitialized = true;
        pagerType = pager_title;
        notifyDataSetChanged();
    }

    /**
     * 顶部类别
     */
    private class CateHolder extends RecyclerView.ViewHolder {
        CateHomeRecyclerView mCateItemView;

        CateHolder(View view) {
            super(view);
            this.mCateItemView = (CateHomeRecyclerView) view;
        }
    }

    /**
     * 排行图标
     */
    private class PodiumHolder extends RecyclerView.ViewHolder {
        PodiumSectionView mPodiumSectionView;

        PodiumHolder(View view) {
            super(view);
            this.mPodiumSectionView = (PodiumSectionView) view;
        }
    }

    /**
     * 顶部滚动
     */
    public class BannerHolder extends RecyclerView.ViewHolder {
        public BannerView mBannerView;

        BannerHolder(View view) {
            super(view);
            this.mBannerView = (BannerView) view;
        }
    }

    public class CardScrollHolder extends RecyclerView.ViewHolder {
        CardScrollView cardScrollView;

        public CardScrollHolder(View view) {
            super(view);
            this.cardScrollView = (CardScrollView) view;
        }
    }
    /**
     *
     * AppTopicSection
     */
    public class AppTopicSectionHolder extends RecyclerView.ViewHolder {
        TopicScrollView topicScrollView;

        public AppTopicSectionHolder(View view) {
            super(view);
            this.topicScrollView = (TopicScrollView) view;
        }
    }

    /**
     * 推荐顶部播放
     */
    private class FlyerHolder extends RecyclerView.ViewHolder {
        FlyerView mFlyerView;

        FlyerHolder(View view) {
            super(view);
            this.mFlyerView = (FlyerView) view;
        }
    }

    /**
     * 块状
     */
    private class VerListHolder extends RecyclerView.ViewHolder {
        AppHomePgSectionView mIconView;

        VerListHolder(View view) {
            super(view);
            this.mIconView = (AppHomePgSectionView) view;
        }
    }

    /**
     * 顶部列表
     */
    private class HorizListHolder extends RecyclerView.ViewHolder {
        AppHomePgSectionView mIconView;

        HorizListHolder(View view) {
            super(view);
            this.mIconView = (AppHomePgSectionView) view;
        }
    }

    private class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingSectionView mLoadingSectionView;

        LoadingHolder(View view) {
            super(view);
            this.mLoadingSectionView = (LoadingSectionView) view;
        }
    }

    /**
     * 底部加载
     */
    private class LineLoadingHolder extends RecyclerView.ViewHolder {
        LoadingIndicator mLoadingIndicator;

        LineLoadingHolder(View view) {
            super(view);
            this.mLoadingIndicator = (LoadingIndicator) view;
        }
    }

    /**
     * baidu广告
     */
    private class BaiduHolder extends RecyclerView.ViewHolder {
        NativeADView mNativeADView;

        public BaiduHolder(View view) {
            super(view);
            mNativeADView = (NativeADView) view;
        }
    }

    /**
     * inmobi广告
     */
    private class InmobiHolder extends RecyclerView.ViewHolder {
        NativeADView mNativeADView;

        public InmobiHolder(View view) {
            super(view);
            mNativeADView = (NativeADView) view;
        }
    }

    /**
     * applovin广告
     */
    private class AppLovinADHolder extends RecyclerView.ViewHolder {
        NativeADView mNativeADView;

        public AppLovinADHolder(View view) {
            super(view);
            mNativeADView = (NativeADView) view;
        }
    }

    /**
     * ad hub广告; the card is built by NativeAdViewHolder, whose view this row shows.
     */
    private class UnitedNativeAdHolder extends RecyclerView.ViewHolder {
        NativeAdViewHolder mNativeAdViewHolder;

        UnitedNativeAdHolder(NativeAdViewHolder nativeAdViewHolder) {
            super(nativeAdViewHolder.itemView);
            mNativeAdViewHolder = nativeAdViewHolder;
        }
    }

    /**
     * 刷新列表接口
     */
    public interface AdapterRefreshListener {
        /**
         * Refresh.
         */
        void refresh();
    }

    /**
     * Sets on loading listener.
     *
     * @param listener the listener
     */
    public void setOnLoadingListener(AppHomePgSectionView.OnLoadingListener listener) {
        mOnLoadingListener = listener;
    }

    /**
     * Sets on loading listener, in the form the book page passes it.
     *
     * @param listener the listener
     */
    public void setOnLoadingListener(HomepageAppListView.OnLoadingListener listener) {
        mOnListLoadingListener = listener;
    }

    /**
     * Gets baidu ad list size.
     * 获取百度广告数量
     *
     * @return the baidu ad list size
     */
    public int getBiaduADListSize() {
        // Baidu beans whose data position is at or past this size bind nothing, so this is the
        // number of data positions that can show an ad.
        return baiduADList.size();
    }

    /**
     * Gets new release data size.
     *
     * @return the new release data size
     */
    public int getNewReleaseDataSize() {
        // Counts every bottom bean, including header, ad and loading beans, not just entries.
        return newReleaseData.size();
    }

    /**
     * 是否可见
     *
     * @param visible 可见
     */
    public void setVisible(boolean visible) {
        // Stores the flag, which isVisible reads back, and rebinds every row.
        isVisible = visible;
        notifyDataSetChanged();
    }

    /**
     * Is visible boolean.
     *
     * @return the boolean
     */
    public boolean isVisible() {
        return isVisible;
    }
}
