package com.obnedor.vortexcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.Build;
import android.os.Bundle;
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

import com.obnedor.vortexcrm.adapter.PendingCallsAdapter;
import com.obnedor.vortexcrm.adapter.PendingDBAapter;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.UrlDetails;
import com.obnedor.vortexcrm.utilities.FinishAllActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Lists pending calls one page at a time. Before any online page load, it first pushes a step that
 * was saved offline, then loads only if nothing is waiting. While offline it shows cached rows
 * from the pendingcalls table and lets the engineer record one status step at a time locally.
 */
public class PendingCalls extends Activity{
	String fromDate, toDate, callType, field, fieldText, displayCalls, guid, page_number, csTime, p_ticket, p_cact, p_net, p_act, p_loclat, p_loclong, p_traceMethod, sLatitude, sLongitude, wildCard;
	String totalCalls, total_Pages;

	ListView mListView;
	PendingDBAapter pDB;
	long gotDateMills;

	PendingCallsAdapter adapter;

	String[] ticketNo, atmid;
	String[] bank, calldate, latitude, longitude, severity, resTime, resolTime, cAct, lockActivity, callAccepted;
	TextView rec, viewTotalPage, pageNo;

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
	ArrayList<String> listCallAccepted = new ArrayList<>();

	Button next, previous, btnFilterRecords;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	Boolean filter = false;
	LocationManager locationManager;
	DatabaseHelper dbHelper;
	String first_stage, first_stage_date;
	TextView tvPendingForUpdate;
	LinearLayout llCloudSync, llFilterRecods;
	EditText etFilterRecords;
	UrlDetails urls11;
	BroadcastReceiver receiver;
	/**
	 * Static, so every instance of this activity shares these values.
	 */
	private static String NAMESPACE = null;
	private static String URL = null;

	// Restarts the sync services on boot or connectivity change
	final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("Update Receiver", "Broadcast Receiver Started");
			context.startService(new Intent(context, AttachmentSendingService.class));
			context.startService(new Intent(context, ChkUpdatesService.class));
		}
	};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pending_calls_listview_activity);
		FinishAllActivity.finishActivity.add(PendingCalls.this);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Runtime permissions are requested only from API 23 on.
		if (Build.VERSION.SDK_INT >= 23) {
			MultiplePermissions();
		}
		// Only shows a dialog; the rest of onCreate runs whether GPS is on or not.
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

		// URL and guid are set only from non-empty preferences. Otherwise URL keeps its static
		// value and guid stays null, and both are passed on as they are.
		String storeURL = prefs.getString("URL_LINK", "");
		if(!storeURL.equalsIgnoreCase("")){
			URL = storeURL;
		}

		String storeGUID = prefs.getString("GUID", "");
		if(!storeGUID.equalsIgnoreCase("")){
			guid = storeGUID.trim();
		}

		// true means the filter panel counts as hidden, so the first click on the filter button
		// shows it.
		filter = true;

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
			displayCalls = "";

			// Search results always request page "1"; the pageno extra only sets the label. All
			// nine-element arrays share this order: guid, the six filter fields, displayCalls,
			// then the page number.
			String[] url = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, "1"};

			isInternetPresent = cd.isConnectingToInternet();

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
				// Only the first row with LOCK_ACTIVITY 'No' is read. If its STAGE holds a value,
				// a step was saved offline, and that step is sent with UpdateFromDB instead of
				// loading the page. The page is requested only when nothing is staged. Next,
				// Previous, Refresh and the first menu entry repeat this same check before doing
				// their own work.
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


						// A Java null, an empty string and the literal text "null" all count as
						// "nothing staged", so a stored "null" string never triggers a sync.
						if (stageStatus != null && !stageStatus.isEmpty() && !stageStatus.equals("null") ) {
							if(stageStatus.equals("Closed")){

								// The close details come from the first row of closecall, with no
								// filter on the ticket number found above. Whatever row comes
								// first is what gets sent.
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
								// Element 0 names the update kind and the fifteen closecall
								// columns follow in this fixed order. The same array is built in
								// five places, so keep the order identical in all of them.
								String[] url = {"CloseStage", guidClose, ticketNumberClosedCall, problemFixed, comments, sparesUsed,
										networkStatus, activityDate, engineerLocation, latitude, longitude, traceUsing,returnVisit,
										travelledKMS, unproductivevisit, subStatus};
								new UpdateFromDB().execute(url);

							}
							else {
								// Sends the staged step of the row found above, marked "Offline",
								// stamped with the STAGE_DATE recorded when it was saved.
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
					cursor.close();
					db.close();
				}
			}

			else{

				SQLiteDatabase db = dbHelper.getReadableDatabase();
				// Offline mode shows the rows cached for the page number in the label. If none are
				// cached, the list is left empty.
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
							String totalCall = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
							String totalPage = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
							// Every row carries TOTAL_CALLS and TOTAL_PAGES, so the labels end up
							// with the last row's values.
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

						// These arrays are parallel and share indexes with the adapter rows. The
						// item click handler reads them by list position, so they must always be
						// rebuilt together with the adapter.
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
				// The broadcast must carry a string extra "updateDB" equal to "updateDB". Without
				// the extra, getStringExtra returns null and equals throws.
				if (intent.getStringExtra("updateDB").equals("updateDB"))
				{
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					// Reloads only the page shown in the label, the same way as offline mode in
					// onCreate.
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


		btnFilterRecords.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Toggles the panel. The flag always holds the opposite of the visibility just
				// applied.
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

		// In SQL, NULL != '' is not true, so rows with a NULL Stage are not counted. Only rows
		// with a non-empty stage, the steps waiting for sync, drive the cloud-sync badge. Column
		// names are case-insensitive in SQLite, so Stage is STAGE.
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

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				SQLiteDatabase db = dbHelper.getReadableDatabase();

				Cursor cursor=null;
				if(s.toString().trim().equals("")){
					cursor = db.rawQuery("Select * from pendingcalls", null);
				}
				else {
					// Searches every cached page, not just the one shown. The %text% pattern
					// matches anywhere in ATM_ID, and SQLite LIKE ignores case for ASCII letters.
					// The first argument asks for distinct rows. Empty text lists every cached
					// row.
					cursor = db.query(true, "pendingcalls", null, "ATM_ID LIKE ?", new String[]{"%" + s.toString().trim() + "%"}, null, null, null, null);
				}
				try
				{
					System.out.println("Offline mode");
					// When nothing matches, the previous list and labels stay on screen.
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
							// While filtering, the record label shows the match count instead of
							// TOTAL_CALLS. The page-count label still shows the stored
							// TOTAL_PAGES.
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
							// Every adapter built here wraps the same list object, so the last one
							// built holds every row.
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
			public void onClick(View v)
			{
				// Both labels must hold integers. parseInt throws NumberFormatException on empty
				// or non-numeric text.
				int n_pageNo=Integer.parseInt(pageNo.getText().toString().trim());
				int n_totalPages=Integer.parseInt(viewTotalPage.getText().toString());

				isInternetPresent = cd.isConnectingToInternet();

				if(isInternetPresent)
				{
					// Example: on page 3 of 3, 3 + 1 > 3, so the toast shows and nothing is
					// requested.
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
								// Same staged-step check as in onCreate: a pending step is synced
								// first, in place of moving to the next page.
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
										// The next page is requested only when nothing is staged.
										// When a step is synced instead, the page stays where it
										// is.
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
			public void onClick(View v)
			{
				int n_pageNo=Integer.parseInt(pageNo.getText().toString().trim());
				System.out.println("n_pageNo = "+n_pageNo);

				// Page 1 is the floor. From page 2 this asks for page 1; on page 1 the toast
				// shows.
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
								// Same staged-step check as in onCreate: a pending step is synced
								// first, in place of moving to the previous page.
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
										// As with Next, the page moves only when nothing is
										// staged.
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

						// Refresh replaces dbHelper with a new helper of the same name and
						// version. Every later handler uses whichever helper was assigned last.
						dbHelper = new DatabaseHelper(getApplicationContext(), "vortex_crm_db", null, 64);

						SQLiteDatabase db = dbHelper.getReadableDatabase();

						//status cursor
						Cursor cursor = db.rawQuery("SELECT TICKET_NUMBER, STAGE, STAGE_DATE FROM pendingcalls WHERE LOCK_ACTIVITY ='No'", null);

						try {
							// Same staged-step check as in onCreate, but with nothing staged,
							// Refresh also clears the search criteria.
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
								// Refresh drops any search criteria and goes back to page 1.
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


						System.out.println("Checking ... ");
						// Runs after the sync-or-load above, using the current parameters.
						// page_number is reset to "1" only when nothing was staged; otherwise the
						// earlier page is kept.
						String[] url = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, page_number};
						new RefreshProcess().execute(url);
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
				String networkstatus;
				String tracemethod;
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
				{
					// The first entry is the row's C_ACTIVITY label, the next action for that
					// ticket. Rows whose label is "Closed" never open this menu; they get the sync
					// message instead.
					final CharSequence[] items = {cAct[position], "Attach File", "Acknowledgement", "Call Details" };
					if (!cAct[position].trim().equals("Closed"))
					{
					AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);

					builder.setItems(items, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, final int item)
						{
							
							// Without either location permission the handler returns before any
							// menu action, so the chosen entry has no effect at all.
							if (ActivityCompat.checkSelfPermission(PendingCalls.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PendingCalls.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

								return;
							}
							// The last known GPS fix is used first, then the network fix. If both
							// are null, sLatitude, sLongitude and tracemethod keep the values from
							// an earlier click, or null on the first click.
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

							gotDateMills = prefs.getLong("DATE", 0);

							// The DATE preference holds a millisecond offset added to the device
							// clock. For example, 90000 moves the stamp 1 minute 30 seconds later,
							// and 0, the value when unset, leaves device time. The pattern gives
							// the full month name, day, four-digit year and 12-hour time with
							// AM/PM. It is always in English whatever the device locale is.
							Date updatedDate = new Date(now.getTime()+gotDateMills);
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
							
							// Compares references to entries of the same array, so the match is by
							// menu position and not by text.
							if (items[item] == items[0])
							{
								if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
								{
									showGPSDisabledAlertToUser();
								}
								else
								{
									System.out.println("Lock Activity Status "+lockActivity[position]);
									// The first entry is refused only when the row is both locked
									// and accepted. Attach File and Acknowledgement below refuse
									// on the lock alone.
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
										// the current page label to CloseCalls.
										if (cAct[position].trim().equals("Repair Completed"))
										{
											System.out.println("Current Activity Status "+cAct[position]);
											Intent intent = new Intent(PendingCalls.this, CloseCalls.class);
											intent.putExtra("ticketNo",ticketNo[position]);
											intent.putExtra("pageno",pageNo.getText().toString().trim());
											startActivity(intent);
										}
										else
									{

										// Online path. If a staged step exists, StatusLoding
										// receives that pending row first. Otherwise it receives
										// "FirstOfStage" with the clicked ticket, its next action,
										// the network status, the stamped time, the coordinates
										// and the trace method.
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
												// Same staged-step check, so a step saved offline is
												// always sent before a new one from this click.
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
															// This path uses StatusLoding rather than
															// UpdateFromDB, but the argument layout is the same
															// "CloseStage" form.
															new StatusLoding().execute(url);

														} else {
															// This "FirstStage" form has nine elements: it adds
															// the current coordinates and trace method to the
															// six elements passed to UpdateFromDB elsewhere.
															String[] url = {"FirstStage", guid, ticketNoStatus, stageStatus,
																	"Offline", stageDate, sLatitude, sLongitude, tracemethod};
															new StatusLoding().execute(url);
														}
													} else {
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

											Cursor cursor=db.rawQuery("Select STAGE,STAGE_DATE from pendingcalls where LOCK_ACTIVITY ='No'", null);

											try
											{



												// With no unlocked row the cursor is empty, so
												// reading STAGE below throws. The catch at the end
												// logs it and nothing is changed or shown.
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

												// Accepting a call is never recorded offline; only
												// the later steps are.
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

													// Any step already staged on the first unlocked row
													// blocks a further offline step until Refresh has
													// synced it. At most one offline step is held at a
													// time.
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
														// CloseCalls instead of staging.
														db.execSQL("UPDATE pendingcalls SET C_ACTIVITY='Engineer Reached',STAGE='Engineer Started', STAGE_DATE=? WHERE TICKET_NUMBER=?;", new Object[]{csTime, ticketNo[position]});
														// A single bound value inside NOT IN locks every
														// other ticket. This leaves the staged ticket as the
														// only row the status cursor can return, so the next
														// sync picks up exactly this step.
														db.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);", new Object[]{ticketNo[position]});
														reload();
														AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
														builder.setMessage("Status has been saved in DB");
														builder.setCancelable(false);
														builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																SQLiteDatabase db = dbHelper.getReadableDatabase();

																// Re-runs the pending count after an offline step is
																// saved, so the badge now includes the new step.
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
								// Attach File is refused for any locked row, whether or not the
								// call was accepted.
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
								// Acknowledgement follows the same lock rule as Attach File.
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
										// Started for a result with request code 1.
										startActivityForResult(intent, 1);
									}
								}
							}

							else if (items[item] == items[3])
							{
								// Call Details needs a connection; the other entries check it only
								// when needed.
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

						// Re-reads the current page after an offline step, so the menu labels and
						// locks match the updated rows. If the page has no cached rows, the list
						// is left unchanged.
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
									// Sets the labels from the previous totals; the loop below
									// then reads this page's values into the fields.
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
						// Passes the lists as currently loaded, so after filtering by ATM ID only
						// the matching rows are sent.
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
		// The service receives URL and guid exactly as read from preferences, null included.
		Intent backgroundServiceIntent = new Intent(this, BackgroundService.class);
		backgroundServiceIntent.putExtra("URLService", URL);
		backgroundServiceIntent.putExtra("service_guid", guid);
		this.startService(backgroundServiceIntent);
		this.startService(new Intent(this, ChkUpdatesService.class));
		this.startService(new Intent(this, AttachmentSendingService.class));
		IntentFilter serviceFilter = new IntentFilter();
		// The receiver restarts both services on either of these actions.
		serviceFilter.addAction("android.intent.action.BOOT_COMPLETED");
		serviceFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(broadReceiver, serviceFilter);

	}

}
