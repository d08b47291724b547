/*
 * Asks the user to confirm exit each time this screen resumes. On Yes with a connection,
 * LogoutProcess sends a SOAP Logout call carrying the stored GUID. A reply holding a GUID key
 * clears the saved session, stops BackgroundService, finishes the tracked activities and kills the
 * process. With no connection it offers a forced close that does the same locally. Choosing No
 * switches the parent HomeTab back to tab 0.
 */
package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.UrlDetails;
import com.obnedor.vortexcrm.utilities.FinishAllActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class LogoutActivity extends Activity{

	
	/**
	 * Static, so the values onResume sets are shared with LogoutProcess and with any later
	 * instance of this activity.
	 */
	private static String NAMESPACE;
	private static String URL;
	
	private static  String METHOD_NAME_LOGOUT= "Logout";
	private static  String SOAP_ACTION_LOGOUT  = "Synergy.CRM/Logout";
	 
	String guid;
	ConnectionDetector cd;
	UrlDetails urls11;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout);
		
		
		
	}
	
	/**
	 * Written only by the Yes handler, just before it chooses between the server call and the
	 * forced-close dialog.
	 */
	Boolean isInternetPresent = false;

	@Override
	protected void onResume() {
		super.onResume();


		urls11 = new UrlDetails();
		NAMESPACE = urls11.getNameSpace();



		cd = new ConnectionDetector(getApplicationContext());

		// Reading from SharedPreferences

		SharedPreferences settingLink = PreferenceManager
				.getDefaultSharedPreferences(LogoutActivity.this);

		// An empty stored link leaves URL as it was (null if never set), and doInBackground passes
		// that value on to Connection.
		String prevStored = settingLink.getString("URL_LINK", "");
		if (!prevStored.equalsIgnoreCase("")) {

			URL = prevStored;
			System.out.println("Link" + URL);
		}

		// /// reading guid /////////
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(LogoutActivity.this);

		// When no GUID is stored, guid keeps its earlier value or stays null, and that value is
		// what the logout request sends.
		String getvalue = sp.getString("GUID", "");
		if (!getvalue.equalsIgnoreCase("")) {

			guid = getvalue;
			System.out.println("GUID >>>>" + guid);
		}

		// Built again on every onResume, so each return to this screen asks again; it is not
		// cancelable, so the user must press Yes or No.
		AlertDialog.Builder dialog = new AlertDialog.Builder(LogoutActivity.this);
		dialog.setMessage("Do you want to exit?").setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				System.out.println("Closed");
				
				
				// Connectivity is checked when Yes is pressed, not when the dialog is shown.
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					new LogoutProcess().execute(guid);
						
				} else {

					AlertDialog.Builder alert = new AlertDialog.Builder(
							LogoutActivity.this);
					alert.setTitle("No Internet Connection");
					alert.setIcon(R.drawable.ic_failure_alert);
					alert.setMessage(
							"Do you want to forcefully close this application?")
							.setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// The forced close clears only GUID, while a successful server
									// logout also clears Username and GPS_Enable.
									SharedPreferences.Editor editor = PreferenceManager
											.getDefaultSharedPreferences(
													LogoutActivity.this).edit();
									editor.putString("GUID", "");
									editor.commit();
									stopService(new Intent(LogoutActivity.this,
											BackgroundService.class));

									// The registered activities are finished only when the
									// launching intent carries "finishingallact" equal to "yes",
									// ignoring case.
									if (getIntent().getStringExtra(
											"finishingallact") != null) {

										if (getIntent()
												.getStringExtra(
														"finishingallact")
														.toLowerCase()
														.equals("yes")) {

											for (int i = 0; i < FinishAllActivity.finishActivity
													.size(); i++) {

												FinishAllActivity.finishActivity
												.elementAt(i).finish();

											}

											FinishAllActivity.finishTabActivity
											.elementAt(0).finish();

										}

									}
									// killProcess ends the app at once, so nothing after this
									// handler runs.
									LogoutActivity.this.finish();
									android.os.Process
									.killProcess(android.os.Process
											.myPid());

								}
							})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int id) {
											dialog.cancel();
											switchTabInActivity(0);
										}
									});
					alert.show();

				}

			}
		})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					dialog.cancel();
					switchTabInActivity(0);
				}
			});
		AlertDialog alert = dialog.create();
		alert.show();


	}
	/**
	 * Casts getParent() to HomeTab, so this activity must be hosted inside a HomeTab.
	 */
	public void switchTabInActivity(int indexTabToSwitchTo) {
		HomeTab parentActivity = (HomeTab) getParent();
		parentActivity.switchTab(indexTabToSwitchTo);
	}

	/**
	 * Takes the GUID as args[0]. onPreExecute shows a non-cancelable progress dialog, and
	 * onPostExecute dismisses it after handling the reply.
	 */
	class LogoutProcess extends AsyncTask<String, String, String>{

		ProgressDialog progressDialogs;
		String unames, pwds;
		String guidvalue;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialogs = new ProgressDialog(
					LogoutActivity.this);
			progressDialogs.setMessage("Please wait...");

			progressDialogs.setCancelable(false);
			progressDialogs.setIndeterminate(true);
			progressDialogs.show();



		}

		@Override
		protected String doInBackground(String... args) {

			// Stays null if building or sending the request throws; onPostExecute then reaches its
			// NullPointerException branch and shows the connection toast.
			String xRequestVal = null;
			try {

				System.out.println("URL   " + URL);


				String pendings = args[0];

				System.out.println("Pending   " + pendings);

				SoapObject request1new = new SoapObject(NAMESPACE,
						METHOD_NAME_LOGOUT);

				request1new.addProperty("guid", args[0]);

				// The reply string is handed to onPostExecute, which treats the exact text
				// "Timeout" as a failed connection and parses anything else as JSON.
				xRequestVal = new Connection().checkprogress(
						request1new, SOAP_ACTION_LOGOUT,
						URL);

				System.out.println("pendinglist = " + xRequestVal);


			} catch (Exception e) {
				e.printStackTrace();
			}






			return xRequestVal;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				if (result.equals("Timeout")) {
					Toast.makeText(getApplicationContext(), "We couldn't connect to server", Toast.LENGTH_SHORT).show();
				} else {

					JSONObject obj = new JSONObject(result);

					// Any reply that has a GUID key counts as a successful logout, whatever value
					// the key holds.
					if (obj.has("GUID")) {
						if (obj.getString("GUID") != null) {
							SharedPreferences.Editor editor = PreferenceManager
									.getDefaultSharedPreferences(
											LogoutActivity.this).edit();
							editor.putString("GUID", "");
							editor.putString("Username", "");
							editor.putString("GPS_Enable", "");
							editor.commit();
							stopService(new Intent(LogoutActivity.this,
									BackgroundService.class));

							if (getIntent().getStringExtra(
									"finishingallact") != null) {

								if (getIntent()
										.getStringExtra(
												"finishingallact")
										.toLowerCase()
										.equals("yes")) {

									for (int i = 0; i < FinishAllActivity.finishActivity
											.size(); i++) {

										FinishAllActivity.finishActivity
										.elementAt(i).finish();

									}

									FinishAllActivity.finishTabActivity
									.elementAt(0).finish();

								}

							}
							LogoutActivity.this.finish();
							android.os.Process
							.killProcess(android.os.Process
									.myPid());

						}
					}else{
						// A JSON reply without a GUID key is shown raw after the "time out" label.
						Toast.makeText(getApplicationContext(), " time out = "+result, 
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (JSONException e) {
				// A reply that is not JSON only prints the stack trace; no toast is shown before
				// the dialog is dismissed.
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
			}

			// Every failure path reaches this line because the catches swallow the exception; on
			// success killProcess has already ended the process.
			progressDialogs.dismiss();
		}

	}

}
