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
import android.widget.TextView;
import android.widget.Toast;
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class PendingCalls extends Activity
{
	TextView rec, pageNo, viewTotalPage;

	private static String METHOD_NAME_STATUS = "UpdateActivity";
	private static String NAMESPACE;
	private static String URL;
	private static String SOAP_ACTION_STATUS = "Synergy.CRM/UpdateActivity";

	private static String METHOD_NAME_REPAIR = "RepairCompleted";
	private static String SOAP_ACTION_REPAIR = "Synergy.CRM/RepairCompleted";

	/********************************************
	 * Variables Declaration
	 ********************************************************************/
	String field, wildCard, p_act, p_ticket, p_cact, p_net, p_loclat, p_loclong, p_traceMethod, guid, fromDate, toDate,
			callType, displayCalls, fieldText, page_number, total_Pages, totalCalls;

	Boolean isInternetPresent;

	/**
	 * Parallel lists, one entry per ticket on the current page. They are cleared and refilled
	 * together by reload.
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

	/********************************************
	 * Array Declaration
	 ********************************************************************/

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

	DatabaseHelper dbHelper;

	/**
	 * Posts one call's status change or repair closure to the SOAP service. params[0] picks the
	 * stage, and the rest of the array is laid out per stage. After a FirstStage or CloseStage
	 * succeeds, a FirstOfStage update is chained.
	 */
	class StatusLoding extends AsyncTask<String, String, String>
	{
		ProgressDialog progressDialogbar;
		/**
		 * Set in doInBackground and read in onPostExecute. AsyncTask makes fields written in the
		 * background visible to the UI-thread callback.
		 */
		String chk_Act = null;
		String chk_Tick = null;
		String whichStage;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			progressDialogbar = new ProgressDialog(PendingCalls.this);
			progressDialogbar.setMessage("Please wait...");
			progressDialogbar.setCancelable(false);
			progressDialogbar.setIndeterminate(true);
			progressDialogbar.show();

		}

		@Override
		protected String doInBackground(String... params)
		{

			String pendinglist = null;
			// Any stage other than the three below sends nothing, so null is returned.
			try
			{
				System.out.println("URL   " + URL);
				whichStage = params[0];

				String val_GUID = params[1];
				String val_SRNo = params[2];
				String val_Action = chk_Act = params[3];
				String val_NetworkStatus = params[4];
				String val_ActivityDate = params[5];
				String val_latitude = params[6];
				String val_longitude = params[7];
				chk_Tick = val_SRNo;

				// Read before branching, so every stage needs at least nine params. For FirstStage
				// and FirstOfStage the layout is guid, SR number, action, network status, activity
				// date, latitude, longitude, source.
				String source = params[8];

				// The guid is masked in logs, and only whether it is present is printed.
				System.out.println("Guid = " + (val_GUID != null ? "[hidden]" : null));
				System.out.println("tikectNo = " + val_SRNo);
				System.out.println("cAct = " + val_Action);
				System.out.println("On Status Update Internet Status = " + val_NetworkStatus);
				System.out.println("Activity Date = " + val_ActivityDate);
				System.out.println("Latitude Of Eng = " + val_latitude);
				System.out.println("Longitude Of Eng = " + val_longitude);
				System.out.println("On Status Update Trace Using " + source);

				if (whichStage.equals("FirstStage"))
				{
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_STATUS);
					request.addProperty("guid", params[1]);
					request.addProperty("SRNo", params[2]);
					request.addProperty("Action", params[3]);
					request.addProperty("NetworkStatus", val_NetworkStatus);
					request.addProperty("ActivityDate", val_ActivityDate);
					request.addProperty("latitude", val_latitude);
					request.addProperty("longitude", val_longitude);
					request.addProperty("TracedUsing", source);

					pendinglist = new Connection().checkprogress(request, SOAP_ACTION_STATUS, URL);
					System.out.println("pendinglist = " + pendinglist);
				}
				else if (whichStage.equals("CloseStage"))
				{
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_REPAIR);
					Log.i("Call CLose on pending calls", "guid  " + (params[1] != null ? "[hidden]" : null));
					Log.i("Call CLose on pending calls", "SrNo  " + params[2]);
					Log.i("Call CLose on pending calls", "ResponseCategory  " + params[3]);
					Log.i("Call CLose on pending calls", "Comments  " + params[4]);
					Log.i("Call CLose on pending calls", "SparesUsed  " + params[5]);
					Log.i("Call CLose on pending calls", "NetworkStatus " + params[6]);
					Log.i("Call CLose on pending calls", "ActivityDate " + params[7]);
					Log.i("Call CLose on pending calls", "EngineerOnSite " + params[8]);
					Log.i("Call CLose on pending calls", "latitude " + params[9]);
					Log.i("Call CLose on pending calls", "longitude " + params[10]);
					Log.i("Call CLose on pending calls", "Travel KMs " + source);

					request.addProperty("guid", params[1]);
					request.addProperty("SrNo", params[2]);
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

					pendinglist = new Connection().checkprogress(request, SOAP_ACTION_REPAIR, URL);
					System.out.println("Close call Result " + pendinglist);
				}
				else if (whichStage.equals("FirstOfStage"))
				{
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_STATUS);
					request.addProperty("guid", params[1]);
					request.addProperty("SRNo", params[2]);
					request.addProperty("Action", params[3]);
					request.addProperty("NetworkStatus", val_NetworkStatus);
					request.addProperty("ActivityDate", val_ActivityDate);
					request.addProperty("latitude", val_latitude);
					request.addProperty("longitude", val_longitude);
					request.addProperty("TracedUsing", source);

					pendinglist = new Connection().checkprogress(request, SOAP_ACTION_STATUS, URL);
					System.out.println("pendinglist = " + pendinglist);
				}

				System.out.println("pendinglist = " + pendinglist);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// Null here, from an exception or an unknown stage, makes the JSON parse below fail.
			// One of the two catch blocks then dismisses the progress dialog.
			return pendinglist;
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(String result)
		{
			try
			{

				System.out.println("Started Result = " + result);

				try
				{

					JSONObject j = new JSONObject(result);
					SQLiteDatabase db = dbHelper.getReadableDatabase();

					if (j.has("Result"))
					{
						String r_pending1 = j.getString("Result");
						System.out.println("Result  " + r_pending1);

						// FirstStage and CloseStage are followed by a FirstOfStage status update
						if (whichStage.equals("FirstStage"))
						{
							// The server accepted the queued stage, so the ticket's stored STAGE
							// and STAGE_DATE are cleared.
							db.execSQL(
									"UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
									new Object[] { chk_Tick });
							System.out.println("FIRST STAGE TABLE UPDATED");

							String[] args2 = new String[]

									{ "FirstOfStage", guid, p_ticket, p_cact, p_net, p_act, p_loclat, p_loclong,
											p_traceMethod, };

							// execute runs the new task's onPreExecute at once on this thread. Its
							// dialog is therefore showing before this task's dialog is dismissed
							// below.
							new StatusLoding().execute(args2);
						}
						else if (whichStage.equals("CloseStage"))
						{
							// Clears every row of closecall, not just the row for this ticket.
							db.execSQL("DELETE FROM closecall");
							System.out.println("Close STAGE TABLE UPDATED");

							String[] args2 = new String[]

									{ "FirstOfStage", guid, p_ticket, p_cact, p_net, p_act, p_loclat, p_loclong,
											p_traceMethod, };

							new StatusLoding().execute(args2);

						}
						else if (whichStage.equals("FirstOfStage"))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
							builder.setMessage(r_pending1);
							builder.setCancelable(false);
							builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
							{
								// OK moves the ticket one step forward based on the action that
								// was sent. Call Accepted goes to Engineer Started, then Engineer
								// Reached, Repair Started and Repair Completed. Any other action
								// changes no row.
								public void onClick(DialogInterface dialog, int which)
								{

									SQLiteDatabase db = dbHelper.getReadableDatabase();

									if (chk_Act.equals("Call Accepted"))
									{
										db.execSQL(
												"UPDATE pendingcalls SET C_ACTIVITY='Engineer Started'," + "STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
												new Object[] { chk_Tick });
										// NOT IN with a single value acts as "not equal". Every
										// other ticket, apart from rows whose TICKET_NUMBER is
										// NULL, gets the flag.
										db.execSQL("UPDATE pendingcalls SET CALL_ACCEPTED='Yes' WHERE TICKET_NUMBER NOT IN (?);",
												new Object[] { chk_Tick });

										reload();
									}
									else if (chk_Act.equals("Engineer Started"))
									{
										db.execSQL(
												"UPDATE pendingcalls SET C_ACTIVITY='Engineer Reached',"
														+ "STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
												new Object[] { chk_Tick });
										db.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);",
												new Object[] { chk_Tick });

										reload();
									}
									else if (chk_Act.equals("Engineer Reached"))
									{
										System.out.println("Reached");

										db.execSQL(
												"UPDATE pendingcalls SET C_ACTIVITY='Repair Started'," + "STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
												new Object[] { chk_Tick });
										db.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);",
												new Object[] { chk_Tick });

										reload();
									}
									else if (chk_Act.equals("Repair Started"))
									{
										db.execSQL(
												"UPDATE pendingcalls SET C_ACTIVITY='Repair Completed',"
														+ "STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;",
												new Object[] { chk_Tick });
										db.execSQL("UPDATE pendingcalls SET LOCK_ACTIVITY='Yes' WHERE TICKET_NUMBER NOT IN (?);",
												new Object[] { chk_Tick });

										System.out.println("Repair Started");

										reload();
									}

									db.close();

									// Order must match what LoadingProcess reads: guid, fromDate,
									// toDate, callType, field, wildCard, fieldText, displayCalls,
									// page.
									String[] arg = new String[]
										{ guid, fromDate, toDate, callType, field, wildCard, fieldText, displayCalls,
												pageNo.getText().toString().trim() };

									// The list was already reloaded from SQLite above. Offline, it
									// is reloaded again and the user is told the server could not
									// be reached.
									isInternetPresent = cd.isConnectingToInternet();

									if (isInternetPresent)
									{
										new LoadingProcess().execute(arg);
									}
									else
									{
										reload();
										Toast.makeText(getApplicationContext(),
												"Sorry, we couldn't connect to server, please check your internet connection",
												Toast.LENGTH_LONG).show();
									}

								}

								// Rebuilds the parallel arrays from the locally stored current
								// page. Index i in every array refers to the same ticket.
								public void reload()
								{
									try
									{
										System.out.println("Offline mode");

										SQLiteDatabase db = dbHelper.getReadableDatabase();

										Cursor cursor = db.rawQuery(
												"Select * from pendingcalls where PAGE_NUMBER = ?",
												new String[] { pageNo.getText().toString().trim() });

										// An empty page leaves the lists, arrays and counters as
										// they were.
										if (cursor.getCount() > 0)
										{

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

											cursor.moveToFirst();

											pageNo.setText(page_number);

											while (cursor.isAfterLast() == false)
											{
												// Totals are read from every row. The values shown
												// come from the last row.
												String ct = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
												String tp = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
												rec.setText(ct);
												viewTotalPage.setText(tp);
												total_Pages = tp;
												totalCalls = ct;

												String ticketNumberString = cursor
														.getString(cursor.getColumnIndex("TICKET_NUMBER"));
												String atmIdString = cursor.getString(cursor.getColumnIndex("ATM_ID"));
												String bankString = cursor.getString(cursor.getColumnIndex("BANK_NAME"));
												String calldateString = cursor
														.getString(cursor.getColumnIndex("CALL_DATE"));
												String latitudeString = cursor
														.getString(cursor.getColumnIndex("LATITUDE"));
												String longitudeString = cursor
														.getString(cursor.getColumnIndex("LONGITUDE"));
												String severityString = cursor
														.getString(cursor.getColumnIndex("SEVERITY"));
												String resTimeString = cursor.getString(cursor.getColumnIndex("RES_TIME"));
												String resolTimeString = cursor
														.getString(cursor.getColumnIndex("RESOL_TIME"));
												String cActivityString = cursor
														.getString(cursor.getColumnIndex("C_ACTIVITY"));
												String lockActivityString = cursor
														.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
												String callAcceptedString = cursor
														.getString(cursor.getColumnIndex("CALL_ACCEPTED"));

												listTicketNumber.add(ticketNumberString);
												listATMId.add(atmIdString);
												listBank.add(bankString);
												listCallDate.add(calldateString);
												listLatitude.add(latitudeString);
												listLongitude.add(longitudeString);
												listSeverity.add(severityString);
												listResTime.add(resTimeString);
												listResolTime.add(resolTimeString);
												listCurrentActivity.add(cActivityString);
												listLockActivity.add(lockActivityString);
												listCallAccepted.add(callAcceptedString);

												cursor.moveToNext();
											}
											cursor.close();

											ticketNo = listTicketNumber
													.toArray(new String[listTicketNumber.size()]);
											atmid = listATMId.toArray(new String[listATMId.size()]);
											bank = listBank.toArray(new String[listBank.size()]);
											calldate = listCallDate.toArray(new String[listCallDate.size()]);
											latitude = listLatitude.toArray(new String[listLatitude.size()]);
											longitude = listLongitude.toArray(new String[listLongitude.size()]);
											severity = listSeverity.toArray(new String[listSeverity.size()]);
											resTime = listResTime.toArray(new String[listResTime.size()]);
											resolTime = listResolTime.toArray(new String[listResolTime.size()]);
											cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
											lockActivity = listLockActivity
													.toArray(new String[listLockActivity.size()]);
											callAccepted = listCallAccepted
													.toArray(new String[listCallAccepted.size()]);

										}

										db.close();
									}
									catch (Exception e)
									{
										System.out.println("SQLite Db Exception " + e);
									}
								}

							});
							builder.show();

						}

						// Only reached when the reply has a Result. The Exception branch dismisses
						// the dialog on its own.
						progressDialogbar.dismiss();
					}
					else if (j.has("Exception"))
					{
						String exc = j.getString("Exception");
						// An invalid session logs the user out. Login is opened on a cleared
						// stack, BackgroundService is stopped, this screen is finished and the
						// stored GUID is blanked.
						if (exc.equals("Invalid Session"))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
							builder.setMessage(exc);
							builder.setCancelable(false);
							builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent(PendingCalls.this, LoginActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("finishingallact", "yes");
									startActivity(intent);
									stopService(new Intent(PendingCalls.this, BackgroundService.class));
									finish();
									SharedPreferences.Editor editor = PreferenceManager
											.getDefaultSharedPreferences(PendingCalls.this).edit();
									editor.putString("GUID", "");

									editor.commit();

								}
							});
							builder.show();
						}
						else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(PendingCalls.this);
							builder.setMessage(exc);
							builder.setCancelable(false);
							builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
								}
							});
							builder.show();
						}

						progressDialogbar.dismiss();
					}
					db.close();

				}
				catch (JSONException e)
				{
					e.printStackTrace();
					progressDialogbar.dismiss();
				}

				System.out.println(result);

			}
			catch (Exception e)
			{
				e.printStackTrace();
				progressDialogbar.dismiss();
			}
		}
	}
}
