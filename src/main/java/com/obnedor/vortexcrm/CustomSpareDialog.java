/*
 * A dialog that records one spare part against a ticket: it shows the module name, takes a
 * quantity and a serial number, and saves a row to tbl_save_spareused through SyncDBAdapter. On
 * save it parses the quantity, looks for an existing row with the same ticket, description and
 * module, then checks in order for an empty quantity, zero, a missing serial when the quantity is
 * 1, and a duplicate. The first check that fails shows an alert. On success it inserts the row and
 * finishes the hosting activity, while cancel only dismisses the dialog.
 */
package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.UrlDetails;

public class CustomSpareDialog extends Dialog {

	public Activity c;
	public EditText etQty, etSerialNo;
	public Button btnSave, btnCancel;
	public Dialog d;
	TextView txtModel;
	/**
	 * ticketno, desc and module together form the key for the duplicate check; ItemCode is stored
	 * with the saved row.
	 */
	public String ticketno, module, model, desc, exce, ItemCode, serialno,imgURL;
	public Button btnBarcode;
	ImageView ivPartsIcon;
	SyncDBAdapter syncDBAdapter;
	DatabaseHelper dbHelper;
	SQLiteDatabase readdata;
	UrlDetails urls11;

	public CustomSpareDialog(Activity a, String ticketno, String module,
			String model, String desc, String imgURL,String ItemCode) {
		super(a);
		this.c = a;
		this.ticketno = ticketno;
		this.model = model;
		this.module = module;
		this.desc = desc;
		this.imgURL = imgURL;
		this.ItemCode = ItemCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_spare_dialog);

		txtModel = (TextView) findViewById(R.id.txtModelname);
		etQty = (EditText) findViewById(R.id.etQty);
		etSerialNo = (EditText) findViewById(R.id.etSerialNo);
		btnSave = (Button) findViewById(R.id.btnSubmit);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnBarcode = (Button) findViewById(R.id.btnBarcode);
		ivPartsIcon = (ImageView) findViewById(R.id.ivPartsIcon);

		txtModel.setText(module);
		dbHelper = new DatabaseHelper(c, "vortex_crm_db", null, 64);
		readdata=dbHelper.getReadableDatabase();
		readdata=dbHelper.getWritableDatabase();

		syncDBAdapter = new SyncDBAdapter(c);
		syncDBAdapter.open();
		
		btnSave.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// EXTRACTING THE FIELDS VALUES TO THE VARIABLE
				int qty = 0;
				
				boolean isInserted = false;
				
				// A blank quantity leaves qty at 0, and the empty-quantity check below reports it
				// first.
				if(!etQty.getText().toString().trim().equals(""))
				qty = Integer.parseInt(etQty.getText().toString().trim());

				// The lookup runs before validation so isInserted is ready for the final check.
				// String.valueOf turns a null field into the text "null" instead of passing null.
				Cursor cursor = readdata.rawQuery("SELECT * FROM tbl_save_spareused WHERE TICKET_NO = ? AND DESCS = ? AND MODULE = ? ",
						new String[] { String.valueOf(ticketno), String.valueOf(desc), String.valueOf(module) });
				while(cursor.moveToNext())
				{
					String mod = cursor.getString(cursor.getColumnIndex("MODULE"));
					String desc1 = cursor.getString(cursor.getColumnIndex("DESCS"));

					// Rows already match through the SQL filter; the first matching row sets
					// isInserted and stops the loop.
					if(mod.equals(module) && desc1.equals(desc))
					{
						isInserted = true;
						break;
					}

				}

				cursor.close();    
				
				// CHECK WETHER IF ALREADY INSERTED
				if (etQty.getText().toString().trim().equals("")) {
					showAlertMsg("Quantity cannot be empty");
				} else if(qty == 0){
					showAlertMsg("Quantity must be grater than zero");
				} 
				else if (qty == 1 && etSerialNo.getText().toString().trim().equals("")) {
					showAlertMsg("Serial No cannot be empty");
				} 
				else if (isInserted) {
					showAlertMsg("The spare item already added");
				}
				else {

					System.out.println("Item Code" + ItemCode);
					// INSERTING TO TABLE : SPARE_USED

					syncDBAdapter.insertSaveSpareUsed(ticketno, ItemCode,
							module, desc,etSerialNo.getText().toString().trim(),
							qty);

					Toast.makeText(c, "Spare Added", Toast.LENGTH_SHORT).show();
					// Finishing the activity passed into the constructor also closes this dialog
					// with it.
					c.finish();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Toast.makeText(c, "Spare cancelled", Toast.LENGTH_SHORT).show();
				// Closes only the dialog; the hosting activity stays open.
				dismiss();
			}
		});

		btnBarcode.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
	}

	/**
	 * Each alert's OK button only closes the alert, so the spare dialog stays open with the user's
	 * input intact.
	 */
	private void showAlertMsg(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

}
