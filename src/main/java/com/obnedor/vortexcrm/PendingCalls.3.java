package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnedor.vortexcrm.adapter.PendingCallsAdapter;
import com.obnedor.vortexcrm.adapter.PendingDBAapter;
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.utilities.GPSDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class PendingCalls extends Activity {

    /**
     * Fetches one page of pending calls through GetPendingCall and rebuilds the list. The dialog
     * cannot be cancelled, so the screen is blocked until onPostExecute dismisses it.
     */
    public class RefreshProcess extends AsyncTask<String, String, String> {
        ProgressDialog progressDialogs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogs = new ProgressDialog(PendingCalls.this);
            progressDialogs.setMessage("Please wait...");
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String pendinglist = null;
            try {
                System.out.println("URL   " + URL);
                // args must hold nine values in this order. A shorter array throws inside the try,
                // and null is returned.
                String guid = args[0];
                System.out.println("Pending " + guid);

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);
                request.addProperty("guid", args[0]);
                request.addProperty("CallDtFrom", args[1]);
                request.addProperty("CallDtTo", args[2]);
                request.addProperty("callType", args[3]);
                request.addProperty("Field", args[4]);
                request.addProperty("WildCard", args[5]);
                request.addProperty("FieldText", args[6]);
                request.addProperty("DisplayCalls", args[7]);
                request.addProperty("PageNo", args[8]);

                Connection con = new Connection();
                pendinglist = con.checkprogress(request, SOAP_ACTION_PENDING, URL);
                System.out.println("pendinglist = " + pendinglist);

            } catch (Exception ie) {
                Toast.makeText(getApplicationContext(),
                        "Sorry, we couldn't connect to server, please check your internet connection" + ie, Toast.LENGTH_LONG).show();
            }
            // The result is null when the call failed.
            return pendinglist;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // Nothing is refreshed unless the response has a MyPendingList key. The list and
                // page count are then replaced together.
                JSONObject jobj = new JSONObject(result);
                if (jobj.has("MyPendingList")) {
                    previous.setEnabled(true);
                    next.setEnabled(true);

                    // The lists are cleared first so that a new page replaces the previous one
                    // rather than adding to it.
                    listTicketNumber.clear();
                    listATMId.clear();
                    listBank.clear();
                    listCallDate.clear();
                    listLatitude.clear();
                    listLongitude.clear();
                    listSeverity.clear();
                    listResTime.clear();
                    listResolTime.clear();
                    listCurrentActivity.clear();
                    listLockActivity.clear();
                    listCallAccepted.clear();

                    JSONArray mObject = jobj.getJSONArray("MyPendingList");
                    String resultCount = jobj.getString("Result");
                    String noOfPages = jobj.getString("NoOfPages");

                    rec.setText(resultCount);
                    viewTotalPage.setText(noOfPages);
                    // Each row adds to all twelve lists at the same index, so index i means the
                    // same call in every list. A missing key throws JSONException, and the rest of
                    // the refresh is skipped.
                    for (int i = 0; i < mObject.length(); i++) {
                        JSONObject data = mObject.getJSONObject(i);
                        String ticketNo = data.getString("TicketNo");
                        listTicketNumber.add(ticketNo);

                        String atmid = data.getString("ATMID");
                        listATMId.add(atmid);

                        String bank = data.getString("Bank");
                        listBank.add(bank);

                        String calldate = data.getString("CallDate");
                        listCallDate.add(calldate);

                        String latitude = data.getString("Latitude");
                        listLatitude.add(latitude);

                        String longitude = data.getString("Longitude");
                        listLongitude.add(longitude);

                        String severity = data.getString("Severity");
                        listSeverity.add(severity);

                        String resTime = data.getString("ResponseTime");
                        listResTime.add(resTime);

                        String resolTime = data.getString("ResolutionTime");
                        listResolTime.add(resolTime);

                        String cAct = data.getString("CurrentActivity");
                        listCurrentActivity.add(cAct);

                        String lockActivity = data.getString("LockActivity");
                        listLockActivity.add(lockActivity);

                        String callAcc=data.getString("CallAccepted");
                        listCallAccepted.add(callAcc);
                    }

                    System.out.println("Before Buzz");
                    // This key is required. If it is absent, JSONException aborts before the list
                    // view is updated.
                    String buzz = jobj.getString("HasCallYetTobeAccepted");
                    System.out.println(" Buzz " + buzz);

                    ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                    atmid = listATMId.toArray(new String[listATMId.size()]);
                    bank = listBank.toArray(new String[listBank.size()]);
                    calldate = listCallDate.toArray(new String[listCallDate.size()]);
                    latitude = listLatitude.toArray(new String[listLatitude.size()]);
                    longitude = listLongitude.toArray(new String[listLongitude.size()]);
                    severity = listSeverity.toArray(new String[listSeverity.size()]);
                    resTime = listResTime.toArray(new String[listResTime.size()]);
                    resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                    cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                    lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                    callAccepted=listCallAccepted.toArray(new String[listCallAccepted.size()]);

                    // The row count comes from ticketNo. Every array has this length because each
                    // JSON row filled every list.
                    int length = ticketNo.length;
                    ArrayList<HashMap<String, String>> mListViewRow = new ArrayList<HashMap<String, String>>();
                    int i = 0;
                    while (i < length) {

                        HashMap<String, String> mHashMap = new HashMap<>();

                        mHashMap.put("mATMID", atmid[i]);
                        mHashMap.put("mCallDate", calldate[i]);
                        mHashMap.put("mBank", bank[i]);
                        mHashMap.put("mSeverity", severity[i]);
                        mHashMap.put("mResponseTime", resTime[i]);
                        mHashMap.put("mResolutionTime", resolTime[i]);

                        System.out.println("Check = " + lockActivity[i]);
                        mHashMap.put("mLockActivity", lockActivity[i]);
                        mHashMap.put("mCallAcceptedIcon", callAccepted[i]);

                        System.out.println(" 6 Time ");
                        System.out.println("Call Accepted "+callAccepted[i]);

                        mListViewRow.add(mHashMap);
                        // Each adapter wraps the same mListViewRow, so the one kept from the last
                        // pass sees every row.
                        adapter = new PendingCallsAdapter(PendingCalls.this, mListViewRow);

                        i++;
                    }


                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    // A row with a non-empty Stage holds a local change not yet sent. A NULL Stage
                    // is not counted, because comparing NULL with != yields NULL in SQL.
                    Cursor cursor = db.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
                    cursor.moveToFirst();
                    Log.i("PendingCalls", "Pending For Update 1 " + cursor.getInt(0));
                    // For example, two unsent rows show the sync bar with "2". Zero rows hide it.
                    if (cursor.getInt(0) > 0) {
                        llCloudSync.setVisibility(View.VISIBLE);
                        tvPendingForUpdate.setText(Integer.toString(cursor.getInt(0)));
                    } else {
                        llCloudSync.setVisibility(View.GONE);
                    }

                    db.close();

                    progressDialogs.dismiss();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
                progressDialogs.dismiss();
            }

        }
    }

    ProgressDialog progressDialog1;
    DatabaseHelper dbHelper;
    PendingCallsAdapter adapter;
    PendingDBAapter pDB;
    ListView mListView;
    LocationManager locationManager;

    TextView rec, viewTotalPage, tvPendingForUpdate, pageNo;
    Button next, previous;
    String page_number;
    String fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, guid;

    ArrayList<String> listTicketNumber = new ArrayList<String>();
    ArrayList<String> listATMId = new ArrayList<String>();
    ArrayList<String> listBank = new ArrayList<String>();
    ArrayList<String> listCallDate = new ArrayList<String>();
    ArrayList<String> listLatitude = new ArrayList<String>();
    ArrayList<String> listLongitude = new ArrayList<String>();
    ArrayList<String> listSeverity = new ArrayList<String>();
    ArrayList<String> listResTime = new ArrayList<String>();
    ArrayList<String> listResolTime = new ArrayList<String>();
    ArrayList<String> listCurrentActivity = new ArrayList<String>();
    ArrayList<String> listLockActivity = new ArrayList<>();
    ArrayList<String> listCallAccepted=new ArrayList<>();
    String[] ticketNo;
    String[] atmid;
    String[] bank;
    String[] calldate;
    String[] latitude;
    String[] longitude;
    String[] severity;
    String[] resTime;
    String[] resolTime;
    String[] cAct;
    String[] lockActivity;
    String[] callAccepted;



    ConnectionDetector cd;
    Boolean isInternetPresent;

    LinearLayout llCloudSync;

    private static String NAMESPACE;
    private static String URL;
    private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingCall";
    private static String METHOD_NAME_PENDING = "GetPendingCall";
    private static String SOAP_ACTION_REPAIR = "Synergy.CRM/RepairCompleted";
    private static String METHOD_NAME_REPAIR = "RepairCompleted";
    private static String SOAP_ACTION_STATUS = "Synergy.CRM/UpdateActivity";
    private static String METHOD_NAME_STATUS = "UpdateActivity";

    BroadcastReceiver receiver;

    /**
     * Each broadcast starts both AttachmentSendingService and ChkUpdatesService.
     */
    final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            Log.e("Update Receiver", "Broadcast Receiver Started");
            Intent ita1 = new Intent(arg0, AttachmentSendingService.class);
            arg0.startService(ita1);

            Intent ita2 = new Intent(arg0, ChkUpdatesService.class);
            arg0.startService(ita2);
        }

    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets GPSDialog start in a task of its own.
     */
    private void showGPSDisabledAlertToUser() {
        Intent gpsIntent = new Intent(this, GPSDialog.class);
        gpsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(gpsIntent);
    }

    private void MultiplePermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        List<String> permissionsList = new ArrayList<>();
        // addPermission returns false only when the permission is missing and no rationale should
        // be shown.
        if (!addPermission(permissionsList, "android.permission.ACCESS_FINE_LOCATION")) {
            permissionsNeeded.add("GPS");
        }
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++) {
                    message = message + ", " + permissionsNeeded.get(i);
                }
            }
            // Request code 124 must match the value checked in onRequestPermissionsResult. The
            // request is made only when at least one permission is missing.
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
        }
    }

    // Adds the permission to the list when not granted; false if no rationale should be shown
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes go to the default handling.
        if (requestCode != 124) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            Map<String, Integer> perms = new HashMap<>();
            perms.put("android.permission.ACCESS_FINE_LOCATION", PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++) {
                // A cancelled request delivers empty arrays, so the granted default seeded above
                // stands and the activity stays open; only an explicit denial of fine location
                // closes it.
                perms.put(permissions[i], grantResults[i]);
            }
            if (perms.get("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Cancel only dismisses the dialog, and OK runs okListener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This must stay paired with the unregister call in onStop. Registering again without
        // unregistering would deliver each broadcast twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("com.obnedor.cmscrm.ChkUpdatesService.REQUEST_PROCESSED"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pDB.close();
        // unregisterReceiver throws IllegalArgumentException unless broadReceiver was registered
        // on this context earlier.
        unregisterReceiver(broadReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed whenever the activity leaves the foreground, so it never
        // outlives the visible screen.
        if (progressDialog1 != null) {
            progressDialog1.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // locationManager must already be set before the first onResume.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            System.out.println("GPS Found");
        } else {
            showGPSDisabledAlertToUser();
        }
        System.out.println("On Resume is Called");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String urlLink = prefs.getString("URL_LINK", "");
        // URL and guid are replaced only by non-empty stored values; otherwise they keep their
        // previous values. URL is static, so the value is shared by every instance of this
        // activity.
        if (!urlLink.equalsIgnoreCase("")) {
            URL = urlLink;
            System.out.println("Link" + urlLink);
        }
        String savedGuid = prefs.getString("GUID", "");
        if (!savedGuid.equalsIgnoreCase("")) {
            guid = savedGuid;
            System.out.println("GUID" + guid);
        }
        // When the stored flag "changed" is true, all filters are reset to empty and paging
        // restarts at 1.
        if (prefs.getBoolean("changed", false)) {
            page_number = "1";
            pageNo.setText("1");
            fromDate = "";
            toDate = "";
            callType = "";
            field = "";
            wildCard = "";
            fieldText = "";
            displayCalls = "";
            // Nine values in the order RefreshProcess reads them: guid, dates from and to, call
            // type, field, wildcard, field text, display calls and page.
            String[] params = {guid, "", "", "", "", "", "", "", page_number};
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                new LoadingProcess().execute(params);
                SharedPreferences.Editor editor = prefs.edit();
                // The flag is cleared only once a reload has started. When offline it stays set,
                // so the next onResume resets the filters and retries.
                editor.putBoolean("changed", false);
                editor.commit();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends one locally stored stage change to the server. params[0] selects the request:
     * UpdateActivity for FirstStage or RepairCompleted for CloseStage. Any other value sends
     * nothing, yet the count is still refreshed.
     */
    public class UpdateFromDB extends AsyncTask<String, String, String> {
        String whichStage = null;
        String guidValue = null;
        String getTicketNumber = null;
        String getStageLevel = null;
        String getNetworkStatus = null;
        String getStageLevelDate = null;
        String getCashRet = null;
        String getCameraStatus = null;
        String getReason = null;
        String getBitmap = null;
        String getImageName = null;
        ProgressDialog progressDialogbar;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogbar = new ProgressDialog(PendingCalls.this);
            progressDialogbar.setMessage("Please wait...");
            progressDialogbar.setCancelable(false);
            progressDialogbar.setIndeterminate(true);
            progressDialogbar.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String rslt = null;
            try {
                whichStage = params[0];
                guidValue = params[1];
                getTicketNumber = params[2];
                getStageLevel = params[3];
                getNetworkStatus = params[4];
                getStageLevelDate = params[5];

                // For FirstStage, only params[0] to params[5] are read: stage, guid, ticket,
                // action, network status and activity date.
                if (whichStage.equals("FirstStage")) {
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_STATUS);
                    System.out.println("FIRST STAGE UPDATING TO SERVER");
                    request.addProperty("guid", guidValue);
                    request.addProperty("SRNo", getTicketNumber);
                    request.addProperty("Action", getStageLevel);
                    request.addProperty("NetworkStatus", getNetworkStatus);
                    request.addProperty("ActivityDate", getStageLevelDate);

                    Connection con = new Connection();
                    rslt = con.checkprogress(request, SOAP_ACTION_STATUS, URL);
                } else if (whichStage.equals("CloseStage")) {
                    // For CloseStage, params must hold 16 values in the order read below. Fewer
                    // than 12 makes this log line throw before any request is built; the catch
                    // then returns null.
                    Log.i("PendingCalls UpdateProcess", "Traced Using " + params[11]);
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_REPAIR);
                    request.addProperty("guid", params[1]); //guid
                    request.addProperty("SrNo", params[2]); //ticket number
                    request.addProperty("ResponseCategory", params[3]);
                    request.addProperty("Comments", params[4]);
                    request.addProperty("SparesUsed", params[5]);
                    request.addProperty("NetworkStatus", params[6]);
                    request.addProperty("ActivityDate", params[7]);
                    request.addProperty("EngineerOnSite", params[8]);
                    request.addProperty("latitude", params[9]);
                    request.addProperty("longitude", params[10]);
                    request.addProperty("TracedUsing", params[11]);
                    request.addProperty("ReturnVisit", params[12]);
                    request.addProperty("TravelKMs", params[13]);
                    request.addProperty("UnProductiveVisit", params[14]);
                    request.addProperty("SubStatus", params[15]);

                    Connection con = new Connection();
                    rslt = con.checkprogress(request, SOAP_ACTION_REPAIR, URL);
                    System.out.println("Close call Result " + rslt);
                }

                System.out.println("pendinglist = " + rslt);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return rslt;
        }

        @Override
        protected void onPostExecute(String s) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            if (whichStage.equals("FirstStage")) {
                // The local stage is cleared whatever the server returned, including a null result
                // after a failed call, so the row no longer counts as pending for update.
                db.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;", new Object[]{getTicketNumber});
                System.out.println("FIRST STAGE TABLE UPDATED");
                // The reload reuses the filters and the page currently held, so the view stays on
                // the same page after a sync.
                String[] params = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, page_number};
                System.out.println("Online mode");
                new LoadingProcess().execute(params);
            } else if (whichStage.equals("CloseStage")) {
                // Every row of closecall is deleted, not only the rows for this ticket.
                db.execSQL("DELETE FROM closecall");
                db.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;", new Object[]{getTicketNumber});
                System.out.println("Close STAGE TABLE UPDATED");
                String[] params = {guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls, page_number};
                System.out.println("Online mode");
                new LoadingProcess().execute(params);
            }
            db.close();


            // This count is taken right after the update above, while the reload started above
            // still runs in the background.
            SQLiteDatabase db1 = dbHelper.getReadableDatabase();
            Cursor cursor = db1.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
            cursor.moveToFirst();
            int pendingForUpdate = cursor.getInt(0);
            Log.i("PendingCalls", "Pending For Update " + pendingForUpdate);
            // When rows remain, only the number changes, and the bar keeps whatever visibility it
            // already had.
            if (pendingForUpdate > 0) {
                tvPendingForUpdate.setText(Integer.toString(pendingForUpdate));
            } else {
                llCloudSync.setVisibility(View.GONE);
            }
            db1.close();

            progressDialogbar.dismiss();

        }
    }

}
