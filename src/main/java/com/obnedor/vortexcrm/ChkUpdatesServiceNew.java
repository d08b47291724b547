/*
 * Runs a started Android service that, every 12 seconds while Wi-Fi or mobile data is connected,
 * sends queued offline job saves from tbl_save_jobs to a SOAP server one row at a time and asks
 * the server whether jobs have changed. The update check's reply decides which cached lists,
 * pendingcalls and pendingcallsclaim, are fetched again and refilled, and which notification is
 * shown; changes are announced with a local broadcast carrying "updateDB". The queue is carried
 * through instance fields: saveSync loads the first row into rowid, guid, uname and col1 to col35,
 * UpdateSaveSync sends them, and a Result or Exception reply removes the row and starts the next.
 * The handler loop and every onPostExecute run on the main thread, where the database is also
 * read, while the SOAP calls run in AsyncTask background work. Starting the service schedules the
 * first tick through onStart, and onDestroy stops further ticks.
 */
package com.obnedor.vortexcrm;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnedor.vortexcrm.adapter.PendingDBAapter;
import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ChkUpdatesServiceNew extends Service {

   private static final String TAG = "ChkUpdatesServiceNew";
    String unique_id, ticketno, response_category, engineer_onsite, spareused;
    String comments, activity_date, activity, latitude, longitude, travel_km, traceusing,
            return_visit, unpro_visit, networkstatus, idlehrs, idlemins,idleReason,billable;
    /**
     * Each SOAP call here builds a SoapObject from Utils.NAMESPACE and one of these method names,
     * then passes the matching action and URL to Connection.checkprogress, whose returned string
     * onPostExecute parses as JSON.
     */
    private static String METHOD_NAME_CHK_UPDATE = "CheckUpdate";
    private static String SOAP_ACTION_CHK_UPDATE = "Synergy.CRM/CheckUpdate";
    private static String METHOD_NAME_PENDING_CALLS = "GetPendingCall";
    private static String SOAP_ACTION_PENDING_CALLS = "Synergy.CRM/GetPendingCall";
    private static String METHOD_NAME_PENDING_CLAIM = "GetPendingclaim";
    private static String SOAP_ACTION_PENDING_CLAIM = "Synergy.CRM/GetPendingclaim";
    /**
     * Set by each tick from the URL_LINK preference when that preference is non-empty; an empty
     * value keeps whatever was stored before, so URL stays null until some tick finds URL_LINK.
     * Being static, the value is shared by every instance of this service within the process.
     */
    private static String URL;


    /**
     * Made in onCreate for database vortex_crm_db at version 64; LoadingProcess,
     * LoadingClaimProcess and StartLoadingProcess each assign a new helper with the same name and
     * version, so later calls go through whichever helper was assigned last.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase sqliteBase;
    PendingDBAapter pDB;
    /**
     * Receivers registered with LocalBroadcastManager for SERVICE_RESULT get the SERVICE_MESSAGE
     * extra; every sendResult call in this class passes "updateDB".
     */
    public static final String SERVICE_RESULT = "com.obnedor.vortexcrm.ChkUpdatesServiceNew.REQUEST_PROCESSED";
    public static final String SERVICE_MESSAGE = "updateDB";
    public static final String BROADCAST_ACTION = "com.obnedor.cmscrm";
    LocalBroadcastManager broadcaster;
    /**
     * Delay in milliseconds before the first tick and between ticks; onCreate sets it to 60 * 200
     * = 12000, so 12 seconds.
     */
    long schedulerInterval;
    private static String METHOD_NAME_SAVE_JOBS = "BulkOfflineSaveJobs";
    private static String SOAP_ACTION_SAVE_JOBS = "Synergy.CRM/BulkOfflineSaveJobs";
    /**
     * Hold the first queued row of tbl_save_jobs as saveSync read it; guid is also overwritten on
     * each tick from a non-empty GUID preference, and the request builders read guid and uname
     * from these fields rather than from their task arguments.
     */
    String rowid, sync_count, guid, uname, tbl_name, col1, col2, col3, col4, col5, col6, col7,
            col8, col9, col10, col11, col12, col13, col14, col15, col16, col17, col18, col19,
            col20, col21, col22, col23, col24, col25, col26, col27, col28, col29, col30, col31,
            col32, col33, col34, col35;
    SyncDBAdapter syncDBAdapter;
    SQLiteDatabase readdata;
    SharedPreferences preferences;
    private static String METHOD_NAME_CHECKSTART = "CheckStart";
    private static String SOAP_ACTION_CHECKSTART = "Synergy.CRM/CheckStart";
    private static String METHOD_NAME_StartSITE = "StartSite";
    private static String SOAP_ACTION_STARTSITE = "Synergy.CRM/StartSite";
    /**
     * Filled by StartFlagLoadingProcess from a Start reply: the full value and its first and
     * second '|'-separated parts; startdatenew holds the reply's Date.
     */
    String startresultnew = "", separterstart = "", separaterreach = "";
    String startdatenew;
    String substatus;

    /**
     * Row count of tbl_save_jobs, taken again on each online tick and after each answered save
     * reply; a value above 0 makes the caller run saveSync.
     */
    int noOfPendingUpdates;

    /**
     * Sets up what the first tick needs before onStart can schedule it: the broadcaster that
     * sendResult uses, the database helper, both adapters, the foreground notice and the 12-second
     * interval.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "Service Started OnCreate");
        broadcaster = LocalBroadcastManager.getInstance(this);
        dbHelper = new DatabaseHelper(this, "vortex_crm_db", null, 64);
        pDB = new PendingDBAapter(this);
        syncDBAdapter = new SyncDBAdapter(this);
        // Opened once here; saveSync calls deleteSaveJobs on it each time a row is sent, without
        // opening it again.
        syncDBAdapter.open();
        CheckOSversion();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        schedulerInterval = 60 * 200;


    }

    /**
     * On API 26 and later, creates channel my_channel_01 with default importance and makes the
     * service a foreground service with notification id 2 and empty title and text; below API 26
     * it does nothing and the service runs in the background.
     */
    void CheckOSversion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String NOTIF_CHANNEL_ID = "my_channel_01";

            // The user-visible name of the channel.
            CharSequence name = "Channel human readable title";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(NOTIF_CHANNEL_ID, name, importance);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            mNotificationManager.createNotificationChannel(notificationChannel);

            int notifyID = 2;

            Notification notification = new NotificationCompat.Builder(this, NOTIF_CHANNEL_ID) // the channel must exist before this is used
                    .setContentTitle("")
                    .setContentText("")
                    .build();

            // Id 2 keeps this notice apart from the update notices, which all use id 1, so posting
            // those does not replace the foreground notice.
            startForeground(notifyID, notification);
        }

    }

    /**
     * Broadcasts SERVICE_RESULT through LocalBroadcastManager, so receivers inside this app's
     * process see it and other apps do not.
     */
    public void sendResult(String message) {
        Intent intent = new Intent(SERVICE_RESULT);
        // A null message sends the action with no extra, so a receiver then finds no
        // SERVICE_MESSAGE value.
        if (message != null)
            intent.putExtra(SERVICE_MESSAGE, message);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Returning null means the service cannot be bound; it works when started, which is what
     * schedules the loop.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created with no Looper argument while the service object is built, so it binds to the main
     * thread's Looper and the tick runs there; handleMessage does nothing because a Runnable is
     * posted, not a Message.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    /**
     * Reached for each start request through Service's default onStartCommand. Removing the
     * pending tick first means a second start restarts the one loop with a fresh 12-second delay
     * instead of running two loops side by side.
     */
    public void onStart(Intent intent, int startId) {
        // Restart the periodic sync loop
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, schedulerInterval);

    }

    /**
     * One tick of the sync loop; it reposts itself at its end whether or not a network was found,
     * so ticks keep coming every schedulerInterval until onDestroy removes them.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            System.gc();
            if (isNetworkAvailable()) {
                // Preferences are read again on each tick so a new GUID or URL_LINK takes effect
                // at the next tick; an empty stored value leaves the field as it was, which is
                // null if it was never set.
                preferences = PreferenceManager.getDefaultSharedPreferences(ChkUpdatesServiceNew.this);
                String guid = preferences.getString("GUID", "");
                if (!guid.equalsIgnoreCase(""))
                    ChkUpdatesServiceNew.this.guid = guid;
                String webServiceURL = preferences.getString("URL_LINK", "");
                if (!webServiceURL.equalsIgnoreCase(""))
                    URL = webServiceURL;
                // These fields are cleared at the start of every online tick; saveSync below loads
                // the row fields again from the queue when rows are waiting.
                unique_id = null;
                ticketno = null;
                response_category = null;
                engineer_onsite = null;
                spareused = null;
                comments = null;
                activity_date = null;
                activity = null;
                latitude = null;
                longitude = null;

                travel_km = null;
                traceusing = null;
                return_visit = null;
                unpro_visit = null;
                networkstatus = null;
                idlehrs = null;
                idlemins = null;
                idleReason = null;
                billable = null;

                tbl_name = null;
                rowid = null;
                sync_count = null;
                col1 = null;
                col2 = null;
                col3 = null;
                col4 = null;
                col5 = null;
                col6 = null;
                col7 = null;
                col8 = null;
                col9 = null;
                col10 = null;
                col11 = null;
                col12 = null;
                col13 = null;
                col14 = null;
                col15 = null;
                col16 = null;
                col17 = null;
                col18 = null;
                col19 = null;
                col20 = null;
                col21 = null;
                col22 = null;
                col23 = null;
                col24 = null;
                col25 = null;
                col26 = null;
                col27 = null;
                col28 = null;
                col29 = null;
                col30 = null;
                col31 = null;
                col32 = null;
                col33 = null;
                col34 = null;
                col35 = null;
                // Pending offline saves
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Only the row count is used here; saveSync runs its own query to read the first
                // row.
                Cursor cursor = db.rawQuery("Select * from tbl_save_jobs", null);
                noOfPendingUpdates = cursor.getCount();
                cursor.close();
                db.close();
                // saveSync runs right here on the main thread and overwrites guid with the row's
                // GUID column, so the update check queued next sends that value. Both tasks go
                // through AsyncTask's default serial executor, so the save request runs before the
                // check.
                if (noOfPendingUpdates > 0) {
                    saveSync();
                }
                // Check the server for job updates
                new ChkUpdatesProcess().execute(ChkUpdatesServiceNew.this.guid);
            } else {
                // Without a connection nothing is read or sent; the queue stays as it is until a
                // later tick finds a network.
                Log.e("SyncService", "Network not available = " + isNetworkAvailable());
            }
            // Run this loop again
            handler.postDelayed(this, schedulerInterval);
        }
    };

    /**
     * Removing the pending tick stops the loop; AsyncTasks already running are not cancelled, so
     * their onPostExecute may still write the database and send broadcasts after this.
     */
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(sendUpdatesToUI);
    }

    /**
     * Sends the first row of tbl_save_jobs, if there is one: it copies the row into the fields,
     * raises its SYNC_COUNT by one, queues an UpdateSaveSync with those values and then calls
     * deleteSaveJobs. It does not wait for the reply; after an answered reply, UpdateSaveSync's
     * onPostExecute calls saveSync again while rows remain.
     */
    public void saveSync() {
        readdata = dbHelper.getReadableDatabase();
        Cursor cursor = readdata.rawQuery("Select * from tbl_save_jobs", null);
        // An empty queue only closes the cursor; nothing is sent and the fields keep the nulls the
        // tick gave them.
        if (cursor.getCount() > 0) {
            // The query has no ORDER BY, so the row sent is whichever one SQLite returns first.
            cursor.moveToFirst();
            rowid = cursor.getString(cursor.getColumnIndex("ROWNO"));
            uname = cursor.getString(cursor.getColumnIndex("USERNAME"));
            // guid is replaced by the row's GUID column, so later requests in this service,
            // including the update check, use that value until a tick reads a non-empty GUID
            // preference again.
            guid = cursor.getString(cursor.getColumnIndex("GUID"));
            tbl_name = cursor.getString(cursor.getColumnIndex("TBL_NAME"));
            sync_count = cursor.getString(cursor.getColumnIndex("SYNC_COUNT"));
            col1 = cursor.getString(cursor.getColumnIndex("COL1"));
            col2 = cursor.getString(cursor.getColumnIndex("COL2"));
            col3 = cursor.getString(cursor.getColumnIndex("COL3"));
            col4 = cursor.getString(cursor.getColumnIndex("COL4"));
            col5 = cursor.getString(cursor.getColumnIndex("COL5"));
            col6 = cursor.getString(cursor.getColumnIndex("COL6"));
            col7 = cursor.getString(cursor.getColumnIndex("COL7"));
            col8 = cursor.getString(cursor.getColumnIndex("COL8"));
            col9 = cursor.getString(cursor.getColumnIndex("COL9"));

            col10 = cursor.getString(cursor.getColumnIndex("COL10"));
            col11 = cursor.getString(cursor.getColumnIndex("COL11"));
            col12 = cursor.getString(cursor.getColumnIndex("COL12"));
            col13 = cursor.getString(cursor.getColumnIndex("COL13"));
            col14 = cursor.getString(cursor.getColumnIndex("COL14"));
            col15 = cursor.getString(cursor.getColumnIndex("COL15"));
            col16 = cursor.getString(cursor.getColumnIndex("COL16"));
            col17 = cursor.getString(cursor.getColumnIndex("COL17"));
            col18 = cursor.getString(cursor.getColumnIndex("COL18"));
            col19 = cursor.getString(cursor.getColumnIndex("COL19"));

            col20 = cursor.getString(cursor.getColumnIndex("COL20"));
            col21 = cursor.getString(cursor.getColumnIndex("COL21"));
            col22 = cursor.getString(cursor.getColumnIndex("COL22"));
            col23 = cursor.getString(cursor.getColumnIndex("COL23"));
            col24 = cursor.getString(cursor.getColumnIndex("COL24"));
            col25 = cursor.getString(cursor.getColumnIndex("COL25"));
            col26 = cursor.getString(cursor.getColumnIndex("COL26"));
            col27 = cursor.getString(cursor.getColumnIndex("COL27"));
            col28 = cursor.getString(cursor.getColumnIndex("COL28"));
            col29 = cursor.getString(cursor.getColumnIndex("COL29"));

            col30 = cursor.getString(cursor.getColumnIndex("COL30"));
            col31 = cursor.getString(cursor.getColumnIndex("COL31"));
            col32 = cursor.getString(cursor.getColumnIndex("COL32"));
            col33 = cursor.getString(cursor.getColumnIndex("COL33"));
            col34 = cursor.getString(cursor.getColumnIndex("COL34"));
            col35 = cursor.getString(cursor.getColumnIndex("COL35"));
            // SYNC_COUNT is stored as text and parsed here; a null or non-numeric value makes
            // parseInt throw NumberFormatException, which nothing in saveSync or its callers here
            // catches.
            int SyncCunt = Integer.parseInt(sync_count);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            SyncCunt = SyncCunt + 1;
            System.out.println("SyncCunt=" + SyncCunt);
            System.out.println("DocketNo=" + col1);
            System.out.println("rowid=" + rowid);
            // The count is written back before the request goes out, so it counts attempts,
            // including ones whose reply has not arrived yet (a reply that is no answer puts it
            // back to 0). A row stored with 2 is sent and saved as 3.
            db.execSQL("UPDATE tbl_save_jobs SET SYNC_COUNT=? WHERE ROWNO=?;",
                    new Object[]{String.valueOf(SyncCunt), rowid});
            db.close();

            // Request values in a fixed order of 40: index 0 guid, 1 uname, 2 tbl_name, 3 the
            // raised count, 4 to 38 col1 to col35 (colN at index N + 3, so col16 at 19), and 39
            // rowid; UpdateSaveSync reads them by these positions.
            String[] para = new String[]{guid, uname, tbl_name, String.valueOf(SyncCunt), col1, col2,
                    col3, col4, col5, col6, col7, col8, col9, col10, col11, col12, col13, col14, col15,
                    col16, col17, col18, col19, col20, col21, col22, col23, col24, col25, col26, col27, col28,
                    col29, col30, col31, col32, col33, col34, col35, rowid};
            // The array travels with the task, so tbl_name, the columns and the row id reach it as
            // they are now, even after the fields are cleared or reloaded.
            new UpdateSaveSync().execute(para);
            // deleteSaveJobs runs as soon as the task is queued, before any reply for this row has
            // come back.
            syncDBAdapter.deleteSaveJobs();
        }
        cursor.close();
    }

    /**
     * True when at least one Wi-Fi or mobile network reports both connected and available; other
     * network types, such as Ethernet, do not count, and a null array from getAllNetworkInfo gives
     * false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] infos = cm.getAllNetworkInfo();
        boolean wifiAvailable = false;
        boolean mobileNwAvailable = false;
        if (infos != null) {
            for (NetworkInfo ni : infos) {
                if (ni.getType() == ConnectivityManager.TYPE_WIFI)
                    if (ni.isConnected() && ni.isAvailable())
                        wifiAvailable = true;
                if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
                    if (ni.isConnected() && ni.isAvailable())
                        mobileNwAvailable = true;

            }
        }
        return wifiAvailable || mobileNwAvailable;
    }

    // Update Save Sync Task
    class UpdateSaveSync extends AsyncTask<String, String, String> {
        /**
         * Filled in doInBackground and read in onPostExecute of the same task instance, so each
         * reply acts on the row, table and ticket of the request it answers, not on the shared
         * fields.
         */
        String Unique_id = null, strTbl_name = null, strTicketNo = null;

        @Override
        protected String doInBackground(String... param) {
            String result = null;
            try {
                // Index 39 is the ROWNO that saveSync puts last: the row this task sends, which the
                // reply below deletes (the rowid field may hold another row by then).
                Unique_id = param[39];
                // param[2] is tbl_name and param[4] is col1, the value passed to clearSpareIems
                // when the table name is CALLCLOSE.
                strTbl_name = param[2];
                strTicketNo = param[4];
                Log.i(TAG, "Unique_id " + Unique_id + " Table " + strTbl_name);
                // param[18] and param[19] are col15 and col16 in the layout saveSync builds.
                Log.i(TAG, "IdleHrs=" + param[18] + ";IdleMins=" + param[19]);
                Log.i(TAG, "REason=" + param[19]);
                SoapObject request = new SoapObject(
                        Utils.NAMESPACE, METHOD_NAME_SAVE_JOBS);
                // guid and uname come from the fields saveSync set, not from param[0] and
                // param[1], so whatever those fields hold when this background work runs is what
                // gets sent.
                request.addProperty("guid", guid);
                request.addProperty("uname", uname);
                request.addProperty("tbl_name", param[2]);
                request.addProperty("sync_count", param[3]);

                // Each colN takes param[N + 3]: col1 from index 4, col10 from 13, col35 from 38.
                request.addProperty("col1", param[4]);
                request.addProperty("col2", param[5]);
                request.addProperty("col3", param[6]);
                request.addProperty("col4", param[7]);
                request.addProperty("col5", param[8]);
                request.addProperty("col6", param[9]);
                request.addProperty("col7", param[10]);
                request.addProperty("col8", param[11]);
                request.addProperty("col9", param[12]);
                request.addProperty("col10", param[13]);

                request.addProperty("col11", param[14]);
                request.addProperty("col12", param[15]);
                request.addProperty("col13", param[16]);
                request.addProperty("col14", param[17]);
                request.addProperty("col15", param[18]);
                request.addProperty("col16", param[19]);
                request.addProperty("col17", param[20]);
                request.addProperty("col18", param[21]);
                request.addProperty("col19", param[22]);
                request.addProperty("col20", param[23]);

                request.addProperty("col21", param[24]);
                request.addProperty("col22", param[25]);
                request.addProperty("col23", param[26]);
                request.addProperty("col24", param[27]);
                request.addProperty("col25", param[28]);
                request.addProperty("col26", param[29]);
                request.addProperty("col27", param[30]);
                request.addProperty("col28", param[31]);
                request.addProperty("col29", param[32]);
                request.addProperty("col30", param[33]);

                request.addProperty("col31", param[34]);
                request.addProperty("col32", param[35]);
                request.addProperty("col33", param[36]);
                request.addProperty("col34", param[37]);
                request.addProperty("col35", param[38]);
                Connection con = new Connection();
                result = con.checkprogress(request, SOAP_ACTION_SAVE_JOBS, URL);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                System.gc();
            }
            return result;
        }

        /**
         * A null result from a failed call skips both branches, and so does a reply that is no
         * answer of the server (no connection, time-out). The row then stays in the table with its
         * count put back, and is sent again at the next tick.
         */
        protected void onPostExecute(String result) {
            // answered turns true as soon as the reply parses as JSON, even if it has neither a
            // Result nor an Exception key; in that case nothing is deleted, the row stays queued
            // and the recount below sends the first queued row again.
            boolean answered = false;
            if (result != null)
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    answered = true;
                    // Result means the server took the row: it is deleted from the queue, spare
                    // items are cleared for a CALLCLOSE job, and the lists are told to reload.
                    if (jsonObject.has("Result")) {
                        Log.e("Sync Service", "Response: Result " + jsonObject.getString("Result"));
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        try {
                            if (Unique_id != null) {
                                db.delete("tbl_save_jobs", "ROWNO=?", new String[]{Unique_id});
                                Log.i(TAG, "successfully deleted tbl save jobs row");
                            }
                            db.close();

                            // The table name is compared after the delete, so a CALLCLOSE job has
                            // its spare items cleared once its row is gone; a null table name
                            // throws into the catch below after the delete and skips the
                            // broadcast.
                            if (strTbl_name.equals("CALLCLOSE")) {
                                Log.i(TAG, "clearSpareIems Called" + strTicketNo);
                                clearSpareIems(strTicketNo);
                            }

                            // Tells the lists to reload now that the queue has one row fewer.
                            sendResult("updateDB");
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // This finally, the one below and the block after them all clear the
                            // same row fields; saveSync fills them again from the queue if it
                            // runs.
                            tbl_name = null;
                            rowid = null;
                            sync_count = null;
                            col1 = null;
                            col2 = null;
                            col3 = null;
                            col4 = null;
                            col5 = null;
                            col6 = null;
                            col7 = null;
                            col8 = null;
                            col9 = null;
                            col10 = null;
                            col11 = null;
                            col12 = null;
                            col13 = null;
                            col14 = null;
                            col15 = null;
                            col16 = null;
                            col17 = null;
                            col18 = null;
                            col19 = null;
                            col20 = null;
                            col21 = null;
                            col22 = null;
                            col23 = null;
                            col24 = null;
                            col25 = null;
                            col26 = null;
                            col27 = null;
                            col28 = null;
                            col29 = null;
                            col30 = null;
                            col31 = null;
                            col32 = null;
                            col33 = null;
                            col34 = null;
                            col35 = null;
                        }
                    } else if (jsonObject.has("Exception")) {
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        if (Unique_id != null) {
                            db.delete("tbl_save_jobs", "ROWNO=?",
                                    new String[]{Unique_id});
                            db.execSQL("UPDATE tbl_save_jobs SET SYNC_COUNT='0' WHERE ROWNO=?;",
                                    new Object[]{Unique_id});
                        }
                        db.close();
                        sendResult("updateDB");

                        if (strTbl_name.equals("CALLCLOSE")) {
                            Log.i(TAG, "clearSpareIems Called" + strTicketNo);
                            clearSpareIems(strTicketNo);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    tbl_name = null;
                    rowid = null;
                    sync_count = null;
                    col1 = null;
                    col2 = null;
                    col3 = null;
                    col4 = null;
                    col5 = null;
                    col6 = null;
                    col7 = null;
                    col8 = null;
                    col9 = null;
                    col10 = null;
                    col11 = null;
                    col12 = null;
                    col13 = null;
                    col14 = null;
                    col15 = null;
                    col16 = null;
                    col17 = null;
                    col18 = null;
                    col19 = null;
                    col20 = null;
                    col21 = null;
                    col22 = null;
                    col23 = null;
                    col24 = null;
                    col25 = null;
                    col26 = null;
                    col27 = null;
                    col28 = null;
                    col29 = null;
                    col30 = null;
                    col31 = null;
                    col32 = null;
                    col33 = null;
                    col34 = null;
                    col35 = null;
                }

            // These run on every path, including a null result that never entered the try, so no
            // row values stay in the fields after a reply.
            tbl_name = null;
            rowid = null;
            sync_count = null;
            col1 = null;
            col2 = null;
            col3 = null;
            col4 = null;
            col5 = null;
            col6 = null;
            col7 = null;
            col8 = null;
            col9 = null;
            col10 = null;
            col11 = null;
            col12 = null;
            col13 = null;
            col14 = null;
            col15 = null;
            col16 = null;
            col17 = null;
            col18 = null;
            col19 = null;
            col20 = null;
            col21 = null;
            col22 = null;
            col23 = null;
            col24 = null;
            col25 = null;
            col26 = null;
            col27 = null;
            col28 = null;
            col29 = null;
            col30 = null;
            col31 = null;
            col32 = null;
            col33 = null;
            col34 = null;
            col35 = null;
            if (!answered) {
                // No answer came for this try: it does not count towards the limit at which
                // deleteSaveJobs drops a job, and the next tick (not this reply) sends it again.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.execSQL("UPDATE tbl_save_jobs SET SYNC_COUNT='0' WHERE ROWNO=?;", new Object[]{Unique_id});
                db.close();
                // Returning here also skips the update check that answered replies queue below.
                return;
            }
            // Re-counting after every answer, success or not, keeps the queue moving: while rows
            // remain, the first remaining one is sent next.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("Select * from tbl_save_jobs", null);
            noOfPendingUpdates = cursor.getCount();
            cursor.close();
            db.close();
            // With three rows A, B and C queued and a Result reply each time, A's reply deletes A
            // and sends B, B's reply sends C, and C's reply finds 0 rows and stops; each of those
            // replies also queues an update check.
            if (noOfPendingUpdates > 0) {
                Log.i(TAG, "Repeat Update Sync called");
                saveSync();
            }

            // Queued without an argument; ChkUpdatesProcess reads the guid field, not its
            // parameter.
            new ChkUpdatesProcess().execute();
        }
    }

    /**
     * Asks the server through CheckUpdate whether anything changed for the GUID, and turns the
     * '^'-separated flags of the reply into list refreshes and a notification.
     */
    class ChkUpdatesProcess extends AsyncTask<String, String, String> {
        protected String doInBackground(String... param) {
            String result = null;
            try {
                SoapObject request = new SoapObject(
                        Utils.NAMESPACE, METHOD_NAME_CHK_UPDATE);
                // guid is the row's GUID if saveSync ran after the tick read the preference,
                // otherwise the GUID preference, or null if neither was ever set.
                request.addProperty("GUID", guid);
                Connection con = new Connection();
                result = con
                        .checkprogress(request, SOAP_ACTION_CHK_UPDATE, URL);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                System.gc();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            Log.i(TAG, "ArunResult " + result);
            // A null result, from a failed call, does nothing: no refresh and no notification.
            if (result != null)
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("Result")) {
                        String msg = jsonObject.getString("Result").trim();
                        // The Result text is trimmed and split on '^' into four flags; for example
                        // "1^0^0^0" gives msgs[0] = "1" and the others "0".
                        String msgs[] = msg.split("\\^");
                        // Branches are tested in order and the first match wins. "1^1^1^1"
                        // refreshes both lists with no notification; "1^0^0^0" refreshes both and
                        // shows the new-call notice; "0^1^1^0" takes the close branch alone, so
                        // only the pending list is refreshed; "0^0^0^0" does nothing.
                        if (msgs[0].equals("1") && msgs[1].equals("1") && msgs[2].equals("1") && msgs[3].equals("1")) {
                            // The pending and claim refreshes are separate tasks; each clears and
                            // refills its own table when its own reply arrives.
                            new LoadingProcess().execute("Call");
                            // Claim Jobs Refreshed
                            new LoadingClaimProcess().execute("Call");
                        } else if (msgs[0].equals("1")) {
                            // New Jobs: refresh pending and claim jobs
                            new LoadingProcess().execute("Call");
                            new LoadingClaimProcess().execute("Call");
                            // Notification
                            Intent intent = new Intent(getApplicationContext(), HomeTab.class);
                            // On API 26 and later showNotification1 takes the title first and then
                            // the text; below that showNotificationNew takes the text first and
                            // then the title, so the two calls list the same strings in opposite
                            // order.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                showNotification1(ChkUpdatesServiceNew.this, "New call is dispatched", "Please check and accept the new call with ETA", intent);
                            } else {
                                showNotificationNew("Please check and accept the new call with ETA",
                                        "New call is dispatched");
                            }

                        } else if (msgs[1].equals("1")) {
                            // Close Call Status
                            Log.i("Sync", "New Open Jobs ");
                            // The close branch refreshes the pending list alone; the claim list
                            // keeps its cached rows.
                            new LoadingProcess().execute("Call");
                            // Notification
                            Intent intent = new Intent(getApplicationContext(), HomeTab.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                showNotification1(ChkUpdatesServiceNew.this, "Call Closed/Updated", "Data Synced Successfully", intent);
                            } else {
                                showNotificationNew("Data Synced Successfully",
                                        "Call Closed/Updated");
                            }

                        } else if (msgs[2].equals("1")) {
                            // Reach Call Status
                            Log.i("Sync", "New Open Jobs ");
                            // Pending Jobs Refreshed
                            new LoadingProcess().execute("Call");

                            // Claim Jobs Refreshed
                            new LoadingClaimProcess().execute("Call");

                            // Notification
                            Intent intent = new Intent(getApplicationContext(), HomeTab.class);
                            // The reach and start branches refresh both lists, like the new-call
                            // branch, and differ in the notification title.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                showNotification1(ChkUpdatesServiceNew.this, "Call Reached Successfully", "Data Synced Successfully", intent);
                            } else {
                                showNotificationNew("Data Synced Successfully",
                                        "Call Reached Successfully");
                            }

                        } else if (msgs[3].equals("1")) {
                            // Start Call Status
                            Log.i("Sync", "New Open Jobs ");
                            // Pending Jobs Refreshed
                            new LoadingProcess().execute("Call");
                            // Claim Jobs Refreshed
                            new LoadingClaimProcess().execute("Call");

                            // Notification
                            Intent intent = new Intent(getApplicationContext(), HomeTab.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                showNotification1(ChkUpdatesServiceNew.this, "Call Started Successfully", "Data Synced Successfully", intent);
                            } else {
                                showNotificationNew("Data Synced Successfully",
                                        "Call Started Successfully");
                            }

                        }
                    } else if (jsonObject.has("Exception")) {
                        // A server Exception is logged; no list is refreshed and no notice is
                        // shown.
                        String msg = jsonObject.getString("Exception");
                        Log.e("ChkUpdate", "Exception " + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // A Result with fewer than four parts fails when a missing flag is read; for
                    // example "1" passes msgs[0] and then reading msgs[1] throws
                    // ArrayIndexOutOfBoundsException, which lands here with no refresh.
                    e.printStackTrace();
                }
        }
    }

    // The page a list has cached, which is the page it shows; "1" when none is cached
    String cachedPage(String table) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The table name is joined into the SQL text; the callers pass the fixed names
        // pendingcalls and pendingcallsclaim. Reading the first row is enough because a refill
        // writes the same page number on every row.
        Cursor cursor = db.rawQuery("Select PAGE_NUMBER from " + table, null);
        String page = cursor.moveToFirst() ? cursor.getString(0) : "1";
        cursor.close();
        db.close();
        return page;
    }

    // Pending Jobs Fetching Process
    class LoadingProcess extends AsyncTask<String, String, String> {
        /**
         * Set from the task argument ("Call" from ChkUpdatesProcess) and used in a log line after
         * a refresh.
         */
        String callPendingJobs = "Don't Call";
        /**
         * Initialised when the task object is created, on the thread that creates it, so the
         * request asks for the page cached at that moment rather than when the request is sent.
         */
        String pageNo = cachedPage("pendingcalls");

        @Override
        protected String doInBackground(String... param) {
            String result = null;
            try {
                /** Fetching Call List */
                SoapObject request = new SoapObject(
                        Utils.NAMESPACE, METHOD_NAME_PENDING_CALLS);
                // The filter properties are sent empty, so the request differs between calls in
                // guid and PageNo.
                request.addProperty("guid", guid);
                request.addProperty("CallDtFrom", "");
                request.addProperty("CallDtTo", "");
                request.addProperty("callType", "");
                request.addProperty("Field", "");
                request.addProperty("WildCard", "");
                request.addProperty("FieldText", "");
                request.addProperty("DisplayCalls", "");
                request.addProperty("PageNo", pageNo);
                this.callPendingJobs = param[0];
                Connection con = new Connection();
                result = con.checkprogress(request,
                        SOAP_ACTION_PENDING_CALLS, URL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            try {
                // If the call failed, result is null and parsing it throws into the catches below,
                // leaving pendingcalls as it was.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("MyPendingList")) {
                    Log.i(TAG, "Pending Jobs Refreshed");

                    JSONArray contact = jsonObject.getJSONArray("MyPendingList");
                    // Result and NoOfPages are read before the table is cleared, so a list reply
                    // missing either key throws first and the old rows stay.
                    String ResultCode = jsonObject.getString("Result");
                    String NoofPages = jsonObject.getString("NoOfPages");
                    System.out.println("Got Pages " + NoofPages);
                    // A fresh helper replaces dbHelper, and its writable database is the one
                    // cleared here.
                    dbHelper = new DatabaseHelper(ChkUpdatesServiceNew.this, "vortex_crm_db", null, 64);
                    sqliteBase = dbHelper.getWritableDatabase();
                    // The table is cleared and refilled from this reply as a whole, under the page
                    // number that was requested, so the list reloads the page it shows. NoOfPages
                    // is saved on every row.
                    sqliteBase.execSQL("DELETE FROM pendingcalls");
                    pDB.open();
                    // Every key is read with getString, which throws when a key is missing; if row
                    // 5 lacks one, rows 0 to 4 stay inserted, the rest of the reply is dropped and
                    // no broadcast is sent.
                    for (int j = 0; j < contact.length(); j++) {
                        JSONObject c = contact.getJSONObject(j);
                        String PageNumber = pageNo;
                        String TicketNo = c.getString("TicketNo");
                        String RefNo = c.getString("RefNo");
                        String ATMID = c.getString("ATMID");
                        String Bank = c.getString("Bank");
                        String CallDate = c.getString("CallDate");
                        String Latitude = c.getString("Latitude");
                        String Longitude = c.getString("Longitude");
                        String Severity = c.getString("Severity");
                        String ResponseTime = c.getString("ResponseTime");
                        String ResolutionTime = c
                                .getString("ResolutionTime");
                        String CurrentActivity = c
                                .getString("CurrentActivity");
                        String LockActivity = c.getString("LockActivity");
                        String CallAccepted = c.getString("CallAccepted");
                        // Lock and reached status are not read from the reply and are stored as
                        // empty strings.
                        String CallLockStatus = "";
                        String CallReachedStatus = "";
                        String CallType = c.getString("CallType");
                        String QRCode = c.getString("QRcode");
                        String SubCallType = c.getString("SubCallType");
                        String ReachedFlag = c.getString("Reachedflag");
                        String StartDate = c.getString("StartDate");
                        String ReachedDate = c.getString("ReachedDate");
                        String Sparecall = c.getString("Sparecall");
                        // The arguments follow insertEntry's parameter order, with PageNumber
                        // first; the reply's Result code also goes on each row.
                        pDB.insertEntry(PageNumber, guid, TicketNo,
                                RefNo, ATMID, Bank, CallDate, Latitude,
                                Longitude, Severity, ResponseTime,
                                ResolutionTime, CurrentActivity,
                                LockActivity, CallAccepted, CallLockStatus,
                                CallReachedStatus, ResultCode, NoofPages,
                                CallType, QRCode, SubCallType, ReachedFlag, StartDate, ReachedDate, Sparecall);
                        PageNumber = null;
                        TicketNo = null;
                        RefNo = null;
                        ATMID = null;
                        Bank = null;
                        CallDate = null;
                        Latitude = null;
                        Longitude = null;
                        Severity = null;
                        ResponseTime = null;
                        ResolutionTime = null;
                        CurrentActivity = null;
                        LockActivity = null;
                        CallAccepted = null;
                        CallLockStatus = null;
                        CallReachedStatus = null;
                        CallType = null;
                        QRCode = null;
                        SubCallType = null;
                        ReachedFlag = null;
                        StartDate = null;
                        ReachedDate = null;
                        Sparecall = null;
                    }
                    sqliteBase.close();
                    pDB.close();
                    // Broadcast after the refill has been written, so a receiver that reloads sees
                    // the new rows.
                    sendResult("updateDB");
                    System.out.println("callPendingJobs" + this.callPendingJobs);
                    Log.e("ChkUpdate", "Update DB Jobs ");
                } else if (jsonObject.has("Exception")) {
                    String msg = jsonObject.getString("Exception");
                    Log.e(TAG, "Pending Site Call Exception " + msg);
                    // This exact message empties the table; any other Exception text leaves the
                    // cached rows untouched and sends no broadcast.
                    if (msg.equals("No Records to Display")) {
                        dbHelper = new DatabaseHelper(ChkUpdatesServiceNew.this, "vortex_crm_db", null, 64);
                        SQLiteDatabase sqliteBase = dbHelper.getWritableDatabase();
                        sqliteBase.execSQL("DELETE FROM pendingcalls");
                        sqliteBase.close();
                        sendResult("updateDB");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Claim Jobs Fetching Process
    class LoadingClaimProcess extends AsyncTask<String, String, String> {
        /**
         * Same flow as LoadingProcess, against GetPendingclaim and the pendingcallsclaim table;
         * callPendingJobs again feeds a log line.
         */
        String callPendingJobs = "Don't Call";
        /**
         * Page cached for the claim list, read when the task object is created.
         */
        String pageNo = cachedPage("pendingcallsclaim");

        @Override
        protected String doInBackground(String... param) {
            String result = null;
            try {
                /** Fetching Call List */
                SoapObject request = new SoapObject(
                        Utils.NAMESPACE, METHOD_NAME_PENDING_CLAIM);
                request.addProperty("guid", guid);
                request.addProperty("CallDtFrom", "");
                request.addProperty("CallDtTo", "");
                request.addProperty("callType", "");
                request.addProperty("Field", "");
                request.addProperty("WildCard", "");
                request.addProperty("FieldText", "");
                request.addProperty("DisplayCalls", "");
                request.addProperty("PageNo", pageNo);
                this.callPendingJobs = param[0];
                Connection con = new Connection();
                result = con.checkprogress(request,
                        SOAP_ACTION_PENDING_CLAIM, URL);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            try {
                // A null result from a failed call throws here and leaves pendingcallsclaim as it
                // was.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("MyPendingList")) {
                    Log.i(TAG, "Pending Claim Refreshed");

                    JSONArray contact = jsonObject.getJSONArray("MyPendingList");
                    // Read before the DELETE below, so a reply missing Result or NoOfPages keeps
                    // the old claim rows.
                    String ResultCode = jsonObject.getString("Result");
                    String NoofPages = jsonObject.getString("NoOfPages");
                    System.out.println("Got Pages " + NoofPages);
                    dbHelper = new DatabaseHelper(ChkUpdatesServiceNew.this, "vortex_crm_db", null, 64);
                    sqliteBase = dbHelper.getWritableDatabase();
                    sqliteBase.execSQL("DELETE FROM pendingcallsclaim");
                    pDB.open();
                    // As in LoadingProcess, a row missing any key stops the loop with the earlier
                    // rows already stored.
                    for (int j = 0; j < contact.length(); j++) {
                        JSONObject c = contact.getJSONObject(j);
                        String PageNumber = pageNo;
                        String TicketNo = c.getString("TicketNo");
                        String ATMID = c.getString("ATMID");
                        String Bank = c.getString("Bank");
                        String CallDate = c.getString("CallDate");
                        String Latitude = c.getString("Latitude");
                        String Longitude = c.getString("Longitude");
                        String Severity = c.getString("Severity");
                        String ResponseTime = c.getString("ResponseTime");
                        String ResolutionTime = c
                                .getString("ResolutionTime");
                        String CurrentActivity = c
                                .getString("CurrentActivity");
                        String LockActivity = c.getString("LockActivity");
                        String CallAccepted = c.getString("CallAccepted");
                        String CallLockStatus = "";
                        String CallReachedStatus = "";
                        String CallType = c.getString("CallType");
                        String QRCode = c.getString("QRcode");
                        // Claim rows carry Activitycode, ClaimAmount, ClaimKms, ATMAddress and
                        // SameEngineer in place of RefNo, SubCallType, StartDate, ReachedDate and
                        // Sparecall.
                        String Activitycode = c.getString("Activitycode");
                        String ClaimAmt = c.getString("ClaimAmount");
                        String ClaimKms = c.getString("ClaimKms");
                        String ATMAddress = c.getString("ATMAddress");
                        String ReachedFlag = c.getString("Reachedflag");
                        String SameEngineer = c.getString("SameEngineer");
                        pDB.insertClaimEntry(PageNumber, guid, TicketNo,
                                ATMID, Bank, CallDate, Latitude,
                                Longitude, Severity, ResponseTime,
                                ResolutionTime, CurrentActivity,
                                LockActivity, CallAccepted, CallLockStatus,
                                CallReachedStatus, ResultCode, NoofPages,
                                CallType, QRCode, Activitycode, ClaimAmt, ClaimKms, ATMAddress, ReachedFlag, SameEngineer);
                        PageNumber = null;
                        TicketNo = null;
                        ATMID = null;
                        Bank = null;
                        CallDate = null;
                        Latitude = null;
                        Longitude = null;
                        Severity = null;
                        ResponseTime = null;
                        ResolutionTime = null;
                        CurrentActivity = null;
                        LockActivity = null;
                        CallAccepted = null;
                        CallLockStatus = null;
                        CallReachedStatus = null;
                        CallType = null;
                        QRCode = null;
                        Activitycode = null;
                        ATMAddress = null;
                        ReachedFlag = null;
                        SameEngineer = null;
                    }
                    sqliteBase.close();
                    pDB.close();
                    sendResult("updateDB");
                    System.out.println("callPendingClaim" + this.callPendingJobs);
                    Log.e("ChkUpdate", "Update DB Jobs ");
                } else if (jsonObject.has("Exception")) {
                    String msg = jsonObject.getString("Exception");
                    Log.e(TAG, "Pending Site Call Exception " + msg);
                    // Same rule as the pending list: "No Records to Display" empties
                    // pendingcallsclaim, other messages leave it.
                    if (msg.equals("No Records to Display")) {
                        dbHelper = new DatabaseHelper(ChkUpdatesServiceNew.this, "vortex_crm_db", null, 64);
                        SQLiteDatabase sqliteBase = dbHelper.getWritableDatabase();
                        sqliteBase.execSQL("DELETE FROM pendingcallsclaim");
                        sqliteBase.close();
                        sendResult("updateDB");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds a notice without a channel; ChkUpdatesProcess calls it below API 26, where channels
     * do not exist. Tapping it opens HomeTab on top of its declared parent stack.
     */
    public void showNotificationNew(String msg, String title) {
        // Creates an explicit intent for an Activity in your
        // app
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        Intent intent = new Intent(this, HomeTab.class);
        taskStackBuilder.addParentStack(HomeTab.class);
        Log.i("Sync", "Notification ");
        // The extra pageno "1" reaches HomeTab with the tap.
        intent.putExtra("pageno", "1");
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing HomeTab instead of stacking
        // a new one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        taskStackBuilder.addNextIntent(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT means these notices share one PendingIntent
        // whose extras are replaced by the latest call.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Vibration pattern {0, 100, 200}: no delay, vibrate 100 ms, then pause 200 ms; the
        // default notification sound plays, and the notice disappears when tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this).setContentTitle(title)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(msg).setSmallIcon(R.drawable.app_icon_72)
                .setContentIntent(pendingIntent).setAutoCancel(true)
                .setVibrate(new long[]{0, 100, 200});
        // Id 1 is shared by the update notices here, so a new one replaces the one before.
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        notificationManager.notify(1, mBuilder.build());
    }

    /**
     * On API 26 and later, posts a high-importance notice on channel channel-01 that opens HomeTab
     * when tapped; below API 26 it posts nothing. The tap does not open the intent argument; a new
     * HomeTab intent is built inside.
     */
    public void showNotification1(Context context, String title, String body, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String NOTIFICATION_CHANNEL_ID = "channel-01";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel Name", importance);
            // createNotificationChannel runs on every call; for an id that already exists the
            // system keeps the channel's importance and does not create a second one.
            notificationManager.createNotificationChannel(notificationChannel);

            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            Intent intentt = new Intent(this, HomeTab.class);
            taskStackBuilder.addParentStack(HomeTab.class);
            Log.i("Sync", "Notification ");
            intentt.putExtra("pageno", "1");
            intentt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            taskStackBuilder.addNextIntent(intentt);
            // FLAG_IMMUTABLE is combined with FLAG_UPDATE_CURRENT here; newer Android releases
            // require a PendingIntent to state its mutability.
            PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            // notification message
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.app_icon_72)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            // Same id 1 as showNotificationNew, distinct from the foreground id 2.
            notificationManager.notify(1, builder.build());
        }
    }

    /**
     * Posts a fixed "New call is dispatched" notice through the same HomeTab stack; any exception
     * while building or posting it is swallowed by the empty catch.
     */
    public void showNotification() {
        try {
            NotificationManager notificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // when is the current time in milliseconds, shown as the notice's timestamp.
            long when = System.currentTimeMillis();
            Context context = getApplicationContext();
            // Creates an Intent for the Activity
            Intent intent = new Intent(this, HomeTab.class);
            intent.putExtra("pageno", "1");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Creates the PendingIntent
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(HomeTab.class);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(intent);
            PendingIntent mPendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Pattern {0, 100, 200, 300}: vibrate at once for 100 ms, pause 200 ms, then vibrate
            // 300 ms.
            long[] vibrate = new long[]{0, 100, 200, 300};

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this);
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationManager.notify(1, mBuilder
                    .setContentIntent(mPendingIntent)
                    .setSmallIcon(R.drawable.app_icon_72)
                    .setTicker("Alert..!").setWhen(when)
                    .setVibrate(vibrate)
                    .setAutoCancel(true)
                    .setContentTitle("New call is dispatched")
                    .setSound(sound)
                    .setContentText(
                            "Please check and accept the new call").build());

        } catch (Exception e) {
        }
    }

    /**************** Update Start Date and checking Start Date *********************/
    class StartLoadingProcess extends AsyncTask<String, String, String> {
        String pa;
        ProgressDialog progressDialogs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogs = new ProgressDialog(ChkUpdatesServiceNew.this);
            progressDialogs.setMessage("Please wait...");
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();
        }

        @Override
        protected String doInBackground(String... param) {
            String result = null;
            try {
                System.out.println("URL = " + URL);
                SoapObject request = new SoapObject(Utils.NAMESPACE,
                        METHOD_NAME_StartSITE);
                // StartSite is called with guid, StartDate, Start_lat and Start_long all empty.
                request.addProperty("guid", "");
                request.addProperty("StartDate", "");
                request.addProperty("Start_lat", "");
                request.addProperty("Start_long", "");

                Connection con = new Connection();
                result = con.checkprogress(request, SOAP_ACTION_STARTSITE, URL);
                System.out.println("pending list RESULTnew = " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Handles a MyPendingList reply the way LoadingProcess does, except that every row is
         * filed under page 1 rather than the cached page.
         */
        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("MyPendingList")) {
                    Log.i(TAG, "Pending Jobs Refreshed");

                    JSONArray contact = jsonObject.getJSONArray("MyPendingList");
                    String ResultCode = jsonObject.getString("Result");
                    String NoofPages = jsonObject.getString("NoOfPages");
                    System.out.println("Got Pages " + NoofPages);
                    dbHelper = new DatabaseHelper(ChkUpdatesServiceNew.this, "vortex_crm_db", null, 64);
                    sqliteBase = dbHelper.getWritableDatabase();
                    sqliteBase.execSQL("DELETE FROM pendingcalls");
                    pDB.open();
                    for (int j = 0; j < contact.length(); j++) {
                        JSONObject c = contact.getJSONObject(j);
                        // Fixed at "1", so after this refill cachedPage returns "1" for
                        // pendingcalls.
                        String PageNumber = "1";
                        String TicketNo = c.getString("TicketNo");
                        String RefNo = c.getString("RefNo");
                        String ATMID = c.getString("ATMID");
                        String Bank = c.getString("Bank");
                        String CallDate = c.getString("CallDate");
                        String Latitude = c.getString("Latitude");
                        String Longitude = c.getString("Longitude");
                        String Severity = c.getString("Severity");
                        String ResponseTime = c.getString("ResponseTime");
                        String ResolutionTime = c
                                .getString("ResolutionTime");
                        String CurrentActivity = c
                                .getString("CurrentActivity");
                        String LockActivity = c.getString("LockActivity");
                        String CallAccepted = c.getString("CallAccepted");
                        String CallLockStatus = "";
                        String CallReachedStatus = "";
                        String CallType = c.getString("CallType");
                        String QRCode = c.getString("QRcode");
                        String SubCallType = c.getString("SubCallType");
                        String ReachedFlag = c.getString("Reachedflag");
                        String StartDate = c.getString("StartDate");
                        String ReachedDate = c.getString("ReachedDate");
                        String Sparecall = c.getString("Sparecall");
                        pDB.insertEntry(PageNumber, guid, TicketNo,
                                RefNo, ATMID, Bank, CallDate, Latitude,
                                Longitude, Severity, ResponseTime,
                                ResolutionTime, CurrentActivity,
                                LockActivity, CallAccepted, CallLockStatus,
                                CallReachedStatus, ResultCode, NoofPages,
                                CallType, QRCode, SubCallType, ReachedFlag, StartDate, ReachedDate, Sparecall);
                        PageNumber = null;
                        TicketNo = null;
                        RefNo = null;
                        ATMID = null;
                        Bank = null;
                        CallDate = null;
                        Latitude = null;
                        Longitude = null;
                        Severity = null;
                        ResponseTime = null;
                        ResolutionTime = null;
                        CurrentActivity = null;
                        LockActivity = null;
                        CallAccepted = null;
                        CallLockStatus = null;
                        CallReachedStatus = null;
                        CallType = null;
                        QRCode = null;
                        SubCallType = null;
                        ReachedFlag = null;
                        StartDate = null;
                        ReachedDate = null;
                        Sparecall = null;
                    }
                    sqliteBase.close();
                    pDB.close();
                    sendResult("updateDB");
                    Log.e("ChkUpdate", "Update DB Jobs ");
                } else if (jsonObject.has("Exception")) {
                    String msg = jsonObject.getString("Exception");
                    Log.e(TAG, "Pending Site Call Exception " + msg);
                    // As in LoadingProcess, this message empties pendingcalls and other messages
                    // leave it.
                    if (msg.equals("No Records to Display")) {
                        dbHelper = new DatabaseHelper(ChkUpdatesServiceNew.this, "vortex_crm_db", null, 64);
                        SQLiteDatabase sqliteBase = dbHelper.getWritableDatabase();
                        sqliteBase.execSQL("DELETE FROM pendingcalls");
                        sqliteBase.close();
                        sendResult("updateDB");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Asks CheckStart about the GUID stored in preferences and splits the Start reply into two
     * '|'-separated parts kept in fields.
     */
    class StartFlagLoadingProcess extends AsyncTask<String, String, String> {
        String pending;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ChkUpdatesServiceNew.this);
        /**
         * gu is read once when the task object is created, so a GUID saved after that is not sent
         * by this task.
         */
        String gu = preferences.getString("GUID", "");

        @Override
        protected String doInBackground(String... param) {
            String result = null;
            try {
                System.out.println("URL = " + URL);
                SoapObject request = new SoapObject(Utils.NAMESPACE,
                        METHOD_NAME_CHECKSTART);
                // This request sends the GUID preference, not the guid field that saveSync may
                // have replaced.
                request.addProperty("GUID", gu);
                System.out.println("Pendingnew " + gu);
                Connection con = new Connection();
                result = con.checkprogress(request, SOAP_ACTION_CHECKSTART,
                        URL);
                System.out.println("pending list RESULTnewstart = " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("Start")) {
                    startresultnew = jsonObject.getString("Start");
                    startdatenew = jsonObject.getString("Date");
                    // For a Start value "A|B" the split gives separterstart "A" and separaterreach
                    // "B"; the value is trimmed first, so surrounding spaces reach neither part.
                    String[] mobnum = startresultnew.trim().split("\\|");
                    separterstart = mobnum[0];
                    // A Start value without '|' makes mobnum[1] throw
                    // ArrayIndexOutOfBoundsException after startresultnew and startdatenew are
                    // already set; the generic catch then shows the connection toast and no
                    // broadcast is sent.
                    separaterreach = mobnum[1];
                    sendResult("updateDB");
                } else if (jsonObject.has("Exception")) {
                    String msg = jsonObject.getString("Exception");
                    System.out.println(" Exception " + msg);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ChkUpdatesServiceNew.this);
                    // set dialog message
                    alertDialogBuilder.setMessage(msg);
                    alertDialogBuilder.setCancelable(false);

                    alertDialogBuilder
                            .setNeutralButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {

                                        }
                                    });
                    alertDialogBuilder.show();
                }
            } catch (JSONException e) {
                // A malformed reply prints the trace; no toast is shown.
                e.printStackTrace();
            } catch (NullPointerException e) {
                // Parsing a null result from a failed call throws NullPointerException, so it
                // lands here and shows the same toast as the catch below.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Sorry, we couldn't connect to server",
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Sorry, we couldn't connect to server",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
    /*****************
     * END: Update Start Date and checking Start
     *******************/

    public void clearSpareIems(String ticket_no) {
        // Deletes every tbl_save_spareused row whose TICKET_NO equals the given ticket, which the
        // save replies pass as the job's COL1 value; any failure is printed and ignored, leaving
        // the rows in place.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String whereClause = "TICKET_NO=?";
            String[] whereArgs = new String[]{ticket_no};
            db.delete("tbl_save_spareused", whereClause, whereArgs);
            Log.i(TAG, "Spare Items cleared");
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
