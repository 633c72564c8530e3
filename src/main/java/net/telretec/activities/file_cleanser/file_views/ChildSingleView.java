package net.telretec.activities.file_cleanser.file_views;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.util.DpiUtil;

/**
 * One file row of ChildRecyclerView: the file name, then its size and a checkbox at the right
 * end. With hasCheckBox false the checkbox is hidden. It has no background of its own, so the
 * grey of the child list shows behind it. ChildRecyclerView stores the row position in the
 * checkbox id, so no layout rule here depends on view ids.
 */
public class ChildSingleView extends LinearLayout {
    private Context mContext;
    private TextView filename;
    private TextView retype;
    private MyCheckBox checkBox;

    public ChildSingleView(Context context, boolean hasCheckBox) {
        super(context);
        mContext = context;
        initView(hasCheckBox);
    }

    private void initView(boolean hasCheckBox) {
        // A fixed 48dp height, so a long name never makes the row grow.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DpiUtil.dp2px(mContext, 48)));
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // One 10dp unit gives the padding and gaps: 20dp on the left, 10dp on the right.
        int i = DpiUtil.dp2px(mContext, 10);
        // The left padding is doubled so the files sit indented under their category row.
        setPadding(i * 2, 0, i, 0);

        LinearLayout.LayoutParams llp;
        // The name takes the width left over by the size and the checkbox.
        llp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        filename = new TextView(mContext);
        filename.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        filename.setMaxLines(1);
        // A middle ellipsis keeps both the start of the name and its extension visible.
        filename.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        llp.rightMargin = i;
        filename.setLayoutParams(llp);
        addView(filename);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        retype = new TextView(mContext);
        retype.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The same 10dp gap before the checkbox as in SingleFileView.
        llp.rightMargin = hasCheckBox ? i : 0;
        retype.setLayoutParams(llp);
        addView(retype);

        // A 25dp square checkbox.
        llp = new LinearLayout.LayoutParams(DpiUtil.dp2px(mContext, 25), DpiUtil.dp2px(mContext, 25));
        checkBox = new MyCheckBox(mContext);
        checkBox.setLayoutParams(llp);
        // GONE rather than INVISIBLE, so without a checkbox the size text reaches the right
        // padding.
        checkBox.setVisibility(hasCheckBox ? VISIBLE : GONE);
        addView(checkBox);
    }

    public MyCheckBox getCheckBox() {
        return checkBox;
    }

    public TextView getFilename() {
        return filename;
    }

    public TextView getRetype() {
        return retype;
    }
}
