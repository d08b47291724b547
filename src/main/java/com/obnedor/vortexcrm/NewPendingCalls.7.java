package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.obnedor.vortexcrm.adapter.PendingCallsAdapter;
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Screen that lists the engineer's pending calls fetched through the GetPendingCall SOAP method.
 * It also shows how many locally stored calls still wait to be uploaded.
 */
public class NewPendingCalls extends Activity {

    LinearLayout llCloudSync;
    TextView tvPendingForUpdate;

    PendingCallsAdapter adapter;
    /**
     * Each array is rebuilt from the matching list after every successful refresh. Index k in
     * every array belongs to the same call record.
     */
    String[] bank, ticketNo, refno, atmid, calldate , latitude, longitude, severity, sparecall, reacheddatenew,
            resTime, resolTime, cAct, CallType, lockActivity, callAccepted, qrcode, subcalltype, reachedflag, startdatenew;
    /**
     * Parallel lists, one entry per call and per field. They are cleared together before each
     * refill, so rows from an earlier page never mix with the new one.
     */
    ArrayList<String> listTicketNumber = new ArrayList<String>();
    ArrayList<String> listrefno = new ArrayList<String>();
    ArrayList<String> listATMId = new ArrayList<String>();
    ArrayList<String> listBank = new ArrayList<String>();
    ArrayList<String> listCallDate= new ArrayList<String>();
    ArrayList<String> listLatitude = new ArrayList<String>();
    ArrayList<String> listLongitude = new ArrayList<String>();
    ArrayList<String> listSeverity = new ArrayList<String>();
    ArrayList<String> listResTime = new ArrayList<String>();
    ArrayList<String> listResolTime = new ArrayList<String>();
    ArrayList<String> listCurrentActivity = new ArrayList<String>();
    ArrayList<String> listLockActivity = new ArrayList<String>();
    ArrayList<String> listCallAccepted = new ArrayList<String>();
    ArrayList<String> listCallType = new ArrayList<String>();
    ArrayList<String> listQRCode = new ArrayList<String>();
    ArrayList<String> listSubCallType = new ArrayList<String>();
    ArrayList<String> listreachedflag = new ArrayList<String>();
    ArrayList<String> listStartdate = new ArrayList<String>();
    ArrayList<String> listReacheddate = new ArrayList<String>();
    ArrayList<String> listsparecall = new ArrayList<String>();

    /**
     * The SOAP action is the method name qualified by the service namespace. URL and NAMESPACE
     * must be assigned before either task runs.
     */
    private static String METHOD_NAME_PENDING = "GetPendingCall";
    private static String URL;
    private static String NAMESPACE;
    private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingCall";

    TextView rec,viewTotalPage;

    Button previous, next;
    String calltype;
    ListView mListView;
    DatabaseHelper dbHelper;


    /**
     * Fetches one page of pending calls off the UI thread and then rebuilds the list on it. It
     * expects nine string arguments in the order shown in doInBackground.
     */
    public class RefreshProcess extends AsyncTask<String, String, String> {

        ProgressDialog progressDialogs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogs = new ProgressDialog(NewPendingCalls.this);
            progressDialogs.setMessage("Please wait...");
            // The dialog cannot be cancelled, so every path through onPostExecute has to dismiss
            // it or the screen stays blocked.
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();
        }

        protected String doInBackground(String... args) {
            String result = null;

            try {
                System.out.println("URL   " + URL);

                // Fewer than nine arguments throws ArrayIndexOutOfBoundsException here. That lands
                // in the catch below, and the task returns null.
                String guidpend = args[0];// arg[0]: guid & arg[1]:CallDtFrom & arg[2]: CallDtTo
                // arg[3]: CallType & arg[4]:Field & arg [5]:WildCard, #arg [6]:FieldText &
                // arg[7]:DisplayCalls & arg[8]:PageNo

                System.out.println("Pending "+guidpend);

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);

                Request.addProperty("guid", args[0]);
                Request.addProperty("CallDtFrom", args[1]);
                Request.addProperty("CallDtTo", args[2]);
                Request.addProperty("callType", args[3]);
                Request.addProperty("Field", args[4]);
                Request.addProperty("WildCard", args[5]);
                Request.addProperty("FieldText", args[6]);
                Request.addProperty("DisplayCalls", args[7]);
                Request.addProperty("PageNo", args[8]);


                Connection connection=new Connection();
                // Any failure leaves result null, which onPostExecute cannot parse. It then ends
                // in one of its catch blocks.
                result = connection.checkprogress(Request, SOAP_ACTION_PENDING, URL);

                System.out.println("pendinglist = " + result);


            } catch (final Exception e) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The exception text is appended to the message shown to the user.
                        Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection" + e, Toast.LENGTH_LONG).show();
                    }
                });
            }
            return result;
        }

        protected void onPostExecute(String result) {

            try {
                JSONObject obj = new JSONObject(result);

                // A reply carries either "MyPendingList" on success or "Exception" with a message.
                if(obj.has("MyPendingList")) {
                    // The paging buttons are enabled only once a page has loaded.
                    previous.setEnabled(true);

                    next.setEnabled(true);

                    listTicketNumber.clear();
                    listrefno.clear();
                    listATMId.clear();
                    listBank.clear();
                    listCallDate.clear();
                    listLatitude.clear();
                    listLongitude.clear();
                    listSeverity.clear();
                    listResTime.clear();
                    listResolTime.clear();
                    listCallType.clear();

                    listCurrentActivity.clear();
                    listLockActivity.clear();
                    listCallAccepted.clear();
                    listQRCode.clear();
                    listSubCallType.clear();
                    listreachedflag.clear();
                    listStartdate.clear();
                    listReacheddate.clear();
                    listsparecall.clear();

                    JSONArray MyPendingList = obj.getJSONArray("MyPendingList");
                    // "Result" and "NoOfPages" are shown as sent. A missing key throws
                    // JSONException, which leaves the list view as it was.
                    String recordstring = obj.getString("Result");
                    String pagestring = obj.getString("NoOfPages");

                    rec.setText(recordstring);
                    viewTotalPage.setText(pagestring);


                    // Every field is read with getString, so a record missing any key aborts the
                    // whole refresh in the JSONException catch.
                    for (int j = 0; j < MyPendingList.length(); j++) {
                        JSONObject pendingcallObj = MyPendingList.getJSONObject(j);

                        String Ticketnumr = pendingcallObj.getString("TicketNo");

                        listTicketNumber.add(Ticketnumr);

                        String refnoStr = pendingcallObj.getString("RefNo");
                        listrefno.add(refnoStr);

                        System.out.println("refno  " + refnoStr);

                        String ATMID = pendingcallObj.getString("ATMID");

                        listATMId.add(ATMID);


                        String Bank = pendingcallObj.getString("Bank");

                        listBank.add(Bank);

                        String CallDate = pendingcallObj.getString("CallDate");

                        listCallDate.add(CallDate);


                        String Latitude = pendingcallObj.getString("Latitude");

                        listLatitude.add(Latitude);

                        String Longitude = pendingcallObj.getString("Longitude");

                        listLongitude.add(Longitude);

                        String Severity = pendingcallObj.getString("Severity");

                        listSeverity.add(Severity);

                        String ResponseTime = pendingcallObj.getString("ResponseTime");

                        listResTime.add(ResponseTime);

                        String ResolutionTime = pendingcallObj.getString("ResolutionTime");

                        listResolTime.add(ResolutionTime);

                        String CurrentActivity = pendingcallObj.getString("CurrentActivity");

                        listCurrentActivity.add(CurrentActivity);

                        String LockActivity = pendingcallObj.getString("LockActivity");

                        listLockActivity.add(LockActivity);


                        String CallAccepted = pendingcallObj.getString("CallAccepted");

                        listCallAccepted.add(CallAccepted);

                        // This stores into the field, so after the loop calltype holds the last
                        // record's call type.
                        calltype = pendingcallObj.getString("CallType");

                        listCallType.add(calltype);

                        String QRCode = pendingcallObj.getString("QRcode");

                        listQRCode.add(QRCode);

                        String SubCallType = pendingcallObj.getString("SubCallType");

                        listSubCallType.add(SubCallType);

                        String reachedflag = pendingcallObj.getString("Reachedflag");

                        listreachedflag.add(reachedflag);
                        System.out.println("refreshreached " + reachedflag);

                        String startdate = pendingcallObj.getString("StartDate");

                        listStartdate.add(startdate);

                        String reacheddate = pendingcallObj.getString("ReachedDate");

                        listReacheddate.add(reacheddate);

                        String sparcall = pendingcallObj.getString("Sparecall");

                        listsparecall.add(sparcall);
                        System.out.println("spare1 " + sparcall);



                    }

                    System.out.println("Before Buzz");
                    // This key must be present or the refresh aborts. Its value is only logged.
                    String Buzz = obj.getString("HasCallYetTobeAccepted");

                    System.out.println(" Buzz " + Buzz);

                    ticketNo = listTicketNumber.toArray(new String[listTicketNumber.size()]);
                    refno = listrefno.toArray(new String[listrefno.size()]);
                    atmid = listATMId.toArray(new String[listATMId.size()]);
                    bank = listBank.toArray(new String[listBank.size()]);
                    calldate = listCallDate.toArray(new String[listCallDate.size()]);
                    latitude = listLatitude.toArray(new String[listLatitude.size()]);
                    longitude = listLongitude.toArray(new String[listLongitude.size()]);
                    severity = listSeverity.toArray(new String[listSeverity.size()]);
                    resTime = listResTime.toArray(new String[listResTime.size()]);
                    resolTime = listResolTime.toArray(new String[listResolTime.size()]);
                    CallType = listCallType.toArray(new String[listCallType.size()]);

                    cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                    lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                    callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                    qrcode = listQRCode.toArray(new String[listQRCode.size()]);
                    subcalltype = listSubCallType.toArray(new String[listSubCallType.size()]);
                    reachedflag = listreachedflag.toArray(new String[listreachedflag.size()]);
                    startdatenew = listStartdate.toArray(new String[listStartdate.size()]);
                    reacheddatenew = listReacheddate.toArray(new String[listReacheddate.size()]);
                    sparecall = listsparecall.toArray(new String[listsparecall.size()]);


                    // Only the fields put into each map reach PendingCallsAdapter. The other
                    // arrays stay available by the same index.
                    ArrayList MyArrList = new ArrayList();

                    // All arrays have the same length because each record adds exactly one entry
                    // to every list.
                    for (int k = 0; k < ticketNo.length; k++) {
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put("mATMID", atmid[k]);
                        map.put("mCallDate", calldate[k]);
                        map.put("mBank", bank[k]);
                        map.put("mSeverity", severity[k]);
                        map.put("mResponseTime", resTime[k]);
                        map.put("mResolutionTime", resolTime[k]);
                        map.put("mCalltype", CallType[k]);

                        System.out.println("Check = "+lockActivity[k]);
                        map.put("mLockActivity", lockActivity[k]);
                        map.put("mCallAcceptedIcon", callAccepted[k]);
                        map.put("mReached", reachedflag[k]);

                        System.out.println(" 6 Time ");
                        System.out.println("Call Accepted "+callAccepted[k]);

                        MyArrList.add(map);

                        System.out.println("Arun6 " + MyArrList);


                        // A new adapter is built on each pass over the same growing list, so the
                        // one left after the loop holds every row. When the page is empty, no
                        // adapter is built here and the field keeps its earlier value.
                        adapter = new PendingCallsAdapter(NewPendingCalls.this, MyArrList);
                    }
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    SQLiteDatabase db1 = dbHelper.getReadableDatabase();
                    // Rows whose Stage is non-empty count as awaiting upload. Rows with NULL Stage
                    // are not counted, since NULL != '' is not true in SQLite.
                    Cursor c = db1.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);
                    c.moveToFirst();

                    Log.i("PendingCalls", "Pending For Update 1 "+c.getInt(0));
                    // The sync bar appears only when the count is positive. With 3 such rows it
                    // shows "3".
                    if (c.getInt(0) > 0) {
                        llCloudSync.setVisibility(LinearLayout.VISIBLE);
                        tvPendingForUpdate.setText(Integer.toString(c.getInt(0)));
                    } else
                        llCloudSync.setVisibility(LinearLayout.GONE);

                    db1.close();

                    showOfflineIcon();

                    progressDialogs.dismiss();

                }else if(obj.has("Exception")){

                    String exception = obj.getString("Exception");
                    // The match is on the exact server text. On this reply the list and counters
                    // are reset and the whole local pendingcalls table is emptied, including rows
                    // awaiting upload.
                    if(exception.equals("No Records to Display")){
                        mListView.setAdapter(null);
                        rec.setText("0");
                        tvPendingForUpdate.setText("0");
                        llCloudSync.setVisibility(LinearLayout.GONE);
                        // A new helper replaces the field, so later refreshes read through this
                        // instance.
                        dbHelper = new DatabaseHelper(getApplicationContext(),"vortex_crm_db",null,64);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        db.execSQL("DELETE FROM pendingcalls");
                        db.close();

                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }else if(exception.equals("Invalid Session")){

                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // This returns to login with CLEAR_TOP and the "finishingallact"
                                // flag, and stops the background service.
                                Intent login = new Intent(NewPendingCalls.this, LoginActivity.class);
                                login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                login.putExtra("finishingallact", "yes");
                                startActivity(login);
                                stopService(new Intent(NewPendingCalls.this, BackgroundService.class));
                                finish();

                                // Calling finish() does not end this method, so the stored GUID is
                                // still cleared after the activity is told to finish.
                                SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(NewPendingCalls.this);
                                SharedPreferences.Editor editor = sharepref.edit();
                                editor.putString("GUID", "");
                                editor.commit();
                            }
                        });
                        builder.show();
                    }else{

                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                    // This covers all three Exception branches. The success branch dismisses the
                    // dialog on its own.
                    progressDialogs.dismiss();
                }

            } catch(JSONException e){
                e.printStackTrace();
                // Each catch dismisses the dialog so a malformed or missing reply does not leave
                // the non-cancellable dialog on screen.
                if(progressDialogs.isShowing() && progressDialogs != null){
                    progressDialogs.dismiss();
                }

            } catch (NullPointerException nullPointerException) {
                nullPointerException.printStackTrace();
                if(progressDialogs.isShowing() && progressDialogs!=null){
                    progressDialogs.dismiss();
                }
                // A null result from a failed request is reported here as a connection failure.
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            }
            catch (IllegalArgumentException illegalArgumentException) {
                // This branch dismisses the dialog without showing any message.
                illegalArgumentException.printStackTrace();
                if(progressDialogs.isShowing() && progressDialogs!=null){
                    progressDialogs.dismiss();
                }
            }

            catch(Exception e){
                e.printStackTrace();
                if(progressDialogs.isShowing() && progressDialogs!=null){
                    progressDialogs.dismiss();
                }
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Sends the same GetPendingCall request as RefreshProcess with the same nine arguments, and
     * records the requested page number in pa.
     */
    class LoadingProcess extends AsyncTask<String, String, String> {

        ProgressDialog progressDialogs;
        String pa;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialogs = new ProgressDialog(NewPendingCalls.this);
            progressDialogs.setMessage("Please wait...");
            progressDialogs.setCancelable(false);
            progressDialogs.setIndeterminate(true);
            progressDialogs.show();
        }

        protected String doInBackground(String... args) {

            String result = null;


            try {
                System.out.println("URL = " + URL);

                // The trimmed value is used only for logging. The request sends args[0] unchanged.
                String pend = args[0].trim();// arg[0]: guid & arg[1]:CallDtFrom & arg[2]: CallDtTo
                // arg[3]: CallType & arg[4]:Field & arg [5]:WildCard, #arg [6]:FieldText &
                // arg[7]:DisplayCalls & arg[8]:PageNo
                for (int j = 0; j < args.length; j++) {
                    System.out.println("Pending " + args[j]);
                }

                System.out.println("Pending " + pend);
                SoapObject Request = new SoapObject(NAMESPACE,
                        METHOD_NAME_PENDING);

                Request.addProperty("guid", args[0]);
                Request.addProperty("CallDtFrom", args[1]);
                Request.addProperty("CallDtTo", args[2]);
                Request.addProperty("callType", args[3]);
                Request.addProperty("Field", args[4]);
                Request.addProperty("WildCard", args[5]);
                Request.addProperty("FieldText", args[6]);
                Request.addProperty("DisplayCalls", args[7]);
                Request.addProperty("PageNo", args[8]);
                // This keeps the page number that was requested, as passed in.
                pa = args[8];

                Connection connection=new Connection();
                result = connection.checkprogress(Request, SOAP_ACTION_PENDING,URL);
                System.out.println("pending list RESULT = " + result);

            } catch (Exception e) {

                // The failure is only printed, and the task returns null.
                e.printStackTrace();

            }
            return result;
        }
    }
}
