/*
 * Hosts a web game in a WebView and links it to the app's sign-in, ad and token services through a
 * JavaScript bridge. Requests for images, scripts and styles are answered from bundled assets when
 * a matching file exists, and links that leave the game host are handed to other apps.
 * Native-to-page calls go through evalJs, which queues scripts while the fragment is paused and
 * replays them in order on resume; page-to-native calls arrive on the bridge object and mostly
 * defer their work through post. Loading progress and a capped debug log are shown in overlay
 * views. The first load happens when the fragment first becomes visible, and after each finished
 * load bridge.js is injected before auth and window state are pushed to the page.
 */
package net.telretec.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseUser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.adhub.UnitedAdHub;
import net.telretec.adhub.callback.UnitedAdLoadCallback;
import net.telretec.adhub.callback.UnitedAdShowCallback;
import net.telretec.auth.Auth;
import net.telretec.event.OnUserProfileUpdateEvent;
import net.telretec.model.UserResult;
import net.telretec.util.InfoUtil;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies to the whole class, since initWebSettings turns JavaScript on and the bridge depends on
 * it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ScratchFragment extends CompatSupportFragment implements Auth.AuthStateListener {
    private static final String TAG = "Scratch";
    private static final boolean DIRECT_LOAD = false;
    /**
     * Path segment shared by url and by the asset path mapping in shouldInterceptRequest; both
     * must change together or intercepted files resolve to the wrong asset paths.
     */
    private String versionTag = "v3/";
    /**
     * Base address of the game; isGameUrl compares links against its scheme and host only.
     */
    private String url = "https://game-host.example/" + versionTag;
    private View loadingView, loadingRefresh;
    private ProgressBar progressBar;
    private TextView progressTextView, logTextView;
    private ScrollView logScrollView;
    private boolean initialized, fragmentResumed;
    /**
     * log is a buffer of formatted lines that writeLog caps at 512. scripts and scriptCallbacks
     * are parallel queues, index i of one matching index i of the other. They are drained from
     * index 0, so scripts run in the order they were queued despite the Stack type.
     */
    private Stack<String> log = new Stack<>(), scripts = new Stack<>();
    private Stack<ValueCallback<String>> scriptCallbacks = new Stack<>();
    private HashMap<String, String> header;
    /**
     * Highest percentage shown so far, 0 to 100; setLoadingProgress drops any lower value until
     * reload resets it to 0.
     */
    private int progress = 0;
    private WebView webView;

    /**
     * Called from onCreateView, so every view exists before any web callback can reach them.
     */
    private void init(View view) {
        progressBar = view.findViewById(R.id.progress_fragment_scratch);
        view.findViewById(R.id.text_fragment_scratch_refresh).setOnClickListener(this::onRefreshClicked);
        loadingRefresh = view.findViewById(R.id.text_fragment_scratch_refresh2);
        loadingRefresh.setOnClickListener(this::onRefreshLoadingClicked);
        loadingView = view.findViewById(R.id.layout_fragment_scratch_loading);
        webView = view.findViewById(R.id.web_fragment_scratch);
        progressTextView = view.findViewById(R.id.text_fragment_scratch_progress);
        // Settings are applied before the bridge and clients are attached and before anything
        // loads, so the first load already has JavaScript and storage enabled.
        initWebSettings();
        // Exposes each @JavascriptInterface method of this fragment to the page as
        // window.acmJsBridge; methods without the annotation stay hidden from the page.
        webView.addJavascriptInterface(this, "acmJsBridge");
        initWebClient();
        header = new HashMap<>();
        // Built from the default locale, for example en-US; with no country set it becomes en- .
        String lang = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
        header.put("Accept-Language", lang);
        logTextView = view.findViewById(R.id.text_fragment_scratch_log);
        logScrollView = view.findViewById(R.id.scroll_fragment_scratch_log_tab);
        // The log panel is only made reachable when logging is on; otherwise its visibility is
        // left as the layout sets it.
        if (HttpMethods.LOG_ENABLE) {
            view.findViewById(R.id.layout_fragment_scratch_log).setVisibility(View.VISIBLE);
            view.findViewById(R.id.text_fragment_scratch_log_tab).setOnClickListener(this::onLogTabClicked);
        }
        // Paired with removeAuthStateListeners in onDestroy.
        Auth.getInstance().addAuthStateListeners(this);
    }

    private void initWebClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Console output is copied to the debug log, and the return value still comes from
                // the default handler.
                log("console", consoleMessage.lineNumber() + ":" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                log("alert", url + ":" + message);
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Not an override: it is passed as the callback for the bridge.js evaluation, so it
            // runs only after that script finishes. It then tells the page its window state and
            // whether a user is signed in, as 1 or 0.
            public void onBridgeEvaluated(String result) {
                notifyStateChanged();
                evalJs(String.format("if(window.acm){window.acm._onAuthStateChanged(%d);}", Auth.getInstance().isSignedIn() ? 1 : 0));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // bridge.js is injected after every finished page load, including reloads and
                // in-game navigation, because each load starts a fresh script context.
                String js = getBridgeJsCode(webView.getContext());
                evalJs(js, this::onBridgeEvaluated);
            }

            // Serves images, scripts and styles from the bundled "scratch/" assets instead of the network
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString(), lowerUrl = url.toLowerCase();
                // Images match only for GET requests, while .js and .css match for any method
                // because of how the parentheses group the test.
                if ((request.getMethod().equalsIgnoreCase("get") && (lowerUrl.endsWith(".png") || lowerUrl.endsWith(".jpg") || lowerUrl.endsWith(".jpeg") || lowerUrl.endsWith(".gif")) || lowerUrl.endsWith(".js") || lowerUrl.endsWith(".css"))) {
                    try {
                        String path = url.split("://")[1];
                        path = "scratch/" + path.substring(path.indexOf("/" + versionTag) + 1 + versionTag.length());
                        String parts[] = url.split("\\.");
                        if (!lowerUrl.endsWith(".js") && !lowerUrl.endsWith(".css")) {
                            // Strip an 8-character hash segment from image file names
                            String ext = parts[parts.length - 2];
                            if (ext.length() == 8)
                                path = path.replaceAll("\\." + ext, "");
                        }
                        log("资源劫持", url, path);
                        // A missing asset throws here, and the catch turns that into a log line
                        // and a fall-through to the normal network load.
                        InputStream inputStream = view.getContext().getAssets().open(path);
                        String mime = "";
                        if (lowerUrl.endsWith(".png"))
                            mime = "image/png";
                        else if (lowerUrl.endsWith(".jpg") || lowerUrl.endsWith(".jpeg"))
                            mime = "image/jpeg";
                        else if (lowerUrl.endsWith(".gif"))
                            mime = "image/gif";
                        else if (lowerUrl.endsWith(".css"))
                            mime = "text/css";
                        else if (lowerUrl.endsWith(".js"))
                            mime = "application/javascript";
                        // The stream is handed to the WebView, which reads it as the response
                        // body; UTF-8 is passed as the encoding for images too.
                        return new WebResourceResponse(mime, "UTF-8", inputStream);
                    } catch (Exception e) {
                        log("无法打开本地文件", url);
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri target = request.getUrl();
                // Links on the game host load inside this WebView; any other link is offered to
                // other apps through ACTION_VIEW, and if none can open it the failure is only
                // logged.
                if (isGameUrl(target)) {
                    view.loadUrl(target.toString());
                } else {
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (Exception e) {
                        log("无法打开链接", target);
                    }
                }
                // Returning true in both branches stops the WebView from navigating on its own, so
                // every navigation goes through the code above.
                return true;
            }
        });
    }

    private boolean isGameUrl(Uri target) {
        Uri base = Uri.parse(url);
        return target != null && base.getScheme() != null && base.getHost() != null
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost().equalsIgnoreCase(target.getHost());
    }

    private void initWebSettings() {
        // Third-party cookies can only be allowed per WebView from API 21; older versions just
        // accept cookies globally.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            CookieManager.getInstance().setAcceptCookie(true);
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets some insecure subresources load inside an HTTPS page instead
            // of blocking all of them.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Integer.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Application cache, database and geolocation data are all kept under the app's cache
        // directory.
        settings.setAppCachePath(getContext().getCacheDir().getPath());
        settings.setDatabasePath(getContext().getCacheDir().getPath());
        settings.setGeolocationDatabasePath(getContext().getCacheDir().getPath());
        settings.setTextZoom(100);
        // Pages loaded from file URLs may not read other file URLs or other origins, even though
        // general file access is turned on above.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36 Version/4.0 Mobile");
    }

    private void loadUrl() {
        webView.loadUrl(url, header);
        // Two seconds after the load starts, the bar is raised to 20 percent unless the page has
        // already reported more.
        webView.postDelayed(this::showInitialProgressAfterLoad, 2000);
    }

    /**
     * Does nothing unless logging is enabled. Otherwise the line is formatted and shown by
     * writeLog through post, and any exception from posting is swallowed so logging cannot break
     * the caller.
     */
    private void log(String tag, Object... args) {
        if (HttpMethods.LOG_ENABLE) {
            try {
                post(() -> logOnUiThread(tag, args));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Formats one line as [tag]: arg1, arg2 with nulls written as null, for example [evalJs]:
     * alert(1). It prints the line to logcat at error level, appends it, then drops the oldest
     * lines until at most 512 remain.
     */
    private void writeLog(String tag, Object... args) {
        StringBuilder msgBuilder = new StringBuilder("[" + tag + "]: ");
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            msgBuilder.append(arg == null ? "null" : arg.toString());
            if (i < args.length - 1)
                msgBuilder.append(", ");
        }

        String msg = msgBuilder.toString();
        Log.e(TAG, msg);
        log.push(msg);
        while (log.size() > 512)
            log.remove(0);

        // The whole buffer is rebuilt and set as the text on every call, joined by CRLF. The
        // scroll to the end is posted so it runs after the text change.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < log.size(); i++) {
            builder.append(log.elementAt(i));
            if (i < log.size() - 1)
                builder.append("\r\n");
        }
        logTextView.setText(builder.toString());
        logScrollView.post(this::scrollLogToBottom);
    }

    public static ScratchFragment newInstance() {
        ScratchFragment fragment = new ScratchFragment();
        return fragment;
    }

    /**
     * Reports the page as active only while the fragment is both resumed and visible to the user;
     * because this goes through evalJs, it is queued while the fragment is paused.
     */
    private void notifyStateChanged() {
        evalJs(String.format("if(window.acm){window.acm._onWindowStateChanged(%s);}", fragmentResumed && getUserVisibleHint() ? "true" : "false"));
    }

    public void onLogTabClicked(View view) {
        logScrollView.setVisibility(logScrollView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void onRefreshClicked(View view) {
        reload();
    }

    public void onRefreshLoadingClicked(View view) {
        reload();
    }

    /**
     * Loads a rewarded video and shows it once loaded. Every outcome is reported to the page as
     * _onAdResult with the serial the page passed in: false when loading or showing fails, and 1
     * or 0 on close depending on whether the reward was verified.
     */
    public void _showAd(long serial) {
        UnitedAdHub.getInstance().loadRewardedVideoAd(new UnitedAdLoadCallback() {
            @Override
            public void onFailed(Throwable t) {
                evalJs(String.format("if(window.acm){window.acm._onAdResult(%d,false);}", serial));
            }

            @Override
            public void onSuccess() {
                UnitedAdHub.getInstance().showRewardedVideoAd(new UnitedAdShowCallback() {
                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdClose(boolean rewardedVerified) {
                        evalJs(String.format("if(window.acm){window.acm._onAdResult(%d,%d);}", serial, rewardedVerified ? 1 : 0));
                    }

                    @Override
                    public void onShowFailed(Throwable t) {
                        evalJs(String.format("if(window.acm){window.acm._onAdResult(%d,false);}", serial));
                    }
                }, 2);
            }
        }, 2);
    }

    /**
     * No-op callback used when the caller does not need the script's result.
     */
    private static void ignoreEvalResult(String v) {
    }

    @JavascriptInterface
    public void completeUserProfile() {
        // Bridge methods run on a thread other than the UI thread, so the profile flow is deferred
        // through post and skipped when the fragment has no activity.
        post(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity != null)
                    Auth.getInstance().isUserProfileCompletedElseComplete(activity);
            }
        });
    }

    protected void evalJs(String js) {
        evalJs(js, ScratchFragment::ignoreEvalResult);
    }

    // Scripts are queued while the fragment is paused and replayed in onResume
    protected void evalJs(String js, ValueCallback<String> callback) {
        // Calls made before onCreateView are dropped, not queued.
        if (webView == null)
            return;
        // While paused, the script and its callback are queued side by side; onResume replays them
        // in order.
        if (!fragmentResumed) {
            scripts.push(js);
            scriptCallbacks.push(callback);
            return;
        }
        // Posting to the WebView lets evalJs be called from any thread, since the script itself
        // must run on the UI thread.
        webView.post(() -> {
            runJs(js, callback);
        });
    }

    @JavascriptInterface
    public String getAvatar() {
        // Like the other getters below, this reads Auth directly on the bridge thread and returns
        // the value to the page.
        return Auth.getInstance().getUserData().getAvatar();
    }

    @JavascriptInterface
    public int getAvatarId() {
        return Auth.getInstance().getAvatarId();
    }

    /**
     * Reads the bundled bridge.js with one read into a buffer sized by available() and decodes it
     * with the platform default charset. It then puts window.DEV = false; in front so the script
     * sees the flag before its own code runs.
     */
    public String getBridgeJsCode(Context context) {
        try {
            try (InputStream inputStream = context.getAssets().open("bridge.js")) {
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                String str = new String(buffer);
                str = String.format("window.DEV = %s;", String.valueOf(false)) + str;
                return str;
            }
        } catch (Exception e) {
            // On any failure the page gets a script that logs the error to its console, which the
            // WebChromeClient copies into the debug log; the page then runs without the bridge
            // script.
            return "console.log(\"could not inject bridge.js: " + e.toString() + "\")";
        }
    }

    @JavascriptInterface
    public String getDeviceId() {
        return Auth.getInstance().getDeviceId();
    }

    @JavascriptInterface
    public int getGender() {
        return Auth.getInstance().getGender();
    }

    @JavascriptInterface
    public String getGuestId() {
        // Returns the same value as getDeviceId.
        return Auth.getInstance().getDeviceId();
    }

    @JavascriptInterface
    public String getName() {
        return Auth.getInstance().getName();
    }

    @JavascriptInterface
    public String getRegion() {
        return Auth.getInstance().getRegion();
    }

    @JavascriptInterface
    public String getUdid() {
        // Reads the Android ID through the application context, so it works even when the fragment
        // has no activity.
        return InfoUtil.getAndroidId(AppApplication.getContext());
    }

    @JavascriptInterface
    public String getUuid() {
        return Auth.getInstance().getUserData().getUuid();
    }

    @JavascriptInterface
    public boolean isGuest() {
        return Auth.getInstance().isGuestSignedIn();
    }

    @JavascriptInterface
    public boolean isUserProfileCompleted() {
        return Auth.getInstance().isUserProfileCompleted();
    }

    public void logOnUiThread(String tag, Object[] args) {
        writeLog(tag, args);
    }

    @Override
    public void onAssetsUpdate(Auth.TokenAssets assets) {
    }

    @Override
    public void onAuthStateChanged(boolean isSignedIn, UserResult.UserData user, FirebaseUser googleUser) {
        // Sent on each sign-in change, with the state encoded as 1 or 0 as in onBridgeEvaluated.
        evalJs(String.format("if(window.acm){window.acm._onAuthStateChanged(%d);}", isSignedIn ? 1 : 0));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scratch, container, false);
        init(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops Auth from calling back into this fragment after it is destroyed.
        Auth.getInstance().removeAuthStateListeners(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the flag is cleared first, evalJs queues the false state below. It reaches the
        // page only at the next onResume, ahead of that resume's own state.
        fragmentResumed = false;
        notifyStateChanged();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // The flag is set before the drain so that each replayed script runs instead of being
        // queued again. Removing from the front keeps the order and keeps the two queues aligned.
        fragmentResumed = true;
        while (!scripts.isEmpty())
            evalJs(scripts.remove(0), scriptCallbacks.remove(0));
        notifyStateChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserProfileUpdateEvent(OnUserProfileUpdateEvent event) {
        // Forwards a profile update to the page only once the profile counts as complete.
        if (Auth.getInstance().isUserProfileCompleted())
            evalJs("if(window.acm && window.acm._onUserProfileCompleted){window.acm._onUserProfileCompleted();}");
    }

    @JavascriptInterface
    public void refreshToken(long serial) {
        // The page's serial is echoed back in _onTokenResult so the page can match replies to its
        // requests.
        post(() -> requestGoldPartyToken(serial));
    }

    @JavascriptInterface
    public void reload() {
        // Resetting to 0 first lets lower progress values through again; setLoadingProgress(0)
        // passes because 0 is not below 0.
        progress = 0;
        setLoadingProgress(progress);
        loadingView.post(this::reloadPage);
    }

    @JavascriptInterface
    public void setLoadingProgress(float v) {
        // Called by the page and from native code. Values lower than the current one are ignored,
        // and the view update is posted because the caller may be on the bridge thread.
        if (v < progress)
            return;
        progressBar.post(() -> updateLoadingProgress(v));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first time the fragment becomes visible triggers the single initial load; later
        // visibility changes only report window state.
        if (isVisibleToUser && !initialized) {
            initialized = true;
            loadUrl();
        }
        notifyStateChanged();
    }

    @JavascriptInterface
    public void showAd(long serial) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    _showAd(serial);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void showInitialProgressAfterLoad() {
        setLoadingProgress(20f);
    }

    public void runJs(String js, ValueCallback callback) {
        log("evalJs", js);
        // Before KitKat the script runs through a javascript: URL and the callback is never
        // called, so code chained on a result, such as onBridgeEvaluated, does not run there.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, callback);
        } else {
            webView.loadUrl("javascript:" + js);
        }
    }

    public void scrollLogToBottom() {
        logScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Fetches a token and replies through _onTokenResult(serial, ...). The reply is an error
     * message string on failure, "offline" when no user is signed in, or false plus the user info
     * object on success.
     */
    public void requestGoldPartyToken(long serial) {
        HttpMethods.getInstanceV3().getGoldPartyToken(new Observer<String>() {

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // String.valueOf turns a null message into the text null, and JSONObject.quote
                // makes it a valid JS string literal.
                evalJs(String.format("if(window.acm){window.acm._onTokenResult(%d,%s);}", serial, JSONObject.quote(String.valueOf(e.getMessage()))));
            }

            @Override
            public void onNext(String s) {
                // User details are sent only when signed in; otherwise the page gets "offline" and
                // the token is discarded.
                if (Auth.getInstance().isSignedIn()) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        UserResult.UserData user = Auth.getInstance().getUserData();
                        jsonObject.put("email", user.getEmail());
                        jsonObject.put("avatar", user.getAvatar());
                        jsonObject.put("avatar_id", user.getAvatar_id());
                        jsonObject.put("nickname", user.getUser_name());
                        jsonObject.put("openid", user.getUuid());
                        jsonObject.put("token", s);
                        // In the escaping below, backslashes are doubled before quotes are
                        // escaped; the reverse order would double the backslashes just added for
                        // the quotes and break the literal.
                        jsonObject.put("version", 484);
                        // The JSON is embedded in a JS string literal, so backslashes and quotes are escaped
                        evalJs(String.format("if(window.acm){" +
                                        "   var serial = %d;" +
                                        "   try{" +
                                        "      var userInfo = JSON.parse(\"%s\");" +
                                        "      window.acm._onTokenResult(serial, false, userInfo);" +
                                        "   }catch(e){" +
                                        "      window.acm._onTokenResult(serial, e);" +
                                        "   }" +
                                        "}",
                                serial, jsonObject.toString().replace("\\", "\\\\").replace("\"", "\\\"")
                        ));
                    } catch (JSONException e) {
                        // A JSONException from building the object is reported the same way as a
                        // request error.
                        evalJs(String.format("if(window.acm){window.acm._onTokenResult(%d,%s);}", serial, JSONObject.quote(String.valueOf(e.getMessage()))));
                    }
                } else {
                    evalJs(String.format("if(window.acm){window.acm._onTokenResult(%d,\"offline\");}", serial));
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    public void reloadPage() {
        // Shows the loading overlay again and repeats the load with the same Accept-Language
        // header as the first load. Two seconds later the bar is raised to 20 percent, unless the
        // page has reported more.
        loadingView.setVisibility(View.VISIBLE);
        webView.postDelayed(this::showInitialProgress, 2000);
        webView.loadUrl(url, header);
    }

    public void updateLoadingProgress(float progress) {
        // Clamps to 0..100 and truncates, so 57.8 shows 57% and 150 shows 100%.
        this.progress = (int) Math.max(Math.min(progress, 100), 0);
        progressBar.setVisibility(View.VISIBLE);
        progressTextView.setVisibility(View.VISIBLE);
        progressBar.setProgress(this.progress);
        progressTextView.setText(this.progress + "%");

        // This reads the parameter, which shadows the field, so the refresh link appears for any
        // positive value and stays hidden after reload resets progress to 0.
        loadingRefresh.setVisibility(progress > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public void showInitialProgress() {
        setLoadingProgress(20);
    }

    @JavascriptInterface
    public void login() {
        post(this::signInIfNeeded);
    }

    public void signInIfNeeded() {
        // The WebView's context is used to start the sign-in flow.
        Auth.getInstance().isSignedInElse(webView.getContext());
    }

    public void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    @JavascriptInterface
    public void onLoadFinished() {
        // The page calls this when its own loading is done; hiding the overlay is posted because
        // the call arrives off the UI thread.
        loadingView.post(this::hideLoadingView);
    }

}
