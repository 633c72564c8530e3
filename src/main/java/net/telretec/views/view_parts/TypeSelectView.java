/*
 * Shows two equal-width text options side by side and keeps one of them highlighted, starting with
 * the first. A click restyles both options and then notifies the optional OnItemSelectedListener,
 * while isSelectOne and isSelectTwo report the current state. The highlight and plain colours are
 * chosen once at construction from Constant's night-mode flag and theme colour.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.listener.OnItemSelectedListener;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

public class TypeSelectView extends LinearLayout {
    /**
     * The two select methods always set both flags together, so after construction exactly one is
     * true.
     */
    private boolean selectOne = false;
    private boolean selectTwo = false;
    private TextView typeOne;
    private TextView typeTwo;
    private OnItemSelectedListener mOnItemSelectedListener;
    /**
     * Colour pairs fixed at construction. They must be assigned before initView, whose closing
     * onFirstSelected call reads them.
     */
    private int ON_SELECT_TEXT_COLOR;
    private int ON_SELECT_BG_COLOR;
    private int ON_UNSELECT_TEXT_COLOR;
    private int ON_UNSELECT_BG_COLOR;

    public TypeSelectView(Context context) {
        super(context);

        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, DpiUtil.dp2px(getContext(),10));
        setLayoutParams(layoutParams);
        setOrientation(LinearLayout.HORIZONTAL);
        selectOne = true;

        if (!Constant.NIGHT_MODE) {
            ON_SELECT_TEXT_COLOR = Color.WHITE;
            ON_SELECT_BG_COLOR = Constant.CURRENT_THEME_COLOR;
            ON_UNSELECT_TEXT_COLOR = ContextCompat.getColor(getContext(), R.color.TextColorDGry);
            ON_UNSELECT_BG_COLOR = ContextCompat.getColor(getContext(), R.color.greyWindowBackground);
        } else {
            ON_SELECT_TEXT_COLOR = ContextCompat.getColor(getContext(), R.color.TextColorDGry);
            ON_SELECT_BG_COLOR = ContextCompat.getColor(getContext(), R.color.text_color_night);
            ON_UNSELECT_TEXT_COLOR = ContextCompat.getColor(getContext(), R.color.text_color_night);
            ON_UNSELECT_BG_COLOR = ContextCompat.getColor(getContext(), R.color.item_background_night);
        }
        initView();

    }

    /**
     * With selectSecond true the second option starts selected.
     */
    public TypeSelectView(Context context, boolean selectSecond) {
        // Switches the highlight after construction without notifying the listener, which cannot
        // have been set yet at this point.
        this(context);
        if (selectSecond) {
            onSecondSelected();
        }
    }

    private void initView() {
        typeOne = new TextView(getContext());
        formatTextView(typeOne);
        typeOne.setText("");
        // The highlight changes before the listener runs, so the callback already sees isSelectOne
        // return true.
        typeOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFirstSelected();
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onFirstSelected();
                }
            }
        });
        addView(typeOne);
        typeTwo = new TextView(getContext());
        formatTextView(typeTwo);
        typeTwo.setText("");
        typeTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onSecondSelected();
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onSecondSelected();
                }
            }
        });
        addView(typeTwo);
        onFirstSelected();
    }

    private void onFirstSelected() {
        selectOne = true;
        typeOne.setBackgroundColor(ON_SELECT_BG_COLOR);
        typeOne.setTextColor(ON_SELECT_TEXT_COLOR);
        selectTwo = false;
        typeTwo.setBackgroundColor(ON_UNSELECT_BG_COLOR);
        typeTwo.setTextColor(ON_UNSELECT_TEXT_COLOR);
    }

    private void onSecondSelected() {
        selectOne = false;
        typeOne.setBackgroundColor(ON_UNSELECT_BG_COLOR);
        typeOne.setTextColor(ON_UNSELECT_TEXT_COLOR);
        selectTwo = true;
        typeTwo.setBackgroundColor(ON_SELECT_BG_COLOR);
        typeTwo.setTextColor(ON_SELECT_TEXT_COLOR);
    }


    /**
     * Weight 1 on both options splits the row evenly. The horizontal padding of 10 is in raw
     * pixels while the vertical padding is 5dp, and the text colour set here is replaced by the
     * first selection call.
     */
    private void formatTextView(TextView textView) {
        LinearLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int paddVer = DpiUtil.dp2px(getContext(),5);
        textView.setPadding(10,paddVer,10,paddVer);
        layoutParams.weight = 1;
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorDGry));
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

    }

    public boolean isSelectOne() {
        return selectOne;
    }

    public boolean isSelectTwo() {
        return selectTwo;
    }

    /**
     * Both labels start empty and must be set by the caller.
     */
    public void setTypeOne(String content) {
        this.typeOne.setText(content);
    }

    public void setTypeTwo(String content) {
        this.typeTwo.setText(content);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mOnItemSelectedListener = listener;
    }

}
