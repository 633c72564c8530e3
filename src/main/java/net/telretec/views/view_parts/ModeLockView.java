/*
 * Builds a themed vertical card that stays blank until callers fill it: a hidden row with a mode
 * label and check-mark icon, then three hidden text lines for CPU, GPU and a free-form note. The
 * constructor runs initView, which creates the row and icon and then calls buildView, so the icon
 * exists before buildView sets its drawable. Each setter reveals its line only for non-empty
 * input, and the CPU and GPU setters also ignore the value all. Setters never hide a line again,
 * so a later empty value leaves the earlier text showing.
 */
package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

public class ModeLockView extends LinearLayout {

    private TextView cpuDetail, gpuDetail, memoDetail, lockText;
    private ImageView unLockIcon;
    private LinearLayout modeLayout;
    private boolean isUnlocked;

    public ModeLockView(Context context) {
        super(context);
        initView();
    }

    private void buildView() {
        // One params object is shared by all three detail lines, so changing it changes all of
        // them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        cpuDetail = new TextView(getContext());
        cpuDetail.setLayoutParams(params);
        // In night mode the text colour is left at its default.
        if (!Constant.NIGHT_MODE)
            cpuDetail.setTextColor(Color.WHITE);
        // Only the CPU line gets an 18 sp size; the GPU and note lines keep the default text size.
        cpuDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cpuDetail.setVisibility(GONE);
        addView(cpuDetail);

        gpuDetail = new TextView(getContext());
        gpuDetail.setLayoutParams(params);
        if (!Constant.NIGHT_MODE)
            gpuDetail.setTextColor(Color.WHITE);
        gpuDetail.setVisibility(GONE);
        addView(gpuDetail);

        memoDetail = new TextView(getContext());
        memoDetail.setLayoutParams(params);
        if (!Constant.NIGHT_MODE)
            memoDetail.setTextColor(Color.WHITE);
        memoDetail.setVisibility(GONE);
        addView(memoDetail);

        // Relies on initView having created unLockIcon before calling this method; calling
        // buildView first would throw a NullPointerException.
        unLockIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_check_mark));
    }

    private void initView() {
        setBackgroundColor(Constant.CURRENT_THEME_COLOR);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int margin = DpiUtil.dp2px(getContext(), 16);
        params.setMargins(0, margin, 0, margin);
        setLayoutParams(params);
        setOrientation(VERTICAL);
        int padding = DpiUtil.dp2px(getContext(), 8);
        setPadding(padding, padding, padding, padding);

        modeLayout = new LinearLayout(getContext());
        modeLayout.setOrientation(HORIZONTAL);
        lockText = new TextView(getContext());
        if (!Constant.NIGHT_MODE)
            lockText.setTextColor(Color.WHITE);
        else lockText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_night_title));
        LinearLayout.LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.gravity = Gravity.CENTER_VERTICAL;
        // setTextSize with one argument uses sp units, so this is 20 sp.
        lockText.setTextSize(20);
        lockText.setLayoutParams(params1);
        unLockIcon = new ImageView(getContext());
        LinearLayout.LayoutParams params2 = new LayoutParams(DpiUtil.dp2px(getContext(), 24), DpiUtil.dp2px(getContext(), 24));
        params2.setMargins(margin, 0, 0, 0);
        params2.gravity = Gravity.START;
        unLockIcon.setLayoutParams(params2);
        unLockIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        modeLayout.addView(lockText);
        modeLayout.addView(unLockIcon);
        addView(modeLayout);
        // Stays hidden until setMod receives a non-empty mode.
        modeLayout.setVisibility(GONE);
        buildView();
    }

    public void setCpuDetail(String cpu) {
        // Example: "all" or null leaves the line hidden, while "8 cores" shows "CPU: 8 cores".
        if (!TextUtils.isEmpty(cpu) && !cpu.equals("all")) {
            cpuDetail.setText(String.format("CPU: %s", cpu));
            cpuDetail.setVisibility(VISIBLE);
        }
    }

    public void setGpuDetail(String gpu) {
        if (!TextUtils.isEmpty(gpu) && !gpu.equals("all")) {
            gpuDetail.setText(String.format("GPU: %s", gpu));
            gpuDetail.setVisibility(VISIBLE);
        }
    }

    public void setMemoText(String testString) {
        if (!TextUtils.isEmpty(testString)) {
            memoDetail.setText(testString);
            memoDetail.setVisibility(VISIBLE);
        }
    }

    public void setMod(String mode) {
        if (!TextUtils.isEmpty(mode)) {
            lockText.setText(String.format("MOD: %s", mode));
            modeLayout.setVisibility(VISIBLE);
        }
    }

}
