/*
 * Shows the ATMs nearest to the device's last known position. onCreate reads the server link and
 * session GUID saved in default shared preferences and takes the last GPS fix, or else the last
 * network fix. When a connection and a position are both present, it starts LoadingProcesss with
 * the GUID and coordinates. The task sends a FindNearestATM SOAP request off the main thread, then
 * parses the JSON reply into parallel lists that feed the list adapter here and the map screen
 * opened by the button. A reply carrying an Exception is shown in a dialog, and "Invalid Session"
 * sends the user back to login with the saved GUID cleared.
 */
package com.obnedor.vortexcrm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.obnedor.vortexcrm.adapter.FindNearbyATMAdapter;
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.UrlDetails;
import com.obnedor.vortexcrm.utilities.GPSDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class FindNearbyATM extends Activity{
	ListView list;
	FindNearbyATMAdapter adapter;
	/**
	 * Parallel lists filled by onPostExecute: index k in each holds one field of the same ATM from
	 * the reply. The map button hands on the ID, bank and coordinate lists as they stand, so they
	 * are empty until a reply has been parsed.
	 */
	ArrayList<String> listATMID = new ArrayList<String>();
	ArrayList<String> listBank = new ArrayList<String>();
	ArrayList<String> listLatitude = new ArrayList<String>();
	ArrayList<String> listLongitude = new ArrayList<String>();
	ArrayList<String> listStatus = new ArrayList<String>();
	ArrayList<String>  distance_arraylist=new ArrayList<String>();
	/**
	 * Array copies of the lists, made after parsing; the adapter rows are built from them.
	 */
	String[] atmid, bank, latitude, longitude, status,distance_of_atm;
	String guid;
	String gps_enable;
	ConnectionDetector cd;
	Double st;
	Boolean isInternetPresent = false;
	UrlDetails urld;
	public LocationManager lm;
	LoadingProcesss loading;
	/**
	 * Keys of each row map given to FindNearbyATMAdapter; coordinates are not in the rows, only in
	 * the lists passed to the map screen.
	 */
	public static final String KEY_ATMID ="mATMID";
	public static final String KEY_BANK ="mBank";
	public static final String KEY_STATUS ="mStatus";
	public static final String  KEY_ATM_DISTANCE = "distance_of_atm";

	/**
	 * Tags the location permission request so onRequestPermissionsResult can tell its answer from
	 * others.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS=124;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_nearby_atm_activity);
		
		// Runtime permissions exist only from API 23. The request is asynchronous, so the location
		// read further down runs before the user has answered, and finds no location then.
		if(Build.VERSION.SDK_INT >= 23)
		{
			MultiplePermissions();
		}

		// Each value is kept only when non-empty, so a missing preference leaves URL and guid as
		// they were (null on a first start).
		SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(FindNearbyATM.this);
		String mobserverlink=preferences.getString("URL_LINK", "");
		if(!mobserverlink.equalsIgnoreCase("")){
			URL = mobserverlink;
			System.out.println("Link"+URL);
		}
		String mguid=preferences.getString("GUID", "");
		if(!mguid.equalsIgnoreCase("")){
			guid=mguid;
			System.out.println("GUID"+guid);
		}

		// Read before the GPS check just below, because showGPSDisabledAlertToUser compares it
		// with "Yes"; a missing preference gives "" and so no prompt.
		gps_enable=preferences.getString("GPS_Enable", "");
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
		{
			showGPSDisabledAlertToUser();
		}

		urld = new UrlDetails();
		NAMESPACE = urld.getNameSpace();
		list=(ListView)findViewById(R.id.list);

		Location gpsLocation = null;
		try {
			// No new fix is requested, only the last known one, so a device that has neither fix
			// gets null and the Location Not found toast.
			gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(gpsLocation==null)
			{
				gpsLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				System.out.println("Network activated");
			}
		} catch (SecurityException e) {
			// Not granted yet: no location, as when no fix is known
			e.printStackTrace();
		}
		location = gpsLocation;
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		if(isInternetPresent){

			if(location!=null)
			{
				final double  longitude= location.getLongitude();
				final double latitude= location.getLatitude();
				String st1=Double.toString(longitude);
				String st2=Double.toString(latitude);
				// The order matches doInBackground: guid, then latitude, then longitude. For a fix
				// at latitude 12.5 and longitude 77.25, Details is {guid, "12.5", "77.25"}.
				String Details[]={ guid, st2, st1};
				// Kept in a field so onDestroy can reach its progress dialog.
				loading = new LoadingProcesss();
				loading.execute(Details);
			}
			else
			{
				Toast.makeText(getApplicationContext()," Location Not found",Toast.LENGTH_LONG).show();
			}
		}
		
		else
		{
			Toast.makeText(getApplicationContext()," No Network Found",Toast.LENGTH_LONG).show();
		}

		Button findatmmap = (Button)findViewById(R.id.findatmmap);
		findatmmap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Opens MapsViewActivity with the parsed lists; pressed before a reply arrives, it
				// sends empty lists.
				Intent open = new Intent(FindNearbyATM.this, MapsViewActivity.class);
				open.putStringArrayListExtra("BankId", listATMID);
				open.putStringArrayListExtra("BankName", listBank);
				open.putStringArrayListExtra("Latitude", listLatitude);
				open.putStringArrayListExtra("Longitude", listLongitude);
				startActivity(open);


			}
		});
	}
	
	/**
	 * Static, so shared by every instance; onCreate sets NAMESPACE each time, and sets URL only
	 * from a non-empty preference, before the task can read either.
	 */
	private static String URL;
	private static String NAMESPACE;
	private static String SOAP_ACTION_FINDATM = "Synergy.CRM/FindNearestATM";
	private static String METHOD_NAME_FINDATM = "FindNearestATM";

	/**
	 * Set in onCreate before the task starts; doInBackground checks it again and, when it is null,
	 * returns the message string that onPostExecute matches.
	 */
	public Location location;
	class LoadingProcesss extends AsyncTask<String, String, String> 
	{
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(FindNearbyATM.this);
			progressDialog.setMessage("Please wait...");
			// The dialog cannot be cancelled. The end of onPostExecute dismisses it on every path,
			// and onDestroy when the screen goes first.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();

		}


		@Override
		protected String doInBackground(String... params) 
		{
			String result = null;
			if(location!=null)
			{
				try 
				{
					String guid= params[0];
					String latitude= params[1];
					String longitude= params[2];

					System.out.println("Pending "+guid);
					System.out.println("Pending "+latitude);
					System.out.println("Pending "+longitude);
					SoapObject request  = new SoapObject(NAMESPACE,METHOD_NAME_FINDATM);
					request.addProperty("guid",guid);
					request.addProperty("latitude",latitude);
					request.addProperty("longitude",longitude);
					Connection con = new Connection();
					// Runs on the background thread. On TimeoutException result stays null, and
					// parsing null in onPostExecute ends in one of its catch blocks, leaving the
					// list empty.
					result = con.checkprogress(request, SOAP_ACTION_FINDATM,URL);
					System.out.println("pending list RESULT = " + result);	

				} 
				catch (TimeoutException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				result = "Location Not found, Check your GPS activation"; 

			}
			return result;

		}

		@Override
		protected void onPostExecute(final String result) 
		{
			// The constant comes first, so a null result does not throw here but goes on to the
			// JSON parse below.
			if("Location Not found, Check your GPS activation".equals(result))
			{
				Toast.makeText(getApplicationContext(),"Location Not found, Check your GPS activation",Toast.LENGTH_LONG).show();
			}

			else
			{
				try 
				{
					JSONObject jo = new JSONObject(result);
					if(jo.has("FindATM"))
					{
						JSONArray ja = jo.getJSONArray("FindATM");
						// Each row adds to all six lists in the same order, keeping index k
						// aligned. A missing key makes getString throw a JSONException, caught
						// below, and no adapter is set.
						for(int pos =0; pos < ja.length();pos++)
						{	
							JSONObject jb = ja.getJSONObject(pos);
							String atmid= jb.getString("ATMID");
							listATMID.add(atmid);
							String bank= jb.getString("Bank");
							listBank.add(bank);
							String latitude= jb.getString("Latitude");
							listLatitude.add(latitude);
							String longitude= jb.getString("Longitude");
							listLongitude.add(longitude);
							String status= jb.getString("Status");
							listStatus.add(status);
							String distance=jb.getString("Distance");
							distance_arraylist.add(distance);
						}
						atmid = listATMID.toArray(new String[listATMID.size()]);
						bank = listBank.toArray(new String[listBank.size()]);
						latitude = listLatitude.toArray(new String[listLatitude.size()]);
						longitude = listLongitude.toArray(new String[listLongitude.size()]);
						status = listStatus.toArray(new String[listStatus.size()]);
						distance_of_atm=distance_arraylist.toArray(new String[distance_arraylist.size()]);

						// One map per ATM; for example, row 0 gives {mATMID: atmid[0], mBank:
						// bank[0], mStatus: status[0], distance_of_atm: distance_of_atm[0]}.
						ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String,String>>();
						for(int k=0;k<atmid.length;k++)
						{
							HashMap<String, String> locations = new HashMap<String, String>();
							locations.put(KEY_ATMID, atmid[k]);
							locations.put(KEY_BANK, bank[k]);
							locations.put(KEY_STATUS, status[k]);
							locations.put(KEY_ATM_DISTANCE, distance_of_atm[k]);
							mylist.add(locations);
						}

						adapter = new FindNearbyATMAdapter(FindNearbyATM.this, mylist);
						list.setAdapter(adapter);

					}
					else if(jo.has("Exception"))
					{
						String returnedresult=jo.getString("Exception");
						// Only this exact text ends the session; any other exception text is just
						// shown with an OK button.
						if(returnedresult.equals("Invalid Session"))
						{
							AlertDialog.Builder myAndroidDialog = new AlertDialog.Builder(FindNearbyATM.this);
							myAndroidDialog.setMessage(returnedresult);
							myAndroidDialog.setCancelable(false);
							myAndroidDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() 
							{  
								public void onClick(DialogInterface dialog, int which)
								{

									// CLEAR_TOP removes activities above an existing LoginActivity
									// in the task; finishingallact is passed as an extra for
									// LoginActivity to read.
									Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("finishingallact", "yes");
									startActivity(intent);
									//Destroying Background Service
									stopService(new Intent(FindNearbyATM.this,BackgroundService.class));
									finish();
									finish();

									//Remove saved GUID from shared preference during invalid session found
									Editor editor = PreferenceManager.getDefaultSharedPreferences(FindNearbyATM.this).edit();
									// onCreate ignores an empty GUID, so later loads no longer
									// send the rejected session value.
									editor.putString("GUID", "");
									editor.commit();

								} 
							});
							myAndroidDialog.show();
						}
						else
						{
							AlertDialog.Builder myAndroidDialog = new AlertDialog.Builder(FindNearbyATM.this);
							myAndroidDialog.setMessage(returnedresult);
							myAndroidDialog.setCancelable(false);
							myAndroidDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() 
							{  
								public void onClick(DialogInterface dialog, int which)
								{
									progressDialog.dismiss();
								} 
							});
							myAndroidDialog.show();
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				catch (NullPointerException n)
				{
					n.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// Reached after the message branch, the parse branches and any caught exception alike,
			// so the dialog from onPreExecute is closed once the reply has been handled.
			progressDialog.dismiss();
		}
	} 

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes back to the front, so the prompt repeats while GPS stays
		// off and the preference is "Yes".
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}
	}   

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running closes its dialog with this screen (a turned phone gets a new
		// screen and a new load), so the dismiss after the reply finds it closed already.
		if (loading != null) {
			loading.progressDialog.dismiss();
		}
	}

	private void showGPSDisabledAlertToUser()
	{
		// Prompts only when the saved GPS_Enable preference is exactly "Yes"; otherwise a disabled
		// GPS is left as it is.
		if(gps_enable.equals("Yes"))
		{
			Intent gpsOptionsIntent = new Intent(this, GPSDialog.class);
			gpsOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(gpsOptionsIntent);   
		}
	} 

	@TargetApi(Build.VERSION_CODES.M)
	private void MultiplePermissions()
	{
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		// Only fine location is asked for; it goes into the list whenever it is not yet granted.
		if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
		{
			permissionsNeeded.add("GPS");
		}
		if (permissionsList.size() > 0) 
		{
			if (permissionsNeeded.size() > 0) 
			{

				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}
			// Requests every permission collected above in one system dialog; the answer arrives
			// in onRequestPermissionsResult under this request code.
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);   
		}
	}


	private boolean addPermission(List<String> permissionsList, String permission) 
	{
		// Returns false only when the permission is missing and the system advises no rationale; a
		// granted permission returns true and is not added.
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) 
		{
			permissionsList.add(permission);
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode) 
		{

		case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
		{

			// Prefilled as granted, so an empty answer (an interrupted request, with both arrays
			// empty) keeps the screen open. A denial such as grantResults {-1} for fine location
			// overwrites the entry, and the screen closes.
			Map<String, Integer> perms = new HashMap<String, Integer>();

			perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

			for (int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);

			if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED)
			{
				Toast.makeText(FindNearbyATM.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
	{
		new AlertDialog.Builder(FindNearbyATM.this).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", null).create().show();
	}
}
