/*
 * Records an engineer's response to one service call: acceptance with an ETA, rejection with a
 * reason, or a follow-up with a sub status, chosen by the "ActivityType" intent extra. onCreate
 * reads preferences and extras, shows only the matching input group, fills both spinners from
 * local SQLite tables, and wires the date and time pickers and the submit button. On submit, the
 * code builds a timestamp shifted by a stored offset, takes a last-known location, validates the
 * inputs, queues a "FollowUp" row through SyncDBAdapter.insertSaveJobs, updates pendingcalls for
 * accept or reject, and closes with RESULT_OK after an alert. The pickers and their callbacks
 * share the year/month/day/hour/minutes fields. On Android M and later, location permission is
 * requested, and denying it closes the screen.
 */
package com.obnedor.vortexcrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.Utils;
import com.obnedor.vortexcrm.utilities.GPSDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Single screen for the three call actions. Which fields are shown and validated, and which
 * pendingcalls update runs, all depend on strActivitytype.
 */
public class CallAccepted extends Activity {
    protected String TAG = "CallAccepted";

    SharedPreferences preferences;
    DatabaseHelper dbHeplper;
    SQLiteDatabase readdata;
    SyncDBAdapter syncDBAdapter;
    LinearLayout llyETADate, llyReason, llySubStatus;
    EditText txtTicketNo, txtETADate, txtETATime, txtComments;
    Spinner spReason, spSubStatus;
    /**
     * Filled in onCreate from every CALL_REASON row of tbl_callrejected_reason, in query order,
     * and shown in spReason.
     */
    ArrayList<String> listCallRejectReason = new ArrayList<String>();
    /**
     * Filled in onCreate from every F_SUBSTATUS row of tbl_followup_status and shown in
     * spSubStatus.
     */
    ArrayList<String> listFollowupStatus = new ArrayList<String>();

    Button btnSubmit;

    /**
     * latis, longis and traceUsing are reset to "" at the start of each submit, so a missing
     * location fix is saved as empty strings.
     */
    String guid, uname, strDocketNo, strETADateTime, strComments, strActivitytype, strReason, strSubStatus, csTime, latis, longis, traceUsing;
    String gps_enable, strqrcode, pageno;
    /**
     * Millisecond offset read from the "DATE" preference and added to the device clock to build
     * csTime; the default of 0 means no shift.
     */
    long gotDateMills;
    /**
     * Passed to showDialog and matched in onCreateDialog to pick the date or time picker.
     */
    static final int DATE_DIALOG_ID = 1;
    static final int TIME_DIALOG_ID = 2;

    LocationManager locationManager;

    /**
     * Picker state. It is set to the current time in onCreate, passed to the dialogs as their
     * initial values, and overwritten by dateListener and timeListener before the text fields are
     * updated.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minutes;
    /**
     * Both stay 0 until the ETA fields are tapped or focused. updateDate and updateTime write text
     * only when their flag is 1.
     */
    private int checkDate, checkTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_accepted_activity);

        // Runtime permissions and checkSelfPermission exist only from API 23, so older devices
        // skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MultiplePermissions();
        }

        txtTicketNo = (EditText) findViewById(R.id.txtTicketNo);
        txtETADate = (EditText) findViewById(R.id.txtETADate);
        txtETATime = (EditText) findViewById(R.id.txtETATime);
        txtComments = (EditText) findViewById(R.id.comment);
        spReason = (Spinner) findViewById(R.id.spReason);
        spSubStatus = (Spinner) findViewById(R.id.spSubStatus);

        llyETADate = (LinearLayout) findViewById(R.id.llyETA);
        llyReason = (LinearLayout) findViewById(R.id.llyReason);
        llySubStatus = (LinearLayout) findViewById(R.id.llySubStatus);
        btnSubmit = (Button) findViewById(R.id.btnsave);

        // Missing preferences default to "". With gps_enable equal to "", the GPS prompt is never
        // opened.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        guid = preferences.getString("GUID", "");
        uname = preferences.getString("Username", "");
        gps_enable = preferences.getString("GPS_Enable", "");
        // strActivitytype is compared with .equals outside any try block in onCreate, so the
        // caller must supply this extra.
        strActivitytype = getIntent().getStringExtra("ActivityType");
        strDocketNo = getIntent().getStringExtra("ticketNo");
        // Compared with "True" on submit to choose whether an accepted call moves to the 'Start
        // QR' or the 'Call Accepted' stage.
        strqrcode = getIntent().getStringExtra("QRcode");
        System.out.println("test1 " + strqrcode);
        pageno = getIntent().getStringExtra("pageno");

        txtTicketNo.setText(strDocketNo);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Opens the GPS prompt when the provider is off at launch; onResume repeats the same
        // check.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }

        dbHeplper = new DatabaseHelper(getApplicationContext(), "vortex_crm_db", null, 64);
        readdata = dbHeplper.getReadableDatabase();
        // readdata ends up holding the writable handle, and the spinner queries below run on it.
        readdata = dbHeplper.getWritableDatabase();

        syncDBAdapter = new SyncDBAdapter(this);
        // Opened here so that insertSaveJobs can write on submit without opening it again.
        syncDBAdapter.open();


        // Only one input group is made visible per activity type. Any other type leaves the
        // layout's default visibility.
        if (strActivitytype.equals("Call Accepted")) {
            llyETADate.setVisibility(View.VISIBLE);
            llySubStatus.setVisibility(View.GONE);
            llyReason.setVisibility(View.GONE);
        } else if (strActivitytype.equals("Call Rejected")) {
            llyETADate.setVisibility(View.GONE);
            llySubStatus.setVisibility(View.GONE);
            llyReason.setVisibility(View.VISIBLE);
        } else if (strActivitytype.equals("Followup")) {
            llyETADate.setVisibility(View.GONE);
            llySubStatus.setVisibility(View.VISIBLE);
            llyReason.setVisibility(View.GONE);
        }
        listCallRejectReason.clear();
        // If the table is empty, the cursor starts after the last row, so the loop is skipped and
        // spReason stays empty.
        Cursor cursor = readdata.rawQuery("Select * from tbl_callrejected_reason", null);
        cursor.moveToFirst();
        System.out.println("No data found in DB " + cursor.getCount());
        while (!cursor.isAfterLast()) {
            String taskname = cursor.getString(cursor.getColumnIndex("CALL_REASON"));
            listCallRejectReason.add(taskname);
            cursor.moveToNext();
        }
        cursor.close();

        listFollowupStatus.clear();
        // The same cursor variable is reused for the follow-up statuses once the first cursor is
        // closed.
        cursor = readdata.rawQuery("Select * from tbl_followup_status", null);
        cursor.moveToFirst();
        System.out.println("No data found in DB " + cursor.getCount());
        while (!cursor.isAfterLast()) {
            String followupstatusname = cursor.getString(cursor.getColumnIndex("F_SUBSTATUS"));
            listFollowupStatus.add(followupstatusname);
            cursor.moveToNext();
        }
        cursor.close();

        ArrayAdapter<String> dataAdapterReason = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listCallRejectReason);
        // Drop down layout style - list view with radio button
        dataAdapterReason.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spReason.setAdapter(dataAdapterReason);

        ArrayAdapter<String> dataAdapterFollowupStatus = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listFollowupStatus);
        // Drop down layout style - list view with radio button
        dataAdapterFollowupStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spSubStatus.setAdapter(dataAdapterFollowupStatus);

        // Both a tap and focus gain open the picker, so the field responds whether it is touched
        // or reached by focus.
        txtETADate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDate = 1;
                showDialog(DATE_DIALOG_ID);
            }
        });
        txtETADate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    checkDate = 1;
                    showDialog(DATE_DIALOG_ID);
                }
            }
        });

        txtETATime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkTime = 1;
                showDialog(TIME_DIALOG_ID);
            }
        });
        txtETATime.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    checkTime = 1;
                    showDialog(TIME_DIALOG_ID);
                }
            }
        });

        // get the current date and time
        final Calendar calendar = Calendar.getInstance();
        // Gives the pickers the current date and time as their starting values. Dialogs created
        // through showDialog are kept by the Activity and reused after their first creation.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minutes = calendar.get(Calendar.MINUTE);


        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Cleared first so values from an earlier submit never leak into this row.
                    latis = "";
                    longis = "";
                    traceUsing = "";
                    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(CallAccepted.this);
                    // Example: a stored value of 60000 makes csTime one minute ahead of the device
                    // clock. The output uses the full English month name and a 12-hour clock with
                    // AM/PM.
                    gotDateMills = sharedpreferences.getLong("DATE", 0);

                    Date date = new Date();
                    Date newDate = new Date(date.getTime() + gotDateMills);
                    final CharSequence strDate = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH).format(newDate.getTime());
                    csTime = strDate.toString();

                    // Tries the GPS last fix first. It falls back to the network provider only
                    // when GPS is enabled but has no cached fix. With GPS off, no location is
                    // taken and traceUsing stays "".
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

                    if (strActivitytype.equals("Call Accepted")) {
                        // Joins Utils.dateFormat of the dd/MM/yyyy text with the HH:mm time,
                        // expecting it to parse as "dd MMM yyyy HH:mm", then rewrites it in the
                        // same long format as csTime. If parsing fails, the joined string is kept
                        // as it is.
                        if (!txtETADate.getText().toString().trim().equals("") && !txtETATime.getText().toString().trim().equals("")) {
                            strETADateTime = Utils.dateFormat(txtETADate.getText().toString()) + " " + txtETATime.getText().toString();
                            SimpleDateFormat inputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
                            SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH);
                            Date actualStartDate = null;
                            try {
                                actualStartDate = inputFormat.parse(strETADateTime);
                                System.out.println("StartDateTime " + strETADateTime);
                                System.out.println("actualStartDate " + actualStartDate);
                                strETADateTime = outputFormat.format(actualStartDate);
                                System.out.println("Output actualStartDate " + strETADateTime);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Rejections and follow-ups send an empty ETA.
                        strETADateTime = "";
                    }
                    strComments = txtComments.getText().toString().trim();

                    // A reason is sent only for rejections, and only when a real entry rather than
                    // "--Select--" is chosen. Short-circuit evaluation keeps spReason from being
                    // read for the other types.
                    if (strActivitytype.equals("Call Rejected") && !spReason.getSelectedItem().toString().equals("--Select--")) {
                        strReason = spReason.getSelectedItem().toString().trim();
                    } else {
                        strReason = "";
                    }

                    // A follow-up takes the chosen sub status. Accept and reject send their own
                    // activity type name as the sub status.
                    if (strActivitytype.equals("Followup") && !spSubStatus.getSelectedItem().toString().equals("--Select--")) {
                        strSubStatus = spSubStatus.getSelectedItem().toString().trim();
                    } else if (strActivitytype.equals("Call Accepted")) {
                        strSubStatus = strActivitytype;
                    } else if (strActivitytype.equals("Call Rejected")) {
                        strSubStatus = strActivitytype;
                    }

                    // Checks run in order, and the first failure shows an alert and stops the
                    // save. Nothing is written until every check passes.
                    if (txtTicketNo.getText().toString().equals("")) {
                        AlertMessage("Ticket No Can't be Empty!");
                    } else if (strActivitytype.equals("Call Accepted") && (txtETADate.getText().toString().equals("") || txtETATime.getText().toString().equals(""))) {
                        AlertMessage("ETA Date Time Can't be Empty!");
                    } else if (strActivitytype.equals("Call Rejected") && spReason.getSelectedItem().toString().trim().equals("--Select--")) {
                        AlertMessage("Reason must be select");
                    } else if (strActivitytype.equals("Followup") && spSubStatus.getSelectedItem().toString().trim().equals("--Select--")) {
                        AlertMessage("Sub status must be select");
                    } else if (txtComments.getText().toString().trim().equals("")) {
                        AlertMessage("Comments Can't be Empty!");
                        txtComments.hasFocus();
                    } else if (!strComments.matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*") || strComments.contains("delete") || strComments.contains("select") || strComments.contains("truncate")
                            || strComments.contains("having") || strComments.contains("http") || strComments.contains("www")) {
                        AlertMessage("Comments has Special Character");
                    } else {
                        // Queues the action as a "FollowUp" row with the docket number, comments,
                        // timestamp, sub status, location, source, activity type, ETA and reason.
                        // The remaining trailing arguments are passed as empty strings.
                        syncDBAdapter.insertSaveJobs(uname, guid, "FollowUp", 0, strDocketNo, strComments, csTime, strSubStatus, latis, longis, traceUsing, strActivitytype, strETADateTime, strReason, "", "", "",
                                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                        // Uses a separate handle from the helper that is closed right after the
                        // pendingcalls update.
                        SQLiteDatabase localSQLiteDatabase = dbHeplper.getReadableDatabase();
                        System.out.println("AlexCo" + strqrcode);
                        // Both accept branches mark the call accepted and locked with C_ACTIVITY
                        // 'Engineer Started' and differ only in STAGE. A rejection clears the
                        // accepted and lock flags. A follow-up leaves pendingcalls unchanged.
                        if (strActivitytype.equals("Call Accepted") && strqrcode.equals("True")) {
                            localSQLiteDatabase.execSQL("Update pendingcalls Set C_ACTIVITY='Engineer Started',CALL_ACCEPTED='Yes',LOCK_ACTIVITY='Yes',STAGE='Start QR' Where TICKET_NUMBER=?", new Object[]{strDocketNo});
                        } else if (strActivitytype.equals("Call Accepted") && !strqrcode.equals("True")) {
                            localSQLiteDatabase.execSQL("Update pendingcalls Set C_ACTIVITY='Engineer Started',CALL_ACCEPTED='Yes',LOCK_ACTIVITY='Yes',STAGE='Call Accepted' Where TICKET_NUMBER=?", new Object[]{strDocketNo});
                        } else if (strActivitytype.equals("Call Rejected")) {
                            localSQLiteDatabase.execSQL("Update pendingcalls Set CALL_ACCEPTED='No',LOCK_ACTIVITY='No',STAGE='Call Rejected' Where TICKET_NUMBER=?", new Object[]{strDocketNo});
                        }
                        localSQLiteDatabase.close();

                        // Both alerts cannot be cancelled, so the screen closes only through OK,
                        // which returns RESULT_OK with an empty Intent.
                        if (strActivitytype.equals("Call Accepted")) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(CallAccepted.this);
                            alert.setCancelable(false);
                            alert.setMessage("Call Should be Closed on Time in Field. If not, will be closed with “0” claims in background");
                            alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent();
                                    setResult(RESULT_OK, i);
                                    finish();
                                }
                            });
                            alert.show();
                        } else {
                            AlertDialog.Builder alertSaved = new AlertDialog.Builder(CallAccepted.this);
                            alertSaved.setCancelable(false);
                            alertSaved.setMessage("Saved Successfully");
                            alertSaved.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent();
                                    setResult(RESULT_OK, i);
                                    finish();
                                }
                            });
                            alertSaved.show();
                        }
                    }

                } catch (Exception e) {
                    // Any exception during submit, such as a missing extra or a location call
                    // without permission, is only logged. No alert is shown and the screen stays
                    // open.
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time the screen returns to the foreground, so the prompt reappears if GPS is
        // still off after the user leaves the GPS screen.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
    }

    // display selected date
    private void updateDate() {
        // Calendar months are zero-based, hence month + 1. For example, day 5 and month 2 produce
        // "05/03/" followed by the year.
        if (checkDate == 1)
            txtETADate.setText(new StringBuilder().append(checkDigit(day)).append('/').append(checkDigit(month + 1)).append('/').append(year));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than the two dialog constants yields null, and no dialog is created.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, dateListener, year, month, day);
            case TIME_DIALOG_ID:
                // set time picker as current time
                return new TimePickerDialog(this, timeListener, hour, minutes, true);
        }
        return null;
    }

    public String checkDigit(int number) {
        // Pads single digits to two characters for the date and time text, e.g. 7 becomes "07" and
        // 12 stays "12".
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    // display selected time
    private void updateTime() {
        // Writes 24-hour HH:mm, e.g. hour 9 and minute 5 give "09:05". This is the time part the
        // submit parser expects.
        if (checkTime == 1)
            txtETATime.setText(new StringBuilder().append(checkDigit(hour))
                    .append(':').append(checkDigit(minutes)));
    }

    /**
     * Stores the chosen time in the shared fields before updateTime formats them.
     */
    private TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int h, int m) {
            hour = h;
            minutes = m;
            updateTime();
        }
    }; // end timeListener

    private android.app.DatePickerDialog.OnDateSetListener dateListener = new android.app.DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The parameter shadows the field, so the field is assigned through CallAccepted.this.
            CallAccepted.this.year = year;
            month = monthOfYear;
            day = dayOfMonth;
            updateDate();

        }
    }; // end dateListener

    public void AlertMessage(String Message) {
        // The alert cannot be cancelled, so the user must press Ok. The button's handler only
        // dismisses the dialog, and the current input stays in place.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(Message);
        alert.setCancelable(false);
        alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }

    private void showGPSDisabledAlertToUser() {
        // Opens GPSDialog only when the "GPS_Enable" preference is exactly "Yes".
        // FLAG_ACTIVITY_NEW_TASK is added to the launch intent.
        if (gps_enable.equals("Yes")) {
            Intent intent1 = new Intent(this, GPSDialog.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        }
    }

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this screen's request.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    private void MultiplePermissions() {
        // Requests fine location only if it is not already granted. When permissionsList is empty,
        // no request is made.
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();

        if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
            permissionsNeeded.add("GPS");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
            }
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    private boolean addPermission(List<String> permissionsList, String permission) {
        // Adds an ungranted permission to the list. It returns false when the permission is
        // missing and no rationale should be shown, and true otherwise, including when the
        // permission is already granted.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Seeded as granted, so the result is treated as granted when the arrays come back
                // empty. Real results then overwrite the entry, and a denial of fine location
                // shows a toast and closes the screen.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with the location permission
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(CallAccepted.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
