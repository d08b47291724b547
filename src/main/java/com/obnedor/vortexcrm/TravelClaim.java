/*
 * Collects four expense amounts with comments (travel, lodging, boarding, other) and lets the user
 * attach a receipt image to each category, taken with the camera or picked from the gallery. Each
 * attach button opens a two-choice dialog and starts an activity with a request code unique to its
 * category. onActivityResult maps that code back to a category, resolves a file path and stores an
 * attachment row through SyncDBAdapter, tagged with the docket number and customer ID read from
 * CallClose_Activity. The Next button hands all eight edited values to the host activity through
 * TravelClaimCallback. mCapturedImageURI links launching the camera to handling its result, and it
 * is kept across fragment recreation through onSaveInstanceState.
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
import android.widget.Button;
import android.widget.EditText;

import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.DatabaseHelper;

import java.text.DateFormat;
import java.util.Calendar;

public class TravelClaim extends Fragment {

    /**
     * Keys for the arguments Bundle; onCreateView reads one String per key, and a missing key
     * yields null.
     */
    public static final String TRAVEL_AMT = "travelamt";
    public static final String T_COMMENTS = "travelcomments";
    public static final String LODGE_AMT = "lodgingamt";
    public static final String L_COMMENTS = "loadingcomments";
    public static final String BOARD_AMT = "boardingamt";
    public static final String B_COMMENTS = "boardingcomments";
    public static final String OTHERS_AMT = "othersamt";
    public static final String O_COMMENTS = "otherscomments";
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Gallery request codes, one per category; they must stay distinct from each other and from
     * the camera codes 1888 to 1891, because onActivityResult picks the category only by the code.
     */
    private static final int T_SELECT_PICTURE = 1;
    private static final int L_SELECT_PICTURE = 2;
    private static final int B_SELECT_PICTURE = 3;
    private static final int O_SELECT_PICTURE = 4;


    View mRootView;
    /**
     * attach_Comments, isCameraImage and Camera_result are set by whichever result branch matches,
     * and the save step reads them. capturedImageFilePath is reset to null at the start of every
     * result.
     */
    String strTicketno, getCustomer, attach_Comments,isCameraImage,Camera_result,capturedImageFilePath;
    Button btnAttach1, btnAttach2, btnAttach3, btnAttach4, btnBack, btnNext;
    /**
     * Camera request codes paired one-to-one with the gallery codes above: travel, lodging,
     * boarding, other.
     */
    private static final int T_CAMERA_REQUEST = 1888;
    private static final int L_CAMERA_REQUEST = 1889;
    private static final int B_CAMERA_REQUEST = 1890;
    private static final int O_CAMERA_REQUEST = 1891;


    String strTravelAmt, strTComments, strLodgAmt, strLodgComts, strBoardAmt, strBComments, strOtherAmt, strOComments;

    EditText etTravelAmt,etTravelComts, etLodgingAmt, etLoadingComts, etBoardingAmt,etOtherAmt,etBoardingComts,etOtherComts;

    private Context mContext;
    DatabaseHelper dbHeplper;
    SQLiteDatabase readdata;
    SyncDBAdapter syncDBAdapter;
    /**
     * For a camera capture this is the MediaStore row created before launch, which the camera
     * writes into. A gallery pick replaces it with the URI of the chosen image.
     */
    Uri mCapturedImageURI;
    TestModel model;
    /**
     * Stays null when the host activity does not implement TravelClaimCallback.
     */
    private TravelClaimCallback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedState) {

        mRootView = View.inflate(getActivity(), R.layout.travel_claim_fragment, null);

        // The host activity becomes the receiver of the Next button's values only if it implements
        // the callback interface.
        if (getActivity() instanceof TravelClaimCallback) {
                mCallback = (TravelClaimCallback) getActivity();
        }

        mContext = getActivity();
        // The capture target kept by onSaveInstanceState, for a photo taken while this fragment
        // was recreated
        if (savedState != null && savedState.getString("cameraImageUri") != null) {
            mCapturedImageURI = Uri.parse(savedState.getString("cameraImageUri"));
        }
        model = new TestModel();
        strTicketno = model.getDocketNo();

        // The docket and customer identifiers come from static fields of CallClose_Activity. This
        // assignment replaces the model's docket number, so the static value is the one saved with
        // each attachment.
        getCustomer = CallClose_Activity.mATMID;
        strTicketno =  CallClose_Activity.mDocketNo;

        etTravelAmt = (EditText) mRootView.findViewById(R.id.etTravelAmt);
        etBoardingAmt = (EditText) mRootView.findViewById(R.id.etBoardingAmt);
        etLodgingAmt = (EditText) mRootView.findViewById(R.id.etLodgingAmt);
        etOtherAmt = (EditText) mRootView.findViewById(R.id.etOthersAmt);
        etLoadingComts = (EditText) mRootView.findViewById(R.id.etLodgingcomts);
        etTravelComts = (EditText) mRootView.findViewById(R.id.etTravelcomts);
        etBoardingComts = (EditText) mRootView.findViewById(R.id.etBoardingComts);
        etOtherComts = (EditText) mRootView.findViewById(R.id.etOtherComts);
        btnAttach1 = (Button) mRootView.findViewById(R.id.btnTAttachment1);
        btnAttach2 = (Button) mRootView.findViewById(R.id.btnTAttachment2);
        btnAttach2 = (Button) mRootView.findViewById(R.id.btnTAttachment2);
        btnAttach3 = (Button) mRootView.findViewById(R.id.btnAttachment3);
        btnAttach4 = (Button) mRootView.findViewById(R.id.btnBAttachment);

        btnBack = (Button) mRootView.findViewById(R.id.btn_Back);
        btnNext = (Button) mRootView.findViewById(R.id.btn_Next);

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle.
        strTravelAmt = getArguments().getString(TRAVEL_AMT);
        strTComments = getArguments().getString(T_COMMENTS);
        strLodgAmt = getArguments().getString(LODGE_AMT);
        strLodgComts = getArguments().getString(L_COMMENTS);
        strBoardAmt = getArguments().getString(BOARD_AMT);
        strBComments = getArguments().getString(B_COMMENTS);
        strOtherAmt = getArguments().getString(OTHERS_AMT);
        strOComments = getArguments().getString(O_COMMENTS);

        // Opens the app database by name at schema version 64. The second call leaves readdata
        // holding the writable handle.
        dbHeplper = new DatabaseHelper(mContext, "vortex_crm_db",
                null, 64);
        readdata = dbHeplper.getReadableDatabase();
        readdata = dbHeplper.getWritableDatabase();

        // The adapter is opened once here; insertFileAttachments in onActivityResult depends on it
        // being open.
        syncDBAdapter = new SyncDBAdapter(mContext);
        syncDBAdapter.open();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClick();
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only when something is on the back stack; otherwise Back does nothing.
                if(getFragmentManager().getBackStackEntryCount()!=0){
                    getFragmentManager().popBackStack();
                }
            }
        });

        // Each attach button passes its category's camera and gallery codes together, so either
        // choice in the dialog leads back to the same category.
        btnAttach1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachment(T_CAMERA_REQUEST, T_SELECT_PICTURE);
            }
        });

        btnAttach2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachment(L_CAMERA_REQUEST, L_SELECT_PICTURE);
            }
        });
        btnAttach3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachment(B_CAMERA_REQUEST, B_SELECT_PICTURE);
            }
        });
        btnAttach4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachment(O_CAMERA_REQUEST, O_SELECT_PICTURE);
            }
        });

        return mRootView;
    }
    /**
     * Reads the current text of all eight fields, replacing the values taken from the arguments,
     * and passes them to the host in the interface's parameter order. Empty fields arrive as "",
     * not null. Only the first six values are logged.
     */
    private void onContinueClick(){

        strTravelAmt = etTravelAmt.getText().toString();
        strTComments = etTravelComts.getText().toString();
        strLodgAmt = etLodgingAmt.getText().toString();
        strLodgComts = etLoadingComts.getText().toString();
        strBoardAmt = etBoardingAmt.getText().toString();
        strBComments = etBoardingComts.getText().toString();
        strOtherAmt = etOtherAmt.getText().toString();
        strOComments = etOtherComts.getText().toString();

        Log.i("Travel Claim Info ", "TravelAm" + strTravelAmt);
        Log.i("Travel Claim Info ", "TComments " + strTComments);
        Log.i("Travel Claim Info ", "LodgAm " + strLodgAmt);
        Log.i("Travel Claim Info ", "LodgComts " + strLodgComts);
        Log.i("Travel Claim Info ", "BoardAmt " + strBoardAmt);
        Log.i("Travel Claim Info ", "BoardComments " + strBComments);

        mCallback.onContinueClick(strTravelAmt, strTComments, strLodgAmt, strLodgComts, strBoardAmt, strBComments, strOtherAmt, strOComments);

    }


    /**
     * Implemented by the host activity to receive the entered amounts and comments when the user
     * continues.
     */
    public interface TravelClaimCallback {
        public void onContinueClick(String strTravelAmt, String strTComments, String strLodgAmt, String strLodgComts,
                                    String strBoardAmt, String strBComments, String strOtherAmt, String strOComments);
    }

    /**
     * Shows a non-cancelable message whose Ok button only dismisses it.
     */
    public void AlertMessage(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                getActivity());

        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        // Setting OK Button
        alertDialog.setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Offers Capture or Gallery and launches the matching activity with the given request code.
     * Both paths start from the fragment, so the result comes back to this fragment's
     * onActivityResult.
     */
    public void showAttachment(final int camReqCode, final int galReqCode){
        final CharSequence[] items = { "Capture", "Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Upload Options");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // items[item] is compared by reference with the same literals the array was built
                // from, so a label must be changed in both places together.
                if (items[item] == "Capture") {

                    // Inserts a MediaStore image row first, so the camera has a content URI to
                    // write the full-size photo into through EXTRA_OUTPUT.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "tempimage.jpg");
                    mCapturedImageURI = getActivity().getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                    startActivityForResult(intent, camReqCode);

                } else if (items[item] == "Gallery") {
                    // Any image type, offered through a chooser so the user can pick which app
                    // supplies it.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(
                            Intent.createChooser(intent, "Select Picture"),
                            galReqCode);
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each category has a camera branch and a gallery branch; a successful one sets the path and
     * labels, and the shared block below then saves the row. A cancelled result, or a gallery
     * result without data, matches no branch and saves nothing. For example, cancelling the
     * lodging camera returns RESULT_CANCELED, so no branch runs.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
            capturedImageFilePath = null;

            // Camera branches do not need data: the image is already at mCapturedImageURI, set
            // when the capture was launched or restored from saved state.
            if (reqCode == T_CAMERA_REQUEST
                    && resultCode == Activity.RESULT_OK) {

                capturedImageFilePath  = getCapturedImagePath(mCapturedImageURI);
                isCameraImage = "Yes";
                Camera_result = "Yes";
                attach_Comments = "Travel expense";
            }

        else if (reqCode == T_SELECT_PICTURE && resultCode == Activity.RESULT_OK
                    && null != data) {

                // Get the Image from data
                mCapturedImageURI = data.getData();

                // getPickedImagePath returns "" rather than null after an exception, so FetchPath
                // usually runs, and its result replaces the path whenever the first lookup was
                // non-null.
                capturedImageFilePath  = getPickedImagePath(mCapturedImageURI);

                System.out.println("capturedImageFilePath=" + capturedImageFilePath);

                if (capturedImageFilePath != null) {

                    String Path1 = FetchPath.getPath(mContext,
                            mCapturedImageURI);
                    capturedImageFilePath = Path1;

                }
                // isCameraImage separates gallery picks ("No") from captures ("Yes"), while
                // Camera_result is "Yes" in every branch.
                isCameraImage = "No";
                Camera_result = "Yes";
                attach_Comments = "Travel expense";
            } else if (reqCode == L_CAMERA_REQUEST
                    && resultCode == Activity.RESULT_OK) {

                capturedImageFilePath  = getCapturedImagePath(mCapturedImageURI);
                isCameraImage = "Yes";
                Camera_result = "Yes";
                attach_Comments = "Lodgeing expense";
            }

        else if (reqCode == L_SELECT_PICTURE && resultCode == Activity.RESULT_OK
                    && null != data) {

                // Get the Image from data
                mCapturedImageURI = data.getData();

                capturedImageFilePath  = getPickedImagePath(mCapturedImageURI);

                if (capturedImageFilePath != null) {

                    String Path1 = FetchPath.getPath(mContext,
                            mCapturedImageURI);
                    capturedImageFilePath = Path1;

                }
                isCameraImage = "No";
                Camera_result = "Yes";
                attach_Comments = "Lodgeing expense";
            }
        else if (reqCode == B_CAMERA_REQUEST
                    && resultCode == Activity.RESULT_OK) {

                capturedImageFilePath  = getCapturedImagePath(mCapturedImageURI);
                isCameraImage = "Yes";
                Camera_result = "Yes";
                attach_Comments = "Boarding expense";
            }

        else if (reqCode == B_SELECT_PICTURE && resultCode == Activity.RESULT_OK
                    && null != data) {

                // Get the Image from data
                mCapturedImageURI = data.getData();

                capturedImageFilePath  = getPickedImagePath(mCapturedImageURI);

                if (capturedImageFilePath != null ) {

                    String Path1 = FetchPath.getPath(mContext,
                            mCapturedImageURI);
                    capturedImageFilePath = Path1;

                }
                isCameraImage = "No";
                Camera_result = "Yes";
                attach_Comments = "Boarding expense";
            }
        else if (reqCode == O_CAMERA_REQUEST
                && resultCode == Activity.RESULT_OK) {

            capturedImageFilePath  = getCapturedImagePath(mCapturedImageURI);
            isCameraImage = "Yes";
            Camera_result = "Yes";
            attach_Comments = "Other expense";
        }

        else if (reqCode == O_SELECT_PICTURE && resultCode == Activity.RESULT_OK
                && null != data) {

            // Get the Image from data
            mCapturedImageURI = data.getData();

            capturedImageFilePath  = getPickedImagePath(mCapturedImageURI);

            if (mCapturedImageURI != null ) {

                String Path1 = FetchPath.getPath(mContext,
                        mCapturedImageURI);
                capturedImageFilePath = Path1;

            }
            isCameraImage = "No";
            Camera_result = "Yes";
            attach_Comments = "Other expense";
        }

            // Saving happens only when a branch resolved a path. The timestamp uses the default
            // locale's date-time format, and the category label is passed in two argument
            // positions.
            if (capturedImageFilePath  != null) {

                String filename = capturedImageFilePath;

                PreferenceManager
                        .getDefaultSharedPreferences(mContext);

                String datetime;

                datetime = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

                syncDBAdapter.insertFileAttachments(strTicketno, filename, datetime, attach_Comments, isCameraImage,
                        getCustomer, "Yes", attach_Comments, 0, "claim pending",
                        "", "", "", "");

                // Closes the helper's database after each insert; the SyncDBAdapter connection is
                // not touched here.
                dbHeplper.getWritableDatabase().close();

                // Confirms the save with a non-cancelable dialog whose OK button only dismisses
                // it.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        mContext);

                alertDialog.setCancelable(false);
                // Setting Dialog Message
                alertDialog.setMessage("Saved Successfully");

                // Setting OK Button
                alertDialog.setNeutralButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        });

                // Showing Alert Message
                alertDialog.show();
            }

    }

    public String getCapturedImagePath(Uri capturedImageUri2) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(capturedImageUri2, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        }
        if (res == null) {
            res = capturedImageUri2.getPath();
        }
        return res;

    }

    /**
     * Resolves a picked image in two queries. First it reads column 0 of the picked URI and keeps
     * the text after the last colon: "image:42" gives "42", and a value with no colon is kept
     * whole because lastIndexOf returns -1 and -1 + 1 is 0. Then it looks up that id in the
     * external images table and reads DATA. When either query returns no row, it falls back to the
     * URI's path. Any exception is printed and whatever filePath held at that point is returned,
     * which is "" if it was never set.
     */
    public String getPickedImagePath(Uri capturedImageUri) {
        String filePath = "";
        try {

            Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(capturedImageUri, null, null, null, null);
            if (cursor == null) {
                filePath = capturedImageUri.getPath();
            } else {
                cursor.moveToFirst();
                String document_id = cursor.getString(0);
                // Keep only the id part after the last colon to look it up in MediaStore
                String document_id1 = document_id.substring(document_id.lastIndexOf(":") + 1);
                cursor.close();

                cursor = getActivity().getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_id = ? ", new String[]{document_id1}, null);
                cursor.moveToFirst();

                if (cursor != null && cursor.moveToFirst()) {
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                    Log.i("Travel Claim Fragment", filePath);

                } else {
                    Log.i("Travel Claim Fragment", "file path is empty");
                    filePath = capturedImageUri.getPath();
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Returns the DATA column of the first row for the URI, with no null check and no fallback
     * path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};


        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Saves the capture target as a string under the key that onCreateView reads back. Without it,
     * a fragment recreated while the camera was open would lose the URI the camera result depends
     * on.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCapturedImageURI != null) {
            outState.putString("cameraImageUri", mCapturedImageURI.toString());
        }
    }

}
