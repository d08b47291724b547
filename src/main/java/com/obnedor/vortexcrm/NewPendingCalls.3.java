package com.obnedor.vortexcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnedor.vortexcrm.adapter.PendingCallsAdapter;
import com.obnedor.vortexcrm.adapter.PendingDBAapter;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.utilities.GPSDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewPendingCalls extends Activity {

	ListView mListView;
	TextView rec, pageNo, viewTotalPage;
	PendingCallsAdapter adapter;
	DatabaseHelper dbHelper;
	SQLiteDatabase readdata;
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
	ArrayList<String> listSubCallType = new ArrayList<String>();
	ArrayList<String> listreachedflag = new ArrayList<String>();
	ArrayList<String> listStartdate = new ArrayList<String>();
	ArrayList<String> listReacheddate = new ArrayList<String>();
	ArrayList<String> listsparecall = new ArrayList<String>();
	String[] ticketNo, refno, atmid, bank, calldate, latitude, longitude, severity, resTime, resolTime, cAct, lockActivity, callAccepted, startdatenew, reacheddatenew;
	String[] CallType, qrcode,subcalltype,reachedflag,sparecall;
	String calltype, guid, gps_enable, unproductivity;
	String totalCalls, total_Pages, closeddialog;
	SharedPreferences preferences;
	String startqr, separterstart, separaterreach;
	BroadcastReceiver receiver;
	Dialog dialog;
	private static String URL;
	LocationManager locationManager;
	private GoogleApiClient client;
	Button startbutton, cancelbutton;
	PendingDBAapter pDB;
	BroadcastReceiver broadReceiver;
	Boolean dialog_open1, dialog_open2, dialog_open3, dialog_open4, dialog_open5, flagattach;

	public void reload() {
		// getting data from sqlite DB
		try {
			System.out.println("Offline mode pageNo "
					+ pageNo.getText().toString().trim());
			SQLiteDatabase readableDb = dbHelper.getReadableDatabase(); // open or create db
			Cursor cursor = readableDb
					.rawQuery("Select * from pendingcalls where PAGE_NUMBER = ?", new String[] { pageNo.getText().toString().trim() });
			int count = cursor.getCount();
			// When the page has no rows, nothing is cleared and the list view keeps what the
			// previous reload put in it.
			if (count > 0) {
				// These lists are parallel. Index i in each list holds one column of the same
				// pendingcalls row, so every list must be cleared and appended together or rows
				// will mix fields.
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
				rec.setText(totalCalls);
				viewTotalPage.setText(total_Pages);
				while (!cursor.isAfterLast()) {

					totalCalls = cursor.getString(cursor
							.getColumnIndex("TOTAL_CALLS"));
					String refnoo = cursor
							.getString(cursor.getColumnIndex("REF_NO"));
					total_Pages = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
					String ticketNumber = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
					String atm_id = cursor.getString(cursor.getColumnIndex("ATM_ID"));
					String bank_name = cursor.getString(cursor.getColumnIndex("BANK_NAME"));
					String call_date = cursor.getString(cursor.getColumnIndex("CALL_DATE"));
					String latitudes = cursor.getString(cursor
							.getColumnIndex("LATITUDE"));
					String longitudes = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
					String severities = cursor.getString(cursor.getColumnIndex("SEVERITY"));
					String responseTime = cursor.getString(cursor.getColumnIndex("RES_TIME"));
					String resolutionTime = cursor.getString(cursor.getColumnIndex("RESOL_TIME"));
					String cur_act = cursor.getString(cursor.getColumnIndex("C_ACTIVITY"));
					String lock_act = cursor.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
					String call_accepted = cursor.getString(cursor.getColumnIndex("CALL_ACCEPTED"));
					calltype = cursor.getString(cursor.getColumnIndex("CALL_TYPE"));

					String qrcode = cursor.getString(cursor.getColumnIndex("QR_CODE"));
					String subcalltye = cursor.getString(cursor.getColumnIndex("SUBCALL_TYPE"));

					String reachedflag = cursor.getString(cursor.getColumnIndex("REACHED_FLAG"));

					String startdate = cursor.getString(cursor.getColumnIndex("STARTDATE"));
					String reacheddate = cursor.getString(cursor.getColumnIndex("REACHEDDATE"));

					String sparecall = cursor.getString(cursor.getColumnIndex("SPARE_CALL"));



						listTicketNumber.add(ticketNumber);
						listrefno.add(refnoo);
						listATMId.add(atm_id);
						listBank.add(bank_name);
						listCallDate.add(call_date);
						listLatitude.add(latitudes);
						listLongitude.add(longitudes);
						listSeverity.add(severities);
						listResTime.add(responseTime);
						listResolTime.add(resolutionTime);
						listCallType.add(calltype);
						listCurrentActivity.add(cur_act);
						listLockActivity.add(lock_act);
						listCallAccepted.add(call_accepted);
						listQRCode.add(qrcode);
						listSubCallType.add(subcalltye);

						listreachedflag.add(reachedflag);
						listStartdate.add(startdate);
						listReacheddate.add(reacheddate);
						listsparecall.add(sparecall);


					cursor.moveToNext();
				}
				cursor.close();
				// listView stringarray objects array from arraylist
				ticketNo = listTicketNumber.toArray(new String[listTicketNumber
						.size()]);
				refno = listrefno.toArray
						(new String
						[listrefno.size()]);
				atmid = listATMId.toArray(new String[listATMId.size()]);
				bank = listBank.toArray(new String[listBank.size()]);
				calldate = listCallDate.toArray(new String[listCallDate.size()]);
				latitude = listLatitude.toArray(new String[listLatitude.size()]);
				longitude = listLongitude.toArray(new String[listLongitude.size()]);
				severity = listSeverity.toArray(new String[listSeverity.size()]);
				resTime = listResTime.toArray(new String[listResTime.size()]);
				resolTime = listResolTime.toArray(new String[listResolTime.size()]);
				CallType = listCallType.toArray(new String[listCallType.size()]);
				cAct = listCurrentActivity.toArray
						(new String[listCurrentActivity.size()]);
				lockActivity = listLockActivity
						.toArray(new String[listLockActivity.size()]);
				callAccepted = listCallAccepted
						.toArray(new String[listCallAccepted.size()]);
				qrcode=listQRCode.toArray(new String[listQRCode.size()]);
				subcalltype = listSubCallType.toArray(new String[listSubCallType.size()]);
				reachedflag = listreachedflag.toArray(new String[listreachedflag.size()]);

				startdatenew = listStartdate.toArray(new String[listStartdate.size()]);
				reacheddatenew = listReacheddate.toArray(new String[listReacheddate.size()]);
				sparecall = listsparecall.toArray(new String[listsparecall.size()]);

				ArrayList<HashMap<String, String>> rowList = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> map;
				// Only these keys reach the adapter. Ticket number, reference number, coordinates,
				// QR code, sub call type, dates and spare call stay in the arrays filled above.
				for (int i = 0; i < ticketNo.length; i++) {
					map = new HashMap<String, String>();
					map.put("mATMID", atmid[i]);
					map.put("mCallDate", calldate[i]);
					map.put("mBank", bank[i]);
					map.put("mSeverity", severity[i]);
					map.put("mResponseTime", resTime[i]);
					map.put("mResolutionTime", resolTime[i]);
					map.put("mCalltype", CallType[i]);
					System.out.println("Check = " + lockActivity[i]);
					map.put("mLockActivity", lockActivity[i]);
					map.put("mCallAcceptedIcon", callAccepted[i]);
					map.put("mReached",reachedflag[i]);
					System.out.println(" 4 Time ");
					System.out.println("Call Accepted " + callAccepted[i]);
					rowList.add(map);
					System.out.println("Arun4 "+rowList);

					adapter = new PendingCallsAdapter(this, rowList);
				}

				System.out.println("/n Offline ");
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			readableDb.close();
		} catch (Exception e) {
			System.out.println("SQLite Db Exception " + e);
		}
	}

	private void showGPSDisabledAlertToUser() {
		// The check is case-sensitive. Only the exact preference value "Yes" opens the GPS screen,
		// and an empty or other value does nothing.
		if (gps_enable.equals("Yes")) {
			Intent intent = new Intent(this, GPSDialog.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	private void MultiplePermissions() {
		List<String> listPermissionsNeeded = new ArrayList<>();
		List<String> listNotification = new ArrayList<>();
		if (!addPermission(listPermissionsNeeded, Manifest.permission.ACCESS_FINE_LOCATION)) {
			listNotification.add("GPS");
		}


		if (listPermissionsNeeded.size() > 0) {
			if (listNotification.size() > 0) {
				String message = "You need to grant access to " + listNotification.get(0);
				for (int i = 1; i < listNotification.size(); i++) {
					message = message + ", " + listNotification.get(i);
				}
			}
			// Request code 124 must match the case in onRequestPermissionsResult, which decides
			// whether the activity stays open.
			requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 124);
		}
	}

	/**
	 * Adds the permission to the list whenever it is not granted. Returns false only when it is
	 * missing and no rationale should be shown. A granted permission returns true.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 124: {
				Map<String, Integer> perms = new HashMap<>();
				// The map is seeded with GRANTED so a result that leaves out fine location, such
				// as an empty array from a cancelled request, does not count as a denial. Only an
				// explicit denial finishes the activity.
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(NewPendingCalls.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(NewPendingCalls.this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		client.connect();

		// The action string must match the one the update service broadcasts. The receiver is
		// removed again in onStop, so updates arrive only while the activity is started.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("com.obnedor.vortexcrm.ChkUpdatesServiceNew.REQUEST_PROCESSED"));

		// The same action has to be passed to end() in onStop for the indexing session to close.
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
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		client.disconnect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		pDB.close();
		// unregisterReceiver throws IllegalArgumentException if broadReceiver was never registered
		// with this activity.
		unregisterReceiver(broadReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// for Dialog
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		preferences = PreferenceManager
				.getDefaultSharedPreferences(NewPendingCalls.this);
		boolean dialog_check = preferences.getBoolean("closedialog", false);
		closeddialog = String.valueOf(dialog_check);
		System.out.println("closedialog " + closeddialog);
		// for Dialog
		if (dialog_open1) {
			dialog_open1 = false;
			dismissDialog(4);
		}
		if (dialog_open2) {
			dialog_open2 = false;
			dismissDialog(2);
		}
		if (dialog_open3) {
			dialog_open3 = false;
			dismissDialog(3);
		}
		if (dialog_open4) {
			dialog_open4 = false;
			dismissDialog(5);
		}

		if (dialog_open5) {
			dialog_open5 = false;
			dismissDialog(6);
		}





		statusCheck();
		boolean isGPSEnable;
		SharedPreferences prefe = PreferenceManager
				.getDefaultSharedPreferences(this);
		String getURL = prefe.getString("URL_LINK", "");
		// An empty preference leaves the earlier value in place. URL is static, so its value is
		// shared by every instance of this activity. GUID below follows the same rule.
		if (!getURL.equalsIgnoreCase("")) {
			URL = getURL;
			System.out.println("Link" + getURL);
		}
		String getGUID = prefe.getString("GUID", "");
		if (!getGUID.equalsIgnoreCase("")) {
			guid = getGUID;
			System.out.println("GUID" + guid);
		}

		gps_enable = prefe.getString("GPS_Enable", "");
		unproductivity = prefe.getString("Unprductivity", "");

		isGPSEnable = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!isGPSEnable) {
			showGPSDisabledAlertToUser();
		}

		// reload Data from offline
		System.out.println("On Resume is Called");
		showOfflineIcon();
		// reload runs before the three flag handlers below. Each handler consumes a one-shot
		// preference flag by setting it back to "No", so its actions run once each time the flag
		// is set.
		reload();

		reachedval();

		cancelval();

		callcloseval();

	}

	public void reachedval() {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(NewPendingCalls.this);
		String updateScanner = preferences.getString("UpdateScanner", "");
		preferences = PreferenceManager
				.getDefaultSharedPreferences(NewPendingCalls.this);
		String updateStatus = preferences.getString("reachedflag", "");
		preferences = PreferenceManager
				.getDefaultSharedPreferences(NewPendingCalls.this);
		startqr = preferences.getString("StartQr", "");
		separaterreach = preferences.getString("separtorreach", "no");
		

		// Resetting UpdateScanner to "No" makes this block run once per scan. It disables cancel,
		// clears the attach flag in memory and in preferences, and empties tbl_start.
		if (updateScanner.equals("Yes")) {

			cancelbutton.setEnabled(false);

			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			editor.putString("UpdateScanner", "No");
			// commit writes synchronously, so the reset is stored before tbl_start is cleared.
			editor.commit();

			SharedPreferences.Editor editor1 = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			editor1.putBoolean("flagattach123", false);
			editor1.commit();
			flagattach = false;
			readdata = dbHelper.getWritableDatabase();
			readdata.execSQL("DELETE FROM tbl_start");
			
		}
		
	}

	public void cancelval() {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(NewPendingCalls.this);
		String can = preferences.getString("Cancelflag", "");
		// When nothing is stored, separtorstart defaults to "yes" and separtorreach to "no".
		separterstart = preferences.getString("separtorstart", "yes");
		separaterreach = preferences.getString("separtorreach", "no");

		if (can.equals("Yes")) {

			// Returns the start button to its enabled green Start state with cancel disabled.
			// callcloseval uses the same look.
			startbutton.setText("Start");
			startbutton.setBackgroundColor(Color.parseColor("#32a852"));
			startbutton.setTextColor(Color.parseColor("#000000"));
			startbutton.setEnabled(true);
			cancelbutton.setEnabled(false);

			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			// Consuming Cancelflag here keeps the reset from repeating on the next resume.
			editor.putString("Cancelflag", "No");
			editor.commit();

			SharedPreferences.Editor editor1 = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			editor1.putBoolean("flagattach123", false);
			editor1.commit();

			readdata = dbHelper.getWritableDatabase();
			readdata.execSQL("DELETE FROM tbl_start");
			 
		}
	}

	public void callcloseval() {
		preferences = PreferenceManager
				.getDefaultSharedPreferences(NewPendingCalls.this);
		String close = preferences.getString("closeflag", "");

		if (close.equals("Yes")) {
			startbutton.setText("Start");
			startbutton.setBackgroundColor(Color.parseColor("#32a852"));
			startbutton.setTextColor(Color.parseColor("#000000"));
			startbutton.setEnabled(true);
			cancelbutton.setEnabled(false);

			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			editor.putString("closeflag", "No");
			editor.commit();

			SharedPreferences.Editor editor1 = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			editor1.putBoolean("flagattach123", false);
			editor1.commit();

			SharedPreferences.Editor editor2 = PreferenceManager
					.getDefaultSharedPreferences(NewPendingCalls.this).edit();
			// Closing a call also resets the stored reachedflag, which reachedval and cancelval
			// leave untouched.
			editor2.putString("reachedflag", "No");
			editor2.commit();

			readdata = dbHelper.getWritableDatabase();
			readdata.execSQL("DELETE FROM tbl_start");
			
		}

	}

}
