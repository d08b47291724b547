package com.obnedor.vortexcrm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

/**
 * FCR step before the camera. Capture sets "UpdateScanner"="Yes", on which the other-details
 * step's onResume opens the camera for the FCR photo, and closes.
 */
public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        TextView tvFcrInfo = (TextView) findViewById(R.id.tvFcrInfo);
        tvFcrInfo.setText("FCR of Ticket No: " + getIntent().getStringExtra("ticketNo") + "\nRef No: " + getIntent().getStringExtra("refno"));
        findViewById(R.id.btnFcrCapture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CameraActivity.this).edit();
                editor.putString("UpdateScanner", "Yes");
                editor.commit();
                finish();
            }
        });
    }
}
