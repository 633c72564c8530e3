package net.telretec.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import net.telretec.auth.Auth;
import net.telretec.webclient.ShiNingStarsWebViewClient;

/**
 * Full-screen web game. Extras: "url" (the game page), "name" (the task title) and
 * "shiningStarsSdk" (load the page through ShiNingStarsWebViewClient with the user's id, name,
 * region and language).
 */
public class WebGameActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with no action bar leaves the whole display to the game.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");
        boolean shiningStarsSdk = getIntent().getBooleanExtra("shiningStarsSdk", false);

        // The name shows as the task title in recents, since each game has its own task.
        if (!TextUtils.isEmpty(name)) {
            setTitle(name);
        }

        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets the game start sound or video without a tap first.
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());

        if (shiningStarsSdk) {
            Auth auth = Auth.getInstance();
            // A guest has no user data: the game gets the guest id and empty name and region.
            String userName = "";
            String userLocation = "";
            if (auth.getUserData() != null) {
                userName = auth.getName();
                userLocation = auth.getRegion();
            }
            // Language is the device's language code, such as "en".
            webView.setWebViewClient(new ShiNingStarsWebViewClient(webView, auth.getUuid(), userName,
                    userLocation, Locale.getDefault().getLanguage(), true));
        } else {
            webView.setWebViewClient(new WebViewClient());
        }
        setContentView(webView);

        // Without a url the page stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the game's own history first and leaves the game at its first page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page's work is paused and resumed along with the activity. webView is always set in
        // onCreate before these run.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            // Cleared so that onKeyDown's null check skips the destroyed view.
            webView = null;
        }
        super.onDestroy();
    }
}
