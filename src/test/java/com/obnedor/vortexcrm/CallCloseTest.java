/*
 * Drives the two call-close screens end to end under Robolectric against the test server from
 * ServerTestBase. Each test fills a step's fields, answers the camera, scanner, signature and
 * spare screens the host starts, then checks the rows the close writes. The helpers share a few
 * pieces of state: the static file map in FakeMediaStore, the simulated GPS fix set by standAt,
 * and the database handle from setUpDevice. The file map links each MediaStore row the app inserts
 * to the file the camera helper writes. Most helpers idle the main looper after a click, so posted
 * fragment switches and dialogs exist before the next lookup.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.zxing.integration.android.IntentIntegrator;
import com.obnedor.vortexcrm.utilities.md5sum;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

// Closing a call (CallClose_Activity) and an installation call (NewCallClose_Activity)
public class CallCloseTest extends ServerTestBase {

    // MediaStore as the camera finds it: each new image row names a file the camera writes
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static, so the camera helper can find the file for a row without a provider instance; it
         * is cleared before each test, which also restarts row ids at 1.
         */
        static final Map<Uri, File> files = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // Ids count up from 1: with two rows already stored, the new row gets id 3.
            Uri row = ContentUris.withAppendedId(uri, files.size() + 1);
            // files.size() is read before put adds the entry, so the file number is one below the
            // id: row 3 maps to IMG_2.jpg in the app's cache dir.
            files.put(row, new File(getContext().getCacheDir(), "IMG_" + files.size() + ".jpg"));
            return row;
        }
        /**
         * Answers only the DATA column, holding the file path for a row made by insert; any other
         * uri gets a cursor with no rows, and the projection, selection and sort arguments are
         * ignored.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (files.containsKey(uri)) c.addRow(new Object[]{files.get(uri).getAbsolutePath()});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // A device's location service: no fix for an app that holds no location permission
    @Implements(LocationManager.class)
    public static class DeviceLocationManager extends ShadowLocationManager {
        /**
         * A grant of either fine or coarse location is enough to reach the shadow's stored last
         * fix; only when both are denied does the call throw.
         */
        @Implementation
        protected Location getLastKnownLocation(String provider) {
            if (app().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && app().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("no location permission");
            return super.getLastKnownLocation(provider);
        }
    }

    SQLiteDatabase db;

    @Before
    public void setUpDevice() {
        // The map is static and outlives each test, so clearing it stops row ids and file names
        // from continuing the previous test's count.
        FakeMediaStore.files.clear();
        // Registers the fake under the "media" authority, the one MediaStore content uris use, so
        // the app's image inserts and path queries reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        db = db();
    }

    // The engineer's GPS fix
    static void standAt(String lat, String lon) {
        // The parsed coordinates become a GPS fix stamped with the current time; enabling the
        // provider and simulating the location makes this fix the position the screens under test
        // read.
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(Double.parseDouble(lat));
        l.setLongitude(Double.parseDouble(lon));
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    /**
     * Runs the tasks queued on the main looper so posted work, such as fragment commits, dialogs
     * and result handling, has taken effect before the test looks for it.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The step the close screen shows
    static Fragment fragment(Activity host) {
        // Idles first so a step switch committed by the last click is applied before the content
        // frame is searched; without it the previous step's fragment could come back.
        idle();
        return host.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static View step(Activity host) {
        return fragment(host).getView();
    }

    /**
     * Idles after the click so any work the click posted has run when the caller inspects the
     * screen.
     */
    static void click(View v, int id) {
        v.findViewById(id).performClick();
        idle();
    }

    /**
     * Locale.US keeps month abbreviations in English whatever the host locale, so "dd MMM yyyy"
     * gives the same text on every machine.
     */
    static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    // The intent NewPendingCalls sends from the "Close Call" grid item, for a call the server has
    Intent closeIntent(Class<?> host, String ticket) {
        // The call's fields come from the server's own record of the ticket. pageno is fixed at
        // "1", the start and reached times are fixed values, and unproductivity is read from the
        // shared preferences written at login.
        Map<String, String> c = server.call(ticket);
        return new Intent(app(), host).putExtra("ticketNo", ticket).putExtra("refNo", c.get("RefNo"))
                .putExtra("ATMID", c.get("ATMID")).putExtra("CallDate", c.get("CallDate")).putExtra("QRcode", c.get("QRcode"))
                .putExtra("pageno", "1").putExtra("latitude", c.get("Latitude")).putExtra("longitude", c.get("Longitude"))
                .putExtra("calltype", c.get("CallType")).putExtra("subcalltype", c.get("SubCallType"))
                .putExtra("startdate", "13/03/2025 13:20").putExtra("reacheddate", "13/03/2025 14:05")
                .putExtra("sparecall", c.get("Sparecall")).putExtra("unproductivity", prefs().getString("Unprductivity", ""));
    }

    // Step 1: the close details; spare call "Yes" or "No"
    static View fillInfo(Activity host, String spareCall) {
        // Sets both times on today's date, with completion one hour after repair, fills the
        // comments and picks index 1 in the response category; spare call "Yes" maps to spinner
        // index 1 and any other text to index 0.
        View v = step(host);
        ((EditText) v.findViewById(R.id.etRepairDate)).setText(today("dd MMM yyyy") + " 09:00");
        ((EditText) v.findViewById(R.id.etCompDate)).setText(today("dd MMM yyyy") + " 10:00");
        ((EditText) v.findViewById(R.id.etComments)).setText("Belt replaced");
        ((Spinner) v.findViewById(R.id.spResponseCategory)).setSelection(1);
        ((Spinner) v.findViewById(R.id.spSpareCall)).setSelection(spareCall.equals("Yes") ? 1 : 0);
        click(v, R.id.btnContinue);
        // Continue moves to the next step, the parts list, so the step is looked up again instead
        // of reusing v.
        return step(host);
    }

    // The camera: writes a JPEG where the capture's MediaStore row points and answers OK
    static void camera(Activity host) throws Exception {
        // The capture must be the next for-result intent the host started; its EXTRA_OUTPUT uri is
        // a row FakeMediaStore created, and that row leads to the file to write.
        IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        File f = FakeMediaStore.files.get((Uri) r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A 48 by 48 image of seeded random pixels: the noise keeps the JPEG from compressing
        // below the 1024 bytes asserted next, and seed 7 makes every run write the same bytes.
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Random rnd = new Random(7);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rnd.nextInt());
        ImageIO.write(img, "jpg", f);
        assertTrue(f.length() >= 1024);
        // The OK result carries an empty intent, so the picture reaches the host only through the
        // file written above.
        shadowOf(host).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    // The zxing scanner started by the END QR button, answering a code (null: the scan is cancelled)
    static void scan(Activity host, String qr) {
        click(step(host), R.id.btn_scanQR);
        IntentForResult r = shadowOf(host).getNextStartedActivityForResult();
        // When a fragment starts an activity for result, the platform keeps the fragment's own
        // request code in the low 16 bits and a fragment index above them, so the code is masked
        // with 0xffff before comparing it to zxing's request code.
        assertEquals(IntentIntegrator.REQUEST_CODE, r.requestCode & 0xffff);
        // A null code sends RESULT_CANCELED with no data, as when the scanner is backed out of;
        // any other code returns OK with the text in SCAN_RESULT and the format QR_CODE.
        shadowOf(host).receiveResult(r.intent, qr == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                qr == null ? null : new Intent().putExtra("SCAN_RESULT", qr).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        idle();
    }

    /**
     * Builds "ED_QR;<date> 10:30;ENG01;<atm>;OK", then "^" and the value md5sum.md5 returns for
     * that payload followed by a space, the date, " 10:30" and a fixed suffix. The close stores it
     * without the six-character "ED_QR;" prefix, which is why tests compare COL31 with
     * qr.substring(6).
     */
    static String endQr(String date, String atmId) {
        String payload = "ED_QR;" + date + " 10:30;ENG01;" + atmId + ";OK";
        return payload + "^" + md5sum.md5(payload + " " + date + " 10:30 YOUR_QR_SALT");
    }

    // FCR: the FCR screen, then the camera it leads to
    static void fcr(ActivityController<?> host) throws Exception {
        // Opens the FCR screen from the current step and presses its capture button in that
        // separate activity; the host is then paused and resumed, as on return from that screen,
        // and the camera request is expected on the host.
        click(step(host.get()), R.id.fcr_button);
        Intent fcr = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), fcr.getComponent().getClassName());
        click(Robolectric.buildActivity(CameraActivity.class, fcr).setup().get().getWindow().getDecorView(), R.id.btnFcrCapture);
        host.pause().resume();
        camera(host.get());
    }

    /**
     * col is pasted into the SQL, so an expression such as COL33 || '|' || COL34 works as well as
     * a plain column of the queued CALLCLOSE job.
     */
    String job(String col) {
        return query("Select " + col + " from tbl_save_jobs where TBL_NAME='CALLCLOSE'");
    }

    /**
     * Seeds the start QR row a close reads: the job's COL21 later holds the text without its
     * six-character "ST_QR;" prefix, and COL33 and COL34 take 12.97 and 77.64 from here rather
     * than from the GPS fix.
     */
    void startQr(String ticket) {
        db.execSQL("Insert into start_qr (TICKET_NO, START_QR, LATITUDE, LONGITUDE) values (?, ?, ?, ?)",
                new Object[]{ticket, "ST_QR;START-" + ticket, "12.97", "77.64"});
    }

    // The call list, its first page loaded from the server into pendingcalls
    static NewPendingCalls callList() {
        // Waits until the list has filled ticketNo from the server, because the first page arrives
        // after setup returns.
        NewPendingCalls list = Robolectric.buildActivity(NewPendingCalls.class).setup().get();
        waitFor(() -> list.ticketNo != null && list.ticketNo.length > 0);
        return list;
    }

    @Test
    public void closeCallFromGridQueuesJobTheServerAccepts() throws Exception {
        login("ravi", "ravi@123");
        standAt("12.9784", "77.6408"); // at BLR0006, the ATM of reached call TKT1005
        startQr("TKT1005");
        NewPendingCalls list = callList();
        int pos = Arrays.asList(list.ticketNo).indexOf("TKT1005");
        // The position is found by ticket number, so the tap hits this call wherever the server
        // places it; item 0 of the grid it opens starts CallClose_Activity.
        list.mListView.performItemClick(null, pos, pos);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(CallClose_Activity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CallClose_Activity> cc = Robolectric.buildActivity(CallClose_Activity.class, intent).setup();
        CallClose_Activity host = cc.get();

        // Spare call "Yes", so the parts step needs at least one spare before Next accepts it.
        View parts = fillInfo(host, "Yes");
        click(parts, R.id.btnAddSpare);
        // The picker shows five parts from the server; the first is picked, and its for-result
        // intent opens the quantity and serial form.
        AddSpare picker = Robolectric.buildActivity(AddSpare.class, shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> picker.lvParts.getCount() == 5);
        shadowOf(picker.lvParts).performItemClick(0);
        IntentForResult add = shadowOf(picker).getNextStartedActivityForResult();
        AddSpareActivity spare = Robolectric.buildActivity(AddSpareActivity.class, add.intent).setup().get();
        type(spare, R.id.etQty, "1");
        type(spare, R.id.etSerialNo, "SN77");
        spare.findViewById(R.id.btnSubmit).performClick();
        // Dismisses the alert shown after submit; only then is the form's result relayed to the
        // picker, which finishes on receiving it.
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        shadowOf(picker).receiveResult(add.intent, shadowOf(spare).getResultCode(), shadowOf(spare).getResultIntent());
        assertTrue(picker.isFinishing());
        // Cycles the close screen through pause and resume, as on return from the picker, before
        // Next leaves the parts step.
        cc.pause().resume();
        click(parts, R.id.btnNext);

        View other = step(host);
        click(other, R.id.btn_Attach);
        // Two captures with attachment type index 1: after the first the test answers yes to
        // uploading another, after the second no, giving the two Site Photo rows checked below.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Dialog attach = ShadowDialog.getLatestDialog();
            ((Spinner) attach.findViewById(R.id.SpAttachmentType)).setSelection(1);
            attach.findViewById(R.id.lay_capture).performClick();
            camera(host);
            assertEquals("Do you want to upload another Image?", alertMessage());
            pressAlert(which);
        }
        fcr(cc);
        click(other, R.id.btn_Acknow);
        IntentForResult ack = shadowOf(host).getNextStartedActivityForResult();
        CaptureSignature sign = Robolectric.buildActivity(CaptureSignature.class, ack.intent).setup().get();
        // A down at (10,10) and a move to (60,40) draw one stroke, so the pad has something to
        // save.
        sign.signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sign.signatureView.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 60, 40, 0));
        sign.findViewById(R.id.btnSave).performClick();
        shadowOf(host).receiveResult(ack.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        // The END QR must carry today's date and this call's ATM, or the scan is refused, as
        // endQrMustBeTodaysCodeOfTheAtm shows.
        String qr = endQr(today("MMM dd yyyy"), "BLR0006");
        scan(host, qr);
        click(other, R.id.btn_Next);
        // Next raises two alerts in turn, each dismissed with the neutral button, and the screen
        // then finishes.
        assertEquals("Saved Successfully", alertMessage());
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Click 'Start' button to continue next Visit", alertMessage());
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(host.isFinishing());

        // COL22 lists each spare as code~module~description~serial~quantity ending in ^. COL31 is
        // the END QR without its prefix, the call's stage becomes Call Closed and the start QR row
        // is removed.
        assertEquals("TKT1005", job("COL1"));
        assertEquals("Part Replaced", job("COL6"));
        assertEquals("START-TKT1005", job("COL21"));
        assertEquals("MC1001~Cash Dispenser~Pick module belt~SN77~1^", job("COL22"));
        assertEquals(qr.substring(6), job("COL31"));
        assertEquals("Call Closed", query("Select STAGE from pendingcalls where TICKET_NUMBER='TKT1005'"));
        assertEquals(0, count("start_qr", null));
        // One file_attachments row for each capture and one for the signature, each tagged with
        // its attachment type.
        assertEquals("Site Photo,Site Photo,FCR,Acknowledgement",
                query("Select group_concat(ATTACHMENT_TYPE) from file_attachments where TICKET_NO='TKT1005'"));

        // The sync service sends the queued job; the server closes the call
        Robolectric.buildService(ChkUpdatesServiceNew.class).create().startCommand(0, 1);
        // Each pass advances the main looper clock by 13 seconds so the service's delayed work can
        // run, then asks the server whether the call is Closed; the spare string the server keeps
        // must equal the job's COL22.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(13));
            return server.call("TKT1005").get("Status").equals("Closed");
        });
        assertEquals("MC1001~Cash Dispenser~Pick module belt~SN77~1^", server.call("TKT1005").get("SparesUsed"));
    }

    @Test
    public void closeInstallationCallQueuesJob() throws Exception {
        login("ravi", "ravi@123");
        standAt("12.9279", "77.6271"); // at BLR0002, the ATM of installation call TKT1008
        startQr("TKT1008");
        callList();
        ActivityController<NewCallClose_Activity> cc =
                Robolectric.buildActivity(NewCallClose_Activity.class, closeIntent(NewCallClose_Activity.class, "TKT1008")).setup();
        NewCallClose_Activity host = cc.get();
        // Spare call "No" lets Next leave the parts step with no spares added.
        click(fillInfo(host, "No"), R.id.btnNext);
        fcr(cc);
        String qr = endQr(today("MMM dd yyyy"), "BLR0002");
        scan(host, qr);
        click(step(host), R.id.btn_Next);
        click(step(host), R.id.btn_Back); // back to the END QR step, new FCR photo, and on again
        // The second pass takes a new FCR capture, and Next then moves on to the installation
        // step.
        fcr(cc);
        click(step(host), R.id.btn_Next);

        View install = step(host);
        // Submitting with nothing filled stops at the first slot's missing image.
        click(install, R.id.btn_submit);
        assertEquals("ATM Front View - Image cant be empty", alertMessage());
        // Uploads four slots, 1, 2, 9 and 10; item 0 of each slot's chooser is the capture option,
        // answered by the camera helper.
        int[] uploads = {R.id.btn_upload_1, R.id.btn_upload_2, R.id.btn_upload_9, R.id.btn_upload_10};
        for (int id : uploads) {
            click(install, id);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Capture
            camera(host);
        }
        click(install, R.id.btn_submit);
        // With the images present, the first slot's comment is required next; slots 1 and 9 get
        // comments and slots 2 and 10 are saved with empty ones, as the IMGCODE:COMMENTS check
        // below shows.
        assertEquals("ATM Front View - Comments cant be empty", alertMessage());
        ((EditText) install.findViewById(R.id.comment_1)).setText("Front fascia fitted");
        ((EditText) install.findViewById(R.id.comment_9)).setText("Report signed");
        click(install, R.id.btn_submit);
        assertEquals("Saved Successfully", alertMessage());
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(host.isFinishing());

        assertEquals("TKT1008", job("COL1"));
        assertEquals("Relocated and Commissioned", job("COL6"));
        assertEquals("START-TKT1008", job("COL21"));
        assertEquals(qr.substring(6), job("COL31"));
        // The location columns come from the row inserted by startQr, not from the fix set by
        // standAt.
        assertEquals("12.97|77.64", job("COL33 || '|' || COL34"));
        assertEquals("Call Closed", query("Select STAGE from pendingcalls where TICKET_NUMBER='TKT1008'"));
        assertEquals(0, count("start_qr", null));
        assertEquals("IMG01:Front fascia fitted,IMG02:,IMG09:Report signed,IMG10:",
                query("Select group_concat(IMGCODE || ':' || COMMENTS) from file_attachments where SOURCE='installation'"));
    }

    @Test
    public void installationCloseWithoutEndQrGoesOnAgainAfterBack() throws Exception {
        login("ravi", "ravi@123");
        standAt("12.9279", "77.6271");
        ActivityController<NewCallClose_Activity> cc = Robolectric.buildActivity(NewCallClose_Activity.class,
                closeIntent(NewCallClose_Activity.class, "TKT1008")).setup(); // END QR not required
        click(fillInfo(cc.get(), "No"), R.id.btnNext);
        // No start QR row is seeded; two passes show that after Back the FCR step can be completed
        // and left again towards the installation step.
        for (int pass = 0; pass < 2; pass++) {
            fcr(cc);
            click(step(cc.get()), R.id.btn_Next);
            assertTrue(fragment(cc.get()) instanceof InstallationFragment);
            click(step(cc.get()), R.id.btn_Back);
        }
    }

    @Test
    public void endQrMustBeTodaysCodeOfTheAtm() throws Exception {
        login("ravi", "ravi@123");
        standAt("12.9279", "77.6271");
        String date = today("MMM dd yyyy"), valid = endQr(date, "BLR0002");
        // 86400000 ms is 24 hours, so this is the day before today in the same pattern.
        String yesterday = new SimpleDateFormat("MMM dd yyyy", Locale.US).format(new Date(System.currentTimeMillis() - 86400000L));
        // Each case pairs a scanned text with its alert: "XD_QR" in place of the five-character
        // "ED_QR" prefix, a valid code for another ATM, a checksum that does not match the
        // payload, yesterday's code, and the payload with no "^" part.
        String[][] cases = {{"XD_QR" + valid.substring(5), "Invalid END QR"}, {endQr(date, "BLR0001"), "Given QR is Invalid to ATM ID"},
                {valid.split("\\^")[0] + "^" + md5sum.md5("other"), "Given QR is Invalid"},
                {endQr(yesterday, "BLR0002"), "Given Date in QR is Invalid"}, {valid.split("\\^")[0], "Scanned QR is Invalid"}};
        // The same checks run on both close screens, each for a call that needs the END QR.
        for (Class<? extends Activity> cls : Arrays.asList(CallClose_Activity.class, NewCallClose_Activity.class)) {
            Activity host = Robolectric.buildActivity(cls, closeIntent(cls, "TKT1002")).setup().get(); // END QR required
            click(fillInfo(host, "No"), R.id.btnNext);
            click(step(host), R.id.btn_Next);
            assertEquals("End QR cant be empty", alertMessage());
            // A cancelled scan is reported as invalid and leaves the code empty, so Next still
            // refuses.
            scan(host, null);
            assertEquals("Scanned QR is Invalid", alertMessage());
            click(step(host), R.id.btn_Next);
            assertEquals("End QR cant be empty", alertMessage());
            for (String[] c : cases) {
                scan(host, c[0]);
                assertEquals(c[1], alertMessage());
            }
            // After the valid code, Next stops at the next missing item, the image, which shows
            // the QR was accepted.
            scan(host, valid);
            click(step(host), R.id.btn_Next);
            assertEquals("Image cant be empty", alertMessage());
        }
    }

    @Test
    public void spareRules() throws Exception {
        login("ravi", "ravi@123");
        standAt("12.9784", "77.6408");
        // Tried in order on one form: empty quantity, zero, a quantity without serial, a serial
        // with angle brackets, and finally quantity 2 with no serial, which saves and gives the
        // QTY of 2 checked below.
        String[][] cases = {{"", "", "Quantity cannot be empty"}, {"0", "", "Quantity must be grater than zero"},
                {"1", "", "Serial No cannot be empty"}, {"1", "SN<1>", "Serial No has Special Character"}, {"2", "", "Saved Successfully"}};
        for (Class<? extends Activity> cls : Arrays.asList(CallClose_Activity.class, NewCallClose_Activity.class)) {
            ActivityController<? extends Activity> cc = Robolectric.buildActivity(cls, closeIntent(cls, "TKT1005")).setup();
            Activity host = cc.get();
            // With spare call "Yes" and no spares Next is refused; back returns to the info step
            // to try "No".
            click(fillInfo(host, "Yes"), R.id.btnNext);
            assertEquals("Spare Items Can't be empty", alertMessage());
            host.onBackPressed();
            View parts = fillInfo(host, "No");
            click(parts, R.id.btnNext);
            assertEquals("Spare Should be Used for this Call", alertMessage()); // the call's own spare flag

            // With tbl_parts emptied, the picker still reaches five parts and the table is filled
            // again, each IMG_DIR being the server URL plus /Images/Spares/<code>.png.
            db.delete("tbl_parts", null, null);
            click(parts, R.id.btnAddSpare);
            AddSpare picker = Robolectric.buildActivity(AddSpare.class, shadowOf(host).getNextStartedActivity()).setup().get();
            waitFor(() -> picker.lvParts.getCount() == 5);
            assertEquals(server.serverUrl() + "/Images/Spares/MC4001.png",
                    query("Select IMG_DIR from tbl_parts where MODULE_CODE='MC4001'"));
            shadowOf(picker.lvParts).performItemClick(4);
            IntentForResult add = shadowOf(picker).getNextStartedActivityForResult();
            AddSpareActivity spare = Robolectric.buildActivity(AddSpareActivity.class, add.intent).setup().get();
            for (String[] c : cases) {
                type(spare, R.id.etQty, c[0]);
                type(spare, R.id.etSerialNo, c[1]);
                spare.findViewById(R.id.btnSubmit).performClick();
                assertEquals(c[2], alertMessage());
            }
            pressAlert(AlertDialog.BUTTON_NEUTRAL);
            shadowOf(picker).receiveResult(add.intent, shadowOf(spare).getResultCode(), shadowOf(spare).getResultIntent());
            assertTrue(picker.isFinishing());
            assertEquals("TKT1005 MC4001 UPS 12V battery 2",
                    query("Select TICKET_NO || ' ' || MODULE_CODE || ' ' || MODULE || ' ' || DESCS || ' ' || QTY from tbl_save_spareused"));
            // A second form on the same intent, with a new quantity and serial, is refused because
            // this part is already saved for the call.
            AddSpareActivity again = Robolectric.buildActivity(AddSpareActivity.class, add.intent).setup().get();
            type(again, R.id.etQty, "1");
            type(again, R.id.etSerialNo, "SN9");
            again.findViewById(R.id.btnSubmit).performClick();
            assertEquals("The spare item already added", alertMessage());

            // After resume the parts list holds the single saved spare; removing it with the
            // positive answer leaves the call with none, so Next is refused again.
            cc.pause().resume();
            ListView used = parts.findViewById(R.id.lvPartlist);
            assertEquals(1, used.getCount());
            shadowOf(used).performItemClick(0);
            pressAlert(AlertDialog.BUTTON_POSITIVE); // "Are you sure want to remove this spare?"
            click(parts, R.id.btnNext);
            assertEquals("Spare Should be Used for this Call", alertMessage());
        }
    }

    @Test
    public void partsStepRemovesOnlyThisCallsSpares() {
        login("ravi", "ravi@123");
        standAt("12.9784", "77.6408");
        for (Class<? extends Activity> cls : Arrays.asList(CallClose_Activity.class, NewCallClose_Activity.class)) {
            // Emptied on each pass so both screens start from the same three rows: two for the
            // call being closed and one for another call.
            db.delete("tbl_save_spareused", null, null);
            for (String[] spare : new String[][]{{"TKT1005", "UPS"}, {"TKT1005", "Cash Dispenser"}, {"TKT1002", "UPS"}})
                db.execSQL("Insert into tbl_save_spareused (TICKET_NO, MODULE_CODE, MODULE, DESCS, SERIAL_NO, QTY) values (?, 'MC9', ?, 'Sensor', 'SN1', 1)", spare);
            Activity host = Robolectric.buildActivity(cls, closeIntent(cls, "TKT1005")).setup().get();
            View parts = fillInfo(host, "No");
            // Removing item 0 deletes only that row of this call; Back then asks to clear the rest
            // and, once confirmed, removes this call's remaining spare while the other call's row
            // stays.
            shadowOf((ListView) parts.findViewById(R.id.lvPartlist)).performItemClick(0);
            pressAlert(AlertDialog.BUTTON_POSITIVE); // "Are you sure want to remove this spare?"
            assertEquals("TKT1005 Cash Dispenser,TKT1002 UPS", query("Select group_concat(TICKET_NO || ' ' || MODULE) from tbl_save_spareused"));
            click(parts, R.id.btnBack);
            assertEquals("Are u sure want clear spare items!", alertMessage());
            pressAlert(AlertDialog.BUTTON_POSITIVE);
            assertEquals("TKT1002 UPS", query("Select group_concat(TICKET_NO || ' ' || MODULE) from tbl_save_spareused"));
        }
    }

    @Test
    public void nextCloseStartsBlank() {
        login("ravi", "ravi@123");
        standAt("12.9784", "77.6408"); // at BLR0006, the ATM of TKT1005 and TKT1011
        for (Class<? extends Activity> cls : Arrays.asList(CallClose_Activity.class, NewCallClose_Activity.class)) {
            // The first screen is left after its info step with spare call "Yes"; the second
            // screen, for another call, must show empty dates and comments.
            fillInfo(Robolectric.buildActivity(cls, closeIntent(cls, "TKT1005")).setup().get(), "Yes");
            View info = step(Robolectric.buildActivity(cls, closeIntent(cls, "TKT1011")).setup().get());
            assertEquals("||", ((EditText) info.findViewById(R.id.etRepairDate)).getText() + "|"
                    + ((EditText) info.findViewById(R.id.etCompDate)).getText() + "|" + ((EditText) info.findViewById(R.id.etComments)).getText());
            assertEquals("No", ((Spinner) info.findViewById(R.id.spSpareCall)).getSelectedItem()); // TKT1011's own flag
        }
    }

    @Test
    public void closeScreensOpenWithoutFixAndStopOutsideTheAtm() {
        login("ravi", "ravi@123");
        NewCallClose_Activity.latis = null; // no fix yet since the app started
        NewCallClose_Activity fresh = Robolectric.buildActivity(NewCallClose_Activity.class,
                closeIntent(NewCallClose_Activity.class, "TKT1008")).setup().get();
        // With no fix the screen still opens on its info step.
        assertTrue(fragment(fresh) instanceof NewCallCloseInfo);
        standAt("12.9279", "77.6700"); // 4.6 km east of BLR0002
        for (Class<? extends Activity> cls : Arrays.asList(CallClose_Activity.class, NewCallClose_Activity.class)) {
            // Both screens alert when the fix lies outside the ATM boundary, and dismissing the
            // alert finishes the host.
            Activity host = Robolectric.buildActivity(cls, closeIntent(cls, "TKT1002")).setup().get();
            assertEquals("You are Outside boundary of the ATM ,Call Cannot be closed", alertMessage());
            pressAlert(AlertDialog.BUTTON_NEUTRAL);
            assertTrue(host.isFinishing());
        }
    }

    @Test
    @Config(shadows = DeviceLocationManager.class)
    public void closeScreensOpenBeforeLocationIsGranted() {
        login("ravi", "ravi@123");
        standAt("12.9279", "77.6271");
        // With both permissions denied, the DeviceLocationManager shadow throws from
        // getLastKnownLocation; both screens must still reach their info step.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        for (Class<? extends Activity> cls : Arrays.asList(CallClose_Activity.class, NewCallClose_Activity.class)) {
            Activity host = Robolectric.buildActivity(cls, closeIntent(cls, "TKT1002")).setup().get(); // asks for it
            assertTrue(fragment(host) instanceof CallCloseInfo);
        }
    }
}
