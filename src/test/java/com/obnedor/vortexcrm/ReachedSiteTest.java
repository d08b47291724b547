/*
 * Walks an accepted call through Reached Site and Start QR on the call list. Each call starts
 * travelling, opens the screen picked for the ticket, and saves a comment. The queued jobs are
 * then sent and the list reloads. The tests check the job's columns, the local stage, prefs and
 * the server's flags, including a save made without location permission. The Start QR screen gets
 * a scan result through the activity-result path. It rejects a wrong prefix, a wrong hash and a
 * wrong ATM ID, then stores a valid code and moves the call to the close grid.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.obnedor.vortexcrm.adapter.CallCloseAdapter;
import com.obnedor.vortexcrm.adapter.StartQrAdapter;
import com.obnedor.vortexcrm.utilities.md5sum;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ReachedSiteTest extends CallActionTestBase {

    // Start travelling, reach the accepted call and save it
    private ReachedSite reach(String ticket) {
        openCallList();
        // Travel is started and its alert dismissed before any call can be reached.
        list.findViewById(R.id.start).performClick();
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        ReachedSite screen = Robolectric.buildActivity(ReachedSite.class, pick(ticket, "Reached Site")).setup().get();
        // The first save has an empty comment and only shows the error; the save after typing goes
        // through.
        screen.findViewById(R.id.btnsave).performClick();
        assertEquals("Comments Can't be Empty!", alertMessage());
        type(screen, R.id.comment, "Reached site");
        screen.findViewById(R.id.btnsave).performClick();
        return screen;
    }

    // Back on the list, the queued jobs reach the server and the list reloads with its answer
    private void syncReached(String ticket) {
        backToList();
        sendJobs();
        // reachedflag and ticketNo are parallel arrays, so the ticket's index in ticketNo finds
        // its flag.
        assertEquals("Yes", list.reachedflag[Arrays.asList(list.ticketNo).indexOf(ticket)]);
    }

    @Test
    public void reachedSiteQueuesJobStagesCallAndServerMarksItReached() {
        ReachedSite screen = reach("TKT1008");
        assertEquals("Reached Site Successfully", alertMessage());
        String at = screen.getIntent().getStringExtra("Activitydate");
        // The screen's Activitydate extra appears twice in the expected job row, as does the
        // comment, beside two Engineer Reached values.
        assertEquals("ReachedSite|TKT1008|Reached site|" + at + "|Engineer Reached|Engineer Reached|" + at + "|Reached site",
                job("ReachedSite", "COL1", "COL2", "COL3", "COL4", "COL8", "COL10", "COL13"));
        // Locally, the call row already reads Repair Started before anything is sent.
        assertEquals("Repair Started Repair Started", query("SELECT STAGE||' '||C_ACTIVITY FROM pendingcalls WHERE TICKET_NUMBER='TKT1008'"));
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(screen.isFinishing());
        assertEquals("Yes Start QR no", prefs().getString("UpdateScanner", "") + " " + prefs().getString("StartQr", "")
                + " " + prefs().getString("separtorreach", ""));

        syncReached("TKT1008");
        // tbl_start has no rows left once the jobs have been sent.
        assertEquals("0", query("SELECT COUNT(*) FROM tbl_start"));
        assertEquals("Yes Repair Started", server.call("TKT1008").get("Reachedflag") + " " + server.call("TKT1008").get("CurrentActivity"));
        Intent close = pick("TKT1008", "Close Call");
        assertEquals(NewCallClose_Activity.class.getName(), close.getComponent().getClassName());
        assertEquals("Installation Relocation", close.getStringExtra("calltype") + " " + close.getStringExtra("subcalltype"));

        // Started again, a grid shown once more is gone when the user comes back from its action
        list.findViewById(R.id.start).performClick();
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        pick("TKT1003", "Signature");
        backToList();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reachedSiteSavesBeforeLocationIsGranted() {
        openCallList();
        list.findViewById(R.id.start).performClick();
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        // Permissions are denied after travel has started but before the screen is built, so the
        // screen has no location.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ReachedSite screen = Robolectric.buildActivity(ReachedSite.class, pick("TKT1008", "Reached Site")).setup().get();
        type(screen, R.id.comment, "Reached site");
        screen.findViewById(R.id.btnsave).performClick();
        assertEquals("Reached Site Successfully", alertMessage());
        // COL5 to COL7 are empty because no position was known.
        assertEquals("ReachedSite|TKT1008|||", job("ReachedSite", "COL1", "COL5", "COL6", "COL7")); // no position
    }

    private static String startQr(String atm, String salt) {
        // The code carries today's date in this format plus a fixed time, so it is built fresh on
        // each run.
        String when = android.text.format.DateFormat.format("MMM dd yyyy", new Date()) + " 10:15";
        String body = "ST_QR;" + when + ";SITE01;" + atm + ";";
        // The code is the body, a ^, then the md5 of body, space, date, space, salt; only the salt
        // the app expects gives a matching hash.
        return body + "^" + md5sum.md5(body + " " + when + " " + salt);
    }

    private static String scan(StartQRActivity screen, String text) {
        screen.findViewById(R.id.btnScan).performClick();
        // The scan button starts the scanner for a result with IntentIntegrator's request code;
        // the test hands back SCAN_RESULT itself instead of running the scanner.
        ShadowActivity.IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(IntentIntegrator.REQUEST_CODE, scanner.requestCode);
        Intent result = new Intent().putExtra("SCAN_RESULT", text).putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, result);
        return alertMessage();
    }

    @Test
    public void startQrIsCheckedStoredAndMovesCallToTheCloseGrid() {
        reach("TKT1004");
        // Unlike TKT1008, this call is staged at Start QR, so it needs a QR scan before it can be
        // closed.
        assertEquals("Start QR", query("SELECT STAGE FROM pendingcalls WHERE TICKET_NUMBER='TKT1004'"));
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        syncReached("TKT1004");
        // After the sync, tapping the row opens the Start QR grid.
        assertEquals(StartQrAdapter.class, tap("TKT1004").getAdapter().getClass());
        Intent i = pick("TKT1004", "Start QR");
        assertEquals("TKT1004 BLR0005 11 Mar 2025 11:30 1", i.getStringExtra("ticketNo") + " " + i.getStringExtra("ATMID")
                + " " + i.getStringExtra("CallDate") + " " + i.getStringExtra("pageno"));
        StartQRActivity screen = Robolectric.buildActivity(StartQRActivity.class, i).setup().get();

        // Each bad code fails a different check: the ED_QR prefix, a hash made with another salt,
        // and a valid hash for a different ATM.
        assertEquals("Invalid START QR", scan(screen, startQr("BLR0005", "YOUR_QR_SALT").replace("ST_QR;", "ED_QR;")));
        assertEquals("Given QR is Invalid", scan(screen, startQr("BLR0005", "OTHER_SALT")));
        assertEquals("Given QR is Invalid to ATM ID", scan(screen, startQr("BLR0001", "YOUR_QR_SALT")));
        // None of the rejected codes is stored.
        assertEquals("0", query("SELECT COUNT(*) FROM start_qr"));

        String qr = startQr("BLR0005", "YOUR_QR_SALT");
        assertEquals("Start QR Scanned Successfully", scan(screen, qr));
        // The code is stored exactly as scanned, hash included.
        assertEquals(qr, query("SELECT START_QR FROM start_qr WHERE TICKET_NO='TKT1004'"));
        assertEquals("Repair Started", query("SELECT STAGE FROM pendingcalls WHERE TICKET_NUMBER='TKT1004'"));
        // The "-" default tells a missing key apart from the empty string the scan leaves.
        assertEquals("", prefs().getString("StartQr", "-"));
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(screen.isFinishing());
        backToList();
        // Back on the list, the same row now opens the close grid.
        assertEquals(CallCloseAdapter.class, tap("TKT1004").getAdapter().getClass());
    }
}
