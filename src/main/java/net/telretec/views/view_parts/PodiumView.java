/*
 * Draws a 290 dp tall podium: a stage image filling the bottom 210 dp behind a transparent
 * horizontal row of three RankSectionView columns. The columns are added second, first, third so
 * the winner sits in the middle. update fills them in rank order from the first three list
 * entries.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.List;

import net.telretec.R;
import net.telretec.model.HomePageData;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

public class PodiumView extends RelativeLayout {

    private ImageView bg;
    private RankSectionView firstApp, secondApp, thirdApp;
    private LinearLayout rankContainer;


    public PodiumView(@NonNull Context context) {
        super(context);
        int height = DpiUtil.dp2px(getContext(), 290);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        initBg();
        initAppView();
    }

    private void initAppView() {
        rankContainer = new LinearLayout(getContext());
        rankContainer.setOrientation(LinearLayout.HORIZONTAL);
        rankContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        rankContainer.setBackgroundColor(Color.WHITE);
        rankContainer.getBackground().setAlpha(0); //transparent

        firstApp = new RankSectionView(getContext(), 1);
        secondApp = new RankSectionView(getContext(), 2);
        thirdApp = new RankSectionView(getContext(), 3);
        // The order of addView calls sets left-to-right placement, not rank.
        rankContainer.addView(secondApp);
        rankContainer.addView(firstApp);
        rankContainer.addView(thirdApp);
        addView(rankContainer);
    }

    private void initBg() {
        bg = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 210));
        params.topMargin = DpiUtil.dp2px(getContext(), 60);
        params.addRule(ALIGN_PARENT_BOTTOM);
        bg.setLayoutParams(params);
        bg.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_rank_stage));
        // In night mode the stage image is drawn at 10 percent opacity.
        if (Constant.NIGHT_MODE)
            bg.setAlpha(0.1f);
        bg.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(bg);
    }

    public void update(List<HomePageData.DataBean> list) {
        // A list with fewer than three entries changes nothing, and a null entry leaves that
        // column with its earlier content. Example: a list of five fills first from index 0,
        // second from 1 and third from 2, and ignores the rest; a null list throws.
        if (list.size() > 2) {
            if (list.get(0) != null)
                firstApp.updateAppType(list.get(0));
            if (list.get(1) != null)
                secondApp.updateAppType(list.get(1));
            if (list.get(2) != null)
                thirdApp.updateAppType(list.get(2));
        }
    }
}
