/*
 * Part of the stand-in for the app's own backend (see StandInServer): one request, with its query
 * and form fields (url-encoded or multipart), its uploaded files and its bearer token.
 */
package net.telretec.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Req {

    final String method;
    private final String mRest;
    private final String mAuthorization;
    private final String mBody;
    private final Map<String, List<String>> mFields = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();

    Req(HttpExchange exchange, String rest) throws IOException {
        method = exchange.getRequestMethod();
        mRest = rest;
        mAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
        parseUrlEncoded(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        mBody = new String(body, StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    /**
     * The path after the folder of a prefix route ("img/a.png" gives "a.png").
     */
    String rest() {
        return mRest;
    }

    /**
     * The request body as it came, as text.
     */
    String body() {
        return mBody;
    }

    /**
     * The token of "Authorization: Bearer <token>", or null.
     */
    String bearer() {
        if (mAuthorization == null || !mAuthorization.startsWith("Bearer ")) {
            return null;
        }
        return mAuthorization.substring(7).trim();
    }

    /**
     * The first value of a field, or null when it was not sent.
     */
    String s(String name) {
        List<String> values = mFields.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * The field's value, or "" when it was not sent.
     */
    String text(String name) {
        String value = s(name);
        return value == null ? "" : value.trim();
    }

    int i(String name, int def) {
        try {
            return Integer.parseInt(text(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    boolean b(String name) {
        return "true".equalsIgnoreCase(text(name)) || "1".equals(text(name));
    }

    List<String> all(String name) {
        List<String> values = mFields.get(name);
        return values == null ? new ArrayList<>() : values;
    }

    byte[] file(String name) {
        return mFiles.get(name);
    }

    private void add(String name, String value) {
        mFields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseUrlEncoded(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * Parts are "--boundary\r\n headers \r\n\r\n content \r\n"; a part with a filename is a file.
     */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int headersStart = start + marker.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, marker, headersStart);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = next - 2;
            String name = headerParam(headers, "name");
            if (name != null && contentEnd >= contentStart) {
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                if (headerParam(headers, "filename") != null) {
                    mFiles.put(name, content);
                } else {
                    add(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String headerParam(String headers, String param) {
        String key = " " + param + "=\"";
        int at = headers.indexOf(key);
        if (at < 0) {
            key = ";" + param + "=\"";
            at = headers.indexOf(key);
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
