/*
 * Part of the stand-in for the app's own backend (see StandInServer): one account, guest or
 * registered, with its profile, password (salted hash), wallet and task state.
 */
package net.telretec.standin;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

class User {

    /*
     * Reasons of balance changes, as the app names them
     * (net.telretec.model.UserBalanceChangeLogResponse): 0 other, 1 seven-day sign-in, 7 five
     * minutes online (the timer reward).
     */
    static final int REASON_OTHER = 0;
    static final int REASON_SIGN_IN = 1;
    static final int REASON_ONLINE_5_MIN = 7;

    private static final SecureRandom SALTS = new SecureRandom();

    final String uuid;
    String udid = "";
    String device = "";
    /**
     * 0 guest, 1 registered (e-mail and password).
     */
    int regType;
    String email = "";
    private String mPasswordSalt = "";
    private String mPasswordHash = "";
    boolean emailChecked;
    String userName = "";
    int sex;
    String country = "";
    String avatar = "";
    int avatarId;
    String birthday = "";
    final long created = Store.now();

    BigDecimal balance = BigDecimal.ZERO;
    final List<JsonObject> balanceLog = new ArrayList<>();
    final TreeSet<LocalDate> signInDays = new TreeSet<>();
    long nextClaimAt;
    LocalDate claimDay;
    int claimsToday;

    User(String uuid) {
        this.uuid = uuid;
    }

    static User registered(JsonObject data) {
        User user = new User(Store.str(data, "uuid"));
        user.regType = 1;
        user.email = Store.str(data, "email");
        user.setPassword(Store.str(data, "password"));
        user.userName = Store.str(data, "user_name");
        user.sex = data.get("sex").getAsInt();
        user.country = Store.str(data, "country");
        user.avatarId = data.get("avatar_id").getAsInt();
        user.birthday = Store.str(data, "birthday");
        user.emailChecked = data.get("email_checked").getAsBoolean();
        user.balance = new BigDecimal(Store.str(data, "balance"));
        return user;
    }

    void setPassword(String password) {
        mPasswordSalt = Long.toHexString(SALTS.nextLong());
        mPasswordHash = hash(mPasswordSalt + password);
    }

    boolean checkPassword(String password) {
        return !mPasswordHash.isEmpty() && mPasswordHash.equals(hash(mPasswordSalt + password));
    }

    /**
     * Whole years since the birthday, 0 when none is set.
     */
    int age() {
        try {
            return Period.between(LocalDate.parse(birthday), Store.today()).getYears();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Adds (or, negative, takes) an amount and writes it to the balance log.
     */
    void credit(BigDecimal amount, int reason) {
        balance = balance.add(amount);
        balanceLog.add(0, Store.obj("amount", amount.toPlainString(), "reason", reason, "time", Store.now()));
    }

    boolean earnedToday(int reason) {
        long dayStart = Store.today().atStartOfDay(ZoneOffset.UTC).toEpochSecond();
        for (JsonObject entry : balanceLog) {
            if (entry.get("reason").getAsInt() == reason && entry.get("time").getAsLong() >= dayStart) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name shown on what the user writes.
     */
    String displayName() {
        return userName.isEmpty() ? "User " + uuid.substring(uuid.length() - 4) : userName;
    }

    /**
     * UserResult.UserData, without the password.
     */
    JsonObject userData() {
        return Store.obj("uuid", uuid, "udid", udid, "reg_type", regType,
                "profile_complete", userName.isEmpty() ? 0 : 1, "email", email, "user_name", userName,
                "name", userName, "sex", sex, "age", age(), "country", country, "avatar", avatar,
                "avatar_id", avatarId, "timestamp", created, "debug", false);
    }

    /**
     * UserResult.Nc: is_set when an e-mail is bound, is_check when it was verified.
     */
    JsonObject nc() {
        return Store.obj("email", email, "is_set", email.isEmpty() ? 0 : 1, "is_check", emailChecked ? 1 : 0);
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
