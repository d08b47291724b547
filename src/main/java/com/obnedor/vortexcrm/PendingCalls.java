/*
 * Shows the engineer's pending service calls one server page at a time and lets each call be moved
 * through its steps, online through SOAP requests or offline by staging the step in the local
 * pendingcalls table. Online page requests go through LoadingProcess, which replaces the whole
 * pendingcalls table with the returned page and rebuilds twelve parallel lists, the arrays copied
 * from them and the ListView adapter; the click handler reads those arrays by list position, so
 * they must be rebuilt whenever the adapter is. Before Next, Previous, Refresh, the first load
 * from login and an online step, the code reads the first unlocked row. When that row's STAGE
 * holds a step waiting for sync, the code sends that step first through UpdateFromDB or
 * StatusLoding, which then reload the page or send the user's own step. Offline, pages come from
 * the cached table, and the cloud-sync badge shows how many rows still carry a non-empty STAGE.
 */
package com.obnedor.vortexcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.obnedor.vortexcrm.adapter.PendingCallsAdapter;
import com.obnedor.vortexcrm.adapter.PendingDBAapter;
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.UrlDetails;
import com.obnedor.vortexcrm.utilities.FinishAllActivity;
import com.obnedor.vortexcrm.utilities.GPSDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Keeps one page of calls in view at a time. page_number, the filter strings and the guid travel
 * together in every nine-element LoadingProcess argument array. URL and NAMESPACE are static, so
 * every instance of this class and its inner tasks share them.
 */
public class PendingCalls extends Activity {

	/**
	 * Only used in onCreate to fill the static NAMESPACE that every SOAP request below is built
	 * with.
	 */
	UrlDetails urls11;
	LocationManager locationManager;
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult handles only results
	 * that carry this code and passes any other to the superclass.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	/**
	 * callType, field, wildCard, fieldText, fromDate, toDate and displayCalls are the search
	 * filters sent as SOAP properties with every page request. Empty strings ask for the
	 * unfiltered list, and Refresh and the changed-settings path in onResume reset them all to
	 * empty.
	 */
	String callType;
	/**
	 * Set to empty in onCreate and passed as the stage and stage date of every row LoadingProcess
	 * inserts, so a freshly loaded row is handed no step waiting for sync.
	 */
	String first_stage;
	/**
	 * sLatitude and sLongitude hold the last known fix taken when a list item is tapped. When
	 * neither provider has a fix they keep the value from an earlier tap, or stay null before the
	 * first one.
	 */
	String sLatitude;
	String sLongitude;

	/**
	 * page_number is the page the reloads put back into the pageNo label and the page the refresh
	 * and retry requests ask for; total_Pages is the page count text as read from the cached rows.
	 */
	String page_number, total_Pages;
	String first_stage_date;
	final Handler handler = new Handler();
	TimerTask scanTask;
	LinearLayout llFilterRecods, llCloudSync;
	EditText etFilterRecords;
	Button btnFilterRecords,previous,next;
	TextView tvPendingForUpdate, rec, viewTotalPage, pageNo;
	ListView mListView;
	/**
	 * Request code that goes with the CaptureSignature activity started from the Acknowledgement
	 * menu entry.
	 */
	public static final int SIGNATURE_ACTIVITY = 1;
	String currentDateTimeString;

	/**
	 * These keys hold the same text as the literal keys each row map is built with below. The
	 * row-building code uses the literals, so changing a value here does not change what the maps
	 * hold.
	 */
	public static final String KEY_CALL_ACCEPTED = "mCallAcceptedIcon";
	public static final String KEY_ATMID = "mATMID";
	public static final String KEY_BANK = "mBank";
	public static final String KEY_CALL_DATE = "mCallDate";
	public static final String KEY_SEVERITY = "mSeverity";
	public static final String KEY_RESPONSE_TIME = "mResponseTime";
	public static final String KEY_RESOLUTION_TIME = "mResolutionTime";
	public static final String KEY_LOCK_ACTIVITY = "mLockActivity";

	ProgressDialog progressDialog1;
	String atm;
	String tick;
	/**
	 * Session identifier read from the GUID preference and sent as the first property of every
	 * request; it is blanked in preferences when the server answers Invalid Session.
	 */
	String guid;
	PendingCallsAdapter adapter;
	/**
	 * The p_ fields copy the tapped row's ticket, action label, network status, time, location and
	 * trace method before any online step. A StatusLoding run that first sends a staged step must
	 * then send this step, and it reads the step from these fields after the list arrays may have
	 * been rebuilt.
	 */
	String p_ticket;
	String p_act;
	String p_cact;
	String field, callAcceptString;
	String wildCard;
	String p_net;

	static final String KEY_DISPLAY_CALLS = "displayCalls";
	static final String KEY_FIELD_TEXT = "fieldText";
	static final String KEY_FIELD = "field";
	static final String KEY_CALL_TYPE = "callType";
	static final String KEY_WILD_CARD = "wildCard";
	static final String KEY_FROM_DATE = "fromDate";
	static final String KEY_TO_DATE = "toDate";

	/**
	 * Opened in onCreate and closed in onDestroy; LoadingProcess inserts every page row through
	 * it, so it must be open before the first page request finishes.
	 */
	PendingDBAapter pDB;
	/**
	 * Opens the vortex_crm_db database. Each use below takes a database, reads or writes, and
	 * closes it. The refresh handler and LoadingProcess replace this helper with a new one over
	 * the same name.
	 */
	DatabaseHelper dbHelper;

	String displayCalls, fieldText, fromDate, toDate;
	/**
	 * NAMESPACE comes from UrlDetails and URL from the URL_LINK preference. Both are static, so a
	 * value set by one instance stays for the next, and URL keeps its old value when the
	 * preference is empty.
	 */
	private static String NAMESPACE;
	private static String URL;
	/**
	 * Method names and SOAP actions come in pairs: GetPendingCall for a page, UpdateActivity for
	 * one step, and RepairCompleted for closing a call.
	 */
	private static String METHOD_NAME_PENDING = "GetPendingCall";
	private static String METHOD_NAME_REPAIR = "RepairCompleted";
	private static String METHOD_NAME_STATUS = "UpdateActivity";
	private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingCall";
	private static String SOAP_ACTION_REPAIR = "Synergy.CRM/RepairCompleted";
	private static String SOAP_ACTION_STATUS = "Synergy.CRM/UpdateActivity";
	/**
	 * Twelve parallel lists in which index i describes the same call in every list. Every loader
	 * clears all twelve and appends exactly one value to each per row, which keeps their sizes
	 * equal. The map button sends four of them to MapsViewActivity as they stand.
	 */
	ArrayList<String> listTicketNumber = new ArrayList<String>();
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
	String p_loclat, p_loclong;
	/**
	 * Arrays copied from the parallel lists after each load. The item click handler indexes them
	 * with the ListView position, so they must be rebuilt from the same rows, in the same order,
	 * as the adapter on screen.
	 */
	String[] latitude, longitude, ticketNo, atmid, severity, resTime,
			resolTime, lockActivity,callAccepted,cAct;


	String p_traceMethod;


	ConnectionDetector cd;
	/**
	 * Step time text built on each item tap from the device clock plus the DATE offset; it becomes
	 * the ActivityDate of an online step or the STAGE_DATE of an offline one.
	 */
	String csTime;

	String restimes, resoltimes, lockactivities,cactivity;
	String banks, latitudes, longitudes, severities;
	/**
	 * Milliseconds read from the DATE preference and added to the device clock; a missing
	 * preference gives 0, which leaves the device time unchanged.
	 */
	long gotDateMills;
	/**
	 * Total call count text from the cached rows; the click handler's reload writes this into the
	 * record label before it reads the table again.
	 */
	String totalCalls;
	String calldates;
	String[] calldate,bank;
	/**
	 * Set from the connectivity check right before each branch that reads it, so each decision
	 * uses a fresh result.
	 */
	Boolean isInternetPresent = false;
	/**
	 * Filter row toggle: true means the next tap on the filter button shows the ATM ID filter row,
	 * and false means the next tap hides it. onCreate starts it at true.
	 */
	Boolean filter = false;
	/**
	 * Registered in onCreate for the boot-completed and connectivity-change actions and
	 * unregistered in onDestroy; each broadcast it gets starts AttachmentSendingService and
	 * ChkUpdatesService again.
	 */
	final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.e("Update Receiver", "Broadcast Receiver Started");
			context.startService(new Intent(context,
					AttachmentSendingService.class));
			context.startService(new Intent(context, ChkUpdatesService.class));
		}
	};
	/**
	 * Local receiver for the REQUEST_PROCESSED action string. It is registered in onStart and
	 * removed in onStop, so it reloads the list only while the activity is started.
	 */
	BroadcastReceiver receiver;

	/**
	 * Builds the screen, reads URL and GUID from preferences, and picks the first data source: a
	 * filtered page when started from search, otherwise a staged step, the server page or the
	 * cached page. It then wires the buttons and the list, shows the cloud-sync badge count, and
	 * starts the background services. The listeners it sets read the fields and arrays filled by
	 * whichever loader ran last.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pending_calls_listview_activity);
		// Adds this instance to the shared FinishAllActivity.finishActivity collection, where code
		// holding that collection can reach it.
		FinishAllActivity.finishActivity.add(PendingCalls.this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Runtime permission requests exist from API 23; below that, permissions come with
		// installation and MultiplePermissions is skipped.
		if (Build.VERSION.SDK_INT >= 23) {
			MultiplePermissions();
		}
		// Opens GPSDialog when the GPS provider is off; the same check repeats in onResume and
		// before most actions below.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}

		System.out.println("OnCreate is Called");
		cd=new ConnectionDetector(getApplicationContext());
		mListView = (ListView)findViewById(R.id.calllistview);
		urls11 = new UrlDetails();
		NAMESPACE=urls11.getNameSpace();
		dbHelper=new DatabaseHelper(getApplicationContext(), "vortex_crm_db", null, 64);
		pDB=new PendingDBAapter(this);
		// Must come before any page request, because LoadingProcess.onPostExecute inserts the rows
		// through pDB.
		pDB.open();
		first_stage_date = "";
		first_stage = "";
		previous = (Button)findViewById(R.id.button_Previous);
		rec = (TextView)findViewById(R.id.records);
		viewTotalPage = (TextView)findViewById(R.id.textTotalPages);
		next = (Button)findViewById(R.id.button_Next);
		pageNo =(TextView)findViewById(R.id.text_Pno);
		tvPendingForUpdate = (TextView) findViewById(R.id.tvPendingForUpdate);
		llCloudSync = (LinearLayout)findViewById(R.id.llCloudSycn);
		etFilterRecords = (EditText) findViewById(R.id.tvFilterATMID);
		btnFilterRecords = (Button) findViewById(R.id.btnFilter);
		llFilterRecods = (LinearLayout) findViewById(R.id.llFilterATMID);


		Button refresh_button = (Button)findViewById(R.id.ref);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// An empty preference leaves the static URL as a previous instance set it, or null when
		// none has.
		String storeURL = prefs.getString("URL_LINK", "");
		if(!storeURL.equalsIgnoreCase("")){
			URL = storeURL;
		}

		String storeGUID = prefs.getString("GUID", "");
		if(!storeGUID.equalsIgnoreCase("")){
			guid = storeGUID.trim();
		}

		filter = true;

		// Started from the search screen: the filters come from the extras and this request asks
		// for page 1. pageNo first shows the pageno extra until LoadingProcess replaces it with
		// the page it loaded.
		if (getIntent().hasExtra("fromSearch"))
		{
			System.out.println("From Search");
			page_number = getIntent().getStringExtra("pageno");
			pageNo.setText(page_number);
			fromDate = getIntent().getStringExtra("fromDate");
			toDate = getIntent().getStringExtra("toDate");
			callType = getIntent().getStringExtra("callType");
			field = getIntent().getStringExtra("field");
			wildCard = getIntent().getStringExtra("wildCard");
			fieldText = getIntent().getStringExtra("fieldText");
			// In this branch displayCalls is sent empty rather than read from the extras.
			displayCalls = "";

			// Argument order that LoadingProcess and RefreshProcess expect: guid, from date, to
			// date, call type, field, wildcard, field text, display calls, page number.
			String[] url = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, "1"};

			isInternetPresent = cd.isConnectingToInternet();

			// This path makes no staged-step check. Offline, only a toast is shown and no adapter
			// is set.
			if(isInternetPresent) {
				new LoadingProcess().execute(url);
			}
			else{
				Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();

			}
		}
		else
		{
			System.out.println("From Login");
			// The login path takes the page from the pageno extra and sends no filters. Online, it
			// first looks for a staged step; offline, it shows the cached page with that number.
			page_number = getIntent().getStringExtra("pageno");
			pageNo.setText(page_number);

			fromDate = "";
			toDate = "";
			callType = "";
			field = "";
			wildCard = "";
			fieldText = "";
			displayCalls = "";

			System.out.println("Entered");
			isInternetPresent = cd.isConnectingToInternet();

			Cursor cursor=null;

			//status cursor

			if(isInternetPresent) {
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// Only the first row with LOCK_ACTIVITY 'No' is examined. After an offline step
				// every other ticket is set to 'Yes', so only the staged ticket can still match
				// here.
				cursor =db.rawQuery("SELECT TICKET_NUMBER, STAGE, STAGE_DATE FROM pendingcalls WHERE LOCK_ACTIVITY ='No'",null);
				try
				{
					if (cursor.getCount()>0)
					{
						cursor.moveToFirst();
						String ticketNoStatus = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
						System.out.println("Status Ticket Number " + ticketNoStatus);
						String stageStatus = cursor.getString(cursor.getColumnIndex("STAGE"));
						System.out.println("Status Stage " + stageStatus);
						String stageDate = cursor.getString(cursor.getColumnIndex("STAGE_DATE"));
						System.out.println("Status Date of Stage " + stageDate);


						// A step waits for sync when STAGE is not null, not empty and not the text
						// 'null'; a null or empty STAGE lets the page load straight away.
						if (stageStatus != null && !stageStatus.isEmpty() && !stageStatus.equals("null") ) {
							// A staged 'Closed' step is sent from the closecall table rather than
							// from the row; its first row supplies the sixteen RepairCompleted
							// arguments.
							if(stageStatus.equals("Closed")){

								Cursor closeCall = db.rawQuery("Select * from closecall", null);
								closeCall.moveToFirst();

								String guidClose = closeCall.getString(closeCall.getColumnIndex("GUID"));

								String ticketNumberClosedCall = closeCall.getString(closeCall.getColumnIndex("TICKET_NUMBER"));

								String problemFixed = closeCall.getString(closeCall.getColumnIndex("PROBLEM_FIXED"));

								String comments = closeCall.getString(closeCall.getColumnIndex("COMMENTS"));

								String sparesUsed = closeCall.getString(closeCall.getColumnIndex("SPARES_USED"));

								String networkStatus = closeCall.getString(closeCall.getColumnIndex("NETWORK_STATUS"));

								String activityDate = closeCall.getString(closeCall.getColumnIndex("ACTIVITY_DATE"));

								String engineerLocation = closeCall.getString(closeCall.getColumnIndex("ENGINEER_LOCATION"));

								String latitude = closeCall.getString(closeCall.getColumnIndex("LATITUDE"));

								String longitude = closeCall.getString(closeCall.getColumnIndex("LONGITUDE"));

								String traceUsing = closeCall.getString(closeCall.getColumnIndex("TRACE_USING"));

								String returnVisit = closeCall.getString(closeCall.getColumnIndex("RETURN_VISIT"));

								String travelledKMS = closeCall.getString(closeCall.getColumnIndex("TRAVELLED_KMS"));

								String unproductivevisit = closeCall.getString(closeCall.getColumnIndex("UN_PRODUCTIVE_VISIT"));

								String subStatus = closeCall.getString(closeCall.getColumnIndex("SUB_STATUS"));

								closeCall.close();
								// Index 0 picks the stage in UpdateFromDB. Indices 1 to 15 become
								// guid, SrNo, ResponseCategory, Comments, SparesUsed,
								// NetworkStatus, ActivityDate, EngineerOnSite, latitude,
								// longitude, TracedUsing, ReturnVisit, TravelKMs,
								// UnProductiveVisit and SubStatus, in that order.
								String[] url = {"CloseStage", guidClose, ticketNumberClosedCall, problemFixed, comments, sparesUsed,
										networkStatus, activityDate, engineerLocation, latitude, longitude, traceUsing,returnVisit,
										travelledKMS, unproductivevisit, subStatus};
								new UpdateFromDB().execute(url);

							}
							else {
								// Any other staged step goes out as an UpdateActivity with network
								// status 'Offline' and the stored STAGE_DATE. UpdateFromDB reloads
								// the page itself after a successful send, so no load is started
								// here.
								String[] url = {"FirstStage", guid, ticketNoStatus, stageStatus, "Offline", stageDate};
								new UpdateFromDB().execute(url);
							}
						}
						else{
							String[] url = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, page_number};
							System.out.println("Online mode");
							new LoadingProcess().execute(url);
						}
					}
					else{
						String[] url = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, page_number};
						System.out.println("Online mode");
						new LoadingProcess().execute(url);
					}
				}
				catch(Exception ex)
				{

				}
				finally {
					// Also reached after an exception in the block above, which ends that block
					// with no page requested.
					cursor.close();
					db.close();
				}
			}

			else{

				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// Matches PAGE_NUMBER against the page label text. For pageno '2', only rows
				// LoadingProcess stored for page 2 are read; no rows leaves the list unset.
				cursor =db.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?", new String[]{pageNo.getText().toString().trim()});
				try
				{
					System.out.println("Offline mode");
					if (cursor.getCount()>0)
					{


						listTicketNumber.clear();
						listATMId.clear();
						listBank.clear();
						listCallDate.clear();
						listLatitude.clear();
						listLongitude.clear();
						listSeverity.clear();
						listResTime.clear();
						listResolTime.clear();
						listCurrentActivity.clear();
						listLockActivity.clear();
						listCallAccepted.clear();


						cursor.moveToFirst();

						pageNo.setText(page_number);

						while (cursor.isAfterLast() == false)
						{
							// Every row of a page is stored with the same TOTAL_CALLS and
							// TOTAL_PAGES from the reply. Setting the labels on each pass
							// therefore leaves the last row's values, which equal the first row's.
							String totalCall = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
							String totalPage = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
							rec.setText(totalCall);
							viewTotalPage.setText(totalPage);
							total_Pages = totalPage;
							totalCalls = totalCall;
							String ticketNumner = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
							String atmid = cursor.getString(cursor.getColumnIndex("ATM_ID"));
							String bank = cursor.getString(cursor.getColumnIndex("BANK_NAME"));
							String calDate = cursor.getString(cursor.getColumnIndex("CALL_DATE"));
							String lati = cursor.getString(cursor.getColumnIndex("LATITUDE"));
							String longi = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
							String severity = cursor.getString(cursor.getColumnIndex("SEVERITY"));
							String resTime = cursor.getString(cursor.getColumnIndex("RES_TIME"));
							String resolTime = cursor.getString(cursor.getColumnIndex("RESOL_TIME"));
							String cAct = cursor.getString(cursor.getColumnIndex("C_ACTIVITY"));
							String lockActi = cursor.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
							String callAccepted = cursor.getString(cursor.getColumnIndex("CALL_ACCEPTED"));


							listTicketNumber.add(ticketNumner);
							listATMId.add(atmid);
							listBank.add(bank);
							listCallDate.add(calDate);
							listLatitude.add(lati);
							listLongitude.add(longi);
							listSeverity.add(severity);
							listResTime.add(resTime);
							listResolTime.add(resolTime);
							listCurrentActivity.add(cAct);
							listLockActivity.add(lockActi);
							listCallAccepted.add(callAccepted);

							cursor.moveToNext();
						}

						// Copies are taken after the loop, so the click handler's arrays match the
						// rows about to be shown, index for index.
						ticketNo=listTicketNumber.toArray(new String[listTicketNumber.size()]);
						atmid = listATMId.toArray(new String[listATMId.size()]);
						bank = listBank.toArray(new String[listBank.size()]);
						calldate = listCallDate.toArray(new String[listCallDate.size()]);
						latitude = listLatitude.toArray(new String[listLatitude.size()]);
						longitude = listLongitude.toArray(new String[listLongitude.size()]);
						severity=listSeverity.toArray(new String[listSeverity.size()]);
						resTime = listResTime.toArray(new String[listResTime.size()]);
						resolTime = listResolTime.toArray(new String[listResolTime.size()]);
						cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
						lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
						callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);

						// One map per call, keyed with the same eight keys as the KEY_ constants;
						// latitude, longitude and ticket number stay only in the arrays.
						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < ticketNo.length; i++) {
							HashMap<String, String>map = new HashMap<String, String>();
							map.put("mATMID", atmid[i]);
							map.put("mCallDate", calldate[i]);
							map.put("mBank", bank[i]);
							map.put("mSeverity", severity[i]);
							map.put("mResponseTime", resTime[i]);
							map.put("mResolutionTime", resolTime[i]);
							map.put("mLockActivity", lockActivity[i]);
							map.put("mCallAcceptedIcon", callAccepted[i]);

							list.add(map);
						}


						adapter = new PendingCallsAdapter(PendingCalls.this, list);
						mListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
				catch(Exception ex)
				{
					System.out.println("SQLite Db Exception "+ex);
				}
				finally {
					cursor.close();
					db.close();
				}
			}
		}


		//Reloads the list of the current page from the local SQLite DB when an update is broadcast

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Acts only when the updateDB extra carries the text 'updateDB'. The reload
				// mirrors the offline load in onCreate for the page in the label.
				if (intent.getStringExtra("updateDB").equals("updateDB"))
				{
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					Cursor cursor =db.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?", new String[]{pageNo.getText().toString().trim()});

					try
					{
						System.out.println("Offline mode");


						if (cursor.getCount()>0)
						{

							listTicketNumber.clear();
							listATMId.clear();
							listBank.clear();
							listCallDate.clear();
							listLatitude.clear();
							listLongitude.clear();
							listSeverity.clear();
							listResTime.clear();
							listResolTime.clear();
							listCurrentActivity.clear();
							listLockActivity.clear();
							listCallAccepted.clear();


							cursor.moveToFirst();

							pageNo.setText(page_number);

							while (cursor.isAfterLast() == false)
							{
								String totalCall = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
								String totalPage = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
								rec.setText(totalCall);
								viewTotalPage.setText(totalPage);
								total_Pages = totalPage;
								totalCalls = totalCall;
								String ticketNumner = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
								String atmid = cursor.getString(cursor.getColumnIndex("ATM_ID"));
								String bank = cursor.getString(cursor.getColumnIndex("BANK_NAME"));
								String calDate = cursor.getString(cursor.getColumnIndex("CALL_DATE"));
								String lati = cursor.getString(cursor.getColumnIndex("LATITUDE"));
								String longi = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
								String severity = cursor.getString(cursor.getColumnIndex("SEVERITY"));
								String resTime = cursor.getString(cursor.getColumnIndex("RES_TIME"));
								String resolTime = cursor.getString(cursor.getColumnIndex("RESOL_TIME"));
								String cAct = cursor.getString(cursor.getColumnIndex("C_ACTIVITY"));
								String lockActi = cursor.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
								String callAccepted = cursor.getString(cursor.getColumnIndex("CALL_ACCEPTED"));

								listTicketNumber.add(ticketNumner);
								listATMId.add(atmid);
								listBank.add(bank);
								listCallDate.add(calDate);
								listLatitude.add(lati);
								listLongitude.add(longi);
								listSeverity.add(severity);
								listResTime.add(resTime);
								listResolTime.add(resolTime);
								listCurrentActivity.add(cAct);
								listLockActivity.add(lockActi);
								listCallAccepted.add(callAccepted);

								cursor.moveToNext();
							}

							ticketNo=listTicketNumber.toArray(new String[listTicketNumber.size()]);
							atmid = listATMId.toArray(new String[listATMId.size()]);
							bank = listBank.toArray(new String[listBank.size()]);
							calldate = listCallDate.toArray(new String[listCallDate.size()]);
							latitude = listLatitude.toArray(new String[listLatitude.size()]);
							longitude = listLongitude.toArray(new String[listLongitude.size()]);
							severity=listSeverity.toArray(new String[listSeverity.size()]);
							resTime = listResTime.toArray(new String[listResTime.size()]);
							resolTime = listResolTime.toArray(new String[listResolTime.size()]);
							cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
							lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
							callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);

							ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
							for (int i = 0; i < ticketNo.length; i++) {

								HashMap<String, String>map = new HashMap<String, String>();
								map.put("mATMID", atmid[i]);
								map.put("mCallDate", calldate[i]);
								map.put("mBank", bank[i]);
								map.put("mSeverity", severity[i]);
								map.put("mResponseTime", resTime[i]);
								map.put("mResolutionTime", resolTime[i]);
								map.put("mLockActivity", lockActivity[i]);
								map.put("mCallAcceptedIcon", callAccepted[i]);

								list.add(map);

							}

							adapter = new PendingCallsAdapter(PendingCalls.this, list);
							mListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
					catch(Exception ex)
					{
						System.out.println("SQLite Db Exception "+ex);
					}
					finally
					{
						cursor.close();
						db.close();
					}
				}
			}
		};


		// Flips the filter row and the flag together; with the flag starting true, the first tap
		// shows the row and the second hides it.
		btnFilterRecords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!filter)
				{
					llFilterRecods.setVisibility(View.GONE);
					filter =true;
				}
				else if(filter)
				{
					llFilterRecods.setVisibility(View.VISIBLE);
					filter = false;
				}
			}
		});

		//Getting total number of records to be updated
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// Counts rows whose STAGE is not empty. SQLite column names ignore case, so Stage is
		// STAGE, and a NULL STAGE compares as unknown and is not counted. A count of 2 shows the
		// badge with '2'; zero hides it.
		Cursor cursor=db.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ",null);
		cursor.moveToFirst();
		Log.i("PendingCalls","Pending For Update 1 "+cursor.getInt(0));
		if(cursor.getInt(0)>0)
		{
			llCloudSync.setVisibility(View.VISIBLE);
			tvPendingForUpdate.setText(Integer.toString(cursor.getInt(0)));
		}
		else{
			llCloudSync.setVisibility(View.GONE);

		}

		db.close();



		//Filter List view based on ATM ID

		etFilterRecords.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			// Runs on each text change and rebuilds the list from the whole cached table, not just
			// the current page. Empty text shows every cached row; other text runs a distinct LIKE
			// match on ATM_ID, so '12' matches 'AB120' and '3125'.
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				SQLiteDatabase db = dbHelper.getReadableDatabase();

				Cursor cursor=null;
				if(s.toString().trim().equals("")){
					cursor = db.rawQuery("Select * from pendingcalls", null);
				}
				else {
					cursor = db.query(true, "pendingcalls", null, "ATM_ID LIKE ?", new String[]{"%" + s.toString().trim() + "%"}, null, null, null, null);
				}
				try
				{
					System.out.println("Offline mode");
					// When nothing matches, this block is skipped and the list and labels keep
					// what they showed before the change.
					if (cursor.getCount()>0)
					{
						listTicketNumber.clear();
						listATMId.clear();
						listBank.clear();
						listCallDate.clear();
						listLatitude.clear();
						listLongitude.clear();
						listSeverity.clear();
						listResTime.clear();
						listResolTime.clear();
						listCurrentActivity.clear();
						listLockActivity.clear();
						listCallAccepted.clear();


						cursor.moveToFirst();

						pageNo.setText(page_number);

						while (cursor.isAfterLast() == false)
						{
							String totalCall = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
							String totalPage = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
							// With no filter text the record label shows the stored total; with
							// text it shows the number of matching rows, for example 3 when three
							// ATM IDs contain the text.
							if(s.toString().trim().equals(""))
								rec.setText(totalCall);
							else
								rec.setText(Integer.toString(cursor.getCount()));

							viewTotalPage.setText(totalPage);
							total_Pages = totalPage;
							totalCalls = totalCall;
							String ticketNumner = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
							String atmid = cursor.getString(cursor.getColumnIndex("ATM_ID"));
							String bank = cursor.getString(cursor.getColumnIndex("BANK_NAME"));
							String calDate = cursor.getString(cursor.getColumnIndex("CALL_DATE"));
							String lati = cursor.getString(cursor.getColumnIndex("LATITUDE"));
							String longi = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
							String severity = cursor.getString(cursor.getColumnIndex("SEVERITY"));
							String resTime = cursor.getString(cursor.getColumnIndex("RES_TIME"));
							String resolTime = cursor.getString(cursor.getColumnIndex("RESOL_TIME"));
							String cAct = cursor.getString(cursor.getColumnIndex("C_ACTIVITY"));
							String lockActi = cursor.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
							String callAccepted = cursor.getString(cursor.getColumnIndex("CALL_ACCEPTED"));


							listTicketNumber.add(ticketNumner);
							listATMId.add(atmid);
							listBank.add(bank);
							listCallDate.add(calDate);
							listLatitude.add(lati);
							listLongitude.add(longi);
							listSeverity.add(severity);
							listResTime.add(resTime);
							listResolTime.add(resolTime);
							listCurrentActivity.add(cAct);
							listLockActivity.add(lockActi);
							listCallAccepted.add(callAccepted);

							cursor.moveToNext();
						}

						ticketNo=listTicketNumber.toArray(new String[listTicketNumber.size()]);
						atmid = listATMId.toArray(new String[listATMId.size()]);
						bank = listBank.toArray(new String[listBank.size()]);
						calldate = listCallDate.toArray(new String[listCallDate.size()]);
						latitude = listLatitude.toArray(new String[listLatitude.size()]);
						longitude = listLongitude.toArray(new String[listLongitude.size()]);
						severity=listSeverity.toArray(new String[listSeverity.size()]);
						resTime = listResTime.toArray(new String[listResTime.size()]);
						resolTime = listResolTime.toArray(new String[listResolTime.size()]);
						cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
						lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
						callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);

						ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < ticketNo.length; i++) {

							HashMap<String, String>map = new HashMap<String, String>();
							map.put("mATMID", atmid[i]);
							map.put("mCallDate", calldate[i]);
							map.put("mBank", bank[i]);
							map.put("mSeverity", severity[i]);
							map.put("mResponseTime", resTime[i]);
							map.put("mResolutionTime", resolTime[i]);

							System.out.println("Check = "+lockActivity[i]);
							map.put("mLockActivity", lockActivity[i]);

							map.put("mCallAcceptedIcon", callAccepted[i]);
							System.out.println(" 1 Time ");

							System.out.println("Call Accepted "+callAccepted[i]);

							list.add(map);
							System.out.println("/n Offline "+list);
							// Each pass builds a new adapter over the same growing list object;
							// the one left after the last pass holds every row and is the one set
							// on the view.
							adapter = new PendingCallsAdapter(PendingCalls.this, list);
						}
						System.out.println("/n Offline "+list);
						mListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
				catch(Exception ex)
				{
					System.out.println("SQLite Db Exception "+ex);
				}
				finally {
					cursor.close();
					db.close();
				}
			}
		});



		//Click event for Next Button

		next.setOnClickListener(new View.OnClickListener()
		{
			// Moves one page forward, online only. It stops at the last page and needs GPS on.
			// Like Refresh, it sends a staged step first; in that case UpdateFromDB reloads the
			// current page number, so the move forward needs another tap.
			public void onClick(View v)
			{
				// Both labels must hold integer text here; the total comes from the cached
				// TOTAL_PAGES or from the reply's NoOfPages.
				int n_pageNo=Integer.parseInt(pageNo.getText().toString().trim());
				int n_totalPages=Integer.parseInt(viewTotalPage.getText().toString());

				isInternetPresent = cd.isConnectingToInternet();

				if(isInternetPresent)
				{
					// On page 3 of 3, 3 + 1 = 4 is greater than 3, so only the toast is shown.
					if (n_pageNo+1>n_totalPages)
					{
						Toast.makeText(getApplicationContext(), "Sorry! You cannot move further",Toast.LENGTH_SHORT).show();
					}

					else {
						if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
						{
							showGPSDisabledAlertToUser();
						}
						else{
							SQLiteDatabase db = dbHelper.getReadableDatabase();

							//status cursor
							Cursor cursor =db.rawQuery("SELECT TICKET_NUMBER, STAGE, STAGE_DATE FROM pendingcalls WHERE LOCK_ACTIVITY ='No'",null);

							try
							{
								if (cursor.getCount()>0)
								{
									cursor.moveToFirst();
									String ticketNoStatus = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
									System.out.println("Status Ticket Number " + ticketNoStatus);
									String stageStatus = cursor.getString(cursor.getColumnIndex("STAGE"));
									System.out.println("Status Stage " + stageStatus);
									String stageDate = cursor.getString(cursor.getColumnIndex("STAGE_DATE"));
									System.out.println("Status Date of Stage " + stageDate);


									if (stageStatus != null && !stageStatus.isEmpty() && !stageStatus.equals("null")) {
										if (stageStatus.equals("Closed")) {

											Cursor closeCall = db.rawQuery("Select * from closecall", null);
											closeCall.moveToFirst();

											String guidClose = closeCall.getString(closeCall.getColumnIndex("GUID"));

											String ticketNumberClosedCall = closeCall.getString(closeCall.getColumnIndex("TICKET_NUMBER"));

											String problemFixed = closeCall.getString(closeCall.getColumnIndex("PROBLEM_FIXED"));

											String comments = closeCall.getString(closeCall.getColumnIndex("COMMENTS"));

											String sparesUsed = closeCall.getString(closeCall.getColumnIndex("SPARES_USED"));

											String networkStatus = closeCall.getString(closeCall.getColumnIndex("NETWORK_STATUS"));

											String activityDate = closeCall.getString(closeCall.getColumnIndex("ACTIVITY_DATE"));

											String engineerLocation = closeCall.getString(closeCall.getColumnIndex("ENGINEER_LOCATION"));

											String latitude = closeCall.getString(closeCall.getColumnIndex("LATITUDE"));

											String longitude = closeCall.getString(closeCall.getColumnIndex("LONGITUDE"));

											String traceUsing = closeCall.getString(closeCall.getColumnIndex("TRACE_USING"));

											String returnVisit = closeCall.getString(closeCall.getColumnIndex("RETURN_VISIT"));

											String travelledKMS = closeCall.getString(closeCall.getColumnIndex("TRAVELLED_KMS"));

											String unproductivevisit = closeCall.getString(closeCall.getColumnIndex("UN_PRODUCTIVE_VISIT"));

											String subStatus = closeCall.getString(closeCall.getColumnIndex("SUB_STATUS"));

											closeCall.close();
											String[] url = {"CloseStage", guidClose, ticketNumberClosedCall, problemFixed, comments, sparesUsed,
													networkStatus, activityDate, engineerLocation, latitude, longitude, traceUsing,returnVisit,
													travelledKMS, unproductivevisit, subStatus};
											new UpdateFromDB().execute(url);

										} else {
											String[] url = {"FirstStage", guid, ticketNoStatus, stageStatus, "Offline", stageDate};
											new UpdateFromDB().execute(url);
										}
									} else {
										// Nothing is staged, so this requests page n + 1 with the
										// current filters. LoadingProcess puts the new number into
										// the label only when the reply holds a list.
										String n_pageno = Integer.toString(n_pageNo+1);
										String[] url = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, n_pageno};
										new LoadingProcess().execute(url);
									}
								}
								else{
									String n_pageno = Integer.toString(n_pageNo+1);
									String[] url = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, n_pageno};
									new LoadingProcess().execute(url);
								}
							}
							catch(Exception ex)
							{

							}
							finally {
								cursor.close();
								db.close();
							}

						}
					}

				}
				else
				{
					// Offline, paging is refused; each load empties the table, so cached rows
					// exist only for the page last loaded.
					AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
					builder.setMessage("Please Check Your Network Connection");
					builder.setCancelable(false);

					builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
											int which)
						{

						}
					});
					builder.show();
				}

			}
		});
		
		previous.setOnClickListener(new View.OnClickListener() 
		{			
			// Mirrors the Next handler. The lower bound is checked before the connectivity check,
			// and a staged step again goes first.
			public void onClick(View v)
			{
				int n_pageNo=Integer.parseInt(pageNo.getText().toString().trim());
				System.out.println("n_pageNo = "+n_pageNo);

				// On page 1, 1 - 1 = 0 is below 1, so the toast is shown; on page 2 the request
				// asks for page 1.
				if (n_pageNo-1>=1)
				{
					System.out.println("added n_pageNo = "+(n_pageNo-1));

					isInternetPresent = cd.isConnectingToInternet();

					if(isInternetPresent)
					{
						if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
						{
							showGPSDisabledAlertToUser();
						}
						else
						{
							SQLiteDatabase db = dbHelper.getReadableDatabase();

							//status cursor
							Cursor cursor =db.rawQuery("SELECT TICKET_NUMBER, STAGE, STAGE_DATE FROM pendingcalls WHERE LOCK_ACTIVITY ='No'",null);

							try
							{
								if (cursor.getCount()>0)
								{
									cursor.moveToFirst();
									String ticketNoStatus = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
									System.out.println("Status Ticket Number " + ticketNoStatus);
									String stageStatus = cursor.getString(cursor.getColumnIndex("STAGE"));
									System.out.println("Status Stage " + stageStatus);
									String stageDate = cursor.getString(cursor.getColumnIndex("STAGE_DATE"));
									System.out.println("Status Date of Stage " + stageDate);


									if (stageStatus != null && !stageStatus.isEmpty() && !stageStatus.equals("null")) {
										if (stageStatus.equals("Closed")) {

											Cursor closeCall = db.rawQuery("Select * from closecall", null);
											closeCall.moveToFirst();

											String guidClose = closeCall.getString(closeCall.getColumnIndex("GUID"));

											String ticketNumberClosedCall = closeCall.getString(closeCall.getColumnIndex("TICKET_NUMBER"));

											String problemFixed = closeCall.getString(closeCall.getColumnIndex("PROBLEM_FIXED"));

											String comments = closeCall.getString(closeCall.getColumnIndex("COMMENTS"));

											String sparesUsed = closeCall.getString(closeCall.getColumnIndex("SPARES_USED"));

											String networkStatus = closeCall.getString(closeCall.getColumnIndex("NETWORK_STATUS"));

											String activityDate = closeCall.getString(closeCall.getColumnIndex("ACTIVITY_DATE"));

											String engineerLocation = closeCall.getString(closeCall.getColumnIndex("ENGINEER_LOCATION"));

											String latitude = closeCall.getString(closeCall.getColumnIndex("LATITUDE"));

											String longitude = closeCall.getString(closeCall.getColumnIndex("LONGITUDE"));

											String traceUsing = closeCall.getString(closeCall.getColumnIndex("TRACE_USING"));

											String returnVisit = closeCall.getString(closeCall.getColumnIndex("RETURN_VISIT"));

											String travelledKMS = closeCall.getString(closeCall.getColumnIndex("TRAVELLED_KMS"));

											String unproductivevisit = closeCall.getString(closeCall.getColumnIndex("UN_PRODUCTIVE_VISIT"));

											String subStatus = closeCall.getString(closeCall.getColumnIndex("SUB_STATUS"));

											closeCall.close();
											String[] url = {"CloseStage", guidClose, ticketNumberClosedCall, problemFixed, comments, sparesUsed,
													networkStatus, activityDate, engineerLocation, latitude, longitude, traceUsing,returnVisit,
													travelledKMS, unproductivevisit, subStatus};
											new UpdateFromDB().execute(url);

										} else {
											String[] url = {"FirstStage", guid, ticketNoStatus, stageStatus, "Offline", stageDate};
											new UpdateFromDB().execute(url);
										}
									} else {
										String n_pageno = Integer.toString(n_pageNo-1);
										String[] url = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, n_pageno};
										new LoadingProcess().execute(url);
									}
								}
								else{
									String n_pageno = Integer.toString(n_pageNo-1);
									String[] url = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, n_pageno};
									new LoadingProcess().execute(url);
								}
							}
							catch(Exception ex)
							{

							}
							finally {
								cursor.close();
								db.close();
							}
						}

					}
					else
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
						builder.setMessage("Please Check Your Network Connection");
						builder.setCancelable(false);

						builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
												int which)
							{

							}
						});
						builder.show();
					}

				}

				else
				{
					Toast.makeText(getApplicationContext(), "Sorry! you cannot move further",Toast.LENGTH_LONG).show();
				}

			}
		});
		
		// Click event for refresh button

		refresh_button.setOnClickListener(new View.OnClickListener()
		{
			// With a connection and GPS on, a refresh first sends a staged step if the first
			// unlocked row has one. Otherwise it drops every filter and loads page 1. A
			// RefreshProcess for the same fields follows in both cases.
			public void onClick(View v)
			{


				isInternetPresent = cd.isConnectingToInternet();
				if(isInternetPresent)
				{
					if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
					{
						showGPSDisabledAlertToUser();
					}
					else
					{
						System.out.println("Refreshed");

						// A new helper over the same database name, replacing the one from
						// onCreate.
						dbHelper = new DatabaseHelper(getApplicationContext(), "vortex_crm_db", null, 64);

						SQLiteDatabase db = dbHelper.getReadableDatabase();

						//status cursor
						Cursor cursor = db.rawQuery("SELECT TICKET_NUMBER, STAGE, STAGE_DATE FROM pendingcalls WHERE LOCK_ACTIVITY ='No'", null);

						try {
							if (cursor.getCount() > 0) {
								cursor.moveToFirst();
								String ticketNoStatus = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
								System.out.println("Status Ticket Number " + ticketNoStatus);
								String stageStatus = cursor.getString(cursor.getColumnIndex("STAGE"));
								System.out.println("Status Stage " + stageStatus);
								String stageDate = cursor.getString(cursor.getColumnIndex("STAGE_DATE"));
								System.out.println("Status Date of Stage " + stageDate);


								if (stageStatus != null && !stageStatus.isEmpty() && !stageStatus.equals("null")) {
									if (stageStatus.equals("Closed")) {

										Cursor closeCall = db.rawQuery("Select * from closecall", null);
										closeCall.moveToFirst();

										String guidClose = closeCall.getString(closeCall.getColumnIndex("GUID"));

										String ticketNumberClosedCall = closeCall.getString(closeCall.getColumnIndex("TICKET_NUMBER"));

										String problemFixed = closeCall.getString(closeCall.getColumnIndex("PROBLEM_FIXED"));

										String comments = closeCall.getString(closeCall.getColumnIndex("COMMENTS"));

										String sparesUsed = closeCall.getString(closeCall.getColumnIndex("SPARES_USED"));

										String networkStatus = closeCall.getString(closeCall.getColumnIndex("NETWORK_STATUS"));

										String activityDate = closeCall.getString(closeCall.getColumnIndex("ACTIVITY_DATE"));

										String engineerLocation = closeCall.getString(closeCall.getColumnIndex("ENGINEER_LOCATION"));

										String latitude = closeCall.getString(closeCall.getColumnIndex("LATITUDE"));

										String longitude = closeCall.getString(closeCall.getColumnIndex("LONGITUDE"));

										String traceUsing = closeCall.getString(closeCall.getColumnIndex("TRACE_USING"));

										String returnVisit = closeCall.getString(closeCall.getColumnIndex("RETURN_VISIT"));

										String travelledKMS = closeCall.getString(closeCall.getColumnIndex("TRAVELLED_KMS"));

										String unproductivevisit = closeCall.getString(closeCall.getColumnIndex("UN_PRODUCTIVE_VISIT"));

										String subStatus = closeCall.getString(closeCall.getColumnIndex("SUB_STATUS"));

										closeCall.close();
										String[] url = {"CloseStage", guidClose, ticketNumberClosedCall, problemFixed, comments, sparesUsed,
												networkStatus, activityDate, engineerLocation, latitude, longitude, traceUsing, returnVisit,
												travelledKMS, unproductivevisit, subStatus};
										new UpdateFromDB().execute(url);

									} else {
										String[] url = {"FirstStage", guid, ticketNoStatus, stageStatus, "Offline", stageDate};
										System.out.println("Refresh called " + url);
										new UpdateFromDB().execute(url);
									}
								} else {
									// Refresh means the unfiltered first page. page_number becomes
									// '1', so later reloads and retries also use page 1.
									fromDate = "";
									toDate = "";
									callType = "";
									field = "";
									wildCard = "";
									fieldText = "";
									displayCalls = "";
									page_number = "1";
									String[] url = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, page_number};
									System.out.println("Online mode");
									new LoadingProcess().execute(url);
								}
							} else {
								fromDate = "";
								toDate = "";
								callType = "";
								field = "";
								wildCard = "";
								fieldText = "";
								displayCalls = "";
								page_number = "1";
								String[] url = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, page_number};
								System.out.println("Online mode");
								new LoadingProcess().execute(url);
							}
						} catch (Exception ex) {

						} finally {
							cursor.close();
							db.close();
						}


						// Runs after whichever branch above ran, so a second GetPendingCall for
						// the same fields goes out beside it. RefreshProcess redraws the list and
						// labels but writes nothing to pendingcalls.
						System.out.println("Checking ... ");
						String[] url = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, page_number};
						new RefreshProcess().execute(url);
						// Shown at once, before either request has answered.
						Toast.makeText(getApplicationContext(), "List Updated", Toast.LENGTH_SHORT).show();

					}
				}
				else
				{		
					System.out.println("OffLine Refresh");
					AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
					builder.setMessage("Please Check Your Network Connection");
					builder.setCancelable(false);

					builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
											int which)
						{

						}
					});
					builder.show();
				}

			}

		});
		
		//Click event for items in list view

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				// Kept on the listener between taps: networkstatus is set on every tap, while
				// tracemethod changes only when a provider gives a fix.
				String networkstatus;
				String tracemethod;
				// Opens a four-entry menu for the tapped call: the next step label, Attach File,
				// Acknowledgement and Call Details. Rows whose label is 'Closed' get the sync
				// message instead of the menu.
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
				{
					// Entry 0 is the row's own C_ACTIVITY label, for example 'Engineer Reached',
					// so the step offered is the one the table names next.
					final CharSequence[] items = {cAct[position], "Attach File", "Acknowledgement", "Call Details" };
					if (!cAct[position].trim().equals("Closed"))
					{
					AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);

					builder.setItems(items, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, final int item)
						{
							
							// Without either location permission the tap is dropped silently;
							// getLastKnownLocation below needs one of them.
							if (ActivityCompat.checkSelfPermission(PendingCalls.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PendingCalls.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

								return;
							}
							// Tries a GPS fix first, then a network fix; tracemethod records which
							// one gave the position, as 'GPS' or 'NONGPS'.
							Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (gpsLocation != null)
							{
								tracemethod = "GPS";
								System.out.println("GPS PROVIDER On Click");
								sLatitude=Double.toString(gpsLocation.getLatitude());
								sLongitude=Double.toString(gpsLocation.getLongitude());
							}
							else
							{
								Location nwLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
								{
									if (nwLocation != null) 
									{
										System.out.println("Network PROVIDER On Click");
										tracemethod = "NONGPS";
										sLatitude=Double.toString(nwLocation.getLatitude());
										sLongitude=Double.toString(nwLocation.getLongitude());
									}
								}
								
							}
							
							Date now = new Date();

							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PendingCalls.this);

							// Server time offset in milliseconds; with an offset of 90000 and a
							// device clock of 10:00:00, the step time becomes 10:01:30.
							gotDateMills = prefs.getLong("DATE", 0);

							Date updatedDate = new Date(now.getTime()+gotDateMills);
							// English month name, day, year and 12-hour time with seconds and an
							// AM/PM marker, fixed to Locale.ENGLISH so the text does not change
							// with the device language.
							CharSequence finalDateTime = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH).format(updatedDate.getTime());
							csTime = finalDateTime.toString();

							Log.i("PendingCalls", "Current System Time Updated "+csTime);




							isInternetPresent = cd.isConnectingToInternet();


							if(isInternetPresent)
							{

								networkstatus="Online";

							}
							else
							{

								networkstatus="Offline";
								
								

							}		
							
							// Entry 0 starts the step. It needs GPS on, and a row with both
							// LOCK_ACTIVITY and CALL_ACCEPTED set to 'Yes' is refused.
							if (items[item] == items[0])
							{
								if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
								{
									showGPSDisabledAlertToUser();
								}
								else
								{
									System.out.println("Lock Activity Status "+lockActivity[position]);
									// StatusLoding sets CALL_ACCEPTED 'Yes' on every other ticket
									// after Call Accepted, and LOCK_ACTIVITY 'Yes' after the later
									// steps. A row is refused here only when it carries both.
									if (lockActivity[position].equals("Yes") && callAccepted[position].equals("Yes"))
									{
										AlertDialog.Builder builder= new AlertDialog.Builder(PendingCalls.this);
										builder.setMessage("Cannot proceed until your first call is completed");
										builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
											}
										});
										builder.show();
									}
									else
									{
										// Repair Completed is not staged; it hands the ticket and
										// the current page label to CallClose_Activity.
										if (cAct[position].trim().equals("Repair Completed"))
										{
											System.out.println("Current Activity Status "+cAct[position]);
											Intent intent = new Intent(PendingCalls.this, CallClose_Activity.class);
											intent.putExtra("ticketNo",ticketNo[position]);
											intent.putExtra("pageno",pageNo.getText().toString().trim());
											startActivity(intent);
										}
										else
									{

										// Online, the step goes to the server through
										// StatusLoding. Offline, it is written into the table as a
										// staged step, except Call Accepted, which needs a
										// connection.
										isInternetPresent = cd.isConnectingToInternet();

										if (isInternetPresent)
										{
											p_ticket = ticketNo[position];
											p_cact = cAct[position];
											p_net = networkstatus;
											p_act = csTime;
											p_loclat = sLatitude;
											p_loclong = sLongitude;
											p_traceMethod = tracemethod;

											SQLiteDatabase db = dbHelper.getReadableDatabase();

											//status cursor
											Cursor cursor =db.rawQuery("SELECT TICKET_NUMBER, STAGE, STAGE_DATE FROM pendingcalls WHERE LOCK_ACTIVITY ='No'",null);

											try
											{
												if (cursor.getCount()>0)
												{
													cursor.moveToFirst();
													String ticketNoStatus = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
													String stageStatus = cursor.getString(cursor.getColumnIndex("STAGE"));
													String stageDate = cursor.getString(cursor.getColumnIndex("STAGE_DATE"));


													if (stageStatus != null && !stageStatus.isEmpty() && !stageStatus.equals("null")) {
														if (stageStatus.equals("Closed")) {

															Cursor closeCall = db.rawQuery("Select * from closecall", null);
															closeCall.moveToFirst();

															String guidClose = closeCall.getString(closeCall.getColumnIndex("GUID"));

															String ticketNumberClosedCall = closeCall.getString(closeCall.getColumnIndex("TICKET_NUMBER"));

															String problemFixed = closeCall.getString(closeCall.getColumnIndex("PROBLEM_FIXED"));

															String comments = closeCall.getString(closeCall.getColumnIndex("COMMENTS"));

															String sparesUsed = closeCall.getString(closeCall.getColumnIndex("SPARES_USED"));

															String networkStatus = closeCall.getString(closeCall.getColumnIndex("NETWORK_STATUS"));

															String activityDate = closeCall.getString(closeCall.getColumnIndex("ACTIVITY_DATE"));

															String engineerLocation = closeCall.getString(closeCall.getColumnIndex("ENGINEER_LOCATION"));

															String latitude = closeCall.getString(closeCall.getColumnIndex("LATITUDE"));

															String longitude = closeCall.getString(closeCall.getColumnIndex("LONGITUDE"));

															String traceUsing = closeCall.getString(closeCall.getColumnIndex("TRACE_USING"));

															String returnVisit = closeCall.getString(closeCall.getColumnIndex("RETURN_VISIT"));

															String travelledKMS = closeCall.getString(closeCall.getColumnIndex("TRAVELLED_KMS"));

															String unproductivevisit = closeCall.getString(closeCall.getColumnIndex("UN_PRODUCTIVE_VISIT"));

															String subStatus = closeCall.getString(closeCall.getColumnIndex("SUB_STATUS"));

															closeCall.close();
															String[] url = {"CloseStage", guidClose, ticketNumberClosedCall, problemFixed, comments, sparesUsed,
																	networkStatus, activityDate, engineerLocation, latitude, longitude, traceUsing,returnVisit,
																	travelledKMS, unproductivevisit, subStatus};
															// StatusLoding runs the close first; once it gets a
															// Result it deletes closecall and sends this tap's
															// step from the p_ fields.
															new StatusLoding().execute(url);

														} else {
															// The staged step goes with this tap's location and
															// trace method, not stored ones; STAGE_DATE is kept
															// as the activity date.
															String[] url = {"FirstStage", guid, ticketNoStatus, stageStatus,
																	"Offline", stageDate, sLatitude, sLongitude, tracemethod};
															new StatusLoding().execute(url);
														}
													} else {
														// Nothing is staged, so the tapped call's own label
														// is sent as the Action, with this tap's network
														// status, time and location.
														String[] url = {"FirstOfStage", guid, ticketNo[position], cAct[position],
																networkstatus, csTime, sLatitude, sLongitude, tracemethod};
														new StatusLoding().execute(url);
													}
												}
												else{
													String[] url = {"FirstOfStage", guid, ticketNo[position], cAct[position],
															networkstatus, csTime, sLatitude, sLongitude, tracemethod};
													new StatusLoding().execute(url);
												}
											}
											catch(Exception ex)
											{

											}
											finally {
												cursor.close();
												db.close();
											}


										}
										else
										{

											SQLiteDatabase db = dbHelper.getReadableDatabase();

											// Offline path: only the first row with LOCK_ACTIVITY
											// 'No' decides whether a step is already waiting.
											Cursor cursor=db.rawQuery("Select STAGE,STAGE_DATE from pendingcalls where LOCK_ACTIVITY ='No'", null);

											try
											{



												// With no such row the cursor is empty, so reading
												// STAGE throws and the catch below only prints it.
												// No step is staged and no dialog is shown.
												cursor.moveToFirst();
												
												if (cursor.getCount()>0)
												{
													System.out.println("Cursor not null");
												}
												else
												{	
													System.out.println("Cursor is Zero");
												}

												String stagevalue = cursor.getString(cursor.getColumnIndex("STAGE"));

												System.out.println("Came to Offline after Stagevalue String");

												System.out.println("Current Activity = "+cAct[position]);

												// Accepting a call is never staged; offline, it only
												// gets the network message.
												if (cAct[position].trim().equals("Call Accepted"))
												{
													System.out.println("Came to Call Accepted Offline");
													AlertDialog.Builder builder= new AlertDialog.Builder(PendingCalls.this);
													builder.setMessage("Please Check Your Network Connection");
													builder.setCancelable(false);
													builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
													{
														public void onClick(DialogInterface dialog, int which)
														{
														}
													});
													builder.show();
												}
												else if (cAct[position].trim().equals("Engineer Started"))
												{

													// Only one step may wait for sync. If the unlocked
													// row already has a STAGE, the tap is refused until
													// Refresh sends it.
													if (stagevalue != null && !stagevalue.isEmpty() && !stagevalue.equals("null")) {
														System.out.println("do not continue");
														AlertDialog.Builder builder= new AlertDialog.Builder(PendingCalls.this);
														builder.setMessage("Cannot proceed until your call is sync to online. Please click refresh button to sync.");
														builder.setCancelable(false);
														builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
														{
															public void onClick(DialogInterface dialog, int which)
															{
															}
														});
														builder.show();
													} else {
														// Offline step chain. C_ACTIVITY holds the next
														// action offered in the menu, and STAGE holds the
														// step just done that is waiting for sync. Choosing
														// Engineer Started stores STAGE 'Engineer Started'
														// and moves the label on to 'Engineer Reached'. The
														// branches below go on the same way: Engineer
														// Reached to Repair Started, and Repair Started to
														// Repair Completed. Repair Completed opens
														// CallClose_Activity instead of staging.
														db.execSQL("UPDATE pendingcalls SET C_ACTIVITY='Engineer Reached',STAGE='Engineer Started', STAGE_DATE=? WHERE TICKET_NUMBER=?;", new Object[]{csTime, ticketNo[position]});
														// Locks every other ticket. With tickets A, B and C,
														// staging B sets A and C to 'Yes', so only B can
														// still match LOCK_ACTIVITY 'No' in the status
														// queries.
														db.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);", new Object[]{ticketNo[position]});
														// Re-reads the page so the arrays and the menu label
														// show the moved-on step before the next tap.
														reload();
														AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
														builder.setMessage("Status has been saved in DB");
														builder.setCancelable(false);
														builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																// Recounts staged rows after the dialog closes, so
																// the cloud-sync badge includes the step just saved;
																// the count is at least 1 here, so the badge is
																// shown.
																SQLiteDatabase db = dbHelper.getReadableDatabase();

																Cursor cursor = db.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
																cursor.moveToFirst();
																Log.i("PendingCalls", "Pending For Update 1 " + cursor.getInt(0));
																if (cursor.getInt(0) > 0) {
																	llCloudSync.setVisibility(View.VISIBLE);
																	tvPendingForUpdate.setText(Integer.toString(cursor.getInt(0)));
																} else {
																	llCloudSync.setVisibility(View.GONE);

																}

																db.close();
															}
														});
														builder.show();
													}

												}
												else if (cAct[position].trim().equals("Engineer Reached"))
												{
													if (stagevalue != null && !stagevalue.isEmpty() && !stagevalue.equals("null")) {
														System.out.println("do not continue");
														AlertDialog.Builder builder= new AlertDialog.Builder(PendingCalls.this);
														builder.setMessage("Cannot proceed until your call is sync to online. Please click refresh button to sync.");
														builder.setCancelable(false);
														builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
														{
															public void onClick(DialogInterface dialog, int which)
															{
															}
														});
														builder.show();
													} else {
														// Same pattern one step on: the label moves to
														// 'Repair Started' and STAGE records 'Engineer
														// Reached'.
														db.execSQL("UPDATE pendingcalls SET C_ACTIVITY='Repair Started',STAGE='Engineer Reached', STAGE_DATE=? WHERE TICKET_NUMBER=?;", new Object[]{csTime, ticketNo[position]});
														db.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);", new Object[]{ticketNo[position]});
														reload();
														AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
														builder.setMessage("Status has been saved in DB");
														builder.setCancelable(false);
														builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																SQLiteDatabase db = dbHelper.getReadableDatabase();

																Cursor cursor = db.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
																cursor.moveToFirst();
																Log.i("PendingCalls", "Pending For Update 1 " + cursor.getInt(0));
																if (cursor.getInt(0) > 0) {
																	llCloudSync.setVisibility(View.VISIBLE);
																	tvPendingForUpdate.setText(Integer.toString(cursor.getInt(0)));
																} else {
																	llCloudSync.setVisibility(View.GONE);

																}

																db.close();
															}
														});
														builder.show();
													}
												}
												else if (cAct[position].trim().equals("Repair Started"))
												{
													if (stagevalue != null && !stagevalue.isEmpty() && !stagevalue.equals("null")) {
														System.out.println("do not continue");
														AlertDialog.Builder builder= new AlertDialog.Builder(PendingCalls.this);
														builder.setMessage("Cannot proceed until your call is sync to online. Please click refresh button to sync.");
														builder.setCancelable(false);
														builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
														{
															public void onClick(DialogInterface dialog, int which)
															{
															}
														});
														builder.show();
													}
													else
													{
														// Last staged step: the label moves to 'Repair
														// Completed', which the next tap turns into the
														// close screen instead of a stage.
														db.execSQL("UPDATE pendingcalls SET C_ACTIVITY='Repair Completed',STAGE='Repair Started', STAGE_DATE=? WHERE TICKET_NUMBER=?;", new Object[]{csTime, ticketNo[position]});
														db.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);", new Object[]{ticketNo[position]});
														reload();

														AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
														builder.setMessage("Status has been saved in DB");
														builder.setCancelable(false);
														builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {

																SQLiteDatabase db = dbHelper.getReadableDatabase();

																Cursor cursor = db.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
																cursor.moveToFirst();
																Log.i("PendingCalls", "Pending For Update 1 " + cursor.getInt(0));
																if (cursor.getInt(0) > 0) {
																	llCloudSync.setVisibility(View.VISIBLE);
																	tvPendingForUpdate.setText(Integer.toString(cursor.getInt(0)));
																} else {
																	llCloudSync.setVisibility(View.GONE);

																}

																db.close();
															}
														});
														builder.show();
													}
												}
												
											}
											catch(Exception ex){
												
												System.out.println("Exception "+ex);
											}
											finally{
												
												cursor.close();
												db.close();
											}	
											
											

											
										}
									}

									
								}
								}
							}
							else if (items[item] == items[1])
							{
								// Attach File is refused for any locked row, whatever its
								// CALL_ACCEPTED value, and needs GPS on.
								if (lockActivity[position].equals("Yes"))
								{
									AlertDialog.Builder builder= new AlertDialog.Builder(PendingCalls.this);
									builder.setMessage("Cannot proceed until your first call is completed");	
									builder.setNeutralButton("OK", new DialogInterface.OnClickListener() 
									{
									public void onClick(DialogInterface dialog, int which)
										{							
										}
									});
									builder.show();
								}
								else
								{
									if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
									{
										showGPSDisabledAlertToUser();
									}
									else
									{
										System.out.println("Attach File");
										Intent intent = new Intent(PendingCalls.this, FileAttach.class);
										intent.putExtra("ticketNo",ticketNo[position]);
										intent.putExtra("atmID",atmid[position]);
										intent.putExtra("pageno",pageNo.getText().toString().trim());
										startActivity(intent);
									}
								}
							}

							else if (items[item] == items[2])
							{
								// Acknowledgement follows the same lock and GPS rules and opens
								// CaptureSignature for a result under SIGNATURE_ACTIVITY.
								if (lockActivity[position].equals("Yes"))
								{
									AlertDialog.Builder builder= new AlertDialog.Builder(PendingCalls.this);
									builder.setMessage("Cannot proceed until your first call is completed");	
									builder.setNeutralButton("OK", new DialogInterface.OnClickListener() 
										{
										public void onClick(DialogInterface dialog, int which)
										{							
										}
									});
									builder.show();
								}
								else
								{
									if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
									{
										showGPSDisabledAlertToUser();
									}
									else
									{
										Intent intent = new Intent(PendingCalls.this, CaptureSignature.class);
										intent.putExtra("ticketNo",ticketNo[position]);
										intent.putExtra("atmID", atmid[position]);
										intent.putExtra("pageno",pageNo.getText().toString().trim());
										startActivityForResult(intent, SIGNATURE_ACTIVITY);
									}
								}
							}

							else if (items[item] == items[3])
							{
								// Call Details needs both a connection and GPS; it passes only the
								// ticket number.
								isInternetPresent = cd.isConnectingToInternet();

								if (isInternetPresent)
								{
									if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
									{
										showGPSDisabledAlertToUser();
									}
									else
									{
										Intent intent = new Intent(PendingCalls.this, CallDetails.class);
										intent.putExtra("ticketNo",ticketNo[position]);
										startActivity(intent);
									}
								}
								else
								{
									AlertDialog.Builder builder= new AlertDialog.Builder(PendingCalls.this);
									builder.setMessage("Please Check Your Network Connection");	
									builder.setCancelable(false);
									builder.setNeutralButton("OK", new DialogInterface.OnClickListener() 
										{
										public void onClick(DialogInterface dialog, int which)
										{							
										}
									});
									builder.show();
								}

							}
						}

						// Rebuilds the lists, arrays and adapter from the cached rows of the page
						// in the label. The record and page labels are set from totalCalls and
						// total_Pages before the loop reads new values, so they show the totals
						// held before this read.
						public void reload()
						{
							try
							{
								System.out.println("Offline mode");

								SQLiteDatabase db = dbHelper.getReadableDatabase();
								Cursor cursor =db.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?", new String[]{pageNo.getText().toString().trim()});
								if (cursor.getCount()>0)
								{

									listTicketNumber.clear();
									listATMId.clear();
									listBank.clear();
									listCallDate.clear();
									listLatitude.clear();
									listLongitude.clear();
									listSeverity.clear();
									listResTime.clear();
									listResolTime.clear();
									listCurrentActivity.clear();
									listLockActivity.clear();
									listCallAccepted.clear();

									cursor.moveToFirst();

									pageNo.setText(page_number);
									rec.setText(totalCalls);
									viewTotalPage.setText(total_Pages);

									while (cursor.isAfterLast() == false)
									{
										totalCalls = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
										total_Pages = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
										String ticketNumner = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
										String atmid = cursor.getString(cursor.getColumnIndex("ATM_ID"));
										String bank = cursor.getString(cursor.getColumnIndex("BANK_NAME"));
										String calDate = cursor.getString(cursor.getColumnIndex("CALL_DATE"));
										String lati = cursor.getString(cursor.getColumnIndex("LATITUDE"));
										String longi = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
										String severity = cursor.getString(cursor.getColumnIndex("SEVERITY"));
										String resTime = cursor.getString(cursor.getColumnIndex("RES_TIME"));
										String resolTime = cursor.getString(cursor.getColumnIndex("RESOL_TIME"));
										String cAct = cursor.getString(cursor.getColumnIndex("C_ACTIVITY"));
										String lockActi = cursor.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
										String callAccepted = cursor.getString(cursor.getColumnIndex("CALL_ACCEPTED"));


										listTicketNumber.add(ticketNumner);
										listATMId.add(atmid);
										listBank.add(bank);
										listCallDate.add(calDate);
										listLatitude.add(lati);
										listLongitude.add(longi);
										listSeverity.add(severity);
										listResTime.add(resTime);
										listResolTime.add(resolTime);
										listCurrentActivity.add(cAct);
										listLockActivity.add(lockActi);
										listCallAccepted.add(callAccepted);

										cursor.moveToNext();
									}
									cursor.close();



									ticketNo=listTicketNumber.toArray(new String[listTicketNumber.size()]);
									atmid = listATMId.toArray(new String[listATMId.size()]);
									bank = listBank.toArray(new String[listBank.size()]);
									calldate = listCallDate.toArray(new String[listCallDate.size()]);
									latitude = listLatitude.toArray(new String[listLatitude.size()]);
									longitude = listLongitude.toArray(new String[listLongitude.size()]);
									severity=listSeverity.toArray(new String[listSeverity.size()]);
									resTime = listResTime.toArray(new String[listResTime.size()]);
									resolTime = listResolTime.toArray(new String[listResolTime.size()]);
									cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
									lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
									callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);

									ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
									for (int j = 0; j < ticketNo.length; j++) {
										HashMap<String, String>map = new HashMap<String, String>();
										map.put("mATMID", atmid[j]);
										map.put("mCallDate", calldate[j]);
										map.put("mBank", bank[j]);
										map.put("mSeverity", severity[j]);
										map.put("mResponseTime", resTime[j]);
										map.put("mResolutionTime", resolTime[j]);
										System.out.println("Check = "+lockActivity[j]);
										map.put("mLockActivity", lockActivity[j]);

										map.put("mCallAcceptedIcon", callAccepted[j]);
										System.out.println(" 4 Time ");
										System.out.println("Call Accepted "+callAccepted[j]);

										list.add(map);
										// As in the filter watcher, each pass builds a new
										// adapter; the last one holds every row and is the one set
										// below.
										adapter = new PendingCallsAdapter(PendingCalls.this, list);


									}
									System.out.println("/n Offline " );

									mListView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}

								db.close();


							}
							catch(Exception ex)
							{
								System.out.println("SQLite Db Exception "+ex);
							}
						}

					});
				builder.create().show();
					}
				else
				{
					AlertDialog.Builder builder= new AlertDialog.Builder(PendingCalls.this);
					builder.setMessage("Cannot proceed until your call is sync to online. Please click refresh button to sync.");	
					builder.setCancelable(false);
					builder.setNeutralButton("OK", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which)
						{							
						}
					});
					builder.show();
					}
					}
			});


		// Opens CallFiltrationActivity with the current page; it needs a connection and GPS on.
		Button btn_atm = (Button)findViewById(R.id.search_ATM);
		btn_atm.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v)
			{
				
				isInternetPresent = cd.isConnectingToInternet();

				if(isInternetPresent)
				{
					if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
					{
						showGPSDisabledAlertToUser();
					}

					else
					{
						Intent intent = new Intent(PendingCalls.this, CallFiltrationActivity.class);
						intent .putExtra("pageno",pageNo.getText().toString().trim());
						startActivity(intent);	
					}
				}
			
				else
				{		
					
					AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
					builder.setMessage("Please Check Your Network Connection");
					builder.setCancelable(false);

					builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
					{
							public void onClick(DialogInterface dialog,int which)
							{
								
							}
					});
					builder.show();
				}
				
			}	
		});

		// Sends the current page's coordinates, bank names and ATM IDs as four parallel string
		// lists; index i in each list describes the same call.
		Button btn_map = (Button)findViewById(R.id.mapbtn);
		btn_map.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				isInternetPresent = cd.isConnectingToInternet();
				if(isInternetPresent)
				{
					if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
					{
						showGPSDisabledAlertToUser();
					}
					else{
						
						Intent intent = new Intent(PendingCalls.this, MapsViewActivity.class);
						intent .putStringArrayListExtra("Latitude", listLatitude);
						intent .putStringArrayListExtra("Longitude", listLongitude);
						intent .putStringArrayListExtra("BankName", listBank);
						intent .putStringArrayListExtra("BankId", listATMId);
						startActivity(intent);	
					}
					
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
					builder.setMessage("Please Check Your Network Connection");
					builder.setCancelable(false);

					builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
					{
							public void onClick(DialogInterface dialog,int which)
							{							
							}
					});
					builder.show();
				}
			}
		});
		// BackgroundService gets, as extras, the URL and guid read at the top of onCreate;
		// ChkUpdatesService and AttachmentSendingService are started without extras.
		Intent backgroundServiceIntent = new Intent(this, BackgroundService.class);
		backgroundServiceIntent.putExtra("URLService", URL);
		backgroundServiceIntent.putExtra("service_guid", guid);
		this.startService(backgroundServiceIntent);
		this.startService(new Intent(this, ChkUpdatesService.class));
		this.startService(new Intent(this, AttachmentSendingService.class));
		// Boot-completed and connectivity-change actions; the receiver is registered in code and
		// unregistered in onDestroy.
		IntentFilter serviceFilter = new IntentFilter();
		serviceFilter.addAction("android.intent.action.BOOT_COMPLETED");
		serviceFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(broadReceiver, serviceFilter);

	}

    /**
     * Sends the same GetPendingCall request as LoadingProcess, but the reply only replaces the
     * in-memory lists, arrays, labels and adapter. pendingcalls is not rewritten, so offline paths
     * and reloads still read the rows from the last LoadingProcess.
     */
    public class RefreshProcess extends AsyncTask<String, String, String> {
        ProgressDialog progressDialogs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable progress dialog that blocks the screen until onPostExecute
            // dismisses it.
            progressDialogs = new ProgressDialog(PendingCalls.this);
            progressDialogs.setMessage("Please wait...");
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String pendinglist = null;
            try {
                System.out.println("URL   " + URL);
                String guid = args[0];
                System.out.println("Pending " + guid);

                // Nine properties in the order of the argument array; args[8] is the page number,
                // but pageNo is not updated from it here.
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);
                request.addProperty("guid", args[0]);
                request.addProperty("CallDtFrom", args[1]);
                request.addProperty("CallDtTo", args[2]);
                request.addProperty("callType", args[3]);
                request.addProperty("Field", args[4]);
                request.addProperty("WildCard", args[5]);
                request.addProperty("FieldText", args[6]);
                request.addProperty("DisplayCalls", args[7]);
                request.addProperty("PageNo", args[8]);

                Connection con = new Connection();
                pendinglist = con.checkprogress(request, SOAP_ACTION_PENDING, URL);
                System.out.println("pendinglist = " + pendinglist);

            } catch (final Exception ie) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "Sorry, we couldn't connect to server, please check your internet connection" + ie, Toast.LENGTH_LONG).show();
                    }
                });
            }
            // Null when the request threw; onPostExecute then only dismisses the dialog.
            return pendinglist;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // null means the request threw; the failure was already shown, so only the
                // blocking dialog is removed.
                if (result == null) {
                    progressDialogs.dismiss();
                    return;
                }
                JSONObject jobj = new JSONObject(result);
                // A reply without MyPendingList, such as an Exception reply, leaves the list,
                // labels and arrays as they were.
                if (jobj.has("MyPendingList")) {
                    previous.setEnabled(true);
                    next.setEnabled(true);

                    listTicketNumber.clear();
                    listATMId.clear();
                    listBank.clear();
                    listCallDate.clear();
                    listLatitude.clear();
                    listLongitude.clear();
                    listSeverity.clear();
                    listResTime.clear();
                    listResolTime.clear();
                    listCurrentActivity.clear();
                    listLockActivity.clear();
                    listCallAccepted.clear();

                    JSONArray mObject = jobj.getJSONArray("MyPendingList");
                    // Result is the total call count and NoOfPages the page count; both go
                    // straight into the labels.
                    String resultCount = jobj.getString("Result");
                    String noOfPages = jobj.getString("NoOfPages");

                    rec.setText(resultCount);
                    viewTotalPage.setText(noOfPages);
                    for (int i = 0; i < mObject.length(); i++) {
                        JSONObject data = mObject.getJSONObject(i);
                        String ticketNo = data.getString("TicketNo");
                        listTicketNumber.add(ticketNo);

                        String atmid = data.getString("ATMID");
                        listATMId.add(atmid);

                        String bank = data.getString("Bank");
                        listBank.add(bank);

                        String calldate = data.getString("CallDate");
                        listCallDate.add(calldate);

                        String latitude = data.getString("Latitude");
                        listLatitude.add(latitude);

                        String longitude = data.getString("Longitude");
                        listLongitude.add(longitude);

                        String severity = data.getString("Severity");
                        listSeverity.add(severity);

                        String resTime = data.getString("ResponseTime");
                        listResTime.add(resTime);

                        String resolTime = data.getString("ResolutionTime");
                        listResolTime.add(resolTime);

                        String cAct = data.getString("CurrentActivity");
                        listCurrentActivity.add(cAct);

                        String lockActivity = data.getString("LockActivity");
                        listLockActivity.add(lockActivity);

                        String callAcc=data.getString("CallAccepted");
                        listCallAccepted.add(callAcc);
                    }

                    System.out.println("Before Buzz");
                    // HasCallYetTobeAccepted must be in the reply. When it is missing, getString
                    // throws and the catch below dismisses the dialog; the lists are already
                    // rebuilt at that point, while the arrays still hold the previous rows.
                    String buzz = jobj.getString("HasCallYetTobeAccepted");
                    System.out.println(" Buzz " + buzz);

                    // The arrays are rebuilt from the reply order, not read back from the table as
                    // in LoadingProcess.
                    ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                    atmid = listATMId.toArray(new String[listATMId.size()]);
                    bank = listBank.toArray(new String[listBank.size()]);
                    calldate = listCallDate.toArray(new String[listCallDate.size()]);
                    latitude = listLatitude.toArray(new String[listLatitude.size()]);
                    longitude = listLongitude.toArray(new String[listLongitude.size()]);
                    severity = listSeverity.toArray(new String[listSeverity.size()]);
                    resTime = listResTime.toArray(new String[listResTime.size()]);
                    resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                    cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                    lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                    callAccepted=listCallAccepted.toArray(new String[listCallAccepted.size()]);

                    int length = ticketNo.length;
                    ArrayList<HashMap<String, String>> mListViewRow = new ArrayList<HashMap<String, String>>();
                    int i = 0;
                    while (i < length) {

                        HashMap<String, String> mHashMap = new HashMap<>();

                        mHashMap.put("mATMID", atmid[i]);
                        mHashMap.put("mCallDate", calldate[i]);
                        mHashMap.put("mBank", bank[i]);
                        mHashMap.put("mSeverity", severity[i]);
                        mHashMap.put("mResponseTime", resTime[i]);
                        mHashMap.put("mResolutionTime", resolTime[i]);

                        System.out.println("Check = " + lockActivity[i]);
                        mHashMap.put("mLockActivity", lockActivity[i]);
                        mHashMap.put("mCallAcceptedIcon", callAccepted[i]);

                        System.out.println(" 6 Time ");
                        System.out.println("Call Accepted "+callAccepted[i]);

                        mListViewRow.add(mHashMap);

                        i++;
                    }

                    // Built once for this page, so a page without rows shows an empty list, not
                    // the previous page's adapter.
                    adapter = new PendingCallsAdapter(PendingCalls.this, mListViewRow);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // The badge count comes from the table, which this task does not change, so it
                    // reflects steps staged before the refresh.
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    Cursor cursor = db.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
                    cursor.moveToFirst();
                    Log.i("PendingCalls", "Pending For Update 1 " + cursor.getInt(0));
                    if (cursor.getInt(0) > 0) {
                        llCloudSync.setVisibility(View.VISIBLE);
                        tvPendingForUpdate.setText(Integer.toString(cursor.getInt(0)));
                    } else {
                        llCloudSync.setVisibility(View.GONE);
                    }

                    db.close();
                }
                // Dismissed whether or not the reply held a list, so a reply without one does not
                // leave the screen blocked.
                progressDialogs.dismiss();
            } catch (JSONException ex) {
                ex.printStackTrace();
                progressDialogs.dismiss();
            }

        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK starts GPSDialog in its own task; in each caller, the action that
     * needed GPS is not carried out and must be tapped again.
     */
    private void showGPSDisabledAlertToUser() {
        Intent gpsIntent = new Intent(this, GPSDialog.class);
        gpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(gpsIntent);
    }

    /**
     * Only ACCESS_FINE_LOCATION is checked. When it is not granted the request is made, whatever
     * addPermission reports about the rationale; that result only decides whether 'GPS' goes into
     * permissionsNeeded, from which a message string is built.
     */
    private void MultiplePermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        List<String> permissionsList = new ArrayList<>();
        if (!addPermission(permissionsList, "android.permission.ACCESS_FINE_LOCATION")) {
            permissionsNeeded.add("GPS");
        }
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++) {
                    message = message + ", " + permissionsNeeded.get(i);
                }
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    // Adds the permission to the list when not granted; false if no rationale should be shown
    private boolean addPermission(List<String> permissionsList, String permission) {
        // A granted permission returns true without touching the list; for a missing one, the
        // return value follows shouldShowRequestPermissionRationale.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes go to the superclass.
        if (requestCode != REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            Map<String, Integer> perms = new HashMap<>();
            // Fine location is first marked granted, so a result array that leaves it out counts
            // as granted. A denial in the result replaces that value, shows a toast and finishes
            // the activity.
            perms.put("android.permission.ACCESS_FINE_LOCATION", PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            if (perms.get("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * OK runs the given listener; Cancel has no listener and only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop: the local receiver listens only between start and stop, so no reload
        // reaches a stopped activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.obnedor.cmscrm.ChkUpdatesService.REQUEST_PROCESSED"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the adapter opened in onCreate and unregisters the system receiver registered
        // there.
        pDB.close();
        unregisterReceiver(broadReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (progressDialog1 != null) {
            progressDialog1.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. It checks GPS, re-reads URL and GUID, and reloads
        // page 1 without filters when the 'changed' preference is true.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            System.out.println("GPS Found");
        } else {
            showGPSDisabledAlertToUser();
        }
        System.out.println("On Resume is Called");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String urlLink = prefs.getString("URL_LINK", "");
        if (!urlLink.equalsIgnoreCase("")) {
            URL = urlLink;
            System.out.println("Link" + urlLink);
        }
        String savedGuid = prefs.getString("GUID", "");
        if (!savedGuid.equalsIgnoreCase("")) {
            guid = savedGuid;
            System.out.println("GUID" + guid);
        }
        // The 'changed' flag is cleared only after the request is started; offline it stays true,
        // so the next resume tries again.
        if (prefs.getBoolean("changed", false)) {
            page_number = "1";
            pageNo.setText("1");
            fromDate = "";
            toDate = "";
            callType = "";
            field = "";
            wildCard = "";
            fieldText = "";
            displayCalls = "";
            // Empty filters and page 1, the same request as a refresh with nothing staged.
            String[] params = {guid, "", "", "", "", "", "", "", page_number};
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                new LoadingProcess().execute(params);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("changed", false);
                editor.commit();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends one staged step, built by the online handlers, to the server. When the reply holds
     * Result, it clears the ticket's stage and reloads the current page. Index 0 selects the
     * request: 'FirstStage' reads six values and 'CloseStage' reads sixteen.
     */
    public class UpdateFromDB extends AsyncTask<String, String, String> {
        /**
         * whichStage and getTicketNumber are kept in fields because onPostExecute needs them after
         * doInBackground returns.
         */
        String whichStage = null;
        String guidValue = null;
        String getTicketNumber = null;
        String getStageLevel = null;
        String getNetworkStatus = null;
        String getStageLevelDate = null;
        String getCashRet = null;
        String getCameraStatus = null;
        String getReason = null;
        String getBitmap = null;
        String getImageName = null;
        ProgressDialog progressDialogbar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogbar = new ProgressDialog(PendingCalls.this);
            progressDialogbar.setMessage("Please wait...");
            progressDialogbar.setCancelable(false);
            progressDialogbar.setIndeterminate(true);
            progressDialogbar.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String rslt = null;
            try {
                // Indices 0 to 5 are read for both stages. For CloseStage, index 2 is the ticket
                // number from closecall, which onPostExecute uses to clear that row's stage.
                whichStage = params[0];
                guidValue = params[1];
                getTicketNumber = params[2];
                getStageLevel = params[3];
                getNetworkStatus = params[4];
                getStageLevelDate = params[5];

                // FirstStage sends guid, SRNo, Action, NetworkStatus and ActivityDate, with no
                // location properties.
                if (whichStage.equals("FirstStage")) {
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_STATUS);
                    System.out.println("FIRST STAGE UPDATING TO SERVER");
                    request.addProperty("guid", guidValue);
                    request.addProperty("SRNo", getTicketNumber);
                    request.addProperty("Action", getStageLevel);
                    request.addProperty("NetworkStatus", getNetworkStatus);
                    request.addProperty("ActivityDate", getStageLevelDate);

                    Connection con = new Connection();
                    rslt = con.checkprogress(request, SOAP_ACTION_STATUS, URL);
                } else if (whichStage.equals("CloseStage")) {
                    Log.i("PendingCalls UpdateProcess", "Traced Using " + params[11]);
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_REPAIR);
                    request.addProperty("guid", params[1]); //guid
                    request.addProperty("SrNo", params[2]); //ticket number
                    request.addProperty("ResponseCategory", params[3]);
                    request.addProperty("Comments", params[4]);
                    request.addProperty("SparesUsed", params[5]);
                    request.addProperty("NetworkStatus", params[6]);
                    request.addProperty("ActivityDate", params[7]);
                    request.addProperty("EngineerOnSite", params[8]);
                    request.addProperty("latitude", params[9]);
                    request.addProperty("longitude", params[10]);
                    request.addProperty("TracedUsing", params[11]);
                    request.addProperty("ReturnVisit", params[12]);
                    request.addProperty("TravelKMs", params[13]);
                    request.addProperty("UnProductiveVisit", params[14]);
                    request.addProperty("SubStatus", params[15]);

                    Connection con = new Connection();
                    rslt = con.checkprogress(request, SOAP_ACTION_REPAIR, URL);
                    System.out.println("Close call Result " + rslt);
                }

                System.out.println("pendinglist = " + rslt);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Null when the request threw or index 0 named neither stage.
            return rslt;
        }

        @Override
        protected void onPostExecute(String s) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The step counts as sent only when the server answered with a Result, as in
            // StatusLoding. Otherwise the stage stays for the next sync and nothing is reloaded,
            // since the reload empties the table.
            boolean sent;
            try {
                // A null reply makes the JSONObject constructor throw, so it counts as not sent,
                // the same as a reply without Result.
                sent = new JSONObject(s).has("Result");
            } catch (Exception ex) {
                sent = false;
            }
            if (!sent) {
                Toast.makeText(getApplicationContext(), "Cannot proceed until your call is sync to online. Please click refresh button to sync.", Toast.LENGTH_LONG).show();
            }
            if (sent && whichStage.equals("FirstStage")) {
                // Sent, so the row no longer counts as pending for update.
                db.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;", new Object[]{getTicketNumber});
                System.out.println("FIRST STAGE TABLE UPDATED");
                String[] params = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, page_number};
                System.out.println("Online mode");
                new LoadingProcess().execute(params);
            } else if (sent && whichStage.equals("CloseStage")) {
                // A successful close deletes every closecall row, then clears the ticket's stage
                // as FirstStage does.
                db.execSQL("DELETE FROM closecall");
                db.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;", new Object[]{getTicketNumber});
                System.out.println("Close STAGE TABLE UPDATED");
                String[] params = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, page_number};
                System.out.println("Online mode");
                new LoadingProcess().execute(params);
            }
            db.close();


            // When rows remain staged, only the count text changes; the badge visibility is left
            // as it was before this task.
            SQLiteDatabase db1 = dbHelper.getReadableDatabase();
            Cursor cursor = db1.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
            cursor.moveToFirst();
            int pendingForUpdate = cursor.getInt(0);
            Log.i("PendingCalls", "Pending For Update " + pendingForUpdate);
            if (pendingForUpdate > 0) {
                tvPendingForUpdate.setText(Integer.toString(pendingForUpdate));
            } else {
                llCloudSync.setVisibility(View.GONE);
            }
            db1.close();

            progressDialogbar.dismiss();

        }
    }

		// Fetches one page of pending calls from the server and shows it in the list.
		class LoadingProcess extends AsyncTask<String, String, String> {

		/**
		 * Blocks the screen from onPreExecute until one of the onPostExecute branches dismisses
		 * it.
		 */
		ProgressDialog progressDialogs;
		/**
		 * The page requested, kept for onPostExecute, where it becomes the label, page_number and
		 * the page stored with every row.
		 */
		String pa;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogs = new ProgressDialog(PendingCalls.this);
			progressDialogs.setMessage("Please wait...");
			progressDialogs.setCancelable(false);
			progressDialogs.setIndeterminate(true);
			progressDialogs.show();
		}

		@Override
		protected String doInBackground(String... args) {

			String result = null;
			try {
				System.out.println("URL = " + URL);
				String username;
				// A null guid makes trim throw; the catch prints it and null is returned, which
				// onPostExecute treats as a failed request.
				username = args[0].trim();

				for (int i = 0; i < args.length; i++) {
					System.out.println("Pending " + args[i]);
				}

				System.out.println("Pending " + username);

				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);
				request.addProperty("guid", args[0]);
				request.addProperty("CallDtFrom", args[1]);
				request.addProperty("CallDtTo", args[2]);
				request.addProperty("callType", args[3]);
				request.addProperty("Field", args[4]);
				request.addProperty("WildCard", args[5]);
				request.addProperty("FieldText", args[6]);
				request.addProperty("DisplayCalls", args[7]);
				request.addProperty("PageNo", args[8]);

				pa = args[8];

				// Returns the reply text, which is parsed only on the UI thread in onPostExecute.
				result = new Connection().checkprogress(request, SOAP_ACTION_PENDING, URL);
				System.out.println("pending list RESULT = " + result);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(final String result) {
			{
				try
                {
                    if (result == null)
                    {
                        progressDialogs.dismiss();
                        return;
                    }
                    JSONObject jsonResponse = new JSONObject(result);
                    // Only a reply with MyPendingList changes the table and the list; a reply with
                    // Exception takes the branch further down.
                    if (jsonResponse.has("MyPendingList"))
                    {
                        // Wipe the last record.
                       
                    	pageNo.setText(pa);
                    	// The page on screen is the one the reloads and the label resets use.
                    	page_number = pa;
                    	previous.setEnabled(true); next.setEnabled(true);
                        listTicketNumber.clear();
                        listATMId.clear();
                        listBank.clear();
                        listCallDate.clear();
                        listLatitude.clear();
                        listLongitude.clear();
                        listSeverity.clear();
                        listResTime.clear();
                        listResolTime.clear();
                        listCurrentActivity.clear();
                        listLockActivity.clear();
                        listCallAccepted.clear();

                        //Populate the remaining records.
                        JSONArray pCallsList = jsonResponse.getJSONArray("MyPendingList");
                        // Result and NoOfPages are stored with every row of the page; for 23 calls
                        // in 3 pages, each row gets TOTAL_CALLS '23' and TOTAL_PAGES '3'.
                        String totalRecords = jsonResponse.getString("Result");
                        String totalPages = jsonResponse.getString("NoOfPages");
                        System.out.println("Got Pages " + totalPages);
                        for (int i = 0; i < pCallsList.length(); i++)
                        {
                            JSONObject jsonob = pCallsList.getJSONObject(i);
                            String ticketNo = jsonob.getString ("TicketNo");
                            listTicketNumber.add(ticketNo);
                            String atmId = jsonob.getString ("ATMID");
                            listATMId.add(atmId);
                            String bank = jsonob.getString("Bank");
                            listBank.add(bank);
                            String callDate = jsonob.getString("CallDate");
                            listCallDate.add(callDate);
                            String latitude = jsonob.getString("Latitude");
                            listLatitude.add(latitude);
                            String longitude = jsonob.getString("Longitude");
                            listLongitude.add(longitude);
                            String severity = jsonob.getString("Severity");
                            listSeverity.add(severity);
                            String resTime = jsonob.getString("ResponseTime");
                            listResTime.add(resTime);
                            String resolTime = jsonob.getString("ResolutionTime");
                            listResolTime.add(resolTime);
                            String cAct = jsonob.getString("CurrentActivity");
                            listCurrentActivity.add(cAct);
                            String lockActivity = jsonob.getString("LockActivity");
                            listLockActivity.add(lockActivity);
                            String callAccepted = jsonob.getString("CallAccepted");
                            listCallAccepted.add(callAccepted);
                        }

                        //Table operations.
                        dbHelper = new DatabaseHelper(getApplicationContext(),
                                "vortex_crm_db", null,
                                64);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        // Empties the whole table, every page, before storing this page. The rows
                        // are passed first_stage, which is empty, as their stage, so a step still
                        // staged in the table before this line is not passed back in.
                        db.execSQL("DELETE FROM pendingcalls");
                        System.out.println("DB Delete Called");
                        
                        // Each call is stored under the requested page with the totals; the keys
                        // this list does not read are stored empty.
                        for (int b = 0; b < listTicketNumber.size(); b++)
                        {
                            // Argument order: page, guid, ticket, an empty value, ATM ID, bank,
                            // call date, latitude, longitude, severity, response time, resolution
                            // time, current activity, lock flag, accepted flag, stage, stage date,
                            // total calls, total pages, then seven empty values.
                            pDB.insertEntry(pa, guid, listTicketNumber.get(b), "", listATMId.get(b), listBank.get(b), listCallDate.get(b), listLatitude.get(b), listLongitude.get(b),
                                    listSeverity.get(b), listResTime.get(b), listResolTime.get(b), listCurrentActivity.get(b), listLockActivity.get(b), listCallAccepted.get(b),
                                    first_stage, first_stage_date, totalRecords, totalPages, "", "", "", "", "", "", "");
                        }

                        //List View Population.
                        listTicketNumber.clear();
                        listATMId.clear();
                        listBank.clear();
                        listCallDate.clear();
                        listLatitude.clear();
                        listLongitude.clear();
                        listSeverity.clear();
                        listResTime.clear();
                        listResolTime.clear();
                        listCurrentActivity.clear();
                        listLockActivity.clear();
                        listCallAccepted.clear();
                        String pageTags = "Select * from pendingcalls where PAGE_NUMBER = ?";

                        // Reads back the rows just stored under pa, so the arrays and the adapter
                        // come from the table rather than from the reply, in the order the query
                        // returns them.
                        Cursor pendingCalls = db.rawQuery(pageTags, new String[] { String.valueOf(pa) });
                        System.out.println("Read db = " + pendingCalls);
                        
                        System.out.println("Page Number = " + pa);
                        pendingCalls.moveToFirst();
                        System.out.println("Total Pages " + total_Pages);
                            // A page with no calls skips the loop: the labels keep their earlier
                            // text and the adapter below is empty.
                            while (!pendingCalls.isAfterLast())
                            {
                                String numberOfCalls = pendingCalls.getString(pendingCalls.getColumnIndex("TOTAL_CALLS"));
                                String numberOfPages = pendingCalls.getString(pendingCalls.getColumnIndex("TOTAL_PAGES"));
                                rec.setText(numberOfCalls);
                                viewTotalPage.setText(numberOfPages);
                                total_Pages = numberOfPages;
                                totalCalls = numberOfCalls;
                                String ticketNumber = pendingCalls.getString(pendingCalls.getColumnIndex("TICKET_NUMBER"));
                                String atmID = pendingCalls.getString(pendingCalls.getColumnIndex("ATM_ID"));
                                String bankName = pendingCalls.getString(pendingCalls.getColumnIndex("BANK_NAME"));
                                String callDate = pendingCalls.getString(pendingCalls.getColumnIndex("CALL_DATE"));
                                String latitude = pendingCalls.getString(pendingCalls.getColumnIndex("LATITUDE"));
                                String longitude = pendingCalls.getString(pendingCalls.getColumnIndex("LONGITUDE"));
                                String severity = pendingCalls.getString(pendingCalls.getColumnIndex("SEVERITY"));
                                String resposneTime = pendingCalls.getString(pendingCalls.getColumnIndex("RES_TIME"));
                                String resolutionTime = pendingCalls.getString(pendingCalls.getColumnIndex("RESOL_TIME"));
                                String currentActivity = pendingCalls.getString(pendingCalls.getColumnIndex("C_ACTIVITY"));
                                String lockActivity = pendingCalls.getString(pendingCalls.getColumnIndex("LOCK_ACTIVITY"));
                                String callAccepted = pendingCalls.getString(pendingCalls.getColumnIndex("CALL_ACCEPTED"));
                                listTicketNumber.add(ticketNumber);
                                listATMId.add(atmID);
                                listBank.add(bankName);
                                listCallDate.add(callDate);
                                listLatitude.add(latitude);
                                listLongitude.add(longitude);
                                listSeverity.add(severity);
                                listResTime.add(resposneTime);
                                listResolTime.add(resolutionTime);
                                listCurrentActivity.add(currentActivity);
                                listLockActivity.add(lockActivity);
                                listCallAccepted.add(callAccepted);
                                pendingCalls.moveToNext();
                            }

                            pendingCalls.close();
                        
                        //App Main List View Indexes Initialization.
                        ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                        atmid = listATMId.toArray(new String[listATMId.size()]);
                        bank = listBank.toArray(new String[listBank.size()]);
                        calldate = listCallDate.toArray(new String[listCallDate.size()]);
                        latitude = listLatitude.toArray(new String[listLatitude.size()]);
                        longitude = listLongitude.toArray(new String[listLongitude.size()]);
                        severity = listSeverity.toArray(new String[listSeverity.size()]);
                        resTime = listResTime.toArray(new String[listResTime.size()]);
                        resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                        cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                        lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                        callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);

                        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

                        for (int j = 0; j < ticketNo.length; j++)
                        {
                            HashMap<String, String> pendingCallsIndexes = new HashMap<String, String>();
                            pendingCallsIndexes.put("mATMID", atmid[j]);
                            pendingCallsIndexes.put("mCallDate", calldate[j]);
                            pendingCallsIndexes.put("mBank", bank[j]);
                            pendingCallsIndexes.put("mSeverity", severity[j]);
                            pendingCallsIndexes.put("mResponseTime", resTime[j]);
                            pendingCallsIndexes.put("mResolutionTime", resolTime[j]);
                            

                            System.out.println("Check = " + lockActivity[j]);
                            pendingCallsIndexes.put("mLockActivity", lockActivity[j]);
                            pendingCallsIndexes.put("mCallAcceptedIcon", callAccepted[j]);
                            System.out.println(" 5 Time ");
                            System.out.println("Call Accepted " + callAccepted[j]);
                            data.add(pendingCallsIndexes);
                            System.out.println("/n Offline " + data);
                        }
                        db.close();
                        // Built once for this page, so a page without rows shows an empty list, not
                        // the previous page's adapter or none at all.
                        adapter = new PendingCallsAdapter(PendingCalls.this, data);
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        //Cloud Sync View.
                        SQLiteDatabase dbsync = dbHelper.getReadableDatabase();
                        // Counts rows with a non-empty stage after the reload, the same count the
                        // other badge updates use.
                        String countPendingForUpdate = "SELECT Count(*) FROM pendingcalls where Stage"
                                + " != " + "''" + " " ;
                      
                        Cursor countPendingForUpdateCursor = dbsync.rawQuery(countPendingForUpdate,
                                null);
                        countPendingForUpdateCursor.moveToFirst();
                        Log.i("PendingCalls", "Pending For Update 1 "
                                + countPendingForUpdateCursor.getInt(0));
                        if (countPendingForUpdateCursor.getInt(0) > 0) {
                            llCloudSync.setVisibility(View.VISIBLE);
                            tvPendingForUpdate.setText(Integer
                                    .toString(countPendingForUpdateCursor
                                    	.getInt(0)));
                        } else {
                            llCloudSync.setVisibility(View.GONE);
                        }
                        dbsync.close();
                        progressDialogs.dismiss();
                    }
                    else if(jsonResponse.has("Exception")){
						String exception = jsonResponse.getString("Exception");

						// No calls at all: the list is cleared, both counters read zero, and the
						// cached table is emptied, so offline views show nothing either.
						if(exception.equals("No Records to Display")){
							mListView.setAdapter(null);
							rec.setText("0");
							tvPendingForUpdate.setText("0");
							llCloudSync.setVisibility(View.GONE);
							dbHelper = new DatabaseHelper(getApplicationContext(),
									"vortex_crm_db", null,
									64);
							SQLiteDatabase db =  dbHelper.getReadableDatabase();

							db.execSQL("DELETE FROM pendingcalls");
							db.close();
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PendingCalls.this);
							alertDialogBuilder.setMessage(exception);
							alertDialogBuilder.setCancelable(false);
							alertDialogBuilder.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
										}

									});
							alertDialogBuilder.show();
						}else {
							// Invalid Session: tapping OK opens LoginActivity with CLEAR_TOP and
							// the finishingallact extra, stops BackgroundService, finishes this
							// screen and blanks the stored GUID.
							if (exception.equals("Invalid Session")) {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PendingCalls.this);
								alertDialogBuilder.setMessage(exception);
								alertDialogBuilder.setCancelable(false);
								alertDialogBuilder.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface arg0, int arg1) {
												Intent intent = new Intent(PendingCalls.this, LoginActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.putExtra("finishingallact","yes");
												startActivity(intent);
												stopService(new Intent(PendingCalls.this,
														BackgroundService.class));
												finish();
												SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PendingCalls.this);

												SharedPreferences.Editor editor = prefs.edit();

												editor.putString("GUID", "");
												editor.commit();
											}

										});
								alertDialogBuilder.show();
							} else {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PendingCalls.this);
								alertDialogBuilder.setMessage(exception);
								alertDialogBuilder.setCancelable(false);
								alertDialogBuilder.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface arg0, int arg1) {
											}

										});
								alertDialogBuilder.show();
							}
						}
						// Dismissed after any Exception reply, once that reply's dialog is shown.
						progressDialogs.dismiss();
                    }
                }
                catch (JSONException ex)
                {	
                    // A reply that is not JSON ends with the dialog dismissed and no message.
                    ex.printStackTrace();	
                    progressDialogs.dismiss();
                }
			}
			
			}
	}

	/**
	 * Sends one online step. 'FirstOfStage' is the user's own step. 'FirstStage' and 'CloseStage'
	 * send a waiting step first and, on a Result reply, chain a new FirstOfStage run from the p_
	 * fields. Only the FirstOfStage reply moves the local label on, and only after its dialog is
	 * acknowledged.
	 */
	class StatusLoding extends AsyncTask<String, String, String>
	{
		ProgressDialog progressDialogbar;
		/**
		 * The action label and ticket of this run, kept for onPostExecute, which advances that
		 * ticket's label from this action.
		 */
		String chk_Act = null;
		String chk_Tick = null;
		String whichStage;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			progressDialogbar = new ProgressDialog(PendingCalls.this);
			progressDialogbar.setMessage("Please wait...");
			progressDialogbar.setCancelable(false);
			progressDialogbar.setIndeterminate(true);
			progressDialogbar.show();

		}

		@Override
		protected String doInBackground(String... params)
		{

			String pendinglist = null;
			try
			{
				System.out.println("URL   " + URL);
				whichStage = params[0];

				String val_GUID = params[1];
				String val_SRNo = params[2];
				String val_Action = chk_Act = params[3];
				String val_NetworkStatus = params[4];
				String val_ActivityDate = params[5];
				String val_latitude = params[6];
				String val_longitude = params[7];
				chk_Tick = val_SRNo;

				// Index 8 is the trace method for the two UpdateActivity stages. For CloseStage,
				// the same slot is the engineer location, and TracedUsing is taken from index 11
				// instead.
				String source = params[8];

				// The guid is logged only as '[hidden]' or null.
				System.out.println("Guid = " + (val_GUID != null ? "[hidden]" : null));
				System.out.println("tikectNo = " + val_SRNo);
				System.out.println("cAct = " + val_Action);
				System.out.println("On Status Update Internet Status = " + val_NetworkStatus);
				System.out.println("Activity Date = " + val_ActivityDate);
				System.out.println("Latitude Of Eng = " + val_latitude);
				System.out.println("Longitude Of Eng = " + val_longitude);
				System.out.println("On Status Update Trace Using " + source);

				// FirstStage and FirstOfStage build the same UpdateActivity request with location;
				// they differ only in what onPostExecute does next.
				if (whichStage.equals("FirstStage"))
				{
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_STATUS);
					request.addProperty("guid", params[1]);
					request.addProperty("SRNo", params[2]);
					request.addProperty("Action", params[3]);
					request.addProperty("NetworkStatus", val_NetworkStatus);
					request.addProperty("ActivityDate", val_ActivityDate);
					request.addProperty("latitude", val_latitude);
					request.addProperty("longitude", val_longitude);
					request.addProperty("TracedUsing", source);

					pendinglist = new Connection().checkprogress(request, SOAP_ACTION_STATUS, URL);
					System.out.println("pendinglist = " + pendinglist);
				}
				else if (whichStage.equals("CloseStage"))
				{
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_REPAIR);
					Log.i("Call CLose on pending calls", "guid  " + (params[1] != null ? "[hidden]" : null));
					Log.i("Call CLose on pending calls", "SrNo  " + params[2]);
					Log.i("Call CLose on pending calls", "ResponseCategory  " + params[3]);
					Log.i("Call CLose on pending calls", "Comments  " + params[4]);
					Log.i("Call CLose on pending calls", "SparesUsed  " + params[5]);
					Log.i("Call CLose on pending calls", "NetworkStatus " + params[6]);
					Log.i("Call CLose on pending calls", "ActivityDate " + params[7]);
					Log.i("Call CLose on pending calls", "EngineerOnSite " + params[8]);
					Log.i("Call CLose on pending calls", "latitude " + params[9]);
					Log.i("Call CLose on pending calls", "longitude " + params[10]);
					Log.i("Call CLose on pending calls", "Travel KMs " + source);

					request.addProperty("guid", params[1]);
					request.addProperty("SrNo", params[2]);
					request.addProperty("ResponseCategory", params[3]);
					request.addProperty("Comments", params[4]);
					request.addProperty("SparesUsed", params[5]);
					request.addProperty("NetworkStatus", params[6]);
					request.addProperty("ActivityDate", params[7]);
					request.addProperty("EngineerOnSite", params[8]);
					request.addProperty("latitude", params[9]);
					request.addProperty("longitude", params[10]);
					request.addProperty("TracedUsing", params[11]);
					request.addProperty("ReturnVisit", params[12]);
					request.addProperty("TravelKMs", params[13]);
					request.addProperty("UnProductiveVisit", params[14]);
					request.addProperty("SubStatus", params[15]);

					pendinglist = new Connection().checkprogress(request, SOAP_ACTION_REPAIR, URL);
					System.out.println("Close call Result " + pendinglist);
				}
				else if (whichStage.equals("FirstOfStage"))
				{
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_STATUS);
					request.addProperty("guid", params[1]);
					request.addProperty("SRNo", params[2]);
					request.addProperty("Action", params[3]);
					request.addProperty("NetworkStatus", val_NetworkStatus);
					request.addProperty("ActivityDate", val_ActivityDate);
					request.addProperty("latitude", val_latitude);
					request.addProperty("longitude", val_longitude);
					request.addProperty("TracedUsing", source);

					pendinglist = new Connection().checkprogress(request, SOAP_ACTION_STATUS, URL);
					System.out.println("pendinglist = " + pendinglist);
				}

				System.out.println("pendinglist = " + pendinglist);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// Null here, from an exception or an unknown stage, makes the JSON parse below fail.
			// One of the two catch blocks then dismisses the progress dialog and tells the user.
			return pendinglist;
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(String result)
		{
			try
			{

				System.out.println("Started Result = " + result);

				try
				{

					JSONObject j = new JSONObject(result);
					// Opened for the Result and Exception branches and closed at the end of this
					// try block.
					SQLiteDatabase db = dbHelper.getReadableDatabase();

					if (j.has("Result"))
					{
						String r_pending1 = j.getString("Result");
						System.out.println("Result  " + r_pending1);

						// FirstStage and CloseStage are followed by a FirstOfStage status update
						if (whichStage.equals("FirstStage"))
						{
							// Clears the sent ticket's stage, then sends the tapped step. With
							// ticket A staged and ticket B tapped, A is cleared here and B's label
							// goes out in the chained run.
							db.execSQL(
									"UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
									new Object[] { chk_Tick });
							System.out.println("FIRST STAGE TABLE UPDATED");

							String[] args2 = new String[]

									{ "FirstOfStage", guid, p_ticket, p_cact, p_net, p_act, p_loclat, p_loclong,
											p_traceMethod, };

							new StatusLoding().execute(args2);
						}
						else if (whichStage.equals("CloseStage"))
						{
							// The close succeeded, so its stored form is deleted before the tapped
							// step is sent.
							db.execSQL("DELETE FROM closecall");
							System.out.println("Close STAGE TABLE UPDATED");

							String[] args2 = new String[]

									{ "FirstOfStage", guid, p_ticket, p_cact, p_net, p_act, p_loclat, p_loclong,
											p_traceMethod, };

							new StatusLoding().execute(args2);

						}
						else if (whichStage.equals("FirstOfStage"))
						{
							// The user's own step: the server's Result text is shown, and the
							// table and page are updated only when OK is tapped.
							AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
							builder.setMessage(r_pending1);
							builder.setCancelable(false);
							builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{

									SQLiteDatabase db = dbHelper.getReadableDatabase();

									// Advances the label one step and clears any stage: Call
									// Accepted to Engineer Started, Engineer Started to Engineer
									// Reached, Engineer Reached to Repair Started, Repair Started
									// to Repair Completed. Other actions change nothing locally
									// before the page request.
									if (chk_Act.equals("Call Accepted"))
									{
										db.execSQL(
												"UPDATE pendingcalls SET C_ACTIVITY='Engineer Started'," + "STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
												new Object[] { chk_Tick });
										// After acceptance, every other ticket gets CALL_ACCEPTED
										// 'Yes'; the later steps set LOCK_ACTIVITY 'Yes' on the
										// other tickets instead.
										db.execSQL("UPDATE pendingcalls SET CALL_ACCEPTED='Yes' WHERE TICKET_NUMBER NOT IN (?);",
												new Object[] { chk_Tick });

										reload();
									}
									else if (chk_Act.equals("Engineer Started"))
									{
										db.execSQL(
												"UPDATE pendingcalls SET C_ACTIVITY='Engineer Reached',"
														+ "STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
												new Object[] { chk_Tick });
										db.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);",
												new Object[] { chk_Tick });

										reload();
									}
									else if (chk_Act.equals("Engineer Reached"))
									{
										System.out.println("Reached");

										db.execSQL(
												"UPDATE pendingcalls SET C_ACTIVITY='Repair Started'," + "STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
												new Object[] { chk_Tick });
										db.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);",
												new Object[] { chk_Tick });

										reload();
									}
									else if (chk_Act.equals("Repair Started"))
									{
										db.execSQL(
												"UPDATE pendingcalls SET C_ACTIVITY='Repair Completed',"
														+ "STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
												new Object[] { chk_Tick });
										db.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);",
												new Object[] { chk_Tick });

										System.out.println("Repair Started");

										reload();
									}

									db.close();

									// Then asks the server for the page in the label; offline, the
									// cached page is re-read instead and a toast is shown.
									String[] arg = new String[]
										{ guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls,
												pageNo.getText().toString().trim() };

									isInternetPresent = cd.isConnectingToInternet();

									if (isInternetPresent)
									{
										new LoadingProcess().execute(arg);
									}
									else
									{
										reload();
										Toast.makeText(getApplicationContext(),
												"Sorry, we couldn't connect to server, please check your internet connection",
												Toast.LENGTH_LONG).show();
									}

								}

								// Re-reads the cached rows of the page in the label into the
								// labels, lists and arrays but sets no new adapter, so the rows on
								// screen change only through a later load.
								public void reload()
								{
									try
									{
										System.out.println("Offline mode");

										SQLiteDatabase db = dbHelper.getReadableDatabase();

										Cursor cursor = db.rawQuery(
												"Select * from pendingcalls where PAGE_NUMBER = ?",
												new String[] { pageNo.getText().toString().trim() });

										if (cursor.getCount() > 0)
										{

											listTicketNumber.clear();
											listATMId.clear();
											listBank.clear();
											listCallDate.clear();
											listLatitude.clear();
											listLongitude.clear();
											listSeverity.clear();
											listResTime.clear();
											listResolTime.clear();
											listCurrentActivity.clear();
											listLockActivity.clear();
											listCallAccepted.clear();

											cursor.moveToFirst();

											pageNo.setText(page_number);

											while (cursor.isAfterLast() == false)
											{
												String ct = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
												String tp = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
												rec.setText(ct);
												viewTotalPage.setText(tp);
												total_Pages = tp;
												totalCalls = ct;

												String ticketNumberString = cursor
														.getString(cursor.getColumnIndex("TICKET_NUMBER"));
												String atmIdString = cursor.getString(cursor.getColumnIndex("ATM_ID"));
												String bankString = cursor.getString(cursor.getColumnIndex("BANK_NAME"));
												String calldateString = cursor
														.getString(cursor.getColumnIndex("CALL_DATE"));
												String latitudeString = cursor
														.getString(cursor.getColumnIndex("LATITUDE"));
												String longitudeString = cursor
														.getString(cursor.getColumnIndex("LONGITUDE"));
												String severityString = cursor
														.getString(cursor.getColumnIndex("SEVERITY"));
												String resTimeString = cursor.getString(cursor.getColumnIndex("RES_TIME"));
												String resolTimeString = cursor
														.getString(cursor.getColumnIndex("RESOL_TIME"));
												String cActivityString = cursor
														.getString(cursor.getColumnIndex("C_ACTIVITY"));
												String lockActivityString = cursor
														.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
												String callAcceptedString = cursor
														.getString(cursor.getColumnIndex("CALL_ACCEPTED"));

												listTicketNumber.add(ticketNumberString);
												listATMId.add(atmIdString);
												listBank.add(bankString);
												listCallDate.add(calldateString);
												listLatitude.add(latitudeString);
												listLongitude.add(longitudeString);
												listSeverity.add(severityString);
												listResTime.add(resTimeString);
												listResolTime.add(resolTimeString);
												listCurrentActivity.add(cActivityString);
												listLockActivity.add(lockActivityString);
												listCallAccepted.add(callAcceptedString);

												cursor.moveToNext();
											}
											cursor.close();

											ticketNo = listTicketNumber
													.toArray(new String[listTicketNumber.size()]);
											atmid = listATMId.toArray(new String[listATMId.size()]);
											bank = listBank.toArray(new String[listBank.size()]);
											calldate = listCallDate.toArray(new String[listCallDate.size()]);
											latitude = listLatitude.toArray(new String[listLatitude.size()]);
											longitude = listLongitude.toArray(new String[listLongitude.size()]);
											severity = listSeverity.toArray(new String[listSeverity.size()]);
											resTime = listResTime.toArray(new String[listResTime.size()]);
											resolTime = listResolTime.toArray(new String[listResolTime.size()]);
											cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
											lockActivity = listLockActivity
													.toArray(new String[listLockActivity.size()]);
											callAccepted = listCallAccepted
													.toArray(new String[listCallAccepted.size()]);

										}

										db.close();
									}
									catch (Exception e)
									{
										System.out.println("SQLite Db Exception " + e);
									}
								}

							});
							builder.show();

						}

						// Result replies dismiss here; a chained run shows its own dialog in its
						// onPreExecute.
						progressDialogbar.dismiss();
					}
					else if (j.has("Exception"))
					{
						// An Exception reply changes nothing in the table.
						String exc = j.getString("Exception");
						if (exc.equals("Invalid Session"))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
							builder.setMessage(exc);
							builder.setCancelable(false);
							builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent(PendingCalls.this, LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("finishingallact", "yes");
									startActivity(intent);
									stopService(new Intent(PendingCalls.this, BackgroundService.class));
									finish();
									SharedPreferences.Editor editor = PreferenceManager
											.getDefaultSharedPreferences(PendingCalls.this).edit();
									editor.putString("GUID", "");

									editor.commit();

								}
							});
							builder.show();
						}
						else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
							builder.setMessage(exc);
							builder.setCancelable(false);
							builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
								}
							});
							builder.show();
						}

						progressDialogbar.dismiss();
					}
					db.close();

				}
				catch (JSONException e)
				{
					// A reply that is not JSON is Connection's failure text: nothing was sent.
					e.printStackTrace();
					progressDialogbar.dismiss();
					Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
				}

				System.out.println(result);

			}
			catch (Exception e)
			{
				// A null reply means nothing was sent.
				e.printStackTrace();
				progressDialogbar.dismiss();
				Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
			}
		}
	}
}
