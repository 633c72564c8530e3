package net.telretec.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.telretec.model.BaseItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only access to the search index: the catalogue database that the app downloads as a zip and unzips into its
 * databases folder. The database's user_version is the timestamp of the index.
 * Tables read: apps(appid, name, package_name, version, icon), books(bid, name, author, cover).
 */
public class LocalAppDBHelper {

    public static final String DB_NAME = "local_app.db";

    /**
     * Caps each name search at 20 rows. With no ORDER BY, which 20 come back is up to SQLite.
     */
    private static final int SEARCH_LIMIT = 20;

    private final File mDbFile;
    /**
     * Null until the first successful open, and again after close().
     */
    private SQLiteDatabase mDatabase;

    public LocalAppDBHelper(Context context) {
        mDbFile = context.getDatabasePath(DB_NAME);
    }

    /**
     * The index may be unzipped after this helper was made, so it is opened on first use.
     */
    private SQLiteDatabase open() {
        // While the file is missing this stays null, and every call tries again.
        if (mDatabase == null && mDbFile.exists()) {
            mDatabase = SQLiteDatabase.openDatabase(mDbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        return mDatabase;
    }

    /**
     * The timestamp of the index, 0 when there is none yet.
     */
    public int getDbVersionCode() {
        SQLiteDatabase db = open();
        return db == null ? 0 : db.getVersion();
    }

    public List<BaseItem> searchByKeyForName(String key) {
        List<BaseItem> items = new ArrayList<>();
        SQLiteDatabase db = open();
        if (db == null) {
            return items;
        }
        // The key is bound, so quotes in it cannot change the query, but % and _ in it still act
        // as wildcards. An empty key matches every name, up to the limit, and a null key searches
        // for the text "null".
        try (Cursor cursor = db.rawQuery("SELECT appid, name, package_name, version, icon FROM apps WHERE name LIKE ? LIMIT ?",
                new String[]{"%" + key + "%", String.valueOf(SEARCH_LIMIT)})) {
            while (cursor.moveToNext()) {
                items.add(appItem(cursor));
            }
        }
        return items;
    }

    public List<BaseItem> searchBookByKey(String key) {
        List<BaseItem> items = new ArrayList<>();
        SQLiteDatabase db = open();
        if (db == null) {
            return items;
        }
        // The same key is matched against both name and author.
        try (Cursor cursor = db.rawQuery("SELECT bid, name, author, cover FROM books WHERE name LIKE ? OR author LIKE ? LIMIT ?",
                new String[]{"%" + key + "%", "%" + key + "%", String.valueOf(SEARCH_LIMIT)})) {
            while (cursor.moveToNext()) {
                BaseItem item = new BaseItem();
                item.setFileId(cursor.getString(0));
                item.setName(cursor.getString(1));
                item.setAuthor(cursor.getString(2));
                item.setIconUrl(cursor.getString(3));
                // "book" here and "apk" in appItem tell the two kinds of result apart.
                item.setFileType("book");
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The index's entry for an installed package when the index has a newer version of it, else null.
     */
    public BaseItem searchByKeyForUpdate(String packageName, String installedVersion) {
        SQLiteDatabase db = open();
        if (db == null) {
            return null;
        }
        // Only the first row for the package is used.
        try (Cursor cursor = db.rawQuery("SELECT appid, name, package_name, version, icon FROM apps WHERE package_name = ?",
                new String[]{packageName})) {
            if (cursor.moveToFirst()) {
                BaseItem item = appItem(cursor);
                // An equal or older index version gives null. A null installedVersion makes any
                // indexed version count as newer.
                if (compareVersions(item.getServerVersion(), installedVersion) > 0) {
                    return item;
                }
            }
        }
        return null;
    }

    public void close() {
        if (mDatabase != null) {
            // After close, the next call opens the file again.
            mDatabase.close();
            mDatabase = null;
        }
    }

    private static BaseItem appItem(Cursor cursor) {
        BaseItem item = new BaseItem();
        item.setFileId(cursor.getString(0));
        item.setName(cursor.getString(1));
        item.setSeller(cursor.getString(2));
        item.setVersion(cursor.getString(3));
        // The single version column fills both version and serverVersion.
        item.setServerVersion(cursor.getString(3));
        item.setIconUrl(cursor.getString(4));
        item.setFileType("apk");
        return item;
    }

    /**
     * Compares dotted version names part by part, numerically where both parts are numbers: "1.10" is newer than "1.9".
     */
    static int compareVersions(String a, String b) {
        if (a == null || b == null) {
            // null sorts below any string, and two nulls are equal.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Missing parts count as "0", so "1.2" equals "1.2.0".
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                // "1.10" vs "1.9" compares 10 with 9, so "1.10" is newer. Parts too large for a
                // long fall through to the string compare.
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                // Parts that are not both numbers compare as text, so "2-beta" sorts above "10".
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
