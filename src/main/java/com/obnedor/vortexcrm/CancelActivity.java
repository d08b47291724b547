/*
 * Reads the cancel date and position from the launching intent and the login's GUID and username
 * from preferences. The queue adapter is opened once, before any save can run. Save rejects an
 * empty comment or one that fails the character and word filter. Otherwise it queues the job,
 * writes the flags and shows a confirmation that must be acknowledged. Only that acknowledgement
 * returns RESULT_OK and closes the screen.
 */
package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnedor.vortexcrm.adapter.SyncDBAdapter;

/**
 * Cancels the started site visit: the reason is queued as a "Cancellationdetail" job (COL1 date,
 * COL2 latitude, COL3 longitude, COL4 comments) and Cancelflag tells NewPendingCalls.cancelval()
 * to reset the Start and Cancel buttons.
 */
public class CancelActivity extends Activity {

    SharedPreferences preferences;
    SyncDBAdapter syncDBAdapter;
    EditText txtComments;
    String guid, uname, cancelDate, cancelLat, cancelLong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_activity);

        cancelDate = getIntent().getStringExtra("Canceldate");
        cancelLat = getIntent().getStringExtra("Cancellat");
        // Extra keys must match the sender exactly, including "Cancellonh".
        cancelLong = getIntent().getStringExtra("Cancellonh");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        guid = preferences.getString("GUID", "");
        uname = preferences.getString("Username", "");

        syncDBAdapter = new SyncDBAdapter(this);
        // Opened here so the insert in the Save handler has a live database.
        syncDBAdapter.open();

        ((TextView) findViewById(R.id.txtCancelDate)).setText(cancelDate);
        txtComments = (EditText) findViewById(R.id.comment);
        Button btnSave = (Button) findViewById(R.id.btnsave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strComments = txtComments.getText().toString().trim();
                if (strComments.equals("")) {
                    AlertMessage("Comments Can't be Empty!");
                } else if (!strComments.matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*") || strComments.contains("delete") || strComments.contains("select") || strComments.contains("truncate")
                        || strComments.contains("having") || strComments.contains("http") || strComments.contains("www")) {
                    AlertMessage("Comments has Special Character");
                } else {
                    // Unused columns are padded with empty strings, and the 0 fills the adapter's
                    // numeric slot.
                    syncDBAdapter.insertSaveJobs(uname, guid, "Cancellationdetail", 0, cancelDate, cancelLat, cancelLong, strComments, "", "", "", "", "", "", "",
                            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                    // Cancelflag resets the open list (cancelval); the separators undo Start's for a
                    // list created later, as the close screens set separtorstart
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("Cancelflag", "Yes");
                    editor.putString("separtorstart", "yes");
                    editor.putString("separtorreach", "no");
                    // commit writes synchronously, so the flags are stored before the dialog shows
                    // and before the caller resumes.
                    editor.commit();

                    AlertDialog.Builder alert = new AlertDialog.Builder(CancelActivity.this);
                    // Not cancelable, so Back cannot skip the OK that sets the result.
                    alert.setCancelable(false);
                    alert.setMessage("Cancelled Successfully");
                    alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The caller sees RESULT_OK only after the user taps OK.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                    alert.show();
                }
            }
        });
    }

    public void AlertMessage(String Message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(Message);
        alert.setCancelable(false);
        // An empty listener: tapping Ok only dismisses and leaves the comment for editing.
        alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }
}
