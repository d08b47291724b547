/*
 * Checks the call details screen opened from the call list's grid: its rows summarise the tapped
 * call from the server, and a session the server rejects sends the user back to login with the
 * stored GUID cleared.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obnedor.vortexcrm.adapter.CallDetailsAdapter;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CallDetailsTest extends CallActionTestBase {

    @Test
    public void detailsListTheServerSummaryOfTheTappedCall() {
        openCallList();
        CallDetails screen = Robolectric.buildActivity(CallDetails.class, pick("TKT1001", "Call Details")).setup().get();
        ListView rows = screen.findViewById(R.id.clist);
        waitFor(() -> rows.getAdapter() != null);
        ListAdapter a = rows.getAdapter();
        assertTrue(a instanceof CallDetailsAdapter);
        StringBuilder summary = new StringBuilder();
        // Only the first four rows are read; each is a map whose KEY_FIELD_NAME and
        // KEY_FIELD_VALUE entries are joined as name=value;.
        for (int i = 0; i < 4; i++) {
            Map<?, ?> row = (Map<?, ?>) a.getItem(i);
            summary.append(row.get(CallDetails.KEY_FIELD_NAME)).append('=').append(row.get(CallDetails.KEY_FIELD_VALUE)).append(';');
        }
        assertEquals("Ticket No=TKT1001;Ref No=REF5001;ATM ID=BLR0001;Bank=State Bank;", summary.toString());
    }

    @Test
    public void expiredSessionSendsUserBackToLogin() {
        openCallList();
        Intent details = pick("TKT1003", "Call Details");
        // The GUID is replaced after the grid intent is built but before the screen starts, so the
        // screen's request carries a session the server refuses.
        prefs().edit().putString("GUID", "expired").commit();
        CallDetails screen = Robolectric.buildActivity(CallDetails.class, details).setup().get();
        assertEquals("Invalid Session", waitForAlert());
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("yes", login.getStringExtra("finishingallact"));
        // The default "-" tells a cleared GUID, stored as "", apart from a missing key.
        assertEquals("", prefs().getString("GUID", "-"));
        assertTrue(screen.isFinishing());
    }
}
