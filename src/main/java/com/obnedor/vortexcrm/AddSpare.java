/*
 * Shows the locally stored parts catalogue at once and then, when a connection is found, rebuilds
 * that store from the GetSpareParts SOAP call in the background and redraws the list. The parts
 * list is shared by showParts, the row click handler and LoadParts. The ListView's positions index
 * straight into it, so it is only rebuilt together with a new adapter. A picked row's columns
 * travel to AddSpareActivity as extras, and only a RESULT_OK answer from that request closes this
 * screen.
 */
package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.UrlDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Spare-parts picker of the parts-used step: refreshes tbl_parts from the server when online,
 * lists it, and opens AddSpareActivity for the picked part. Closes once a spare is saved there.
 */
public class AddSpare extends Activity {

    private static final String METHOD_NAME = "GetSpareParts";
    private static final String SOAP_ACTION = "Synergy.CRM/GetSpareParts";
    /**
     * Request code matched in onActivityResult, so only answers from AddSpareActivity can close
     * this screen.
     */
    private static final int ADD_SPARE = 1;
    ListView lvParts;
    String ticketNo;
    DatabaseHelper dbHelper;
    /**
     * One map per tbl_parts row, keyed by column name; rebuilt only by showParts, which also sets
     * the adapter on the same list.
     */
    ArrayList<HashMap<String, String>> parts = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addspare_list);
        lvParts = (ListView) findViewById(R.id.lvParts);
        ticketNo = getIntent().getStringExtra("ticketNo");
        // Same database name and version as CallCloseInfo, so both screens open the same database
        // file.
        dbHelper = new DatabaseHelper(this, "vortex_crm_db", null, 64);
        // Cached rows are drawn first so the list works offline; LoadParts redraws it after a
        // refresh.
        showParts();
        if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet())
            new LoadParts().execute();

        lvParts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built on this same list, so the clicked position is the row's
                // index in it.
                HashMap<String, String> part = parts.get(position);
                Intent intent = new Intent(AddSpare.this, AddSpareActivity.class);
                intent.putExtra("TicketNo", ticketNo);
                // Keys are the column names copied in showParts, e.g. "MODULE_CODE" from the
                // cursor's fifth-listed column order.
                intent.putExtra("Module", part.get("MODULE"));
                intent.putExtra("Description", part.get("DESCRIPTION"));
                intent.putExtra("ImageURL", part.get("IMG_DIR"));
                intent.putExtra("ModuleCode", part.get("MODULE_CODE"));
                startActivityForResult(intent, ADD_SPARE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved spare ends the pick; the parts step reloads its list in onResume
        if (requestCode == ADD_SPARE && resultCode == RESULT_OK)
            finish();
    }

    private void showParts() {
        parts.clear();
        // No filter: every stored part is offered, whatever the ticket.
        Cursor c = dbHelper.getReadableDatabase().rawQuery("Select MODULE_CODE, MODULE, MODEL, DESCRIPTION, IMG_DIR from tbl_parts", null);
        while (c.moveToNext()) {
            HashMap<String, String> part = new HashMap<String, String>();
            for (int i = 0; i < c.getColumnCount(); i++)
                part.put(c.getColumnName(i), c.getString(i));
            parts.add(part);
        }
        c.close();
        // MODULE_CODE and IMG_DIR stay in each map for the click handler but are not shown in the
        // row.
        lvParts.setAdapter(new SimpleAdapter(this, parts, R.layout.addspare_row,
                new String[]{"MODULE", "MODEL", "DESCRIPTION"}, new int[]{R.id.tvPartModule, R.id.tvPartModel, R.id.tvPartDesc}));
    }

    // Replaces tbl_parts with the server's catalogue; returns null, or the answer when it is no list
    class LoadParts extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AddSpare.this);
            progressDialog.setMessage("Loading spare parts...");
            // Not cancelable, so it stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AddSpare.this);
            SoapObject request = new SoapObject(new UrlDetails().getNameSpace(), METHOD_NAME);
            // GUID and URL_LINK fall back to "" when the preferences hold no value.
            request.addProperty("GUID", prefs.getString("GUID", ""));
            String result = null;
            try {
                result = new Connection().checkprogress(request, SOAP_ACTION, prefs.getString("URL_LINK", ""));
                // A reply that is not a JSON array throws here, before the table is touched, so
                // the old rows stay and the reply text becomes the toast.
                JSONArray array = new JSONArray(result);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Delete and inserts share one transaction: if any object lacks a key, getString
                // throws, endTransaction rolls back, and the previous catalogue survives.
                db.beginTransaction();
                try {
                    db.delete("tbl_parts", null, null);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject part = array.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put("MODULE_CODE", part.getString("ModuleCode"));
                        cv.put("MODULE", part.getString("Module"));
                        cv.put("MODEL", part.getString("Model"));
                        cv.put("DESCRIPTION", part.getString("Description"));
                        cv.put("IMG_DIR", part.getString("ImageURL"));
                        db.insert("tbl_parts", null, cv);
                    }
                    // Reached only once every object has been inserted.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Null means success, so onPostExecute shows no toast.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                // A null result means checkprogress itself failed, giving the generic message;
                // otherwise the raw server reply is shown.
                return result == null ? "Couldn't connect to server" : result;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // The list is redrawn from the table whether the refresh worked or not.
            showParts();
            if (result != null)
                Toast.makeText(AddSpare.this, result, Toast.LENGTH_SHORT).show();
        }
    }
}
