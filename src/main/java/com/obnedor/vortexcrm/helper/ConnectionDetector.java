/*
 * Reports whether the device has a connected mobile or Wi-Fi network, using the context given at
 * construction to reach the connectivity service.
 */
package com.obnedor.vortexcrm.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
    
    private Context _context;
     
    public ConnectionDetector(Context _context){
        this._context = _context;
    }
 
    /**
     * Only mobile and Wi-Fi are checked, so a device online solely through another network type
     * gets false; a network still CONNECTING also gives false.
     */
    public boolean isConnectingToInternet(){
          ConnectivityManager connectivity = 
                             (ConnectivityManager) _context.getSystemService(
                              Context.CONNECTIVITY_SERVICE);
          NetworkInfo mobNetInfo = connectivity.getNetworkInfo(
                                         ConnectivityManager.TYPE_MOBILE);
          NetworkInfo wifiNetInfo = connectivity.getNetworkInfo(
                                         ConnectivityManager.TYPE_WIFI);
          // A device may lack either network type
          if(   (mobNetInfo != null && mobNetInfo.getState()==NetworkInfo.State.CONNECTED) ||
                (wifiNetInfo != null && wifiNetInfo.getState()==NetworkInfo.State.CONNECTED) )
          {
                  return true;
          }
       return false;
    }
}
