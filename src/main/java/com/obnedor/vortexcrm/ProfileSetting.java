/*
 * Shows the settings screen, opening the password-change and nearby-ATM screens from its two
 * buttons and keeping the GPS check box in step with the "GPS_Enable" default preference. The box
 * is filled from the stored value first and only then given its listener, and every later toggle
 * writes "Yes" or "No" back at once.
 */
package com.obnedor.vortexcrm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

// The Settings tab: change password, nearby ATMs and the GPS prompt switch
public class ProfileSetting extends Activity {
	Button changePassword, findATM;
	CheckBox gpsEnable;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_setting);
		preferences = PreferenceManager.getDefaultSharedPreferences(ProfileSetting.this);

		changePassword = (Button) findViewById(R.id.btnChangePassword);
		findATM = (Button) findViewById(R.id.btnFindATM);
		gpsEnable = (CheckBox) findViewById(R.id.cbGPSEnable);
		// A missing key reads as "", so the box starts unchecked; any value other than exactly
		// "Yes", with that case, also leaves it off.
		gpsEnable.setChecked(preferences.getString("GPS_Enable", "").equals("Yes"));

		changePassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ProfileSetting.this, ChangePassword.class));
			}
		});

		findATM.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ProfileSetting.this, FindNearbyATM.class));
			}
		});

		// Registered after setChecked, so loading the stored value does not write it straight
		// back.
		gpsEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("GPS_Enable", isChecked ? "Yes" : "No");
				editor.commit();
			}
		});
	}
}
