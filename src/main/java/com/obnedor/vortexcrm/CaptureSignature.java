/*
 * Collects a signature in a SignatureView that paints every stroke onto a white bitmap, which is
 * the only store of the ink. Save refuses until a stroke has set the view's signed flag. It then
 * writes the bitmap to a new file named from the ticket number and the current milliseconds,
 * queues the attachment row, starts the upload service and returns the path. A failed file write
 * stops before the row is queued and keeps the screen open.
 */
package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnedor.vortexcrm.adapter.SyncDBAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * The customer's signature as the acknowledgement of a call: saved as a PNG in the app files
 * folder, queued in file_attachments with IS_IMAGE_UPLOADED "No" (which AttachmentSendingService
 * sends as an Acknowledgement), and its path returned as "AcknowledgementPath".
 */
public class CaptureSignature extends Activity {

    String strTicketno, strATMID;
    SignatureView signatureView;
    SyncDBAdapter syncDBAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_signature_activity);

        strTicketno = getIntent().getStringExtra("ticketNo");
        strATMID = getIntent().getStringExtra("atmID");
        ((TextView) findViewById(R.id.txtTicketNo)).setText("Ticket No: " + strTicketno);

        syncDBAdapter = new SyncDBAdapter(this);
        syncDBAdapter.open();

        signatureView = new SignatureView(this);
        ((LinearLayout) findViewById(R.id.llSignature)).addView(signatureView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear resets signed, so Save after Clear asks again.
                if (!signatureView.signed) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(CaptureSignature.this);
                    alert.setMessage("Please Sign");
                    alert.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();
                    return;
                }
                // The millisecond suffix makes every save a new file, so a second signature for
                // the same ticket does not overwrite the first.
                File file = new File(getFilesDir(), "Sign_" + strTicketno + "_" + System.currentTimeMillis() + ".png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 has no effect.
                    signatureView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure nothing is queued and no result is set.
                    return;
                }
                syncDBAdapter.insertFileAttachments(strTicketno, file.getAbsolutePath(),
                        DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()),
                        "Acknowledgement", "No", strATMID, "No", "Acknowledgement", 0, "", "", "", "", "Acknowledgement");
                // Started after the insert, so the new row is already stored when the service
                // runs.
                startService(new Intent(CaptureSignature.this, AttachmentSendingService.class));

                Intent intent = new Intent();
                intent.putExtra("AcknowledgementPath", file.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    // Draws the finger path onto a white bitmap
    static class SignatureView extends View {
        /**
         * Holds all ink drawn so far; replaced whenever the view's size changes.
         */
        Bitmap bitmap;
        Canvas canvas;
        Path path = new Path();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boolean signed;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // createBitmap throws on a zero width or height, which a view can report, so each side
            // is at least 1 pixel.
            bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // A size change starts a blank bitmap, so earlier strokes are lost and signed is
            // reset.
            clear();
        }

        void clear() {
            // Clear can be tapped before the first size change, when there is no bitmap yet.
            if (bitmap != null)
                bitmap.eraseColor(Color.WHITE);
            path.reset();
            signed = false;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas c) {
            if (bitmap != null)
                c.drawBitmap(bitmap, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches before the first size change are ignored.
            if (canvas == null)
                return false;
            float x = event.getX(), y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each stroke starts a fresh path, so only the current stroke is redrawn; earlier
                // strokes already live in the bitmap.
                path.reset();
                path.moveTo(x, y);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                path.lineTo(x, y);
                // The whole current stroke is repainted on each move; repainting the same pixels
                // leaves the bitmap unchanged.
                canvas.drawPath(path, paint);
                signed = true;
            }
            invalidate();
            // Returning true keeps the following MOVE and UP events coming to this view.
            return true;
        }
    }
}
