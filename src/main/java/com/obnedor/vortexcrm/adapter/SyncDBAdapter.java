/*
 * Fills the local tables the app syncs with: the key/value and field masters, the status and
 * reason lists, response categories, the queue of jobs waiting to be sent, spares used, travel
 * claims, attachments and start entries. Its own DatabaseHelper is opened with open(), used
 * through the insert and delete methods, and released with close(). Most inserts go through one
 * helper that lines values up with a comma-separated column list, while the job queue builds its
 * own row.
 */
package com.obnedor.vortexcrm.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnedor.vortexcrm.helper.DatabaseHelper;

// Writes the master lists, the offline job queue and the attachment rows on its own connection
public class SyncDBAdapter {
    // ChkUpdatesServiceNew raises SYNC_COUNT before each send; a job is dropped once its third
    // send is queued without an earlier one having been answered
    private static final int MAX_SYNC_COUNT = 2;

    private DatabaseHelper dbHelper;
    /**
     * Set by open(). Every method here dereferences it, so calling any of them before open()
     * throws.
     */
    private SQLiteDatabase db;

    public SyncDBAdapter(Context context) {
        dbHelper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
    }

    public SyncDBAdapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closes the database the helper opened; open() must run again before any further use.
        dbHelper.close();
    }

    // Values go into the columns in the order given; Integer values stay numbers
    private long insert(String table, String columns, Object... values) {
        // Value i goes to column i, so the list and the arguments must agree in count and order.
        // Fewer values throw ArrayIndexOutOfBoundsException.
        String[] cols = columns.split(",");
        ContentValues cv = new ContentValues();
        for (int i = 0; i < cols.length; i++) {
            // Any other value is cast to String, so a null stays null in the row, while a type
            // other than Integer or String throws ClassCastException. For example, the int qty of
            // insertSaveSpareUsed is autoboxed to Integer and stored as a number.
            if (values[i] instanceof Integer)
                cv.put(cols[i], (Integer) values[i]);
            else
                cv.put(cols[i], (String) values[i]);
        }
        // Returns the new row id, or -1 when SQLite refuses the row.
        return db.insert(table, null, cv);
    }

    public long insertRecords(String key, String subval, String def) {
        return insert(DatabaseHelper.DATABASE_TABLE_SYNC, "KEYS,SUBVALS,DEFS", key, subval, def);
    }

    public long insertFields(String fieldId, String value, String def) {
        return insert(DatabaseHelper.DATABASE_TABLE_FIELD, "FIELDID,FIELDVALUES,FIELDDEF", fieldId, value, def);
    }

    public long insertSubStatus(String subStatus) {
        return insert(DatabaseHelper.TBL_SUB_STATUS, "SUBSTATUS", subStatus);
    }

    public long insertIdleReason(String reason) {
        return insert(DatabaseHelper.TBL_IDLE_REASON, "IDLE_REASON", reason);
    }

    public long insertCallRejectedReason(String reason) {
        return insert(DatabaseHelper.TBL_CALLREJECTED_REASON, "CALL_REASON", reason);
    }

    public long insertFollowup(String subStatus) {
        return insert(DatabaseHelper.TBL_FOLLOWUP_STATUS, "F_SUBSTATUS", subStatus);
    }

    public long insertResponseCategory(String callType, String subCallType, String responseCategory) {
        return insert(DatabaseHelper.TABLE_RESPONSE_CATEGORY, "CALL_TYPE,SUBCALL_TYPE,RESPONSE_CATEGORY",
                callType, subCallType, responseCategory);
    }

    public long insertSaveJobs(String uname, String guid, String tblName, int syncCount,
            String col1, String col2, String col3, String col4, String col5, String col6, String col7,
            String col8, String col9, String col10, String col11, String col12, String col13, String col14,
            String col15, String col16, String col17, String col18, String col19, String col20, String col21,
            String col22, String col23, String col24, String col25, String col26, String col27, String col28,
            String col29, String col30, String col31, String col32, String col33, String col34, String col35) {
        // The 35 loose values become COL1 to COL35 in order; for example, col12 is stored in
        // COL12.
        String[] cols = {col1, col2, col3, col4, col5, col6, col7, col8, col9, col10, col11, col12, col13,
                col14, col15, col16, col17, col18, col19, col20, col21, col22, col23, col24, col25, col26,
                col27, col28, col29, col30, col31, col32, col33, col34, col35};
        ContentValues cv = new ContentValues();
        cv.put("USERNAME", uname);
        cv.put("GUID", guid);
        cv.put("TBL_NAME", tblName);
        // The caller supplies the starting count, and deleteSaveJobs drops the row once it exceeds
        // 2.
        cv.put("SYNC_COUNT", syncCount);
        for (int i = 0; i < cols.length; i++)
            cv.put("COL" + (i + 1), cols[i]);
        return db.insert(DatabaseHelper.TBL_SAVE_JOBS, null, cv);
    }

    // Drops only the jobs sent too often without an answer, not the whole queue
    public void deleteSaveJobs() {
        // With MAX_SYNC_COUNT at 2, a job whose SYNC_COUNT is 3 is removed while one at 2 stays in
        // the queue.
        db.execSQL("DELETE FROM " + DatabaseHelper.TBL_SAVE_JOBS + " WHERE SYNC_COUNT > ?",
                new Object[]{MAX_SYNC_COUNT});
    }

    public long insertSaveSpareUsed(String ticketNo, String moduleCode, String module, String descs,
            String serialNo, int qty) {
        return insert(DatabaseHelper.TBL_SAVE_SPAREUSED, "TICKET_NO,MODULE_CODE,MODULE,DESCS,SERIAL_NO,QTY",
                ticketNo, moduleCode, module, descs, serialNo, qty);
    }

    public long insertClaimModuleUsed(String ticketNo, String expenseType, String travelType, String from,
            String to, String kms, String amount, String comments, String runningNo, String rowValue) {
        // Ten columns in all; the from and to arguments go into TRAVEL_FROM and TRAVEL_TO.
        return insert(DatabaseHelper.TBL_SAVE_TRAVELCLAIM, "TICKET_NO,EXPENSE_TYPE,TRAVEL_TYPE,TRAVEL_FROM,"
                + "TRAVEL_TO,TRAVEL_KMS,EXPENSE_AMOUNT,EXPENSE_COMMENTS,RUNNINGNO,ROWVALUE",
                ticketNo, expenseType, travelType, from, to, kms, amount, comments, runningNo, rowValue);
    }

    public void deletetravelclaimused(String ticketNo) {
        // Removes every travel-claim row with this ticket number at once; nothing is deleted when
        // none match.
        db.delete(DatabaseHelper.TBL_SAVE_TRAVELCLAIM, "TICKET_NO=?", new String[]{ticketNo});
    }

    public long insertFileAttachments(String ticketNo, String imagePath, String imageName, String comments,
            String isCameraImage, String atmId, String isImageUploaded, String source, int syncCount,
            String claimNo, String claimDetNo, String imgCode, String flag, String attachmentType) {
        // Fourteen columns. syncCount is the only int and is stored as a number; the rest are
        // stored as text.
        return insert(DatabaseHelper.TABLE_FILE_ATTACH, "TICKET_NO,IMAGE_PATH,IMAGE_NAME,COMMENTS,IS_CAMERA_IMAGE,"
                + "ATM_ID,IS_IMAGE_UPLOADED,SOURCE,SYNC_COUNT,CLAIM_NO,CLAIM_DETNO,IMGCODE,FLAG,ATTACHMENT_TYPE",
                ticketNo, imagePath, imageName, comments, isCameraImage, atmId, isImageUploaded, source,
                syncCount, claimNo, claimDetNo, imgCode, flag, attachmentType);
    }

    public long insertTempFileAttachments(String ticketNo, String imagePath, String imageName, String comments,
            String isCameraImage, String atmId, String isImageUploaded, String source, int syncCount,
            String claimNo, String claimDetNo, String imgCode) {
        // Same columns as insertFileAttachments minus FLAG and ATTACHMENT_TYPE, written to the
        // temporary attachment table instead.
        return insert(DatabaseHelper.TABLE_TEMP_FILE_ATTACH, "TICKET_NO,IMAGE_PATH,IMAGE_NAME,COMMENTS,"
                + "IS_CAMERA_IMAGE,ATM_ID,IS_IMAGE_UPLOADED,SOURCE,SYNC_COUNT,CLAIM_NO,CLAIM_DETNO,IMGCODE",
                ticketNo, imagePath, imageName, comments, isCameraImage, atmId, isImageUploaded, source,
                syncCount, claimNo, claimDetNo, imgCode);
    }

    public long insertStartList(String guid, String startDate, String startTime, String startDateTime,
            String startLat, String startLong, String startFlag) {
        // Seven columns keyed by GUID, holding the start date, time, combined date-time, position
        // and flag.
        return insert(DatabaseHelper.TBL_START_STATUS, "GUID,STARTDATE,STARTTIME,STARTDATE_TIME,START_LAT,"
                + "START_LONG,START_FLAG", guid, startDate, startTime, startDateTime, startLat, startLong, startFlag);
    }

    public void deletestartqr(String ticketNo) {
        // Deletes every start-QR row stored under the ticket number.
        db.delete(DatabaseHelper.TABLE_START_QR, "TICKET_NO=?", new String[]{ticketNo});
    }
}
