/*
 * Stores the store's local lists in SQLite: in-progress downloads, finished app and book
 * downloads, app and book wish lists, search history and ignored app ids. It maps rows to and from
 * BaseItem. Each data method synchronizes on this helper, reassigns the shared db field through
 * getWritableDatabase or getReadableDatabase, and runs one or two statements. Most of these
 * methods catch any exception and only print its stack trace. The insert methods first select by
 * key and then insert or update, so each call acts as an upsert, and the find methods return an
 * empty BaseItem rather than null. A download row is built in stages: insertDownloading writes the
 * main file, insertDownloadingDataInfo adds the secondary data file, and updateApkProgress and
 * updateDataProgress refresh counters on a row that already exists.
 */
package net.telretec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.telretec.model.BaseItem;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate for a new database file and onUpgrade
 * when the stored version is below version. The synchronized blocks lock this instance only, so
 * two DBHelper objects open on the same file do not serialize their calls against each other.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes the framework run onUpgrade on
     * the next open, and that drops and recreates only tabledownloading.
     */
    private static final int version = 2;
    /**
     * Database file name. Every instance created with the public constructor opens this same file,
     * so all of them see the same rows.
     */
    private static final String name = "marketDb";
    private Context mContext;
    /**
     * Handle last opened by any method. Each method reassigns it before use, so it carries nothing
     * between calls except what closeDb closes. It is public, so outside code can reach the same
     * handle.
     */
    public SQLiteDatabase db;

    /**
     * Uses the application context, so holding this helper does not hold on to the caller's
     * Activity or Service.
     */
    public DBHelper(Context context) {
        super(context.getApplicationContext(), name, null, version);
    }

    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Returns true when appignored holds at least one row for appId. Because of limit 1, duplicate
     * rows from insertIgnored change nothing. If the query throws, the result is false, so a
     * failure reads as not ignored.
     */
    public synchronized boolean checkIfIgnored(String appId) {
        db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from appignored where appid = ? limit 1", new String[]{appId});
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            } else {
                cursor.close();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Deletes finished-download rows by name alone. A null or empty name deletes nothing, but the
     * database is still opened.
     */
    public void cleanDownloaded(@Nullable String name) {
        synchronized (this) {
            db = this.getWritableDatabase();
            if (!TextUtils.isEmpty(name)) {
                try {
                    db.execSQL("DELETE FROM tabledownloaded WHERE name=?", new Object[]{name});
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Closes the cached handle and then the helper's own connection. A later call to any data
     * method opens the database again through getWritableDatabase or getReadableDatabase.
     */
    public void closeDb() {
        synchronized (this) {
            if (db != null) {
                db.close();
            }
            super.close();
        }
    }

    /**
     * Opens the database itself, so it can be called first or after closeDb.
     */
    public void deleteAll() {
        // Clears only tabledownloading; finished downloads, wish lists and history keep their
        // rows. There is no try block here, so an SQL error reaches the caller.
        synchronized (this) {
            db = this.getWritableDatabase();
            db.execSQL("delete from tabledownloading");
        }
    }

    /**
     * Like deleteAll, this opens the database itself before deleting.
     */
    public void deleteAllHistory() {
        // Empties searchhistory. As in deleteAll, a failing statement propagates to the caller
        // instead of being printed.
        synchronized (this) {
            db = this.getWritableDatabase();
            db.execSQL("delete from searchhistory");
        }
    }

    /**
     * Removes every app wish-list row and leaves tablewishlistbook as it is. Exceptions are not
     * caught.
     */
    public void deleteAllWishItems() {
        synchronized (this) {
            db = this.getWritableDatabase();
            db.execSQL("delete from tablewishlist");
        }
    }

    /**
     * Runs two independent deletes, so a row goes if either key matches. First every row with the
     * given itemId is removed, then, when name is non-empty, every row with that name. A failure
     * in the first delete is printed, and the second delete still runs.
     */
    public void deleteBookDownloaded(String appIdString, @Nullable String name) {
        synchronized (this) {
            db = this.getWritableDatabase();
            try {
                db.execSQL("DELETE FROM tablebookdownloaded WHERE itemId=?", new Object[]{appIdString});
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(name)) {
                try {
                    db.execSQL("DELETE FROM tablebookdownloaded WHERE name=?", new Object[]{name});
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Deletes every book wish-list row with this itemId. An id with no matching row is a no-op.
     */
    public void deleteBookWishlist(String fileId) {
        synchronized (this) {
            db = this.getWritableDatabase();
            try {
                db.execSQL("DELETE FROM tablewishlistbook WHERE itemId=?", new Object[]{fileId});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Deletes every finished-download row for itemId, whatever its name.
     */
    public void deleteDownloaded(String itemId) {
        synchronized (this) {
            db = this.getWritableDatabase();
            try {
                db.execSQL("DELETE FROM tabledownloaded WHERE itemId=?", new Object[]{itemId});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * The delete by name sits inside the catch, so it runs only when the delete by itemId throws.
     * When that first delete succeeds, even if it removes zero rows, rows carrying the given name
     * stay.
     */
    public void deleteDownloaded(String itemId, @Nullable String name) {
        synchronized (this) {
            db = this.getWritableDatabase();
            try {
                db.execSQL("DELETE FROM tabledownloaded WHERE itemId=?", new Object[]{itemId});
            } catch (Exception e) {
                e.printStackTrace();
                if (!TextUtils.isEmpty(name)) {
                    try {
                        db.execSQL("DELETE FROM tabledownloaded WHERE name=?", new Object[]{name});
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                }
            }
        }

    }

    /**
     * Removes the in-progress row for this itemId. After that, updateApkProgress and
     * updateDataProgress change nothing for the id, because they only update and never insert.
     */
    public void deleteDownloading(String itemIdString) {
        synchronized (this) {
            db = this.getWritableDatabase();
            try {
                db.execSQL("DELETE FROM tabledownloading WHERE itemId=?", new Object[]{itemIdString});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same as the one-argument form, except that a non-empty name drives a second delete, and only
     * when the delete by itemId throws.
     */
    public void deleteDownloading(String idApkString, @Nullable String name) {
        synchronized (this) {
            db = this.getWritableDatabase();
            try {
                db.execSQL("DELETE FROM tabledownloading WHERE itemId=?", new Object[]{idApkString});
            } catch (Exception e) {
                e.printStackTrace();
                if (!TextUtils.isEmpty(name)) {
                    try {
                        db.execSQL("DELETE FROM tabledownloading WHERE name=?", new Object[]{name});
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                }
            }
        }

    }

    /**
     * Deletes every appignored row for appId, so duplicates left by repeated insertIgnored calls
     * all go at once.
     */
    public void deleteIgnored(String appId) {
        synchronized (this) {
            db = this.getWritableDatabase();
            try {
                db.execSQL("DELETE FROM appignored WHERE appid=?", new Object[]{appId});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes the history entry whose searchtext equals searchString exactly.
     */
    public void deleteOneHistory(String searchString) {
        synchronized (this) {
            db = this.getWritableDatabase();
            try {
                db.execSQL("DELETE FROM searchhistory WHERE searchtext=?", new Object[]{searchString});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Removes app wish-list rows with this itemId. Book wish-list entries are removed by
     * deleteBookWishlist.
     */
    public void deleteWishlist(String iDwishlist) {
        synchronized (this) {
            db = this.getWritableDatabase();
            try {
                db.execSQL("DELETE FROM tablewishlist WHERE itemId=?", new Object[]{iDwishlist});
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Always returns a new BaseItem. It is filled from the first tabledownloaded row with this
     * itemId, or left without any setter call when no row exists or the query fails, so a miss
     * shows up as an unset field such as the file id, not as null. Only name, file type, id, icon
     * URL and data path are read.
     */
    public BaseItem findDownloadedByAppId(String fileID) {
        synchronized (this) {
            db = this.getReadableDatabase();
            BaseItem appDownloaded = new BaseItem();
            try {
                Cursor cursor = db.rawQuery("select * from tabledownloaded where itemId = ? limit 1", new String[]{fileID});
                // If a column read throws after some setters have run, the catch lets the method
                // return the partly filled item.
                if (cursor.moveToNext()) {
                    appDownloaded.setName(cursor.getString(cursor.getColumnIndex("name")));
                    appDownloaded.setFileType(cursor.getString(cursor.getColumnIndex("filetype")));
                    appDownloaded.setFileId(cursor.getString(cursor.getColumnIndex("itemId")));
                    appDownloaded.setIconUrl(cursor.getString(cursor.getColumnIndex("iconurl")));
                    appDownloaded.setDataPath(cursor.getString(cursor.getColumnIndex("datapath")));
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return appDownloaded;
        }
    }

    /**
     * Same lookup on tablebookdownloaded. Here the developer column goes into setAuthor, whereas
     * getBookDownloadedList puts it into setSeller.
     */
    public BaseItem findDownloadedByBookId(String fileID) {
        synchronized (this) {
            db = this.getReadableDatabase();
            BaseItem appDownloaded = new BaseItem();
            try {
                Cursor cursor = db.rawQuery("select * from tablebookdownloaded where itemId = ? limit 1", new String[]{fileID});
                if (cursor.moveToNext()) {
                    appDownloaded.setName(cursor.getString(cursor.getColumnIndex("name")));
                    appDownloaded.setFileType(cursor.getString(cursor.getColumnIndex("filetype")));
                    appDownloaded.setFileId(cursor.getString(cursor.getColumnIndex("itemId")));
                    appDownloaded.setIconUrl(cursor.getString(cursor.getColumnIndex("iconurl")));
                    appDownloaded.setAuthor(cursor.getString(cursor.getColumnIndex("developer")));
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return appDownloaded;
        }
    }

    /**
     * Reads one download's main and data-file state: download id, URLs, both statuses, version and
     * paths. Progress, byte counts and sizes are not read here; only getDownloadingList reads
     * them.
     */
    public BaseItem findDownloadingByAppId(String fileID) {
        synchronized (this) {
            db = this.getReadableDatabase();
            BaseItem appDownloading = new BaseItem();
            try {
                Cursor cursor = db.rawQuery("select * from tabledownloading where itemId = ? limit 1", new String[]{fileID});
                if (cursor.moveToNext()) {
                    appDownloading.setFileDownloadId(cursor.getInt(cursor.getColumnIndex("downloadid")));
                    appDownloading.setName(cursor.getString(cursor.getColumnIndex("name")));
                    appDownloading.setFileId(cursor.getString(cursor.getColumnIndex("itemId")));
                    appDownloading.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    appDownloading.setSeller(cursor.getString(cursor.getColumnIndex("developer")));
                    appDownloading.setFileType(cursor.getString(cursor.getColumnIndex("filetype")));
                    appDownloading.setIconUrl(cursor.getString(cursor.getColumnIndex("iconurl")));
                    appDownloading.setDataStatus(cursor.getInt(cursor.getColumnIndex("statusdata")));
                    appDownloading.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    appDownloading.setDataUrl(cursor.getString(cursor.getColumnIndex("urldata")));
                    appDownloading.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                    appDownloading.setDataPath(cursor.getString(cursor.getColumnIndex("datapath")));
                    appDownloading.setFileLocalPath(cursor.getString(cursor.getColumnIndex("filelocalpath")));
                    appDownloading.setDataLocalPath(cursor.getString(cursor.getColumnIndex("datalocalpath")));
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return appDownloading;
        }
    }

    /**
     * Same lookup as findWishById, but on the book wish table. An unmatched id gives an empty
     * BaseItem.
     */
    public BaseItem findWishByBookId(String fileID) {
        synchronized (this) {
            db = this.getReadableDatabase();
            BaseItem appWish = new BaseItem();
            try {
                Cursor cursor = db.rawQuery("select * from tablewishlistbook where itemId = ? limit 1", new String[]{fileID});
                if (cursor.moveToNext()) {
                    appWish.setName(cursor.getString(cursor.getColumnIndex("name")));
                    appWish.setFileId(cursor.getString(cursor.getColumnIndex("itemId")));
                    appWish.setSeller(cursor.getString(cursor.getColumnIndex("developer")));
                    appWish.setIconUrl(cursor.getString(cursor.getColumnIndex("iconurl")));
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return appWish;
        }
    }

    /**
     * Fetches one app wish-list entry: name, id, developer as seller, and icon URL, which are the
     * only data columns tablewishlist has.
     */
    public BaseItem findWishById(String idApk) {
        synchronized (this) {
            db = this.getReadableDatabase();
            BaseItem appWish = new BaseItem();
            try {
                Cursor cursor = db.rawQuery("select * from tablewishlist where itemId = ? limit 1", new String[]{idApk});
                if (cursor.moveToNext()) {
                    appWish.setName(cursor.getString(cursor.getColumnIndex("name")));
                    appWish.setFileId(cursor.getString(cursor.getColumnIndex("itemId")));
                    appWish.setSeller(cursor.getString(cursor.getColumnIndex("developer")));
                    appWish.setIconUrl(cursor.getString(cursor.getColumnIndex("iconurl")));
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return appWish;
        }
    }

    /**
     * Lists every finished book download as a BaseItem. An empty table gives an empty list. An
     * error part-way returns the items completed before it, because each item is added only after
     * all its setters have run.
     */
    public List<BaseItem> getBookDownloadedList() {
        synchronized (this) {
            db = this.getWritableDatabase();
            List<BaseItem> listBookApp = new ArrayList<BaseItem>();
            try {
                // The name columns use SQLite's default BINARY collation, so a descending sort by
                // character code puts 'apple' (a is 97) ahead of 'Zebra' (Z is 90).
                Cursor c = db.rawQuery("select * from tablebookdownloaded order by name desc", null);
                c.moveToFirst();
                if (c.moveToFirst()) {
                    do {
                        BaseItem baseDownloaded = new BaseItem();
                        baseDownloaded.setName(c.getString(c.getColumnIndex("name")));
                        baseDownloaded.setFileType(c.getString(c.getColumnIndex("filetype")));
                        baseDownloaded.setSeller(c.getString(c.getColumnIndex("developer")));
                        baseDownloaded.setFileId(c.getString(c.getColumnIndex("itemId")));
                        baseDownloaded.setIconUrl(c.getString(c.getColumnIndex("iconurl")));
                        baseDownloaded.setFileLocalPath(c.getString(c.getColumnIndex("filelocalpath")));
                        listBookApp.add(baseDownloaded);
                    } while (c.moveToNext());
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return listBookApp;
        }
    }

    /**
     * Builds one BaseItem per tabledownloaded row, sorted by name descending. Besides the fields
     * findDownloadedByAppId reads, it also fills seller, url, local file and data paths, and
     * version.
     */
    public List<BaseItem> getDownloadedList() {
        synchronized (this) {
            db = this.getWritableDatabase();
            List<BaseItem> listDownloaded = new ArrayList<BaseItem>();
            try {
                Cursor c = db.rawQuery("select * from tabledownloaded order by name desc", null);
                c.moveToFirst();
                if (c.moveToFirst()) {
                    do {
                        BaseItem baseDownloaded = new BaseItem();
                        baseDownloaded.setName(c.getString(c.getColumnIndex("name")));
                        baseDownloaded.setFileType(c.getString(c.getColumnIndex("filetype")));
                        baseDownloaded.setSeller(c.getString(c.getColumnIndex("developer")));
                        baseDownloaded.setFileId(c.getString(c.getColumnIndex("itemId")));
                        baseDownloaded.setIconUrl(c.getString(c.getColumnIndex("iconurl")));
                        baseDownloaded.setUrl(c.getString(c.getColumnIndex("url")));
                        baseDownloaded.setDataPath(c.getString(c.getColumnIndex("datapath")));
                        baseDownloaded.setFileLocalPath(c.getString(c.getColumnIndex("filelocalpath")));
                        baseDownloaded.setDataLocalPath(c.getString(c.getColumnIndex("datalocalpath")));
                        baseDownloaded.setVersion(c.getString(c.getColumnIndex("version")));
                        listDownloaded.add(baseDownloaded);
                    } while (c.moveToNext());
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return listDownloaded;
        }
    }

    /**
     * Lists in-progress downloads with the highest downloadid first. The column is INTEGER, so the
     * sort is numeric: 12 comes before 9.
     */
    public List<BaseItem> getDownloadingList() {
        synchronized (this) {
            db = this.getReadableDatabase();
            List<BaseItem> listDownloading = new ArrayList<BaseItem>();
            try {
                Cursor cursor = db.rawQuery("select * from tabledownloading order by downloadid desc", null);
                cursor.moveToFirst();
                if (cursor.moveToFirst()) {
                    do {
                        BaseItem baseDownloading = new BaseItem();
                        baseDownloading.setFileDownloadId(cursor.getInt(cursor.getColumnIndex("downloadid")));
                        baseDownloading.setName(cursor.getString(cursor.getColumnIndex("name")));
                        baseDownloading.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                        baseDownloading.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        baseDownloading.setProgress(cursor.getInt(cursor.getColumnIndex("progress")));
                        baseDownloading.setFileId(cursor.getString(cursor.getColumnIndex("itemId")));
                        baseDownloading.setFileType(cursor.getString(cursor.getColumnIndex("filetype")));
                        baseDownloading.setIconUrl(cursor.getString(cursor.getColumnIndex("iconurl")));
                        baseDownloading.setApkSofarByte(cursor.getString(cursor.getColumnIndex("byteapk")));
                        baseDownloading.setSeller(cursor.getString(cursor.getColumnIndex("developer")));
                        baseDownloading.setFileLocalPath(cursor.getString(cursor.getColumnIndex("filelocalpath")));
                        baseDownloading.setApkTotalMb(cursor.getInt(cursor.getColumnIndex("mbapk")));
                        baseDownloading.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                        // Data-file fields are copied only when urldata is non-empty. For an item
                        // without a secondary file these BaseItem fields keep their defaults, even
                        // if columns such as datapath hold values.
                        if (!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("urldata")))) {
                            baseDownloading.setDataSofarByte(cursor.getString(cursor.getColumnIndex("bytedata")));
                            baseDownloading.setDataStatus(cursor.getInt(cursor.getColumnIndex("statusdata")));
                            baseDownloading.setDataDownloadId(cursor.getInt(cursor.getColumnIndex("downloadiddata")));
                            baseDownloading.setDataUrl(cursor.getString(cursor.getColumnIndex("urldata")));
                            baseDownloading.setDataProgress(cursor.getInt(cursor.getColumnIndex("progressdata")));
                            baseDownloading.setDataPath(cursor.getString(cursor.getColumnIndex("datapath")));
                            baseDownloading.setDataLocalPath(cursor.getString(cursor.getColumnIndex("datalocalpath")));
                            baseDownloading.setDataTotalMb(cursor.getInt(cursor.getColumnIndex("mbdata")));
                        }
                        listDownloading.add(baseDownloading);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return listDownloading;
        }
    }

    /**
     * Returns search texts, newest timestamp first. insertSearchHistory rewrites the timestamp of
     * a repeated query, so a search that is run again moves back to the top.
     */
    public List<String> getSearchHistory() {
        synchronized (this) {
            db = this.getReadableDatabase();
            List<String> listHistory = new ArrayList<String>();
            try {
                Cursor c = db.rawQuery("select * from searchhistory order by timestamp desc", null);
                c.moveToFirst();
                if (c.moveToFirst()) {
                    do {
                        listHistory.add(c.getString(c.getColumnIndex("searchtext")));
                    } while (c.moveToNext());
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return listHistory;
        }
    }

    /**
     * Lists app wish-list entries with name, icon URL, developer as seller, and id.
     */
    public List<BaseItem> getWishList() {
        synchronized (this) {
            db = this.getWritableDatabase();
            List<BaseItem> listItem = new ArrayList<BaseItem>();
            try {
                // itemId is a varchar, so the descending sort compares text, not numbers: '9'
                // comes before '10' because '9' is greater than '1'.
                Cursor c = db.rawQuery("select * from tablewishlist order by itemId desc", null);
                c.moveToFirst();
                if (c.moveToFirst()) {
                    do {
                        BaseItem item = new BaseItem();
                        item.setName(c.getString(c.getColumnIndex("name")));
                        item.setIconUrl(c.getString(c.getColumnIndex("iconurl")));
                        item.setSeller(c.getString(c.getColumnIndex("developer")));
                        item.setFileId(c.getString(c.getColumnIndex("itemId")));
                        listItem.add(item);

                    } while (c.moveToNext());
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return listItem;
        }
    }

    /**
     * Book counterpart of getWishList. It reads tablewishlistbook with the same column mapping and
     * the same text ordering by itemId.
     */
    public List<BaseItem> getWishListBook() {
        synchronized (this) {
            db = this.getWritableDatabase();
            List<BaseItem> listItem = new ArrayList<BaseItem>();
            try {
                Cursor c = db.rawQuery("select * from tablewishlistbook order by itemId desc", null);
                c.moveToFirst();
                if (c.moveToFirst()) {
                    do {
                        BaseItem item = new BaseItem();
                        item.setName(c.getString(c.getColumnIndex("name")));
                        item.setIconUrl(c.getString(c.getColumnIndex("iconurl")));
                        item.setSeller(c.getString(c.getColumnIndex("developer")));
                        item.setFileId(c.getString(c.getColumnIndex("itemId")));
                        listItem.add(item);
                    } while (c.moveToNext());
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return listItem;
        }
    }

    /**
     * Upserts a finished book download keyed by itemId: an existing row is updated in place,
     * otherwise a new row is inserted. An empty icon URL is left out of the values, so an update
     * keeps the stored icon while an insert leaves it NULL.
     */
    public void insertBookDownloaded(BaseItem baseDownloaded) {
        synchronized (this) {
            db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("itemId", baseDownloaded.getFileId());
            cv.put("url", baseDownloaded.getUrl());
            cv.put("developer", baseDownloaded.getSeller());
            if (!TextUtils.isEmpty(baseDownloaded.getIconUrl())) {
                cv.put("iconurl", baseDownloaded.getIconUrl());
            }
            cv.put("filetype", baseDownloaded.getFileType());
            cv.put("name", baseDownloaded.getName());
            cv.put("filelocalpath", baseDownloaded.getFileLocalPath());
            try {
                // The select only decides between insert and update; none of its columns are read.
                Cursor c = db.rawQuery("select * from tablebookdownloaded where itemId like ?", new String[]{baseDownloaded.getFileId()});
                if (!c.moveToFirst()) {
                    db.insert("tablebookdownloaded", null, cv);
                    c.close();
                } else {
                    db.update("tablebookdownloaded", cv, "itemId=?", new String[]{baseDownloaded.getFileId()});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Upserts a book wish entry by itemId. Every column is put even when the item's value is null,
     * so an update can set a stored icon or developer to NULL.
     */
    public void insertBookWishList(BaseItem item) {
        synchronized (this) {
            db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("name", item.getName());
            cv.put("itemId", item.getFileId());
            cv.put("iconurl", item.getIconUrl());
            cv.put("developer", item.getSeller());

            try {
                Cursor c = db.rawQuery("select * from tablewishlistbook where itemId like ?", new String[]{item.getFileId()});

                if (!c.moveToFirst()) {
                    db.insert("tablewishlistbook", null, cv);
                } else {
                    db.update("tablewishlistbook", cv, "itemId=?", new String[]{item.getFileId()});
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Upserts a finished app download keyed by itemId. Data path, version, icon and data local
     * path are put only when non-empty, so an update keeps the older values when the new item
     * lacks them. Nothing here writes filetype, so the column keeps whatever is already stored and
     * is NULL on insert.
     */
    public void insertDownloaded(BaseItem baseDownloaded, String isReview) {
        synchronized (this) {
            db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("itemId", baseDownloaded.getFileId());
            cv.put("developer", baseDownloaded.getSeller());
            cv.put("name", baseDownloaded.getName());
            if (!TextUtils.isEmpty(baseDownloaded.getDataPath())) {
                cv.put("datapath", baseDownloaded.getDataPath());
            }
            if (!TextUtils.isEmpty(baseDownloaded.getVersion())) {
                cv.put("version", baseDownloaded.getVersion());
            }
            // url and filelocalpath go in together. An item with an empty local path contributes
            // neither, even when it has a url.
            if (!TextUtils.isEmpty(baseDownloaded.getFileLocalPath())) {
                cv.put("url", baseDownloaded.getUrl());
                cv.put("filelocalpath", baseDownloaded.getFileLocalPath());
            }
            if (!TextUtils.isEmpty(baseDownloaded.getIconUrl())) {
                cv.put("iconurl", baseDownloaded.getIconUrl());
            }
            if (!TextUtils.isEmpty(baseDownloaded.getDataLocalPath())) {
                cv.put("datalocalpath", baseDownloaded.getDataLocalPath());
            }

            try {
                Cursor c = db.rawQuery("select * from tabledownloaded where itemId like ?", new String[]{baseDownloaded.getFileId()});
                if (!c.moveToFirst()) {
                    db.insert("tabledownloaded", null, cv);
                    c.close();
                } else {
                    db.update("tabledownloaded", cv, "itemId=?", new String[]{baseDownloaded.getFileId()});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Upserts the main download row keyed by itemId and always sets status to 3, on insert and on
     * update. Registering an item again therefore overwrites any status that updateApkProgress
     * stored.
     */
    public void insertDownloading(BaseItem baseDownloading) {
        synchronized (this) {
            db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("downloadid", baseDownloading.getFileDownloadId());
            cv.put("name", baseDownloading.getName());
            cv.put("developer", baseDownloading.getSeller());
            cv.put("filetype", baseDownloading.getFileType());
            cv.put("itemId", baseDownloading.getFileId());
            cv.put("byteapk", baseDownloading.getApkSofarByte());
            cv.put("version", baseDownloading.getVersion());
            // A total of -1 is skipped, so mbapk keeps its stored value on update and stays NULL
            // on insert. Zero and every other value are written.
            if (baseDownloading.getApkTotalMb() != -1) {
                cv.put("mbapk", baseDownloading.getApkTotalMb());
            }
            if (!TextUtils.isEmpty(baseDownloading.getFileLocalPath())) {
                cv.put("filelocalpath", baseDownloading.getFileLocalPath());
            }
            if (!TextUtils.isEmpty(baseDownloading.getIconUrl())) {
                cv.put("iconurl", baseDownloading.getIconUrl());
            }
            if (!TextUtils.isEmpty(baseDownloading.getUrl())) {
                cv.put("url", baseDownloading.getUrl());
            }
            cv.put("status", 3);
            try {

                // The existence check and the insert or update that follows run under the same
                // monitor, so two calls through one helper cannot both insert a row for the same
                // itemId.
                Cursor c = db.rawQuery("select * from tabledownloading where itemId like ?", new String[]{baseDownloading.getFileId()});
                if (!c.moveToFirst()) {
                    db.insert("tabledownloading", null, cv);
                } else {
                    db.update("tabledownloading", cv, "itemId=?", new String[]{baseDownloading.getFileId()});
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Adds or refreshes the secondary data-file columns of the download row keyed by itemId, and
     * creates the row if none exists. urldata, downloadiddata and bytedata are always written,
     * even when null. A size of -1 or a status of -100 is skipped, which leaves that column
     * unchanged.
     */
    public void insertDownloadingDataInfo(BaseItem baseDownloading) {
        synchronized (this) {
            db = this.getWritableDatabase();
            try {
                Cursor c = db.rawQuery("select * from tabledownloading where itemId like ?", new String[]{baseDownloading.getFileId()});
                ContentValues cv = new ContentValues();
                cv.put("itemId", baseDownloading.getFileId());
                cv.put("urldata", baseDownloading.getDataUrl());
                cv.put("downloadiddata", baseDownloading.getDataDownloadId());
                cv.put("bytedata", baseDownloading.getDataSofarByte());
                if (baseDownloading.getDataTotalMb() != -1)
                    cv.put("mbdata", baseDownloading.getDataTotalMb());
                if (baseDownloading.getDataStatus() != -100)
                    cv.put("statusdata", baseDownloading.getDataStatus());
                if (baseDownloading.getStatus() != -100)
                    cv.put("status", baseDownloading.getStatus());
                if (!TextUtils.isEmpty(baseDownloading.getDataPath())) {
                    // A path beginning with 'SDcard/' is rebased onto the external storage
                    // directory. With storage at /storage/emulated/0, 'SDcard/games/x' becomes
                    // '/storage/emulated/0/games/x'. replace removes every 'SDcard/' occurrence,
                    // not only the leading one. Any other non-empty path is stored as given.
                    if (!baseDownloading.getDataPath().startsWith("SDcard/")) {
                        cv.put("datapath", baseDownloading.getDataPath());
                    } else {
                        cv.put("datapath", Environment.getExternalStorageDirectory().getPath() + "/" + baseDownloading.getDataPath().replace("SDcard/", ""));
                    }

                }
                // Name, icon URL and version are written only when non-empty, so a data-info call
                // without them keeps the values insertDownloading stored.
                if (!TextUtils.isEmpty(baseDownloading.getName())) {
                    cv.put("name", baseDownloading.getName());
                }
                if (!TextUtils.isEmpty(baseDownloading.getIconUrl())) {
                    cv.put("iconurl", baseDownloading.getIconUrl());
                }
                if (!TextUtils.isEmpty(baseDownloading.getVersion())) {
                    cv.put("version", baseDownloading.getVersion());
                }
                if (!c.moveToFirst()) {
                    db.insert("tabledownloading", null, cv);
                    c.close();
                } else {
                    db.update("tabledownloading", cv, "itemId=?", new String[]{baseDownloading.getFileId()});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * CONFLICT_REPLACE acts only on a constraint conflict, and appid has no unique constraint in
     * onCreate, so each call adds a row. checkIfIgnored stops at the first match and deleteIgnored
     * removes all matches, so repeated rows make no difference to either.
     */
    public void insertIgnored(String appId) {
        synchronized (this) {
            db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("appid", appId);
            try {
                db.insertWithOnConflict("appignored", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Upserts a query keyed by its text and stores timeStamp in an INTEGER column. The caller
     * picks the unit; getSearchHistory relies only on a larger value meaning newer.
     */
    public void insertSearchHistory(String query, int timeStamp) {
        synchronized (this) {
            db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("timestamp", timeStamp);
            cv.put("searchtext", query);
            try {
                Cursor c = db.rawQuery("select * from searchhistory where searchtext like ?", new String[]{query});
                if (!c.moveToFirst()) {
                    db.insert("searchhistory", null, cv);
                } else {
                    db.update("searchhistory", cv, "searchtext=?", new String[]{query});
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * App wish-list upsert with the same shape as insertBookWishList, but on tablewishlist.
     */
    public void insertWishList(BaseItem item) {
        synchronized (this) {
            db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("name", item.getName());
            cv.put("itemId", item.getFileId());
            cv.put("iconurl", item.getIconUrl());
            cv.put("developer", item.getSeller());
            try {
                Cursor c = db.rawQuery("select * from tablewishlist where itemId like ?", new String[]{item.getFileId()});

                if (!c.moveToFirst()) {
                    db.insert("tablewishlist", null, cv);
                } else {
                    db.update("tablewishlist", cv, "itemId=?", new String[]{item.getFileId()});
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Creates each table in its own try block, so a failure on one table is printed and the
     * remaining tables are still created. IF NOT EXISTS lets onUpgrade call this again without
     * touching tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            // SQLite does not enforce varchar lengths, so values longer than the declared 20, 50
            // or 255 characters are stored in full.
            database.execSQL("CREATE TABLE IF NOT EXISTS tabledownloading(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "downloadid INTEGER," +
                    "downloadiddata Integer," +
                    "itemId varchar(50)," +
                    "name varchar(50)," +
                    "version varchar(20)," +
                    "status Integer," +
                    "statusdata Integer," +
                    "url varchar(255)," +
                    "urldata varchar(255)," +
                    "byteapk varchar(20)," +
                    "mbapk Integer," +
                    "bytedata varchar(20)," +
                    "mbdata Integer," +
                    "filelocalpath varchar(255)," +
                    "datalocalpath varchar(255)," +
                    "filetype varchar(20)," +
                    "iconurl varchar(255)," +
                    "developer varchar(50)," +
                    "progressdata Integer," +
                    "datapath varchar(20)," +
                    "progress Integer)");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS tabledownloaded(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "version varchar(20)," +
                    "name varchar(50)," +
                    "itemId varchar(50)," +
                    "url varchar(255)," +
                    "filelocalpath varchar(255)," +
                    "datalocalpath varchar(255)," +
                    "iconurl varchar(255)," +
                    "filetype varchar(20)," +
                    "datapath varchar(20)," +
                    "developer  varchar(50))");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS tablebookdownloaded(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name varchar(50)," +
                    "itemId varchar(50)," +
                    "url varchar(255)," +
                    "filelocalpath varchar(255)," +
                    "iconurl varchar(255)," +
                    "filetype varchar(20)," +
                    "developer  varchar(50))");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS tablewishlist(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name varchar(50)," +
                    "itemId varchar(50)," +
                    "iconurl varchar(255)," +
                    "developer  varchar(50))");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS tablewishlistbook(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "name varchar(50)," +
                    "itemId varchar(50)," +
                    "iconurl varchar(255)," +
                    "developer  varchar(50))");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS searchhistory(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "searchtext varchar(50)," +
                    "timestamp  Integer)");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS appignored(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "appid varchar(50))");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS appmediaplayer(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "bookname varchar(50)," +
                    "currentlength Integer," +
                    "bookcover varchar(255)," +
                    "bookpath varchar(255))");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops only tabledownloading, discarding every in-progress download, then calls onCreate. The
     * other tables keep their rows and their old columns, because CREATE TABLE IF NOT EXISTS skips
     * them. The steps are the same for any oldVersion, and exceptions here are not caught.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        String dropTableInstallation = "DROP TABLE IF EXISTS tabledownloading;";
        database.execSQL(dropTableInstallation);
        onCreate(database);
    }

    /**
     * Updates the main-file progress of an existing download row; nothing is inserted when itemId
     * is absent. Progress and size are written only when above 0, and the byte count only when
     * non-empty, while status is always written. For example, updateApkProgress(id, 0, 2, null, 0)
     * sets status to 2 and nothing else.
     */
    public void updateApkProgress(String itemId, int progress, int status, String byteSofarApk, int totalMbApk) {
        synchronized (this) {
            db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            if (progress > 0) {
                cv.put("progress", progress);
            }
            if (!TextUtils.isEmpty(byteSofarApk)) {
                cv.put("byteapk", byteSofarApk);
            }
            if (totalMbApk > 0) {
                cv.put("mbapk", totalMbApk);
            }
            cv.put("status", status);

            try {
                db.update("tabledownloading", cv, "itemId=?", new String[]{itemId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Counterpart for the secondary data file. It writes progressdata, bytedata, mbdata and
     * statusdata under the same rules, so a progress of 0 never resets a stored value, and
     * statusdata is always overwritten.
     */
    public void updateDataProgress(String itemId, int progress, int status, String byteSofarData, int totalMbData) {
        synchronized (this) {
            db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            if (progress > 0) {
                cv.put("progressdata", progress);
            }
            if (!TextUtils.isEmpty(byteSofarData)) {
                cv.put("bytedata", byteSofarData);
            }
            if (totalMbData > 0) {
                cv.put("mbdata", totalMbData);
            }
            cv.put("statusdata", status);

            try {
                db.update("tabledownloading", cv, "itemId=?", new String[]{itemId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
