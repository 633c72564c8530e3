package net.telretec.views.view_parts;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * 56 dp toolbar of a recommended list: back icon (posts OnToolbarPressed 15001), title, and a
 * "download all" button on the right.
 */
public class RecommendToolbarView extends LinearLayout {

    private TextView titleTv;
    private TextView downloadAllTv;

    public RecommendToolbarView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DpiUtil.dp2px(getContext(), 56)));
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DpiUtil.dp2px(getContext(), 10);
        setPadding(padding, 0, padding, 0);
        if (Constant.NIGHT_MODE) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary_night));
        } else {
            setBackgroundColor(0xFFFFFFFF);
        }

        ImageView goBackIcon = new ImageView(getContext());
        LayoutParams iconParams = new LayoutParams(DpiUtil.dp2px(getContext(), 30), DpiUtil.dp2px(getContext(), 30));
        iconParams.setMarginEnd(padding);
        goBackIcon.setLayoutParams(iconParams);
        goBackIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        goBackIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_back_blk));
        goBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 15001: go-back toolbar action
                EventBus.getDefault().post(new OnToolbarPressed(15001));
            }
        });

        titleTv = new TextView(getContext());
        titleTv.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleTv.setEllipsize(TextUtils.TruncateAt.END);
        titleTv.setMaxLines(1);

        downloadAllTv = new TextView(getContext());
        downloadAllTv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        downloadAllTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        downloadAllTv.setText(R.string.download_all);
        downloadAllTv.setTextColor(Constant.CURRENT_THEME_COLOR);
        int buttonPadding = DpiUtil.dp2px(getContext(), 8);
        downloadAllTv.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);

        if (!Constant.NIGHT_MODE) {
            titleTv.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorBlk));
        }

        addView(goBackIcon);
        addView(titleTv);
        addView(downloadAllTv);
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setDownloadAllClickListener(View.OnClickListener listener) {
        downloadAllTv.setOnClickListener(listener);
    }
}
