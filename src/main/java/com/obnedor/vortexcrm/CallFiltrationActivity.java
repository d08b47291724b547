/*
 * Presents a call search form with a date range, call type, field, wildcard and free text, and
 * hands the choices to HomeTab. onCreate reads the URL, GUID and GPS flag from default preferences
 * and opens the local SQLite database. It then fills the three spinners from fieldtable and from
 * the synctable rows keyed 'WildCard' and 'CallType'. Both date fields share one DatePickerDialog,
 * and checkdatevalue records which field gets the picked date. The search button rejects a From
 * date later than the To date, then starts HomeTab only when a network connection is present. On
 * API 23 and above it requests fine location and closes the screen if that is denied.
 */
package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.obnedor.vortexcrm.helper.ConnectionDetector;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.utilities.FinishAllActivity;
import com.obnedor.vortexcrm.utilities.GPSDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallFiltrationActivity extends Activity{

	/**
	 * Static, so it is overwritten only when the stored URL_LINK is non-empty; otherwise it keeps
	 * whatever an earlier instance stored.
	 */
	static String URL;
	/**
	 * gps_enable defaults to "" when the preference is missing, and then
	 * showGPSDisabledAlertToUser does nothing.
	 */
	String guid,gps_enable;
	DatabaseHelper dbHeplper;
	SQLiteDatabase readdata;
	
	EditText fromDate, toDate,atm_ID, searchText;
	Button searchButton;
	
	Spinner chooseCallType, chooseField,	chooseWildcard; 
	
	ArrayList<String> wildList = new ArrayList<String>();// for wildcard List
	ArrayList<String> wildList_def = new ArrayList<String>();// for default wildcard List

	/**
	 * The three field lists are parallel: index i in each comes from the same fieldtable row, so
	 * the spinner position that shows fieldListVAL[i] maps to fieldListID[i].
	 */
	ArrayList<String> fieldListID = new ArrayList<String>();// for field id List
	ArrayList<String> fieldListVAL = new ArrayList<String>();// for field values List 
	ArrayList<String> fieldListDEF = new ArrayList<String>();// for field DEF List

	/**
	 * callTypeList and callTypeListdef are parallel per synctable row, so index i of the DEFS
	 * flags marks whether entry i is the default.
	 */
	ArrayList<String> callTypeList = new ArrayList<String>();// for callType List
	ArrayList<String> callTypeListdef = new ArrayList<String>();// for default callType List
	String[] wild, wild_def, fieldID, fieldVALS, field_def, call_def ;// string array for wild, field ,CallType values and default list
	/**
	 * fieldval first holds the FIELDVALUES of the first row; the field spinner's selection
	 * listener later replaces it with a FIELDID, and that is what goes into the search extras.
	 */
	String fieldval, pageno, field_defa, call_defs, wildlist_defs ;

	ConnectionDetector cd;
	Boolean isInternetPresent = false;	
	LocationManager lm;
	static final int DATE_DIALOG_ID = 1;
	/**
	 * Shared by both date fields; month is zero-based as in Calendar and DatePicker, and
	 * updateDate adds 1 when writing text.
	 */
	private int year, month, day; 
	/**
	 * Starts at 0, which makes updateDate write nothing, so every path that opens the picker must
	 * set it first.
	 */
	private int checkdatevalue; // 1 = from date, 2 = to date

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_filtration_activity);
		FinishAllActivity.finishActivity.add(CallFiltrationActivity.this);
		// checkSelfPermission and requestPermissions exist on Activity only from API 23, so older
		// devices skip the runtime request.
		if (Build.VERSION.SDK_INT >= 23) {
			MultiplePermissions();
		}
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CallFiltrationActivity.this);
		String urlLink = sharedPreferences.getString("URL_LINK", "");
		if (!urlLink.equalsIgnoreCase("")) {
			URL = urlLink;
			System.out.println("Link" + urlLink);
		}
		String guID = sharedPreferences.getString("GUID", "");
		if (!guID.equalsIgnoreCase("")) {
			guid = guID;
			System.out.println("GUID" + guid);
		}
		// Must be read before the GPS check below, because showGPSDisabledAlertToUser calls equals
		// on it.
		gps_enable = sharedPreferences.getString("GPS_Enable", "");

		lm = (LocationManager) getSystemService( Context.LOCATION_SERVICE );		    
		if ( !lm.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
			showGPSDisabledAlertToUser();
		}
		cd = new ConnectionDetector(getApplicationContext());
		// The readable handle kept in readdata serves all three queries below and is closed in
		// onDestroy.
		dbHeplper = new DatabaseHelper(getApplicationContext(), "vortex_crm_db", null, 64);
		readdata = dbHeplper.getReadableDatabase();
		fromDate = (EditText) findViewById(R.id.edit_Search_From_Date);
		toDate = (EditText) findViewById(R.id.edit_Search_To_Date);
		searchText =(EditText) findViewById(R.id.edit_Search_Value);
		chooseCallType = (Spinner) findViewById(R.id.spinner_Search_CallType);
		chooseField = (Spinner) findViewById(R.id.spinner_Search_Field);
		chooseWildcard = (Spinner) findViewById(R.id.spinner_Search_Wildcard);
		// Stored but not forwarded; filterOption always sends page "1".
		pageno = getIntent().getStringExtra("pageno");
		
		Cursor cursor = readdata.rawQuery("Select * from fieldtable", null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and the spinner gets no entries.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String FieldID = cursor.getString(cursor.getColumnIndex("FIELDID"));// fetch field ID through cursor
			String FieldVal = cursor.getString(cursor.getColumnIndex("FIELDVALUES"));// fetch field values through cursor
			String FieldDEF = cursor.getString(cursor.getColumnIndex("FIELDDEF"));// fetch field DEF through cursor
			fieldListID.add(FieldID); //	 get values into array list
			fieldListVAL.add(FieldVal); //	 get values into array list
			fieldListDEF.add(FieldDEF); //	 get values into array list
			// Reassigned on every row, but always to the first row's value.
			fieldval = fieldListVAL.get(0); // get first value from array list position at 0
			cursor.moveToNext();//move cursor to next value
		}
		cursor.close();
		fieldID = fieldListID.toArray(new String[fieldListID.size()]);
		fieldVALS = fieldListVAL.toArray(new String[fieldListVAL.size()]);
		field_def = fieldListDEF.toArray(new String[fieldListDEF.size()]);
		// Example: FIELDDEF values {"False","True","False"} give position 1; if several rows say
		// "True", the last one wins.
		int position = 0; // default spinner selection, replaced by the entry marked "True"
		for(int x = 0; x<fieldID.length; x++){
			if (field_def [x].equals("True")) {
				position= x;
			}
		}
		ArrayAdapter adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, fieldVALS); // create adapter for field spinner
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // set drop down layout
		chooseField.setAdapter(adapter); // set field adapter
		chooseField.setSelection(position);
		
		// The wildcard spinner gets no explicit selection, so its first row is shown first.
		Cursor cursor1 = readdata.rawQuery("Select SUBVALS,DEFS from synctable where KEYS='WildCard'", null);
		cursor1.moveToFirst();
		while (!cursor1.isAfterLast()) {
			String subVal = cursor1.getString(cursor1.getColumnIndex("SUBVALS"));// fetch wildcard values through cursor
			String def_val = cursor1.getString(cursor1.getColumnIndex("DEFS"));
			wildList_def.add(def_val);
			wildList.add(subVal); //	 get values into array list
			cursor1.moveToNext();//move cursor to next value
		}
		cursor1.close();
		wild_def = wildList_def.toArray(new String[wildList_def.size()]);
		wild = wildList.toArray(new String[wildList.size()]);
		ArrayAdapter adapter1 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, wild); // create adapter for wildcard spinner
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // set drop down layout
		chooseWildcard.setAdapter(adapter1); // set wildcard adapter
		
		Cursor cursor2 = readdata.rawQuery("Select SUBVALS,DEFS from synctable where KEYS='CallType'", null);
		cursor2.moveToFirst();
		while (!cursor2.isAfterLast()) {
			String subVal1 = cursor2.getString(cursor2.getColumnIndex("SUBVALS"));// fetch call type values through cursor
			String def_val1 = cursor2.getString(cursor2.getColumnIndex("DEFS"));
			callTypeListdef.add(def_val1);
			callTypeList.add(subVal1); //	 get values into array list
			cursor2.moveToNext();//move cursor to next value
		}
		cursor2.close();
		// Same rule as for the field spinner: the last call type whose DEFS is "True" becomes the
		// initial selection, otherwise index 0.
		int pos = 0; // default spinner selection, replaced by the entry marked "True"
		call_def = callTypeListdef.toArray(new String[callTypeListdef.size()]);
		for(int y = 0; y < call_def.length; y++){
			System.out.println("String Array DEF == "+call_def[y]);
			if (call_def[y].equals("True")) {
				pos= y;
			}
		}
		String[] call_type = callTypeList.toArray(new String[callTypeList.size()]);
		ArrayAdapter adapter2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, call_type); // create adapter for call type spinner
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // set drop down layout
		chooseCallType.setAdapter(adapter2); // set call type adapter
		chooseCallType.setSelection(pos);
		// Field on item select listener
		chooseField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {// override setOnItemSelectedListener method
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) { 
				// set position when spinner is selected
				fieldval = fieldID[position];
				System.out.println("field_Val String "+fieldval);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// The focus listener catches the first tap, which only gives an unfocused EditText focus;
		// the click listener below catches later taps once it is already focused.
		fromDate.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					checkdatevalue = 1;
					showDialog(DATE_DIALOG_ID);
				}
			}
		});
		fromDate.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				checkdatevalue = 1;
				showDialog(DATE_DIALOG_ID);
			}
		});
		/** when clicked on to textView */
		toDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					checkdatevalue = 2;
					showDialog(DATE_DIALOG_ID);
				}
			}
		});
		/** when clicked on to textView */
		toDate.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				checkdatevalue = 2;
				showDialog(DATE_DIALOG_ID);
			}
		});
		// The picker opens on today's date until the user picks one.
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		
		searchButton = (Button) findViewById(R.id.button_Search_ATM);
		searchButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The GPS prompt is advisory only; the search carries on either way.
				if ( !lm.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
					showGPSDisabledAlertToUser();
				}
				// The order check runs only when both dates are filled; with one or both empty,
				// filterOption is called directly and the empty strings are passed through.
				if (!fromDate.getText().toString().trim().equals("")) {
					if (!toDate.getText().toString().trim().equals("")) {
						String dtStart = fromDate.getText().toString();
						String dtEnd = toDate.getText().toString();
						// The pattern matches updateDate's month-day-year text; SimpleDateFormat
						// parses unpadded one-digit months and days against MM and dd.
						SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
						System.out.println(" From Date  "+fromDate.getText().toString());
						System.out.println(" To Date  "+toDate.getText().toString());
						try {
							// after is strict, so equal From and To dates count as valid and the
							// search proceeds.
							if(format.parse(dtStart).after(format.parse(dtEnd))){
								System.out.println("This is not valid date ");
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(CallFiltrationActivity.this);
								// Setting Dialog Message
								alertDialog.setMessage("Date From cannot be greater than Date To");
								alertDialog.setCancelable(false);
								// On pressing OK button                   
								alertDialog.setNeutralButton("OK",  new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int which) {}
								});            
								alertDialog.show(); 
							}else{
								filterOption();
							}
						} catch (ParseException e) {
							e.printStackTrace();
							System.out.println("Date Exception "+e);
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println("Some Exception Occured in Date "+e);
						}
						
						
					}else{
						filterOption();
					}
				}else{
					filterOption();
				}				
			}
			// Runs only with a connection; the extras carry the raw date text, the field ID, the
			// wildcard, the trimmed search text and page "1".
			private void filterOption() {
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					String callType = chooseCallType.getSelectedItem().toString().trim();
					// "-ALL-" is sent as an empty call type.
					if (callType.equals("-ALL-")) {
						callType = "";
					}
					String wildcard = chooseWildcard.getSelectedItem().toString().trim();
					String fieldText = searchText.getText().toString().trim();							
					Intent i = new Intent(CallFiltrationActivity.this, HomeTab.class);
					i.putExtra("fromSearch", "fromSearch");
					i.putExtra("dateFrom", fromDate.getText().toString()); 
					i.putExtra("dateTo", toDate.getText().toString()); 
					System.out.println(" From Date  "+fromDate.getText().toString());
					System.out.println(" To Date  "+toDate.getText().toString());
					i.putExtra("callType", callType);
					i.putExtra("fieldval", fieldval);
					i.putExtra("wildCardval", wildcard);
					i.putExtra("fieldText", fieldText);
					i.putExtra("pageno", "1"); 	
					// With CLEAR_TOP, an existing HomeTab in the task is brought forward with the
					// activities above it removed, and finish then drops this form.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}else{
					System.out.println("Offline Search");
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(CallFiltrationActivity.this);
					// Setting Dialog Message
					alertDialog.setMessage("Please Check Network Your Connection");
					alertDialog.setCancelable(false);
					// On pressing OK button                   
					alertDialog.setNeutralButton("OK",  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,	int which) {}
					});            
					alertDialog.show();
				}
			}
		});
	}
	/**
	 * update method to display all TextViews */
	private void updateDate() {
		// Example: a pick of monthOfYear 0 and day 7 writes "1-7-" followed by the year, with no
		// zero padding.
		if (checkdatevalue == 1) {
			fromDate.setText(new StringBuilder().append(month + 1).append('-').append(day).append('-').append(year));
		}else if (checkdatevalue == 2) {
			toDate.setText(new StringBuilder().append(month + 1).append('-').append(day).append('-').append(year));
		}
	}
	/**
	 * dateListener is called when user selected any date the TextView also updated */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Qualified because the year parameter shadows the field; month and day have
			// differently named parameters, so they need no qualifier.
			CallFiltrationActivity.this.year = year;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}
	};
	/**
	 * showDialog method is to display calendar (DatePickerDialog) onCreateDialog is a method to create calendar */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are cached by Activity, so this runs once per id, and later showDialog
		// calls reuse the same picker and its last date.
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, dateListener, year, month, day);
		}
		// Any id other than DATE_DIALOG_ID yields no dialog.
		return null;
	}
	/**
	 * Closing the database when destroy the UI */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database handle opened in onCreate; each cursor was already closed after it
		// was read.
		readdata.close();
	}
	/*
	 * Method is called to resume the UI
	 * */
	@Override
	protected void onResume(){ 
		super.onResume();
		// Re-checks on each return to the screen, for example after the user leaves to change
		// location settings.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		} 	   
	}
	/**
	 * Method to show the GPS dialog asking to enable GPS for getting location */
	private void showGPSDisabledAlertToUser() {
		// The comparison is exact and case-sensitive, so only "Yes" launches GPSDialog; NEW_TASK
		// is added to the intent.
		if(gps_enable.equals("Yes")){
			Intent i = new Intent(CallFiltrationActivity.this,
					GPSDialog.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}

	}
	//Multiple Permission
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	/**
	 * Collects the permissions not yet granted, which here means only ACCESS_FINE_LOCATION, and
	 * requests them under code 124; nothing is requested when it is already granted.
	 */
	private void MultiplePermissions() {
		List<String> permissionsNeeded = new ArrayList<String>();
		final List<String> permissionsList = new ArrayList<String>();
		if(!addPermission(permissionsList,android.Manifest.permission.ACCESS_FINE_LOCATION)) {
			permissionsNeeded.add("GPS");
		}
		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++) {
					message = message + ", " + permissionsNeeded.get(i);
				}
			}
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			return;
		}
	}
	/**
	 * Appends the permission to the list whenever it is not granted; returns false only when it is
	 * not granted and no rationale should be shown.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
			// The map is pre-filled as granted so that the lookup below finds a value even when
			// the result arrays are empty, as happens when the request is interrupted.
			Map<String, Integer> perms = new HashMap<String, Integer>();
			// Initialize the map with the location permission
			perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
			// Fill with actual results from user
			for (int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);
			// Check for ACCESS_FINE_LOCATION
			if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)  {
				// A denied location permission closes this screen.
				Toast.makeText(CallFiltrationActivity.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		break;
		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		}
	}
	/**
	 * The OK button runs okListener; Cancel has a null listener and only dismisses the dialog.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(CallFiltrationActivity.this)
		.setMessage(message)
		.setPositiveButton("OK", okListener)
		.setNegativeButton("Cancel", null)
		.create()
		.show();
	}
	//Multiple Permission Method Ends
}
