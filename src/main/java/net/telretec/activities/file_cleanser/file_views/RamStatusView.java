/*
 * Scans external storage off the main thread and shows how much reclaimable space was found, split
 * into five categories. initView builds a 170dp header holding a label, the size text and a
 * ScanningBar, then a FileRecyclerView placed between that header and a 48dp bottom button, and
 * then starts scanLocalFiles. While the scan runs, the header swaps its labels for the ScanningBar
 * and the button is disabled. When the FileSeparator result arrives, its five sizes and five file
 * lists go to the recycler view in a fixed order (cache, tmp, log, apk, big) and the total is
 * shown. Confirming the clean-all dialog hands the recycler view's current data list to the
 * registered listener.
 */
package net.telretec.activities.file_cleanser.file_views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.activities.file_cleanser.AppUtil.ChildFileChecked;
import net.telretec.activities.file_cleanser.AppUtil.FileInfo;
import net.telretec.activities.file_cleanser.AppUtil.FileSeparator;
import net.telretec.util.DpiUtil;
import net.telretec.util.FileUtil;
import net.telretec.views.dialogs.LoadingDialog;

public class RamStatusView extends RelativeLayout {
    private Context mContext;
    private RelativeLayout headerLayout;
    private LinearLayout headerGarbageLayout;
    private TextView ram;
    private TextView garbage;
    private FileRecyclerView mFileRecyclerView;
    /**
     * ramlist and filelist are parallel lists indexed by category in the order cache, tmp, log,
     * apk, big. They act as hand-over buffers: onNext fills them, passes them to setData and
     * clears them again right away.
     */
    private List<Float> ramlist = new ArrayList<>();
    private List<List<ChildFileChecked>> filelist = new ArrayList<>();
    private Button cleanAll;
    private ScanningBar scanningBar;
    private LoadingDialog scanningDialog;


    public RamStatusView(Context context) {
        super(context);
        mContext = context;
        initView();
    }


    /**
     * The recycler view is added only when it has no parent, because Android's addView throws if
     * the child is already attached elsewhere.
     */
    private void addViews() {
        addView(headerLayout);
        if (mFileRecyclerView.getParent() == null) {
            addView(mFileRecyclerView);
        }
    }

    /**
     * totalSize is shown in MB up to and including 1024, and divided into GB above that; the
     * header turns red for GB and green for MB. Example: 1536 becomes 1.5 GB on red. 12.3456 stays
     * MB and rounds via Math.round(1234.56)=1235, giving 12.35.
     */
    private void changeTotalSizeText(float totalSize) {
        String unit;
        if (totalSize > 1024) {
            totalSize /= 1024;
            unit = mContext.getString(R.string.GB);
            headerLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_fileclean_red));
        } else {
            unit = mContext.getString(R.string.MB);
            headerLayout.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_fileclean_green));
        }
        // The three nested big tags enlarge only the number, so the unit stays at the TextView's
        // base size.
        String sizetext = "<big><big><big>" + Math.round(totalSize * 100.0F) / 100.0F + "</big></big></big>" + unit;
        ram.setText(Html.fromHtml(sizetext));
    }

    /**
     * Only one listener is held; addCleanAllListener replaces any earlier one, and a null listener
     * makes confirming the dialog do nothing but dismiss it.
     */
    public OnCleanAllClickListener cleanAllListener;

    public interface OnCleanAllClickListener {
        void onCleanAllClicked(List<FileInfo> list);
    }

    public void addCleanAllListener(OnCleanAllClickListener cleanAllClickListener) {
        this.cleanAllListener = cleanAllClickListener;
    }

    public RelativeLayout getHeaderLayout() {
        return headerLayout;
    }

    public FileRecyclerView getmFileRecyclerView() {
        return mFileRecyclerView;
    }

    public void initView() {
        headerLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DpiUtil.dp2px(mContext, 170));
        headerLayout.setLayoutParams(rlp);

        RelativeLayout.LayoutParams listRlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The top margin equals the header height and the bottom margin equals the button height,
        // so the list sits between the two in this RelativeLayout.
        listRlp.setMargins(0, DpiUtil.dp2px(mContext, 170), 0, DpiUtil.dp2px(mContext, 48));

        ram = new TextView(mContext);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ram.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        ram.setLayoutParams(rlp);

        mFileRecyclerView = new FileRecyclerView(mContext);
        // Five placeholder sizes and five null file lists give the recycler view one slot per
        // category before any scan result exists; the slot order must match the one used in
        // onNext.
        ramlist.add((float) -1.0);
        ramlist.add((float) -1.0);
        ramlist.add((float) -1.0);
        ramlist.add((float) -1.0);
        ramlist.add((float) -1.0);
        filelist.add(null);
        filelist.add(null);
        filelist.add(null);
        filelist.add(null);
        filelist.add(null);
        mFileRecyclerView.setData(ramlist, filelist);
        // The header starts at 0 MB, which selects the green background.
        changeTotalSizeText((float) 0.0);
        mFileRecyclerView.setLayoutParams(listRlp);
        addViews();

        rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, DpiUtil.dp2px(mContext, 48));
        cleanAll = new Button(mContext);
        cleanAll.setText(mContext.getString(R.string.cleanall));
        cleanAll.setTextColor(ContextCompat.getColor(mContext, R.color.pureWhite));
        cleanAll.setTextSize(20);
        cleanAll.setOnClickListener(new OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                // The button is disabled from onSubscribe until onNext, so during a scan the
                // confirmation dialog is not built.
                if (cleanAll.isEnabled()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(mContext.getString(R.string.file_clean_hint))
                            .setNegativeButton(mContext.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setPositiveButton(mContext.getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The data list is read at the moment of confirmation, so it
                                    // reflects whatever the recycler view holds then.
                                    if (cleanAllListener != null)
                                        cleanAllListener.onCleanAllClicked(mFileRecyclerView.getDataList());
                                    dialogInterface.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });
        cleanAll.setBackgroundColor(ContextCompat.getColor(mContext, R.color.buttonGreen));
        // The button is pinned to the bottom, filling the 48dp that the list's bottom margin
        // leaves free.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cleanAll.setLayoutParams(rlp);

        garbage = new TextView(mContext);
        garbage.setText(mContext.getString(R.string.Garbage));
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        garbage.setLayoutParams(rlp);
        garbage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);

        headerGarbageLayout = new LinearLayout(mContext);
        rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerGarbageLayout.setOrientation(LinearLayout.VERTICAL);
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        headerGarbageLayout.setLayoutParams(rlp);

        garbage.setTextColor(ContextCompat.getColor(mContext, R.color.pureWhite));
        ram.setTextColor(ContextCompat.getColor(mContext, R.color.pureWhite));

        scanningBar = new ScanningBar(mContext);
        scanningBar.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The ScanningBar stays hidden until a scan subscribes.
        scanningBar.setVisibility(GONE);

        headerGarbageLayout.addView(garbage);
        headerGarbageLayout.addView(ram);
        headerGarbageLayout.addView(scanningBar);
        headerLayout.addView(headerGarbageLayout);
        addView(cleanAll);
        // Every construction of this view starts a new full storage scan.
        scanLocalFiles();
    }

    /**
     * The traversal of the external storage root runs on the io scheduler and emits one
     * FileSeparator. Results are observed on the main thread, so onNext may touch views.
     */
    public void scanLocalFiles() {
        Observable.create(new ObservableOnSubscribe<FileSeparator>() {
            @Override
            public void subscribe(ObservableEmitter<FileSeparator> e) throws Exception {
                FileSeparator fileSeparator = new FileSeparator();
                FileUtil.traverseFolder(Environment.getExternalStorageDirectory().getPath(), fileSeparator);
                e.onNext(fileSeparator);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FileSeparator>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // With RxJava's observeOn, onSubscribe runs synchronously on the calling
                        // thread, before the scan starts. This switches the header to its scanning
                        // state right away.
                        if (scanningBar != null) {
                            scanningBar.setVisibility(VISIBLE);
                            garbage.setVisibility(GONE);
                            ram.setVisibility(GONE);
                            cleanAll.setEnabled(false);
                        }
                    }

                    @Override
                    public void onNext(FileSeparator fileSeparator) {

                        // The lists are rebuilt in the same category order as the placeholders in
                        // initView, since the recycler view reads them by position.
                        ramlist.clear();
                        filelist.clear();
                        ramlist.add(fileSeparator.getCacheFilesRam());
                        ramlist.add(fileSeparator.getTmpFilesRam());
                        ramlist.add(fileSeparator.getLogFilesRam());
                        ramlist.add(fileSeparator.getApkFilesRam());
                        ramlist.add(fileSeparator.getBigFilesRam());

                        filelist.add(fileSeparator.getCacheFiles());
                        filelist.add(fileSeparator.getTmpFiles());
                        filelist.add(fileSeparator.getLogFiles());
                        filelist.add(fileSeparator.getApkFiles());
                        filelist.add(fileSeparator.getBigFiles());
                        mFileRecyclerView.setData(ramlist, filelist);
                        changeTotalSizeText(fileSeparator.getTotalSaveFilesRam());
                        // Both lists are emptied after the hand-over, so a later scan starts from
                        // empty buffers.
                        ramlist.clear();
                        filelist.clear();
                        // This reverses onSubscribe: it hides the spinner, shows the label and
                        // size, and re-enables the clean button.
                        if (scanningBar != null) {
                            scanningBar.setVisibility(GONE);
                            garbage.setVisibility(VISIBLE);
                            ram.setVisibility(VISIBLE);
                            cleanAll.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
}
