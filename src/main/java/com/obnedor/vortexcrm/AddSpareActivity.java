/*
 * Records a spare part used against a ticket. The launching intent supplies the module, ticket
 * number, description, image URL and item code, and the screen shows the module name and image.
 * The user enters a quantity and a serial number, and the serial can be filled by a barcode scan.
 * On save, the code checks tbl_save_spareused for a row with the same ticket, description and
 * module. It then validates the input, inserts through SyncDBAdapter and returns RESULT_OK; cancel
 * returns RESULT_CANCELED.
 */
package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.UrlDetails;

public class AddSpareActivity extends Activity{
	TextView txtModel;
	ImageView ivPartsIcon;
	EditText etQty,etSerialNo;
	Button btnSave,btnCancel,	btnBarcode;
	DatabaseHelper dbHelper;
	SQLiteDatabase readdata;
	SyncDBAdapter syncDBAdapter;
	public String module,ticketno,desc,imgURL,ItemCode,serialno,model;
	UrlDetails urls11;
	/**
	 * Set to 1 by the barcode button and not reset afterwards; onActivityResult writes scanned
	 * text into the serial field only when it is 1.
	 */
	private int scanFieldPosition = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addspare_activity);

		txtModel=(TextView)findViewById(R.id.txtModelname);
		etQty=(EditText)findViewById(R.id.etQty);
		etSerialNo=(EditText)findViewById(R.id.etSerialNo);
		btnSave=(Button)findViewById(R.id.btnSubmit);
		btnCancel=(Button)findViewById(R.id.btnCancel);
		btnBarcode=(Button)findViewById(R.id.btnBarcode);
		ivPartsIcon=(ImageView)findViewById(R.id.ivPartsIcon);

		module = getIntent().getStringExtra("Module");
		ticketno = getIntent().getStringExtra("TicketNo");
		desc=getIntent().getStringExtra("Description");
		imgURL=getIntent().getStringExtra("ImageURL");
		ItemCode=getIntent().getStringExtra("ModuleCode");
		txtModel.setText(module);
		Glide.with(this)
				.load(imgURL)
				.into(ivPartsIcon);

		dbHelper = new DatabaseHelper(this, "vortex_crm_db",null,64);
		readdata = dbHelper.getReadableDatabase();
		// The second assignment replaces the first, so readdata holds the writable database that
		// the save handler queries.
		readdata = dbHelper.getWritableDatabase();

		syncDBAdapter=new SyncDBAdapter(this);
		// Opened once here and used for the insert on save.
		syncDBAdapter.open();

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays 0 when the field is blank, but the blank case is reported by the first
				// check below, before the zero check.
				int sparequantity=0;
				if(!etQty.getText().toString().trim().equals("")){
					sparequantity = Integer.parseInt(etQty.getText().toString().trim());
				}

				// Any returned row already matches all three values, so the loop sets status on
				// the first row whose MODULE and DESCS equal the current ones.
				Cursor cursorModel = readdata.rawQuery("SELECT * FROM tbl_save_spareused WHERE TICKET_NO = ? AND DESCS = ? AND MODULE = ? ",
						new String[]{ticketno, desc, module});

				boolean status=false;
				while(cursorModel.moveToNext()){
					String	moduleType=cursorModel.getString(cursorModel.getColumnIndex("MODULE"));
					String	status1=cursorModel.getString(cursorModel.getColumnIndex("DESCS"));

					if(moduleType.equals(module)&&status1.equals(desc))
					{
						status=true;
						break;
					}
				}
				cursorModel.close();

				// Only the first failing check shows a message. For example, quantity "1" with a
				// blank serial gives the serial message, while quantity "2" with a blank serial
				// passes on, because an empty string matches the pattern.
				if(etQty.getText().toString().trim().equals("")) {
					showAlertMsg("Quantity cannot be empty");
				}
				else if (sparequantity==0) {
					showAlertMsg("Quantity must be grater than zero");
				}
				else if (sparequantity==1 && etSerialNo.getText().toString().trim().equals("")) {
					showAlertMsg("Serial No cannot be empty");
				}
				// reject serial numbers with disallowed characters or suspicious keywords
				else if (!etSerialNo.getText().toString().trim().matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*")
						|| etSerialNo.getText().toString().trim().contains("delete")
						|| etSerialNo.getText().toString().trim().contains("select")
						|| etSerialNo.getText().toString().trim().contains("truncate")
						|| etSerialNo.getText().toString().trim().contains("having")
						|| etSerialNo.getText().toString().trim().contains("http")
						|| etSerialNo.getText().toString().trim().contains("www") ) {
					// The keyword tests are case-sensitive substring checks, so "selectA1" is
					// rejected but "SELECT" is not. "AB-12" is rejected because a hyphen is
					// outside the allowed character class.
					showAlertMsg("Serial No has Special Character");
				}
				else if(status){
					// The duplicate check is reported only after the quantity and serial pass.
					showAlertMsg("The spare item already added");
				}
				else{
					System.out.println("Item Code"+ItemCode);
					// The serial is stored trimmed, as it was validated.
					syncDBAdapter.insertSaveSpareUsed(ticketno,ItemCode,module,desc,etSerialNo.getText().toString().trim(),sparequantity);

					AlertDialog.Builder builder = new AlertDialog.Builder(AddSpareActivity.this);
					builder.setMessage("Saved Successfully");
					// With the dialog not cancelable, the user must press Ok, which closes the
					// screen with RESULT_OK.
					builder.setCancelable(false);
					builder.setNeutralButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									Intent returnIntent = new Intent();
									setResult(RESULT_OK, returnIntent);
									finish();

								}

							});
					builder.show();
				}

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(AddSpareActivity.this, "Spare cancelled", Toast.LENGTH_SHORT).show();
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});

		btnBarcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scanFieldPosition = 1;
				IntentIntegrator scanIntegrator = new IntentIntegrator(AddSpareActivity.this);
				// The scan opens CaptureActivityPortrait, and its result comes back through
				// onActivityResult.
				scanIntegrator.setCaptureActivity(CaptureActivityPortrait.class);
				scanIntegrator.initiateScan();

			}
		});
	}
	/**
	 * Shows a non-cancelable message whose Ok button only closes the dialog, so the screen stays
	 * open for correction.
	 */
	private void showAlertMsg(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setCancelable(false);
		builder.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which){
					}
				});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		IntentResult scanningResult = null;
		// IntentIntegrator returns null when requestCode is not the scanner's request code.
		scanningResult = IntentIntegrator.parseActivityResult(requestCode,resultCode, intent);
		System.out.println("QRCode value"+scanningResult);
		if (null != scanningResult && scanFieldPosition == 1 ) {
			// The scanned contents go into the serial field.
			String scanContent = scanningResult.getContents();
			String scanFormat = scanningResult.getFormatName();
			etSerialNo.setText(scanContent);
		} else {
			// Reached for a null result or before the barcode button has ever been pressed.
			Toast.makeText(this, "This QR code Not scanned", Toast.LENGTH_SHORT).show();
		}
	}

}
