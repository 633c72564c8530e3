/*
 * Builds a section showing a podium view followed by three item rows, all filled from one list.
 * The podium receives the whole list, and the rows for places four to six get the items at indexes
 * 3 to 5. Tapping the more button posts a StartBrotherEvent on EventBus that carries a
 * CateDetailFragment for the given type.
 */
package net.telretec.views.view_sections;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import net.telretec.event.OnViewPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments.CateDetailFragment;
import net.telretec.model.HomePageData;
import net.telretec.views.view_parts.ItemSectionView;
import net.telretec.views.view_parts.PodiumView;

import org.greenrobot.eventbus.EventBus;

public class PodiumSectionView extends BaseSectionView {

    private LinearLayout mLayout;

    private PodiumView mPodiumView;

    private ItemSectionView forth, fifth, sixth;

    /**
     * Holds the three rows in display order so that update can address them by position.
     */
    private List<ItemSectionView> appViewList = new ArrayList<>();

    public PodiumSectionView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPodiumView = new PodiumView(getContext());

        // 1002 is the item style code passed to ItemSectionView
        forth = new ItemSectionView(getContext(), 1002);
        fifth = new ItemSectionView(getContext(), 1002);
        sixth = new ItemSectionView(getContext(), 1002);

        mLayout.addView(mPodiumView);
        mLayout.addView(forth);
        mLayout.addView(fifth);
        mLayout.addView(sixth);

        if (appViewList.size() < 3) {
            appViewList.clear();
            appViewList.add(forth);
            appViewList.add(fifth);
            appViewList.add(sixth);
        }

        addToContainer(mLayout);
    }

    /**
     * A null or empty list returns before anything is set, including the more-button action. With
     * one or two items the podium and rows are skipped, but the button action is still set.
     */
    public void update(List<HomePageData.DataBean> fullList, String type) {
        if (fullList == null || fullList.size() <= 0) {
            return;
        }
        final int PODIUM_SIZE = 3;

        // Needs at least three items. With five, the loop runs i = 0, 1 with j = 3, 4, and the
        // sixth row keeps its earlier content.
        if (fullList.size() > PODIUM_SIZE - 1) {
            mPodiumView.update(fullList);
            for (int i = 0, j = PODIUM_SIZE; i < PODIUM_SIZE && j < fullList.size(); i++, j++) {
                appViewList.get(i).update(fullList.get(j));
                appViewList.get(i).updateDownloadButton(new OnViewPressed(11007,
                        fullList.get(j), 2));
                appViewList.get(i).setAppClickEvent(fullList.get(j).getAppid());
            }
        }
        // The listener captures type, and each call to update replaces the previous listener.
        moreBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StartBrotherEvent(CateDetailFragment.newInstance(type, null)));
            }
        });
    }
}
