/*
 * Stages travel and expense claim lines for one ticket in the local table tbl_save_travelclaim,
 * shows them in a list, and turns them into a single saved "CLAIM" job. onCreate sets the running
 * number `start` from the highest RUNNINGNO already stored for the ticket, loads both spinners
 * from synctable, and may add one automatic travel row through typemodel. Add to list, Next, Back,
 * removing a list item and the attachment flow all read and write the same table through the
 * shared handle `readdata`. Each row and each image attachment is keyed by "ticket_start", which
 * is how an attachment is tied to a claim line.
 */
package com.obnedor.vortexcrm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.adapter.TravelClaimAdapter;
import com.obnedor.vortexcrm.helper.DatabaseHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelActivityNew extends Activity {

	public static final String AMT = "amount";
	public static final String COMMENTS = "comments";
	public static final String TRAVEL_CLAIM = "mTravelClaim";
	/**
	 * Running number for the next claim row. It is recomputed as MAX(RUNNINGNO)+1 before each
	 * insert or attachment, and stays 1 while the ticket has no rows.
	 */
	public int start = 1;


	/**
	 * Request codes passed to showAttachment. onActivityResult tells camera and gallery results
	 * apart by these values.
	 */
	private static final int SELECT_PICTURE = 5;
	Cursor readPout1, pms;

	Spinner expensetype, traveltype;
	EditText from, to, kms, amount, comments1;
	Button attachment, next, back, AddToList;
	Uri mCapturedImageURI;
	DatabaseHelper dbHeplper;
	String capturedImageFilePath, attach_Comments, isCameraImage;
	SyncDBAdapter syncDBAdapter;

	String Camera_result;
	SQLiteDatabase sqliteDB;
	Cursor readqry, readPout, readSpares1;
	SQLiteDatabase readdata;
	SharedPreferences preferences;
	String guid;
	String uname;
	/**
	 * superclaim is sent with the CLAIM job. It stays "0" unless typemodel adds the automatic
	 * travel row, which sets it to "1".
	 */
	String strExpenseType, strTravelType, strFrom, strTo, strKms, strAmt,
			strComments1, strTicketno, strTravelClaim, uniqueid, superclaim = "0";
	String strattach;

	/**
	 * These lists run in parallel: index i in each belongs to the same table row. The expense-type
	 * list is later cleared and refilled with the spinner choices from synctable.
	 */
	ArrayList<String> getlist_expense_type = new ArrayList<String>();
	ArrayList<String> getlist_travel_type = new ArrayList<String>();
	ArrayList<String> getlist_amount = new ArrayList<String>();
	ArrayList<String> getlist_attach_code = new ArrayList<String>();
	ArrayList<String> getlist_travel_type2 = new ArrayList<String>();
	/**
	 * The "1" lists are filled only by updatelist. The list item click handler indexes them by
	 * position to find the row to delete.
	 */
	ArrayList<String> getlist_expense_type1 = new ArrayList<String>();
	ArrayList<String> getlist_travel_type1 = new ArrayList<String>();
	ArrayList<String> getlist_amount1 = new ArrayList<String>();
	ArrayList<String> getlist_attach_code1 = new ArrayList<String>();
	ArrayList<String> get_traveltype = new ArrayList<String>();
	ListView lvparttravel;
	/**
	 * Keys of each row map given to TravelClaimAdapter. Every row also carries the SameEngineer
	 * extra.
	 */
	public static final String KEY_EXPENSE_TYPE = "mExpenseType";
	public static final String KEY_TRAVEL_TYPE = "mTravelType";
	public static final String KEY_AMOUNT = "mAmount";
	public static final String KEY_SAMEENGINEER = "mSameengineer";
	TravelClaimAdapter travelClaimAdapter;
	/**
	 * These come from intent extras. typemodel and the item click handler call equals on
	 * claimamount, claimkms and sameengineer, so a missing extra throws a NullPointerException.
	 */
	String getCustomer, stractivitycode, sameengineer, claimamount, claimkms, atmadress;
	LinearLayout lvisible;
	TestModel model;
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	private static final int CAMERA_REQUEST = 2000;

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_claim_new1);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		guid = preferences.getString("GUID", "");
		uname = preferences.getString("Username", "");

		// Every query on tbl_save_travelclaim filters on this ticket number through ticketArgs().
		strTicketno=getIntent().getStringExtra("ticketNo");
		stractivitycode = getIntent().getStringExtra("ActivityCode");
		getCustomer = getIntent().getStringExtra("ATMID");
		claimamount = getIntent().getStringExtra("ClaimAmount");
		claimkms = getIntent().getStringExtra("ClaimKms");
		atmadress = getIntent().getStringExtra("ATMAddress");
		sameengineer = getIntent().getStringExtra("SameEngineer");
		System.out.println("g");
		lvisible = (LinearLayout) findViewById(R.id.lay_visible);
		expensetype = (Spinner) findViewById(R.id.sp_expense_type);
		traveltype = (Spinner) findViewById(R.id.sp_travel_type);
		from = (EditText) findViewById(R.id.travel_from);
		to = (EditText) findViewById(R.id.travel_to);
		kms = (EditText) findViewById(R.id.travel_kms);
		amount = (EditText) findViewById(R.id.travel_amount);
		comments1 = (EditText) findViewById(R.id.travel_cmts);
		attachment = (Button) findViewById(R.id.travel_attach);
		next = (Button) findViewById(R.id.btn_Next_Travel);
		back = (Button) findViewById(R.id.btn_Back_travel);
		AddToList = (Button) findViewById(R.id.travel_add_to_list);
		lvparttravel=findViewById(R.id.lvPartlistTravel);

		dbHeplper = new DatabaseHelper(this, "vortex_crm_db", null, 64);



		readdata =dbHeplper.getReadableDatabase();
		// Only the writable handle is kept. It serves all the reads, raw deletes and inserts here,
		// and onDestroy closes it.
		readdata = dbHeplper.getWritableDatabase();

		syncDBAdapter = new SyncDBAdapter(TravelActivityNew.this);
		syncDBAdapter.open();

		// Runtime permission requests exist only from Android M on. Older devices get their
		// permissions at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			MultiplePermissions();
		}

		strAmt = amount.getText().toString().trim();
		strFrom = from.getText().toString().trim();
		strTo = to.getText().toString().trim();
		strKms = kms.getText().toString().trim();
		strComments1 = comments1.getText().toString();

		// The outer loop runs once per stored row, and each pass reruns the MAX query, so start
		// ends as MAX+1. With no rows it keeps its current value.
		readPout1 = readdata.rawQuery(
				"SELECT * FROM tbl_save_travelclaim WHERE TICKET_NO = ? ",
				ticketArgs());

		while (readPout1.moveToNext()) {

			pms = readdata.rawQuery(
					"SELECT MAX(RUNNINGNO) as 'Value' FROM tbl_save_travelclaim WHERE TICKET_NO = ? ",
					ticketArgs());

			while (pms.moveToNext()) {

				String myValue2 = pms.getString(pms
						.getColumnIndex("Value"));

				Log.e("MyValue2", myValue2);
				// For example, rows with RUNNINGNO 1 and 2 give a Value of "2", so start becomes
				// 3.
				start = Integer.parseInt(myValue2) + 1;

			}

		}


		/**To update the List*/

		String xz = "Select * from tbl_save_travelclaim Where TICKET_NO=?";
		Cursor ax = readdata.rawQuery(xz, ticketArgs());
		// When rows already exist, the list is rebuilt from this cursor. Otherwise the selection
		// fields are blanked and the list is emptied.
		if (ax.getCount() > 0) {
			syncDBAdapter.deletetravelclaimused(strTicketno);

			ax.moveToFirst();
			getlist_expense_type.clear();
			getlist_travel_type.clear();
			getlist_amount.clear();
			getlist_attach_code.clear();
			while (!ax.isAfterLast()) {
				String txtspare_id_used = ax.getString(ax
						.getColumnIndex("EXPENSE_TYPE"));
				String txtpartname_used = ax.getString(ax
						.getColumnIndex("TRAVEL_TYPE"));
				String txtquantity_used = ax.getString(ax
						.getColumnIndex("EXPENSE_AMOUNT"));
				String txtattachment_used = ax.getString(ax
						.getColumnIndex("ROWVALUE"));

				getlist_expense_type.add(txtspare_id_used);
				getlist_travel_type.add(txtpartname_used);
				getlist_amount.add(txtquantity_used);
				getlist_attach_code.add(txtattachment_used);
				ax.moveToNext();
			}
			ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
			// A new adapter is built on every pass. The one left after the last pass holds every
			// row. Count is above zero here, so the adapter is non-null when it is set.
			for (int i = 0; i < getlist_expense_type.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(KEY_EXPENSE_TYPE, getlist_expense_type.get(i));
				map.put(KEY_TRAVEL_TYPE, getlist_travel_type.get(i));
				map.put(KEY_AMOUNT, getlist_amount.get(i));
				map.put(KEY_SAMEENGINEER, sameengineer);
				dataList.add(map);
				System.out.println("/n Offline " + dataList);
				travelClaimAdapter = new TravelClaimAdapter(
						TravelActivityNew.this, dataList);
			}
			lvparttravel.setAdapter(travelClaimAdapter);
			travelClaimAdapter.notifyDataSetChanged();

		} else {
			strExpenseType = "";
			strTravelType = "";
			strAmt = "";
			lvparttravel.setAdapter(null);
		}
		ax.close();

		/**To get expense type*/

		String query1 = "Select SUBVALS from synctable where KEYS='ExpenseType'";
		Cursor sql = readdata.rawQuery(query1, null);
		sql.moveToFirst();
		System.out.println("No data found in DB " + sql.getCount());
		getlist_expense_type.clear();
		while (!sql.isAfterLast()) {
			String idle_reasonA = sql.getString(sql.getColumnIndex("SUBVALS"));
			System.out.println("idle_reasonA " + idle_reasonA);
			getlist_expense_type.add(idle_reasonA);
			sql.moveToNext();
		}
		sql.close();
		for (int h = 0; h < getlist_expense_type.size(); h++) {
			if (getlist_expense_type.get(h).trim().equals(strExpenseType)) {
			}
		}
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getlist_expense_type);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		expensetype.setAdapter(adapter1);
		expensetype.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				strExpenseType = expensetype.getSelectedItem().toString();
				// Only the exact text "Travel Expense" shows the from/to/kms section and copies
				// the current travel type. Any other type hides the section and blanks the travel
				// type.
				if(expensetype.getSelectedItem().equals("Travel Expense")){
					lvisible.setVisibility(View.VISIBLE);
					strTravelType= traveltype.getSelectedItem().toString();
				}else{
					strTravelType="";
					lvisible.setVisibility(View.GONE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		/**To get travel types */
		String query2 = "Select SUBVALS from synctable where KEYS='TravelType'";
		// Travel types come from synctable rows with KEYS 'TravelType', in the same way as the
		// expense types.
		Cursor sql1 = readdata.rawQuery(query2, null);
		sql1.moveToFirst();
		System.out.println("No data found in DB " + sql1.getCount());
		getlist_travel_type2.clear();
		while (!sql1.isAfterLast()) {
			String idle_reasonb = sql1.getString(sql1.getColumnIndex("SUBVALS"));
			System.out.println("idle_reasonb " + idle_reasonb);
			getlist_travel_type2.add(idle_reasonb);
			sql1.moveToNext();
		}
		sql1.close();
		for (int h = 0; h < getlist_travel_type2.size(); h++) {
			if (getlist_travel_type2.get(h).trim().equals(strTravelType)) {
			}
		}
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getlist_travel_type2);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		traveltype.setAdapter(adapter2);
		traveltype.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
									   int position, long id) {

				strTravelType = traveltype.getSelectedItem().toString();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});


		// This call must come after both spinners have adapters, because typemodel selects fixed
		// positions in them, and after start has been computed, because it uses start for the row
		// it inserts.
		typemodel();

		/**add claim entry to list */
		AddToList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// start is recomputed on each click, so rows removed or added since the last click
				// are taken into account.
				readPout1 = readdata.rawQuery(
						"SELECT * FROM tbl_save_travelclaim WHERE TICKET_NO = ? ",
						ticketArgs());

				while (readPout1.moveToNext()) {

					pms = readdata.rawQuery(
							"SELECT MAX(RUNNINGNO) as 'Value' FROM tbl_save_travelclaim WHERE TICKET_NO = ? ",
							ticketArgs());

					while (pms.moveToNext()) {

						int myColumnIndex2 = pms.getColumnIndex("Value");

						String myValue2 = pms.getString(myColumnIndex2);

						Log.e("MyValue2", myValue2);

						start = Integer.parseInt(myValue2) + 1;

					}
				}

				strAmt = amount.getText().toString().trim();
				strFrom = from.getText().toString().trim();
				strTo = to.getText().toString().trim();
				strKms = kms.getText().toString().trim();
				strComments1 = comments1.getText().toString();
				strExpenseType = expensetype.getSelectedItem().toString();

				// This is the same "ticket_start" key that onActivityResult gives an attachment.
				// An image picked before this row is added therefore links to it. For example,
				// with max RUNNINGNO 2, both keys are "T_3".
				final String attachval=strTicketno+"_"+start;

				// Both amount and comments are required. Each missing combination gets its own
				// message.
				if ((strAmt.equals("") && strComments1.equals(""))) {
					AlertMessage("Amount and Comments can't be empty");
				} else if ((strAmt.equals("") == false && strComments1.equals(""))) {
					AlertMessage("Comments can't be empty");
				} else if (strAmt.equals("") && strComments1.equals("") == false) {
					AlertMessage("Amount can't be empty");
				}else {

					if (strComments1.matches("[a-zA-Z0-9.? _+.@$*!:;#,~?()/ ]*") == false || strComments1.contains("delete") == true ||
							strComments1.contains("select") == true || strComments1.contains("truncate") == true ||
							strComments1.contains("having") == true ||  strComments1.contains("http") == true ||
							strComments1.contains("www") == true){

						AlertMessage("Comments has Special Character");

					}

					else {

						// The row is stored with running number start and key attachval. The entry
						// fields are cleared only after a successful insert.
						String runningno= String.valueOf(start);
						syncDBAdapter.insertClaimModuleUsed(strTicketno ,
								strExpenseType, strTravelType, strFrom, strTo,
								strKms, strAmt, strComments1, runningno, attachval);

						System.out.print("Amount = " + strAmt);
						updatelist();
						amount.setText("");
						kms.setText("");
						comments1.setText("");
						from.setText("");
						to.setText("");

					}

				}

				// The list is refreshed even when validation failed and nothing was inserted.
				updatelist();

			}
		});

		/**Capture attachment */
		attachment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAttachment(CAMERA_REQUEST, SELECT_PICTURE);
			}
		});

		/**btn Next */
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					System.out.println("/n btnNext strTicketno "+strTicketno);
					strTravelClaim = "";
					// Next requires at least one staged row. It joins all rows into one string,
					// saves it as a CLAIM job, and then clears the staging rows.
					String strCheckquery = "Select * from tbl_save_travelclaim Where TICKET_NO=?";

					Cursor readCursor = readdata
							.rawQuery(strCheckquery, ticketArgs());
					System.out.println("/n btnNext count "+readCursor.getCount() );
					if (readCursor.getCount() == 0) {
						AlertMessage("List cant be empty");
					} else if (readCursor.getCount() > 0) {
						readCursor.moveToFirst();
						while (!readCursor.isAfterLast()) {

							Log.i("Partused Fragemnt", "btn Next Called");

							int myColumnIndex2 = readCursor
									.getColumnIndex("EXPENSE_TYPE");
							strExpenseType = readCursor
									.getString(myColumnIndex2);

							int myColumnIndex3 = readCursor
									.getColumnIndex("TRAVEL_TYPE");
							strTravelType = readCursor
									.getString(myColumnIndex3);

							int myColumnIndex5 = readCursor
									.getColumnIndex("TRAVEL_FROM");
							strFrom = readCursor
									.getString(myColumnIndex5);


							int myColumnIndex6 = readCursor
									.getColumnIndex("TRAVEL_TO");
							strTo = readCursor
									.getString(myColumnIndex6);


							int myColumnIndex7 = readCursor
									.getColumnIndex("TRAVEL_KMS");
							strKms = readCursor
									.getString(myColumnIndex7);



							int myColumnIndex8 = readCursor
									.getColumnIndex("EXPENSE_AMOUNT");
							strAmt = readCursor
									.getString(myColumnIndex8);

							int myColumnIndex9 = readCursor
									.getColumnIndex("EXPENSE_COMMENTS");
							strComments1 = readCursor
									.getString(myColumnIndex9);

							int myColumnIndex4 = readCursor
									.getColumnIndex("ROWVALUE");
							uniqueid = readCursor
									.getString(myColumnIndex4);

							// Each row adds
							// "expense^travel^from^to^kms^amount^comments^rowvalue|". For example,
							// one bike trip gives "Travel
							// Expense^Bike^Home^Site^12^150^Fuel^T_1|".
							strTravelClaim += strExpenseType + "^" + strTravelType + "^" + strFrom + "^" + strTo + "^" + strKms
									+ "^" + strAmt + "^" + strComments1 + "^" + uniqueid + "|";

							readCursor.moveToNext();
						}
						readCursor.close();
						Log.i("Partused Fragemnt", "btn Next strSpareItemVal"
								+ strTravelClaim);
						// The CLAIM job carries the user name, the GUID, the ticket, the joined
						// claim string, the activity code and the superclaim flag. All other slots
						// are empty.
						syncDBAdapter.insertSaveJobs(uname,guid, "CLAIM", 0,  strTicketno, "", "", "", "", "", "", "", "",
								"", "", "", "", "", "", "","", "", "", "", "", "", "", "", "", "", "",
								"", "", strTravelClaim, "", stractivitycode, "", "", superclaim);
						System.out.println("Activity code 01 ="+stractivitycode);
						// The staging rows are cleared only after the job is saved, and the screen
						// then closes.
						syncDBAdapter.deletetravelclaimused(strTicketno);

						finish();
					} else {

						strExpenseType = "";
						strTravelType = "";
						strFrom = "";
						strTo = "";
						strKms = "";
						strAmt = "";
						strComments1 = "";
						strTravelClaim = "";

						readCursor.close();
						Log.i("Partused Fragemnt", "btn Next strSpareItemVal"
								+ strTravelClaim);

						syncDBAdapter.insertSaveJobs(uname,guid, "CLAIM", 0,  strTicketno, "", "", "", "", "", "", "", "",
								"", "", "", "", "", "", "","", "", "", "", "", "", "", "", "", "", "",
								"", "", strTravelClaim, "", stractivitycode, "", "", superclaim);
						System.out.println("Activity code 01 ="+stractivitycode);
						syncDBAdapter.deletetravelclaimused(strTicketno);



						finish();
					}



				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		/**btn back */

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					String strCheckquery = "Select * from tbl_save_travelclaim WHERE TICKET_NO=? ";
					// Back discards every staged row for the ticket if any exist, or shows a toast
					// otherwise. The screen closes in both cases.
					readqry = readdata.rawQuery(strCheckquery,
							ticketArgs());
					if (readqry.getCount() > 0) {
						readdata
								.execSQL("Delete from tbl_save_travelclaim Where TICKET_NO=?",
										ticketArgs());

						finish();
					} else {
						Toast.makeText(TravelActivityNew.this,
								" No data ! " + strTicketno,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// readqry is closed in the finally block, so it is closed even when the delete
					// throws.
					readqry.close();
				}
			}
		});

		lvparttravel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// Rows can be removed only when this is not the automatic travel claim case (claim
				// amount and kms present and SameEngineer "Yes"). In that case clicks do nothing.
				if (claimamount.equals("") || claimkms.equals("") || !sameengineer.equals("Yes")){
					AlertDialog.Builder builder = new AlertDialog.Builder(TravelActivityNew.this);
					builder.setMessage("Are you sure want to remove this spare?");
					builder.setCancelable(false);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row is matched by expense type and ROWVALUE taken from the lists
							// updatelist filled, at the clicked position.
							readdata.execSQL("Delete from tbl_save_travelclaim Where EXPENSE_TYPE=? and ROWVALUE=?",
									new Object[]{getlist_expense_type1.get(position).trim(),
											getlist_attach_code1.get(position).trim()});

							Toast.makeText(TravelActivityNew.this,
									getlist_expense_type1.get(position)
											.trim() + " removed ",
									Toast.LENGTH_SHORT).show();
							updatelist();
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
					// This refresh runs as soon as the dialog appears, before any choice is made.
					// The OK handler refreshes the list again after the delete.
					updatelist();
				}
			}
		});

	}


	/**
	 * Shows a blocking message that closes only through its Ok button. The button does nothing
	 * else.
	 */
	public void AlertMessage(String strMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				TravelActivityNew.this);
		builder.setMessage(strMsg);
		builder.setCancelable(false);
		builder.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();

	}

	/**update the list */

	@SuppressLint("Range")
	public void updatelist() {

		try {
			// Re-reads every staged row for the ticket into the "1" lists and rebuilds the list
			// adapter. With no rows it blanks the selection fields and empties the list. Errors
			// are shown as a toast that includes the ticket number.
			String strChecsksquery = "Select * from tbl_save_travelclaim Where TICKET_NO=?";
			readSpares1 = readdata
					.rawQuery(strChecsksquery, ticketArgs());
			if (readSpares1.getCount() > 0) {
				readSpares1.moveToFirst();
				getlist_expense_type1.clear();
				getlist_travel_type1.clear();
				getlist_amount1.clear();
				getlist_attach_code1.clear();
				while (!readSpares1.isAfterLast()) {
					String txtspare_id_used = readSpares1
							.getString(readSpares1
									.getColumnIndex("EXPENSE_TYPE"));
					String txtpartname_used = readSpares1
							.getString(readSpares1
									.getColumnIndex("TRAVEL_TYPE"));
					String txtquantity_used = readSpares1
							.getString(readSpares1
									.getColumnIndex("EXPENSE_AMOUNT"));
					String txtattachment_used = readSpares1
							.getString(readSpares1
									.getColumnIndex("ROWVALUE"));
					System.out.println("stramount" + strAmt);
					getlist_expense_type1.add(txtspare_id_used);
					getlist_travel_type1.add(txtpartname_used);
					getlist_amount1.add(txtquantity_used);
					getlist_attach_code1.add(txtattachment_used);
					readSpares1.moveToNext();
				}
				ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < getlist_expense_type1.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(KEY_EXPENSE_TYPE, getlist_expense_type1.get(i));
					map.put(KEY_TRAVEL_TYPE, getlist_travel_type1.get(i));
					map.put(KEY_AMOUNT, getlist_amount1.get(i));
					map.put(KEY_SAMEENGINEER, sameengineer);
					dataList.add(map);
					System.out.println("/n Offline " + dataList);
					travelClaimAdapter = new TravelClaimAdapter(
							TravelActivityNew.this, dataList);
				}
				lvparttravel.setAdapter(travelClaimAdapter);
				travelClaimAdapter.notifyDataSetChanged();

			} else {
				strExpenseType = "";
				strTravelType = "";
				strAmt = "";
				lvparttravel.setAdapter(null);
			}
		} catch (Exception e) {
			e.printStackTrace();

			Toast.makeText(TravelActivityNew.this, e.toString() + strTicketno,
					Toast.LENGTH_SHORT).show();

		}

	}

	@SuppressLint("NewApi")
	public void showAttachment(final int quest1, final int quest2) {
		// Offers Capture or Gallery and starts the matching activity for a result. quest1 is the
		// camera request code and quest2 is the gallery request code.
		final CharSequence[] items = {"Capture", "Gallery"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Upload Options");

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Comparing with == works here because items holds these same string literals, and
				// Java interns literals.
				if (items[item] == "Capture") {
					// An empty MediaStore entry is created first, and its URI is passed as
					// EXTRA_OUTPUT so the camera writes the photo there. The URI is kept in
					// mCapturedImageURI for onActivityResult.
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.TITLE,
							"tempimage.jpg");
					mCapturedImageURI = TravelActivityNew.this.getApplicationContext().getContentResolver()
							.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
					startActivityForResult(intent, quest1);

				} else if (items[item] == "Gallery") {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent,
							"Select Picture"), quest2);
				}
			}
		});
		builder.create().show();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The running number is recomputed the same way as in Add to list, so the attachment key
		// matches the next row to be added.
		readPout1 = readdata.rawQuery(
				"SELECT * FROM tbl_save_travelclaim WHERE TICKET_NO = ? ",
				ticketArgs());
		boolean entry=false;

		while (readPout1.moveToNext()) {

			pms = readdata.rawQuery(
					"SELECT MAX(RUNNINGNO) as 'Value' FROM tbl_save_travelclaim WHERE TICKET_NO = ? ",
					ticketArgs());

			while (pms.moveToNext()) {

				int myColumnIndex2 = pms.getColumnIndex("Value");

				String myValue2 = pms.getString(myColumnIndex2);

				Log.e("MyValue2", myValue2);

				start = Integer.parseInt(myValue2) + 1;

				entry=true;
			}
		}

		Log.e("MyValue3", String.valueOf(entry));

		// With no stored rows, start is bumped by one instead. From the initial 1 this gives
		// "T_2", and each later result without rows bumps it again.
		if (entry==false){
			Log.e("MyValue3", "Else State");
			start=start+1;
		}

		final String attachval=strTicketno+"_"+start;
		Log.e("AttachVale",attachval);
		// A cancelled or failed result leaves this null, so nothing is stored.
		capturedImageFilePath = null;

		if (requestCode == CAMERA_REQUEST) {

			if (resultCode == RESULT_OK) {

				// The camera result is resolved through the URI created before the capture, not
				// through data, because the photo was written to that URI.
				capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);

				isCameraImage = "Yes";

				Camera_result = "Yes";

				attach_Comments = "Travel expense";


			}
		} else if (requestCode == SELECT_PICTURE) {
			if (resultCode == Activity.RESULT_OK) {

				if (data != null) {
					mCapturedImageURI = data.getData();

					capturedImageFilePath = getPickedImagePath(mCapturedImageURI);

					System.out.println("capturedImageFilePath="
							+ capturedImageFilePath);

					if (capturedImageFilePath != null) {

						// A gallery path that was resolved is replaced by the result of
						// FetchPath.getPath for the same URI.
						capturedImageFilePath = FetchPath.getPath(
								TravelActivityNew.this,
								mCapturedImageURI);

					}

					isCameraImage = "No";

					Camera_result = "Yes";

					attach_Comments = "Travel expense";


				}
			}
		}

		// Runs when this result gave a path, storing the attachment under attachval with status
		// "claim pending".
		if (capturedImageFilePath != null) {

			// Inserting record in database through SyncDBAdapter

			SharedPreferences configSyncService = PreferenceManager
					.getDefaultSharedPreferences(TravelActivityNew.this);

			// The attachment is stored with the ticket, the path, the current date and time,
			// camera or gallery origin, the ATM id, status "claim pending" and the key attachval.
			syncDBAdapter.insertFileAttachments(strTicketno,
					capturedImageFilePath, DateFormat.getDateTimeInstance()
							.format(Calendar.getInstance().getTime()),
					attach_Comments, isCameraImage, getCustomer, "Yes",
					attach_Comments, 0, "claim pending", attachval, "", "", "");

			sqliteDB = dbHeplper.getWritableDatabase();

			AlertDialog.Builder builder = new AlertDialog.Builder(
					TravelActivityNew.this);
			builder.setCancelable(false);
			builder.setMessage("Saved Successfully");
			builder.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The sending service starts only when the user taps OK, and RESULT_OK
							// is set for the caller at that moment.
							startService(new Intent(TravelActivityNew.this,
									AttachmentSendingService.class));
							Intent returnIntent = new Intent();
							setResult(RESULT_OK, returnIntent);
						}
					});

			builder.show();

		}

	}

	/**
	 * Reads the file path from MediaStore's DATA column for the URI. If the cursor is null or the
	 * value is null, it falls back to the URI's own path.
	 */
	public String getCapturedImagePath(Uri contentUri) {
		String res = null;
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(contentUri, projection, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(columnIndex);
		}
		if (res == null) {
			return contentUri.getPath();
		} else {

			return res;
		}

	}

	/**
	 * Resolves a picked image in two steps. The first column of the URI's row gives a document id,
	 * and the text after its last ':' is looked up as a MediaStore image _ID. For example,
	 * "image:57" becomes "57".
	 */
	public String getPickedImagePath(Uri contentUri) {
		String filePath = "";
		try {
			Cursor cursor = getApplicationContext().getContentResolver().query(
					contentUri, null, null, null, null);
			if (cursor == null) {
				filePath = contentUri.getPath();
			} else {

				cursor.moveToFirst();
				String document_id = cursor.getString(0);
				document_id = document_id.substring(document_id
						.lastIndexOf(":") + 1);
				cursor.close();

				cursor = getApplicationContext().getContentResolver().query(
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						null, MediaStore.Images.Media._ID + " = ? ",
						new String[]{document_id}, null);
				cursor.moveToFirst();

				// When no matching MediaStore row is found, the URI's own path is used. Any
				// exception is only logged, and the value assigned so far is returned, starting
				// from "".
				if (cursor != null && cursor.moveToFirst()) {

					int columnIndex = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					filePath = cursor.getString(columnIndex);
					cursor.close();
					Log.i("Travel Claim Fragment", filePath);
				} else {
					Log.i("Travel Claim Fragment", "file path is empty");
					filePath = contentUri.getPath();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}

	/**
	 * Reads the DATA column for the URI. It has no null check, so an unresolvable URI throws
	 * instead of falling back.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);

	}

	/**
	 * If the ticket has rows, builds a confirmation dialog whose OK button deletes them all.
	 * Otherwise it shows a toast. Exceptions are ignored.
	 */
	public void clearItems() {

		try {

			String strCheckquery = "Select * from tbl_save_travelclaim WHERE TICKET_NO=? ";
			readqry = readdata.rawQuery(strCheckquery,
					ticketArgs());
			if (readqry.getCount() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TravelActivityNew.this);
				builder.setMessage("Are u sure want clear spare items!");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								readdata
										.execSQL("Delete from tbl_save_travelclaim Where TICKET_NO=?",
												ticketArgs());
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});

			} else {
				Toast.makeText(TravelActivityNew.this,
						" No data ! " + strTicketno,
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Requests location, camera and storage permissions that are not yet granted.
	 */

	@TargetApi(Build.VERSION_CODES.M)
	private void MultiplePermissions() {

		List<String> permissionsNeeded = new ArrayList<String>();
		final List<String> permissionsList = new ArrayList<String>();
		// addPermission adds every permission that is not granted to the request list. Its return
		// value only decides whether a label is collected in permissionsNeeded.
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");
		if (!addPermission(permissionsList, Manifest.permission.CAMERA))
			permissionsNeeded.add("Camera");
		if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			permissionsNeeded.add("Write External Storage");

		// All missing permissions are requested together under code 124. The answer arrives in
		// onRequestPermissionsResult.
		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			return;
		}


	}

	private boolean addPermission(List<String> permissionsList, String permission) {
		// This returns false only when the permission is not granted and no rationale should be
		// shown.
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				// Each permission starts as granted, so permissions not in this request count as
				// granted. Only the returned results can mark one denied.
				Map<String, Integer> perms = new HashMap<>();
				// Initial
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

				// If the user denies, for example, CAMERA, its entry becomes denied and the
				// activity shows a toast and closes.
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				// Check for ACCESS_FINE_LOCATION, CAMERA and WRITE_EXTERNAL_STORAGE
				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					// all permissions granted
				} else {
					Toast.makeText(this, "Some Permission is Denied",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Closes the shared database handle that every handler here uses.
		readdata.close();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving with the system back key calls deletetravelclaimused for the ticket, the same
		// call that onCreate and Next make.
		syncDBAdapter.deletetravelclaimused(strTicketno);
		finish();
	}

	public void typemodel(){

		// The automatic travel row is added only when a claim amount and kms were passed and
		// SameEngineer is exactly "Yes". Manual adding is then hidden.
		if(!claimamount.equals("") && !claimkms.equals("") && sameengineer.equals("Yes")){
			AddToList.setVisibility(View.GONE);
			// These are fixed spinner positions. They assume the synctable lists have at least
			// four expense types and two travel types.
			expensetype.setSelection(3);
			traveltype.setSelection(1);
			lvisible.setVisibility(View.VISIBLE);

			final String attachval=strTicketno+"_"+start;
			String runningno= String.valueOf(start);
			// The flag set here goes into the CLAIM job that Next saves.
			superclaim="1";
			syncDBAdapter.insertClaimModuleUsed(strTicketno ,
					"Travel Expense", "Bike", "Home", atmadress, claimkms, claimamount, "Travel Expense", runningno, attachval);

			updatelist();
		}

	}

	/**
	 * String.valueOf turns a null ticket number into the text "null", so the queries then match
	 * rows stored under that text.
	 */
	private String[] ticketArgs() {
		return new String[]{String.valueOf(strTicketno)};
	}
}
