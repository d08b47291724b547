/*
 * Lets the user pick an image type, take a camera photo or choose a gallery image, and add a
 * comment. Both image sources are turned into a file path with FetchPath, and a resolved path is
 * required before save() accepts the form. save() checks type, image, the type's comment rule and
 * the character filter, in that order. It then queues a file_attachments row and starts the upload
 * service. The user may then reset the form for another image or close the screen.
 */
package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.TinyDB;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Attaches images to a call: an image type from the list saved at login (TinyDB "code", "type",
 * "cmtmandatory"), a camera or gallery image and a comment go into file_attachments, and
 * AttachmentSendingService uploads them.
 */
public class FileAttach extends Activity {

    /**
     * Request codes that tell camera results from gallery results in onActivityResult.
     */
    static final int CAMERA_REQUEST = 1;
    static final int SELECT_PICTURE = 2;

    /**
     * imagePath stays null until an image resolves to a file; isCameraImage records which source
     * supplied it.
     */
    String strTicketno, strATMID, imagePath, isCameraImage;
    /**
     * Parallel arrays indexed by the chosen type's position minus one.
     */
    String[] imgCodes, imgTypes, cmtMandatory;
    Uri mCapturedImageURI;
    Spinner spImageType;
    EditText txtComments;
    ImageView imgAttach;
    SyncDBAdapter syncDBAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_attach_activity);

        strTicketno = getIntent().getStringExtra("ticketNo");
        strATMID = getIntent().getStringExtra("atmID");
        String atmText = getIntent().getStringExtra("ATM_Text");

        ((TextView) findViewById(R.id.txtTicketNo)).setText("Ticket No: " + strTicketno);
        ((TextView) findViewById(R.id.txtATMID)).setText("ATM ID: " + (atmText != null ? atmText : strATMID));
        spImageType = (Spinner) findViewById(R.id.spImageType);
        txtComments = (EditText) findViewById(R.id.comment);
        imgAttach = (ImageView) findViewById(R.id.imgAttach);

        syncDBAdapter = new SyncDBAdapter(this);
        syncDBAdapter.open();

        // "^"-terminated lists written by LoginActivity from the ImageTypes reply, one entry per type
        TinyDB tinyDB = new TinyDB(this);
        // split drops trailing empty strings, so "A^B^" gives two entries; an empty stored string
        // gives one empty entry.
        imgCodes = tinyDB.getString("code").split("\\^");
        imgTypes = tinyDB.getString("type").split("\\^");
        cmtMandatory = tinyDB.getString("cmtmandatory").split("\\^");
        ArrayList<String> types = new ArrayList<String>();
        types.add("-Select-");
        // Stops at the first empty entry, so an empty list leaves only "-Select-".
        for (int i = 0; i < imgTypes.length && !imgTypes[i].equals(""); i++)
            types.add(imgTypes[i]);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spImageType.setAdapter(adapter);

        findViewById(R.id.btnCapture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                // The MediaStore row is created first so the camera writes its photo into it; the
                // uri is kept for onActivityResult.
                mCapturedImageURI = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
                startActivityForResult(intent, CAMERA_REQUEST);
            }
        });
        findViewById(R.id.btnGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
            }
        });
        findViewById(R.id.btnsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the earlier image and path.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == CAMERA_REQUEST) {
            imagePath = FetchPath.getPath(this, mCapturedImageURI);
            isCameraImage = "Yes";
        } else if (requestCode == SELECT_PICTURE && data != null) {
            imagePath = FetchPath.getPath(this, data.getData());
            isCameraImage = "No";
        }
        // A uri that cannot be resolved leaves imagePath null, so no preview is drawn and save
        // asks for an image.
        if (imagePath != null)
            Picasso.with(this).load(new File(imagePath)).fit().centerCrop().into(imgAttach);
    }

    private void save() {
        // Position 0 is the placeholder, giving -1.
        int type = spImageType.getSelectedItemPosition() - 1;
        String strComments = txtComments.getText().toString().trim();
        if (type < 0) {
            AlertMessage("Please Select Attachment Type");
        } else if (imagePath == null) {
            AlertMessage("Please Select an Image");
        } else if (strComments.equals("") && type < cmtMandatory.length && cmtMandatory[type].equals((type + 1) + "|True")) {
            AlertMessage("Comments Can't be Empty!");
        } else if (!strComments.matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*") || strComments.contains("delete") || strComments.contains("select") || strComments.contains("truncate")
                || strComments.contains("having") || strComments.contains("http") || strComments.contains("www")) {
            AlertMessage("Comments has Special Character");
        } else {
            // An empty code is sent when the code list is shorter than the type list.
            String imgCode = type < imgCodes.length ? imgCodes[type] : "";
            syncDBAdapter.insertFileAttachments(strTicketno, imagePath,
                    DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),
                    strComments, isCameraImage, strATMID, "Yes", "Upload Image", 0, "", "", imgCode, "",
                    spImageType.getSelectedItem().toString());
            // Started after the insert, so the queued row exists when the service runs.
            startService(new Intent(this, AttachmentSendingService.class));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("Saved Successfully");
            builder.setMessage("Do you want to upload another Image?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the path forces a new image before the next save; the chosen type
                    // is kept.
                    imagePath = null;
                    txtComments.setText("");
                    imgAttach.setImageResource(R.drawable.dummy_image);
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Closes without setting a result.
                    finish();
                }
            });
            builder.show();
        }
    }

    public void AlertMessage(String Message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(Message);
        alert.setCancelable(false);
        alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }
}
