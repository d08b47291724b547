/*
 * Tests the attachment upload service against the stub server. Each test queues rows in
 * file_attachments through SyncDBAdapter, using the arguments the attach and signature screens
 * use, and then starts the service. It polls until the stub's recorded uploads and the rows left
 * in the table both match. The cases are a normal send of two kinds of row, rows that cannot be
 * sent, and a send that failed to connect and is retried at the next start.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;

import com.obnedor.vortexcrm.adapter.SyncDBAdapter;
import com.obnedor.vortexcrm.helper.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import soapstub.StubServer;

public class AttachmentSendingServiceTest extends ServerTestBase {
    // A noisy picture, so that even compressed it is well over 1 KB
    static String image(String name) throws Exception {
        // Each pixel is fully opaque (alpha 0xff) with a random RGB value from seed 1, so PNG
        // compression cannot shrink the 200x150 picture much.
        Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Random r = new Random(1);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 150; y++) b.setPixel(x, y, 0xff000000 | r.nextInt(0xffffff));
        File f = new File(app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(f.length() > 1024);
        return f.getPath();
    }

    @Test
    public void sendsEachAttachmentAndDeletesTheConfirmedRows() throws Exception {
        // Logging in stores the server URL in preferences, and the service reads it from there.
        login("ravi", "ravi@123");
        SyncDBAdapter s = new SyncDBAdapter(app()).open();
        // as FileAttach queues a camera photo and CaptureSignature a signature
        s.insertFileAttachments("TKT1005", image("photo.png"), "Mar 20, 2025 10:15:00 AM", "Front panel", "Yes", "BLR0006",
                "Yes", "Upload Image", 0, "", "", "IMG01", "", "ATM Front View");
        s.insertFileAttachments("TKT1005", image("Sign_TKT1005.png"), "Mar 20, 2025 10:16:00 AM", "Acknowledgement", "No",
                "BLR0006", "No", "Acknowledgement", 0, "", "", "", "", "Acknowledgement");

        Robolectric.buildService(AttachmentSendingService.class, new Intent(app(), AttachmentSendingService.class)).create().startCommand(0, 1);
        // Waits for both conditions, because the uploads and the row deletions are not observed
        // together.
        waitFor(() -> count(DatabaseHelper.TABLE_FILE_ATTACH, null) == 0 && server.uploads().size() == 2);

        List<StubServer.Upload> up = server.uploads();
        // Uploads are checked in insert order. The photo row goes to UploadImage with its image
        // code and comment, and the signature row goes to Acknowledgement with its ticket.
        assertEquals("UploadImage", up.get(0).method);
        assertEquals("IMG01", up.get(0).props.get("Imagecode"));
        assertEquals("Front panel", up.get(0).props.get("strComments"));
        assertEquals("Acknowledgement", up.get(1).method);
        assertEquals("TKT1005", up.get(1).props.get("TicketNo"));
        // Bytes 0 and 1 read little-endian as 0xd8ff means 0xff followed by 0xd8, the JPEG start
        // marker, so the PNG files are sent re-encoded.
        for (StubServer.Upload u : up) assertEquals(0xd8ff, (u.image[0] & 0xff) | (u.image[1] & 0xff) << 8); // JPEG
    }

    @Test
    public void anAttachmentThatCannotBeSentDoesNotHoldUpTheOthers() throws Exception {
        login("ravi", "ravi@123");
        // An 8x8 PNG, far below 1 KB.
        Bitmap small = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        File tiny = new File(app().getFilesDir(), "tiny.png");
        try (FileOutputStream out = new FileOutputStream(tiny)) {
            small.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SyncDBAdapter s = new SyncDBAdapter(app()).open();
        // a camera photo deleted from the phone before it was sent, a gallery picture under 1 KB, then a photo
        s.insertFileAttachments("TKT1005", new File(app().getFilesDir(), "gone.jpg").getPath(), "Mar 20, 2025 10:14:00 AM",
                "Deleted", "Yes", "BLR0006", "Yes", "Upload Image", 0, "", "", "IMG01", "", "ATM Front View");
        s.insertFileAttachments("TKT1005", tiny.getPath(), "Mar 20, 2025 10:15:00 AM", "Tiny", "No", "BLR0006", "Yes",
                "Upload Image", 0, "", "", "IMG01", "", "ATM Front View");
        s.insertFileAttachments("TKT1005", image("photo.png"), "Mar 20, 2025 10:16:00 AM", "Front panel", "Yes", "BLR0006",
                "Yes", "Upload Image", 0, "", "", "IMG01", "", "ATM Front View");

        ServiceController<AttachmentSendingService> service =
                Robolectric.buildService(AttachmentSendingService.class, new Intent(app(), AttachmentSendingService.class)).create();
        // Three starts of the same service must still send the photo only once.
        for (int start = 1; start <= 3; start++) service.startCommand(0, start); // as the Call List starts it again
        // The missing file and the tiny picture stay queued; only the photo is sent and its row
        // deleted.
        waitFor(() -> server.uploads().size() == 1 && count(DatabaseHelper.TABLE_FILE_ATTACH, null) == 2);
        assertEquals("Front panel", server.uploads().get(0).props.get("strComments"));
    }

    @Test
    public void anUploadThatFailedIsSentAtTheNextStart() throws Exception {
        login("ravi", "ravi@123");
        String url = prefs().getString("URL_LINK", "");
        // Port 0 gets a free port. Closing the socket at the end of the block leaves nothing
        // listening there, so connections to it fail.
        try (ServerSocket closed = new ServerSocket(0)) { // the server is out of reach for the first start
            prefs().edit().putString("URL_LINK", "http://127.0.0.1:" + closed.getLocalPort() + "/VortexCRM").commit();
        }
        new SyncDBAdapter(app()).open().insertFileAttachments("TKT1005", image("photo.png"), "Mar 20, 2025 10:15:00 AM",
                "Front panel", "Yes", "BLR0006", "Yes", "Upload Image", 0, "", "", "IMG01", "", "ATM Front View");
        ServiceController<AttachmentSendingService> service =
                Robolectric.buildService(AttachmentSendingService.class, new Intent(app(), AttachmentSendingService.class)).create();
        service.startCommand(0, 1);
        // A task queued on the serial executor after the upload task runs only once that task
        // ends, so awaiting it waits out the failed attempt.
        CountDownLatch tried = new CountDownLatch(1); // the upload tasks run one after another
        AsyncTask.SERIAL_EXECUTOR.execute(tried::countDown);
        tried.await();
        // Runs whatever that attempt posted to the main thread before the URL is changed back.
        shadowOf(Looper.getMainLooper()).idle();

        prefs().edit().putString("URL_LINK", url).commit();
        // The row left by the failed attempt is sent now and then deleted.
        service.startCommand(0, 2); // as the Call List starts it again when the network comes back
        waitFor(() -> server.uploads().size() == 1 && count(DatabaseHelper.TABLE_FILE_ATTACH, null) == 0);
    }
}
