/*
 * Part of the stand-in for the app's own backend (see StandInServer): the coupons (gift cards) of
 * apps, from the data set's coupons.json. Each card has a pool of keys; a user takes one key of a
 * card (card_get.php, the same key again when asked twice), sees the keys taken (card_list.php
 * with uuid) and gives a key back (card_del.php). A user is named by uuid and the hash the app
 * makes of it (md5 of uuid and its salt).
 */
package net.telretec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static net.telretec.standin.Store.obj;
import static net.telretec.standin.Store.str;

class Coupons {

    private static final int PAGE_SIZE = 10;

    private final Store mStore;
    private final JsonArray mCards;
    /**
     * key_id -> uuid of the user who took that key.
     */
    private final Map<String, String> mTaken = new HashMap<>();
    /**
     * uuid -> card_id -> key_id, in the order the user took them.
     */
    private final Map<String, Map<String, String>> mHeld = new HashMap<>();

    Coupons(Store store) {
        mStore = store;
        mCards = Store.load("coupons.json").getAsJsonArray();
    }

    void register(StandInServer server) {
        // user host
        server.route("card_list.php", this::cardList);
        server.route("card_get.php", this::cardGet);
        server.route("card_del.php", this::cardDel);
    }

    /**
     * With uuid and hash: the user's cards with their keys, page p from 1. Else appid: the cards
     * of that app, with how many keys are taken.
     */
    private Reply cardList(Req req) {
        JsonArray list = new JsonArray();
        if (req.s("uuid") != null) {
            if (!signed(req)) {
                return Reply.fail(401, "Sign in first");
            }
            Map<String, String> held = mHeld.getOrDefault(req.text("uuid"), new LinkedHashMap<>());
            List<String> cardIds = new ArrayList<>(held.keySet());
            for (int i = (Math.max(req.i("p", 1), 1) - 1) * PAGE_SIZE; i < cardIds.size() && list.size() < PAGE_SIZE; i++) {
                list.add(card(Store.find(mCards, "card_id", cardIds.get(i)), held.get(cardIds.get(i))));
            }
        } else {
            for (JsonElement element : mCards) {
                if (str(element.getAsJsonObject(), "app_id").equals(req.text("appid"))) {
                    list.add(card(element.getAsJsonObject(), null));
                }
            }
        }
        return Reply.ok(list);
    }

    /**
     * uuid, hash, card_id: a free key of the card for the user, or the one the user holds.
     */
    private Reply cardGet(Req req) {
        if (!signed(req)) {
            return Reply.fail(401, "Sign in first");
        }
        JsonObject card = Store.find(mCards, "card_id", req.text("card_id"));
        if (card == null) {
            return Reply.fail(404, "Card not found");
        }
        Map<String, String> held = mHeld.computeIfAbsent(req.text("uuid"), k -> new LinkedHashMap<>());
        String keyId = held.get(str(card, "card_id"));
        if (keyId == null) {
            JsonArray keys = card.getAsJsonArray("keys");
            for (int i = 0; i < keys.size() && keyId == null; i++) {
                String id = str(card, "card_id") + "-" + (i + 1);
                keyId = mTaken.containsKey(id) ? null : id;
            }
            if (keyId == null) {
                return Reply.fail(410, "No keys left");
            }
            mTaken.put(keyId, req.text("uuid"));
            held.put(str(card, "card_id"), keyId);
        }
        return Reply.ok(card(card, keyId));
    }

    /**
     * uuid, hash, key_id: the user gives the key back; answers its card.
     */
    private Reply cardDel(Req req) {
        if (!signed(req)) {
            return Reply.fail(401, "Sign in first");
        }
        String keyId = req.text("key_id");
        if (!req.text("uuid").equals(mTaken.get(keyId))) {
            return Reply.fail(404, "Key not found");
        }
        String cardId = keyId.substring(0, keyId.lastIndexOf('-'));
        mTaken.remove(keyId);
        mHeld.get(req.text("uuid")).remove(cardId);
        return Reply.ok(card(Store.find(mCards, "card_id", cardId), null));
    }

    /**
     * CouponDetailModel.DataBean; with keyId, that key (key_id, card_key) too.
     */
    private JsonObject card(JsonObject card, String keyId) {
        JsonArray keys = card.getAsJsonArray("keys");
        int used = 0;
        for (int i = 0; i < keys.size(); i++) {
            used += mTaken.containsKey(str(card, "card_id") + "-" + (i + 1)) ? 1 : 0;
        }
        JsonObject app = mStore.app(str(card, "app_id"));
        JsonObject json = obj("card_id", str(card, "card_id"), "app_id", str(card, "app_id"),
                "name", str(card, "name"), "detail", str(card, "detail"), "howtouse", str(card, "howtouse"),
                "value", str(card, "value"), "expire", str(card, "expire"), "create_date", str(card, "create_date"),
                "redeem_link", str(card, "redeem_link"), "keys_num", String.valueOf(keys.size()),
                "keys_used", String.valueOf(used), "icon", app != null ? mStore.appIcon(app) : "",
                "image", mStore.image("coupon_" + str(card, "card_id")));
        if (keyId != null) {
            json.addProperty("key_id", keyId);
            json.addProperty("card_key", keys.get(Integer.parseInt(keyId.substring(keyId.lastIndexOf('-') + 1)) - 1).getAsString());
            json.addProperty("key_status", "1");
        }
        return json;
    }

    /**
     * A known user, and the hash the app makes of its uuid.
     */
    private boolean signed(Req req) {
        String uuid = req.text("uuid");
        return mStore.users.containsKey(uuid) && md5(uuid + "YOUR_TOKEN_SALT").equals(req.text("hash"));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
