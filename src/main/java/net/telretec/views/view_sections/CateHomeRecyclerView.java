/*
 * Builds a home-page section that lists categories in a vertical RecyclerView inside the inherited
 * container, and opens a CategoryFragment when moreBt is tapped. Only the two-argument constructor
 * gives a working section: it stores the type, builds the list and adapter, then wires the click,
 * in that order. update passes non-null data on to CategoryRvAdapter.
 */
package net.telretec.views.view_sections;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import net.telretec.R;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.CategoryFragment;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.views.adapter.CategoryRvAdapter;

import org.greenrobot.eventbus.EventBus;

public class CateHomeRecyclerView extends BaseSectionView {

    private RecyclerView cateRv;
    private CategoryRvAdapter mAdapter;

    private String mType;

    /**
     * Builds nothing, so mAdapter stays null and update would throw NullPointerException if given
     * non-null data.
     */
    public CateHomeRecyclerView(Context context) {
        super(context);
    }

    public CateHomeRecyclerView(Context context, String type) {
        super(context);
        mType = type;
        // initView runs before setOnclickEvent, so the adapter gets the type as passed in, before
        // any rewrite to "modscate".
        initView();
        setOnclickEvent();
    }

    private void initView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int mg = DpiUtil.dp2px(getContext(), 5);

        setLayoutParams(layoutParams);

        if (!Constant.NIGHT_MODE)
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.greyWindowBackground));
        else
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground_night));

        // A vertical list with wrap-content params; addToContainer from BaseSectionView places it.
        cateRv = new RecyclerView(getContext());
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cateRv.setLayoutParams(layoutParams);

        mAdapter = new CategoryRvAdapter(getContext(), mType);

        cateRv.setLayoutManager(new LinearLayoutManager(getContext()));

        cateRv.setAdapter(mAdapter);

        addToContainer(cateRv);

        // New params for the container: 5 dp margins on three sides and 10 dp at the bottom.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(mg, mg, mg, mg * 2);

        // Elevation exists only from API 21, so older devices get no shadow.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            container.setElevation(DpiUtil.dp2px(getContext(), 3));
        container.setPadding(0, DpiUtil.dp2px(getContext(), 12), 0, DpiUtil.dp2px(getContext(), 12));

        if (!Constant.NIGHT_MODE)
            container.setBackgroundColor(Color.WHITE);
        else
            container.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));

        // setBackground replaces the color set just above with the drawable from
        // RoundUtil.createBg, using the same day or night color.
        if (!Constant.NIGHT_MODE)
            container.setBackground(RoundUtil.createBg(Color.WHITE, getContext()));
        else
            container.setBackground(RoundUtil.createBg(ContextCompat.getColor(getContext(), R.color.item_background_night), getContext()));

        container.setLayoutParams(layoutParams);
    }

    private void setOnclickEvent() {
        // Only the click target changes; for example, type "mods" opens
        // CategoryFragment.newInstance("modscate"). mType must not be null, or equals throws.
        if (mType.equals("mods"))
            mType = "modscate";

        moreBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted on the default EventBus; the subscriber that handles StartBrotherEvent
                // does the navigation.
                EventBus.getDefault().post(new StartBrotherEvent(CategoryFragment.newInstance(mType)));
            }
        });
    }

    /**
     * Null data is ignored and the current list is kept.
     */
    public void update(List<HomePageData.DataBean> data) {
        if (data != null) {
            mAdapter.setData(data);
        }
    }
}
