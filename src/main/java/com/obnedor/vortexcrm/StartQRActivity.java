package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.utilities.md5sum;

/**
 * Scans the start QR at the site, checks it as OtherDetailFragment checks the END QR, keeps it in
 * start_qr for the call-close job, and moves the call on from the "Start QR" stage.
 */
public class StartQRActivity extends Activity {

    String strTicketno, strATMID, latitude, longitude;
    DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_qr_activity);

        strTicketno = getIntent().getStringExtra("ticketNo");
        strATMID = getIntent().getStringExtra("ATMID");
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");
        dbHelper = new DatabaseHelper(getApplicationContext(), "vortex_crm_db", null, 64);

        ((TextView) findViewById(R.id.txtTicketNo)).setText("Ticket No: " + strTicketno);
        ((TextView) findViewById(R.id.txtATMID)).setText("ATM ID: " + strATMID);
        Button btnScan = (Button) findViewById(R.id.btnScan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new IntentIntegrator(StartQRActivity.this)
                        .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES)
                        .setCaptureActivity(CaptureActivityPortrait.class)
                        .initiateScan();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result == null || result.getContents() == null)
            return;
        String strQrCode = result.getContents();
        String date = String.valueOf(android.text.format.DateFormat.format(
                "MMM dd yyyy", new java.util.Date().getTime()));
        try {
            if (strQrCode.length() < 6) {
                AlertMessage("Scanned QR is Invalid");
                return;
            }
            strQrCode = strQrCode.replace("?|", "|").replace("&", "").replace("?\u0002|", "|");
            if (!strQrCode.substring(0, 6).equalsIgnoreCase("ST_QR;")) {
                AlertMessage("Invalid START QR");
                return;
            }
            String[] arr = strQrCode.split("\\^");
            String[] arrParts = strQrCode.split(";");
            if (!(arrParts.length > 3 && arr.length > 0)) {
                AlertMessage("Scanned QR is Invalid");
                return;
            }
            String strDateTimeQR = arrParts[1];
            String retVal = md5sum.md5(arr[0] + " " + strDateTimeQR + " YOUR_QR_SALT");
            if (!arr[1].equalsIgnoreCase(retVal)) {
                AlertMessage("Given QR is Invalid");
            } else if (strDateTimeQR.length() < 12) {
                AlertMessage("Scanned QR Date is Invalid");
            } else if (strQrCode.contains("<") || strQrCode.contains(">") || strQrCode.contains("\"")
                    || strQrCode.contains("@") || strQrCode.contains("$")) {
                AlertMessage("Invalid QR - contains '<','>'");
            } else if (!date.equals(strDateTimeQR.substring(0, 11))) {
                AlertMessage("Given Date in QR is Invalid");
            } else if (!arrParts[3].equalsIgnoreCase(strATMID)) {
                AlertMessage("Given QR is Invalid to ATM ID");
            } else {
                saveStartQR(strQrCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveStartQR(String strQrCode) {
        // Where the engineer stood when scanning; the call's own position when there is no fix
        String lat = latitude, lon = longitude;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null)
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                lat = Double.toString(location.getLatitude());
                lon = Double.toString(location.getLongitude());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("TICKET_NO", strTicketno);
        cv.put("START_QR", strQrCode);
        cv.put("LATITUDE", lat);
        cv.put("LONGITUDE", lon);
        db.insert("start_qr", null, cv);
        db.execSQL("UPDATE pendingcalls SET STAGE='Repair Started' WHERE TICKET_NUMBER=?", new Object[]{strTicketno});
        db.close();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("StartQr", "");
        editor.commit();

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        alert.setMessage("Start QR Scanned Successfully");
        alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });
        alert.show();
    }

    public void AlertMessage(String Message) {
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
}
