/*
 * Collects expense and travel claim lines for one service ticket, keeps them in the SQLite table
 * tbl_save_travelclaim, and shows them in a list that can be edited. onCreateView reads the ticket
 * number from CallClose_Activity.mDocketNo, finds the next running number, loads any saved rows,
 * fills both spinners from synctable, and wires the buttons. Add to list checks the form, inserts
 * a row through SyncDBAdapter and then calls updatelist to rebuild the list. Next packs every
 * saved row into one delimited string for the hosting activity's TravelClaimNewCallback. The
 * attachment button starts the camera or the gallery, and onActivityResult stores the chosen file
 * under a code built from the ticket and the shared start counter.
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

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The hosting activity receives the packed claim string through TravelClaimNewCallback; the
 * callback is only bound when the activity implements that interface.
 */
public class TravelClaimNew extends Fragment  {


    EditText from,to,kms,amount,comments1;
    Spinner expensetype,traveltype;
    Button attachment,next,back;
    /**
     * Holds the current form values. Next overwrites these fields with each saved row in turn, so
     * after it runs they hold the values of the last row read.
     */
    String strTicketno,strExpenseType,strTravelType,strFrom,strTo,strKms,strAmt,strComments1,strattach;
    String uniqueid;
    DatabaseHelper dbHeplper;
    SQLiteDatabase readdata;
    SyncDBAdapter syncDBAdapter;
    Cursor readqry,pms,readPout1;
    /**
     * Running number for the next claim row, set to MAX(RUNNINGNO)+1 for the ticket. If the ticket
     * has no saved rows, the field keeps its current value (1 on a new instance). For example,
     * saved running numbers 1, 2 and 3 give 4, and the attachment code "T1_4" for ticket T1.
     */
    public int start=1;
    ListView lvparttravel;
    Button AddToList;
    SQLiteDatabase sqliteDB;
    TestModel model;
    private View mRootView;
    private TravelClaimNewCallback mCallback;
    private Context mContext;
    /**
     * These request codes are passed to showAttachment and matched again in onActivityResult to
     * tell a gallery pick from a camera shot.
     */
    private static final int SELECT_PICTURE=5;
    private static final int CAMERA_REQUEST = 2000;
    String isCameraImage;
    Uri mCapturedImageURI;
    String capturedImageFilePath;

    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    String Camera_result;
    String attach_Comments;
    LinearLayout lvisible;


    /**
     * Map keys for each list row handed to TravelClaimAdapter.
     */
    public static final String KEY_EXPENSE_TYPE = "mExpenseType";
    public static final String KEY_TRAVEL_TYPE = "mTravelType";
    public static final String KEY_AMOUNT = "mAmount";


    TravelClaimAdapter travelClaimAdapter;
    /**
     * Filled from saved rows when the view is created. getlist_expense_type is then cleared and
     * reused for the expense spinner options.
     */
    ArrayList<String> getlist_expense_type=new ArrayList<String>();
    ArrayList<String> getlist_travel_type=new ArrayList<String>();
    ArrayList<String> getlist_amount=new ArrayList<String>();
    ArrayList<String> getlist_attach_code=new ArrayList<String>();

    ArrayList<String> getlist_travel_type2=new ArrayList<String>();

    Cursor readPout,readSpares1;

    /**
     * Filled by updatelist in the same order as the list rows. The item-click delete indexes these
     * lists by the clicked position, so they must match what the adapter shows.
     */
    ArrayList<String> getlist_expense_type1=new ArrayList<String>();
    ArrayList<String> getlist_travel_type1=new ArrayList<String>();
    ArrayList<String> getlist_amount1=new ArrayList<String>();
    ArrayList<String> getlist_attach_code1=new ArrayList<String>();

    ArrayList<String> get_traveltype = new ArrayList<String>();

    String strTravelClaim;



    public static final String TRAVEL_CLAIM = "mTravelClaim";
    public static final String AMT = "amount";
    public static final String COMMENTS = "comments";
    String getCustomer;


    public TravelClaimNew() {
        // Required empty public constructor
    }




    /**
     * Builds the screen in a fixed order: bind views, open the database, compute start, load the
     * saved rows, fill the spinners, then attach the listeners. The listeners rely on readdata,
     * strTicketno and the spinner adapters that are set up earlier in this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        strTicketno = CallClose_Activity.mDocketNo;
        mRootView = View.inflate(getActivity(), R.layout.travel_claim_new1, null);

        // If the activity does not implement the interface, mCallback stays null.
        if(getActivity() instanceof  TravelClaimNewCallback){
            mCallback = (TravelClaimNewCallback)getActivity();
        }

        mContext = getActivity();

        model = new TestModel();
        strTicketno = model.getDocketNo();
        getCustomer = CallClose_Activity.mATMID;


        strTicketno = CallClose_Activity.mDocketNo;
        lvisible = (LinearLayout) mRootView.findViewById(R.id.lay_visible);
        expensetype = (Spinner) mRootView.findViewById(R.id.sp_expense_type);
        traveltype = (Spinner) mRootView.findViewById(R.id.sp_travel_type);
        from =  (EditText)mRootView.findViewById(R.id.travel_from);
        to =  (EditText)mRootView.findViewById(R.id.travel_to);
        kms =  (EditText)mRootView.findViewById(R.id.travel_kms);
        amount =  (EditText)mRootView.findViewById(R.id.travel_amount);
        comments1 =  (EditText)mRootView.findViewById(R.id.travel_cmts);
        attachment=(Button)mRootView.findViewById(R.id.travel_attach);
        next=(Button)mRootView.findViewById(R.id.btn_Next_Travel);
        back=(Button)mRootView.findViewById(R.id.btn_Back_travel);

        AddToList = (Button)mRootView.findViewById(R.id.travel_add_to_list);
        lvparttravel=(ListView)mRootView.findViewById(R.id.lvPartlistTravel);

        // readdata ends up as the writable handle. The delete listeners and clearItems run execSQL
        // through it, so a read-only handle would not be enough.
        dbHeplper=new DatabaseHelper(mContext,"vortex_crm_db",null,64);
        readdata=dbHeplper.getReadableDatabase();
        readdata=dbHeplper.getWritableDatabase();
        syncDBAdapter = new SyncDBAdapter(mContext);
        syncDBAdapter.open();

        mContext = getActivity();

        model = new TestModel();
        strTicketno = model.getDocketNo();
        getCustomer = CallClose_Activity.mATMID;

        strTicketno = CallClose_Activity.mDocketNo;

        strAmt = amount.getText().toString().trim();
        strFrom = from.getText().toString().trim();
        strTo = to.getText().toString().trim();
        strKms = kms.getText().toString().trim();
        strComments1 = comments1.getText().toString();

        // The outer loop runs the MAX query once for each saved row of the ticket, and every pass
        // gives the same value. With no rows neither loop runs and start is left unchanged. MAX
        // comes back as text, so it is parsed: "3" becomes start 4.
        String query12="SELECT * FROM tbl_save_travelclaim WHERE TICKET_NO ='"+ strTicketno+"' ";
        readPout1 = readdata.rawQuery(query12, null);
        while(readPout1.moveToNext()){

            String query11="SELECT MAX(RUNNINGNO) as 'Value' FROM tbl_save_travelclaim WHERE TICKET_NO ='"+ strTicketno+"' ";
            Cursor pms = readdata.rawQuery(query11, null);
            while(pms.moveToNext()) {
                int columnIndex = pms.getColumnIndex("Value");
                String MyValue = pms.getString(columnIndex);
                Log.e("MyValue2", MyValue);
                start = Integer.parseInt(MyValue) + 1;
            }
        }

        //Load the saved claims of this ticket into the list
        Cursor cursor = readdata.rawQuery("Select * from tbl_save_travelclaim Where TICKET_NO='" + strTicketno + "'", null);
        // With saved rows, the lists are rebuilt from scratch. Without any, the else branch clears
        // the expense, travel and amount fields and detaches the list adapter.
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            getlist_expense_type.clear();
            getlist_travel_type.clear();
            getlist_amount.clear();
            getlist_attach_code.clear();
            while (!cursor.isAfterLast()) {

                String expense_type = cursor.getString(cursor.getColumnIndex("EXPENSE_TYPE"));
                String travel_type = cursor.getString(cursor.getColumnIndex("TRAVEL_TYPE"));
                String amount = cursor.getString(cursor.getColumnIndex("EXPENSE_AMOUNT"));
                String attach_code = cursor.getString(cursor.getColumnIndex("ROWVALUE"));
                getlist_expense_type.add(expense_type);
                getlist_travel_type.add(travel_type);
                getlist_amount.add(amount);
                getlist_attach_code.add(attach_code);
                cursor.moveToNext();
            }

            ArrayList<HashMap<String ,String >> datalist_type = new ArrayList<HashMap<String , String >>();
            for (int i=0;i<getlist_expense_type.size();i++){
                HashMap<String, String > map = new HashMap<String ,String >();
                map.put(KEY_EXPENSE_TYPE,getlist_expense_type.get(i));
                map.put(KEY_TRAVEL_TYPE,getlist_travel_type.get(i));
                map.put(KEY_AMOUNT,getlist_amount.get(i));
                datalist_type.add(map);
                System.out.println("/n Offline "+datalist_type);
                // A new adapter is built on each pass over the growing list. The adapter left
                // after the last pass holds every row, and that is the one that gets attached.
                travelClaimAdapter = new TravelClaimAdapter(mContext, datalist_type);

            }
            lvparttravel.setAdapter(travelClaimAdapter);
            travelClaimAdapter.notifyDataSetChanged();
        } else {
            strExpenseType = "";
            strTravelType = "";
            strAmt = "";
            lvparttravel.setAdapter(null);
        }
        cursor.close();


        // The expense options come from synctable rows whose KEYS is 'ExpenseType'. On an empty
        // result moveToFirst leaves the cursor after the last row, so the loop adds nothing and
        // the spinner stays empty.
        Cursor idle=readdata.rawQuery("Select SUBVALS from synctable where KEYS='ExpenseType'", null);
        idle.moveToFirst();
        System.out.println("No data found in DB "+idle.getCount());
        // Clearing here drops the saved claim values loaded above, so only the sync options reach
        // the spinner.
        getlist_expense_type.clear();
        while (!(idle.isAfterLast())) {
            String idle_reason1 = idle.getString(idle.getColumnIndex("SUBVALS"));
            getlist_expense_type.add(idle_reason1);
            System.out.println("idle_reasonA "+idle_reason1);
            idle.moveToNext();
        }
        idle.close();


        for(int k = 0 ; k < getlist_expense_type.size(); k++)
        {
            if(getlist_expense_type.get(k).trim().equals(strExpenseType))
            {
            }
        }
        ArrayAdapter<String> Dataadapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, getlist_expense_type);
        Dataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expensetype.setAdapter(Dataadapter);
        // Only "Travel Expense" shows the travel block (lvisible) and takes the selected travel
        // type. Any other type hides the block and blanks strTravelType, so rows of that type are
        // stored with an empty travel type.
        expensetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                strExpenseType=expensetype.getSelectedItem().toString();
                if(!(expensetype.getSelectedItem().equals("Travel Expense"))) {
                    strTravelType = "";
                    lvisible.setVisibility(View.GONE);
                }
                else {
                    lvisible.setVisibility(View.VISIBLE);
                    // The current travel selection is read here so that strTravelType is filled
                    // even if the user never touches the travel spinner.
                    strTravelType = traveltype.getSelectedItem().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Spinner Travel Type
        Cursor idle2=readdata.rawQuery("Select SUBVALS from synctable where KEYS='TravelType'", null);
        idle2.moveToFirst();
        System.out.println("No data found in DB "+idle2.getCount());
        getlist_travel_type2.clear();
        while (!(idle2.isAfterLast())) {
            String idle_reason2 = idle2.getString(idle2.getColumnIndex("SUBVALS"));
            getlist_travel_type2.add(idle_reason2);
            System.out.println("idle_reasonb "+idle_reason2);
            idle2.moveToNext();
        }
        idle2.close();

        for(int m = 0 ; m < getlist_travel_type2.size(); m++)
        {
            if(getlist_travel_type2.get(m).trim().equals(strTravelType))
            {
            }
        }
        ArrayAdapter<String> travelTypeAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, getlist_travel_type2);
        travelTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        traveltype.setAdapter(travelTypeAdapter);
        traveltype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                strTravelType=traveltype.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Adds one claim row. Running the MAX query again on each click means that every insert
        // raises the next running number. For example, after a row with running number 2 the next
        // click gives start 3.
        AddToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String query12="SELECT * FROM tbl_save_travelclaim WHERE TICKET_NO ='"+ strTicketno+"' ";
                readPout1 = readdata.rawQuery(query12, null);
                while(readPout1.moveToNext()){

                    String query11="SELECT MAX(RUNNINGNO) as 'Value' FROM tbl_save_travelclaim WHERE TICKET_NO ='"+ strTicketno+"' ";
                    pms = readdata.rawQuery(query11, null);
                    while(pms.moveToNext()){
                        int columnIndex = pms.getColumnIndex("Value");
                        String MyValue = pms.getString(columnIndex);
                        Log.e("MyValue2",MyValue);
                        start = Integer.parseInt(MyValue)+1;
                    }
                }


                // The form is read again at click time. Values captured when the view was created
                // would not include what the user typed afterwards.
                strAmt = amount.getText().toString().trim();
                strFrom = from.getText().toString().trim();
                strTo = to.getText().toString().trim();
                strKms = kms.getText().toString().trim();
                strComments1 = comments1.getText().toString();

                strExpenseType=expensetype.getSelectedItem().toString();


                // The attachment code joins the ticket and the running number. For example, ticket
                // T1 with start 3 gives "T1_3". onActivityResult builds the same form, which ties
                // a stored image to this row.
                String attachcode = strTicketno + "_" +start;
                // Checks run in order: both fields empty, then comments only, then amount only,
                // then the comment content. The comment text must match the allowed character
                // class and must not contain the listed words. "Fuel: 40km" passes, while "a&b"
                // fails on the '&' and "selected" fails because it contains "select".
                if (strAmt.equals("") && strComments1.equals(""))
                    AlertMessage("Amount and Comments can't be empty");
                else if (!strAmt.equals("") && strComments1.equals(""))
                    AlertMessage("Comments can't be empty");
                else if (strAmt.equals("") && !strComments1.equals(""))
                    AlertMessage("Amount can't be empty");
                else if (!strComments1.matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*") || strComments1.contains("delete") || strComments1.contains("select") ||
                        strComments1.contains("truncate") || strComments1.contains("having") || strComments1.contains("http") || strComments1.contains("www")) {
                    AlertMessage("Comments has Special Character");
                } else {
                    String startS = String.valueOf(start);
                    // Only this branch writes to the database. The text fields are cleared
                    // afterwards, but the expense spinner keeps its selection for the next row.
                    syncDBAdapter.insertClaimModuleUsed(strTicketno, strExpenseType, strTravelType, strFrom, strTo, strKms, strAmt, strComments1, startS, attachcode);
                    System.out.print("Amount = "+strAmt);
                    updatelist();
                    amount.setText("");
                    kms.setText("");
                    comments1.setText("");
                    from.setText("");
                    to.setText("");
                }
                updatelist();
            }
        });



        attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAttachment(CAMERA_REQUEST, SELECT_PICTURE);
            }
        });

        // Packs every saved row of the ticket as
        // expense^travel^from^to^kms^amount^comments^rowvalue and ends each row with "|". For
        // example, one row gives "Travel Expense^Bus^A^B^12^150^visit^T1_1|". The amount passed on
        // is that of the last row read. With no rows, both strings are empty.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    System.out.println("/n btnNext strTicketno "+strTicketno);
                    strTravelClaim = "";
                    Cursor cursor1 = readdata.rawQuery("Select * from tbl_save_travelclaim Where TICKET_NO='" + strTicketno + "'", null);
                    System.out.println("/n btnNext count "+cursor1.getCount());
                    if (cursor1.getCount()>0) {

                        cursor1.moveToFirst();
                        while (!(cursor1.isAfterLast())) {
                            Log.i("Partused Fragemnt", "btn Next Called");
                            strExpenseType = cursor1.getString(cursor1.getColumnIndex("EXPENSE_TYPE"));
                            strTravelType = cursor1.getString(cursor1.getColumnIndex("TRAVEL_TYPE"));
                            strFrom = cursor1.getString(cursor1.getColumnIndex("TRAVEL_FROM"));
                            strTo = cursor1.getString(cursor1.getColumnIndex("TRAVEL_TO"));
                            strKms = cursor1.getString(cursor1.getColumnIndex("TRAVEL_KMS"));
                            strAmt = cursor1.getString(cursor1.getColumnIndex("EXPENSE_AMOUNT"));
                            strComments1 = cursor1.getString(cursor1.getColumnIndex("EXPENSE_COMMENTS"));
                            uniqueid = cursor1.getString(cursor1.getColumnIndex("ROWVALUE"));

                            strTravelClaim = strTravelClaim + strExpenseType + "^" + strTravelType + "^" +strFrom + "^"  + strTo +  "^" + strKms +  "^" + strAmt +  "^" +
                                    strComments1 + "^" + uniqueid +"|";
                            cursor1.moveToNext();
                        }
                    } else {
                        strExpenseType = "";
                        strTravelType = "";
                        strFrom = "";
                        strTo = "";
                        strKms = "";
                        strAmt = "";
                        strComments1 = "";
                        strTravelClaim = "";
                    }
                    cursor1.close();
                    Log.i("Partused Fragemnt", "btn Next strSpareItemVal" + strTravelClaim );
                    // Any exception in this block, including the one thrown when mCallback was
                    // never bound, is only printed, and the screen stays where it is.
                    mCallback.onContinueClick(strTravelClaim, strAmt);



                } catch (Exception e) {
                    e.printStackTrace(); }
            }
        });

        //Listview item click and remove the item
        lvparttravel.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The dialog is non-blocking, so the code after show() runs at once. The delete
                // itself happens only when OK is tapped.
                AlertDialog.Builder a_builder = new AlertDialog.Builder(mContext);
                a_builder.setMessage("Are you sure want to remove this spare?");
                a_builder.setCancelable(false);
                a_builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The row is matched on both the expense type and ROWVALUE, taken from the
                        // *1 lists at the clicked position. The list is then reloaded so that
                        // positions line up again.
                        readdata.execSQL("Delete from tbl_save_travelclaim Where EXPENSE_TYPE=? and ROWVALUE=?",
                                new Object[]{getlist_expense_type1.get(position).trim(), getlist_attach_code1.get(position).trim()});
                        Toast.makeText(mContext, getlist_expense_type1.get(position).trim() +" removed ", Toast.LENGTH_SHORT).show();
                        updatelist();
                    }
                });

                a_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                AlertDialog alert = a_builder.create();
                alert.show();

                updatelist();
            }
        });

        // Back pops the fragment back stack only when it has entries; otherwise the click does
        // nothing.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() != 0) {

                    getFragmentManager().popBackStackImmediate();

                }
            }
        });



        return mRootView;
    }
    //Shows a simple message dialog
    public void AlertMessage(String comments){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(comments);
        // The dialog cannot be cancelled, so the user has to tap Ok to close it.
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialog.show();
    }

    //Reloads the claim list of this ticket from the database
    public void updatelist(){
        try {
            try {

                // Rebuilds the *1 lists and the adapter from the current rows of the ticket, in
                // cursor order. The delete handler relies on that order. With no rows it detaches
                // the adapter and blanks the expense, travel and amount fields.
                readSpares1=readdata.rawQuery("Select * from tbl_save_travelclaim Where TICKET_NO='"+strTicketno+"'", null);
                if (readSpares1.getCount()>0) {
                    readSpares1.moveToFirst();
                    getlist_expense_type1.clear();
                    getlist_travel_type1.clear();
                    getlist_amount1.clear();
                    getlist_attach_code1.clear();
                    while (!(readSpares1.isAfterLast())) {

                        String expense_type = readSpares1.getString(readSpares1.getColumnIndex("EXPENSE_TYPE"));
                        String travel_type = readSpares1.getString(readSpares1.getColumnIndex("TRAVEL_TYPE"));
                        String amount = readSpares1.getString(readSpares1.getColumnIndex("EXPENSE_AMOUNT"));
                        String attach_code = readSpares1.getString(readSpares1.getColumnIndex("ROWVALUE"));



                        System.out.println("stramount" + strAmt);
                        getlist_expense_type1.add(expense_type);
                        getlist_travel_type1.add(travel_type);
                        getlist_amount1.add(amount);
                        getlist_attach_code1.add(attach_code);

                        readSpares1.moveToNext();
                    }
                    ArrayList<HashMap<String, String>> datalist_offline = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < getlist_expense_type1.size(); i++) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(KEY_EXPENSE_TYPE, getlist_expense_type1.get(i));
                        map.put(KEY_TRAVEL_TYPE, getlist_travel_type1.get(i));
                        map.put(KEY_AMOUNT, getlist_amount1.get(i));
                        datalist_offline.add(map);
                        System.out.println("/n Offline " + datalist_offline);
                        travelClaimAdapter = new TravelClaimAdapter(mContext, datalist_offline);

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
                // Any load failure is shown to the user as the exception text followed by the
                // ticket number.
                Toast.makeText(mContext, e.toString() + strTicketno, Toast.LENGTH_SHORT).show();
            }
        } finally {
        }
    }

    //Show Attachments
    public void showAttachment(final int mCameraRequestCode, final int mPickupRequestCode) {
        final CharSequence[] items = {"Capture", "Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Upload Options");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (items[item] == "Capture") {
                    //Upload From Camera
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "tempimage.jpg");
                    mCapturedImageURI = getActivity().getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    startActivityForResult(intent, mCameraRequestCode);

                }
                else if (items[item] == "Gallery") {
                    //Upload From Gallery
                    Intent intent = new Intent();
                    // ACTION_GET_CONTENT restricted to images is wrapped in a chooser. The picked
                    // URI comes back in the result Intent's data.
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(
                            Intent.createChooser(intent, "Select Picture"), mPickupRequestCode);
                }
            }
        });
        builder.create().show();
    }
    //Capture or Select  Images From Gallery
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {


        Boolean getCounts = false;
        String query12="SELECT * FROM tbl_save_travelclaim WHERE TICKET_NO ='"+ strTicketno+"' ";
        readPout1 = readdata.rawQuery(query12, null);
        while(readPout1.moveToNext()){

            String query11="SELECT MAX(RUNNINGNO) as 'Value' FROM tbl_save_travelclaim WHERE TICKET_NO ='"+ strTicketno+"' ";
            pms = readdata.rawQuery(query11, null);
            while(pms.moveToNext()){
                int columnIndex = pms.getColumnIndex("Value");
                String MyValue = pms.getString(columnIndex);
                Log.e("MyValue2",MyValue);
                start = Integer.parseInt(MyValue)+1;
                getCounts = true;
            }
        }

        Log.e("MyValue3", String.valueOf(getCounts));
        // When the ticket has no saved rows, start is raised by one. A fresh instance with start 1
        // therefore gives the code ticket_2. When rows exist, the code equals MAX(RUNNINGNO)+1,
        // which is the code the next added row will get.
        if(getCounts == false){
            Log.e("MyValue3", "Else State");
            start = start +1;
        }


        String AttachVale = strTicketno + "_" +start;
        Log.e("AttachVale", AttachVale);
        // The path is reset so that a cancelled or unmatched result stores nothing, rather than
        // the path from an earlier pick.
        capturedImageFilePath = null;

        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

            capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
            isCameraImage = "Yes";

            Camera_result = "Yes";

            attach_Comments = "Travel expense";

        } else if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            // A gallery result with no data Intent leaves the path null, so nothing is saved.
            if (null != data) {

                mCapturedImageURI = data.getData();
                capturedImageFilePath = getPickedImagePath(mCapturedImageURI);
                System.out.println("capturedImageFilePath="+capturedImageFilePath);

                // A path resolved by getPickedImagePath is then replaced by the value that
                // FetchPath.getPath returns for the same URI.
                if (capturedImageFilePath != null) {
                    capturedImageFilePath = FetchPath.getPath(mContext, mCapturedImageURI);
                }

                isCameraImage = "No";
                Camera_result = "Yes";

                attach_Comments = "Travel expense";
            }
        }
        //Save the attachment record for this claim
        if(capturedImageFilePath!=null) {
            PreferenceManager.getDefaultSharedPreferences(mContext);

            // Records the attachment with the ticket, file path, current date and time, comment
            // text, camera flag, the customer from CallClose_Activity.mATMID, the literal "claim
            // pending" and the computed attachment code.
            syncDBAdapter.insertFileAttachments(strTicketno, capturedImageFilePath, DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()), attach_Comments, isCameraImage, getCustomer,"Yes", attach_Comments, 0, "claim pending", AttachVale,"","","");
            sqliteDB = dbHeplper.getWritableDatabase();

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setMessage("Saved Successfully");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    /**
     * Reads the DATA column for the captured URI through managedQuery. If there is no cursor or no
     * value, it falls back to the URI's own path.
     */
    public String getCapturedImagePath(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, // Which
                // columns
                // to
                // return
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null); // Order-by clause (ascending by name)

        int column_index;
        String capturedImagePath = null;
        if (cursor != null)
        {
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            capturedImagePath = cursor.getString(column_index);
        }
        if (capturedImagePath == null) {
            capturedImagePath = contentUri.getPath();
        }
        return capturedImagePath;
    }
    //Resolves the file path of an image picked from the gallery
    public String getPickedImagePath(Uri selectedImageUri) {
        String imagePath = "";
        try {

            Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(selectedImageUri,
                    null, null, null, null);
            if (cursor == null) {
                String selectedImagePath = selectedImageUri.getPath();
                imagePath = selectedImagePath;

            } else {
                cursor.moveToFirst();

                String documentId = cursor.getString(0);
                String id1 = documentId.substring(documentId.lastIndexOf(":") + 1);

                cursor.close();
                cursor = getActivity().getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Images.Media._ID + " = ? ", new String[]{id1}, null);

                cursor.moveToFirst();
                if (cursor != null && cursor.moveToFirst()) {
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                    imagePath = id;
                    Log.i("Travel Claim Fragment", imagePath);
                } else {
                    Log.i("Travel Claim Fragment", "file path is empty");
                    String selectedImagePath = selectedImageUri.getPath();
                    imagePath = selectedImagePath;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imagePath;
    }

    /**
     * Returns the DATA column of the first row for the URI, with no fallback.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    //Clears all travel claim items of the ticket
    public void clearItems(){
        try {
            readqry=readdata.rawQuery("Select * from tbl_save_travelclaim WHERE TICKET_NO='"+strTicketno+"' ", null);
            if (readqry.getCount() > 0) {
                AlertDialog.Builder a_builder = new AlertDialog.Builder(mContext);
                a_builder.setMessage("Are u sure want clear spare items!");
                a_builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        readdata.execSQL("Delete from tbl_save_travelclaim Where TICKET_NO=?", new Object[]{strTicketno});
                    }
                });
                a_builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                a_builder.show();
            } else {
                Toast.makeText(mContext, " No data ! " + strTicketno, Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){

        }
        finally {

        }
    }
    //View is Destroyed
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called by Next with the packed claim rows and the last row's amount.
     */
    public interface TravelClaimNewCallback {
        void onContinueClick(String travelClaimItems, String strAmt1);
    }

}
