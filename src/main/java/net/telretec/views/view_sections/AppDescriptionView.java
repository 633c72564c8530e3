/*
 * Builds a vertical card that shows an app's or book's description in a ReadMoreView, with a
 * ModeLockView panel above it only for apps. The isBook flag given to the constructor decides
 * during initView whether that panel is created. The update overloads pass a non-null description
 * to the read-more view, and updateModView shows or hides the panel.
 */
package net.telretec.views.view_sections;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.LinearLayout;

import net.telretec.R;
import net.telretec.model.AppDetails;
import net.telretec.model.BookDetails;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.views.view_parts.ModeLockView;
import net.telretec.views.view_parts.ReadMoreView;

public class AppDescriptionView extends LinearLayout {

    private ReadMoreView mReadMoreView;
    private ModeLockView mModeLockView;
    private boolean isBook = false;

    public AppDescriptionView(Context context) {
        super(context);
        initView();
    }

    public AppDescriptionView(Context context, boolean isBook) {
        super(context);
        // isBook has to be assigned before initView runs, because initView reads it to decide
        // whether the panel is created.
        this.isBook = isBook;
        initView();
    }

    private void initView() {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the card fills the parent's width and
        // wraps its own height.
        LayoutParams params = new LayoutParams(-1, -2);

        // NIGHT_MODE is read only here, so a mode change after construction leaves the old
        // background in place.
        if(!Constant.NIGHT_MODE){
            setBackgroundColor(0xFFFFFFFF);
        }else{
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
        }

        int margin = DpiUtil.dp2px(getContext(), 5);
        params.setMargins(margin, margin, margin, margin);
        int padding = DpiUtil.dp2px(getContext(), 8);
        setPadding(padding, padding, padding, padding);
        setOrientation(VERTICAL);
        setLayoutParams(params);

        mReadMoreView = new ReadMoreView(getContext());

        if (!isBook) {
            mModeLockView = new ModeLockView(getContext());
            addView(mModeLockView);
        }

        // Because the panel is added first, it sits above the description when it exists.
        addView(mReadMoreView);
    }

    public void update(AppDetails.DataBean data) {
        if (data.getAppinfo().getDescription() != null) {
            mReadMoreView.update(data.getAppinfo().getDescription());
        }
    }

    public void update(BookDetails.DataBean data) {
        if (data.getBookinfo().getDescription() != null) {
            mReadMoreView.update(data.getBookinfo().getDescription());
        }
    }

    /**
     * Call this only on a view built for apps, since mModeLockView is created only when isBook is
     * false.
     */
    public void updateModView(@Nullable String mod, @Nullable String memoText, @Nullable String cpuDetail, @Nullable String os) {
        // For example, mod "" and memoText null hide the panel, while a non-empty mod alone shows
        // it and sets only the mod.
        if (TextUtils.isEmpty(mod) && TextUtils.isEmpty(memoText)) {
            mModeLockView.setVisibility(GONE);
        } else {
            mModeLockView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(mod))
            mModeLockView.setMod(mod);
            if (!TextUtils.isEmpty(memoText))
            mModeLockView.setMemoText(memoText);
            mModeLockView.setCpuDetail(cpuDetail);
        }
    }
}
