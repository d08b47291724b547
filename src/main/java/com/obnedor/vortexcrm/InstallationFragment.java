/*
 * Drives a ten-slot photo checklist for one installation ticket: each slot shows a label and has
 * an upload button, an image preview and a comment box. Everything it needs comes from the
 * fragment arguments: ticket number, ATM id, and per-slot image type, image code and mandatory
 * flags. When a camera or gallery result arrives, onActivityResult previews the picture with
 * Picasso and records one temporary attachment row through SyncDBAdapter. Submit checks the
 * mandatory images and comments slot by slot. It then writes the current comments into
 * temp_file_attachments, copies every row for the ticket with insertFileAttachments, and tells the
 * host activity through InstallationFragmentCallBack.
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
import android.location.LocationManager;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.TinyDB;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * Slot state lives in parallel numbered fields (button, image view, comment box, label, arguments,
 * path, flag). Changing one slot means editing every group that carries its number.
 */
public class InstallationFragment extends Fragment  {
	
	/**
	 * Ticket number and ATM id from the arguments; the ticket number is the key for every
	 * attachment insert, UPDATE and SELECT made here.
	 */
	public String strTicketno,strATMID;
	/**
	 * Read from the arguments under the "guid" key when the view is created.
	 */
	String GUID;
	/**
	 * Argument keys for the ticket number, ATM id and guid; whoever builds this fragment must put
	 * values under these exact strings.
	 */
	public static final String DOCKETNO = "docketno";
	public static final String ATMID = "atmId";
	public static final String Guid = "guid";
	
	/**
	 * Camera request codes 1001 to 1010, one per slot. They cannot clash with the gallery codes 1
	 * to 10, so onActivityResult can tell both the slot and the source from the request code
	 * alone.
	 */
	private static final int CAMERA_REQUEST_1 = 1001;
	private static final int CAMERA_REQUEST_2 = 1002; 
	private static final int CAMERA_REQUEST_3 = 1003; 
	private static final int CAMERA_REQUEST_4 = 1004; 
	private static final int CAMERA_REQUEST_5 = 1005; 
	private static final int CAMERA_REQUEST_6 = 1006; 
	private static final int CAMERA_REQUEST_7 = 1007; 
	private static final int CAMERA_REQUEST_8 = 1008; 
	private static final int CAMERA_REQUEST_9 = 1009; 
	private static final int CAMERA_REQUEST_10 = 1010; 
	
	//Parameters for image type,comments & mandatory
	public static final String IMG_TYPE1 = "imgtype1";
	/**
	 * Keys for the label text of slots 2 to 10; the value under each key becomes that slot's
	 * TextView text and the prefix of its validation messages.
	 */
	public static final String IMG_TYPE2 = "imgtype2";
	public static final String IMG_TYPE3 = "imgtype3";
	public static final String IMG_TYPE4 = "imgtype4";
	public static final String IMG_TYPE5 = "imgtype5";
	public static final String IMG_TYPE6 = "imgtype6";
	public static final String IMG_TYPE7 = "imgtype7";
	public static final String IMG_TYPE8 = "imgtype8";
	public static final String IMG_TYPE9 = "imgtype9";
	public static final String IMG_TYPE10 = "imgtype10";
	/**
	 * Keys for the comment-required flags. Submit treats a slot's comment as required only when
	 * the value equals the slot number followed by "|True", for example "3|True" for slot 3.
	 */
	public static final String CMT_MAND1 = "cmtmandatory1";
	public static final String CMT_MAND2 = "cmtmandatory2";
	public static final String CMT_MAND3 = "cmtmandatory3";
	public static final String CMT_MAND4 = "cmtmandatory4";
	public static final String CMT_MAND5 = "cmtmandatory5";
	public static final String CMT_MAND6 = "cmtmandatory6";
	public static final String CMT_MAND7 = "cmtmandatory7";
	public static final String CMT_MAND8 = "cmtmandatory8";
	public static final String CMT_MAND9 = "cmtmandatory9";
	public static final String CMT_MAND10 = "cmtmandatory10";
	/**
	 * Keys for the image-required flags, matched the same way. For example, slot 10 needs exactly
	 * "10|True"; any other value, such as "10|False", leaves the image optional.
	 */
	public static final String IMG_MAND1 = "imgmandatory1";
	public static final String IMG_MAND2 = "imgmandatory2";
	public static final String IMG_MAND3 = "imgmandatory3";
	public static final String IMG_MAND4 = "imgmandatory4";
	public static final String IMG_MAND5 = "imgmandatory5";
	public static final String IMG_MAND6 = "imgmandatory6";
	public static final String IMG_MAND7 = "imgmandatory7";
	public static final String IMG_MAND8 = "imgmandatory8";
	public static final String IMG_MAND9 = "imgmandatory9";
	public static final String IMG_MAND10 = "imgmandatory10";
	/**
	 * Keys for the per-slot image codes. The code is stored with each temporary attachment and is
	 * the match key, together with the ticket number, when submit writes comments back.
	 */
	public static final String IMG_CODE1 = "imgcode1";
	public static final String IMG_CODE2 = "imgcode2";
	public static final String IMG_CODE3 = "imgcode3";
	public static final String IMG_CODE4 = "imgcode4";
	public static final String IMG_CODE5 = "imgcode5";
	public static final String IMG_CODE6 = "imgcode6";
	public static final String IMG_CODE7 = "imgcode7";
	public static final String IMG_CODE8 = "imgcode8";
	public static final String IMG_CODE9 = "imgcode9";
	public static final String IMG_CODE10 = "imgcode10";
	
	/**
	 * Gallery request codes 1 to 10, one per slot, paired with the camera codes above.
	 */
	private static final int SELECT_PICTURE_1 = 1;
	private static final int SELECT_PICTURE_2 = 2;
	private static final int SELECT_PICTURE_3 = 3;
	private static final int SELECT_PICTURE_4 = 4;
	private static final int SELECT_PICTURE_5 = 5;
	private static final int SELECT_PICTURE_6 = 6;
	private static final int SELECT_PICTURE_7 = 7;
	private static final int SELECT_PICTURE_8 = 8;
	private static final int SELECT_PICTURE_9 = 9;
	private static final int SELECT_PICTURE_10 =10;
	

	/**
	 * The host activity, captured in onCreateView and used for dialogs, content resolver access,
	 * Picasso and the database helpers.
	 */
	private Context mContext;
	
	/**
	 * Views and argument values for slots 1 to 10. In each group, the number at the end of a
	 * field's name is its slot.
	 */
	Button btnUpload1,btnUpload2,btnUpload3,btnUpload4,btnUpload5,btnUpload6,btnUpload7,btnUpload8,btnUpload9,btnUpload10;
	Button btnSubmit,btnBack;
	ImageView UploadImg1,UploadImg2,UploadImg3,UploadImg4,UploadImg5,UploadImg6,UploadImg7,UploadImg8,UploadImg9,UploadImg10;
	EditText comments1,comments2,comments3,comments4,comments5,comments6,comments7,comments8,comments9,comments10;
	TextView Tv1,Tv2,Tv3,Tv4,Tv5,Tv6,Tv7,Tv8,Tv9,Tv10;
	/**
	 * imgtype values are label texts, cmtmandatory and imgmandatory values are the "N|True"-style
	 * flags, and imgcode values key the attachment rows.
	 */
	String imgtype1,imgtype2,imgtype3,imgtype4,imgtype5,imgtype6,imgtype7,imgtype8,imgtype9,imgtype10;
	String cmtmandatory1,cmtmandatory2,cmtmandatory3,cmtmandatory4,cmtmandatory5,cmtmandatory6,cmtmandatory7,cmtmandatory8,cmtmandatory9,cmtmandatory10;
	String imgmandatory1,imgmandatory2,imgmandatory3,imgmandatory4,imgmandatory5,imgmandatory6,imgmandatory7,imgmandatory8,imgmandatory9,imgmandatory10;
	String imgcode1,imgcode2,imgcode3,imgcode4,imgcode5,imgcode6,imgcode7,imgcode8,imgcode9,imgcode10;
	
	/**
	 * Comment text per slot. Submit fills these with trimmed text; onActivityResult overwrites a
	 * slot's value with the untrimmed text when an image arrives for it.
	 */
	String c1,c2,c3,c4,c5,c6,c7,c8,c9,c10;
	
	/**
	 * Stays null unless the host activity implements InstallationFragmentCallBack.
	 */
	private InstallationFragmentCallBack mCallback;
	
	
	/**
	 * Implemented by the host activity to learn that submit has validated the form and copied the
	 * attachments.
	 */
	public interface InstallationFragmentCallBack{
		void onCompleteClick();
	}
	
	/**
	 * Builds the view and loads every argument before wiring listeners. The arguments Bundle must
	 * be present, or the first getArguments().getString call throws before any view is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflated with no parent, so the returned root is attached by the fragment machinery
		// rather than by the inflate call.
		mRootView = View.inflate(getActivity(), R.layout.installation_fragment, null);
		
		// A host that does not implement the callback leaves mCallback null. Submit then reaches
		// the callback call with null, and its NullPointerException catch absorbs the failure
		// after the copy step has already run.
		if(getActivity() instanceof InstallationFragmentCallBack){
			mCallback = (InstallationFragmentCallBack) getActivity();
		}	
		
		model = new TestModel();
		mContext = getActivity();
		
		 // A missing key yields null. For the mandatory flags, that null later makes equals throw
		 // inside submit's try, so validation stops silently at the first missing flag.
		 strTicketno = this.getArguments().getString(DOCKETNO);
		 strATMID = this.getArguments().getString(ATMID);
		 GUID = this.getArguments().getString(Guid);
		 
		 imgcode1 = this.getArguments().getString(IMG_CODE1);
		 imgcode2 = this.getArguments().getString(IMG_CODE2);
		 imgcode3 = this.getArguments().getString(IMG_CODE3);
		 imgcode4 = this.getArguments().getString(IMG_CODE4);
		 imgcode5 = this.getArguments().getString(IMG_CODE5);
		 imgcode6 = this.getArguments().getString(IMG_CODE6);
		 imgcode7 = this.getArguments().getString(IMG_CODE7);
		 imgcode8 = this.getArguments().getString(IMG_CODE8);
		 imgcode9 = this.getArguments().getString(IMG_CODE9);
		 imgcode10 = this.getArguments().getString(IMG_CODE10);
		
		 imgtype1 = this.getArguments().getString(IMG_TYPE1);
		 imgtype2 = this.getArguments().getString(IMG_TYPE2);
		 imgtype3 = this.getArguments().getString(IMG_TYPE3);
		 imgtype4 = this.getArguments().getString(IMG_TYPE4);
		 imgtype5 = this.getArguments().getString(IMG_TYPE5);
		 imgtype6 = this.getArguments().getString(IMG_TYPE6);
		 imgtype7 = this.getArguments().getString(IMG_TYPE7);
		 imgtype8 = this.getArguments().getString(IMG_TYPE8);
		 imgtype9 = this.getArguments().getString(IMG_TYPE9);
		 imgtype10 = this.getArguments().getString(IMG_TYPE10);
		 
		 cmtmandatory1 = this.getArguments().getString(CMT_MAND1);
		 cmtmandatory2 = this.getArguments().getString(CMT_MAND2);
		 cmtmandatory3 = this.getArguments().getString(CMT_MAND3);
		 cmtmandatory4 = this.getArguments().getString(CMT_MAND4);
		 cmtmandatory5 = this.getArguments().getString(CMT_MAND5);
		 cmtmandatory6 = this.getArguments().getString(CMT_MAND6);
		 cmtmandatory7 = this.getArguments().getString(CMT_MAND7);
		 cmtmandatory8 = this.getArguments().getString(CMT_MAND8);
		 cmtmandatory9 = this.getArguments().getString(CMT_MAND9);
		 cmtmandatory10 = this.getArguments().getString(CMT_MAND10);
		 
		 imgmandatory1 = this.getArguments().getString(IMG_MAND1);
		 imgmandatory2 = this.getArguments().getString(IMG_MAND2);
		 imgmandatory3 = this.getArguments().getString(IMG_MAND3);
		 imgmandatory4 = this.getArguments().getString(IMG_MAND4);
		 imgmandatory5 = this.getArguments().getString(IMG_MAND5);
		 imgmandatory6 = this.getArguments().getString(IMG_MAND6);
		 imgmandatory7 = this.getArguments().getString(IMG_MAND7);
		 imgmandatory8 = this.getArguments().getString(IMG_MAND8);
		 imgmandatory9 = this.getArguments().getString(IMG_MAND9);
		 imgmandatory10 = this.getArguments().getString(IMG_MAND10);
		 
		 // Debug output of the slot 1 mandatory flag and image code.
		 System.out.print("imgmandatory"+imgmandatory1);
		 
		 System.out.println("imgcode1 "+imgcode1);

		// Stored in the TinyDb field.
		TinyDb = new TinyDB(mContext);

		
		btnSubmit = (Button)mRootView.findViewById(R.id.btn_submit);
		btnBack = (Button)mRootView.findViewById(R.id.btn_Back);
		btnUpload1 = (Button)mRootView.findViewById(R.id.btn_upload_1);
		btnUpload2 = (Button)mRootView.findViewById(R.id.btn_upload_2);
		btnUpload3 = (Button)mRootView.findViewById(R.id.btn_upload_3);
		btnUpload4 = (Button)mRootView.findViewById(R.id.btn_upload_4);
		btnUpload5 = (Button)mRootView.findViewById(R.id.btn_upload_5);
		btnUpload6 = (Button)mRootView.findViewById(R.id.btn_upload_6);
		btnUpload7 = (Button)mRootView.findViewById(R.id.btn_upload_7);
		btnUpload8 = (Button)mRootView.findViewById(R.id.btn_upload_8);
		btnUpload9 = (Button)mRootView.findViewById(R.id.btn_upload_9);
		btnUpload10 = (Button)mRootView.findViewById(R.id.btn_upload_10);
		
		UploadImg1 = (ImageView)mRootView.findViewById(R.id.img_1);
		UploadImg2 = (ImageView)mRootView.findViewById(R.id.img_2);
		UploadImg3 = (ImageView)mRootView.findViewById(R.id.img_3);
		UploadImg4 = (ImageView)mRootView.findViewById(R.id.img_4);
		UploadImg5 = (ImageView)mRootView.findViewById(R.id.img_5);
		UploadImg6 = (ImageView)mRootView.findViewById(R.id.img_6);
		UploadImg7 = (ImageView)mRootView.findViewById(R.id.img_7);
		UploadImg8 = (ImageView)mRootView.findViewById(R.id.img_8);
		UploadImg9 = (ImageView)mRootView.findViewById(R.id.img_9);
		UploadImg10 = (ImageView)mRootView.findViewById(R.id.img_10);
		
		comments1 = (EditText)mRootView.findViewById(R.id.comment_1);
		comments2 = (EditText)mRootView.findViewById(R.id.comment_2);
		comments3 = (EditText)mRootView.findViewById(R.id.comment_3);
		comments4 = (EditText)mRootView.findViewById(R.id.comment_4);
		comments5 = (EditText)mRootView.findViewById(R.id.comment_5);
		comments6 = (EditText)mRootView.findViewById(R.id.comment_6);
		comments7 = (EditText)mRootView.findViewById(R.id.comment_7);
		comments8 = (EditText)mRootView.findViewById(R.id.comment_8);
		comments9 = (EditText)mRootView.findViewById(R.id.comment_9);
		comments10 = (EditText)mRootView.findViewById(R.id.comment_10);
		
		// Each label shows its slot's image type argument, so a slot with no type argument shows
		// no text.
		Tv1 = (TextView) mRootView.findViewById(R.id.tv1);
		Tv1.setText(imgtype1);
		Tv2 = (TextView) mRootView.findViewById(R.id.tv2);
		Tv2.setText(imgtype2);
		Tv3 = (TextView) mRootView.findViewById(R.id.tv3);
		Tv3.setText(imgtype3);
		Tv4 = (TextView) mRootView.findViewById(R.id.tv4);
		Tv4.setText(imgtype4);
		Tv5 = (TextView) mRootView.findViewById(R.id.tv5);
		Tv5.setText(imgtype5);
		Tv6 = (TextView) mRootView.findViewById(R.id.tv6);
		Tv6.setText(imgtype6);
		Tv7 = (TextView) mRootView.findViewById(R.id.tv7);
		Tv7.setText(imgtype7);
		Tv8 = (TextView) mRootView.findViewById(R.id.tv8);
		Tv8.setText(imgtype8);
		Tv9 = (TextView) mRootView.findViewById(R.id.tv9);
		Tv9.setText(imgtype9);
		Tv10 = (TextView) mRootView.findViewById(R.id.tv10);
		Tv10.setText(imgtype10);
		
		// Opens the helper under the database name "vortex_crm_db", passing 64 as the schema
		// version. Submit later takes its own writable handle from this helper.
		dbHeplper = new DatabaseHelper(mContext, "vortex_crm_db", null, 64) ;
		readdata = dbHeplper.getReadableDatabase();
		readdata = dbHeplper.getWritableDatabase();
		
		// The adapter must be opened here because onActivityResult inserts through it for every
		// accepted image.
		syncDBAdapter = new SyncDBAdapter(mContext);
		syncDBAdapter.open();
					
		mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE) ;

		// Submit validates the slots in order and stops at the first failure. Only when every
		// check passes does it save comments, copy attachment rows and call back the host.
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only NullPointerException is caught here, so other failures in the save and copy
				// steps, such as a non-numeric SYNC_COUNT, propagate.
				try {

					// Takes a trimmed snapshot of every comment box before validation.
					c1 = comments1.getText().toString().trim();
					c2 = comments2.getText().toString().trim();
					c3 = comments3.getText().toString().trim();
					c4 = comments4.getText().toString().trim();
					c5 = comments5.getText().toString().trim();
					c6 = comments6.getText().toString().trim();
					c7 = comments7.getText().toString().trim();
					c8 = comments8.getText().toString().trim();
					c9 = comments9.getText().toString().trim();
					c10 = comments10.getText().toString().trim();
					
					// Mandatory flags arrive as "<slot>|True"; untouched image views still carry their "dummy_imageN" tag
					if ((imgmandatory1.equals("1|True")) && (UploadImg1.getTag().toString().equals("dummy_image1"))){

						// Checks run in the order image 1, comment 1, image 2, comment 2, and so
						// on up to slot 10. For example, if slot 1's image and slot 4's comment
						// are both missing, only slot 1's image message appears, and the user must
						// submit again to see the next one.
						AlertMessage(imgtype1 + " - Image cant be empty");

					}
					else if ((cmtmandatory1.equals("1|True")) && (comments1.getText().toString().trim().equals(""))){

						AlertMessage(imgtype1 + " - Comments cant be empty");

					}
					else if ((imgmandatory2.equals("2|True")) && (UploadImg2.getTag().toString().equals("dummy_image2"))){

						AlertMessage(imgtype2 + " - Image cant be empty");

					}
					else if ((cmtmandatory2.equals("2|True")) && (comments2.getText().toString().trim().equals(""))){

						AlertMessage(imgtype2 + " - Comments cant be empty");

					}
					else if ((imgmandatory3.equals("3|True")) && (UploadImg3.getTag().toString().equals("dummy_image3"))){

						AlertMessage(imgtype3 + " - Image cant be empty");

					}
					else if ((cmtmandatory3.equals("3|True")) && (comments3.getText().toString().trim().equals(""))){

						AlertMessage(imgtype3 + " - Comments cant be empty");

					}
					else if ((imgmandatory4.equals("4|True")) && (UploadImg4.getTag().toString().equals("dummy_image4"))){

						AlertMessage(imgtype4 + " - Image cant be empty");

					}
					else if ((cmtmandatory4.equals("4|True")) && (comments4.getText().toString().trim().equals(""))){

						AlertMessage(imgtype4 + " - Comments cant be empty");

					}
					else if ((imgmandatory5.equals("5|True")) && (UploadImg5.getTag().toString().equals("dummy_image5"))){

						AlertMessage(imgtype5 + " - Image cant be empty");

					}
					else if ((cmtmandatory5.equals("5|True")) && (comments5.getText().toString().trim().equals(""))){

						AlertMessage(imgtype5 + " - Comments cant be empty");

					}
					else if ((imgmandatory6.equals("6|True")) && (UploadImg6.getTag().toString().equals("dummy_image6"))){

						AlertMessage(imgtype6 + " - Image cant be empty");

					}
					else if ((cmtmandatory6.equals("6|True")) && (comments6.getText().toString().trim().equals(""))){

						AlertMessage(imgtype6 + " - Comments cant be empty");

					}
					else if ((imgmandatory7.equals("7|True")) && (UploadImg7.getTag().toString().equals("dummy_image7"))){

						AlertMessage(imgtype7 + " - Image cant be empty");

					}
					else if ((cmtmandatory7.equals("7|True")) && (comments7.getText().toString().trim().equals(""))){

						AlertMessage(imgtype7 + " - Comments cant be empty");

					}
					else if ((imgmandatory8.equals("8|True")) && (UploadImg8.getTag().toString().equals("dummy_image8"))){

						AlertMessage(imgtype8 + " - Image cant be empty");

					}
					else if ((cmtmandatory8.equals("8|True")) && (comments8.getText().toString().trim().equals(""))){

						AlertMessage(imgtype8 + " - Comments cant be empty");

					}
					else if ((imgmandatory9.equals("9|True")) && (UploadImg9.getTag().toString().equals("dummy_image9"))){

						AlertMessage(imgtype9 + " - Image cant be empty");

					}
					else if ((cmtmandatory9.equals("9|True")) && (comments9.getText().toString().trim().equals(""))){

						AlertMessage(imgtype9 + " - Comments cant be empty");

					}
					else if ((imgmandatory10.equals("10|True")) && (UploadImg10.getTag().toString().equals("dummy_image10"))){

						AlertMessage(imgtype10 + " - Image cant be empty");

					}
					else if ((cmtmandatory10.equals("10|True")) && (comments10.getText().toString().trim().equals(""))){

						AlertMessage(imgtype10+ " - Comments cant be empty");

					} 
					else {
						
						// Reached only when no required slot is missing.
						SQLiteDatabase db = dbHeplper.getWritableDatabase();
						// Writes each box's trimmed text into COMMENTS for the row matching that
						// slot's image code and this ticket. This replaces whatever comment text
						// was current when the image was picked. A slot with no matching row (no
						// image chosen, or a null image code) updates nothing.
						db.execSQL("UPDATE temp_file_attachments SET COMMENTS = ? WHERE IMGCODE = ? AND TICKET_NO = ?", new Object[]{comments1.getText().toString().trim(), imgcode1, strTicketno});
						db.execSQL("UPDATE temp_file_attachments SET COMMENTS = ? WHERE IMGCODE = ? AND TICKET_NO = ?", new Object[]{comments2.getText().toString().trim(), imgcode2, strTicketno});
						db.execSQL("UPDATE temp_file_attachments SET COMMENTS = ? WHERE IMGCODE = ? AND TICKET_NO = ?", new Object[]{comments3.getText().toString().trim(), imgcode3, strTicketno});
						db.execSQL("UPDATE temp_file_attachments SET COMMENTS = ? WHERE IMGCODE = ? AND TICKET_NO = ?", new Object[]{comments4.getText().toString().trim(), imgcode4, strTicketno});
						db.execSQL("UPDATE temp_file_attachments SET COMMENTS = ? WHERE IMGCODE = ? AND TICKET_NO = ?", new Object[]{comments5.getText().toString().trim(), imgcode5, strTicketno});
						db.execSQL("UPDATE temp_file_attachments SET COMMENTS = ? WHERE IMGCODE = ? AND TICKET_NO = ?", new Object[]{comments6.getText().toString().trim(), imgcode6, strTicketno});
						db.execSQL("UPDATE temp_file_attachments SET COMMENTS = ? WHERE IMGCODE = ? AND TICKET_NO = ?", new Object[]{comments7.getText().toString().trim(), imgcode7, strTicketno});
						db.execSQL("UPDATE temp_file_attachments SET COMMENTS = ? WHERE IMGCODE = ? AND TICKET_NO = ?", new Object[]{comments8.getText().toString().trim(), imgcode8, strTicketno});
						db.execSQL("UPDATE temp_file_attachments SET COMMENTS = ? WHERE IMGCODE = ? AND TICKET_NO = ?", new Object[]{comments9.getText().toString().trim(), imgcode9, strTicketno});
						db.execSQL("UPDATE temp_file_attachments SET COMMENTS = ? WHERE IMGCODE = ? AND TICKET_NO = ?", new Object[]{comments10.getText().toString().trim(), imgcode10, strTicketno});
						
						// Reads back every temporary attachment row for this ticket, including
						// rows whose comments were just updated, so the copies below carry the
						// final text.
						String tempfileattach = "Select * from temp_file_attachments where TICKET_NO = ?";
						Cursor cur = db.rawQuery(tempfileattach, new String[]{String.valueOf(strTicketno)});
		        		System.out.println("Total attach rows "+cur.getCount());
		        		// On an empty result, moveToFirst fails and isAfterLast is already true,
		        		// so the loop body never runs and no copies are made.
		        		cur.moveToFirst(); 
		        		while(!cur.isAfterLast()) { 
		        			String attch_ticket_no=cur.getString(cur.getColumnIndex("TICKET_NO"));
		        			String img_path=cur.getString(cur.getColumnIndex("IMAGE_PATH"));
		        			String img_name=cur.getString(cur.getColumnIndex("IMAGE_NAME"));
		        			String cmt=cur.getString(cur.getColumnIndex("COMMENTS"));
		        			String is_camera_image=cur.getString(cur.getColumnIndex("IS_CAMERA_IMAGE"));
		        			String atm_id=cur.getString(cur.getColumnIndex("ATM_ID"));
		        			String img_upload=cur.getString(cur.getColumnIndex("IS_IMAGE_UPLOADED"));
		        			String source=cur.getString(cur.getColumnIndex("SOURCE"));
		        			String sync_cnt=cur.getString(cur.getColumnIndex("SYNC_COUNT"));
		        			String claim_no=cur.getString(cur.getColumnIndex("CLAIM_NO"));
		        			String claim_detno =cur.getString(cur.getColumnIndex("CLAIM_DETNO"));
		        			String imgcode=cur.getString(cur.getColumnIndex("IMGCODE"));
				            
		                	// Copies the row field by field into the adapter's file attachment
		                	// store, adding "0" and "" as the last two arguments. SYNC_COUNT is
		                	// parsed from its string form; the row inserts write 0 for it.
		                	syncDBAdapter.insertFileAttachments(attch_ticket_no, img_path, img_name, cmt, is_camera_image, atm_id, img_upload, source, Integer.parseInt(sync_cnt), claim_no, claim_detno, imgcode, "0", "");
		                	
		        			cur.moveToNext();
		        			
		        		}
		        		// Closes the cursor before the host is notified.
		        		cur.close();
						
						// Called only after every row for the ticket has been copied.
						mCallback.onCompleteClick();
						
					}
					
				} 
				catch (NullPointerException e) {
					// A null flag argument, a null tag on an image view, or a null callback ends
					// up here, and the user sees no message.
					e.printStackTrace();
				}	     

			}
		});

		// Back leaves this screen only through the fragment back stack.
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Pops only when an entry exists, so with an empty back stack the button does
				// nothing.
				if (getFragmentManager().getBackStackEntryCount() != 0) {
					getFragmentManager().popBackStack();
				}

			}
		});
		

		// Each upload button opens the same two-item chooser; only the request codes differ per
		// slot (here CAMERA_REQUEST_1 and SELECT_PICTURE_1). The code tells onActivityResult which
		// slot to fill.
		btnUpload1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The item order fixes the dialog positions: 0 is camera, 1 is gallery.
				final CharSequence[] items = { "Capture", "Gallery" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle("Upload Options");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						
						if (items[item] == "Capture")
                        {
                             // Creates an empty MediaStore image entry titled "tempimage.jpg". Its
                             // URI is both the camera's output target and the later lookup key for
                             // the file path.
                             String fileName = "tempimage.jpg";
                             ContentValues contentValues = new ContentValues();
                             contentValues.put(MediaStore.Images.Media.TITLE, fileName);
                             // The URI goes into the shared mCapturedImageURI field, so one
                             // capture at a time is tracked. A second capture started before the
                             // first returns would replace it.
                             mCapturedImageURI = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                             Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                             // With EXTRA_OUTPUT set, the camera writes the full image to that
                             // URI. The result handler therefore reads mCapturedImageURI instead
                             // of the returned Intent.
                             intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                             
                             // Started from the fragment, so the result comes back to this
                             // fragment's onActivityResult.
                             startActivityForResult(intent, CAMERA_REQUEST_1);
                        }
                        else if (items[item] == "Gallery")
                        {                                   
                             Intent intent = new Intent();
                             intent.setType("image/*");
                             intent.setAction(Intent.ACTION_GET_CONTENT);
                             startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_1);
                        }
																				
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});
		
		// Slot 2 uses the same chooser with CAMERA_REQUEST_2 and SELECT_PICTURE_2.
		btnUpload2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final CharSequence[] items = { "Capture", "Gallery" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle("Upload Options");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						
						if (items[item] == "Capture")
                        {
                             String fileName = "tempimage.jpg";
                             ContentValues contentValues = new ContentValues();
                             contentValues.put(MediaStore.Images.Media.TITLE, fileName);
                             mCapturedImageURI = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                             Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                             intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);                             
                             startActivityForResult(intent, CAMERA_REQUEST_2); 
                        }
                        else if (items[item] == "Gallery")
                        {                                   
                             Intent intent = new Intent();
                             intent.setType("image/*");
                             intent.setAction(Intent.ACTION_GET_CONTENT);
                             startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_2);
                        }
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});

		// Slot 3 uses the same chooser with CAMERA_REQUEST_3 and SELECT_PICTURE_3.
		btnUpload3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] items = { "Capture", "Gallery"};
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle("Upload Options");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						
						if (items[item] == "Capture")
                        {
                             String fileName = "tempimage.jpg";
                             ContentValues contentValues = new ContentValues();
                             contentValues.put(MediaStore.Images.Media.TITLE, fileName);
                             mCapturedImageURI = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                             Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                             intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);                             
                             startActivityForResult(intent, CAMERA_REQUEST_3);
                        }
                        else if (items[item] == "Gallery")
                        {                                   
                             Intent intent = new Intent();
                             intent.setType("image/*");
                             intent.setAction(Intent.ACTION_GET_CONTENT);
                             startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_3);
                        }
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});

		// Slot 4 uses the same chooser with CAMERA_REQUEST_4 and SELECT_PICTURE_4.
		btnUpload4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final CharSequence[] items = { "Capture", "Gallery" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle("Upload Options");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						
						if (items[item] == "Capture")
                        {
                             String fileName = "tempimage.jpg";
                             ContentValues contentValues = new ContentValues();
                             contentValues.put(MediaStore.Images.Media.TITLE, fileName);
                             mCapturedImageURI = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                             Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                             intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);                             
                             startActivityForResult(intent, CAMERA_REQUEST_4);
                        }
                        else if (items[item] == "Gallery")
                        {                                   
                             Intent intent = new Intent();
                             intent.setType("image/*");
                             intent.setAction(Intent.ACTION_GET_CONTENT);
                             startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_4);
                        }
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});
		
		// Slot 5 uses the same chooser with CAMERA_REQUEST_5 and SELECT_PICTURE_5.
		btnUpload5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] items = { "Capture", "Gallery" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle("Upload Options");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (items[item] == "Capture")
                        {
                             String fileName = "tempimage.jpg";
                             ContentValues contentValues = new ContentValues();
                             contentValues.put(MediaStore.Images.Media.TITLE, fileName);
                             mCapturedImageURI = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                             Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                             intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);                             
                             startActivityForResult(intent, CAMERA_REQUEST_5);
                        }
                        else if (items[item] == "Gallery")
                        {                                   
                             Intent intent = new Intent();
                             intent.setType("image/*");
                             intent.setAction(Intent.ACTION_GET_CONTENT);
                             startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_5);
                        }
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});

		// Slot 6 uses the same chooser with CAMERA_REQUEST_6 and SELECT_PICTURE_6.
		btnUpload6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] items = { "Capture", "Gallery" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle("Upload Options");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (items[item] == "Capture")
                        {
                             String fileName = "tempimage.jpg";
                             ContentValues contentValues = new ContentValues();
                             contentValues.put(MediaStore.Images.Media.TITLE, fileName);
                             mCapturedImageURI = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                             Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                             intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);                             
                             startActivityForResult(intent, CAMERA_REQUEST_6);
                        }
                        else if (items[item] == "Gallery")
                        {                                   
                             Intent intent = new Intent();
                             intent.setType("image/*");
                             intent.setAction(Intent.ACTION_GET_CONTENT);
                             startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_6);
                        }
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});
		
		// Slot 7 uses the same chooser with CAMERA_REQUEST_7 and SELECT_PICTURE_7.
		btnUpload7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final CharSequence[] items = { "Capture", "Gallery" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle("Upload Options");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (items[item] == "Capture")
                        {
                             String fileName = "tempimage.jpg";
                             ContentValues contentValues = new ContentValues();
                             contentValues.put(MediaStore.Images.Media.TITLE, fileName);
                             mCapturedImageURI = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                             Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                             intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);                             
                             startActivityForResult(intent, CAMERA_REQUEST_7);
                        }
                        else if (items[item] == "Gallery")
                        {                                   
                             Intent intent = new Intent();
                             intent.setType("image/*");
                             intent.setAction(Intent.ACTION_GET_CONTENT);
                             startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_7);
                        }
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});
		
		// Slot 8 uses the same chooser with CAMERA_REQUEST_8 and SELECT_PICTURE_8.
		btnUpload8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] items = { "Capture", "Gallery" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle("Upload Options");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (items[item] == "Capture")
                        {
                             String fileName = "tempimage.jpg";
                             ContentValues contentValues = new ContentValues();
                             contentValues.put(MediaStore.Images.Media.TITLE, fileName);
                             mCapturedImageURI = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                             Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                             intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);                             
                             startActivityForResult(intent, CAMERA_REQUEST_8);
                        }
                        else if (items[item] == "Gallery")
                        {                                   
                             Intent intent = new Intent();
                             intent.setType("image/*");
                             intent.setAction(Intent.ACTION_GET_CONTENT);
                             startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_8);
                        }
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});

		// Slot 9 uses the same chooser with CAMERA_REQUEST_9 and SELECT_PICTURE_9.
		btnUpload9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CharSequence[] items = { "Capture", "Gallery" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle("Upload Options");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (items[item] == "Capture")
                        {
                             String fileName = "tempimage.jpg";
                             ContentValues contentValues = new ContentValues();
                             contentValues.put(MediaStore.Images.Media.TITLE, fileName);
                             mCapturedImageURI = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                             Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                             intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);                             
                             startActivityForResult(intent, CAMERA_REQUEST_9);
                        }
                        else if (items[item] == "Gallery")
                        {                                   
                             Intent intent = new Intent();
                             intent.setType("image/*");
                             intent.setAction(Intent.ACTION_GET_CONTENT);
                             startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_9);
                        }
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});
		
		// Slot 10 uses the same chooser with CAMERA_REQUEST_10 and SELECT_PICTURE_10.
		btnUpload10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				final CharSequence[] items = { "Capture", "Gallery" };
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

				builder.setTitle("Upload Options");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {

						if (items[item] == "Capture")
                        {
                             String fileName = "tempimage.jpg";
                             ContentValues contentValues = new ContentValues();
                             contentValues.put(MediaStore.Images.Media.TITLE, fileName);
                             mCapturedImageURI = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                             Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                             intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);                             
                             startActivityForResult(intent, CAMERA_REQUEST_10);
                        }
                        else if (items[item] == "Gallery")
                        {                                   
                             Intent intent = new Intent();
                             intent.setType("image/*");
                             intent.setAction(Intent.ACTION_GET_CONTENT);
                             startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE_10);
                        }
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();

			}
		});

		// Reads "URL_LINK" from the default shared preferences. URL is replaced only when the
		// stored value is non-empty ignoring case, so an absent key keeps URL as its initial empty
		// string.
		String linkValue = PreferenceManager.getDefaultSharedPreferences(mContext).getString("URL_LINK", "");
		if(!linkValue.equalsIgnoreCase("")){
			URL = linkValue;
			System.out.println(" Link "+URL);
		}
		
		// Returns the view inflated at the start. All listeners are attached, and the database and
		// adapter are open by now.
		return mRootView;

	}


	/**
	 * Runs in two phases. First, the request code selects one slot, resolves its file path and
	 * sets its flag. Then every slot with a path and a set flag is checked, and only slots whose
	 * image view still carries its dummy tag are previewed and inserted.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// The superclass call comes first; a cancelled or failed result matches no branch below,
		// but the second phase still runs for earlier slots.
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// The camera result does not need the returned Intent, because the picture was written to
		// mCapturedImageURI.
		if (requestCode == CAMERA_REQUEST_1 && resultCode == Activity.RESULT_OK) {

			capturedImageFilePath1 = getCapturedImagePath(mCapturedImageURI);
			// isCameraImage is one field shared by all slots, set by whichever result arrived
			// last. The insert below reads it immediately, so each new row gets the right source
			// value.
			isCameraImage = "Yes";
			// The strImageComments fields are set to "Attachment" here; the shown code never reads
			// them.
			strImageComments1 = "Attachment";
			Imgflag1 = true;
		}
		else if (requestCode == SELECT_PICTURE_1 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {

			// For a gallery pick, the returned data URI replaces the shared URI field.
			mCapturedImageURI = imageReturnedIntent.getData();

			// getPickedImagePath runs first. When the URI is non-null, its result is then replaced
			// by FetchPath.getPath, so the FetchPath value is the one kept.
			capturedImageFilePath1 = getPickedImagePath(mCapturedImageURI);

			if (mCapturedImageURI != null) {
				capturedImageFilePath1 = FetchPath.getPath(mContext, mCapturedImageURI);	
			}

			isCameraImage = "No";
			strImageComments1 = "Attachment";
			Imgflag1 = true;

		}
		else if (requestCode == CAMERA_REQUEST_2 && resultCode == Activity.RESULT_OK) {

			// Slot 2 camera result, resolved the same way as slot 1.
			capturedImageFilePath2 = getCapturedImagePath(mCapturedImageURI);
			isCameraImage = "Yes";
			strImageComments2 = "Attachment";
			Imgflag2 = true;
		}
		else if (requestCode == SELECT_PICTURE_2 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {

			// Slot 2 gallery result: the same two-step path lookup as slot 1.
			mCapturedImageURI = imageReturnedIntent.getData();

			capturedImageFilePath2 = getPickedImagePath(mCapturedImageURI);

			if (mCapturedImageURI != null) {
				capturedImageFilePath2 = FetchPath.getPath(mContext, mCapturedImageURI);	
			}

			isCameraImage = "No";
			strImageComments2 = "Attachment";
			Imgflag2 = true;

		}
		else if (requestCode == CAMERA_REQUEST_3 && resultCode == Activity.RESULT_OK) {

			// Slot 3 camera result.
			capturedImageFilePath3 = getCapturedImagePath(mCapturedImageURI);
			isCameraImage = "Yes";
			strImageComments3 = "Attachment";
			Imgflag3 = true;
		}
		else if (requestCode == SELECT_PICTURE_3 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {

			// Slot 3 gallery result.
			mCapturedImageURI = imageReturnedIntent.getData();

			capturedImageFilePath3 = getPickedImagePath(mCapturedImageURI);

			if (mCapturedImageURI != null) {
				capturedImageFilePath3 = FetchPath.getPath(mContext, mCapturedImageURI);	
			}

			isCameraImage = "No";
			strImageComments3 = "Attachment";
			Imgflag3 = true;

		}
		else if (requestCode == CAMERA_REQUEST_4 && resultCode == Activity.RESULT_OK) {

			// Slot 4 camera result.
			capturedImageFilePath4 = getCapturedImagePath(mCapturedImageURI);
			isCameraImage = "Yes";
			strImageComments4 = "Attachment";
			Imgflag4 = true;
		}
		else if (requestCode == SELECT_PICTURE_4 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {

			// Slot 4 gallery result.
			mCapturedImageURI = imageReturnedIntent.getData();

			capturedImageFilePath4 = getPickedImagePath(mCapturedImageURI);

			if (mCapturedImageURI != null) {
				capturedImageFilePath4 = FetchPath.getPath(mContext, mCapturedImageURI);	
			}

			isCameraImage = "No";
			strImageComments4 = "Attachment";
			Imgflag4 = true;

		}
		
		else if (requestCode == CAMERA_REQUEST_5 && resultCode == Activity.RESULT_OK) {

			// Slot 5 camera result.
			capturedImageFilePath5 = getCapturedImagePath(mCapturedImageURI);
			isCameraImage = "Yes";
			strImageComments5 = "Attachment";
			Imgflag5 = true;
		}
		else if (requestCode == SELECT_PICTURE_5 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {

			// Slot 5 gallery result.
			mCapturedImageURI = imageReturnedIntent.getData();

			capturedImageFilePath5 = getPickedImagePath(mCapturedImageURI);

			if (mCapturedImageURI != null) {
				capturedImageFilePath5 = FetchPath.getPath(mContext, mCapturedImageURI);	
			}

			isCameraImage = "No";
			strImageComments5 = "Attachment";
			Imgflag5 = true;

		}
		
		else if (requestCode == CAMERA_REQUEST_6 && resultCode == Activity.RESULT_OK) {

			// Slot 6 camera result.
			capturedImageFilePath6 = getCapturedImagePath(mCapturedImageURI);
			isCameraImage = "Yes";
			strImageComments6 = "Attachment";
			Imgflag6 = true;
		}
		else if (requestCode == SELECT_PICTURE_6 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {

			// Slot 6 gallery result.
			mCapturedImageURI = imageReturnedIntent.getData();

			capturedImageFilePath6 = getPickedImagePath(mCapturedImageURI);

			if (mCapturedImageURI != null) {
				capturedImageFilePath6 = FetchPath.getPath(mContext, mCapturedImageURI);	
			}

			isCameraImage = "No";
			strImageComments6 = "Attachment";
			Imgflag6 = true;

		}
		
		else if (requestCode == CAMERA_REQUEST_7 && resultCode == Activity.RESULT_OK) {

			// Slot 7 camera result.
			capturedImageFilePath7 = getCapturedImagePath(mCapturedImageURI);
			isCameraImage = "Yes";
			strImageComments7 = "Attachment";
			Imgflag7 = true;
		}
		else if (requestCode == SELECT_PICTURE_7 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {

			// Slot 7 gallery result.
			mCapturedImageURI = imageReturnedIntent.getData();

			capturedImageFilePath7 = getPickedImagePath(mCapturedImageURI);

			if (mCapturedImageURI != null) {
				capturedImageFilePath7 = FetchPath.getPath(mContext, mCapturedImageURI);	
			}

			isCameraImage = "No";
			strImageComments7 = "Attachment";
			Imgflag7 = true;

		}
		
		else if (requestCode == CAMERA_REQUEST_8 && resultCode == Activity.RESULT_OK) {

			// Slot 8 camera result.
			capturedImageFilePath8 = getCapturedImagePath(mCapturedImageURI);
			isCameraImage = "Yes";
			strImageComments8 = "Attachment";
			Imgflag8 = true;
		}
		else if (requestCode == SELECT_PICTURE_8 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {

			// Slot 8 gallery result.
			mCapturedImageURI = imageReturnedIntent.getData();

			capturedImageFilePath8 = getPickedImagePath(mCapturedImageURI);

			if (mCapturedImageURI != null) {
				capturedImageFilePath8 = FetchPath.getPath(mContext, mCapturedImageURI);	
			}

			isCameraImage = "No";
			strImageComments8 = "Attachment";
			Imgflag8 = true;

		}
		
		else if (requestCode == CAMERA_REQUEST_9 && resultCode == Activity.RESULT_OK) {

			// Slot 9 camera result.
			capturedImageFilePath9 = getCapturedImagePath(mCapturedImageURI);
			isCameraImage = "Yes";
			strImageComments9 = "Attachment";
			Imgflag9 = true;
		}
		else if (requestCode == SELECT_PICTURE_9 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {

			// Slot 9 gallery result.
			mCapturedImageURI = imageReturnedIntent.getData();

			capturedImageFilePath9 = getPickedImagePath(mCapturedImageURI);

			if (mCapturedImageURI != null) {
				capturedImageFilePath9 = FetchPath.getPath(mContext, mCapturedImageURI);	
			}

			isCameraImage = "No";
			strImageComments9 = "Attachment";
			Imgflag9 = true;

		}
		
		else if (requestCode == CAMERA_REQUEST_10 && resultCode == Activity.RESULT_OK) {

			// Slot 10 camera result.
			capturedImageFilePath10 = getCapturedImagePath(mCapturedImageURI);
			isCameraImage = "Yes";
			strImageComments10= "Attachment";
			Imgflag10 = true;
		}
		else if (requestCode == SELECT_PICTURE_10 && resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {

			// Slot 10 gallery result.
			mCapturedImageURI = imageReturnedIntent.getData();

			capturedImageFilePath10 = getPickedImagePath(mCapturedImageURI);

			if (mCapturedImageURI != null) {
				capturedImageFilePath10 = FetchPath.getPath(mContext, mCapturedImageURI);	
			}

			isCameraImage = "No";
			strImageComments10 = "Attachment";
			Imgflag10 = true;

		}
		

		// Paths and flags are never reset, so this block re-enters on every later result. The
		// dummy-tag test below is what keeps slot 1 from being previewed or inserted a second
		// time.
		if (capturedImageFilePath1!=null && Imgflag1){
				
			// Re-reads slot 1's image code and flags from the arguments. It also takes the comment
			// box text, untrimmed, as it stands now; this becomes the row's initial comment.
			imgcode1 = this.getArguments().getString(IMG_CODE1);
			c1 = comments1.getText().toString();
			cmtmandatory1 = this.getArguments().getString(CMT_MAND1);
			imgtype1 = this.getArguments().getString(IMG_TYPE1);

			// Any failure while previewing or inserting is printed and dropped, and the next slot
			// is still processed.
			try {

					// The layout's starting tag "dummy_image1" means nothing has been accepted for
					// slot 1 yet. Once it changes below, later pictures for this slot are neither
					// shown nor stored.
					if(UploadImg1.getTag().equals("dummy_image1")){

					File imgFile = new  File(capturedImageFilePath1);
					// Picasso loads the file asynchronously, scaled to fit the view and
					// center-cropped.
					Picasso.with(mContext)
					.load(imgFile)
					.fit()
					.centerCrop()
					.into(UploadImg1);
					// The tag changes right after the preview request. Submit's mandatory check
					// and the guard above both depend on this new value.
					UploadImg1.setTag("image1_uploaded");

					System.out.println("file path11"+capturedImageFilePath1);
					// One temporary attachment row per accepted slot. The third argument is the
					// current time formatted with DateFormat's default date-time style. The source
					// is "installation", the sync count starts at 0, and the image code is the key
					// submit later uses to update comments.
					syncDBAdapter.insertTempFileAttachments(strTicketno,capturedImageFilePath1,DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),c1,isCameraImage,strATMID,"Yes","installation",0,"","",imgcode1);
					// Closes a handle obtained from the helper after the adapter insert.
					dbHeplper.getWritableDatabase().close();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Slot 2 post-processing, following the same rules as slot 1 under the tag "dummy_image2".
		if (capturedImageFilePath2!=null && Imgflag2){

			c2 = comments2.getText().toString();
			cmtmandatory2 = this.getArguments().getString(CMT_MAND2);
			imgcode2 = this.getArguments().getString(IMG_CODE2);
			imgtype2 = this.getArguments().getString(IMG_TYPE2);

			try {

				// Once this tag changes, later results for slot 2 are ignored.
				if(UploadImg2.getTag().equals("dummy_image2")){

					File imgFile = new  File(capturedImageFilePath2);
					Picasso.with(mContext)
					.load(imgFile)
					.fit()
					.centerCrop()
					.into(UploadImg2);
					UploadImg2.setTag("image2_uploaded");

					System.out.println("file path12"+capturedImageFilePath2);
					syncDBAdapter.insertTempFileAttachments(strTicketno,capturedImageFilePath2,DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),c2,isCameraImage,strATMID,"Yes","installation",0,"","",imgcode2);
					dbHeplper.getWritableDatabase().close();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Slot 3 post-processing under the tag "dummy_image3".
		if (capturedImageFilePath3!=null && Imgflag3){

			c3 = comments3.getText().toString();
			cmtmandatory3 = this.getArguments().getString(CMT_MAND3);
			imgcode3 = this.getArguments().getString(IMG_CODE3);
			imgtype3 = this.getArguments().getString(IMG_TYPE3);

			try {

				if(UploadImg3.getTag().equals("dummy_image3")){

					File imgFile = new  File(capturedImageFilePath3);
					Picasso.with(mContext)
					.load(imgFile)
					.fit()
					.centerCrop()
					.into(UploadImg3);
					UploadImg3.setTag("image3_uploaded");

					System.out.println("file path13"+capturedImageFilePath3);
					syncDBAdapter.insertTempFileAttachments(strTicketno,capturedImageFilePath3,DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),c3,isCameraImage,strATMID,"Yes","installation",0,"","",imgcode3);
					dbHeplper.getWritableDatabase().close();


				}
			} catch (Exception e) {
				e.printStackTrace();
			}        	

		}

		// Slot 4 post-processing under the tag "dummy_image4".
		if (capturedImageFilePath4!=null && Imgflag4){

			c4 = comments4.getText().toString();
			cmtmandatory4=this.getArguments().getString(CMT_MAND4);
			imgcode4=this.getArguments().getString(IMG_CODE4);
			imgtype4=this.getArguments().getString(IMG_TYPE4);

			try {

				if(UploadImg4.getTag().equals("dummy_image4")){

					File imgFile = new  File(capturedImageFilePath4);
					Picasso.with(mContext)
					.load(imgFile)
					.fit()
					.centerCrop()
					.into(UploadImg4);
					UploadImg4.setTag("image4_uploaded");

					System.out.println("file path14"+capturedImageFilePath4);
					syncDBAdapter.insertTempFileAttachments(strTicketno,capturedImageFilePath4,DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),c4,isCameraImage,strATMID,"Yes","installation",0,"","",imgcode4);
					dbHeplper.getWritableDatabase().close();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}        	

		}

		// Slot 5 post-processing under the tag "dummy_image5".
		if (capturedImageFilePath5!=null && Imgflag5){
				
			c5 = comments5.getText().toString();
			cmtmandatory5=this.getArguments().getString(CMT_MAND5);
			
			imgcode5=this.getArguments().getString(IMG_CODE5);
			imgtype5=this.getArguments().getString(IMG_TYPE5);

			try {

					if(UploadImg5.getTag().equals("dummy_image5")){

					File imgFile = new  File(capturedImageFilePath5);
					Picasso.with(mContext)
					.load(imgFile)
					.fit()
					.centerCrop()
					.into(UploadImg5);
					UploadImg5.setTag("image5_uploaded");

					System.out.println("file path15"+capturedImageFilePath5);
					syncDBAdapter.insertTempFileAttachments(strTicketno,capturedImageFilePath5,DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),c5,isCameraImage,strATMID,"Yes","installation",0,"","",imgcode5);
					dbHeplper.getWritableDatabase().close();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}		

		}

		// Slot 6 post-processing under the tag "dummy_image6".
		if (capturedImageFilePath6!=null && Imgflag6){
			
			c6 = comments6.getText().toString();
			cmtmandatory6=this.getArguments().getString(CMT_MAND6);
			imgcode6=this.getArguments().getString(IMG_CODE6);
			imgtype6=this.getArguments().getString(IMG_TYPE6);

			try {

				if(UploadImg6.getTag().equals("dummy_image6")){

					File imgFile = new  File(capturedImageFilePath6);
					Picasso.with(mContext)
					.load(imgFile)
					.fit()
					.centerCrop()
					.into(UploadImg6);
					UploadImg6.setTag("image6_uploaded");

					System.out.println("file path16"+capturedImageFilePath6);
					syncDBAdapter.insertTempFileAttachments(strTicketno,capturedImageFilePath6,DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),c6,isCameraImage,strATMID,"Yes","installation",0,"","",imgcode6);
					dbHeplper.getWritableDatabase().close();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		// Slot 7 post-processing under the tag "dummy_image7".
		if (capturedImageFilePath7!=null && Imgflag7){
				
			c7 = comments7.getText().toString();
			cmtmandatory7=this.getArguments().getString(CMT_MAND7);
			imgcode7=this.getArguments().getString(IMG_CODE7);
			imgtype7=this.getArguments().getString(IMG_TYPE7);

			try {

					if(UploadImg7.getTag().equals("dummy_image7")){

					File imgFile = new  File(capturedImageFilePath7);
					Picasso.with(mContext)
					.load(imgFile)
					.fit()
					.centerCrop()
					.into(UploadImg7);
					UploadImg7.setTag("image7_uploaded");

					System.out.println("file path17"+capturedImageFilePath7);
					syncDBAdapter.insertTempFileAttachments(strTicketno,capturedImageFilePath7,DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),c7,isCameraImage,strATMID,"Yes","installation",0,"","",imgcode7);
					dbHeplper.getWritableDatabase().close();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}	

		}

		// Slot 8 post-processing under the tag "dummy_image8".
		if (capturedImageFilePath8!=null && Imgflag8){
				
			c8 = comments8.getText().toString();
			cmtmandatory8=this.getArguments().getString(CMT_MAND8);
			imgcode8=this.getArguments().getString(IMG_CODE8);
			imgtype8=this.getArguments().getString(IMG_TYPE8);

			try {

				if(UploadImg8.getTag().equals("dummy_image8")){

					File imgFile = new  File(capturedImageFilePath8);
					Picasso.with(mContext)
					.load(imgFile)
					.fit()
					.centerCrop()
					.into(UploadImg8);
					UploadImg8.setTag("image8_uploaded");

					System.out.println("file path18"+capturedImageFilePath8);
					syncDBAdapter.insertTempFileAttachments(strTicketno,capturedImageFilePath8,DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),c8,isCameraImage,strATMID,"Yes","installation",0,"","",imgcode8);
					dbHeplper.getWritableDatabase().close();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}	

		
		
		// Slot 9 post-processing under the tag "dummy_image9".
		if (capturedImageFilePath9!=null && Imgflag9){
				
			c9 = comments9.getText().toString();
			cmtmandatory9=this.getArguments().getString(CMT_MAND9);
			imgcode9=this.getArguments().getString(IMG_CODE9);
			imgtype9=this.getArguments().getString(IMG_TYPE9);

			try {

					if(UploadImg9.getTag().equals("dummy_image9")){

					File imgFile = new  File(capturedImageFilePath9);
					Picasso.with(mContext)
					.load(imgFile)
					.fit()
					.centerCrop()
					.into(UploadImg9);
					UploadImg9.setTag("image9_uploaded");

					System.out.println("file path19"+capturedImageFilePath9);
					syncDBAdapter.insertTempFileAttachments(strTicketno,capturedImageFilePath9,DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),c9,isCameraImage,strATMID,"Yes","installation",0,"","",imgcode9);
					dbHeplper.getWritableDatabase().close();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}	

		}

		// Slot 10 post-processing under the tag "dummy_image10".
		if (capturedImageFilePath10!=null && Imgflag10){
				
			c10 = comments10.getText().toString();
			cmtmandatory10 = this.getArguments().getString(CMT_MAND10);
			imgcode10= this.getArguments().getString(IMG_CODE10);
			imgtype10= this.getArguments().getString(IMG_TYPE10);

			try {

					if(UploadImg10.getTag().equals("dummy_image10")){

					File imgFile = new  File(capturedImageFilePath10);
					Picasso.with(mContext)
					.load(imgFile)
					.fit()
					.centerCrop()
					.into(UploadImg10);
					UploadImg10.setTag("image10_uploaded");

					System.out.println("file path20"+capturedImageFilePath10);
					syncDBAdapter.insertTempFileAttachments(strTicketno,capturedImageFilePath10,DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),c10,isCameraImage,strATMID,"Yes","installation",0,"","",imgcode10);
					dbHeplper.getWritableDatabase().close();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}	

		}
			
      // Debug output of slot 1's image code after all slots are handled.
      System.out.println("image 1 "+imgcode1);	

	}
	

	/**
	 * Resolves a MediaStore content URI to a file path through the DATA column. If the query
	 * yields no cursor or the column is null, it falls back to the URI's own path component.
	 */
	public String getCapturedImagePath(Uri uri) {

		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle, which is why this method never
		// closes it.
		Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}

		// The fallback returns the path segment of the URI itself, for example
		// "/external/images/media/7" for a content URI, rather than a file location.
		if (path == null) {
			path = uri.getPath();
		}

		return path;
	}


	/**
	 * Turns a gallery or document URI into a file path in two queries. The first reads the item's
	 * document id; the second looks up that id in MediaStore images. Any exception makes the
	 * result the empty string.
	 */
	public String getPickedImagePath(Uri uri) {

		String imagePath = "";
		Cursor cursor = null;

		try {

			// With no cursor, the URI's path component is returned directly.
			cursor = getActivity().getApplicationContext().getContentResolver().query(uri, null, null, null, null);

			if (cursor == null) {
				imagePath = uri.getPath();
			} 
			else {
				cursor.moveToFirst();
				// Column 0 of the first row is used as the document id.
				String document_id = cursor.getString(0);
				// Keeps the text after the last colon, for example "image:42" becomes "42". With
				// no colon, lastIndexOf returns -1, the substring starts at 0, and the whole id is
				// kept.
				document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
				cursor.close();

				// Searches external MediaStore images for a row whose _ID equals the id taken
				// above.
				cursor = getActivity().getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[] { document_id }, null);

				cursor.moveToFirst();
				// When no image matches, the URI's path component is returned, and the miss is
				// logged.
				if (cursor != null && cursor.moveToFirst()) {
					imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				} 
				else {
					Log.i("OtherDetail Fragment", "file path is empty");
					imagePath = uri.getPath();
				}
			}
		} 
		catch (Exception e) {
			// Returns "" on any failure, including a cursor with no first row.
			e.printStackTrace();
			imagePath = "";
		}

		return imagePath;
	}


	/**
	 * Same DATA-column lookup as getCapturedImagePath, but with no null handling and no fallback
	 * to the URI path.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}


	/**
	 * Shows a message that cannot be dismissed by back or an outside tap. The only way out is its
	 * "Ok" button, which closes the dialog.
	 */
	public void AlertMessage(String Message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setMessage(Message);
		builder.setCancelable(false);
		builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.show();

	}



	/**
	 * Set to "Attachment" per slot when a result arrives.
	 */
	String strImageComments1,strImageComments2,strImageComments3,strImageComments4,strImageComments5,strImageComments6,strImageComments7,strImageComments8,strImageComments9,strImageComments10;
	
	TestModel model;
	/**
	 * Holds the helper's writable database, opened in onCreateView.
	 */
	SQLiteDatabase readdata;	
	DatabaseHelper dbHeplper;

	/**
	 * Starts empty and is replaced by the "URL_LINK" preference in onCreateView when that value is
	 * non-empty.
	 */
	String URL="";
	SyncDBAdapter syncDBAdapter;
	/**
	 * One URI shared by all slots: set when a camera capture starts, and replaced by the returned
	 * URI on a gallery result. A result is matched to it only through the request code.
	 */
	Uri mCapturedImageURI;

	/**
	 * Resolved file path per slot, null until a result for that slot is accepted. It is never
	 * cleared afterwards.
	 */
	String capturedImageFilePath1 = null;
	String capturedImageFilePath2 = null;
	String capturedImageFilePath3 = null;
	String capturedImageFilePath4 = null;
	String capturedImageFilePath5 = null;
	String capturedImageFilePath6 = null;
	String capturedImageFilePath7 = null;
	String capturedImageFilePath8 = null;
	String capturedImageFilePath9 = null;
	String capturedImageFilePath10 = null;
	
	/**
	 * "Yes" after a camera result and "No" after a gallery result. It is written into the
	 * attachment row inserted during the same onActivityResult call.
	 */
	String isCameraImage;

	/**
	 * Obtained from the LOCATION_SERVICE system service in onCreateView.
	 */
	LocationManager mLocationManager;

	private int scanFieldPosition = 0; 

	/**
	 * Per-slot flag set when a result for that slot arrives. Together with a non-null path, it
	 * lets the post-processing step run for that slot.
	 */
	boolean Imgflag1 = false;
	boolean Imgflag2 = false;
	boolean Imgflag3 = false;
	boolean Imgflag4 = false;
	boolean Imgflag5 = false;
	boolean Imgflag6 = false;
	boolean Imgflag7 = false;
	boolean Imgflag8 = false;
	boolean Imgflag9 = false;
	boolean Imgflag10 = false;
	/**
	 * Root view inflated in onCreateView; every view lookup goes through it.
	 */
	private View mRootView;
	

	TinyDB TinyDb;

}
