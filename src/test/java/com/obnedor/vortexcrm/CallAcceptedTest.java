/*
 * Tests the call action screen in the three modes picked from the call list's grid: accept needs
 * an ETA date and time, reject needs a reason, and follow-up needs a sub-status. Each test walks
 * through the validation alerts, then checks the FollowUp job queued in tbl_save_jobs and the
 * pendingcalls row. The accept test also checks what the stub server receives once the jobs are
 * sent. The last two tests check list paging after rejected calls reach the server.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.obnedor.vortexcrm.adapter.CallNotStartAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CallAcceptedTest extends CallActionTestBase {

    /**
     * Builds the screen from the intent that picking the action on the ticket's row started.
     */
    private CallAccepted open(String ticket, String action) {
        return Robolectric.buildActivity(CallAccepted.class, pick(ticket, action)).setup().get();
    }

    /**
     * Each call retypes the comment, so one screen can be saved again and again with new text.
     */
    private static String save(CallAccepted screen, String comment) {
        type(screen, R.id.comment, comment);
        screen.findViewById(R.id.btnsave).performClick();
        return alertMessage();
    }

    /**
     * Lists every item as text, each followed by ';', and selects the one equal to choice. With no
     * match, the selection is left as it was.
     */
    private static String spinner(CallAccepted screen, int id, String choice) {
        Spinner s = screen.findViewById(id);
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < s.getCount(); i++) {
            items.append(s.getItemAtPosition(i)).append(';');
            if (s.getItemAtPosition(i).equals(choice)) s.setSelection(i);
        }
        return items.toString();
    }

    @Test
    public void acceptWithEtaQueuesFollowUpAndMovesCallToStartQr() {
        openCallList();
        CallAccepted screen = open("TKT1002", "Accept Call");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llyETA).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llyReason).getVisibility());
        assertEquals("ETA Date Time Can't be Empty!", save(screen, "On my way"));

        screen.findViewById(R.id.txtETADate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is 0-based here, so 2 is March.
        date.updateDate(2025, 2, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the picker's button posted, so the field holds the date before the next
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.txtETATime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both markup and a SQL word are refused, and neither queues a job.
        assertEquals("Comments has Special Character", save(screen, "On my way <b>"));
        assertEquals("Comments has Special Character", save(screen, "select spares"));
        assertEquals("0", query("SELECT COUNT(*) FROM tbl_save_jobs"));

        assertTrue(save(screen, "On my way").startsWith("Call Should be Closed on Time in Field"));
        // COL4 and COL8 carry the action, COL9 holds the ETA built from the picked 14:30 as 02:30
        // PM, and COL10 holds the reason, which is empty here.
        assertEquals("FollowUp|TKT1002|On my way|Call Accepted|Call Accepted|March 20, 2025 02:30:00 PM|",
                job("FollowUp", "COL1", "COL2", "COL4", "COL8", "COL9", "COL10"));
        // Accepting moves the call to stage Start QR.
        assertEquals("Start QR Engineer Started Yes", query("SELECT STAGE||' '||C_ACTIVITY||' '||CALL_ACCEPTED"
                + " FROM pendingcalls WHERE TICKET_NUMBER='TKT1002'"));
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(screen.isFinishing());
        backToList();
        // Back on the list, the accepted call's row now opens a grid backed by
        // CallNotStartAdapter.
        assertEquals(CallNotStartAdapter.class, tap("TKT1002").getAdapter().getClass());

        sendJobs();
        assertEquals("Yes March 20, 2025 02:30:00 PM", server.call("TKT1002").get("CallAccepted") + " " + server.call("TKT1002").get("ETA"));
    }

    @Test
    public void rejectNeedsReasonFromMasterListAndClosesTheRow() {
        openCallList();
        CallAccepted screen = open("TKT1001", "Reject Call");
        assertEquals("--Select--;Not My Area;On Leave;Duplicate Call;", spinner(screen, R.id.spReason, "--Select--"));
        assertEquals("Reason must be select", save(screen, "Not mine"));
        spinner(screen, R.id.spReason, "On Leave");
        // A comment of a single space counts as empty.
        assertEquals("Comments Can't be Empty!", save(screen, " "));
        assertEquals("Saved Successfully", save(screen, "Not mine"));
        assertEquals("FollowUp|TKT1001|Not mine|Call Rejected|Call Rejected||On Leave",
                job("FollowUp", "COL1", "COL2", "COL4", "COL8", "COL9", "COL10"));
        assertEquals("Call Rejected", query("SELECT STAGE FROM pendingcalls WHERE TICKET_NUMBER='TKT1001'"));
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        backToList();
        // A rejected row opens a plain alert instead of a grid.
        assertNull(tap("TKT1001"));
        assertEquals("This Call already Completed/Rejected", alertMessage());
    }

    @Test
    public void followUpNeedsStatusFromMasterListAndKeepsStage() {
        openCallList();
        CallAccepted screen = open("TKT1003", "Follow Up");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llySubStatus).getVisibility());
        assertEquals("--Select--;Spare Ordered;Customer Rescheduled;Visit Planned;", spinner(screen, R.id.spSubStatus, "--Select--"));
        assertEquals("Sub status must be select", save(screen, "Spare due"));
        spinner(screen, R.id.spSubStatus, "Spare Ordered");
        assertEquals("Saved Successfully", save(screen, "Spare due"));
        assertEquals("FollowUp|TKT1003|Spare due|Spare Ordered|Followup||",
                job("FollowUp", "COL1", "COL2", "COL4", "COL8", "COL9", "COL10"));
        // STAGE and C_ACTIVITY are joined with no separator, so the expected text is the two
        // values run together.
        assertEquals("Engineer Started", query("SELECT STAGE||C_ACTIVITY FROM pendingcalls WHERE TICKET_NUMBER='TKT1003'"));
    }

    // Rejects the calls from the list; the jobs reach the server while the user is away from the list
    private void rejectAndSync(String... tickets) {
        for (String ticket : tickets) {
            CallAccepted screen = open(ticket, "Reject Call");
            spinner(screen, R.id.spReason, "On Leave");
            assertEquals("Saved Successfully", save(screen, "Not mine"));
            pressAlert(AlertDialog.BUTTON_NEUTRAL);
        }
        // The list is stopped while the jobs go out and restarted afterwards, so its reload on
        // return is what the last two tests see.
        listCtl.pause().stop();
        sendJobs();
        listCtl.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageWhoseCallsAreAllRejectedIsEmptyOnReturn() {
        openCallList();
        list.findViewById(R.id.button_Next).performClick();
        // Waits until the page number shows 2 before that page's calls are rejected.
        waitFor(() -> text(list, R.id.text_Pno).equals("2"));
        rejectAndSync("TKT1011", "TKT1012");
        // Every call on page 2 was rejected, so the page shows no rows once it reloads.
        assertEquals(0, rows(list, R.id.calllistview));
    }

    @Test
    public void nextToAPageTheServerNoLongerHasShowsItEmpty() {
        openCallList();
        // With these calls gone, the server no longer has a second page, so the next page shows
        // empty.
        rejectAndSync("TKT1001", "TKT1002");
        list.findViewById(R.id.button_Next).performClick();
        waitFor(() -> text(list, R.id.text_Pno).equals("2"));
        assertEquals(0, rows(list, R.id.calllistview));
    }
}
