package net.telretec.activities.accountv2;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the account screens. Dialogs and subscriptions handed to add() are dismissed and
 * disposed when the screen is destroyed, so none outlives it.
 */
public class CompatActivity extends AppCompatActivity {

    private final List<Dialog> dialogs = new ArrayList<>();
    private final List<Disposable> disposables = new ArrayList<>();

    protected void add(Dialog dialog) {
        dialogs.add(dialog);
    }

    /**
     * There is no de-duplication; the isDisposed check in onDestroy keeps a repeated entry
     * harmless.
     */
    protected void add(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // Showing dialogs are dismissed so their windows are not leaked, and open subscriptions
        // are disposed so no callback reaches a destroyed screen. The lists are cleared before
        // super.onDestroy.
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
        for (Disposable disposable : disposables) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        disposables.clear();
        super.onDestroy();
    }
}
