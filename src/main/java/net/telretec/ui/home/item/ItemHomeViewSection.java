/*
 * One titled home section with a horizontal strip of apps. onFinishInflate fixes the strip height
 * and installs a click listener that opens AppDetailActivity for the tapped app. bindItem sets the
 * title and a fresh HomeAppDetailAdapter, which the click listener reads at click time.
 */
package net.telretec.ui.home.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;

import com.i.api.model.AppDetailInfo;
import com.i.api.model.Section;
import com.i.core.ui.HorizontalListView;
import com.i.core.utils.DensityUtil;

import java.util.ArrayList;

import net.telretec.R;
import net.telretec.base.view.BaseItemView;
import net.telretec.system.UrlMap;
import net.telretec.ui.detail.AppDetailActivity;
import net.telretec.ui.home.HomeAppDetailAdapter;

public class ItemHomeViewSection extends BaseItemView<Section> {
    @Bind(R.id.tv_title)
    TextView titleView;
    @Bind(R.id.horizontal_list_view)
    HorizontalListView listView;

    /**
     * Not read or written by any shown method.
     */
    ArrayList<AppDetailInfo> list = new ArrayList<>();
    HomeAppDetailAdapter mAdapter;

    public ItemHomeViewSection(Context context) {
        super(context);
    }

    public ItemHomeViewSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemHomeViewSection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ItemHomeViewSection(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces the adapter on every bind, so later clicks resolve against the latest section.
     */
    @Override
    public void bindItem(Section section) {
        titleView.setText(section.title);
        mAdapter = new HomeAppDetailAdapter(getContext(), section.appList);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Uses the shorter screen side so size does not change with orientation. For example,
        // 1080x1920 gives 1080, then (1080 - 54) / 2.5 = 410, so the height is 615 px.
        int width = Math.min(DensityUtil.getScreenWidth(getContext()), DensityUtil.getScreenHeight(getContext()));
        width = (int) ((width - DensityUtil.dip2px(getContext(), 18)) / 2.5);
        listView.getLayoutParams().height = (int)(width * 1.5);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Assumes bindItem has already set mAdapter, with position indexing its items.
                UrlMap.startActivityWithUrl(UrlMap.getUrlAppDetail(((AppDetailInfo)mAdapter.getItem(position)).appid),
                        AppDetailActivity.class);
            }
        });
    }
}
