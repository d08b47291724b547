/*
 * Runs a multi-step call-closing screen for one ticket. onCreate fills shared static fields from
 * the intent extras, the ticket's start_qr row and four ^-separated image settings, then shows the
 * call info step. Each step's continue callback copies its inputs into the statics and replaces
 * the content frame with the next step: call info, parts used, other details, installation. Every
 * step is added to the back stack, so Back walks the steps in reverse and an empty stack closes
 * the screen. onCreate and onResume compare the last known location with the intent's coordinates
 * and block the close when it lies outside the boundary. onCompleteClick writes everything as one
 * CALLCLOSE job, marks the pending call closed and deletes its start QR row.
 */
package com.obnedor.vortexcrm;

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
import android.util.Log;
import android.widget.Toast;

import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.TinyDB;
import com.obnedor.vortexcrm.utilities.GPSDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class NewCallClose_Activity extends Activity implements NewCallCloseInfo.CallCloseInfoCallback,NewPartsUsedFragment.PartsUsedFragmentCallback,
        NewOtherDetailFragment.OtherDetailFragmentCallback,NewCallCloseInfo.CallCloseBack,InstallationFragment.InstallationFragmentCallBack{

    /**
     * Log tag for most entries here; the attachment-service and save-time messages log under
     * "CloseCalls" instead.
     */
    protected String TAG="CallClose";
    SharedPreferences preferences;
    /**
     * These fields are static, so they are shared by every instance of this activity and keep
     * their values after it finishes, as long as the process lives. onCreate clears the entries of
     * the last close that the first step shows and the rebuilt dates; each step's callback
     * overwrites them before the next fragment reads them.
     */
    public static String mDocketNo,mrefno, mATMID, mGuid,mQRCode,mCallDate;
    /**
     * Opened in onCreate; onCompleteClick uses it to insert the close job and to delete the
     * ticket's start QR row.
     */
    SyncDBAdapter syncDBAdapter;
    TestModel model;
    public static String mStartDate, mReachedDate, mRepairStartDate, mCompleteDate, mResponseCategory, mComments, mComments1, mSpareItemValue;
    public static String mTravelAmt, mTravelType, mTravelComts, mTravelClaim;
    public static String mLoadgeAmt,mLoadgeComts;
    public static String mBoardAmt,mBoardComts;
    public static String mOtherAmt,mOtherComts;
    public static String mAmount,mExpenseType;
    /**
     * uname comes from preferences; the other four hold raw ^-separated strings from TinyDB, which
     * onCreate splits into the ten-slot statics below.
     */
    String uname, ImgCode, CmtMandatory, ImgMandatory, ImgType;
    public static String QRmand;
    public static String mImgCode1, mImgCode2, mImgCode3, mImgCode4, mImgCode5, mImgCode6, mImgCode7, mImgCode8, mImgCode9, mImgCode10;
    public static String mCmtMandatory1, mCmtMandatory2, mCmtMandatory3, mCmtMandatory4, mCmtMandatory5, mCmtMandatory6, mCmtMandatory7, mCmtMandatory8, mCmtMandatory9, mCmtMandatory10;
    public static String mImgMandatory1, mImgMandatory2, mImgMandatory3, mImgMandatory4, mImgMandatory5, mImgMandatory6, mImgMandatory7, mImgMandatory8, mImgMandatory9, mImgMandatory10;
    public static String mImgType1, mImgType2, mImgType3, mImgType4, mImgType5, mImgType6, mImgType7, mImgType8, mImgType9, mImgType10;
    public static String mStartQR,mQty,mSerialNo,mDesc,mModel,mModule,mSpareCall;
    public static String mUnprodVisit,mSubStatus,mIdleHrs,mIdleMins,mIdleReason,mBillable,mCalltype,mSubCalltype,mUnproductivity;
    /**
     * Refreshed in onCompleteClick; it decides whether the job is saved with the network status
     * Online or Offline.
     */
    Boolean isInternetPresent = false;
    /**
     * latis and longis hold the latest last-known location as strings, and traceUsing names its
     * provider, "GPS" or "NetWork". Being static, they keep values from an earlier screen until a
     * new location is read.
     */
    public static String NetworkStatus,latis, longis, csTime,traceUsing;
    ConnectionDetector cd;
    String guid;
    /**
     * Read from the ticket's start_qr row in onCreate; they stay null when the ticket has no such
     * row.
     */
    String start_lat, start_lon, startqr, refno,ticketNo;
    public static String strlatis,strlongis;
    public static String mStartLat,mStartLon;
    DatabaseHelper dbHeplper;
    SQLiteDatabase readdata;
    /**
     * Offset in milliseconds, read from the "DATE" preference and added to the device clock when
     * the close is time-stamped.
     */
    long gotDateMills;
    TinyDB tinydb;
    /**
     * newflag becomes "Yes" and is stored as "closeflag" only after the user taps OK on the saved
     * dialog.
     */
    String updateflag = "";
    String newflag = "";
    public static String msparecall;
    public static String mstartdatefinal,mreacheddatefinal,mStartdatenew,mReacheddatenew;
    /**
     * Assigned in onCreate and again in onResume; onCompleteClick reads it without fetching it
     * again.
     */
    LocationManager locationManager;
    /**
     * Value of the "GPS_Enable" preference, empty when unset; only "Yes" lets
     * showGPSDisabledAlertToUser open the GPS prompt.
     */
    String gps_enable;


    /**
     * The order of setup matters. The statics must be filled before showCallInfoFragment copies
     * them into its bundle. gps_enable must also be read before the GPS check calls
     * showGPSDisabledAlertToUser, which calls equals on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callclose_main_activity);

        // Runtime permissions exist only from API 23. The request is asynchronous, so onCreate
        // carries on, and onRequestPermissionsResult closes the screen later if any permission is
        // refused.
        if (Build.VERSION.SDK_INT >= 23) {
            MultiplePermissions();
        }

        // Every step goes on the back stack, so the count reaches zero only after the first step
        // is popped; the screen then finishes instead of showing an empty frame.
        getFragmentManager().addOnBackStackChangedListener(
                new FragmentManager.OnBackStackChangedListener() {
                    public void onBackStackChanged() {
                        if(getFragmentManager().getBackStackEntryCount() == 0) {
                            finish();
                        }
                    }
                });

        // Missing extras come back null. A null startdate or reacheddate sends the date rebuild
        // below into its catch, and a null coordinate makes the boundary check throw and be
        // skipped.
        ticketNo = getIntent().getStringExtra("ticketNo");
        refno=getIntent().getStringExtra("refNo");
        mATMID =getIntent().getStringExtra("ATMID");
        mCallDate = getIntent().getStringExtra("CallDate");
        QRmand = getIntent().getStringExtra("QRcode");
        strlatis = getIntent().getStringExtra("latitude");
        strlongis = getIntent().getStringExtra("longitude");
        mCalltype=getIntent().getStringExtra("calltype");
        mSubCalltype=getIntent().getStringExtra("subcalltype");
        mUnproductivity=getIntent().getStringExtra("unproductivity");
        mStartdatenew=getIntent().getStringExtra("startdate");
        mReacheddatenew =getIntent().getStringExtra("reacheddate");

        msparecall=getIntent().getStringExtra("sparecall");
        System.out.println("nnnn "+ msparecall);
        // A new close starts blank, not with the entries and dates of the last one; a screen
        // re-created after a rotation keeps its own, which its restored steps read again
        if (savedInstanceState == null) {
            mRepairStartDate = mCompleteDate = mResponseCategory = mComments = mUnprodVisit = mSubStatus = null;
            mIdleHrs = mIdleMins = mIdleReason = mBillable = mSpareCall = mstartdatefinal = mreacheddatefinal = null;
        }
        // Only the second whitespace-separated token of the incoming start date is kept, and it is
        // prefixed with today's date in "dd MMM yyyy" form, using the default locale for the month
        // name. With fewer than two tokens, nextToken throws and the catch leaves mstartdatefinal
        // null.
        try{
            // For example, "Mon 10:15 AM" gives the second token "10:15", so mstartdatefinal
            // becomes today's date followed by 10:15, and the trailing "AM" is dropped.
            StringTokenizer startnew;
            startnew = new StringTokenizer(mStartdatenew);
            startnew.nextToken();
            String startdate1=startnew.nextToken();
            Date d1 = new Date();
            SimpleDateFormat s1 = new SimpleDateFormat("dd MMM yyyy");
            String date1 = s1.format(d1);
            mstartdatefinal=date1+" "+startdate1;
            System.out.println("finaldate "+mstartdatefinal);

        }catch (Exception e){
            e.printStackTrace();
        }

        // The same rebuild for the reached time. A failure leaves mreacheddatefinal at the value
        // it already had, which is null for a new close.
        try{
            StringTokenizer startnew;
            startnew = new StringTokenizer(mReacheddatenew);
            startnew.nextToken();
            String startdate1=startnew.nextToken();
            Date d2 = new Date();
            SimpleDateFormat s2 = new SimpleDateFormat("dd MMM yyyy");
            String date2 = s2.format(d2);
            mreacheddatefinal=date2+" "+startdate1;
            System.out.println("reacheddate "+mreacheddatefinal);

        }catch (Exception e){
            e.printStackTrace();
        }

        System.out.println("prodtuvt "+mUnproductivity);

        System.out.println("mStartdatenew"+mStartdatenew);
        System.out.println("mReacheddatenew"+mReacheddatenew);

        // From Indent Docket no
        model=new TestModel(ticketNo);
        model.setDocketNo(ticketNo);

        Log.i(TAG, "From Indent Docket no=" + ticketNo);
        // The ticket number becomes mDocketNo. It keys the saved job, the pendingcalls update and
        // the start_qr deletion in onCompleteClick.
        mDocketNo=ticketNo;
        mrefno=refno;

        cd = new ConnectionDetector(getApplicationContext());
        // readdata ends up holding the writable handle, which onCompleteClick uses for its
        // pendingcalls update.
        dbHeplper = new DatabaseHelper(this, "vortex_crm_db", null, 64);
        readdata = dbHeplper.getReadableDatabase();
        readdata = dbHeplper.getWritableDatabase();
        syncDBAdapter = new SyncDBAdapter(NewCallClose_Activity.this);
        syncDBAdapter.open();

        // Parameterised lookup of the ticket's start QR row. If several rows match, the loop keeps
        // the values of the last one; if none match, all three stay null.
        String str1 = "Select * from start_qr where TICKET_NO=?";
        Cursor c = dbHeplper.getReadableDatabase().rawQuery(str1, new String[]{String.valueOf(ticketNo)});
        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                while (c.isAfterLast() == false) {
                    startqr = c.getString(c.getColumnIndex("START_QR"));
                    start_lat = c.getString(c.getColumnIndex("LATITUDE"));
                    start_lon = c.getString(c.getColumnIndex("LONGITUDE"));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            // Closed in finally, so the cursor is released even when reading a column throws.
            c.close();
        }
        // Copied untrimmed here; onContinueClick1 later replaces mStartQR with a copy that has its
        // first six characters removed.
        mStartQR = startqr; mStartLat = start_lat; mStartLon = start_lon;
        System.out.println("StartQR1 = " + mStartQR);

        preferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Both default to an empty string when unset, and that empty value is passed on to the
        // saved job as it is.
        guid = preferences.getString("GUID", "");
        uname = preferences.getString("Username", "");
         gps_enable = preferences.getString("GPS_Enable", "");

        // Each of the four TinyDB strings is expected to carry ten ^-separated entries, one per
        // image slot, in the same slot order across code, type, comment-required and
        // image-required.
        tinydb = new TinyDB(NewCallClose_Activity.this);
        ImgCode = tinydb.getString("code");
        ImgType = tinydb.getString("type");
        CmtMandatory = tinydb.getString("cmtmandatory");
        ImgMandatory = tinydb.getString("imgmandatory");
        System.out.println(" imgcodevalue " + ImgCode);


        // StringTokenizer skips empty tokens, so "a^^b" yields two entries, not three, and every
        // later slot shifts down. Fewer than ten tokens makes nextToken throw
        // NoSuchElementException, which nothing in onCreate catches; tokens past the tenth are
        // ignored.
        StringTokenizer st = new StringTokenizer(ImgCode, "^");
        String str2 = st.nextToken();
        String str3 = st.nextToken();
        String str4 = st.nextToken();
        String str5 = st.nextToken();
        String str6 = st.nextToken();
        String str7 = st.nextToken();
        String str8 = st.nextToken();
        String str9 = st.nextToken();
        String str10 = st.nextToken();
        String str11 = st.nextToken();


        StringTokenizer st1 = new StringTokenizer(ImgType, "^");
        String str12 = st1.nextToken();
        String str13 = st1.nextToken();
        String str14 = st1.nextToken();
        String str15 = st1.nextToken();
        String str16 = st1.nextToken();
        String str17 = st1.nextToken();
        String str18 = st1.nextToken();
        String str19 = st1.nextToken();
        String str20 = st1.nextToken();
        String str21 = st1.nextToken();


        StringTokenizer st2 = new StringTokenizer(CmtMandatory, "^");
        String str22 = st2.nextToken();
        String str23 = st2.nextToken();
        String str24 = st2.nextToken();
        String str25 = st2.nextToken();
        String str26 = st2.nextToken();
        String str27 = st2.nextToken();
        String str28 = st2.nextToken();
        String str29 = st2.nextToken();
        String str30 = st2.nextToken();
        String str31 = st2.nextToken();


        StringTokenizer st3 = new StringTokenizer(ImgMandatory, "^");
        String str32 = st3.nextToken();
        String str33 = st3.nextToken();
        String str34 = st3.nextToken();
        String str35 = st3.nextToken();
        String str36 = st3.nextToken();
        String str37 = st3.nextToken();
        String str38 = st3.nextToken();
        String str39 = st3.nextToken();
        String str40 = st3.nextToken();
        String str41 = st3.nextToken();

        // Token n of each list becomes field n. For example, the tenth token of ImgCode goes to
        // mImgCode10, and likewise for the type and the two mandatory flags.
        mImgCode1 = str2;
        mImgCode2 = str3;
        mImgCode3 = str4;
        mImgCode4 = str5;
        mImgCode5 = str6;
        mImgCode6 = str7;
        mImgCode7 = str8;
        mImgCode8 = str9;
        mImgCode9 = str10;
        mImgCode10 = str11;

        mImgType1 = str12;
        mImgType2 = str13;
        mImgType3 = str14;
        mImgType4 = str15;
        mImgType5 = str16;
        mImgType6 = str17;
        mImgType7 = str18;
        mImgType8 = str19;
        mImgType9 = str20;
        mImgType10 = str21;

        mCmtMandatory1 = str22;
        mCmtMandatory2 = str23;
        mCmtMandatory3 = str24;
        mCmtMandatory4 = str25;
        mCmtMandatory5 = str26;
        mCmtMandatory6 = str27;
        mCmtMandatory7 = str28;
        mCmtMandatory8 = str29;
        mCmtMandatory9 = str30;
        mCmtMandatory10 = str31;

        mImgMandatory1 = str32;
        mImgMandatory2 = str33;
        mImgMandatory3 = str34;
        mImgMandatory4 = str35;
        mImgMandatory5 = str36;
        mImgMandatory6 = str37;
        mImgMandatory7 = str38;
        mImgMandatory8 = str39;
        mImgMandatory9 = str40;
        mImgMandatory10 = str41;

        mGuid = guid;

        try {

            locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
            // When GPS is off, the prompt opens only if GPS_Enable is "Yes"; the first step is
            // shown either way.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER )) {

                showGPSDisabledAlertToUser();
            }
            showCallInfoFragment();
            // The network provider is tried only when GPS is on but has no last location. With GPS
            // off, latis and longis keep whatever they held before.
            if(locationManager.isProviderEnabled(locationManager.GPS_PROVIDER)) {
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gpsLocation != null) {
                    traceUsing = "GPS";
                    latis = Double.toString(gpsLocation.getLatitude());
                    longis = Double.toString(gpsLocation.getLongitude());
                } else {
                    Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (networkLocation != null) {
                        traceUsing = "NetWork";
                        latis = Double.toString(networkLocation.getLatitude());
                        longis = Double.toString(networkLocation.getLongitude());

                    }
                }
            }

            // Arguments follow the (lat1, lat2, lon1, lon2) order of distance(), so the intent's
            // coordinates pair with the current fix. A coordinate that is missing (no fix yet) or
            // does not parse throws, which is caught below, so the boundary check is skipped
            // instead of closing the screen.
            Double KmDistance = Double.valueOf(distance(Double.parseDouble(strlatis), Double.parseDouble(latis), Double.parseDouble(strlongis), Double.parseDouble(longis)));
            // The distance is rounded to two decimals here, then to a whole km below. For example,
            // 2.4961 km becomes 2.50, which rounds to 3 and blocks the close, while 2.4949 km
            // becomes 2.49, which rounds to 2 and passes.
            KmDistance = Double.valueOf((Math.round(KmDistance.doubleValue() * 100.0D) / 100.0D));
            int i=(int) Math.round(Double.valueOf((KmDistance.doubleValue())));
            if (i>2)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewCallClose_Activity.this);
                    builder.setMessage("You are Outside boundary of the ATM ,Call Cannot be closed");
                    // The dialog cannot be cancelled, so OK is the only way out, and it finishes
                    // the screen along with the step already shown.
                    builder.setCancelable(false);
                    builder.setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    finish();

                                }
                            });
                    builder.show();

                }

        }catch (NumberFormatException | NullPointerException | SecurityException e){
            e.printStackTrace();
        }

    }

    /**
     * Repeats onCreate's location read and boundary check each time the screen returns to the
     * foreground, for example after the GPS prompt activity. A user who has moved outside the
     * boundary is therefore stopped on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER )) {

                showGPSDisabledAlertToUser();
            }

            if(locationManager.isProviderEnabled(locationManager.GPS_PROVIDER)) {
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gpsLocation != null) {
                    traceUsing = "GPS";
                    latis = Double.toString(gpsLocation.getLatitude());
                    longis = Double.toString(gpsLocation.getLongitude());
                } else {
                    Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (networkLocation != null) {
                        traceUsing = "NetWork";
                        latis = Double.toString(networkLocation.getLatitude());
                        longis = Double.toString(networkLocation.getLongitude());

                    }
                }
            }

            // The same threshold as in onCreate: a rounded distance above 2 km blocks the close,
            // and a missing location or coordinate throws and skips the check.
            Double KmDistance = Double.valueOf(distance(Double.parseDouble(strlatis), Double.parseDouble(latis), Double.parseDouble(strlongis), Double.parseDouble(longis)));
            KmDistance = Double.valueOf((Math.round(KmDistance.doubleValue() * 100.0D) / 100.0D));
            int i=(int) Math.round(Double.valueOf((KmDistance.doubleValue())));
            if (i>2)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewCallClose_Activity.this);
                builder.setMessage("You are Outside boundary of the ATM ,Call Cannot be closed");
                builder.setCancelable(false);
                builder.setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                finish();

                            }
                        });
                builder.show();

            }

        }catch (NumberFormatException | NullPointerException | SecurityException e){
            e.printStackTrace();
        }

    }

    // Haversine distance in km; arguments are (lat1, lat2, lon1, lon2)
    public static double distance(double lat1, double lat2, double lon1, double lon2)
    {
        // The longitudes and latitudes in radians, fed into the haversine formula.
        double lon1Rad = Math.toRadians(lon1);
        double lon2Rad = Math.toRadians(lon2);
        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);
        // Haversine: the term under the root is sin²(Δlat/2) + cos lat1 · cos lat2 · sin²(Δlon/2),
        // and 2·asin of its square root is the central angle in radians.
        double centralAngle = 2.0D * Math.asin(Math.sqrt(Math.pow(Math.sin((lat2Rad - lat1Rad) / 2.0D), 2.0D) + Math.cos(lat1Rad) * Math.cos(lat2Rad) * Math.pow(Math.sin((lon2Rad - lon1Rad) / 2.0D), 2.0D)));
        Math.round(100.0D * centralAngle);
        // 6371 is the mean Earth radius in km, and centralAngle is in radians. For example, one
        // degree of latitude with equal longitudes gives 6371 × π/180 ≈ 111.19 km.
        return 6371.0D * centralAngle;
    }



    /**
     * Called only from onCreate. The bundle carries the ticket, the raw incoming dates and call
     * types, and any step-one entries still held in the statics, which are null for a new close.
     */
    private void showCallInfoFragment() {


        NewCallCloseInfo fragment = new NewCallCloseInfo();
        Bundle bundle = new Bundle();
        bundle.putString("docketno", mDocketNo);
        bundle.putString("refno",mrefno);
        bundle.putString("startDate",mStartdatenew);
        bundle.putString("reachedDate",  mReacheddatenew);
        bundle.putString("sparecall",msparecall);
        bundle.putString("repairDate",  mRepairStartDate);
        bundle.putString("compDate",  mCompleteDate);
        bundle.putString("responseCategory",  mResponseCategory);
        bundle.putString("comments",  mComments);
        bundle.putString("unproductive_visit", mUnprodVisit);
        bundle.putString("subStatus", mSubStatus);
        bundle.putString("idleHrs", mIdleHrs);
        bundle.putString("idleMints", mIdleMins);
        bundle.putString("idleReason", mIdleReason);
        bundle.putString("billable", mBillable);
        bundle.putString("sparecall", mSpareCall);
        bundle.putString("calltype",mCalltype);
        bundle.putString("subcalltype",mSubCalltype);
        bundle.putString("Unprductivity",mUnproductivity);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // Adding this first step to the back stack lets Back return to it from later steps;
        // popping it empties the stack and finishes the screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Continue from the call info step. It stores every entry in the statics, where
     * onCompleteClick reads them, then opens the parts-used step. startdate and reachdate replace
     * the raw incoming dates, but the saved job uses mstartdatefinal and mreacheddatefinal, which
     * onCreate built.
     */
    @Override
    public void onContinueClick(String docketno,String refno,String startdate,String reachdate,String repairDate,
                                String compDate,String responseCategory,String comments,String unproductive_visit, String billable,
                                String sparecall, String subStatus, String idleHrs, String idleMints, String idleReason,String msparecall) {
        this.mDocketNo=docketno;
        this.mrefno=refno;
        this.mStartdatenew =startdate;
        this.mReacheddatenew =reachdate;
        this.mRepairStartDate = repairDate;
        this.mCompleteDate = compDate;
        this.mResponseCategory = responseCategory;
        this.mComments = comments;
        this.mUnprodVisit=unproductive_visit;
        this.mSubStatus=subStatus;
        this.mIdleHrs=idleHrs;
        this.mIdleMins=idleMints;
        this.mIdleReason=idleReason;
        this.mBillable=billable;
        this.mSpareCall=sparecall;
        this.msparecall=msparecall;

        Log.i(TAG, "Docket no" + mDocketNo);
        Log.i(TAG, "Docket no" + mrefno);
        Log.i(TAG, "mStartdatenew " + mStartdatenew);
        Log.i(TAG, "mCompleteDate " + mCompleteDate);
        Log.i(TAG, "mRepairStartDate " + mRepairStartDate);
        Log.i(TAG, "mResponseCategory " + mResponseCategory);
        Log.i(TAG, "mComments " + mComments);


        NewPartsUsedFragment fragment = new NewPartsUsedFragment();
        Bundle bundle = new Bundle();
        // mSpareItemValue holds whatever the parts step's continue last stored; onCreate does not
        // clear it, so it may come from an earlier close.
        bundle.putString("sItemVal", mSpareItemValue);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Continue from the parts-used step. It keeps the spare item value for the saved job, starts
     * the attachment service, and opens the other-detail step with the current mQRCode.
     */
    @Override
    public void onContinueClick(String mSpareItemValue) {
        this.mSpareItemValue = mSpareItemValue;
        startService(new Intent(this, AttachmentSendingService.class));
        Log.i("CloseCalls", "Attachment Service Called from Travel Claim");

        NewOtherDetailFragment fragment = new NewOtherDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("qrcode", mQRCode);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }


    /**
     * Continue from the other-detail step. It trims the scanned QR code and the start QR code,
     * starts the attachment service again, then opens the installation step with the ticket, ATM
     * id, GUID and forty image settings.
     */
    @Override
    public void onContinueClick1(String qrCode) {
        mQRCode = qrCode;
        int length = 0;
        // The first six characters are dropped, so "ABCDEF1234" becomes "1234". A code shorter
        // than six characters throws StringIndexOutOfBoundsException, which nothing here catches.
        // A null code stays null and is saved as null.
        if (mQRCode != null) {
            length = mQRCode.length();
            mQRCode = mQRCode.substring(6, length);
        }

        // Trimmed from the value onCreate read, so passing this step again trims it only once
        if (startqr != null) {
            length = startqr.length();
            mStartQR = startqr.substring(6, length);
        }

        startService(new Intent(this, AttachmentSendingService.class));
        Log.i("CloseCalls", "Attachment Service Called from Other Detail");

        InstallationFragment fragment = new InstallationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("docketno", mDocketNo);
        bundle.putString("atmId", mATMID);
        bundle.putString("guid", mGuid);

        // Each key ends in its slot number, 1 to 10, so the installation step receives the four
        // lists in the slot order onCreate split them into.
        bundle.putString("imgcode1", mImgCode1);
        bundle.putString("imgcode2", mImgCode2);
        bundle.putString("imgcode3", mImgCode3);
        bundle.putString("imgcode4", mImgCode4);
        bundle.putString("imgcode5", mImgCode5);
        bundle.putString("imgcode6", mImgCode6);
        bundle.putString("imgcode7", mImgCode7);
        bundle.putString("imgcode8", mImgCode8);
        bundle.putString("imgcode9", mImgCode9);
        bundle.putString("imgcode10", mImgCode10);

        bundle.putString("imgtype1", mImgType1);
        bundle.putString("imgtype2", mImgType2);
        bundle.putString("imgtype3", mImgType3);
        bundle.putString("imgtype4", mImgType4);
        bundle.putString("imgtype5", mImgType5);
        bundle.putString("imgtype6", mImgType6);
        bundle.putString("imgtype7", mImgType7);
        bundle.putString("imgtype8", mImgType8);
        bundle.putString("imgtype9", mImgType9);
        bundle.putString("imgtype10", mImgType10);

        bundle.putString("cmtmandatory1", mCmtMandatory1);
        bundle.putString("cmtmandatory2", mCmtMandatory2);
        bundle.putString("cmtmandatory3", mCmtMandatory3);
        bundle.putString("cmtmandatory4", mCmtMandatory4);
        bundle.putString("cmtmandatory5", mCmtMandatory5);
        bundle.putString("cmtmandatory6", mCmtMandatory6);
        bundle.putString("cmtmandatory7", mCmtMandatory7);
        bundle.putString("cmtmandatory8", mCmtMandatory8);
        bundle.putString("cmtmandatory9", mCmtMandatory9);
        bundle.putString("cmtmandatory10", mCmtMandatory10);

        bundle.putString("imgmandatory1", mImgMandatory1);
        bundle.putString("imgmandatory2", mImgMandatory2);
        bundle.putString("imgmandatory3", mImgMandatory3);
        bundle.putString("imgmandatory4", mImgMandatory4);
        bundle.putString("imgmandatory5", mImgMandatory5);
        bundle.putString("imgmandatory6", mImgMandatory6);
        bundle.putString("imgmandatory7", mImgMandatory7);
        bundle.putString("imgmandatory8", mImgMandatory8);
        bundle.putString("imgmandatory9", mImgMandatory9);
        bundle.putString("imgmandatory10", mImgMandatory10);


        fragment.setArguments(bundle);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }


    /*********************-click complete*********************/

    @Override
    public void onCompleteClick() {


        // Saves the close. It reads a fresh location and the network status, stamps the time with
        // the stored offset, inserts one CALLCLOSE job, marks the pending call closed and drops
        // the start QR row. Any exception is only printed: no dialog appears and the screen stays
        // open.
        try {


            // Cleared first so that, with GPS off or no last location, the job stores empty
            // strings rather than a location from an earlier read.
            latis="";
            longis="";
            traceUsing="";

            isInternetPresent = cd.isConnectingToInternet();

            if (isInternetPresent) {
                NetworkStatus = "Online";
            } else {
                NetworkStatus = "Offline";
            }

                // The same GPS-then-network choice as in onCreate, but no boundary check is made
                // at save time.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (gpsLocation != null) {
                        traceUsing = "GPS";
                        latis = Double.toString(gpsLocation.getLatitude());
                        longis = Double.toString(gpsLocation.getLongitude());
                    } else {
                        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (networkLocation != null) {
                            traceUsing = "NetWork";
                            latis = Double.toString(networkLocation.getLatitude());
                            longis = Double.toString(networkLocation.getLongitude());
                        }
                    }
                }

            Date ttime = new Date();

            SharedPreferences prefss = PreferenceManager.getDefaultSharedPreferences(this);
            // The offset defaults to 0, so without a stored value the device clock is used as it
            // is; an offset of 60000 moves the stamp one minute later.
            gotDateMills = prefss.getLong("DATE", 0);

            System.out.println("Shared Long Values " + Long.toString(gotDateMills));

            Date presentss = new Date(ttime.getTime() + gotDateMills);
            // Locale.ENGLISH keeps the month names and the AM/PM marker in English, whatever the
            // device language.
            SimpleDateFormat dateformatss = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH);
            csTime = dateformatss.format(presentss.getTime()).toString();
            Log.i("CloseCalls", "csTime1 = " + csTime);

            System.out.println("strartnew "+mStartdatenew);
            System.out.println("reacheddatenew "+mReacheddatenew);
            // The arguments are positional. They pass the start and reached dates rebuilt in
            // onCreate, not the values from step one, then the step-one entries, empty strings for
            // unused slots, the start QR code, spare items, time, location, provider, network
            // status, billable, spare call, scanned QR code and start coordinates.
            syncDBAdapter.insertSaveJobs(uname, guid, "CALLCLOSE", 0, mDocketNo,mstartdatefinal,
                    mreacheddatefinal, mRepairStartDate, mCompleteDate, mResponseCategory, mComments,
                    mUnprodVisit, mSubStatus, mIdleHrs, mIdleMins, mIdleReason,"", "", "","" ,"", "", "", "",
                    mStartQR, mSpareItemValue, csTime, latis, longis,traceUsing,NetworkStatus, mBillable
                    , mSpareCall, "", mQRCode, "", mStartLat, mStartLon, "");
            System.out.println("strartnew "+mstartdatefinal);
            System.out.println("reachnew "+mreacheddatefinal);

            // A parameterised update marks the ticket's pending row as Call Closed; when no row
            // matches, nothing changes and nothing is reported.
            String update1 = "Update pendingcalls Set STAGE='Call Closed' Where TICKET_NUMBER=?";
            readdata.execSQL(update1, new Object[]{mDocketNo});

            // Removing the row means a later opening of this screen for the same ticket reads null
            // start QR values.
            syncDBAdapter.deletestartqr(mDocketNo);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled; the result, the preference flags and the final
            // prompt are set only once OK is tapped.
            builder.setCancelable(false);
            builder.setMessage("Saved Successfully");
            builder.setNeutralButton("OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The attachment service is started once more, now that the job row
                            // exists. RESULT_OK is set here and returned when alertdialog finishes
                            // the screen.
                            startService(new Intent(NewCallClose_Activity.this, AttachmentSendingService.class));
                            Intent returnIntent = new Intent();
                            setResult(RESULT_OK, returnIntent);

                            newflag = "Yes";

                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NewCallClose_Activity.this);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("closeflag", newflag);
                            editor.putString("separtorstart", "yes");
                            // commit writes synchronously, so both flags are stored before the
                            // final prompt appears.
                            editor.commit();
                            Log.d(TAG, "onCompleteClick: " + newflag);
                            alertdialog();

                        }
                    });
            builder.show();

        } catch (java.lang.SecurityException ex) {

            ex.printStackTrace();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's permission
     * request.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    /**
     * Collects the location, camera and storage permissions not yet granted and asks for them in a
     * single request; nothing is requested when all are already granted.
     */
    private void MultiplePermissions() {

        List<String> permissionsNeeded = new ArrayList<String>();
        List<String> permissionsList = new ArrayList<String>();
        if (!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");
        if (!addPermission(permissionsList, android.Manifest.permission.CAMERA))
            permissionsNeeded.add("Camera");
        if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("Write External Storage");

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
     * Adds the permission to the list when it is not granted. Returns false only when it is
     * missing and no rationale should be shown, which includes the first time it is asked for.
     * Returns true when it is granted or a rationale should be shown.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(NewCallClose_Activity.this)
                .setMessage("Click 'Start' button to continue next Visit")
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Final prompt that cannot be cancelled; OK finishes the screen, returning the RESULT_OK set
     * by the saved dialog.
     */
    public void alertdialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("Click 'Start' button to continue next Visit");
        builder.setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();


                    }
                });
        builder.show();
    }

    /**
     * Each of the three starts as granted, so a permission absent from the result arrays is not
     * counted as refused. grantResults[i] is the answer for permissions[i]. Any refusal shows a
     * toast and closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with all three permissions
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check that all three permissions are granted
                if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        ) {
                } else {
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            }
            break;
            // Other request codes are passed to the base class unchanged.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Back pops one step at a time; when the first step is popped, the back stack listener in
     * onCreate finishes the screen. The else branch runs only when no step is on the stack.
     */
    @Override
    public void onBackPressed() {

        if (getFragmentManager().getBackStackEntryCount() != 0){
            getFragmentManager().popBackStack();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Callback from the call info step that leaves the flow at once with RESULT_OK; nothing is
     * saved on this path.
     */
    @Override
    public void onBack() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    /**********************Gps action**********************/
    private void showGPSDisabledAlertToUser(){
        // Any value other than "Yes", including the empty default, shows nothing. The prompt runs
        // as a separate activity in a new task, so onResume rechecks the location when the user
        // comes back.
        if(gps_enable.equals("Yes")) {
            Intent startIntent = new Intent(NewCallClose_Activity.this, GPSDialog.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        }

    }

}
