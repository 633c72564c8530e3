/*
 * One row of a scan result: a provider name pinned to the left edge and its verdict pinned to the
 * right edge of an inner RelativeLayout. Both fields are public and show "N/A" until updateView
 * runs. Paddings are raw pixel values, not dp.
 */
package net.telretec.activities.virus_total.virus_view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.telretec.R;

public class VirusItemView extends RelativeLayout {
    private Context mContext;
    public TextView virus, status;
    private RelativeLayout relativeLayout;

    public VirusItemView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {
        relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        virus = new TextView(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        virus.setText("N/A");
        virus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        virus.setTextColor(ContextCompat.getColor(mContext, R.color.pageColorsBlue));
        virus.setPadding(10, 10, 0, 10);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        virus.setLayoutParams(params);
        status = new TextView(mContext);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        status.setText("N/A");
        status.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        status.setTextColor(ContextCompat.getColor(mContext, R.color.TextColorGry));
        status.setPadding(0, 10, 10, 10);
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        status.setLayoutParams(param);
        relativeLayout.addView(virus);
        relativeLayout.addView(status);
        addView(relativeLayout);
    }

    /**
     * Shows the verdict with " site" removed and colours it by the full string: "clean site" shows
     * "clean" in green, "unrated site" shows "unrated" in grey, and any other value, such as
     * "malicious site", shows "malicious" in VirusStatusColor. results must not be null, because
     * replace and equals are called on it.
     */
    public void updateView(String providers, String results) {
        virus.setText(providers);
        status.setText(results.replace(" site", ""));
        if (results.equals("clean site")) {
            status.setTextColor(ContextCompat.getColor(getContext(), R.color.buttonGreen));
        } else if (results.equals("unrated site")) {
            status.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGry));
        } else {
            status.setTextColor(ContextCompat.getColor(getContext(), R.color.VirusStatusColor));
        }
    }

}
