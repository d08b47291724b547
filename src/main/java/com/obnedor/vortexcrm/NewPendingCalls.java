package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnedor.vortexcrm.adapter.BeforeReachedAdapter;
import com.obnedor.vortexcrm.adapter.BeforeStartAdapter;
import com.obnedor.vortexcrm.adapter.CallAcceptedAdapter;
import com.obnedor.vortexcrm.adapter.CallCloseAdapter;
import com.obnedor.vortexcrm.adapter.CallNotStartAdapter;
import com.obnedor.vortexcrm.adapter.PendingCallsAdapter;
import com.obnedor.vortexcrm.adapter.PendingDBAapter;
import com.obnedor.vortexcrm.adapter.StartQrAdapter;
import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.TinyDB;
import com.obnedor.vortexcrm.helper.UrlDetails;
import java.util.ArrayList;
import java.util.TimerTask;

/**
 This page is used to display all the pending call. Filter can also be use to filter records.
 */
public class NewPendingCalls extends Activity {
    ListView mListView;
    PendingDBAapter pDB;
    DatabaseHelper dbHelper;
    PendingCallsAdapter adapter;
    TinyDB tinyDB;
    String calltype,longis,latis;
    ConnectionDetector cd;
    TextView tvPendingForUpdate,pageNo,rec,viewTotalPage;
    Button cancelbutton,startbutton,previous,next,btnFilterRecords;
    EditText etFilterRecords;
    SQLiteDatabase readdata;
    /**
     * Request code for the permission prompt. It must stay different from SIGNATURE_ACTIVITY (1)
     * so that each result goes to the right branch.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    String uname;


    String guid;
    String unproductivity;
    String p_act,p_cact;
    String p_ticket, page_number, total_Pages;
    String cactivity;
    BroadcastReceiver receiver;

    String latitudes;
    String longitudes;
    String[] latitude,longitude;

    LocationManager locationManager;

    String startdate,starttime;
    SharedPreferences preferences;

    String calldates;
    String first_stage_date;
    String first_stage;

    String restimes;
    String resoltimes;

    private GoogleApiClient client;
    String currentDateTimeString;

    boolean isOnCreateCalled = false;
    /**
     * This is a boxed Boolean initialised to false, so unboxing it in a condition cannot throw
     * before it is set.
     */
    Boolean isInternetPresent = false;

    /**
     * Request code for the signature screen. It must not clash with 124.
     */
    public static final int SIGNATURE_ACTIVITY = 1;
    String severities;
    String cancel_date;
    String callAcceptString;
    String tick;
    LinearLayout llFilterRecods,llCloudSync;
    /**
     * These are null until assigned. Any SOAP call made before that has no endpoint.
     */
    private static String NAMESPACE;
    private static String URL;
    /**
     * Each SOAP action is the namespace "Synergy.CRM/" followed by the matching METHOD_NAME value.
     * For example, "Synergy.CRM/StartSite" pairs with METHOD_NAME_StartSITE, so both must change
     * together.
     */
    private static String SOAP_ACTION_CANCELSITE = "Synergy.CRM/Cancellationdetail";
    private static String SOAP_ACTION_STATUS = "Synergy.CRM/UpdateActivity";
    private static String SOAP_ACTION_CHECKSTART = "Synergy.CRM/CheckStart";
    private static String SOAP_ACTION_STARTSITE = "Synergy.CRM/StartSite";
    private static String SOAP_ACTION_REPAIR = "Synergy.CRM/RepairCompleted";
    private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingCall";

    /**
     * These must match the SOAP_ACTION suffixes above letter for letter, including case.
     */
    private static String METHOD_NAME_CANCELSITE = "Cancellationdetail";
    private static String METHOD_NAME_STATUS = "UpdateActivity";
    private static String METHOD_NAME_CHECKSTART = "CheckStart";
    private static String METHOD_NAME_StartSITE = "StartSite";
    private static String METHOD_NAME_REPAIR = "RepairCompleted";
    private static String METHOD_NAME_PENDING = "GetPendingCall";



    String[] qrcode,sparecall,subcalltype,refno,cAct,resolTime,resTime,lockActivity,callAccepted;
    ArrayList<String> listTicketNumber = new ArrayList<String>();
    ArrayList<String> listrefno = new ArrayList<String>();


    String[] atmid,bank,calldate,severity,ticketNo,CallType,ResCategory,reachedflag;
    ArrayList<String> listATMId = new ArrayList<String>();
    ArrayList<String> listBank = new ArrayList<String>();
    ArrayList<String> listCallDate = new ArrayList<String>();
    ArrayList<String> listLatitude = new ArrayList<String>();
    ArrayList<String> listLongitude = new ArrayList<String>();
    ArrayList<String> listSeverity = new ArrayList<String>();
    ArrayList<String> listResTime = new ArrayList<String>();
    ArrayList<String> listResolTime = new ArrayList<String>();
    ArrayList<String> listCurrentActivity = new ArrayList<String>();
    ArrayList<String> listLockActivity = new ArrayList<String>();
    ArrayList<String> listCallAccepted = new ArrayList<String>();
    ArrayList<String> listCallType = new ArrayList<String>();
    ArrayList<String> listResCategory = new ArrayList<String>();

    ArrayList<String> listQRCode = new ArrayList<String>();
    ArrayList<String> listSubCallType = new ArrayList<String>();
    ArrayList<String> listreachedflag = new ArrayList<String>();
    ArrayList<String> listStartdate = new ArrayList<String>();
    ArrayList<String> listReacheddate = new ArrayList<String>();
    ArrayList<String> listsparecall = new ArrayList<String>();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this activity, which
     * is the main thread, so posted work runs on the UI thread.
     */
    final Handler handler = new Handler();

    private Context mContext;

    /**
     * These are public so other classes use the same key strings. Changing a value changes the key
     * everywhere it is read.
     */
    public static final String KEY_ATMID = "mATMID";
    public static final String KEY_LOCK_ACTIVITY = "mLockActivity";
    public static final String KEY_BANK = "mBank";
    public static final String KEY_RESOLUTION_TIME = "mResolutionTime";
    public static final String KEY_CALLTYPE = "mCalltype";
    public static final String KEY_SEVERITY = "mSeverity";
    public static final String KEY_CALL_DATE = "mCallDate";
    public static final String KEY_CALL_ACCEPTED = "mCallAcceptedIcon";
    public static final String KEY_RESPONSE_TIME = "mResponseTime";
    public static final String KEY_REACHED = "mReached";

    /**
     * Keys for the saved filter settings. The filter fields below are null until they are loaded.
     */
    static final String KEY_DISPLAY_CALLS = "displayCalls";
    static final String KEY_CALL_TYPE = "callType";
    static final String KEY_FIELD = "field";
    static final String KEY_FROM_DATE = "fromDate";
    static final String KEY_TO_DATE = "toDate";
    static final String KEY_WILD_CARD = "wildCard";
    static final String KEY_FIELD_TEXT = "fieldText";
    String displayCalls,callType,field,fromDate,toDate,wildCard,fieldText;
    UrlDetails urls11;

    String sLatitude,sLongitude,sTraceUsing;

    Dialog dialog;

    /**
     * The list is shown unfiltered until this is set.
     */
    Boolean filter = false;

    String col1,col2,col3,col4,col5,col6;

    TimerTask scanTask;

    String[] reacheddatenew;
    String reachedflagnew = "";
    String startflag = "";
    String closeddialog = "";
    /**
     * All of these start false, so testing them before any dialog opens does not unbox null.
     */
    Boolean dialog_open1 = false,dialog_open2 = false,dialog_open3 = false,dialog_open4 = false,dialog_open5 = false;

    long gotDateMills;

    String startdatenew[],startflaaagneew = "", startqr = "", startresultnew = "",startref="",separterstart = "",separaterreach = "",spstart = "";

    Boolean flagattach = false,flagattachnew = false;
    String uniqueId,traceUsing,networkStatus,gps_enable;
    StartQrAdapter startQrAdapter;
    BeforeStartAdapter beforeStartAdapter;
    SyncDBAdapter syncDBAdapter;
    ProgressDialog progressDialog1;
    Boolean callclose = false;
    String p_loclat,p_loclong,resumestart_time;
    String p_traceMethod,p_net;
    CallCloseAdapter callCloseAdapter;
    CallNotStartAdapter callNotStartAdapter;
    BeforeReachedAdapter beforeReachedAdapter;
    CallAcceptedAdapter callAcceptedAdapter;
    String csdatetime,csTime;
    String atm,banks,lockactivities,totalCalls;
    /**
     * Both counters start at zero for each new instance of the activity.
     */
    int count = 0;
    int cnt = 0;

    // Starts the attachment upload service and the update check service when a broadcast arrives
    final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Update Receiver", "Broadcast Receiver Started");
            // The attachment service is started with plain startService on every API level, unlike
            // the update checker below.
            context.startService(new Intent(context, AttachmentSendingService.class));
            // From API 26 an app in the background may not start a background service, so the
            // update checker is started as a foreground service there. ChkUpdatesServiceNew must
            // then call startForeground within a few seconds or the system stops it.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(new Intent(context, ChkUpdatesServiceNew.class));
            } else {
                context.startService(new Intent(context, ChkUpdatesServiceNew.class));
            }
        }
    };

}
