/*
 * Shows a paged list of pending service calls. Each page is fetched from a SOAP service as JSON
 * and cached in the local SQLite table pendingcalls, so the same page can be drawn again without a
 * network. Every loader clears a set of parallel ArrayLists, fills them one row at a time, copies
 * them into matching arrays, and builds one map per row for PendingCallsAdapter. A list tap saves
 * the row index in TinyDB under POSITION, and the action menus built in onCreateDialog index the
 * arrays with it when an item is clicked. A start-to-site flow keeps its state in shared
 * preferences and the tbl_start table, and queues offline jobs in tbl_save_jobs, whose row count
 * drives the sync badge. onCreate loads the first page and wires the listeners, onResume redraws
 * from the cache and applies flags found in preferences, and the AsyncTasks talk to the server and
 * write the answers back to the cache.
 */
package com.obnedor.vortexcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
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
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.TinyDB;
import com.obnedor.vortexcrm.helper.UrlDetails;
import com.obnedor.vortexcrm.utilities.FinishAllActivity;
import com.obnedor.vortexcrm.utilities.GPSDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 This page is used to display all the pending call. Filter can also be use to filter records.
 */
public class NewPendingCalls extends Activity {
    ListView mListView;
    /**
     * Opened in onCreate and closed in onDestroy. LoadingProcess writes every fetched row through
     * its insertEntry, tagged with the page number it asked for, which is what the page queries on
     * pendingcalls later match against.
     */
    PendingDBAapter pDB;
    /**
     * Every read and write of the cached tables goes through this helper. LoadingProcess and
     * RefreshProcess replace it with a fresh instance on the same database name and version 64
     * before they touch pendingcalls, so the field always points at the same database.
     */
    DatabaseHelper dbHelper;
    PendingCallsAdapter adapter;
    TinyDB tinyDB;
    /**
     * Reassigned for every row that any loader reads, so after a load it holds the type of the
     * last row only. The per-row types live in listCallType and the CallType array, which are what
     * the close menu checks.
     */
    String calltype,longis,latis;
    /**
     * Asked before each network action. A false answer sends the code either to the cached table
     * or to a "check your network" alert, depending on the handler.
     */
    ConnectionDetector cd;
    /**
     * rec shows the total call count and viewTotalPage the page count. The next button parses
     * viewTotalPage back into an integer, so anything written there must stay numeric or paging
     * fails with NumberFormatException.
     */
    TextView tvPendingForUpdate,pageNo,rec,viewTotalPage;
    Button cancelbutton,startbutton,previous,next,btnFilterRecords;
    EditText etFilterRecords;
    /**
     * Shared writable handle that onCreate, reachedval, cancelval, callcloseval and
     * StartFlagLoadingProcess reuse to read or empty tbl_start, the table that records a local
     * start to site.
     */
    SQLiteDatabase readdata;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * pick out this screen's permission answer.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Login name from the Username preference. It becomes the first field of each StartSite job
     * queued in tbl_save_jobs by the start button.
     */
    String uname;


    /**
     * Session id from the GUID preference. It is the first argument of every pending-call request
     * and of the CheckStart request. The Invalid Session handlers blank the stored value before
     * they open the login screen.
     */
    String guid;
    /**
     * Read from the Unprductivity preference in onCreate and onResume and handed unchanged to both
     * call-close screens as the unproductivity extra.
     */
    String unproductivity;
    String p_act,p_cact;
    /**
     * page_number is set only in onCreate, to 1 or to the pageno extra from a search, and
     * UpdateFromDB reuses it when it reloads. The next and previous buttons send their own page
     * numbers instead, and LoadingProcess keeps the one it fetched in pa.
     */
    String p_ticket, page_number, total_Pages;
    String cactivity;
    /**
     * Local receiver created in onCreate, registered in onStart and unregistered in onStop, so the
     * cache reloads it triggers happen only while the screen is visible.
     */
    BroadcastReceiver receiver;

    String latitudes;
    String longitudes;
    String[] latitude,longitude;

    /**
     * Used both to test whether the GPS provider is on and to read last known fixes.
     * getLastKnownLocation can return null, and each caller then leaves its coordinates empty or
     * unchanged.
     */
    LocationManager locationManager;

    /**
     * Set by the start button from the device clock, as day/month/year and as 24-hour hour:minute.
     * They stay null until start is tapped in this instance, and the reached-site menu items pass
     * them on.
     */
    String startdate,starttime;
    /**
     * Default shared preferences. Several methods reassign this field with the same default
     * instance before reading a flag, so every read sees the current values.
     */
    SharedPreferences preferences;

    String calldates;
    /**
     * first_stage is recomputed for each row in LoadingProcess. first_stage_date stays the empty
     * string set in onCreate, so every cached row gets an empty stage date.
     */
    String first_stage_date;
    String first_stage;

    String restimes;
    String resoltimes;

    /**
     * App indexing client built at the end of onCreate, connected in onStart and disconnected in
     * onStop, around the start and end of the page view action.
     */
    private GoogleApiClient client;
    String currentDateTimeString;

    boolean isOnCreateCalled = false;
    /**
     * Refreshed by every network check right before the handler reads it, so a decision never
     * rests on a stale value.
     */
    Boolean isInternetPresent = false;

    /**
     * Request code for CaptureSignature, which every action menu that offers a signature starts
     * for a result.
     */
    public static final int SIGNATURE_ACTIVITY = 1;
    String severities;
    String cancel_date;
    String callAcceptString;
    String tick;
    LinearLayout llFilterRecods,llCloudSync;
    /**
     * Static, so the service address read from preferences is shared by all instances and by the
     * AsyncTasks. When URL_LINK is empty the earlier value is kept, which is null before any
     * non-empty read.
     */
    private static String NAMESPACE;
    private static String URL;
    /**
     * SOAP action strings paired with the METHOD_NAME constants below. Each request builds a
     * SoapObject named by the method and hands it, the action and URL to Connection.checkprogress.
     */
    private static String SOAP_ACTION_CANCELSITE = "Synergy.CRM/Cancellationdetail";
    private static String SOAP_ACTION_STATUS = "Synergy.CRM/UpdateActivity";
    private static String SOAP_ACTION_CHECKSTART = "Synergy.CRM/CheckStart";
    private static String SOAP_ACTION_STARTSITE = "Synergy.CRM/StartSite";
    private static String SOAP_ACTION_REPAIR = "Synergy.CRM/RepairCompleted";
    private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingCall";

    private static String METHOD_NAME_CANCELSITE = "Cancellationdetail";
    private static String METHOD_NAME_STATUS = "UpdateActivity";
    private static String METHOD_NAME_CHECKSTART = "CheckStart";
    private static String METHOD_NAME_StartSITE = "StartSite";
    private static String METHOD_NAME_REPAIR = "RepairCompleted";
    private static String METHOD_NAME_PENDING = "GetPendingCall";



    /**
     * Arrays rebuilt from the parallel lists after each load. Index i in every array names the
     * same call, and the list view position is used directly as that index by the item click and
     * by every menu.
     */
    String[] qrcode,sparecall,subcalltype,refno,cAct,resolTime,resTime,lockActivity,callAccepted;
    /**
     * Parallel lists filled row by row by every loader. Each loader clears all of them before
     * adding, so their sizes stay equal and one index walks all of them together.
     */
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

    final Handler handler = new Handler();

    private Context mContext;

    /**
     * Column keys for the row maps given to PendingCallsAdapter. The loaders put the same strings
     * as literals, so renaming a key here also means changing every map.put that uses it.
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
     * Names of the filter values. onCreate reads extras under the same strings, written as
     * literals, when the screen is opened with fromSearch.
     */
    static final String KEY_DISPLAY_CALLS = "displayCalls";
    static final String KEY_CALL_TYPE = "callType";
    static final String KEY_FIELD = "field";
    static final String KEY_FROM_DATE = "fromDate";
    static final String KEY_TO_DATE = "toDate";
    static final String KEY_WILD_CARD = "wildCard";
    static final String KEY_FIELD_TEXT = "fieldText";
    /**
     * Current filter, sent as arguments 1 to 7 of each GetPendingCall request. All empty means no
     * filter, which is what onCreate sets when the screen is not opened from a search.
     */
    String displayCalls,callType,field,fromDate,toDate,wildCard,fieldText;
    UrlDetails urls11;

    /**
     * Last fix taken by the cancel button or by a list tap, as text. When neither provider has a
     * fix, they keep the value from the previous tap, which is null the first time.
     */
    String sLatitude,sLongitude,sTraceUsing;

    /**
     * Holds the menu dialog created last. onPause and onResume dismiss it if it is showing. It is
     * created empty in onCreate so those checks have an object to test before any menu exists.
     */
    Dialog dialog;

    /**
     * Toggle for the filter panel: true means the next filter click shows the panel. onCreate sets
     * it to true, so the first click shows the panel and the second hides it.
     */
    Boolean filter = false;

    String col1,col2,col3,col4,col5,col6;

    TimerTask scanTask;

    String[] reacheddatenew;
    /**
     * reachedflagnew mirrors the reachedflag preference, with No as the default. startflag holds
     * the flagattach123 preference as the text true or false. Together they pick the start button
     * state in onCreate.
     */
    String reachedflagnew = "";
    String startflag = "";
    /**
     * Text form of the closedialog preference, refreshed in each onResume.
     */
    String closeddialog = "";
    /**
     * Each flag is set when a menu item leaves the screen, so onResume can dismiss that menu again
     * by id. dialog_open1 pairs with dialog 4, dialog_open2 with 2, dialog_open3 with 3,
     * dialog_open4 with 5 and dialog_open5 with 6.
     */
    Boolean dialog_open1 = false,dialog_open2 = false,dialog_open3 = false,dialog_open4 = false,dialog_open5 = false;

    /**
     * Millisecond offset from the DATE preference, added to the device clock before activity times
     * are formatted. The default 0 keeps device time; an offset of 60000 would make each stamp one
     * minute later.
     */
    long gotDateMills;

    /**
     * startflaaagneew is the START_FLAG of the last tbl_start row, and startqr comes from the
     * StartQr preference. startresultnew and startref hold the Start and Date values from
     * CheckStart, separterstart and separaterreach are the two halves of Start, and spstart is the
     * stored start date passed on to ReachedSite.
     */
    String startdatenew[],startflaaagneew = "", startqr = "", startresultnew = "",startref="",separterstart = "",separaterreach = "",spstart = "";

    /**
     * flagattach becomes true when start is tapped and false in reachedval, and
     * StartFlagLoadingProcess resets the start button only while it is false. flagattachnew is the
     * parsed START_FLAG from tbl_start.
     */
    Boolean flagattach = false,flagattachnew = false;
    String uniqueId,traceUsing,networkStatus,gps_enable;
    StartQrAdapter startQrAdapter;
    BeforeStartAdapter beforeStartAdapter;
    SyncDBAdapter syncDBAdapter;
    ProgressDialog progressDialog1;
    Boolean callclose = false;
    /**
     * resumestart_time is the start date and time joined by one space. It is copied into
     * csdatetime, which the reached-site menu items send as startdateandtime.
     */
    String p_loclat,p_loclong,resumestart_time;
    String p_traceMethod,p_net;
    CallCloseAdapter callCloseAdapter;
    CallNotStartAdapter callNotStartAdapter;
    BeforeReachedAdapter beforeReachedAdapter;
    CallAcceptedAdapter callAcceptedAdapter;
    /**
     * csdatetime is the local start stamp. csTime is the offset-adjusted stamp from the last start
     * tap or list tap, sent to ReachedSite as the activity date.
     */
    String csdatetime,csTime;
    /**
     * totalCalls and total_Pages keep the totals from the last rows read, so reload can put them
     * back on the labels.
     */
    String atm,banks,lockactivities,totalCalls;
    int count = 0;
    int cnt = 0;

    // Starts the attachment upload service and the update check service when a broadcast arrives
    final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Update Receiver", "Broadcast Receiver Started");
            context.startService(new Intent(context, AttachmentSendingService.class));
            // From Android O a service started from the background must go through
            // startForegroundService. The update service is started that way there, while the
            // attachment service always gets a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, ChkUpdatesServiceNew.class));
            } else {
                context.startService(new Intent(context, ChkUpdatesServiceNew.class));
            }
        }
    };

	/**
	 * Builds the screen in a fixed order. It reads session and flag preferences, sets the start
	 * and cancel buttons, loads the first page from the server or the cache, wires every listener
	 * and starts the background services. The listeners and loaders read the fields set above
	 * them, so they must keep coming after those reads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pending_calls_listview_activity);

		// Registers this activity in the shared FinishAllActivity list, so code that walks that
		// list can finish this screen together with the others.
		FinishAllActivity.finishActivity.add(NewPendingCalls.this);
		// Runtime permission requests exist only from Android 6. Older versions grant permissions
		// at install time, so the request is skipped there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			MultiplePermissions();
		}

		System.out.println("OnCreate is Called");

		cd = new ConnectionDetector(getApplicationContext());

		mListView = (ListView) findViewById(R.id.calllistview);


		urls11 = new UrlDetails();
		NAMESPACE = urls11.getNameSpace();

		// The database name and version 64 are passed on every open, and every place that
		// recreates the helper repeats both values.
		dbHelper = new DatabaseHelper(getApplicationContext(), "vortex_crm_db", null, 64);
		pDB = new PendingDBAapter(NewPendingCalls.this);
		pDB.open();

		syncDBAdapter = new SyncDBAdapter(NewPendingCalls.this);
		syncDBAdapter.open();

		dialog = new Dialog(this);
		tinyDB = new TinyDB(this);

		first_stage_date = "";
		first_stage = "";
	
		previous = (Button) findViewById(R.id.button_Previous);
		rec = (TextView) findViewById(R.id.records);
		viewTotalPage = (TextView) findViewById(R.id.textTotalPages);
		next = (Button) findViewById(R.id.button_Next);
		pageNo = (TextView) findViewById(R.id.text_Pno);
		tvPendingForUpdate = (TextView) findViewById(R.id.tvPendingForUpdate);

		llCloudSync = (LinearLayout) findViewById(R.id.llCloudSycn);
		etFilterRecords = (EditText) findViewById(R.id.tvFilterATMID);
		btnFilterRecords = (Button) findViewById(R.id.btnFilter);

		startbutton = (Button)findViewById(R.id.start);
		cancelbutton= (Button)findViewById(R.id.cancel);

		llFilterRecods = (LinearLayout) findViewById(R.id.llFilterATMID);

		Button btnRefresh = (Button) findViewById(R.id.ref);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String checkurl = preferences.getString("URL_LINK", "");
		
		// An empty URL_LINK keeps the static URL from before, which may still be null on a first
		// start.
		if(!checkurl.equalsIgnoreCase(""))
		{
			URL = checkurl;
		}
		
		String guid1 = preferences.getString("GUID", "");

		if(!guid1.equalsIgnoreCase("")){
			guid = guid1.trim();
		}
		
		
		uname = preferences.getString("Username", "");
		gps_enable = preferences.getString("GPS_Enable", "");	
		unproductivity = preferences.getString("Unprductivity", "");	
		// These three mirror what StartFlagLoadingProcess last stored from the server's CheckStart
		// answer. The start button branches below use the first two when tbl_start shows no local
		// start.
		separterstart = preferences.getString("separtorstart", "");
		separaterreach = preferences.getString("separtorreach", "");
		spstart = preferences.getString("startdate", "");
		
		System.out.println("testarun1 "+separterstart);
		System.out.println("testarun2 "+separaterreach);
		System.out.println("testarun4 "+spstart);
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	     // showGPSDisabledAlertToUser acts only when the GPS_Enable preference is exactly Yes, so
	     // with any other value this check shows nothing.
	     if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
	     }
	     
	     preferences = PreferenceManager.getDefaultSharedPreferences(this);
	     // flagattach123 is written true by the start button and false by the three reset methods.
	     // String.valueOf turns it into true or false, in lower case, for the comparisons below.
	     startflag = String.valueOf(preferences.getBoolean("flagattach123", false));
	     
	     System.out.println("list2 "+startflag);
	     
	     reachedflagnew = "";
	     preferences = PreferenceManager.getDefaultSharedPreferences(this);
	     reachedflagnew = preferences.getString("reachedflag","No");	 
	     
	     System.out.println("list3 "+reachedflagnew);
	     
		// Only the START_FLAG of the last row survives the loop. With no rows it keeps its empty
		// initial value.
		readdata = dbHelper.getWritableDatabase();
		Cursor cursor = readdata.rawQuery("Select * from tbl_start", null);
		cursor.moveToFirst();
		System.out.println("No data found in DB " + cursor.getCount());
		while (!cursor.isAfterLast()) {
			startflaaagneew= cursor.getString(cursor.getColumnIndex("START_FLAG"));
			System.out.println("userval2 "+startflaaagneew);
			cursor.moveToNext();
		}
		cursor.close();
	     
	     
	     // Boolean.valueOf is true only for the text true, in any case, so empty, null or any
	     // other value counts as not started.
	     flagattachnew = Boolean.valueOf(startflaaagneew);
	     
	     // With a local start on record there are three outcomes. A started preference shows
	     // Started with cancel enabled, a reached flag of Yes shows Started with cancel disabled,
	     // and anything else offers Start again.
	     if(flagattachnew)
	     {
	    	 if(startflag.equalsIgnoreCase("true"))
		     {
		    	 startbutton.setText("Started");
		    	 startbutton.setBackgroundColor(startbutton.getContext().getResources().getColor(R.color.Gray));
				 startbutton.setTextColor(startbutton.getContext().getResources().getColor(R.color.Black));
		    	 startbutton.setEnabled(false);
		    	 cancelbutton.setEnabled(true);
		     }else if(reachedflagnew.equalsIgnoreCase("Yes")){
		    	 startbutton.setText("Started");
		    	 startbutton.setBackgroundColor(startbutton.getContext().getResources().getColor(R.color.Gray));
				 startbutton.setTextColor(startbutton.getContext().getResources().getColor(R.color.Black));
				 startbutton.setEnabled(false);
				 cancelbutton.setEnabled(false);
		     }else{
		    	 startbutton.setText("Start");
		    	 startbutton.setBackgroundColor(Color.parseColor("#32a852"));
				 startbutton.setTextColor(Color.BLACK);
		    	 startbutton.setEnabled(true);
		    	 cancelbutton.setEnabled(false);
		     }
	     }
	     else
	     {
		    // With no local start, the server's halves decide. A start part of yes offers Start.
		    // Otherwise a reach part of yes shows Started with cancel allowed, and no|no shows
		    // Started with both buttons disabled. Any other pair, such as the empty values before
		    // the first CheckStart, offers Start.
		    if(separterstart.equalsIgnoreCase("yes"))
		     {
		    	 startbutton.setText("Start");
		    	 startbutton.setBackgroundColor(Color.parseColor("#32a852"));
				 startbutton.setTextColor(Color.BLACK);
		    	 startbutton.setEnabled(true);
		    	 cancelbutton.setEnabled(false);
		     }else if(separaterreach.equalsIgnoreCase("yes"))
		     {
		    	 startbutton.setText("Started");
		    	 startbutton.setBackgroundColor(startbutton.getContext().getResources().getColor(R.color.Gray));
				 startbutton.setTextColor(startbutton.getContext().getResources().getColor(R.color.Black));
				 startbutton.setEnabled(false);
				 cancelbutton.setEnabled(true);
		     }else if(separterstart.equalsIgnoreCase("no") && separaterreach.equalsIgnoreCase("no"))
		     {
		    	 startbutton.setText("Started");
		    	 startbutton.setBackgroundColor(startbutton.getContext().getResources().getColor(R.color.Gray));
				 startbutton.setTextColor(startbutton.getContext().getResources().getColor(R.color.Black));
				 startbutton.setEnabled(false);
				 cancelbutton.setEnabled(false);
		     }else{
		    	 startbutton.setText("Start");
		    	 startbutton.setBackgroundColor(Color.parseColor("#32a852"));
				 startbutton.setTextColor(Color.BLACK);
		    	 startbutton.setEnabled(true);
		    	 cancelbutton.setEnabled(false);
		     }
	     }
	     

		// filter set to true here makes the first click on the filter button show the panel.
		isOnCreateCalled = true;
		filter = true ;

		// Opened from the search screen, the criteria arrive as extras. Otherwise the unfiltered
		// first page is loaded.
		if (getIntent().hasExtra("fromSearch")) {
			System.out.println("From Search");

            page_number  = getIntent().getStringExtra("pageno");
			pageNo.setText(page_number);


			fromDate = getIntent().getStringExtra("fromDate");
			toDate = getIntent().getStringExtra("toDate");
			callType = getIntent().getStringExtra("callType");
			field = getIntent().getStringExtra("field");
			wildCard = getIntent().getStringExtra("wildCard");
			fieldText = getIntent().getStringExtra("fieldText");
			displayCalls = "";

			// The request asks for page 1 of the filtered results. The pageno extra only sets the
			// label until LoadingProcess writes the fetched page number into it.
			String callList[] = new String[] {guid,fromDate, toDate, callType, field, wildCard, fieldText , displayCalls, "1" };

			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				new LoadingProcess().execute(callList);
			} else {
				Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection",	Toast.LENGTH_LONG).show();
			}

		}  else {
			System.out.println("From Login123");

			page_number = "1";
			pageNo.setText("1");

			fromDate = "";
			toDate = "";
			callType = "";
			field = "";
			wildCard = "";
			fieldText = "";
			displayCalls = "";

			System.out.println("Entered");
			// check for Internet status
			isInternetPresent = cd.isConnectingToInternet();


// Online, the server is asked for page 1 and LoadingProcess rewrites the cache. Offline, the page
// in the label, which is 1 here, is drawn from the cache instead.
if(isInternetPresent){
	SQLiteDatabase database = dbHelper.getReadableDatabase();
	Cursor cursor1 = database.rawQuery(
			"SELECT TICKET_NUMBER, STAGE, STAGE_DATE FROM pendingcalls WHERE LOCK_ACTIVITY"+" ="+"'No'", null);
	
	try {
		// The argument order is fixed: guid, date from, date to, call type, field, wildcard, field
		// text, display calls, page. LoadingProcess maps them to SOAP properties by index, so a
		// new argument must keep this order.
		String callList1[] = new String[] { guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, 
		    	   page_number };
		 System.out.println("Online mode");
			new LoadingProcess().execute(callList1);
		} catch (Exception e) {
		} finally {
			cursor1.close();
			database.close();
		}
	}else{
	SQLiteDatabase database3 = dbHelper.getReadableDatabase();
	// Reads the cached rows tagged with the label's page number. LoadingProcess keeps only the
	// page it last fetched, so any other number finds no rows.
	Cursor cursor3 = database3.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?",
			new String[]{pageNo.getText().toString().trim()});
	try {
		
		System.out.println("Offline mode");
		// With no cached rows the list stays empty and the labels keep the text from the layout.
		if (cursor3.getCount() > 0) {

			// Clearing every list before the loop keeps all of them the same length, which the
			// index loop below relies on.
			listTicketNumber.clear();
			listrefno.clear();
			listATMId.clear();
			listBank.clear();
			listCallDate.clear();
			listLatitude.clear();
			listLongitude.clear();
			listSeverity.clear();
			listResTime.clear();
			listResolTime.clear();
			listCallType.clear();
			listCurrentActivity.clear();
			listLockActivity.clear();
			listCallAccepted.clear();
			listQRCode.clear();
			listSubCallType.clear();
			listreachedflag.clear();
			listStartdate.clear();
			listReacheddate.clear();
		
			listsparecall.clear();
			

			cursor3.moveToFirst();
			while (cursor3.isAfterLast() == false) {

						// Every row of a page carries the same totals, so the labels end up with
						// the values of the last row read.
						String Total_call = cursor3.getString(cursor3.getColumnIndex("TOTAL_CALLS"));
				String Total_page = cursor3.getString(cursor3.getColumnIndex("TOTAL_PAGES"));

						rec.setText(Total_call);
						viewTotalPage.setText(Total_page);

						total_Pages = Total_page;
						totalCalls = Total_call;
						String ticketNumber = cursor3
								.getString(cursor3
										.getColumnIndex("TICKET_NUMBER"));
								String refNumber = cursor3.getString(cursor3.getColumnIndex("REF_NO"));
								
						String atmId = cursor3.getString(cursor3
								.getColumnIndex("ATM_ID"));
						String bankName = cursor3.getString(cursor3
								.getColumnIndex("BANK_NAME"));
						String callDate = cursor3.getString(cursor3
								.getColumnIndex("CALL_DATE"));
						String lat = cursor3.getString(cursor3
								.getColumnIndex("LATITUDE"));
						String lng = cursor3.getString(cursor3
								.getColumnIndex("LONGITUDE"));
						String severityValue = cursor3.getString(cursor3
								.getColumnIndex("SEVERITY"));
						String responseTime = cursor3.getString(cursor3
								.getColumnIndex("RES_TIME"));
						String resolutionTime = cursor3.getString(cursor3
								.getColumnIndex("RESOL_TIME"));
						String currentActivity = cursor3.getString(cursor3
								.getColumnIndex("C_ACTIVITY"));
						String lockActivityValue = cursor3.getString(cursor3
								.getColumnIndex("LOCK_ACTIVITY"));
						String callAcceptedValue = cursor3.getString(cursor3
								.getColumnIndex("CALL_ACCEPTED"));
						     	calltype = cursor3.getString(cursor3
						    			  .getColumnIndex("CALL_TYPE"));
						     	String qrCode = cursor3.getString(cursor3
						    			  .getColumnIndex("QR_CODE"));
						     	String subCallType = cursor3.getString(cursor3
						     			  .getColumnIndex("SUBCALL_TYPE"));
						     	String reachedFlag = cursor3.getString(cursor3
						     	       		  .getColumnIndex("REACHED_FLAG"));
						     	String startDate = cursor3.getString(cursor3.getColumnIndex("STARTDATE"));
						     	String reachedDate = cursor3.getString(cursor3.getColumnIndex("REACHEDDATE"));
						     	String spareCall = cursor3.getString(cursor3.getColumnIndex("SPARE_CALL"));

					listTicketNumber.add(ticketNumber);
					
					listrefno.add(refNumber);
					listATMId.add(atmId);
					listBank.add(bankName);
					listCallDate.add(callDate);
					listLatitude.add(lat);
					listLongitude.add(lng);
					listSeverity.add(severityValue);
					listResTime.add(responseTime);
					listResolTime.add(resolutionTime);		
					listCurrentActivity.add(currentActivity);
					listLockActivity.add(lockActivityValue);
					listCallAccepted.add(callAcceptedValue);
        	    	listCallType.add(calltype);
        	    	listQRCode.add(qrCode);
        	    	listSubCallType.add(subCallType);
        	    	listreachedflag.add(reachedFlag);
        	    	listStartdate.add(startDate);
        	    	listReacheddate.add(reachedDate);
        	    	listsparecall.add(spareCall);
					cursor3.moveToNext();
			}				// while

				// These arrays replace the previous ones. The item click and menu handlers index
				// them by list position, so they must match the rows handed to the adapter.
				ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
						refno = listrefno.toArray(new String[listrefno.size()]);
				
				atmid = listATMId.toArray(new String[listATMId.size()]);
				bank = listBank.toArray(new String[listBank.size()]);
				calldate = listCallDate.toArray(new String[listCallDate.size()]);
				latitude = listLatitude.toArray(new String[listLatitude.size()]);
				
				longitude = listLongitude.toArray(new String[listLongitude.size()]);
				severity = listSeverity.toArray(new String[listSeverity.size()]);
				resTime = listResTime.toArray(new String[listResTime.size()]);
				resolTime = listResolTime.toArray(new String[listResolTime.size()]);
				CallType = listCallType.toArray(new String[listCallType.size()]);
				cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
	        	lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
	        	callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);	
	        	qrcode = listQRCode.toArray(new String[listQRCode.size()]);
	        	subcalltype = listSubCallType.toArray(new String[listSubCallType.size()]);
	        	reachedflag = listreachedflag.toArray(new String[listreachedflag.size()]);
	        	startdatenew = listStartdate.toArray(new String[listStartdate.size()]);
	        	reacheddatenew = listReacheddate.toArray(new String[listReacheddate.size()]);
	        	sparecall = listsparecall.toArray(new String[listsparecall.size()]);
	        	        	
				ArrayList<HashMap<String, String>> itemDataList = new ArrayList<HashMap<String, String>>();
				
				// One map per call, keyed by the KEY_ strings, becomes one row of
				// PendingCallsAdapter. The rows keep the cursor's order.
				for (int i = 0; i < ticketNo.length; i++) {
			    	 
					HashMap<String, String> map = new HashMap<String, String>();
					
					map.put("mATMID", atmid[i]);
					map.put("mCallDate", calldate[i]);
					map.put("mBank", bank[i]);
					map.put("mSeverity", severity[i]);
					map.put("mResponseTime", resTime[i]);
					map.put("mResolutionTime", resolTime[i]);
	    	    		map.put("mCalltype", CallType[i]);
					map.put("mLockActivity", lockActivity[i]);
					map.put("mCallAcceptedIcon", callAccepted[i]);
					map.put("mReached", reachedflag[i]);
					
					itemDataList.add(map);
					System.out.println("Arun1 "+itemDataList);
				
				}
				
				
				adapter = new PendingCallsAdapter(NewPendingCalls.this,itemDataList);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
		} // if
	} catch (Exception e) {
		System.out.println("SQLite Db Exception " + e);
	} finally {
		cursor3.close();
		database3.close();
	}
	
}



		}
		
		
	// Shows or hides the sync badge according to the number of jobs in tbl_save_jobs.
	showOfflineIcon();

		/* Reloads the current page from the DB when an "updateDB" broadcast arrives */
		receiver = new BroadcastReceiver() {

			public void onReceive(Context arg0, Intent intent) {
				// The receiver listens for the update service's REQUEST_PROCESSED action,
				// registered in onStart. Only an updateDB extra that reads updateDB exactly causes
				// the page to be read from the cache again.
				String message = intent.getStringExtra("updateDB");
								
				if (message.equals("updateDB"))
				{
					System.out.println("Reciever callled");
					
					SQLiteDatabase database1 = dbHelper.getReadableDatabase();
					Cursor cursor1 = database1.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?",
							new String[]{pageNo.getText().toString().trim()});
					try {
						
						System.out.println("Offline mode");
						// With rows present, the lists, arrays and adapter are rebuilt in the same
						// way as in onCreate's offline path.
						if (cursor1.getCount() > 0) {

							listTicketNumber.clear();
							listrefno.clear();
							listATMId.clear();
							listBank.clear();
							listCallDate.clear();
							listLatitude.clear();
							listLongitude.clear();
							listSeverity.clear();
							listResTime.clear();
							listResolTime.clear();
							listCallType.clear();
							listCurrentActivity.clear();
							listLockActivity.clear();
							listCallAccepted.clear();
							listQRCode.clear();
							listSubCallType.clear();
							listreachedflag.clear();
							listStartdate.clear();
							listReacheddate.clear();
							listsparecall.clear();
							

							cursor1.moveToFirst();
							while (cursor1.isAfterLast() == false) {

										String Total_call = cursor1.getString(cursor1.getColumnIndex("TOTAL_CALLS"));
										
										String refNumber = cursor1.getString(cursor1.getColumnIndex("REF_NO"));
										String Total_page = cursor1.getString(cursor1.getColumnIndex("TOTAL_PAGES"));
										
										rec.setText(Total_call);
										viewTotalPage.setText(Total_page);
										
										total_Pages = Total_page;
										totalCalls = Total_call;
										

										
										String ticketNumber = cursor1.getString(cursor1.getColumnIndex("TICKET_NUMBER"));
										String atmId = cursor1.getString(cursor1.getColumnIndex("ATM_ID"));
										String bankName = cursor1.getString(cursor1.getColumnIndex("BANK_NAME"));
										String callDate = cursor1.getString(cursor1.getColumnIndex("CALL_DATE"));
										String lat = cursor1.getString(cursor1.getColumnIndex("LATITUDE"));
										String lng = cursor1.getString(cursor1.getColumnIndex("LONGITUDE"));
										String severityValue = cursor1.getString(cursor1.getColumnIndex("SEVERITY"));
										String responseTime = cursor1.getString(cursor1.getColumnIndex("RES_TIME"));
										String resolutionTime = cursor1.getString(cursor1.getColumnIndex("RESOL_TIME"));
										String currentActivity = cursor1.getString(cursor1.getColumnIndex("C_ACTIVITY"));
										String lockActivityValue = cursor1.getString(cursor1.getColumnIndex("LOCK_ACTIVITY"));
										String callAcceptedValue = cursor1.getString(cursor1.getColumnIndex("CALL_ACCEPTED"));
				        				calltype = cursor1.getString(cursor1.getColumnIndex("CALL_TYPE"));
				        				String qrCode = cursor1.getString(cursor1.getColumnIndex("QR_CODE"));
				        				String subCallType = cursor1.getString(cursor1.getColumnIndex("SUBCALL_TYPE"));
				        				String reachedFlag = cursor1.getString(cursor1.getColumnIndex("REACHED_FLAG"));
				        				String startDate = cursor1.getString(cursor1.getColumnIndex("STARTDATE"));
				        				String reachedDate = cursor1.getString(cursor1.getColumnIndex("REACHEDDATE"));
				        				String spareCall = cursor1.getString(cursor1.getColumnIndex("SPARE_CALL"));
										
												listTicketNumber.add(ticketNumber);
												listrefno.add(refNumber);
												listATMId.add(atmId);
												listBank.add(bankName);
												listCallDate.add(callDate);
												listLatitude.add(lat);
												listLongitude.add(lng);
												listSeverity.add(severityValue);
												listResTime.add(responseTime);
												listResolTime.add(resolutionTime);
												listCallType.add(calltype);
												listCurrentActivity.add(currentActivity);
												listLockActivity.add(lockActivityValue);
												listCallAccepted.add(callAcceptedValue);
												listQRCode.add(qrCode);
			        	    	   					listSubCallType.add(subCallType);
			        	    						listreachedflag.add(reachedFlag);
			        	    						listStartdate.add(startDate);
			        	    						listReacheddate.add(reachedDate);
			        	    						listsparecall.add(spareCall);
			        	    			   
											cursor1.moveToNext();
							} // while

								ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
								refno = listrefno.toArray(new String[listrefno.size()]);
								atmid = listATMId.toArray(new String[listATMId.size()]);
								bank = listBank.toArray(new String[listBank.size()]);
								calldate = listCallDate.toArray(new String[listCallDate.size()]);
								latitude = listLatitude.toArray(new String[listLatitude.size()]);
								longitude = listLongitude.toArray(new String[listLongitude.size()]);
								severity = listSeverity.toArray(new String[listSeverity.size()]);
								resTime = listResTime.toArray(new String[listResTime.size()]);
								resolTime = listResolTime.toArray(new String[listResolTime.size()]);
								CallType = listCallType.toArray(new String[listCallType.size()]);
								cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
			        			lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
			        			callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
			        			qrcode = listQRCode.toArray(new String[listQRCode.size()]);
			        			subcalltype = listSubCallType.toArray(new String[listSubCallType.size()]);
			        			reachedflag = listreachedflag.toArray(new String[listreachedflag.size()]);
			        			startdatenew = listStartdate.toArray(new String[listStartdate.size()]);
			        			reacheddatenew = listReacheddate.toArray(new String[listReacheddate.size()]);
			        			sparecall = listsparecall.toArray(new String[listsparecall.size()]);
			        			
								
								ArrayList<HashMap<String, String>> itemDataList = new ArrayList<HashMap<String, String>>();
								
								for (int i = 0; i < ticketNo.length; i++) {
							    	 
									HashMap<String, String> map = new HashMap<String, String>();
									
									map.put("mATMID", atmid[i]);
									map.put("mCallDate", calldate[i]);
									map.put("mBank", bank[i]);
									map.put("mSeverity", severity[i]);
									map.put("mResponseTime", resTime[i]);
									map.put("mResolutionTime", resolTime[i]);
						    		map.put("mCalltype", CallType[i]);
									map.put("mLockActivity", lockActivity[i]);
									map.put("mCallAcceptedIcon", callAccepted[i]);
									map.put("mReached", reachedflag[i]);							      
									itemDataList.add(map);
									System.out.println("Arun3 "+itemDataList);
											}
								
								adapter = new PendingCallsAdapter(NewPendingCalls.this,itemDataList);
								mListView.setAdapter(adapter);						
								adapter.notifyDataSetChanged();

						} else{
							
							// An empty page clears the list and resets the labels to 0 calls and 1
							// page, so the next button then stops at page 1.
							mListView.setAdapter(null);
							System.out.println("No records");
							rec.setText("0");
							viewTotalPage.setText("1");
							}
					}
					catch (Exception e) {
						System.out.println("SQLite Db Exception "+e);
					}
					finally
					{
						cursor1.close();
						database1.close();
						}

					}
				// The badge is refreshed on every broadcast, even when the message did not match.
				showOfflineIcon();
				}
		};
		btnFilterRecords.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click flips the panel's visibility and the flag together, so the two always
				// agree.
				if (!filter) {

					llFilterRecods.setVisibility(View.GONE);
					filter = true;

				} else if (filter) {

					llFilterRecods.setVisibility(View.VISIBLE);
					filter = false;

				}
			}
		});
		

		etFilterRecords.addTextChangedListener(new TextWatcher() {
			
			// Filters the cache on every keystroke. An empty box lists every cached row; any other
			// text lists the rows whose ATM_ID contains it, so 12 matches both 0123 and 4512.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 Cursor cursor = null;
					
					SQLiteDatabase database1 = dbHelper.getReadableDatabase();
					
					
					if (s.toString().trim().equals("")){
						cursor = database1.rawQuery("Select * from pendingcalls", null);
					} else {
						
						String selection = "ATM_ID LIKE ?";
						String wildcard = "%" + s.toString().trim() + "%";
						
						// distinct set to true drops identical rows. The pattern is bound as an
						// argument, so the typed text is matched as data and never read as SQL.
						cursor = database1.query(true, "pendingcalls", null,
					    		  selection, new String[]{wildcard}, null, null, null, null);
					}
					
					try {
						
						System.out.println("Offline mode");
						// When nothing matches, the rows shown before stay on screen.
						if (cursor.getCount() > 0) {

							listTicketNumber.clear();
							listrefno.clear();
							listATMId.clear();
							listBank.clear();
							listCallDate.clear();
							listLatitude.clear();
							listLongitude.clear();
							listSeverity.clear();
							listResTime.clear();
							listResolTime.clear();
							listCallType.clear();
							listCurrentActivity.clear();
							listLockActivity.clear();
							listCallAccepted.clear();
							listQRCode.clear();
			    			listSubCallType.clear();
			    			listreachedflag.clear();
			    			listStartdate.clear();
			    			listReacheddate.clear();
							listsparecall.clear();
							
							cursor.moveToFirst();
							while (cursor.isAfterLast() == false) {

										String Total_call = cursor
												.getString(cursor
														.getColumnIndex("TOTAL_CALLS"));
										String refNumber = cursor
														.getString(cursor
																.getColumnIndex("REF_NO"));
										String Total_page = cursor
												.getString(cursor
														.getColumnIndex("TOTAL_PAGES"));
										
										// While text is typed, rec shows the number of matches
										// instead of the server's total, so 3 matching rows out of
										// 40 cached shows 3.
										if(s.toString().trim().equals("")){
											rec.setText(Total_call);
										}else{
											rec.setText(Integer.toString(cursor.getCount()));
										}
										
										viewTotalPage.setText(Total_page);
										
										total_Pages = Total_page;
										totalCalls = Total_call;
										
										String ticketNumber = cursor
												.getString(cursor
														.getColumnIndex("TICKET_NUMBER"));
										String atmId = cursor.getString(cursor
												.getColumnIndex("ATM_ID"));
										String bankName = cursor.getString(cursor
												.getColumnIndex("BANK_NAME"));
										String callDate = cursor.getString(cursor
												.getColumnIndex("CALL_DATE"));
										String lat = cursor.getString(cursor
												.getColumnIndex("LATITUDE"));
										String lng = cursor.getString(cursor
												.getColumnIndex("LONGITUDE"));
										String severityValue = cursor.getString(cursor
												.getColumnIndex("SEVERITY"));
										String responseTime = cursor.getString(cursor
												.getColumnIndex("RES_TIME"));
										String resolutionTime = cursor.getString(cursor
												.getColumnIndex("RESOL_TIME"));
										String currentActivity = cursor.getString(cursor
												.getColumnIndex("C_ACTIVITY"));
										String lockActivityValue = cursor.getString(cursor
												.getColumnIndex("LOCK_ACTIVITY"));
										
										String callAcceptedValue = cursor.getString(cursor
												.getColumnIndex("CALL_ACCEPTED"));
				        				calltype = cursor.getString(cursor
				        						.getColumnIndex("CALL_TYPE"));
				        				String qrCode = cursor.getString(cursor
				        						.getColumnIndex("QR_CODE"));
				        				String subCallType = cursor.getString(cursor
				        						.getColumnIndex("SUBCALL_TYPE"));
				        				String reachedFlag = cursor.getString(cursor
				        						.getColumnIndex("REACHED_FLAG"));
				        				String startDate = cursor.getString(cursor
				        						.getColumnIndex("STARTDATE"));
				        				String reachedDate = cursor.getString(cursor
				        						.getColumnIndex("REACHEDDATE"));
				        				String spareCall = cursor.getString(cursor
				        						.getColumnIndex("SPARE_CALL"));
										
											listTicketNumber.add(ticketNumber);
											listrefno.add(refNumber);
											listATMId.add(atmId);
											listBank.add(bankName);
											listCallDate.add(callDate);
											listLatitude.add(lat);
											listLongitude.add(lng);
											listSeverity.add(severityValue);
											listResTime.add(responseTime);
											listResolTime.add(resolutionTime);
											listCallType.add(calltype);
											listCurrentActivity.add(currentActivity);
											listLockActivity.add(lockActivityValue);
											listCallAccepted.add(callAcceptedValue);
											listQRCode.add(qrCode);
											listSubCallType.add(subCallType);
											listreachedflag.add(reachedFlag);
											listStartdate.add(startDate);
											listReacheddate.add(reachedDate);
											listsparecall.add(spareCall);
											
											cursor.moveToNext();

							} // while

								ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
								refno = listrefno.toArray(new String[listrefno.size()]);
								atmid = listATMId.toArray(new String[listATMId.size()]);
								bank = listBank.toArray(new String[listBank.size()]);
								calldate = listCallDate.toArray(new String[listCallDate.size()]);
								latitude = listLatitude.toArray(new String[listLatitude.size()]);
								longitude = listLongitude.toArray(new String[listLongitude.size()]);
								severity = listSeverity.toArray(new String[listSeverity.size()]);
								resTime = listResTime.toArray(new String[listResTime.size()]);
								resolTime = listResolTime.toArray(new String[listResolTime.size()]);
								CallType = listCallType.toArray(new String[listCallType.size()]);
								cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
								lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
								callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
								qrcode = listQRCode.toArray(new String[listQRCode.size()]);
			        			subcalltype = listSubCallType.toArray(new String[listSubCallType.size()]);
			        			reachedflag = listreachedflag.toArray(new String[listreachedflag.size()]);
			        			startdatenew = listStartdate.toArray(new String[listStartdate.size()]);
			        			reacheddatenew = listReacheddate.toArray(new String[listReacheddate.size()]);
			        			sparecall = listsparecall.toArray(new String[listsparecall.size()]);
								
								
								ArrayList<HashMap<String, String>> itemDataList = new ArrayList<HashMap<String, String>>();
								
								for (int i = 0; i < ticketNo.length; i++) {
							    	 
									HashMap<String, String> map = new HashMap<String, String>();
									
									map.put("mATMID", atmid[i]);
									map.put("mCallDate", calldate[i]);
									map.put("mBank", bank[i]);
									map.put("mSeverity", severity[i]);
									map.put("mResponseTime", resTime[i]);
									map.put("mResolutionTime", resolTime[i]);
						    		map.put("mCalltype", CallType[i]);
						    		System.out.println("Check = "+lockActivity[i]);
									map.put("mLockActivity", lockActivity[i]);
									map.put("mCallAcceptedIcon", callAccepted[i]);
									map.put("mReached", reachedflag[i]);
									System.out.println(" 1 Time ");
									System.out.println("Call Accepted "+ callAccepted[i]);
									itemDataList.add(map);
									System.out.println("Arun1 "+itemDataList);
									// A new adapter is built for every row over the same growing
									// list. The adapter left after the loop holds all rows.
									adapter = new PendingCallsAdapter(NewPendingCalls.this,itemDataList);										
								}
								System.out.println("/n Offline "+itemDataList);																			
								mListView.setAdapter(adapter);						
								adapter.notifyDataSetChanged();

						} // if

					}
					catch (Exception e) {
						System.out.println("SQLite Db Exception "+e);
					}
					finally
					{
						cursor.close();
						database1.close();
						}
					
									}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		/** CLICK LISTENER FOR NEXT BUTTON , REFER THE onClick() METHOD FOR EXECUTION PROCESS */
		next.setOnClickListener(new View.OnClickListener()
		{
			// Moves one page forward, online only. With page 2 shown of 3, page 3 is fetched; with
			// page 3 of 3 the check below refuses. A label that is not a number raises
			// NumberFormatException, which the catch below turns into a toast.
			@Override
			public void onClick(View v) 
			{
				//getting the page no and converting to integer for further calculation
				try {

					int n_pageno = Integer.parseInt(pageNo.getText().toString().trim());
					n_pageno = n_pageno + 1;
					int tot_pageno = Integer.parseInt(viewTotalPage.getText().toString());
					
					// The GPS prompt is only shown; paging continues either way.
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showGPSDisabledAlertToUser();
                     }	
					
					isInternetPresent = cd.isConnectingToInternet();
			
					if (isInternetPresent){
						
							if (n_pageno > tot_pageno) {
								Toast.makeText(getApplicationContext(), "Sorry! You cannot move further", Toast.LENGTH_SHORT).show();
								} else {
									
									final String loadPage[] = new String[] {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls,
											Integer.toString(n_pageno) };
									 // LoadingProcess moves the label to the fetched page only
									 // after the server answers with a list, so a failed request
									 // leaves the old page number.
									 new LoadingProcess().execute(loadPage);
									
									 }
							    }else {
							
									 AlertDialog.Builder builder = new AlertDialog.Builder(
											 NewPendingCalls.this);
											builder.setMessage("Please Check Your Network Connection");
											builder.setCancelable(false);
											builder.setNeutralButton("OK",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int id) {
														}
													});
											builder.show();
									
								}
				}
				
				catch (NumberFormatException ne) {

					ne.printStackTrace();
					Toast.makeText(getApplicationContext(),"Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
				}
				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		/** CLICK LISTENER FOR PREVIOUS BUTTON , REFER THE onClick() METHOD FOR EXECUTION PROCESS */
		previous.setOnClickListener(new View.OnClickListener() 
		{
			// Moves one page back. From page 1 the result is 0, which fails the check below and
			// shows a toast instead.
			@Override
			public void onClick(View v) 
			{
				try {
					
					int n_pageNo = Integer.parseInt(pageNo.getText().toString().trim());
					System.out.println("n_pageNo = "+n_pageNo);
					n_pageNo = n_pageNo -1;
					
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showGPSDisabledAlertToUser();
				     }	
					
					if (n_pageNo >= 1) 
						{
							System.out.println("added n_pageNo = "+n_pageNo);
														
							isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent){
								
								final String loadPage[] = new String[] {guid, fromDate, toDate, callType, field, wildCard, fieldText,  
							    		  displayCalls, Integer.toString(n_pageNo) };
							    new LoadingProcess().execute(loadPage);
							    
								
							} else {
							
								 AlertDialog.Builder builder = new AlertDialog.Builder(
										 NewPendingCalls.this);
										builder.setMessage("Please Check Your Network Connection");
										builder.setCancelable(false);
										builder.setNeutralButton("OK",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
													}
												});
										builder.show();
								
							}
							
						} else {
									
							Toast.makeText(getApplicationContext(), "Sorry! you cannot move further", Toast.LENGTH_LONG).show();
						}
				}

catch (NumberFormatException ne) {

	ne.printStackTrace();
	Toast.makeText(getApplicationContext(),"Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
}
catch (Exception e) {
	e.printStackTrace();
	Toast.makeText(getApplicationContext(),"Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
}
			}
		});
		
				
		/** CLICK LISTENER FOR REFRESH BUTTON , REFER THE onClick() METHOD FOR EXECUTION PROCESS */
		btnRefresh.setOnClickListener(new View.OnClickListener() 
		{
			// Refresh is online only, and it is refused while any job waits in tbl_save_jobs. The
			// user must wait until the queue is empty.
			@Override
			public void onClick(View v) 
			{
				try {

					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent){
					
						if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
							showGPSDisabledAlertToUser();
					     }	
					
					System.out.println("Refreshed");
					System.out.println("Checking ... ");
					// Refresh drops every filter and asks for page 1.
					final String refreshList[] = new String[] {guid, "", "", "", "", "", "" , "" , "1" };
						SQLiteDatabase database = dbHelper.getReadableDatabase();
						Cursor cursor = database.rawQuery("SELECT Count(*) FROM tbl_save_jobs", null);
						
					cursor.moveToFirst();
						
					if (cursor.getInt(0) > 0) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									NewPendingCalls.this);
							builder
								.setMessage("Cannot Refresh until your offline calls sync to server. Please wait! ");
							builder.setCancelable(false);
							builder.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
					});
					builder.show();

					} else {
							// execute() queues the three tasks on AsyncTask's default serial
							// executor, so their background work runs one after another in this
							// order. RefreshProcess and LoadingProcess both draw page 1, and only
							// LoadingProcess rewrites the cache. The toast appears at once, before
							// any answer.
							new RefreshProcess().execute(refreshList);
					    	new LoadingProcess().execute(refreshList);
							new StartFlagLoadingProcess().execute();
									
							Toast.makeText(getApplicationContext(), "List Updated", Toast.LENGTH_SHORT).show();
							}
				cursor.close();
				database.close();
					} else {
						
						System.out.println("OffLine Refresh");
						
						AlertDialog.Builder builder = new AlertDialog.Builder(
								 NewPendingCalls.this);
								builder.setMessage("Please Check Your Network Connection");
								builder.setCancelable(false);
								builder.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
											}
										});
								builder.show();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		startbutton.setOnClickListener(new View.OnClickListener() {
			
			// Marks the visit as started first. The preference write and the button change happen
			// before any location or permission check, and they stay even when the permission
			// check below returns early.
			@Override
			public void onClick(View v) {
				
				SharedPreferences.Editor edit = preferences.edit();
				edit.putBoolean("flagattach123", true);
				edit.commit();
				
				startbutton.setText("Started");
		    	startbutton.setBackgroundColor(startbutton.getContext().getResources().getColor(R.color.Gray));
				startbutton.setTextColor(startbutton.getContext().getResources().getColor(R.color.Black));
		    	startbutton.setEnabled(false);
		    	cancelbutton.setEnabled(true);
				
				latis="";
				longis="";
				traceUsing="";

				// A location is taken only when the GPS provider is on: a GPS fix first, then a
				// network fix. With neither, latitude, longitude and trace method stay empty
				// strings and the job is still queued with them.
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

					// Without either location permission the click ends here. No tbl_start row or
					// job is queued, although the button already shows Started.
					if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED 
							&& checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
					}else{
					
						Location location1 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location1 != null) {
							traceUsing="GPS";
							latis= Double.toString(location1.getLatitude());
							longis= Double.toString(location1.getLongitude());
						}else{
				
							 Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
							 if(location != null)
								 {
								 traceUsing="NetWork";
								 latis= Double.toString(location.getLatitude());
								 longis= Double.toString(location.getLongitude()); 
								 } 
							}   
					}
				}
						
						// With GPS off or no fix the visit still starts, with its date and time
						Date date = new Date();
						// The date is formatted as day/month/year and the time below as 24-hour
						// hour:minute, both on the device clock without the stored offset.
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy"); 
						startdate = dateFormat.format(date);//get current date
						
						Calendar now = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
						starttime = sdf.format(now.getTime());//get CurrentTime
						
						// The two parts are joined with one space, so the stamp reads as
						// day/month/year followed by hour:minute.
						resumestart_time=startdate+" "+starttime;
						csdatetime = resumestart_time;
					    
						System.out.println("csdate  "+csdatetime);
						
						flagattach = true;
						
						 // This local variable shadows the preferences field, but it is the same
						 // default preferences file.
						 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NewPendingCalls.this);
						    gotDateMills = preferences.getLong("DATE", 0);
						 //for calculating the current date and time
						 Date currentTime = new Date();
						 // Device time plus the stored offset, formatted in English as month name,
						 // day, year and 12-hour time with AM or PM.
						 Date newTime = new Date(currentTime.getTime() + gotDateMills);
						 SimpleDateFormat sdff = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH); 
						
						 String currentDateTime = sdff.format(newTime.getTime()); 
						 csTime = currentDateTime.toString(); 
						  
							SharedPreferences.Editor edit11 = preferences.edit();
							// After a start, the separator pair reads no and yes, the state
							// onCreate shows as Started with cancel enabled.
							edit11.putString("separtorstart", "no");
							edit11.putString("separtorreach", "yes");
							edit11.commit();
				
				// tbl_start records the local start that onCreate reads back. The StartSite job is
				// queued in tbl_save_jobs with the offset time and the position, and every other
				// job field is empty; the badge then counts it.
				syncDBAdapter.insertStartList(guid,startdate,starttime, csdatetime, latis, longis, String.valueOf(flagattach));
				syncDBAdapter.insertSaveJobs(uname, guid,"StartSite", 0, csTime, latis, longis, "", "", "", "", "", "", "", "", "",
						"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
				showOfflineIcon();
					
				// The confirmation sets RESULT_OK for any caller and refreshes the badge, but the
				// screen itself stays open.
				AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
					builder.setMessage("Started to Site Successfully");
					builder.setCancelable(false);
					builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
										Intent intent = new Intent();
									setResult(RESULT_OK, intent);
										
								showOfflineIcon();
							}
						});
					builder.show();
					
				
			}
		});
		
		
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			
			// Collects a position and the offset-adjusted time, then opens CancelActivity. The
			// button state here is reset later by cancelval in onResume, when the Cancelflag
			// preference reads Yes.
			@Override
			public void onClick(View v) {
				
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					showGPSDisabledAlertToUser();
			     }	
				
				// A GPS fix is preferred and labelled GPS; a network fix is labelled NONGPS. With
				// neither, the coordinates from the previous tap remain.
				Location locationc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
				if(locationc != null)
				{
						sTraceUsing="GPS";
						System.out.println("GPS PROVIDER On Click");
						sLatitude = Double.toString(locationc.getLatitude());
						sLongitude= Double.toString(locationc.getLongitude());
				}
				else
					{
						Location locationC = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
						if(locationC != null){
						System.out.println("Network PROVIDER On Click");
						sTraceUsing="NONGPS";
						sLatitude = Double.toString(locationC.getLatitude());
						sLongitude= Double.toString(locationC.getLongitude());
						}
					}
				
				
				 Date date = new Date();  
				 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NewPendingCalls.this);
				 gotDateMills = preferences.getLong("DATE", 0);
				 
				 //for calculating the current date and time
				 Date newTime = new Date(date.getTime() + gotDateMills);
			     SimpleDateFormat sdff = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH); 
				 String currentDateTime = sdff.format(newTime.getTime()); 
				 cancel_date = currentDateTime.toString(); 
				 
				Log.i("PendingCalls", "Current System Time Updated " + cancel_date);
				// The extras are the offset time and the coordinates. The coordinates are null if
				// no fix has been read since the screen opened.
				Intent intent =new Intent(NewPendingCalls.this,CancelActivity.class);
				intent.putExtra("Canceldate", cancel_date);
				intent.putExtra("Cancellat", sLatitude);
				intent.putExtra("Cancellonh", sLongitude);
				startActivity(intent);
				
			}
		});	
		
		
		/** CLICK LISTENER FOR ITEM CLICK OF LISTVIEW, IT WILL SHOW UP THE REQUIRED OPTIONS FOR SELECTED ITEM */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// These shadow the activity fields of the same names inside this listener.
			// networkStatus becomes Online or Offline on each tap.
			String sTraceUsing;
			String networkStatus;
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The tapped position is saved as text in TinyDB. The menu handlers read it back
				// at click time, so a reused dialog always acts on the row tapped last.
				tinyDB.putString("POSITION", String.valueOf(position));
				
				
				try {
					 
					// statusCheck opens the location settings screen when GPS is off. The call
					// below may also show the app's own GPS prompt.
					statusCheck();
					
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showGPSDisabledAlertToUser();
				     }	
					
					Location locationc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
					if(locationc != null)
					{
							sTraceUsing="GPS";
							System.out.println("GPS PROVIDER On Click");
							sLatitude = Double.toString(locationc.getLatitude());
							sLongitude= Double.toString(locationc.getLongitude());
					}
					else
						{
							Location locationC = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 
							if(locationC != null){
							System.out.println("Network PROVIDER On Click");
							sTraceUsing="NONGPS";
							sLatitude = Double.toString(locationC.getLatitude());
							sLongitude= Double.toString(locationC.getLongitude());
							}
						}
					
					 Date date = new Date();  
					 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NewPendingCalls.this);
					 gotDateMills = preferences.getLong("DATE", 0);
					 
					 // Same offset clock as the start button. The csTime set here is the activity
					 // date that the reached-site menu items send.
					 Date newTime = new Date(date.getTime() + gotDateMills);
					 SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH); 
					 String currentDateTime = sdf.format(newTime.getTime()); 
					 csTime = currentDateTime.toString(); 
					 
					 Log.i("PendingCalls", "Current System Time Updated " + csTime);
					 
					 isInternetPresent = cd.isConnectingToInternet();
					 if (isInternetPresent) {
							
						 networkStatus = "Online";
						} else {
							
							networkStatus = "Offline";
						}
					 

					 SharedPreferences preferences2 = PreferenceManager.getDefaultSharedPreferences(NewPendingCalls.this);
					 // The started state is read again on every tap, because the start button and
					 // the reset methods change it while the screen is open.
					 startflag = String.valueOf(preferences2.getBoolean("flagattach123", false));
					 
					 System.out.println("listval "+startflag);
				    
				    SQLiteDatabase database1 = dbHelper.getReadableDatabase();
					// Looks up the tapped ticket in the cache with a stage of Call Rejected or
					// Call Closed.
					Cursor starttime_cursor1 = database1
							.rawQuery("Select * from pendingcalls where TICKET_NUMBER=? AND (STAGE='Call Rejected' OR STAGE='Call Closed')",
									new String[]{ticketNo[Integer.parseInt(tinyDB.getString(("POSITION")))]});
			
			     	
			     	// Menus are chosen in this order. A closed or rejected ticket gets only a
			     	// notice. A current activity of Call Accepted opens menu 4. A started visit
			     	// opens 5 if not reached; if reached, it opens 2 or 3 for QR calls and 6 for
			     	// the rest. Not started and not reached opens 5 when separaterreach is yes,
			     	// else 6. Reached without a start opens 2 or 3 for QR calls and 3 otherwise.
			     	// Anything else opens 3.
			     	if(starttime_cursor1.getCount() > 0){
			     			AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
			              builder.setMessage("This Call already Completed/Rejected");
			              builder.setCancelable(false);
			              builder.setNeutralButton("OK",
			                      new DialogInterface.OnClickListener() {
			                          public void onClick(DialogInterface dialog,int id) {
			                          }
			                      });
			              builder.show();
			     	}else if(cAct[position].toString().trim().equals("Call Accepted")){
			     		showDialog(4);
			     	}else if(startflag.equalsIgnoreCase("True")){
			     				
			     				// For a started visit whose reached flag is neither Yes nor No, no
			     				// menu opens.
			     				if(reachedflag[position].toString().equalsIgnoreCase("No")){
				     				showDialog(5);
				     			}else if(reachedflag[position].toString().equalsIgnoreCase("Yes")){
				     				if(qrcode[position].toString().trim().equals("True")){
					     				System.out.println("Mukesh 1");
					     				// The loop keeps the STAGE of the last row found for the
					     				// ticket, or the empty string if there is none.
					     				Cursor starttime_cursor = database1
						     					.rawQuery("Select STAGE from pendingcalls where TICKET_NUMBER=? AND 1=1 ",
						     							new String[]{ticketNo[position]});
						    				starttime_cursor.moveToFirst();
						    				String qrstage = "";
						    				while (starttime_cursor.isAfterLast() == false) {
						    					qrstage = starttime_cursor.getString(starttime_cursor.getColumnIndex("STAGE"));
		
						    				System.out.println("Mukesh 2"+qrstage);
						    					starttime_cursor.moveToNext();	
						    				}
		
				     					// && binds tighter than ||, so this reads as: a row exists
				     					// and its stage is Start QR, or the StartQr preference is
				     					// Start QR. Either case opens the QR menu 2; otherwise the
				     					// close menu 3 opens.
				     					if(starttime_cursor.getCount() > 0 && qrstage.equals("Start QR") || startqr.equals("Start QR"))
				     					{
				     						showDialog(2);
				     					}else{
				     						showDialog(3);
				     					}
				     					
				     					starttime_cursor.close(); 
				     				}else{
				     					showDialog(6);
				     				}
				     			}
			     	}else if(startflag.equalsIgnoreCase("False") && reachedflag[position].toString().equalsIgnoreCase("No")){
				     					// startflag comes from String.valueOf, so it is true or
				     					// false in lower case, and the case-insensitive tests
				     					// above and here match it.
				     					if(separaterreach.equalsIgnoreCase("yes")){
					     					 showDialog(5);
					     				 	}else{
					     					 showDialog(6);
					     					} 
			     	}else if(reachedflag[position].toString().equalsIgnoreCase("Yes")){
							     					// Reached without a recorded start follows the same
							     					// QR test as the started branch, but a call that is
							     					// not a QR call gets menu 3 here instead of 6.
							     					if(qrcode[position].toString().trim().equals("True")){
							     						
								     					System.out.println("Mukesh 1");
								     					Cursor starttime_cursor = database1
								     							.rawQuery("Select STAGE from pendingcalls where TICKET_NUMBER=? AND 1=1 ",
								     									new String[]{ticketNo[position]});
								    					starttime_cursor.moveToFirst();
								    					String qrstage = "";
								    					while (starttime_cursor.isAfterLast() == false) {
								    						qrstage = starttime_cursor.getString(starttime_cursor.getColumnIndex("STAGE"));
		
								    					System.out.println("Mukesh 2"+qrstage);
								    						starttime_cursor.moveToNext();	
								    					   }
		
								     					// Same test as above: a cached Start QR stage or the
								     					// StartQr preference opens menu 2, anything else
								     					// opens menu 3.
								     					if(starttime_cursor.getCount() > 0 && qrstage.equals("Start QR") || startqr.equals("Start QR"))
								     					{
								     						showDialog(2);
								     					}else{
								     						showDialog(3);
								     					}
								     					starttime_cursor.close();
		
							     				}else{
							     					showDialog(3);
							     				}
			     	}else{
			     		showDialog(3); 
			     	}

					
					
				    starttime_cursor1.close();
				    database1.close();  
				    
				    
				    } catch (ArrayIndexOutOfBoundsException e) {
				    	// A tap before any rows are loaded, or a POSITION that no longer fits the
				    	// arrays, lands here as an index error.
				    	e.printStackTrace();
						Toast.makeText(getApplicationContext(),"Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
				  }  catch (SecurityException e) {
						// A SecurityException from reading locations without permission is only
						// logged, with no message to the user.
						e.printStackTrace();
				} 
				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
				}
			}
			});

		Button btnSearchATM = (Button) findViewById(R.id.search_ATM);
		 // Opens the filter screen with the current page number. It needs the network; offline,
		 // only an alert is shown.
		 btnSearchATM.setOnClickListener(new View.OnClickListener() {		
			 	@Override
				public void onClick(View v) {
					
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showGPSDisabledAlertToUser();
				     }
					
				isInternetPresent = cd.isConnectingToInternet();
			  	if (isInternetPresent) {
			  	  Intent in = new Intent (NewPendingCalls.this, CallFiltrationActivity.class);
			  									in.putExtra("pageno", pageNo.getText().toString().trim());
			  	                                startActivity(in);
			  	              
			  	    }else{ 
					  AlertDialog.Builder builder = new AlertDialog.Builder(
																NewPendingCalls.this);
																builder.setMessage("Please Check Your Network Connection");
																builder.setCancelable(false);
																builder.setNeutralButton("OK",
																				new DialogInterface.OnClickListener() {
																		public void onClick(DialogInterface dialog, int id) {
								
																	}
																		});
																builder.show();
			  					}
					}
		});

		 Button btnMapView = (Button) findViewById(R.id.mapbtn);
			btnMapView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showGPSDisabledAlertToUser();
				     }
					
					isInternetPresent = cd.isConnectingToInternet();
				  	if (isInternetPresent) {
				  	  Intent in = new Intent (NewPendingCalls.this, MapsViewActivity.class);
				  									// Passes the coordinates, bank names and ATM IDs of
				  									// the rows now in the lists, in list order, so index
				  									// i names the same call in each extra.
				  									in.putStringArrayListExtra("Latitude", listLatitude);
							      					in.putStringArrayListExtra("Longitude", listLongitude);
							      					in.putStringArrayListExtra("BankName", listBank);
							      					in.putStringArrayListExtra("BankId", listATMId);
				  	                                startActivity(in);
				  	              
				  	    }else{ 
						  AlertDialog.Builder builder = new AlertDialog.Builder(
																	NewPendingCalls.this);
																	builder.setMessage("Please Check Your Network Connection");
																	builder.setCancelable(false);
																	builder.setNeutralButton("OK",
																					new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog, int id) {
									
																		}
																			});
																	builder.show();
				  					}
				}
			});
			
				
			// BackgroundService gets the service URL and session id as extras. The Invalid Session
			// handlers stop it.
			Intent intentService = new Intent(NewPendingCalls.this, BackgroundService.class);
			intentService.putExtra("URLService", URL);
			intentService.putExtra("service_guid", guid);
			startService(intentService);

				// From Android O the update service has to be started as a foreground service.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					startForegroundService(new Intent(NewPendingCalls.this, ChkUpdatesServiceNew.class));
				} else{
					startService(new Intent(NewPendingCalls.this, ChkUpdatesServiceNew.class));
				}
				startService(new Intent(NewPendingCalls.this, AttachmentSendingService.class));
				Log.i("PendingCalls", "AttachmentSendingService called");


			// Each connectivity change delivered while the screen exists starts the two services
			// again through broadReceiver. onDestroy unregisters it.
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BOOT_COMPLETED);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(broadReceiver, filter);

			client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	/**
	 * Redraws the page shown in the label from the cache, without contacting the server. onResume
	 * calls it after every return to this screen.
	 */
	public void reload() {
		// getting data from sqlite DB
		try {
			System.out.println("Offline mode pageNo "
					+ pageNo.getText().toString().trim());
			// Every read opens the helper again and closes it at the end of the method.
			SQLiteDatabase readableDb = dbHelper.getReadableDatabase(); // open or create db
			Cursor cursor = readableDb
					.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?", new String[] { pageNo.getText().toString().trim() });
			int count = cursor.getCount();
			// When the page has no rows (its calls are gone from the server), the list is emptied
			// as the updateDB receiver does.
			if (count > 0) {
				listTicketNumber.clear();
				listrefno.clear();
				listATMId.clear();
				listBank.clear();
				listCallDate.clear();
				listLatitude.clear();
				listLongitude.clear();
				listSeverity.clear();
				listResTime.clear();
				listResolTime.clear();
				listCallType.clear();
				listCurrentActivity.clear();
				listLockActivity.clear();
				listCallAccepted.clear();
				listQRCode.clear();
				listSubCallType.clear();
				listreachedflag.clear();
				listStartdate.clear();
				listReacheddate.clear();
				listsparecall.clear();
				cursor.moveToFirst();
				// These labels get the totals kept from the previous load. The loop below only
				// refreshes the fields, which the next call then shows.
				rec.setText(totalCalls);
				viewTotalPage.setText(total_Pages);
				while (!cursor.isAfterLast()) {

					totalCalls = cursor.getString(cursor
							.getColumnIndex("TOTAL_CALLS"));
					String refnoo = cursor
							.getString(cursor.getColumnIndex("REF_NO"));
					total_Pages = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
					String ticketNumber = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
					String atm_id = cursor.getString(cursor.getColumnIndex("ATM_ID"));
					String bank_name = cursor.getString(cursor.getColumnIndex("BANK_NAME"));
					String call_date = cursor.getString(cursor.getColumnIndex("CALL_DATE"));
					String latitudes = cursor.getString(cursor
							.getColumnIndex("LATITUDE"));
					String longitudes = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
					String severities = cursor.getString(cursor.getColumnIndex("SEVERITY"));
					String responseTime = cursor.getString(cursor.getColumnIndex("RES_TIME"));
					String resolutionTime = cursor.getString(cursor.getColumnIndex("RESOL_TIME"));
					String cur_act = cursor.getString(cursor.getColumnIndex("C_ACTIVITY"));
					String lock_act = cursor.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
					String call_accepted = cursor.getString(cursor.getColumnIndex("CALL_ACCEPTED"));
					calltype = cursor.getString(cursor.getColumnIndex("CALL_TYPE"));

					String qrcode = cursor.getString(cursor.getColumnIndex("QR_CODE"));
					String subcalltye = cursor.getString(cursor.getColumnIndex("SUBCALL_TYPE"));

					String reachedflag = cursor.getString(cursor.getColumnIndex("REACHED_FLAG"));

					String startdate = cursor.getString(cursor.getColumnIndex("STARTDATE"));
					String reacheddate = cursor.getString(cursor.getColumnIndex("REACHEDDATE"));

					String sparecall = cursor.getString(cursor.getColumnIndex("SPARE_CALL"));



						listTicketNumber.add(ticketNumber);
						listrefno.add(refnoo);
						listATMId.add(atm_id);
						listBank.add(bank_name);
						listCallDate.add(call_date);
						listLatitude.add(latitudes);
						listLongitude.add(longitudes);
						listSeverity.add(severities);
						listResTime.add(responseTime);
						listResolTime.add(resolutionTime);
						listCallType.add(calltype);
						listCurrentActivity.add(cur_act);
						listLockActivity.add(lock_act);
						listCallAccepted.add(call_accepted);
						listQRCode.add(qrcode);
						listSubCallType.add(subcalltye);

						listreachedflag.add(reachedflag);
						listStartdate.add(startdate);
						listReacheddate.add(reacheddate);
						listsparecall.add(sparecall);


					cursor.moveToNext();
				}
				cursor.close();
				// listView stringarray objects array from arraylist
				ticketNo = listTicketNumber.toArray(new String[listTicketNumber
						.size()]);
				refno = listrefno.toArray
						(new String
						[listrefno.size()]);
				atmid = listATMId.toArray(new String[listATMId.size()]);
				bank = listBank.toArray(new String[listBank.size()]);
				calldate = listCallDate.toArray(new String[listCallDate.size()]);
				latitude = listLatitude.toArray(new String[listLatitude.size()]);
				longitude = listLongitude.toArray(new String[listLongitude.size()]);
				severity = listSeverity.toArray(new String[listSeverity.size()]);
				resTime = listResTime.toArray(new String[listResTime.size()]);
				resolTime = listResolTime.toArray(new String[listResolTime.size()]);
				CallType = listCallType.toArray(new String[listCallType.size()]);
				cAct = listCurrentActivity.toArray
						(new String[listCurrentActivity.size()]);
				lockActivity = listLockActivity
						.toArray(new String[listLockActivity.size()]);
				callAccepted = listCallAccepted
						.toArray(new String[listCallAccepted.size()]);
				qrcode=listQRCode.toArray(new String[listQRCode.size()]);
				subcalltype = listSubCallType.toArray(new String[listSubCallType.size()]);
				reachedflag = listreachedflag.toArray(new String[listreachedflag.size()]);

				startdatenew = listStartdate.toArray(new String[listStartdate.size()]);
				reacheddatenew = listReacheddate.toArray(new String[listReacheddate.size()]);
				sparecall = listsparecall.toArray(new String[listsparecall.size()]);

				ArrayList<HashMap<String, String>> rowList = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> map;
				for (int i = 0; i < ticketNo.length; i++) {
					map = new HashMap<String, String>();
					map.put("mATMID", atmid[i]);
					map.put("mCallDate", calldate[i]);
					map.put("mBank", bank[i]);
					map.put("mSeverity", severity[i]);
					map.put("mResponseTime", resTime[i]);
					map.put("mResolutionTime", resolTime[i]);
					map.put("mCalltype", CallType[i]);
					System.out.println("Check = " + lockActivity[i]);
					map.put("mLockActivity", lockActivity[i]);
					map.put("mCallAcceptedIcon", callAccepted[i]);
					map.put("mReached",reachedflag[i]);
					System.out.println(" 4 Time ");
					System.out.println("Call Accepted " + callAccepted[i]);
					rowList.add(map);
					System.out.println("Arun4 "+rowList);

					// The adapter is built again for every row over the same list. The last one,
					// holding every row, is the one set on the list.
					adapter = new PendingCallsAdapter(this, rowList);
				}

				System.out.println("/n Offline ");
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				mListView.setAdapter(null);
				rec.setText("0");
				viewTotalPage.setText("1");
			}
			readableDb.close();
		} catch (Exception e) {
			System.out.println("SQLite Db Exception " + e);
		}
	}

	/**
	 * Opens GPSDialog only when the GPS_Enable preference is exactly Yes. FLAG_ACTIVITY_NEW_TASK
	 * lets it start the same way from any context.
	 */
	private void showGPSDisabledAlertToUser() {
		if (gps_enable.equals("Yes")) {
			Intent intent = new Intent(this, GPSDialog.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Asks for fine location only. The request goes out whenever the permission is missing; the
	 * notice text built alongside depends on addPermission's answer.
	 */
	private void MultiplePermissions() {
		List<String> listPermissionsNeeded = new ArrayList<>();
		List<String> listNotification = new ArrayList<>();
		if (!addPermission(listPermissionsNeeded, Manifest.permission.ACCESS_FINE_LOCATION)) {
			listNotification.add("GPS");
		}


		if (listPermissionsNeeded.size() > 0) {
			if (listNotification.size() > 0) {
				String message = "You need to grant access to " + listNotification.get(0);
				for (int i = 1; i < listNotification.size(); i++) {
					message = message + ", " + listNotification.get(i);
				}
			}
			requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		}
	}

	/**
	 * Adds the permission to the list when it is not granted. The return is false only when it is
	 * missing and shouldShowRequestPermissionRationale is false, as on a first request or after
	 * the user chose not to be asked again.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				// The map starts with fine location granted, so an empty answer, as when the
				// request is dismissed, keeps the screen open. Only an explicit denial shows a
				// toast and closes it.
				Map<String, Integer> perms = new HashMap<>();
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(NewPendingCalls.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Generic OK and Cancel prompt. Cancel just closes it, and OK runs the listener passed in.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(NewPendingCalls.this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		client.connect();

		// The updateDB receiver is active only between onStart and onStop.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("com.obnedor.vortexcrm.ChkUpdatesServiceNew.REQUEST_PROCESSED"));

		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"PendingCalls Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.obnedor.vortexcrm/http/host/path")
		);
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"PendingCalls Page",
				Uri.parse("http://host/path"),
				Uri.parse("android-app://com.obnedor.vortexcrm/http/host/path")
		);
		AppIndex.AppIndexApi.end(client, viewAction);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		client.disconnect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter opened in onCreate and the runtime receiver registered there.
		pDB.close();
		unregisterReceiver(broadReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// dialog is null after onCreateDialog's default case, so the check is wrapped in a catch
		// for NullPointerException.
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen. It closes open menus, reads preferences and the
		// cache again, and then applies the UpdateScanner, Cancelflag and closeflag preferences in
		// that order.
		super.onResume();

		// for Dialog
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		preferences = PreferenceManager
				.getDefaultSharedPreferences(NewPendingCalls.this);
		boolean dialog_check = preferences.getBoolean("closedialog", false);
		closeddialog = String.valueOf(dialog_check);
		System.out.println("closedialog " + closeddialog);
		// for Dialog
		if (dialog_open1) {
			// Each flag was set by a menu item before leaving the screen. dismissDialog closes
			// that managed dialog by id, and the flag is cleared so this runs once per departure.
			dialog_open1 = false;
			dismissDialog(4);
		}
		if (dialog_open2) {
			dialog_open2 = false;
			dismissDialog(2);
		}
		if (dialog_open3) {
			dialog_open3 = false;
			dismissDialog(3);
		}
		if (dialog_open4) {
			dialog_open4 = false;
			dismissDialog(5);
		}

		if (dialog_open5) {
			dialog_open5 = false;
			dismissDialog(6);
		}





		// Sends the user to location settings if GPS is off. The GPSDialog prompt further down can
		// appear as well.
		statusCheck();
		boolean isGPSEnable;
		SharedPreferences prefe = PreferenceManager
				.getDefaultSharedPreferences(this);
		// URL and GUID are read again here, because another screen may have changed them while
		// this one was hidden; empty values keep the current ones.
		String getURL = prefe.getString("URL_LINK", "");
		if (!getURL.equalsIgnoreCase("")) {
			URL = getURL;
			System.out.println("Link" + getURL);
		}
		String getGUID = prefe.getString("GUID", "");
		if (!getGUID.equalsIgnoreCase("")) {
			guid = getGUID;
			System.out.println("GUID" + guid);
		}

		gps_enable = prefe.getString("GPS_Enable", "");
		unproductivity = prefe.getString("Unprductivity", "");

		isGPSEnable = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!isGPSEnable) {
			showGPSDisabledAlertToUser();
		}

		// reload Data from offline
		System.out.println("On Resume is Called");
		showOfflineIcon();
		// The cache redraw comes before the three resets, which only change the buttons,
		// preferences and tbl_start.
		reload();

		// Each reset checks one preference and, when it reads Yes, sets it back, clears
		// flagattach123 and empties tbl_start, so each one takes effect only once.
		reachedval();

		cancelval();

		callcloseval();

	}

	/**
	 * Also refreshes startqr and separaterreach, with no as the default, for the next list tap.
	 * When UpdateScanner is Yes, the visit counts as no longer started: cancel is disabled, the
	 * flag is consumed, flagattach is cleared and the local start row is removed.
	 */
	public void reachedval() {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(NewPendingCalls.this);
		String updateScanner = preferences.getString("UpdateScanner", "");
		preferences = PreferenceManager
				.getDefaultSharedPreferences(NewPendingCalls.this);
		String updateStatus = preferences.getString("reachedflag", "");
		preferences = PreferenceManager
				.getDefaultSharedPreferences(NewPendingCalls.this);
		startqr = preferences.getString("StartQr", "");
		separaterreach = preferences.getString("separtorreach", "no");
		

		if (updateScanner.equals("Yes")) {

			cancelbutton.setEnabled(false);

			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			editor.putString("UpdateScanner", "No");
			editor.commit();

			SharedPreferences.Editor editor1 = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			editor1.putBoolean("flagattach123", false);
			editor1.commit();
			flagattach = false;
			readdata = dbHelper.getWritableDatabase();
			readdata.execSQL("DELETE FROM tbl_start");
			
		}
		
	}

	public void cancelval() {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(NewPendingCalls.this);
		String can = preferences.getString("Cancelflag", "");
		// Reloads the separator pair with defaults yes and no, the pair onCreate treats as a visit
		// that can start.
		separterstart = preferences.getString("separtorstart", "yes");
		separaterreach = preferences.getString("separtorreach", "no");

		// When Cancelflag is Yes the start button is offered again, cancel is disabled and the
		// started state is cleared.
		if (can.equals("Yes")) {

			startbutton.setText("Start");
			startbutton.setBackgroundColor(Color.parseColor("#32a852"));
			startbutton.setTextColor(Color.parseColor("#000000"));
			startbutton.setEnabled(true);
			cancelbutton.setEnabled(false);

			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			editor.putString("Cancelflag", "No");
			editor.commit();

			SharedPreferences.Editor editor1 = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			editor1.putBoolean("flagattach123", false);
			editor1.commit();

			readdata = dbHelper.getWritableDatabase();
			readdata.execSQL("DELETE FROM tbl_start");
			 
		}
	}

	public void callcloseval() {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(NewPendingCalls.this);
		String close = preferences.getString("closeflag", "");

		// When closeflag is Yes, start is offered again, and the reachedflag preference is also
		// set to No, so onCreate's reached branch no longer applies.
		if (close.equals("Yes")) {
			startbutton.setText("Start");
			startbutton.setBackgroundColor(Color.parseColor("#32a852"));
			startbutton.setTextColor(Color.parseColor("#000000"));
			startbutton.setEnabled(true);
			cancelbutton.setEnabled(false);

			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			editor.putString("closeflag", "No");
			editor.commit();

			SharedPreferences.Editor editor1 = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			editor1.putBoolean("flagattach123", false);
			editor1.commit();

			SharedPreferences.Editor editor2 = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			editor2.putString("reachedflag", "No");
			editor2.commit();

			readdata = dbHelper.getWritableDatabase();
			readdata.execSQL("DELETE FROM tbl_start");
			
		}

	}

    /**
     * Builds the six action menus for the managed-dialog API. The activity caches each dialog
     * after its first creation, so the handlers read POSITION at click time rather than at build
     * time. Each menu is a grid fed by one adapter whose string array names the items.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            // Menu 1, in three columns: accept, reject, reached site and details.
            case 1: {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutDialog = li.inflate(R.layout.categorydialog,
                        (ViewGroup) findViewById(R.id.layout_root));
                GridView gridvw = (GridView) layoutDialog.findViewById(R.id.gridview);
                callAcceptedAdapter = new CallAcceptedAdapter(NewPendingCalls.this);
                final String[] categoryContentCallAccept = callAcceptedAdapter.categoryContentCallAccept;
                gridvw.setNumColumns(3);
                gridvw.setAdapter(callAcceptedAdapter);
                gridvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> view, View v, int position,
                                            long id) {

                        // Items are told apart by their index in the adapter's array, compared by
                        // reference. Position 0 runs the first branch, and so on down the chain.
                        if (categoryContentCallAccept[position] == categoryContentCallAccept[0]) {
                            dismissDialog(1);

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            // Every extra indexed by POSITION refers to the row tapped last.
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("QRcode", qrcode[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Call Accepted");
                            startActivity(i);
                        } else if (categoryContentCallAccept[position] == categoryContentCallAccept[1]) {

                            dismissDialog(1);

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Call Rejected");
                            startActivity(i);
                        } else if (categoryContentCallAccept[position] == categoryContentCallAccept[2]) {

                            dismissDialog(1);

                            Intent i = new Intent(NewPendingCalls.this, ReachedSite.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            // The start fields come from this activity instance and are null if
                            // start was not tapped since the screen opened. ReachedSite also gets
                            // the stored server start date as startdateapi.
                            i.putExtra("startdate", startdate);
                            i.putExtra("starttime", starttime);
                            i.putExtra("startdateandtime", csdatetime);
                            i.putExtra("Activitydate", csTime);
                            i.putExtra("reachedflag", reachedflag[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("QRcode", qrcode[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("startdateapi", spstart);
                            i.putExtra("sepreach", separaterreach);
                            i.putExtra("ActivityType", "Call Reached");
                            System.out.println("gghjk " + startdatenew);
                            System.out.println("gghjkteer " + starttime);
                            System.out.println("gghjkteerarun " + reachedflag[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            startActivity(i);

                        } else if (categoryContentCallAccept[position] == categoryContentCallAccept[3]) {

                            //Check Internet Connection
                            isInternetPresent = cd.isConnectingToInternet();
                            // Details need the network. Offline, the menu closes and a notice is
                            // shown instead.
                            if (isInternetPresent) {
                                dismissDialog(1);


                                Intent i = new Intent(NewPendingCalls.this, CallDetails.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                startActivity(i);


                            } else {
                                // Internet Connection is not present
                                dismissDialog(1);
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NewPendingCalls.this);
                                dlgAlert.setMessage("Please Check Your Network Connection");
                                dlgAlert.setCancelable(false);
                                dlgAlert.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                dlgAlert.show();

                            }


                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this,
                        R.style.CustomAlertDialog);// specify alert dialog style
                builder.setView(layoutDialog);
                // Each case overwrites this shared field, so it names the dialog built last. Every
                // click handler dismisses its own dialog by id, which a cached dialog shown again
                // may not be.
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                return dialog;

            }
            // Menu 2, for QR calls at the Start QR stage: QR scan, follow-up, attachment,
            // signature and details.
            case 2: {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutDialog = li.inflate(R.layout.categorydialog,
                        (ViewGroup) findViewById(R.id.layout_root));
                GridView gridvw = (GridView) layoutDialog.findViewById(R.id.gridview);
                startQrAdapter = new StartQrAdapter(NewPendingCalls.this);
                final String[] categoryContentStartQR = startQrAdapter.categoryContentQR;
                gridvw.setAdapter(startQrAdapter);
                gridvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> view, View v, int position,
                                            long id) {

                        if (categoryContentStartQR[position] == categoryContentStartQR[0]) {
                            dismissDialog(2);
                            // Marks menu 2 so onResume dismisses it again when the user comes
                            // back.
                            dialog_open2 = true;


                            // StartQRActivity gets the ticket, ATM ID, call date, page and site
                            // coordinates of the tapped row.
                            Intent intent1 = new Intent(NewPendingCalls.this, StartQRActivity.class);
                            intent1.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            intent1.putExtra("ATMID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            intent1.putExtra("CallDate", calldate[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            intent1.putExtra("pageno", pageNo.getText().toString().trim());
                            intent1.putExtra("latitude", latitude[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            intent1.putExtra("longitude", longitude[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            startActivity(intent1);
                        } else if (categoryContentStartQR[position] == categoryContentStartQR[1]) {

                            dismissDialog(2);
                            dialog_open2 = true;

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Followup");
                            startActivity(i);

                        } else if (categoryContentStartQR[position] == categoryContentStartQR[2]) {
                            dismissDialog(2);
                            dialog_open2 = true;

                            Intent i = new Intent(NewPendingCalls.this, FileAttach.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ATM_Text", col1);
                            startActivity(i);
                        } else if (categoryContentStartQR[position] == categoryContentStartQR[3]) {
                            dismissDialog(2);
                            dialog_open2 = true;
                            Intent i = new Intent(NewPendingCalls.this, CaptureSignature.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            // Started for a result, with SIGNATURE_ACTIVITY as the request code.
                            startActivityForResult(i, SIGNATURE_ACTIVITY);
                        } else if (categoryContentStartQR[position] == categoryContentStartQR[4]) {
                            //Check Internet Connection
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                dismissDialog(2);
                                dialog_open2 = true;

                                Intent i = new Intent(NewPendingCalls.this, CallDetails.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                startActivity(i);

                            } else {
                                // Internet Connection is not present
                                dismissDialog(2);
                                dialog_open2 = true;
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NewPendingCalls.this);
                                dlgAlert.setMessage("Please Check Your Network Connection");
                                dlgAlert.setCancelable(false);
                                dlgAlert.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                dlgAlert.show();

                            }
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this,
                        R.style.CustomAlertDialog);// specify alert dialog style
                builder.setView(layoutDialog);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                return dialog;

            }
            // Menu 3: close call, follow-up, attachment, signature and details.
            case 3: {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutDialog = li.inflate(R.layout.categorydialog,
                        (ViewGroup) findViewById(R.id.layout_root));
                GridView gridvw = (GridView) layoutDialog.findViewById(R.id.gridview);
                callCloseAdapter = new CallCloseAdapter(NewPendingCalls.this);
                final String[] categoryContentCallClose = callCloseAdapter.categoryContentCallClose;
                System.out.println("tgfghfgg " + categoryContentCallClose.length);
                gridvw.setAdapter(callCloseAdapter);
                gridvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> view, View v, int position,
                                            long id) {
                        System.out.println("ffmg " + position);
                        if (categoryContentCallClose[position] == categoryContentCallClose[0]) {


                            // Installation calls, matched exactly and with case, go to
                            // NewCallClose_Activity. All other calls go to CallClose_Activity with
                            // the same extras.
                            if (CallType[Integer.parseInt(tinyDB.getString("POSITION"))].equals("Installation")) {
                                dismissDialog(3);
                                dialog_open3 = true;

                                Intent i = new Intent(NewPendingCalls.this, NewCallClose_Activity.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("refNo", refno[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("ATMID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("CallDate", calldate[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("QRcode", qrcode[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("pageno", pageNo.getText().toString().trim());
                                i.putExtra("latitude", latitude[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("longitude", longitude[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("calltype", CallType[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("subcalltype", subcalltype[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("startdate", startdatenew[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("reacheddate", reacheddatenew[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("sparecall", sparecall[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("unproductivity", unproductivity);
                                startActivity(i);
                            } else {


                                dismissDialog(3);
                                dialog_open3 = true;
                                Intent i = new Intent(NewPendingCalls.this, CallClose_Activity.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("refNo", refno[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("ATMID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("CallDate", calldate[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("QRcode", qrcode[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("pageno", pageNo.getText().toString().trim());
                                i.putExtra("latitude", latitude[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("longitude", longitude[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("calltype", CallType[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("subcalltype", subcalltype[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("startdate", startdatenew[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("reacheddate", reacheddatenew[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                System.out.println("helloww111 " + sparecall[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("sparecall", sparecall[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("unproductivity", unproductivity);
                                startActivity(i);
                            }

                        } else if (categoryContentCallClose[position] == categoryContentCallClose[1]) {
                            dismissDialog(3);
                            dialog_open3 = true;

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Followup");
                            startActivity(i);
                        } else if (categoryContentCallClose[position] == categoryContentCallClose[2]) {
                            dismissDialog(3);
                            dialog_open3 = true;

                            System.out.println("Attach File");
                            Intent i = new Intent(NewPendingCalls.this, FileAttach.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ATM_Text", col1);
                            startActivity(i);
                        } else if (categoryContentCallClose[position] == categoryContentCallClose[3]) {
                            dismissDialog(3);
                            dialog_open3 = true;
                            Intent i = new Intent(NewPendingCalls.this, CaptureSignature.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            startActivityForResult(i, SIGNATURE_ACTIVITY);
                        } else if (categoryContentCallClose[position] == categoryContentCallClose[4]) {
                            //Check Internet Connection
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                dismissDialog(3);
                                dialog_open3 = true;

                                Intent i = new Intent(NewPendingCalls.this, CallDetails.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                startActivity(i);

                            } else {
                                // Internet Connection is not present
                                dismissDialog(3);
                                dialog_open3 = true;
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NewPendingCalls.this);
                                dlgAlert.setMessage("Please Check Your Network Connection");
                                dlgAlert.setCancelable(false);
                                dlgAlert.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                dlgAlert.show();

                            }
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this,
                        R.style.CustomAlertDialog);// specify alert dialog style
                builder.setView(layoutDialog);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                return dialog;

            }
            // Menu 4, for calls whose current activity is Call Accepted: accept, reject and
            // details.
            case 4: {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutDialog = li.inflate(R.layout.categorydialog,
                        (ViewGroup) findViewById(R.id.layout_root));
                GridView gridvw = (GridView) layoutDialog.findViewById(R.id.gridview);
                beforeStartAdapter = new BeforeStartAdapter(NewPendingCalls.this);
                final String[] categorycallnotStart = beforeStartAdapter.categoryContentBeforeStart;
                gridvw.setAdapter(beforeStartAdapter);
                gridvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> view, View v, int position,
                                            long id) {

                        if (categorycallnotStart[position] == categorycallnotStart[0]) {

                            dismissDialog(4);
                            dialog_open1 = true;


                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("QRcode", qrcode[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Call Accepted");
                            startActivity(i);
                        } else if (categorycallnotStart[position] == categorycallnotStart[1]) {

                            dismissDialog(4);
                            dialog_open1 = true;

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Call Rejected");
                            startActivity(i);
                        } else if (categorycallnotStart[position] == categorycallnotStart[2]) {
                            //Check Internet Connection
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                dismissDialog(4);
                                dialog_open1 = true;
                                Intent i = new Intent(NewPendingCalls.this, CallDetails.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                startActivity(i);

                            } else {
                                // Internet Connection is not present
                                dismissDialog(4);
                                dialog_open1 = true;

                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NewPendingCalls.this);
                                dlgAlert.setMessage("Please Check Your Network Connection");
                                dlgAlert.setCancelable(false);
                                dlgAlert.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                dlgAlert.show();

                            }
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this,
                        R.style.CustomAlertDialog);// specify alert dialog style
                builder.setView(layoutDialog);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                return dialog;

            }
            // Menu 5, for started calls not yet reached: reached site, follow-up, attachment,
            // signature and details.
            case 5: {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutDialog = li.inflate(R.layout.categorydialog,
                        (ViewGroup) findViewById(R.id.layout_root));
                GridView gridvw = (GridView) layoutDialog.findViewById(R.id.gridview);
                beforeReachedAdapter = new BeforeReachedAdapter(NewPendingCalls.this);
                final String[] categorybeforereach = beforeReachedAdapter.categoryContentBeforereached;
                gridvw.setAdapter(beforeReachedAdapter);
                gridvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> view, View v, int position,
                                            long id) {
                        if (categorybeforereach[position] == categorybeforereach[0]) {
                            dismissDialog(5);
                            dialog_open4 = true;

                            // Same extras as menu 1's reached item plus CallDate, but with Call
                            // Accepted as the activity type.
                            Intent i = new Intent(NewPendingCalls.this, ReachedSite.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("startdate", startdate);
                            i.putExtra("starttime", starttime);
                            i.putExtra("startdateandtime", csdatetime);
                            i.putExtra("Activitydate", csTime);
                            i.putExtra("reachedflag", reachedflag[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("QRcode", qrcode[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("startdateapi", spstart);
                            i.putExtra("sepreach", separaterreach);
                            i.putExtra("CallDate", calldate[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("ActivityType", "Call Accepted");
                            System.out.println("gghjk " + startdatenew);
                            System.out.println("gghjkteer " + starttime);
                            startActivity(i);
                        } else if (categorybeforereach[position] == categorybeforereach[1]) {
                            dismissDialog(5);
                            dialog_open4 = true;

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Followup");
                            startActivity(i);
                        } else if (categorybeforereach[position] == categorybeforereach[2]) {
                            dismissDialog(5);
                            dialog_open4 = true;

                            System.out.println("Attach File");
                            Intent i = new Intent(NewPendingCalls.this, FileAttach.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ATM_Text", col1);
                            startActivity(i);
                        } else if (categorybeforereach[position] == categorybeforereach[3]) {
                            dismissDialog(5);
                            dialog_open4 = true;
                            Intent i = new Intent(NewPendingCalls.this, CaptureSignature.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            startActivityForResult(i, SIGNATURE_ACTIVITY);
                        } else if (categorybeforereach[position] == categorybeforereach[4]) {
                            //Check Internet Connection
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                dismissDialog(5);
                                dialog_open4 = true;

                                Intent i = new Intent(NewPendingCalls.this, CallDetails.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                startActivity(i);

                            } else {
                                // Internet Connection is not present
                                dismissDialog(5);
                                dialog_open4 = true;
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NewPendingCalls.this);
                                dlgAlert.setMessage("Please Check Your Network Connection");
                                dlgAlert.setCancelable(false);
                                dlgAlert.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                dlgAlert.show();

                            }
                        }
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this,
                        R.style.CustomAlertDialog);// specify alert dialog style
                builder.setView(layoutDialog);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                return dialog;

            }
            // Menu 6: follow-up, attachment, signature and details, with no close or reached item.
            case 6: {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutDialog = li.inflate(R.layout.categorydialog,
                        (ViewGroup) findViewById(R.id.layout_root));
                GridView gridvw = (GridView) layoutDialog.findViewById(R.id.gridview);
                callNotStartAdapter = new CallNotStartAdapter(NewPendingCalls.this);
                final String[] categorystartadapter = callNotStartAdapter.categoryContentCallNotStart;
                gridvw.setAdapter(callNotStartAdapter);
                gridvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> view, View v, int position,
                                            long id) {

                        if (categorystartadapter[position] == categorystartadapter[0]) {
                            dismissDialog(6);
                            dialog_open5 = true;

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Followup");
                            startActivity(i);
                        } else if (categorystartadapter[position] == categorystartadapter[1]) {
                            dismissDialog(6);
                            dialog_open5 = true;

                            System.out.println("Attach File");
                            Intent i = new Intent(NewPendingCalls.this, FileAttach.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ATM_Text", col1);
                            startActivity(i);
                        } else if (categorystartadapter[position] == categorystartadapter[2]) {
                            dismissDialog(6);
                            dialog_open5 = true;
                            Intent i = new Intent(NewPendingCalls.this, CaptureSignature.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            startActivityForResult(i, SIGNATURE_ACTIVITY);
                        } else if (categorystartadapter[position] == categorystartadapter[3]) {
                            //Check Internet Connection
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                dismissDialog(6);
                                dialog_open5 = true;
                                Intent i = new Intent(NewPendingCalls.this, CallDetails.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                startActivity(i);

                            } else {
                                // Internet Connection is not present
                                dismissDialog(6);
                                dialog_open5 = true;

                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NewPendingCalls.this);
                                dlgAlert.setMessage("Please Check Your Network Connection");
                                dlgAlert.setCancelable(false);
                                dlgAlert.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                dlgAlert.show();

                            }
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this,
                        R.style.CustomAlertDialog);// specify alert dialog style
                builder.setView(layoutDialog);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                return dialog;

            }
            // An unknown id yields null, which also clears the shared dialog field.
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

	/**
	 * Counts the queued offline jobs. The badge shows the number, so 2 queued jobs show 2, and it
	 * hides at zero. A database error is only logged.
	 */
	private void showOfflineIcon() {
		System.gc();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor0 = db.rawQuery("SELECT Count(*) FROM tbl_save_jobs",
					null);
			cursor0.moveToFirst();
			int count = cursor0.getInt(0);
			if (count > 0) {
				llCloudSync.setVisibility(View.VISIBLE);
				tvPendingForUpdate.setText(Integer.toString(count));
			} else {
				llCloudSync.setVisibility(View.GONE);
			}
			cursor0.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the system location settings screen when the GPS provider is off; otherwise it does
	 * nothing.
	 */
	public void statusCheck() {
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}

	}

	// Function Show GPS Alert Dialog
	private void buildAlertMessageNoGps() {
		// The only button, OK, opens location settings, and the dialog cannot be cancelled any
		// other way.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Your GPS seems to be disabled, please enable it!")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// Start Site Async Task
	class StartLoadingProcess extends AsyncTask<String, String, String> {

		ProgressDialog progressDialogs;
		String pa;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialogs = new ProgressDialog(NewPendingCalls.this);
			progressDialogs.setMessage("Please wait...");
			progressDialogs.setCancelable(false);
			progressDialogs.setIndeterminate(true);
			progressDialogs.show();

		}

		/**
		 * arg0 holds guid, start date, latitude and longitude. Errors are only logged and leave
		 * the result null.
		 */
		@Override
		protected String doInBackground(String... arg0) {


			String resultlogin = null;
			try {
				System.out.println("URL = " + URL);
				SoapObject request = new SoapObject(NAMESPACE,
						METHOD_NAME_StartSITE);
				request.addProperty("guid", arg0[0]);
				request.addProperty("StartDate", arg0[1]);
				request.addProperty("Start_lat", arg0[2]);
				request.addProperty("Start_long", arg0[3]);

				System.out.println("test1 "
						+ request.addProperty("guid", arg0[0]));
				System.out.println("test2 "
						+ request.addProperty("StartDate", arg0[1]));
				System.out.println("test3 "
						+ request.addProperty("Start_lat", arg0[2]));
				System.out.println("test4 "
						+ request.addProperty("Start_long", arg0[3]));

				Connection connection = new Connection();
				resultlogin = connection.checkprogress(request,
						SOAP_ACTION_STARTSITE, URL);
				System.out.println("pending list RESULTnewstart = "
						+ resultlogin);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultlogin;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or non-JSON result lands in one of the catch blocks, which dismiss the
			// spinner. A JSON reply shows its Result or Exception text in an alert.
			try {
				JSONObject jsnResultData = new JSONObject(result);

				if (jsnResultData.has("Result")) {

					String ResultData = jsnResultData.getString("Result");

					System.out.println("Result  " + ResultData);

					AlertDialog.Builder alert = new AlertDialog.Builder(
							NewPendingCalls.this);

					alert.setMessage(ResultData);
					alert.setCancelable(false);
					alert.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					alert.show();

				} else if (jsnResultData.has("Exception")) {
					String Exception = jsnResultData.getString("Exception");
					System.out.println(" Exception " + Exception);
					AlertDialog.Builder alert = new AlertDialog.Builder(
							NewPendingCalls.this);
					alert.setMessage(Exception);
					alert.setCancelable(false);
					alert.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					alert.show();

				}
				progressDialogs.dismiss();
			} catch (JSONException e) {

				e.printStackTrace();
				progressDialogs.dismiss();
			} catch (NullPointerException e) {
				e.printStackTrace();
				progressDialogs.dismiss();

				Toast.makeText(NewPendingCalls.this.getApplicationContext(),
						"Sorry, we couldn't connect to server",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				progressDialogs.dismiss();
				Toast.makeText(NewPendingCalls.this.getApplicationContext(),
						"Sorry, we couldn't connect to server",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	// Loads the cached pending calls of one page from the local DB
	public class UpdateDBRecords extends AsyncTask<String, String, String> {
		/**
		 * pnumber keeps the PAGE_NUMBER of the last row read. rowCount is set in doInBackground
		 * and checked in onPostExecute.
		 */
		ProgressDialog progressDialogs;
		String pnumber;
		int rowCount = 0;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// The spinner is shown inside a try, because a BadTokenException is raised when the
			// activity window is already gone.
			try {
				progressDialogs = new ProgressDialog(NewPendingCalls.this);
				progressDialogs.setMessage("Please wait...");
				progressDialogs.setCancelable(false);
				progressDialogs.setIndeterminate(true);
				progressDialogs.show();
			} catch (WindowManager.BadTokenException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... page_number) {

			// Takes one argument, the page number to read.
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			Cursor cursor;
			cursor = db.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?",
					new String[] { String.valueOf(page_number[0]) });

			// This holds the number of rows matched for the page. onPostExecute
			// rebuilds the list only when it is above zero.
			rowCount = cursor.getCount();
			try {
				System.out.println("Offline mode");
				if (cursor.getCount() > 0) {

					listTicketNumber.clear();
					listrefno.clear();
					listATMId.clear();
					listBank.clear();
					listCallDate.clear();
					listLatitude.clear();
					listLongitude.clear();
					listSeverity.clear();
					listResTime.clear();
					listResolTime.clear();
					listCallType.clear();
					listCurrentActivity.clear();
					listLockActivity.clear();
					listCallAccepted.clear();
					listQRCode.clear();
					listSubCallType.clear();
					listreachedflag.clear();
					listStartdate.clear();
					listReacheddate.clear();
					listsparecall.clear();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String Totalcalls = cursor.getString(cursor
								.getColumnIndex("TOTAL_CALLS"));
						String totalPages = cursor.getString(cursor
								.getColumnIndex("TOTAL_PAGES"));
						pnumber = cursor.getString(cursor.getColumnIndex("PAGE_NUMBER"));
						total_Pages = totalPages;
						totalCalls = Totalcalls;
						String strticketNo = cursor.getString(cursor
								.getColumnIndex("TICKET_NUMBER"));
						String refno = cursor.getString(cursor
								.getColumnIndex("REF_NO"));
						String atm_id = cursor.getString(cursor
								.getColumnIndex("ATM_ID"));
						String bank = cursor.getString(cursor
								.getColumnIndex("BANK_NAME"));
						String callDate = cursor.getString(cursor
								.getColumnIndex("CALL_DATE"));
						String latti = cursor.getString(cursor
								.getColumnIndex("LATITUDE"));
						String longs = cursor.getString(cursor
								.getColumnIndex("LONGITUDE"));
						String severity = cursor.getString(cursor
								.getColumnIndex("SEVERITY"));
						String resTime = cursor.getString(cursor
								.getColumnIndex("RES_TIME"));
						String resolTime = cursor.getString(cursor
								.getColumnIndex("RESOL_TIME"));
						String cAct = cursor.getString(cursor
								.getColumnIndex("C_ACTIVITY"));
						String lAct = cursor.getString(cursor
								.getColumnIndex("LOCK_ACTIVITY"));
						String callAcpt = cursor.getString(cursor
								.getColumnIndex("CALL_ACCEPTED"));
						calltype = cursor.getString(cursor
								.getColumnIndex("CALL_TYPE"));
						String qrcode = cursor.getString(cursor
								.getColumnIndex("QR_CODE"));

						String SubCall_Type = cursor.getString(cursor
								.getColumnIndex("SUBCALL_TYPE"));
						String reached = cursor.getString(cursor.getColumnIndex("REACHED_FLAG"));
						String startDate = cursor.getString(cursor.getColumnIndex("STARTDATE"));
						String reachedDate = cursor.getString(cursor.getColumnIndex("REACHEDDATE"));
						String spareCall = cursor.getString(cursor.getColumnIndex("SPARE_CALL"));

						// All twenty lists get one entry per row in the same pass, so index i
						// names the same call in every list. The adapter loop below depends on
						// that.
						listTicketNumber.add(strticketNo);
						listrefno.add(refno);
						listATMId.add(atm_id);
						listBank.add(bank);
						listCallDate.add(callDate);
						listLatitude.add(latti);
						listLongitude.add(longs);
						listSeverity.add(severity);
						listResTime.add(resTime);
						listResolTime.add(resolTime);
						listCallType.add(calltype);
						listCurrentActivity.add(cAct);
						listLockActivity.add(lAct);
						listCallAccepted.add(callAcpt);
						listQRCode.add(qrcode);
						listSubCallType.add(SubCall_Type);
						listreachedflag.add(reached);
						listStartdate.add(startDate);
						listReacheddate.add(reachedDate);
						listsparecall.add(spareCall);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
				db.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// The labels take the totals and page number of the last row read. With zero rows,
				// the fields keep their earlier values.
				viewTotalPage.setText(total_Pages);
				rec.setText(totalCalls);
				pageNo.setText(pnumber);

				if (rowCount > 0) {

					ticketNo = listTicketNumber
							.toArray(new String[listTicketNumber.size()]);

					refno = listrefno.toArray(new String[listrefno.size()]);

					atmid = listATMId.toArray(new String[listATMId.size()]);

					bank = listBank.toArray(new String[listBank.size()]);

					calldate = listCallDate.toArray(new String[listCallDate
							.size()]);

					latitude = listLatitude
							.toArray(new String[listLatitude.size()]);

					longitude = listLongitude.toArray(new String[listLongitude
							.size()]);

					severity = listSeverity
							.toArray(new String[listSeverity.size()]);

					resTime = listResTime.toArray(new String[listResTime.size()]);

					resolTime = listResolTime
							.toArray(new String[listResolTime.size()]);

					CallType = listCallType
							.toArray(new String[listCallType.size()]);

					cAct = listCurrentActivity
							.toArray(new String[listCurrentActivity.size()]);

					lockActivity = listLockActivity
							.toArray(new String[listLockActivity.size()]);

					callAccepted = listCallAccepted
							.toArray(new String[listCallAccepted.size()]);

					qrcode = listQRCode.toArray(new String[listQRCode.size()]);

					subcalltype = listSubCallType
							.toArray(new String[listSubCallType.size()]);
					reachedflag = listreachedflag.toArray(new String[listreachedflag.size()]);
					startdatenew = listStartdate.toArray(new String[listStartdate.size()]);
					reacheddatenew = listReacheddate.toArray(new String[listReacheddate.size()]);
					sparecall = listsparecall.toArray(new String[listsparecall.size()]);

					ArrayList fillMaps = new ArrayList();
					// The loop is bounded by ticketNo, and every array read here comes from a list
					// of the same length.
					for (int i = 0; i < ticketNo.length; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("mATMID", atmid[i]);
						map.put("mCallDate", calldate[i]);
						map.put("mBank", bank[i]);
						map.put("mSeverity", severity[i]);
						map.put("mResponseTime", resTime[i]);
						map.put("mResolutionTime", resolTime[i]);
						map.put("mCalltype", CallType[i]);
						map.put("mLockActivity", lockActivity[i]);
						map.put("mCallAcceptedIcon", callAccepted[i]);
						map.put("mReached", reachedflag[i]);
						fillMaps.add(map);
						System.out.println("Nolan7 " + fillMaps);
					}

					adapter = new PendingCallsAdapter(
							NewPendingCalls.this, fillMaps);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				}

				showOfflineIcon();
				progressDialogs.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				progressDialogs.dismiss();
				Toast.makeText(NewPendingCalls.this.getApplicationContext(),
						"Sorry, update db server", Toast.LENGTH_SHORT).show();

			}

		}
	}

    /**
     * Sends one queued stage change to the server and, once there is an answer, clears that stage
     * in the cache and reloads. FirstStage takes six arguments, namely stage, guid, ticket,
     * action, network status and date, for UpdateActivity. CloseStage takes twenty for
     * RepairCompleted, with indices 1 to 19 mapped to its properties in order.
     */
    public class UpdateFromDB extends AsyncTask<String, String, String>{
   	 ProgressDialog progressDialogbar;
   	 
   	 // ======= Parameters for Stage
          String whichStage=null;
          String guidValue=null;
     	 String getTicketNumber=null;
     	 String getStageLevel=null;
     	 String getNetworkStatus=null;
     	 String getStageLevelDate=null;

/*     	 For repairing Call Parameters
 

 */
     	 
     	 String getCashRet=null;
     	 String getCameraStatus=null;
     	 String getReason=null;
     	 String getBitmap=null;
     	 String getImageName = null;
     	 

   	 
   	 @Override
   	 protected void onPreExecute() {    		
   		 super.onPreExecute();
   		 progressDialogbar = new ProgressDialog(NewPendingCalls.this);
   		 progressDialogbar.setMessage("Please wait...");
   		 progressDialogbar.setCancelable(false);
   		 progressDialogbar.setIndeterminate(true);
   		 progressDialogbar.show();
   	 }
   	 @Override
   	 protected String doInBackground(String... f_url) {
   		 String result=null;
   		 
   		 try {
   			     // UPdating the values
   			      whichStage=f_url[0];  guidValue=f_url[1]; getTicketNumber=f_url[2]; getStageLevel=f_url[3]; getNetworkStatus =f_url[4]; getStageLevelDate=f_url[5]; 
   			      // whichStage picks the service. Any other value sends nothing and leaves the
   			      // result null.
   			      if(whichStage.equals("FirstStage"))
   			      {
   			    	  SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME_STATUS);
   			    	  
   			    	  System.out.println("FIRST STAGE UPDATING TO SERVER");

   						//Pass value for parameters
   						   rpc.addProperty("guid", guidValue);
   						   rpc.addProperty("SRNo", getTicketNumber);
   						   rpc.addProperty("Action", getStageLevel);
   						   rpc.addProperty("NetworkStatus",getNetworkStatus);
   						   rpc.addProperty("ActivityDate",getStageLevelDate);
   						   Log.i("PendingCals ", " SRNo " + getTicketNumber);
   						   Log.i("PendingCals ", " Action " + getStageLevel);
   						   Log.i("PendingCals ", " NetworkStatus " + getNetworkStatus);
   						   Log.i("PendingCals ", " ActivityDate " + getStageLevelDate);
   						   
   						   Connection con=new Connection();
   			        	   result=con.checkprogress(rpc,SOAP_ACTION_STATUS, URL);
   			      }
   			      else if(whichStage.equals("CloseStage"))
   			      {
   			    	  Log.i("PendingCalls","Traced Using " + f_url[11]);
   			    	SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME_REPAIR);
				    //Pass value for parameters
				    rpc.addProperty("guid", f_url[1]);
					rpc.addProperty("SrNo", f_url[2]);
					rpc.addProperty("ResponseCategory", f_url[3]);
					rpc.addProperty("Comments", f_url[4]);
					rpc.addProperty("SparesUsed", f_url[5]);
					rpc.addProperty("NetworkStatus", f_url[6]);
					rpc.addProperty("ActivityDate", f_url[7]);
					rpc.addProperty("EngineerOnSite", f_url[8]);
					rpc.addProperty("latitude", f_url[9]);
					rpc.addProperty("longitude", f_url[10]);
					rpc.addProperty("TracedUsing", f_url[11]);
					rpc.addProperty("ReturnVisit", f_url[12]);
					rpc.addProperty("TravelKMs", f_url[13]);
					rpc.addProperty("UnProductiveVisit", f_url[14]);				
					rpc.addProperty("SubStatus", f_url[15]);				
					rpc.addProperty("IdleHours", f_url[16]);
					rpc.addProperty("IdleMiniutes", f_url[17]);
					rpc.addProperty("IdleReason", f_url[18]);
					rpc.addProperty("Billable", f_url[19]);	
					
					
			       
					Connection con=new Connection();
			           result=con.checkprogress(rpc,SOAP_ACTION_REPAIR, URL);
			           System.out.println("Close call Result " + result);

   			      }
		        
				   System.out.println("pendinglist = "+result);
   		 }
   		 catch (Exception e) {
   			 e.printStackTrace();
   		 }
   		 return result;
   	 }
   	 
   	 @Override
   	 protected void onPostExecute(String result) {
    		 
   		   // Clearing the Local DB Data Based ON TICKET_NO, only once the server answered: a failed
   		   // call leaves result null, and the stage and the close data are then kept

   		  SQLiteDatabase database = dbHelper.getReadableDatabase();
   		 
         if(result != null && whichStage.equals("FirstStage"))
         {
        	   // Only this ticket's stage and stage date are blanked, so it is no longer counted
        	   // as pending for update.
        	   database.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;", new Object[]{getTicketNumber});
             System.out.println("FIRST STAGE TABLE UPDATED");
             // Reloads with the current filter and page_number, the page this activity opened on.
             String[] params={guid,fromDate,toDate,callType,field,wildCard,fieldText,displayCalls,page_number};
             System.out.println("Online mode");
             new LoadingProcess().execute(params);

         }
         else if(result != null && whichStage.equals("CloseStage"))
         {
        	  // A close also empties the whole closecall table before resetting the ticket's
        	  // stage.
        	  database.execSQL("DELETE FROM closecall");
        	  database.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;", new Object[]{getTicketNumber});
              System.out.println("Close STAGE TABLE UPDATED");
              
              String[] params={guid,fromDate,toDate,callType,field,wildCard,fieldText,displayCalls,page_number};

              System.out.println("Online mode");
              new LoadingProcess().execute(params);
         }
         
       database.close();  // Releasing Resource
        
   // --- Updating the number
        
        SQLiteDatabase database2 = dbHelper.getReadableDatabase();
	// Counts the cached rows that still carry a stage.
	Cursor c1 = database2.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);	
   Log.i("PendingCalls","Pending For Update " + c1);

   // The query yields a single row holding the count
   int pendingCount = c1.moveToFirst() ? c1.getInt(0) : 0;
	// When the count is positive, only its text is set and the badge visibility is left as it was.
	// At zero the badge is hidden.
	if(pendingCount>0)
   {
      tvPendingForUpdate.setText(Integer.toString(pendingCount));
   }
	else
	{
		llCloudSync.setVisibility(View.GONE);
	}
	   database2.close();  // Releasing Resource

    progressDialogbar.dismiss();
   	 }
}

    /**
     * Fetches a page of pending calls and shows it straight from the response. It does not write
     * the cache, except to empty it on No Records to Display.
     */
    public class RefreshProcess extends AsyncTask<String, String, String> {

        ProgressDialog progressDialogs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogs = new ProgressDialog(NewPendingCalls.this);
            progressDialogs.setMessage("Please wait...");
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();
        }

        protected String doInBackground(String... args) {
            String result = null;

            try {
                System.out.println("URL   " + URL);

                String guidpend = args[0];// arg[0]: guid & arg[1]:CallDtFrom & arg[2]: CallDtTo
                // arg[3]: CallType & arg[4]:Field & arg [5]:WildCard, #arg [6]:FieldText &
                // arg[7]:DisplayCalls & arg[8]:PageNo

                System.out.println("Pending "+guidpend);

                // Takes the same nine arguments, in the same order, as LoadingProcess.
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);

                Request.addProperty("guid", args[0]);
                Request.addProperty("CallDtFrom", args[1]);
                Request.addProperty("CallDtTo", args[2]);
                Request.addProperty("callType", args[3]);
                Request.addProperty("Field", args[4]);
                Request.addProperty("WildCard", args[5]);
                Request.addProperty("FieldText", args[6]);
                Request.addProperty("DisplayCalls", args[7]);
                Request.addProperty("PageNo", args[8]);


                Connection connection=new Connection();
                result = connection.checkprogress(Request, SOAP_ACTION_PENDING, URL);

                System.out.println("pendinglist = " + result);


            } catch (final Exception e) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection" + e, Toast.LENGTH_LONG).show();
                    }
                });
            }
            return result;
        }

        protected void onPostExecute(String result) {

            try {
                // A null result from a failed request makes the JSON constructor throw, and the
                // catch blocks below close the spinner.
                JSONObject obj = new JSONObject(result);

                // A reply with MyPendingList enables both page buttons, replaces the lists and
                // totals and rebuilds the adapter. A reply with Exception is handled according to
                // its message.
                if(obj.has("MyPendingList")) {
                    previous.setEnabled(true);

                    next.setEnabled(true);

                    listTicketNumber.clear();
                    listrefno.clear();
                    listATMId.clear();
                    listBank.clear();
                    listCallDate.clear();
                    listLatitude.clear();
                    listLongitude.clear();
                    listSeverity.clear();
                    listResTime.clear();
                    listResolTime.clear();
                    listCallType.clear();

                    listCurrentActivity.clear();
                    listLockActivity.clear();
                    listCallAccepted.clear();
                    listQRCode.clear();
                    listSubCallType.clear();
                    listreachedflag.clear();
                    listStartdate.clear();
                    listReacheddate.clear();
                    listsparecall.clear();

                    JSONArray MyPendingList = obj.getJSONArray("MyPendingList");
                    // Result carries the total call count and NoOfPages the page count, and both
                    // are shown as received.
                    String recordstring = obj.getString("Result");
                    String pagestring = obj.getString("NoOfPages");

                    rec.setText(recordstring);
                    viewTotalPage.setText(pagestring);


                    for (int j = 0; j < MyPendingList.length(); j++) {
                        JSONObject pendingcallObj = MyPendingList.getJSONObject(j);

                        String Ticketnumr = pendingcallObj.getString("TicketNo");

                        listTicketNumber.add(Ticketnumr);

                        String refnoStr = pendingcallObj.getString("RefNo");
                        listrefno.add(refnoStr);

                        System.out.println("refno  " + refnoStr);

                        String ATMID = pendingcallObj.getString("ATMID");

                        listATMId.add(ATMID);


                        String Bank = pendingcallObj.getString("Bank");

                        listBank.add(Bank);

                        String CallDate = pendingcallObj.getString("CallDate");

                        listCallDate.add(CallDate);


                        String Latitude = pendingcallObj.getString("Latitude");

                        listLatitude.add(Latitude);

                        String Longitude = pendingcallObj.getString("Longitude");

                        listLongitude.add(Longitude);

                        String Severity = pendingcallObj.getString("Severity");

                        listSeverity.add(Severity);

                        String ResponseTime = pendingcallObj.getString("ResponseTime");

                        listResTime.add(ResponseTime);

                        String ResolutionTime = pendingcallObj.getString("ResolutionTime");

                        listResolTime.add(ResolutionTime);

                        String CurrentActivity = pendingcallObj.getString("CurrentActivity");

                        listCurrentActivity.add(CurrentActivity);

                        String LockActivity = pendingcallObj.getString("LockActivity");

                        listLockActivity.add(LockActivity);


                        String CallAccepted = pendingcallObj.getString("CallAccepted");

                        listCallAccepted.add(CallAccepted);

                        calltype = pendingcallObj.getString("CallType");

                        listCallType.add(calltype);

                        String QRCode = pendingcallObj.getString("QRcode");

                        listQRCode.add(QRCode);

                        String SubCallType = pendingcallObj.getString("SubCallType");

                        listSubCallType.add(SubCallType);

                        String reachedflag = pendingcallObj.getString("Reachedflag");

                        listreachedflag.add(reachedflag);
                        System.out.println("refreshreached " + reachedflag);

                        String startdate = pendingcallObj.getString("StartDate");

                        listStartdate.add(startdate);

                        String reacheddate = pendingcallObj.getString("ReachedDate");

                        listReacheddate.add(reacheddate);

                        String sparcall = pendingcallObj.getString("Sparecall");

                        listsparecall.add(sparcall);
                        System.out.println("spare1 " + sparcall);



                    }

                    System.out.println("Before Buzz");
                    // getString throws when HasCallYetTobeAccepted is absent, which jumps to the
                    // JSONException handler before the list is redrawn. Its value is only logged.
                    String Buzz = obj.getString("HasCallYetTobeAccepted");

                    System.out.println(" Buzz " + Buzz);

                    ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                    refno = listrefno.toArray(new String[listrefno.size()]);
                    atmid = listATMId.toArray(new String[listATMId.size()]);
                    bank = listBank.toArray(new String[listBank.size()]);
                    calldate = listCallDate.toArray(new String[listCallDate.size()]);
                    latitude = listLatitude.toArray(new String[listLatitude.size()]);
                    longitude = listLongitude.toArray(new String[listLongitude.size()]);
                    severity = listSeverity.toArray(new String[listSeverity.size()]);
                    resTime = listResTime.toArray(new String[listResTime.size()]);
                    resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                    CallType = listCallType.toArray(new String[listCallType.size()]);

                    cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                    lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                    callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                    qrcode = listQRCode.toArray(new String[listQRCode.size()]);
                    subcalltype = listSubCallType.toArray(new String[listSubCallType.size()]);
                    reachedflag = listreachedflag.toArray(new String[listreachedflag.size()]);
                    startdatenew = listStartdate.toArray(new String[listStartdate.size()]);
                    reacheddatenew = listReacheddate.toArray(new String[listReacheddate.size()]);
                    sparecall = listsparecall.toArray(new String[listsparecall.size()]);


                    ArrayList MyArrList = new ArrayList();

                    for (int k = 0; k < ticketNo.length; k++) {
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("mATMID", atmid[k]);
                        map.put("mCallDate", calldate[k]);
                        map.put("mBank", bank[k]);
                        map.put("mSeverity", severity[k]);
                        map.put("mResponseTime", resTime[k]);
                        map.put("mResolutionTime", resolTime[k]);
                        map.put("mCalltype", CallType[k]);

                        System.out.println("Check = "+lockActivity[k]);
                        map.put("mLockActivity", lockActivity[k]);
                        map.put("mCallAcceptedIcon", callAccepted[k]);
                        map.put("mReached", reachedflag[k]);

                        System.out.println(" 6 Time ");
                        System.out.println("Call Accepted "+callAccepted[k]);

                        MyArrList.add(map);

                        System.out.println("Arun6 " + MyArrList);

                    }
                    // Built once the rows are in, so an empty page shows an empty list, not the
                    // earlier page's rows.
                    adapter = new PendingCallsAdapter(NewPendingCalls.this, MyArrList);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // Counts cached rows with a non-empty stage. showOfflineIcon then sets the
                    // badge again from the tbl_save_jobs count, so that count decides what the
                    // badge finally shows.
                    SQLiteDatabase db1 = dbHelper.getReadableDatabase();
                    Cursor c = db1.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
                    c.moveToFirst();

                    Log.i("PendingCalls", "Pending For Update 1 "+c.getInt(0));
                    if (c.getInt(0) > 0) {
                        llCloudSync.setVisibility(LinearLayout.VISIBLE);
                        tvPendingForUpdate.setText(Integer.toString(c.getInt(0)));
                    } else
                        llCloudSync.setVisibility(LinearLayout.GONE);

                    db1.close();

                    showOfflineIcon();

                    progressDialogs.dismiss();

                }else if(obj.has("Exception")){

                    String exception = obj.getString("Exception");
                    // No Records to Display empties the on-screen list, the badge and the whole
                    // pendingcalls cache.
                    if(exception.equals("No Records to Display")){
                        mListView.setAdapter(null);
                        rec.setText("0");
                        tvPendingForUpdate.setText("0");
                        llCloudSync.setVisibility(LinearLayout.GONE);
                        dbHelper = new DatabaseHelper(getApplicationContext(),"vortex_crm_db",null,64);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        db.execSQL("DELETE FROM pendingcalls");
                        db.close();

                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }else if(exception.equals("Invalid Session")){

                        // After OK, the login screen opens with CLEAR_TOP and finishingallact, the
                        // background service stops, this screen finishes and the stored GUID is
                        // blanked.
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Intent login = new Intent(NewPendingCalls.this, LoginActivity.class);
                                login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                login.putExtra("finishingallact", "yes");
                                startActivity(login);
                                stopService(new Intent(NewPendingCalls.this, BackgroundService.class));
                                finish();

                                SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(NewPendingCalls.this);
                                SharedPreferences.Editor editor = sharepref.edit();
                                editor.putString("GUID", "");
                                editor.commit();
                            }
                        });
                        builder.show();
                    }else{

                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                    progressDialogs.dismiss();
                }

            } catch(JSONException e){
                e.printStackTrace();
                if(progressDialogs.isShowing() && progressDialogs != null){
                    progressDialogs.dismiss();
                }

            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
                if(progressDialogs.isShowing() && progressDialogs!=null){
                    progressDialogs.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            }
            catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
                if(progressDialogs.isShowing() && progressDialogs!=null){
                    progressDialogs.dismiss();
                }
            }

            catch(Exception e){
                e.printStackTrace();
                if(progressDialogs.isShowing() && progressDialogs!=null){
                    progressDialogs.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Sends the same GetPendingCall request as RefreshProcess with the same nine arguments, and
     * records the requested page number in pa.
     */
    // Parses the pending-calls response, refreshes the local pendingcalls table
    // and rebuilds the list on screen from it.
    class LoadingProcess extends AsyncTask<String, String, String> {

        /**
         * pa is the page requested. It is set in doInBackground and used for the label, the cached
         * rows and the read-back query.
         */
        ProgressDialog progressDialogs;
        String pa;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogs = new ProgressDialog(NewPendingCalls.this);
            progressDialogs.setMessage("Please wait...");
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();
        }

        protected String doInBackground(String... args) {

            String result = null;


            try {
                System.out.println("URL = " + URL);

                String pend = args[0].trim();// arg[0]: guid & arg[1]:CallDtFrom & arg[2]: CallDtTo
                // arg[3]: CallType & arg[4]:Field & arg [5]:WildCard, #arg [6]:FieldText &
                // arg[7]:DisplayCalls & arg[8]:PageNo
                for (int j = 0; j < args.length; j++) {
                    System.out.println("Pending " + args[j]);
                }

                System.out.println("Pending " + pend);
                SoapObject Request = new SoapObject(NAMESPACE,
                        METHOD_NAME_PENDING);

                Request.addProperty("guid", args[0]);
                Request.addProperty("CallDtFrom", args[1]);
                Request.addProperty("CallDtTo", args[2]);
                Request.addProperty("callType", args[3]);
                Request.addProperty("Field", args[4]);
                Request.addProperty("WildCard", args[5]);
                Request.addProperty("FieldText", args[6]);
                Request.addProperty("DisplayCalls", args[7]);
                Request.addProperty("PageNo", args[8]);
                pa = args[8];

                Connection connection=new Connection();
                result = connection.checkprogress(Request, SOAP_ACTION_PENDING,URL);
                System.out.println("pending list RESULT = " + result);

            } catch (Exception e) {

                e.printStackTrace();

            }
            return result;
        }

        @Override
        protected void onPostExecute(String load) {
            try {
                // A null answer from a failed request makes this constructor throw, handled by the
                // catch blocks at the end.
                JSONObject jsonObject = new JSONObject(load);
                if (jsonObject.has("MyPendingList")) {
                    // The label moves to the fetched page only when the server returned a list.
                    pageNo.setText(pa);
                    previous.setEnabled(true);
                    next.setEnabled(true);
                    listTicketNumber.clear();
                    listrefno.clear();
                    listATMId.clear();
                    listBank.clear();
                    listCallDate.clear();
                    listLatitude.clear();
                    listLongitude.clear();
                    listSeverity.clear();
                    listResTime.clear();
                    listResolTime.clear();
                    listCallType.clear();
                    listCurrentActivity.clear();
                    listLockActivity.clear();
                    listCallAccepted.clear();
                    listQRCode.clear();
                    listSubCallType.clear();
                    listreachedflag.clear();
                    listStartdate.clear();
                    listReacheddate.clear();
                    listsparecall.clear();
                    JSONArray jArray = jsonObject.getJSONArray("MyPendingList");
                    String result_pendingcall = jsonObject.getString("Result");
                    String pages = jsonObject.getString("NoOfPages");
                    System.out.println("Got Pages " + pages);
                    // Each JSON field is read with getString, so a missing field throws and aborts
                    // the whole update before the cache is touched.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);

                        String ticket_no = jObject.getString("TicketNo");
                        listTicketNumber.add(ticket_no);

                        String refno1 = jObject.getString("RefNo");
                        listrefno.add(refno1);
                        System.out.println("refno1 "+ refno1);
                        String atm_id = jObject.getString("ATMID");
                        listATMId.add(atm_id);

                        String bank_name = jObject.getString("Bank");
                        listBank.add(bank_name);

                        String call_date = jObject.getString("CallDate");
                        listCallDate.add(call_date);

                        String latitude = jObject.getString("Latitude");
                        listLatitude.add(latitude);

                        String longitude = jObject.getString("Longitude");
                        listLongitude.add(longitude);

                        String severity = jObject.getString("Severity");
                        listSeverity.add(severity);

                        String res_time = jObject.getString("ResponseTime");
                        listResTime.add(res_time);

                        String resol_time = jObject.getString("ResolutionTime");
                        listResolTime.add(resol_time);

                        String cActivity = jObject.getString("CurrentActivity");
                        listCurrentActivity.add(cActivity);
                        System.out.println("CurrentActnew "+ cActivity);
                        String final_pushFlag_lock = jObject.getString("LockActivity");
                        listLockActivity.add(final_pushFlag_lock);

                        String callAccepted = jObject.getString("CallAccepted");
                        listCallAccepted.add(callAccepted);


                        calltype = jObject.getString("CallType");
                        listCallType.add(calltype);
                        String qrcode_event = jObject.getString("QRcode");
                        listQRCode.add(qrcode_event);
                        System.out.println("Qrval "+ qrcode_event);
                        String subcalltype = jObject.getString("SubCallType");
                        listSubCallType.add(subcalltype);
                        String reachedflag = jObject.getString("Reachedflag");
                        listreachedflag.add(reachedflag);
                        System.out.println("loadingreached "+ reachedflag);
                        String startdate = jObject.getString("StartDate");
                        listStartdate.add(startdate);

                        String reacheddate = jObject.getString("ReachedDate");
                        listReacheddate.add(reacheddate);

                        String sparecall = jObject.getString("Sparecall");
                        listsparecall.add(sparecall);
                        System.out.println("spare "+ sparecall);
                        System.out.println("startdate "+ startdate);
                        System.out.println("reacheddate "+ reacheddate);


                    }

                    // The cache is emptied for every page, so afterwards only page pa is stored.
                    // reload and the offline paths find nothing for any other page number.
                    dbHelper = new DatabaseHelper(getApplicationContext(),"vortex_crm_db", null, 64);
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    db.execSQL("DELETE FROM " + "pendingcalls");
                    System.out.println("DB Delete Called");

                    for (int z = 0; z < listTicketNumber.size(); z++) {


                        // A call that is accepted and has QR code "True" is stored with stage
                        // "Start QR"; any other call with no stage. Both comparisons are exact and
                        // case-sensitive.
                        first_stage = "";
                        if(listCallAccepted.get(z).equals("Yes")&&listQRCode.get(z).equals("True")){
                            first_stage="Start QR";
                        }

                        // Rows are stored with pa as the page number, the fetched totals, the
                        // computed stage and an empty stage date.
                        pDB.insertEntry(pa,guid, listTicketNumber.get(z),listrefno.get(z), listATMId.get(z), listBank.get(z), listCallDate.get(z), listLatitude.get(z), listLongitude.get(z),listSeverity.get(z), listResTime.get(z), listResolTime.get(z), listCurrentActivity.get(z),listLockActivity.get(z),listCallAccepted.get(z), first_stage, first_stage_date,result_pendingcall,pages,listCallType.get(z),listQRCode.get(z),listSubCallType.get(z),listreachedflag.get(z),listStartdate.get(z),listReacheddate.get(z),listsparecall.get(z));

                    }
                    // The lists are emptied and filled again from the rows just stored, so the
                    // screen shows exactly what the cache now holds.
                    listTicketNumber.clear();
                    listrefno.clear();
                    listATMId.clear();
                    listBank.clear();
                    listCallDate.clear();
                    listLatitude.clear();
                    listLongitude.clear();
                    listSeverity.clear();
                    listResTime.clear();
                    listResolTime.clear();
                    listCallType.clear();
                    listCurrentActivity.clear();
                    listLockActivity.clear();
                    listCallAccepted.clear();
                    listQRCode.clear();
                    listSubCallType.clear();
                    listreachedflag.clear();
                    listStartdate.clear();
                    listReacheddate.clear();
                    listsparecall.clear();
                    String querynew="Select * from "+"pendingcalls"+" where PAGE_NUMBER = ?";
                    // Reads back the stored page. The totals of its last row update the labels and
                    // the fields that reload uses.
                    Cursor localCursor = db.rawQuery(querynew, new String[]{String.valueOf(pa)});
                    System.out.println("Read db = " + localCursor);
                    System.out.println("ticket count = " + localCursor.getCount());
                    System.out.println("Page Number = " + pa);
                    localCursor.moveToFirst();

                    System.out.println("Total Pages " + total_Pages);

                    while (!localCursor.isAfterLast()) {

                        String totCalls = localCursor.getString(localCursor.getColumnIndex("TOTAL_CALLS"));
                        String totPages = localCursor.getString(localCursor.getColumnIndex("TOTAL_PAGES"));
                        rec.setText(totCalls);
                        viewTotalPage.setText(totPages);
                        total_Pages = totPages;
                        totalCalls = totCalls;



                        String ticket_no = localCursor.getString(localCursor.getColumnIndex("TICKET_NUMBER"));
                        String refno1= localCursor.getString(localCursor.getColumnIndex("REF_NO"));
                        String atm_id = localCursor.getString(localCursor.getColumnIndex("ATM_ID"));
                        String bank_name = localCursor.getString(localCursor.getColumnIndex("BANK_NAME"));
                        String call_date = localCursor.getString(localCursor.getColumnIndex("CALL_DATE"));
                        String latitude = localCursor.getString(localCursor.getColumnIndex("LATITUDE"));
                        String longitude = localCursor.getString(localCursor.getColumnIndex("LONGITUDE"));
                        String severity = localCursor.getString(localCursor.getColumnIndex("SEVERITY"));
                        String res_time = localCursor.getString(localCursor.getColumnIndex("RES_TIME"));
                        String resol_time = localCursor.getString(localCursor.getColumnIndex("RESOL_TIME"));
                        String cActivity = localCursor.getString(localCursor.getColumnIndex("C_ACTIVITY"));
                        String final_pushFlag = localCursor.getString(localCursor.getColumnIndex("LOCK_ACTIVITY"));
                        String callAccepted = localCursor.getString(localCursor.getColumnIndex("CALL_ACCEPTED"));
                        calltype = localCursor.getString(localCursor.getColumnIndex("CALL_TYPE"));
                        String qr_code = localCursor.getString(localCursor.getColumnIndex("QR_CODE"));
                        String spl_Call = localCursor.getString(localCursor.getColumnIndex("SUBCALL_TYPE"));
                        String reach_Flag = localCursor.getString(localCursor.getColumnIndex("REACHED_FLAG"));
                        String start_Date = localCursor.getString(localCursor.getColumnIndex("STARTDATE"));
                        String reached_Date = localCursor.getString(localCursor.getColumnIndex("REACHEDDATE"));
                        String sparecall = localCursor.getString(localCursor.getColumnIndex("SPARE_CALL"));

                        listTicketNumber.add((ticket_no));
                        listrefno.add(refno1);
                        listATMId.add((atm_id));
                        listBank.add((bank_name));
                        listCallDate.add((call_date));
                        listLatitude.add(latitude);
                        listLongitude.add(longitude);
                        listSeverity.add((severity));
                        listResTime.add(res_time);
                        listResolTime.add((resol_time));
                        listCallType.add(calltype);
                        listCurrentActivity.add((cActivity));
                        listLockActivity.add((final_pushFlag));
                        listCallAccepted.add(callAccepted);
                        listQRCode.add((qr_code));
                        listSubCallType.add(spl_Call);
                        listreachedflag.add(reach_Flag);
                        listStartdate.add(start_Date);
                        listReacheddate.add(reached_Date);
                        listsparecall.add(sparecall);

                        localCursor.moveToNext();
                    }
                    localCursor.close();
                    db.close();
                    //Getting data from DB ends here
                    ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                    refno = listrefno.toArray(new String[listrefno.size()]);
                    atmid = listATMId.toArray(new String[listATMId.size()]);
                    bank = listBank.toArray(new String[listBank.size()]);
                    calldate = listCallDate.toArray(new String[listCallDate.size()]);
                    latitude = listLatitude.toArray(new String[listLatitude.size()]);
                    longitude = listLongitude.toArray(new String[listLongitude.size()]);
                    severity = listSeverity.toArray(new String[listSeverity.size()]);
                    resTime = listResTime.toArray(new String[listResTime.size()]);
                    resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                    CallType = listCallType.toArray(new String[listCallType.size()]);
                    cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                    lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                    callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                    qrcode = listQRCode.toArray(new String[listQRCode.size()]);
                    subcalltype = listSubCallType.toArray(new String[listSubCallType.size()]);
                    reachedflag = listreachedflag.toArray(new String[listreachedflag.size()]);
                    startdatenew = listStartdate.toArray(new String[listStartdate.size()]);
                    reacheddatenew = listReacheddate.toArray(new String[listReacheddate.size()]);
                    sparecall = listsparecall.toArray(new String[listsparecall.size()]);
                    ArrayList<HashMap<String, String>> PendingCallList = new ArrayList<HashMap<String, String>>();

                    for (int i = 0; i < ticketNo.length; i++) {
                        HashMap<String, String> PreRepList = new HashMap<String, String>();

                        PreRepList.put("mATMID", atmid[i]);
                        PreRepList.put("mCallDate", calldate[i]);
                        PreRepList.put("mBank", bank[i]);
                        PreRepList.put("mSeverity", severity[i]);
                        PreRepList.put("mResponseTime", resTime[i]);
                        PreRepList.put("mResolutionTime", resolTime[i]);
                        PreRepList.put("mCalltype", CallType[i]);
                        System.out.println("Check = " + lockActivity[i]);
                        PreRepList.put("mLockActivity", lockActivity[i]);
                        PreRepList.put("mCallAcceptedIcon", callAccepted[i]);
                        PreRepList.put("mReached", reachedflag[i]);
                        System.out.println(" 5 Time ");
                        System.out.println("Call Accepted " +callAccepted[i]);
                        PendingCallList.add(PreRepList);
                        System.out.println("Arun5 " + PendingCallList);
                        System.out.println("/n Offline " + PendingCallList);

                    }
                    // Built once the rows are in, so an empty page shows an empty list, not the
                    // earlier page's rows.
                    adapter = new PendingCallsAdapter(NewPendingCalls.this, PendingCallList);
                    db.close();

                    //////////////ADAPTER CALL AND TO SET VALUES /////////////////////////
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // A new handle counts stage-marked rows for the badge. showOfflineIcon then
                    // sets the badge from the tbl_save_jobs count.
                    db = dbHelper.getReadableDatabase();
                    Cursor countCursor = db.rawQuery("SELECT Count(*) FROM "+"pendingcalls"+" where Stage != '' ", null);
                    countCursor.moveToFirst();
                    Log.i("PendingCalls", "Pending For Update 1 " + countCursor.getInt(0));
                    if(countCursor.getInt(0) >0) {
                        llCloudSync.setVisibility(View.VISIBLE);
                        tvPendingForUpdate.setText(Integer.toString(countCursor.getInt(0)));
                    }
                    else {
                        llCloudSync.setVisibility(View.GONE);
                    }
                    db.close();
                    showOfflineIcon();
                    progressDialogs.dismiss();
                } else if (jsonObject.has("Exception")) {
                    String exception = jsonObject.getString("Exception");
                    // Same three outcomes as in RefreshProcess: clear everything and the cache,
                    // return to login, or just show the message.
                    if (exception.equals("No Records to Display")) {
                        mListView.setAdapter(null);
                        rec.setText("0");
                        tvPendingForUpdate.setText("0");
                        llCloudSync.setVisibility(View.GONE);
                        dbHelper = new DatabaseHelper(getApplicationContext(), "vortex_crm_db", null, 64);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        db.execSQL("DELETE FROM "+"pendingcalls");
                        db.close();

                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {}
                        });

                        builder.show();

                    } else if (exception.equals("Invalid Session")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                Intent main = new Intent(NewPendingCalls.this, LoginActivity.class);
                                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                main.putExtra("finishingallact", "yes");
                                startActivity(main);
                                stopService(new Intent(NewPendingCalls.this, BackgroundService.class));
                                finish();
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewPendingCalls.this);
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("GUID", "");
                                edit.commit();
                            }
                        });

                        builder.show();
                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {}
                        });

                        builder.show();
                    }
                    progressDialogs.dismiss();
                }
            } catch (JSONException e) {
                // A JSON error only closes the spinner. A null answer or any other exception also
                // shows a connection toast.
                e.printStackTrace();
                progressDialogs.dismiss();

            }catch(NullPointerException e){
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            }catch (Exception e) {
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Asks the server whether the call has been started and reached, stores the
     * answer in the preferences and resets the start button when appropriate.
     */
    class StartFlagLoadingProcess extends AsyncTask<String, String,String> {

        @Override
        protected String doInBackground(String... params) {
            String string=null;
            try {
                System.out.println("URL = " + URL);
                // Sends only the session id to CheckStart. A failure is logged and leaves the
                // result null.
                SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME_CHECKSTART);
                request.addProperty("GUID", guid);
                System.out.println("Pendingnew "+ guid);
                Connection rc = new Connection();

                string= rc.checkprogress(request, SOAP_ACTION_CHECKSTART, URL);
                Log.d("string_str_value", string);

                System.out.println("pending list RESULTnewstart = "+ string);

            } catch (Exception e) {
                System.out.println("Exception_str_value");
                System.out.println(e);
                e.printStackTrace();
            }

            return string;
        }

        @Override
        protected void onPostExecute(String string) {

            try {
                // A null result from a failed request throws here and falls to the
                // NullPointerException catch, which shows a toast.
                JSONObject jsonResponse = new JSONObject(string);

                if (jsonResponse.has("Start")){

                    startresultnew = jsonResponse.getString("Start");
                    startref = jsonResponse.getString("Date");
                    // "Start" is formatted as "<started>|<reached>"
                    String[] parts = startresultnew.trim().split("\\|");
                    // Start is split on the bar, so yes|no gives separterstart yes and
                    // separaterreach no. An answer without a bar leaves parts[1] missing, and the
                    // index error falls to the last catch, which shows a toast.
                    separterstart=parts[0];
                    separaterreach=parts[1];
                    System.out.println("Resultnew3  "+separterstart);
                    System.out.println("seperator3  "+separaterreach);
                    System.out.println("startdate   "+startdatenew);

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(com.obnedor.vortexcrm.NewPendingCalls.this).edit();
                    // Stored for onCreate, which uses the pair when tbl_start has no local start,
                    // and for ReachedSite through spstart.
                    editor.putString("separtorstart", separterstart);
                    editor.putString("separtorreach", separaterreach);
                    editor.putString("startdate", startref);
                    editor.commit();

                    System.out.println("arunnew " +
                            ""+flagattach);
                    // Only while no start has been tapped in this instance, or after reachedval
                    // cleared it: the pair yes and no resets the button to Start, disables cancel
                    // and empties tbl_start. Any other pair leaves both unchanged.
                    if (flagattach==false) {
                        if (separterstart.equalsIgnoreCase("yes") && separaterreach.equalsIgnoreCase("no")) {
                            startbutton.setText("Start");
                            startbutton.setBackgroundColor(Color.parseColor("#32a852"));
                            startbutton.setTextColor(Color.BLACK);
                            startbutton.setEnabled(true);
                            cancelbutton.setEnabled(false);
                            readdata = dbHelper.getWritableDatabase();
                            readdata.execSQL("DELETE FROM tbl_start");
                        }
                    }


                }
                else if(jsonResponse.has("Exception"))
                {
                    String exception = jsonResponse.getString("Exception");
                    System.out.println(" Exception "+ exception);

                    AlertDialog.Builder builder = new AlertDialog.Builder(com.obnedor.vortexcrm.NewPendingCalls.this);
                    builder.setMessage(exception);
                    builder.setCancelable(false);
                    builder.setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                }
                            });

                    builder.show();

                }
            }  catch (JSONException e) {
                e.printStackTrace();
            }

            catch (NullPointerException e) {
                e.printStackTrace();

                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
