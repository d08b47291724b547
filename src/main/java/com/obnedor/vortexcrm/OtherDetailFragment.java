package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.squareup.picasso.Picasso;
import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.utilities.md5sum;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class OtherDetailFragment extends Fragment {

	private View mRootView;
	private OtherDetailFragmentCallback mCallback;
	public static final String QRCODE = "qrcode";
	TestModel model;
	private Context mContext;
	public String strQrCode = "";
	DatabaseHelper dbHeplper;
	SQLiteDatabase readdata;
	Button btnQRCode, btnSubmit, btnBack, btnUpload, btnFCRScanner,btnAck,btnFcrcapture;
	LinearLayout Lay_capture, Lay_upload;
	ImageView img1, img2, img3, img4, img5;
	LocationManager mLocationManager;
	SyncDBAdapter syncDBAdapter;
	ImageView imgQRcode;
	 String Ack_FilePath;
	public String strTicketno, strRefNo, strATMID, strQRmand;
	Uri mCapturedImageURI;
	private static final int CAMERA_REQUEST = 1888;
	private static final int SELECT_PICTURE = 1;
	Spinner Sp_AttachType;
	String capturedImageFilePath = null;
	String CaptureImagePath = null;
	String isCameraImage, strImageComments, strattachmentype;
	Cursor list_cursor;
	private int scanFieldPosition = 0;
	private int updatescan=0;
	ArrayList<String> Attachment_list = new ArrayList<String>();
	ImageView UploadImg, AckImage,UploadFcrScanner;
	private boolean mIsClicked = false;
	String updateflag;
	public static int cnt = 0;
	SharedPreferences preferences;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mRootView = View.inflate(getActivity(), R.layout.other_detail_fragment,
				null);

		if (getActivity() instanceof OtherDetailFragmentCallback) {
			mCallback = (OtherDetailFragmentCallback) getActivity();
		}
		model = new TestModel();
		mContext = getActivity();
		strTicketno = CallClose_Activity.mDocketNo;
		strRefNo = CallClose_Activity.mrefno;
		System.out.println("/n strefnp "+strRefNo);
		strATMID = CallClose_Activity.mATMID;
		strQRmand = CallClose_Activity.QRmand;

		System.out.println("qrmandatory 0 ="+strQRmand);
		btnSubmit = (Button) mRootView.findViewById(R.id.btn_Next);
		btnBack = (Button) mRootView.findViewById(R.id.btn_Back);
		btnUpload = (Button) mRootView.findViewById(R.id.btn_Attach);
		btnAck  = (Button) mRootView.findViewById(R.id.btn_Acknow);

		btnQRCode = (Button) mRootView.findViewById(R.id.btn_scanQR);
		btnFCRScanner = (Button) mRootView.findViewById(R.id.fcr_button);

		img1 = (ImageView) mRootView.findViewById(R.id.uploadimg1);
		img2 = (ImageView) mRootView.findViewById(R.id.uploadimg2);
		img3 = (ImageView) mRootView.findViewById(R.id.uploadimg3);
		img4 = (ImageView) mRootView.findViewById(R.id.uploadimg4);
		img5 = (ImageView) mRootView.findViewById(R.id.uploadimg5);
		imgQRcode = (ImageView) mRootView.findViewById(R.id.qrimg1);

		AckImage = (ImageView) mRootView.findViewById(R.id.AckImage);

		UploadImg = (ImageView) mRootView.findViewById(R.id.uploadimg);
		UploadFcrScanner=(ImageView)mRootView.findViewById(R.id.uploadfcr);

		dbHeplper = new DatabaseHelper(mContext, "vortex_crm_db",
				null, 64);
		readdata = dbHeplper.getReadableDatabase();
		readdata = dbHeplper.getWritableDatabase();
		syncDBAdapter = new SyncDBAdapter(mContext);
		syncDBAdapter.open();
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(strQRmand.equals("True"))
				{
					if(strQrCode.equals("") )
					{
						AlertMessage("End QR cant be empty");
					}
					else if(UploadImg.getTag().equals("dummy_image")) {
      					AlertMessage("Image cant be empty");
					}
					else if (img1.getTag().equals("dummy_image")) {
						AlertMessage("Atleast 2 Images need to be uploaded");
					}else	if (UploadFcrScanner.getTag().equals("dummy_image")) {
						AlertMessage("FCR Image cant be empty");
					}
					else {
						if(strQrCode.equals(""))
						{
							strQrCode = null;
							mCallback.onCompleteClick(strQrCode);
						}else
						{
							mCallback.onCompleteClick(strQrCode);
						}
					}
				}
				else if(UploadImg.getTag().equals("dummy_image")) {
					AlertMessage("Image cant be empty");
				}
				else if (img1.getTag().equals("dummy_image")) {
					AlertMessage("Atleast 2 Images need to be uploaded");
				}else	if (UploadFcrScanner.getTag().equals("dummy_image")) {
					AlertMessage("FCR Image cant be empty");
				}
				else {
					if(strQrCode.equals(""))
					{
						strQrCode = null;
						mCallback.onCompleteClick(strQrCode);
					}else
					{
						mCallback.onCompleteClick(strQrCode);
					}
				}
			}
		});


		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getFragmentManager().getBackStackEntryCount() != 0) {

					getFragmentManager().popBackStack();

				}
			}
		});
		try {
			list_cursor = readdata.rawQuery(	"Select SUBVALS from synctable where KEYS='AttachmentType'AND SUBVALS <> 'FCR' ",
					null);
			System.out.println("attachment value1="+list_cursor.getCount());
			list_cursor.moveToFirst();
			Attachment_list.add(0, "-Select-");
			while (!list_cursor.isAfterLast()) {
				String  strAttachment_list = list_cursor.getString(list_cursor.getColumnIndex("SUBVALS"));
				Attachment_list.add(strAttachment_list);
				list_cursor.moveToNext();
			}
			list_cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				View dialogView = LayoutInflater.from(mContext).inflate(
						R.layout.custom_imageandcomment_dialog, null);
				Sp_AttachType = (Spinner) dialogView.findViewById(R.id.SpAttachmentType);
				Lay_capture = (LinearLayout) dialogView.findViewById(R.id.lay_capture);
				Lay_upload = (LinearLayout) dialogView.findViewById(R.id.lay_upload);
				ArrayAdapter adapterinststus = new ArrayAdapter(mContext,
						android.R.layout.simple_spinner_item, Attachment_list);

				adapterinststus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Sp_AttachType.setAdapter(adapterinststus);
				builder.setView(dialogView);
				final AlertDialog alert = builder.create();

				Lay_capture.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (Sp_AttachType.getSelectedItem().toString().trim().equals("-Select-")) {
							showMessage("Please Select Attachment Type");
						} else {
							alert.dismiss();
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
							mCapturedImageURI = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
							startActivityForResult(intent, CAMERA_REQUEST);
						}
					}
				});

				Lay_upload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (Sp_AttachType.getSelectedItem().toString().trim().equals("-Select-")) {
							showMessage("Please Select Attachment Type");
						} else {
							alert.dismiss();
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
						}
					}
				});
				alert.show();
			}
		});


		btnFCRScanner.setOnClickListener(new View.OnClickListener()

		{
			@Override
			public void onClick(View v) {
				cnt = 0;

				Intent intent =  new Intent(mContext, CameraActivity.class);
						intent.putExtra("ticketNo", strTicketno);
						intent.putExtra("refno", strRefNo);
				startActivity(intent);
			}
		});


		btnAck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

                Intent cansignatrintent1 =new Intent(mContext,CaptureSignature.class);
				cansignatrintent1.putExtra("ticketNo",strTicketno);
				cansignatrintent1.putExtra("atmID",strATMID);
				cansignatrintent1.putExtra("pageno", "1");
				startActivityForResult(cansignatrintent1, 5);

			}
		});
		btnQRCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scanFieldPosition = 1;
				IntentIntegrator.forFragment(OtherDetailFragment.this)
						.setDesiredBarcodeFormats(
								IntentIntegrator.QR_CODE_TYPES)
						.setCaptureActivity(CaptureActivityPortrait.class)
						.initiateScan();
			}
		});
		return mRootView;

	}
	public void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			IntentResult result = null;
			int Flag = 1;
			try {

				result = IntentIntegrator.parseActivityResult(requestCode,resultCode, data);
				System.out.println("QRCode value" + result);

				if ((result != null) && (scanFieldPosition == 1)) {

					String value = result.getContents();
					result.getFormatName();

					strQrCode = value;
					String date = String.valueOf(android.text.format.DateFormat.format(
							"MMM dd yyyy", new java.util.Date().getTime()));

					String arr[];
					int get_length = 0;
					String strTmp;
					try {
						get_length = strQrCode.length();
						System.out.println("value123" + strQrCode);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if (value != null && get_length >= 6) {
						try {
								strTmp = strQrCode.replace("?|", "|");
								strTmp = strTmp.replace("&", "");
								strQrCode = strTmp.replace("?\u0002|","|");
								String str_name1 = strQrCode.substring(0, 6);

								if(str_name1.equalsIgnoreCase("ED_QR;")) {

									String split = "\\^";
									arr = strQrCode.split(split);
									int arraylen = arr.length;
									String strPrevenvQR = arr[0];
									String strLastQR = strQrCode;
									String[] arrParts = strLastQR.split(";");
									int partslen = arrParts.length;
									System.out.println("arraylen2"+partslen);

									if (partslen > 3 && arraylen > 1)
									{

										String strDateTimeQR = arrParts[1];
										String strATMIDQR = arrParts[3];
										String strReceiptValue = strPrevenvQR
												+ " " + strDateTimeQR
												+ " YOUR_QR_SALT";

										System.out.println("strval2"
												+ strReceiptValue);

										md5sum digest = new md5sum();
										String retVal = digest
												.md5(strReceiptValue);
										System.out.println("retval2" + retVal);

										// checksum follows the '^' in the scanned code
										String strVal2 = arr[1];
										int Date_len = arrParts[1].length();
										System.out.println("Date_len2"+Date_len);
										if (strVal2.equalsIgnoreCase(retVal)) {
											if (Date_len >= 12) {
												String qrdate = strDateTimeQR.substring(0,11);
												if((strQrCode.contains("<"))||(strQrCode.contains(">"))||(strQrCode.contains("\""))||(strQrCode.contains("@"))
														||(strQrCode.contains("$") )) {
															strQrCode ="";
													imgQRcode
															.setImageResource(R.drawable.dummy_image);
													AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
													builder.setMessage("Invalid QR - contains '<','>'");
													builder.setCancelable(false);
													builder.setNeutralButton("OK",new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog,int which) {

														}
													});
													builder.show();
												}

												else if (date.equals(qrdate)) {
													if (strATMIDQR.equalsIgnoreCase(strATMID)) {
														Drawable drawable = getResources().getDrawable(R.drawable.qrcode);
														imgQRcode.setImageDrawable(drawable);
													}
													else
														{
														strQrCode ="";
														imgQRcode.setImageResource(R.drawable.dummy_image);
														AlertDialog.Builder builder = new AlertDialog.Builder(
																mContext);
														builder.setMessage("Given QR is Invalid to ATM ID");
														builder.setCancelable(false);
														builder.setNeutralButton(
																"OK",
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {

																	}
																});
														builder.show();
													}
												} else {
													strQrCode ="";
													imgQRcode
															.setImageResource(R.drawable.dummy_image);
													AlertDialog.Builder builder = new AlertDialog.Builder(
															mContext);
													builder.setMessage("Given Date in QR is Invalid");
													builder.setCancelable(false);
													builder.setNeutralButton(
															"OK",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {

																}
															});
													builder.show();
												}
											} else {
												imgQRcode
														.setImageResource(R.drawable.dummy_image);
												strQrCode ="";
												AlertDialog.Builder builder = new AlertDialog.Builder(
														mContext);
												builder.setMessage("Scanned QR Date is Invalid");

												builder.setCancelable(false);
												builder.setNeutralButton("OK",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {

															}
														});
												builder.show();
											}
										} else {
											imgQRcode
													.setImageResource(R.drawable.dummy_image);
											strQrCode ="";
											AlertDialog.Builder builder = new AlertDialog.Builder(
													mContext);
											builder.setMessage("Given QR is Invalid");
											builder.setCancelable(false);
											builder.setNeutralButton("OK",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {

														}
													});
											builder.show();
										}

									} else {
										imgQRcode
												.setImageResource(R.drawable.dummy_image);
										strQrCode ="";
										AlertDialog.Builder builder = new AlertDialog.Builder(
												mContext);
										builder.setMessage("Scanned QR is Invalid");
										builder.setCancelable(false);
										builder.setNeutralButton("OK",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												});
										builder.show();

									}
								} else {
									strQrCode ="";
									imgQRcode
											.setImageResource(R.drawable.dummy_image);
									AlertDialog.Builder builder = new AlertDialog.Builder(
											mContext);
									builder.setMessage("Invalid END QR");
									builder.setCancelable(false);
									builder.setNeutralButton("OK",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											});
									builder.show();

								}

							} catch (Exception e) {
								e.printStackTrace();
					}
					} else { // also a cancelled scan (no contents)
						imgQRcode.setImageResource(R.drawable.dummy_image);
						strQrCode ="";
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setMessage("Scanned QR is Invalid");
						builder.setCancelable(false);
						builder.setNeutralButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								});
						builder.show();
					}
					System.out.println("startqr2 " + strQrCode);
					Flag = 0;
				} else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {

					capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
					isCameraImage = "Yes";
					strImageComments = "Attachment";
					strattachmentype = Sp_AttachType.getSelectedItem().toString();
				} else if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK && data != null) {
					Uri selectedImageUri = null;
					mCapturedImageURI = selectedImageUri = data.getData();
					capturedImageFilePath = getPickedImagePath(mCapturedImageURI);
                if (selectedImageUri != null)
						capturedImageFilePath = FetchPath.getPath(mContext, selectedImageUri);
					isCameraImage = "No";
					strImageComments = "Attachment";
					strattachmentype = Sp_AttachType.getSelectedItem().toString();
				}
				else if(requestCode == 33 && resultCode == Activity.RESULT_OK)
				{

					capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
					isCameraImage = "Yes";
					strImageComments = "Attachment";
					strattachmentype="FCR";
					try {
						if(UploadFcrScanner.getTag().equals("dummy_image")) {
							File imgFile = new File(capturedImageFilePath);
							Picasso.with(mContext).load(imgFile).fit()
									.centerCrop().into(UploadFcrScanner);
							UploadFcrScanner.setTag("image1_uploaded");
						}
						System.out.println("flag" + false);
						syncDBAdapter.insertFileAttachments(strTicketno, capturedImageFilePath,
								DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),
								strImageComments, isCameraImage, strATMID, "Yes", "Upload Image", 0, "", "", "", "", strattachmentype);

						dbHeplper.getWritableDatabase().close();
						mContext.startService(new Intent(mContext, AttachmentSendingService.class));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					Flag = 0;

				}
				else if( requestCode==5 && resultCode==Activity.RESULT_OK)
                {
                    Ack_FilePath =  data.getStringExtra("AcknowledgementPath");
                    System.out.println("Ack_FilePath "+Ack_FilePath);
                    File imgFile = new File(Ack_FilePath);
                    Picasso.with(mContext).load(imgFile).fit().centerCrop()
                            .into(AckImage);
                    Flag = 0;
                }
				else {
					Flag = 0;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				Flag = 0;
			} catch (RuntimeException e) {
				e.printStackTrace();
				Flag = 0;
			}

			if ((capturedImageFilePath != null) && (Flag == 1)) {
				System.out.println("Imagname"+img1.getTag().toString());

				try{
				if (UploadImg.getTag().equals("dummy_image")) {
					File imgFile = new File(capturedImageFilePath);
					Picasso.with(mContext).load(imgFile).fit().centerCrop().into(UploadImg);
					UploadImg.setTag("image1_uploaded");

				}
				else
				if (img1.getTag().equals("dummy_image")) {
					File imgFile = new File(capturedImageFilePath);
					Picasso.with(mContext).load(imgFile).fit().centerCrop().into(img1);
					img1.setTag("image1_uploaded");

				} else if (img2.getTag().equals("dummy_image")) {
					File imgFile = new File(capturedImageFilePath);
					Picasso.with(mContext).load(imgFile).fit().centerCrop().into(img2);
					img2.setTag("image2_uploaded");


				} else if (img3.getTag().equals("dummy_image")) {
					File imgFile = new File(capturedImageFilePath);
					Picasso.with(mContext).load(imgFile).fit().centerCrop().into(img3);
					img3.setTag("image3_uploaded");
				} else if (img4.getTag().equals("dummy_image")) {
					File imgFile = new File(capturedImageFilePath);
					Picasso.with(mContext).load(imgFile).fit().centerCrop().into(img4);
					img4.setTag("image4_uploaded");

				} else if (img5.getTag().equals("dummy_image")) {
					File imgFile = new File(capturedImageFilePath);
					Picasso.with(mContext).load(imgFile).fit().centerCrop().into(img5);
					img5.setTag("image5_uploaded");

				}

			} catch (Exception e) {
				e.printStackTrace();

			}
				syncDBAdapter.insertFileAttachments(strTicketno, capturedImageFilePath,
						DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),
						strImageComments, isCameraImage, strATMID, "Yes", "Upload Image", 0, "", "", "", "", strattachmentype);

				dbHeplper.getWritableDatabase().close();
				mContext.startService(new Intent(mContext, AttachmentSendingService.class));
				if (strImageComments.equals("Attachment") && requestCode!=5 && scanFieldPosition!=1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Saved Successfully");
					builder.setMessage("Do you want to upload another Image?");
					builder.setPositiveButton(
							"Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
									View dialogView = LayoutInflater.from(mContext).inflate(R.layout.custom_imageandcomment_dialog, null);
									Sp_AttachType = (Spinner) dialogView.findViewById(R.id.SpAttachmentType);
									Lay_capture = (LinearLayout) dialogView.findViewById(R.id.lay_capture);
									Lay_upload = (LinearLayout) dialogView.findViewById(R.id.lay_upload);
									ArrayAdapter adapterinststus = new ArrayAdapter(
											mContext,
											android.R.layout.simple_spinner_item,Attachment_list);
									adapterinststus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									Sp_AttachType.setAdapter(adapterinststus);
									builder.setView(dialogView);
									final AlertDialog alert = builder.create();
									Lay_capture.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											if (Sp_AttachType.getSelectedItem().toString().trim().equals("-Select-")) {
												showMessage("Please Select Attachment Type");
											} else {
												alert.dismiss();
												ContentValues values = new ContentValues();
												values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
												mCapturedImageURI = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
												Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
												intent.putExtra(MediaStore.EXTRA_OUTPUT,mCapturedImageURI);
												startActivityForResult(intent, CAMERA_REQUEST);
											}
										}
									});
									Lay_upload.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											if (Sp_AttachType.getSelectedItem().toString().trim().equals("-Select-")) {
												showMessage("Please Select Attachment Type");
											} else {
												alert.dismiss();
												Intent intent = new Intent();
												intent.setType("image/*");
												intent.setAction(Intent.ACTION_GET_CONTENT);
												startActivityForResult(Intent.createChooser(intent,"Select Picture"),SELECT_PICTURE);
											}
										}
									});
									alert.show();
								}
							});
					builder.setNegativeButton(
							"No",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}

			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		if(preferences.getString("UpdateScanner", "").equals("Yes"))
		{
			if(cnt<1)
			{
				cnt++;
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
				editor.putString("UpdateScanner", "No");
				editor.commit();
				preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
				preferences.getString("UpdateScanner", "");
				android.util.Log.d("updateflag1", "onResume: " + preferences.getString("UpdateScanner", ""));
				getcapture();
			}

		}

	}
	public void getcapture()
	{
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
			mCapturedImageURI = mContext.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
			editor.putString("UpdateScanner","Hello");
			editor.commit();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
			startActivityForResult(intent, 33);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getCapturedImagePath(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
		String imgPath = null;
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			imgPath = cursor.getString(column_index);
		}
		if (imgPath == null) {
			imgPath = contentUri.getPath(); // from file:///...
		}
		return imgPath;
	}

	public String getPickedImagePath(Uri uri) {
		try {
			String imgPath;
			Cursor cursor = getActivity().getApplicationContext().getContentResolver().query(uri, null,null, null, null);
			if (cursor == null) {
				imgPath = uri.getPath();
			} else {
				cursor.moveToFirst();
				String document_id = cursor.getString(0);
				String id = document_id.substring(document_id.lastIndexOf(":") + 1);
				cursor.close();
				cursor = getActivity().getApplicationContext().getContentResolver().query(
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[] { id }, null);
				cursor.moveToFirst();
				if (cursor != null && cursor.moveToFirst()) {
					imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				}else{
					Log.i("OtherDetail Fragment","file path is empty");
					imgPath = uri.getPath();
				}

			}
			return imgPath;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null,
				null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}

	public void AlertMessage(String alertMessgae) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(alertMessgae);
		builder.setCancelable(false);
		builder.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}
	public interface OtherDetailFragmentCallback {

		public void onCompleteClick(String status);
	}
}
