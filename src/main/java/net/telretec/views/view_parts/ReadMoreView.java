/*
 * Shows selectable HTML text with a centered toggle label below it, all built once in the
 * constructor. After update sets the text, a body longer than maxLine lines is cut to maxLine
 * lines and the toggle is shown. Each tap on the toggle switches the text between that limit and a
 * 100-line limit, and swaps the label to match.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

public class ReadMoreView extends LinearLayout{

    private TextView contentTv;
    private TextView moreTv;
    /**
     * Serves as the collapsed height and also as the marker the click handler checks to tell the
     * collapsed state from the expanded one.
     */
    private int maxLine = 8;

    public ReadMoreView(Context context) {
        super(context);
        initView();
    }

    private void initView(){

        this.setOrientation(VERTICAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int m = DpiUtil.dp2px(getContext(), 5);
        params.setMargins(0, m, 0, m);

        this.setLayoutParams(params);
        this.setGravity(Gravity.CENTER);

        contentTv =new TextView(getContext());
        contentTv.setTextIsSelectable(true);
        LayoutParams lp1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentTv.setTextSize(14f);
        contentTv.setLayoutParams(lp1);
        // The end ellipsis only appears once a max-lines limit actually cuts the text.
        contentTv.setEllipsize(TextUtils.TruncateAt.END);

        moreTv = new TextView(getContext());
        LayoutParams lp2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER;
        moreTv.setLayoutParams(lp2);
        moreTv.setGravity(Gravity.CENTER);
        moreTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        moreTv.setPadding(0 ,DpiUtil.dp2px(getContext(), 5), 0, 0);
        if (!Constant.NIGHT_MODE){
            moreTv.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
        }
        moreTv.setText(getContext().getString(R.string.LoadMore));
        // Starts hidden and only update shows it; nothing in this class hides it again.
        moreTv.setVisibility(GONE);

        addView(contentTv);
        addView(moreTv);

        setClickEvent();

    }

    private void setClickEvent(){
        moreTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read from the TextView's own max-lines value, not from a flag. With
                // maxLine 8, a value of 8 means collapsed, so a tap raises it to 100; any other
                // value, such as 100, drops it back to 8.
                if (contentTv.getMaxLines() == maxLine){
                    contentTv.setMaxLines(100);
                    moreTv.setText(getContext().getString(R.string.collapse));
                }else {
                    contentTv.setMaxLines(maxLine);
                    moreTv.setText(getContext().getString(R.string.LoadMore));
                }
            }

        });
    }

    public void update(String content){
        contentTv.setText(Html.fromHtml(content));
        // Text that fits in maxLine lines or fewer gets no limit, and the toggle keeps its current
        // visibility.
        if (contentTv.getLineCount() > maxLine){
            contentTv.setMaxLines(maxLine);
            moreTv.setVisibility(VISIBLE);
        }

    }
}
