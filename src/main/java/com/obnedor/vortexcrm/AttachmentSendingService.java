package com.obnedor.vortexcrm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnedor.vortexcrm.adapter.PendingDBAapter;
import com.obnedor.vortexcrm.helper.AttachmentConnection;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.FileCompressing;
import com.obnedor.vortexcrm.helper.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Uploads pending attachments from the file_attachments table, one row per pass, through a SOAP
 * call on a background AsyncTask. A pass starts on each start request and again after each handled
 * server result.
 */
public class AttachmentSendingService extends Service {

	private static String ACKNOWLEDGEMENT_METHOD_NAME = "Acknowledgement";
	private static String ACKNOWLEDGEMENT_SOAP_ACTION = "Synergy.CRM/Acknowledgement";

	private static String METHOD_NAME = "UploadImage";
	private static String SOAP_ACTION = "Synergy.CRM/UploadImage";
	/**
	 * Static, so it keeps its value across passes and instances. It changes only when the URL_LINK
	 * preference is non-empty.
	 */
	private static String URL;
	private static final String TAG = "AttachmentService";

	public static final String BROADCAST_ACTION = "com.obnedor.vortexcrm";

	public static final String SERVICE_MESSAGE = "updateDB";
	public static final String SERVICE_RESULT = "com.obnedor.vortexcrm.AttachmentSendingService.REQUEST_PROCESSED";

	SQLiteDatabase sqliteBase, readdata;
	Bitmap mutableImage;
	FileCompressing imageCompression;
	PendingDBAapter pDB;
	byte[] base64Array;
	DatabaseHelper dbHelper;
	String imageName, imagePath, comments, isCameraImage, isImageUploaded,
			source, atmID;
	String guid, ticketNumber, imgcode, flag;
	String base64String;
	String sync_count, rowid, User, attachmenttype,
			claimNo, ClaimdetNo;

	SharedPreferences preferences;
	LocalBroadcastManager broadcaster;
	String imageCompreesed;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "Service Started OnCreate");
		broadcaster = LocalBroadcastManager.getInstance(this);
		dbHelper = new DatabaseHelper(this, "vortex_crm_db", null, 64);

		pDB = new PendingDBAapter(AttachmentSendingService.this);
		imageCompression = new FileCompressing(this);
	}

	/**
	 * The extra is added only for a non-null message, so receivers must handle an intent without
	 * SERVICE_MESSAGE.
	 */
	public void sendResult(String message) {
		Intent intent = new Intent(SERVICE_RESULT);
		if (message != null)
			intent.putExtra(SERVICE_MESSAGE, message);
		broadcaster.sendBroadcast(intent);
	}

	public void onStart(Intent intent, int startId) {
		Log.e(TAG, "Attachment Service Started OnStart");
		uploadImage();

	}

	/**
	 * Selects at most one row whose SYNC_COUNT is below 1, compresses and Base64-encodes its
	 * image, and starts the upload. It then raises SYNC_COUNT straight away, before the server
	 * answers, so the same row is not picked again.
	 */
	private void uploadImage() {
		Log.e(TAG, "Started Uploading");
		System.gc();
		try {

			if (isNetworkAvailable()) {
				// Clears the previous pass's values. imagePath stays null when no row matches, and
				// that skips the upload block below.
				ticketNumber = imageName = imagePath = comments = isCameraImage = atmID = isImageUploaded = source = sync_count = rowid = claimNo = ClaimdetNo = imgcode = flag = attachmenttype = null;

				preferences = PreferenceManager
						.getDefaultSharedPreferences(this);
				// guid, URL and User are replaced only by non-empty preference values; otherwise
				// the earlier values stay.
				String str_guid_preferences = preferences.getString("GUID", "");
				if (!str_guid_preferences.equalsIgnoreCase("")) {
					guid = str_guid_preferences;
				}

				String str_url_preferences = preferences.getString(
						"URL_LINK", "");
				if (!str_url_preferences.equalsIgnoreCase("")) {
					URL = str_url_preferences;
				}

				String str_user_preferences = preferences.getString(
						"USER_NAME", "");
				if (!str_user_preferences.equalsIgnoreCase("")) {
					User = str_user_preferences;
				}

				readdata = dbHelper.getReadableDatabase();
				boolean avalability = isNetworkAvailable();
				Log.e(TAG, "Network Available = " + avalability);

				// Because of LIMIT 1, the loop below runs at most once. The next row is picked
				// when the result handler starts another pass.
				Cursor c2 = readdata
						.rawQuery(
								"Select  * from file_attachments  WHERE SYNC_COUNT < 1  LIMIT 1;",
								null);

				Log.i(TAG, "attachment Count123" + c2.getCount());

				c2.moveToFirst();
				int synccount = 0;
				while (c2.isAfterLast() == false) {
					Log.i(TAG, "imageName" + imageName);
					ticketNumber = c2.getString(c2
							.getColumnIndex("TICKET_NO"));
					imagePath = c2.getString(c2
							.getColumnIndex("IMAGE_PATH"));
					imageName = c2.getString(c2
							.getColumnIndex("IMAGE_NAME"));
					comments = c2.getString(c2.getColumnIndex("COMMENTS"));
					isCameraImage = c2.getString(c2
							.getColumnIndex("IS_CAMERA_IMAGE"));
					atmID = c2.getString(c2.getColumnIndex("ATM_ID"));
					isImageUploaded = c2.getString(c2
							.getColumnIndex("IS_IMAGE_UPLOADED"));

					source = c2.getString(c2.getColumnIndex("SOURCE"));
					sync_count = c2
							.getString(c2.getColumnIndex("SYNC_COUNT"));
					claimNo = c2.getString(c2.getColumnIndex("CLAIM_NO"));
					ClaimdetNo = c2.getString(c2
							.getColumnIndex("CLAIM_DETNO"));
					rowid = c2.getString(c2.getColumnIndex("SRNO"));

					imgcode = c2.getString(c2.getColumnIndex("IMGCODE"));
					flag = c2.getString(c2.getColumnIndex("FLAG"));
					attachmenttype = c2
							.getString(c2.getColumnIndex("ATTACHMENT_TYPE"));
					Log.i(TAG, "read imageName=" + imagePath);

					// Stored count plus one, e.g. 0 becomes 1, which no longer matches SYNC_COUNT
					// < 1. A null or non-numeric count throws here, and the outer catch ends the
					// pass.
					synccount = Integer.parseInt(sync_count) + 1;
					System.out.println("rowid=" + attachmenttype);
					c2.moveToNext();
				}

				if (imagePath != null) {

					// Only the exact value "Yes" counts as a camera image. Camera images are
					// compressed with User and atmID; others get empty strings.
					if (isCameraImage.equals("Yes")) {
						mutableImage = imageCompression.compressImage(imagePath,
								User, atmID);
						File imageFile = new File(imagePath);
						// The size is truncated to whole KB, e.g. 1500 bytes gives 1.
						int file_size = (int) imageFile.length() / 1024;
						System.out.println("File Path123 : "
								+ imageFile.getPath() + ", File size : "
								+ file_size + " KB");

						if (mutableImage != null) {
							Log.i("File Compression camara  befor : ",
									"width=" + mutableImage.getWidth() + "Height="
											+ mutableImage.getHeight());
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							mutableImage.compress(Bitmap.CompressFormat.JPEG, 80,
									bytes);
							base64Array = bytes.toByteArray();

							try {
								bytes.close();

								base64String = Base64.encodeToString(
										base64Array, Base64.DEFAULT);

								System.out.println("strval" + base64String);
								// The order of these arguments is fixed; doInBackground reads them
								// by index (0 upload flag, 1 ticket, 2 name, 9 Base64 data, 10 row
								// id).
								new UploadingProcess()
										.execute(isImageUploaded, ticketNumber,
												imageName, comments,
												attachmenttype, source, claimNo,
												ClaimdetNo, imgcode,
												base64String, rowid, flag);
								System.out.println(" Row id & Comments " + rowid
										+ " ; " + comments + " Synccount="
										+ synccount);
								// Raise the sync count so the row is not picked up again
								SQLiteDatabase db = dbHelper
										.getWritableDatabase();
								db.execSQL("UPDATE file_attachments SET SYNC_COUNT=? WHERE SRNO=?;",
										new Object[] { String.valueOf(synccount), rowid });
								db.close();

							} catch (FileNotFoundException e) {
								SQLiteDatabase db = dbHelper
										.getWritableDatabase();
								e.printStackTrace();
							} catch (IOException e) {

								e.printStackTrace();
								mutableImage.recycle();
							}

						} else {
							// A photo that cannot be read (deleted, not an image) is passed over
							// like a sent one, so the next pass takes the row after it.
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							db.execSQL("UPDATE file_attachments SET SYNC_COUNT=? WHERE SRNO=?;",
									new Object[] { String.valueOf(synccount), rowid });
							db.close();
						}

					} else {
						Log.e(TAG, "is Image From Camera " + isCameraImage);
						Log.e(TAG, "is Image imagePath " + imagePath);
						try {
							File imageFile = new File(imagePath);
							int file_size = (int) imageFile.length() / 1024;
							System.out.println("File Path1324 : "
									+ imageFile.getPath() + ", File size : "
									+ file_size + " KB");
							mutableImage = imageCompression.compressImage(
									imagePath, "", "");
							// A missing file, or one under 1024 bytes, gives 0 here. Such a row is
							// not sent, but its SYNC_COUNT is raised too, so the next pass takes the
							// row after it.
							if (file_size > 0) {
								if (mutableImage != null) {
									ByteArrayOutputStream bytes = new ByteArrayOutputStream();
									mutableImage.compress(Bitmap.CompressFormat.JPEG,
											80, bytes);
									base64Array = bytes.toByteArray();
									bytes.close();

									base64String = Base64.encodeToString(
											base64Array, Base64.DEFAULT);

									new UploadingProcess().execute(
											isImageUploaded, ticketNumber,
											imageName, comments, attachmenttype,
											source, claimNo, ClaimdetNo,
											imgcode, base64String, rowid, flag);

									System.out.println(" Row id & Comments "
											+ rowid + " ;" + comments
											+ "Synccount=" + synccount);

									SQLiteDatabase db = dbHelper
											.getWritableDatabase();
									db.execSQL("UPDATE file_attachments SET SYNC_COUNT=? WHERE SRNO=?;",
											new Object[] { String.valueOf(synccount), rowid });
									db.close();

								}

							} else {
								Toast.makeText(
										getApplicationContext(),
										"Exception : Attachment was not synced!",
										Toast.LENGTH_SHORT).show();
								SQLiteDatabase db = dbHelper
										.getWritableDatabase();
								db.execSQL("UPDATE file_attachments SET SYNC_COUNT=? WHERE SRNO=?;",
										new Object[] { String.valueOf(synccount), rowid });
								db.close();
							}

						} catch (FileNotFoundException e) {
							SQLiteDatabase db = dbHelper.getWritableDatabase();

							e.printStackTrace();

						} catch (IOException e) {

							e.printStackTrace();

						}

					}

				}
				c2.close();
			}

			else {
				Log.e("Attachment Service", "Network not available = "
						+ isNetworkAvailable());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes only rows with SYNC_COUNT above 1; rows at exactly 1 stay.
	 */
	public void deleteAttachment() {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.rawQuery(
				"Select * from file_attachments Where SYNC_COUNT >1", null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			System.out.println("Comments="
					+ c.getString(c.getColumnIndex("COMMENTS")));
			db.execSQL("DELETE FROM file_attachments Where SYNC_COUNT >1");
			System.out.println("Sync Count >1 deleted");

		}
		c.close();

	}

	/**
	 * Deletes the row and then starts the next pass, so each successful delete pulls in the next
	 * pending attachment.
	 */
	public void deleteAttachment_byRow(String row_id) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.execSQL("DELETE FROM file_attachments Where SRNO =  ?",
				new Object[] { row_id });
		System.out.println("Row Deleted =" + row_id);
		uploadImage();

	}

	/**
	 * Marks the row SENT and starts the next pass.
	 */
	public void update_Row(String row_id) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.execSQL("UPDATE file_attachments SET FLAG = 'SENT' Where SRNO =  ?",
				new Object[] { row_id });
		System.out.println("Row Deleted =" + row_id);
		uploadImage();

	}

	/**
	 * Marks the row NOTSENT and starts the next pass.
	 */
	public void update_Row_Exception(String row_id) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		db.execSQL("UPDATE file_attachments SET FLAG = 'NOTSENT' Where SRNO =  ?",
				new Object[] { row_id });
		System.out.println("Row Deleted =" + row_id);
		uploadImage();

	}

	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Sends one attachment. When param[0] is "Yes" it calls UploadImage with all fields, and when
	 * it is "No" it calls Acknowledgement with a subset. For any other value no request is made
	 * and the result is null.
	 */
	class UploadingProcess extends AsyncTask<String, String, String> {
		String image_name = null;
		String ticketNumberAttached = null;
		String val = null;
		String row_no = null;

		@Override
		protected String doInBackground(String... param) {

			String response = null;

			SoapObject Request = null;

			try {
				row_no = param[10];
				if (param[0].equals("Yes")) {
					image_name = param[2];
					ticketNumberAttached = param[1];
					Request = new SoapObject(Utils.NAMESPACE, METHOD_NAME);
					Request.addProperty("GUID", guid);
					Request.addProperty("TicketNo", ticketNumberAttached);

					// Turns the Base64 text back into raw bytes, with the same flag used to encode it.
					Request.addProperty("ImageBuffer",
							Base64.decode(param[9], Base64.DEFAULT));

					Request.addProperty("ClientImageName", param[2]);
					Request.addProperty("strComments", param[3]);
					Request.addProperty("AttachmentType", param[4]);
					Request.addProperty("Source", param[5]);
					Request.addProperty("ClaimNo", param[6]);
					Request.addProperty("ClaimdetNo", param[7]);
					Request.addProperty("Imagecode", param[8]);
					Request.addProperty("rowid", param[10]);

					AttachmentConnection conn = new AttachmentConnection();

					response = conn.checkprogress(Request, SOAP_ACTION, URL);

				} else if (param[0].equals("No")) {
					image_name = param[2];
					ticketNumberAttached = param[1];
					Request = new SoapObject(Utils.NAMESPACE,
							ACKNOWLEDGEMENT_METHOD_NAME);
					Request.addProperty("GUID", guid);
					Request.addProperty("TicketNo", ticketNumberAttached);
					Request.addProperty("ImageBuffer",
							Base64.decode(param[9], Base64.DEFAULT));
					Request.addProperty("Source", param[5]);
					Request.addProperty("ClaimNo", param[6]);
					Request.addProperty("rowid", param[10]);

					AttachmentConnection conn = new AttachmentConnection();

					response = conn.checkprogress(Request,
							ACKNOWLEDGEMENT_SOAP_ACTION, URL);

				}

				System.out.println("zeno12 " + guid);

				System.out.println("zeno " + ticketNumberAttached);
				System.out.println("zeno " + base64Array);
				System.out.println("zeno " + param[2]);
				System.out.println("zeno " + param[3]);
				System.out.println("zeno " + param[4]);
				System.out.println("zeno " + param[5]);
				System.out.println("zeno " + param[6]);
				System.out.println("zeno " + param[7]);
				System.out.println("zeno " + param[8]);
				System.out.println("zeno " + param[9]);
				System.out.println("zeno " + param[10]);

			}

			catch (RuntimeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				System.gc();
			}

			Log.e("File Attach", "Connection " + response);

			return response;

		}

		/**
		 * Runs on the main thread. A "Result" value is used as the SRNO of the row to delete,
		 * which also starts the next pass. On "Ticket No Already Closed", every row of that ticket
		 * is removed. On any other exception the row stays with its raised SYNC_COUNT, so the
		 * SYNC_COUNT < 1 query does not retry it. A send the server did not answer (time-out, no
		 * connection) gets its count back, so the next start sends it again. A null result does
		 * nothing.
		 */
		protected void onPostExecute(String result) {
			try {
				if ("Timeout".equals(result)) {
					Toast.makeText(getApplicationContext(), "Time out exception",
							Toast.LENGTH_SHORT).show();
					notSent();

				} else if (result != null) {
					JSONObject json = new JSONObject(result);
					if (json.has("Result")) {
						String serverresponse = "";

						Log.e("Attachment  Service",
								"Response: Result " + json.getString("Result"));

						SQLiteDatabase db = dbHelper.getWritableDatabase();
						try {
							serverresponse = json.getString("Result");

							Log.e("Attachment  Service", serverresponse);
							deleteAttachment_byRow(serverresponse);

						} catch (Exception e) {
							Log.e("Attachment  Service", "Error In delete");
							e.printStackTrace();
						} finally {

							db.close();
						}
					} else if (json.has("Exception")) {

						Log.e("Attachment  Service",
								"Response: Excxeption "
										+ json.getString("Exception"));
						String serverresponse = "";
						String exception = json.getString("Exception");
						if (exception.contains("Ticket No Already Closed")) {
							SQLiteDatabase db = dbHelper.getWritableDatabase();

							if (image_name != null) {
								// Deletes all attachments of the ticket, not only this row.
								// image_name is set only when param[0] was "Yes" or "No".
								db.delete("file_attachments", "TICKET_NO=?", new String[] { ticketNumberAttached });
								Log.e("Attachment  Service", "File Attach row deleted successfully");
							}
						} else if (json.has("Exception")) {

							SQLiteDatabase db = dbHelper.getWritableDatabase();

							try {
								serverresponse = json.getString("Exception");
							} catch (Exception e) {
								Log.e("Attachment  Service", "Error In delete");
								e.printStackTrace();
							} finally {

								db.close();
							}
						}else{
							SQLiteDatabase db = dbHelper.getWritableDatabase();
							if (image_name != null) {
								db.delete("file_attachments", "TICKET_NO=?",
										new String[] { ticketNumberAttached });
								Log.e("Attachment  Service",
										"File Attach row deleted successfully");
							}

						}


					}

				}
			} catch (JSONException e) {

				e.printStackTrace();
				notSent();
			}
		}

		void notSent() {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL("UPDATE file_attachments SET SYNC_COUNT='0' WHERE SRNO=?;",
					new Object[] { row_no });
			db.close();
		}

	}

	/**
	 * True when any Wi-Fi or mobile network reports both connected and available; other network
	 * types are not counted.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
		boolean wifi = false;
		boolean mobile = false;
		if (networkInfo != null) {
			for (NetworkInfo tempNetworkInfo : networkInfo) {
				if (tempNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					if (tempNetworkInfo.isConnected()
							& tempNetworkInfo.isAvailable()) {
						wifi = true;
					}
				}
				if (tempNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (tempNetworkInfo.isConnected()
							& tempNetworkInfo.isAvailable()) {
						mobile = true;
					}
				}
			}

		}
		if (mobile || wifi) {
			return true;
		} else {
			return false;
		}
	}
}
