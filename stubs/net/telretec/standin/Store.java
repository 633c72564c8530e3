/*
 * Part of the stand-in for the app's own backend (see StandInServer): the data set it ships
 * (JSON files in stubs/net/telretec/standin/data/, read from that folder under the working
 * directory, else from the classpath) and what users do, kept in memory: accounts and tokens,
 * favorites, mod requests, comments, forum posts and likes.
 */
package net.telretec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Store {

    static final String DATA_DIR = "stubs/net/telretec/standin/data/";
    private static final String DATA_RESOURCE = "/net/telretec/standin/data/";

    final String baseUrl;
    final JsonArray apps;
    final JsonArray books;
    final JsonObject categories;
    final JsonObject home;
    final JsonObject forum;
    final JsonObject media;
    final JsonObject misc;

    /* What users do */
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> accessTokens = new HashMap<>();
    final Map<String, String> refreshTokens = new HashMap<>();
    final Map<String, String> sdkTokens = new HashMap<>();
    final Map<String, Map<String, JsonObject>> favorites = new HashMap<>();
    final List<JsonObject> modRequests = new ArrayList<>();
    final List<JsonObject> barrages = new ArrayList<>();
    final Map<String, Integer> installCounts = new HashMap<>();
    final Map<String, byte[]> avatars = new HashMap<>();
    final Map<String, String> emailCodes = new HashMap<>();

    private final SecureRandom mRandom = new SecureRandom();

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        apps = load("apps.json").getAsJsonArray();
        books = load("books.json").getAsJsonArray();
        categories = load("categories.json").getAsJsonObject();
        home = load("home.json").getAsJsonObject();
        forum = load("forum.json").getAsJsonObject();
        media = load("media.json").getAsJsonObject();
        misc = load("store.json").getAsJsonObject();
        for (JsonElement element : load("users.json").getAsJsonArray()) {
            User user = User.registered(element.getAsJsonObject());
            users.put(user.uuid, user);
        }
    }

    /**
     * A data file: stubs/net/telretec/standin/data/NAME under the working directory, else the
     * classpath resource net/telretec/standin/data/NAME.
     */
    static JsonElement load(String name) {
        try {
            Path path = Paths.get(DATA_DIR + name);
            if (Files.isRegularFile(path)) {
                return JsonParser.parseString(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
            }
            try (InputStream in = Store.class.getResourceAsStream(DATA_RESOURCE + name)) {
                if (in == null) {
                    throw new IllegalStateException("Data file " + name + " not found in " + DATA_DIR
                            + " (working directory " + Paths.get("").toAbsolutePath() + ") nor on the classpath");
                }
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Data file " + name + " could not be read", e);
        }
    }

    /* ---------------- URLs ---------------- */

    String url(String path) {
        return baseUrl + path;
    }

    /**
     * A generated picture of the data set (see Files.image).
     */
    String image(String name) {
        return url("img/" + name + ".png");
    }

    String appIcon(JsonObject app) {
        return image(slug(str(app, "appid")) + "_icon");
    }

    String bookCover(JsonObject book) {
        return image("book_" + str(book, "bid") + "_cover");
    }

    String page(String id) {
        return url("page/" + id);
    }

    static String slug(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
    }

    /* ---------------- Catalogue ---------------- */

    JsonObject app(String appid) {
        return find(apps, "appid", appid);
    }

    JsonObject book(String bid) {
        return find(books, "bid", bid);
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The apps of a kind: "apps", "games", "mods" (mod builds of either) or "home" (all).
     */
    List<JsonObject> appsOf(String kind) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : apps) {
            JsonObject app = element.getAsJsonObject();
            boolean mod = app.get("mod").getAsBoolean();
            if ("home".equals(kind) || ("mods".equals(kind) && mod) || str(app, "kind").equals(kind)) {
                list.add(app);
            }
        }
        return list;
    }

    List<JsonObject> allBooks() {
        List<JsonObject> list = new ArrayList<>();
        books.forEach(element -> list.add(element.getAsJsonObject()));
        return list;
    }

    int downloads(JsonObject item) {
        String id = item.has("appid") ? str(item, "appid") : str(item, "bid");
        return item.get("downloads").getAsInt() + installCounts.getOrDefault(id, 0);
    }

    /**
     * "top": most downloads first; "new" or anything else: newest release first.
     */
    List<JsonObject> sorted(List<JsonObject> list, String sort) {
        List<JsonObject> copy = new ArrayList<>(list);
        if ("top".equals(sort)) {
            copy.sort(Comparator.comparingInt(this::downloads).reversed());
        } else {
            copy.sort(Comparator.comparing((JsonObject item) -> str(item, "released")).reversed());
        }
        return copy;
    }

    /**
     * A list item (HomePageData.DataBean) for an app.
     */
    JsonObject appItem(JsonObject app) {
        return obj("appid", str(app, "appid"), "name", str(app, "name"), "icon", appIcon(app),
                "seller", str(app, "seller"), "size", str(app, "size"), "rating", str(app, "rating"),
                "intro", str(app, "description"), "image", image("banner_" + slug(str(app, "appid"))),
                "link", "acmarket://app/" + str(app, "appid"), "is_pop_adv", 0);
    }

    /**
     * A list item (HomePageData.DataBean) for a book.
     */
    JsonObject bookItem(JsonObject book) {
        return obj("bid", str(book, "bid"), "name", str(book, "name"), "author", str(book, "author"),
                "cover", bookCover(book), "icon", bookCover(book), "image", bookCover(book),
                "rating", str(book, "rating"), "intro", str(book, "description"),
                "link", "acmarket://book/" + str(book, "bid"), "is_pop_adv", 0);
    }

    JsonArray appItems(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(app -> array.add(appItem(app)));
        return array;
    }

    JsonArray bookItems(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(book -> array.add(bookItem(book)));
        return array;
    }

    /**
     * A page of a list as HomePageData.HomeList: {"list":[...],"page_divider":{"limit":n}}.
     */
    JsonObject homeList(JsonArray items, int page) {
        int size = home.get("page_size").getAsInt();
        JsonObject list = new JsonObject();
        list.add("list", slice(items, (Math.max(page, 1) - 1) * size, size));
        list.add("page_divider", obj("limit", size));
        return list;
    }

    static JsonArray slice(JsonArray items, int offset, int limit) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(offset, 0); i < items.size() && page.size() < limit; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    /* ---------------- Users ---------------- */

    /**
     * The user of the request's bearer token, or null.
     */
    User user(Req req) {
        String token = req.bearer();
        String uuid = token == null ? null : accessTokens.get(token);
        return uuid == null ? null : users.get(uuid);
    }

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    String newToken(int bytes) {
        byte[] raw = new byte[bytes];
        mRandom.nextBytes(raw);
        StringBuilder hex = new StringBuilder();
        for (byte b : raw) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    String newUuid(String prefix) {
        String uuid;
        do {
            uuid = prefix + newToken(8).toUpperCase(Locale.ROOT);
        } while (users.containsKey(uuid));
        return uuid;
    }

    /* ---------------- Time ---------------- */

    /**
     * Seconds since the epoch, moved forward by the seconds of the system property
     * net.telretec.standin.clock (0 when unset): a test passes a countdown with it.
     */
    static long now() {
        return System.currentTimeMillis() / 1000 + Long.getLong("net.telretec.standin.clock", 0);
    }

    static LocalDate today() {
        return LocalDate.now(ZoneOffset.UTC);
    }

    /* ---------------- JSON ---------------- */

    static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * An object from key/value pairs; a value may be a String, Number, Boolean, JsonElement or null.
     */
    static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], json(pairs[i + 1]));
        }
        return object;
    }

    static JsonElement json(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return new JsonPrimitive(value.toString());
    }

    static JsonArray array(List<? extends JsonElement> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }
}
