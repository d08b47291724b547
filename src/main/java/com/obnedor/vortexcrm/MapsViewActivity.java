/*
 * Shows the bank locations passed in the intent as markers on a Google map and re-centres the
 * camera on the device's location fixes. onCreate requests fine location on API 23 and later,
 * reads the GUID and GPS_Enable preferences, and opens GPSDialog when GPS is off. It then starts
 * the asynchronous map load, turns four parallel string lists from the extras into arrays, and
 * registers one listener for GPS and network updates. onMapReady draws a marker for each remaining
 * entry using those arrays. The listener moves the camera only once map is set, and onDestroy
 * removes it.
 */
package com.obnedor.vortexcrm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obnedor.vortexcrm.utilities.GPSDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapsViewActivity extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * Parallel arrays: index i of each describes the same marker, as latitude, longitude, title
	 * and snippet.
	 */
	String[] latid, longi, bankname, bankid;
	private GoogleMap map;
	String[] sever;
	/**
	 * dum1 to dum4 first hold the intent lists and are later reused as filtered copies to rebuild
	 * the arrays.
	 */
	ArrayList<String> dum1=new ArrayList<String>();
	ArrayList<String> dum2=new ArrayList<String>();
	ArrayList<String> dum3=new ArrayList<String>();
	ArrayList<String> dum4=new ArrayList<String>();
	ArrayList<String> dum5=new ArrayList<String>();
	/**
	 * Matched in onRequestPermissionsResult to recognise the answer to MultiplePermissions.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	String guid;
	SupportMapFragment fragment;
	String gps_enable;
	LocationManager lm, locationManager;
	/**
	 * The same instance is registered with both providers, so the single removeUpdates call in
	 * onDestroy stops both.
	 */
	MyLocationListener myLocListener = new MyLocationListener();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapview);



		try {

			if (Build.VERSION.SDK_INT >= 23) {
				MultiplePermissions();
			}

			// ///// Reading from SharedPreferences ////////

			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(MapsViewActivity.this);

			String prevStored = settings.getString("GUID", "");
			if (!prevStored.equalsIgnoreCase("")) {

				guid = prevStored;
				System.out.println("GUID" + guid);
			}

			////////////////// gps enable or disable ///////////////////////////

			SharedPreferences settingEnable = PreferenceManager
					.getDefaultSharedPreferences(MapsViewActivity.this);

			// Empty when the preference is unset, which lets showGPSDisabledAlertToUser open
			// GPSDialog.
			gps_enable = settingEnable.getString("GPS_Enable", "");


			// Kept in a field because onResume, onDestroy and onRequestPermissionsResult use it
			// again.
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (!lm
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {


				showGPSDisabledAlertToUser();

			}

			MapsInitializer.initialize(this);

			SupportMapFragment mapFragment = (SupportMapFragment)
					getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);


			// ////////////////// Getting arguments ///////////////////////////////////////
			Bundle extras = getIntent().getExtras();

			// If the extras or any list is missing, the size() calls below throw; the generic
			// catch then skips the location registration as well.
			dum1=extras.getStringArrayList("Latitude");
			dum2=extras.getStringArrayList("Longitude");
			dum3=extras.getStringArrayList("BankName");
			dum4=extras.getStringArrayList("BankId");




			latid= new String[dum1.size()];
			latid=dum1.toArray(latid);

			longi= new String[dum2.size()];
			longi=dum2.toArray(longi);

			bankname= new String[dum3.size()];
			bankname=dum3.toArray(bankname);

			bankid= new String[dum4.size()];
			bankid=dum4.toArray(bankid);


			// Blank out the entry at the first empty latitude
			for (int i = 0; i < latid.length; i++) {
				// For example, latitudes ["12.9", "", "13.1"] set index 1 to null in all four
				// arrays and stop the loop, leaving later entries untouched.
				if (!latid[i].equals("")){

				} else {
					latid[i] = null;
					longi[i] = null;
					bankname[i]=null;
					bankid[i]=null;
					break;
				}

			}

			////// Remove null and empty entries ////////

			dum1.clear();
			dum2.clear();
			dum3.clear();
			dum4.clear();

			// Copies the arrays back, nulls included, so the removals below can filter them.
			for (int i = 0; i < latid.length; i++) {

				dum1.add(latid[i]);
				dum2.add(longi[i]);
				dum3.add(bankname[i]);
				dum4.add(bankid[i]);

				System.out.println("before null latitude = "+ dum1.get(i));
				System.out.println("langi = "+ dum3.get(i));
			}


			// Removes every null from each list; the next calls also remove empty strings, each
			// list filtered on its own.
			dum1.removeAll(Collections.singleton(null));	
			dum2.removeAll(Collections.singleton(null));
			dum3.removeAll(Collections.singleton(null));
			dum4.removeAll(Collections.singleton(null));

			dum1.removeAll(Arrays.asList("", null));	
			dum2.removeAll(Arrays.asList("", null));
			dum3.removeAll(Arrays.asList("", null));
			dum4.removeAll(Arrays.asList("", null));

			System.out.println(dum1);

			
			
			latid=new String[0];
			longi=new String[0];
			bankname=new String[0];
			bankid=new String[0];
			

			// toArray fills the exact-size array and returns it, so each array now matches its
			// filtered list.
			latid= new String[dum1.size()];
			latid=dum1.toArray(latid);

			longi= new String[dum2.size()];
			longi=dum2.toArray(longi);

			bankname= new String[dum3.size()];
			bankname=dum3.toArray(bankname);

			bankid= new String[dum4.size()];
			bankid=dum4.toArray(bankid);



			


			// One listener serves both providers. With 0 ms and 0 m, every fix from either
			// provider moves the camera, until onDestroy removes it.
			LocationManager locManGPS = (LocationManager)
					getSystemService(Context.LOCATION_SERVICE);
			LocationManager locManNet = (LocationManager)
					getSystemService(Context.LOCATION_SERVICE);

			// Without fine-location permission this throws SecurityException, caught below;
			// onRequestPermissionsResult makes the requests again once permission is granted.
			locManGPS.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0, 0, myLocListener);

			locManNet.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					0, 0, myLocListener);

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked again on each resume, such as after returning from GPSDialog, so the prompt
		// returns while GPS stays off.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			showGPSDisabledAlertToUser();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		lm.removeUpdates(myLocListener);
	}

	private void showGPSDisabledAlertToUser() {
		if(!gps_enable.equals("Yes")) {
			Intent callGPSSettingIntent = new Intent(MapsViewActivity.this,GPSDialog.class);
			callGPSSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callGPSSettingIntent);
		}
	}
	/**
	 * The request is sent whenever fine location is not granted, whatever addPermission returns;
	 * "GPS" goes into permissionsNeeded only when no rationale applies.
	 */
	private void MultiplePermissions() {
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");

		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		}
	}

	/**
	 * Returns false only when the permission is missing and no rationale should be shown; it
	 * returns true when granted or when a rationale applies.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS : {

				// Pre-filled with GRANTED so that a result array without this permission does not
				// count as a denial.
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Initial
				perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

				// Fill with results
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				// Check for ACCESS_FINE_LOCATION
				if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
					Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT)
					     .show();

					// A denial closes the map screen.
					finish();
				} else if (grantResults.length > 0) {
					// Granted now: the requests onCreate made before this answer failed, so make them
					// again. An interrupted request (no results) granted nothing.
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, myLocListener);
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, myLocListener);
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	/**
	 * The Cancel button has a null listener, so it only dismisses the dialog.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}



	// Moves the map camera to each new location fix //////////

	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {

			// Fixes arriving before onMapReady sets map are ignored; later fixes re-centre the
			// camera without changing its zoom.
			Double lat = loc.getLatitude();
			Double lng = loc.getLongitude();

			if (map != null) {
				map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
			}
		}


		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {


			Toast.makeText(MapsViewActivity.this, "Enabled new provider " + provider,
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onProviderDisabled(String provider) {



			Toast.makeText(MapsViewActivity.this, "Disabled provider " + provider,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		// Stored in a field so MyLocationListener can move the camera once the map exists.
		map = googleMap;
		try {
			if (map != null){

				// Map is ready
				map.animateCamera(CameraUpdateFactory.zoomIn());
				map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				map.setMyLocationEnabled(true);

				// Applied at once, setting street-level zoom before the markers are added.
				map.moveCamera(CameraUpdateFactory.zoomTo(17));


				String[] va=latid;
				String[] va1=longi;
				String[] va2=bankname;
				String[] va3=bankid;

				// Loops over va.length, so the other three arrays must be at least as long.
				for (int i = 0; i < va.length; i++) {


					System.out.println("latidue hie" + va[i]);
					System.out.println("longidut ch" + va1[i]);



					// A non-numeric coordinate throws NumberFormatException. The catch below then
					// skips the remaining markers.
					map.addMarker(new MarkerOptions().
							position(new LatLng(Double.parseDouble(va[i]), 
									Double.parseDouble(va1[i]))).
									title(va2[i]).snippet(va3[i]).icon(
											BitmapDescriptorFactory.fromResource(R.drawable.pushpin)));



				}  }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
