package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import com.obnedor.vortexcrm.adapter.BeforeReachedAdapter;
import com.obnedor.vortexcrm.adapter.BeforeStartAdapter;
import com.obnedor.vortexcrm.adapter.CallAcceptedAdapter;
import com.obnedor.vortexcrm.adapter.CallCloseAdapter;
import com.obnedor.vortexcrm.adapter.CallNotStartAdapter;
import com.obnedor.vortexcrm.adapter.StartQrAdapter;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.TinyDB;

/**
 * Hosts six action dialogs, ids 1 to 6. Each one is a grid of actions for one pending call, chosen
 * by the row index saved in TinyDB under "POSITION". Every action opens another screen and passes
 * that call's values as extras.
 */
public class NewPendingCalls extends Activity {

    ConnectionDetector cd;
    TinyDB tinyDB;
    Boolean isInternetPresent;
    String starttime;
    String separaterreach;
    String csdatetime;
    String csTime;
    String startdate;
    String spstart;
    BeforeStartAdapter beforeStartAdapter;
    BeforeReachedAdapter beforeReachedAdapter;
    CallNotStartAdapter callNotStartAdapter;
    CallAcceptedAdapter callAcceptedAdapter;
    CallCloseAdapter callCloseAdapter;
    StartQrAdapter startQrAdapter;
    Dialog dialog;

    /**
     * Set to true when an action is picked. Dialog 2 sets dialog_open2, 3 sets dialog_open3, 4
     * sets dialog_open1, 5 sets dialog_open4 and 6 sets dialog_open5. Dialog 1 sets none. This
     * method never sets them back to false.
     */
    Boolean dialog_open1;
    Boolean dialog_open2;
    Boolean dialog_open3;
    Boolean dialog_open4;
    Boolean dialog_open5;
    TextView pageNo;

    /**
     * Parallel per-call arrays, all indexed by the same saved position. Each one a handler reads
     * must have more entries than that index.
     */
    String[] ticketNo;
    String[] refno;
    String[] atmid;
    String[] calldate;
    String[] startdatenew;
    String[] reacheddatenew;
    String[] qrcode;
    String[] reachedflag;
    String[] latitude;
    String[] longitude;
    String[] CallType;
    String col1;
    String[] subcalltype;
    String[] sparecall;
    String unproductivity;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            case 1: {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // All six dialogs inflate the same categorydialog layout. Only the adapter, and so
                // the labels and actions, differs per id.
                View layoutDialog = li.inflate(R.layout.categorydialog,
                        (ViewGroup) findViewById(R.id.layout_root));
                GridView gridvw = (GridView) layoutDialog.findViewById(R.id.gridview);
                callAcceptedAdapter = new CallAcceptedAdapter(NewPendingCalls.this);
                // The labels are read from the adapter once. The handler below compares against
                // this same array, so it and the adapter always agree on slot order.
                final String[] categoryContentCallAccept = callAcceptedAdapter.categoryContentCallAccept;
                // Only this dialog sets its column count in code. The other five leave the
                // GridView's column count as the layout gives it.
                gridvw.setNumColumns(3);
                gridvw.setAdapter(callAcceptedAdapter);
                gridvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> view, View v, int position,
                                            long id) {

                        // Branches match by reference (==), not equals: the clicked entry is
                        // compared with each fixed slot of the same array. If two slots held the
                        // same interned literal, the earlier branch would win for both positions,
                        // so the adapter's labels must stay distinct. Slot order in the adapter
                        // must also stay in step with the branch order here.
                        if (categoryContentCallAccept[position] == categoryContentCallAccept[0]) {
                            dialog.dismiss();

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            // POSITION is stored as text and parsed on every use. A missing or
                            // non-numeric value throws NumberFormatException, and a value past the
                            // end of the arrays throws ArrayIndexOutOfBoundsException. Reading it
                            // here, rather than when the dialog is built, lets the one cached
                            // dialog act on whichever row was saved last.
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("QRcode", qrcode[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            // Trimmed, so whitespace around the page number text is not passed on.
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            // CallAccepted is opened with three ActivityType values across these
                            // dialogs. Dialogs 1 and 4 send "Call Accepted" or "Call Rejected".
                            // Dialogs 2, 3, 5 and 6 send "Followup". Only the accept paths also
                            // pass QRcode.
                            i.putExtra("ActivityType", "Call Accepted");
                            startActivity(i);
                        } else if (categoryContentCallAccept[position] == categoryContentCallAccept[1]) {

                            dialog.dismiss();

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Call Rejected");
                            startActivity(i);
                        } else if (categoryContentCallAccept[position] == categoryContentCallAccept[2]) {

                            dialog.dismiss();

                            // Dialog 1 opens ReachedSite with ActivityType "Call Reached". Dialog
                            // 5 opens the same screen with "Call Accepted" and also adds CallDate.
                            Intent i = new Intent(NewPendingCalls.this, ReachedSite.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            // These start and reach values are activity-wide, not per row. They
                            // are passed as they stand at click time and are null if never
                            // assigned.
                            i.putExtra("startdate", startdate);
                            i.putExtra("starttime", starttime);
                            i.putExtra("startdateandtime", csdatetime);
                            i.putExtra("Activitydate", csTime);
                            i.putExtra("reachedflag", reachedflag[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("QRcode", qrcode[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("startdateapi", spstart);
                            i.putExtra("sepreach", separaterreach);
                            i.putExtra("ActivityType", "Call Reached");
                            // These lines only log; startdatenew prints as an array reference, not
                            // its contents.
                            System.out.println("gghjk " + startdatenew);
                            System.out.println("gghjkteer " + starttime);
                            System.out.println("gghjkteerarun " + reachedflag[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            startActivity(i);

                        } else if (categoryContentCallAccept[position] == categoryContentCallAccept[3]) {

                            //Check Internet Connection
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                dialog.dismiss();


                                Intent i = new Intent(NewPendingCalls.this, CallDetails.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                startActivity(i);


                            } else {
                                // Internet Connection is not present
                                dialog.dismiss();
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NewPendingCalls.this);
                                dlgAlert.setMessage("Please Check Your Network Connection");
                                // Not cancelable, so Back and outside taps do not close the alert;
                                // only OK does. The empty listener is enough because a neutral
                                // button closes the alert by default.
                                dlgAlert.setCancelable(false);
                                dlgAlert.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                dlgAlert.show();

                            }


                        }
                    }
                });

                // The custom style is applied at build time; it cannot be changed on the dialog
                // this method returns.
                AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this,
                        R.style.CustomAlertDialog);// specify alert dialog style
                builder.setView(layoutDialog);
                // Each case overwrites this shared field. Every click handler dismisses through
                // the field, not through the dialog it was attached to.
                dialog = builder.create();
                // A transparent window background drops the default dialog frame, so only the
                // inflated layout's own background shows. The window exists once create() has run.
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                return dialog;

            }
            case 2: {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutDialog = li.inflate(R.layout.categorydialog,
                        (ViewGroup) findViewById(R.id.layout_root));
                GridView gridvw = (GridView) layoutDialog.findViewById(R.id.gridview);
                startQrAdapter = new StartQrAdapter(NewPendingCalls.this);
                // Captured once per dialog. The branches below handle slots 0 to 4; a tap on any
                // slot beyond those does nothing.
                final String[] categoryContentStartQR = startQrAdapter.categoryContentQR;
                gridvw.setAdapter(startQrAdapter);
                gridvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> view, View v, int position,
                                            long id) {

                        // Same reference match as dialog 1. Slots map to QR start, follow-up, file
                        // attach, signature, then details.
                        if (categoryContentStartQR[position] == categoryContentStartQR[0]) {
                            dialog.dismiss();
                            dialog_open2 = true;


                            Intent intent1 = new Intent(NewPendingCalls.this, StartQRActivity.class);
                            intent1.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            // StartQRActivity and the close screens read "ATMID", while FileAttach
                            // and CaptureSignature read "atmID". Keep each key spelled as its
                            // target expects.
                            intent1.putExtra("ATMID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            intent1.putExtra("CallDate", calldate[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            intent1.putExtra("pageno", pageNo.getText().toString().trim());
                            intent1.putExtra("latitude", latitude[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            intent1.putExtra("longitude", longitude[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            startActivity(intent1);
                        } else if (categoryContentStartQR[position] == categoryContentStartQR[1]) {

                            dialog.dismiss();
                            dialog_open2 = true;

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Followup");
                            startActivity(i);

                        } else if (categoryContentStartQR[position] == categoryContentStartQR[2]) {
                            dialog.dismiss();
                            dialog_open2 = true;

                            Intent i = new Intent(NewPendingCalls.this, FileAttach.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            // col1 is one value for the whole screen, sent the same way for every
                            // row.
                            i.putExtra("ATM_Text", col1);
                            startActivity(i);
                        } else if (categoryContentStartQR[position] == categoryContentStartQR[3]) {
                            dialog.dismiss();
                            dialog_open2 = true;
                            Intent i = new Intent(NewPendingCalls.this, CaptureSignature.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            // Signature capture reports back through onActivityResult with request
                            // code 1. All four dialogs that offer it use the same code, so the
                            // result does not show which dialog launched it.
                            startActivityForResult(i, 1);
                        } else if (categoryContentStartQR[position] == categoryContentStartQR[4]) {
                            //Check Internet Connection
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                dialog.dismiss();
                                dialog_open2 = true;

                                Intent i = new Intent(NewPendingCalls.this, CallDetails.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                startActivity(i);

                            } else {
                                // Internet Connection is not present
                                dialog.dismiss();
                                dialog_open2 = true;
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NewPendingCalls.this);
                                dlgAlert.setMessage("Please Check Your Network Connection");
                                dlgAlert.setCancelable(false);
                                dlgAlert.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                dlgAlert.show();

                            }
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this,
                        R.style.CustomAlertDialog);// specify alert dialog style
                builder.setView(layoutDialog);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                return dialog;

            }
            case 3: {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutDialog = li.inflate(R.layout.categorydialog,
                        (ViewGroup) findViewById(R.id.layout_root));
                GridView gridvw = (GridView) layoutDialog.findViewById(R.id.gridview);
                callCloseAdapter = new CallCloseAdapter(NewPendingCalls.this);
                final String[] categoryContentCallClose = callCloseAdapter.categoryContentCallClose;
                // Debug output of how many close actions the adapter offers.
                System.out.println("tgfghfgg " + categoryContentCallClose.length);
                gridvw.setAdapter(callCloseAdapter);
                gridvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> view, View v, int position,
                                            long id) {
                        System.out.println("ffmg " + position);
                        // Same reference match. Slots map to close, follow-up, file attach,
                        // signature, then details.
                        if (categoryContentCallClose[position] == categoryContentCallClose[0]) {


                            // Installation calls go to NewCallClose_Activity and every other type
                            // goes to CallClose_Activity; both get the same extras. The match is
                            // exact and case-sensitive. A null CallType entry throws
                            // NullPointerException here.
                            if (CallType[Integer.parseInt(tinyDB.getString("POSITION"))].equals("Installation")) {
                                dialog.dismiss();
                                dialog_open3 = true;

                                Intent i = new Intent(NewPendingCalls.this, NewCallClose_Activity.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("refNo", refno[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("ATMID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("CallDate", calldate[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("QRcode", qrcode[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("pageno", pageNo.getText().toString().trim());
                                i.putExtra("latitude", latitude[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("longitude", longitude[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("calltype", CallType[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("subcalltype", subcalltype[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("startdate", startdatenew[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("reacheddate", reacheddatenew[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("sparecall", sparecall[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                // unproductivity is a single screen-wide value, not taken from the
                                // per-call arrays.
                                i.putExtra("unproductivity", unproductivity);
                                startActivity(i);
                            } else {


                                // The non-installation path sends the same extras as the
                                // installation path above. Keep both lists in step when adding a
                                // value.
                                Intent i = new Intent(NewPendingCalls.this, CallClose_Activity.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("refNo", refno[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("ATMID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("CallDate", calldate[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("QRcode", qrcode[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("pageno", pageNo.getText().toString().trim());
                                i.putExtra("latitude", latitude[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("longitude", longitude[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("calltype", CallType[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("subcalltype", subcalltype[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("startdate", startdatenew[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("reacheddate", reacheddatenew[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                // Debug output of the spare-call value for the selected row, read
                                // before it is passed on.
                                System.out.println("helloww111 " + sparecall[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("sparecall", sparecall[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                i.putExtra("unproductivity", unproductivity);
                                startActivity(i);
                            }

                        } else if (categoryContentCallClose[position] == categoryContentCallClose[1]) {
                            dialog.dismiss();
                            dialog_open3 = true;

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Followup");
                            startActivity(i);
                        } else if (categoryContentCallClose[position] == categoryContentCallClose[2]) {
                            dialog.dismiss();
                            dialog_open3 = true;

                            System.out.println("Attach File");
                            Intent i = new Intent(NewPendingCalls.this, FileAttach.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ATM_Text", col1);
                            startActivity(i);
                        } else if (categoryContentCallClose[position] == categoryContentCallClose[3]) {
                            dialog.dismiss();
                            dialog_open3 = true;
                            Intent i = new Intent(NewPendingCalls.this, CaptureSignature.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            startActivityForResult(i, 1);
                        } else if (categoryContentCallClose[position] == categoryContentCallClose[4]) {
                            //Check Internet Connection
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                dialog.dismiss();
                                dialog_open3 = true;

                                Intent i = new Intent(NewPendingCalls.this, CallDetails.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                startActivity(i);

                            } else {
                                // Internet Connection is not present
                                dialog.dismiss();
                                dialog_open3 = true;
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NewPendingCalls.this);
                                dlgAlert.setMessage("Please Check Your Network Connection");
                                dlgAlert.setCancelable(false);
                                dlgAlert.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                dlgAlert.show();

                            }
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this,
                        R.style.CustomAlertDialog);// specify alert dialog style
                builder.setView(layoutDialog);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                return dialog;

            }
            case 4: {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutDialog = li.inflate(R.layout.categorydialog,
                        (ViewGroup) findViewById(R.id.layout_root));
                GridView gridvw = (GridView) layoutDialog.findViewById(R.id.gridview);
                beforeStartAdapter = new BeforeStartAdapter(NewPendingCalls.this);
                final String[] categorycallnotStart = beforeStartAdapter.categoryContentBeforeStart;
                gridvw.setAdapter(beforeStartAdapter);
                gridvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> view, View v, int position,
                                            long id) {

                        // Same reference match. Slots map to accept, reject, then details; this
                        // grid handles no other slots.
                        if (categorycallnotStart[position] == categorycallnotStart[0]) {

                            dialog.dismiss();
                            dialog_open1 = true;


                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("QRcode", qrcode[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Call Accepted");
                            startActivity(i);
                        } else if (categorycallnotStart[position] == categorycallnotStart[1]) {

                            dialog.dismiss();
                            dialog_open1 = true;

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Call Rejected");
                            startActivity(i);
                        } else if (categorycallnotStart[position] == categorycallnotStart[2]) {
                            //Check Internet Connection
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                dialog.dismiss();
                                dialog_open1 = true;
                                Intent i = new Intent(NewPendingCalls.this, CallDetails.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                startActivity(i);

                            } else {
                                // Internet Connection is not present
                                dialog.dismiss();
                                dialog_open1 = true;

                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NewPendingCalls.this);
                                dlgAlert.setMessage("Please Check Your Network Connection");
                                dlgAlert.setCancelable(false);
                                dlgAlert.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                dlgAlert.show();

                            }
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this,
                        R.style.CustomAlertDialog);// specify alert dialog style
                builder.setView(layoutDialog);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                return dialog;

            }
            case 5: {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutDialog = li.inflate(R.layout.categorydialog,
                        (ViewGroup) findViewById(R.id.layout_root));
                GridView gridvw = (GridView) layoutDialog.findViewById(R.id.gridview);
                beforeReachedAdapter = new BeforeReachedAdapter(NewPendingCalls.this);
                final String[] categorybeforereach = beforeReachedAdapter.categoryContentBeforereached;
                gridvw.setAdapter(beforeReachedAdapter);
                gridvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> view, View v, int position,
                                            long id) {
                        // Same reference match. Slots map to reached site, follow-up, file attach,
                        // signature, then details.
                        if (categorybeforereach[position] == categorybeforereach[0]) {
                            dialog.dismiss();
                            dialog_open4 = true;

                            Intent i = new Intent(NewPendingCalls.this, ReachedSite.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("startdate", startdate);
                            i.putExtra("starttime", starttime);
                            i.putExtra("startdateandtime", csdatetime);
                            i.putExtra("Activitydate", csTime);
                            i.putExtra("reachedflag", reachedflag[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("QRcode", qrcode[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("startdateapi", spstart);
                            i.putExtra("sepreach", separaterreach);
                            i.putExtra("CallDate", calldate[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("ActivityType", "Call Accepted");
                            // Log lines only. No extra depends on them.
                            System.out.println("gghjk " + startdatenew);
                            System.out.println("gghjkteer " + starttime);
                            startActivity(i);
                        } else if (categorybeforereach[position] == categorybeforereach[1]) {
                            dialog.dismiss();
                            dialog_open4 = true;

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Followup");
                            startActivity(i);
                        } else if (categorybeforereach[position] == categorybeforereach[2]) {
                            dialog.dismiss();
                            dialog_open4 = true;

                            System.out.println("Attach File");
                            Intent i = new Intent(NewPendingCalls.this, FileAttach.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ATM_Text", col1);
                            startActivity(i);
                        } else if (categorybeforereach[position] == categorybeforereach[3]) {
                            dialog.dismiss();
                            Intent i = new Intent(NewPendingCalls.this, CaptureSignature.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            startActivityForResult(i, 1);
                        } else if (categorybeforereach[position] == categorybeforereach[4]) {
                            //Check Internet Connection
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                dialog.dismiss();
                                dialog_open4 = true;

                                Intent i = new Intent(NewPendingCalls.this, CallDetails.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                startActivity(i);

                            } else {
                                // Internet Connection is not present
                                dialog.dismiss();
                                dialog_open4 = true;
                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NewPendingCalls.this);
                                dlgAlert.setMessage("Please Check Your Network Connection");
                                dlgAlert.setCancelable(false);
                                dlgAlert.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                dlgAlert.show();

                            }
                        }
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this,
                        R.style.CustomAlertDialog);// specify alert dialog style
                builder.setView(layoutDialog);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                return dialog;

            }
            case 6: {
                LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layoutDialog = li.inflate(R.layout.categorydialog,
                        (ViewGroup) findViewById(R.id.layout_root));
                GridView gridvw = (GridView) layoutDialog.findViewById(R.id.gridview);
                callNotStartAdapter = new CallNotStartAdapter(NewPendingCalls.this);
                final String[] categorystartadapter = callNotStartAdapter.categoryContentCallNotStart;
                gridvw.setAdapter(callNotStartAdapter);
                gridvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> view, View v, int position,
                                            long id) {

                        // Same reference match. Slots map to follow-up, file attach, signature,
                        // then details.
                        if (categorystartadapter[position] == categorystartadapter[0]) {
                            dialog.dismiss();
                            dialog_open5 = true;

                            Intent i = new Intent(NewPendingCalls.this, CallAccepted.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ActivityType", "Followup");
                            startActivity(i);
                        } else if (categorystartadapter[position] == categorystartadapter[1]) {
                            dialog.dismiss();
                            dialog_open5 = true;

                            System.out.println("Attach File");
                            Intent i = new Intent(NewPendingCalls.this, FileAttach.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            i.putExtra("ATM_Text", col1);
                            startActivity(i);
                        } else if (categorystartadapter[position] == categorystartadapter[2]) {
                            dialog.dismiss();
                            dialog_open5 = true;
                            Intent i = new Intent(NewPendingCalls.this, CaptureSignature.class);
                            i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("atmID", atmid[Integer.parseInt(tinyDB.getString("POSITION"))]);
                            i.putExtra("pageno", pageNo.getText().toString().trim());
                            startActivityForResult(i, 1);
                        } else if (categorystartadapter[position] == categorystartadapter[3]) {
                            //Check Internet Connection
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                dialog.dismiss();
                                dialog_open5 = true;
                                Intent i = new Intent(NewPendingCalls.this, CallDetails.class);
                                i.putExtra("ticketNo", ticketNo[Integer.parseInt(tinyDB.getString("POSITION"))]);
                                startActivity(i);

                            } else {
                                // Internet Connection is not present
                                dialog.dismiss();
                                dialog_open5 = true;

                                AlertDialog.Builder dlgAlert = new AlertDialog.Builder(NewPendingCalls.this);
                                dlgAlert.setMessage("Please Check Your Network Connection");
                                dlgAlert.setCancelable(false);
                                dlgAlert.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                                dlgAlert.show();

                            }
                        }
                    }
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this,
                        R.style.CustomAlertDialog);// specify alert dialog style
                builder.setView(layoutDialog);
                dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                return dialog;

            }
            // For any id other than 1 to 6 the shared field is cleared and null is returned, so
            // the framework has no dialog to show for that id.
            default:
                dialog = null;
                break;
        }

        // Reached only from the default branch. Every numbered case returns from inside its own
        // block.
        return dialog;
    }

}
