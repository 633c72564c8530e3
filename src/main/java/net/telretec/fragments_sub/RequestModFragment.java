/*
 * Hosts a form for asking that an app be added: the user fills in a Google Play link, an app name
 * and a requirement in a page view, then shares a link to Facebook. Only after the share reports
 * success is the request uploaded through the HTTP layer and an analytics event logged. A single
 * observer turns the server reply into a toast, clears the form on success and closes the loading
 * dialog shown while waiting. The fragment also listens on the event bus for toolbar presses and
 * passes activity results on to the Facebook helper, whose callbacks depend on them.
 */
package net.telretec.fragments_sub;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.model.HttpResult;
import net.telretec.util.SNS_kit.FaceBookShareUtil;
import net.telretec.util.StringUtil;
import net.telretec.views.view_pages.RequestAppPageView;
import net.telretec.views.view_widgets.LoadingDialog;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RequestModFragment extends SupportFragment {
    private RequestAppPageView requestAppPageView;
    private LoadingDialog mLoadingDialog;
    private Observer<HttpResult> modRequestObserver;
    private FaceBookShareUtil mFaceBookShareUtil;
    private FirebaseAuth mAuth;
    private String link = "";


    /**
     * The link is stored only in the field, and the arguments Bundle is left empty, so the link
     * reaches the view only through this factory.
     */
    public static RequestModFragment newInstance(@Nullable String link) {
        Bundle args = new Bundle();
        RequestModFragment fragment = new RequestModFragment();
        fragment.setArguments(args);
        fragment.link = link;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null checks keep the share helper, auth instance and bus registration to one each,
        // even if onCreate runs again on the same instance.
        if (mFaceBookShareUtil == null)
            mFaceBookShareUtil = new FaceBookShareUtil(getContext());
        if (mAuth == null)
            mAuth = FirebaseAuth.getInstance();
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The observer and the share callbacks are set up before the view, but they touch the view
        // and the dialog only when they fire, after initView has created both.
        initCallBack();
        initFacebookShare();
        initView();
        return requestAppPageView;
    }

    private void initView() {
        requestAppPageView = new RequestAppPageView(getContext());
        if (!TextUtils.isEmpty(link))
            requestAppPageView.setGooglePlayLink(link);
        mLoadingDialog = new LoadingDialog(getContext(), "");
        mLoadingDialog.setText(getString(R.string.uploading_request));
        requestAppPageView.addClickEvent(new RequestAppPageView.OnClickEvent() {
            @Override
            public void onShareClick(String uri, String appName, String sourceLink) {
                checkInfo(uri);
            }

            @Override
            public void onRecentCheckClick() {
                EventBus.getDefault().post(new StartBrotherEvent(WebFragment.newInstance("https://portal.example/requests")));
            }
        });
    }

    /**
     * The user id and signature sent here go with the link, name and requirement read from the
     * view at the moment of upload.
     */
    private void uploadRequest() {
        String pass = "";
        try {
            // request signature: md5 of the user id plus a shared salt
            pass = StringUtil.md5(mAuth.getUid() + "REQUEST_SALT_PLACEHOLDER");
        } catch (Exception e) {
            // If hashing throws, pass stays empty and the request is still sent with it.
            e.printStackTrace();
        }
        HttpMethods.getUserInstance().requestApp(modRequestObserver, mAuth.getUid(), pass, requestAppPageView.getGoogleLink(), requestAppPageView.getAppName(), requestAppPageView.getRequirement());
    }

    private void initFacebookShare() {
        mFaceBookShareUtil.addCallbackListener(new FaceBookShareUtil.OnCallbackListener() {
            @Override
            public void onSuccess() {
                //upload
                if (!mLoadingDialog.isShowing())
                    mLoadingDialog.show();
                // The upload and the analytics event happen only on a successful share; a failed
                // or empty share shows a snackbar and sends nothing.
                uploadRequest();
                sendFirebaseEvent();
            }

            @Override
            public void contentError() {
                Snackbar.make(requestAppPageView, getString(R.string.facebook_share_content_null_error), Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onFail() {
                Snackbar.make(requestAppPageView, getString(R.string.facebook_share_error),
                        Snackbar.LENGTH_LONG).show();
            }
        });

    }


    private void initCallBack() {
        if (modRequestObserver == null) {
            modRequestObserver = new Observer<HttpResult>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(HttpResult httpResult) {
                    // A null result or a null status shows no toast, but the dialog below is still
                    // closed.
                    if (httpResult != null && httpResult.getStatus() != null) {
                        // Only a status code of 200 counts as success and clears the form; any
                        // other code, for example 500, shows the fail toast and keeps what was
                        // typed.
                        if (httpResult.getStatus().getCode() == 200) {
                            Toast.makeText(getContext(), getString(R.string.success), Toast.LENGTH_LONG).show();
                            clearAllText();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.fail), Toast.LENGTH_LONG).show();
                        }
                    }
                    // onNext, onError and onComplete all close the dialog, and the isShowing check
                    // keeps a second call from dismissing it again.
                    if (mLoadingDialog.isShowing())
                        mLoadingDialog.dismiss();
                }

                @Override
                public void onError(Throwable e) {
                    if (mLoadingDialog.isShowing())
                        mLoadingDialog.dismiss();
                    Toast.makeText(getContext(), getString(R.string.fail), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onComplete() {
                    if (mLoadingDialog.isShowing())
                        mLoadingDialog.dismiss();
                }
            };
        }
    }

    private void clearAllText() {
        requestAppPageView.clearAllText();
    }

    private void checkInfo(String uri) {
        // The link and the app name must both be filled in, but the requirement may be empty.
        if (TextUtils.isEmpty(requestAppPageView.getGoogleLink()) || TextUtils.isEmpty(requestAppPageView.getAppName())) {
            Toast.makeText(getContext(), getString(R.string.mod_request_hint_fill_blanks), Toast.LENGTH_LONG).show();
        } else {
            mFaceBookShareUtil.shareLinks(uri, this);
        }
    }


    private void sendFirebaseEvent() {
        // send event
        Bundle bundle = new Bundle();
        // The event carries the app name as the view shows it right after the upload call is made.
        bundle.putString("REQUEST_APP_NAME", requestAppPageView.getAppName());
        AppApplication.getFirebaseAnalytics().logEvent("ACM_Request_App", bundle);

    }

    @Subscribe
    public void onBackToolbarPressed(OnToolbarPressed backPress) {
        // Each fragment on the bus gets every toolbar event, so only the top fragment reacts, and
        // only to request code 15001.
        if (getTopFragment() == this) {
            if (backPress.requestCode == 15001) _mActivity.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook helper needs this result to fire onSuccess, contentError or onFail, so
        // without it no upload would happen.
        mFaceBookShareUtil.onResultCallback(requestCode, resultCode, data);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The isRegistered check stops unregister from running for a subscriber that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }
}
