package com.obnedor.vortexcrm;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.obnedor.vortexcrm.helper.Connection;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Registers GPS and network location listeners and reports each fix to UpdateEngineerLocation.
 */
public class BackgroundService extends Service {
	
	/**
	 * Static and set from the latest start intent; each task reads it when it runs, not when the
	 * fix arrived.
	 */
	private static String URL;
	private static String METHOD_NAME1 = "UpdateEngineerLocation";
	private static String SOAP_ACTION1 = "Synergy.CRM/UpdateEngineerLocation";
	private static String NAMESPACE = "Synergy.CRM";
	
	String latitude;
	String longitude;
	String guid;
	Location location, location_Net;
	LocationManager lm;
	MyLocationListener gpsListener = new MyLocationListener();
	MyLocationListenerNetwork networkListener = new MyLocationListenerNetwork();

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		try {
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// A start without extras registers nothing, because URL and guid come only from the
			// extras.
			if (intent!=null && intent.getExtras()!=null){
				
				// Returns without registering when neither fine nor coarse location permission is
				// granted; either one is enough to continue.
				if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				 return;
				 }
				
				URL = intent.getExtras().getString("URLService");
				guid = intent.getExtras().getString("service_guid");
				// Updates come at most every 60000 ms (60 s) and only after 150 m of movement.
				// A later start renews the requests of the same two listeners; onDestroy removes them.
				// The network request comes first: with only coarse location granted the GPS request
				// throws, and the network listener still reports.
				lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, (float) 150.0, networkListener);
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, (float) 150.0, gpsListener);
				
				
				
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) 
		{
			double latitude = loc.getLatitude();
			
			double longitude = loc.getLongitude();
			
			try 
			{
				// "GPS" here and "NONGPS" in the network listener tell the server which provider
				// gave the fix.
				new GPSLocationProcess().execute(guid,Double.toString(loc.getLatitude()),Double.toString(loc.getLongitude()),"GPS");
			} 
			catch (Exception e)
			{
				System.out.println("Exception ="+e);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}
	
	public class MyLocationListenerNetwork implements LocationListener {

			@Override
		public void onLocationChanged(Location loc) 
		{
			double latitude = loc.getLatitude();
			
			double longitude = loc.getLongitude();
			
			try 
			{
				new GPSLocationProcess().execute(guid,Double.toString(loc.getLatitude()),Double.toString(loc.getLongitude()),"NONGPS");
			} 
			catch (Exception e)
			{
				System.out.println("Exception ="+e);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	}
	
	/**
	 * Sends one location report. args are guid, latitude, longitude and provider label, in that
	 * order. The response is null when the call throws.
	 */
	class GPSLocationProcess extends AsyncTask<String, String, String>
	{

		@Override
		protected String doInBackground(String... args) 
		{
			String response = null;

			SoapObject Request = null;

			try {


				Request = new SoapObject(NAMESPACE, METHOD_NAME1);
				Request.addProperty("guid", args[0]);
				Request.addProperty("latitude", args[1]);
				Request.addProperty("longitude", args[2]);
				Request.addProperty("TracedUsing", args[3]);
				
				
				Connection conn = new Connection();

				response = conn.checkprogress(Request, SOAP_ACTION1, URL);

			} 
			catch (Exception e) {
				e.printStackTrace();
			} 
            						
			return response;
 
		}
		
		protected void onPostExecute(String result)
		{
			try {
				
				// A null response throws here and the catch swallows it, so no message is shown.
				if (result.equals("Timeout")) 
				{
					Toast.makeText(getApplicationContext(),"We couldn't connect to server", Toast.LENGTH_SHORT).show();
				} 

				else
				{
					JSONObject json = null;
					json = new JSONObject(result);
					if (json.has("Result")) {
						String serverresponse = "";
						serverresponse = json.getString("Result");
						System.out.println("Result  "+serverresponse);
					}
					
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes both listeners, so no fix is reported once the service is stopped.
		if (lm != null) {
			lm.removeUpdates(gpsListener);
			lm.removeUpdates(networkListener);
		}
		stopSelf();
		Log.d("Destroy", "onDestroy");
		
	}

}
