package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class NewPendingCalls extends Activity {
    private static String URL;
    private static String NAMESPACE;
    private static String METHOD_NAME_CHECKSTART = "CheckStart";
    private static String SOAP_ACTION_CHECKSTART = "Synergy.CRM/CheckStart";

    Button startbutton;
    Button cancelbutton;
    DatabaseHelper dbHelper;
    SQLiteDatabase readdata;

    String guid;

    String startresultnew;
    String[] startdatenew;

    String startref;

    String separterstart;
    String separaterreach;

    Boolean flagattach;



    /**
     * Asks the server whether the call has been started and reached, stores the
     * answer in the preferences and resets the start button when appropriate.
     */
    class StartFlagLoadingProcess extends AsyncTask<String, String,String> {

        @Override
        protected String doInBackground(String... params) {
            String string=null;
            try {
                System.out.println("URL = " + URL);
                SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME_CHECKSTART);
                request.addProperty("GUID", guid);
                System.out.println("Pendingnew "+ guid);
                Connection rc = new Connection();

                string= rc.checkprogress(request, SOAP_ACTION_CHECKSTART, URL);
                Log.d("string_str_value", string);

                System.out.println("pending list RESULTnewstart = "+ string);

            } catch (Exception e) {
                System.out.println("Exception_str_value");
                System.out.println(e);
                e.printStackTrace();
            }

            // Stays null when the request fails, which onPostExecute turns into the connection
            // toast.
            return string;
        }

        @Override
        protected void onPostExecute(String string) {

            try {
                // A null result makes this throw NullPointerException, caught below; a reply that
                // is not valid JSON is only logged.
                JSONObject jsonResponse = new JSONObject(string);

                if (jsonResponse.has("Start")){

                    startresultnew = jsonResponse.getString("Start");
                    startref = jsonResponse.getString("Date");
                    // "Start" is formatted as "<started>|<reached>"
                    String[] parts = startresultnew.trim().split("\\|");
                    // Both halves are required; a "Start" value without "|" throws here and ends
                    // in the connection toast before anything is saved.
                    separterstart=parts[0];
                    separaterreach=parts[1];
                    System.out.println("Resultnew3  "+separterstart);
                    System.out.println("seperator3  "+separaterreach);
                    System.out.println("startdate   "+startdatenew);

                    // The flags and date are saved whenever "Start" is present, before and
                    // regardless of the flagattach check.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(com.obnedor.vortexcrm.NewPendingCalls.this).edit();
                    editor.putString("separtorstart", separterstart);
                    editor.putString("separtorreach", separaterreach);
                    editor.putString("startdate", startref);
                    editor.commit();

                    System.out.println("arunnew " +
                            ""+flagattach);
                    // Unboxes flagattach, so it must be set before this task finishes; null throws
                    // and shows the connection toast.
                    if (flagattach==false) {
                        // Case-insensitive: only started "yes" with reached "no" re-enables Start,
                        // disables Cancel and empties tbl_start.
                        if (separterstart.equalsIgnoreCase("yes") && separaterreach.equalsIgnoreCase("no")) {
                            startbutton.setText("Start");
                            startbutton.setBackgroundColor(Color.parseColor("#32a852"));
                            startbutton.setTextColor(Color.BLACK);
                            startbutton.setEnabled(true);
                            cancelbutton.setEnabled(false);
                            readdata = dbHelper.getWritableDatabase();
                            readdata.execSQL("DELETE FROM tbl_start");
                        }
                    }


                }
                else if(jsonResponse.has("Exception"))
                {
                    String exception = jsonResponse.getString("Exception");
                    System.out.println(" Exception "+ exception);

                    AlertDialog.Builder builder = new AlertDialog.Builder(com.obnedor.vortexcrm.NewPendingCalls.this);
                    builder.setMessage(exception);
                    // The dialog can only be closed with OK, which does nothing else.
                    builder.setCancelable(false);
                    builder.setNeutralButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {

                                }
                            });

                    builder.show();

                }
            }  catch (JSONException e) {
                // Malformed JSON is only logged; the user sees no message.
                e.printStackTrace();
            }

            catch (NullPointerException e) {
                e.printStackTrace();

                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            }
            catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
