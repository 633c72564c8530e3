/*
 * Builds one collapsible row for a file category. A 64dp header holds a name label on the left, a
 * 25dp checkbox on the right, a size label 35dp in from the right, and a hidden icon in the same
 * right-aligned spot. A ChildRecyclerView below it starts hidden. Tapping the row toggles the
 * child list's visibility and isCollapsed, calls the optional listener and refreshes the child
 * adapter. The setters only replace field references; they don't attach the new views or update
 * the existing checkbox.
 */
package net.telretec.activities.file_cleanser.file_views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

public class SingleFileView extends LinearLayout {
    private Context mContext;
    private TextView fileType;
    private MyCheckBox checkBox;
    private TextView ramType;
    private ChildRecyclerView childRecyclerView;
    /**
     * This starts true to match the child list's initial GONE visibility; the tap handler keeps
     * the two in step.
     */
    private boolean isCollapsed = true;
    private ImageView loading;
    /**
     * The checkbox is set from this value once, in initView; setAll_check afterwards changes only
     * the field.
     */
    private Boolean all_check = true;


    public SingleFileView(Context context) {
        super(context);
        mContext = context;
        initView();
    }


    private void initView() {
        LinearLayout.LayoutParams llp;
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        int i = DpiUtil.dp2px(mContext, 10);
        setPadding(i, i, i, i);
        // The night-mode flag is read once at construction, so changing it later does not recolour
        // existing rows.
        if (Constant.NIGHT_MODE == false)
            setBackgroundColor(Color.WHITE);
        else
            setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary_night));
        setOrientation(LinearLayout.VERTICAL);

        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        llp = new LayoutParams(LayoutParams.FILL_PARENT, DpiUtil.dp2px(mContext, 64));
        relativeLayout.setLayoutParams(llp);

        RelativeLayout.LayoutParams rlp;
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fileType = new TextView(mContext);
        fileType.setText("DefaultFile");
        fileType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        fileType.setGravity(Gravity.CENTER_VERTICAL);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        fileType.setLayoutParams(rlp);
        relativeLayout.addView(fileType);


        rlp = new RelativeLayout.LayoutParams(DpiUtil.dp2px(mContext, 25), DpiUtil.dp2px(mContext, 25));
        checkBox = new MyCheckBox(mContext);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        checkBox.setChecked(all_check);
        checkBox.setLayoutParams(rlp);
        relativeLayout.addView(checkBox);

        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ramType = new TextView(mContext);
        ramType.setText(mContext.getString(R.string.Not_found));
        ramType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        // A 35dp right margin keeps the size text clear of the 25dp checkbox on the same edge,
        // leaving a 10dp gap.
        rlp.rightMargin = DpiUtil.dp2px(mContext, 35);
        ramType.setLayoutParams(rlp);
        relativeLayout.addView(ramType);

        // This icon is right-aligned and vertically centred like the checkbox, so it overlaps that
        // spot; it starts GONE.
        loading = new ImageView(mContext);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DpiUtil.dp2px(mContext, 40));
        loading.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_more_horiz));
        loading.setColorFilter(Color.GRAY);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        loading.setLayoutParams(rlp);
        loading.setVisibility(GONE);
        relativeLayout.addView(loading);
        addView(relativeLayout);

        childRecyclerView = new ChildRecyclerView(mContext);
        llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        childRecyclerView.setLayoutParams(llp);
        childRecyclerView.setVisibility(GONE);
        addView(childRecyclerView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches flip visibility and the flag together, then notify the listener
                // and refresh the adapter. The listener therefore sees the new isCollapsed value.
                // An adapter must be set on the child list before the first tap, because
                // getAdapter() is dereferenced here.
                if (isCollapsed) {
                    childRecyclerView.setVisibility(VISIBLE);
                    setCollapsed(false);
                    if (onSingleClickerListener != null)
                        onSingleClickerListener.onEndClick();
                    childRecyclerView.getAdapter().notifyDataSetChanged();
                } else {
                    childRecyclerView.setVisibility(GONE);
                    setCollapsed(true);
                    if (onSingleClickerListener != null)
                        onSingleClickerListener.onEndClick();
                    childRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    public ChildRecyclerView getChildRecyclerView() {
        return childRecyclerView;
    }

    public ImageView getLoading() {
        return loading;
    }

    public MyCheckBox getCheckBox() {
        return checkBox;
    }

    public boolean isCollapsed() {
        return isCollapsed;
    }

    public Boolean getAll_check() {
        return all_check;
    }

    public TextView getFileType() {
        return fileType;
    }

    public TextView getRamType() {
        return ramType;
    }

    public void setAll_check(Boolean all_check) {
        this.all_check = all_check;
    }

    public void setLoading(ImageView loading) {
        this.loading = loading;
    }

    /**
     * This changes only the flag. Calling it without also setting the child list's visibility
     * leaves the next tap toggling the wrong way.
     */
    public void setCollapsed(boolean collapsed) {
        isCollapsed = collapsed;
    }

    public void setChildRecyclerView(ChildRecyclerView childRecyclerView) {
        this.childRecyclerView = childRecyclerView;
    }

    public void setCheckBox(MyCheckBox checkBox) {
        this.checkBox = checkBox;
    }


    public interface OnSingleClickerListener {
        void onEndClick();
    }

    /**
     * Only one listener is held; addOnSingleClickerListener replaces any previous one, and null
     * disables the callback.
     */
    private OnSingleClickerListener onSingleClickerListener;

    public void addOnSingleClickerListener(OnSingleClickerListener singleClickerListener) {
        this.onSingleClickerListener = singleClickerListener;
    }
}
