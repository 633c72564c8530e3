/*
 * Part of the stand-in for the app's own backend (see StandInServer): the catalogue. Home pages,
 * lists with paging, sort and category filters, categories, app and book details, search,
 * suggestions, topics, menu, app of the day, version check, rankings, recommendations, web games,
 * news and videos, built from the data set.
 */
package net.telretec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static net.telretec.standin.Store.contains;
import static net.telretec.standin.Store.obj;
import static net.telretec.standin.Store.slice;
import static net.telretec.standin.Store.slug;
import static net.telretec.standin.Store.str;

class Catalogue {

    private final Store mStore;

    Catalogue(Store store) {
        mStore = store;
    }

    void register(StandInServer server) {
        // general host (apiv2)
        server.route("home_v2.php", this::homePage);
        server.route("home_list.php", this::homeList);
        server.route("list.php", this::listByCate);
        server.route("category.php", this::categories);
        server.route("book_list.php", this::bookList);
        server.route("book_detail.php", this::bookDetail);
        server.route("detail.php", this::appDetail);
        server.route("suggest.php", this::suggest);
        server.route("book_suggest.php", this::bookSuggest);
        server.route("topic.php", this::topic);
        server.route("menu.php", this::menu);
        server.route("appoftheday.php", this::appOfTheDay);
        server.route("ver.php", this::version);
        // search host: "." is the root path
        server.route("", this::searchApps);
        server.route("book.php", this::searchBooks);
        // v3 host
        server.route("v3/rank", this::rank);
        server.route("v3/hitchhiking", this::hitchhiking);
        server.route("v3/hitchhiking/count", this::hitchhikingCount);
        server.route("v3/webgame/list", req -> webGames(req, "webgames"));
        server.route("v3/betting/game/list", req -> webGames(req, "betting_games"));
        server.route("v3/betting/notification/list", this::bettingNotifications);
        server.route("msnews", this::news);
        // partner host (NineAppFragment)
        server.route("biz/common/ad", this::partnerApps);
        server.route("9apps.banner.php", req -> Reply.file("image/png", Files.png(320, 160, 0x40a0e0)));
        // video host
        server.route("video/list", this::videoList);
        server.route("video/desc", this::videoDesc);
    }

    /* ---------------- home ---------------- */

    /**
     * type: the home tab (home, mods, games, apps, books); its sections as List<HomePageData>.
     */
    private Reply homePage(Req req) {
        String type = req.text("type").isEmpty() ? "home" : req.text("type");
        JsonElement specs = mStore.home.getAsJsonObject("sections").get(type);
        if (specs == null) {
            return Reply.fail(404, "Unknown home page: " + type);
        }
        JsonArray sections = new JsonArray();
        for (JsonElement element : specs.getAsJsonArray()) {
            JsonObject spec = element.getAsJsonObject();
            sections.add(obj("type", str(spec, "type"), "title", str(spec, "title"),
                    "data", sectionItems(type, spec)));
        }
        return Reply.ok(sections);
    }

    private JsonArray sectionItems(String tab, JsonObject spec) {
        String from = str(spec, "from");
        int limit = spec.has("limit") ? spec.get("limit").getAsInt() : Integer.MAX_VALUE;
        if ("banners".equals(from)) {
            return pictures(mStore.home.getAsJsonObject("banners").getAsJsonArray(tab));
        } else if ("cards".equals(from)) {
            return pictures(mStore.home.getAsJsonArray("cards"));
        } else if (from.startsWith("categories:")) {
            return categoryItems(from.substring("categories:".length()));
        } else if ("books".equals(from)) {
            return slice(mStore.bookItems(mStore.sorted(mStore.allBooks(), str(spec, "sort"))), 0, limit);
        }
        return slice(mStore.appItems(mStore.sorted(mStore.appsOf(from), str(spec, "sort"))), 0, limit);
    }

    /**
     * Banners and cards: name, picture, deep link, text.
     */
    private JsonArray pictures(JsonArray entries) {
        JsonArray items = new JsonArray();
        for (JsonElement element : entries) {
            JsonObject entry = element.getAsJsonObject();
            items.add(obj("name", str(entry, "name"), "image", mStore.image(str(entry, "image")),
                    "link", str(entry, "link"), "intro", str(entry, "intro")));
        }
        return items;
    }

    /**
     * p: page from 1, type: the tab; the tab's newest items as HomeList.
     */
    private Reply homeList(Req req) {
        String type = req.text("type");
        JsonArray items = "books".equals(type)
                ? mStore.bookItems(mStore.sorted(mStore.allBooks(), "new"))
                : mStore.appItems(mStore.sorted(mStore.appsOf(type.isEmpty() ? "home" : type), "new"));
        return Reply.ok(mStore.homeList(items, req.i("p", 1)));
    }

    /**
     * cate: the kind (apps, games, mods, home), type: "top" or "new", p: page, sub: category name.
     */
    private Reply listByCate(Req req) {
        String sub = req.text("sub");
        List<JsonObject> apps = new ArrayList<>();
        for (JsonObject app : mStore.appsOf(req.text("cate").isEmpty() ? "home" : req.text("cate"))) {
            if (sub.isEmpty() || str(app, "subcategory").equalsIgnoreCase(sub)) {
                apps.add(app);
            }
        }
        return Reply.ok(mStore.homeList(mStore.appItems(mStore.sorted(apps, req.text("type"))), req.i("p", 1)));
    }

    private Reply categories(Req req) {
        return Reply.ok(obj("apps", categoryItems("apps"), "games", categoryItems("games"),
                "books", categoryItems("books")));
    }

    private JsonArray categoryItems(String kind) {
        JsonArray items = new JsonArray();
        for (JsonElement name : mStore.categories.getAsJsonArray(kind)) {
            items.add(obj("name", name.getAsString(), "icon", mStore.image("cat_" + slug(name.getAsString()))));
        }
        return items;
    }

    /* ---------------- books ---------------- */

    /**
     * p: page, cate: category name or none, type: "top" or "new".
     */
    private Reply bookList(Req req) {
        return Reply.ok(mStore.homeList(mStore.bookItems(booksOf(req.text("cate"), req.text("type"))), req.i("p", 1)));
    }

    private List<JsonObject> booksOf(String category, String sort) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject book : mStore.allBooks()) {
            if (category.isEmpty() || str(book, "category").equalsIgnoreCase(category)) {
                list.add(book);
            }
        }
        return mStore.sorted(list, sort);
    }

    private Reply bookDetail(Req req) {
        JsonObject book = mStore.book(req.text("id"));
        if (book == null) {
            return Reply.fail(404, "Book not found: " + req.text("id"));
        }
        JsonArray links = new JsonArray();
        for (JsonElement type : book.getAsJsonArray("types")) {
            links.add(obj("type", type.getAsString(), "track_link", "",
                    "link", mStore.url("dl/book/" + str(book, "bid") + "." + type.getAsString())));
        }
        JsonObject info = obj("bid", str(book, "bid"), "name", str(book, "name"), "author", str(book, "author"),
                "cover", mStore.bookCover(book), "category", str(book, "category"),
                "rating", str(book, "rating"), "description", str(book, "description"));
        return Reply.ok(obj("bookinfo", info, "links", links));
    }

    /**
     * sub: a category; its books as HomeList.
     */
    private Reply bookSuggest(Req req) {
        return Reply.ok(mStore.homeList(mStore.bookItems(booksOf(req.text("sub"), "top")), 1));
    }

    /* ---------------- apps ---------------- */

    private Reply appDetail(Req req) {
        JsonObject app = mStore.app(req.text("id"));
        if (app == null) {
            return Reply.fail(404, "App not found: " + req.text("id"));
        }
        return Reply.ok(appDetails(app));
    }

    /**
     * AppDetails.DataBean: appinfo, one link per version (the APK, and its data file when it has
     * one), screenshots.
     */
    JsonObject appDetails(JsonObject app) {
        JsonObject info = obj("appid", str(app, "appid"), "fid", str(app, "fid"), "name", str(app, "name"),
                "icon", mStore.appIcon(app), "seller", str(app, "seller"), "category", str(app, "category"),
                "subcategory", str(app, "subcategory"), "description", str(app, "description"),
                "whatsnew", str(app, "whatsnew"), "size", str(app, "size"), "price", str(app, "price"),
                "rating", str(app, "rating"), "videoid", str(app, "videoid"), "ad_url", "", "ad_url2", "",
                "is_pop_adv", "0", "has_gift", str(app, "gift_info").isEmpty() ? 0 : 1, "gift_info", str(app, "gift_info"));
        JsonArray links = new JsonArray();
        for (JsonElement version : app.getAsJsonArray("versions")) {
            links.add(link(app, version.getAsJsonObject()));
        }
        JsonArray screenshots = new JsonArray();
        for (JsonElement shot : app.getAsJsonArray("screenshots")) {
            screenshots.add(mStore.image(shot.getAsString()));
        }
        return obj("appinfo", info, "links", links, "screenshots", screenshots);
    }

    /**
     * AppDetails.DataBean.LinksBean of one version.
     */
    JsonObject link(JsonObject app, JsonObject version) {
        String file = str(app, "appid") + "/" + slug(str(version, "version"));
        String apk = mStore.url("dl/apk/" + file + ".apk");
        boolean data = version.get("data").getAsBoolean();
        return obj("type", "apk", "cate", "apk", "version", str(version, "version"), "link", apk,
                "real_link", apk, "track_link", "", "data_link", data ? mStore.url("dl/data/" + file + ".zip") : "",
                "data_location", str(version, "data_location"), "mod_info", str(version, "mod_info"),
                "memo", str(version, "memo"), "cpu", str(version, "cpu"), "gpu", str(version, "gpu"));
    }

    /**
     * sub: a category; its apps, most downloaded first (SuggestData).
     */
    private Reply suggest(Req req) {
        List<JsonObject> apps = new ArrayList<>();
        for (JsonObject app : mStore.appsOf("home")) {
            if (str(app, "subcategory").equalsIgnoreCase(req.text("sub"))) {
                apps.add(app);
            }
        }
        return Reply.ok(obj("list", mStore.appItems(mStore.sorted(apps, "top"))));
    }

    /* ---------------- search ---------------- */

    /**
     * key: words of the name, developer, package or category; SearchResult of BaseItem rows.
     */
    private Reply searchApps(Req req) {
        String key = req.text("key");
        JsonArray list = new JsonArray();
        for (JsonObject app : mStore.sorted(mStore.appsOf("home"), "top")) {
            if (!key.isEmpty() && (contains(str(app, "name"), key) || contains(str(app, "seller"), key)
                    || contains(str(app, "appid"), key) || contains(str(app, "subcategory"), key))) {
                JsonObject latest = app.getAsJsonArray("versions").get(0).getAsJsonObject();
                list.add(obj("dbApp", obj("fileId", str(app, "appid"), "name", str(app, "name"),
                        "iconUrl", mStore.appIcon(app), "seller", str(app, "seller"), "fileType", "apk",
                        "version", str(latest, "version"))));
            }
        }
        return Reply.ok(obj("list", list));
    }

    /**
     * key: words of the title, author or category.
     */
    private Reply searchBooks(Req req) {
        String key = req.text("key");
        JsonArray list = new JsonArray();
        for (JsonObject book : mStore.sorted(mStore.allBooks(), "top")) {
            if (!key.isEmpty() && (contains(str(book, "name"), key) || contains(str(book, "author"), key)
                    || contains(str(book, "category"), key))) {
                list.add(obj("bookDbApp", obj("fileId", str(book, "bid"), "name", str(book, "name"),
                        "iconUrl", mStore.bookCover(book), "author", str(book, "author"),
                        "seller", str(book, "author"), "fileType", "book")));
            }
        }
        return Reply.ok(obj("list", list));
    }

    /* ---------------- topics, menu, app of the day, version ---------------- */

    private Reply topic(Req req) {
        JsonObject topic = Store.find(mStore.home.getAsJsonArray("topics"), "tid", req.text("tid"));
        if (topic == null) {
            return Reply.fail(404, "Topic not found: " + req.text("tid"));
        }
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement appid : topic.getAsJsonArray("appids")) {
            apps.add(mStore.app(appid.getAsString()));
        }
        return Reply.ok(obj("info", obj("name", str(topic, "name"), "image", mStore.image(str(topic, "image"))),
                "list", mStore.appItems(apps)));
    }

    private Reply menu(Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement element : mStore.misc.getAsJsonArray("menu")) {
            JsonObject entry = element.getAsJsonObject();
            list.add(obj("type", str(entry, "type"), "title", str(entry, "title"),
                    "icon", mStore.image(str(entry, "icon")), "url", mStore.page(str(entry, "page"))));
        }
        return Reply.ok(obj("list", list));
    }

    /**
     * Not wrapped: {"data":{"image","link"}}, a different app each day.
     */
    private Reply appOfTheDay(Req req) {
        JsonObject app = mStore.apps.get((int) (Store.today().toEpochDay() % mStore.apps.size())).getAsJsonObject();
        return Reply.bare(obj("data", obj("image", mStore.image("banner_" + slug(str(app, "appid"))),
                "link", "acmarket://app/" + str(app, "appid"))));
    }

    /**
     * v: the app's version code. Not wrapped: VersionCheckModel, should_update 1 with the APK of
     * the newer version, 0 when up to date, -1 when v is not a number.
     */
    private Reply version(Req req) {
        JsonObject latest = mStore.misc.getAsJsonObject("app_version");
        int code = latest.get("version_code").getAsInt();
        int current = req.i("v", -1);
        int should = current < 0 ? -1 : (current < code ? 1 : 0);
        return Reply.bare(obj("status", obj("code", 200, "message", "ok"),
                "data", obj("should_update", should, "apk", should == 1 ? mStore.url("dl/app/" + code + ".apk") : "",
                        "force_update", latest.get("force_update").getAsInt(), "log", str(latest, "log"))));
    }

    /* ---------------- v3: rankings, recommendations, web games, news ---------------- */

    /**
     * type "google": most downloaded apps; "apple": best rated; other ("iwant"): the most requested
     * mods. left: the votes a user has.
     */
    private Reply rank(Req req) {
        JsonArray list = new JsonArray();
        String type = req.text("type");
        if ("google".equals(type) || "apple".equals(type)) {
            List<JsonObject> apps = mStore.sorted(mStore.appsOf("home"), "top");
            if ("apple".equals(type)) {
                apps.sort(Comparator.comparing((JsonObject app) -> str(app, "rating")).reversed());
            }
            apps.forEach(app -> list.add(mStore.appItem(app)));
        } else {
            Map<String, Integer> requests = new LinkedHashMap<>();
            for (JsonObject request : mStore.modRequests) {
                requests.merge(str(request, "name"), 1, Integer::sum);
            }
            requests.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .forEach(entry -> list.add(obj("name", entry.getKey(), "count", entry.getValue())));
        }
        return Reply.ok(obj("left", mStore.misc.get("rank_votes_per_user").getAsInt(), "list", list));
    }

    /**
     * category: a category or none; apps and games to install along (RecommendedAppData), max:
     * how many to offer.
     */
    private Reply hitchhiking(Req req) {
        return Reply.ok(obj("app", recommended("apps", req.text("category")),
                "game", recommended("games", req.text("category")),
                "max", mStore.misc.get("hitchhiking_max").getAsInt()));
    }

    private JsonArray recommended(String kind, String category) {
        JsonArray list = new JsonArray();
        for (JsonObject app : mStore.sorted(mStore.appsOf(kind), "top")) {
            if (category.isEmpty() || str(app, "subcategory").equalsIgnoreCase(category)) {
                list.add(obj("icon", mStore.appIcon(app), "appid", str(app, "appid"), "name", str(app, "name"),
                        "size", str(app, "size"), "seller", str(app, "seller"),
                        "category", str(app, "subcategory"), "totaldl", mStore.downloads(app),
                        "link", link(app, app.getAsJsonArray("versions").get(0).getAsJsonObject()),
                        "package_name", str(app, "appid")));
            }
        }
        return list;
    }

    /**
     * type: "hitchhiking" or "jiugongge", appid (repeated): apps installed along; each counts as a
     * download.
     */
    private Reply hitchhikingCount(Req req) {
        int counted = 0;
        for (String appid : req.all("appid")) {
            if (mStore.app(appid) != null) {
                mStore.installCounts.merge(appid, 1, Integer::sum);
                counted++;
            }
        }
        return Reply.ok(obj("type", req.text("type"), "count", counted));
    }

    /**
     * start: offset from 0, limit: count.
     */
    private Reply webGames(Req req, String list) {
        JsonArray games = new JsonArray();
        for (JsonElement element : mStore.media.getAsJsonArray(list)) {
            JsonObject game = element.getAsJsonObject();
            games.add(obj("name", str(game, "name"), "icon", mStore.image("webgame_" + slug(str(game, "name"))),
                    "url", mStore.page(str(game, "page"))));
        }
        return Reply.ok(slice(games, req.i("start", 0), req.i("limit", games.size())));
    }

    private Reply bettingNotifications(Req req) {
        return Reply.ok(mStore.media.getAsJsonArray("betting_notifications"));
    }

    /**
     * limit: count. Not wrapped: MSNewsModel.
     */
    private Reply news(Req req) {
        JsonArray cards = new JsonArray();
        for (JsonElement element : mStore.media.getAsJsonArray("news")) {
            JsonObject news = element.getAsJsonObject();
            JsonObject image = obj("url", mStore.image(slug(str(news, "page"))),
                    "focalRegion", obj("x1", 0.0, "x2", 1.0, "y1", 0.0, "y2", 1.0));
            JsonArray images = new JsonArray();
            images.add(image);
            cards.add(obj("title", str(news, "title"), "newsAbstract", str(news, "abstract"),
                    "url", mStore.page(str(news, "page")), "images", images,
                    "provider", obj("name", str(news, "provider"), "logo", obj("url", mStore.image("news_logo")))));
        }
        JsonArray value = new JsonArray();
        value.add(obj("subCards", slice(cards, 0, req.i("limit", cards.size()))));
        return Reply.bare(obj("value", value));
    }

    /* ---------------- partner ---------------- */

    /**
     * The partner's recommended apps (NineAppModel, not wrapped, rates out of 10), for a request
     * naming the partner; each download address takes the client's parameters after it ("&a=b").
     */
    private Reply partnerApps(Req req) {
        if (req.text("partnerId").isEmpty()) {
            return Reply.bare(obj("code", 400, "data", new JsonObject()));
        }
        JsonArray apps = new JsonArray();
        for (JsonElement element : mStore.media.getAsJsonArray("partner_apps")) {
            JsonObject app = mStore.app(str(element.getAsJsonObject(), "appid"));
            JsonObject latest = app.getAsJsonArray("versions").get(0).getAsJsonObject();
            long publishId = element.getAsJsonObject().get("publishId").getAsLong();
            apps.add(obj("packageName", str(app, "appid"), "title", str(app, "name"), "icon", mStore.appIcon(app),
                    "aWordDescription", str(app, "description"), "versionName", str(latest, "version"),
                    "rate", Double.parseDouble(str(app, "rating")) * 2, "publishId", publishId,
                    "downloadAddress", mStore.url("dl/apk/" + str(app, "appid") + "/" + slug(str(latest, "version"))
                            + ".apk?publishId=" + publishId)));
        }
        return Reply.bare(obj("code", 200, "data", obj("apps", apps)));
    }

    /* ---------------- videos ---------------- */

    private Reply videoList(Req req) {
        JsonArray videos = new JsonArray();
        mStore.media.getAsJsonArray("videos").forEach(video -> videos.add(video(video.getAsJsonObject())));
        return Reply.ok(videos);
    }

    private Reply videoDesc(Req req) {
        JsonObject video = Store.find(mStore.media.getAsJsonArray("videos"), "id", req.text("id"));
        return video == null ? Reply.fail(404, "Video not found: " + req.text("id")) : Reply.ok(video(video));
    }

    /**
     * VideoResponse; url is the deep link of the app shown.
     */
    private JsonObject video(JsonObject video) {
        JsonArray images = new JsonArray();
        video.getAsJsonArray("images").forEach(name -> images.add(mStore.image(name.getAsString())));
        return obj("id", video.get("id").getAsInt(), "title", str(video, "title"),
                "url", "acmarket://app/" + str(video, "appid"), "cover", images.get(0), "images", images,
                "producer", str(video, "producer"), "playnum", video.get("playnum").getAsInt(),
                "createtime", video.get("createtime").getAsLong(), "is_download", 0);
    }
}
