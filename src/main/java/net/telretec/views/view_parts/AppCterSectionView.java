package net.telretec.views.view_parts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;

import io.reactivex.annotations.Nullable;

import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;

/**
 * One app row card. The constructor builds only the icon and name. build(type) must be called once
 * to add the type's widgets. Setters for widgets the type never created throw
 * NullPointerException, for example setBarProgress on any type but 0.
 */
public class AppCterSectionView extends RelativeLayout {

    private TextView appName;
    private ImageView iconImage;
    private CircleProgressBar circleProgress;
    private TextView appDetail;
    private TextView apkSize;
    private TextView dataSize;
    private TextView buttonText;
    private ProgressBar installProgressBar;
    private ImageView deleteIcon;

    private LinearLayout contentContainer;
    private LinearLayout buttonContainer;
    private LinearLayout appInfoContainer;

    /**
     * Layout type chosen in build():
     * 0: progress circle, detail and file size
     * 1: delete icon, install button, detail and file size
     * 2: update button, detail and file size
     * 3, 4: delete icon and detail
     * 5: delete icon only
     * 11: delete icon, open button and detail, sized for books
     */
    private int mType;

    public AppCterSectionView(Context context) {
        super(context);
        RelativeLayout.LayoutParams generalLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = DpiUtil.dp2px(getContext(),5);
        generalLp.setMargins(margin,margin,margin,margin);
        setLayoutParams(generalLp);
        setPadding(margin,margin,margin,margin);
        // NIGHT_MODE is read once at construction, so later theme switches don't restyle this
        // view.
        if (!Constant.NIGHT_MODE) {
            setBackgroundColor(Color.WHITE);
        }else{
            setBackgroundColor(ContextCompat.getColor(getContext(),R.color.item_background_night));
        }
        // Elevation exists only from API 21. Older devices show a flat card.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(DpiUtil.dp2px(getContext(),3));
        }
        initContainers();
    }

    private void formatAppName(TextView appName) {
        appName.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup
                .LayoutParams.WRAP_CONTENT);
        // buttonContainer is end-aligned in the same RelativeLayout and can overlap
        // contentContainer. The end margins on the text views (72dp here, 82dp for detail, 100dp
        // for type 0) reserve room for it.
        nameLp.setMarginEnd(DpiUtil.dp2px(getContext(),72));
        appName.setLayoutParams(nameLp);
        appName.setEllipsize(TextUtils.TruncateAt.END);
        appName.setMaxLines(2);
        appName.setText("NA");
    }

    private void formatIconImage(ImageView iconImage) {
        // A 75dp square plus 8dp on each side gives a 91dp-wide icon column.
        int dp75 = DpiUtil.dp2px(getContext(),75);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp75,dp75);
        int dp8 = DpiUtil.dp2px(getContext(),8);
        params.setMargins(dp8,dp8,dp8,dp8);
        params.gravity = Gravity.TOP;
        iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconImage.setLayoutParams(params);
    }

    private void formatProgressBar(DonutProgress progressBar) {
        progressBar.setFinishedStrokeWidth(DpiUtil.dp2px(getContext(),5));
        progressBar.setUnfinishedStrokeWidth(DpiUtil.dp2px(getContext(),5));
        progressBar.setMax(100);
        int dp64 = DpiUtil.dp2px(getContext(),64);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(dp64,dp64));
        progressBar.setFinishedStrokeColor(Constant.CURRENT_THEME_COLOR);
        progressBar.setTextColor( Constant.CURRENT_THEME_COLOR);
        progressBar.setProgress(0);
    }

    private void initAppDetail() {
        appDetail = new TextView(getContext());
        appDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        LinearLayout.LayoutParams detailLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        detailLp.setMarginEnd(DpiUtil.dp2px(getContext(),82));
        appDetail.setLayoutParams(detailLp);
        appDetail.setEllipsize(TextUtils.TruncateAt.END);
        appDetail.setMaxLines(2);
        appDetail.setText("");
        appInfoContainer.addView(appDetail);
    }

    private void initContainers() {
        contentContainer = new LinearLayout(getContext());
        contentContainer.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLp.addRule(RelativeLayout.ALIGN_PARENT_START);
        contentLp.addRule(RelativeLayout.CENTER_VERTICAL);
        contentContainer.setLayoutParams(contentLp);

        iconImage = new ImageView(getContext());
        int dp8 = DpiUtil.dp2px(getContext(),8);
        formatIconImage(iconImage);

        appInfoContainer = new LinearLayout(getContext());
        appInfoContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams appInfoLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        appInfoLp.gravity = Gravity.START|Gravity.TOP;
        // No start margin, since the icon's 8dp end margin already separates the two.
        appInfoLp.setMargins(0,dp8,dp8,dp8);
        appInfoContainer.setLayoutParams(appInfoLp);

        appName = new TextView(getContext());
        formatAppName(appName);
        appInfoContainer.addView(appName);

        buttonContainer = new LinearLayout(getContext());
        RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        buttonLp.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        buttonLp.topMargin = DpiUtil.dp2px(getContext(),10);
        buttonLp.bottomMargin = DpiUtil.dp2px(getContext(),10);
        buttonContainer.setLayoutParams(buttonLp);

        // The name comes first in appInfoContainer. build() then appends detail, size and progress
        // views below it in call order.
        addView(contentContainer);
        contentContainer.addView(iconImage);
        contentContainer.addView(appInfoContainer);
        addView(buttonContainer);

    }

    private void initDeleteIcon(@Nullable int dp) {
        deleteIcon = new ImageView(getContext());
        int dp28 = DpiUtil.dp2px(getContext(),28);
        if (dp != 0) {
            dp28 = DpiUtil.dp2px(getContext(),dp);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp28,dp28);
        int dp8 = DpiUtil.dp2px(getContext(),8);
        params.setMargins(dp8,dp8,dp8,dp8);
        params.gravity = Gravity.CENTER;
        deleteIcon.setLayoutParams(params);
        deleteIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        deleteIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_delete));
        // The tint applies only in day mode. At night the drawable keeps its own colours.
        if (!Constant.NIGHT_MODE) {
            deleteIcon.setColorFilter(Constant.CURRENT_THEME_COLOR);
        }
        buttonContainer.addView(deleteIcon);
    }

    private void initFileSize() {
        apkSize = new TextView(getContext());
        apkSize.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup
                .LayoutParams.WRAP_CONTENT));
        apkSize.setEllipsize(TextUtils.TruncateAt.END);
        apkSize.setText("NA");
        apkSize.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        appInfoContainer.addView(apkSize);
    }

    private void initInstallProgress() {

        // The horizontal style comes from the defStyleAttr argument. INVISIBLE keeps its space in
        // the layout.
        installProgressBar = new ProgressBar(getContext(),null, android.R.attr.progressBarStyleHorizontal);
        installProgressBar.setIndeterminate(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginEnd(DpiUtil.dp2px(getContext(),50));
        installProgressBar.setLayoutParams(layoutParams);
        installProgressBar.setVisibility(INVISIBLE);
        appInfoContainer.addView(installProgressBar);
    }

    private void initProgressBar() {
        circleProgress = new CircleProgressBar(getContext());
        buttonContainer.addView(circleProgress);
    }

    private void initTextButton() {
        buttonText = new TextView(getContext());
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        int dp = DpiUtil.dp2px(getContext(),5);
        buttonText.setPadding(2*dp,dp,2*dp,dp);
        buttonText.setLayoutParams(textLp);
        // The label depends on mType, which build() sets before calling this. Other types get an
        // empty label.
        switch (mType) {
            case 11:
                buttonText.setText(getContext().getString(R.string.open));
                break;
            case 1:
                buttonText.setText(getContext().getString(R.string.install));
                break;
            case 2:
                buttonText.setText(getContext().getString(R.string.update));
                break;
            default:
                break;
        }
        buttonText.setTextColor(Color.WHITE);
        buttonText.setBackground(RoundUtil.createBg(Constant.CURRENT_THEME_COLOR,getContext()));
        buttonText.setMaxLines(1);
        buttonText.setEllipsize(TextUtils.TruncateAt.END);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        buttonContainer.addView(buttonText);
    }

    private void resizeForBooks() {
        // Book covers get a 75x80dp box with FIT_CENTER instead of a cropped square. This replaces
        // the 8dp margins from formatIconImage with an 8dp end margin only.
        int dp56 = DpiUtil.dp2px(getContext(),75);
        LinearLayout.LayoutParams iconForbook = new LinearLayout.LayoutParams(dp56,DpiUtil.dp2px(getContext(),80));
        iconForbook.setMargins(0,0,DpiUtil.dp2px(getContext(),8),0);
        iconForbook.gravity = Gravity.TOP;
        iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconImage.setLayoutParams(iconForbook);
    }

    private void setCircleProgress(int i, int progress, DonutProgress progressBar) {
    }

    /**
     * Repeat calls do nothing. The view is appended after those added by build(), so it appears
     * last. setDataSofarByte throws until this has run.
     */
    public void addDataView() {
        if (dataSize == null) {
            dataSize = new TextView(getContext());
            dataSize.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            LinearLayout.LayoutParams detailLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            dataSize.setLayoutParams(detailLp);
            detailLp.setMarginEnd(DpiUtil.dp2px(getContext(),72));
            dataSize.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
            dataSize.setEllipsize(TextUtils.TruncateAt.END);
            dataSize.setMaxLines(2);
            dataSize.setText("NA");
            appInfoContainer.addView(dataSize);
        }
    }

    /**
     * Call once per instance. A second call appends a duplicate set of widgets.
     */
    public void build(int type) {
        mType = type;
        switch (mType) {
            case 0:
                initProgressBar();
                // For type 0 this replaces formatAppName's params, so the name reserves 100dp
                // instead of 72dp beside the 64dp circle.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMarginEnd(DpiUtil.dp2px(getContext(),100));
                appName.setLayoutParams(layoutParams);
                initAppDetail();
                initFileSize();
                break;
            case 1:
                initDeleteIcon(0);
                initTextButton();
                initAppDetail();
                initFileSize();
                break;
            case 2:
                initTextButton();
                initAppDetail();
                initFileSize();
                break;
            case 3:
                initDeleteIcon(0);
                initAppDetail();
                break;
            case 4:
                initDeleteIcon(0);
                initAppDetail();
                break;
            case 5:
                initDeleteIcon(0);
                break;
            case 11:
                initDeleteIcon(0);
                initTextButton();
                initAppDetail();
                // This must come after initContainers, because it overwrites the icon's params and
                // scale type.
                resizeForBooks();
                break;
            default: break;
        }
    }

    public String getAppName() {
        return appName.getText().toString();
    }

    public ImageView getIconImageView() {
        return iconImage;
    }

    /**
     * Valid only for type 0, the only type that creates circleProgress.
     */
    public boolean getIsRunning() {
        return circleProgress.isRunning();
    }

    public int getProgress() {
        // The float progress is truncated, so 99.9 reads as 99.
        return (int) circleProgress.getProgress();
    }

    public void setApkSofarByte(String str) {
        apkSize.setText(str);
    }

    public void setAppDetail(String str) {
        appDetail.setText(str);
    }

    public void setAppName(String str) {
        appName.setText(str);
    }


    /**
     * Status-only update. 1, 3 and -3 mean running, -2 pause, -1 error. Other codes are ignored,
     * and progress is left unchanged.
     */
    public void setBarProgress(int status) {
        switch (status) {
            case 1:
            case 3:
                circleProgress.setStatusRunning();
                break;
            case -2:
                circleProgress.setStatusPause();
                break;
            case -3:
                circleProgress.setStatusRunning();
                break;
            case -1:
                circleProgress.setStatusError();
                break;
        }
    }

    /**
     * -3 switches to running only above 90. A -2 pause at exactly 100 is ignored and leaves the
     * bar as it was. Status 3 always stores the progress. -1 and 1 leave the progress unchanged.
     */
    public void setBarProgress(int progress, int status) {
        switch (status) {
            case -3:
                if (progress > 90) {
                    circleProgress.setStatusRunning();
                }
                break;
            case -2:
                if (progress != 100) {
                    circleProgress.setProgress(progress);
                    circleProgress.setStatusPause();
                }
                break;
            case -1:
                circleProgress.setStatusError();
                break;
            case 1:
                circleProgress.setStatusRunning();
                break;
            case 3:
                if (progress == 100) {
                    circleProgress.setProgress(100);
                    circleProgress.setStatusRunning();
                } else {
                    circleProgress.setProgress(progress);
                    circleProgress.setStatusRunning();
                }
                break;
            default:
                break;

        }
    }

    public void setButtonId(int id) {
        buttonText.setId(id);
    }

    public void setButtonText(String str) {
        // buttonText exists only for types 1, 2 and 11. setButtonId and setTextBtListener don't
        // check for it.
        if (buttonText != null) {
            buttonText.setText(str);
        }
    }
    public void setStatusText(String str) {
    }

    public void setDataSofarByte(String str) {
        dataSize.setText(str);
    }

    public void setDeleteIconId(int id) {
        // deleteIcon exists for types 1, 3, 4, 5 and 11. setOnDeleteListener doesn't check for it.
        if (deleteIcon != null) {
            deleteIcon.setId(id);
        }
    }

    public void setIconImage(Drawable drawable) {
        iconImage.setImageDrawable(drawable);
    }

    public void setOnDeleteListener(OnClickListener onClickListener) {
        deleteIcon.setOnClickListener(onClickListener);
    }

    public void setOnPauseListener(OnClickListener onClickListener) {
        circleProgress.setOnClickListener(onClickListener);
    }

    public void setTextBtListener(OnClickListener onClickListener) {
        buttonText.setOnClickListener(onClickListener);
    }

}
