/*
 * Defines the app's local SQLite schema through an SQLiteOpenHelper: table names are public
 * constants, and the two lifecycle callbacks use them to build or rebuild every table. The
 * platform calls onCreate when the database file does not exist yet, and calls onUpgrade when the
 * stored version is lower than DATABASE_VERSION. onUpgrade drops every table it knows and then
 * calls onCreate, so each new table constant has to be added to both the CREATE list and the DROP
 * list.
 */
package com.obnedor.vortexcrm.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name under the app's database directory; every instance opens this same file whatever
     * name a caller passes in.
     */
    public static final String DATABASE_NAME = "vortex_crm_db";
    /**
     * Raising this number makes the next open run onUpgrade, which deletes all stored rows in
     * every listed table before recreating them.
     */
    public static final int DATABASE_VERSION = 64;

    /* Table Names */
    public static final String DATABASE_TABLE_SYNC = "synctable";
    public static final String TBL_SUB_STATUS = "tbl_sub_status_list";
    public static final String DATABASE_TABLE_FIELD = "fieldtable";
    public static final String DATABASE_TABLE_PENDING = "pendingcalls";
    public static final String DATABASE_TABLE_PENDING_CLAIM = "pendingcallsclaim";
    public static final String DATABASE_TABLE_REPAIR_COMPLETED = "closecall";
    public static final String TABLE_TEMP_FILE_ATTACH = "temp_file_attachments";

    public static final String TABLE_FILE_ATTACH = "file_attachments";
    public static final String TBL_IDLE_REASON = "tbl_idle_reason";
    public static final String TABLE_INSTALLATIONS_ATTACH = "installation_attachments";

    public static final String TBL_SAVE_JOBS = "tbl_save_jobs";
    public static final String TBL_SAVE_SPAREUSED = "tbl_save_spareused";
    public static final String TBL_SAVE_TRAVELCLAIM = "tbl_save_travelclaim";

    public static final String TBL_PARTS = "tbl_parts";
    public static final String TBL_FOLLOWUP_STATUS = "tbl_followup_status";
    public static final String TBL_CALLREJECTED_REASON = "tbl_callrejected_reason";
    public static final String TABLE_RESPONSE_CATEGORY = "tbl_response_category";

    public static final String TBL_START_STATUS = "tbl_start";
    public static final String TABLE_START_QR = "start_qr";

    // The name and version arguments are ignored; the fixed database name and version are always used
    public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {
        // Each statement runs in order; if one throws, the remaining CREATE statements are skipped
        // and the exception is only printed, not rethrown to the caller.
        try {
            // Columns have no key, so repeated inserts of the same KEYS value keep all copies.
            database.execSQL("CREATE TABLE " + DATABASE_TABLE_SYNC + "(KEYS TEXT, SUBVALS TEXT, DEFS TEXT)");
            database.execSQL("CREATE TABLE " + TBL_SUB_STATUS + "(SUBSTATUS TEXT)");
            // FIELDID is the primary key, so a plain insert of an existing FIELDID fails unless
            // the caller uses a replace or ignore conflict mode.
            database.execSQL("CREATE TABLE " + DATABASE_TABLE_FIELD + "(FIELDID TEXT PRIMARY KEY, FIELDVALUES TEXT, FIELDDEF TEXT)");
            // TICKET_NUMBER is the primary key, so each ticket holds at most one row.
            // REACHED_FLAG, STARTDATE, REACHEDDATE and SPARE_CALL have no declared type, so SQLite
            // stores their values with no type affinity, exactly as bound.
            database.execSQL("CREATE TABLE " + DATABASE_TABLE_PENDING + "(PAGE_NUMBER TEXT, GUID TEXT, TICKET_NUMBER TEXT PRIMARY KEY," +
                    "REF_NO TEXT,ATM_ID TEXT, BANK_NAME TEXT, CALL_DATE TEXT, LATITUDE REAL," +
                    "LONGITUDE REAL,SEVERITY TEXT, RES_TIME TEXT, RESOL_TIME TEXT,C_ACTIVITY TEXT,LOCK_ACTIVITY TEXT," +
                    "CALL_ACCEPTED TEXT, STAGE TEXT, STAGE_DATE TEXT, TOTAL_CALLS TEXT, TOTAL_PAGES TEXT," +
                    "CALL_TYPE TEXT, QR_CODE TEXT, SUBCALL_TYPE TEXT,REACHED_FLAG,STARTDATE,REACHEDDATE,SPARE_CALL)");

            // This mirrors the pending table but adds claim columns and ATM_ADDRESS, and drops
            // REF_NO, SUBCALL_TYPE and the start and spare columns, so code that copies rows
            // between the two must map columns by name.
            database.execSQL("CREATE TABLE " + DATABASE_TABLE_PENDING_CLAIM + "(PAGE_NUMBER TEXT, GUID TEXT, TICKET_NUMBER TEXT PRIMARY KEY," +
                    " ATM_ID TEXT, BANK_NAME TEXT, CALL_DATE TEXT, LATITUDE REAL," +
                    "LONGITUDE REAL,SEVERITY TEXT, RES_TIME TEXT, RESOL_TIME TEXT,C_ACTIVITY TEXT,LOCK_ACTIVITY TEXT," +
                    "CALL_ACCEPTED TEXT, STAGE TEXT, STAGE_DATE TEXT, TOTAL_CALLS TEXT, TOTAL_PAGES TEXT," +
                    " CALL_TYPE TEXT, QR_CODE TEXT, ACTIVITY_CODE TEXT, CLAIM_AMOUNT TEXT, CLAIM_KMS TEXT, " +
                    "ATM_ADDRESS TEXT, REACHED_FLAG, SAME_ENGINEER TEXT)");

            // This table has no primary key, so the same ticket may appear in several rows. A
            // column declared as datetime gets NUMERIC affinity in SQLite, so text dates that do
            // not look like numbers are kept as text.
            database.execSQL("CREATE TABLE " + DATABASE_TABLE_REPAIR_COMPLETED + "(GUID TEXT, TICKET_NUMBER TEXT, PROBLEM_FIXED TEXT, COMMENTS TEXT, SPARES_USED TEXT, NETWORK_STATUS TEXT," +
                    " ACTIVITY_DATE datetime, ENGINEER_LOCATION TEXT, LATITUDE REAL, LONGITUDE REAL, TRACE_USING TEXT,RETURN_VISIT TEXT,TRAVELLED_KMS TEXT,UN_PRODUCTIVE_VISIT TEXT,SUB_STATUS TEXT,IDLE_HRS TEXT,IDLE_MINUTES TEXT,IDLE_REASON TEXT)");

            // Under AUTOINCREMENT, SQLite gives each new SRNO a value above any it has used before
            // and never reuses the ids of deleted rows.
            database.execSQL("CREATE TABLE " + TABLE_FILE_ATTACH + "(SRNO INTEGER PRIMARY KEY AUTOINCREMENT, TICKET_NO TEXT," +
                    "IMAGE_PATH TEXT, IMAGE_NAME TEXT, COMMENTS TEXT,IS_CAMERA_IMAGE TEXT, ATM_ID TEXT," +
                    "IS_IMAGE_UPLOADED TEXT,SOURCE TEXT,SYNC_COUNT INTEGER,CLAIM_NO TEXT,CLAIM_DETNO TEXT,IMGCODE TEXT,FLAG TEXT,ATTACHMENT_TYPE TEXT)");

            // This has the same layout as the main attachment table minus FLAG and
            // ATTACHMENT_TYPE, so moving a row from here into file_attachments leaves those two
            // columns null unless they are set.
            database.execSQL("CREATE TABLE " + TABLE_TEMP_FILE_ATTACH + "(SRNO INTEGER PRIMARY KEY AUTOINCREMENT, TICKET_NO TEXT," +
                    "IMAGE_PATH TEXT, IMAGE_NAME TEXT, COMMENTS TEXT,IS_CAMERA_IMAGE TEXT, ATM_ID TEXT," +
                    "IS_IMAGE_UPLOADED TEXT,SOURCE TEXT,SYNC_COUNT INTEGER,CLAIM_NO TEXT,CLAIM_DETNO TEXT,IMGCODE TEXT)");

            database.execSQL("CREATE TABLE " + TBL_IDLE_REASON + "(IDLE_REASON TEXT)");
            // Besides the metadata columns USERNAME, GUID, TBL_NAME and SYNC_COUNT, the row
            // carries thirty-five generic text columns, COL1 to COL35, whose meaning depends on
            // the code that writes them.
            database.execSQL("CREATE TABLE " + TBL_SAVE_JOBS + "(ROWNO INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "USERNAME TEXT, GUID TEXT,TBL_NAME TEXT,SYNC_COUNT INTEGER,COL1 TEXT,COL2 TEXT,COL3 TEXT,COL4 TEXT,COL5 TEXT,COL6 TEXT," +
                    "COL7 TEXT,COL8 TEXT,COL9 TEXT,COL10 TEXT,COL11 TEXT,COL12 TEXT,COL13 TEXT,COL14 TEXT,COL15 TEXT,COL16 TEXT," +
                    "COL17 TEXT,COL18 TEXT,COL19 TEXT,COL20 TEXT,COL21 TEXT,COL22 TEXT,COL23 TEXT,COL24 TEXT,COL25 TEXT," +
                    "COL26 TEXT,COL27 TEXT,COL28 TEXT,COL29 TEXT, COL30 TEXT, COL31 TEXT, COL32 TEXT, COL33 TEXT, COL34 TEXT, COL35 TEXT)");

            // ROWNO here is a plain integer, not a key, so several spare rows can share a ROWNO or
            // a TICKET_NO.
            database.execSQL("CREATE TABLE " + TBL_SAVE_SPAREUSED + "(ROWNO INTEGER,TICKET_NO TEXT,MODULE_CODE TEXT,MODULE TEXT," +
                    "MODEL TEXT,DESCS TEXT,SERIAL_NO TEXT,QTY INTEGER)");

            database.execSQL("CREATE TABLE " + TBL_SAVE_TRAVELCLAIM + "(TICKET_NO TEXT,EXPENSE_TYPE TEXT,TRAVEL_TYPE TEXT,TRAVEL_FROM TEXT," +
                    "TRAVEL_TO TEXT,TRAVEL_KMS TEXT,EXPENSE_AMOUNT TEXT,EXPENSE_COMMENTS TEXT,RUNNINGNO TEXT,ROWVALUE TEXT)");

            database.execSQL("CREATE TABLE " + TBL_PARTS + "(MODULE_CODE TEXT,MODULE TEXT,MODEL TEXT," +
                    "DESCRIPTION TEXT,IMG_DIR TEXT)");

            database.execSQL("CREATE TABLE " + TBL_CALLREJECTED_REASON + "(CALL_REASON TEXT)");

            database.execSQL("CREATE TABLE " + TBL_FOLLOWUP_STATUS + "(F_SUBSTATUS TEXT)");

            // Unlike the other attachment tables, the image columns carry a _1 suffix, so queries
            // written for file_attachments cannot be reused here as they are.
            database.execSQL("CREATE TABLE " + TABLE_INSTALLATIONS_ATTACH + "(SRNO INTEGER PRIMARY KEY AUTOINCREMENT, TICKET_NO TEXT," +
                    "IMAGE_PATH_1 TEXT, IMAGE_NAME_1 TEXT, COMMENTS_1 TEXT,IS_CAMERA_IMAGE TEXT, ATM_ID TEXT," +
                    "IS_IMAGE_UPLOADED TEXT,SOURCE TEXT,SYNC_COUNT INTEGER)");

            // Coordinates are stored as REAL here, while tbl_start keeps START_LAT and START_LONG
            // as TEXT.
            database.execSQL("CREATE TABLE " + TABLE_START_QR + "(SRNO INTEGER PRIMARY KEY AUTOINCREMENT, TICKET_NO TEXT, START_QR TEXT," +
                    " LATITUDE REAL, LONGITUDE REAL)");

            database.execSQL("CREATE TABLE " + TABLE_RESPONSE_CATEGORY + "(CALL_TYPE TEXT, SUBCALL_TYPE TEXT," +
                    " RESPONSE_CATEGORY TEXT)");

            // Every column is TEXT, so any comparison on STARTDATE_TIME is a string comparison.
            database.execSQL("CREATE TABLE " + TBL_START_STATUS + "(GUID TEXT," +
                    "STARTDATE TEXT,STARTTIME TEXT,STARTDATE_TIME TEXT,START_LAT TEXT,START_LONG TEXT,START_FLAG TEXT)");

        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The oldVersion and newVersion arguments are not read; any version change runs the same
        // full drop and recreate.
        try {
            // IF EXISTS lets each drop succeed even when an earlier schema never created that
            // table.
            database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_SYNC);
            database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_FIELD);
            database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PENDING);
            database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_PENDING_CLAIM);
            database.execSQL("DROP TABLE IF EXISTS " + TBL_SUB_STATUS);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_FILE_ATTACH);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_TEMP_FILE_ATTACH);
            database.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_REPAIR_COMPLETED);
            database.execSQL("DROP TABLE IF EXISTS " + TBL_IDLE_REASON);
            database.execSQL("DROP TABLE IF EXISTS " + TBL_SAVE_JOBS);
            database.execSQL("DROP TABLE IF EXISTS " + TBL_SAVE_SPAREUSED);
            database.execSQL("DROP TABLE IF EXISTS " + TBL_SAVE_TRAVELCLAIM);
            database.execSQL("DROP TABLE IF EXISTS " + TBL_PARTS);
            database.execSQL("DROP TABLE IF EXISTS " + TBL_CALLREJECTED_REASON);
            database.execSQL("DROP TABLE IF EXISTS " + TBL_FOLLOWUP_STATUS);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_INSTALLATIONS_ATTACH);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_START_QR);
            database.execSQL("DROP TABLE IF EXISTS " + TABLE_RESPONSE_CATEGORY);
            database.execSQL("DROP TABLE IF EXISTS " + TBL_START_STATUS);
            // This rebuilds the current schema on the same connection the platform passed in.
            // Because a failure in onCreate is caught there, this call returns normally even if
            // some tables were not created.
            onCreate(database);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
