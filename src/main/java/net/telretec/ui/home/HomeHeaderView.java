/*
 * Home header made of a banner ViewPager, a circle page indicator and a web view. onFinishInflate
 * binds the children, attaches a HomeBannerAdapter, links the indicator and publishes the web view
 * through UIMananger. bindHeaderList then feeds banners to that adapter. updatePageIndex moves the
 * pager one page forward, wrapping back to the first, but only when more than 4000 ms have passed
 * since the last scroll-state change, so a user swipe postpones the automatic paging.
 */
package net.telretec.ui.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.i.api.model.Banner;

import java.util.ArrayList;
import java.util.Timer;

import me.relex.circleindicator.CircleIndicator;

import net.telretec.R;
import net.telretec.system.UIMananger;
import net.telretec.ui.view.WebViewInApp;

public class HomeHeaderView extends RelativeLayout {
    public Timer timer;
    /**
     * Wall-clock milliseconds of the last pager scroll-state change. It starts at zero, so the
     * first updatePageIndex call always pages.
     */
    public long lastChangeTime;
    @Bind(R.id.view_pager)
    ViewPager viewPager;
    @Bind(R.id.indicator)
    CircleIndicator circlePageIndicator;
    HomeBannerAdapter adapter;
    @Bind(R.id.web_view)
    WebViewInApp webViewInApp;

    public HomeHeaderView(Context context) {
        super(context);
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomeHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void bindHeaderList(ArrayList<Banner> list) {
        // Valid only after inflation, because adapter is created in onFinishInflate and is null
        // before that.
        adapter.setBannerList(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        adapter = new HomeBannerAdapter(getContext());
        viewPager.setAdapter(adapter);
        // The indicator is linked after the adapter is set, so it can read the page count from the
        // pager.
        circlePageIndicator.setViewPager(viewPager);
        // Stores this header's web view in the UIMananger singleton; inflating another header
        // replaces the stored view.
        UIMananger.getInstance().loadingWebView = webViewInApp;
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any state change counts, whether dragging, settling or idle, so user swipes and
                // automatic page moves both restart the 4000 ms wait.
                lastChangeTime = System.currentTimeMillis();
            }
        });
    }

    public void updatePageIndex(){
        // Example: with the last change at 10000 and the current time 14500, the gap of 4500
        // exceeds 4000 and the page advances. At exactly 14000 it does not advance.
        if(System.currentTimeMillis() - lastChangeTime > 4000){
            int index = viewPager.getCurrentItem();
            // With 3 banners, index 2 is the last page and wraps to 0; indexes 0 and 1 advance by
            // one.
            if(index == adapter.getCount() - 1){
                index = 0;
            }else{
                index++;
            }
            viewPager.setCurrentItem(index);
        }
    }

}
