/*
 * Chrome client that answers every JavaScript alert, confirm, prompt and before-unload dialog by
 * confirming it at once, so page scripts never wait on a dialog and none is shown to the user.
 */
package com.duapps.ad;

import android.support.annotation.NonNull;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class JsConfirmChromeClient extends WebChromeClient {

    @Override
    public final boolean onJsPrompt(@NonNull final WebView view, @NonNull final String url, @NonNull final String message,
                                    @NonNull final String defaultValue, @NonNull final JsPromptResult result) {
        result.confirm();
        // Returning true tells the WebView the dialog was handled, so it shows none of its own.
        return true;
    }

    @Override
    public final boolean onJsConfirm(@NonNull final WebView view, @NonNull final String url, @NonNull final String message,
                                     @NonNull final JsResult result) {
        result.confirm();
        return true;
    }

    @Override
    public final boolean onJsBeforeUnload(@NonNull final WebView view, @NonNull final String url, @NonNull final String message,
                                          @NonNull final JsResult result) {
        // Confirming before-unload lets navigation away from the page go ahead without asking.
        result.confirm();
        return true;
    }

    @Override
    public final boolean onJsAlert(@NonNull final WebView view, @NonNull final String url,
                                   @NonNull final String message, @NonNull JsResult result) {
        result.confirm();
        return true;
    }

}
