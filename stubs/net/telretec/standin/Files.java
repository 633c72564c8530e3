/*
 * Part of the stand-in for the app's own backend (see StandInServer): files, made from the data
 * set, byte for byte the same on every request (so ranged and resumed downloads fit together).
 * APKs and data files of the apps' versions, book files, the app's own update, the pictures (plain
 * PNGs of one colour), uploaded avatars, web pages, and the search-index database
 * (get_index.php): a zipped SQLite file of the apps and books (see SqliteFile).
 */
package net.telretec.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static net.telretec.standin.Store.obj;
import static net.telretec.standin.Store.slug;
import static net.telretec.standin.Store.str;

class Files {

    /**
     * The file inside the index zip, as the app unzips it into its databases folder.
     */
    static final String INDEX_DB_NAME = "local_app.db";
    static final String INDEX_ZIP_NAME = "ACMarket_DB_Update.zip";
    private static final String APK = "application/vnd.android.package-archive";
    private static final long ZIP_TIME = 1704067200000L;

    private final Store mStore;
    private final Map<String, byte[]> mCache = new HashMap<>();

    Files(Store store) {
        mStore = store;
    }

    void register(StandInServer server) {
        server.prefix("dl/", this::download);
        server.prefix("img/", this::image);
        server.prefix("avatar/", this::avatar);
        server.prefix("page/", this::page);
        // video thumbnails (img.youtube.com): vi/VIDEOID/hqdefault.jpg
        server.prefix("vi/", req -> Reply.file("image/png",
                cached("vi/" + req.rest(), () -> png(480, 360, req.rest().hashCode() | 0x404040))));
        // search host
        server.route("get_index.php", this::indexVersion);
        server.prefix("db/", this::indexFile);
    }

    /* ---------------- downloads ---------------- */

    /**
     * apk/APPID/VERSION.apk, data/APPID/VERSION.zip, book/BID.TYPE, app/CODE.apk.
     */
    private Reply download(Req req) throws IOException {
        String[] parts = req.rest().split("/");
        if (parts.length == 3 && ("apk".equals(parts[0]) || "data".equals(parts[0]))) {
            JsonObject app = mStore.app(parts[1]);
            JsonObject version = app == null ? null : version(app, strip(parts[2]));
            if (version != null && "apk".equals(parts[0])) {
                return Reply.file(APK, cached(req.rest(), () -> apk(app, version)));
            } else if (version != null && version.get("data").getAsBoolean()) {
                return Reply.file("application/zip", cached(req.rest(), () -> dataFile(app, version)));
            }
        } else if (parts.length == 2 && "book".equals(parts[0])) {
            JsonObject book = mStore.book(strip(parts[1]));
            String type = parts[1].substring(parts[1].lastIndexOf('.') + 1);
            if (book != null && book.getAsJsonArray("types").contains(Store.json(type))) {
                if ("mp3".equals(type)) {
                    return Reply.file("audio/mpeg", cached(req.rest(), () -> mp3(book.get("seconds").getAsInt())));
                }
                return Reply.file("pdf".equals(type) ? "application/pdf" : "application/epub+zip",
                        cached(req.rest(), () -> "pdf".equals(type) ? pdf(book) : epub(book)));
            }
        } else if (parts.length == 2 && "app".equals(parts[0])) {
            JsonObject latest = mStore.misc.getAsJsonObject("app_version");
            if (strip(parts[1]).equals(str(latest, "version_code"))) {
                return Reply.file(APK, cached(req.rest(), () -> zip(
                        "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nCreated-By: stand-in server\n",
                        "standin-app.json", obj("package", "net.telretec", "version_code",
                                latest.get("version_code")).toString())));
            }
        }
        return Reply.notFound("dl/" + req.rest());
    }

    private static String strip(String file) {
        int dot = file.lastIndexOf('.');
        return dot < 0 ? file : file.substring(0, dot);
    }

    private static JsonObject version(JsonObject app, String slug) {
        for (JsonElement element : app.getAsJsonArray("versions")) {
            if (slug(str(element.getAsJsonObject(), "version")).equals(slug)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    interface Maker {
        byte[] make() throws IOException;
    }

    private byte[] cached(String key, Maker maker) throws IOException {
        byte[] bytes = mCache.get(key);
        if (bytes == null) {
            bytes = maker.make();
            mCache.put(key, bytes);
        }
        return bytes;
    }

    /**
     * A small zip naming the app and version (not installable).
     */
    private static byte[] apk(JsonObject app, JsonObject version) throws IOException {
        return zip("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nCreated-By: stand-in server\n",
                "standin-app.json", obj("package", str(app, "appid"), "name", str(app, "name"),
                        "version", str(version, "version"), "version_code", version.get("version_code"),
                        "mod_info", str(version, "mod_info")).toString());
    }

    private static byte[] dataFile(JsonObject app, JsonObject version) throws IOException {
        return zip("main." + str(version, "version_code") + "." + str(app, "appid") + ".obb",
                "Data of " + str(app, "name") + " " + str(version, "version") + "\n");
    }

    /**
     * An EPUB: the mimetype, META-INF/container.xml naming the package file, whose spine lists two
     * chapters (title and author, then the description).
     */
    private static byte[] epub(JsonObject book) throws IOException {
        return zip("mimetype", "application/epub+zip",
                "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                        + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                        + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                        + "</rootfiles></container>",
                "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\""
                        + " version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>"
                        + xml(str(book, "name")) + "</dc:title><dc:creator>" + xml(str(book, "author"))
                        + "</dc:creator></metadata><manifest>"
                        + "<item id=\"c1\" href=\"text/chapter1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"c2\" href=\"text/chapter2.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "</manifest><spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
                "OEBPS/text/chapter1.xhtml", xhtml("<h1>" + xml(str(book, "name")) + "</h1><p>"
                        + xml(str(book, "author")) + "</p>"),
                "OEBPS/text/chapter2.xhtml", xhtml("<p>" + xml(str(book, "description")) + "</p>"));
    }

    private static String xhtml(String body) {
        return "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>" + body + "</body></html>";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * An MP3 of silence lasting about that many seconds: MPEG-1 Layer III frames, 128 kbit/s,
     * 44.1 kHz, mono, each 417 bytes and 1152 samples long, whose zero side information decodes
     * to silence.
     */
    static byte[] mp3(int seconds) {
        int frames = (int) Math.ceil(seconds * 44100 / 1152.0);
        byte[] bytes = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            bytes[i * 417] = (byte) 0xFF;
            bytes[i * 417 + 1] = (byte) 0xFB;
            bytes[i * 417 + 2] = (byte) 0x90;
            bytes[i * 417 + 3] = (byte) 0xC4;
        }
        return bytes;
    }

    /**
     * One page showing the title, author and description.
     */
    private static byte[] pdf(JsonObject book) {
        String text = "BT /F1 18 Tf 50 780 Td (" + pdfText(str(book, "name")) + ") Tj /F1 12 Tf 0 -30 Td ("
                + pdfText(str(book, "author")) + ") Tj 0 -24 Td (" + pdfText(str(book, "description")) + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(offset -> pdf.append(String.format("%010d 00000 n \n", offset)));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String pdfText(String text) {
        return text.replaceAll("[^\\x20-\\x7e]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /**
     * A zip of name/text pairs, with fixed entry times so the bytes never change.
     */
    static byte[] zip(String... namesAndTexts) throws IOException {
        Object[] entries = new Object[namesAndTexts.length];
        for (int i = 0; i < namesAndTexts.length; i++) {
            entries[i] = i % 2 == 0 ? namesAndTexts[i] : namesAndTexts[i].getBytes(StandardCharsets.UTF_8);
        }
        return zipBytes(entries);
    }

    private static byte[] zipBytes(Object... namesAndBytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndBytes.length; i += 2) {
                ZipEntry entry = new ZipEntry((String) namesAndBytes[i]);
                entry.setTime(ZIP_TIME);
                if ("mimetype".equals(entry.getName())) {
                    // an EPUB's first entry is stored uncompressed
                    byte[] bytes = (byte[]) namesAndBytes[i + 1];
                    CRC32 crc = new CRC32();
                    crc.update(bytes);
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(bytes.length);
                    entry.setCrc(crc.getValue());
                }
                zip.putNextEntry(entry);
                zip.write((byte[]) namesAndBytes[i + 1]);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /* ---------------- pictures, avatars, pages ---------------- */

    /**
     * NAME.png: a PNG of one colour (from the name); banners and cards are wide, screenshots and
     * covers tall, the rest square.
     */
    private Reply image(Req req) throws IOException {
        String name = strip(req.rest());
        int width = 96;
        int height = 96;
        if (name.contains("banner") || name.startsWith("card")) {
            width = 320;
            height = 160;
        } else if (name.contains("shot") || name.contains("cover")) {
            width = 120;
            height = 200;
        }
        int w = width;
        int h = height;
        return Reply.file("image/png", cached("img/" + name, () -> png(w, h, name.hashCode() | 0x404040)));
    }

    static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels, new Deflater(9))) {
            for (int y = 0; y < height; y++) {
                deflate.write(row);
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        writeInt(png, data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private Reply avatar(Req req) {
        byte[] jpeg = mStore.avatars.get(req.rest());
        return jpeg == null ? Reply.notFound("avatar/" + req.rest()) : Reply.file("image/jpeg", jpeg);
    }

    private Reply page(Req req) {
        JsonObject page = mStore.misc.getAsJsonObject("pages").getAsJsonObject(req.rest());
        if (page == null) {
            return Reply.notFound("page/" + req.rest());
        }
        return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + str(page, "title") + "</title></head>"
                + "<body><h1>" + str(page, "title") + "</h1><p>" + str(page, "body") + "</p></body></html>");
    }

    /* ---------------- the search index ---------------- */

    /**
     * LocalDBUpdateModel: the zip's URL and the index version (the newest release date of the data
     * set, in seconds).
     */
    private Reply indexVersion(Req req) {
        return Reply.ok(obj("db", mStore.url("db/" + INDEX_ZIP_NAME), "timestamp", indexVersion()));
    }

    private int indexVersion() {
        String newest = "";
        for (List<JsonObject> items : List.of(mStore.appsOf("home"), mStore.allBooks())) {
            for (JsonObject item : items) {
                newest = str(item, "released").compareTo(newest) > 0 ? str(item, "released") : newest;
            }
        }
        return (int) LocalDate.parse(newest).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
    }

    private Reply indexFile(Req req) throws IOException {
        if (!INDEX_ZIP_NAME.equals(req.rest())) {
            return Reply.notFound("db/" + req.rest());
        }
        return Reply.file("application/zip", cached("db/" + INDEX_ZIP_NAME,
                () -> zipBytes(INDEX_DB_NAME, SqliteFile.write(indexTables(), indexVersion()))));
    }

    /**
     * The tables of the index: apps (one row per app, its newest version), books, db_info.
     */
    private List<SqliteFile.Table> indexTables() {
        SqliteFile.Table apps = new SqliteFile.Table("apps", "CREATE TABLE apps (appid TEXT, name TEXT, icon TEXT,"
                + " seller TEXT, package_name TEXT, version TEXT, version_code INTEGER, kind TEXT, is_mod INTEGER,"
                + " category TEXT, size TEXT, rating TEXT)");
        for (JsonObject app : mStore.appsOf("home")) {
            JsonObject latest = app.getAsJsonArray("versions").get(0).getAsJsonObject();
            apps.rows.add(new Object[]{str(app, "appid"), str(app, "name"), mStore.appIcon(app), str(app, "seller"),
                    str(app, "appid"), str(latest, "version"), latest.get("version_code").getAsLong(),
                    str(app, "kind"), app.get("mod").getAsBoolean() ? 1L : 0L, str(app, "subcategory"),
                    str(app, "size"), str(app, "rating")});
        }
        SqliteFile.Table books = new SqliteFile.Table("books",
                "CREATE TABLE books (bid TEXT, name TEXT, author TEXT, cover TEXT, category TEXT)");
        for (JsonObject book : mStore.allBooks()) {
            books.rows.add(new Object[]{str(book, "bid"), str(book, "name"), str(book, "author"),
                    mStore.bookCover(book), str(book, "category")});
        }
        SqliteFile.Table info = new SqliteFile.Table("db_info", "CREATE TABLE db_info (version INTEGER)");
        info.rows.add(new Object[]{(long) indexVersion()});
        return List.of(apps, books, info);
    }
}
