/*
 * Shows the field names and values of one call, fetched by its "ticketNo" from a SOAP service.
 * onCreate reads the service URL, session GUID and GPS setting from default shared preferences,
 * sets up the list click handler and, when a connection is detected, starts CallLoadingProcess
 * with the GUID. That task shows a blocking progress dialog and sends GetCallDetails with guid and
 * SrNo on a background thread. It then parses the JSON reply on the UI thread into parallel name
 * and value arrays that back both the adapter and the click handler. An "Invalid Session" reply
 * clears the stored GUID and returns to LoginActivity.
 */
package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.obnedor.vortexcrm.adapter.CallDetailsAdapter;
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.UrlDetails;
import com.obnedor.vortexcrm.utilities.GPSDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class CallDetails extends Activity {
	private static String NAMESPACE;
	/**
	 * Assigned in onCreate only when the stored link is non-empty; otherwise this static keeps
	 * whatever value it already holds.
	 */
	private static String URL;
	private static String METHOD_NAME1 = "GetCallDetails";
	private static String SOAP_ACTION1 = "Synergy.CRM/GetCallDetails";

	ListView list;
	CallDetailsAdapter adapter;

	public static final String KEY_FIELD_NAME = "mFieldName";
	public static final String KEY_FIELD_VALUE = "mFieldValues";

	UrlDetails urls11;
	ConnectionDetector cd;

	String gps_enable;
	LocationManager locationManager;
	// network connection
	Boolean isInternetPresent = false;

	String[] schemes = { "http", "https" };

	String guid;
	ProgressDialog progressDialog;
	ArrayList<String> listFieldName = new ArrayList<String>();
	ArrayList<String> listFieldValues = new ArrayList<String>();
	/**
	 * fieldname and fieldvalue are parallel arrays in list-row order, so fieldvalue[position] is
	 * the value of the tapped row; both stay null until a CallSummary reply is parsed.
	 */
	String[] fieldname;
	String[] fieldvalue;
	String docketno;
	String[] at;
	/**
	 * Shared loop counter, reused by the first loop in onPostExecute.
	 */
	int i;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calldetails);

		SharedPreferences sharedpreferences = PreferenceManager
				.getDefaultSharedPreferences(CallDetails.this);

		String link1 = sharedpreferences.getString("URL_LINK", "");
		if (!link1.equalsIgnoreCase("")) {
			URL = link1;
			System.out.println("Link" + link1);
		}
		String guid_main = sharedpreferences.getString("GUID", "");
		if (!guid_main.equalsIgnoreCase("")) {
			guid = guid_main;
			System.out.println("GUID >>>>" + guid);

		}
		gps_enable = sharedpreferences.getString("GPS_Enable", "");
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Checked again in onResume, so the prompt reappears whenever the user comes back with GPS
		// still off.
		if (!locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}
		urls11 = new UrlDetails();
		NAMESPACE = urls11.getNameSpace();
		cd = new ConnectionDetector(getApplicationContext());

		list = (ListView) findViewById(R.id.clist);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("Value = " + fieldvalue[position]);
				// The check matches a scheme anywhere in the value, and only the text before the
				// first caret is opened, so a value of the form "<url>^<text>" opens just the url
				// part.
				if (fieldvalue[position].contains("http://")
						|| fieldvalue[position].contains("https://")) {
					String[] separated = fieldvalue[position].split("\\^");
					System.out.println("separated[0] = " + separated[0]);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(separated[0]));
					startActivity(browserIntent);
				}

			}
		});
		// The starting intent must carry extras with "ticketNo"; that value is sent to the service
		// as SrNo.
		docketno = getIntent().getExtras().getString("ticketNo");

		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			// The GUID is handed to the task as its only parameter, read as params[0].
			new CallLoadingProcess().execute(guid);

		} else {
			Toast.makeText(
					getApplicationContext(),
					"Sorry, we couldn't connect to server, please check your internet connection",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the loader's dialog if the activity leaves the foreground mid-request;
		// onPostExecute dismisses it again later.
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}
	}

	private void showGPSDisabledAlertToUser() {
		// Only the exact value "Yes" launches GPSDialog; the empty default or any other value
		// shows nothing.
		if (gps_enable.equals("Yes")) {
			Intent alertIntent = new Intent(CallDetails.this, GPSDialog.class);
			alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(alertIntent);
		}
	}

	class CallLoadingProcess extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(CallDetails.this);

			progressDialog.setMessage("Please wait...");

			// Not cancelable, so the user cannot dismiss it by touch while the request is in
			// flight.
			progressDialog.setCancelable(false);

			progressDialog.setIndeterminate(true);

			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if building or sending the request throws; that null reaches
			// onPostExecute, where parsing it fails.
			String pendinglist = null;
			try {

				String g = params[0];
				System.out.println("Pending " + g);

				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME1);
				request.addProperty("guid", g);
				request.addProperty("SrNo", docketno);

				Connection con = new Connection();
				pendinglist = con.checkprogress(request, SOAP_ACTION1, URL);
				System.out.println("pendinglist = " + pendinglist);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return pendinglist;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed first so the dialog closes on every outcome below, including parse
			// failures.
			progressDialog.dismiss();
			try {
				JSONObject root = new JSONObject(result);
				// A reply with neither CallSummary nor Exception leaves the list unchanged and
				// shows no message.
				if (root.has("CallSummary")) {
					// Cleared so that a second load replaces the rows rather than appending to the
					// previous ones.
					listFieldName.clear();
					listFieldValues.clear();
					JSONArray jary = root.getJSONArray("CallSummary");
					for (i = 0; i < jary.length(); i++) {
						JSONObject subroot = jary.getJSONObject(i);
						// Each entry needs both "Field Name" and "Value"; a missing key throws
						// JSONException, which abandons the whole list.
						String name = subroot.getString("Field Name");
						listFieldName.add(name);
						String value = subroot.getString("Value");
						listFieldValues.add(value);

					}
					fieldname = listFieldName.toArray(new String[listFieldName
							.size()]);
					fieldvalue = listFieldValues.toArray(new String[listFieldValues
							.size()]);
					ArrayList<HashMap<String, String>> inbox = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < fieldname.length; i++) {
						System.out.println(fieldname[i]);
						System.out.println(fieldvalue[i]);
						HashMap<String, String> mail = new HashMap<String, String>();
						// These keys are the constants declared above; the adapter reads each row
						// through them.
						mail.put(KEY_FIELD_NAME, fieldname[i]);
						mail.put(KEY_FIELD_VALUE, fieldvalue[i]);

						inbox.add(mail);
					}

					adapter = new CallDetailsAdapter(CallDetails.this, inbox);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else if (root.has("Exception")) {
					String Exception_Value = root.getString("Exception");
					// Only this exact text forces a logout; any other exception text is just shown
					// in a dialog.
					if (Exception_Value.equals("Invalid Session")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CallDetails.this);
						builder.setMessage(Exception_Value);

						builder.setCancelable(false);
						builder.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {

										final Intent exit = new Intent(
												getApplicationContext(),
												LoginActivity.class);
										// Clears activities above LoginActivity and passes
										// "finishingallact" so the login screen knows to finish
										// the rest.
										exit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										exit.putExtra("finishingallact", "yes");
										startActivity(exit);
										stopService(new Intent(
												CallDetails.this,
												BackgroundService.class));
										finish();
										finish();
										SharedPreferences sharedpreferences = PreferenceManager
												.getDefaultSharedPreferences(CallDetails.this);
										SharedPreferences.Editor editor = sharedpreferences
												.edit();
										// Blanking the GUID means the next onCreate leaves guid
										// unset, so the stored session is not reused.
										editor.putString("GUID", "");
										editor.commit();

									}
								});

						builder.show();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CallDetails.this);
						builder.setMessage(Exception_Value);

						builder.setCancelable(false);
						builder.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										progressDialog.dismiss();
									}
								});
						builder.show();

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(
						getApplicationContext(),
						"Sorry, we couldn't connect to server",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(
						getApplicationContext(),
						"Sorry, we couldn't connect to server",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
