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
 * Shows the user's pending calls one page at a time. Pages are fetched from the SOAP service at
 * NAMESPACE and URL, and the local pendingcalls table is read back for display.
 */
public class PendingCalls extends Activity {
	private static String NAMESPACE;

	private static String URL;

	private static String METHOD_NAME_PENDING = "GetPendingCall";

	private static String SOAP_ACTION_PENDING = "Synergy.CRM/GetPendingCall";
	PendingCallsAdapter adapter;
	/**
	 * Parallel arrays built from the lists below. Index j in every array refers to the same call,
	 * so all twelve must be rebuilt together.
	 */
	String[] ticketNo, atmid, bank, calldate, latitude, longitude, severity, resTime, resolTime, cAct, lockActivity,
			callAccepted;

	ListView mListView;
	/**
	 * Twelve parallel lists, one entry per call. They must keep the same length and order, because
	 * rows are rebuilt by position.
	 */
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
	ArrayList<String> listLockActivity = new ArrayList<String>();
	ArrayList<String> listCallAccepted = new ArrayList<String>();
	Button previous;
	Button next;
	TextView pageNo;

	TextView viewTotalPage;
	LinearLayout llCloudSync;
	TextView tvPendingForUpdate;
	DatabaseHelper dbHelper;
	String total_Pages;
	String totalCalls;
	TextView rec;

		// Fetches one page of pending calls from the server and shows it in the list.
		class LoadingProcess extends AsyncTask<String, String, String> {

		ProgressDialog progressDialogs;
		String pa;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so the user stays blocked until onPostExecute
			// dismisses it.
			progressDialogs = new ProgressDialog(PendingCalls.this);
			progressDialogs.setMessage("Please wait...");
			progressDialogs.setCancelable(false);
			progressDialogs.setIndeterminate(true);
			progressDialogs.show();
		}

		@Override
		protected String doInBackground(String... args) {

			String result = null;
			try {
				System.out.println("URL = " + URL);
				String username;
				username = args[0].trim();

				for (int i = 0; i < args.length; i++) {
					System.out.println("Pending " + args[i]);
				}

				System.out.println("Pending " + username);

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

				// The requested page number is kept for onPostExecute, which shows it in pageNo
				// and uses it to pick PAGE_NUMBER rows from the local table.
				pa = args[8];

				result = new Connection().checkprogress(request, SOAP_ACTION_PENDING, URL);
				System.out.println("pending list RESULT = " + result);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;

		}

		@Override
		protected void onPostExecute(final String result) {
			{
				try
                {
                    // null means the request threw or returned nothing. Only the blocking dialog
                    // is removed, and the list keeps its current contents.
                    if (result == null)
                    {
                        progressDialogs.dismiss();
                        return;
                    }
                    JSONObject jsonResponse = new JSONObject(result);
                    if (jsonResponse.has("MyPendingList"))
                    {
                        // Wipe the last record.
                       
                    	pageNo.setText(pa);
                    	// Both paging buttons are enabled on every loaded page, whatever the page
                    	// number.
                    	previous.setEnabled(true); next.setEnabled(true);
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

                        //Populate the remaining records.
                        JSONArray pCallsList = jsonResponse.getJSONArray("MyPendingList");
                        // getString throws when "Result" is absent, so a response without it goes
                        // to the catch block even though MyPendingList is present.
                        jsonResponse.getString("Result");
                        // NoOfPages must be present as well, or the page is abandoned in the catch
                        // block.
                        String totalPages = jsonResponse.getString("NoOfPages");
                        System.out.println("Got Pages " + totalPages);
                        // Every entry must carry all twelve keys. getString throws JSONException
                        // on a missing key, which aborts the whole page after the lists were
                        // already cleared.
                        for (int i = 0; i < pCallsList.length(); i++)
                        {
                            JSONObject jsonob = pCallsList.getJSONObject(i);
                            String ticketNo = jsonob.getString ("TicketNo");
                            listTicketNumber.add(ticketNo);
                            String atmId = jsonob.getString ("ATMID");
                            listATMId.add(atmId);
                            String bank = jsonob.getString("Bank");
                            listBank.add(bank);
                            String callDate = jsonob.getString("CallDate");
                            listCallDate.add(callDate);
                            String latitude = jsonob.getString("Latitude");
                            listLatitude.add(latitude);
                            String longitude = jsonob.getString("Longitude");
                            listLongitude.add(longitude);
                            String severity = jsonob.getString("Severity");
                            listSeverity.add(severity);
                            String resTime = jsonob.getString("ResponseTime");
                            listResTime.add(resTime);
                            String resolTime = jsonob.getString("ResolutionTime");
                            listResolTime.add(resolTime);
                            String cAct = jsonob.getString("CurrentActivity");
                            listCurrentActivity.add(cAct);
                            String lockActivity = jsonob.getString("LockActivity");
                            listLockActivity.add(lockActivity);
                            String callAccepted = jsonob.getString("CallAccepted");
                            listCallAccepted.add(callAccepted);
                        }

                        //Table operations.
                        dbHelper = new DatabaseHelper(getApplicationContext(),
                                "vortex_crm_db", null,
                                64);
                        SQLiteDatabase db = dbHelper.getReadableDatabase();
                        // Removes every row of pendingcalls, not only the rows of the requested
                        // page.
                        db.execSQL("DELETE FROM pendingcalls");
                        System.out.println("DB Delete Called");
                        
                        for (int b = 0; b < listTicketNumber.size(); b++)
                        {}

                        //List View Population.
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
                        // pa is bound as a string parameter, so PAGE_NUMBER is compared with the
                        // page number sent to the server.
                        String pageTags = "Select * from pendingcalls where PAGE_NUMBER = ?";

                        Cursor pendingCalls = db.rawQuery(pageTags, new String[] { String.valueOf(pa) });
                        System.out.println("Read db = " + pendingCalls);
                        
                        System.out.println("Page Number = " + pa);
                        pendingCalls.moveToFirst();
                        System.out.println("Total Pages " + total_Pages);
                            // Each row overwrites rec, viewTotalPage, total_Pages and totalCalls,
                            // so the last row read wins. With zero rows the earlier values stay on
                            // screen.
                            while (!pendingCalls.isAfterLast())
                            {
                                String numberOfCalls = pendingCalls.getString(pendingCalls.getColumnIndex("TOTAL_CALLS"));
                                String numberOfPages = pendingCalls.getString(pendingCalls.getColumnIndex("TOTAL_PAGES"));
                                rec.setText(numberOfCalls);
                                viewTotalPage.setText(numberOfPages);
                                total_Pages = numberOfPages;
                                totalCalls = numberOfCalls;
                                String ticketNumber = pendingCalls.getString(pendingCalls.getColumnIndex("TICKET_NUMBER"));
                                String atmID = pendingCalls.getString(pendingCalls.getColumnIndex("ATM_ID"));
                                String bankName = pendingCalls.getString(pendingCalls.getColumnIndex("BANK_NAME"));
                                String callDate = pendingCalls.getString(pendingCalls.getColumnIndex("CALL_DATE"));
                                String latitude = pendingCalls.getString(pendingCalls.getColumnIndex("LATITUDE"));
                                String longitude = pendingCalls.getString(pendingCalls.getColumnIndex("LONGITUDE"));
                                String severity = pendingCalls.getString(pendingCalls.getColumnIndex("SEVERITY"));
                                String resposneTime = pendingCalls.getString(pendingCalls.getColumnIndex("RES_TIME"));
                                String resolutionTime = pendingCalls.getString(pendingCalls.getColumnIndex("RESOL_TIME"));
                                String currentActivity = pendingCalls.getString(pendingCalls.getColumnIndex("C_ACTIVITY"));
                                String lockActivity = pendingCalls.getString(pendingCalls.getColumnIndex("LOCK_ACTIVITY"));
                                String callAccepted = pendingCalls.getString(pendingCalls.getColumnIndex("CALL_ACCEPTED"));
                                listTicketNumber.add(ticketNumber);
                                listATMId.add(atmID);
                                listBank.add(bankName);
                                listCallDate.add(callDate);
                                listLatitude.add(latitude);
                                listLongitude.add(longitude);
                                listSeverity.add(severity);
                                listResTime.add(resposneTime);
                                listResolTime.add(resolutionTime);
                                listCurrentActivity.add(currentActivity);
                                listLockActivity.add(lockActivity);
                                listCallAccepted.add(callAccepted);
                                pendingCalls.moveToNext();
                            }

                            pendingCalls.close();
                        
                        //App Main List View Indexes Initialization.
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
                        callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);

                        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

                        // Only these keys reach the adapter. Ticket number, coordinates and
                        // current activity stay in the arrays only.
                        for (int j = 0; j < ticketNo.length; j++)
                        {
                            HashMap<String, String> pendingCallsIndexes = new HashMap<String, String>();
                            pendingCallsIndexes.put("mATMID", atmid[j]);
                            pendingCallsIndexes.put("mCallDate", calldate[j]);
                            pendingCallsIndexes.put("mBank", bank[j]);
                            pendingCallsIndexes.put("mSeverity", severity[j]);
                            pendingCallsIndexes.put("mResponseTime", resTime[j]);
                            pendingCallsIndexes.put("mResolutionTime", resolTime[j]);
                            

                            System.out.println("Check = " + lockActivity[j]);
                            pendingCallsIndexes.put("mLockActivity", lockActivity[j]);
                            pendingCallsIndexes.put("mCallAcceptedIcon", callAccepted[j]);
                            System.out.println(" 5 Time ");
                            System.out.println("Call Accepted " + callAccepted[j]);
                            data.add(pendingCallsIndexes);
                            System.out.println("/n Offline " + data);
                            adapter = new PendingCallsAdapter(PendingCalls.this, data);
                        }
                        db.close();
                        mListView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        //Cloud Sync View.
                        SQLiteDatabase dbsync = dbHelper.getReadableDatabase();
                        // Counts rows whose Stage is not the empty string. Rows with a NULL Stage
                        // are not counted, because NULL != '' is not true in SQL.
                        String countPendingForUpdate = "SELECT Count(*) FROM pendingcalls where Stage"
                                + " != " + "''" + " " ;
                      
                        Cursor countPendingForUpdateCursor = dbsync.rawQuery(countPendingForUpdate,
                                null);
                        countPendingForUpdateCursor.moveToFirst();
                        Log.i("PendingCalls", "Pending For Update 1 "
                                + countPendingForUpdateCursor.getInt(0));
                        // The cloud sync banner is shown only when at least one row is waiting for
                        // update.
                        if (countPendingForUpdateCursor.getInt(0) > 0) {
                            llCloudSync.setVisibility(View.VISIBLE);
                            tvPendingForUpdate.setText(Integer
                                    .toString(countPendingForUpdateCursor
                                    	.getInt(0)));
                        } else {
                            llCloudSync.setVisibility(View.GONE);
                        }
                        dbsync.close();
                        progressDialogs.dismiss();
                    }
                    else if(jsonResponse.has("Exception")){
						String exception = jsonResponse.getString("Exception");

						// Only this message also clears the list, both counters and the local
						// table, so rows from an earlier page do not stay visible.
						if(exception.equals("No Records to Display")){
							mListView.setAdapter(null);
							rec.setText("0");
							tvPendingForUpdate.setText("0");
							llCloudSync.setVisibility(View.GONE);
							dbHelper = new DatabaseHelper(getApplicationContext(),
									"vortex_crm_db", null,
									64);
							SQLiteDatabase db =  dbHelper.getReadableDatabase();

							db.execSQL("DELETE FROM pendingcalls");
							db.close();
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PendingCalls.this);
							alertDialogBuilder.setMessage(exception);
							alertDialogBuilder.setCancelable(false);
							// The OK button only closes the dialog. setCancelable(false) means it
							// is the only way to dismiss it.
							alertDialogBuilder.setNeutralButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
										}

									});
							alertDialogBuilder.show();
						}else {
							// "Invalid Session" is the only message whose OK button does more than
							// close the dialog. It returns to LoginActivity with the back stack
							// cleared, stops BackgroundService and overwrites the stored GUID.
							if (exception.equals("Invalid Session")) {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PendingCalls.this);
								alertDialogBuilder.setMessage(exception);
								alertDialogBuilder.setCancelable(false);
								// The dialog cannot be cancelled, so the user must press OK and go
								// through this logout.
								alertDialogBuilder.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface arg0, int arg1) {
												Intent intent = new Intent(PendingCalls.this, LoginActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.putExtra("finishingallact","yes");
												startActivity(intent);
												stopService(new Intent(PendingCalls.this,
														BackgroundService.class));
												finish();
												// Runs after finish(). The Activity still serves as
												// the Context for reading preferences here.
												SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PendingCalls.this);

												SharedPreferences.Editor editor = prefs.edit();

												editor.putString("GUID", "");
												editor.commit();
											}

										});
								alertDialogBuilder.show();
							} else {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PendingCalls.this);
								alertDialogBuilder.setMessage(exception);
								alertDialogBuilder.setCancelable(false);
								alertDialogBuilder.setNeutralButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface arg0, int arg1) {
											}

										});
								alertDialogBuilder.show();
							}
						}
						// Runs for every message branch, after its alert has been shown.
						progressDialogs.dismiss();
                    }
                }
                catch (JSONException ex)
                {	
                    ex.printStackTrace();	
                    progressDialogs.dismiss();
                }
			}
			
			}
	}

}
