package net.telretec.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.telretec.activities.file_cleanser.AppUtil.ChildFileChecked;
import net.telretec.activities.file_cleanser.AppUtil.ClearCache;
import net.telretec.activities.file_cleanser.AppUtil.FileInfo;
import net.telretec.activities.file_cleanser.file_views.RamStatusView;
import net.telretec.util.FileUtil;

/**
 * File cleaner screen. Its content is a RamStatusView, which scans the storage as soon as it is
 * built. Clean All deletes the checked files of every category, and the app cache when its row is
 * checked, on an io thread, then scans again so the sizes shown are those left.
 */
public class FileCleanActivity extends AppCompatActivity {
    private RamStatusView ramStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ramStatusView = new RamStatusView(this);
        ramStatusView.addCleanAllListener(new RamStatusView.OnCleanAllClickListener() {
            @Override
            public void onCleanAllClicked(List<FileInfo> list) {
                cleanFiles(list);
            }
        });
        setContentView(ramStatusView);
    }

    /**
     * list comes from RamStatusView, one row per category.
     */
    private void cleanFiles(List<FileInfo> list) {
        // The rows are copied here, on the main thread, because the rescan refills the list the
        // view handed over.
        final List<FileInfo> rows = new ArrayList<>(list);
        // Deleting can take long, so the work runs on an io thread, and the rescan comes back on
        // the main thread.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                for (FileInfo fileInfo : rows) {
                    // The app cache row is the only one without a file list.
                    if (fileInfo.getFileList() == null) {
                        // The cache is cleared only when its row is checked.
                        if (fileInfo.isCacheBool()) {
                            ClearCache.clearAllCache(getApplicationContext());
                        }
                        continue;
                    }
                    // Only the checked files of a category are deleted; the rest stay.
                    for (ChildFileChecked childFile : fileInfo.getFileList()) {
                        if (childFile.isChecked()) {
                            FileUtil.deleteFile(childFile.getFile());
                        }
                    }
                }
                // One value, sent only after every deletion, marks the end of the work.
                e.onNext(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean value) {
                        // The user may have left while the files were being deleted; no rescan is
                        // started then.
                        if (!isFinishing()) {
                            ramStatusView.scanLocalFiles();
                        }
                    }

                    // An exception thrown while deleting ends the work with no rescan, so the old
                    // sizes stay shown.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
