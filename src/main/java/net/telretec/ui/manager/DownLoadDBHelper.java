/*
 * Keeps download records as DownloadApk rows in the table behind the inherited DbHelper, and
 * selects, updates or deletes them by packageId, status and fileType. Lookups pass a where clause
 * and its string arguments to findByCondition, which this class overrides to read only the json
 * and status columns. Each row is rebuilt from its stored JSON, and its status field is then
 * overwritten from the status column. The column is therefore what decides an item's status. The
 * overridden query and the delete both close the database in a finally block.
 */
package net.telretec.ui.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.i.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import net.telretec.model.DownloadApk;
import net.telretec.system.DbHelper;

public class DownLoadDBHelper extends DbHelper<DownloadApk>{

    public DownLoadDBHelper(Class<DownloadApk> clazz) {
        super(clazz);
    }

    /**
     * Returns the first row whose packageId matches, or null when nothing matches. With duplicate
     * rows, any after the first in query order are ignored.
     */
    public DownloadApk findByPacketID(String packetID){
        List<DownloadApk> list =  findByCondition("packageId = ?",packetID);
        if (list != null && list.size() > 0){
            return list.get(0);
        }

        return null;
    }

    /**
     * The arguments bind to the ? placeholders in order: status below 6, and fileType 0 or 1.
     */
    public List<DownloadApk> getDownloadingApk(){
        return findByCondition("status < ? and (fileType = ? or fileType = ?)",
                "6","0",
                "1");
    }
    /**
     * Uses the same status bound as getDownloadingApk but keeps only fileType 2.
     */
    public List<DownloadApk> getUpdatingApk(){
        return findByCondition("status < ? and fileType = ? ",
                "6","2");
    }
    /**
     * Returns the fileType 1 subset of what getDownloadingApk returns.
     */
    public List<DownloadApk> getDownloadingData(){
        return findByCondition("status < ? and fileType = ? ",
                "6","1");
    }
    public List<DownloadApk> getDownloadSuccess(){
        return findByCondition("status = ? or status = ?",
                "6","7");
    }
    /**
     * The where clause matches on status rather than an id, so one call moves every row at status
     * 3 or 1 to status 2.
     */
    public void updateDownloadStates(){
        ContentValues contentValues = new ContentValues();
        contentValues.put("status",2);

        updateById(contentValues," status = ? or status = ? ",new String[]{"3","1"});
    }

    /**
     * id+"" turns a null id into the text "null", so null matches only a packageId of that text.
     */
    public void updateDownloadState(int stateValue, String id){
        ContentValues contentValues = new ContentValues();
        contentValues.put("status",stateValue);

        updateById(contentValues, " packageId = ?  ",new String[]{id+""});
    }

    /**
     * Removes every row with this packageId and closes the database even if delete throws.
     */
    public void deleteApkByPackageId(String packageID){
        SQLiteDatabase database = databaseManager.getWritableDatabase();
        try{
            String condition = "packageId =?";
            getPrimaryColumn();
            database.delete(getTableName(), condition, new String[]{packageID});
        }finally{
            databaseManager.closeDatabase();

        }
    }
    /**
     * Returns a new list and never null; an empty cursor gives an empty list. Rows with an empty
     * json column are skipped, so the list can be shorter than the cursor count.
     */
    @Override
    public List<DownloadApk> findByCondition(String condition,
                                                String[] args,
                                                String orderBy,
                                                String _limit) {
        List<DownloadApk> record_list = new ArrayList<DownloadApk>();
        SQLiteDatabase database;
        database = databaseManager.getReadableDatabase();
        Cursor cur = database.query(getTableName(), new String[]{"json", "status"}, condition, args, null, null, orderBy, _limit);
        try {
            String[] cache_json = new String[cur.getCount()];
            DownloadApk t = null;
            for (int i = 0, len = cur.getCount(); i < len; i++) {
                // The cursor starts before the first row, so it must be advanced before each read.
                cur.moveToNext();
                String elem = cur.getString(0);
                if (!TextUtils.isEmpty(elem)) {
                    t = JsonUtil.getInstance().fromJson(elem, DownloadApk.class);
                    // The status column replaces whatever status the JSON held.
                    t.status = cur.getInt(1);
                    record_list.add(t);
                }
            }
        } finally {
            cur.close();
            databaseManager.closeDatabase();
        }

        return record_list;
    }
}
