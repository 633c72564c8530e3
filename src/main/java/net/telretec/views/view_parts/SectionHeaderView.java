/*
 * Builds a padded header with a single title pinned bottom-left, colored once for day or night
 * mode at construction; setHeaderTitle fills the text.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

public class SectionHeaderView extends RelativeLayout{

    private TextView title;

    public TextView moreBt;

    public SectionHeaderView(Context context) {
        super(context);
        initView();
    }

    private void initView(){

        // These are LinearLayout parameters, so they only take effect under a LinearLayout parent;
        // both margins are zero.
        LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rp.setMargins(DpiUtil.dp2px(getContext(), 0), 0, DpiUtil.dp2px(getContext(), 0), 0);
        this.setLayoutParams(rp);
        int p = DpiUtil.dp2px(getContext(), 8);
        this.setPadding(p, p, p, p);

        title = new TextView(getContext());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setLayoutParams(lp);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);

        // The theme is read once here, so changing NIGHT_MODE later does not recolor headers that
        // already exist.
        if (!Constant.NIGHT_MODE) {
            this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.greyWindowBackground));
            title.setTextColor(Color.BLACK);
        }else{
            this.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground_night));
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night_title));
        }


        addView(title);
    }

    public void setHeaderTitle(String titleStr){
        // A null or empty title is ignored, and the previous text stays.
        if (!TextUtils.isEmpty(titleStr)){
            title.setText(titleStr);
        }
    }

}
