package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnedor.vortexcrm.adapter.PendingCallsAdapter;
import com.obnedor.vortexcrm.adapter.PendingDBAapter;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.UrlDetails;
import java.util.ArrayList;
import java.util.TimerTask;

public class PendingCalls extends Activity {

	UrlDetails urls11;
	LocationManager locationManager;
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	String callType;
	String first_stage;
	String sLatitude;
	String sLongitude;

	String page_number, total_Pages;
	String first_stage_date;
	/**
	 * The Handler is built while the activity is constructed, so it binds to the main thread's
	 * looper. Work posted to it runs on the UI thread.
	 */
	final Handler handler = new Handler();
	TimerTask scanTask;
	LinearLayout llFilterRecods, llCloudSync;
	EditText etFilterRecords;
	Button btnFilterRecords,previous,next;
	TextView tvPendingForUpdate, rec, viewTotalPage, pageNo;
	ListView mListView;
	public static final int SIGNATURE_ACTIVITY = 1;
	String currentDateTimeString;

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
	String guid;
	PendingCallsAdapter adapter;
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

	PendingDBAapter pDB;
	DatabaseHelper dbHelper;

	String displayCalls, fieldText, fromDate, toDate;
	/**
	 * These are static and have no initializer, so they stay null until assigned, and every
	 * instance of this activity shares the same value.
	 */
	private static String NAMESPACE;
	private static String URL;
	private static String METHOD_NAME_PENDING = "GetPendingCall";
	private static String METHOD_NAME_REPAIR = "RepairCompleted";
	private static String METHOD_NAME_STATUS = "UpdateActivity";
	/**
	 * Each SOAP action is "Synergy.CRM/" followed by its method name, so GetPendingCall pairs with
	 * Synergy.CRM/GetPendingCall. Renaming a method name here means changing its action to match.
	 */
	private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingCall";
	private static String SOAP_ACTION_REPAIR = "Synergy.CRM/RepairCompleted";
	private static String SOAP_ACTION_STATUS = "Synergy.CRM/UpdateActivity";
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
	String[] latitude, longitude, ticketNo, atmid, severity, resTime,
			resolTime, lockActivity,callAccepted,cAct;


	String p_traceMethod;


	ConnectionDetector cd;
	String csTime;

	String restimes, resoltimes, lockactivities,cactivity;
	String banks, latitudes, longitudes, severities;
	long gotDateMills;
	String totalCalls;
	String calldates;
	String[] calldate,bank;
	/**
	 * These are Boolean wrappers set to false here, so they start non-null. Assigning null later
	 * would make unboxing them throw.
	 */
	Boolean isInternetPresent = false;
	Boolean filter = false;
	/**
	 * Each broadcast this receiver gets starts both AttachmentSendingService and
	 * ChkUpdatesService. If a service is already running, startService delivers another start
	 * command to it instead of creating a second instance.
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
	BroadcastReceiver receiver;


}
