/*
 * Robolectric tests for the two attachment screens reached from a call row's action grid: file
 * attach and signature capture. Each test first saves too early, to step through the screen's
 * validation alerts in order. It then supplies the input and saves, and checks the
 * file_attachments row read through ROW and that AttachmentSendingService was started to send it.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class AttachmentScreensTest extends CallActionTestBase {

    /**
     * Joins the checked columns with single spaces, so an empty column leaves two spaces, as
     * IMGCODE does in the signature row.
     */
    private static final String ROW = "SELECT TICKET_NO||' '||ATM_ID||' '||COMMENTS||' '||IS_CAMERA_IMAGE||' '||IS_IMAGE_UPLOADED"
            + "||' '||SOURCE||' '||SYNC_COUNT||' '||IMGCODE||' '||ATTACHMENT_TYPE FROM file_attachments";

    /**
     * Clicks the button and returns the text of the alert that click raised.
     */
    private static String save(Activity screen, int button) {
        screen.findViewById(button).performClick();
        return alertMessage();
    }

    @Test
    public void attachedImageIsQueuedWithTypeAndUploadStarted() throws Exception {
        openCallList();
        FileAttach screen = Robolectric.buildActivity(FileAttach.class, pick("TKT1003", "Attach File")).setup().get();
        assertEquals("Please Select Attachment Type", save(screen, R.id.btnsave));
        Spinner types = screen.findViewById(R.id.spImageType);
        // Position 1 is stored below as IMGCODE IMG01 with type ATM Front View.
        assertEquals(11, types.getCount());
        types.setSelection(1);
        assertEquals("Please Select an Image", save(screen, R.id.btnsave));

        screen.findViewById(R.id.btnGallery).performClick();
        // The gallery button starts a chooser, and the chooser's EXTRA_INTENT holds the
        // GET_CONTENT request.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // Random pixels from seed 7 barely compress, so the 64x64 PNG stays at least 1 KB, as
        // asserted below.
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(7);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, r.nextInt());
        File png = new File(app().getFilesDir(), "site.png");
        ImageIO.write(img, "png", png);
        assertTrue(png.length() >= 1024);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        assertEquals("Comments Can't be Empty!", save(screen, R.id.btnsave));
        type(screen, R.id.comment, "Front panel");
        // Cleared so that the service check below can only see a service started by this save.
        shadowOf(app()).clearStartedServices();
        screen.findViewById(R.id.btnsave).performClick();
        assertEquals("Do you want to upload another Image?", alertMessage());
        // Read in ROW order: comment Front panel, IS_CAMERA_IMAGE No for a gallery pick,
        // IS_IMAGE_UPLOADED Yes, source Upload Image and SYNC_COUNT 0.
        assertEquals("TKT1003 BLR0003 Front panel No Yes Upload Image 0 IMG01 ATM Front View", query(ROW));
        assertEquals(png.getPath(), query("SELECT IMAGE_PATH FROM file_attachments"));
        assertEquals(AttachmentSendingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        pressAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signatureIsSavedAsAcknowledgementAndReturnedToCaller() {
        openCallList();
        Intent sign = pick("TKT1008", "Signature");
        ActivityController<CaptureSignature> ctl = Robolectric.buildActivity(CaptureSignature.class, sign).setup();
        CaptureSignature screen = ctl.get();
        assertEquals("Please Sign", save(screen, R.id.btnSave));
        assertEquals("0", query("SELECT COUNT(*) FROM file_attachments"));

        View pad = ((LinearLayout) screen.findViewById(R.id.llSignature)).getChildAt(0);
        // The pad must already be laid out at a real size, or the stroke would not land on it.
        assertTrue(pad.getWidth() > 100 && pad.getHeight() > 100);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++)
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 20 + i * 30, 40 + (i % 2) * 50, 0));
        shadowOf(app()).clearStartedServices();
        screen.findViewById(R.id.btnSave).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The signature file's path comes back to the caller in AcknowledgementPath, along with
        // RESULT_OK.
        String path = shadowOf(screen).getResultIntent().getStringExtra("AcknowledgementPath");
        assertTrue(new File(path).length() > 0);
        // Comment, source and type are all Acknowledgement, both flags are No, and IMGCODE is
        // empty.
        assertEquals("TKT1008 BLR0002 Acknowledgement No No Acknowledgement 0  Acknowledgement", query(ROW));
        assertEquals(path, query("SELECT IMAGE_PATH FROM file_attachments"));
        assertEquals(AttachmentSendingService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
