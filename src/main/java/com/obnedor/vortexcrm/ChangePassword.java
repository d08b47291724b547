/*
 * Collects a user name and three password fields, sends them as one SOAP ChangePassword request
 * off the main thread, and reports the server's JSON reply. onCreate reads the namespace and the
 * stored URL_LINK preference into static fields and checks the network once; the save button reads
 * the trimmed fields and starts PasswordChangingProcess only if that check passed. The task shows
 * a blocking progress dialog, sends the request in doInBackground, and in onPostExecute dismisses
 * the dialog and then shows either a connection-failure toast or the reply's "Result" or
 * "Exception" text. Confirming a Result message returns to LoginActivity.
 */
package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.UrlDetails;
import com.obnedor.vortexcrm.utilities.FinishAllActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ChangePassword extends Activity {
	ConnectionDetector conDetector;
	Boolean isNetworkPresent = false;
	EditText userName_ChangePassword, oldPassword, newPassword,
			confirmPassword;
	Button savePassWord, cancel;
	private static String NAMESPACE;
	/**
	 * Static, so every instance shares whichever value onCreate read last.
	 */
	private static String URL;
	private static String SOAP_METHOD_CHANGE_PASSWORD = "ChangePassword";
	private static String SOAP_ACTION_CHANGE_PASSWORD = "Synergy.CRM/ChangePassword";
	String userName, oldPass, newPass, confirmPass;
	UrlDetails urlDetails;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		FinishAllActivity.finishActivity.add(this);
		
		urlDetails = new UrlDetails();
		NAMESPACE = urlDetails.getNameSpace();
		// Falls back to an empty string when the URL_LINK preference has never been stored.
		URL = PreferenceManager.getDefaultSharedPreferences(this).getString("URL_LINK", "");

		conDetector = new ConnectionDetector(getApplicationContext());
		// Network state is sampled only here, not on each click, so the save button acts on this
		// earlier reading even if connectivity changes while the screen is open.
		isNetworkPresent = conDetector.isConnectingToInternet();

		savePassWord = (Button) findViewById(R.id.Save_Password);
		cancel = (Button) findViewById(R.id.Cancel_ChangePassword);
		userName_ChangePassword = (EditText) findViewById(R.id.unameChangePassword);
		oldPassword = (EditText) findViewById(R.id.Old_Password);
		newPassword = (EditText) findViewById(R.id.New_Password);
		confirmPassword = (EditText) findViewById(R.id.Confirm_Password);

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChangePassword.this.finish();
			}
		});

		savePassWord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("Save Button Clicked");
				// Trimming means a password with leading or trailing spaces is sent without them.
				// No local check compares the new and confirm fields; all four values go to the
				// server as typed.
				userName = userName_ChangePassword.getText().toString().trim();
				oldPass = oldPassword.getText().toString().trim();
				newPass = newPassword.getText().toString().trim();
				confirmPass = confirmPassword.getText().toString().trim();
				if (isNetworkPresent) {
					// The array order matters: doInBackground reads params[0] to params[3] as user
					// name, old, new and confirm password.
					new PasswordChangingProcess()
							.execute(new String[] { userName, oldPass, newPass,
								confirmPass });
				} else {
					Toast.makeText(getApplicationContext(),
							"Please check your network connection",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Background task whose String result is the raw server reply, or null when building or
	 * sending the request threw.
	 */
	public class PasswordChangingProcess extends
			AsyncTask<String, String, String> {
		String gotUserName;
		String gotOldPassword;
		String gotNewPassword;
		String gotConfirmPassword;
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(ChangePassword.this);
			mProgressDialog.setMessage("Authenticating...");
			// A non-cancelable dialog blocks the screen until onPostExecute dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) { 
			String response = null;
			try {
				gotUserName = params[0];
				gotOldPassword = params[1];
				gotNewPassword = params[2];
				gotConfirmPassword = params[3];

				System.out.println("UserName " + gotUserName);

				SoapObject request = new SoapObject(NAMESPACE,
						SOAP_METHOD_CHANGE_PASSWORD);

				request.addProperty("UserName", gotUserName);
				request.addProperty("OldPassword", gotOldPassword);
				request.addProperty("NewPassword", gotNewPassword);
				request.addProperty("ConfirmPassword", gotConfirmPassword);

				Connection con = new Connection();

				System.out.println("URL " + URL);

				// The reply string is passed unchanged to onPostExecute.
				response = con.checkprogress(request,
						SOAP_ACTION_CHANGE_PASSWORD, URL);

			} catch (Exception ex) {
				ex.printStackTrace();
				// Any exception becomes a null response, which onPostExecute reports as "Couldn't
				// connect to server".
				response = null;
			}

			System.out.println("Do In Background "+response);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				mProgressDialog.dismiss();

				System.out.println("----------------------");
				System.out.println("On Post Execution " + result);
				System.out.println("----------------------");
				// The literal reply "Timeout" is treated the same as a failed call.
				if(result == null || result.equals("Timeout")){
					Toast.makeText(getApplicationContext(), "Couldn't connect to server", Toast.LENGTH_SHORT).show();
				}else{
				// A reply that is not valid JSON throws JSONException, and the catch below shows
				// the raw reply text in a toast.
				JSONObject obj = new JSONObject(result);
				System.out.println("JSON Result Object " + obj);
				System.out.println("----------------------");

				// "Result" is checked before "Exception", so it wins when both keys are present. A
				// reply with neither key shows nothing once the progress dialog closes.
				if (obj.has("Result")) {

					String message = obj.getString("Result");
					System.out.println("JSON MESSAGE " + message);

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							ChangePassword.this);
					alertDialog.setMessage(message);

					alertDialog.setCancelable(false);
					alertDialog.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									Intent inte = new Intent(
											ChangePassword.this,
											LoginActivity.class);
									// With CLEAR_TOP, an existing LoginActivity in the task is
									// brought forward and the activities above it are cleared.
									// finish() also removes this screen.
									inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(inte);
									finish();
								}
							});
					alertDialog.show();
				} else if (obj.has("Exception")) {
					String exception = obj.getString("Exception");

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							ChangePassword.this);
					alertDialog.setMessage(exception);

					alertDialog.setCancelable(false);
					// This OK button only closes the alert, leaving the user on this screen to try
					// again.
					alertDialog.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					alertDialog.show();
				}
			}} catch (JSONException e) {
				e.printStackTrace();

				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();

				mProgressDialog.dismiss();
			}
		}
	}
}
