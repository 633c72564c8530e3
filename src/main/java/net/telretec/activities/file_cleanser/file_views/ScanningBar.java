/*
 * Draws a large indeterminate progress spinner with a white "scanning" label centred below it, on
 * a green background. RamStatusView places it in its header and shows it only while a scan runs.
 * initView builds everything once, from the constructor. The getters expose the spinner and the
 * label to callers.
 */
package net.telretec.activities.file_cleanser.file_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.telretec.R;

public class ScanningBar extends RelativeLayout {
    private Context mContext;
    private RelativeLayout relativeLayout;
    private ProgressBar progressBar;
    private TextView scan;


    public ScanningBar(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getScan() {
        return scan;
    }

    @SuppressLint("ResourceType")
    public void initView() {
        RelativeLayout.LayoutParams rlp;
        relativeLayout = new RelativeLayout(mContext);
        // The inner layout fills this view, so its green background covers the whole bar.
        rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(rlp);

        progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleLarge);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The spinner needs an id because the label is placed below it with a RelativeLayout BELOW
        // rule, which refers to views by id.
        progressBar.setId(111);
        progressBar.setLayoutParams(rlp);
        progressBar.getIndeterminateDrawable().setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
        relativeLayout.addView(progressBar);

        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView scanText = new TextView(mContext);
        scan = scanText;
        scanText.setText(mContext.getString(R.string.scanning));
        scanText.setTextColor(0xFFFFFFFF);
        scanText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        rlp.addRule(RelativeLayout.BELOW, progressBar.getId());
        // The label is centred horizontally under the spinner, which is itself centred in the
        // inner layout.
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scanText.setLayoutParams(rlp);
        relativeLayout.addView(scanText);
        relativeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_fileclean_green));
        addView(relativeLayout);
    }

}
