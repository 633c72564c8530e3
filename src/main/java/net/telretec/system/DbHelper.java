/*
 * Provides generic SQLite access for one annotated model class T, stored in the table named after
 * T's simple class name. The constructor caches T's declared fields and their DBColumn
 * annotations. getColumnPair uses that cache to turn an object into ContentValues, and can also
 * add the whole object as JSON in the json column. Objects are read back two ways: findByCondition
 * rebuilds them from the json column through JsonUtil, and findByConditionModel reads the
 * annotated columns and fills fields by reflection in getObject. Database access goes through
 * AtomicManager, with the insert, replace and updateById methods synchronized on this helper; the
 * inner MySQLiteHelper builds the tables from the same annotations when the database is first
 * created.
 */
package net.telretec.system;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.internal.$Gson$Types;
import com.i.core.data.DBColumn;
import com.i.core.data.DBTable;
import com.i.core.utils.JsonToMap;
import com.i.core.utils.JsonUtil;
import com.i.core.utils.LogUtil;
import com.i.core.utils.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.telretec.AppApplication;
import net.telretec.model.DownloadApk;
import net.telretec.ui.search.SearchHistory;

public class DbHelper<T> {

    /**
     * Schema version handed to the SQLiteOpenHelper constructor in MySQLiteHelper; the table SQL
     * in onCreate runs only for a fresh database, not for an existing one at any version.
     */
    public  static int DB_version = 27;

    /**
     * Prefix of the five spare columns, filed_1 to filed_5, that _createTable adds as VARCHAR(50)
     * to every table it builds.
     */
    public  static String FiledPrefix = "filed_";
    /**
     * Column that holds the whole object as serialized by JsonUtil; findByCondition reads only
     * this column, and rows whose json value is empty are not turned into objects there.
     */
    protected  static final String JSON_COLUMN = "json";
    protected  static String DB_name = "ACMarket";



    public String getDBName(){
        return DB_name;
    }

    private Class<T> clazz;
    /**
     * Maps each field name to its DBColumn annotation, or to null for an unannotated field;
     * getColumnPair skips the null entries and getObject looks up query column names here.
     */
    private HashMap<String,DBColumn> columnHashMap;
    /**
     * Declared fields of T, read once in initReflectCache and reused by getColumnPair.
     */
    private Field[] fields;
    /**
     * Builds a new MySQLiteHelper on the application context for each helper and passes it to
     * AtomicManager.getInstance. The reflection cache has to be filled before any getColumnPair or
     * getObject call, which is why it is built here.
     */
    public DbHelper(Class<T> clazz) {
        this.clazz = clazz;
        databaseManager = AtomicManager.getInstance(new MySQLiteHelper(AppApplication.getContext()));
        columnHashMap = new HashMap<>();
        initReflectCache();
    }

    private void initReflectCache() {
        if (fields == null) {
            fields = clazz.getDeclaredFields();
        }
        for (Field field : fields) {
            DBColumn dbColumn = field.getAnnotation(DBColumn.class);
            columnHashMap.put(field.getName(), dbColumn);
        }
    }
    /**
     * Uses the same name that _createTable gives a table when no custom name is passed, so a
     * helper for DownloadApk or SearchHistory reaches the table built in onCreate.
     */
    public String getTableName(){
        return clazz.getSimpleName();
    }

    public SQLiteDatabase getWritableDatabase(){
        SQLiteDatabase db = databaseManager.getWritableDatabase();
       return db;
    }
    public void closeWritableDatabase(){
     databaseManager.closeDatabase();
    }
    /**
     * Works on a database the caller got from getWritableDatabase and must release with
     * closeWritableDatabase; it takes no lock and closes nothing. Returns the number of updated
     * rows.
     */
    public long excuteUpdate(SQLiteDatabase db, ContentValues cv, String whereClause, String[] whereArgs) {
       return db.update(getTableName(), cv, whereClause, whereArgs);
    }
    /**
     * Plain SQL update with the caller's where clause and bound arguments; returns the number of
     * rows changed, 0 when nothing matches. The lock covers this helper instance only.
     */
    public long updateById(ContentValues cv, String whereClause, String[] whereArgs) {
        synchronized (this) {
            SQLiteDatabase db = databaseManager.getWritableDatabase();
            try {
                return db.update(getTableName(), cv, whereClause, whereArgs);
            }  finally {
                databaseManager.closeDatabase();
            }
        }
    }

    /**
     * Writes with replace rather than update: SQLite deletes any row that conflicts on the primary
     * key or a unique column and then inserts the new one, so a missing row is created instead of
     * skipped. Returns the new row id, or -1 on failure.
     */
    public long updateById(T t){
        synchronized (this) {
            ContentValues cv = getColumnPair(t);
            SQLiteDatabase db = databaseManager.getWritableDatabase();
            try {
                long result = db.replace(getTableName(), null, cv);
                return result;
            } finally {
                databaseManager.closeDatabase();
            }
        }
    }


    /**
     * Writes the whole list in one transaction. Only setTransactionSuccessful marks it for commit,
     * so if getColumnPair throws for any element, endTransaction rolls back every row of the list.
     * A null or empty list returns before the database is opened.
     */
    public void replace(List<T> list){
        if(list == null || list.size() == 0 )
            return;

        synchronized (this) {
            SQLiteDatabase db = databaseManager.getWritableDatabase();
            try {
                long start = new Date().getTime();
                db.beginTransaction();
                for (T t : list) {
                    ContentValues cv = getColumnPair(t);
                    long result = db.replace(getTableName(), null, cv);
                }
                db.setTransactionSuccessful();
                long end = new Date().getTime();
            } finally {
                db.endTransaction();
                databaseManager.closeDatabase();
            }
        }
    }

    /**
     * Uses the same transaction pattern as replace(List), but with insert: a row whose primary key
     * already exists makes insert return -1, that row is left out, and the loop goes on with the
     * next element.
     */
    public void inserts(List<T> list){
        if(list == null || list.size() == 0 )
            return;

        synchronized (this) {
            SQLiteDatabase db = databaseManager.getWritableDatabase();
            try {
                long start = new Date().getTime();
                db.beginTransaction();
                for (T t : list) {
                    ContentValues cv = getColumnPair(t);
                    long result = db.insert(getTableName(), null, cv);
                }
                db.setTransactionSuccessful();
                long end = new Date().getTime();
            } finally {
                db.endTransaction();
                databaseManager.closeDatabase();
            }
        }
    }
    /**
     * The row id or the -1 that insert returns is not passed back to the caller.
     */
    public void insert(T t) {
        synchronized (this) {
            ContentValues cv = getColumnPair(t);
            SQLiteDatabase db = databaseManager.getWritableDatabase();
            try {
                long result = db.insert(getTableName(), null, cv);
            } finally {
                databaseManager.closeDatabase();
            }
        }
    }

    public void replace(T t) {
        synchronized (this) {
            ContentValues cv = getColumnPair(t);
            SQLiteDatabase db = databaseManager.getWritableDatabase();
            try {
                long result = db.replace(getTableName(), null, cv);
            } finally {
                databaseManager.closeDatabase();
            }
        }
    }
    /**
     * Selects count(*) under the given filter (a null filter counts every row) and reads the
     * single result column; a missing database or an empty cursor gives 0.
     */
    public int count(String whereCalue,String[]selectionArgs) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        if (db == null) {
            databaseManager.closeDatabase();
            return 0;
        }
        try {
            Cursor cur = db.query(getTableName(), new String[]{"count(*) c"}, whereCalue, selectionArgs, null, null, "", "");
            int count = 0;
            if (cur.moveToFirst())
                count = cur.getInt(0);
            return count;
        } finally {
            databaseManager.closeDatabase();
        }
    }

    /**
     * Deletes the rows that match the filter, with its ? placeholders bound from targetFilter; a
     * null filter deletes every row. Returns the number deleted.
     */
    public int deleteByFilter(String filter, String[]targetFilter) {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        try {
            int result = db.delete(getTableName(), filter, targetFilter);
            return result;
        } finally {
            databaseManager.closeDatabase();
        }
    }

    /**
     * Binds the id as a string against the primary column from getPrimaryColumn, which throws when
     * T has no primary DBColumn.
     */
    public int deleteById(String id){

        SQLiteDatabase db = databaseManager.getWritableDatabase();
        try {
            String clounmName = getPrimaryColumn();
            int result = db.delete(getTableName(), clounmName + "=?", new String[]{id});
            return result;
        } finally {
            databaseManager.closeDatabase();
        }
    }

    /**
     * groupId is a column name written straight into the where clause; only value is bound as an
     * argument.
     */
    public int deleteByGroupId(String groupId,String value){

        SQLiteDatabase db = databaseManager.getWritableDatabase();
        try {
            int result = db.delete(getTableName(), groupId + "=?", new String[]{value});
            return result;
        } finally {
            databaseManager.closeDatabase();
        }
    }

    public int deleteAll() {
        SQLiteDatabase db = databaseManager.getWritableDatabase();
        try {
            int result = db.delete(getTableName(), null, null);
            return result;
        } finally {
            databaseManager.closeDatabase();
        }

    }

    /**
     * Reads through the column mapping in findByConditionModel and returns the first match, or
     * null when there is none.
     */
    public T findByModelId(String id) {
        String primaryColumn = getPrimaryColumn();
        List<T> queryResult = findByModelCondition(primaryColumn + "=?", id);
        if (queryResult != null && queryResult.size() != 0) {
            return queryResult.get(0);
        }
        return null;
    }

    /**
     * Does the same lookup as findByModelId, but rebuilds the object from the stored json column.
     */
    public T findById(String id) {
        String primaryColumn = getPrimaryColumn();
        List<T> queryResult = findByCondition(primaryColumn + "=?", id);
        if (queryResult != null && queryResult.size() != 0) {
            return queryResult.get(0);
        }
        return null;
    }

    protected AtomicManager databaseManager;

    /**
     * Turns each annotated field into one ContentValues entry. The key is the field name when the
     * annotation name is "auto" and the annotation name otherwise; the value is converted
     * according to the column type.
     */
    protected ContentValues getColumnPair(T t) {
        ContentValues cv = new ContentValues();
        if (fields == null) {
            fields = clazz.getDeclaredFields();
        }

        for (Field field : fields) {
            DBColumn dbColumn = (DBColumn) columnHashMap.get(field.getName()) ;
            if (dbColumn == null)
                continue;
            final String key;
            if ("auto".equals(dbColumn.name())) {
                key = field.getName();
            } else {
                key = dbColumn.name();
            }

            try {
                field.setAccessible(true);
                Object value = field.get(t);
                // Every Date value is stored as epoch milliseconds, whatever its column type; for
                // example, a Date 1000 ms after the epoch is stored as 1000.
                if ( value instanceof Date) {
                    cv.put(key, ((Date) value).getTime());
                } else if (dbColumn.type() == DBColumn.Type.TEXT) {
                    // Text-like types store String.valueOf, so a number 5 becomes "5" and a null
                    // field becomes the text null.
                    cv.put(key, String.valueOf(value));
                }else if (dbColumn.type() == DBColumn.Type.VARCHAR_50) {
                    cv.put(key, String.valueOf(value));
                }  else if (dbColumn.type() == DBColumn.Type.NUMERIC) {
                    cv.put(key, String.valueOf(value));
                } else if (dbColumn.type() == DBColumn.Type.INTEGER || dbColumn.type() == DBColumn.Type.BOOLEAN) {

                    // Boolean true becomes 1 and false becomes 0. Any other value is parsed from
                    // its text, so "42" gives 42, and a non-numeric value throws
                    // NumberFormatException out of this method.
                    if (value instanceof Integer) {
                        cv.put(key, (Integer) value);
                    } else if (value instanceof Boolean) {
                        cv.put(key, ((Boolean) value) ? 1 : 0);
                    } else {
                        cv.put(key, Integer.parseInt(String.valueOf(value)));
                    }
                } else if (dbColumn.type() == DBColumn.Type.JSON) {
                    // Sends the value through JsonUtil, converts the JSON to a map, and prints
                    // that map with Gson pretty printing before storing it.
                    String content = new GsonBuilder().setPrettyPrinting().create().toJson(JsonToMap.toMap(JsonUtil.getInstance().toJson(value)));
                    cv.put(key, content);
                } else if (dbColumn.type() == DBColumn.Type.DATE) {
                    // Reached only for non-Date values in a DATE column, because Date values are
                    // caught above; such values are stored as 0.
                    cv.put(key, 0);
                } else {
                    // Any other column type stops the whole conversion with a RuntimeException.
                    throw new RuntimeException("un_support - 在注解中");
                }
            } catch (IllegalAccessException e) {
                // A field that cannot be read is logged and left out, and the remaining fields are
                // still converted.
                e.printStackTrace();
            }
        }

        // Adds the full object as JSON unless T's DBTable annotation turns userJson off.
        if(userJson()){
            String json = JsonUtil.getInstance().toJson(t);
            cv.put(JSON_COLUMN, json);
        }
        return cv;
    }

    /**
     * A class with no DBTable annotation counts as JSON-enabled.
     */
    private boolean userJson() {
        DBTable annotation = clazz.getAnnotation(DBTable.class);
        if(annotation==null){
            return true;
        }else{
            return annotation.userJson();
        }
    }


    /**
     * Returns the column of the first field whose DBColumn has primary set, using the same "auto"
     * naming rule as getColumnPair; throws when no field qualifies.
     */
    protected String getPrimaryColumn() {
        // refresh the cached fields before the lookup
        if(fields != null)
            fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            DBColumn dbColumn = field.getAnnotation(DBColumn.class);
            if(dbColumn == null)
                continue;
            if(dbColumn.primary()){
                return "auto".equals(dbColumn.name()) ? field.getName() : dbColumn.name();
            }
        }
        throw new RuntimeException("没有找到主键，需要model对象添加主键，或者子类实现该方法");
    }

    public List<T> findByCondition(String condition, String... conditionArgs) {
        return findByCondition(condition, conditionArgs, null, null);
    }
    public List<T> findByModelCondition(String condition, String... conditionArgs) {
        return findByConditionModel(condition, conditionArgs, null, null);
    }



    /**
     * Queries only the json column, joins the rows into a JSON array string, and parses that
     * string as an ArrayList of T. For two rows {"a":1} and {"a":2}, the parsed text is
     * [{"a":1},{"a":2}]. orderBy and limit go straight to the query and may be null.
     */
    public List<T> findByCondition(String condition, String[] conditionArgs, String orderBy, String limit) {
        List<T> result = new ArrayList<>();
        StringBuilder jsonString = new StringBuilder();
        jsonString.append("[");
        SQLiteDatabase db = databaseManager.getReadableDatabase();
        Cursor cur = db.query(getTableName(), new String[]{JSON_COLUMN}, condition, conditionArgs, null, null, orderBy, limit);
        try {
        String[] strings = new String[cur.getCount()];
        for (int i = 0, len = cur.getCount(); i < len; i++) {
            String json = null;
            cur.moveToNext();
            json = cur.getString(0);
            // A row with an empty json value is not copied into the array, and its slot stays
            // null.
            if (TextUtils.isEmpty(json))
                continue;
            strings[i] = json;
        }
        jsonString.append(StringUtil.join(strings, ","));
        jsonString.append("]");
        Type typeToke = $Gson$Types.newParameterizedTypeWithOwner(null, ArrayList.class, clazz);
            result = JsonUtil.getInstance().fromJson(jsonString.toString(), typeToke);
        } finally {
            cur.close();
            databaseManager.closeDatabase();
        }
        return result;
    }


    /**
     * Reads the single column named by key from each matching row, as a string and in cursor
     * order.
     */
    public List<String> findIdsByCondition(String key,String condition, String[] conditionArgs, String orderBy, String limit) {
        List<String> result = new ArrayList<>();
        StringBuilder jsonString = new StringBuilder();
        SQLiteDatabase db = databaseManager.getReadableDatabase();
        Cursor cur = db.query(getTableName(), new String[]{key}, condition, conditionArgs, null, null, orderBy, limit);
        try {
            String[] ids = new String[cur.getCount()];
            for (int i = 0, len = cur.getCount(); i < len; i++) {
                cur.moveToNext();
                String id = cur.getString(0);
                result.add(id);
            }
        } finally {
            cur.close();
            databaseManager.closeDatabase();
        }
        return result;
    }

    /**
     * Builds objects from the annotated columns instead of from the json column. A blank T made by
     * newInstance, which needs an accessible no-argument constructor, supplies the column names
     * through getColumnPair. Any exception is printed and the rows collected so far are returned,
     * so a failure gives a partial or empty list instead of an error.
     */
    public List<T> findByConditionModel(String condition, String[] conditionArgs, String orderBy, String limit) {

        List<T> result = new ArrayList();
        Cursor cur = null;
        try {
            T t =  clazz.newInstance();
            // When JSON storage is on, these keys include json, which is not a field of T, so it
            // is left out of the queried columns.
            Set<String> keys = getColumnPair(t).keySet();
            keys.remove(JSON_COLUMN);
            String[] array = keys.toArray(new String[keys.size()]);
            SQLiteDatabase db = databaseManager.getReadableDatabase();
            // The same array serves as the projection and as the name list for getObject, which
            // keeps the cursor index j aligned with each name.
            cur = db.query(getTableName(), array, condition, conditionArgs, null, null, orderBy, limit);
            for (int i = 0, len = cur.getCount(); i < len; i++) {
                //行数循环
                cur.moveToNext();
                t = getObject(cur,array);
                result.add(t);
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cur != null) {
                cur.close();
            }
            databaseManager.closeDatabase();
        }
        return result;
    }

    /**
     * Fills a new T from the cursor's current row. Each name in array must be a declared field of
     * T, and cursor column j must hold that field's value. INTEGER uses setInt, so the field must
     * be a primitive type that an int widens to; DATE turns stored milliseconds into a Date;
     * BOOLEAN is true only for 1; every other type is set from the column's string, which needs a
     * String field.
     */
    public T getObject(Cursor cur,String[] array) throws IllegalAccessException, InstantiationException, NoSuchFieldException {

        int j = 0;
        T t = clazz.newInstance();
        for(String name : array){
            Field declaredField = clazz.getDeclaredField(name);
            declaredField.setAccessible(true);
            DBColumn dbColumn =  columnHashMap.get(name);
            if (dbColumn.type() == DBColumn.Type.INTEGER) {
                declaredField.setInt(t, cur.getInt(j));
            } else if (dbColumn.type() == DBColumn.Type.DATE) {
                long time = cur.getLong(j);
                Date date = new Date(time);
                declaredField.set(t, date);
            }else if (dbColumn.type() == DBColumn.Type.BOOLEAN) {
                declaredField.setBoolean(t, cur.getInt(j) == 1);
            }else {
                declaredField.set(t, cur.getString(j));

            }
            j++;
        }
        return t;
    }


    /**
     * Inner class, so the table creation below uses the enclosing helper's T for userJson().
     */
    private class MySQLiteHelper extends  SQLiteOpenHelper {

        /**
         * Opens the database named by getDBName at DB_version.
         */
        public MySQLiteHelper(Context context) {
            super(context,getDBName(), null, DB_version);
        }

        /**
         * Runs only when the database file is first created; it builds the DownloadApk and
         * SearchHistory tables under their simple class names.
         */
        @Override
        public final void onCreate(SQLiteDatabase db) {
            _createTable(db, DownloadApk.class,null);
            _createTable(db, SearchHistory.class,null);
            onCreateTableIndex(db);
        }

        public final void onCreateTableIndex(SQLiteDatabase db) {
        }


        /**
         * Creates one index for each field whose DBColumn has makeIndex set, named table name +
         * field name + Index, so a field named key in SearchHistory gives SearchHistorykeyIndex.
         * The indexed column is the field name, not the annotation name.
         */
        private void _createTableIndex(SQLiteDatabase db,Class modeClazz,String tableName){
            if (TextUtils.isEmpty(tableName)) {
                tableName = modeClazz.getSimpleName();
            }
            Field[] fields = modeClazz.getDeclaredFields();
            for (Field field : fields) {
                DBColumn dbColumn = field.getAnnotation(DBColumn.class);
                if(dbColumn==null|| !dbColumn.makeIndex())
                    continue;
                String createIndex = "CREATE  " + " INDEX IF NOT EXISTS " + tableName + field.getName() + "Index on " + tableName + "(" + field.getName() + ");";
                db.execSQL(createIndex);
            }
        }
        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        private void _createTable(SQLiteDatabase db, Class dbClazz) {
            _createTable(db,dbClazz,null);
        }

        /**
         * Each annotated field becomes name, type, PRIMARY KEY and not null, with unused parts
         * left empty, joined by spaces and followed by a comma and newline. The five spare columns
         * come next, and the json column goes last, so it is the only column without a trailing
         * comma.
         */
        private void _createTable(SQLiteDatabase db, Class dbClazz,String customName) {
            StringBuilder columnBuilder = new StringBuilder();
            String tableName = "";
            if (TextUtils.isEmpty(customName)) {
                tableName = dbClazz.getSimpleName();
            }else{
                tableName = customName;
            }
            // A local array, so the outer DbHelper's fields cache keeps T's fields.
            Field[] fields = dbClazz.getDeclaredFields();

            for (Field field : fields) {
                DBColumn dbColumn = field.getAnnotation(DBColumn.class);
                if(dbColumn == null)
                    continue;
                columnBuilder.append(StringUtil.join(new String[]{
                        "auto".equals(dbColumn.name()) ? field.getName() : dbColumn.name(),
                        dbColumn.type().getValue(),
                        dbColumn.primary() ? "PRIMARY KEY" : "",
                        dbColumn.notNull()? "not null" :""
                },  " "));

                columnBuilder.append(",\n");
            }
            for (int i = 1; i <=5; i++) {

                columnBuilder.append(StringUtil.join(new String[]{
                        DbHelper.FiledPrefix+i,
                        "VARCHAR(50)",
                        "",
                        ""
                }, " "));
                columnBuilder.append(",\n");

            }
            // Both branches add the same json text column, so each table built here gets it even
            // when userJson is off.
            if (userJson()) {
                columnBuilder.append(JSON_COLUMN + " text");
            } else {
                columnBuilder.append("json text");
            }

            String haveAutoIdPrefix = "";
            // Uses a plain substring test on the built text; when no field is primary, an
            // autoincrement _id column is put first.
            if(!columnBuilder.toString().contains("PRIMARY KEY")){
                haveAutoIdPrefix = " _id INTEGER primary key autoincrement, ";
            }
            // For a table with no primary field, the result reads create Table if not exists, then
            // the name, then a parenthesised list that starts with _id INTEGER primary key
            // autoincrement, goes through the annotated columns and filed_1 to filed_5, and ends
            // with json text.
            final String table_create_sql = "create Table if not exists  %s (\n%s\n)";
            String sql = String.format(table_create_sql, tableName,haveAutoIdPrefix + columnBuilder);

            LogUtil.d("createDB:"+sql);
            db.execSQL(sql);
        }

        private void appendMoreFiled(SQLiteDatabase db,String tableName) {
            StringBuilder columnBuilder = new StringBuilder();
            for (int i = 1; i <=5; i++) {
                columnBuilder.append(" alter table "+tableName+" add " +
                        ""
                        +DbHelper.FiledPrefix+i
                        +" VARCHAR(50); ");
            }
            db.execSQL(columnBuilder.toString());
        }
    }

}
