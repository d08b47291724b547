/*
 * Checks the action grid the call list shows for a tapped call: which adapter backs it in each
 * call state, and which activity and extras each item starts. The helpers grid and extras reduce
 * what the list does to short strings. grid gives the adapter's simple class name, and extras
 * gives the started activity's short name followed by the requested extras. After the list's Start
 * button, the same calls get different grids.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.obnedor.vortexcrm.adapter.BeforeReachedAdapter;
import com.obnedor.vortexcrm.adapter.BeforeStartAdapter;
import com.obnedor.vortexcrm.adapter.CallCloseAdapter;
import com.obnedor.vortexcrm.adapter.CallNotStartAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CallGridTest extends CallActionTestBase {

    /**
     * The adapter class of the grid tap returns identifies which set of actions the call is
     * offered.
     */
    private String grid(String ticket) {
        return tap(ticket).getAdapter().getClass().getSimpleName();
    }

    private static String extras(Intent i, String... keys) {
        Bundle b = i.getExtras();
        // getShortClassName gives ".CallAccepted" for a class in the app's package, so
        // substring(1) drops the dot; each extra is read with Bundle.get, so non-string values
        // print as text and absent ones as null.
        StringBuilder sb = new StringBuilder(i.getComponent().getShortClassName().substring(1));
        for (String k : keys) sb.append(' ').append(b.get(k));
        return sb.toString();
    }

    // Reached, new, accepted; then, after Start, accepted and reached again
    @Test
    public void gridFollowsCallStateAndOpensActionsWithExtras() {
        openCallList();
        assertEquals(CallCloseAdapter.class.getSimpleName(), grid("TKT1005"));
        assertEquals(BeforeStartAdapter.class.getSimpleName(), grid("TKT1001"));
        assertEquals("CallAccepted TKT1002 True 1 Call Accepted",
                extras(pick("TKT1002", "Accept Call"), "ticketNo", "QRcode", "pageno", "ActivityType"));
        assertEquals("CallAccepted TKT1001 1 Call Rejected",
                extras(pick("TKT1001", "Reject Call"), "ticketNo", "pageno", "ActivityType"));
        assertEquals("CallDetails TKT1006", extras(pick("TKT1006", "Call Details"), "ticketNo"));

        assertEquals(CallNotStartAdapter.class.getSimpleName(), grid("TKT1003"));
        assertEquals("CallAccepted TKT1003 1 Followup",
                extras(pick("TKT1003", "Follow Up"), "ticketNo", "pageno", "ActivityType"));
        assertEquals("FileAttach TKT1003 BLR0003 1",
                extras(pick("TKT1003", "Attach File"), "ticketNo", "atmID", "pageno"));
        Intent sign = pick("TKT1008", "Signature");
        assertEquals("CaptureSignature TKT1008 BLR0002 1", extras(sign, "ticketNo", "atmID", "pageno"));
        // Signature is started for result, with SIGNATURE_ACTIVITY as its request code.
        assertEquals(NewPendingCalls.SIGNATURE_ACTIVITY, shadowOf(list).getNextStartedActivityForResult().requestCode);

        assertEquals("CallClose_Activity TKT1005 REF5005 BLR0006 12 Mar 2025 07:50 False Breakdown Cash Dispenser Yes",
                extras(pick("TKT1005", "Close Call"), "ticketNo", "refNo", "ATMID", "CallDate", "QRcode",
                        "calltype", "subcalltype", "sparecall"));
        backToList();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // After Start is confirmed, the accepted call gets the reached-site grid and the reached
        // call gets the not-started grid.
        list.findViewById(R.id.start).performClick();
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(BeforeReachedAdapter.class.getSimpleName(), grid("TKT1003"));
        assertEquals("ReachedSite TKT1003 11 Mar 2025 08:05 False No Call Accepted",
                extras(pick("TKT1003", "Reached Site"), "ticketNo", "CallDate", "QRcode", "reachedflag", "ActivityType"));
        assertEquals(CallNotStartAdapter.class.getSimpleName(), grid("TKT1005"));
    }

    // A grid shown again after another grid was built closes on its own action
    @Test
    public void gridShownAgainClosesOnItsAction() {
        openCallList();
        tap("TKT1003");
        Dialog notStarted = ShadowDialog.getLatestDialog();
        // The first grid is cancelled, then another call's grid is built and cancelled; picking
        // from the first call's grid again while offline must still close that first dialog
        // instance.
        notStarted.cancel();
        tap("TKT1005");
        ShadowDialog.getLatestDialog().cancel();
        goOffline();
        pick("TKT1003", "Call Details");
        assertEquals("Please Check Your Network Connection", alertMessage());
        assertFalse(notStarted.isShowing());
    }
}
