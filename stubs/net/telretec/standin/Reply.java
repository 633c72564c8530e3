/*
 * Part of the stand-in for the app's own backend (see StandInServer): one answer. Most answers are
 * the app's envelope (net.telretec.model.HttpResult):
 * {"status":{"code":200,"message":"ok"},"data":...}; a failure keeps HTTP 200 and puts its code and
 * message in the status, with no data, as the app's callers read it.
 */
package net.telretec.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

class Reply {

    private static final Gson GSON = new Gson();

    final int status;
    final String contentType;
    final byte[] body;
    /**
     * A file: "Range" requests get 206 and the part asked for.
     */
    boolean ranges;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /**
     * The envelope with code 200 and the data.
     */
    static Reply ok(JsonElement data) {
        return json(200, envelope(200, "ok", data));
    }

    /**
     * The envelope with a failure code and message, and no data; HTTP 200.
     */
    static Reply fail(int code, String message) {
        return json(200, envelope(code, message, null));
    }

    /**
     * The envelope with a failure code and message, and the same HTTP status.
     */
    static Reply error(int httpStatus, String message) {
        return json(httpStatus, envelope(httpStatus, message, null));
    }

    static Reply unauthorized() {
        return error(401, "Unauthorized: sign in first");
    }

    static Reply notFound(String path) {
        return error(404, "Not found: " + path);
    }

    /**
     * The account SDK's envelope (com.cytevia.cttapi.request.CttApi): {"code":200,"msg":"","data":...};
     * a failure has its code and message and no data.
     */
    static Reply sdk(int code, String message, JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", message);
        if (data != null) {
            envelope.add("data", data);
        }
        return json(200, envelope);
    }

    /**
     * A bare model, for the endpoints whose response is not wrapped in the envelope.
     */
    static Reply bare(JsonElement model) {
        return json(200, model);
    }

    static Reply file(String contentType, byte[] bytes) {
        Reply reply = new Reply(200, contentType, bytes);
        reply.ranges = true;
        return reply;
    }

    static Reply text(String text) {
        return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject envelope = new JsonObject();
        envelope.add("status", status);
        if (data != null) {
            envelope.add("data", data);
        }
        return envelope;
    }

    private static Reply json(int httpStatus, JsonElement json) {
        return new Reply(httpStatus, "application/json; charset=utf-8",
                GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * "bytes=a-b", "bytes=a-" or "bytes=-n" as {from, to}, or null when it does not fit.
     */
    static long[] parseRange(String header, long length) {
        if (!header.startsWith("bytes=") || header.contains(",") || length == 0) {
            return null;
        }
        String[] ends = header.substring(6).trim().split("-", -1);
        try {
            long from;
            long to;
            if (ends[0].isEmpty()) {
                from = Math.max(0, length - Long.parseLong(ends[1]));
                to = length - 1;
            } else {
                from = Long.parseLong(ends[0]);
                to = ends[1].isEmpty() ? length - 1 : Math.min(Long.parseLong(ends[1]), length - 1);
            }
            return from <= to && from < length ? new long[]{from, to} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
