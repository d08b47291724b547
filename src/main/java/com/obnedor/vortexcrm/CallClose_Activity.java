/*
 * Takes a technician through closing one service call in three screens and then saves the close
 * locally. onCreate reads the ticket, ATM position and raw times from the Intent, rebuilds the
 * start and reached times onto today's date, and loads any saved start QR scan for the ticket.
 * Each screen reports back through a callback, which stores the values in the static fields and
 * replaces the screen with the next one on the back stack; the last callback, onCompleteClick,
 * saves everything. onCreate and onResume compare the device's last known position with the ATM
 * position and show a blocking dialog that finishes the screen when they are too far apart. When
 * the back stack becomes empty the activity finishes.
 */
package com.obnedor.vortexcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.utilities.GPSDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Hosts the three close screens and receives their callbacks; CallCloseBack's onBack leaves the
 * close with RESULT_OK and saves nothing.
 */
public class CallClose_Activity extends Activity implements CallCloseInfo.CallCloseInfoCallback,
        PartsUsedFragment.PartsUsedFragmentCallback, OtherDetailFragment.OtherDetailFragmentCallback, CallCloseInfo.CallCloseBack {

    /**
     * These fields are static, so they outlive this Activity and are shared with the fragments
     * that read them. onCreate clears the entries of the last close that the first step shows and
     * the rebuilt dates; each close sets the others again before it saves them.
     */
    public static String strlatis, strlongis;
    public static String mDocketNo, mrefno, mStartDate, mStartdatenew, mRepairStartDate, mCompleteDate, mResponseCategory, mComments, msparecall;
    public static String mUnprodVisit, mSubStatus, mSpareItemValue, mTravelType, mTravelClaim, mOtherAmt, mOtherComts, mQRCode, mStartQR, mStartLat, mStartLon;
    public static String mATMID, QRmand;
    public static String mCallDate, mLoadgeAmt, mLoadgeComts, mGuid, mTravelAmt, mTravelComts, mSerialNo, mModel, mQty, mBoardAmt, mBoardComts, mIdleHrs, mIdleMins, mIdleReason, mBillable, mReachedDate, mDesc;
    public static String mModule, mExpenseType, mAmount, mComments1, mSpareCall, mCalltype, mSubCalltype, mUnproductivity, mreacheddatefinal, mstartdatefinal, mReacheddatenew;
    public static String csTime, latis, longis, traceUsing, NetworkStatus;
    /**
     * Position and QR value of the scan made when the call was started, read from the start_qr
     * table in onCreate; they stay null when the ticket has no row there.
     */
    public String start_lat, start_lon, startqr;
    DatabaseHelper dbHeplper;
    String gps_enable;
    String refno, uname;
    TestModel model;
    ConnectionDetector cd;
    /**
     * Read only in onCompleteClick, where it sets NetworkStatus to "Online" or "Offline" for the
     * saved row.
     */
    Boolean isInternetPresent = false;
    SyncDBAdapter syncDBAdapter;
    /**
     * Ends up holding the writable handle, which onCompleteClick uses to mark the pending call as
     * closed.
     */
    SQLiteDatabase readdata;
    LocationManager locationManager;
    SharedPreferences preferences;
    /**
     * newflag becomes "Yes" only after a successful save and is written to preferences under
     * "closeflag".
     */
    String guid, updateflag = "", newflag = "", strQrCodeVal, ticketNo;
    /**
     * Offset in milliseconds added to the device clock before the close time is formatted; it is 0
     * when no "DATE" preference exists.
     */
    long gotDateMills;
    protected String TAG = "CallClose";
    /**
     * Set to true only in the OK handler of the save dialog and stored under the "callclose"
     * preference.
     */
    Boolean call_close = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callclose_main_activity);

        //Check Permission for Marshmellow and Above
        if (Build.VERSION.SDK_INT >= 23) {
            // checkSelfPermission and requestPermissions exist only from API level 23, so older
            // devices skip the runtime request.
            MultiplePermissions();
        }
        // The first screen is itself added to the back stack, so this count reaches 0 only when
        // that first screen is popped, and the activity then closes.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int count = getFragmentManager().getBackStackEntryCount();
                if (count == 0) {
                    finish();
                }
            }
        });

        // Any extra the launching Intent lacks is read as null; later steps either skip work or
        // catch the exception for such values.
        ticketNo = getIntent().getStringExtra("ticketNo");
        refno = getIntent().getStringExtra("refNo");
        mATMID = getIntent().getStringExtra("ATMID");
        mCallDate = getIntent().getStringExtra("CallDate");
        QRmand = getIntent().getStringExtra("QRcode");

        // ATM position used for the boundary check below; a null or non-numeric value makes
        // parseDouble throw, and the check is then skipped.
        strlatis = getIntent().getStringExtra("latitude");
        strlongis = getIntent().getStringExtra("longitude");

        mCalltype=getIntent().getStringExtra("calltype");
        mSubCalltype=getIntent().getStringExtra("subcalltype");
        mUnproductivity=getIntent().getStringExtra("unproductivity");

        mStartdatenew=getIntent().getStringExtra("startdate");
        mReacheddatenew=getIntent().getStringExtra("reacheddate");
        msparecall=getIntent().getStringExtra("sparecall");
        System.out.println("nnnn "+msparecall);
        // A new close starts blank, not with the entries and dates of the last one; a screen
        // re-created after a rotation keeps its own, which its restored steps read again
        if (savedInstanceState == null) {
            mRepairStartDate = mCompleteDate = mResponseCategory = mComments = mUnprodVisit = mSubStatus = null;
            mIdleHrs = mIdleMins = mIdleReason = mBillable = mSpareCall = mstartdatefinal = mreacheddatefinal = null;
        }
        try {
            // Only the second whitespace-separated token of the incoming start date is kept, and
            // it is joined to today's date. For example, "X 10:15 AM" becomes "<today dd MMM yyyy>
            // 10:15", and the "AM" token is dropped. A null or single-token value throws, and
            // mstartdatefinal stays null.
            StringTokenizer stzr=new StringTokenizer(mStartdatenew);
            // Skips the first token; only the time token that follows is kept.
            stzr.nextToken();
            String time=stzr.nextToken();

            String pattern="dd MMM yyyy";
            // Uses the device's default locale, so the month abbreviation follows the phone's
            // language.
            SimpleDateFormat sdf=new SimpleDateFormat(pattern);
            Date now =new Date();
            mstartdatefinal=sdf.format(now)+" "+time;
            System.out.println("finaldate "+mstartdatefinal);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same rebuilding as above, for the reached time; it fills mreacheddatefinal, which is
        // what onCompleteClick saves.
        try {
            StringTokenizer stzr=new StringTokenizer(mReacheddatenew);
            stzr.nextToken();
            String time=stzr.nextToken();

            String pattern="dd MMM yyyy";
            SimpleDateFormat sdf=new SimpleDateFormat(pattern);
            Date now =new Date();
            mreacheddatefinal=sdf.format(now)+" "+time;
            System.out.println("reacheddate "+mreacheddatefinal);

        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println("mStartdatenew"+mStartdatenew);
        System.out.println("mReacheddatenew"+mReacheddatenew);

        model = new TestModel(ticketNo);
        model.setDocketNo(ticketNo);
        Log.i(TAG,"From Indent Docket no="+ticketNo);
        // The ticket number is the key for the start_qr lookup, the pendingcalls update and the
        // start QR delete.
        mDocketNo = ticketNo;
        mrefno=refno;
        cd = new ConnectionDetector(getApplicationContext());
        // Opens the local database by name and schema version 64; SyncDBAdapter is opened next for
        // the inserts and deletes in onCompleteClick.
        dbHeplper = new DatabaseHelper(this, "vortex_crm_db", null, 64);
        readdata = dbHeplper.getReadableDatabase();
        readdata = dbHeplper.getWritableDatabase();
        syncDBAdapter = new SyncDBAdapter(this);
        syncDBAdapter.open();
        SQLiteDatabase db = dbHeplper.getReadableDatabase();
        // Every matching row is walked, so if the ticket has several start scans, the last row's
        // values win.
        Cursor cursor = db.rawQuery("Select * from start_qr where TICKET_NO=?", new String[]{String.valueOf(mDocketNo)});
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    startqr = cursor.getString(cursor.getColumnIndex("START_QR"));
                    start_lat = cursor.getString(cursor.getColumnIndex("LATITUDE"));
                    start_lon = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the cursor is released even when reading a column throws.
            cursor.close();
        }

        // Copied to static fields so that onCompleteClick can strip the QR prefix and save the
        // values with the close.
        mStartQR = startqr;
        mStartLat = start_lat;
        mStartLon = start_lon;
        System.out.println("StartQR = " + mStartQR);

        preferences = PreferenceManager.getDefaultSharedPreferences(CallClose_Activity.this);
        // Missing preferences come back as empty strings; an empty GPS_Enable means
        // showGPSDisabledAlertToUser does nothing.
        guid = preferences.getString("GUID", "");
        uname = preferences.getString("Username", "");
        gps_enable = preferences.getString("GPS_Enable", "");

        mGuid = guid;

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        // The first screen is shown before the location check, so an out-of-boundary dialog
        // appears on top of it.
        showCallInfoFragment();

        try {
            // The GPS fix is tried first and the network fix only when GPS has none, and both only
            // while the GPS provider is on; with no fix, latis and longis keep whatever the static
            // fields already held.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    traceUsing = "GPS";
                    latis = Double.toString(location.getLatitude());
                    longis = Double.toString(location.getLongitude());
                    System.out.println("lat 1 = " + latis);
                    System.out.println("long 1 = " + longis);
                } else {
                    Location location1 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location1 != null) {
                        traceUsing = "NetWork";
                        latis = Double.toString(location1.getLatitude());
                        longis = Double.toString(location1.getLongitude());
                        System.out.println("lat 2 = " + latis);
                        System.out.println("long 2 = " + longis);
                    }
                }
            }

            //calculating distance
            double lat2=Double.parseDouble(strlatis);
            double lat22=Double.parseDouble(strlongis);

            double lat1=Double.parseDouble(latis);
            double long2=Double.parseDouble(longis);

            // Arguments go in the order distance expects: ATM latitude, device latitude, ATM
            // longitude, device longitude.
            double newdistn = distance(lat2,lat1,lat22,long2);
            // Rounds to two decimals and then to whole kilometres: 2.444 km becomes 2.44 and then
            // 2, so the call can close; 2.5 km becomes 3, so the dialog below appears.
            double round = (double) Math.round(newdistn * 100) / 100;
            double outcome= (int) Math.round(round);

            // The dialog cannot be cancelled, and its only button finishes the activity, so the
            // call cannot be closed from here.
            if(outcome>2){
                AlertDialog.Builder alertdialog = new AlertDialog.Builder(CallClose_Activity.this);
                alertdialog.setMessage("You are Outside boundary of the ATM ,Call Cannot be closed");
                alertdialog.setCancelable(false);
                alertdialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertdialog.show();
            }

        } catch (NumberFormatException np) {
            // A missing or malformed coordinate, or an absent fix, leaves the boundary check
            // undone, and the screen stays open.
            np.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (RuntimeException e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Repeats the location read and the boundary check each time the screen returns, for
        // example after the user comes back from the location settings.
        super.onResume();
        try {
            // Fetched again here because onResume also runs on the way back from the settings
            // screen opened by the GPS dialogs.
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGPSDisabledAlertToUser();
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    traceUsing = "GPS";
                    latis = Double.toString(location.getLatitude());
                    longis = Double.toString(location.getLongitude());
                } else {
                    Location location1 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location1 != null) {
                        traceUsing = "NetWork";
                        latis = Double.toString(location1.getLatitude());
                        longis = Double.toString(location1.getLongitude());
                    }
                }
            }
            //calculating distance
            double lat2=Double.parseDouble(strlatis);
            double lat22=Double.parseDouble(strlongis);

            double lat1=Double.parseDouble(latis);
            double long2=Double.parseDouble(longis);

            double newdistn = distance(lat2,lat1,lat22,long2);

            double round = (double) Math.round(newdistn * 100) / 100;
            double outcome= (int) Math.round(round);

            // Same rule as in onCreate: a rounded distance of 3 km or more blocks the close.
            if(outcome>2){
                AlertDialog.Builder alertdialog = new AlertDialog.Builder(CallClose_Activity.this);
                alertdialog.setMessage("You are Outside boundary of the ATM ,Call Cannot be closed");
                alertdialog.setCancelable(false);
                alertdialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertdialog.show();
            }


        }catch (NumberFormatException np){
            np.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (SecurityException se) {
            se.printStackTrace();
        }
    }
    /**
     * Great-circle distance in kilometres on a sphere of radius 6371 km, using the haversine form;
     * for example, one degree of latitude at equal longitude gives 6371 × 0.017453 ≈ 111.19 km.
     */
    public static double distance(double lat2, double lat1, double lon2, double lon1)
    {
        final int R = 6371; // Radious of the earth

        double lon1Rad = Math.toRadians(lon1);
        double lon2Rad = Math.toRadians(lon2);
        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);

        double a = Math.sin((lat2Rad - lat1Rad) / 2);
        double b = Math.sin((lon2Rad - lon1Rad) / 2);

        // a and b are the sines of half the latitude and longitude differences; 2·asin of the root
        // gives the central angle in radians, which R then scales to kilometres.
        double x = 2 * Math.asin(Math.sqrt(a * a + Math.cos(lat1Rad) * Math.cos(lat2Rad) * b * b));

        double y = R * x;

            return y;
    }

    //CallClose Info Fragment show method
    private void showCallInfoFragment() {
        // Passes the raw start and reached strings from the Intent, not the rebuilt dates,
        // together with whatever step-one values the static fields already hold.
        CallCloseInfo callCloseInfo = new CallCloseInfo();
        Bundle bundle = new Bundle();
        bundle.putString("docketno", mDocketNo);
        bundle.putString("refno", mrefno);
        bundle.putString("startDate", mStartdatenew);
        bundle.putString("reachedDate", mReacheddatenew);
        bundle.putString("sparecall", msparecall);
        bundle.putString("repairDate", mRepairStartDate);
        bundle.putString("compDate", mCompleteDate);
        bundle.putString("responseCategory", mResponseCategory);
        bundle.putString("comments", mComments);
        bundle.putString("unproductive_visit", mUnprodVisit);
        bundle.putString("subStatus", mSubStatus);
        bundle.putString("idleHrs", mIdleHrs);
        bundle.putString("idleMints", mIdleMins);
        bundle.putString("idleReason", mIdleReason);
        bundle.putString("billable", mBillable);
        bundle.putString("sparecall", mSpareCall);
        bundle.putString("calltype", mCalltype);
        bundle.putString("subcalltype", mSubCalltype);
        bundle.putString("Unprductivity", mUnproductivity);
        callCloseInfo.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, callCloseInfo);
        // Putting this first screen on the back stack is what lets a back press empty the stack
        // and close the activity.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onContinueClick(String docketNo, String refNo, String startDate, String reachedDate, String repairDate, String compDate, String responseCategory,
                                String comments, String unprodrctvity, String billable, String spareCall, String subStatus, String idleHrs, String idleMints, String idleReason, String sparecall) {
        // Stores every step-one value in the static fields, where onCompleteClick reads them at
        // save time.
        CallClose_Activity.mDocketNo = docketNo;
        CallClose_Activity.mrefno = refNo;
        CallClose_Activity.mStartdatenew = startDate;
        CallClose_Activity.mReacheddatenew = reachedDate;
        CallClose_Activity.mRepairStartDate = repairDate;
        CallClose_Activity.mCompleteDate = compDate;
        CallClose_Activity.mResponseCategory = responseCategory;
        CallClose_Activity.mComments = comments;
        CallClose_Activity.mUnprodVisit=unprodrctvity;
        CallClose_Activity.mSubStatus = subStatus;
        CallClose_Activity.mIdleHrs = idleHrs;
        CallClose_Activity.mIdleMins = idleMints;
        CallClose_Activity.mIdleReason = idleReason;
        CallClose_Activity.mBillable = billable;
        CallClose_Activity.mSpareCall=spareCall;
        CallClose_Activity.msparecall = sparecall;

        Log.i(TAG, "Docket no" + mDocketNo);
        Log.i(TAG,"REF no"+mrefno);
        Log.i(TAG, "mStartdate " + mStartdatenew);
        Log.i(TAG, "mCompleteDate " + mCompleteDate);
        Log.i(TAG, "mRepairStartDate " + mRepairStartDate);
        Log.i(TAG, "mResponseCategory " + mResponseCategory);
        Log.i(TAG, "mComments " + msparecall);

        // Passes the last saved parts value, so going back and forward again shows what was
        // entered before.
        PartsUsedFragment partsUsedFragment = new PartsUsedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sItemVal", mSpareItemValue);
        partsUsedFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, partsUsedFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    //Parts Used Fragment OnContinueClick to intent
    @Override
    public void onContinueClick(String itemVal) {
        // Kept until save time; it is written to the close row as the parts-used value.
        mSpareItemValue = itemVal;
        // Starts the attachment upload service before the last step; the save dialog starts it
        // again after the close is stored.
        Intent i = new Intent(CallClose_Activity.this, AttachmentSendingService.class);
        startService(i);
        Log.i("CloseCalls", "Attachment Service Called from Travel Claim");
        OtherDetailFragment otherDetailFragment = new OtherDetailFragment();
        Bundle bundle = new Bundle();
        // mQRCode is assigned only in onCompleteClick, so this passes whatever the static field
        // currently holds.
        bundle.putString("qrcode", mQRCode);
        otherDetailFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, otherDetailFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onCompleteClick(String qrCode) {
        try {
            // Only shows a dialog when GPS is off; the save below goes ahead either way.
            statusCheck();
            // Cleared first so that, when no fix is found, the row is saved with empty location
            // and trace values rather than a reading from an earlier check.
            latis = "";
            longis = "";
            traceUsing = "";
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                NetworkStatus = "Online";
            } else {
                NetworkStatus = "Offline";
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    traceUsing = "GPS";
                    latis = Double.toString(location.getLatitude());
                    longis = Double.toString(location.getLongitude());
                } else {
                    Location location1 = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location1 != null) {
                        traceUsing = "NetWork";
                        latis = Double.toString(location1.getLatitude());
                        longis = Double.toString(location1.getLongitude());
                    }
                }
            }

            Date d = new Date();

            //Time offset in milliseconds from Shared Preference
            SharedPreferences getSysDt = PreferenceManager
                    .getDefaultSharedPreferences(CallClose_Activity.this);
            gotDateMills = getSysDt.getLong("DATE", 0L);
            System.out.println("Shared Long Values " + Long.toString(gotDateMills));
            // The stored offset lets the saved time follow the server clock instead of the device
            // clock; with no stored offset the device time is used unchanged.
            d.setTime(d.getTime() + gotDateMills);
            // Full English month name and a 12-hour clock with an AM/PM marker, whatever the
            // device language.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH);
            csTime = simpleDateFormat.format(d.getTime()).toString();
            Log.i("CloseCalls", "csTime1 = " + csTime);

            /*Strip the 6-character prefix from the QR codes*/
            mQRCode = qrCode;
            // Drops the first six characters, so "ABCDEF12345" becomes "12345"; a code shorter
            // than six characters throws, and the generic catch then skips the whole save.
            if (mQRCode != null) {
                int len = mQRCode.length();
                mQRCode = mQRCode.substring(6, len);
            }
            if(mStartQR!=null){
                int len = mStartQR.length();
                mStartQR = mStartQR.substring(6, len);
            }

            System.out.println("latlon1 "+mStartLat);
            System.out.println("latlon2 "+mStartLon);

            System.out.println("pms " + uname);
            System.out.println("pms " + guid);
            System.out.println("pms " + mDocketNo);
            System.out.println("pms " + mStartdatenew);
            System.out.println("pms " + mReacheddatenew);
            System.out.println("pms " + mRepairStartDate);
            System.out.println("pms " + mCompleteDate);
            System.out.println("pms " + mResponseCategory);
            System.out.println("pms " + mComments);
            System.out.println("pms " + mSubStatus);
            System.out.println("pms " + mStartQR);
            System.out.println("pms " + mSpareItemValue);
            System.out.println("pms " + csTime);
            System.out.println("pms " + latis);
            System.out.println("pms " + longis);
            System.out.println("pms " + mQRCode);
            System.out.println("pms " + mStartLat);
            System.out.println("pms " + mStartLon);

            // Saves one row of type "CALLCLOSE" with the rebuilt start and reached dates; columns
            // this close does not fill are passed as empty strings.
            syncDBAdapter.insertSaveJobs(uname, guid, "CALLCLOSE", 0, mDocketNo, mstartdatefinal, mreacheddatefinal, mRepairStartDate, mCompleteDate, mResponseCategory, mComments,
                    mUnprodVisit, mSubStatus, mIdleHrs, mIdleMins, mIdleReason, "", "", "", "", "", "", "", "", mStartQR, mSpareItemValue, csTime, latis,
                    longis, traceUsing, NetworkStatus, mBillable, mSpareCall, "", mQRCode, "", mStartLat, mStartLon, "");

            // Moves the ticket's pending call to the 'Call Closed' stage through the writable
            // handle opened in onCreate.
            readdata.execSQL("Update pendingcalls Set STAGE='Call Closed' Where TICKET_NUMBER=?", new Object[]{String.valueOf(mDocketNo)});
            System.out.println("strartnew "+mstartdatefinal);
            System.out.println("reachnew "+mreacheddatefinal);

            // Removes the ticket's start QR record now that it has been saved with the close.
            syncDBAdapter.deletestartqr(mDocketNo);

            // The dialog is shown only after the insert, update and delete have all run without
            // throwing.
            AlertDialog.Builder ad = new AlertDialog.Builder(CallClose_Activity.this);
            ad.setCancelable(false); // This blocks the 'BACK' button
            ad.setMessage("Saved Successfully");
            ad.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    call_close = true;
                    Intent i = new Intent(CallClose_Activity.this, AttachmentSendingService.class);
                    startService(i);
                    Intent intent = new Intent();
                    // Sets RESULT_OK so the caller knows a close was saved.
                    setResult(RESULT_OK, intent);
                    newflag = "Yes";
                    SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(CallClose_Activity.this);
                    SharedPreferences.Editor edt = sh.edit();
                    edt.putString("closeflag", newflag);
                    edt.putBoolean("callclose", call_close);
                    edt.putString("separtorstart","yes");
                    // commit writes the three flags synchronously, before the next dialog appears.
                    edt.commit();

                    Log.d(TAG, "onCompleteClick: " + newflag);

                    // Opens the final dialog, whose OK button finishes the activity.
                    alertdialog();
                }
            });
            ad.show();

        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on each call; its OK button opens the system location settings.
     */
    public void statusCheck() {
        final LocationManager manager =(LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            buildAlertMessageNoGps();
    }

    /**
     * Cannot be dismissed with back; OK is the only way out and it closes the activity.
     */
    public void alertdialog() {
        AlertDialog.Builder alertdialog = new AlertDialog.Builder(CallClose_Activity.this);
        alertdialog.setMessage("Click 'Start' button to continue next Visit");
        alertdialog.setCancelable(false);
        alertdialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertdialog.show();
    }

    /**
     * The dialog cannot be cancelled; OK opens the location source settings and leaves this screen
     * underneath.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, please enable it!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
        final AlertDialog alert =builder.create();
        alert.show();
    }

    //Permissions for GPS, Camera, Storage
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * Sends a single request with code 124 for every permission that is not yet granted; when all
     * are granted, nothing is requested.
     */
    private void MultiplePermissions() {

        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();

        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");
        if (!addPermission(permissionsList, Manifest.permission.CAMERA))
            permissionsNeeded.add("Camera");
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Write External Storage");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Adds the permission to the request list when it is not granted; returns false only in that
     * case and only when no rationale should be shown, otherwise true.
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

    /**
     * A dialog with OK, which runs the given listener, and Cancel, which only closes it.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new android.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // Seeded as granted, so permissions left out of the request because they were
                // already granted still pass; an empty result array therefore also passes.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Any one of the three denied shows a toast and closes the activity, so the close
                // cannot go on without location, camera and storage access.
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                } else {
                    // Permission Denied
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Each back press pops one screen; popping the first screen empties the stack, and the
        // back-stack listener then finishes the activity.
        int count = getFragmentManager().getBackStackEntryCount();
        if (count != 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    //Back Button Listener from CallCloseInfo Fragment
    @Override
    public void onBack() {
        // Returns RESULT_OK without saving anything or changing the pending call.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    //Alert Dialog for GPS Disabled Alert
    private void showGPSDisabledAlertToUser() {
        // Opens GPSDialog only when the GPS_Enable preference is exactly "Yes";
        // FLAG_ACTIVITY_NEW_TASK starts it in a new task.
        if (gps_enable.equals("Yes")) {
            Intent goToGPSSettings = new Intent(CallClose_Activity.this, GPSDialog.class);
            goToGPSSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToGPSSettings);
        }
    }
}
