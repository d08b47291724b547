/*
 * Lists the spare parts saved for the current ticket in the local tbl_save_spareused table. It
 * lets the user add spares through the AddSpare activity, remove one row, or clear them all, and
 * passes the spares on as a single delimited string. The ticket number and the two spare-call
 * flags are read from static fields of CallClose_Activity when the view is created. onCreateView,
 * onResume and updatelist each re-query the table and rebuild the parallel lists and the adapter,
 * so the positions shown in the list match the list indexes used for deletion. Next checks those
 * lists, rebuilds the string from the table, and hands it to the hosting activity through
 * PartsUsedFragmentCallback.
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

public class PartsUsedFragment extends Fragment {

	public static final String KEY_MODULE = "mModule";
	public static final String KEY_SERIALNO = "mSerialno";
	public static final String KEY_QTY = "mQty";
	public static final String KEY_DESCRIPTION = "mDesc";
	public static final String KEY_MODEL = "mModel";
	public static final String KEY_IMAGE = "mImage";


	private View mRootView;
	private Context mContext;
	/**
	 * Set only when the hosting activity implements PartsUsedFragmentCallback; the Next button
	 * calls it to hand over the spare string.
	 */
	private PartsUsedFragmentCallback mCallback;
	
	Button btnAddSpare, btnNext, btnBack;
	ListView lvPartlist;
	SyncDBAdapter syncDBAdapter;
	public String strModuleName, strModel, strDesc, strQty, strSerialno, strItemcode, strTicketno, strsparecall;
	String strSpareCall1;
	SharedPreferences prefs;
	SQLiteDatabase readdata;
	DatabaseHelper dbHeplper;
	/**
	 * Parallel lists: index i of each list describes the same table row, in cursor order. The size
	 * of getlistDescription is what Next counts to decide whether any spare is present.
	 */
	ArrayList<String> getlistModel = new ArrayList<String>();
	ArrayList<String> getlistModule = new ArrayList<String>();
	ArrayList<String> getlistDescription = new ArrayList<String>();
	ArrayList<String> getlistQty = new ArrayList<String>();
	ArrayList<String> getlistSerialNo = new ArrayList<String>();
	ArrayList<String> getlistItemCode = new ArrayList<String>();
	// Each spare as code~module~description~serial~qty, every entry ended by '^'
	public String strSpareItemVal = "";
	
	PartsUsedAdapter adapter;
	
	
	public static final String MODULE_NAME = "sModule";
	public static final String MODEL_NAME = "sModel";
	public static final String DESCRIPTION = "sDescription";
	public static final String QTY = "sQty";
	public static final String SERIAL_NO = "sSerialNo";
	public static final String SPARE_ITEM_VAL = "sItemVal";
	
	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = View.inflate(getActivity(), R.layout.partsused_fragment, null);
		mContext = getActivity();
		if (getActivity() instanceof PartsUsedFragmentCallback) {
			mCallback = (PartsUsedFragmentCallback) getActivity();
		}
		btnAddSpare = (Button) mRootView.findViewById(R.id.btnAddSpare);
		btnNext = (Button) mRootView.findViewById(R.id.btnNext);
		btnBack = (Button) mRootView.findViewById(R.id.btnBack);
		lvPartlist = (ListView) mRootView.findViewById(R.id.lvPartlist);
		
		// Read once per view creation; every query and delete in this fragment filters on this
		// ticket number.
		strTicketno = CallClose_Activity.mDocketNo;
		strsparecall = CallClose_Activity.msparecall;
		System.out.print("debug1233 "+strsparecall);

		
		// Opens the local database by name with schema version 64. The second call leaves readdata
		// holding the writable handle, which then serves both the reads and the deletes.
		dbHeplper = new DatabaseHelper(mContext, "vortex_crm_db", null, 64);
		readdata = dbHeplper.getReadableDatabase();
		readdata = dbHeplper.getWritableDatabase();
		syncDBAdapter = new SyncDBAdapter(mContext);
		syncDBAdapter.open();
		
		Log.i("PartsUsed Fragemnt","On create called");
		Cursor search = readdata.rawQuery("Select * from tbl_save_spareused Where TICKET_NO=?",
				new String[] { String.valueOf(strTicketno) });
		// With no saved rows, the lists keep whatever they held before and the list view gets no
		// adapter.
		if (search.getCount() > 0) {
			search.moveToFirst();
			getlistModule.clear();
			getlistModel.clear();
			getlistDescription.clear();
			getlistSerialNo.clear();
			getlistQty.clear();
			getlistItemCode.clear();
			
			while (!search.isAfterLast()) {
				
				strModuleName = search.getString(search.getColumnIndex("MODULE"));
				strModel = search.getString(search.getColumnIndex("MODEL"));
				strDesc = search.getString(search.getColumnIndex("DESCS"));
				strSerialno = search.getString(search.getColumnIndex("SERIAL_NO"));
				strQty = search.getString(search.getColumnIndex("QTY"));
				strItemcode = search.getString(search.getColumnIndex("MODULE_CODE"));
				
				getlistModule.add(strModuleName);
				getlistDescription.add(strDesc);
				getlistSerialNo.add(strSerialno);
				getlistQty.add(strQty);
				getlistItemCode.add(strItemcode);
				search.moveToNext();
			}
			
			// Each row becomes a map of module, description, quantity and serial, keyed by the
			// KEY_ constants, for PartsUsedAdapter.
			ArrayList<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < getlistModule.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(KEY_MODULE, getlistModule.get(i));
				map.put(KEY_DESCRIPTION, getlistDescription.get(i));
				map.put(KEY_QTY, getlistQty.get(i));
				map.put(KEY_SERIALNO, getlistSerialNo.get(i));
				temp.add(map);
				System.out.println("/n Offline " + temp);
				adapter = new PartsUsedAdapter(mContext, temp);
			}

			lvPartlist.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		else {
			strModel = "";
			strModuleName = "";
			strDesc = "";
			strSerialno = "";
			strQty = "";
			strItemcode = "";
			
			lvPartlist.setAdapter(null);
		}

		search.close();
		
		
		
		
		btnAddSpare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The ticket is passed under the extra "ticketNo". Rows saved for this ticket
				// while that screen is open appear when onResume re-queries on return.
				Intent addSpareIntent = new Intent(mContext, AddSpare.class);
				addSpareIntent.putExtra("ticketNo", strTicketno);
				startActivity(addSpareIntent);
			}
		});
		
		// A second spare flag from CallClose_Activity; Next refuses to go on with an empty spare
		// list when either flag equals "Yes".
		strSpareCall1 = CallClose_Activity.mSpareCall;
		
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OtherDetailFragment obj=new OtherDetailFragment();
				obj.cnt=0;
				
				System.out.println("/n btnNext strTicketno "+strTicketno);
				strSpareItemVal="";
				Cursor search = readdata.rawQuery("Select * from tbl_save_spareused Where TICKET_NO=?",
						new String[] { String.valueOf(strTicketno) });
				System.out.println("/n btnNext count "+search.getCount());
				// Counts the in-memory list, not the cursor, so it depends on the lists having
				// been reloaded after the last add or remove.
				int spareCnt=getlistDescription.size();
				// Two checks with different messages, the first on strSpareCall1 and the second on
				// strsparecall; each fires only when no spare is listed.
				if(strSpareCall1.equals("Yes") && spareCnt == 0){
					alertmessage("Spare Items Can't be empty");
				}
				else if(strsparecall.equals("Yes") && spareCnt == 0){
					alertmessage("Spare Should be Used for this Call");
				}
				else{
				if (search.getCount() > 0) 
				{
					search.moveToFirst();
					
					while (!search.isAfterLast()) {
						Log.i("Partused Fragemnt","btn Next Called");
						 
						strModuleName = search.getString(search.getColumnIndex("MODULE"));
						strModel = search.getString(search.getColumnIndex("MODEL"));
						strDesc = search.getString(search.getColumnIndex("DESCS"));
						strSerialno = search.getString(search.getColumnIndex("SERIAL_NO"));
						strQty = search.getString(search.getColumnIndex("QTY"));
						strItemcode = search.getString(search.getColumnIndex("MODULE_CODE"));
						
						// MODEL is read but left out. For example, two rows C1/M1/D1/S1/2 and
						// C2/M2/D2/S2/1 give "C1~M1~D1~S1~2^C2~M2~D2~S2~1^".
						strSpareItemVal = strSpareItemVal + strItemcode +"~"+ strModuleName +"~"+ strDesc +"~"+ strSerialno +"~"+ strQty +"^";
						
						search.moveToNext();	
					}
				}
				else 
				{
					strModel = "";
					strModuleName = "";
					strDesc = "";
					strSerialno = "";
					strQty = "";
					strItemcode = "";
					// No rows: an empty string is passed on.
					strSpareItemVal = "";
				}

				search.close();
				
				Log.i("Partused Fragemnt","btn Next strSpareItemVal"+strSpareItemVal);
				
				// Reached only after both checks pass; the string was reset above, so it is
				// rebuilt from the table on every tap.
				mCallback.onContinueClick(strSpareItemVal);
				
				}
			}
		});
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clear dialog is not awaited: the back stack is popped right away, and the
				// delete runs only if OK is tapped later.
				clearItems();
				
				// Returns to the previous fragment only when one was added to the back stack.
				if(getFragmentManager().getBackStackEntryCount() != 0) 
	            {
	                getFragmentManager().popBackStack();
	            }
				
			}
		});
		
		
		// Tapping a row asks before removing that one spare; Cancel just closes the dialog.
		lvPartlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
				alertDialog.setMessage("Are you sure want to remove this spare?");
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tapped row: this ticket's spare of that module and trimmed description
						// (AddSpareActivity keeps that pair unique per ticket). position must index
						// the lists in the same order the adapter shows.
						readdata.execSQL("Delete from tbl_save_spareused Where DESCS=? AND TICKET_NO=? AND MODULE=?",
								new Object[] { getlistDescription.get(position).trim(), String.valueOf(strTicketno), getlistModule.get(position) });
						Toast.makeText(mContext,"on item removed" + getlistDescription.get(position).trim(), Toast.LENGTH_SHORT).show();
						// Re-reads the table so the lists and the adapter positions line up again
						// with what is shown.
						updatelist();
						
					}
				});
				
				alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				});
				alertDialog.show();
				
			}
		});
		
			
		return mRootView;
}
	
	/**
	 * Runs after onCreateView and on every return to the fragment, for example back from AddSpare,
	 * so spares added meanwhile appear. Unlike onCreateView, this load also fills getlistModel.
	 */
	@Override
    public void onResume() {
        super.onResume();
        Log.i("PartsUsed Fragemnt","On Resume called");
        Cursor search = readdata.rawQuery("Select * from tbl_save_spareused Where TICKET_NO=?",
				new String[] { String.valueOf(strTicketno) });
		if (search.getCount() > 0) {
			search.moveToFirst();
			getlistModule.clear();
			getlistModel.clear();
			getlistDescription.clear();
			getlistSerialNo.clear();
			getlistQty.clear();
			getlistItemCode.clear();
			
			while (!search.isAfterLast()) {
				
				strModuleName = search.getString(search.getColumnIndex("MODULE"));
				strModel = search.getString(search.getColumnIndex("MODEL"));
				strDesc = search.getString(search.getColumnIndex("DESCS"));
				strSerialno = search.getString(search.getColumnIndex("SERIAL_NO"));
				strQty = search.getString(search.getColumnIndex("QTY"));
				strItemcode = search.getString(search.getColumnIndex("MODULE_CODE"));
				
				getlistModule.add(strModuleName);
				getlistModel.add(strModel);
				getlistDescription.add(strDesc);
				getlistSerialNo.add(strSerialno);
				getlistQty.add(strQty);
				getlistItemCode.add(strItemcode);
				search.moveToNext();
			}
			
			ArrayList<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < getlistModule.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(KEY_MODULE, getlistModule.get(i));
				map.put(KEY_DESCRIPTION, getlistDescription.get(i));
				map.put(KEY_QTY, getlistQty.get(i));
				map.put(KEY_SERIALNO, getlistSerialNo.get(i));
				temp.add(map);
				System.out.println("/n Offline " + temp);
				adapter = new PartsUsedAdapter(mContext, temp);
			}

			lvPartlist.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		else {
			strModel = "";
			strModuleName = "";
			strDesc = "";
			strSerialno = "";
			strQty = "";
			strItemcode = "";
			
			lvPartlist.setAdapter(null);
		}

		search.close();
    }
	
	/**
	 * Reloads after a single removal. Unlike the other loads, it builds the adapter once after the
	 * loop; any query error is printed and shown as a toast together with the ticket number.
	 */
	public void updatelist(){
		
		 try{
			 Cursor search = readdata.rawQuery("Select * from tbl_save_spareused Where TICKET_NO=?",
						new String[] { String.valueOf(strTicketno) });
				if (search.getCount() > 0) {
					search.moveToFirst();
					getlistModule.clear();
					getlistModel.clear();
					getlistDescription.clear();
					getlistSerialNo.clear();
					getlistQty.clear();
					getlistItemCode.clear();
					
					while (!search.isAfterLast()) {
						
						strModuleName = search.getString(search.getColumnIndex("MODULE"));
						strDesc = search.getString(search.getColumnIndex("DESCS"));
						strSerialno = search.getString(search.getColumnIndex("SERIAL_NO"));
						strQty = search.getString(search.getColumnIndex("QTY"));
						strItemcode = search.getString(search.getColumnIndex("MODULE_CODE"));
						
						getlistModule.add(strModuleName);
						getlistDescription.add(strDesc);
						getlistSerialNo.add(strSerialno);
						getlistQty.add(strQty);
						getlistItemCode.add(strItemcode);
						
						search.moveToNext();
					}
					
					ArrayList<HashMap<String, String>> temp = new ArrayList<HashMap<String, String>>();

					for (int i = 0; i < getlistModule.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(KEY_MODULE, getlistModule.get(i));
						map.put(KEY_DESCRIPTION, getlistDescription.get(i));
						map.put(KEY_QTY, getlistQty.get(i));
						map.put(KEY_SERIALNO, getlistSerialNo.get(i));
						temp.add(map);
						System.out.println("/n Offline " + temp);
						
					}
					adapter = new PartsUsedAdapter(mContext, temp);
					lvPartlist.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				else {
					strModel = "";
					strModuleName = "";
					strDesc = "";
					strSerialno = "";
					strQty = "";
					strItemcode = "";
					System.out.println(" No data found!");
					// The last spare was removed: Next counts this list
					getlistDescription.clear();
					lvPartlist.setAdapter(null);
					adapter = new PartsUsedAdapter(mContext, null);
					adapter.notifyDataSetChanged();
				}

				search.close();
		 }
		 catch(Exception e){
			 e.printStackTrace();
			 Toast.makeText(mContext,e.toString()+strTicketno, Toast.LENGTH_SHORT).show();
		 }
		
	}
	
	/**
	 * Asks before deleting every spare of the ticket, but only when at least one exists; otherwise
	 * a toast reports that there is no data.
	 */
	public void clearItems(){
		
		Cursor search = readdata.rawQuery("Select * from tbl_save_spareused WHERE TICKET_NO=? ",
				new String[] { String.valueOf(strTicketno) });
		search.moveToFirst();
		if(search.getCount()>0){
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setMessage("Are u sure want clear spare items!");
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes only on OK. The shown list is left as it is here; the next load reflects
				// the deletion.
				readdata.execSQL("Delete from tbl_save_spareused Where TICKET_NO=?",
						new Object[] { String.valueOf(strTicketno) });
			}
		});
		
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
		
		}
		else{
			
			Toast.makeText(mContext,"" + " No data ! " + strTicketno , Toast.LENGTH_SHORT).show();

		}
		 search.close();
		
	}
	
	/**
	 * Shows a message with a single Ok button that only dismisses it; the dialog is not
	 * cancelable, so Back cannot close it.
	 */
	public void alertmessage(String message){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setMessage(message);
		alertDialog.setCancelable(false);
		alertDialog.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
	alertDialog.show();
	}
	
	

	/**
	 * Implemented by the hosting activity to receive the spare string built when Next is tapped.
	 */
	public interface PartsUsedFragmentCallback {

		void onContinueClick(String strSpareItemVal);

	}


}
