/*
 * Holds process-wide UI helpers in one eagerly built instance: a single progress dialog, toasts
 * posted to the top activity's UI thread, a mapping from exceptions to user-facing error strings,
 * and references to ad objects that other code assigns. The dialog and the toasts go through
 * AppUtil.getTopActivity, so they need a foreground activity to appear.
 */
package net.telretec.system;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.revmob.RevMob;
import com.revmob.ads.interstitial.RevMobFullscreen;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;
import javax.security.cert.CertificateException;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.util.AppUtil;
import net.telretec.views.view_parts.AdWebViewInApp_mode;

public class UIMananger {

    private static UIMananger ourInstance = new UIMananger();
    public RevMobFullscreen revMobFullscreen;
    public RevMob revMob;
    public AdWebViewInApp_mode loadingWebView;

    public static UIMananger getInstance() {
        return ourInstance;
    }

    private UIMananger() {

    }

    /**
     * Does nothing until loadingWebView has been assigned.
     */
    public void loadingAdUrl(String url){
        if(loadingWebView!=null){
            loadingWebView.setUrl(url);
        }
    }

    public void showProgressDialog(Context context){
        this.showProgressDialog(context,true);
    }

    /**
     * Only one dialog exists at a time: when one is already held, it is shown again unchanged, so
     * isCancelable applies only when a dialog is created. The dialog is built on the activity from
     * AppUtil.getTopActivity, not on the context argument.
     */
    public void showProgressDialog(Context context,boolean isCancelable){
        if(progressDialog==null) {
            progressDialog = new Dialog(AppUtil.getTopActivity(), R.style.Dialog_Progress);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(isCancelable);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the field only if the dismissed dialog is still the current one, so
                    // an older dialog that dismisses late cannot drop a newer one.
                    if(progressDialog==dialog) {
                        progressDialog=null;
                    }
                }
            });
            View contentView = LayoutInflater.from(AppUtil.getTopActivity()).inflate(R.layout.base_dialog_loading, null);
            progressDialog.setContentView(contentView);
        }
        progressDialog.show();
    }
    private Dialog progressDialog;

    public void hiddenProgressDialog() {
        if(progressDialog!=null) {
            try {
                progressDialog.cancel();
                progressDialog.hide();
                progressDialog=null;
            }catch ( IllegalArgumentException illegalArgumentException){
                // Even when cancel throws IllegalArgumentException, the reference is dropped, so
                // the next showProgressDialog builds a new dialog.
                progressDialog=null;
            }
        }
    }

    /**
     * Runs the checks in order and the first instanceof match wins, so subclasses map like their
     * parents: SocketTimeoutException gives the timeout text, NumberFormatException (an
     * IllegalArgumentException) gives the data-error text, and anything unmatched gives the
     * unknown-error text.
     */
    public String getMsgFromEx(Exception ex){
        String msg="";
        if (ex instanceof UnknownHostException || ex instanceof ConnectException) {
            msg= AppApplication.getContext().getResources().getString(R.string.error_unknownhost_exception);
        } else if (ex instanceof  TimeoutException || ex instanceof SocketTimeoutException) {
            msg=AppApplication.getContext().getResources().getString(R.string.error_outtime_exception) ;
        } else if (ex instanceof NullPointerException) {
            msg= AppApplication.getContext().getResources().getString(R.string.error_nullpointer_exception);
        } else if(ex instanceof SSLException || ex instanceof CertificateException) {
            msg= AppApplication.getContext().getResources().getString(R.string.error_msg_ssl);
        } else if(ex instanceof CertificateException) {
            msg= AppApplication.getContext().getResources().getString(R.string.error_msg_network_https_certificate);
        } else if(ex instanceof JsonParseException || ex instanceof IllegalArgumentException) {
            msg= AppApplication.getContext().getResources().getString(R.string.error_msg_data_error);
        } else {
            msg= AppApplication.getContext().getResources().getString(R.string.error_msg_unknow);
        }
        return msg;
    }


    public void showToast(Exception ex) {
        showToast(getMsgFromEx(ex));
    }

    public void showToast(final int resId) {

        final String text = AppApplication.getContext().getString(resId);
        showToast(text);
    }
    /**
     * Shows nothing when there is no top activity. Otherwise the toast is built with the
     * application context and posted to that activity's UI thread, so this method can be called
     * from any thread.
     */
    public void showToast(final String text) {

        if(AppUtil.getTopActivity()!=null) {

            AppUtil.getTopActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppApplication.getContext(), text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

}
