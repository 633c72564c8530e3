/*
 * Part of the stand-in for the app's own backend (see StandInServer): accounts. Guest sign-in,
 * token refresh, registration (binding an e-mail and password to an account), sign-in checked
 * against what registration stored, profile and avatar, e-mail state, favorites, mod requests and
 * the VIP check, which answers "not VIP".
 *
 * Sign-in with an e-mail goes through the account SDK (com.cytevia.cttapi.request.CttApi) and
 * Firebase in the app: the SDK's login yields a Firebase custom token, which the app sends back to
 * v2/api/login as id_token. The SDK's paths sdk/user/register, sdk/user/login and sdk/user/info are
 * served here too (in the SDK's envelope): sdk/user/login checks the password against what was
 * registered and issues the custom token (a JWT signed here with HMAC-SHA256, payload
 * {"uid","iat","exp","claims":{"name"}}), and v2/api/login accepts only a token whose signature and expiry check out.
 */
package net.telretec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static net.telretec.standin.Store.obj;
import static net.telretec.standin.Store.str;

class Users {

    private static final long ACCESS_TOKEN_SECONDS = 30L * 24 * 3600;
    private static final long CUSTOM_TOKEN_SECONDS = 3600;

    private final Store mStore;
    private final byte[] mSigningKey;

    Users(Store store) {
        mStore = store;
        mSigningKey = store.newToken(32).getBytes(StandardCharsets.US_ASCII);
    }

    void register(StandInServer server) {
        // userv2 host, also called by Auth with plain HTTP
        server.route("user/guest", this::guest);
        server.route("v2/api/refreshToken", this::refreshToken);
        server.route("v2/api/login", this::login);
        server.route("v2/api/nc", this::bindEmail);
        server.route("v2/api/checkEmail", this::checkEmail);
        server.route("v2/api/resendVerifyEmail", this::resendVerifyEmail);
        server.route("v2/api/verifyEmail", this::verifyEmail);
        server.route("v2/api/profile", this::profile);
        server.route("v2/api/updateProfile", this::updateProfile);
        server.route("v2/api/uploadAvatar", this::uploadAvatar);
        server.route("v2/api/userInfo", this::userInfo);
        server.route("v2/api/checkAdult", this::checkAdult);
        // the account SDK's host
        server.route("sdk/user/register", this::sdkRegister);
        server.route("sdk/user/login", this::sdkLogin);
        server.route("sdk/user/info", this::sdkUserInfo);
        // user host
        server.route("fav.php", this::favorite);
        server.route("request.php", this::modRequest);
        server.route("checkvip.php", req -> Reply.fail(403, "Not VIP"));
        // gold party host
        server.route("goldparty/user/config", req -> Reply.ok(mStore.misc.getAsJsonObject("user_config")));
    }

    /* ---------------- sessions ---------------- */

    /**
     * UserResult with new tokens; a first sign-in of the day earns the day's sign-in reward.
     */
    private JsonObject session(User user) {
        String access = mStore.newToken(16);
        String refresh = mStore.newToken(20);
        mStore.accessTokens.put(access, user.uuid);
        mStore.refreshTokens.put(refresh, user.uuid);
        Wallet.signedIn(mStore, user);
        return obj("user", user.userData(), "nc", user.nc(), "access_token", access, "token", refresh,
                "expiretime", Store.now() + ACCESS_TOKEN_SECONDS);
    }

    /**
     * udid, ver, device: the same device gets its guest account back.
     */
    private Reply guest(Req req) {
        for (User user : mStore.users.values()) {
            if (user.regType == 0 && user.udid.equals(req.text("udid")) && user.device.equals(req.text("device"))) {
                return Reply.ok(session(user));
            }
        }
        User user = new User(mStore.newUuid("G"));
        user.udid = req.text("udid");
        user.device = req.text("device");
        mStore.users.put(user.uuid, user);
        return Reply.ok(session(user));
    }

    /**
     * token: the refresh token; an unknown one answers HTTP 401.
     */
    private Reply refreshToken(Req req) {
        String uuid = mStore.refreshTokens.get(req.text("token"));
        if (uuid == null) {
            return Reply.unauthorized();
        }
        String access = mStore.newToken(16);
        mStore.accessTokens.put(access, uuid);
        return Reply.ok(obj("access_token", access));
    }

    /**
     * id_token: the custom token of sdk/user/login; uuid: its uid.
     */
    private Reply login(Req req) {
        String uid = verifyCustomToken(req.text("id_token"));
        User user = uid == null ? null : mStore.users.get(uid);
        if (user == null || (!req.text("uuid").isEmpty() && !req.text("uuid").equals(uid))) {
            return Reply.fail(401, "Sign-in failed: the token is not valid");
        }
        if (!req.text("udid").isEmpty()) {
            user.udid = req.text("udid");
        }
        return Reply.ok(session(user));
    }

    /**
     * Binds email and password to the signed-in account uuid (registration of a guest).
     */
    private Reply bindEmail(Req req) {
        User user = mStore.user(req);
        if (user == null || !user.uuid.equals(req.text("uuid"))) {
            return Reply.unauthorized();
        }
        String problem = checkCredentials(req.text("email"), req.s("password"));
        if (problem != null) {
            return Reply.fail(400, problem);
        }
        User owner = mStore.userByEmail(req.text("email"));
        if (owner != null && owner != user) {
            return Reply.fail(1017, "User already exists");
        }
        if (!req.text("email").equalsIgnoreCase(user.email)) {
            user.emailChecked = false;
        }
        user.email = req.text("email");
        user.setPassword(req.s("password"));
        user.regType = 1;
        return Reply.ok(session(user));
    }

    private static String checkCredentials(String email, String password) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "Invalid e-mail address";
        } else if (password == null || password.length() < 6) {
            return "The password needs at least 6 characters";
        }
        return null;
    }

    /* ---------------- the account SDK ---------------- */

    /**
     * account (an e-mail), code (unused for e-mail), password: a new account; 1017 when taken.
     */
    private Reply sdkRegister(Req req) {
        String problem = checkCredentials(req.text("account"), req.s("password"));
        if (problem != null) {
            return Reply.sdk(1023, problem, null);
        } else if (mStore.userByEmail(req.text("account")) != null) {
            return Reply.sdk(1017, "User already exists", null);
        }
        User user = new User(mStore.newUuid("U"));
        user.regType = 1;
        user.email = req.text("account");
        user.setPassword(req.s("password"));
        mStore.users.put(user.uuid, user);
        return Reply.sdk(200, "", obj("userId", user.uuid, "userName", user.email));
    }

    /**
     * account, password: checked against what registration stored; answers the SDK session token
     * and the Firebase custom token.
     */
    private Reply sdkLogin(Req req) {
        User user = mStore.userByEmail(req.text("account"));
        if (user == null) {
            return Reply.sdk(1007, "No account with this e-mail", null);
        } else if (!user.checkPassword(req.s("password") == null ? "" : req.s("password"))) {
            return Reply.sdk(1005, "Wrong password", null);
        }
        String token = mStore.newToken(16);
        mStore.sdkTokens.put(token, user.uuid);
        return Reply.sdk(200, "", obj("userId", user.uuid, "userName", user.email, "nickName", user.userName,
                "token", token, "firebaseToken", customToken(user.uuid, user.userName)));
    }

    /**
     * userId, token (of sdk/user/login): nickname and platform coins (none can be bought here).
     */
    private Reply sdkUserInfo(Req req) {
        User user = mStore.users.get(req.text("userId"));
        if (user == null || !user.uuid.equals(mStore.sdkTokens.get(req.text("token")))) {
            return Reply.sdk(1003, "Token check failed", null);
        }
        return Reply.sdk(200, "", obj("id", user.uuid, "nickName", user.userName, "platformMoney", 0));
    }

    /**
     * The account's nickname rides in the token's claims as "name": the display name that the
     * Firebase stand-in shows for the account (Firebase keeps it on its server).
     */
    String customToken(String uid, String name) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        // Unlike Firebase, whose custom tokens are RS256 JWTs signed with a service account's
        // private key and also carry iss, sub and aud, this token uses HS256 with a key drawn when
        // Users is built. Only verifyCustomToken here can check it, and no token outlives that
        // Users instance.
        String header = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        long now = Store.now();
        String payload = base64.encodeToString(obj("uid", uid, "iat", now, "exp", now + CUSTOM_TOKEN_SECONDS,
                "claims", obj("name", name)).toString().getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + sign(header + "." + payload);
    }

    /**
     * The uid of a custom token signed here and not expired, else null.
     */
    private String verifyCustomToken(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])) {
            return null;
        }
        try {
            JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            return payload.get("exp").getAsLong() < Store.now() ? null : str(payload, "uid");
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(mSigningKey, "HmacSHA256"));
            byte[] signature = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------------- e-mail ---------------- */

    private Reply checkEmail(Req req) {
        User user = mStore.userByEmail(req.text("email"));
        return Reply.ok(user != null ? user.nc() : obj("email", req.text("email"), "is_set", 0, "is_check", 0));
    }

    /**
     * No mail leaves this machine: the verification link is printed on the server's output.
     */
    private Reply resendVerifyEmail(Req req) {
        User user = mStore.userByEmail(req.text("email"));
        if (user == null) {
            return Reply.fail(404, "No account with this e-mail");
        }
        String code = mStore.newToken(8);
        mStore.emailCodes.put(user.email.toLowerCase(), code);
        System.out.println("[standin] verification link for " + user.email + ": "
                + mStore.url("v2/api/verifyEmail?email=" + URLEncoder.encode(user.email, StandardCharsets.UTF_8)
                + "&code=" + code));
        return Reply.ok(obj("email", user.email, "sent", true));
    }

    private Reply verifyEmail(Req req) {
        User user = mStore.userByEmail(req.text("email"));
        String code = user == null ? null : mStore.emailCodes.get(user.email.toLowerCase());
        if (code == null || !code.equals(req.text("code"))) {
            return Reply.html("<html><body><p>This link is not valid.</p></body></html>");
        }
        user.emailChecked = true;
        mStore.emailCodes.remove(user.email.toLowerCase());
        return Reply.html("<html><body><p>Your e-mail " + user.email + " is verified.</p></body></html>");
    }

    /* ---------------- profile ---------------- */

    private Reply profile(Req req) {
        User user = mStore.user(req);
        return user == null ? Reply.unauthorized() : Reply.ok(user.userData());
    }

    /**
     * birthday (yyyy-MM-dd), nickname, avatar_url, avatar_id, sex, country: an empty field is left
     * as it is.
     */
    private Reply updateProfile(Req req) {
        User user = mStore.user(req);
        if (user == null) {
            return Reply.unauthorized();
        }
        if (!req.text("birthday").isEmpty()) {
            try {
                user.birthday = LocalDate.parse(req.text("birthday")).toString();
            } catch (RuntimeException e) {
                return Reply.fail(400, "Invalid birthday: " + req.text("birthday"));
            }
        }
        user.userName = req.text("nickname").isEmpty() ? user.userName : req.text("nickname");
        user.avatar = req.text("avatar_url").isEmpty() ? user.avatar : req.text("avatar_url");
        user.avatarId = req.i("avatar_id", user.avatarId);
        user.sex = req.i("sex", user.sex);
        user.country = req.text("country").isEmpty() ? user.country : req.text("country");
        return Reply.ok(user.userData());
    }

    /**
     * The multipart file "avatar"; answers its URL.
     */
    private Reply uploadAvatar(Req req) {
        User user = mStore.user(req);
        if (user == null) {
            return Reply.unauthorized();
        }
        byte[] jpeg = req.file("avatar");
        if (jpeg == null || jpeg.length == 0) {
            return Reply.fail(400, "No avatar file");
        }
        String name = user.uuid + "-" + (mStore.avatars.size() + 1) + ".jpg";
        mStore.avatars.put(name, jpeg);
        return Reply.ok(obj("url", mStore.url("avatar/" + name)));
    }

    /**
     * uuid: another user's public profile (UserInfo).
     */
    private Reply userInfo(Req req) {
        User user = mStore.users.get(req.text("uuid"));
        if (user == null) {
            return Reply.fail(404, "User not found");
        }
        JsonObject data = user.userData();
        data.remove("email");
        data.remove("udid");
        return Reply.ok(obj("followed", 0, "log", new JsonArray(), "user", data));
    }

    /**
     * errno 0: adult; 1: no birthday set; 2: under 18.
     */
    private Reply checkAdult(Req req) {
        User user = mStore.user(req);
        if (user == null) {
            return Reply.unauthorized();
        } else if (user.birthday.isEmpty()) {
            return Reply.ok(obj("errno", 1, "errmsg", "Set your birth date first"));
        } else if (user.age() < 18) {
            return Reply.ok(obj("errno", 2, "errmsg", "This content is for adults only"));
        }
        return Reply.ok(obj("errno", 0, "errmsg", ""));
    }

    /* ---------------- favorites, mod requests ---------------- */

    /**
     * uuid, action ("add", "delete", "list"), appid, name, icon: answers the user's favorites.
     */
    private Reply favorite(Req req) {
        String uuid = req.text("uuid");
        if (uuid.isEmpty()) {
            return Reply.fail(401, "Sign in first");
        }
        Map<String, JsonObject> list = mStore.favorites.computeIfAbsent(uuid, k -> new LinkedHashMap<>());
        String appid = req.text("appid");
        switch (req.text("action")) {
            case "add":
                JsonObject app = mStore.app(appid);
                if (app == null && req.text("name").isEmpty()) {
                    return Reply.fail(404, "App not found: " + appid);
                }
                list.put(appid, obj("app_id", appid, "app_name", app != null ? str(app, "name") : req.text("name"),
                        "app_icon", app != null ? mStore.appIcon(app) : req.text("icon")));
                break;
            case "delete":
                list.remove(appid);
                break;
            case "list":
                break;
            default:
                return Reply.fail(400, "Unknown action: " + req.text("action"));
        }
        return Reply.ok(obj("list", Store.array(new ArrayList<>(list.values()))));
    }

    /**
     * uuid, link, name, memo: stored; answers its id.
     */
    private Reply modRequest(Req req) {
        if (req.text("name").isEmpty() && req.text("link").isEmpty()) {
            return Reply.fail(400, "Give the app's name or link");
        }
        JsonObject request = obj("id", mStore.modRequests.size() + 1, "uuid", req.text("uuid"),
                "link", req.text("link"), "name", req.text("name"), "memo", req.text("memo"), "time", Store.now());
        mStore.modRequests.add(request);
        return Reply.ok(obj("id", request.get("id")));
    }
}
