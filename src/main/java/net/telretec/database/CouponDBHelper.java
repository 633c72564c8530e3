/*
 * Stores coupon card records in a local SQLite table whose table and column names come from
 * DB_Card. SQLiteOpenHelper calls onCreate to build the table when the database is first created.
 * insert adds one row per card from a CouponDetailModel.DataBean, findCardByCardId reads back only
 * the key id and card key for a card id, and deleteAll empties the table. insert, deleteAll and
 * findCardByCardId catch every Exception, so a caller's only sign of failure is a null from the
 * lookup.
 */
package net.telretec.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import net.telretec.model.CouponDetailModel;

public class CouponDBHelper extends SQLiteOpenHelper {

    private final static String DB_NAME = "couponDatabase";
    /**
     * Schema version handed to SQLiteOpenHelper; onCreate runs only for a new database, so a
     * schema change needs a higher version plus table changes in onUpgrade.
     */
    private final static int version = 1;

    public CouponDBHelper(Context context) {
        // Passing the application context keeps the helper from holding on to an Activity.
        super(context.getApplicationContext(), DB_NAME, null, version);
    }

    public CouponDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Every data column is a varchar, whose declared length SQLite does not enforce; _id
            // is the only key, so several rows may share a card id.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_Card.TABLE_MY_COUPON + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + DB_Card.CL_CARD_KEY + " varchar(255),"
                    + DB_Card.CL_KEY_ID + " varchar(255),"
                    + DB_Card.CL_CARD_ID + " varchar(255),"
                    + DB_Card.CL_KEY_STATUS + " varchar(25),"
                    + DB_Card.CL_CREATE_DATE + " varchar(50),"
                    + DB_Card.CL_CARD_EXPIRE + " varchar(50),"
                    + DB_Card.CL_CARD_DETAIL + " varchar(512),"
                    + DB_Card.CL_CARD_HOW_TO_USE + " varchar(512),"
                    + DB_Card.CL_CARD_NAME + " varchar(255),"
                    + DB_Card.CL_CARD_KEY_NUM + " varchar(25),"
                    + DB_Card.CL_CARD_KEY_USED + " varchar(25),"
                    + DB_Card.CL_CARD_VALUE + " varchar(25),"
                    + DB_Card.CL_CARD_ICON + " varchar(512),"
                    + DB_Card.CL_CARD_IMAGE + " varchar(512),"
                    + DB_Card.CL_CARD_REDEEM + " varchar(512))");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Synchronized together with deleteAll on this helper, so the two writers never run at once;
     * findCardByCardId is not synchronized.
     */
    public synchronized void insert(CouponDetailModel.DataBean bean) {
        try{
            Log.e("coupondb","insert" + bean.getCard_id());
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues value = new ContentValues();
            // The database is already open at this point, but a bean without a card id stores
            // nothing.
            if (TextUtils.isEmpty(bean.getCard_id())) return;

            value.put(DB_Card.CL_KEY_ID, bean.getKey_id());
            value.put(DB_Card.CL_CARD_KEY, bean.getCard_key());
            value.put(DB_Card.CL_CARD_ID, bean.getCard_id());
            value.put(DB_Card.CL_KEY_STATUS, bean.getKey_status());
            value.put(DB_Card.CL_CREATE_DATE, bean.getCreate_date());
            value.put(DB_Card.CL_CARD_EXPIRE, bean.getExpire());
            value.put(DB_Card.CL_CARD_DETAIL, bean.getDetail());
            value.put(DB_Card.CL_CARD_HOW_TO_USE, bean.getHowtouse());
            value.put(DB_Card.CL_CARD_NAME, bean.getName());
            value.put(DB_Card.CL_CARD_KEY_NUM, bean.getKeys_num());
            value.put(DB_Card.CL_CARD_KEY_USED, bean.getKeys_used());
            value.put(DB_Card.CL_CARD_VALUE, bean.getValue());
            value.put(DB_Card.CL_CARD_ICON, bean.getIcon());
            value.put(DB_Card.CL_CARD_IMAGE, bean.getImage());
            value.put(DB_Card.CL_CARD_REDEEM, bean.getRedeem_link());

            // _id is not among the values, so SQLite assigns a new autoincrement id on each
            // insert.
            db.insertWithOnConflict(DB_Card.TABLE_MY_COUPON, null, value, SQLiteDatabase.CONFLICT_REPLACE);
        }catch (Exception ex){

        }


    }

    public synchronized void deleteAll(){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("delete from " + DB_Card.TABLE_MY_COUPON);
            // After this close, the next getWritableDatabase or getReadableDatabase call opens the
            // database again.
            db.close();
        }catch (Exception ex){

        }
    }


    /**
     * Builds a bean with only the key id and card key set, taken from one row whose card id
     * matches; it returns null when no row matches or when any error occurs.
     */
    public CouponDetailModel.DataBean findCardByCardId(String cardId){
        Log.e("coupondb", "card id = " + cardId);
        CouponDetailModel.DataBean b = new CouponDetailModel.DataBean();
        Cursor cursor;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            // The card id is bound as a query argument rather than concatenated into the SQL; with
            // no ORDER BY, which matching row limit 1 keeps is not specified.
            cursor = db.rawQuery("select * from " + DB_Card.TABLE_MY_COUPON + " where " + DB_Card.CL_CARD_ID + " = ? limit 1", new String[]{cardId});
            if (cursor.moveToNext()){
                b.setKey_id(cursor.getString(cursor.getColumnIndex(DB_Card.CL_KEY_ID)));
                b.setCard_key(cursor.getString(cursor.getColumnIndex(DB_Card.CL_CARD_KEY)));
                Log.e("coupondb", "card key loaded");
            }else{
                cursor.close();
                return null;
            }

            cursor.close();
        }catch (Exception ex){
            return null;
        }
        return b;
    }
}
