/*
 * A WebViewClient that fetches main-frame GET pages itself through OkHttp, or reads file: URLs
 * straight from disk, and hands the body back to the WebView with a MIME type and charset parsed
 * from Content-Type. The OkHttp client uses an inner cookie jar backed by the WebView's
 * CookieManager, so both sides share one cookie store. When injectJsBridge is set, each fetched
 * body is read and passed to injectJS, and it is returned only if injection reports success;
 * otherwise the default superclass result is used. Every link loads in the same view, and
 * page-finished events go to an optional delegate client.
 */
package net.telretec.webclient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ShiNingStarsWebViewClient extends WebViewClient {

    /**
     * Returns the first charset parameter, so "text/html; charset=ISO-8859-1" gives "ISO-8859-1".
     * With no charset parameter it falls back to "utf-8". The pattern is compiled again on every
     * call.
     */
    private static String getCharsetByContentType(String contentType) {
        Pattern pat1=Pattern.compile("charset=([a-zA-Z0-9-]+)");
        Matcher matcher1=pat1.matcher(contentType);
        if(matcher1.find()) {
            if(matcher1.groupCount()>=1)
                return matcher1.group(1);
        }
        return "utf-8";
    }
    /**
     * The greedy lookahead keeps everything before the last semicolon, so "text/html;
     * charset=utf-8" gives "text/html". A value with no semicolon, such as a bare "image/png",
     * yields "text/html".
     */
    private static String getMimeTypeByContentType(String contentType) {
        Pattern pat1=Pattern.compile("^.*(?=;)");
        Matcher matcher1=pat1.matcher(contentType);
        if(matcher1.find()) {
            return matcher1.group();
        } else {
            return "text/html";
        }
    }
    /**
     * Never returns null: a missing or empty header becomes "text/data; charset=utf-8", which the
     * two parsers above turn into "text/data" and "utf-8". Trimming keeps stray spaces out of the
     * parsed MIME type.
     */
    private String getContentTypeHeader(Response resp) {
        Headers headers = resp.headers();
        String contenttype = null;
        if (!TextUtils.isEmpty(headers.get("Content-Type"))) {
            contenttype = headers.get("Content-Type");
        } else if (!TextUtils.isEmpty(headers.get("content-Type"))) {
            contenttype = headers.get("content-Type");
        } else {
            contenttype = "text/data; charset=utf-8";
        }
        if (contenttype != null) {
            contenttype = contenttype.trim();
        }
        return contenttype;
    }

    /**
     * Lowercases first so tags match in any case, e.g. "<HTML><HEAD><SCRIPT>" gives 12. An IE
     * conditional comment wins when it is found and is not after the result of the script search.
     * The search falls back to "</head" when that result is negative, and -1 means no position was
     * found.
     */
    private int getInjectionPosition(String html) {
        html = html.toLowerCase();
        int ie_c = html.indexOf("<!--[if");
        int pos = html.indexOf("<script");
        if (ie_c >= 0) {
            pos = Math.min(pos, ie_c);
        }
        if (pos < 0) {
            pos = html.indexOf("</head");
        }
        return pos;
    }

    private final WebView webView;
    /**
     * Optional delegate; only onPageFinished is forwarded to it.
     */
    private WebViewClient webViewClient;
    private String userId;
    private String userName;
    private String userLocation;
    private String userLang;
    /**
     * Gates the read-and-rewrite of fetched bodies in both shouldInterceptRequest overloads.
     */
    private boolean injectJsBridge;

    public ShiNingStarsWebViewClient(WebView view, String userId, String userName, String userLocation, String lang, boolean injectJsBridge) {
        webView = view;
        this.userId = userId;
        this.userName = userName;
        this.userLocation = userLocation;
        this.userLang = lang;
        this.injectJsBridge = injectJsBridge;
    }

    public ShiNingStarsWebViewClient setWebViewClient(WebViewClient client) {
        webViewClient = client;
        return this;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (webViewClient != null) {
            webViewClient.onPageFinished(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse resp = getWebResourceResponse(url, null);
        if (injectJsBridge && resp != null) {
            try {
                InputStream inputStream = resp.getData();
                // One read sized by available() takes the whole body, because
                // getWebResourceResponse always wraps the data in an in-memory
                // ByteArrayInputStream.
                byte[] data = new byte[inputStream.available()];
                if (inputStream.read(data) != 0) {
                    InjectJsResult injectJsResult = injectJS(new String(data));
                    if (injectJsResult.isInjected()) {
                        String html = injectJsResult.getHtmlString();
                        ByteArrayInputStream stringInputStream = new ByteArrayInputStream(html.getBytes());
                        resp.setData(stringInputStream);
                        // Only a body that injectJS reports as changed is returned. With injectJS
                        // as written, the fetched response is dropped and the default result below
                        // is used.
                        return resp;
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Also reached when the flag is off, the fetch returned null, or reading threw.
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse resp = getWebResourceResponseByView(view, request);

        if (injectJsBridge && resp != null) {
            try {
                InputStream inputStream = resp.getData();
                byte[] data = new byte[inputStream.available()];
                if (inputStream.read(data) != 0) {
                    InjectJsResult injectJsResult = injectJS(new String(data));
                    if (injectJsResult.isInjected()) {
                        String html = injectJsResult.getHtmlString();
                        ByteArrayInputStream stringInputStream = new ByteArrayInputStream(html.getBytes());
                        resp.setData(stringInputStream);
                        return resp;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * Main-frame GET requests with a file: URL are served from disk, and other main-frame GETs go
     * to OkHttp. Subframe and non-GET requests get the superclass result instead.
     */
    private WebResourceResponse getWebResourceResponseByView(WebView view, WebResourceRequest request) {
        if (request == null) {
            return null;
        }
        if (request.getMethod().equalsIgnoreCase("GET") && request.isForMainFrame()) {
            String scheme = request.getUrl().toString();
            if (scheme != null) {
                // The scheme test runs on the whole URL string, lowercased, so "FILE:" also
                // matches.
                if (scheme.toLowerCase().startsWith("file:")) {
                    return getLocalResourceResponse(request.getUrl().toString(), request.getRequestHeaders());
                }
            }
            return getWebResourceResponse(request.getUrl().toString(), request.getRequestHeaders());
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Returns null for non-http(s) URLs, non-2xx responses, redirected responses and any
     * exception, leaving the WebView to load the URL itself.
     */
    private WebResourceResponse getWebResourceResponse(String urlStr, Map<String, String> headers) {
        HttpUrl url = HttpUrl.parse(urlStr);
        if (url == null) {
            return null;
        }
        try {

            // Null headers come from the URL-only overload; an empty map lets the copy loop below
            // run without a null check.
            if (headers == null) {
                headers = new HashMap<>();
            }
            Request.Builder builder = new Request.Builder().get().url(url);
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                String value = headers.get(key);
                builder.addHeader(key, value);
            }
            Request request = builder.build();
            // Builds a new client for each request. Its cookie jar reads from and writes to the
            // WebView's CookieManager, so cookies set during this fetch are visible to the page,
            // and the page's cookies are sent with the fetch.
            OkHttpClient httpclient = new OkHttpClient.Builder().cookieJar(new WebViewCookieJar()).build();
            Response resp = httpclient.newCall(request).execute();

            if (!resp.isSuccessful()){
                resp.close();
                return null;
            }

            // OkHttp follows redirects itself, and priorResponse is set after one. Returning that
            // body under the original URL would leave the WebView on the old address, so null
            // makes the WebView perform the redirect on its own.
            boolean is_redirect = resp.priorResponse() != null && resp.priorResponse().isRedirect();

            if (is_redirect) {
                resp.close();
                return null;
            }

            // bytes() reads the body fully and closes it, so this successful response needs no
            // separate close.
            byte[] data = resp.body().bytes();

            String contenttype = getContentTypeHeader(resp);
            String mimeType = getMimeTypeByContentType(contenttype);
            String charset = getCharsetByContentType(contenttype);
            return new WebResourceResponse(mimeType, charset, new ByteArrayInputStream(data));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * File(URI) needs an absolute file: URI, and a bad URI, a missing file or a probe error all
     * yield null. probeContentType may itself return null when the type is unknown. The headers
     * argument is not read.
     */
    private WebResourceResponse getLocalResourceResponse(String urlStr, Map<String, String> headers) {
        try {
            URI uri = new URI(urlStr);
            File targetFile = new File(uri);
            String mimetype = java.nio.file.Files.probeContentType(Paths.get(uri));
            FileInputStream fis = new FileInputStream(targetFile);
            return new WebResourceResponse(mimetype, "", fis);
        } catch (Exception ex) {
            return null;
        }
    }

    // Injection is currently disabled: the document is returned unchanged.
    private InjectJsResult injectJS(String htmlDoc) {
        return new InjectJsResult(false, htmlDoc);
    }

    /**
     * Reads a raw resource with one read sized by available(). Errors are logged rather than
     * thrown, and the byte array is converted to a string either way.
     */
    private String loadFile(Context context, int resId) {
        byte[] data = new byte[0];
        try {
            InputStream inputStream = context.getResources().openRawResource(resId);
            data = new byte[inputStream.available()];
            if (inputStream.read(data) < 1) {
                throw new IOException("Nothing is read.");
            }
        } catch (Exception e) {
            Log.d("READ_JS_TAG", "Ex", e);
        }
        return new String(data);
    }

    /**
     * Pairs the HTML, rewritten or not, with a flag that tells the caller whether to use it.
     */
    private class InjectJsResult {
        private String htmlString;
        private boolean injected;
        public InjectJsResult(boolean injected, String htmlString) {
            this.setInjected(injected);
            this.setHtmlString(htmlString);
        }
        public String getHtmlString() {
            return htmlString;
        }

        public void setHtmlString(String htmlString) {
            this.htmlString = htmlString;
        }

        public boolean isInjected() {
            return injected;
        }

        public void setInjected(boolean injected) {
            this.injected = injected;
        }
    }

    private String INJECT_JS_STUB = "\n" +
            "/* INJECT_JS_STUB e89fh6jNK29NFuFmBpWz3MJlcLs6Rc9krSZ0xhMfiwnEiBiDlrXLxLERcf5MP4HP INJECT_JS_STUB */\n";

    /**
     * Adapts Android's CookieManager to OkHttp's CookieJar, so the OkHttp fetches and the WebView
     * share cookies.
     */
    public class WebViewCookieJar implements CookieJar {
        private CookieManager webViewCookieManager;
        /**
         * If getInstance throws, the manager stays null, and the jar then neither loads nor saves
         * cookies.
         */
        public WebViewCookieJar() {
            try {
                this.webViewCookieManager = CookieManager.getInstance();
            } catch (Exception ignore) {
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl httpUrl) {
            List<Cookie> cookieList;
            if (webViewCookieManager != null) {
                String url = httpUrl.toString();
                String cookieString = webViewCookieManager.getCookie(url);
                if (cookieString != null && !TextUtils.isEmpty(cookieString)) {
                    // CookieManager returns a single string such as "a=1; b=2" for a URL. Each
                    // part is parsed against the request URL, giving cookies a and b.
                    String[] cookies = cookieString.split(";");
                    cookieList = new ArrayList<>();
                    for (String ck : cookies) {
                        Cookie newCookie = Cookie.parse(httpUrl, ck);
                        cookieList.add(newCookie);
                    }
                } else {
                    cookieList = Collections.emptyList();
                }
            } else {
                cookieList = Collections.emptyList();
            }
            return cookieList;
        }

        @Override
        public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
            if (webViewCookieManager != null) {
                String url = httpUrl.toString();
                // Each cookie is written in its Set-Cookie form under the URL of the response.
                for (Cookie cookie : list) {
                    webViewCookieManager.setCookie(url, cookie.toString());
                }
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
