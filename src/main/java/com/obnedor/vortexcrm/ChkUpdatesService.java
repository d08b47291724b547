/*
 * A started Service that polls a SOAP CheckUpdate endpoint on a fixed 30-second timer and posts a
 * notification when the server reports a new call. onStart schedules the sendUpdatesToUI runnable
 * on the handler. Each run refreshes the GUID and URL from the default shared preferences,
 * launches ChkUpdatesProcess when Wi-Fi or mobile data is connected, and reschedules itself;
 * onDestroy removes the callback. ChkUpdatesProcess notifies when the reply's Result is "1".
 * LoadingProcess fetches the pending-call list, replaces the contents of the pendingcalls table,
 * broadcasts SERVICE_RESULT locally with "updateDB", and notifies.
 */
package com.obnedor.vortexcrm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnedor.vortexcrm.adapter.PendingDBAapter;
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ChkUpdatesService extends Service{

	DatabaseHelper dbHelper;
	SQLiteDatabase sqliteBase,readdata; 
	PendingDBAapter pDB;
	/**
	 * GUID sent with each request. An empty preference keeps the previous value, which is null
	 * until a non-empty GUID has been read.
	 */
	String guid;
	/**
	 * Poll period in milliseconds, set to 30000 (30 seconds) in onCreate.
	 */
	long schedulerInterval;
	
	/**
	 * Static and updated only from a non-empty URL_LINK preference, so an empty preference keeps
	 * the last known URL.
	 */
	private static String URL;
	private static String METHOD_NAME_CHK_UPDATE = "CheckUpdate";
	private static String SOAP_ACTION_CHK_UPDATE = "Synergy.CRM/CheckUpdate";
	
	private static String METHOD_NAME_PENDING_CALLS = "GetPendingCall";
	private static String SOAP_ACTION_PENDING_CALLS = "Synergy.CRM/GetPendingCall";
	
	/**
	 * Used as a timer queue for Runnables. It is created with the service, so posted work runs on
	 * the main thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			
		}
	};
	
	public static final String BROADCAST_ACTION = "com.obnedor.cmscrm";
	public static final String SERVICE_RESULT = "com.obnedor.cmscrm.ChkUpdatesService.REQUEST_PROCESSED";
	public static final String SERVICE_MESSAGE = "updateDB";
	private static final String TAG = "ChkUpdatesService";
	
	SharedPreferences preferences;
	LocalBroadcastManager broadcaster;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Service Created
		Log.e("ChkUpdatesService", "Service Started OnCreate");
		broadcaster = LocalBroadcastManager.getInstance(this);
		// Same database name and version 64 as LoadingProcess and CustomSpareDialog use.
		dbHelper = new DatabaseHelper(this, "vortex_crm_db", null, 64);
		pDB = new PendingDBAapter(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		schedulerInterval = 30000;
	}
	
	// Broadcasts a local SERVICE_RESULT intent, carrying the message when given
	public void sendResult(String message) {
	   Intent intent = new Intent(SERVICE_RESULT);
	   if(message != null)
	      intent.putExtra(SERVICE_MESSAGE, message);
	   broadcaster.sendBroadcast(intent);
	}
	
	/* START SCHEDULER */
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Removing the callback before posting keeps repeated onStart calls from stacking several
		// 30-second loops. The first check runs one interval after start, not immediately.
		handler.removeCallbacks(sendUpdatesToUI);
		handler.postDelayed(sendUpdatesToUI, schedulerInterval);
	}
	
	private Runnable sendUpdatesToUI = new Runnable() {
	   public void run() {
		   System.gc();
			
			if(isNetworkAvailable()) {
				preferences = PreferenceManager
						.getDefaultSharedPreferences(ChkUpdatesService.this);

				String guid1 = preferences.getString("GUID", "");
				// An empty GUID preference does not overwrite a GUID read on an earlier run.
				if (!guid1.equalsIgnoreCase("")) {
					guid = guid1;
				}
				
				String getUrl = preferences.getString("URL_LINK", "");
				if (!getUrl.equalsIgnoreCase("")) {
					URL = getUrl;
				}
				
				// SEE CHECKING MY CALL OR NOT
				new ChkUpdatesProcess().execute(new String[]{guid});
			} else {
				Log.e("SyncService", "Network not available = "+isNetworkAvailable());
			}

		   // Rescheduling happens whether or not a network was found, so polling continues until
		   // onDestroy. A new task can start while an earlier one is still waiting for its reply.
		   handler.postDelayed(this, schedulerInterval);
	   }
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(sendUpdatesToUI);
	}
	
	/**
	 * Only Wi-Fi and mobile networks that report both connected and available count. Other network
	 * types, or a null array from getAllNetworkInfo, give false.
	 */
	public boolean isNetworkAvailable() { 
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] allNetworkInfo = cm.getAllNetworkInfo();
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;
		
		if(allNetworkInfo != null){
		for (NetworkInfo netInfo : allNetworkInfo) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
				if (netInfo.isConnected() && netInfo.isAvailable())
					haveConnectedWifi = true;
			if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				if (netInfo.isConnected() && netInfo.isAvailable())
					haveConnectedMobile = true;
		}}
		
		return haveConnectedWifi || haveConnectedMobile;
	}
	
	class ChkUpdatesProcess extends AsyncTask<String, String, String> {

		
		@Override
		protected String doInBackground( final String... args) {

			String result = null;

			try{
				// CHECK UPDATES ACCORDING TO GUID 
				SoapObject request = new SoapObject(Utils.NAMESPACE,METHOD_NAME_CHK_UPDATE);
				request.addProperty("GUID", guid);
				Connection con = new Connection();
				// On an exception, result stays null and onPostExecute skips it without any
				// message.
				result = con.checkprogress(request, SOAP_ACTION_CHK_UPDATE,URL);
			}
			catch(Exception e){
				e.printStackTrace();
			} finally {
				System.gc();
			}

			return result;
		}

		protected void onPostExecute(String result) {
			Log.i(TAG, "Result "+result);
			if(result != null){
				try{
					JSONObject obj = new JSONObject(result);
					if(obj.has("Result")){
						result = obj.getString("Result");
						Log.e("ChkUpdate", "Any call..! "+result);
						// Only the exact string "1" triggers the notification; any other Result
						// value is just logged.
						if(result.equals("1")){
							// NEW CALL 
							// SHOW NOTIFICATION
							showNotification();
						} else {
							// NO NEW CALL ASSIGN
							Log.e("ChkUpdate", "No new call ");
						}
					} else if(obj.has("Exception")){
						String exception = obj.getString("Exception");
						Log.e("ChkUpdate", "Exception "+exception);
					}
				} catch(JSONException e){
					e.printStackTrace();
				} catch(Exception ex){
					ex.printStackTrace();
				}
			}
		}
	}
	
	class LoadingProcess extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground( final String... args) {

			String result = null;

			try {
				// CALLING GetPendingCall 
				
				SoapObject request = new SoapObject(Utils.NAMESPACE,METHOD_NAME_PENDING_CALLS);
				// The filters are sent empty and PageNo is fixed at "1".
				request.addProperty("guid", guid); //1
				request.addProperty("CallDtFrom", "");//2
				request.addProperty("CallDtTo", "");//3
				request.addProperty("callType", "");//4
				request.addProperty("Field", "");//5
				request.addProperty("WildCard", "");//6
				request.addProperty("FieldText", "");//7
				request.addProperty("DisplayCalls", "");//8
				request.addProperty("PageNo", "1");//9
	
				Connection con = new Connection();
				result = con.checkprogress(request,SOAP_ACTION_PENDING_CALLS,URL);
	
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return result;
		}

		 protected void onPostExecute(String result) {
			 try {
	
				 JSONObject obj = new JSONObject(result);
	
				 if (obj.has("MyPendingList")) {
	
					 Log.i(TAG, "Pending Jobs Refreshed");
					 
					 JSONArray jsonArray = obj.getJSONArray("MyPendingList");
					 String result_jsonObj = obj.getString("Result");
					 String noOfPages = obj.getString("NoOfPages");
	
					 System.out.println("Got Pages "+noOfPages);
	
					 dbHelper = new DatabaseHelper(ChkUpdatesService.this,
							 "vortex_crm_db", null, 64);
	
					 sqliteBase = dbHelper.getWritableDatabase();
	
					 // All existing pendingcalls rows are deleted before the inserts. If reading
					 // an item throws partway through, the table keeps only the rows inserted
					 // before the failure.
					 sqliteBase.execSQL("DELETE FROM pendingcalls");
	
					 pDB.open();
	
					 for (int i = 0; i < jsonArray.length(); i++) {
	
						 JSONObject innerObj = jsonArray.getJSONObject(i);
	
						 // Stored as "1", matching the PageNo sent in the request.
						 String calledPagination = "1";
	
						 String ticketno = innerObj.getString("TicketNo");
						 String refno = innerObj.getString("RefNo");
						 String atmid = innerObj.getString("ATMID");
						 String bank = innerObj.getString("Bank");
						 String callDate = innerObj.getString("CallDate");
						 String latitude = innerObj.getString("Latitude");
						 String longitude = innerObj.getString("Longitude");
						 String priority = innerObj.getString("Severity");
						 String responseTime = innerObj.getString("ResponseTime");
						 String resolutionTime = innerObj.getString("ResolutionTime");
						 String currentActivity = innerObj.getString("CurrentActivity");
						 String lockTicketNo = innerObj.getString("LockActivity");
						 String callAccepted = innerObj.getString("CallAccepted");
						 // action and qrscan are stored as empty strings for every row.
						 String action = "";
						 String qrscan = "";
						 // COME FROM PAGINATION
						 // 1. display_ticket number
						 String result_get = result_jsonObj;
						 // 2. pages
						 String noofpages = noOfPages;
						 String calltype = innerObj.getString("CallType");
	
						 String qrcode = innerObj.getString("QRcode");
						 String subcallType = innerObj.getString("SubCallType");
						 String reachedflag = innerObj.getString("Reachedflag");
						 String startDate = innerObj.getString("StartDate");
						 String reachedDate = innerObj.getString("ReachedDate");
						 String sparecall = innerObj.getString("Sparecall");
						 
						 pDB.insertEntry(calledPagination, guid, ticketno,
								 refno, atmid, bank, callDate, latitude,
								 longitude, priority, responseTime,
								 resolutionTime, currentActivity, lockTicketNo,
								 callAccepted, action, qrscan, result_get,
								 noofpages, calltype, qrcode, subcallType,
								 reachedflag, startDate, reachedDate, sparecall);
	
					 }

					 sqliteBase.close();
					 pDB.close();
					 
					 // Lets receivers registered with LocalBroadcastManager reload once the table
					 // has been replaced.
					 sendResult("updateDB");
					 
					 showNotification();
					 
					 Log.e("ChkUpdate", "Update DB Jobs ");
	
				} else if (obj.has("Exception")) {
					String exception = obj.getString("Exception");

					Log.e(TAG, "Pending Site Call Exception " + exception);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void showNotification() {
		try {
			NotificationManager mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			long when = System.currentTimeMillis();

			Context context = getApplicationContext();

			// Tapping the notification opens HomeTab with pageno "1". TaskStackBuilder adds
			// HomeTab's declared parent activities, so Back moves up through them.
			Intent notificationIntent = new Intent(ChkUpdatesService.this, HomeTab.class);
			notificationIntent.putExtra("pageno", "1");
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			stackBuilder.addParentStack(HomeTab.class);
			stackBuilder.addNextIntent(notificationIntent);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			// The vibrate pattern alternates off and on starting with off: wait 0 ms, vibrate 100,
			// pause 200, vibrate 300. AutoCancel removes the notification when it is tapped.
			Notification not = new NotificationCompat.Builder(this)
			    .setContentIntent(resultPendingIntent)
			    .setSmallIcon(R.drawable.app_icon_72)
			    .setTicker("Alert..!")
			    .setWhen(when)
			    .setVibrate(new long[]{0,100,200,300})
			    .setAutoCancel(true)
			    .setContentTitle("New call is dispatched")
			    .setContentText("Please check and accept the new call")
			    .build();

			// The fixed id 1 makes each new alert replace the previous one instead of stacking.
			mNotificationManager.notify(1,not);

		} 
		catch (Exception ex) {

		}
	}

}
