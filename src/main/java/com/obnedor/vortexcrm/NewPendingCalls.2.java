package com.obnedor.vortexcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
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
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnedor.vortexcrm.adapter.PendingCallsAdapter;
import com.obnedor.vortexcrm.adapter.PendingDBAapter;
import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.TinyDB;
import com.obnedor.vortexcrm.helper.UrlDetails;
import com.obnedor.vortexcrm.utilities.FinishAllActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Lists pending calls one page at a time. Online, paging is handed to LoadingProcess; offline, the
 * cached pendingcalls rows for the shown page are read. The screen also holds the Start and Cancel
 * buttons for a site visit.
 */
public class NewPendingCalls extends Activity {



	private static String URL;
	ConnectionDetector cd;
	Dialog dialog ;
	DatabaseHelper dbHelper;
	Button btnFilterRecords;
	Button next, previous;
	LinearLayout llFilterRecods, llCloudSync;
	EditText etFilterRecords;
	TextView pageNo, viewTotalPage;
	TextView rec,tvPendingForUpdate;
	ListView mListView;
	/**
	 * The nine-element request array is built from these filter fields in a fixed order: guid,
	 * fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, then the page number
	 * last. Every LoadingProcess call in this class keeps that order.
	 */
	String fromDate, toDate, field, wildCard, fieldText, callType , displayCalls , page_number ;
	String calltype, uname, unproductivity;
	String[] ticketNo, refno, bank, calldate, atmid;
	PendingCallsAdapter adapter;
	
	private static String NAMESPACE;
	String guid ;
	Boolean isInternetPresent;
	String startdate,starttime,csdatetime,traceUsing,sTraceUsing;
	private GoogleApiClient client;
	String csTime, cancel_date,networkStatus,sLatitude,sLongitude,latis,longis;
	String gps_enable;
	TinyDB tinyDB;

	
	LocationManager locationManager;
	long gotDateMills;

	 String   first_stage_date, first_stage;
	 String   resumestart_time;
	 Button startbutton,cancelbutton;

	    /**
	     * These twenty lists run in parallel, one entry per pendingcalls row. They are always
	     * cleared together and appended together, so index i names the same row in each list and
	     * in each array copied from them.
	     */
	    ArrayList<String> listTicketNumber = new ArrayList<String>();
	    ArrayList<String> listrefno = new ArrayList<String>();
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
    	ArrayList<String> listQRCode = new ArrayList<String>();
    	ArrayList<String> listSubCallType= new ArrayList<String>();
    	ArrayList<String> listreachedflag= new ArrayList<String>();
    	ArrayList<String> listStartdate= new ArrayList<String>();
    	ArrayList<String> listReacheddate= new ArrayList<String>();
    	ArrayList<String> listsparecall= new ArrayList<String>();
    	
	    /**
	     * Array copies of the parallel lists. The list click handler indexes ticketNo, cAct,
	     * reachedflag and qrcode by list position, so they must stay the same length and order as
	     * the rows given to the adapter.
	     */
	    String[] startdatenew,reacheddatenew,sparecall;
	    String reachedflagnew,startflag,startflaaagneew,startqr;
	    Boolean flagattachnew;	
	    Boolean flagattach;
	    String separterstart,separaterreach,spstart;
	   
	    String[] lockActivity;
	 	String[] cAct;
	 	String[] latitude;
	 	String[] longitude;
	 	String[] severity;
	 	String[] resTime,callAccepted;
	 	String[] resolTime,CallType,qrcode,subcalltype,reachedflag;
	 	
	 	SharedPreferences preferences;
	 	
	 	SQLiteDatabase readdata ;
	 	boolean isOnCreateCalled;
	 	Boolean filter ;
	 	
	 	SyncDBAdapter syncDBAdapter;
	 	PendingDBAapter pDB;

	 	String total_Pages, totalCalls;
	    UrlDetails urls11;
	    BroadcastReceiver receiver;
	    final BroadcastReceiver broadReceiver;
	 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pending_calls_listview_activity);

		FinishAllActivity.finishActivity.add(NewPendingCalls.this);
		// Runtime permission requests only exist from API 23 (M). Older devices were granted
		// permissions at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			MultiplePermissions();
		}

		System.out.println("OnCreate is Called");

		cd = new ConnectionDetector(getApplicationContext());

		mListView = (ListView) findViewById(R.id.calllistview);


		urls11 = new UrlDetails();
		NAMESPACE = urls11.getNameSpace();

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
		
		// URL is static, so an empty URL_LINK preference keeps whatever value an earlier instance
		// set. It does not reset it to empty.
		if(!checkurl.equalsIgnoreCase(""))
		{
			URL = checkurl;
		}
		
		String guid1 = preferences.getString("GUID", "");

		// An empty GUID preference leaves guid null. That null is then sent as the first element
		// of every request array.
		if(!guid1.equalsIgnoreCase("")){
			guid = guid1.trim();
		}
		
		
		uname = preferences.getString("Username", "");
		gps_enable = preferences.getString("GPS_Enable", "");	
		unproductivity = preferences.getString("Unprductivity", "");	
		separterstart = preferences.getString("separtorstart", "");
		separaterreach = preferences.getString("separtorreach", "");
		spstart = preferences.getString("startdate", "");
		
		System.out.println("testarun1 "+separterstart);
		System.out.println("testarun2 "+separaterreach);
		System.out.println("testarun4 "+spstart);
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	     if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
	     }
	     
	     preferences = PreferenceManager.getDefaultSharedPreferences(this);
	     // The boolean is turned into the text "true" or "false" because later checks compare it
	     // with equalsIgnoreCase.
	     startflag = String.valueOf(preferences.getBoolean("flagattach123", false));
	     
	     System.out.println("list2 "+startflag);
	     
	     reachedflagnew = "";
	     preferences = PreferenceManager.getDefaultSharedPreferences(this);
	     reachedflagnew = preferences.getString("reachedflag","No");	 
	     
	     System.out.println("list3 "+reachedflagnew);
	     
		readdata = dbHelper.getWritableDatabase();
		Cursor cursor = readdata.rawQuery("Select * from tbl_start", null);
		cursor.moveToFirst();
		System.out.println("No data found in DB " + cursor.getCount());
		// Only the START_FLAG of the last row survives this loop. An empty tbl_start leaves
		// startflaaagneew null.
		while (!cursor.isAfterLast()) {
			startflaaagneew= cursor.getString(cursor.getColumnIndex("START_FLAG"));
			System.out.println("userval2 "+startflaaagneew);
			cursor.moveToNext();
		}
		cursor.close();
	     
	     
	     // Boolean.valueOf gives true only for non-null text equal to "true" in any case. A null
	     // or any other value counts as not started.
	     flagattachnew = Boolean.valueOf(startflaaagneew);
	     
	     // Button state rules. If START_FLAG is true: flagattach123 true shows Started with Cancel
	     // on; otherwise reachedflag "Yes" shows Started with both buttons off; otherwise Start is
	     // enabled.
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
		    // If START_FLAG is not true, the separator preferences decide. separtorstart "yes"
		    // shows Start. separtorreach "yes" shows Started with Cancel on. Both "no" shows
		    // Started with both off. Anything else, such as empty preferences on first run, shows
		    // Start.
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
	     

		// filter starts true, so the first tap on the filter button shows the filter panel.
		isOnCreateCalled = true;
		filter = true ;

		if (getIntent().hasExtra("fromSearch")) {
			System.out.println("From Search");

            // The page number from the search screen only sets the label. The request below always
            // asks for page "1".
            page_number  = getIntent().getStringExtra("pageno");
			pageNo.setText(page_number);


			fromDate = getIntent().getStringExtra("fromDate");
			toDate = getIntent().getStringExtra("toDate");
			callType = getIntent().getStringExtra("callType");
			field = getIntent().getStringExtra("field");
			wildCard = getIntent().getStringExtra("wildCard");
			fieldText = getIntent().getStringExtra("fieldText");
			displayCalls = "";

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


// Online, the page is loaded through LoadingProcess using the current page label, which is "1"
// here. The finally block closes the cursor and database even if execute throws.
if(isInternetPresent){
	SQLiteDatabase database = dbHelper.getReadableDatabase();
	Cursor cursor1 = database.rawQuery(
			"SELECT TICKET_NUMBER, STAGE, STAGE_DATE FROM pendingcalls WHERE LOCK_ACTIVITY"+" ="+"'No'", null);
	
	try {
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
	// Offline, only the cached rows stored under the shown PAGE_NUMBER are read.
	Cursor cursor3 = database3.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?",
			new String[]{pageNo.getText().toString().trim()});
	try {
		
		System.out.println("Offline mode");
		// With no cached rows for the page, the lists, arrays and adapter keep their previous
		// state, which is empty during onCreate.
		if (cursor3.getCount() > 0) {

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

						// TOTAL_CALLS and TOTAL_PAGES are repeated on every cached row. The values
						// from the last row read are the ones left on screen and in total_Pages
						// and totalCalls.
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
				
				// Only these ten fields reach the adapter. Ticket number, reference, coordinates
				// and the rest stay in the arrays for the click and map handlers.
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
		
		
	// Runs after both branches, so the offline indicator reflects the state once the first page is
	// shown.
	showOfflineIcon();

		/* Reloads the current page from the DB when an "updateDB" broadcast arrives */
		receiver = new BroadcastReceiver() {

			public void onReceive(Context arg0, Intent intent) {
				String message = intent.getStringExtra("updateDB");
								
				// Only the value "updateDB" reloads the list. Any other value just updates the
				// offline icon.
				if (message.equals("updateDB"))
				{
					System.out.println("Reciever callled");
					
					SQLiteDatabase database1 = dbHelper.getReadableDatabase();
					Cursor cursor1 = database1.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?",
							new String[]{pageNo.getText().toString().trim()});
					try {
						
						System.out.println("Offline mode");
						// Unlike onCreate, an empty page here clears the list and shows 0 records
						// on 1 page.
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
				showOfflineIcon();
				}
		};
		// Toggles the filter panel. filter true means the next tap shows the panel; false means
		// the next tap hides it.
		btnFilterRecords.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 Cursor cursor = null;
					
					SQLiteDatabase database1 = dbHelper.getReadableDatabase();
					
					
					// Empty filter text lists all cached rows across every page, because there is
					// no PAGE_NUMBER condition. Otherwise ATM_ID is matched anywhere in the text:
					// typing "12" matches "A123".
					if (s.toString().trim().equals("")){
						cursor = database1.rawQuery("Select * from pendingcalls", null);
					} else {
						
						String selection = "ATM_ID LIKE ?";
						String wildcard = "%" + s.toString().trim() + "%";
						
						// distinct=true collapses rows that are identical in every column.
						cursor = database1.query(true, "pendingcalls", null,
					    		  selection, new String[]{wildcard}, null, null, null, null);
					}
					
					try {
						
						System.out.println("Offline mode");
						// When nothing matches, the previous list stays on screen unchanged.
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
										
										// With no filter, the stored TOTAL_CALLS is shown. With a
										// filter, the number of matching cached rows is shown
										// instead: 3 matches shows "3".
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
			@Override
			public void onClick(View v) 
			{
				//getting the page no and converting to integer for further calculation
				try {

					// Next page rule: label 3 with 3 total pages gives 4 > 3, so it is refused.
					// Label 2 gives 3, which loads page 3. Non-numeric labels throw
					// NumberFormatException and show the toast.
					int n_pageno = Integer.parseInt(pageNo.getText().toString().trim());
					n_pageno = n_pageno + 1;
					int tot_pageno = Integer.parseInt(viewTotalPage.getText().toString());
					
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showGPSDisabledAlertToUser();
                     }	
					
					isInternetPresent = cd.isConnectingToInternet();
			
					if (isInternetPresent){
						
							// The upper bound is only checked online. Offline never moves the page
							// and shows the network dialog instead.
							if (n_pageno > tot_pageno) {
								Toast.makeText(getApplicationContext(), "Sorry! You cannot move further", Toast.LENGTH_SHORT).show();
								} else {
									
									final String loadPage[] = new String[] {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls,
											Integer.toString(n_pageno) };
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
			@Override
			public void onClick(View v) 
			{
				try {
					
					int n_pageNo = Integer.parseInt(pageNo.getText().toString().trim());
					System.out.println("n_pageNo = "+n_pageNo);
					// Previous page rule: page 1 becomes 0, which fails the n_pageNo >= 1 check
					// and shows the toast. Page 2 loads page 1.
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
					// Refresh always requests page 1 with every filter field blank, whatever page
					// or search is active.
					final String refreshList[] = new String[] {guid, "", "", "", "", "", "" , "" , "1" };
						SQLiteDatabase database = dbHelper.getReadableDatabase();
						Cursor cursor = database.rawQuery("SELECT Count(*) FROM tbl_save_jobs", null);
						
					cursor.moveToFirst();
						
					// Refresh is refused while any row remains in tbl_save_jobs, so jobs saved
					// offline are sent before the list is reloaded.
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
							// Three tasks are started from one click. The "List Updated" toast
							// appears as soon as they are started, not when they finish.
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
			
			@Override
			public void onClick(View v) {
				
				// commit() writes flagattach123 synchronously before anything else. A later
				// onCreate or list click then reads the started state even if the rest of this
				// handler returns early.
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

				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

					// Without either location permission the click ends here. The button and
					// flagattach123 are already switched to started, but no start row or StartSite
					// job is written.
					if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED 
							&& checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
					}else{
					
						// The last GPS fix is preferred, with the network fix as fallback. With
						// neither, latis and longis stay "" and traceUsing stays "".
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
						
						Date date = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy"); 
						startdate = dateFormat.format(date);//get current date
						
						Calendar now = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
						starttime = sdf.format(now.getTime());//get CurrentTime
						
						// Combines the two formats into "dd/MM/yyyy HH:mm", a 24-hour clock with
						// minute precision.
						resumestart_time=startdate+" "+starttime;
					    
						System.out.println("csdate  "+csdatetime);
						
						flagattach = true;
						
						 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NewPendingCalls.this);
						    gotDateMills = preferences.getLong("DATE", 0);
						 //for calculating the current date and time
						 Date currentTime = new Date();
						 // DATE is a millisecond offset added to the device clock, and its default
						 // of 0 leaves the clock as is. An offset of 60000 moves the stamp one
						 // minute later. The pattern gives an English month name and a 12-hour
						 // clock with AM/PM.
						 Date newTime = new Date(currentTime.getTime() + gotDateMills);
						 SimpleDateFormat sdff = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH); 
						
						 String currentDateTime = sdff.format(newTime.getTime()); 
						 csTime = currentDateTime.toString(); 
						  
							SharedPreferences.Editor edit11 = preferences.edit();
							// After a start, separtorstart "no" with separtorreach "yes" means
							// that, when START_FLAG is not true, the next onCreate shows Started
							// with Cancel enabled.
							edit11.putString("separtorstart", "no");
							edit11.putString("separtorreach", "yes");
							edit11.commit();
						
					}
				}
				
				syncDBAdapter.insertStartList(guid,startdate,starttime, csdatetime, latis, longis, String.valueOf(flagattach));
				// The StartSite job is saved locally first. The Refresh button stays blocked until
				// tbl_save_jobs is emptied.
				syncDBAdapter.insertSaveJobs(uname, guid,"StartSite", 0, csTime, latis, longis, "", "", "", "", "", "", "", "", "",
						"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
				showOfflineIcon();
					
				AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
					builder.setMessage("Started to Site Successfully");
					builder.setCancelable(false);
					builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
										Intent intent = new Intent();
									// Sets RESULT_OK on this activity, which is only read if it
									// was started for a result.
									setResult(RESULT_OK, intent);
										
								showOfflineIcon();
							}
						});
					builder.show();
					
				
			}
		});
		
		
		cancelbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					showGPSDisabledAlertToUser();
			     }	
				
				// Same fix order as Start: GPS first, then network. With neither fix, sLatitude
				// and sLongitude keep their values from an earlier click and may be null.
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
				Intent intent =new Intent(NewPendingCalls.this,CancelActivity.class);
				intent.putExtra("Canceldate", cancel_date);
				intent.putExtra("Cancellat", sLatitude);
				intent.putExtra("Cancellonh", sLongitude);
				startActivity(intent);
				
			}
		});	
		
		
		/** CLICK LISTENER FOR ITEM CLICK OF LISTVIEW, IT WILL SHOW UP THE REQUIRED OPTIONS FOR SELECTED ITEM */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			String sTraceUsing;
			String networkStatus;
			public void onItemClick(AdapterView<?> parent, View village,
					int position, long id) {
				
				// The position goes through TinyDB as text and is parsed back to index ticketNo
				// below. Its value must stay a valid index into the current arrays.
				tinyDB.putString("POSITION", String.valueOf(position));
				
				
				try {
					 
					// Fix, time and network status are all gathered before any branch, so each
					// dialog can rely on sLatitude, sLongitude, csTime and networkStatus.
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
					 startflag = String.valueOf(preferences2.getBoolean("flagattach123", false));
					 
					 System.out.println("listval "+startflag);
				    
				    SQLiteDatabase database1 = dbHelper.getReadableDatabase();
					// A ticket whose stage is Call Rejected or Call Closed is stopped first,
					// before any flag is checked.
					Cursor starttime_cursor1 = database1
							.rawQuery("Select * from pendingcalls where TICKET_NUMBER=? AND (STAGE='Call Rejected' OR STAGE='Call Closed')",
									new String[]{ticketNo[Integer.parseInt(tinyDB.getString(("POSITION")))]});
			
			     	
			     	// The branches are checked in order and the first match wins. Closed or
			     	// rejected comes first, then C_ACTIVITY "Call Accepted", then a started visit,
			     	// then not started with REACHED_FLAG "No", then REACHED_FLAG "Yes", then
			     	// everything else.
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
			     				
			     				// Within a started visit, REACHED_FLAG "No" and "Yes" are handled.
			     				// Any other value opens no dialog.
			     				if(reachedflag[position].toString().equalsIgnoreCase("No")){
				     				showDialog(5);
				     			}else if(reachedflag[position].toString().equalsIgnoreCase("Yes")){
				     				if(qrcode[position].toString().trim().equals("True")){
					     				System.out.println("Mukesh 1");
					     				Cursor starttime_cursor = database1
						     					.rawQuery("Select STAGE from pendingcalls where TICKET_NUMBER=? AND 1=1 ",
						     							new String[]{ticketNo[position]});
						    				starttime_cursor.moveToFirst();
						    				String qrstage = "";
						    				// Only the STAGE of the last matching row is kept.
						    				while (starttime_cursor.isAfterLast() == false) {
						    					qrstage = starttime_cursor.getString(starttime_cursor.getColumnIndex("STAGE"));
		
						    				System.out.println("Mukesh 2"+qrstage);
						    					starttime_cursor.moveToNext();	
						    				}
		
				     					// && binds tighter than ||, so this reads as (a row exists
				     					// and its stage is "Start QR") or startqr is "Start QR".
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
				     					// Not started and not reached: separtorreach "yes" picks
				     					// dialog 5, any other value picks dialog 6.
				     					if(separaterreach.equalsIgnoreCase("yes")){
					     					 showDialog(5);
					     				 	}else{
					     					 showDialog(6);
					     					} 
			     	}else if(reachedflag[position].toString().equalsIgnoreCase("Yes")){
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
				    	e.printStackTrace();
						Toast.makeText(getApplicationContext(),"Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
				  }  catch (SecurityException e) {
						e.printStackTrace();
				} 
				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(),"Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
				}
			}
			});

		Button btnSearchATM = (Button) findViewById(R.id.search_ATM);
		 btnSearchATM.setOnClickListener(new View.OnClickListener() {		
			 	@Override
				public void onClick(View v) {
					
					if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showGPSDisabledAlertToUser();
				     }
					
				isInternetPresent = cd.isConnectingToInternet();
			  	if (isInternetPresent) {
			  	  Intent in = new Intent (NewPendingCalls.this, CallFiltrationActivity.class);
			  									// Uses the same "pageno" extra that the fromSearch
			  									// branch of onCreate reads.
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
				  									// Sends the coordinate, bank and ATM lists of
				  									// whatever is currently shown, either the current
				  									// page or the last filter result.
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
			
				
			Intent intentService = new Intent(NewPendingCalls.this, BackgroundService.class);
			// The service gets URL and guid as they stand after the preference reads, including a
			// null guid when GUID was empty.
			intentService.putExtra("URLService", URL);
			intentService.putExtra("service_guid", guid);
			startService(intentService);

				// From API 26 (O), a background app may not call startService, so
				// startForegroundService is used. The started service must then call
				// startForeground within the system time limit.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					startForegroundService(new Intent(NewPendingCalls.this, ChkUpdatesServiceNew.class));
				} else{
					startService(new Intent(NewPendingCalls.this, ChkUpdatesServiceNew.class));
				}
				startService(new Intent(NewPendingCalls.this, AttachmentSendingService.class));
				Log.i("PendingCalls", "AttachmentSendingService called");


			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BOOT_COMPLETED);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(broadReceiver, filter);

			client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}
	
}
