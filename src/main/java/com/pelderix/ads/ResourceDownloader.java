package com.pelderix.ads;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.aiming.mdt.sdk.util.FileUtil;
import com.aiming.mdt.sdk.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载placement的resource（图片，html）至本地。
 * 使用方法：
 * 1、调用下载函数，预先加载媒体资源至文件系统， 参考 {@link #downloadPlacement}、{@link #cacheResources}
 * 2、注册interceptRequest，当html的slot被调用，系统会去cache里检查是否有缓存，有则直接返回，反之则返回null。参考{@link #interceptRequest}
 */
public class ResourceDownloader {
    private static final Pattern[] urlPatterns = new Pattern[] {
            // <link ... href="url" ...>
            Pattern.compile("<link.+href=['\"]([^'\"]+)['\"]"),
            // <... src="url" ...>
            Pattern.compile("\\s+src=['\"]([^'\"]+)['\"]"),
            // style="...url(url)..."
            Pattern.compile("url\\(['\"]?([^'\")]+)['\"]?\\)"), };

    private static final Pattern preloadPattern = Pattern.compile("nopreload=\"([^\"]+)\"");

    /**
     * Download resources of a placement.
     *
     * @param context context.
     * @param placementId placement id.
     * @param htmlUrl list of urls.
     * @param listener listener.
     */
    public static void downloadPlacement(Context context, String placementId, List<String> htmlUrl,
                                         PreloadManager.ResultListener listener) throws Exception {
        Set<URL> resourceUrls = new HashSet<URL>();
        for (String url : htmlUrl) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // Only stylesheets already in the cache are read for resource urls. The set removes
            // duplicates across pages.
            for (URL cssUrl : getCssUrls(context, url)) {
                if (CacheVerifier.existsInCache(context, cssUrl.toString())) {
                    InputStream stream = new FileInputStream(FileUtil.getCacheFile(context, cssUrl.toString()));
                    Set<URL> set = parseCssStream(context, cssUrl, stream);
                    resourceUrls.addAll(set);
                    IOUtil.close(stream);
                }
            }
        }
        //remove old task
        PreloadManager.getInstance().removeTask(placementId);

        if (listener != null) {
            PreloadManager.getInstance().registerListener(placementId, listener);
        }

        AdLog.debug("placementId:"+placementId+"start to download res" + resourceUrls.toString());
        //prepare new task
        PreloadManager.getInstance().addUrlsFor(placementId, resourceUrls);
    }

    /**
     * Collects urls the same way as downloadPlacement but registers no placement task or listener.
     */
    public static void cacheResources(Context context, List<String> urls) throws Exception {
        Set<URL> resourceUrls = new HashSet<URL>();
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            for (URL cssUrl : getCssUrls(context, url)) {
                if (CacheVerifier.existsInCache(context, cssUrl.toString())) {
                    InputStream stream = new FileInputStream(FileUtil.getCacheFile(context, cssUrl.toString()));
                    Set<URL> set = parseCssStream(context, cssUrl, stream);
                    resourceUrls.addAll(set);
                    IOUtil.close(stream);
                }
            }
        }

        //download the resources
        PreloadManager.getInstance().addUrls(resourceUrls);
    }

    /**
     * Parse one url to get a set of css of the html, so that we can parse the resource urls int the future.
     * If url is jpeg file, mp4 file, then we mark these resource should be downloaded as well.
     *
     * @param context context.
     * @param url the url which could be the resource url of jpeg/png/mp4/css/html.
     */
    private static Set<URL> getCssUrls(Context context, String url) throws Exception {
        // The requested url itself is always in the result, even when its file cannot be fetched.
        Set<URL> list = new HashSet<URL>();
        list.add(new URL(url));
        File file = null;
        String md5 = DigestUtil.hashUtf8(url);
        if (CacheVerifier.existsInCache(context, url)) {
            file = FileUtil.getCacheFile(context, url);
        } else {
            // An uncached file is fetched into the root directory under the md5 of its url.
            file = CacheDownloader.getInstance().fetchFile(url, FileUtil.getRootFile(context), md5);
        }
        if (file != null) {
            Set<URL> set = getCssSet(context, new URL(url), file);
            list.addAll(set);
        }
        return list;
    }

    /**
     * Parse input stream to get a set of resource urls.
     *
     * @param context context.
     * @param baseUrl base url, in order to parser other relative css url.
     * @param inputStream input stream.
     * @return set of resource urls.
     */
    private static Set<URL> parseCssStream(Context context, URL baseUrl, InputStream inputStream) throws Exception {
        byte[] data = IOUtil.readInputStream(inputStream);
        // Content is always decoded as UTF-8, whatever charset the file declares.
        String source = new String(data, "utf-8");
        Set<URL> at = parseResourceUrls(context, baseUrl, source);
        return at;
    }

    /**
     * Parse urls of certain resources.
     *
     * @param context context.
     * @param baseUrl base url.
     */
    private static Set<URL> getCssSet(Context context, URL baseUrl, File file) {
        Set<URL> visited = new HashSet<URL>();
        visited.add(baseUrl);
        return getCssSet(context, baseUrl, file, visited);
    }

    private static Set<URL> getCssSet(Context context, URL baseUrl, File file, Set<URL> visited) {
        Set<URL> list = new HashSet<URL>();
        if (context != null && file != null) {
            try {
                // Images and video are returned as themselves without reading the file. The test
                // runs on the path plus query, so "a.png?v=1" does not match and is parsed as
                // text.
                if (baseUrl.getFile().endsWith("jpeg")) {
                    list.add(baseUrl);
                } else if (baseUrl.getFile().endsWith("mp4")) {
                    list.add(baseUrl);
                } else if (baseUrl.getFile().endsWith("png")) {
                    list.add(baseUrl);
                } else {
                    InputStream stream = new FileInputStream(file);
                    Set<URL> set = parseCssStream(context, baseUrl, stream);
                    for (URL url : set) {
                        // Only urls whose path ends in "css" are followed here, depth first. Each
                        // stylesheet is followed once and added along with the stylesheets it
                        // references. Other resource urls found on the way are not returned.
                        if (url.getFile().endsWith("css") && visited.add(url)) {
                            if (CacheVerifier.existsInCache(context, url.toString())) {
                                list.add(url);
                                list.addAll(getCssSet(context, url, FileUtil.getCacheFile(context, url.toString()), visited));
                            } else {
                                String md5 = DigestUtil.hashUtf8(url.toString());
                                AdLog.debug("download css file url:" + url.toString());
                                File tempFile = CacheDownloader.getInstance().downloadFile(url, FileUtil.getRootFile(context), md5);
                                // A stylesheet that fails to download is left out along with
                                // everything it references.
                                if (tempFile == null) {
                                    continue;
                                }
                                list.add(url);
                                list.addAll(getCssSet(context, url, tempFile, visited));
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                AdLog.error("getCssSet error", ex);
            }
        }
        return list;
    }

    /**
     * Parse a set of resource urls from the source.
     *
     * @param context context.
     * @param baseUrl base url of the source.
     * @param source source.
     * @return set of resource urls.
     */
    private static Set<URL> parseResourceUrls(Context context, URL baseUrl, String source) throws MalformedURLException {
        // Insertion order keeps urls in the order they were found. A url matched by several
        // patterns is stored once.
        Set<URL> resultSet = new LinkedHashSet<URL>();
        String baseFile = baseUrl.getFile();
        if (baseFile.endsWith("jpeg") || baseFile.endsWith("mp4") || baseFile.endsWith("png")) {
            resultSet.add(baseUrl);
            return resultSet;
        }

        if (TextUtils.isEmpty(source)) {
            // Callers get an empty set here.
            return resultSet;
        }
        // Relative urls must resolve against the final redirected address, not the requested one.
        // An empty result leaves baseUrl unchanged.
        String locationUrl = getRedirectUrl(context, baseUrl.toString());
        if (!TextUtils.isEmpty(locationUrl)) {
            if (!TextUtils.equals(locationUrl, baseUrl.toString())) {
                AdLog.debug("url:" + baseUrl.toString());
                AdLog.debug("loactionUrl:" + locationUrl);
                baseUrl = new URL(locationUrl);
            }
        }
        //find all nopreload urls in the source.
        Set<URL> noPreloadSet = new HashSet<URL>();
        // Every nopreload value is resolved like any other url and later excluded from all
        // urlPatterns matches. The whole attribute value counts as one url.
        extractUrls(baseUrl, source, preloadPattern, noPreloadSet, null);
        // Parse all urls
        final int len = urlPatterns.length;
        for (int i = 0; i < len; i++) {
            extractUrls(baseUrl, source, urlPatterns[i], resultSet, noPreloadSet);
        }

        return resultSet;
    }

    /**
     * Parse urls matching the pattern.
     *
     * @param baseUrl baseURL of the source.
     * @param source source.
     * @param pattern pattern to match urls.
     * @param resultSet set to store the result.
     * @param filterSet filter set. If the url is in this set, then it will be skiped.
     */
    private static void extractUrls(URL baseUrl, String source, Pattern pattern, Set<URL> resultSet,
                                    Set<URL> filterSet) {
        Matcher matcher = pattern.matcher(source);
        while (matcher.find()) {
            // 处理extractUrl
            String urlString = matcher.group(1);
            if (urlString == null) {
                continue;
            }
            urlString = urlString.trim();
            try {
                // 忽略在网页中内嵌的图片
                if (urlString.startsWith("data:")) {
                    continue;
                }
                // 忽略url中的#相关内容
                int number = urlString.indexOf('#');
                if (number != -1) {
                    urlString = urlString.substring(0, number);
                }
                // 转换成真实的url
                URL url = new URL(baseUrl, urlString);
                if (filterSet != null && filterSet.contains(url)) {
                    continue;
                }
                resultSet.add(url);
            } catch (MalformedURLException malexc) {
                AdLog.error("create url error", malexc);
            }
        }
    }


    /**
     * 处理hybrid调用，某些资源需要用到cache。
     */
    public static WebResourceResponse interceptRequest(WebView webView, String url) {
        try {
            int number = -1;
            WebResourceResponse resourceResponse  = null;
            //忽略url中的#相关内容
            number = url.indexOf('#');
            if (number != -1) {
                url = url.substring(0, number);
            }
            // Only cached urls get a response. Returning null lets the WebView load the url
            // itself.
            if (CacheVerifier.existsInCache(webView.getContext(), url)) {
                String MIME = FileUtil.readStringFromFile(FileUtil.getHeaderFile(webView.getContext(), url),
                        "Content-Type");
                // The MIME type comes from the cached Content-Type header first, then from the
                // url's extension. With neither, no response is built.
                if (TextUtils.isEmpty(MIME)) {
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    MIME = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                }
                if (TextUtils.isEmpty(MIME)) {
                    return null;
                }
                resourceResponse = new WebResourceResponse(MIME, null,
                        new FileInputStream(FileUtil.getCacheFile(webView.getContext(), url)));
                Map<String, String> headers = new HashMap<>();
                // setResponseHeaders exists only from API 21. The wildcard origin lets pages from
                // other origins read the cached resource.
                if (Build.VERSION.SDK_INT >= 21) {
                    headers.put("Access-Control-Allow-Origin", "*");
                    resourceResponse.setResponseHeaders(headers);
                }
                return resourceResponse;
            }
        } catch (Exception ex) {
            AdLog.error("webView cache error", ex);
        }
        return null;
    }

    /**
     * Check if there exists a redirect url.
     *
     * @param context context.
     * @param url the url to check.
     * @return redirect url.
     */
    private static String getRedirectUrl(Context context, String url) {
        // Follows cached Location headers hop by hop. For example, with a→b and b having a header
        // file without Location, the result is b. The result is "" when a hop has no header file
        // at all.
        try {
            File headerFile = FileUtil.getHeaderFile(context, url);
            if (headerFile.exists()) {
                String Location = FileUtil.readStringFromFile(
                        headerFile, "Location");
                if (TextUtils.isEmpty(Location)) {
                    return url;
                } else {
                    return getRedirectUrl(context, Location);
                }
            }
        } catch (Throwable th) {
            AdLog.error("getRedirectUrl error", th);
        }
        return "";
    }
}
