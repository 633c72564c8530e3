/*
 * Part of the stand-in for the app's own backend (see StandInServer): what users write. Forum
 * topics, posts, replies and likes (forum host), app comments with replies and praise, and
 * download barrages (v3 host). Writing needs a registered account; a like toggles.
 */
package net.telretec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static net.telretec.standin.Store.obj;
import static net.telretec.standin.Store.slice;
import static net.telretec.standin.Store.slug;
import static net.telretec.standin.Store.str;

class Forum {

    /**
     * A forum post (fid set) or a reply to one (postId set), or an app comment (appid set).
     */
    private static class Entry {
        long id;
        int fid;
        long postId;
        String appid = "";
        int atid;
        int pid;
        String uuid = "";
        String username = "";
        String avatar = "";
        String title = "";
        String text = "";
        long time;
        final List<String> images = new ArrayList<>();
        int basePraise;
        final Set<String> likedBy = new HashSet<>();

        int praise() {
            return basePraise + likedBy.size();
        }

        /**
         * The top comment an app comment belongs to, 0 for a top comment.
         */
        int root() {
            return pid != 0 ? pid : atid;
        }
    }

    private final Store mStore;
    private final List<Entry> mPosts = new ArrayList<>();
    private final List<Entry> mReplies = new ArrayList<>();
    private final List<Entry> mAppComments = new ArrayList<>();
    private final Map<String, String[]> mForumProfiles = new HashMap<>();
    private long mNextId;

    Forum(Store store) {
        mStore = store;
        for (JsonElement element : store.forum.getAsJsonArray("posts")) {
            mPosts.add(entry(element.getAsJsonObject()));
        }
        for (JsonElement element : store.forum.getAsJsonArray("post_comments")) {
            mReplies.add(entry(element.getAsJsonObject()));
        }
        for (JsonElement element : store.forum.getAsJsonArray("app_comments")) {
            mAppComments.add(entry(element.getAsJsonObject()));
        }
        for (List<Entry> list : List.of(mPosts, mReplies, mAppComments)) {
            list.forEach(entry -> mNextId = Math.max(mNextId, entry.id + 1));
        }
    }

    private Entry entry(JsonObject data) {
        Entry entry = new Entry();
        entry.id = data.get("id").getAsLong();
        entry.fid = data.has("fid") ? data.get("fid").getAsInt() : 0;
        entry.postId = data.has("post_id") ? data.get("post_id").getAsLong() : 0;
        entry.appid = str(data, "appid");
        entry.atid = data.has("atid") ? data.get("atid").getAsInt() : 0;
        entry.pid = data.has("pid") ? data.get("pid").getAsInt() : 0;
        entry.username = data.has("uname") ? str(data, "uname") : str(data, "username");
        entry.avatar = data.has("avatar_id") ? mStore.image("avatar_" + data.get("avatar_id").getAsInt()) : "";
        entry.title = str(data, "title");
        entry.text = data.has("comment") ? str(data, "comment") : str(data, "content");
        entry.time = data.get("create_time").getAsLong();
        if (data.has("images")) {
            data.getAsJsonArray("images").forEach(name -> entry.images.add(mStore.image(name.getAsString())));
        }
        entry.basePraise = data.get("praise").getAsInt();
        return entry;
    }

    void register(StandInServer server) {
        // v3 host
        server.route("v3/forum/list", this::forumList);
        server.route("v3/comment/list", this::commentList);
        server.route("v3/comment/add", this::addComment);
        server.route("v3/comment/praise", this::praiseComment);
        server.route("v3/barrage/add", this::addBarrage);
        server.route("v3/barrage/list", this::barrageList);
        // forum host
        server.route("forum/post/list", this::postList);
        server.route("forum/post/hot", this::hotPosts);
        server.route("forum/comment/list", this::replyList);
        server.route("forum/post/desc", this::postDesc);
        server.route("forum/post/add", this::addPost);
        server.route("forum/like", this::toggleLike);
        server.route("forum/login", this::forumProfile);
        server.route("forum/updateProfile", this::forumProfile);
    }

    /**
     * The signed-in registered user, or null (guests may read, not write).
     */
    private User writer(Req req) {
        User user = mStore.user(req);
        return user == null || user.regType == 0 ? null : user;
    }

    private static Reply needAccount() {
        return Reply.fail(403, "Sign in with an account first");
    }

    /* ---------------- forums ---------------- */

    /**
     * start: offset from 0, limit, key: words of the name, all: every app's forum, else the ones of
     * the forum page's strip. hot: the board of hot posts, which only the strip shows.
     */
    private Reply forumList(Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement element : mStore.forum.getAsJsonArray("forums")) {
            JsonObject forum = element.getAsJsonObject();
            boolean hot = forum.has("hot") && forum.get("hot").getAsBoolean();
            boolean named = req.text("key").isEmpty() || Store.contains(str(forum, "name"), req.text("key"));
            if ((req.b("all") ? !hot : forum.get("strip").getAsBoolean()) && named) {
                JsonObject app = mStore.app(str(forum, "appid"));
                list.add(obj("fid", forum.get("fid").getAsInt(), "name", str(forum, "name"),
                        "icon", app != null ? mStore.appIcon(app) : mStore.image("forum_" + slug(str(forum, "name"))),
                        "appid", str(forum, "appid"), "hot", hot));
            }
        }
        return Reply.ok(obj("list", slice(list, req.i("start", 0), req.i("limit", list.size()))));
    }

    /* ---------------- posts ---------------- */

    /**
     * fid (none or 0: every forum), page from 1, size; newest first.
     */
    private Reply postList(Req req) {
        int fid = req.i("fid", 0);
        List<Entry> posts = new ArrayList<>();
        for (Entry post : mPosts) {
            if (fid == 0 || post.fid == fid) {
                posts.add(post);
            }
        }
        posts.sort(Comparator.comparingLong((Entry post) -> post.time).reversed());
        return Reply.ok(page(posts, req, true));
    }

    /**
     * page from 1, size; most liked and answered first.
     */
    private Reply hotPosts(Req req) {
        List<Entry> posts = new ArrayList<>(mPosts);
        posts.sort(Comparator.comparingInt((Entry post) -> post.praise() + replies(post.id).size()).reversed());
        return Reply.ok(page(posts, req, true));
    }

    /**
     * post_id, page from 1, size; oldest first.
     */
    private Reply replyList(Req req) {
        return Reply.ok(page(replies(req.i("post_id", 0)), req, false));
    }

    /**
     * post_id, page, size: the post and a page of its replies.
     */
    private Reply postDesc(Req req) {
        Entry post = post(req.i("post_id", 0));
        if (post == null) {
            return Reply.fail(404, "Post not found");
        }
        return Reply.ok(obj("desc", post(post, req), "comments", page(replies(post.id), req, false)));
    }

    /**
     * page from 1 (0 is taken as 1), size.
     */
    private JsonArray page(List<Entry> entries, Req req, boolean posts) {
        int size = req.i("size", 10);
        JsonArray all = new JsonArray();
        entries.forEach(entry -> all.add(posts ? post(entry, req) : reply(entry, req)));
        return slice(all, (Math.max(req.i("page", 1), 1) - 1) * size, size);
    }

    private Entry post(long id) {
        for (Entry post : mPosts) {
            if (post.id == id) {
                return post;
            }
        }
        return null;
    }

    private List<Entry> replies(long postId) {
        List<Entry> list = new ArrayList<>();
        for (Entry reply : mReplies) {
            if (reply.postId == postId) {
                list.add(reply);
            }
        }
        return list;
    }

    /**
     * ForumPost, with its last two replies.
     */
    private JsonObject post(Entry post, Req req) {
        List<Entry> replies = replies(post.id);
        JsonArray last = new JsonArray();
        replies.subList(Math.max(0, replies.size() - 2), replies.size()).forEach(reply -> last.add(reply(reply, req)));
        JsonObject forum = Store.find(mStore.forum.getAsJsonArray("forums"), "fid", String.valueOf(post.fid));
        return obj("id", String.valueOf(post.id), "appid", forum != null ? str(forum, "appid") : "",
                "username", post.username, "avatar", post.avatar, "content", post.text,
                "create_time", String.valueOf(post.time), "images", Store.array(images(post)),
                "count", replies.size(), "praise", post.praise(), "is_praised", liked(post, req), "comments", last);
    }

    /**
     * ForumComment.
     */
    private JsonObject reply(Entry reply, Req req) {
        return obj("id", String.valueOf(reply.id), "username", reply.username, "avatar", reply.avatar,
                "content", reply.text, "comment", reply.text, "create_time", String.valueOf(reply.time),
                "imgs", Store.array(images(reply)), "praise", reply.praise(), "is_praised", liked(reply, req));
    }

    private static List<JsonElement> images(Entry entry) {
        List<JsonElement> list = new ArrayList<>();
        entry.images.forEach(url -> list.add(Store.json(url)));
        return list;
    }

    private int liked(Entry entry, Req req) {
        User user = mStore.user(req);
        return user != null && entry.likedBy.contains(user.uuid) ? 1 : 0;
    }

    /**
     * A new post in fid (title, content), or with post_id a reply to that post; answers its id.
     */
    private Reply addPost(Req req) {
        User user = writer(req);
        if (user == null) {
            return needAccount();
        } else if (req.text("content").isEmpty()) {
            return Reply.fail(400, "Write something first");
        }
        Entry entry = new Entry();
        if (req.s("post_id") != null) {
            entry.postId = req.i("post_id", 0);
            if (post(entry.postId) == null) {
                return Reply.fail(404, "Post not found");
            }
            mReplies.add(entry);
        } else {
            entry.fid = req.i("fid", 0);
            if (Store.find(mStore.forum.getAsJsonArray("forums"), "fid", String.valueOf(entry.fid)) == null) {
                return Reply.fail(404, "Forum not found");
            }
            entry.title = req.text("title");
            mPosts.add(entry);
        }
        written(entry, user, req.text("content"), mForumProfiles.get(user.uuid));
        return Reply.ok(obj("post_id", entry.id));
    }

    /**
     * Fills what was written, by whom (with the forum name and picture when the user set them).
     */
    private void written(Entry entry, User user, String text, String[] profile) {
        entry.id = mNextId++;
        entry.uuid = user.uuid;
        entry.username = profile != null && !profile[0].isEmpty() ? profile[0] : user.displayName();
        entry.avatar = profile != null && !profile[1].isEmpty() ? profile[1] : user.avatar;
        entry.text = text;
        entry.time = Store.now();
    }

    /**
     * id: a post or a reply; like, or take the like back. add: liked now.
     */
    private Reply toggleLike(Req req) {
        User user = writer(req);
        if (user == null) {
            return needAccount();
        }
        Entry entry = post(req.i("id", -1));
        for (Entry reply : mReplies) {
            entry = entry == null && reply.id == req.i("id", -1) ? reply : entry;
        }
        if (entry == null) {
            return Reply.fail(404, "Post not found");
        }
        boolean add = entry.likedBy.add(user.uuid);
        if (!add) {
            entry.likedBy.remove(user.uuid);
        }
        return Reply.ok(obj("add", add, "praise", entry.praise()));
    }

    /**
     * name, avatar: the name and picture shown on what the user writes.
     */
    private Reply forumProfile(Req req) {
        User user = mStore.user(req);
        if (user == null) {
            return Reply.unauthorized();
        }
        mForumProfiles.put(user.uuid, new String[]{req.text("name"), req.text("avatar")});
        return Reply.ok(obj("name", req.text("name"), "avatar", req.text("avatar")));
    }

    /* ---------------- app comments ---------------- */

    /**
     * appid, parent_id (0: top comments, newest first; else that comment's replies, oldest first),
     * start from 1, limit.
     */
    private Reply commentList(Req req) {
        int parent = req.i("parent_id", 0);
        List<Entry> list = new ArrayList<>();
        for (Entry comment : mAppComments) {
            if (comment.appid.equals(req.text("appid")) && comment.root() == parent) {
                list.add(comment);
            }
        }
        Comparator<Entry> oldestFirst = Comparator.comparingLong((Entry comment) -> comment.time);
        list.sort(parent == 0 ? oldestFirst.reversed() : oldestFirst);
        JsonArray comments = new JsonArray();
        list.forEach(comment -> comments.add(comment(comment, req, parent == 0)));
        return Reply.ok(slice(comments, req.i("start", 1) - 1, req.i("limit", 20)));
    }

    /**
     * CommentListResponse; a top comment has its reply count and first two replies.
     */
    private JsonObject comment(Entry comment, Req req, boolean top) {
        JsonObject json = obj("id", (int) comment.id, "atid", comment.atid, "uname", comment.username,
                "create_at", formatTime(comment.time), "comment", comment.text, "praise", comment.praise(),
                "is_praised", liked(comment, req), "count", 0);
        if (top) {
            JsonArray sub = new JsonArray();
            int count = 0;
            for (Entry reply : mAppComments) {
                if (reply.root() == comment.id) {
                    count++;
                    if (sub.size() < 2) {
                        sub.add(comment(reply, req, false));
                    }
                }
            }
            json.addProperty("count", count);
            json.add("sub", sub);
        }
        return json;
    }

    private static String formatTime(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    /**
     * appid, content, atid (the comment answered, 0 for none), pid (that comment's atid).
     */
    private Reply addComment(Req req) {
        User user = writer(req);
        if (user == null) {
            return needAccount();
        } else if (req.text("content").isEmpty()) {
            return Reply.fail(400, "Write a comment first");
        } else if (mStore.app(req.text("appid")) == null) {
            return Reply.fail(404, "App not found: " + req.text("appid"));
        }
        Entry comment = new Entry();
        comment.appid = req.text("appid");
        comment.atid = req.i("atid", 0);
        comment.pid = req.i("pid", 0);
        written(comment, user, req.text("content"), null);
        mAppComments.add(comment);
        return Reply.ok(obj("id", comment.id));
    }

    /**
     * appid, comment_id: praised once per user.
     */
    private Reply praiseComment(Req req) {
        User user = writer(req);
        if (user == null) {
            return needAccount();
        }
        for (Entry comment : mAppComments) {
            if (comment.id == req.i("comment_id", -1) && comment.appid.equals(req.text("appid"))) {
                comment.likedBy.add(user.uuid);
                return Reply.ok(obj("praise", comment.praise()));
            }
        }
        return Reply.fail(404, "Comment not found");
    }

    /**
     * appid, kind ("download"): stored; answers how many the app has.
     */
    private Reply addBarrage(Req req) {
        User user = mStore.user(req);
        mStore.barrages.add(obj("appid", req.text("appid"), "kind", req.text("kind"),
                "uuid", user != null ? user.uuid : "", "time", Store.now()));
        int count = 0;
        for (JsonObject barrage : mStore.barrages) {
            count += str(barrage, "appid").equals(req.text("appid")) ? 1 : 0;
        }
        return Reply.ok(obj("count", count));
    }

    /**
     * The latest activity for the home barrage, newest first, 20 at most: forum posts (pointing at
     * their post) and the stored download barrages (pointing at their app).
     */
    private Reply barrageList(Req req) {
        List<JsonObject> items = new ArrayList<>();
        for (Entry post : mPosts) {
            JsonObject forum = Store.find(mStore.forum.getAsJsonArray("forums"), "fid", String.valueOf(post.fid));
            JsonObject app = forum != null ? mStore.app(str(forum, "appid")) : null;
            items.add(obj("content", post.username + ": " + (post.title.isEmpty() ? post.text : post.title),
                    "avatar", post.avatar, "icon", app != null ? mStore.appIcon(app) : "",
                    "appid", app != null ? str(app, "appid") : "", "fid", post.fid, "post_id", post.id, "time", post.time));
        }
        for (JsonObject barrage : mStore.barrages) {
            JsonObject app = mStore.app(str(barrage, "appid"));
            User user = mStore.users.get(str(barrage, "uuid"));
            if (app == null) {
                continue;
            }
            items.add(obj("content", (user != null ? user.displayName() : "A guest") + " downloaded " + str(app, "name"),
                    "avatar", user != null ? user.avatar : "", "avatar_id", user != null ? user.avatarId : 0,
                    "sex", user != null ? user.sex : 0, "country", user != null ? user.country : "",
                    "icon", mStore.appIcon(app), "appid", str(app, "appid"), "fid", 0, "post_id", 0,
                    "time", barrage.get("time").getAsLong()));
        }
        items.sort(Comparator.comparingLong((JsonObject item) -> item.get("time").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        items.stream().limit(20).forEach(list::add);
        return Reply.ok(list);
    }
}
