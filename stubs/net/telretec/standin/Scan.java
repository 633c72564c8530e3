/*
 * Part of the stand-in for the app's own backend (see StandInServer): the virus scan host
 * (HttpService.postScan, getScanReport). scan.php stores the link it is sent, with a scan id (the
 * SHA-256 of the link), its file name and the time; report.php answers the report of a stored link,
 * each engine of data/scan.json giving its verdict on it: "clean site" for a file this server
 * serves (dl/... of an app or book of the data set), "malicious site" for a link on a blocked host
 * of scan.json, "unrated site" for any other link.
 */
package net.telretec.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import static net.telretec.standin.Store.obj;

class Scan {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private final Store mStore;
    private final JsonObject mConfig = Store.load("scan.json").getAsJsonObject();
    /**
     * The links sent to scan.php: scan_id, name, permalink and scan_date of each.
     */
    private final Map<String, JsonObject> mScans = new HashMap<>();

    Scan(Store store) {
        mStore = store;
    }

    void register(StandInServer server) {
        server.route("scan.php", this::scan);
        server.route("report.php", this::report);
    }

    /**
     * link: the download link to check.
     */
    private Reply scan(Req req) throws Exception {
        String link = req.text("link");
        if (link.isEmpty()) {
            return Reply.fail(400, "No link to scan");
        }
        String path = URI.create(link).getPath();
        String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
        JsonObject scan = obj("name", name.isEmpty() ? link : name, "scan_id", sha256(link),
                "permalink", mStore.url("report.php?link=" + URLEncoder.encode(link, StandardCharsets.UTF_8)),
                "scan_date", DATE.format(Instant.now()));
        mScans.put(link, scan);
        return Reply.ok(scan);
    }

    /**
     * link: a link sent to scan.php before.
     */
    private Reply report(Req req) {
        String link = req.text("link");
        JsonObject scan = mScans.get(link);
        if (scan == null) {
            return Reply.fail(404, "This link has not been scanned");
        }
        String verdict = verdict(URI.create(link));
        JsonObject scans = new JsonObject();
        int positives = 0;
        for (JsonElement engine : mConfig.getAsJsonArray("engines")) {
            scans.add(engine.getAsString(), obj("result", verdict));
            if ("malicious site".equals(verdict)) {
                positives++;
            }
        }
        JsonObject report = scan.deepCopy();
        report.addProperty("positives", positives);
        report.addProperty("total", scans.size());
        report.add("scans", scans);
        return Reply.ok(report);
    }

    private String verdict(URI link) {
        for (JsonElement host : mConfig.getAsJsonArray("blocked_hosts")) {
            if (host.getAsString().equalsIgnoreCase(link.getHost())) {
                return "malicious site";
            }
        }
        String served = link.toString().startsWith(mStore.baseUrl) ? link.getPath().substring(1) : "";
        String[] parts = served.split("/");
        if (parts.length == 4 && "dl".equals(parts[0]) && ("apk".equals(parts[1]) || "data".equals(parts[1]))
                && mStore.app(parts[2]) != null) {
            return "clean site";
        } else if (parts.length == 3 && "dl".equals(parts[0]) && "book".equals(parts[1])
                && mStore.book(parts[2].replaceAll("\\.[^.]*$", "")) != null) {
            return "clean site";
        }
        return "unrated site";
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
