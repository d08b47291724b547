package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import java.util.Date;

public class NewOtherDetailFragment extends Fragment
{

	private OtherDetailFragmentCallback mCallback;

	public interface OtherDetailFragmentCallback
	{
		public void onContinueClick1(String encodedQRCodeText);
	}
	Button btnUpload, btnSubmit, btnBack, btnQRCode, btnFCRScanner, btnAck;
	ImageView img1,img2, img3, img4, img5, imgQRcode, AckImage,UploadImg,UploadFcrScanner;
	private View mRootView;
	private Context mContext;
	public String strQrCode = "";
	private static final int SELECT_PICTURE = 1;
	String capturedImageFilePath = null, isCameraImage, strImageComments, strattachmentype, CaptureImagePath = null;
	private int scanFieldPosition = 0;
	Uri mCapturedImageURI;
	LocationManager mLocationManager;
	private static final int CAMERA_REQUEST = 1888;
	TestModel model;
	DatabaseHelper dbHeplper;
	SQLiteDatabase readdata;
	SyncDBAdapter syncDBAdapter;
	String Ack_FilePath;
	//Attachment type
	LinearLayout Lay_capture, Lay_upload;
	Spinner Sp_AttachType;
	Cursor list_cursor;
	ArrayList<String> Attachment_list = new ArrayList<>();
	public String strTicketno, strRefNo, strATMID, strQRmand;
	SharedPreferences preferences;
	public static final String QRCODE = "qrcode";
	public static int cnt = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = View.inflate(getActivity(), R.layout.new_other_detail_fragment, null);

		if (getActivity() instanceof OtherDetailFragmentCallback)
			mCallback = (OtherDetailFragmentCallback) getActivity();

		model = new TestModel();
		mContext = getActivity();
		strTicketno = NewCallClose_Activity.mDocketNo;
		strRefNo = NewCallClose_Activity.mrefno;
		System.out.println("/n strefnpnew " + strRefNo);
		strATMID = NewCallClose_Activity.mATMID;
		strQRmand = NewCallClose_Activity.QRmand;
		System.out.println("qrmandatory 0 =" + strQRmand);
		btnSubmit = (Button) mRootView.findViewById(R.id.btn_Next);
		btnBack = (Button) mRootView.findViewById(R.id.btn_Back);
		btnUpload = (Button) mRootView.findViewById(R.id.btn_Attach);
		btnAck = (Button) mRootView.findViewById(R.id.btn_Acknow);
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
		UploadFcrScanner = (ImageView) mRootView.findViewById(R.id.uploadfcr);

		dbHeplper = new DatabaseHelper(mContext, "vortex_crm_db", null, 64);
		readdata = dbHeplper.getReadableDatabase();
		readdata = dbHeplper.getWritableDatabase();
		syncDBAdapter = new SyncDBAdapter(mContext);
		syncDBAdapter.open();
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{


                    if (strQRmand.equals("True") && strQrCode.equals("")) {
                        AlertMessage("End QR cant be empty");
                    }
                else if((strQRmand.equals("True") && UploadImg.getTag().equals("dummy_image")))
                {
                    AlertMessage("Image cant be empty");
                }
                else if(strQRmand.equals("True") && img1.getTag().equals("dummy_image"))
                    {
                        AlertMessage("Atleast 2 Images need to be uploaded");
                    }
				else if(UploadFcrScanner.getTag().equals("dummy_image"))
				{
					AlertMessage("FCR Image cant be empty");
				}

                    else
                    {
                        if(!strQrCode.equals(""))
							mCallback.onContinueClick1(strQrCode);
                        else
                        {
							// No END QR: the host gets null, and the field stays "" for the next press
							mCallback.onContinueClick1(null);
                        }
                    }

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (getFragmentManager().getBackStackEntryCount() != 0)
					getFragmentManager().popBackStack();
			}
		});

		// Load the attachment types, except FCR
		try
		{
			list_cursor = readdata.rawQuery("Select SUBVALS from synctable where KEYS='AttachmentType' AND SUBVALS <> 'FCR'", null);

			System.out.println("attachment value1=" + list_cursor.getCount());
			list_cursor.moveToFirst();
			Attachment_list.add(0,"-Select-");
			while (list_cursor.isAfterLast() == false)
			{
				String atttype = list_cursor.getString(list_cursor.getColumnIndex("SUBVALS"));
				Attachment_list.add(atttype);
				list_cursor.moveToNext();
			}
			list_cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		btnUpload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				   final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					LayoutInflater inflater = LayoutInflater.from(mContext);
					View view = inflater.inflate(R.layout.custom_imageandcomment_dialog, null);
					Sp_AttachType = (Spinner) view.findViewById(R.id.SpAttachmentType);
					Lay_capture = (LinearLayout) view.findViewById(R.id.lay_capture);
					Lay_upload = (LinearLayout) view.findViewById(R.id.lay_upload);
			        //adapter for spinner set
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, Attachment_list);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    Sp_AttachType.setAdapter(dataAdapter);

          			builder.setView(view);

					final  AlertDialog alert = builder.create();
					Lay_capture.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{

							if(Sp_AttachType.getSelectedItem().toString().trim().equals("-Select-"))
							{
								showMessage("Please Select Attachment Type");
							}
							else {
								alert.dismiss();

								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
								mCapturedImageURI = mContext.getApplicationContext().getContentResolver()
										.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
								Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
								startActivityForResult(intentPicture, CAMERA_REQUEST);
							}
						}
					});

					Lay_upload.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							if(Sp_AttachType.getSelectedItem().toString().trim().equals("-Select-"))
							{
								showMessage("Please Select Attachment Type");
							}
							else {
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
			public void onClick(View view)
			{
				cnt=0;
				Intent intentPicture = new Intent(mContext, CameraActivity.class);
				intentPicture.putExtra("ticketNo",strTicketno);
				intentPicture.putExtra("refno",strRefNo);
				startActivity(intentPicture);
			}
		});

		btnAck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Intent signatureScreen = new Intent(mContext, CaptureSignature.class);
				signatureScreen.putExtra("ticketNo", strTicketno);
				signatureScreen.putExtra("atmID", strATMID);
				signatureScreen.putExtra("pageno", "1");
				startActivityForResult(signatureScreen, 5);
			}
		});

		btnQRCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				scanFieldPosition = 1;
				IntentIntegrator.forFragment(NewOtherDetailFragment.this)
						.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES).setCaptureActivity(
						CaptureActivityPortrait.class).initiateScan();
				 System.out.println("QRCode "+scanFieldPosition);

			}
		});
		return mRootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);

		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		System.out.println("QRCode value"+ result);
		boolean flag = false;

			if (result != null && (scanFieldPosition == 1))
			{
				String qrcode = result.getContents();
				String format = result.getFormatName();

				strQrCode = qrcode;
				CharSequence currentDate = android.text.format.DateFormat.format("MMM dd yyyy", new Date().getTime());
				String strcurdate = currentDate.toString();

				try
				{
					int len = strQrCode == null ? 0 : strQrCode.length();
					System.out.println("value123" +strQrCode);
					if(strQrCode==null||len<6)
					{

						imgQRcode.setImageResource(R.drawable.dummy_image);
						strQrCode = "";
						AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
						adb.setMessage("Scanned QR is Invalid");
						adb.setCancelable(false);
						adb.setNeutralButton("OK", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{

							}
						});
						adb.show();
					}
				else {
						String str = strQrCode.replace("?|", "|");
						String strd = str.replace("&", "");
						String strdd =strd.replace("?\u0002|","|");
						strQrCode = strdd;
						String strq = strQrCode.substring(0, 6);
						if (strq.equalsIgnoreCase("ED_QR;"))
					  {
					  				String[] arrOfStr = strQrCode.split("\\^");
					  				int arraylen = arrOfStr.length;
					  				String strVal = arrOfStr[0];  //QRcode value
					  				String[] arrOfStr1 = strQrCode.split(";");  //split by ;
					  				int arraylen2 = arrOfStr1.length;
					  				System.out.println("arraylen2" + arraylen2);

					  				if (arraylen2 > 3 && arraylen > 1)
					  				{
					  					String strdate = arrOfStr1[1]; // date value
					  					String strATMIDQ = arrOfStr1[3]; //ATMID
					  					String strQR = strVal + " " + strdate + " " + "YOUR_QR_SALT";
					  					System.out.println("strval2" + strQR);
					  					md5sum md = new md5sum();

					  					String retval = md5sum.md5(strQR);

					  					System.out.println("retval2" + retval);
					  					String MD5value = arrOfStr[1];  //md5 value

					  					String Date_len = arrOfStr1[1];
					  					int length = Date_len.length();
					  					System.out.println("Date_len2" + length);

					  					if (MD5value.equalsIgnoreCase(retval))
					  					{

					  						if (length >= 12)
					  						{
					  							String strQRdate = Date_len.substring(0, 11);

					  							if(!(strQrCode.contains("<")) && !(strQrCode.contains(">")) && !(strQrCode.contains("\"")) && !(strQrCode.contains("@")) && !(strQrCode.contains("$")))
					  							{
					  								if(strcurdate.equals(strQRdate))
					  								{
					  									if (strATMIDQ.equalsIgnoreCase(strATMID))

					  									{
					  										Resources res = getResources();
									  						Drawable drawable = res.getDrawable(R.drawable.qrcode);
										      				imgQRcode.setImageDrawable(drawable);
					  									} else
					  									{
					  										strQrCode = "";
					  										imgQRcode.setImageResource(R.drawable.dummy_image);
					  										AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
					  										adb.setMessage("Given QR is Invalid to ATM ID");
					  										adb.setCancelable(false);
					  										adb.setNeutralButton("OK", new DialogInterface.OnClickListener()
					  										{
					  											@Override
					  											public void onClick(DialogInterface dialog, int which)
					  											{

					  											}
					  										});
					  										adb.show();
					  									}

					  								} else
					  								{
					  									strQrCode = "";
					  									imgQRcode.setImageResource(R.drawable.dummy_image);
					  									AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
					  									adb.setMessage("Given Date in QR is Invalid");
					  									adb.setCancelable(false);
					  									adb.setNeutralButton("OK", new DialogInterface.OnClickListener()
					  									{
					  										@Override
					  										public void onClick(DialogInterface dialog, int which)
					  										{

					  										}
					  									});
					  									adb.show();
					  								}
					  							} else
					  							{
					  								strQrCode = "";
					  								imgQRcode.setImageResource(R.drawable.dummy_image);
					  								AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
					  								adb.setMessage("Invalid QR - contains '<','>'");
					  								adb.setCancelable(false);
					  								adb.setNeutralButton("OK", new DialogInterface.OnClickListener()
					  								{
					  									@Override
					  									public void onClick(DialogInterface dialog, int which)
					  									{

					  									}
					  								});
					  								adb.show();
					  							}
					  						} else
					  						{
					  							imgQRcode.setImageResource(R.drawable.dummy_image);
					  							strQrCode = "";
					  							AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
					  							adb.setMessage("Scanned QR Date is Invalid");
					  							adb.setCancelable(false);
					  							adb.setNeutralButton("OK", new DialogInterface.OnClickListener()
					  							{
					  								@Override
					  								public void onClick(DialogInterface dialog, int which)
					  								{

					  								}
					  							});
					  							adb.show();

					  						}
					  					} else
					  					{
					  						imgQRcode.setImageResource(R.drawable.dummy_image);
					  						strQrCode = "";
					  						AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
					  						adb.setMessage("Given QR is Invalid");
					  						adb.setCancelable(false);
					  						adb.setNeutralButton("OK", new DialogInterface.OnClickListener()
					  						{
					  							@Override
					  							public void onClick(DialogInterface dialog, int which)
					  							{

					  							}
					  						});
					  						adb.show();
					  					}
					  				} else
					  				{
					  					imgQRcode.setImageResource(R.drawable.dummy_image);
					  					strQrCode = "";
					  					AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
					  					adb.setMessage("Scanned QR is Invalid");
					  					adb.setCancelable(false);
					  					adb.setNeutralButton("OK", new DialogInterface.OnClickListener()
					  					{
					  						@Override
					  						public void onClick(DialogInterface dialog, int which)
					  						{

					  						}
					  					});
					  					adb.show();
					  				}

					  			} else
					  			{
					  				strQrCode = "";
					  				imgQRcode.setImageResource(R.drawable.dummy_image);
									AlertDialog.Builder adb = new AlertDialog.Builder(mContext);
									adb.setMessage("Invalid END QR");
									adb.setCancelable(false);
									adb.setNeutralButton("OK", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{

										}
									});
									adb.show();
								}
				  			}
					}
					catch (Exception e)
								{

									e.printStackTrace();
								}

							System.out.println("startqr2 " + strQrCode);


				flag = false;
			}
				else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK)
			{
				capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
				isCameraImage = "Yes";
				flag = true;
				strImageComments = "Attachment";
				strattachmentype = Sp_AttachType.getSelectedItem().toString();
			}
			else if(requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK && null != intent)
			{
				mCapturedImageURI = intent.getData();
				capturedImageFilePath =  getPickedImagePath(mCapturedImageURI);
				if(mCapturedImageURI!=null){

					capturedImageFilePath = FetchPath.getPath(mContext, mCapturedImageURI);
				}
				isCameraImage = "No";
				flag = true;
				strImageComments = "Attachment";
				strattachmentype = Sp_AttachType.getSelectedItem().toString();
			}
		else if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
			capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
			isCameraImage = "Yes";
			flag = false;
			strImageComments = "Attachment";
			strattachmentype = "FCR";
			try {
				if(UploadFcrScanner.getTag().equals("dummy_image")) {
					File image = new File(capturedImageFilePath);
					Picasso.with(mContext).load(image).fit().centerCrop().into(UploadFcrScanner);
					UploadFcrScanner.setTag("image1_uploaded");

				}
				System.out.println("flag" + flag);

				syncDBAdapter.insertFileAttachments(strTicketno, capturedImageFilePath, DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()), strImageComments, isCameraImage, strATMID, "Yes", "Upload Image", 0, "", "", "", "", strattachmentype);
				dbHeplper.getWritableDatabase().close();
				//Upload attachments using the background service
				Intent service = new Intent(mContext, AttachmentSendingService.class);
				mContext.startService(service);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (requestCode == 5 && resultCode == Activity.RESULT_OK)
			{
				// Path of the captured acknowledgement signature
				String ackFilePath = intent.getStringExtra("AcknowledgementPath");
				System.out.println("Ack_FilePath " + ackFilePath);
				File image = new File(ackFilePath);
				Picasso.with(mContext).load(image).fit().centerCrop().into(AckImage);
			} else
			{
				flag = false;
			}

			if ((capturedImageFilePath != null) && (flag == true))
			{

				System.out.println("Imag name"+img1.getTag().toString());
				try
				{
					if (UploadImg.getTag().equals("dummy_image"))
					{
						File image = new File(capturedImageFilePath);
						Picasso.with(mContext).load(image).fit().centerCrop().into(UploadImg);
						UploadImg.setTag("image1_uploaded");

					}
					else if (img1.getTag().equals("dummy_image"))
					{
						File image = new File(capturedImageFilePath);
						Picasso.with(mContext).load(image).fit().centerCrop().into(img1);
						img1.setTag("image1_uploaded");

					} else if (img2.getTag().equals("dummy_image"))
					{
						File image = new File(capturedImageFilePath);
						Picasso.with(mContext).load(image).fit().centerCrop().into(img2);
						img2.setTag("image2_uploaded");

					} else if (img3.getTag().equals("dummy_image"))
					{
						File image = new File(capturedImageFilePath);
						Picasso.with(mContext).load(image).fit().centerCrop().into(img3);
						img3.setTag("image3_uploaded");
					} else if (img4.getTag().equals("dummy_image"))
					{
						File image = new File(capturedImageFilePath);
						Picasso.with(mContext).load(image).fit().centerCrop().into(img4);
						img4.setTag("image4_uploaded");
					} else if (img5.getTag().equals("dummy_image"))
					{
						File image = new File(capturedImageFilePath);
						Picasso.with(mContext).load(image).fit().centerCrop().into(img5);
						img5.setTag("image5_uploaded");
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				syncDBAdapter.insertFileAttachments(strTicketno,capturedImageFilePath
						,DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()), strImageComments,isCameraImage,strATMID, "Yes", "Upload Image", 0, "","","","", strattachmentype);
				dbHeplper.getWritableDatabase().close();

				if (strImageComments.equals("Attachment") &&(requestCode != 5)&&(scanFieldPosition != 1))
				{
					 final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Saved Successfully");
					builder.setMessage("Do you want to upload another Image?");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{

							final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							LayoutInflater inflater = LayoutInflater.from(mContext);
							View view = inflater.inflate(R.layout.custom_imageandcomment_dialog, null);
							Sp_AttachType = (Spinner) view.findViewById(R.id.SpAttachmentType);
							Lay_capture = (LinearLayout) view.findViewById(R.id.lay_capture);
							Lay_upload = (LinearLayout) view.findViewById(R.id.lay_upload);

							ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, Attachment_list);
							dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							Sp_AttachType.setAdapter(dataAdapter);

							builder.setView(view);

							final AlertDialog alert = builder.create();
							Lay_capture.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									if(Sp_AttachType.getSelectedItem().toString().trim().equals("-Select-"))
									{
										showMessage("Please Select Attachment Type");
									}
									else {
										alert.dismiss();
										ContentValues values = new ContentValues();
										values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
										mCapturedImageURI = mContext.getApplicationContext().getContentResolver()
												.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
										Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
										startActivityForResult(intentPicture, CAMERA_REQUEST);
									}
								}
							});

							Lay_upload.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									if(Sp_AttachType.getSelectedItem().toString().trim().equals("-Select-"))
									{
										showMessage("Please Select Attachment Type");
									}
									else
									{									alert.dismiss();
										Intent intent = new Intent();
									intent.setType("image/*");
									intent.setAction(Intent.ACTION_GET_CONTENT);
									startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
								}
								}
							});
							alert.show();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
					builder.show();
				}


			}

	}

	public void showMessage(String msg)
	{
		final AlertDialog.Builder adb=new AlertDialog.Builder(mContext);
		adb.setMessage(msg);
		adb.setCancelable(false);

		adb.setNeutralButton("Ok",new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog,int which)
			{
			}
		});
		adb.show();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String flag = preferences.getString("UpdateScanner", "");
		if (flag.equals("Yes")&&(cnt<1))
		{   cnt++;
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
			editor.putString("UpdateScanner", "No");
			editor.commit();
			preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			String updateFlag = preferences.getString("UpdateScanner", "");
			Log.d("updateflag1", "onResume: "+updateFlag);
				getcapture();

		}
	}

	public void getcapture()
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
			mCapturedImageURI = mContext.getApplicationContext().getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
			editor.putString("UpdateScanner", "Hello");
			editor.commit();

			Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
			startActivityForResult(intentPicture, 33);
		} catch (Exception e)
		{
			e.printStackTrace();
		}


	}

	public String getCapturedImagePath(Uri imageUri)
	{
		String capturedFImgPath = null;
		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = getActivity().managedQuery(imageUri, projection, null, null, null);

		if (cursor != null)
		{
			int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			capturedFImgPath = cursor.getString(column_index_data);
		}

		if (capturedFImgPath == null)
		{
			// No data column found, fall back to the URI path
			capturedFImgPath = imageUri.getPath();
		}

		return capturedFImgPath;
	}

	public String getPickedImagePath(Uri mCapturedImageURI)
	{
		String selectedImagePath = "";
		try
		{
			Cursor cursor = getActivity().getApplicationContext().getContentResolver()
					.query(mCapturedImageURI, null, null, null, null);
			if (cursor == null)
			{
				selectedImagePath = mCapturedImageURI.getPath();
			} else
			{
				cursor.moveToFirst();
				String document_id = cursor.getString(0);
				document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
				cursor.close();

				cursor = getActivity().getApplicationContext().getContentResolver()
						.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media
								._ID + " = ? ", new String[]{document_id}, null);
				cursor.moveToFirst();
				if (cursor != null && cursor.moveToFirst())
				{
					selectedImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				} else
				{
					Log.i("OtherDetail Fragment", "file path is empty");

					//Fall back to the URI path
					selectedImagePath = mCapturedImageURI.getPath();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return selectedImagePath;
	}

	public String getRealPathFromURI(Uri contentUri)
	{
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public void AlertMessage(String msg)
	{
		final AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setMessage(msg);
		adb.setCancelable(false);

		adb.setNeutralButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		adb.show();
	}


}
