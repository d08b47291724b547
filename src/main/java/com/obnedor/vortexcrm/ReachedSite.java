/*
 * Records that an engineer has reached the site for one ticket. onCreate reads intent extras and
 * default preferences, takes the start date, time and flag from the last tbl_start row, and
 * normalises the call date. When the GPS provider is on, it also fills the start and reached
 * fields and reads a cached location fix. Submit checks the fields and the comment, queues a
 * "ReachedSite" job through SyncDBAdapter, and updates the ticket's pendingcalls row by activity
 * type. It then writes preference flags and finishes with RESULT_OK. The inner AsyncTask posts the
 * same kind of data to a SOAP service and shows the Result or Exception it returns.
 */
package com.obnedor.vortexcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.UrlDetails;
import com.obnedor.vortexcrm.utilities.GPSDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ReachedSite extends Activity {
	SQLiteDatabase readdata;
	EditText txtTicketNo, txtStartDate, txtStartTime, txtReachedDate,
			txtReachedTime, txtComments;
	Button btnSubmit;
	LinearLayout llyStartDate, llyreachedDate;
	UrlDetails urls11;
	SyncDBAdapter syncDBAdapter;
	// SharedPreferences
	SharedPreferences preferences;
	// Database
	DatabaseHelper dbHelper;
	/**
	 * guid keeps its default null when the GUID preference is empty, because onCreate assigns it
	 * only for a non-empty value.
	 */
	String guid, csdate, uname, gps_enable;
	String reacheddate, reachedtime, reacheddateandtime, strqrcode,
			startdateandtime, startapidateandtime, strActivitytype,
			strrejecttype, strstartdateapi;
	/**
	 * startdate, starttime and startflag start as empty strings and hold the values from the last
	 * tbl_start row once onCreate has run.
	 */
	String start_date, start_time, startdate = "", starttime = "",
			startflag = "";
	String starttimrapi, startdateapi;
	String reachedflag, csTime;
	String latis, longis, traceUsing, strDocketNo, mCallDate;
	LocationManager locationManager;
	Boolean flagattach = false;
	Date call_date = null;

	/**
	 * NAMESPACE and URL are static, so values set by any instance's onCreate are shared and are
	 * what ReachedLoadingProcess sends to; URL is only replaced when URL_LINK is non-empty.
	 */
	private static String NAMESPACE;
	private static String URL;
	private static String SOAP_ACTION_REACHEDSITE = "Synergy.CRM/ReachedSite";
	private static String METHOD_NAME_REACHEDSITE = "ReachedSite";
	/**
	 * dtStartDate is assigned only inside the GPS-enabled branch of onCreate; dtCallDate is
	 * assigned from the CallDate extra; the submit handler compares the two.
	 */
	Date dtCallDate = null;
	Date dtStartDate = null;
	String outputText = "";

	ArrayList<String> Starttdate = new ArrayList<String>();
	ArrayList<String> Starttime = new ArrayList<String>();
	ArrayList<String> Startflag = new ArrayList<String>();
	String updateflag = "", reachedflagnew = "";
	String startqr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reached_site);
		txtTicketNo = (EditText) findViewById(R.id.txtTicketNo);
		txtStartDate = (EditText) findViewById(R.id.txtstartdate);
		txtStartTime = (EditText) findViewById(R.id.txtstarttime);
		txtReachedDate = (EditText) findViewById(R.id.txtreacheddate);
		txtReachedTime = (EditText) findViewById(R.id.txtreachtime);
		txtComments = (EditText) findViewById(R.id.comment);
		llyStartDate = (LinearLayout) findViewById(R.id.layStartdate);
		llyreachedDate = (LinearLayout) findViewById(R.id.layReacheddate);
		btnSubmit = (Button) findViewById(R.id.btnsave);

		syncDBAdapter = new SyncDBAdapter(ReachedSite.this);
		// The adapter is opened here once, before the submit handler calls insertSaveJobs on it.
		syncDBAdapter.open();

		urls11 = new UrlDetails();
		NAMESPACE = urls11.getNameSpace();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The database name and version must match the ones used elsewhere to open vortex_crm_db,
		// or the helper would treat it as a different database or an upgrade.
		dbHelper = new DatabaseHelper(getApplicationContext(),
				"vortex_crm_db", null, 64);

		String guids = preferences.getString("GUID", "");
		if (!guids.equalsIgnoreCase("")) {
			guid = guids.trim();

		}

		String urls = preferences.getString("URL_LINK", "");
		if (!urls.equalsIgnoreCase("")) {
			URL = urls;

		}

		gps_enable = preferences.getString("GPS_Enable", "");
		uname = preferences.getString("Username", "");

		// Each extra is null when the caller did not put it in the intent.
		strDocketNo = getIntent().getStringExtra("ticketNo");
		start_date = getIntent().getStringExtra("startdate");
		start_time = getIntent().getStringExtra("starttime");
		csTime = getIntent().getStringExtra("Activitydate");
		reachedflag = getIntent().getStringExtra("reachedflag");
		strstartdateapi = getIntent().getStringExtra("startdateapi");
		mCallDate = getIntent().getStringExtra("CallDate");
		System.out.println("startime " + start_time);
		System.out.println("startdateapi " + strstartdateapi);
		strqrcode = getIntent().getStringExtra("QRcode");
		strActivitytype = getIntent().getStringExtra("ActivityType");
		strrejecttype = getIntent().getStringExtra("ActivityTypee");
		System.out.println("tenkkm " + mCallDate);
		System.out.println("tenkkmqw " + strActivitytype);
		System.out.println("tenkkmqwf " + strrejecttype);

		txtTicketNo.setText(strDocketNo);

		readdata = dbHelper.getWritableDatabase();
		// Each pass overwrites startdate, starttime and startflag, so after the loop they hold the
		// last row's values; with no rows they keep their empty defaults.
		Cursor cursor = readdata.rawQuery("Select * from tbl_start", null);
		cursor.moveToFirst();
		System.out.println("No data found in DB " + cursor.getCount());
		if (cursor.getCount() != 0) {

			while (!cursor.isAfterLast()) {

				String userval1 = cursor.getString(cursor
						.getColumnIndex("STARTDATE"));
				String userval2 = cursor.getString(cursor
						.getColumnIndex("STARTTIME"));
				String userval3 = cursor.getString(cursor
						.getColumnIndex("START_FLAG"));
				startdate = userval1;
				starttime = userval2;
				startflag = userval3;

				System.out.println("userval1 " + userval1);
				System.out.println("userval2 " + userval2);
				System.out.println("userval2 " + userval3);

				cursor.moveToNext();
			}
		}
		cursor.close();

		// The call date is parsed from the "dd MMM yyyy HH:mm" form, formatted into "dd/MM/yyyy
		// HH:mm" and parsed again, so it carries the same minute precision and pattern as the
		// start date it is later compared with.
		DateFormat crmDate = new SimpleDateFormat("dd/MM/yyyy HH:mm",
				Locale.US);
		DateFormat parsedate = new SimpleDateFormat("dd MMM yyyy HH:mm",
				Locale.US);

		try {
			call_date = parsedate.parse(mCallDate);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		outputText = crmDate.format(call_date);
		try {
			dtCallDate = crmDate.parse(outputText);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		System.out.println("aaaaaaaa " + dtCallDate);

		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The GPS prompt screen opens only when this check fails and the GPS_Enable preference is
		// "Yes"; the rest of onCreate continues either way.
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}

		// Coordinates and the trace source default to empty strings, and they stay empty when GPS
		// is off, permission is denied or no cached fix exists.
		latis = "";
		longis = "";
		traceUsing = "";

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Location permissions are required to read a fix. Without them the coordinates stay
			// blank, and the dates and the submit button below are still set up.
			boolean denied = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
					&& (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
			// getLastKnownLocation returns only a cached fix and starts no new location request;
			// when the GPS provider has none, the network provider's cached fix is tried next.
			Location location = denied ? null : locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (location != null) {
				traceUsing = "GPS";
				latis = Double.toString(location.getLatitude());
				longis = Double.toString(location.getLongitude());
			} else if (!denied) {
				location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location != null) {
					traceUsing = "NetWork";
					latis = Double.toString(location.getLatitude());
					longis = Double.toString(location.getLongitude());
					
				} 
			}

			// Split the API start value into its date and time parts
			try {
				// StringTokenizer splits on whitespace, so a "dd/MM/yyyy HH:mm" value gives the
				// date in the first token and the time in the second; any extra tokens are
				// ignored, and a missing token or null input is caught, leaving the unset parts
				// null.
				StringTokenizer tokens = new StringTokenizer(strstartdateapi);
				startdateapi = tokens.nextToken();
				starttimrapi = tokens.nextToken();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Date calendar1 = new Date();
			// Reached date and time come from the device clock when the screen opens, not when
			// Submit is pressed.
			reacheddate = new SimpleDateFormat("dd/MM/yyyy").format(calendar1);
			txtReachedDate.setText(reacheddate);
			
			// Boolean.valueOf is true only for "true" in any letter case; an empty or null flag
			// gives false, so the API start value from the intent is shown instead of the
			// tbl_start one.
			flagattach = Boolean.valueOf(startflag);
			System.out.println("nfjmjrhj2 " + startflag);
			System.out.println("nfjmjrhj2 " + flagattach);
			
			if (flagattach == true) {
				txtStartDate.setText(startdate);
				txtStartTime.setText(starttime);
			} else {
				txtStartDate.setText(startdateapi);
				txtStartTime.setText(starttimrapi);
			}

			Calendar calendar = Calendar.getInstance();
			reachedtime = new SimpleDateFormat("HH:mm").format(calendar
					.getTime());
			txtReachedTime.setText(reachedtime);
			reacheddateandtime = reacheddate + " " + reachedtime;

			// Both combined strings are built, but only the one chosen by flagattach is parsed,
			// using the same pattern as the call date so that before() compares like values.
			startdateandtime = startdate + " " + starttime;
			startapidateandtime = startdateapi + " " + starttimrapi;
			SimpleDateFormat crmDate1 = new SimpleDateFormat("dd/MM/yyyy HH:mm",
					Locale.US);

			if (flagattach == true) {

				try {
					dtStartDate = crmDate1.parse(startdateandtime);
				} catch (ParseException e) {

					e.printStackTrace();
				}
				System.out.println("nfjmjrhj2233 " + dtStartDate);
			} else {

				SimpleDateFormat crmDate22 = new SimpleDateFormat(
						"dd/MM/yyyy HH:mm", Locale.US);

				try {
					dtStartDate = crmDate22.parse(startapidateandtime);
				} catch (ParseException e) {

					e.printStackTrace();
				}
				System.out.println("nfjmjrhj2233 " + dtStartDate);
			}

		}

	

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order, and the first one that fails shows its alert and stops
				// the submit.
				String strcomment = txtComments.getText().toString().trim();
				if (txtTicketNo.getText().toString().equals("")) {
					AlertMessage("Ticket No Can't be Empty!");
				} else if (txtStartDate.getText().toString().equals("")
						|| txtStartTime.getText().toString().equals("")) {
					AlertMessage("Start Date Time Can't be Empty!");
				} else if (txtReachedDate.getText().toString().equals("")
						|| txtReachedTime.getText().toString().equals("")) {
					AlertMessage("Reached Date Time Can't be Empty!");
				} else if (dtStartDate.before(dtCallDate)) {
					AlertMessage("Start Date Time can't lesser than Call Date");
				} else if (txtComments.getText().toString().trim().equals("")) {
					AlertMessage("Comments Can't be Empty!");
					txtComments.hasFocus();
				} else if (strcomment
						.matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*")
						&& !strcomment.contains("delete")
						&& !strcomment.contains("select")
						&& !strcomment.contains("truncate")
						&& !strcomment.contains("having")
						&& !strcomment.contains("http")
						&& !strcomment.contains("www")) {

					// The job is queued locally with type "ReachedSite", status 0, the activity
					// date csTime in all three date slots, and the comment in both comment slots;
					// the trailing parameters are passed as empty strings.
					syncDBAdapter.insertSaveJobs(uname, guid, "ReachedSite", 0,
							strDocketNo, strcomment, csTime, "Engineer Reached",
							latis, longis, traceUsing, "Engineer Reached",
							csTime, csTime,
							latis, longis, strcomment, "", "", "", "", "", "",
							"", "", "", "", "", "", "", "", "", "", "", "", "",
							"", "", "");
					readdata = dbHelper.getReadableDatabase();

					// A call accepted with QR code "True" moves to stage "Start QR", any other
					// accepted call to "Repair Started", and both lock the activity; a rejected
					// call is marked not accepted and unlocked; any other activity type leaves
					// pendingcalls unchanged. The ticket number is bound as a query parameter.
					if (strActivitytype.equals("Call Accepted")
							&& strqrcode.equals("True")) {
						readdata.execSQL("Update pendingcalls Set "
								+ "C_ACTIVITY='" + "Repair Started" + "',"
								+ "LOCK_ACTIVITY='" + "Yes" + "',"
								+ "STAGE='Start QR" + "'"

								+ " Where TICKET_NUMBER=?",
								new Object[] { strDocketNo });

					} else if (strActivitytype.equals("Call Accepted")
							&& !strqrcode.equals("True")) {

						readdata.execSQL("Update pendingcalls Set "
								+ "C_ACTIVITY='" + "Repair Started" + "',"

								+ "LOCK_ACTIVITY='" + "Yes" + "',"
								+ "STAGE='Repair Started" + "'"
								+ " Where TICKET_NUMBER=?",
								new Object[] { strDocketNo });

					} else if (strActivitytype.equals("Call Rejected")) {

						readdata.execSQL("Update pendingcalls Set "
								+ "CALL_ACCEPTED='" + "No" + "',"

								+ "LOCK_ACTIVITY='" + "No" + "',"

								+ "STAGE='Call Rejected" + "'"

								+ " Where TICKET_NUMBER=?",
								new Object[] { strDocketNo });

					}
					readdata.close();

					// The dialog cannot be cancelled, so OK is the only way on, and OK is where
					// the result and flags are set before the screen closes.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ReachedSite.this);
					builder.setMessage("Reached Site Successfully");
					builder.setCancelable(false);
					builder.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {

									// commit writes the flags synchronously, so they are stored
									// before finish returns control to the calling screen.
									Intent returnIntent = new Intent();
									setResult(RESULT_OK, returnIntent);
									updateflag = "Yes";
									reachedflagnew = "Yes";
									startqr = "Start QR";
									final SharedPreferences PREFERENCES = PreferenceManager
											.getDefaultSharedPreferences(ReachedSite.this);
									SharedPreferences.Editor edit = PREFERENCES
											.edit();
									edit.putString("separtorreach", "no");
									edit.putString("UpdateScanner", updateflag);
									edit.putString("reachedflag", reachedflagnew);
									edit.putString("StartQr", startqr);
									System.out
											.println("tickets value UpdateScanner");
									edit.commit();

									finish();

								}
							});
					builder.show();

				} else {
					AlertMessage("Comments has Special Character");

				}

			}
		});

		 

	}

	

	/**
	 * Back behaves as the default; no result is set, so the caller gets RESULT_CANCELED.
	 */
	public void onBackPressed() {

		super.onBackPressed();
	}

	/**
	 * Shows a non-cancellable message whose Ok button only dismisses it, which leaves the form as
	 * it was for correction.
	 */
	public void AlertMessage(String strmessage) {
		// Alert Dialog
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				ReachedSite.this);

		alertDialog.setMessage(strmessage);

		alertDialog.setCancelable(false);

		alertDialog.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
		alertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK starts GPSDialog in a new task; nothing is shown when GPS_Enable is
	 * anything other than "Yes".
	 */
	private void showGPSDisabledAlertToUser() {

		if (gps_enable.equals("Yes")) {

			Intent intgps = new Intent(ReachedSite.this, GPSDialog.class);
			intgps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intgps);
		}

	}

	/**
	 * Sends a reached-site update to the SOAP endpoint in NAMESPACE and URL, with a blocking
	 * progress dialog shown from onPreExecute until onPostExecute handles the reply.
	 */
	class ReachedLoadingProcess extends AsyncTask<String, String, String> {

		ProgressDialog progressDialogs;
		String pa;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogs = new ProgressDialog(ReachedSite.this);
			progressDialogs.setMessage("Please wait...");
			progressDialogs.setCancelable(false);
			progressDialogs.setIndeterminate(true);
			progressDialogs.show();

		}

		@Override
		protected String doInBackground(String... arg0) {
			// patternWS stays null when building or sending the request throws, and that null is
			// what onPostExecute receives.
			String patternWS = null;
			try {

				SoapObject request = new SoapObject(NAMESPACE,
						METHOD_NAME_REACHEDSITE);

				// The parameters must hold at least 14 strings, and their positions 0 to 13 map in
				// order onto the request properties below.
				request.addProperty("guid", arg0[0]);
				request.addProperty("SrNo", arg0[1]);
				request.addProperty("Comments", arg0[2]);
				request.addProperty("ActivityDate", arg0[3]);
				request.addProperty("SubStatus", arg0[4]);
				request.addProperty("latitude", arg0[5]);
				request.addProperty("longitude", arg0[6]);
				request.addProperty("TracedUsing", arg0[7]);
				request.addProperty("Flag", arg0[8]);
				request.addProperty("ETADate", arg0[9]);
				request.addProperty("ReachedDate", arg0[10]);
				request.addProperty("Reached_lat", arg0[11]);
				request.addProperty("Reached_long", arg0[12]);
				request.addProperty("Reached_Comments", arg0[13]);

				
				System.out.println("testwre " + request.addProperty("guid",
						arg0[0]));
				Connection connection = new Connection();

				// The reply string from Connection is returned to onPostExecute, which expects a
				// JSON object.
				patternWS = connection.checkprogress(request,
						SOAP_ACTION_REACHEDSITE, URL);

				System.out.println("pending list RESULT = " + patternWS);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return patternWS;
		}

		@Override
		protected void onPostExecute(String result) {
			try {

				// A "Result" key shows the message and, on OK, sets the result and flags and
				// finishes; an "Exception" key shows the message and keeps the screen open; with
				// neither key, only the progress dialog is dismissed.
				JSONObject json = new JSONObject(result);

				if (json.has("Result")) {

					String Result = json.getString("Result");
					System.out.println("Result  " + Result);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ReachedSite.this);
					builder.setMessage(Result);
					builder.setCancelable(false);
					builder.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {

									Intent returnIntent = new Intent();
									setResult(RESULT_OK, returnIntent);
									updateflag = "Yes";
									reachedflagnew = "Yes";

									final SharedPreferences PREFERENCES = PreferenceManager
											.getDefaultSharedPreferences(ReachedSite.this);
									SharedPreferences.Editor edit = PREFERENCES
											.edit();
									edit.putString("UpdateScanner", updateflag);
									edit.putString("reachedflag", reachedflagnew);
									System.out
											.println("tickets value UpdateScanner");
									edit.commit();

									finish();
								}
							});
					builder.show();

				}

				else if (json.has("Exception")) {

					String Exception = json.getString("Exception");
					System.out.println(" Exception " + Exception);

					AlertDialog.Builder builder = new AlertDialog.Builder(
							ReachedSite.this);
					builder.setMessage(Exception);
					builder.setCancelable(false);
					builder.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
					builder.show();

				}

				// Every branch, the catch blocks included, dismisses the progress dialog so the
				// screen is not left blocked.
				progressDialogs.dismiss();
			} catch (JSONException e) {

				e.printStackTrace();
				progressDialogs.dismiss();

			} catch (NullPointerException e) {
				e.printStackTrace();
				progressDialogs.dismiss();
				Toast.makeText(ReachedSite.this.getApplicationContext(),
						"Sorry, we couldn't connect to server",
						Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
				e.printStackTrace();
				progressDialogs.dismiss();
				Toast.makeText(ReachedSite.this.getApplicationContext(),
						"Sorry, we couldn't connect to server",
						Toast.LENGTH_SHORT).show();

			}
		}
	}

}
