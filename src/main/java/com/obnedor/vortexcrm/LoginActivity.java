/*
 * Signs a user in against a SOAP service, then hands off to HomeTab. On create it restores the
 * saved server address, and if a GUID is already stored it goes straight to HomeTab. Otherwise a
 * click checks the three inputs and starts LoadingProcess. That task compares the installed
 * version with the store listing, refreshes the local lookup tables from FnListValuesSync, and
 * sends the Login request. A returned GUID then starts imagevaluessync and
 * StartFlagLoadingProcess. Both tasks read the static NAMESPACE and URL set here, and the last one
 * saves the start values and calls createhome.
 */
package com.obnedor.vortexcrm;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.TinyDB;
import com.obnedor.vortexcrm.helper.UrlDetails;
import com.obnedor.vortexcrm.helper.Utils;
import com.obnedor.vortexcrm.utilities.FinishAllActivity;
import com.obnedor.vortexcrm.utilities.GPSDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.ksoap2.serialization.SoapObject;

/**
 * Deprecation warnings are silenced because the class uses ProgressDialog, AsyncTask,
 * PreferenceManager, Display.getWidth/getHeight and Build.CPU_ABI2.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends Activity {
    ConnectionDetector cd;
    EditText username, password, serverUrl;
    Button log;
    /**
     * Opened in onCreate, reopened as writable in LoadingProcess before the sync deletes, and
     * closed in onDestroy.
     */
    SQLiteDatabase readdata;
    /**
     * keyvals, subvals and defvals are filled in the same loop from SubMaster, so index i in all
     * three describes one record; the other list triples below work the same way.
     */
    ArrayList<String> keyvals = new ArrayList<>();
    ArrayList<String> subvals = new ArrayList<>();
    ArrayList<String> defvals = new ArrayList<>();
    ArrayList<String> fieldIDList = new ArrayList<>();
    ArrayList<String> fieldValueList = new ArrayList<>();
    ArrayList<String> fieldDefList = new ArrayList<>();
    ArrayList<String> calltypelist = new ArrayList<>();
    ArrayList<String> subcalltypelist = new ArrayList<>();
    ArrayList<String> responsecategorylist = new ArrayList<>();
    public static int cnt = 0;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    DatabaseHelper dbHelper;
    SyncDBAdapter syncDBAdapter;
    Boolean isInternetPresent = false;
    /**
     * Static, so the value set in onCreate and the URL set on click are what every later task of
     * this class reads, even from a new instance.
     */
    private static String NAMESPACE;
    /**
     * Built on click as the typed base address plus the service path, and saved under URL_LINK
     * after a successful update check.
     */
    private static String URL;
    TinyDB TinyDb;
    // For method Login
    private static String METHOD_NAME1 = "Login";
    private static String SOAP_ACTION1 = "Synergy.CRM/Login";
    String str,commonurl;
    UrlDetails urldetails;
    TextView appVersion;
    PackageInfo mPackageInfo;

    /**
     * Filled by imagevaluessync; each entry holds the "^"-joined text accumulated up to that row,
     * not a single value.
     */
    ArrayList<String> listImgCode = new ArrayList<>();
    ArrayList<String> listImgType = new ArrayList<>();
    ArrayList<String> listCmtMandatory = new ArrayList<>();
    ArrayList<String> listImgMandatory = new ArrayList<>();

    String serverDate;
    int lats;
    int longs;
    LocationManager locationManager;

    HttpConnection httpCon;
    String imgcode1;
    String imgcode2;
    private static String METHOD_NAME_IMAGETYPE = "GetImageType";
    private static String SOAP_ACTION_IMAGETYPE = "Synergy.CRM/GetImageType";

    private static String METHOD_NAME_CHECKSTART = "CheckStart";
    private static String SOAP_ACTION_CHECKSTART = "Synergy.CRM/CheckStart";

    private static String METHOD_NAME_SYNC = "FnListValuesSync";
    private static String SOAP_ACTION_SYNC = "Synergy.CRM/FnListValuesSync";
    String startdate = "";
    String startdatenew;
    String sUnproductivity,sDate;
    /**
     * separterstart and separaterreach hold the two halves of the CheckStart "Start" value and are
     * passed to HomeTab by createhome.
     */
    String startresultnew = "",separterstart="",separaterreach="";



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // A caller can ask this screen to close every activity registered in
        // FinishAllActivity.finishActivity; the check is case-insensitive, so "YES" also matches.
        String finishingactstatus = getIntent().getStringExtra("finishingallact");

        if (finishingactstatus != null && finishingactstatus.toLowerCase().equals("yes")) {
            for (int a = 0; a < FinishAllActivity.finishActivity.size(); a++) {
                FinishAllActivity.finishActivity.elementAt(a).finish();
            }
        }


        // For Marshmallow 6.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MultiplePermissions();
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Get Reference to variables
        log = (Button) this.findViewById(R.id.login);


        // The database name and schema version 64 are handed to DatabaseHelper; changing the
        // version number is what drives its upgrade path.
        dbHelper = new DatabaseHelper(getApplicationContext(),
                "vortex_crm_db", null, 64);
        readdata = dbHelper.getReadableDatabase();
        // The writable handle replaces the readable one; this is the handle closed in onDestroy.
        readdata = dbHelper.getWritableDatabase();
        syncDBAdapter = new SyncDBAdapter(this);
        syncDBAdapter.open();
        urldetails = new UrlDetails();
        NAMESPACE = urldetails.getNameSpace();
        TinyDb = new TinyDB( this);
        // An EXIT extra kills the whole process right after the database and adapter are opened,
        // so nothing below runs in that case.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            android.os.Process.killProcess(android.os.Process.myPid());
            finish();
        }
        try {
            mPackageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            appVersion = (TextView) findViewById(R.id.tvAppVersion);

            // Failure to read the package info is only logged, leaving the version label with its
            // layout text.
            appVersion.setText("Version : " + (mPackageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        cd = new ConnectionDetector(getApplicationContext());

        username = (EditText) findViewById(R.id.uname);
        password = (EditText) findViewById(R.id.pwd);
        serverUrl = (EditText) findViewById(R.id.etServerURL);


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // URL_LINK holds the full service address saved after a login attempt, so the service path
        // is stripped back off to show only the base address in the field.
        String LATESTURL = prefs.getString("URL_LINK", "");


        if (!LATESTURL.equalsIgnoreCase("")) {

            commonurl = LATESTURL;
            commonurl = commonurl.replace("/AndroidMobileAPI/MobileAppSoap.asmx", "");
            serverUrl.setText(commonurl);
        } else {
            // On first run the field is seeded with a default base address, which also becomes
            // commonurl.
            serverUrl.setText("http://203.0.113.10/VortexCRM");
            commonurl = serverUrl.getText().toString().trim();
        }

        String guidValue = prefs.getString("GUID", "");
        separterstart = prefs.getString("separtorstart", "");
        separaterreach = prefs.getString("separtorreach", "");
        startdatenew = prefs.getString("startdate", "");

        // A non-empty saved GUID means an earlier login succeeded, so the form is skipped.
        // finish() inside createhome only schedules the close, so the listener below is still
        // attached.
        if (!guidValue.equalsIgnoreCase("")) {

            System.out.println("ggguid " + guidValue);
            createhome();
        }



        log.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Both values are trimmed before the empty checks, so input made only of spaces
                // counts as empty and is rejected.
                CharSequence cUsername = username.getText().toString()
                        .trim();
                CharSequence cPassword = password.getText().toString()
                        .trim();

                // Checks run in a fixed order: username, then password, then server URL. Only the
                // first failing one shows a dialog, and the network task starts only when all
                // pass.
                if (cUsername.equals("")) {// uname=null
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            LoginActivity.this);
                    builder.setMessage("Username Cannot be empty");
                    builder.setCancelable(false);
                    builder.setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    username.requestFocus();
                                }
                            });
                    builder.show();

                } else // uname!=null
                    if (cPassword.equals("")) {// pwd=null
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                LoginActivity.this);
                        builder.setMessage("Password Cannot be empty");
                        builder.setCancelable(false);
                        builder.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        password.requestFocus();
                                    }
                                });
                        builder.show();

                    } else {// pwd!=null

                        if (serverUrl.getText().toString().trim().equals("")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    LoginActivity.this);
                            builder.setMessage("Server URL Cannot be empty");
                            builder.setCancelable(false);
                            builder.setNeutralButton("OK",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            password.requestFocus();
                                        }
                                    });
                            builder.show();
                        } else {

                            // The network test runs only after the form is valid; with no
                            // connection only a toast appears and URL keeps its previous value.
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                commonurl = serverUrl.getText().toString()
                                        .trim();
                                URL = commonurl + "/AndroidMobileAPI/MobileAppSoap.asmx";
                                System.out.println("URL " + URL);
                                // params[0] is the username and params[1] the password;
                                // LoadingProcess reads them by these positions.
                                String[] params = new String[]{
                                        cUsername.toString(), cPassword.toString()};
                                new LoadingProcess().execute(params);
                            } else {
                                Toast toast = Toast
                                        .makeText(
                                                getApplicationContext(),
                                                "could not connect to server please verify internet connectivity",
                                                Toast.LENGTH_LONG);
                                toast.show();

                            }

                        }
                    }

            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the handle opened in onCreate and possibly replaced in LoadingProcess; the
        // adapter opened in onCreate is closed here too.
        readdata.close();
        syncDBAdapter.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Collects the phone-state and fine-location permissions that are not yet granted and asks for
     * all of them in a single request. The reply comes back in onRequestPermissionsResult under
     * REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
     */
    private void MultiplePermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
            permissionsNeeded.add("Read Phone State");

        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");

        // When both permissions are already granted the list is empty and no request is made.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }
        return;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Both permissions start as granted, so one already held before the request and
                // thus missing from the reply is not treated as denied.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for phone state and location
                if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                } else {
                    // Permission Denied
                    Toast.makeText(LoginActivity.this, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows a two-button dialog; Cancel has no listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    // Returns false only when the store lists a newer version than the installed one
    private boolean web_update() {



        // Reads the installed versionName and scrapes the eighth element matching ".hAyfc .htlgb"
        // from the store page. Any exception, such as an HTTP error, a timeout, too few matches or
        // an unparsable number, makes the method return true, so login goes on when the check
        // cannot run.
        String curVersion = null;
        String newVersion = null;
        String packagenew = this.getPackageName();


        try {
            Log.i("Login Activiy", "Web Method called");
            curVersion = (this.getApplicationContext().getPackageManager()
                    .getPackageInfo(packagenew, 0)
                    .versionName);
            newVersion = Jsoup
                    .connect(
                            "https://play.google.com/store/apps/details?id="
                                    + this.getPackageName()
                                    + "&hl=en")
                    .timeout(30000)
                    .userAgent(
                            "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com").get()
                    .select(".hAyfc .htlgb").get(7).ownText();

            Log.i("Login Activiy", "New Version " + newVersion);
            Log.i("Login Activiy", "New Version " + curVersion);

            if (newVersion != null) {

                long newversioncode;
                long oldversioncode;
                // Both version strings become comparable numbers through value(). For example,
                // store "1.3" gives 103 and installed "1.2" gives 102, and 103 > 102 leads to the
                // false return.
                newversioncode = value(newVersion);
                oldversioncode = value(curVersion);
                if (newversioncode > oldversioncode) {
                    if (value(curVersion) == value(newVersion)) {
                        Log.i("Login Activiy", "New Version");
                    } else {
                        return false;
                    }
                } else if (value(curVersion) == value(newVersion)) {

                    Log.i("Login Activiy", "Old version");

                }

            }
        } catch (HttpStatusException e) {

            Log.i("Login Activiy", "Exception" + e);
            return true;
        } catch (Exception e) {
            Log.i("Login Activiy", "Exception" + e);
            e.printStackTrace();
            return true;
        }
        return true;
    }

    /**
     * Turns a dotted version into one number by shifting each earlier part two decimal places. For
     * example, "2.1.5" → value("2.1")*100 + 5 → (2*100+1)*100+5 = 20105. A part that is not
     * numeric throws NumberFormatException.
     */
    private long value(String string) {
        string = string.trim();
        if (string.contains(".")) {
            final int index = string.lastIndexOf(".");
            return value(string.substring(0, index)) * 100
                    + value(string.substring(index + 1));
        } else {
            return Long.valueOf(string);
        }
    }

    /**
     * Runs the update check, the lookup-table sync and the Login call off the main thread, behind
     * a non-cancelable progress dialog. Its string result picks the branch in onPostExecute:
     * "Older", "Timeout" or a JSON body.
     */
    class LoadingProcess extends AsyncTask<String, String, String> {
        String uid;
        String pass;
        ProgressDialog progressDialog;
        TelephonyManager mTeleMgr;
        PackageInfo mPackageInfo;
        /**
         * Read when the task is constructed; the update dialog uses it to build the store links.
         */
        String package_name = getPackageName();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setMessage("Authenticating...");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String string_str_value = null;

            try {
                // When web_update returns false the sync and login are skipped entirely and the
                // result is "Older".
                if (web_update()) {

                    Log.i("Login Activiy", "Test 1");

                    try {
                        Log.i("Login Activiy", "Test");
                        SoapObject requestStart = new SoapObject(NAMESPACE,METHOD_NAME_SYNC);

                        Connection cnnStart = new Connection();

                        // FnListValuesSync takes no arguments; its reply must be JSON holding all
                        // seven arrays read below, and a missing key throws JSONException before
                        // any table is cleared.
                        String resultsfcount = cnnStart.checkprogress(requestStart,SOAP_ACTION_SYNC,URL);

                        JSONObject json = new JSONObject(resultsfcount);

                        JSONArray jsonArraysub = json.getJSONArray("SubMaster");
                        JSONArray jsonArrayfield = json.getJSONArray("FieldMaster");
                        JSONArray jsonArraysubstatus = json.getJSONArray("SubStatusMaster");
                        JSONArray jsonArrayidlereason = json.getJSONArray("IdleReasonMaster");
                        JSONArray jsonArraycallrej = json.getJSONArray("CallRejectStatus");
                        JSONArray jsonArrayfollowup = json.getJSONArray("FollowUpStatus");
                        JSONArray jsonArrayresponse = json.getJSONArray("ResponseCategoryMaster");

                        // All seven tables are emptied before inserting, so each sync replaces
                        // their contents fully. A JSONException after this point leaves them
                        // partly filled.
                        readdata = dbHelper.getWritableDatabase();

                        readdata.execSQL("DELETE FROM " + " synctable");
                        readdata.execSQL("DELETE FROM " + " tbl_sub_status_list");

                        // delet existing fields from table
                        readdata.execSQL("DELETE FROM " + " fieldtable");

                        // delete existing idlereason from table
                        readdata.execSQL("DELETE FROM " + " tbl_idle_reason");
                        // delete existing call rejected reasons
                        readdata.execSQL("DELETE FROM " + " tbl_callrejected_reason");
                        // delete existing follow-up statuses
                        readdata.execSQL("DELETE FROM "
                                + " tbl_followup_status");

                        // delete existing response categories
                        readdata.execSQL("DELETE FROM " + " tbl_response_category");

                        // The shared lists are cleared so that repeated login attempts don't
                        // append to the rows of an earlier attempt.
                        keyvals.clear();
                        subvals.clear();
                        defvals.clear();

                        fieldIDList.clear();
                        fieldValueList.clear();
                        fieldDefList.clear();

                        calltypelist.clear();
                        subcalltypelist.clear();
                        responsecategorylist.clear();

                        for (int a = 0; a < jsonArraysub.length(); a++) {
                            JSONObject jsonObject = jsonArraysub.getJSONObject(a);
                            String getKey = jsonObject.getString("Key");
                            keyvals.add(getKey);
                            String getSubVal = jsonObject.getString("Subval");
                            subvals.add(getSubVal);
                            String getdef = jsonObject.getString("Def");
                            defvals.add(getdef);
                        }
                        // Inserts use index a across the three lists, relying on the equal lengths
                        // produced by the loop above.
                        for (int a = 0; a < keyvals.size(); a++) {

                            syncDBAdapter.insertRecords(keyvals.get(a),
                                    subvals.get(a), defvals.get(a));
                        }

                        for (int a = 0; a < jsonArrayfield.length(); a++) {
                            JSONObject jsonObject = jsonArrayfield.getJSONObject(a);
                            String getKey = jsonObject.getString("FieldID");
                            fieldIDList.add(getKey);
                            String getSubVal = jsonObject.getString("Value");
                            fieldValueList.add(getSubVal);
                            String getdef = jsonObject.getString("Def");
                            fieldDefList.add(getdef);
                        }
                        for (int a = 0; a < fieldIDList.size(); a++) {

                            syncDBAdapter.insertFields(fieldIDList.get(a),fieldValueList.get(a), fieldDefList.get(a));
                        }

                        //////substatus/////////

                        for (int a = 0; a < jsonArraysubstatus.length(); a++) {
                            JSONObject jsonObject = jsonArraysubstatus.getJSONObject(a);
                            String getValue = jsonObject.getString("Value");
                            syncDBAdapter.insertSubStatus(getValue);
                        }

                        //////// //////ReasonIDle/////////

                        for (int a = 0; a < jsonArrayidlereason.length(); a++) {
                            JSONObject jsonObject = jsonArrayidlereason.getJSONObject(a);
                            String getValue = jsonObject.getString("Value");
                            syncDBAdapter.insertIdleReason(getValue);
                        }

                        //////// //////ReasonRejected/////////

                        for (int a = 0; a < jsonArraycallrej.length(); a++) {
                            JSONObject jsonObject = jsonArraycallrej.getJSONObject(a);
                            String getValue = jsonObject.getString("Value");
                            syncDBAdapter.insertCallRejectedReason(getValue);
                        }
                        //////// //////FollowUpStatus/////////

                        for (int a = 0; a < jsonArrayfollowup.length(); a++) {
                            JSONObject jsonObject = jsonArrayfollowup.getJSONObject(a);
                            String getValue = jsonObject.getString("Value");
                            syncDBAdapter.insertFollowup(getValue);
                        }

                        //////// //////ResponseCat/////////

                        for (int a = 0; a < jsonArrayresponse.length(); a++) {
                            JSONObject jsonObject = jsonArrayresponse.getJSONObject(a);
                            String getKey = jsonObject.getString("Call Type");
                            calltypelist.add(getKey);
                            String getSubVal = jsonObject.getString("Sub Call Type");
                            subcalltypelist.add(getSubVal);
                            String getdef = jsonObject.getString("Response Category");
                            responsecategorylist.add(getdef);
                        }
                        for (int a = 0; a < calltypelist.size(); a++) {

                            syncDBAdapter.insertResponseCategory(calltypelist.get(a), subcalltypelist.get(a), responsecategorylist.get(a));
                        }


                        Log.i("Login Activiy", "Test peer");

                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        System.out.println("JSONException Occured " + e);
                    }

                    mTeleMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    SharedPreferences prefs = PreferenceManager
                            .getDefaultSharedPreferences(LoginActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Only the username and the full service URL are kept; any stored PASSWORD
                    // entry is removed.
                    editor.putString("USER_NAME", params[0]);
                    editor.remove("PASSWORD");
                    editor.putString("URL_LINK", URL);
                    editor.commit();

                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);

                    // Screen size in inches is the diagonal of width and height in inches. For
                    // example, 1080 px at 400 dpi is 2.7 in, and 1920 px at 400 dpi is 4.8 in.
                    // sqrt(7.29 + 23.04) ≈ 5.507, which the "##.##" format prints as "5.51".
                    double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
                    double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
                    double screenInches = Math.sqrt(x + y);

                    mPackageInfo = getPackageManager().getPackageInfo(
                            getPackageName(), 0);

                    Display display = getWindowManager().getDefaultDisplay();
                    // Built from Display.getWidth and getHeight, joined as "<width>dp X
                    // <height>dp".
                    String DENSITY = display.getWidth() + "dp X " + display.getHeight() + "dp";
                    uid = params[0];
                    pass = params[1];
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME1);
                    request.addProperty("username", params[0]);
                    request.addProperty("password", params[1]);
                    // An empty guid is sent because no session exists yet; the server's reply
                    // supplies the GUID.
                    request.addProperty("guid", "");
                    request.addProperty("IPAddress", Utils.getIPAddress(true));
                    // MobileInfo is a single string of "Key:value;" pairs describing the device
                    // and app version, each ending in a semicolon.
                    request.addProperty(
                            "MobileInfo",
                            "Brand:" + Build.BRAND + ";"
                                    + "Model:" + Build.MODEL + ";"
                                    + "Display Inches:" + new DecimalFormat("##.##").format(screenInches) + ";"
                                    + "Density Pixels:" + DENSITY + ";"
                                    + "Android Version Release:" + Build.VERSION.RELEASE + ";"
                                    + "OS Version:" + System.getProperty("os.version") + ";"
                                    + "Device:" + Build.DEVICE + ";"
                                    + "Product:" + Build.PRODUCT + ";"
                                    + "Display:" + Build.DISPLAY + ";"
                                    + "CPU_ABI:" + Build.CPU_ABI + ";"
                                    + "CPU_ABI2:" + Build.CPU_ABI2 + ";"
                                    + "Unknown:" + Build.UNKNOWN + ";"
                                    + "Hardware:" + Build.HARDWARE + ";"
                                    + "ID:" + Build.ID + ";"
                                    + "Manufaturer:" + Build.MANUFACTURER + ";"
                                    + "User:" + Build.USER + ";"
                                    + "App Version:" +mPackageInfo.versionName
                    );




                    request.addProperty(
                            "MobileAppVersion", mPackageInfo.versionName);

                    Connection cnn = new Connection();
                    // The raw reply string, JSON or otherwise, becomes the task result and is
                    // parsed in onPostExecute.
                    string_str_value = cnn.checkprogress(request, SOAP_ACTION1, URL);
                } else {
                    string_str_value = "Older";
                    Log.i("Login Activiy", "Test2");
                }
            } catch (SecurityException se) {
                se.printStackTrace();
                // Both catch branches return null; onPostExecute then fails on result.equals and
                // shows the "couldn't connect" toast through its NullPointerException branch.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            try {
                Log.i("Login Activiy", "Login" + string_str_value);
            } catch (SecurityException se) {
                se.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            return string_str_value;


        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.i("Login Activiy", "Version updated");
                // "Older" comes only from a failed update check. The UPDATE button opens the store
                // app and falls back to the web page if no activity handles the market scheme.
                if (result.equals("Older")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            LoginActivity.this);
                    builder.setTitle("The App is not updated");
                    builder.setMessage("Please update the app to the latest version");
                    builder.setCancelable(false);
                    builder.setNeutralButton("UPDATE",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                                    } catch (ActivityNotFoundException e) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name)));
                                    }
                                    dialog.cancel();

                                }
                            });
                    builder.show();
                    progressDialog.dismiss();
                } else if (result.equals("Timeout")) {
                    Toast.makeText(getApplicationContext(), "Couldn't connect to server",
                            Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                } else {
                    JSONObject json = new JSONObject(result);

                    if (json.has("GUID")) {

                        str = json.getString("GUID").trim();
                        // getString throws JSONException if CurrentDateTime or UnProductive is
                        // absent, so a GUID reply missing them ends in the JSON catch, which
                        // toasts the raw reply.
                        serverDate = json.getString("CurrentDateTime");
                        sUnproductivity = json.getString("UnProductive");

                        System.out.println("Server Date and Time " + serverDate);

                        // The server time must match this English pattern, with full month name,
                        // day, year, 12-hour time and AM/PM marker. If it does not, dated stays
                        // null and the subtraction below throws, ending in the "couldn't connect"
                        // toast.
                        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH);
                        Date dated = null;
                        Date currentTime = new Date();

                        CharSequence cs1 = DateFormat.format("MMMM d, yyyy hh:mm:ss a", currentTime.getTime());

                        sDate = cs1.toString();


                        try {
                            dated = sdf.parse(serverDate);
                            String actualDate = sdf.format(dated);
                            SharedPreferences prefs_temp = PreferenceManager
                                    .getDefaultSharedPreferences(LoginActivity.this);
                            SharedPreferences.Editor editor = prefs_temp.edit();
                            editor.putString("SERVER", actualDate);

                            editor.commit();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Server time minus device time in milliseconds, stored as DATE; a server
                        // clock 90 seconds ahead gives 90000, and one behind gives a negative
                        // value.
                        long difference = (dated.getTime() - currentTime.getTime());

                        if (!(str == null)) {
                            progressDialog.dismiss();
                            // Any running BackgroundService is stopped before the new session
                            // values are saved.
                            stopService(new Intent(LoginActivity.this, BackgroundService.class));
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("GUID", str);
                            editor.putLong("DATE", difference);
                            editor.putString("Username", username.getText().toString().trim());
                            editor.putString("Unprductivity", sUnproductivity);
                            // GPS_Enable is reset to "No" on each successful login.
                            editor.putString("GPS_Enable", "No");
                            editor.commit();
                            // Both tasks use the default AsyncTask executor, so their background
                            // work runs one after the other; only StartFlagLoadingProcess moves on
                            // to HomeTab.
                            new imagevaluessync().execute(str, "no", "");
                            new StartFlagLoadingProcess().execute(str);
                        }


                    } else if (json.has("Exception")) {
                        // The server's own error text is shown as is. OK clears both fields so the
                        // user types the credentials again.
                        String Exception = json.getString("Exception");

                        System.out.println(" Exception " + Exception);
                        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setMessage(Exception);
                        builder.setCancelable(false);
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                username.setText("");
                                password.setText("");
                                username.requestFocus();
                            }
                        });
                        builder.show();
                        progressDialog.dismiss();
                    }

                }


            } catch (JSONException e) {
                e.printStackTrace();

                // A reply that isn't valid JSON is shown to the user as raw text in the toast.
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            } catch (NullPointerException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),
                        "Sorry, we couldn't connect to server",
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),
                        "Sorry, we couldn't connect to server",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens GPSDialog as an activity in a new task rather than building a dialog on this screen.
     */
    private void showGPSDisabledAlertToUser() {
        Intent intent = new Intent(this, GPSDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Starts HomeTab with page "1" and the three start values from the fields, then closes this
     * activity. It is called both from onCreate and after CheckStart succeeds, so those fields
     * must be set first.
     */
    public void createhome(){
        Intent intent = new Intent(LoginActivity.this, HomeTab.class);
        intent.putExtra("From Login", "From Login");
        intent.putExtra("pageno", "1");
        intent.putExtra("separtorstart",separterstart);
        intent.putExtra("separtorreach",separaterreach);
        intent.putExtra("startdate",startdatenew);
        System.out.println("test1 "+ separterstart);
        System.out.println("test1 "+ separaterreach);
        System.out.println("test1 "+ startdatenew);
        startActivity(intent);
        finish();
    }

    /**
     * Sends CheckStart with the session GUID, then saves the returned start values and moves on to
     * HomeTab. Any failure leaves the user on this screen.
     */
    class StartFlagLoadingProcess extends AsyncTask<String, String, String> {
        String pending;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            try {
                System.out.println("URL = " + URL);


                SoapObject soapObjectStart = new SoapObject(NAMESPACE, METHOD_NAME_CHECKSTART);



                soapObjectStart.addProperty("GUID", params[0]);


                System.out.println("Pendingnew " + params[0]);


                Connection cnnStart = new Connection();

                // Any failure in the call is only printed, and the task returns a null result.
                result = cnnStart.checkprogress(soapObjectStart,SOAP_ACTION_CHECKSTART,URL);

                Log.d("string_str_value", result);

                System.out.println("pending list RESULTnewstart = " + result);
            }catch (Exception e) {
                System.out.println("Exception_str_value");
                System.out.println(e);
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Only a reply holding "Start" leads to createhome; an "Exception" reply shows the message
         * with an OK button that does nothing further.
         */
        protected void onPostExecute(String result) {
            try{
                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.has("Start")){

                    startresultnew = jsonObject.getString("Start");
                    startdatenew = jsonObject.getString("Date");
                    String one = startresultnew.trim();
                    // "Start" is split on a literal pipe. For example, "A|B" gives separterstart
                    // "A" and separaterreach "B". A value with no pipe throws
                    // ArrayIndexOutOfBoundsException, which the general catch turns into a toast.
                    String[] yourstringarray = one.split("\\|");
                    separterstart = yourstringarray[0];
                    separaterreach = yourstringarray[1];

                    System.out.println("Resultnew3  " + separterstart);
                    System.out.println("seperator3  " + separaterreach);
                    System.out.println("startdate   " + startdatenew);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The values are saved so that a later launch with a stored GUID can pass them
                    // to HomeTab without calling CheckStart again.
                    editor.putString("separtorstart", separterstart);
                    editor.putString("separtorreach", separaterreach);
                    editor.putString("startdate", startdatenew);

                    editor.commit();

                    createhome();

                }
                else if (jsonObject.has("Exception")) {

                    String Exception = jsonObject.getString("Exception");

                    System.out.println(" Exception " + Exception);
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setMessage(Exception);
                    builder.setCancelable(false);
                    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Sorry, we couldn't connect to server",
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Sorry, we couldn't connect to server",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the image-type table for the session GUID and saves it in TinyDB as four "^"-joined
     * strings. The ImgCode, Image Type, CmtMandatory and ImgMandatory strings keep the same order,
     * so one index across them describes one image type.
     */
    class imagevaluessync extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {

            String httpResponse = null;

            try {
                String pending = urls[0];

                System.out.println("Pending " + pending);


                SoapObject soap = new SoapObject(NAMESPACE,
                        METHOD_NAME_IMAGETYPE);


                soap.addProperty("guid", pending);

                Connection cnn=new Connection();

                httpResponse = cnn.checkprogress(soap,SOAP_ACTION_IMAGETYPE,URL);

                System.out.println("stlistpeer " + httpResponse);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return httpResponse;
        }

        protected void onPostExecute(String result) {

            try {

                JSONObject json = new JSONObject(result);

                // A reply without "ImageTypes" leaves the lists and the stored strings as they
                // were.
                if (json.has("ImageTypes")) {


                    listImgCode.clear();
                    listImgType.clear();
                    listCmtMandatory.clear();
                    listImgMandatory.clear();

                    JSONArray jArry = json.getJSONArray("ImageTypes");

                    String getImageCode = "";
                    String getImageType = "";
                    String getCmtMandatory = "";
                    String getImgMandatory = "";

                    // Every value is followed by "^". For two rows with codes "A" and "B",
                    // getImageCode ends as "A^B^", while listImgCode receives "A^" and then
                    // "A^B^".
                    for (int a = 0; a < jArry.length(); a++) {
                        JSONObject JO = jArry.getJSONObject(a);
                        getImageCode += JO.getString("ImgCode");
                        getImageCode +="^";

                        getImageType += JO.getString("Image Type");
                        getImageType +="^";

                        getCmtMandatory += JO.getString("CmtMandatory");
                        getCmtMandatory +="^";

                        getImgMandatory += JO.getString("ImgMandatory");
                        getImgMandatory +="^";


                        listImgCode.add(getImageCode);
                        listImgType.add(getImageType);
                        listCmtMandatory.add(getCmtMandatory);
                        listImgMandatory.add(getImgMandatory);
                    }

                    // Only the final joined strings are persisted, under the keys code, type,
                    // cmtmandatory and imgmandatory.
                    TinyDb.putString("code",getImageCode);//Saving string
                    TinyDb.putString("type",getImageType);//Saving string
                    TinyDb.putString("cmtmandatory",getCmtMandatory);//Saving string
                    TinyDb.putString("imgmandatory",getImgMandatory);//Saving string


                    System.out.println("imgcde " + getImageCode);
                }

            }catch (JSONException e1) {
                e1.printStackTrace();
            }catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this,
                        "Sorry12, we couldn't connect to server",
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this,
                        "Sorry123, we couldn't connect to server",
                        Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Reads the store page's softwareVersion element in the background and offers an update when
     * it differs from the installed versionName.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        String newVersion;
        String curVersion;

        @Override
        protected String doInBackground(Void... voids) {

            try {
                curVersion = (getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                newVersion = Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
                return newVersion;
            } catch (Exception e) {
                // On any exception the result is whatever newVersion already held, which is null
                // if the fetch or the element lookup failed.
                return newVersion;
            }
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);

            // The comparison ignores case, and a null online version never matches, so a failed
            // fetch also shows the dialog.
            if (!curVersion.equalsIgnoreCase(onlineVersion)) {
                // show dialog
                new AlertDialog.Builder(LoginActivity.this).setTitle("Updated app available!")
                        .setMessage("Want to update app?")
                        .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String appPackageName = getPackageName();
                                try {
                                    // The toast is shown just before the store app is opened; if
                                    // no activity handles the market scheme, the https store page
                                    // is opened instead.
                                    Toast.makeText(getApplicationContext(), "App is in BETA version cannot update", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        })
                        .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        }
    }

}
