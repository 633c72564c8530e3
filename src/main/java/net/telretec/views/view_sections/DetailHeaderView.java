/*
 * Stacks a video or screenshot preview above an app intro section and fills both from one
 * AppDetails.DataBean. The constructor sets size and background, then creates the two children, so
 * the delegating methods can rely on mAppIntroView existing. update fills the intro and its
 * buttons first, then picks the preview: a video thumbnail if there is a video id, or else the
 * first screenshot with the play button hidden.
 */
package net.telretec.views.view_sections;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.telretec.R;
import net.telretec.model.AppDetails;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_parts.AppIntroWithBtView;
import net.telretec.views.view_parts.HeaderVideoView;

public class DetailHeaderView extends RelativeLayout {

    private HeaderVideoView videoView;
    private AppIntroWithBtView mAppIntroView;

    public DetailHeaderView(Context context) {
        super(context);

        initView();
    }

    private void init() {
        LayoutParams lParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DpiUtil.dp2px(getContext(), 250));
        lParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        videoView = new HeaderVideoView(getContext());
        videoView.setLayoutParams(lParams);
        videoView.setClickable(true);
        addView(videoView);

        mAppIntroView = new AppIntroWithBtView(getContext());
        // Added without layout params, so RelativeLayout's defaults apply.
        addView(mAppIntroView);
    }

    private void initView() {
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        setLayoutParams(layoutParams);

        if (Constant.NIGHT_MODE)
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground_night));
        else
            setBackgroundColor(Color.WHITE);

        init();
    }

    public void addOnVersionSelectedListener(AppIntroWithBtView.OnVersionSelectListener mListener) {
        mAppIntroView.addOnVersionSelectListener(mListener);
    }

    public void createDownloadOptionCLick(View.OnClickListener mListener) {
        mAppIntroView.createOptionClick(mListener);
    }

    public int getVersionDataPosition() {
        return mAppIntroView.getVersionDataPosition();
    }

    public void setInstalledButton() {
        mAppIntroView.setButtonInstalled();
    }

    public void update(AppDetails.DataBean dataBean) {
        // Any exception, such as one from a null appinfo, is swallowed: steps already done stay
        // applied and the rest are skipped.
        try {
            mAppIntroView.update(dataBean);
            mAppIntroView.setButtons(dataBean);

            if (!TextUtils.isEmpty(dataBean.getAppinfo().getVideoid())) {
                String videoId;
                // Keeps only the text before the first '&'; for example, "abc123&t=30" gives
                // "abc123".
                if (dataBean.getAppinfo().getVideoid().contains("&")) {
                    videoId = dataBean.getAppinfo().getVideoid().split("&")[0];
                } else {
                    videoId = dataBean.getAppinfo().getVideoid();
                }

                videoView.setVideoImage(UrlUtil.getYoutubeThumbnail(videoId));
                videoView.setVideoId(videoId);
            } else if (dataBean.getScreenshots() != null && dataBean.getScreenshots().size() > 0) {
                if (!TextUtils.isEmpty(dataBean.getScreenshots().get(0))) {
                    videoView.setVideoImage(dataBean.getScreenshots().get(0));
                    videoView.hidePlayBt();
                }
            }
        } catch (Exception e) {
        }
    }
}
