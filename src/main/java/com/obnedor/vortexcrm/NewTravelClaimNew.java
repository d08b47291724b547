/*
 * Lets the user record expense lines for one docket, list and delete them, attach a camera or
 * gallery image, and hand every line plus their total to the host activity. onCreateView takes the
 * docket number and customer from static fields of NewCallClose_Activity, opens the database,
 * works out the next running number from tbl_save_travelclaim, fills the list and both spinners,
 * and then wires the buttons. Add to list validates the inputs, inserts a row through
 * SyncDBAdapter and calls updatelist to rebuild the list from the table. Next joins the saved rows
 * into one delimited string and passes it to TravelClaimNewCallback. The field start, the strXxx
 * values and the readdata handle are shared by all the listeners and by onActivityResult.
 */
package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The host activity has to implement TravelClaimNewCallback for the Next button to report
 * anything, because mCallback is only set from the activity in onCreateView.
 */
public class NewTravelClaimNew extends Fragment {
	/**
	 * This stays null when the host activity does not implement TravelClaimNewCallback.
	 */
	private TravelClaimNewCallback mCallback;
	private View mRootView;
    String strTicketno,getCustomer,uniqueid,strExpenseType,strTravelType,strFrom,strTo,strKms,strAmt,strComments1,strTravelClaim;
    /**
     * Running number for the next saved row. It stays 1 while the docket has no rows and otherwise
     * becomes MAX(RUNNINGNO)+1, so rows numbered 1 and 3 give 4.
     */
    public int start = 1;
    private Context mContext;
    DatabaseHelper dbHeplper;
    Cursor readqry,readSpares1,readPout,readPout1,pms;
    LinearLayout lvisible;
    SQLiteDatabase sqliteDB,readdata;
    Spinner expensetype,traveltype;

    /**
     * Keys of each row map handed to TravelClaimAdapter. The adapter reads the type, travel type
     * and amount from these keys.
     */
    public static final String KEY_EXPENSE_TYPE ="mExpenseType";
    public static final String KEY_TRAVEL_TYPE ="mTravelType";
    public static final String TRAVEL_CLAIM ="mTravelClaim";
    public static final String KEY_AMOUNT ="mAmount";
    public static final String AMT="amount";
    public static final String COMMENTS="comments";

    /**
     * onCreateView fills these with the saved rows to build the first list. getlist_expense_type
     * is then cleared and reused for the expense spinner options.
     */
    ArrayList<String> getlist_expense_type = new ArrayList<String>();
    ArrayList<String> getlist_travel_type = new ArrayList<String>();
    ArrayList<String> getlist_amount = new ArrayList<String>();
    ArrayList<String> getlist_attach_code = new ArrayList<String>();

    ArrayList<String> getlist_travel_type2 = new ArrayList<String>();

    /**
     * updatelist fills these, and their positions match the rows now shown. The item-click delete
     * reads the tapped row's expense type and ROWVALUE from them.
     */
    ArrayList<String> getlist_expense_type1 = new ArrayList<String>();
    ArrayList<String> getlist_travel_type1 = new ArrayList<String>();
    ArrayList<String> getlist_amount1 = new ArrayList<String>();
    ArrayList<String> getlist_attach_code1 =new ArrayList<String>();
    EditText from,to,kms,amount,comments1;

    String capturedImageFilePath,attach_Comments,strattach,isCameraImage,Camera_result;
    /**
     * Request codes passed to showAttachment and matched again in onActivityResult to tell the
     * camera result from the gallery result.
     */
    private static final int CAMERA_REQUEST = 2000,SELECT_PICTURE = 5;
    Button attachment,next,back,AddToList;
    ArrayList<String> get_traveltype = new ArrayList<String>();
    SyncDBAdapter syncDBAdapter;
    TravelClaimAdapter travelClaimAdapter;
    TestModel model;
    Uri mCapturedImageURI;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    ListView lvparttravel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        strTicketno = NewCallClose_Activity.mDocketNo;
        mRootView = View.inflate(getActivity(), R.layout.travel_claim_new1, null);
        if (getActivity() instanceof TravelClaimNewCallback) {
            mCallback = (NewTravelClaimNew.TravelClaimNewCallback) getActivity();
        }
        mContext = getActivity();
        model = new TestModel();
        strTicketno = model.getDocketNo();
        getCustomer = NewCallClose_Activity.mATMID;
        // The last assignment wins, so the ticket number comes from
        // NewCallClose_Activity.mDocketNo rather than model.getDocketNo().
        strTicketno = NewCallClose_Activity.mDocketNo;
        lvisible=mRootView.findViewById(R.id.lay_visible);
        expensetype = mRootView.findViewById(R.id.sp_expense_type);
        traveltype = mRootView.findViewById(R.id.sp_travel_type);
        from =  mRootView.findViewById(R.id.travel_from);
        to = mRootView.findViewById(R.id.travel_to);
        kms = mRootView.findViewById(R.id.travel_kms);

        amount = mRootView.findViewById(R.id.travel_amount);
        comments1 = mRootView.findViewById(R.id.travel_cmts);
        attachment = mRootView.findViewById(R.id.travel_attach);
        next = mRootView.findViewById(R.id.btn_Next_Travel);
        back =  mRootView.findViewById(R.id.btn_Back_travel);
        AddToList = mRootView.findViewById(R.id.travel_add_to_list);
        lvparttravel = mRootView.findViewById(R.id.lvPartlistTravel);
        // Opens the app database at version 64. readdata ends up as the writable handle because
        // the second call replaces the first, and every query and delete in this fragment goes
        // through it.
        dbHeplper = new DatabaseHelper(mContext, "vortex_crm_db", null, 64);
        readdata = dbHeplper.getReadableDatabase();
        readdata = dbHeplper.getWritableDatabase();
        syncDBAdapter = new SyncDBAdapter(mContext);
        // The adapter is opened once here. Claim rows and attachment rows are both inserted
        // through it.
        syncDBAdapter.open();
        mContext = getActivity();
        model = new TestModel();
        strTicketno = model.getDocketNo();
        getCustomer = NewCallClose_Activity.mATMID;
        strTicketno = NewCallClose_Activity.mDocketNo;

        // These are read right after inflation, so they hold whatever the layout gives the fields
        // at start-up.
        strAmt =amount.getText().toString().trim();
        strFrom=from.getText().toString().trim();
        strTo=to.getText().toString().trim();
        strKms=kms.getText().toString().trim();
        strComments1 = comments1.getText().toString();

        // The outer loop runs once per saved row, and each pass asks for the same MAX, so start
        // ends as MAX(RUNNINGNO)+1. With no rows for the docket, neither loop runs and start keeps
        // 1.
        readPout1 = readdata.rawQuery("SELECT * FROM tbl_save_travelclaim WHERE TICKET_NO = ?", new String[]{String.valueOf(strTicketno)});
        while (readPout1.moveToNext()) {

            String strSubString3 = "Select MAX(RUNNINGNO) as 'Value' FROM tbl_save_travelclaim WHERE TICKET_NO = ?";
            Cursor cursor3 = readdata.rawQuery(strSubString3, new String[]{String.valueOf(strTicketno)});
            while (cursor3.moveToNext()) {
                String rvalue = cursor3.getString(cursor3.getColumnIndex("Value"));
                Log.e("MyValue2", rvalue);
                start = Integer.parseInt(rvalue) + 1;
            }
        }

        // Builds the first list shown, with the same steps updatelist uses, but it fills the lists
        // without the 1 suffix.
        Cursor idleRs1 = readdata.rawQuery("Select * from tbl_save_travelclaim Where TICKET_NO=?", new String[]{String.valueOf(strTicketno)});
        int id = idleRs1.getCount();
        // Read values from database
        if (id > 0) {
            idleRs1.moveToFirst();
            getlist_expense_type.clear();
            getlist_travel_type.clear();
            getlist_amount.clear();
            getlist_attach_code.clear();

            while (idleRs1.isAfterLast() == false) {

                String EXPENSE_TYPE = idleRs1.getString(idleRs1.getColumnIndex("EXPENSE_TYPE"));
                String TRAVEL_TYPE = idleRs1.getString(idleRs1.getColumnIndex("TRAVEL_TYPE"));
                String AMOUNT = idleRs1.getString(idleRs1.getColumnIndex("EXPENSE_AMOUNT"));
                String UNIQUEID = idleRs1.getString(idleRs1.getColumnIndex("ROWVALUE"));

                getlist_expense_type.add(EXPENSE_TYPE);
                getlist_travel_type.add(TRAVEL_TYPE);
                getlist_amount.add(AMOUNT);
                getlist_attach_code.add(UNIQUEID);
                idleRs1.moveToNext();

            }

            ArrayList<HashMap<String, String>> HashMapList = new ArrayList<HashMap<String, String>>();
            // A new adapter is made on each pass, but they all share HashMapList. The one left
            // after the loop therefore shows every row.
            for (int k = 0; k < getlist_expense_type.size(); k++) {
                HashMap<String, String> IDHashMap = new HashMap<String, String>();
                IDHashMap.put(KEY_EXPENSE_TYPE, getlist_expense_type.get(k));
                IDHashMap.put(KEY_TRAVEL_TYPE, getlist_travel_type.get(k));
                IDHashMap.put(KEY_AMOUNT, getlist_amount.get(k));

                HashMapList.add(IDHashMap);

                System.out.println("/n Offline " + HashMapList);

                travelClaimAdapter = new TravelClaimAdapter(mContext,
                        HashMapList);

            }
            // This branch only runs when there is at least one row, so travelClaimAdapter has been
            // set by the loop above.
            lvparttravel.setAdapter(travelClaimAdapter);
            travelClaimAdapter.notifyDataSetChanged();
        } else {

            // With nothing saved, the current selections and amount are cleared and the list is
            // emptied.
            strExpenseType = "";
            strTravelType = "";
            strAmt = "";
            lvparttravel.setAdapter(null);
        }
        idleRs1.close();


            // Reads the expense type options from the synctable rows whose KEYS is ExpenseType.
            // The clear() throws away the saved-row values loaded above, so from here on the list
            // holds spinner options.
            Cursor c3 = readdata.rawQuery( "Select SUBVALS from synctable where KEYS='" +"ExpenseType"+ "'", null);

            c3.moveToFirst();
            System.out.println("No data found in DB "+ c3.getCount());
            getlist_expense_type.clear();
            while (c3.isAfterLast() == false)
            {
                String SUBVALS = c3.getString(c3
                        .getColumnIndex("SUBVALS"));
                getlist_expense_type.add(SUBVALS);
                System.out.println("idle_reasonA "+SUBVALS);
                c3.moveToNext();
            }
        c3.close();


        for (int m = 0; m < getlist_expense_type.size(); m++)
        {
            m = getlist_expense_type.get(m).trim().equals(strExpenseType)?m:m;
        }
        // The spinner shows the options in the order the query returned them.
        ArrayAdapter<String> dataAdapter_veh = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item, getlist_expense_type);
        dataAdapter_veh.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expensetype.setAdapter(dataAdapter_veh);
        // Choosing anything other than the option text Travel Expense hides the travel block
        // (from, to, kms) and clears the travel type. Choosing that option shows the block and
        // takes the travel spinner's current choice.
        expensetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
               strExpenseType = expensetype.getSelectedItem().toString();
                if(!expensetype.getSelectedItem().equals("Travel Expense")){
                    strTravelType="";
                    lvisible.setVisibility(View.GONE); }

                else{ lvisible.setVisibility(View.VISIBLE);
                    strTravelType = traveltype.getSelectedItem().toString();
                    }

            }

           @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

         // Travel type options come from the synctable rows whose KEYS is TravelType, in the same
         // way as the expense types.
         Cursor c7 = readdata.rawQuery( "Select SUBVALS from synctable where KEYS='" +"TravelType"+ "'", null);
        c7.moveToFirst();
        System.out.println("No data found in DB "+ c7.getCount());
        getlist_travel_type2.clear();
        while (c7.isAfterLast() == false)
        {
            String SUBVALS = c7.getString(c7.getColumnIndex("SUBVALS"));

            getlist_travel_type2.add(SUBVALS);
            System.out.println("idle_reasonb "+SUBVALS);

            c7.moveToNext();
        }
        c7.close();

        for(int n=0;n< getlist_travel_type2.size();n++) {

            n = getlist_travel_type2.get(n).trim().equals(strTravelType)? n: n;
        }
        ArrayAdapter<String> dataAdapter_troubleType = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item, getlist_travel_type2);
        dataAdapter_troubleType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        traveltype.setAdapter(dataAdapter_troubleType);

        // This keeps strTravelType matched to the travel spinner, so the value saved by Add to
        // list is the last one picked.
        traveltype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                strTravelType = traveltype.getSelectedItem().toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Add to list first brings the running number up to date from the table and then
        // validates. Only a valid entry is inserted and clears the input fields.
        AddToList.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // start is worked out again before each insert, so rows deleted or added since
                // creation count. If the docket now has no rows, start keeps its current value.
                readPout1 = readdata.rawQuery("SELECT * FROM tbl_save_travelclaim WHERE TICKET_NO = ?", new String[]{String.valueOf(strTicketno)});
                while (readPout1.moveToNext()) {
                    pms = readdata.rawQuery("SELECT MAX(RUNNINGNO) as 'Value' FROM tbl_save_travelclaim WHERE TICKET_NO = ?", new String[]{String.valueOf(strTicketno)});
                    while (pms.moveToNext()) {
                        int idx = (pms.getColumnIndex("Value"));
                        String rvalue = (pms.getString(idx));
                        Log.e("MyValue2", rvalue);
                        start = Integer.parseInt(rvalue) + 1;
                    }
                }

                strAmt =amount.getText().toString().trim();
                strFrom=from.getText().toString().trim();
                strTo=to.getText().toString().trim();
                strKms=kms.getText().toString().trim();
                strComments1 = comments1.getText().toString();
                // The expense type is read straight from the spinner. The travel type comes from
                // the listeners above.
                strExpenseType= expensetype.getSelectedItem().toString();

                // Attachment code for this row, formed as docket plus underscore plus running
                // number. Docket A12 with start 3 gives A12_3.
                String strAttachCode = strTicketno + "_" + start;

                // The checks run in order: both empty, then comments missing, then amount missing,
                // then the comment character check. Only the first failing check shows a message.
                if (strAmt.equals("") && strComments1.equals("")) {
                    AlertMessage("Amount and Comments can't be empty");
                }

                else if (!strAmt.equals("") && strComments1.equals("")) {
                    AlertMessage("Comments can't be empty");}

                else if (strAmt.equals("") && !strComments1.equals("")) {
                    AlertMessage("Amount can't be empty");}
                else if(strComments1.matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*") && !(strComments1.contains("delete")) && !(strComments1.contains("select")) && !(strComments1.contains("truncate")) && !(strComments1.contains("having")) && !(strComments1.contains("http")) && !(strComments1.contains("www" ))){


                    // The row is stored with RUNNINGNO start and the code built above. start is
                    // not incremented here, because the next click takes it again from
                    // MAX(RUNNINGNO).
                    String Runningno = String.valueOf(start);
                    syncDBAdapter.insertClaimModuleUsed(strTicketno,
                            strExpenseType, strTravelType, strFrom, strTo, strKms, strAmt, strComments1,
                            Runningno, strAttachCode);
                    System.out.print("Amount = "+strAmt);
                    // On success the list is refreshed and the fields are cleared. On a failed
                    // check the fields keep their text so the user can correct them.
                    updatelist();
                    amount.setText("");
                    kms.setText("");
                    comments1.setText("");
                    from.setText("");
                    to.setText("");
                }
                else{
                    AlertMessage("Comments has Special Character");
                }

                // This runs on every click, failed or not, so the list always shows the table's
                // current contents.
                updatelist();

            }
        });

        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAttachment(CAMERA_REQUEST, SELECT_PICTURE);

            }
        });


        // Next gathers every saved row of the docket into one string and a total, then reports
        // them through the callback. Any exception here is printed and stops the callback.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {                                        // Code here executes on main thread after user presses button
                                System.out.println("/n btnNext strTicketno " + strTicketno);

                                // The string is reset first, so a second press does not add the
                                // rows twice.
                                strTravelClaim = "";

                                Cursor idleRs = readdata.rawQuery("Select * from tbl_save_travelclaim Where TICKET_NO=?", new String[]{String.valueOf(strTicketno)});

                                System.out.println("/n btnNext count "+idleRs.getCount());

                                if (idleRs.getCount() > 0) {
                                    idleRs.moveToFirst();
                                    BigDecimal totalAmt = BigDecimal.ZERO;

                                    while (idleRs.isAfterLast() == false) {
                                        Log.i("Partused Fragemnt", "btn Next Called");
                                        strExpenseType = idleRs.getString(idleRs.getColumnIndex("EXPENSE_TYPE"));
                                        strTravelType = idleRs.getString(idleRs.getColumnIndex("TRAVEL_TYPE"));
                                        strFrom = idleRs.getString(idleRs.getColumnIndex("TRAVEL_FROM"));
                                        strTo = idleRs.getString(idleRs.getColumnIndex("TRAVEL_TO"));
                                        strKms = idleRs.getString(idleRs.getColumnIndex("TRAVEL_KMS"));
                                        strAmt = idleRs.getString(idleRs.getColumnIndex("EXPENSE_AMOUNT"));
                                        // Each EXPENSE_AMOUNT must parse as a decimal, or
                                        // BigDecimal throws and the catch below skips the
                                        // callback. Rows of 150.50 and 20 give a total of 170.50.
                                        totalAmt = totalAmt.add(new BigDecimal(strAmt));
                                        strComments1 = idleRs.getString(idleRs.getColumnIndex("EXPENSE_COMMENTS"));
                                        uniqueid = idleRs.getString(idleRs.getColumnIndex("ROWVALUE"));


                                        // Fields are joined with ^ and each row ends with |.
                                        // Comments cannot hold either mark because of the
                                        // character check in Add to list. From, to and kms are not
                                        // checked this way.
                                        strTravelClaim = strTravelClaim + strExpenseType + "^" + strTravelType + "^" + strFrom + "^" + strTo +
                                                "^" + strKms + "^" + strAmt + "^" + strComments1 + "^" + uniqueid + "|";
                                        idleRs.moveToNext();

                                    }
                                    // toPlainString keeps the total in plain digits, with no
                                    // exponent notation, before it is sent.
                                    strAmt = totalAmt.toPlainString();
                                } else {
                                    // With no rows, every value and the claim string are cleared,
                                    // so the callback gets two empty strings.
                                    strExpenseType = "";
                                    strTravelType = "";
                                    strFrom = "";
                                    strTo = "";
                                    strKms = "";
                                    strAmt = "";
                                    strComments1 = "";
                                    strTravelClaim = "";
                                }
                                idleRs.close();

                    Log.i("Partused Fragemnt", "btn Next strSpareItemVal" + strTravelClaim);
                    // strAmt holds the sum of the rows' EXPENSE_AMOUNT, or "" when there are no
                    // rows. mCallback is set only when the host implements the interface.
                    // Otherwise this call throws, and the catch below prints the stack trace.
                    mCallback.onContinueClick(strTravelClaim,strAmt);

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Tapping a row asks for confirmation, and OK deletes that row and refreshes the list.
        lvparttravel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                                    long arg3) {


                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Are you sure want to remove this spare?");
                builder.setCancelable(false);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The row is matched on EXPENSE_TYPE and ROWVALUE, taken from the
                                // lists filled by updatelist at the tapped position.
                                readdata.execSQL("Delete from tbl_save_travelclaim Where EXPENSE_TYPE=? and ROWVALUE=?",
                                        new Object[]{getlist_expense_type1.get(position).trim(), getlist_attach_code1.get(position).trim()});

                                // The toast names the expense type that was removed.
                                Toast.makeText(mContext, ""+ getlist_expense_type1.get(position).trim()+" removed ", Toast.LENGTH_SHORT).show();

                                updatelist();
                            }
                        });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.show();
                // show() does not wait for the dialog. This call therefore runs right away and
                // fills the lists with the 1 suffix before the user can press OK, so the positions
                // used by the delete match the rows shown.
                updatelist();
            }
        });



        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the fragment back stack only when it has entries. Otherwise the click
                // does nothing.
                if (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStackImmediate();
                }
            }
        });

        return mRootView;
    }

    /**
     * Shows a message that can only be closed with its Ok button, because back and outside taps
     * are disabled.
     */
    public void AlertMessage(String str) {
        AlertDialog.Builder alertDialog = null;
        alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(str);
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();

    }


    /**
     * Reloads the docket's rows from tbl_save_travelclaim into the lists with the 1 suffix and
     * resets the list adapter. Any exception is printed and shown in a toast together with the
     * docket number.
     */
    public void updatelist() {
        try {

            readSpares1 = readdata.rawQuery("Select * from tbl_save_travelclaim Where TICKET_NO=?",
                    new String[]{String.valueOf(strTicketno)});

            int id = readSpares1.getCount();
            // Read values from database
            if (id > 0) {
                // The four lists are cleared and refilled in the same row order, so one index
                // points at the same saved row in each.
                readSpares1.moveToFirst();
                getlist_expense_type1.clear();
                getlist_travel_type1.clear();
                getlist_amount1.clear();
                getlist_attach_code1.clear();

                while (readSpares1.isAfterLast() == false) {

                    String EXPENSE_TYPE = readSpares1.getString(readSpares1
                            .getColumnIndex("EXPENSE_TYPE"));
                    String TRAVEL_TYPE = readSpares1.getString(readSpares1
                            .getColumnIndex("TRAVEL_TYPE"));
                    String AMOUNT = readSpares1.getString(readSpares1
                            .getColumnIndex("EXPENSE_AMOUNT"));
                    String UNIQUEID = readSpares1.getString(readSpares1
                            .getColumnIndex("ROWVALUE"));

                    getlist_expense_type1.add(EXPENSE_TYPE);
                    getlist_travel_type1.add(TRAVEL_TYPE);
                    getlist_amount1.add(AMOUNT);
                    getlist_attach_code1.add(UNIQUEID);
                    System.out.println("stramount" + strAmt);

                    readSpares1.moveToNext();

                }

                ArrayList<HashMap<String, String>> HashMapList = new ArrayList<HashMap<String, String>>();
                for (int k = 0; k < getlist_expense_type1.size(); k++) {
                    HashMap<String, String> IDHashMap = new HashMap<String, String>();

                    IDHashMap.put(KEY_EXPENSE_TYPE, getlist_expense_type1.get(k));
                    IDHashMap.put(KEY_TRAVEL_TYPE, getlist_travel_type1.get(k));
                    IDHashMap.put(KEY_AMOUNT, getlist_amount1.get(k));

                    HashMapList.add(IDHashMap);

                    System.out.println("/n Offline " + HashMapList);

                    // As in onCreateView, the shared HashMapList means the last adapter made holds
                    // every row.
                    travelClaimAdapter = new TravelClaimAdapter(mContext,
                            HashMapList);

                }
                lvparttravel.setAdapter(travelClaimAdapter);
                travelClaimAdapter.notifyDataSetChanged();
            } else {
                // With no rows left, the selections and amount are reset and the list is emptied.
                strExpenseType = "";
                strTravelType = "";
                strAmt = "";
                lvparttravel.setAdapter(null);

            }

        } catch (Exception e) {

            e.printStackTrace();

            Toast.makeText(mContext, e.toString() + strTicketno, Toast.LENGTH_SHORT)
                    .show();

        }
    }


    /**
     * action is the request code used for camera capture and action1 the one used for gallery
     * picking. The result comes back to onActivityResult under that code.
     */
    public void showAttachment(int action,int action1) {

        final CharSequence[] items = { "Capture", "Gallery" };
        final int action3=action;
        final int action4=action1;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Upload Options");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // items[item] is the same array element as the literal it is compared with, so the
                // == test matches the tapped option.
                if (items[item] == "Capture") {
                    // A MediaStore entry is created first so the camera app has a content URI to
                    // write to. That URI is kept in mCapturedImageURI so onActivityResult can find
                    // the image.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "tempimage.jpg");
                    mCapturedImageURI = getActivity().getApplicationContext().getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    startActivityForResult(intent, action3);
                } else if(items[item] == "Gallery") {
                    // Asks for any image through a system chooser, and the picked content URI
                    // comes back in the result Intent's data.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), action4);

                }

            }
        });

        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Works out the attachment code for the next row, then stores the picked or captured image
     * path against it. This step runs for every result, including a cancelled one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        readPout1 = readdata.rawQuery("SELECT * FROM tbl_save_travelclaim WHERE TICKET_NO = ?", new String[]{String.valueOf(strTicketno)});
        boolean exist = false;
        // With rows present, start becomes MAX(RUNNINGNO)+1, which is the number the next Add to
        // list will use.
        while (readPout1.moveToNext()) {
            pms = readdata.rawQuery("SELECT MAX(RUNNINGNO) as 'Value' FROM tbl_save_travelclaim WHERE TICKET_NO = ?", new String[]{String.valueOf(strTicketno)});
            while (pms.moveToNext()) {
                int idx = (pms.getColumnIndex("Value"));
                String rvalue = (pms.getString(idx));
                Log.e("MyValue2", rvalue);
                start = Integer.parseInt(rvalue) + 1;

                exist = true;

            }
        }
        Log.e("MyValue3", String.valueOf(exist));

        // With no rows, start is incremented instead, so 1 becomes 2. Because start is a field,
        // the next Add to list with still no rows keeps 2, and that row gets the same A12_2 code
        // as this attachment.
        if (exist == false) {
            Log.e("MyValue3", "Else State");
            start = start + 1;
        }
        String strAttachCode = strTicketno + "_" + start;

        Log.e("AttachVale", strAttachCode);
        // The path is reset so that a cancelled or unmatched result leaves it null and nothing is
        // saved.
        capturedImageFilePath = null;

        // Camera results carry no data. The image is read back from the URI created in
        // showAttachment.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
            isCameraImage = "Yes";
            Camera_result = "Yes";

            attach_Comments = "Travel expense";

        }

        else if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK && data != null) {

            mCapturedImageURI = data.getData();
            capturedImageFilePath = getPickedImagePath(mCapturedImageURI);
            System.out.println ("capturedImageFilePath="+capturedImageFilePath);

            // When a path was found, it is replaced by the path that FetchPath.getPath gives for
            // the same URI.
            if (capturedImageFilePath != null)
            {
                capturedImageFilePath = FetchPath.getPath(mContext, mCapturedImageURI);
            }


            isCameraImage = "No";

            Camera_result = "Yes";
            attach_Comments = "Travel expense";
        }
        // Any path found by either branch is saved as an attachment. The row holds the current
        // date and time in the default locale format, the status claim pending and the code built
        // above.
        if (capturedImageFilePath != null)
        {

            PreferenceManager.getDefaultSharedPreferences(mContext);

            syncDBAdapter.insertFileAttachments(strTicketno, capturedImageFilePath,
                    DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),
                    attach_Comments, isCameraImage, getCustomer, "Yes", attach_Comments,
                    0,"claim pending",strAttachCode,"", "", "");


            sqliteDB=dbHeplper.getWritableDatabase();

            AlertDialog.Builder alertDialog = null;
            alertDialog = new AlertDialog.Builder(mContext);
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Saved Successfully");
            alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                }
            });
            alertDialog.show();
        }
    }


    /**
     * Looks up the DATA column for the URI in MediaStore. It falls back to the URI's own path when
     * the query gives no cursor or a null value.
     */
    public String getCapturedImagePath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        String result = null;

        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
        } else {
            result = null;
        }

        if (result == null) {
            result = uri.getPath();
        }
return result;
    }


    /**
     * Reads the first column of the URI's row as a document id and keeps the text after its last
     * colon as the image _ID. For example, image:42 gives 42, and text without a colon is kept
     * whole. It then looks up that _ID in MediaStore for the file path. Failures are printed and
     * the path found so far, or an empty string, is returned.
     */
    public String getPickedImagePath(Uri uri)
    {

        String imgPath = "";
        try {

            Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(uri, null, null, null, null);
            // Without a cursor, the URI's own path is used as the image path.
            if (cursor == null) {
                imgPath = uri.getPath();
            }else {
                cursor.moveToFirst();
                String document_id = cursor.getString(0);
                String document_id1 = document_id.substring(document_id.lastIndexOf(":") + 1);
                cursor.close();

                cursor = getActivity().getApplicationContext().getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, android.provider.MediaStore.Images.Media._ID + " = ? ", new String[]{document_id1}, null);
                cursor.moveToFirst();
                // If the MediaStore lookup finds no row, the URI's own path is used instead.
                if (null != cursor && cursor.moveToFirst()) {
                    imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                    Log.i("Travel Claim Fragment", imgPath);
                } else {
                    Log.i("Travel Claim Fragment", "file path is empty");
                    imgPath = uri.getPath();
                }


            }
        }catch (Exception e){
            e.printStackTrace();
        }
return imgPath;
    }

    /**
     * Same DATA lookup as getCapturedImagePath but with no fallback. A null cursor or a missing
     * row surfaces as an exception to the caller.
     */
    public String getRealPathFromURI(Uri imageUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(imageUri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * After confirmation, deletes every saved row of the current docket. The list is not refreshed
     * here, and a docket with no rows only gets a toast. Exceptions are caught and ignored.
     */
    public void clearItems() {

        try {
            readqry = null;
            readqry = readdata.rawQuery("Select * from tbl_save_travelclaim WHERE TICKET_NO=?", new String[]{String.valueOf(strTicketno)});
            if (readqry.getCount() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Are u sure want clear spare items!");
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This removes every row with this TICKET_NO, which is what the
                                // dialog asks the user to confirm.
                                readdata.execSQL("Delete from tbl_save_travelclaim Where TICKET_NO=?", new Object[]{String.valueOf(strTicketno)});


                            }
                        });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            } else {
                Toast.makeText(mContext, " No data ! " + strTicketno, Toast.LENGTH_SHORT).show();

            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    // Call Back method
    public interface TravelClaimNewCallback {
        /**
         * strExpenseDetails uses the '^' field and '|' row format built on Next. strtotalAmount is
         * the sum of the rows' amounts.
         */
        void onContinueClick(String strExpenseDetails,String strtotalAmount);
    }

}
