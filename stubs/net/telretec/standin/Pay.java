/*
 * Part of the stand-in for the payment side of the account SDK (com.cytevia.cttapi: ApiV2 and the
 * pay requests of MCHConstant). Payment is a billing service that can't be had here: the methods
 * of data/pay.json are listed, orders are made and kept, and every order stays unpaid, so no
 * platform coin is ever credited.
 *
 * sdk/v2/pay/methods answers in the SDK's envelope (Reply.sdk). The pay paths read the SDK's
 * request body (RequestParamUtil: the Base64 of a JSON object of the fields plus md5_sign, the MD5
 * of "key=value&..." in ascending key order) and answer the Base64 of the envelope, whose data is
 * the order {"order_id", "status": 0}.
 */
package net.telretec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import static net.telretec.standin.Store.obj;
import static net.telretec.standin.Store.str;

class Pay {

    private static final int UNPAID = 0;

    private final Store mStore;
    private final JsonObject mConfig = Store.load("pay.json").getAsJsonObject();
    /**
     * Orders by id: user_id, code, price, status.
     */
    private final Map<String, JsonObject> mOrders = new HashMap<>();

    Pay(Store store) {
        mStore = store;
    }

    void register(StandInServer server) {
        server.route("sdk/v2/pay/methods", this::methods);
        server.route("sdk/pay/brivetor/pay", req -> signed(req, this::newOrder));
        server.route("sdk/pay/brivetor/details", req -> signed(req, this::details));
        server.route("sdk/pay/paypal/config", req -> signed(req, this::newOrder));
        server.route("sdk/pay/paypal/pay", req -> signed(req, this::payPal));
    }

    private Reply methods(Req req) {
        JsonArray list = new JsonArray();
        for (JsonElement element : mConfig.getAsJsonArray("methods")) {
            JsonObject method = element.getAsJsonObject();
            list.add(obj("type", str(method, "type"), "icon", mStore.image(str(method, "icon")),
                    "selected", method.has("selected") && method.get("selected").getAsBoolean()));
        }
        return Reply.sdk(200, "", list);
    }

    interface SignedRoute {
        /**
         * The envelope {"code", "msg", "data"} for the checked fields.
         */
        JsonObject handle(JsonObject fields, User user);
    }

    /**
     * Checks the body's signature and its account, then Base64-encodes the route's envelope.
     */
    private Reply signed(Req req, SignedRoute route) throws Exception {
        JsonObject envelope;
        JsonObject fields = decode(req.body());
        User user = fields == null ? null : mStore.users.get(str(fields, "user_id"));
        if (fields == null) {
            envelope = envelope(1001, "No data", null);
        } else if (!sign(fields).equals(str(fields, "md5_sign"))) {
            envelope = envelope(1002, "Sign check failed", null);
        } else if (user == null || !user.email.equalsIgnoreCase(str(fields, "account"))) {
            envelope = envelope(1004, "The user does not exist or is disabled", null);
        } else {
            envelope = route.handle(fields, user);
        }
        return Reply.text(Base64.getEncoder().encodeToString(envelope.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * brivetor/pay (code, price) and paypal/config (no price yet): a new unpaid order.
     */
    private JsonObject newOrder(JsonObject fields, User user) {
        if (fields.has("price") && !isAmount(str(fields, "price"))) {
            return envelope(1011, "Wrong amount", null);
        }
        String orderId = "PTB" + mStore.newToken(8).toUpperCase();
        JsonObject order = obj("user_id", user.uuid, "code", str(fields, "code"), "price", str(fields, "price"),
                "status", UNPAID);
        mOrders.put(orderId, order);
        return envelope(200, "", answer(orderId, order));
    }

    /**
     * order_id of the user's order: its state.
     */
    private JsonObject details(JsonObject fields, User user) {
        String orderId = str(fields, "order_id");
        JsonObject order = mOrders.get(orderId);
        if (order == null || !str(order, "user_id").equals(user.uuid)) {
            return envelope(1062, "The order does not exist", null);
        }
        return envelope(200, "", answer(orderId, order));
    }

    /**
     * order_id of paypal/config, code, price: the order takes the amount; PayPal can't be reached
     * here, so it stays unpaid.
     */
    private JsonObject payPal(JsonObject fields, User user) {
        String orderId = str(fields, "order_id");
        JsonObject order = mOrders.get(orderId);
        if (order == null || !str(order, "user_id").equals(user.uuid)) {
            return envelope(1062, "The order does not exist", null);
        } else if (!isAmount(str(fields, "price"))) {
            return envelope(1011, "Wrong amount", null);
        }
        order.addProperty("code", str(fields, "code"));
        order.addProperty("price", str(fields, "price"));
        return envelope(200, "", answer(orderId, order));
    }

    private static JsonObject answer(String orderId, JsonObject order) {
        return obj("order_id", orderId, "status", order.get("status").getAsInt());
    }

    private static boolean isAmount(String price) {
        try {
            return new BigDecimal(price).signum() > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject envelope = obj("code", code, "msg", message);
        if (data != null) {
            envelope.add("data", data);
        }
        return envelope;
    }

    private static JsonObject decode(String body) {
        try {
            return JsonParser.parseString(new String(Base64.getDecoder().decode(body.trim()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * MD5 (lower-case hex) of the fields but md5_sign as "key=value&..." in ascending key order.
     */
    private static String sign(JsonObject fields) throws Exception {
        Map<String, String> sorted = new TreeMap<>();
        for (String key : fields.keySet()) {
            if (!"md5_sign".equals(key)) {
                sorted.put(key, str(fields, key));
            }
        }
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (source.length() > 0) {
                source.append('&');
            }
            source.append(entry.getKey()).append('=').append(entry.getValue());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(source.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
