/*
 * Shows the user's pending claim calls as a paged list. Pages come from a SOAP service, are cached
 * in the pendingcallsclaim table and are redrawn from that table when offline. LoadingProcess
 * sends nine search parameters, deletes every cached row, stores the returned page and reads it
 * back. onCreate, reload, the updateDB receiver, the ATM ID filter and UpdateDBRecords rebuild the
 * view from the cache the same way. All loaders share twenty parallel lists and the arrays copied
 * from them, and the item click reads those arrays by position. The activity also starts
 * background services and shows the count of queued offline jobs.
 */
package com.obnedor.vortexcrm;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnedor.vortexcrm.adapter.PendingCallsAdapter;
import com.obnedor.vortexcrm.adapter.PendingDBAapter;
import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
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
 * Every loader follows one order: clear all twenty lists, append one value per cached or received
 * row to each, copy each list into its array, then build one HashMap per row for
 * PendingCallsAdapter. Index i must mean the same call in every list and array, because the item
 * click reads the arrays by the clicked position; leaving one list out of a step would shift the
 * values a click hands to the next screen.
 */
public class ClaimListActivity extends Activity {
	// Url Details and Connection Detector Class Declaration
	UrlDetails urls11;
	ConnectionDetector cd;
	/**
	 * NAMESPACE comes from UrlDetails in onCreate. URL is filled from the URL_LINK preference in
	 * onCreate and onResume only when that preference is non-empty, so otherwise it keeps its
	 * previous value, which is null on a first start. Both are static, so they are shared by every
	 * instance of this activity.
	 */
	private static String NAMESPACE  = null;
	private static String URL = null;
	public static final int SIGNATURE_ACTIVITY = 1;
	/**
	 * Each SOAP method name pairs with the action string three lines below it; requests are built
	 * with the method name and sent through Connection.checkprogress together with the matching
	 * action and URL.
	 */
	private static String METHOD_NAME_PENDING_CLAIM = "GetPendingclaim";
	private static String METHOD_NAME_REPAIR = "RepairCompleted";
	private static String METHOD_NAME_STATUS = "UpdateActivity";
	private static String SOAP_ACTION_PENDING_CLAIM  = "Synergy.CRM/GetPendingclaim";
	private static String SOAP_ACTION_REPAIR  = "Synergy.CRM/RepairCompleted";
	private static String SOAP_ACTION_STATUS  = "Synergy.CRM/UpdateActivity";
	static final String KEY_DISPLAY_CALLS = "displayCalls";
	static final String  KEY_FROM_DATE = "fromDate";
	static final String  KEY_TO_DATE = "toDate";
	static final String  KEY_CALL_TYPE = "callType";
	static final String  KEY_FIELD = "field";
	static final String  KEY_WILD_CARD = "wildCard";
	static final String  KEY_FIELD_TEXT = "fieldText";
	/**
	 * Parallel lists holding one entry per call for the rows last loaded. The maps button passes
	 * four of them straight to MapsViewActivity, so after the ATM ID filter they hold only the
	 * matching rows, and after a server load they hold the rows read back from the cache.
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
	ArrayList<String> listCallType = new ArrayList<String>();
	ArrayList<String> listResCategory = new ArrayList<String>();
	ArrayList<String> listQRCode = new ArrayList<String>();
	ArrayList<String> listActivityCode = new ArrayList<String>();
	ArrayList<String> listClaimAmount = new ArrayList<String>();
	ArrayList<String> listClaimkms = new ArrayList<String>();
	ArrayList<String> listAtmAddress = new ArrayList<String>();
	ArrayList<String> listSameEngineer = new ArrayList<String>();
	ArrayList<String> listreachedflag = new ArrayList<String>();

	LocationManager locationManager;
	ProgressDialog progressDialog1;
	final Handler handler=new Handler();
	/**
	 * isInternetPresent is read again from ConnectionDetector before each network step instead of
	 * being trusted from an earlier check. filter is set to true in onCreate; while it is true, a
	 * press on the filter button shows the ATM ID filter bar and sets it to false, and the next
	 * press hides the bar and sets it back to true.
	 */
	Boolean isInternetPresent = false, filter = false;
	private GoogleApiClient client;
	BroadcastReceiver receiver;
	// List View and List Items
	public static final String KEY_ATMID = "mATMID";

	/**
	 * Together with KEY_ATMID above, these ten keys are the only fields placed in each row map for
	 * PendingCallsAdapter. QR code, activity code, claim amount, kilometres, address,
	 * same-engineer and coordinates stay in the arrays, and the item click reads some of them from
	 * there.
	 */
	public static final String KEY_CALL_DATE = "mCallDate";
	public static final String KEY_BANK = "mBank";
	public static final String KEY_SEVERITY = "mSeverity";
	public static final String KEY_RESPONSE_TIME = "mResponseTime";
	public static final String KEY_RESOLUTION_TIME = "mResolutionTime";
	public static final String KEY_CALLTYPE = "mCalltype";
	public static final String KEY_LOCK_ACTIVITY = "mLockActivity";
	public static final String KEY_CALL_ACCEPTED = "mCallAcceptedIcon";
	public static final String KEY_REACHED = "mReached";

	// Button Declaration
	Button next,previous;
	TextView rec,viewTotalPage,pageNo,tvPendingForUpdate;
	ListView mListView;
	LinearLayout llCloudSync, llFilterRecods;
	EditText etFilterRecords;
	Button btnFilterRecords;
	boolean isOnCreateCalled = false;
	/**
	 * Request code handed to requestPermissions and matched in onRequestPermissionsResult; results
	 * carrying any other code go to the superclass.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	//References for varibale declaration
	String[] ticketNo;
	/**
	 * Array snapshots of the lists, rebuilt after each load. onItemClick indexes them with the
	 * clicked position, so they must have the same order and length as the rows given to the
	 * adapter; when a position falls outside them, the ArrayIndexOutOfBoundsException is caught
	 * and shown as a toast.
	 */
	String[]calldate;
	String[]atmid;
	String[]bank;
	String[] latitude;
	String[] longitude;
	String[] severity;
	String[] resTime;
	String[] resolTime;
	String[] cAct;
	String[] lockActivity;
	String[] callAccepted;
	String[]CallType;
	String[]ResCategory;
	String[]qrcode;
	String[]activitycode;
	String[] claimamount;
	String[]claimkms;
	String[]atmaddress;
	String[]sameengineer;
	String[]reachflag;
	/**
	 * callType through fieldText are the search filters sent as request parameters 3 to 6 of each
	 * reload; they come from the search screen's extras, or are empty strings after login.
	 * page_number is set only in onCreate, and UpdateFromDB asks for that page again after sending
	 * a stage.
	 */
	String callType,field,wildCard,fieldText,displayCalls,p_act,p_cact,p_net,p_traceMethod,p_loclat,p_loclong,total_Pages,totalCalls,page_number;
	SyncDBAdapter syncDBAdapter;
    DatabaseHelper dbHelper;
	String col1,col2,col3,col4,col5,col6;
	/**
	 * Both are set to empty strings in onCreate and passed as the stage and stage date of every
	 * row LoadingProcess stores, so freshly cached rows start with an empty stage.
	 */
	String first_stage,first_stage_date;
	PendingCallsAdapter adapter;
	PendingDBAapter pDB = null;
	/**
	 * gps_enable holds the GPS_Enable preference and is read by showGPSDisabledAlertToUser, so it
	 * must be assigned before that method runs, as onCreate and onResume do just before their GPS
	 * checks.
	 */
	String gps_enable,fromDate,toDate,csTime,sLatitude,
	sLongitude,guid,uniqueId,uname,calltype,tick,resoltimes,restimes,
	currentDateTimeString,banks,p_ticket,cactivity,lockactivities,
	callAcceptString,longitudes,latitudes,calldates,atm,severities;

	/**
	 * Milliseconds read from the DATE preference, 0 when it is absent, and added to the device
	 * clock when an item click builds its time string.
	 */
	long gotDateMills;
	TimerTask scanTask;
	/**
	 * Order matters in onCreate: views, database adapters and preferences are set up before the
	 * first load, because LoadingProcess and the offline branch both write to the views and use
	 * guid, URL and dbHelper. Listeners, services and receivers are set up after that first load
	 * has been started.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.pending_calls_listview_activity);
			// Registering with FinishAllActivity puts this screen in the shared list that other
			// screens use to finish activities as a group.
			FinishAllActivity.finishActivity.add(this);
			// The runtime permission request is made only from API 23, where Activity provides
			// checkSelfPermission and requestPermissions.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
				MultiplePermissions();
			}
			System.out.println("OnCreate is Called");
			cd = new ConnectionDetector(getApplicationContext());
			mListView = (ListView) findViewById(R.id.calllistview);

			// Url and NameSpace
			urls11 = new UrlDetails();
			NAMESPACE = urls11.getNameSpace();

            // pendingcallsclaim, tbl_save_jobs and closecall are all read and written through this
            // helper; each query in this class opens the database and closes it after use, so no
            // database handle is held between calls.
            dbHelper = new DatabaseHelper(getApplicationContext(), "vortex_crm_db", null, 64);
			pDB = new PendingDBAapter(ClaimListActivity.this);
			pDB.open();
			syncDBAdapter = new SyncDBAdapter(ClaimListActivity.this);
		    syncDBAdapter.open();

		    first_stage_date = "";
		    first_stage = "";
			// Page Number Listners
			previous = (Button)findViewById(R.id.button_Previous);
			rec = (TextView)findViewById(R.id.records);
			viewTotalPage = (TextView)findViewById(R.id.textTotalPages);
			next = (Button)findViewById(R.id.button_Next);
			pageNo = (TextView)findViewById(R.id.text_Pno);
			tvPendingForUpdate  = (TextView) findViewById(R.id.tvPendingForUpdate);
			llCloudSync = (LinearLayout) findViewById(R.id.llCloudSycn);
			
			etFilterRecords =(EditText) findViewById(R.id.tvFilterATMID);
			btnFilterRecords = (Button) findViewById(R.id.btnFilter);
			llFilterRecods = (LinearLayout) findViewById(R.id.llFilterATMID);
			Button refresh = (Button)findViewById(R.id.ref);
			// get Share Preference,Location Manager & Connection Details
			SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
			// An empty URL_LINK leaves URL at its last value; that value is then handed to
			// LoadingProcess and, further down, to BackgroundService.
			String link= sh.getString("URL_LINK", "");
			if(!link.equalsIgnoreCase("")){
				URL = link;
			}
			String gu = sh.getString("GUID", "");
			if(!gu.equalsIgnoreCase("")){
				guid=gu.trim();
			}
			uname=sh.getString("Username","");
			gps_enable = sh.getString("GPS_Enable", "");
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// The same GPS check is repeated on resume and before each navigation; it only opens
			// the prompt when GPS_Enable is Yes, so with the preference unset nothing happens
			// here.
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				 showGPSDisabledAlertToUser();
			}
			isOnCreateCalled = true;
			filter = true;
			// Coming back from the search screen the filters arrive as extras. The label first
			// shows the page passed in, but the request always asks for page 1, and on success
			// LoadingProcess sets the label to the requested page, so with pageno 3 the screen
			// ends on page 1 of the filtered results.
			if (getIntent().hasExtra("fromSearch")) {
				System.out.println("From Search");
				// if list view values is filtered values
				page_number = getIntent().getStringExtra("pageno");
				pageNo.setText(page_number);
				fromDate = getIntent().getStringExtra("fromDate");
				toDate = getIntent().getStringExtra("toDate");
				callType = getIntent().getStringExtra("callType");
				field = getIntent().getStringExtra("field");
				wildCard = getIntent().getStringExtra("wildCard");
				fieldText = getIntent().getStringExtra("fieldText");
				displayCalls = "";
				isInternetPresent = cd.isConnectingToInternet();
				// The nine entries must keep this order: LoadingProcess maps index 0 to guid, 1
				// and 2 to the date range, 3 to callType, 4 to Field, 5 to WildCard, 6 to
				// FieldText, 7 to DisplayCalls and 8 to PageNo.
				String[] params = {guid,fromDate,toDate,callType,field,wildCard,fieldText,displayCalls,"1"};
				if (isInternetPresent) {
					// If Net connection is True Loading Process get Called
					new LoadingProcess().execute(params);
				} else {
					Toast.makeText(getApplicationContext(),
							"Sorry, we couldn't connect to server, please check your internet connection",
							Toast.LENGTH_LONG).show();
				}
			} else {
				   // After login every filter is an empty string and page 1 is the one asked for,
				   // online from the server or offline from the cache.
				   System.out.println("From Login1");
				// if list view values is Login values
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
			    isInternetPresent = cd.isConnectingToInternet();
			    if (isInternetPresent) {
			    	// The finally block below closes this cursor and database right after the task
			    	// is started, before its request has finished; LoadingProcess opens its own
			    	// database through dbHelper in onPostExecute, so nothing it needs is closed
			    	// here.
			    	SQLiteDatabase db = dbHelper.getReadableDatabase();
			    	Cursor cur = db.rawQuery("SELECT TICKET_NUMBER, STAGE, STAGE_DATE "
							+ "FROM pendingcallsclaim WHERE LOCK_ACTIVITY ="
							           +"'No'", null);
			    	try {
			    		
						String[] sParams = { guid, fromDate, toDate, callType,
								field, wildCard, fieldText, displayCalls,
								page_number };
						System.out.println("Online mode");
						new LoadingProcess().execute(sParams);
					} catch (Exception ex) {
						
					} finally {
						cur.close();
						db.close();
					}
					
			    } else {
				    // Offline, the page is read from the cache instead. Because LoadingProcess
				    // empties the whole table before storing a page, the table only holds the last
				    // page fetched, so this query finds rows only when those rows carry the page
				    // number shown in the label.
				    SQLiteDatabase db = dbHelper.getReadableDatabase();
					Cursor cursor = db.rawQuery(
							"Select * from pendingcallsclaim where PAGE_NUMBER = ?",
							new String[] { pageNo.getText().toString().trim() });
					try {
						System.out.println("Offline mode");
					// With no cached rows this branch is skipped: the list gets no adapter and
					// both labels keep their layout values.
					if (cursor.getCount() > 0) {
						listTicketNumber.clear();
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
						listActivityCode.clear();
						listClaimAmount.clear();
						listClaimkms.clear();
						listAtmAddress.clear();
						listreachedflag.clear();
						listSameEngineer.clear();
						cursor.moveToFirst();
						// LoadingProcess hands the same TOTAL_CALLS and TOTAL_PAGES to every row
						// it stores, so writing them to the labels on each pass leaves the same
						// values in the end; with 12 rows the labels are simply set 12 times.
						while (cursor.isAfterLast() == false) {
							String total_Calls = cursor.getString(cursor
									.getColumnIndex("TOTAL_CALLS"));
							String totalPages = cursor.getString(cursor
									.getColumnIndex("TOTAL_PAGES"));

									rec.setText(total_Calls);
									viewTotalPage.setText(totalPages);							
								    total_Pages = totalPages;
								    totalCalls = total_Calls;
											

									String ticketNumber = cursor.getString(cursor
											.getColumnIndex("TICKET_NUMBER"));
									String ATMID = cursor.getString(cursor
											.getColumnIndex("ATM_ID"));
									String Bank = cursor.getString(cursor
											.getColumnIndex("BANK_NAME"));
									String callDate = cursor.getString(cursor
											.getColumnIndex("CALL_DATE"));
									String latitude = cursor.getString(cursor
											.getColumnIndex("LATITUDE"));
									String longitude = cursor.getString(cursor
											.getColumnIndex("LONGITUDE"));
									String severity = cursor.getString(cursor
											.getColumnIndex("SEVERITY"));
									String resTime = cursor.getString(cursor
											.getColumnIndex("RES_TIME"));
									String resolTime = cursor.getString(cursor
											.getColumnIndex("RESOL_TIME"));
									String currentAct = cursor.getString(cursor
											.getColumnIndex("C_ACTIVITY"));
									String lockAct = cursor.getString(cursor
											.getColumnIndex("LOCK_ACTIVITY"));
									String callAccepted = cursor.getString(cursor
											.getColumnIndex("CALL_ACCEPTED"));
									// calltype is a field, not a local, so after the loop it holds
									// the call type of the last row read.
									calltype = cursor.getString(cursor
											.getColumnIndex("CALL_TYPE"));
									String QRcode = cursor.getString(cursor
											.getColumnIndex("QR_CODE"));
									String Activitycode = cursor.getString(cursor
											.getColumnIndex("ACTIVITY_CODE"));
									String ClaimAmount = cursor.getString(cursor
											.getColumnIndex("CLAIM_AMOUNT"));
									String ClaimKms = cursor.getString(cursor
											.getColumnIndex("CLAIM_KMS"));
									String Atmaddress = cursor.getString(cursor
											.getColumnIndex("ATM_ADDRESS"));
									String Reachedflag = cursor.getString(cursor
											.getColumnIndex("REACHED_FLAG"));
									String Sameengineer = cursor.getString(cursor
											.getColumnIndex("SAME_ENGINEER"));

									listTicketNumber.add(ticketNumber);
									listATMId.add(ATMID);
									listBank.add(Bank);
									listCallDate.add(callDate);
									listLatitude.add(latitude);
									listLongitude.add(longitude);
									listSeverity.add(severity);
									listResTime.add(resTime);
									listResolTime.add(resolTime);
									listCallType.add(calltype);
									listCurrentActivity.add(currentAct);
									listLockActivity.add(lockAct);
									listCallAccepted.add(callAccepted);
									listQRCode.add(QRcode);
									listActivityCode.add(Activitycode);
									listClaimAmount.add(ClaimAmount);
									listClaimkms.add(ClaimKms);
									listAtmAddress.add(Atmaddress);
									listreachedflag.add(Reachedflag);
									listSameEngineer.add(Sameengineer);

								cursor.moveToNext();
							}
							// The arrays are new copies; clearing or refilling the lists later
							// does not change what the item click reads until the next copy is
							// made.
							ticketNo = listTicketNumber
									.toArray(new String[listTicketNumber.size()]);
							atmid = listATMId
									.toArray(new String[listATMId.size()]);
							bank = listBank.toArray(new String[listBank.size()]);
							calldate = listCallDate
									.toArray(new String[listCallDate.size()]);
							latitude = listLatitude
								.toArray(new String[listLatitude.size()]);
							longitude = listLongitude
								.toArray(new String[listLongitude.size()]);
							severity = listSeverity
								.toArray(new String[listSeverity.size()]);
							resTime = listResTime
								.toArray(new String[listResTime.size()]);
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
							qrcode = listQRCode
								.toArray(new String[listQRCode.size()]);
							activitycode = listActivityCode
								.toArray(new String[listActivityCode.size()]);
							claimamount = listClaimAmount
								.toArray(new String[listClaimAmount.size()]);
							claimkms = listClaimkms
								.toArray(new String[listClaimkms.size()]);
							atmaddress = listAtmAddress
								.toArray(new String[listAtmAddress.size()]);
							reachflag = listreachedflag
								.toArray(new String[listreachedflag.size()]);
							sameengineer = listSameEngineer
								.toArray(new String[listSameEngineer.size()]);
							// Build one row map per call for the adapter
							List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
							// The loop runs once per ticket, so every array read here needs at
							// least as many entries; this holds because each list received exactly
							// one value per cursor row.
							for (int i = 0; i < ticketNo.length; i++) {
								HashMap<String, String> listValues = new HashMap<String, String>();
								listValues.put(KEY_ATMID, atmid[i]);
								listValues.put(KEY_CALL_DATE, calldate[i]);
								listValues.put(KEY_BANK, bank[i]);
								listValues.put(KEY_SEVERITY, severity[i]);
								listValues.put(KEY_RESPONSE_TIME, resTime[i]);
								listValues
										.put(KEY_RESOLUTION_TIME, resolTime[i]);
								listValues.put(KEY_CALLTYPE, CallType[i]);
								listValues.put(KEY_LOCK_ACTIVITY,
										lockActivity[i]);
								listValues.put(KEY_CALL_ACCEPTED,
										callAccepted[i]);
								listValues.put(KEY_REACHED, reachflag[i]);
								aList.add(listValues);
							}
							// A new adapter replaces the old one instead of changing its data, so
							// the notifyDataSetChanged call only asks the list to redraw what
							// setAdapter already installed.
							adapter = new PendingCallsAdapter(
									ClaimListActivity.this, aList);
						    mListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						System.out.println("SQLite Db Exception " + e);
					}finally{
						cursor.close();
						db.close();
					}
					
				}
			}
			// Broadcast Receiver to call UpdateDB
			receiver = new BroadcastReceiver() {
				// Registered in onStart and removed in onStop on the REQUEST_PROCESSED action
				// named after ChkUpdatesServiceNew, so broadcasts on that action are handled only
				// while this screen is between those two calls.
				@Override
				public void onReceive(Context context, Intent intent) {

					// Only an updateDB extra equal to updateDB redraws the current page from the
					// cache; with any other value only showOfflineIcon runs.
					if (intent.getStringExtra("updateDB").equals("updateDB")) {
						 System.out.println("Reciever callled");
						SQLiteDatabase db = dbHelper.getReadableDatabase();
						Cursor cursor = db.rawQuery(
								"Select * from pendingcallsclaim where PAGE_NUMBER = ?",
								new String[] { pageNo.getText().toString().trim() });
						try {
							System.out.println("Offline mode");
							if (cursor.getCount() > 0) {
								listTicketNumber.clear();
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
								listActivityCode.clear();
								listClaimAmount.clear();
								listClaimkms.clear();
								listAtmAddress.clear();
								listreachedflag.clear();
								listSameEngineer.clear();
								cursor.moveToFirst();
								while (cursor.isAfterLast() == false) {
									String total_Calls = cursor
											.getString(cursor
													.getColumnIndex("TOTAL_CALLS"));
									String totalPages = cursor
											.getString(cursor
													.getColumnIndex("TOTAL_PAGES"));										
											rec.setText(total_Calls);
											viewTotalPage.setText(totalPages);
											total_Pages = totalPages;
										    totalCalls = total_Calls;

											String ticketNumber = cursor
													.getString(cursor
															.getColumnIndex("TICKET_NUMBER"));
											String ATMID = cursor
													.getString(cursor
															.getColumnIndex("ATM_ID"));
											String Bank = cursor
													.getString(cursor
															.getColumnIndex("BANK_NAME"));
											String callDate = cursor
													.getString(cursor
															.getColumnIndex("CALL_DATE"));
											String latitude = cursor
													.getString(cursor
															.getColumnIndex("LATITUDE"));
											String longitude = cursor
													.getString(cursor
															.getColumnIndex("LONGITUDE"));
											String severity = cursor
													.getString(cursor
															.getColumnIndex("SEVERITY"));
											String resTime = cursor
													.getString(cursor
															.getColumnIndex("RES_TIME"));
											String resolTime = cursor
													.getString(cursor
															.getColumnIndex("RESOL_TIME"));
											String currentAct = cursor
													.getString(cursor
															.getColumnIndex("C_ACTIVITY"));
											String lockAct = cursor
													.getString(cursor
															.getColumnIndex("LOCK_ACTIVITY"));
											String callAccepted = cursor
													.getString(cursor
															.getColumnIndex("CALL_ACCEPTED"));
											calltype = cursor.getString(cursor
													.getColumnIndex("CALL_TYPE"));
											String QRcode = cursor
													.getString(cursor
															.getColumnIndex("QR_CODE"));
											String Activitycode = cursor
													.getString(cursor
															.getColumnIndex("ACTIVITY_CODE"));
											String ClaimAmount = cursor
													.getString(cursor
															.getColumnIndex("CLAIM_AMOUNT"));
											String ClaimKms = cursor
													.getString(cursor
															.getColumnIndex("CLAIM_KMS"));
											String Atmaddress = cursor
													.getString(cursor
															.getColumnIndex("ATM_ADDRESS"));
											String Reachedflag = cursor.getString(cursor
													.getColumnIndex("REACHED_FLAG"));
											String Sameengineer = cursor.getString(cursor
													.getColumnIndex("SAME_ENGINEER"));	
											
											listTicketNumber
													.add(ticketNumber);
											listATMId.add(ATMID);
											listBank.add(Bank);
											listCallDate.add(callDate);
											listLatitude.add(latitude);
											listLongitude.add(longitude);
											listSeverity.add(severity);
											listResTime.add(resTime);
											listResolTime.add(resolTime);
											listCallType.add(calltype);
											listCurrentActivity
													.add(currentAct);
											listLockActivity.add(lockAct);
											listCallAccepted
													.add(callAccepted);
											listQRCode.add(QRcode);
											listActivityCode
													.add(Activitycode);
											listClaimAmount.add(ClaimAmount);
											listClaimkms.add(ClaimKms);
											listAtmAddress.add(Atmaddress);
											listreachedflag.add(Reachedflag);
											listSameEngineer.add(Sameengineer);
											

										cursor.moveToNext();
									}
									ticketNo = listTicketNumber
											.toArray(new String[listTicketNumber
													.size()]);
									atmid = listATMId
											.toArray(new String[listATMId
													.size()]);
									bank = listBank
											.toArray(new String[listBank
													.size()]);
									calldate = listCallDate
											.toArray(new String[listCallDate
													.size()]);
									latitude = listLatitude
										.toArray(new String[listLatitude
									         .size()]);
									longitude = listLongitude
										.toArray(new String[listLongitude
									        .size()]);
									severity = listSeverity
										.toArray(new String[listSeverity
									        .size()]);
									resTime = listResTime
										.toArray(new String[listResTime
									        .size()]);
									resolTime = listResolTime
										.toArray(new String[listResolTime
									        .size()]);
									CallType = listCallType
										.toArray(new String[listCallType
									        .size()]);
									cAct = listCurrentActivity
										.toArray(new String[listCurrentActivity
									        .size()]);
									lockActivity = listLockActivity
										.toArray(new String[listLockActivity
									        .size()]);
									callAccepted = listCallAccepted
										.toArray(new String[listCallAccepted
									        .size()]);
									qrcode = listQRCode
										.toArray(new String[listQRCode
									        .size()]);
									activitycode = listActivityCode
										.toArray(new String[listActivityCode
									        .size()]);
									claimamount = listClaimAmount
										.toArray(new String[listClaimAmount
									        .size()]);
									claimkms = listClaimkms
										.toArray(new String[listClaimkms
									        .size()]);
									atmaddress = listAtmAddress
										.toArray(new String[listAtmAddress
									        .size()]);
									reachflag = listreachedflag
										.toArray(new String[listreachedflag
									        .size()]);
									sameengineer = listSameEngineer
										.toArray(new String[listSameEngineer
									        .size()]);
									// Build one row map per call for the adapter
									List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < ticketNo.length; i++) {
										HashMap<String, String> listValues = new HashMap<String, String>();
										listValues.put(KEY_ATMID, atmid[i]);
										listValues.put(KEY_CALL_DATE,
												calldate[i]);
										listValues.put(KEY_BANK, bank[i]);
										listValues.put(KEY_SEVERITY,
												severity[i]);
										listValues.put(KEY_RESPONSE_TIME,
												resTime[i]);
										listValues.put(
												KEY_RESOLUTION_TIME,
												resolTime[i]);
										listValues.put(KEY_CALLTYPE,
												CallType[i]);
										listValues.put(KEY_LOCK_ACTIVITY,
												lockActivity[i]);
										listValues.put(KEY_CALL_ACCEPTED,
												callAccepted[i]);
										listValues.put(KEY_REACHED, reachflag[i]);
										aList.add(listValues);
									}
									adapter = new PendingCallsAdapter(
											ClaimListActivity.this, aList);
								    mListView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
							} else {
								mListView.setAdapter(null);
								System.out.println("No records");
								rec.setText("0");
								viewTotalPage.setText("1");
							}
						} catch (Exception e) {
							System.out.println("SQLite Db Exception " + e);
						}finally{
							cursor.close();
							db.close();
						}
					}
					// Runs after both outcomes so the count of queued offline jobs shown in the
					// cloud-sync bar stays current after each broadcast.
					showOfflineIcon();
				}
			};
			btnFilterRecords.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!filter){
						llFilterRecods.setVisibility(View.GONE);
						filter = true;
					}else if (filter){
						llFilterRecods.setVisibility(View.VISIBLE);
						filter = false;
					}
				}
			});
			etFilterRecords.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				// Runs on every keystroke on the main thread and searches the whole cached table,
				// not one page. Blank text lists every cached row; other text runs a distinct
				// query on ATM IDs containing it, so typing 12 searches for %12% and matches both
				// 1201 and 3125.
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					Cursor cursor = null;
					if (s.toString().trim().equals("")){
						cursor = db.rawQuery(
								"Select * from pendingcallsclaim", null);
					}else{
						cursor = db.query(true,"pendingcallsclaim",
								null,"ATM_ID LIKE ?", new String[] { "%"+s.toString().trim()+ "%"}, null, null, null, null);
					}
					try {
						System.out.println("Offline mode");
						// With no matching row this branch is skipped, so the list and labels keep
						// what they showed before the keystroke.
						if (cursor.getCount() > 0) {
							listTicketNumber.clear();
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
							listActivityCode.clear();
							listClaimAmount.clear();
							listClaimkms.clear();
							listAtmAddress.clear();
							listreachedflag.clear();
							listSameEngineer.clear();
							cursor.moveToFirst();
							while (cursor.isAfterLast() == false) {
								String total_Calls = cursor
										.getString(cursor
												.getColumnIndex("TOTAL_CALLS"));
								String totalPages = cursor
										.getString(cursor
												.getColumnIndex("TOTAL_PAGES"));
										
										// With blank text the calls label shows the server total
										// stored in the rows; while filtering it shows the number
										// of matching rows, so 3 matches out of 40 calls shows 3.
										if(s.toString().trim().equals("")){
											rec.setText(total_Calls);
										}else{
											
											rec.setText(Integer.toString(cursor.getCount()));
										}
										viewTotalPage.setText(totalPages);
										total_Pages = totalPages;
									    totalCalls = total_Calls;

										String ticketNumber = cursor
												.getString(cursor
														.getColumnIndex("TICKET_NUMBER"));
										String ATMID = cursor
												.getString(cursor
														.getColumnIndex("ATM_ID"));
										String Bank = cursor
												.getString(cursor
														.getColumnIndex("BANK_NAME"));
										String callDate = cursor
												.getString(cursor
														.getColumnIndex("CALL_DATE"));
										String latitude = cursor
												.getString(cursor
														.getColumnIndex("LATITUDE"));
										String longitude = cursor
												.getString(cursor
														.getColumnIndex("LONGITUDE"));
										String severity = cursor
												.getString(cursor
														.getColumnIndex("SEVERITY"));
										String resTime = cursor
												.getString(cursor
														.getColumnIndex("RES_TIME"));
										String resolTime = cursor
												.getString(cursor
														.getColumnIndex("RESOL_TIME"));
										String currentAct = cursor
												.getString(cursor
														.getColumnIndex("C_ACTIVITY"));
										String lockAct = cursor
												.getString(cursor
														.getColumnIndex("LOCK_ACTIVITY"));
										String callAccepted = cursor
												.getString(cursor
														.getColumnIndex("CALL_ACCEPTED"));
										calltype = cursor
												.getString(cursor
														.getColumnIndex("CALL_TYPE"));
										String QRcode = cursor
												.getString(cursor
														.getColumnIndex("QR_CODE"));
										String Activitycode = cursor
												.getString(cursor
														.getColumnIndex("ACTIVITY_CODE"));
										String ClaimAmount = cursor
												.getString(cursor
												.getColumnIndex("CLAIM_AMOUNT"));
										String ClaimKms = cursor
												.getString(cursor
												.getColumnIndex("CLAIM_KMS"));
										String Atmaddress = cursor
												.getString(cursor
												.getColumnIndex("ATM_ADDRESS"));
										String Reachedflag = cursor.getString(cursor
												.getColumnIndex("REACHED_FLAG"));
										String Sameengineer = cursor.getString(cursor
												.getColumnIndex("SAME_ENGINEER"));

										listTicketNumber.add(ticketNumber);
										listATMId.add(ATMID);
										listBank.add(Bank);
										listCallDate.add(callDate);
										listLatitude.add(latitude);
										listLongitude.add(longitude);
										listSeverity.add(severity);
										listResTime.add(resTime);
										listResolTime.add(resolTime);
										listCallType.add(calltype);
										listCurrentActivity.add(currentAct);
										listLockActivity.add(lockAct);
										listCallAccepted.add(callAccepted);
										listQRCode.add(QRcode);
										listActivityCode.add(Activitycode);
										listClaimAmount.add(ClaimAmount);
										listClaimkms.add(ClaimKms);
										listAtmAddress.add(Atmaddress);
										listreachedflag.add(Reachedflag);
										listSameEngineer.add(Sameengineer);
										
										cursor.moveToNext();
									}
									ticketNo = listTicketNumber
											.toArray(new String[listTicketNumber
													.size()]);
									atmid = listATMId
											.toArray(new String[listATMId
													.size()]);
									bank = listBank
											.toArray(new String[listBank
													.size()]);
									calldate = listCallDate
											.toArray(new String[listCallDate
													.size()]);
									latitude = listLatitude
										.toArray(new String[listLatitude
									         .size()]);
									longitude = listLongitude
										.toArray(new String[listLongitude
									        .size()]);
									severity = listSeverity
										.toArray(new String[listSeverity
									        .size()]);
									resTime = listResTime
										.toArray(new String[listResTime
									        .size()]);
									resolTime = listResolTime
										.toArray(new String[listResolTime
									        .size()]);
									CallType = listCallType
										.toArray(new String[listCallType
									        .size()]);
									cAct = listCurrentActivity
										.toArray(new String[listCurrentActivity
									        .size()]);
									lockActivity = listLockActivity
										.toArray(new String[listLockActivity
									        .size()]);
									callAccepted = listCallAccepted
										.toArray(new String[listCallAccepted
									        .size()]);
									qrcode = listQRCode
										.toArray(new String[listQRCode
									        .size()]);
									activitycode = listActivityCode
										.toArray(new String[listActivityCode
									        .size()]);
									claimamount = listClaimAmount
										.toArray(new String[listClaimAmount
									        .size()]);
									claimkms = listClaimkms
										.toArray(new String[listClaimkms
									        .size()]);
									atmaddress = listAtmAddress
										.toArray(new String[listAtmAddress
									        .size()]);
									reachflag = listreachedflag
										.toArray(new String[listreachedflag
									        .size()]);
									sameengineer = listSameEngineer
										.toArray(new String[listSameEngineer
									        .size()]);
									// Build one row map per call for the adapter
									List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
									for (int i = 0; i < ticketNo.length; i++) {
										HashMap<String, String> listValues = new HashMap<String, String>();
										listValues.put(KEY_ATMID, atmid[i]);
										listValues.put(KEY_CALL_DATE,
												calldate[i]);
										listValues.put(KEY_BANK, bank[i]);
										listValues.put(KEY_SEVERITY,
												severity[i]);
										listValues.put(KEY_RESPONSE_TIME,
												resTime[i]);
										listValues.put(
												KEY_RESOLUTION_TIME,
												resolTime[i]);
										listValues.put(KEY_CALLTYPE,
												CallType[i]);
										
										System.out.println("Check = "+lockActivity[i]);
										listValues.put(KEY_LOCK_ACTIVITY,
												lockActivity[i]);
										listValues.put(KEY_CALL_ACCEPTED,
												callAccepted[i]);
										listValues.put(KEY_REACHED, reachflag[i]);
										System.out.println(" 1 Time ");
										
										
										System.out.println("Call Accepted "+callAccepted[i]);

										aList.add(listValues);
										System.out.println("/n Offline "+aList);
										
								
										// Each pass replaces adapter with one over the growing
										// aList; after the last pass it covers every matching row,
										// and this branch is reached only when the cursor has at
										// least one row.
										adapter = new PendingCallsAdapter(
												ClaimListActivity.this, aList);
									}
									System.out.println("/n Offline "+aList);
								    mListView.setAdapter(adapter);
									adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						System.out.println("SQLite Db Exception " + e);
					}finally{
						cursor.close();
						db.close();
					}
				}
			});
		
			// Bounds come from the two labels: on page 2 of 3 the request asks for page 3, while
			// on page 3 of 3 the target 4 exceeds the total and only a toast appears. The page
			// label itself changes only when LoadingProcess succeeds.
			next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Integer.parseInt throws NumberFormatException when either label is empty
						// or not a number; the first catch turns that into a toast and no request
						// is sent.
						int n_pageNo = Integer.parseInt(pageNo.getText().toString().trim())+1;
						int comtotalpages =  Integer.parseInt(viewTotalPage.getText().toString());
						if(!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
							showGPSDisabledAlertToUser();	
						}
						isInternetPresent = cd.isConnectingToInternet();
						// Connectivity is checked before the bound here, so offline the network
						// alert appears even when already on the last page.
						if (isInternetPresent){
							if (n_pageNo > comtotalpages)
								Toast.makeText(getApplicationContext(),
										"Sorry! You cannot move further", Toast.LENGTH_SHORT)
										.show();
							else {
								String s_next[] = { guid, fromDate, toDate,
										callType, field, wildCard, fieldText,
										displayCalls,
										Integer.toString(n_pageNo) };
								new LoadingProcess().execute(s_next);
							}
								
						} else{

							AlertDialog.Builder alert = new AlertDialog.Builder(
									ClaimListActivity.this);
							alert.setMessage("Please Check Your Network Connection");
							alert.setCancelable(false);
							alert.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									});
							alert.show();
						}
					} catch (NumberFormatException pex ) {
						pex.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"Sorry, we couldn't connect to server",
								Toast.LENGTH_SHORT).show();
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"Sorry, we couldn't connect to server",
								Toast.LENGTH_SHORT).show();
					}

				}
			});

			// Here the bound is checked first: on page 1 the target becomes 0, below 1, so a toast
			// appears and neither the connectivity check nor a request is made.
			previous.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						int n_pageNo = Integer.parseInt(pageNo.getText().toString().trim());
						System.out.println("n_pageNo = "+n_pageNo);
						n_pageNo= n_pageNo -1;

						if(!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
							showGPSDisabledAlertToUser();	
						}
						
						if (n_pageNo < 1)
							Toast.makeText(getApplicationContext(),
									"Sorry! you cannot move further",
									Toast.LENGTH_LONG).show();
						else {
							System.out.println("added n_pageNo = "+n_pageNo);
							isInternetPresent = cd.isConnectingToInternet();
							if (isInternetPresent) {
								String s_Pre[] = { guid, fromDate, toDate,
										callType, field, wildCard, fieldText,
										displayCalls,
										Integer.toString(n_pageNo) };
								new LoadingProcess().execute(s_Pre);
							} else {

								AlertDialog.Builder alert = new AlertDialog.Builder(
										ClaimListActivity.this);
								alert.setMessage("Please Check Your Network Connection");
								alert.setCancelable(false);
								alert.setNeutralButton("OK", new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialog, int whichButton) {
												}
											});
								alert.show();

							}
						}
					} catch (NumberFormatException pex) {
						pex.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"Sorry, we couldn't connect to server",
								Toast.LENGTH_SHORT).show();
					}catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"Sorry, we couldn't connect to server",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Refresh Button for listView value's get Refreshed
			refresh.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						   isInternetPresent = cd.isConnectingToInternet(); 
						   if (isInternetPresent) {
							   if(!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
									showGPSDisabledAlertToUser();	
								}
		                       
							   System.out.println("Refreshed");
								System.out.println("Checking ... ");
								// Refresh always asks for page 1 with every filter empty, but
								// fromDate and the other filter fields keep their values, so a
								// later next or previous press sends those filters again.
								String s_ref[] = { guid, "","", "", "", "","", "","1" };
							    SQLiteDatabase db1 = dbHelper.getReadableDatabase();
								// Refresh is refused while any row is queued in tbl_save_jobs;
								// with a count of 2 the alert shows and neither task starts, so
								// the cached page is left in place.
								Cursor cur1 = db1
						    	.rawQuery("SELECT Count(*) FROM tbl_save_jobs", null);
						        cur1.moveToFirst();
					            int icount = cur1.getInt(0);
								if (icount > 0) {
									AlertDialog.Builder alert = new AlertDialog.Builder(ClaimListActivity.this);
									alert.setMessage("Cannot Refresh until your offline calls sync to server. Please wait! ");
									alert.setCancelable(false);
									alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
												}
											});
									alert.show();
								} else {
									// AsyncTask.execute runs tasks one after another on its
									// default serial executor, so the RefreshProcess request
									// finishes before the LoadingProcess request is sent.
									new RefreshProcess().execute(s_ref);
									// As on the Call List, LoadingProcess then labels and caches
									// page 1, so paging, reloads and updates go on from the page shown.
									new LoadingProcess().execute(s_ref);
									// The toast appears as soon as the task starts, before the
									// server has answered.
									Toast.makeText(getApplicationContext(), "List Updated", Toast.LENGTH_SHORT).show();
								}
								cur1.close();
								 db1.close();
							}else {
							 System.out.println("OffLine Refresh");
							 AlertDialog.Builder alert = new AlertDialog.Builder(ClaimListActivity.this);
										alert.setMessage("Please Check Your Network Connection");
										alert.setCancelable(false);
										alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int whichButton) {
													}
												});
										alert.show();
							}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"Sorry, we couldn't connect to server",
								Toast.LENGTH_SHORT).show();
					}

				}
			});

			// Navigate one listview value's to other list View value's
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// sTraceUsing and networkStatus are fields of this listener, so they persist
				// between clicks and keep the values of the previous click whenever a new value is
				// not found.
				private String sTraceUsing;
				private String networkStatus;
				// The lint suppression covers getLastKnownLocation; if location permission is
				// missing, the call raises SecurityException, which the outer catch only prints,
				// with no toast.
				@SuppressLint("MissingPermission") 
				public void onItemClick (AdapterView<?> adapter, View view, final int position, long id) {
					// On a click the handler records a location and a time string, then looks the
					// ticket up in the cache. A call whose stage is Call Rejected or Call Closed
					// only gets an alert; any other call gets a two-item menu.
					try {
						final CharSequence[] itemsClose = {"Claim","Call Details"};
						if( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ){
							 showGPSDisabledAlertToUser();
					    }
					    	
					    	// The GPS provider's last fix is tried first and the network
					    	// provider's only when GPS has none; with neither, sTraceUsing,
					    	// sLatitude and sLongitude keep the values from an earlier click.
					    	Location loc = locationManager
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
							if (loc != null) {
							
								sTraceUsing = "GPS";
								System.out.println("GPS PROVIDER On Click");
								sLatitude = Double.toString(loc.getLatitude());
								sLongitude = Double.toString(loc.getLongitude());
								
							}else {
								Location mLoc = locationManager
										.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
								if (mLoc != null) {
									System.out.println("Network PROVIDER On Click");
									sTraceUsing = "NONGPS";
									sLatitude = Double.toString(mLoc.getLatitude());
									sLongitude = Double.toString(mLoc.getLongitude());
								}
							}
					        Date CurrentDate = new Date();
					        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ClaimListActivity.this);
					        gotDateMills = sharedPreferences.getLong("DATE", 0);
					        // The DATE preference offset shifts the device clock before
					        // formatting, so an offset of 60000 ms gives a time one minute later.
					        // The pattern yields the full English month name, day, year and a
					        // 12-hour time with AM or PM.
					        Date currentDate = new Date(CurrentDate.getTime() + gotDateMills);
							SimpleDateFormat date = new SimpleDateFormat(
									"MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH);
							Object oDate = date.format(currentDate.getTime());
							csTime=oDate.toString();
							Log.i("PendingCalls", "Current System Time Updated " + csTime);
						 	isInternetPresent = cd.isConnectingToInternet();
						 	if(isInternetPresent){
						 		networkStatus = "Online";
						 	}else{
						 		networkStatus = "Offline";
						 	}
						 	SQLiteDatabase db = dbHelper.getReadableDatabase();
						 	// ticketNo[position] throws ArrayIndexOutOfBoundsException when the
						 	// arrays are shorter than the shown list, and that is caught below and
						 	// shown as a toast.
						 	Cursor cursor = db.rawQuery("Select * from pendingcallsclaim where TICKET_NUMBER=?"
											+ " AND (STAGE='Call Rejected' OR STAGE='Call Closed')",
											new String[] { String.valueOf(ticketNo[position]) });
							// The inner catches cover the lookup and the dialogs; the finally
							// block closes this cursor and database whichever path is taken.
							try {
								if(cursor.getCount()> 0){
									AlertDialog.Builder alert = new AlertDialog.Builder(ClaimListActivity.this);
									alert.setMessage("This Call already Completed/Rejected");
									alert.setCancelable(false);
									alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int whichButton) {
												}
											});
									alert.show();
								}else{
							      	    AlertDialog.Builder builder = new AlertDialog.Builder(ClaimListActivity.this);
												builder.setItems(itemsClose, new DialogInterface.OnClickListener() {
												          public void onClick(DialogInterface dialog,int which) {
												        	  
												              	// which is the tapped menu index; comparing the
												              	// elements by reference works because both sides are
												              	// taken from the same itemsClose array, so 0 opens
												              	// TravelActivityNew and 1 opens CallDetails.
												              	if (itemsClose[which] == itemsClose[0]) {
															    	   	// The claim screen receives the row's values from
															    	   	// the arrays at this position, the current page
															    	   	// label and a fixed ActivityType of Call Accepted.
															    	   	Intent t_intent = new Intent(ClaimListActivity.this, TravelActivityNew.class);
																		t_intent.putExtra("ticketNo", ticketNo[position]);
																		t_intent.putExtra("ATMID", atmid[position]);
																		t_intent.putExtra("ActivityCode", activitycode[position]);
																		t_intent.putExtra("ClaimAmount", claimamount[position]);
																		t_intent.putExtra("ClaimKms", claimkms[position]);
																		t_intent.putExtra("ATMAddress", atmaddress[position]);
																		t_intent.putExtra("SameEngineer", sameengineer[position]);
																		t_intent.putExtra("pageno",pageNo.getText().toString().trim());
																		t_intent.putExtra("ActivityType", "Call Accepted");
																		startActivity(t_intent);
												              	}else if (itemsClose[which] == itemsClose[1]){
                                                                    // Connectivity is checked again at the moment the
                                                                    // menu choice is made, not at the click; offline,
                                                                    // only an alert appears and no screen opens.
                                                                    isInternetPresent = cd.isConnectingToInternet(); 
											                    	if (isInternetPresent) {
																		Intent i_Savecall = new Intent(ClaimListActivity.this, CallDetails.class);
																		i_Savecall.putExtra("ticketNo", ticketNo[position]);
																		startActivity(i_Savecall);
																	} else {
																		AlertDialog.Builder alert = new AlertDialog.Builder(ClaimListActivity.this);
																		alert.setMessage("Please Check Your Network Connection");
																		alert.setCancelable(false);
																		alert.setNeutralButton("OK",
																				new DialogInterface.OnClickListener() {
																					public void onClick(DialogInterface dialog,int whichButton) {
																					}
																				});
																		alert.show();
																	}
												              	}
												          }
									    });
													builder.create().show();
												}
								
								       	}catch(ArrayIndexOutOfBoundsException ax){
								       		ax.printStackTrace();
								       		 Toast.makeText( getApplicationContext(),
													"Sorry, we couldn't connect to server",
													Toast.LENGTH_SHORT)
													.show();
								       	}catch(SecurityException sx){
					    				sx.printStackTrace();
								       	}
								       	catch (Exception ex) {
				    				ex.printStackTrace();
				    				Toast.makeText(getApplicationContext(),
											"Sorry, we couldn't connect to server",
											Toast.LENGTH_SHORT).show();
					    			}finally{
									cursor.close();
									db.close();
								}
					} catch (ArrayIndexOutOfBoundsException ax) {
						ax.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"Sorry, we couldn't connect to server",
								Toast.LENGTH_SHORT).show();
					} catch (SecurityException sx) {
						sx.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
						Toast.makeText(getApplicationContext(),
								"Sorry, we couldn't connect to server",
								Toast.LENGTH_SHORT).show();
					}

				}
			});

			Button search = (Button)findViewById(R.id.search_ATM);
			// Search the filtered results of listed calls
			search.setOnClickListener(new View.OnClickListener() {
				// Search opens only online and passes the current page label as pageno; the GPS
				// prompt check runs first either way.
				public void onClick(View v) {
					if(!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){
						showGPSDisabledAlertToUser();	
					}
					isInternetPresent = cd.isConnectingToInternet(); 
					if (isInternetPresent) {
						Intent search = new Intent(ClaimListActivity.this,
								CallFiltrationActivity.class);
						search.putExtra("pageno", pageNo.getText().toString().trim());
						startActivity(search);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								ClaimListActivity.this);
						alert.setMessage("Please Check Your Network Connection");
						alert.setCancelable(false);
						alert.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								});
						alert.show();
					}
				}
			});

			Button maps = (Button)findViewById(R.id.mapbtn);
			//Show the Map View of all the ATM Locations
			maps.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ){
						 showGPSDisabledAlertToUser();
				    }
					isInternetPresent = cd.isConnectingToInternet(); 
					if (isInternetPresent) {
						Intent map = new Intent(ClaimListActivity.this,
								MapsViewActivity.class);
						// The lists, not the arrays, are passed; they hold whatever the last
						// loader or the filter put in them, in matching order across the four
						// extras.
						map.putStringArrayListExtra("Latitude", listLatitude);
						map.putStringArrayListExtra("Longitude", listLongitude);
						map.putStringArrayListExtra("BankName", listBank);
						map.putStringArrayListExtra("BankId", listATMId);
						startActivity(map);
					} else {
						AlertDialog.Builder alert = new AlertDialog.Builder(
								ClaimListActivity.this);
						alert.setMessage("Please Check Your Network Connection");
						alert.setCancelable(false);
						alert.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								});
						alert.show();
						
					}
				}
			});
			// Start Services
			// BackgroundService
			Intent sin = new Intent(this, BackgroundService.class);
			// BackgroundService receives URL and guid as extras, so both must already be read from
			// preferences, as done earlier in onCreate.
			sin.putExtra("URLService", URL);
			sin.putExtra("service_guid", guid);
			startService(sin);

			// From API 26 the updates service is started with startForegroundService, which
			// Android requires to call startForeground soon after it starts.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(new Intent(this, ChkUpdatesServiceNew.class));
			} else {
				startService(new Intent(this, ChkUpdatesServiceNew.class));
			}

			startService(new Intent(this, AttachmentSendingService.class));
			Log.i("PendingCalls", "AttachmentSendingService called");
			// Broadcast Receiver Register
			IntentFilter intentFilter = new IntentFilter();
			// broadReceiver, registered here and unregistered in onDestroy, restarts the two
			// services on these actions for as long as this activity exists.
			intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(broadReceiver, intentFilter);
			/**
			 * For app indexing in Google Search
			 * * */
			client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	// Reload the current page from the local DB
	public void reload(){
		// Called from onResume, so every return to this screen redraws the page named by the label
		// from the cache. Before the loop the labels get the totals kept from the last load; the
		// loop updates totalCalls and total_Pages but does not write them to the labels again.
		try {
			System.out.println("Offline mode pageNo "+pageNo.getText().toString().trim());
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(
					"Select * from pendingcallsclaim where PAGE_NUMBER = ?",
					new String[] { pageNo.getText().toString().trim() });
			// When the page has no rows (its claims are gone from the server), the list is emptied
			// as the updateDB receiver does.
			if (cursor.getCount() > 0) {
				listTicketNumber.clear();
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
				listActivityCode.clear();
				listClaimAmount.clear();
				listClaimkms.clear();
				listAtmAddress.clear();
				listreachedflag.clear();
				listSameEngineer.clear();
				cursor.moveToFirst();
				rec.setText(totalCalls);
				viewTotalPage.setText(total_Pages);
				
				while (cursor.isAfterLast() == false) {
					String total_Calls = cursor.getString(cursor
							.getColumnIndex("TOTAL_CALLS"));
					String totalPages = cursor.getString(cursor
							.getColumnIndex("TOTAL_PAGES"));									
					total_Pages = totalPages;
				    totalCalls = total_Calls;
			
					String ticketNumber = cursor.getString(cursor
							.getColumnIndex("TICKET_NUMBER"));
					String ATMID = cursor.getString(cursor
							.getColumnIndex("ATM_ID"));
					String Bank = cursor.getString(cursor
							.getColumnIndex("BANK_NAME"));
					String callDate = cursor.getString(cursor
							.getColumnIndex("CALL_DATE"));
					String latitude = cursor.getString(cursor
							.getColumnIndex("LATITUDE"));
					String longitude = cursor.getString(cursor
							.getColumnIndex("LONGITUDE"));
					String severity = cursor.getString(cursor
							.getColumnIndex("SEVERITY"));
					String resTime = cursor.getString(cursor
							.getColumnIndex("RES_TIME"));
					String resolTime = cursor.getString(cursor
							.getColumnIndex("RESOL_TIME"));
					String currentAct = cursor.getString(cursor
							.getColumnIndex("C_ACTIVITY"));
					String lockAct = cursor.getString(cursor
							.getColumnIndex("LOCK_ACTIVITY"));
					String callAccepted = cursor.getString(cursor
							.getColumnIndex("CALL_ACCEPTED"));
					calltype = cursor.getString(cursor
							.getColumnIndex("CALL_TYPE"));
					String QRcode = cursor.getString(cursor
							.getColumnIndex("QR_CODE"));
					String Activitycode = cursor.getString(cursor
							.getColumnIndex("ACTIVITY_CODE"));
					String ClaimAmount = cursor.getString(cursor
							.getColumnIndex("CLAIM_AMOUNT"));
					String ClaimKms = cursor.getString(cursor
							.getColumnIndex("CLAIM_KMS"));
					String Atmaddress = cursor.getString(cursor
							.getColumnIndex("ATM_ADDRESS"));
					String Reachedflag = cursor.getString(cursor
							.getColumnIndex("REACHED_FLAG"));
					String Sameengineer = cursor.getString(cursor
							.getColumnIndex("SAME_ENGINEER"));
						
					listTicketNumber.add(ticketNumber);
					listATMId.add(ATMID);
					listBank.add(Bank);
					listCallDate.add(callDate);
					listLatitude.add(latitude);
					listLongitude.add(longitude);
					listSeverity.add(severity);
					listResTime.add(resTime);
					listResolTime.add(resolTime);
					listCallType.add(calltype);
					listCurrentActivity.add(currentAct);
					listLockActivity.add(lockAct);
					listCallAccepted.add(callAccepted);
					listQRCode.add(QRcode);
					listActivityCode.add(Activitycode);
					listClaimAmount.add(ClaimAmount);
					listClaimkms.add(ClaimKms);
					listAtmAddress.add(Atmaddress);
					listreachedflag.add(Reachedflag);
					listSameEngineer.add(Sameengineer);
						
					cursor.moveToNext();
				}
				// The cursor is closed inside the branch that has rows; the database is closed
				// after the branch.
				cursor.close();
				ticketNo = listTicketNumber
						.toArray(new String[listTicketNumber.size()]);
				atmid = listATMId
						.toArray(new String[listATMId.size()]);
				bank = listBank
						.toArray(new String[listBank.size()]);
				calldate = listCallDate
						.toArray(new String[listCallDate.size()]);
				latitude = listLatitude
					.toArray(new String[listLatitude
				         .size()]);
				longitude = listLongitude
					.toArray(new String[listLongitude
				        .size()]);
				severity = listSeverity
					.toArray(new String[listSeverity
				        .size()]);
				resTime = listResTime
					.toArray(new String[listResTime
				        .size()]);
				resolTime = listResolTime
					.toArray(new String[listResolTime
				        .size()]);
				CallType = listCallType
					.toArray(new String[listCallType
				        .size()]);
				cAct = listCurrentActivity
					.toArray(new String[listCurrentActivity
				        .size()]);
				lockActivity = listLockActivity
					.toArray(new String[listLockActivity
				        .size()]);
				callAccepted = listCallAccepted
					.toArray(new String[listCallAccepted
				        .size()]);
				qrcode = listQRCode
					.toArray(new String[listQRCode
				        .size()]);
				activitycode = listActivityCode
					.toArray(new String[listActivityCode
				        .size()]);
				claimamount = listClaimAmount
					.toArray(new String[listClaimAmount
				        .size()]);
				claimkms = listClaimkms
					.toArray(new String[listClaimkms
				        .size()]);
				atmaddress = listAtmAddress
					.toArray(new String[listAtmAddress
				        .size()]);
				reachflag = listreachedflag
					.toArray(new String[listreachedflag
				        .size()]);
				sameengineer = listSameEngineer
					.toArray(new String[listSameEngineer
				        .size()]);
				// Build one row map per call for the adapter
				List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < ticketNo.length; i++) {
					HashMap<String, String> listValues = new HashMap<String, String>();
					listValues.put(KEY_ATMID, atmid[i]);
					listValues.put(KEY_CALL_DATE,
							calldate[i]);
					listValues.put(KEY_BANK, bank[i]);
					listValues.put(KEY_SEVERITY,
							severity[i]);
					listValues.put(KEY_RESPONSE_TIME,
							resTime[i]);
					listValues.put(
							KEY_RESOLUTION_TIME,
							resolTime[i]);
					listValues.put(KEY_CALLTYPE,
							CallType[i]);
					
					System.out.println("Check = "+lockActivity[i]);
					listValues.put(KEY_LOCK_ACTIVITY,
							lockActivity[i]);
					listValues.put(KEY_CALL_ACCEPTED,
							callAccepted[i]);
					listValues.put(KEY_REACHED,
							reachflag[i]);
					System.out.println(" 4 Time ");
					
					
					System.out.println("Call Accepted "+callAccepted[i]);

					aList.add(listValues);
					// Each pass makes a new adapter over aList; the one left after the last pass
					// covers all rows of the page.
					adapter = new PendingCallsAdapter(
							ClaimListActivity.this, aList);
				}
				System.out.println("/n Offline ");
			    mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				// An empty page clears the list and sets the labels to 0 calls on 1 page, as the
				// updateDB receiver does.
				mListView.setAdapter(null);
				rec.setText("0");
				viewTotalPage.setText("1");
			}
			db.close();
		} catch (Exception e) {
			// Any failure, such as a missing column, is only printed; the list keeps its earlier
			// contents.
			System.out.println("SQLite Db Exception " + e);
		}
	}

	/**
	 * Opens GPSDialog only when the GPS_Enable preference is exactly Yes; with any other value,
	 * including an empty one, a disabled GPS is not reported.
	 */
	private void showGPSDisabledAlertToUser(){

		if (gps_enable.equals("Yes")) {
			Intent enable = new Intent(ClaimListActivity.this, GPSDialog.class);
			enable.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(enable);
		}
	}
	
	/**
	 * Collects the location permissions not yet granted and requests them in one call; when fine
	 * location is already granted the list is empty and nothing is asked. permissionsNeeded only
	 * gathers labels for the message text.
	 */
	private void MultiplePermissions(){

		List<String> permissionsNeeded = new ArrayList<String>();
		List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");

		if (permissionsList.size() > 0) {

			if (permissionsNeeded.size() > 0) {
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++) {
					message = message + ", " + permissionsNeeded.get(i);
				}
			}
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			return;
		}
	}

	/**
	 * Adds the permission to the list whenever it is not granted. It returns false only when the
	 * permission is missing and no rationale should be shown, which adds GPS to the label list; in
	 * both missing cases the permission is still requested.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {

		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);

			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	/**
	 * Fine location starts as granted in the map and is overwritten by any result returned; a
	 * denial shows a toast and finishes the activity. When the request is interrupted and the
	 * arrays come back empty, the preset value stays granted and the activity stays open.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Initial
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

				for (int i = 0; i < permissions.length; i++) {
					perms.put(permissions[i], grantResults[i]);
				}

				if ((perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
					Toast.makeText(ClaimListActivity.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
					this.finish();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Shows a message with OK, which runs the given listener, and Cancel, which only closes the
	 * dialog.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {

		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}
	// Restart the sync services on boot or connectivity change
	final BroadcastReceiver broadReceiver = new BroadcastReceiver() {

		// Starts AttachmentSendingService and ChkUpdatesServiceNew again on each received action,
		// with the same API 26 foreground rule as onCreate.
		public void onReceive(Context context, Intent intent) {
			Log.e("Update Receiver", "Broadcast Receiver Started");
			context.startService(new Intent(context,
					AttachmentSendingService.class));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(
						new Intent(context,ChkUpdatesServiceNew.class));
			} else {
				context.startService(
						new Intent(context,ChkUpdatesServiceNew.class));
			}

		}
	};

	/**
	 * Pairs with onStop: the local receiver and the indexing action are started here and ended
	 * there, so updateDB broadcasts sent while the screen is stopped are not handled.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		client.connect();
		 /** Register the broadcast receiver in OnStart**/
        LocalBroadcastManager.getInstance(this).registerReceiver(
				receiver, new IntentFilter ("com.obnedor.vortexcrm.ChkUpdatesServiceNew.REQUEST_PROCESSED"));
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
		/** Unregistering the receiver **/
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
       
		client.disconnect();
	}

	/**
	 * pDB, opened in onCreate, is closed here, and broadReceiver is unregistered to match its
	 * registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pDB.close();
		unregisterReceiver(broadReceiver);
	}

	/**
	 * Only progressDialog1 is dismissed here; each task keeps its own dialog and dismisses it in
	 * its onPostExecute.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (progressDialog1 != null) {
			progressDialog1.dismiss();
		}

	}

	// Refresh the preferences and reload the list from the local DB
	@Override
	protected void onResume() {
		// Preferences are read again on each resume, then the offline-job bar and the cached page
		// are redrawn. On a first start this runs right after onCreate, while the first
		// LoadingProcess may still be waiting for the server.
		super.onResume();
		SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
		String link= sh.getString("URL_LINK", "");
		if(!link.equalsIgnoreCase("")){
			URL = link;
			System.out.println("Link"+link);
		}
		String gu = sh.getString("GUID", "");
		if(!gu.equalsIgnoreCase("")){
			guid=gu;
			System.out.println("GUID updated");
		}
		gps_enable = sh.getString("GPS_Enable", "");
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}
		System.out.println("On Resume123 is Called");
		showOfflineIcon();
		reload();
	}

	private void showOfflineIcon() {
		System.gc();
		int icount = 0;
	    try{
			SQLiteDatabase dbo = dbHelper.getReadableDatabase();
			Cursor cur = dbo.rawQuery("SELECT Count(*) FROM tbl_save_jobs", null);
			cur.moveToFirst();
			// The cloud-sync bar and its count show how many rows sit in tbl_save_jobs; with 0
			// rows the bar is hidden. Any database error is only printed and leaves the bar as it
			// was.
			icount = cur.getInt(0);
			if(icount>0){
				llCloudSync.setVisibility(View.VISIBLE);
				tvPendingForUpdate.setText(Integer.toString(icount));
			}else{
				llCloudSync.setVisibility(View.GONE);
			}
			cur.close();
			dbo.close();
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    }
		
	}

	// Load values asynchronously by passing Params to server and get back from
	// server

	class LoadingProcess extends AsyncTask<String, String, String> {

		/**
		 * progressDialogs is not cancelable, so it blocks the screen until onPostExecute dismisses
		 * it; pa keeps the requested page so that the label and the cached rows use the page that
		 * was asked for.
		 */
		ProgressDialog progressDialogs;
		String pa;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogs = new ProgressDialog(ClaimListActivity.this);
			progressDialogs.setMessage("Please wait...");
			progressDialogs.setCancelable(false);
			progressDialogs.setIndeterminate(true);
			progressDialogs.show();
		}

		/**
		 * Returns null when building or sending the request fails; onPostExecute then fails to
		 * parse the null response, and its catch dismisses the dialog.
		 */
		@Override
		protected String doInBackground(String... params) {
			String response=null;
			try {
				   System.out.println("URL = "+URL);
				   String pending = params[0].trim();
				   // the session guid at index 0 is not logged
				   for (int i=1;i<params.length;i++){
					   System.out.println("Pending "+params[i]);
				   }
					SoapObject request = new SoapObject(NAMESPACE,
							METHOD_NAME_PENDING_CLAIM);
					request.addProperty("guid", params[0]);
					request.addProperty("CallDtFrom", params[1]);
					request.addProperty("CallDtTo", params[2]);
					request.addProperty("callType", params[3]);
					request.addProperty("Field", params[4]);
					request.addProperty("WildCard", params[5]);
					request.addProperty("FieldText", params[6]);
					request.addProperty("DisplayCalls", params[7]);
					request.addProperty("PageNo", params[8]);
					pa = params[8];
					Connection mg = new Connection();
					response = mg.checkprogress(request,
							SOAP_ACTION_PENDING_CLAIM, URL);
					System.out.println("pending claim list RESULT = " + response);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		/**
		 * MyPendingList marks a successful answer and Exception carries a server message; each
		 * branch dismisses the dialog when it ends.
		 */
		protected void onPostExecute(final String response) {
			try {
				JSONObject jobj = new JSONObject(response);
				if (jobj.has("MyPendingList")) {
						// The page label is set only on a successful answer, to the page
						// requested, so a failed request leaves the label on the old page.
						pageNo.setText(pa);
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
						listCallType.clear();
						listCurrentActivity.clear();
						listLockActivity.clear();
						listCallAccepted.clear();
						listQRCode.clear();
						listActivityCode.clear();
						listClaimAmount.clear();
						listClaimkms.clear();
						listAtmAddress.clear();
						listreachedflag.clear();
						listSameEngineer.clear();
						JSONArray pendinglist = jobj
								.getJSONArray("MyPendingList");

						// Get Values From Server
						String total_Calls = jobj.getString("Result");
						String totalPages = jobj.getString("NoOfPages");
						System.out.println("Got claim Pages "+totalPages);
						// getString throws JSONException when any field is missing from a row,
						// which abandons the whole answer before the cache is touched, leaving the
						// old cached page in place.
						for (int i = 0; i < pendinglist.length(); i++) {

							JSONObject mylistpending = pendinglist
									.getJSONObject(i);

							// Get Column Values
							String ticketNumber = mylistpending
									.getString("TicketNo");
							listTicketNumber.add(ticketNumber);
							String ATMID = mylistpending.getString("ATMID");
							listATMId.add(ATMID);
							String Bank = mylistpending.getString("Bank");
							listBank.add(Bank);
							String callDate = mylistpending
									.getString("CallDate");
							listCallDate.add(callDate);
							String latitude = mylistpending
									.getString("Latitude");
							listLatitude.add(latitude);
							String longitude = mylistpending
									.getString("Longitude");
							listLongitude.add(longitude);
							String severity = mylistpending
									.getString("Severity");
							listSeverity.add(severity);
							String resTime = mylistpending
									.getString("ResponseTime");
							listResTime.add(resTime);
							String resolTime = mylistpending
									.getString("ResolutionTime");
							listResolTime.add(resolTime);
							String currentAct = mylistpending
									.getString("CurrentActivity");
							listCurrentActivity.add(currentAct);
							String lockAct = mylistpending
									.getString("LockActivity");
							listLockActivity.add(lockAct);
							String callAccepted = mylistpending
									.getString("CallAccepted");
							listCallAccepted.add(callAccepted);
							calltype = mylistpending.getString("CallType");
							listCallType.add(calltype);
							String QRcode = mylistpending.getString("QRcode");
							listQRCode.add(QRcode);
							String Activitycode = mylistpending.getString("Activitycode");
							listActivityCode.add(Activitycode);
							String ClaimAmount = mylistpending.getString("ClaimAmount");
							listClaimAmount.add(ClaimAmount);
							String ClaimKms = mylistpending.getString("ClaimKms");
							listClaimkms.add(ClaimKms);
							String Atmaddress = mylistpending.getString("ATMAddress");
							listAtmAddress.add(Atmaddress);
							String Reachedflag = mylistpending.getString("Reachedflag");
							listreachedflag.add(Reachedflag);
							String Sameengineer = mylistpending.getString("SameEngineer");
							listSameEngineer.add(Sameengineer);
											
						}
						


						// Replace the cached page with the server values
							dbHelper = new DatabaseHelper(getApplicationContext(), "vortex_crm_db", null, 64);
							// The whole table, every page and every stage value, is deleted before
							// this page is inserted, so afterwards the cache holds only this page.
							SQLiteDatabase db = dbHelper.getReadableDatabase();
							 db.execSQL("DELETE FROM pendingcallsclaim");
							 System.out.println("DB Delete Called");
							// insertClaimEntry gets page pa, the guid, the row values at index i
							// of every list, the two empty stage strings and the page totals from
							// this answer.
							for (int i = 0; i < listTicketNumber.size(); i++) {
                                     pDB.insertClaimEntry(pa, guid,
											listTicketNumber.get(i),
											listATMId.get(i), listBank.get(i),
											listCallDate.get(i),
											listLatitude.get(i),
											listLongitude.get(i),
											listSeverity.get(i),
											listResTime.get(i),
											listResolTime.get(i),
											listCurrentActivity.get(i),
											listLockActivity.get(i),
											listCallAccepted.get(i),
											first_stage, first_stage_date,
											total_Calls, totalPages,
											listCallType.get(i),
											listQRCode.get(i),
											listActivityCode.get(i),
											listClaimAmount.get(i),
											listClaimkms.get(i),
											listAtmAddress.get(i),
											listreachedflag.get(i),
											listSameEngineer.get(i));
							}
							
							// The lists are emptied and refilled from the stored rows, so the view
							// shows exactly what the cache now holds for page pa.
							listTicketNumber.clear();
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
							listActivityCode.clear();
							listClaimAmount.clear();
							listClaimkms.clear();
							listAtmAddress.clear();
							listreachedflag.clear();
							listSameEngineer.clear();
							Cursor cursor = db.rawQuery(
									"Select * from pendingcallsclaim where PAGE_NUMBER = ?",
									new String[] { String.valueOf(pa) });
							System.out.println("Read db = "+cursor);
							System.out.println("Page Number = "+pa);
							cursor.moveToFirst();
							System.out.println("Total Pages "+total_Pages);
							while (cursor.isAfterLast() == false) {
								String total_Calls1 = cursor.getString(cursor
										.getColumnIndex("TOTAL_CALLS"));
								String totalPages1 = cursor.getString(cursor
										.getColumnIndex("TOTAL_PAGES"));
                                        // The labels and the totalCalls and total_Pages fields are
                                        // taken from the stored rows; reload later writes those
                                        // fields back to the labels.
                                        rec.setText(total_Calls1);
										viewTotalPage.setText(totalPages1);
									    total_Pages = totalPages1;
									    totalCalls = total_Calls1;
										String ticketNumber1 = cursor
												.getString(cursor
														.getColumnIndex("TICKET_NUMBER"));
										String ATMID1 = cursor.getString(cursor
												.getColumnIndex("ATM_ID"));
										String Bank1 = cursor.getString(cursor
												.getColumnIndex("BANK_NAME"));
										String callDate1 = cursor
												.getString(cursor
														.getColumnIndex("CALL_DATE"));
										String latitude1 = cursor
												.getString(cursor
														.getColumnIndex("LATITUDE"));
										String longitude1 = cursor
												.getString(cursor
														.getColumnIndex("LONGITUDE"));
										String severity1 = cursor
												.getString(cursor
														.getColumnIndex("SEVERITY"));
										String resTime1 = cursor.getString(cursor
												.getColumnIndex("RES_TIME"));
										String resolTime1 = cursor
												.getString(cursor
														.getColumnIndex("RESOL_TIME"));
										String currentAct1 = cursor
												.getString(cursor
														.getColumnIndex("C_ACTIVITY"));
										String lockAct1 = cursor
												.getString(cursor
														.getColumnIndex("LOCK_ACTIVITY"));
										String callAccepted1 = cursor
												.getString(cursor
														.getColumnIndex("CALL_ACCEPTED"));
										calltype = cursor.getString(cursor
												.getColumnIndex("CALL_TYPE"));
										String QRcode1 = cursor.getString(cursor
												.getColumnIndex("QR_CODE"));
										String Activitycode1 = cursor.getString(cursor
												.getColumnIndex("ACTIVITY_CODE"));
										String ClaimAmount1 = cursor.getString(cursor
												.getColumnIndex("CLAIM_AMOUNT"));
										String ClaimKms1 = cursor.getString(cursor
												.getColumnIndex("CLAIM_KMS"));
										String Atmaddress1 = cursor.getString(cursor
												.getColumnIndex("ATM_ADDRESS"));
										String Reachedflag1 = cursor.getString(cursor
												.getColumnIndex("REACHED_FLAG"));
										String Sameengineer1 = cursor.getString(cursor
												.getColumnIndex("SAME_ENGINEER"));
											
										listTicketNumber.add(ticketNumber1);
										listATMId.add(ATMID1);
										listBank.add(Bank1);
										listCallDate.add(callDate1);
										listLatitude.add(latitude1);
										listLongitude.add(longitude1);
										listSeverity.add(severity1);
										listResTime.add(resTime1);
										listResolTime.add(resolTime1);
										listCallType.add(calltype);
										listCurrentActivity.add(currentAct1);
										listLockActivity.add(lockAct1);
										listCallAccepted.add(callAccepted1);
										listQRCode.add(QRcode1);
										listActivityCode.add(Activitycode1);
										listClaimAmount.add(ClaimAmount1);
										listClaimkms.add(ClaimKms1);
										listAtmAddress.add(Atmaddress1);
										listreachedflag.add(Reachedflag1);
										listSameEngineer.add(Sameengineer1);

									cursor.moveToNext();
								}

								cursor.close();
								db.close();
								ticketNo = listTicketNumber
										.toArray(new String[listTicketNumber
												.size()]);
								atmid = listATMId.toArray(new String[listATMId
										.size()]);
								bank = listBank.toArray(new String[listBank
										.size()]);
								calldate = listCallDate
										.toArray(new String[listCallDate.size()]);
								latitude = listLatitude
									.toArray(new String[listLatitude
									        .size()]);
								longitude = listLongitude
									.toArray(new String[listLongitude
									        .size()]);
								severity = listSeverity
									.toArray(new String[listSeverity
									        .size()]);
								resTime = listResTime
									.toArray(new String[listResTime
									        .size()]);
								resolTime = listResolTime
									.toArray(new String[listResolTime
									        .size()]);
								CallType = listCallType
									.toArray(new String[listCallType
									        .size()]);
								cAct = listCurrentActivity
									.toArray(new String[listCurrentActivity
									        .size()]);
								lockActivity = listLockActivity
									.toArray(new String[listLockActivity
									        .size()]);
								callAccepted = listCallAccepted
									.toArray(new String[listCallAccepted
									        .size()]);
								qrcode = listQRCode
									.toArray(new String[listQRCode
									        .size()]);
								activitycode = listActivityCode
									.toArray(new String[listActivityCode
									        .size()]);
								claimamount = listClaimAmount
									.toArray(new String[listClaimAmount
									        .size()]);
								claimkms = listClaimkms
									.toArray(new String[listClaimkms
									        .size()]);
								atmaddress = listAtmAddress
									.toArray(new String[listAtmAddress
									        .size()]);
								reachflag = listreachedflag
									.toArray(new String[listreachedflag
									        .size()]);
								sameengineer = listSameEngineer
									.toArray(new String[listSameEngineer
									        .size()]);

								// When the page comes back with no rows, the loop does not run and
								// aList is empty.
								List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < ticketNo.length; i++) {
									HashMap<String, String> listValues = new HashMap<String, String>();
									listValues.put(KEY_ATMID, atmid[i]);
									listValues.put(KEY_CALL_DATE,
											calldate[i]);
									listValues.put(KEY_BANK, bank[i]);
									listValues.put(KEY_SEVERITY,
											severity[i]);
									listValues.put(KEY_RESPONSE_TIME,
											resTime[i]);
									listValues.put(KEY_RESOLUTION_TIME,
											resolTime[i]);
									listValues.put(KEY_CALLTYPE,
											CallType[i]);
									System.out.println("Check = "+lockActivity[i]);
									listValues.put(KEY_LOCK_ACTIVITY,
											lockActivity[i]);
									listValues.put(KEY_CALL_ACCEPTED,
											callAccepted[i]);
									listValues.put(KEY_REACHED,reachflag[i]);
									System.out.println(" 5 Time ");
								
									
									System.out.println("Call Accepted "+callAccepted[i]);
	
									aList.add(listValues);
									System.out.println("/n Offline "+aList);
								}
								// Built once the rows are in, so an empty page shows an empty list,
								// not the earlier page's rows.
								adapter = new PendingCallsAdapter(
										ClaimListActivity.this, aList);
								db.close();
								mListView.setAdapter(adapter);
								adapter.notifyDataSetChanged();

								// Counts cached rows with a non-empty stage. showOfflineIcon right
								// after sets the bar again from tbl_save_jobs, so that count is
								// the one left on screen.
								SQLiteDatabase db1 = dbHelper.getReadableDatabase();
								Cursor cur1 = db1
										.rawQuery("SELECT Count(*) FROM pendingcallsclaim "
												+ "where Stage != '' ",null);
										cur1.moveToFirst();
								        Log.i("PendingCalls", "Pending For Update 1 "+cur1.getInt(0));
								        if (cur1.getInt(0) > 0) {
											llCloudSync.setVisibility(View.VISIBLE);

											tvPendingForUpdate.setText(Integer
													.toString(cur1.getInt(0)));
										} else {
											llCloudSync
													.setVisibility(View.GONE);
										}
								        db1.close();
								showOfflineIcon();
								progressDialogs.dismiss();
				}else if (jobj.has("Exception")){
					 String exp = jobj.getString("Exception");
					 if (exp.equals("No Records to Display")){
					mListView.setAdapter(null);
        		    rec.setText("0");

				    tvPendingForUpdate.setText("0");
					llCloudSync.setVisibility(View.GONE);
					dbHelper = new DatabaseHelper(ClaimListActivity.this.getApplicationContext(), "vortex_crm_db", null, 64);
				    SQLiteDatabase db = dbHelper.getReadableDatabase();
    			    db.execSQL("DELETE FROM pendingcallsclaim");
    			    db.close();
							AlertDialog.Builder alert = new AlertDialog.Builder(ClaimListActivity.this);
							alert.setMessage(exp);
							alert.setCancelable(false);
							alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									});
							alert.show();
						}else if(exp.equals("Invalid Session")){
				     	    AlertDialog.Builder alert = new AlertDialog.Builder(ClaimListActivity.this);
							alert.setMessage(exp);
							alert.setCancelable(false);
							alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											Intent i = new Intent(ClaimListActivity.this, LoginActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											i.putExtra("finishingallact", "yes");
							    		    startActivity(i);
							    		    stopService(new Intent(ClaimListActivity.this, BackgroundService.class));
											finish();
											SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ClaimListActivity.this);
											SharedPreferences.Editor editor = sharedPreferences.edit();
											editor.putString("GUID", "");
				        					editor.commit();
										}
									});
							alert.show();
					     }else{
				     	    AlertDialog.Builder alert = new AlertDialog.Builder(ClaimListActivity.this);
							alert.setMessage(exp);
							alert.setCancelable(false);
							alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									});
							alert.show();
					     }
					progressDialogs.dismiss();
				}
					
			} catch (JSONException je) {
				je.printStackTrace();
				progressDialogs.dismiss();
				
			}catch (NullPointerException e) {
				e.printStackTrace();
				progressDialogs.dismiss();
					Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server",
							Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				progressDialogs.dismiss();
				Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server",
						Toast.LENGTH_SHORT).show();
            }
		}
	}

	/**
	 * Sends the same GetPendingclaim request as LoadingProcess but shows the answer straight from
	 * the server: it writes nothing to the cache and leaves the page label as it is. Its Exception
	 * handling matches LoadingProcess.
	 */
	public class RefreshProcess extends AsyncTask<String, String, String> {

		ProgressDialog progressDialogs;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogs = new ProgressDialog(ClaimListActivity.this);
			progressDialogs.setMessage("Please wait...");
			progressDialogs.setCancelable(false);
			progressDialogs.setIndeterminate(true);
			progressDialogs.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response=null;
			try {	
				System.out.println("URL   "+URL);
				 SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME_PENDING_CLAIM);
				 request.addProperty("guid", params[0]);
				 request.addProperty("CallDtFrom", params[1]);
				 request.addProperty("CallDtTo", params[2]);
				 request.addProperty("callType", params[3]);
				 request.addProperty("Field", params[4]);
				 request.addProperty("WildCard", params[5]);
				 request.addProperty("FieldText", params[6]);
				 request.addProperty("DisplayCalls", params[7]);
				 request.addProperty("PageNo", params[8]);
				 Connection mg = new Connection();
				 response = mg.checkprogress(request,SOAP_ACTION_PENDING_CLAIM,URL);
				 System.out.println("pendingclaimlist = " + response);
			} catch (Exception e) {
				// a Toast cannot be shown from this background thread
				e.printStackTrace();
			}
			return response;
		}

		protected void onPostExecute(final String response) {
			try {
					// A null response from doInBackground fails here and lands in one of the
					// catches below, which dismiss the dialog.
					JSONObject jobj = new JSONObject(response);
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
						listCallType.clear();
						listCurrentActivity.clear();
						listLockActivity.clear();
						listCallAccepted.clear();
						listQRCode.clear();
						listActivityCode.clear();
						listClaimAmount.clear();
						listClaimkms.clear();
						listAtmAddress.clear();
						listreachedflag.clear();
						listSameEngineer.clear();
				
						JSONArray pendinglist = jobj.getJSONArray("MyPendingList");

							// Get Values From Server
							String total_Calls = jobj.getString("Result");
							String totalPages = jobj.getString("NoOfPages");
							
							// The labels are set before the rows are parsed, so they change even
							// when a later row turns out to lack a field.
							rec.setText(total_Calls);
							viewTotalPage.setText(totalPages);
						
							for (int i = 0; i < pendinglist.length(); i++) {

							JSONObject mylistpending = pendinglist.getJSONObject(i);

							// Get Column Values
							String ticketNumber = mylistpending.getString("TicketNo");
							listTicketNumber.add(ticketNumber);
							String ATMID = mylistpending.getString("ATMID");
							listATMId.add(ATMID);
							String Bank = mylistpending.getString("Bank");
							listBank.add(Bank);
							String callDate = mylistpending.getString("CallDate");
							listCallDate.add(callDate);
							String latitude = mylistpending.getString("Latitude");
							listLatitude.add(latitude);
							String longitude = mylistpending.getString("Longitude");
							listLongitude.add(longitude);
							String severity = mylistpending.getString("Severity");
							listSeverity.add(severity);
							String resTime = mylistpending.getString("ResponseTime");
							listResTime.add(resTime);
							String resolTime = mylistpending.getString("ResolutionTime");
							listResolTime.add(resolTime);
							String currentAct = mylistpending.getString("CurrentActivity");
							listCurrentActivity.add(currentAct);
							String lockAct = mylistpending.getString("LockActivity");
							listLockActivity.add(lockAct);
							String callAccepted = mylistpending.getString("CallAccepted");
							listCallAccepted.add(callAccepted);
							calltype = mylistpending.getString("CallType");
							listCallType.add(calltype);
							String QRcode = mylistpending.getString("QRcode");
							listQRCode.add(QRcode);
							String Activitycode = mylistpending.getString("Activitycode");
							listActivityCode.add(Activitycode);
							String ClaimAmount = mylistpending.getString("ClaimAmount");
							listClaimAmount.add(ClaimAmount);
							String ClaimKms = mylistpending.getString("ClaimKms");
							listClaimkms.add(ClaimKms);
							String Atmaddress = mylistpending.getString("ATMAddress");
							listAtmAddress.add(Atmaddress);
							String Reachedflag = mylistpending.getString("Reachedflag");
							listreachedflag.add(Reachedflag);
							String Sameengineer = mylistpending.getString("SameEngineer");
							listSameEngineer.add(Sameengineer);
												
						}
					
						System.out.println("Before Buzz");
							// HasCallYetTobeAccepted must be present: getString throws
							// JSONException when it is missing, which skips building the adapter
							// after the lists were already refilled.
							String buzz = jobj.getString("HasCallYetTobeAccepted");
						System.out.println(" Buzz "+buzz);


							ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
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
							activitycode = listActivityCode.toArray(new String[listActivityCode.size()]);
							claimamount = listClaimAmount.toArray(new String[listClaimAmount.size()]);
							claimkms = listClaimkms.toArray(new String[listClaimkms.size()]);
							atmaddress = listAtmAddress.toArray(new String[listAtmAddress.size()]);
							reachflag = listreachedflag.toArray(new String[listreachedflag.size()]);
							sameengineer = listSameEngineer.toArray(new String[listSameEngineer.size()]);



							// Build one row map per call for the adapter
							List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
							// The row maps carry the same ten keys as in every other loader, taken
							// from the server rows instead of the cache.
							for (int i = 0; i < ticketNo.length; i++) {
								HashMap<String, String> listValues = new HashMap<String, String>();
								listValues.put(KEY_ATMID, atmid[i]);
								listValues.put(KEY_CALL_DATE, calldate[i]);
								listValues.put(KEY_BANK, bank[i]);
								listValues.put(KEY_SEVERITY,severity[i]);
								listValues.put(KEY_RESPONSE_TIME,resTime[i]);
								listValues.put(KEY_RESOLUTION_TIME,resolTime[i]);
								listValues.put(KEY_CALLTYPE,CallType[i]);
								System.out.println("Check = "+lockActivity[i]);
								listValues.put(KEY_LOCK_ACTIVITY,lockActivity[i]);
								listValues.put(KEY_CALL_ACCEPTED,callAccepted[i]);
								listValues.put(KEY_REACHED,reachflag[i]);
								System.out.println(" 6 Time ");
								
								
								System.out.println("Call Accepted "+callAccepted[i]);

								aList.add(listValues);
								
							}
							// Built once the rows are in, so an empty page shows an empty list, not
							// the earlier page's rows.
							adapter = new PendingCallsAdapter(ClaimListActivity.this, aList);
							 mListView.setAdapter(adapter);
							 adapter.notifyDataSetChanged();

	
								// As in LoadingProcess, showOfflineIcon right after this count
								// sets the bar again from tbl_save_jobs.
								SQLiteDatabase db1 = dbHelper.getReadableDatabase();
								Cursor cur1 = db1
										.rawQuery("SELECT Count(*) FROM pendingcallsclaim "
												+ "where Stage != '' ",
												null);
										cur1.moveToFirst();
								        Log.i("PendingCalls", "Pending For Update 1 "+cur1.getInt(0));
								        if (cur1.getInt(0) > 0) {
											llCloudSync.setVisibility(View.VISIBLE);
											tvPendingForUpdate.setText(Integer.toString(cur1.getInt(0)));
										} else {
											llCloudSync.setVisibility(View.GONE);
										}
								        db1.close();
								        showOfflineIcon();
								progressDialogs.dismiss();
				}else if (jobj.has("Exception")){
			    	   	String exp = jobj.getString("Exception");
			    	   	// Same three cases as in LoadingProcess: no records clears list and cache,
			    	   	// Invalid Session sends the user to login, any other message is only
			    	   	// shown.
			    	   	if (exp.equals("No Records to Display")){
			    	   		mListView.setAdapter(null);
		        		    rec.setText("0");
		        		    tvPendingForUpdate.setText("0");
		        		     llCloudSync.setVisibility(View.GONE);
		        		     dbHelper = new DatabaseHelper(ClaimListActivity.this.getApplicationContext(), "vortex_crm_db", null, 64);
		        			 SQLiteDatabase db = dbHelper.getReadableDatabase();
		        			 db.execSQL("DELETE FROM pendingcallsclaim");
		        			 db.close();
							AlertDialog.Builder alert = new AlertDialog.Builder(ClaimListActivity.this);
							alert.setMessage(exp);
							alert.setCancelable(false);
							alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									});
							alert.show();
			    	   	}else if(exp.equals("Invalid Session")){
			    		    AlertDialog.Builder alert = new AlertDialog.Builder(ClaimListActivity.this);
							alert.setMessage(exp);
							alert.setCancelable(false);
							alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											Intent i = new Intent(ClaimListActivity.this, LoginActivity.class);
											i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											i.putExtra("finishingallact", "yes");
							    		    startActivity(i);
							    		    stopService(new Intent(ClaimListActivity.this, BackgroundService.class));
							    		    finish();
											SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ClaimListActivity.this);
											SharedPreferences.Editor editor = sharedPreferences.edit();
											editor.putString("GUID", "");
				        					editor.commit();
										}
									});
							alert.show();
			    	   	}else{
			    		    AlertDialog.Builder alert = new AlertDialog.Builder(ClaimListActivity.this);
							alert.setMessage(exp);
							alert.setCancelable(false);
							alert.setNeutralButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
										}
									});
							alert.show();
			    	   	}
					progressDialogs.dismiss();
			    }
				

			} catch (JSONException je) {
				je.printStackTrace();
				// The dialog is dismissed only while it is showing.
				if(progressDialogs.isShowing()){
					if( progressDialogs != null ){
						progressDialogs.dismiss();
					}
				}	
			}catch (NullPointerException e) {
				e.printStackTrace();
				if(progressDialogs.isShowing()){
					if( progressDialogs != null ){
						progressDialogs.dismiss();
					}
				}	
					Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server",
							Toast.LENGTH_SHORT).show();
					
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
				if(progressDialogs.isShowing()){
					if( progressDialogs != null ){
						progressDialogs.dismiss();
					}
				}	
					
			}catch (Exception e) {
				e.printStackTrace();
				if(progressDialogs.isShowing()){
					if( progressDialogs != null ){
						progressDialogs.dismiss();
					}
				}	
		         	Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server",
								Toast.LENGTH_SHORT).show();

			}
		}
	}
	
	/**
	 * Reads one cached page, params[0], in the background and draws it in onPostExecute. Unlike
	 * the other loaders, the shared lists are filled off the main thread while the list view still
	 * holds an adapter built from the earlier arrays.
	 */
	public class UpdateDBRecords extends AsyncTask<String, String, String> {

		ProgressDialog progressDialogs;
		int rowCount=0;
		String pnumber;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialogs = new ProgressDialog(ClaimListActivity.this);
				progressDialogs.setMessage("Please wait...");
				progressDialogs.setCancelable(false);
				progressDialogs.setIndeterminate(true);
				progressDialogs.show();
			} catch (WindowManager.BadTokenException badEx) {
				badEx.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {

				// The count taken from this cursor decides in onPostExecute whether the arrays and
				// adapter are rebuilt.
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				Cursor cursor = db.rawQuery("Select * from pendingcallsclaim where PAGE_NUMBER = ?",
								new String[] { String.valueOf(params[0]) });
						// rowCount is the number of rows matched. onPostExecute only
						// rebuilds the list when it is above 0.
						rowCount = cursor.getCount();
						try {
							System.out.println("Offline mode");
						if (cursor.getCount() > 0) {
							listTicketNumber.clear();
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
							listActivityCode.clear();
							listClaimAmount.clear();
							listClaimkms.clear();
							listAtmAddress.clear();
							listreachedflag.clear();
							listSameEngineer.clear();
							cursor.moveToFirst();
							while (cursor.isAfterLast() == false) {
								String total_Calls = cursor.getString(cursor
										.getColumnIndex("TOTAL_CALLS"));
								String totalPages = cursor.getString(cursor
										.getColumnIndex("TOTAL_PAGES"));
								    total_Pages = totalPages;
								    totalCalls = total_Calls;
								    // pnumber is taken from the rows, so the label ends on the
								    // page that was read; with no rows it stays null.
								    pnumber = cursor.getString(cursor
											.getColumnIndex("PAGE_NUMBER"));

									String ticketNumber = cursor
											.getString(cursor
													.getColumnIndex("TICKET_NUMBER"));
									String ATMID = cursor.getString(cursor
											.getColumnIndex("ATM_ID"));
									String Bank = cursor.getString(cursor
											.getColumnIndex("BANK_NAME"));
									String callDate = cursor.getString(cursor
											.getColumnIndex("CALL_DATE"));
									String latitude = cursor.getString(cursor
											.getColumnIndex("LATITUDE"));
									String longitude = cursor.getString(cursor
											.getColumnIndex("LONGITUDE"));
									String severity = cursor.getString(cursor
											.getColumnIndex("SEVERITY"));
									String resTime = cursor.getString(cursor
											.getColumnIndex("RES_TIME"));
									String resolTime = cursor.getString(cursor
											.getColumnIndex("RESOL_TIME"));
									String currentAct = cursor.getString(cursor
											.getColumnIndex("C_ACTIVITY"));
									String lockAct = cursor.getString(cursor
											.getColumnIndex("LOCK_ACTIVITY"));
									String callAccepted = cursor
											.getString(cursor
													.getColumnIndex("CALL_ACCEPTED"));
									calltype = cursor.getString(cursor
											.getColumnIndex("CALL_TYPE"));
									String QRcode = cursor.getString(cursor
											.getColumnIndex("QR_CODE"));
									String Activitycode = cursor.getString(cursor
											.getColumnIndex("ACTIVITY_CODE"));
									String ClaimAmount = cursor.getString(cursor
											.getColumnIndex("CLAIM_AMOUNT"));
									String ClaimKms = cursor.getString(cursor
											.getColumnIndex("CLAIM_KMS"));
									String Atmaddress = cursor.getString(cursor
											.getColumnIndex("ATM_ADDRESS"));
									String Reachedflag = cursor.getString(cursor
											.getColumnIndex("REACHED_FLAG"));
									String Sameengineer = cursor.getString(cursor
											.getColumnIndex("SAME_ENGINEER"));	
	
									listTicketNumber.add(ticketNumber);
									listATMId.add(ATMID);
									listBank.add(Bank);
									listCallDate.add(callDate);
									listLatitude.add(latitude);
									listLongitude.add(longitude);
									listSeverity.add(severity);
									listResTime.add(resTime);
									listResolTime.add(resolTime);
									listCallType.add(calltype);
									listCurrentActivity.add(currentAct);
									listLockActivity.add(lockAct);
									listCallAccepted.add(callAccepted);
									listQRCode.add(QRcode);
									listActivityCode.add(Activitycode);
									listClaimAmount.add(ClaimAmount);
									listClaimkms.add(ClaimKms);
									listAtmAddress.add(Atmaddress);
									listreachedflag.add(Reachedflag);
									listSameEngineer.add(Sameengineer);
								cursor.moveToNext();
							}

						}

					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						cursor.close();
						db.close();
					}
					return null;
	    }

		/**
		 * The labels are written even when no row matched, using the totals kept from the previous
		 * load; the list is rebuilt only when rows were found.
		 */
		protected void onPostExecute(String result) {

			try {
				// Update values in listView and adapter
					viewTotalPage.setText(total_Pages);
					rec.setText(totalCalls);
					pageNo.setText(pnumber);
				if (rowCount > 0) {

					ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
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
					activitycode = listActivityCode.toArray(new String[listActivityCode.size()]);
					claimamount = listClaimAmount.toArray(new String[listClaimAmount.size()]);
					claimkms = listClaimkms.toArray(new String[listClaimkms.size()]);
					atmaddress = listAtmAddress.toArray(new String[listAtmAddress.size()]);
					reachflag = listreachedflag.toArray(new String[listreachedflag.size()]);
					sameengineer = listSameEngineer.toArray(new String[listSameEngineer.size()]);
					List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < ticketNo.length; i++) {
						HashMap<String, String> listValues = new HashMap<String, String>();
						listValues.put(KEY_ATMID, atmid[i]);
						listValues.put(KEY_CALL_DATE,calldate[i]);
						listValues.put(KEY_BANK, bank[i]);
						listValues.put(KEY_SEVERITY,severity[i]);
						listValues.put(KEY_RESPONSE_TIME,resTime[i]);
						listValues.put(KEY_RESOLUTION_TIME, resolTime[i]);
						listValues.put(KEY_CALLTYPE,CallType[i]);
						listValues.put(KEY_LOCK_ACTIVITY,lockActivity[i]);
						listValues.put(KEY_CALL_ACCEPTED,callAccepted[i]);
						listValues.put(KEY_REACHED, reachflag[i]);
						aList.add(listValues);
						// A new adapter is made each pass; the one left after the last pass covers
						// all rows.
						adapter = new PendingCallsAdapter(ClaimListActivity.this, aList);
					}
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
                showOfflineIcon();
				progressDialogs.dismiss();
				
			} catch (Exception e) {
				e.printStackTrace();
				progressDialogs.dismiss();
				// Any failure while drawing dismisses the dialog and shows a toast; the list keeps
				// its earlier adapter.
				Toast.makeText(getApplicationContext(),
						"Sorry, update db server", Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

	/**
	 * Sends one locally recorded step to the server. FirstStage sends UpdateActivity with prm[1]
	 * to prm[5], while CloseStage sends RepairCompleted with prm[1] to prm[19], so a CloseStage
	 * call needs 20 entries. Any other prm[0] sends nothing and leaves the result null.
	 */
	public class UpdateFromDB extends AsyncTask<String, String, String> {

		/**
		 * The parameters are kept in fields because onPostExecute needs the stage kind and ticket
		 * number after the request.
		 */
		String whichStage = null, guidValue = null, getTicketNumber = null, getStageLevel = null,
				getNetworkStatus = null, getStageLevelDate = null,getCashRet=null,
				getCameraStatus=null,getReason=null,
				getBitmap=null, getImageName=null;
		ProgressDialog progressDialogbar;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogbar = new ProgressDialog(ClaimListActivity.this);
			progressDialogbar.setMessage("Please wait...");
			progressDialogbar.setCancelable(false);
			progressDialogbar.setIndeterminate(true);
			progressDialogbar.show();
		}

		/**
		 * A failed request is only printed and returns null, which onPostExecute treats as not
		 * sent.
		 */
		@Override
		protected String doInBackground(String... prm) {
			String response1 = null;
			try {
				// param from pending listview details value getting here
					whichStage = prm[0];
					guidValue = prm[1];
					getTicketNumber = prm[2];
					getStageLevel = prm[3];
					getNetworkStatus = prm[4];
					getStageLevelDate = prm[5];
				   
				// Update the First stage
				if (whichStage.equals("FirstStage")) {
					SoapObject request1 = new SoapObject(NAMESPACE,METHOD_NAME_STATUS);
					System.out.println("FIRST STAGE UPDATING TO SERVER");
					
					request1.addProperty("guid", guidValue);
					request1.addProperty("SRNo", getTicketNumber);
					request1.addProperty("Action", getStageLevel);
					request1.addProperty("NetworkStatus", getNetworkStatus);
					request1.addProperty("ActivityDate", getStageLevelDate);
					Log.i("PendingCals ", " SRNo "+getTicketNumber);
					Log.i("PendingCals ", " Action "+getStageLevel);
					Log.i("PendingCals ", " NetworkStatus "+getNetworkStatus);
					Log.i("PendingCals ", " ActivityDate "+getStageLevelDate);	
					Connection mg = new Connection();
					response1 = mg.checkprogress(request1, SOAP_ACTION_STATUS,URL);
				} else if (whichStage.equals("CloseStage")) {
					// prm[11] is logged first; a CloseStage call with fewer than 12 entries throws
					// here, which the catch prints, leaving the result null.
					Log.i("PendingCalls", "Traced Using " + prm[11]);
					SoapObject request = new SoapObject(NAMESPACE,
							METHOD_NAME_REPAIR);
					request.addProperty("guid", prm[1]);
					request.addProperty("SrNo", prm[2]);
					request.addProperty("ResponseCategory", prm[3]);
					request.addProperty("Comments", prm[4]);
					request.addProperty("SparesUsed", prm[5]);
					request.addProperty("NetworkStatus", prm[6]);
					request.addProperty("ActivityDate", prm[7]);
					request.addProperty("EngineerOnSite", prm[8]);
					request.addProperty("latitude", prm[9]);
					request.addProperty("longitude", prm[10]);
					request.addProperty("TracedUsing", prm[11]);
					request.addProperty("ReturnVisit", prm[12]);
					request.addProperty("TravelKMs", prm[13]);
					request.addProperty("UnProductiveVisit", prm[14]);
					request.addProperty("SubStatus", prm[15]);
					request.addProperty("IdleHours", prm[16]);
					request.addProperty("IdleMiniutes", prm[17]);
					request.addProperty("IdleReason", prm[18]);
					request.addProperty("Billable", prm[19]);

					Connection mg = new Connection();
					response1 = mg.checkprogress(request, SOAP_ACTION_REPAIR,URL);
					System.out.println("Close call claim Result "+response1);
				}
				System.out.println("pendingclaimlist1 = " + response1);
			} catch (Exception e) {
				e.printStackTrace();
				 
			}
			return response1;

		}

		/**
		 * A null result skips both updates, but the stage count and the dialog below are still
		 * handled. Each non-null result reloads through LoadingProcess, which then deletes and
		 * rewrites the cache.
		 */
		@Override
		protected void onPostExecute(String result) {
			// Clear the local stage, then reload the list from the server
			SQLiteDatabase db2 = dbHelper.getReadableDatabase();
			// The stage is cleared locally only once the server answered: a failed call leaves
			// result null, and the stage and the close data are then kept.
			if (result != null && whichStage.equals("FirstStage")) {

				// The ticket is bound as a parameter, and clearing STAGE takes the row out of the
				// Stage != '' count made further down.
				db2.execSQL("UPDATE pendingcallsclaim SET STAGE='', STAGE_DATE='' "
						+ "WHERE TICKET_NUMBER=?;", new Object[] { String.valueOf(getTicketNumber) });
				System.out.println("FIRST STAGE TABLE UPDATED");
				// The reload asks for page_number, the page set in onCreate, together with the
				// current filters.
				String sParams[] = { guid, fromDate, toDate,
						callType, field, wildCard, fieldText,
						displayCalls, page_number };
				System.out.println("Online mode");
				new LoadingProcess().execute(sParams);
			}else if (result != null && whichStage.equals("CloseStage")) {

				// Every row of closecall is deleted once the server returned a response, not only
				// the row for this ticket.
				db2.execSQL("DELETE FROM closecall");
				db2.execSQL("UPDATE pendingcallsclaim SET STAGE='', STAGE_DATE='' "
						+ "WHERE TICKET_NUMBER=?;", new Object[] { String.valueOf(getTicketNumber) });
				System.out.println("Close STAGE TABLE UPDATED");
				String sParams[] = { guid, fromDate, toDate,
						callType, field, wildCard, fieldText,
						displayCalls, page_number };
				System.out.println("Online mode");
				new LoadingProcess().execute(sParams);
			}
			db2.close();
			SQLiteDatabase db1 = dbHelper.getReadableDatabase();
			// When rows with a stage remain, only the count text changes and the bar keeps its
			// visibility; at 0 the bar is hidden.
			Cursor cur1 = db1.rawQuery("SELECT Count(*) FROM pendingcallsclaim where Stage != '' ", null);
	        cur1.moveToFirst();
	        Log.i("PendingCalls", "Pending For Update "+cur1.getInt(0));
	        if (cur1.getInt(0) > 0) {
				tvPendingForUpdate.setText(Integer.toString(cur1.getInt(0)));
			} else{
				llCloudSync.setVisibility(View.GONE);
			}
	        db1.close();
			progressDialogbar.dismiss();

		}

	}


}
