/*
 * Holds the SQLite table and column names that CouponDBHelper uses to build the coupon table and
 * to read and write its rows. The fields are public static and not final, so any code can reassign
 * them, and changing a value after the table exists makes queries name a column the table does not
 * have.
 */
package net.telretec.database;

public class DB_Card {

    public static String TABLE_MY_COUPON = "mycoupon";  // tableName

    public static String CL_KEY_ID = "cardkeyid";
    public static String CL_CARD_KEY = "cardkey";
    public static String CL_CARD_ID = "cardid";
    public static String CL_CARD_STATUS = "cardstatus";
    public static String CL_CARD_NAME = "cardname";
    public static String CL_CARD_PRODUCT = "cardproduct";
    public static String CL_CARD_COST = "cardcost";
    public static String CL_CARD_ICON = "cardicon"; // icon
    public static String CL_CARD_IMAGE = "cardimage"; //image

    /**
     * Columns for a card key's status and key counts, all stored as text by CouponDBHelper.
     */
    public static String CL_KEY_STATUS = "cardkeystatus";
    public static String CL_CARD_KEY_NUM = "cardkeynum";
    public static String CL_CARD_KEY_USED = "cardkeyused";

    public static String CL_CARD_DETAIL = "carddetail";     //detail
    public static String CL_CARD_USE_PER_USER = "carduserperuser";
    public static String CL_CARD_USE_PER_CARD = "carduserpercard";
    public static String CL_CARD_HOW_TO_USE = "carduseintro";  //howtouse
    public static String CL_CARD_REDEEM = "cardredeemlink";    //redeem_link
    public static String CL_CARD_VALUE = "cardvalue"; //value
    public static String CL_CARD_EXPIRE = "cardexpire"; //expire
    public static String CL_CREATE_DATE = "cardstatus";
    public static String CL_CARD_APP_ID = "cardappid";

}
