/*
 * Builds an app-list card entirely in code. It is a RelativeLayout with an icon and a vertical
 * text column on the start side and a vertical button column on the end side. The constructor
 * creates only the shared skeleton (icon and name), and build(type) then adds the widgets for that
 * type, so each setter or getter that touches an optional widget works only for types that created
 * it. Callers construct the card, call build once, then set text, icon and listeners, and pass
 * download status codes to the circle progress widget. Night mode and theme colour are read from
 * Constant when each part is created.
 */
package net.telretec.views.view_widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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

public class AppCterSectionView extends RelativeLayout {

    private LinearLayout contentContainer;
    private LinearLayout buttonContainer;
    private LinearLayout appInfoContainer;
    private ImageView iconImage;
    private ImageView deleteIcon;
    /**
     * appDetail exists only after build with type 0, 1, 3, 4 or 11, and dataSize only after
     * addDataView.
     */
    private TextView appName, appDetail, dataSize;
    /**
     * Created by build for types 0, 1 and 2; setApkSofarByte needs one of these types.
     */
    private TextView apkSize;
    private ProgressBar installProgressBar;
    /**
     * Created for types 1, 2 and 11; setButtonText checks for null, but setTextBtListener and
     * setButtonId do not.
     */
    private TextView buttonText;
    /**
     * Created only for type 0; every progress, pause-listener and running call goes through it and
     * needs that type.
     */
    private CircleProgressBar circleProgress;

    /**
     * Set by build before any widget is made, because initTextButton reads it to choose its label.
     */
    private int mType;

    /**
     * The same 5 value from DpiUtil.dp2px is used for both the outer margins and the inner
     * padding.
     */
    public AppCterSectionView(Context context) {
        super(context);
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final int margin = DpiUtil.dp2px(getContext(),5);
        layoutParams.setMargins(margin, margin, margin, margin);
        setLayoutParams(layoutParams);
        setPadding(margin, margin, margin, margin);
        // NIGHT_MODE is read once here, so changing it later does not recolour an existing card.
        if(!Constant.NIGHT_MODE){
            setBackgroundColor(Color.WHITE);
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
        }

        // setElevation exists only from Lollipop (API 21), so older devices get a flat card.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            setElevation(DpiUtil.dp2px(getContext(), 3));
        }
        initContainers();

    }

    /**
     * Call once after construction, because each call adds new child views rather than replacing
     * the old ones. A type outside 0 to 5 and 11 adds nothing, leaving only the icon and name. For
     * example, build(1) stacks a delete icon above an install button in the end column, and puts a
     * detail line and a size line under the name.
     */
    public void  build(int type){
        mType = type;
        switch (mType){
            case 0:
                initProgressBar();
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Replaces the 72 end margin set by formatAppName with 100, giving the name more
                // room from the progress widget in the end column.
                layoutParams.setMarginEnd(DpiUtil.dp2px(getContext(), 100));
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
            // Type 11 also reshapes the icon through resizeForBooks, and its button is labelled
            // open.
            case 11:
                initDeleteIcon(0);
                initTextButton();
                initAppDetail();
                resizeForBooks();
                break;
        }
    }

    /**
     * Runs once from the constructor and builds the skeleton that build later fills. The content
     * row has no rule tying it to the start of buttonContainer. The end margins on the text views
     * are therefore what keep text from running under the end column.
     */
    private void initContainers() {
        contentContainer = new LinearLayout(getContext());
        contentContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        contentParams.addRule(RelativeLayout.CENTER_VERTICAL);
        contentContainer.setLayoutParams(contentParams);

        iconImage = new ImageView(getContext());
        final int margin = DpiUtil.dp2px(getContext(), 8);
        formatIconImage(iconImage);

        appInfoContainer = new LinearLayout(getContext());
        appInfoContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams appInfoParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        appInfoParams.gravity = Gravity.START | Gravity.TOP;
        // No start margin, because the icon already has an 8 margin on its end side.
        appInfoParams.setMargins(0,margin,margin,margin);
        appInfoContainer.setLayoutParams(appInfoParams);

        appName = new TextView(getContext());
        formatAppName(appName);
        appInfoContainer.addView(appName);

        buttonContainer = new LinearLayout(getContext());
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonContainer.setOrientation(LinearLayout.VERTICAL);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        buttonParams.topMargin = DpiUtil.dp2px(getContext(), 10);
        buttonParams.bottomMargin = DpiUtil.dp2px(getContext(), 10);
        buttonContainer.setLayoutParams(buttonParams);

        addView(contentContainer);
        contentContainer.addView(iconImage);
        contentContainer.addView(appInfoContainer);
        addView(buttonContainer);


    }

    /**
     * The null check makes repeat calls harmless. The view goes at the bottom of the text column,
     * below whatever build added, so call it after build if it should come last.
     */
    public void addDataView(){
        if(dataSize == null){
            dataSize = new TextView(getContext());
            dataSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dataSize.setLayoutParams(layoutParams);
            layoutParams.setMarginEnd(DpiUtil.dp2px(getContext(), 72));
            dataSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            dataSize.setEllipsize(TextUtils.TruncateAt.END);
            dataSize.setMaxLines(2);
            dataSize.setText("NA");
            appInfoContainer.addView(dataSize);
        }
    }

    private void setCircleProgress(int progress, int color, DonutProgress bar) {
    }

    /**
     * A new instance is added each call, and only type 0 calls it.
     */
    private void initProgressBar() {
        circleProgress = new CircleProgressBar(getContext());
        buttonContainer.addView(circleProgress);
    }

    /**
     * A 75 by 75 square with 8 margins; CENTER_CROP fills the square and crops any overflow.
     */
    private void formatIconImage(ImageView image){
        int dims = DpiUtil.dp2px(getContext(), 75);
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(dims, dims);
        final int margin = DpiUtil.dp2px(getContext(), 8);
        imgParam.setMargins(margin,margin,margin,margin);
        imgParam.gravity = Gravity.TOP;
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setLayoutParams(imgParam);

    }

    /**
     * Starts as "NA", which getAppName returns until setAppName is called; long names wrap to two
     * lines and then end in an ellipsis.
     */
    private void formatAppName(TextView name) {
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginEnd(DpiUtil.dp2px(getContext(), 72));
        name.setLayoutParams(layoutParams);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setMaxLines(2);
        name.setText("NA");
    }

    private void formatProgressBar(DonutProgress bar) {
        bar.setFinishedStrokeWidth(DpiUtil.dp2px(getContext(), 5));
        bar.setUnfinishedStrokeWidth(DpiUtil.dp2px(getContext(), 5));
        bar.setMax(100);
        int dims = DpiUtil.dp2px(getContext(), 64);
        bar.setLayoutParams(new LinearLayout.LayoutParams(dims, dims));
        bar.setFinishedStrokeColor(Constant.CURRENT_THEME_COLOR);
        bar.setTextColor(Constant.CURRENT_THEME_COLOR);
        bar.setProgress(0);
    }

    /**
     * A size of 0 keeps the default 28; any other value is used instead, so initDeleteIcon(40)
     * gives a 40 by 40 icon via dp2px. Every call in build passes 0.
     */
    private void initDeleteIcon(@Nullable int size) {
        deleteIcon = new ImageView(getContext());
        int dims = DpiUtil.dp2px(getContext(), 28);
        if(size != 0){
            dims = DpiUtil.dp2px(getContext(),size);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dims, dims);
        final int margin = DpiUtil.dp2px(getContext(), 8);
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.gravity = Gravity.CENTER;
        deleteIcon.setLayoutParams(layoutParams);
        deleteIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        deleteIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_delete));
        // The icon takes the theme tint only in day mode; in night mode the drawable keeps its own
        // colours.
        if(!Constant.NIGHT_MODE){
            deleteIcon.setColorFilter(Constant.CURRENT_THEME_COLOR);
        }
        buttonContainer.addView(deleteIcon);
    }

    /**
     * The label depends on mType: 11 gives open, 1 gives install and 2 gives update; any other
     * type leaves the text empty until setButtonText is called.
     */
    private void initTextButton() {
        buttonText = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        final int pad = DpiUtil.dp2px(getContext(), 5);
        buttonText.setPadding(pad*2,pad, pad*2,pad);
        buttonText.setLayoutParams(layoutParams);
        switch (mType) {
            case 11:
                String openString = getContext().getString(R.string.open);
                buttonText.setText(openString);
                break;
            case 1:
                String installString = getContext().getString(R.string.install);
                buttonText.setText(installString);
                break;
            case 2:
                String updateString = getContext().getString(R.string.update);
                buttonText.setText(updateString);
                break;
        }

        buttonText.setTextColor(Color.WHITE);
        // The rounded background comes from RoundUtil.createBg, built from the theme colour at
        // creation time, and the text is white on top of it.
        buttonText.setBackground(RoundUtil.createBg(Constant.CURRENT_THEME_COLOR, getContext()));
        buttonText.setMaxLines(1);
        buttonText.setEllipsize(TextUtils.TruncateAt.END);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        buttonContainer.addView(buttonText);
    }

    /**
     * An end margin of 82 leaves room for the end column; the text starts empty rather than "NA".
     */
    private void initAppDetail() {
        appDetail = new TextView(getContext());
        appDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginEnd(DpiUtil.dp2px(getContext(), 82));
        appDetail.setLayoutParams(layoutParams);
        appDetail.setEllipsize(TextUtils.TruncateAt.END);
        appDetail.setMaxLines(2);
        appDetail.setText("");
        appInfoContainer.addView(appDetail);
    }

    private void initInstallProgress() {
        installProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        installProgressBar.setIndeterminate(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginEnd(DpiUtil.dp2px(getContext(), 50));
        installProgressBar.setLayoutParams(layoutParams);
        installProgressBar.setVisibility(View.INVISIBLE);
        appInfoContainer.addView(installProgressBar);

    }

    /**
     * Unlike the other text rows, this one has no end margin and no line limit.
     */
    private void initFileSize(){
        apkSize = new TextView(getContext());

        LinearLayout.LayoutParams fileSizeParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        apkSize.setLayoutParams(fileSizeParam);
        apkSize.setEllipsize(TextUtils.TruncateAt.END);
        apkSize.setText("NA");
        apkSize.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        appInfoContainer.addView(apkSize);
    }

    /**
     * Public Method To Set Variable
     */
    public void setAppName(String title) {
        appName.setText(title);
    }

    /**
     * Needs a type that creates appDetail (0, 1, 3, 4 or 11); with types 2 and 5 the field is
     * still null.
     */
    public void setAppDetail(String title) {
        appDetail.setText(title);
    }

    public void setStatusText(String title) {
    }

    public void setButtonText(String title) {
        if (buttonText!=null)
            buttonText.setText(title);
    }

    public void setIconImage(Drawable icon) {
        iconImage.setImageDrawable(icon);
    }

    public ImageView getIconImageView(){
        return iconImage;
    }

    /**
     * Maps a download status code onto the progress widget; codes not listed leave it unchanged.
     * For example, (40, -2) stores 40 and pauses, (95, -3) marks it running, and (50, -3) does
     * nothing.
     */
    public void setBarProgress(int progress, int status) {
        switch (status) {
            case 1:
                circleProgress.setRunning();
                break;
            // Status 3 passes the progress to the bar and then marks it running, whether or not it
            // is 100.
            case 3:
                if (progress == 100){
                    circleProgress.setProgress(100);
                    circleProgress.setRunning();
                }
                else{
                    circleProgress.setProgress(progress);
                    circleProgress.setRunning();
                }
                break;
            case -3:
                // With status -3 the bar is marked running only past 90; the progress value is
                // never stored.
                if (progress > 90){
                    circleProgress.setRunning();
                }
                break;
            case -2:
                // at 100 the current state is kept
                if (progress != 100){
                    circleProgress.setProgress(progress);
                    circleProgress.setPause();
                }
                break;
            case -1:
                circleProgress.setError();
                break;
        }
    }

    /**
     * Unlike the two-argument form, this never changes the stored progress, and status -3 marks
     * the bar running at any progress.
     */
    public void setBarProgress(int status) {
        switch (status) {
            case 1:
            case 3:
            case -3:
                circleProgress.setRunning();
                break;
            case -2:
                circleProgress.setPause();
                break;
            case -1:
                circleProgress.setError();
                break;
        }
    }

    public void setOnPauseListener(OnClickListener onClickListener) {
        circleProgress.setOnClickListener(onClickListener);
    }

    /**
     * The null check makes this a no-op for types without a delete icon, unlike
     * setOnDeleteListener, which needs type 1, 3, 4, 5 or 11.
     */
    public void setDeleteIconId(int id){
        if(deleteIcon != null){
            deleteIcon.setId(id);
        }
    }

    public void setOnDeleteListener(OnClickListener onDeleteListener) {
        deleteIcon.setOnClickListener(onDeleteListener);
    }

    public void setTextBtListener(OnClickListener onTextBtListener) {
        buttonText.setOnClickListener(onTextBtListener);
    }

    public void setButtonId(int id){
        buttonText.setId(id);
    }

    public int getProgress() {
        // The cast truncates toward zero if the widget reports a fractional value.
        return (int) circleProgress.getProgress();
    }

    public void setApkSofarByte(String size){
        apkSize.setText(size);
    }
    /**
     * Needs addDataView to have run first; otherwise dataSize is still null.
     */
    public void setDataSofarByte(String size){
        dataSize.setText(size);
    }

    public boolean getIsRunning(){
        return circleProgress.isRunning();
    }

    public String getAppName(){
        return appName.getText().toString();
    }
    /**
     * Replaces the square layout from formatIconImage with 75 wide by 80 high. The only margin
     * left is 8 on the end side, and FIT_CENTER shows the whole image inside that box instead of
     * cropping it.
     */
    private void resizeForBooks(){

        int pxWidth = DpiUtil.dp2px(getContext(), 75);
        int pxHeight = DpiUtil.dp2px(getContext(), 80);
        LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(pxWidth, pxHeight);
        imgParam.setMargins(0,0, DpiUtil.dp2px(getContext(), 8), 0);
        imgParam.gravity = Gravity.TOP;
        iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconImage.setLayoutParams(imgParam);
    }
}
