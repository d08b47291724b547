/*
 * Shows a yes/no alert over an otherwise empty activity asking the user to turn location on. Yes
 * opens the system location settings, and both buttons dismiss the dialog and finish the activity.
 */
package com.obnedor.vortexcrm.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

// Asks the user to turn location on and opens the location settings on Yes
public class GPSDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the back key cannot close it and only the two buttons end the
        // activity.
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.dismiss();
                        // Because this finishes right after settings is started, going back from
                        // settings skips this screen.
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.create().show();
    }
}
