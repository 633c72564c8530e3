package net.telretec.web_service.subscribers;

import android.content.Context;
import android.content.DialogInterface;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.util.ToastUtil;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.web_service.progress.ProgressCancelListener;

/**
 * Observer that shows a loading dialog from subscription until the request ends, hands each item
 * to a SubscriberOnNextListener and toasts on error. Cancelling the dialog disposes the request,
 * so the listener is not called afterwards.
 */
public class ProgressSubscriber<T> implements Observer<T>, ProgressCancelListener {

    private SubscriberOnNextListener<T> mSubscriberOnNextListener;
    private Context context;
    private LoadingDialog mDialog;
    private Disposable mDisposable;

    public ProgressSubscriber(SubscriberOnNextListener<T> mSubscriberOnNextListener, Context context) {
        this.mSubscriberOnNextListener = mSubscriberOnNextListener;
        this.context = context;
    }

    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new LoadingDialog(context);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onCancelProgress();
                }
            });
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Runs on the subscribing thread, before the request goes out.
     */
    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
        showProgressDialog();
    }

    @Override
    public void onNext(T t) {
        if (mSubscriberOnNextListener != null) {
            mSubscriberOnNextListener.onNext(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        ToastUtil.showResponseDataError();
        dismissProgressDialog();
    }

    @Override
    public void onComplete() {
        dismissProgressDialog();
    }

    /**
     * Called when the dialog is cancelled: the request is disposed.
     */
    @Override
    public void onCancelProgress() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }
}
