package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.obnedor.vortexcrm.adapter.PendingCallsAdapter;
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Pending-calls screen. Covers the GPS status checks and alert, the
 * background start-site request with its result dialogs, and the loading of
 * cached pending calls from the local database into lists and the list view.
 */
public class NewPendingCalls extends Activity {

	TextView viewTotalPage;
	PendingCallsAdapter adapter;
	DatabaseHelper dbHelper;

	/**
	 * Each list is filled from the database in the background, and the array after it is a copy
	 * taken in onPostExecute for the adapter.
	 */
	ArrayList<String> listTicketNumber = new ArrayList<String>();
	String[] ticketNo;
	ArrayList<String> listrefno = new ArrayList<String>();
	String[] refno;
	ArrayList<String> listATMId = new ArrayList<String>();
	String[] atmid;
	ArrayList<String> listBank = new ArrayList<String>();
	String[] bank;
	ArrayList<String> listCallDate = new ArrayList<String>();
	String[] calldate;
	ArrayList<String> listLatitude = new ArrayList<String>();
	String[] latitude;
	ArrayList<String> listLongitude = new ArrayList<String>();
	String[] longitude;
	ArrayList<String> listSeverity = new ArrayList<String>();
	String[] severity;
	ArrayList<String> listResTime = new ArrayList<String>();
	String[] resTime;
	ArrayList<String> listResolTime = new ArrayList<String>();
	String[] resolTime;

	ArrayList<String> listCurrentActivity = new ArrayList<String>();
	String[] cAct;
	ArrayList<String> listLockActivity = new ArrayList<String>();
	String[] lockActivity;
	ArrayList<String> listCallAccepted = new ArrayList<String>();
	String[] callAccepted;
	ArrayList<String> listCallType = new ArrayList<String>();
	String[] CallType;
	String calltype;
	ArrayList<String> listQRCode = new ArrayList<String>();
	String[] qrcode;
	ArrayList<String> listSubCallType = new ArrayList<String>();
	String[] subcalltype;

	String total_Pages;
	String totalCalls;

	private static String NAMESPACE;
	private static String URL;
	private static String METHOD_NAME_StartSITE = "StartSite";
	private static String SOAP_ACTION_STARTSITE = "Synergy.CRM/StartSite";

	ListView mListView;
	LinearLayout llCloudSync;
	TextView pageNo;
	TextView tvPendingForUpdate, rec;
	String[] reachedflag;

	/**
	 * Shows the count of rows in tbl_save_jobs as a badge, or hides the badge when the count is
	 * zero. Any failure is only logged and leaves the badge as it was.
	 */
	private void showOfflineIcon() {
		System.gc();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor0 = db.rawQuery("SELECT Count(*) FROM tbl_save_jobs",
					null);
			cursor0.moveToFirst();
			int count = cursor0.getInt(0);
			if (count > 0) {
				llCloudSync.setVisibility(View.VISIBLE);
				tvPendingForUpdate.setText(Integer.toString(count));
			} else {
				llCloudSync.setVisibility(View.GONE);
			}
			cursor0.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the location settings only when the GPS provider is off. It does not wait for the user
	 * or check again afterwards.
	 */
	public void statusCheck() {
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}

	}

	// Function Show GPS Alert Dialog
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Your GPS seems to be disabled, please enable it!")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Only the default state is saved here. The lists and arrays are not put into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// Start Site Async Task
	class StartLoadingProcess extends AsyncTask<String, String, String> {

		ProgressDialog progressDialogs;
		String pa;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialogs = new ProgressDialog(NewPendingCalls.this);
			progressDialogs.setMessage("Please wait...");
			progressDialogs.setCancelable(false);
			progressDialogs.setIndeterminate(true);
			progressDialogs.show();

		}

		@Override
		protected String doInBackground(String... arg0) {


			String resultlogin = null;
			try {
				System.out.println("URL = " + URL);
				SoapObject request = new SoapObject(NAMESPACE,
						METHOD_NAME_StartSITE);
				request.addProperty("guid", arg0[0]);
				request.addProperty("StartDate", arg0[1]);
				request.addProperty("Start_lat", arg0[2]);
				request.addProperty("Start_long", arg0[3]);

				System.out.println("test1 "
						+ request.addProperty("guid", arg0[0]));
				System.out.println("test2 "
						+ request.addProperty("StartDate", arg0[1]));
				System.out.println("test3 "
						+ request.addProperty("Start_lat", arg0[2]));
				System.out.println("test4 "
						+ request.addProperty("Start_long", arg0[3]));

				Connection connection = new Connection();
				resultlogin = connection.checkprogress(request,
						SOAP_ACTION_STARTSITE, URL);
				System.out.println("pending list RESULTnewstart = "
						+ resultlogin);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultlogin;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null or non-JSON result throws here and ends in one of the catches below. Only
				// a JSONException is dismissed without the connection toast.
				JSONObject jsnResultData = new JSONObject(result);

				// "Result" is checked first, so a reply that carries both keys shows only the
				// Result text. A reply with neither key shows no dialog.
				if (jsnResultData.has("Result")) {

					String ResultData = jsnResultData.getString("Result");

					System.out.println("Result  " + ResultData);

					AlertDialog.Builder alert = new AlertDialog.Builder(
							NewPendingCalls.this);

					alert.setMessage(ResultData);
					alert.setCancelable(false);
					alert.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					alert.show();

				} else if (jsnResultData.has("Exception")) {
					String Exception = jsnResultData.getString("Exception");
					System.out.println(" Exception " + Exception);
					AlertDialog.Builder alert = new AlertDialog.Builder(
							NewPendingCalls.this);
					alert.setMessage(Exception);
					alert.setCancelable(false);
					alert.setNeutralButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							});
					alert.show();

				}
				// The progress dialog is dismissed on every path through this method, whether it
				// succeeds or fails.
				progressDialogs.dismiss();
			} catch (JSONException e) {

				e.printStackTrace();
				progressDialogs.dismiss();
			} catch (NullPointerException e) {
				e.printStackTrace();
				progressDialogs.dismiss();

				Toast.makeText(NewPendingCalls.this.getApplicationContext(),
						"Sorry, we couldn't connect to server",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				progressDialogs.dismiss();
				Toast.makeText(NewPendingCalls.this.getApplicationContext(),
						"Sorry, we couldn't connect to server",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	// Loads the cached pending calls of one page from the local DB
	public class UpdateDBRecords extends AsyncTask<String, String, String> {
		ProgressDialog progressDialogs;
		String pnumber;
		int columnCount = 0;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// If the activity window is already gone, showing the dialog fails. The error is only
			// logged, and the load still goes ahead.
			try {
				progressDialogs = new ProgressDialog(NewPendingCalls.this);
				progressDialogs.setMessage("Please wait...");
				progressDialogs.setCancelable(false);
				progressDialogs.setIndeterminate(true);
				progressDialogs.show();
			} catch (WindowManager.BadTokenException e) {

				e.printStackTrace();
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... page_number) {

			SQLiteDatabase db = dbHelper.getReadableDatabase();

			Cursor cursor;
			cursor = db.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?",
					new String[] { String.valueOf(page_number[0]) });

			// Despite its name, this holds the number of rows matched for the page. onPostExecute
			// rebuilds the list only when it is above zero.
			columnCount = cursor.getCount();
			try {
				System.out.println("Offline mode");
				// The lists are cleared only when the page has rows. On an empty page they keep
				// the previous page's entries, and the list view keeps its old adapter.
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
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// The totals and page number are overwritten on each row, so the values
						// from the last row read are the ones shown.
						String Totalcalls = cursor.getString(cursor
								.getColumnIndex("TOTAL_CALLS"));
						String totalPages = cursor.getString(cursor
								.getColumnIndex("TOTAL_PAGES"));
						pnumber = cursor.getString(cursor.getColumnIndex("PAGE_NUMBER"));
						total_Pages = totalPages;
						totalCalls = Totalcalls;
						String strticketNo = cursor.getString(cursor
								.getColumnIndex("TICKET_NUMBER"));
						String refno = cursor.getString(cursor
								.getColumnIndex("REF_NO"));
						String atm_id = cursor.getString(cursor
								.getColumnIndex("ATM_ID"));
						String bank = cursor.getString(cursor
								.getColumnIndex("BANK_NAME"));
						String callDate = cursor.getString(cursor
								.getColumnIndex("CALL_DATE"));
						String latti = cursor.getString(cursor
								.getColumnIndex("LATITUDE"));
						String longs = cursor.getString(cursor
								.getColumnIndex("LONGITUDE"));
						String severity = cursor.getString(cursor
								.getColumnIndex("SEVERITY"));
						String resTime = cursor.getString(cursor
								.getColumnIndex("RES_TIME"));
						String resolTime = cursor.getString(cursor
								.getColumnIndex("RESOL_TIME"));
						String cAct = cursor.getString(cursor
								.getColumnIndex("C_ACTIVITY"));
						String lAct = cursor.getString(cursor
								.getColumnIndex("LOCK_ACTIVITY"));
						String callAcpt = cursor.getString(cursor
								.getColumnIndex("CALL_ACCEPTED"));
						// calltype is a field, so after the loop it still holds the last row's
						// call type.
						calltype = cursor.getString(cursor
								.getColumnIndex("CALL_TYPE"));
						String qrcode = cursor.getString(cursor
								.getColumnIndex("QR_CODE"));

						String SubCall_Type = cursor.getString(cursor
								.getColumnIndex("SUBCALL_TYPE"));

						// All sixteen lists get one entry per row in the same pass, so index i
						// names the same call in every list. The adapter loop below depends on
						// that.
						listTicketNumber.add(strticketNo);
						listrefno.add(refno);
						listATMId.add(atm_id);
						listBank.add(bank);
						listCallDate.add(callDate);
						listLatitude.add(latti);
						listLongitude.add(longs);
						listSeverity.add(severity);
						listResTime.add(resTime);
						listResolTime.add(resolTime);
						listCallType.add(calltype);
						listCurrentActivity.add(cAct);
						listLockActivity.add(lAct);
						listCallAccepted.add(callAcpt);
						listQRCode.add(qrcode);
						listSubCallType.add(SubCall_Type);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
				db.close();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// When no row has ever been read, these fields are still null. After an empty page
				// they still hold the values from the previous load.
				viewTotalPage.setText(total_Pages);
				rec.setText(totalCalls);
				pageNo.setText(pnumber);

				if (columnCount > 0) {

					ticketNo = listTicketNumber
							.toArray(new String[listTicketNumber.size()]);

					refno = listrefno.toArray(new String[listrefno.size()]);

					atmid = listATMId.toArray(new String[listATMId.size()]);

					bank = listBank.toArray(new String[listBank.size()]);

					calldate = listCallDate.toArray(new String[listCallDate
							.size()]);

					latitude = listLatitude
							.toArray(new String[listLatitude.size()]);

					longitude = listLongitude.toArray(new String[listLongitude
							.size()]);

					severity = listSeverity
							.toArray(new String[listSeverity.size()]);

					resTime = listResTime.toArray(new String[listResTime.size()]);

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

					qrcode = listQRCode.toArray(new String[listQRCode.size()]);

					subcalltype = listSubCallType
							.toArray(new String[listSubCallType.size()]);

					ArrayList fillMaps = new ArrayList();
					// The loop is bounded by ticketNo, and every array read here comes from a list
					// of the same length. reachedflag must hold at least that many entries, or the
					// catch below runs and the progress dialog is never dismissed.
					for (int i = 0; i < ticketNo.length; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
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
						fillMaps.add(map);
						System.out.println("Nolan7 " + fillMaps);
					}

					adapter = new PendingCallsAdapter(
							NewPendingCalls.this, fillMaps);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				}

				// The offline badge is refreshed after every load, including loads that return no
				// rows.
				showOfflineIcon();
				progressDialogs.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(NewPendingCalls.this.getApplicationContext(),
						"Sorry, update db server", Toast.LENGTH_SHORT).show();

			}

		}
	}

}
