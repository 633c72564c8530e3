/*
 * Header card that summarises one scan. A vertical column holds a "File Report" title, then name,
 * report id, link, scan date, detected and total counts, and a powered-by line, all inside a
 * fixed-height box with a green background. updateItem fills the card from an InstalledAppInfo.
 * updateView fills it from a ScanResultModel, adding label prefixes. Both methods rewrite the
 * counts through the shared positive and total fields. Only updateView changes the background, and
 * only to red; updateItem never touches it.
 */
package net.telretec.activities.virus_total.virus_view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.activities.virus_total.virus_util.InstalledAppInfo;
import net.telretec.model.ScanResultModel;
import net.telretec.util.DpiUtil;

public class VirusReportView extends RelativeLayout {
    private Context mContext;
    private LinearLayout linearLayout;
    private RelativeLayout relativeLayout;
    private TextView name, id, link, scandate, detected, website;
    /**
     * These hold the last counts written by either update method, and the detected line is always
     * rebuilt from them.
     */
    private int positive = 0, total = 0;

    public VirusReportView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    private void initView() {

        relativeLayout = new RelativeLayout(mContext);
        // The box height is fixed at 190 passed through DpiUtil.dp2px, whatever the content.
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, DpiUtil.dp2px(mContext, 190));
        relativeLayout.setLayoutParams(param);

        linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        new TextView(mContext);
        // Single italic white title; it keeps its text and is not referenced after initView.
        TextView report = new TextView(mContext);
        report.setMaxLines(1);
        report.setGravity(Gravity.START);
        report.setEllipsize(TextUtils.TruncateAt.END);
        report.setTextColor(Color.WHITE);
        report.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
        report.setTypeface(null, Typeface.ITALIC);
        name = new TextView(mContext);
        name.setMaxLines(1);
        name.setGravity(Gravity.START);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setTextColor(Color.WHITE);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        scandate = new TextView(mContext);
        scandate.setMaxLines(1);
        scandate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        scandate.setEllipsize(TextUtils.TruncateAt.END);
        scandate.setGravity(Gravity.START);
        scandate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        scandate.setTextColor(Color.WHITE);
        link = new TextView(mContext);
        link.setMaxLines(1);
        link.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        link.setEllipsize(TextUtils.TruncateAt.END);
        link.setGravity(Gravity.START);
        link.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        link.setTextColor(Color.WHITE);
        id = new TextView(mContext);
        id.setMaxLines(1);
        id.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        id.setEllipsize(TextUtils.TruncateAt.END);
        id.setGravity(Gravity.START);
        id.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        id.setTextColor(Color.WHITE);
        detected = new TextView(mContext);
        detected.setMaxLines(1);
        detected.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        detected.setEllipsize(TextUtils.TruncateAt.END);
        detected.setGravity(Gravity.START);
        detected.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        detected.setTextColor(Color.WHITE);
        website = new TextView(mContext);
        website.setMaxLines(1);
        website.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        website.setEllipsize(TextUtils.TruncateAt.END);
        website.setGravity(Gravity.START);
        website.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        website.setTextColor(Color.WHITE);
        report.setText("File Report");
        report.setPadding(30, 40, DpiUtil.dp2px(mContext, 75), 10);
        report.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        name.setText("N/A");
        name.setPadding(30, 0, DpiUtil.dp2px(mContext, 75), 10);
        name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        scandate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        scandate.setPadding(30, 0, DpiUtil.dp2px(mContext, 75), 10);
        scandate.setText("N/A");
        detected.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        detected.setPadding(30, 0, DpiUtil.dp2px(mContext, 75), 10);
        // Both counts start at 0, so this first shows "Detected: 0 Total: 0".
        detected.setText("Detected: " + positive + " Total: " + total);
        id.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        id.setPadding(30, 0, DpiUtil.dp2px(mContext, 75), 10);
        id.setText("N/A");
        link.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        link.setPadding(30, 0, DpiUtil.dp2px(mContext, 75), 10);
        link.setText("N/A");
        website.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        website.setPadding(30, 0, DpiUtil.dp2px(mContext, 75), 40);
        website.setText(R.string.powered_by);
        linearLayout.addView(report);
        linearLayout.addView(name);
        linearLayout.addView(id);
        linearLayout.addView(link);
        linearLayout.addView(scandate);
        linearLayout.addView(detected);
        linearLayout.addView(website);
        relativeLayout.addView(linearLayout);
        // The green background is set at build time; updateView may replace it with the red one.
        relativeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_fileclean_green));

        addView(relativeLayout);
    }

    /**
     * Name and scan date are shown without label prefixes and only when non-empty. Null or ""
     * keeps the previous text, for example "N/A". The counts are always overwritten, zeros
     * included.
     */
    public void updateItem(InstalledAppInfo t) {

        if (!TextUtils.isEmpty(t.getAppname())) {
            name.setText(t.getAppname());
        }
        if (!TextUtils.isEmpty(t.getScandate())) {
            scandate.setText(t.getScandate());
        }
        positive = t.getDetected();
        total = t.getTotal();
        detected.setText("Detected: " + positive + " Total: " + total);
    }

    /**
     * Text fields change only when the model value is non-null; an empty string still shows the
     * bare label, such as "Name: ". The counts are always overwritten. For example, positives 3
     * and total 60 give "Detected: 3 Total: 60" and the red background, while positives 0 leave
     * the current background unchanged.
     */
    public void updateView(ScanResultModel scanResult) {
        if (scanResult.getName() != null) {
            name.setText("Name: " + scanResult.getName());
        }
        if (scanResult.getScan_id() != null) {
            id.setText("Report ID: " + scanResult.getScan_id());
        }
        if (scanResult.getPermalink() != null) {
            link.setText("Link: " + scanResult.getPermalink());
        }
        positive = scanResult.getPositives();
        total = scanResult.getTotal();
        detected.setText("Detected: " + positive + " Total: " + total);
        if (scanResult.getScan_date() != null) {
            scandate.setText("ScanDate: " + scanResult.getScan_date());
        }

        // any detection switches the header to the red background
        if (positive > 0) {
            relativeLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_fileclean_red));
        }
    }
}
