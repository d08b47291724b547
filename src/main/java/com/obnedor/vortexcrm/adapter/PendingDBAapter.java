/*
 * Writes downloaded call rows into the pending-call table and the claim table through a
 * DatabaseHelper of its own. Callers open() it, insert rows through the two entry methods, then
 * close(). Both methods map their arguments onto a fixed column list by position through the
 * shared insert helper.
 */
package com.obnedor.vortexcrm.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obnedor.vortexcrm.helper.DatabaseHelper;

// Stores the call list (pendingcalls) and the claim list (pendingcallsclaim) on its own connection
public class PendingDBAapter {
    /**
     * The 26 columns of a pending call, in the order insertEntry passes its arguments. Adding a
     * column means changing this list and the parameters together, at the same index.
     */
    private static final String PENDING_COLUMNS = "PAGE_NUMBER,GUID,TICKET_NUMBER,REF_NO,ATM_ID,BANK_NAME,"
            + "CALL_DATE,LATITUDE,LONGITUDE,SEVERITY,RES_TIME,RESOL_TIME,C_ACTIVITY,LOCK_ACTIVITY,CALL_ACCEPTED,"
            + "STAGE,STAGE_DATE,TOTAL_CALLS,TOTAL_PAGES,CALL_TYPE,QR_CODE,SUBCALL_TYPE,REACHED_FLAG,STARTDATE,"
            + "REACHEDDATE,SPARE_CALL";
    /**
     * The 26 columns of a claim row. Unlike the call list it has no REF_NO, SUBCALL_TYPE,
     * STARTDATE or REACHEDDATE, and it adds the activity code, claim amount, kilometres, address
     * and same-engineer fields.
     */
    private static final String CLAIM_COLUMNS = "PAGE_NUMBER,GUID,TICKET_NUMBER,ATM_ID,BANK_NAME,CALL_DATE,"
            + "LATITUDE,LONGITUDE,SEVERITY,RES_TIME,RESOL_TIME,C_ACTIVITY,LOCK_ACTIVITY,CALL_ACCEPTED,STAGE,"
            + "STAGE_DATE,TOTAL_CALLS,TOTAL_PAGES,CALL_TYPE,QR_CODE,ACTIVITY_CODE,CLAIM_AMOUNT,CLAIM_KMS,"
            + "ATM_ADDRESS,REACHED_FLAG,SAME_ENGINEER";

    private DatabaseHelper dbHelper;
    /**
     * Null until open(), so any insert made before it throws a NullPointerException.
     */
    private SQLiteDatabase db;

    public PendingDBAapter(Context context) {
        dbHelper = new DatabaseHelper(context, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
    }

    public PendingDBAapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        // Closing the helper closes the database it opened; open() can be called again to get a
        // fresh one.
        dbHelper.close();
    }

    // A ticket already stored is not inserted again (insert returns -1)
    private long insert(String table, String columns, String... values) {
        // The loop runs over the columns, not the values: extra values are dropped and too few
        // raise ArrayIndexOutOfBoundsException. For example, cols[2] is TICKET_NUMBER, so the
        // third value lands there.
        String[] cols = columns.split(",");
        ContentValues cv = new ContentValues();
        for (int i = 0; i < cols.length; i++)
            cv.put(cols[i], values[i]);
        return db.insert(table, null, cv);
    }

    public long insertEntry(String pageNo, String guid, String ticketNo, String refNo, String atmId, String bank,
            String callDate, String latitude, String longitude, String severity, String resTime, String resolTime,
            String cActivity, String lockActivity, String callAccepted, String stage, String stageDate,
            String totalCalls, String totalPages, String callType, String qrCode, String subCallType,
            String reachedFlag, String startDate, String reachedDate, String spareCall) {
        return insert(DatabaseHelper.DATABASE_TABLE_PENDING, PENDING_COLUMNS, pageNo, guid, ticketNo, refNo, atmId,
                bank, callDate, latitude, longitude, severity, resTime, resolTime, cActivity, lockActivity,
                callAccepted, stage, stageDate, totalCalls, totalPages, callType, qrCode, subCallType, reachedFlag,
                startDate, reachedDate, spareCall);
    }

    public long insertClaimEntry(String pageNo, String guid, String ticketNo, String atmId, String bank,
            String callDate, String latitude, String longitude, String severity, String resTime, String resolTime,
            String cActivity, String lockActivity, String callAccepted, String stage, String stageDate,
            String totalCalls, String totalPages, String callType, String qrCode, String activityCode,
            String claimAmount, String claimKms, String atmAddress, String reachedFlag, String sameEngineer) {
        return insert(DatabaseHelper.DATABASE_TABLE_PENDING_CLAIM, CLAIM_COLUMNS, pageNo, guid, ticketNo, atmId,
                bank, callDate, latitude, longitude, severity, resTime, resolTime, cActivity, lockActivity,
                callAccepted, stage, stageDate, totalCalls, totalPages, callType, qrCode, activityCode, claimAmount,
                claimKms, atmAddress, reachedFlag, sameEngineer);
    }
}
