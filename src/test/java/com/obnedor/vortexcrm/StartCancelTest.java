/*
 * Tests of the Start and Cancel buttons on the call list and of the cancel screen, built on
 * CallListTestBase. Before each test, gpsFix supplies the fix 12.93, 77.62, and the tests expect
 * exactly these strings in queued rows and intent extras. The tests check button label and enabled
 * state, the rows in tbl_start and tbl_save_jobs, and the Cancelflag preference. One test runs
 * ChkUpdatesServiceNew until the job queue is empty, checks the server's record of the engineer,
 * and then expects Refresh to reload the list.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StartCancelTest extends CallListTestBase {
    @Before
    public void gpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.93);
        fix.setLongitude(77.62);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void startQueuesStartSiteAndRefreshWaits() {
        NewPendingCalls list = openCallList().get();
        // Before a visit starts, the button reads "Start" and is enabled, and Cancel is disabled.
        assertButtons(list, "Start", true, false);
        list.findViewById(R.id.start).performClick();
        assertEquals("Started to Site Successfully", alertMessage());
        assertButtons(list, "Started", false, true);
        // Starting writes a single tbl_start row whose START_FLAG is the string "true".
        assertEquals(Arrays.asList("true"), column("select START_FLAG from tbl_start"));
        // The start is queued for the server as a StartSite job, with latitude and longitude in
        // COL2 and COL3.
        assertEquals(Arrays.asList("StartSite", "12.93", "77.62"), row("select TBL_NAME, COL2, COL3 from tbl_save_jobs"));
        // The next Call List (e.g. after a search) still shows the visit started
        assertButtons(newCallList().get(), "Started", false, true);

        list.findViewById(R.id.ref).performClick();
        // Refresh is refused while the StartSite job is still queued. The trailing space is part
        // of the expected message.
        assertEquals("Cannot Refresh until your offline calls sync to server. Please wait! ", alertMessage());
    }

    @Test
    public void cancelQueuesCancellationAndResetsButtons() {
        ActivityController<NewPendingCalls> c = openCallList();
        // The Cancel intent carries the fix under the extras "Cancellat" and "Cancellonh", which
        // CancelActivity is then built with.
        Intent intent = startThenCancel(c.get());
        assertEquals("12.93", intent.getStringExtra("Cancellat"));
        assertEquals("77.62", intent.getStringExtra("Cancellonh"));
        CancelActivity cancel = Robolectric.buildActivity(CancelActivity.class, intent).setup().get();
        cancel.findViewById(R.id.btnsave).performClick();
        // An empty comment is refused first, then the text "select *", and only plain text is
        // accepted.
        assertEquals("Comments Can't be Empty!", alertMessage());
        type(cancel, R.id.comment, "select *");
        cancel.findViewById(R.id.btnsave).performClick();
        assertEquals("Comments has Special Character", alertMessage());
        type(cancel, R.id.comment, "Customer site closed today");
        cancel.findViewById(R.id.btnsave).performClick();
        assertEquals("Cancelled Successfully", alertMessage());
        // COL1 holds the same Canceldate extra the intent carried, followed by the coordinates and
        // the comment.
        assertEquals(Arrays.asList(intent.getStringExtra("Canceldate"), "12.93", "77.62", "Customer site closed today"),
                row("select COL1, COL2, COL3, COL4 from tbl_save_jobs where TBL_NAME='Cancellationdetail'"));
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(cancel.isFinishing());

        // Pause and resume make the existing call list show the reset state: the button reads
        // Start again, tbl_start is empty and Cancelflag is "No".
        c.pause().resume();
        assertButtons(c.get(), "Start", true, false);
        assertTrue(column("select START_FLAG from tbl_start").isEmpty());
        assertEquals("No", prefs().getString("Cancelflag", ""));
        // A new Call List (e.g. after a search) shows no started visit either
        assertButtons(newCallList().get(), "Start", true, false);
    }

    @Test
    public void queuedStartAndCancelReachServerThenRefreshLoads() {
        NewPendingCalls list = openCallList().get();
        // Moving to page 2 first lets the later Refresh prove it reloaded, by the page number
        // going back to "1".
        list.findViewById(R.id.button_Next).performClick();
        waitFor(() -> text(list, R.id.text_Pno).equals("2"));
        CancelActivity cancel = Robolectric.buildActivity(CancelActivity.class, startThenCancel(list)).setup().get();
        type(cancel, R.id.comment, "Customer site closed today");
        cancel.findViewById(R.id.btnsave).performClick();

        // Flags 0 and start id 1. Idling the main looper for 12 simulated seconds runs work posted
        // with a delay, without real waiting.
        Robolectric.buildService(ChkUpdatesServiceNew.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // The queue is empty once both the StartSite and the Cancellationdetail jobs have been
        // taken.
        waitFor(() -> column("select TBL_NAME from tbl_save_jobs").isEmpty());
        Map<String, String> ravi = server.engineer("ravi");
        // The server's record shows the start, no reach, the start latitude from the fix and the
        // cancel comment.
        assertEquals(Arrays.asList("yes", "no", "12.93", "Customer site closed today"),
                Arrays.asList(ravi.get("Start"), ravi.get("Reach"), ravi.get("StartLat"), ravi.get("CancelComments")));

        list.findViewById(R.id.ref).performClick();
        assertEquals("List Updated", ShadowToast.getTextOfLatestToast());
        // After Refresh the list is back on page 1 and holds 10 ATMs.
        waitFor(() -> text(list, R.id.text_Pno).equals("1"));
        assertEquals(10, atms(list).size());
    }

    @Test
    public void startWithGpsOffKeepsItsTimeAndStaysStarted() {
        // The GPS provider is turned off before the list opens, yet Start still writes its row and
        // queues its job.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        NewPendingCalls list = openCallList().get();
        list.findViewById(R.id.start).performClick();
        List<String> start = row("select STARTDATE, STARTTIME, STARTDATE_TIME, START_FLAG from tbl_start");
        // STARTDATE is today in dd/MM/yyyy, and STARTDATE_TIME must equal STARTDATE and STARTTIME
        // joined by one space.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), start.get(0));
        // subList(2, 4) takes the third and fourth columns: the joined date-time and the flag.
        assertEquals(Arrays.asList(start.get(0) + " " + start.get(1), "true"), start.subList(2, 4));
        assertNotNull(query("select COL1 from tbl_save_jobs where TBL_NAME='StartSite'"));
        assertButtons(newCallList().get(), "Started", false, true);
    }

    // Starts the visit, then taps Cancel: answers the intent for CancelActivity
    private static Intent startThenCancel(NewPendingCalls list) {
        list.findViewById(R.id.start).performClick();
        // Dismisses the "Started" alert before tapping Cancel.
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        list.findViewById(R.id.cancel).performClick();
        // Null if Cancel started no activity. The intent is removed from the shadow's queue.
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * start is the expected label. startOn and cancelOn are the expected enabled states of Start
     * and Cancel.
     */
    private static void assertButtons(NewPendingCalls list, String start, boolean startOn, boolean cancelOn) {
        Button b = list.findViewById(R.id.start);
        assertEquals(start, b.getText().toString());
        assertEquals(startOn, b.isEnabled());
        assertEquals(cancelOn, list.findViewById(R.id.cancel).isEnabled());
    }
}
