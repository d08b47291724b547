/*
 * Shows and edits the spare parts saved against the current call, read from tbl_save_spareused for
 * the ticket number that NewCallClose_Activity holds in static fields. onCreateView, onResume and
 * updatelist each query that table again, refill the parallel column lists and wrap each row in a
 * HashMap for PartsUsedAdapter; an empty result detaches the list's adapter. Tapping a row deletes
 * it after a confirmation and reloads the list. Add Spare opens AddSpare, and onResume reloads the
 * list when the fragment comes back. Next enforces the spare-mandatory flags, packs every saved
 * row into one string and hands it to the host activity through PartsUsedFragmentCallback.
 */
package com.obnedor.vortexcrm;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.obnedor.vortexcrm.adapter.PartsUsedAdapter;
import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class NewPartsUsedFragment extends Fragment {

	DatabaseHelper dbHeplper;
	/**
	 * Every query and delete here goes through this connection, and it is opened writable in
	 * onCreateView, so each handler and onResume rely on onCreateView having run first.
	 */
	SQLiteDatabase readdata;
	PartsUsedAdapter adapter;
	SyncDBAdapter syncDBAdapter;

	SharedPreferences prefs;
	Button btnAddSpare, btnNext, btnBack;
	ListView lvPartlist;

	/**
	 * Parallel lists: index i of each list belongs to the same database row, and each reload
	 * clears and refills them together. getlistDescription also gives the row count that Next
	 * checks and the description used to delete a tapped row.
	 */
	ArrayList<String> getlistModel = new ArrayList<String>();
	ArrayList<String> getlistModule = new ArrayList<String>();
	ArrayList<String> getlistDescription = new ArrayList<String>();

	/**
	 * Hold the columns of the last row read, and are reset to empty strings when the ticket has no
	 * rows.
	 */
	public String strModel, strModuleName, strDesc, strSerialno, strQty,
			strTicketno, strsparecall,strItemcode;
	ArrayList<String> getlistQty = new ArrayList<String>();
	ArrayList<String> getlistSerialNo = new ArrayList<String>();
	ArrayList<String> getlistItemCode = new ArrayList<String>();

	/**
	 * Copied from NewCallClose_Activity.mSpareCall once in onCreateView; Next compares it with
	 * "Yes".
	 */
	String strSpareCall1;
	/**
	 * Built afresh on each Next press and passed to the host activity.
	 */
	public String strSpareItemVal = "";


	private Context mContext;
	/**
	 * Stays null unless the hosting activity implements PartsUsedFragmentCallback; Next calls it.
	 */
	private PartsUsedFragmentCallback mCallback;
	private View mRootView;

	/**
	 * Map keys under which each row's values are put for PartsUsedAdapter.
	 */
	public static final String KEY_MODULE = "mModule";
	public static final String KEY_MODEL = "mModel";
	public static final String KEY_DESCRIPTION = "mDesc";
	public static final String KEY_SERIALNO = "mSerialno";
	public static final String KEY_QTY = "mQty";
	public static final String KEY_IMAGE = "mImage";
	public static final String MODULE_NAME = "sModule", MODEL_NAME = "sModel",
			DESCRIPTION = "sDescription", SERIAL_NO = "sSerialNo",
			QTY = "sQty", SPARE_ITEM_VAL = "sItemVal";

	/**
	 * Inflates the layout, opens the database, loads the ticket's saved spares and wires the three
	 * buttons and the row click. The ticket number is read here, once, from NewCallClose_Activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = View.inflate(getActivity(), R.layout.partsused_fragment,
				null);
		mContext = getActivity();
		// The callback is taken from the host only when it implements the interface.
		if (getActivity() instanceof PartsUsedFragmentCallback) {
			mCallback = (PartsUsedFragmentCallback) getActivity();
		}

		btnAddSpare = (Button) mRootView.findViewById(R.id.btnAddSpare);
		btnNext = (Button) mRootView.findViewById(R.id.btnNext);
		btnBack = (Button) mRootView.findViewById(R.id.btnBack);
		lvPartlist = (ListView) mRootView.findViewById(R.id.lvPartlist);

		strTicketno = NewCallClose_Activity.mDocketNo;
		 strsparecall = NewCallClose_Activity.msparecall;
		 System.out.print("SpareCall"+strsparecall);

		System.out.println("/n strTicketno " + strTicketno);

		dbHeplper = new DatabaseHelper(mContext, "vortex_crm_db", null, 64);
		readdata = dbHeplper.getReadableDatabase();
		readdata = dbHeplper.getWritableDatabase();

		syncDBAdapter = new SyncDBAdapter(mContext);
		syncDBAdapter.open();

		Log.i("PartsUsed Fragemnt", "On create called");
		// A cursor over every saved spare for this ticket; String.valueOf turns a null ticket
		// number into the text "null".
		Cursor checkpartsused = readdata
				.rawQuery(
						"Select * from tbl_save_spareused Where TICKET_NO=?",
						new String[] { String.valueOf(strTicketno) });
		// Rows exist: the lists are cleared before the cursor is walked, so a reload never appends
		// to the previous contents.
		if (checkpartsused.getCount() > 0) {
			checkpartsused.moveToFirst();
			// clearall item in list array
			getlistModule.clear();
			getlistModel.clear();
			getlistDescription.clear();
			getlistSerialNo.clear();
			getlistQty.clear();
			getlistItemCode.clear();

			while (!checkpartsused.isAfterLast()) {
				strModuleName = checkpartsused.getString(checkpartsused
						.getColumnIndex("MODULE"));
				strModel = checkpartsused.getString(checkpartsused
						.getColumnIndex("MODEL"));
				strDesc = checkpartsused.getString(checkpartsused
						.getColumnIndex("DESCS"));
				strSerialno = checkpartsused.getString(checkpartsused
						.getColumnIndex("SERIAL_NO"));
				strQty = checkpartsused.getString(checkpartsused
						.getColumnIndex("QTY"));
				strItemcode = checkpartsused.getString(checkpartsused
						.getColumnIndex("MODULE_CODE"));

				getlistModule.add(strModuleName);
				getlistDescription.add(strDesc);
				getlistSerialNo.add(strSerialno);
				getlistQty.add(strQty);
				getlistItemCode.add(strItemcode);

				checkpartsused.moveToNext();
			}
			// One map per row, in cursor order; two saved spares give two maps, shown as rows 0
			// and 1, which match list indexes 0 and 1 on a tap.
			ArrayList<HashMap<String, String>> partlist = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < getlistModule.size(); i++) {

				HashMap<String, String> hmlit = new HashMap<String, String>();
				hmlit.put(KEY_MODULE, getlistModule.get(i));
				hmlit.put(KEY_DESCRIPTION, getlistDescription.get(i));
				hmlit.put(KEY_QTY, getlistQty.get(i));
				hmlit.put(KEY_SERIALNO, getlistSerialNo.get(i));
				partlist.add(hmlit);
				System.out.println("/n Offline " + partlist);

				adapter = new PartsUsedAdapter(mContext, partlist);

			}
			lvPartlist.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			// No rows: with the adapter removed the list shows nothing.
			strModel = "";
			strModuleName = "";
			strDesc = "";
			strSerialno = "";
			strQty = "";
			strItemcode = "";
			lvPartlist.setAdapter(null);

		}
		checkpartsused.close();

		// Opens AddSpare with this ticket's number; the new row appears when onResume reloads the
		// list.
		btnAddSpare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent addspareitem = new Intent(mContext, AddSpare.class);
				addspareitem.putExtra("ticketNo", strTicketno);
				startActivity(addspareitem);
			}
		});

		// validation Spare mandate
		strSpareCall1 = NewCallClose_Activity.mSpareCall;
		  System.out.print("SpareCall"+strSpareCall1);


		// Validates that spares were given when the call requires them, then packs the ticket's
		// rows for the host.
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				NewOtherDetailFragment nf = new NewOtherDetailFragment();
				nf.cnt = 0;
				System.out.println("/n btnNext strTicketno " + strTicketno);


				// Cleared first so that pressing Next again does not append the rows a second
				// time.
				strSpareItemVal = "";

				Cursor checkpartsused = readdata
						.rawQuery(
								"Select * from tbl_save_spareused Where TICKET_NO=?",
								new String[] { String.valueOf(strTicketno) });
				System.out.println("/n btnNext count "
						+ checkpartsused.getCount());

				// The count comes from the lists as last loaded, not from the fresh cursor.
				final int strsparecallitems = getlistDescription.size();
				// The mSpareCall flag is checked before msparecall. Either flag set to "Yes" with
				// zero items shows its own alert and ends the press without calling the host.
				if(strSpareCall1.equals("Yes") && strsparecallitems == 0){
					alertmessage("Spare Items Can't be empty");
				}else if(strsparecall.equals("Yes") && strsparecallitems == 0){
					alertmessage("Spare Should be Used for this Call");
				} else{
					// Two rows give, for example, "C1~M1~D1~S1~1^C2~M2~D2~S2~2^", one record per
					// row in cursor order.
					if (checkpartsused.getCount() > 0) {
						checkpartsused.moveToFirst();


						while (!checkpartsused.isAfterLast()) {
							Log.i("Partused Fragemnt", "btn Next Called");
							strModuleName = checkpartsused.getString(checkpartsused
									.getColumnIndex("MODULE"));
							strModel = checkpartsused.getString(checkpartsused
									.getColumnIndex("MODEL"));
							strDesc = checkpartsused.getString(checkpartsused
									.getColumnIndex("DESCS"));
							strSerialno = checkpartsused.getString(checkpartsused
									.getColumnIndex("SERIAL_NO"));
							strQty = checkpartsused.getString(checkpartsused
									.getColumnIndex("QTY"));

							strItemcode = checkpartsused.getString(checkpartsused
									.getColumnIndex("MODULE_CODE"));

							// one record per spare: code~module~description~serial~qty, ended by ^
							strSpareItemVal += strItemcode + "~"
									+ strModuleName + "~" + strDesc
									+ "~" + strSerialno + "~" + strQty + "^";

							checkpartsused.moveToNext();
						}
					} else {
						strModel = "";
						strModuleName = "";
						strDesc = "";
						strSerialno = "";
						strQty = "";
						strItemcode = "";
						strSpareItemVal = "";

					}
					checkpartsused.close();

					Log.i("Partused Fragemnt", "btn Next strSpareItemVal"
							+ strSpareItemVal);
					// The packed string goes to the host activity, which handles moving on from
					// this screen.
					mCallback.onContinueClick(strSpareItemVal);
				}
			}
		});

		// clearItems only shows its dialog, so the back stack is popped at once and does not wait
		// for the user's answer.
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearItems();

				if (getFragmentManager().getBackStackEntryCount() != 0) {

					getFragmentManager().popBackStack();

				}
			}
		});

		// Asks for confirmation, then deletes the tapped row and reloads the list.
		lvPartlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final AlertDialog.Builder aleret = new AlertDialog.Builder(
						mContext);
				aleret.setMessage("Are you sure want to remove this spare?");
				aleret.setCancelable(false);
				aleret.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {

								// The tapped row: this ticket's spare of that module and trimmed
								// description (AddSpareActivity keeps that pair unique per ticket).
								readdata.execSQL("Delete from tbl_save_spareused Where DESCS=? AND TICKET_NO=? AND MODULE=?",
										new Object[] { getlistDescription.get(position)
										.trim(), String.valueOf(strTicketno), getlistModule.get(position) });
								Toast.makeText(
										mContext,
										"on item removed"
												+ getlistDescription.get(
												position).trim(),
										Toast.LENGTH_SHORT).show();

								// Reloading keeps list positions in line with the table after the
								// delete.
								updatelist();

							}
						});
				aleret.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {

							}
						});
				aleret.show();

			}
		});
		return mRootView;
	}

	/**
	 * Runs after onCreateView on first display and each time the fragment resumes, for example
	 * after AddSpare closes. It reloads the list the same way onCreateView does.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.i("PartsUsed Fragemnt", "On Resume called");
		Cursor checkpartsused = readdata
				.rawQuery(
						"Select * from tbl_save_spareused Where TICKET_NO=?",
						new String[] { String.valueOf(strTicketno) });
		if (checkpartsused.getCount() > 0) {
			checkpartsused.moveToFirst();
			// clearall item in list array
			getlistModule.clear();
			getlistModel.clear();
			getlistDescription.clear();
			getlistSerialNo.clear();
			getlistQty.clear();
			getlistItemCode.clear();

			while (!checkpartsused.isAfterLast()) {
				strModuleName = checkpartsused.getString(checkpartsused
						.getColumnIndex("MODULE"));
				strModel = checkpartsused.getString(checkpartsused
						.getColumnIndex("MODEL"));
				strDesc = checkpartsused.getString(checkpartsused
						.getColumnIndex("DESCS"));
				strSerialno = checkpartsused.getString(checkpartsused
						.getColumnIndex("SERIAL_NO"));
				strQty = checkpartsused.getString(checkpartsused
						.getColumnIndex("QTY"));
				strItemcode = checkpartsused.getString(checkpartsused
						.getColumnIndex("MODULE_CODE"));

				getlistModule.add(strModuleName);
				getlistModel.add(strModel);
				getlistDescription.add(strDesc);
				getlistSerialNo.add(strSerialno);
				getlistQty.add(strQty);
				getlistItemCode.add(strItemcode);

				checkpartsused.moveToNext();
			}
			ArrayList<HashMap<String, String>> partlist = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < getlistModule.size(); i++) {

				HashMap<String, String> hmlit = new HashMap<String, String>();
				hmlit.put(KEY_MODULE, getlistModule.get(i));
				hmlit.put(KEY_DESCRIPTION, getlistDescription.get(i));
				hmlit.put(KEY_QTY, getlistQty.get(i));
				hmlit.put(KEY_SERIALNO, getlistSerialNo.get(i));
				partlist.add(hmlit);
				System.out.println("/n Offline " + partlist);

				adapter = new PartsUsedAdapter(mContext, partlist);

			}
			lvPartlist.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			strModel = "";
			strModuleName = "";
			strDesc = "";
			strSerialno = "";
			strQty = "";
			strItemcode = "";
			lvPartlist.setAdapter(null);

		}
		checkpartsused.close();

	}


	/**
	 * Reloads the lists and the adapter from the table, as onResume does, but model values are not
	 * read. A failure is caught and shown as a toast that includes the ticket number.
	 */
	public void updatelist() {

		try {
			Cursor checkpartsused = readdata
					.rawQuery(
							"Select * from tbl_save_spareused Where TICKET_NO=?",
							new String[] { String.valueOf(strTicketno) });
			if (checkpartsused.getCount() > 0) {

				checkpartsused.moveToFirst();
				// clearall item in list array
				getlistModule.clear();
				getlistModel.clear();
				getlistDescription.clear();
				getlistSerialNo.clear();
				getlistQty.clear();
				getlistItemCode.clear();

				while (!checkpartsused.isAfterLast()) {
					strModuleName = checkpartsused.getString(checkpartsused
							.getColumnIndex("MODULE"));
					strDesc = checkpartsused.getString(checkpartsused
							.getColumnIndex("DESCS"));
					strSerialno = checkpartsused.getString(checkpartsused
							.getColumnIndex("SERIAL_NO"));
					strQty = checkpartsused.getString(checkpartsused
							.getColumnIndex("QTY"));
					strItemcode = checkpartsused.getString(checkpartsused
							.getColumnIndex("MODULE_CODE"));

					getlistModule.add(strModuleName);
					getlistDescription.add(strDesc);
					getlistSerialNo.add(strSerialno);
					getlistQty.add(strQty);
					getlistItemCode.add(strItemcode);

					checkpartsused.moveToNext();
				}

				ArrayList<HashMap<String, String>> spareitemlist = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < getlistModule.size(); i++) {

					HashMap<String, String> hmlit = new HashMap<String, String>();
					hmlit.put(KEY_MODULE, getlistModule.get(i));
					hmlit.put(KEY_DESCRIPTION, getlistDescription.get(i));
					hmlit.put(KEY_QTY, getlistQty.get(i));
					hmlit.put(KEY_SERIALNO, getlistSerialNo.get(i));
					spareitemlist.add(hmlit);
					System.out.println("/n Offline " + spareitemlist);

				}
				// The adapter is built once from the finished list of maps.
				adapter = new PartsUsedAdapter(mContext, spareitemlist);

				lvPartlist.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				strModel = "";
				strModuleName = "";
				strDesc = "";
				strSerialno = "";
				strQty = "";
				strItemcode = "";
				System.out.println(" No data found!");
				// The last spare was removed: Next counts this list
				getlistDescription.clear();
				// The adapter is detached, so the list shows nothing.
				lvPartlist.setAdapter(null);
				adapter = new PartsUsedAdapter(mContext, null);
				adapter.notifyDataSetChanged();
			}

			checkpartsused.close();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, e.toString() + strTicketno,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * When the ticket has saved rows, this shows a confirmation whose OK deletes every row for
	 * the ticket. When it has none, a toast with the ticket number is shown instead.
	 */
	public void clearItems() {
		Cursor checkpartused = readdata
				.rawQuery(
						"Select * from tbl_save_spareused WHERE TICKET_NO=? ",
						new String[] { String.valueOf(strTicketno) });
		checkpartused.moveToFirst();
		if (checkpartused.getCount() > 0) {
			final AlertDialog.Builder aleret = new AlertDialog.Builder(mContext);
			aleret.setMessage("Are u sure want clear spare items!");

			aleret.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialogInterface, int i) {

							// Only the table changes here; the on-screen list keeps its rows until
							// onResume or updatelist reloads them.
							readdata.execSQL("Delete from tbl_save_spareused Where TICKET_NO=?",
									new Object[] { String.valueOf(strTicketno) });

						}
					});
			aleret.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialogInterface, int i) {

						}
					});
			aleret.show();

		} else {
			Toast.makeText(mContext, " No data ! " + strTicketno,
					Toast.LENGTH_SHORT).show();
		}
		checkpartused.close();
	}

	/**
	 * Shows a modal message that can only be dismissed with Ok; nothing else happens when it is
	 * closed.
	 */
	public void alertmessage(String message) {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
		alertbox.setMessage(message);
		alertbox.setCancelable(false);
		alertbox.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				});

		alertbox.show();
	}

	/**
	 * The host implements this to receive the packed spare string built by Next.
	 */
	public interface PartsUsedFragmentCallback {
		public void onContinueClick(String strSpareItemVal);

	}
}
