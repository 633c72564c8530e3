/*
 * Part of the stand-in for the app's own backend (see StandInServer): the wallet of ACT tokens.
 * Balance and its log, exchange to USD at the data set's rate, the daily sign-in reward over a
 * seven-day streak, the timer reward (claim), the task list and the game tokens.
 */
package net.telretec.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.LocalDate;

import static net.telretec.standin.Store.obj;
import static net.telretec.standin.Store.str;

class Wallet {

    private final Store mStore;

    Wallet(Store store) {
        mStore = store;
    }

    void register(StandInServer server) {
        // userv2 host
        server.route("v2/api/balance", req -> signedIn(req, user -> Reply.ok(obj("act", plain(user.balance)))));
        server.route("v2/api/act2Usd", req -> Reply.ok(obj("rate", str(config(mStore), "act2usd_rate"))));
        server.route("v2/api/act2UsdExchange", req -> signedIn(req, user -> exchange(req, user)));
        server.route("v2/api/balanceLog", req -> signedIn(req, user -> balanceLog(req, user)));
        server.route("v2/api/login7Days", req -> signedIn(req, this::login7Days));
        server.route("v2/api/taskConfig", req -> signedIn(req, this::tasks));
        server.route("v2/api/claim", req -> signedIn(req, user -> claim(user, true)));
        server.route("v2/api/claimTick", req -> signedIn(req, user -> claim(user, false)));
        server.route("v2/api/claimStatus", req -> signedIn(req, user -> claim(user, false)));
        // v3 host: tokens for the games
        server.route("v3/goldparty/token", req -> signedIn(req, user -> gameToken("gp.")));
        server.route("v3/bigo/token", req -> signedIn(req, user -> gameToken("bigo.")));
    }

    private Reply gameToken(String prefix) {
        return Reply.ok(Store.json(prefix + mStore.newToken(16)));
    }

    private static String plain(BigDecimal amount) {
        return amount.stripTrailingZeros().toPlainString();
    }

    interface UserRoute {
        Reply handle(User user) throws Exception;
    }

    private Reply signedIn(Req req, UserRoute route) throws Exception {
        User user = mStore.user(req);
        return user == null ? Reply.unauthorized() : route.handle(user);
    }

    private static JsonObject config(Store store) {
        return store.misc.getAsJsonObject("wallet");
    }

    /**
     * value: ACT to exchange; answers the USD amount.
     */
    private Reply exchange(Req req, User user) {
        BigDecimal value;
        try {
            value = new BigDecimal(req.text("value"));
        } catch (NumberFormatException e) {
            return Reply.fail(400, "Invalid amount");
        }
        if (value.signum() <= 0 || value.compareTo(user.balance) > 0) {
            return Reply.fail(400, "Not enough ACT");
        }
        user.credit(value.negate(), User.REASON_OTHER);
        BigDecimal usd = value.multiply(new BigDecimal(str(config(mStore), "act2usd_rate")));
        return Reply.ok(Store.json(plain(usd)));
    }

    /**
     * start: offset from 0, limit: count; newest first.
     */
    private Reply balanceLog(Req req, User user) {
        return Reply.ok(Store.slice(Store.array(user.balanceLog), req.i("start", 0), req.i("limit", 20)));
    }

    /**
     * The first sign-in of a day: the reward of the streak's day (day 8 starts again at day 1).
     */
    static void signedIn(Store store, User user) {
        if (user.signInDays.add(Store.today())) {
            JsonArray rewards = config(store).getAsJsonArray("signin_rewards");
            int day = (streak(user) - 1) % rewards.size();
            user.credit(rewards.get(day).getAsBigDecimal(), User.REASON_SIGN_IN);
        }
    }

    /**
     * Consecutive sign-in days up to today (or up to yesterday when not yet signed in today).
     */
    private static int streak(User user) {
        LocalDate day = user.signInDays.contains(Store.today()) ? Store.today() : Store.today().minusDays(1);
        int days = 0;
        while (user.signInDays.contains(day)) {
            days++;
            day = day.minusDays(1);
        }
        return days;
    }

    /**
     * days: the day of the streak (1 to 7, 0 for none); details: the reward of each day.
     */
    private Reply login7Days(User user) {
        JsonArray rewards = config(mStore).getAsJsonArray("signin_rewards");
        int streak = streak(user);
        return Reply.ok(obj("days", streak == 0 ? 0 : (streak - 1) % rewards.size() + 1, "details", rewards));
    }

    /**
     * The tasks of the data set; hasDone when the task's reward was earned today.
     */
    private Reply tasks(User user) {
        JsonArray tasks = new JsonArray();
        for (JsonElement element : config(mStore).getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject();
            tasks.add(obj("configId", str(task, "configId"), "name", str(task, "name"), "desc", str(task, "desc"),
                    "amount", str(task, "amount"), "icon", mStore.image(str(task, "icon")),
                    "hasDone", user.earnedToday(task.get("reason").getAsInt()), "reachable", true));
        }
        return Reply.ok(tasks);
    }

    /**
     * ClaimResponse. status 1: the reward can be claimed; 2: countdown seconds left; 0: no more
     * today. With take, a claimable reward is credited (act, else absent) and the next countdown
     * starts.
     */
    private Reply claim(User user, boolean take) {
        JsonObject config = config(mStore);
        long period = config.get("claim_period_seconds").getAsLong();
        if (!Store.today().equals(user.claimDay)) {
            user.claimDay = Store.today();
            user.claimsToday = 0;
        }
        if (user.nextClaimAt == 0) {
            user.nextClaimAt = Store.now() + period;
        }
        String act = null;
        boolean doneToday = user.claimsToday >= config.get("claims_per_day").getAsInt();
        if (take && !doneToday && Store.now() >= user.nextClaimAt) {
            act = str(config, "claim_reward");
            user.credit(new BigDecimal(act), User.REASON_ONLINE_5_MIN);
            user.claimsToday++;
            user.nextClaimAt = Store.now() + period;
            doneToday = user.claimsToday >= config.get("claims_per_day").getAsInt();
        }
        long left = user.nextClaimAt - Store.now();
        int status = doneToday ? 0 : (left <= 0 ? 1 : 2);
        return Reply.ok(obj("act", act, "status", status, "countdown", status == 2 ? left : 0));
    }
}
