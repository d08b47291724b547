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
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.obnedor.vortexcrm.adapter.PendingCallsAdapter;
import com.obnedor.vortexcrm.adapter.PendingDBAapter;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one page of the technician's pending calls. The rows are cached in the local pendingcalls
 * table, and the list is always rebuilt from that table rather than straight from the response.
 */
public class NewPendingCalls extends Activity{

    /**
     * Parallel arrays: index i in every array describes the same call. They are rebuilt together
     * from the lists below just before the adapter is filled.
     */
    String ticketNo[], atmid[],refno[],bank[], calldate[],latitude[],longitude[],severity[], resTime[], resolTime[], CallType[],cAct[], lockActivity[],callAccepted[], qrcode[],subcalltype[],reachedflag[],startdatenew[],reacheddatenew[],sparecall[];

    ListView mListView;
    String total_Pages, totalCalls, first_stage;
    String guid, calltype;
    TextView pageNo, rec, viewTotalPage;
    TextView tvPendingForUpdate;
    LinearLayout llCloudSync;
    Button next, previous;
    String first_stage_date;
    DatabaseHelper dbHelper;
    PendingDBAapter pDB;
    PendingCallsAdapter adapter;

    /**
     * Parallel lists kept in step by index. Every list must be cleared and appended in the same
     * loop, or index z would pair fields from different calls. For example, a three-call response
     * leaves each of the twenty lists with three entries, and index 1 is the second call in all of
     * them.
     */
    ArrayList<String> listTicketNumber = new ArrayList<String>();
    ArrayList<String> listrefno = new ArrayList<String>();
    ArrayList<String> listATMId = new ArrayList<String>();
    ArrayList<String> listBank = new ArrayList<String>();
    ArrayList<String> listCallDate = new ArrayList<String>();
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
    ArrayList<String> listReacheddate= new ArrayList<String>();
    ArrayList<String> listsparecall= new ArrayList<String>();

    // Parses the pending-calls response, refreshes the local pendingcalls table
    // and rebuilds the list on screen from it.
    class LoadingProcess extends AsyncTask<String, String, String> {
        /**
         * Page number this load is for. It is shown in the page label, stored with every inserted
         * row and used as the PAGE_NUMBER filter when reading the rows back.
         */
        String pa;
        ProgressDialog progressDialogs;

        @Override
        protected String doInBackground(String... args) {
            return null;
        }

        /**
         * Runs on the UI thread, so the views and dialogs can be touched directly. Every handled
         * branch ends by dismissing progressDialogs.
         */
        @Override
        protected void onPostExecute(String load) {
            try {
                // A null or non-JSON load ends in the catch blocks below. JSONException is caught
                // first and only dismisses the dialog. Any other failure, including a null load,
                // also shows the "couldn't connect" toast. JSONException has to stay ahead of the
                // generic Exception clause, because Java rejects an unreachable catch.
                JSONObject jsonObject = new JSONObject(load);
                // A list response takes priority. "Exception" is only looked at when
                // "MyPendingList" is absent.
                if (jsonObject.has("MyPendingList")) {
                    pageNo.setText(pa);
                    previous.setEnabled(true);
                    next.setEnabled(true);
                    // Clearing first means the lists hold only this response's calls and not
                    // leftovers from an earlier page.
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
                    // "Result" and "NoOfPages" are read once per response and stored with every
                    // row of the page.
                    JSONArray jArray = jsonObject.getJSONArray("MyPendingList");
                    String result_pendingcall = jsonObject.getString("Result");
                    String pages = jsonObject.getString("NoOfPages");
                    System.out.println("Got Pages " + pages);
                    // getString throws when any key is missing from any call. That abandons the
                    // whole load before the table is cleared below, so the cached rows survive a
                    // malformed response.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);

                        String ticket_no = jObject.getString("TicketNo");
                        listTicketNumber.add(ticket_no);

                        String refno1 = jObject.getString("RefNo");
                        listrefno.add(refno1);
                        System.out.println("refno1 "+ refno1);
                        String atm_id = jObject.getString("ATMID");
                        listATMId.add(atm_id);

                        String bank_name = jObject.getString("Bank");
                        listBank.add(bank_name);

                        String call_date = jObject.getString("CallDate");
                        listCallDate.add(call_date);

                        String latitude = jObject.getString("Latitude");
                        listLatitude.add(latitude);

                        String longitude = jObject.getString("Longitude");
                        listLongitude.add(longitude);

                        String severity = jObject.getString("Severity");
                        listSeverity.add(severity);

                        String res_time = jObject.getString("ResponseTime");
                        listResTime.add(res_time);

                        String resol_time = jObject.getString("ResolutionTime");
                        listResolTime.add(resol_time);

                        String cActivity = jObject.getString("CurrentActivity");
                        listCurrentActivity.add(cActivity);
                        System.out.println("CurrentActnew "+ cActivity);
                        String final_pushFlag_lock = jObject.getString("LockActivity");
                        listLockActivity.add(final_pushFlag_lock);

                        String callAccepted = jObject.getString("CallAccepted");
                        listCallAccepted.add(callAccepted);


                        // calltype is a field, not a local, so after the loop it holds the last
                        // call's type. The read-back loop overwrites it the same way.
                        calltype = jObject.getString("CallType");
                        listCallType.add(calltype);
                        String qrcode_event = jObject.getString("QRcode");
                        listQRCode.add(qrcode_event);
                        System.out.println("Qrval "+ qrcode_event);
                        String subcalltype = jObject.getString("SubCallType");
                        listSubCallType.add(subcalltype);
                        String reachedflag = jObject.getString("Reachedflag");
                        listreachedflag.add(reachedflag);
                        System.out.println("loadingreached "+ reachedflag);
                        String startdate = jObject.getString("StartDate");
                        listStartdate.add(startdate);

                        String reacheddate = jObject.getString("ReachedDate");
                        listReacheddate.add(reacheddate);

                        String sparecall = jObject.getString("Sparecall");
                        listsparecall.add(sparecall);
                        System.out.println("spare "+ sparecall);
                        System.out.println("startdate "+ startdate);
                        System.out.println("reacheddate "+ reacheddate);


                    }

                    // Deleting happens only after the whole response parsed. The DELETE has no
                    // WHERE, so cached rows from every page go, not just rows from page pa.
                    dbHelper = new DatabaseHelper(getApplicationContext(),"vortex_crm_db", null, 64);
                    SQLiteDatabase db = dbHelper.getReadableDatabase();
                    db.execSQL("DELETE FROM " + "pendingcalls");
                    System.out.println("DB Delete Called");

                    // Every call is inserted under the same page number pa and session guid.
                    for (int z = 0; z < listTicketNumber.size(); z++) {


                        // A call that is accepted and has QR code "True" is stored with stage
                        // "Start QR". Both comparisons are exact and case-sensitive.
                        if(listCallAccepted.get(z).equals("Yes")&&listQRCode.get(z).equals("True")){
                            first_stage="Start QR";
                        }

                        // The argument order must match the insertEntry signature. All these
                        // values are Strings, so a swapped pair still compiles and is only stored
                        // in the wrong column.
                        pDB.insertEntry(pa,guid, listTicketNumber.get(z),listrefno.get(z), listATMId.get(z), listBank.get(z), listCallDate.get(z), listLatitude.get(z), listLongitude.get(z),listSeverity.get(z), listResTime.get(z), listResolTime.get(z), listCurrentActivity.get(z),listLockActivity.get(z),listCallAccepted.get(z), first_stage, first_stage_date,result_pendingcall,pages,listCallType.get(z),listQRCode.get(z),listSubCallType.get(z),listreachedflag.get(z),listStartdate.get(z),listReacheddate.get(z),listsparecall.get(z));

                    }
                    // Cleared again so the lists end up holding only what the table returns for
                    // this page.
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
                    // The page number is bound as a parameter rather than concatenated into the
                    // SQL.
                    String querynew="Select * from "+"pendingcalls"+" where PAGE_NUMBER = ?";
                    Cursor localCursor = db.rawQuery(querynew, new String[]{String.valueOf(pa)});
                    System.out.println("Read db = " + localCursor);
                    System.out.println("ticket count = " + localCursor.getCount());
                    System.out.println("Page Number = " + pa);
                    localCursor.moveToFirst();

                    System.out.println("Total Pages " + total_Pages);

                    // With no matching rows the loop is skipped, and the total-calls and
                    // total-pages labels keep whatever they showed before.
                    while (!localCursor.isAfterLast()) {

                        // Totals come from the stored rows themselves. Each row overwrites them,
                        // so the last row read decides the labels.
                        String totCalls = localCursor.getString(localCursor.getColumnIndex("TOTAL_CALLS"));
                        String totPages = localCursor.getString(localCursor.getColumnIndex("TOTAL_PAGES"));
                        rec.setText(totCalls);
                        viewTotalPage.setText(totPages);
                        total_Pages = totPages;
                        totalCalls = totCalls;



                        String ticket_no = localCursor.getString(localCursor.getColumnIndex("TICKET_NUMBER"));
                        String refno1= localCursor.getString(localCursor.getColumnIndex("REF_NO"));
                        String atm_id = localCursor.getString(localCursor.getColumnIndex("ATM_ID"));
                        String bank_name = localCursor.getString(localCursor.getColumnIndex("BANK_NAME"));
                        String call_date = localCursor.getString(localCursor.getColumnIndex("CALL_DATE"));
                        String latitude = localCursor.getString(localCursor.getColumnIndex("LATITUDE"));
                        String longitude = localCursor.getString(localCursor.getColumnIndex("LONGITUDE"));
                        String severity = localCursor.getString(localCursor.getColumnIndex("SEVERITY"));
                        String res_time = localCursor.getString(localCursor.getColumnIndex("RES_TIME"));
                        String resol_time = localCursor.getString(localCursor.getColumnIndex("RESOL_TIME"));
                        String cActivity = localCursor.getString(localCursor.getColumnIndex("C_ACTIVITY"));
                        String final_pushFlag = localCursor.getString(localCursor.getColumnIndex("LOCK_ACTIVITY"));
                        String callAccepted = localCursor.getString(localCursor.getColumnIndex("CALL_ACCEPTED"));
                        calltype = localCursor.getString(localCursor.getColumnIndex("CALL_TYPE"));
                        String qr_code = localCursor.getString(localCursor.getColumnIndex("QR_CODE"));
                        String spl_Call = localCursor.getString(localCursor.getColumnIndex("SUBCALL_TYPE"));
                        String reach_Flag = localCursor.getString(localCursor.getColumnIndex("REACHED_FLAG"));
                        String start_Date = localCursor.getString(localCursor.getColumnIndex("STARTDATE"));
                        String reached_Date = localCursor.getString(localCursor.getColumnIndex("REACHEDDATE"));
                        String sparecall = localCursor.getString(localCursor.getColumnIndex("SPARE_CALL"));

                        listTicketNumber.add((ticket_no));
                        listrefno.add(refno1);
                        listATMId.add((atm_id));
                        listBank.add((bank_name));
                        listCallDate.add((call_date));
                        listLatitude.add(latitude);
                        listLongitude.add(longitude);
                        listSeverity.add((severity));
                        listResTime.add(res_time);
                        listResolTime.add((resol_time));
                        listCallType.add(calltype);
                        listCurrentActivity.add((cActivity));
                        listLockActivity.add((final_pushFlag));
                        listCallAccepted.add(callAccepted);
                        listQRCode.add((qr_code));
                        listSubCallType.add(spl_Call);
                        listreachedflag.add(reach_Flag);
                        listStartdate.add(start_Date);
                        listReacheddate.add(reached_Date);
                        listsparecall.add(sparecall);

                        localCursor.moveToNext();
                    }
                    localCursor.close();
                    db.close();
                    //Getting data from DB ends here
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
                    ArrayList<HashMap<String, String>> PendingCallList = new ArrayList<HashMap<String, String>>();

                    // Only the fields the row layout uses go into each map. The map keys must
                    // match the keys PendingCallsAdapter reads.
                    for (int i = 0; i < ticketNo.length; i++) {
                        HashMap<String, String> PreRepList = new HashMap<String, String>();

                        PreRepList.put("mATMID", atmid[i]);
                        PreRepList.put("mCallDate", calldate[i]);
                        PreRepList.put("mBank", bank[i]);
                        PreRepList.put("mSeverity", severity[i]);
                        PreRepList.put("mResponseTime", resTime[i]);
                        PreRepList.put("mResolutionTime", resolTime[i]);
                        PreRepList.put("mCalltype", CallType[i]);
                        System.out.println("Check = " + lockActivity[i]);
                        PreRepList.put("mLockActivity", lockActivity[i]);
                        PreRepList.put("mCallAcceptedIcon", callAccepted[i]);
                        PreRepList.put("mReached", reachedflag[i]);
                        System.out.println(" 5 Time ");
                        System.out.println("Call Accepted " +callAccepted[i]);
                        PendingCallList.add(PreRepList);
                        System.out.println("Arun5 " + PendingCallList);
                        System.out.println("/n Offline " + PendingCallList);
                        adapter = new PendingCallsAdapter(NewPendingCalls.this, PendingCallList);

                    }
                    db.close();

                    //////////////ADAPTER CALL AND TO SET VALUES /////////////////////////
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // The database was closed above, so it is reopened for the count.
                    db = dbHelper.getReadableDatabase();
                    // Counts cached calls whose Stage is non-empty. In SQL a NULL Stage fails !=
                    // '', so those rows are not counted either.
                    Cursor countCursor = db.rawQuery("SELECT Count(*) FROM "+"pendingcalls"+" where Stage != '' ", null);
                    countCursor.moveToFirst();
                    Log.i("PendingCalls", "Pending For Update 1 " + countCursor.getInt(0));
                    // The cloud-sync strip is shown only when at least one call has a stage, and
                    // it carries that count.
                    if(countCursor.getInt(0) >0) {
                        llCloudSync.setVisibility(View.VISIBLE);
                        tvPendingForUpdate.setText(Integer.toString(countCursor.getInt(0)));
                    }
                    else {
                        llCloudSync.setVisibility(View.GONE);
                    }
                    db.close();
                    showOfflineIcon();
                    progressDialogs.dismiss();
                } else if (jsonObject.has("Exception")) {
                    String exception = jsonObject.getString("Exception");
                    // An empty result clears the screen, the counters and the whole cached table,
                    // so no stale calls remain offline.
                    if (exception.equals("No Records to Display")) {
                        mListView.setAdapter(null);
                        rec.setText("0");
                        tvPendingForUpdate.setText("0");
                        llCloudSync.setVisibility(View.GONE);
                        dbHelper = new DatabaseHelper(getApplicationContext(), "vortex_crm_db", null, 64);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        db.execSQL("DELETE FROM "+"pendingcalls");
                        db.close();

                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(exception);
                        // Not cancelable, so the message can only be dismissed with OK.
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {}
                        });

                        builder.show();

                    } else if (exception.equals("Invalid Session")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                Intent main = new Intent(NewPendingCalls.this, LoginActivity.class);
                                // CLEAR_TOP together with the "finishingallact" extra is what
                                // LoginActivity receives for closing the screens above it.
                                main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                main.putExtra("finishingallact", "yes");
                                startActivity(main);
                                stopService(new Intent(NewPendingCalls.this, BackgroundService.class));
                                finish();
                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewPendingCalls.this);
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("GUID", "");
                                edit.commit();
                            }
                        });

                        builder.show();
                    } else {

                        // Any other server message is only shown. The cached table is left
                        // untouched.
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewPendingCalls.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);

                        builder.setNeutralButton("OK",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int which) {}
                        });

                        builder.show();
                    }
                    // Shared dismissal for all three exception branches. Dialogs opened above are
                    // separate, so they stay up.
                    progressDialogs.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialogs.dismiss();

            }catch(NullPointerException e){
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            }catch (Exception e) {
                e.printStackTrace();
                progressDialogs.dismiss();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
