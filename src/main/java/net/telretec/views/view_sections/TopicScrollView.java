/*
 * A home-page section showing a wide background image behind a horizontal row of app cards, where
 * the background slides sideways in proportion to the list's scroll, so the two move at different
 * speeds. The constructor sizes everything from the screen width, then initView,
 * initScrollContainer, initBackgroundImage and initAppSectionRv build nested views in that order,
 * each using views made by the step before. updateView loads the background, title and items,
 * recomputes the list's scroll range, and points the background, the leading blank card and the
 * more button at the same link. The adapter puts a transparent blank card at position 0, so the
 * first stretch of the row shows the background.
 */
package net.telretec.views.view_sections;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.AppDetailFragment;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;

public class TopicScrollView extends BaseSectionView {


    private HorizontalScrollView horizontalScroll;
    /**
     * Section height in px; the background image is three times this wide.
     */
    private int height;
    /**
     * How far the background can scroll horizontally: its width minus the screen width, plus 20dp
     * for margins.
     */
    private int scrollWidth;
    /**
     * Estimated scroll range of the card list, set in updateView; it stays 0 until data arrives.
     */
    private float rvScrollWidth;
    private RelativeLayout scrollContainer;
    private RecyclerView appSectionRv;
    private ImageView backgroundImage;
    private MyAdapter myAdapter;
    private int iconSize;
    private int pd;
    /**
     * Set in updateView and read when the blank card at position 0 is clicked.
     */
    private OnBlankClickListener onBlankClickListener;

    public TopicScrollView(Context context) {
        super(context);
        showMore(true);
        int height_min=DpiUtil.dp2px(getContext(),200);//自带的最小高度
        // Example: with SCREEN_WIDTH 1080 this gives 460; at 3x density the 200dp minimum is
        // 600px, so height becomes 600.
        int height_max=(Constant.SCREEN_WIDTH+300)/3;
        height=height_max>height_min?height_max:height_min;
        iconSize=DpiUtil.dp2px(getContext(),100);
        // With height 600, a 1080 screen and 3x density: 1800 - 1080 + 60 = 780.
        scrollWidth=height*3-Constant.SCREEN_WIDTH+DpiUtil.dp2px(getContext(),10*2);
        pd=DpiUtil.dp2px(getContext(),8);
        initView();
    }

    private void initAppSectionRv() {
        appSectionRv=new RecyclerView(getContext());
        appSectionRv.setPadding(0,0,0,pd);
        // Fixed to screen width and pinned to the bottom, so the cards overlay the lower part of
        // the background.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(Constant.SCREEN_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        appSectionRv.setLayoutParams(lp);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        appSectionRv.setLayoutManager(layoutManager);
        appSectionRv.setNestedScrollingEnabled(true);
        appSectionRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Passes the item count so scrollBackground does nothing while the list is empty.
                scrollBackground(myAdapter.getItemCount());
            }
        });
        myAdapter=new MyAdapter();
        appSectionRv.setAdapter(myAdapter);
        scrollContainer.addView(appSectionRv);
    }

    private void initBackgroundImage() {
        backgroundImage=new ImageView(getContext());
        // Three section heights wide, wider than the screen, so the HorizontalScrollView has room
        // to move it.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(height*3,height);
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        backgroundImage.setLayoutParams(lp);
        // The image is the scroll view's only child; the scroll view was added to scrollContainer
        // beforehand.
        horizontalScroll.addView(backgroundImage);
        if (Constant.NIGHT_MODE) {
            backgroundImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.filter_night_image));
        }
        // The list is added to scrollContainer after the scroll view, so it is drawn on top of the
        // background.
        initAppSectionRv();
    }

    private void initScrollContainer() {
        scrollContainer=new RelativeLayout(getContext());
        scrollContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
        scrollContainer.setHorizontalScrollBarEnabled(false);
        if(Build.VERSION.SDK_INT >=21)
            scrollContainer.setNestedScrollingEnabled(true);
        // The scroll view must exist, from initView, before it is added here; the background is
        // created only after this.
        scrollContainer.addView(horizontalScroll);
        addToContainer(scrollContainer);
        initBackgroundImage();
    }

    private void initView(){
        LinearLayout.LayoutParams sectionLp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int md=DpiUtil.dp2px(getContext(),10);
        sectionLp.setMargins(md,md,md,md);
        setLayoutParams(sectionLp);
        removeTitlePadding();
        horizontalScroll=new HorizontalScrollView(getContext());
        horizontalScroll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        horizontalScroll.setHorizontalScrollBarEnabled(false);
        horizontalScroll.setSmoothScrollingEnabled(true);
        initScrollContainer();
    }

    // Moves the background proportionally to the list's scroll position
    private void scrollBackground(int dataCount){
        // An empty list means rvScrollWidth has not been computed, so the background is left where
        // it is.
        if (dataCount<=0){
            return;
        }
        // Example: list offset 300, scrollWidth 780, rvScrollWidth 1356: 300*780 is an int
        // product, and the float division gives about 172, so the background scrolls to x=172.
        horizontalScroll.scrollTo((int) (appSectionRv.computeHorizontalScrollOffset()*scrollWidth/rvScrollWidth),0);
    }

    /**
     * Opens the link with an ACTION_VIEW intent; a null or empty link does nothing.
     */
    public void openSchemeLink(String schemeLink){
        if (!TextUtils.isEmpty(schemeLink)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(schemeLink));
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app handles this link; nothing is opened.
            }
        }
    }

    public void setOnBlankClickListener(OnBlankClickListener onBlankClickListener) {
        this.onBlankClickListener = onBlankClickListener;
    }

    /**
     * A null argument leaves the view unchanged.
     */
    public void updateView(final HomePageData data){
        if(data!=null) {
            // The background click handler is attached only when a background URL is present.
            if (!TextUtils.isEmpty(data.getBackground())) {
                Glide.with(AppApplication.getContext())
                        .load(data.getBackground())
                        .apply(new RequestOptions()
                                .override(height*3, height)
                                .transform(new RoundedCornersTransformation(getContext(),DpiUtil.dp2px(getContext(),3),0))
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                        .into(backgroundImage);
                backgroundImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSchemeLink(data.getLink());
                    }
                });
            }
            if (!TextUtils.isEmpty(data.getTitle())) {
                setTitle(data.getTitle());
            }
            // The real items go to the adapter, which adds the blank card in front of them.
            if (myAdapter!=null&&data.getData()!=null){
                myAdapter.setData(data.getData());
                // Each card takes iconSize plus pd padding and pd margin on both sides, because
                // the name text is capped at iconSize.
                int blankWidth=iconSize+pd*4;
                // The count includes the blank card. Example: iconSize 300, pd 24, five apps:
                // 396*6 - 1080 + 60 = 1356.
                rvScrollWidth=blankWidth*myAdapter.getItemCount()-Constant.SCREEN_WIDTH+DpiUtil.dp2px(getContext(),10*2);
            }
            // The blank card, background and more button all open data.getLink().
            setOnBlankClickListener(new OnBlankClickListener() {
                @Override
                public void onBlankClick() {
                    openSchemeLink(data.getLink());
                }
            });
            moreBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSchemeLink(data.getLink());
                }
            });
        }
    }

    public interface OnBlankClickListener {
        void onBlankClick();
    }

    public class IconItem extends LinearLayout {
        private ImageView icon;
        private TextView name;

        public IconItem(Context context) {
            super(context);
            setOrientation(VERTICAL);
            if (Build.VERSION.SDK_INT>=21)
                setElevation(DpiUtil.dp2px(getContext(),8));
            // Height is the icon plus 5 pd: 2 pd of vertical padding and the rest for the name
            // line.
            LayoutParams itemLp=new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,iconSize+pd*5);
            itemLp.setMargins(pd,0,pd,0);
            setPadding(pd,pd,pd,pd);
            setLayoutParams(itemLp);
            icon=new ImageView(getContext());
            icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize,iconSize));
            addView(icon);
            name=new TextView(getContext());
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            name.setMaxWidth(iconSize);
            name.setMaxLines(1);
            name.setEllipsize(TextUtils.TruncateAt.END);
            addView(name);
            if (!Constant.NIGHT_MODE){
                setBackground(RoundUtil.createBg(Color.WHITE,getContext()));
            }else{
                setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(),R.color.colorPrimary_night),getContext()));
                icon.setColorFilter(ContextCompat.getColor(getContext(),R.color.filter_night_image));
            }
        }
        public void update(String url,String appName){
            // Both values must be non-empty; otherwise the card is left as it was.
            if (!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(appName)){
                Glide.with(AppApplication.getContext())
                        .load(url)
                        .apply(new RequestOptions()
                                .override(iconSize,iconSize)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                        .into(icon);
                name.setText(appName);
            }
        }
    }

    public class MyAdapter extends RecyclerView.Adapter{
        private final int TYPE_ITEM=1;
        private final int TYPE_BLANK=0;
        private List<HomePageData.DataBean> dataList=new ArrayList<>();

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the blank card inserted by setData; every other position is an app.
            if (position==0){
                return TYPE_BLANK;
            }else {
                return TYPE_ITEM;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)){
                case TYPE_BLANK:
                    BlankHolder blankHolder= (BlankHolder) holder;
                    // The listener field is read at click time, so a later setOnBlankClickListener
                    // takes effect without rebinding.
                    blankHolder.iconItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onBlankClickListener!=null)
                                onBlankClickListener.onBlankClick();
                        }
                    });
                    break;
                case TYPE_ITEM:
                    final MyHolder myHolder= (MyHolder) holder;
                    if (dataList.get(position)!=null){
                        // The view id holds the bound position; the click handler reads it back to
                        // find the matching list entry.
                        myHolder.iconItem.setId(position);
                        myHolder.iconItem.update(dataList.get(position).getIcon(),dataList.get(position).getName());
                        myHolder.iconItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only entries with an app id post an event carrying a detail
                                // fragment for that id.
                                if (!TextUtils.isEmpty(dataList.get(v.getId()).getAppid()))
                                    EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(dataList.get(v.getId()).getAppid())));
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType){
                case TYPE_BLANK:
                    IconItem blankIcon= new IconItem(getContext());
                    return new BlankHolder(blankIcon);
                case TYPE_ITEM:
                    IconItem iconItem=new IconItem(getContext());
                    return new MyHolder(iconItem);
                default:
                    // getItemViewType only returns the two types above, so this branch is a
                    // fallback.
                    IconItem blankItem=new IconItem(getContext());
                    return new BlankHolder(blankItem);
            }
        }

        public void setData(List<HomePageData.DataBean> data){
            // The caller's list is copied into dataList, so inserting the blank entry does not
            // change it.
            dataList.clear();
            dataList.addAll(data);
            // Leading blank entry
            HomePageData.DataBean blankBean=new HomePageData.DataBean();
            // Putting the blank entry at index 0 moves the real items to 1..n, which matches
            // getItemViewType.
            dataList.add(0, blankBean);
            notifyDataSetChanged();
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder{

        IconItem iconItem;

        public MyHolder(View itemView) {
            super(itemView);
            iconItem= (IconItem) itemView;
        }
    }

    public class BlankHolder extends RecyclerView.ViewHolder{

        IconItem iconItem;

        public BlankHolder(View itemView) {
            super(itemView);
            iconItem= (IconItem) itemView;
            // Hides the card's rounded background, making the blank slot transparent over the
            // background image.
            iconItem.getBackground().setAlpha(0);
        }
    }
}
