/*
 * Robolectric tests for the Call List screen (NewPendingCalls), each of which logs in and opens
 * the list, then clicks its buttons and waits for the screen text to change. They cover paging
 * through the server's pages, the local pendingcalls cache, reopening offline, the ATM ID filter,
 * an invalid session and a search whose criteria come back through the home tabs. They also cover
 * the map screen the list starts. Assertions read the rows shown, the labels, toasts and alerts,
 * and rows of the local tables. The map tests build the activity from the intent the list started,
 * then read its markers and camera moves once the fragment hands over its map.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CallListTest extends CallListTestBase {
    @Test
    public void firstPageShownCachedAndPaged() {
        NewPendingCalls list = openCallList().get();
        // The first page holds 10 rows in the order the list shows them, so an ATM ID can appear
        // more than once.
        assertEquals(Arrays.asList("BLR0001", "BLR0002", "BLR0003", "BLR0005", "BLR0006", "BLR0004", "BLR0001", "BLR0002",
                "BLR0003", "BLR0005"), atms(list));
        // getView builds the row for position 1, so this checks the bank name the row view shows,
        // not just the adapter data.
        View row = adapter(list).getView(1, null, list.findViewById(R.id.calllistview));
        assertEquals("Canara Bank", ((TextView) row.findViewById(R.id.tvBank)).getText().toString());
        assertEquals("1", text(list, R.id.text_Pno));
        // 12 records at 10 rows a page give 2 pages: 10 on page 1 and 2 on page 2.
        assertEquals("2", text(list, R.id.textTotalPages));
        assertEquals("12", text(list, R.id.records));
        // The page on screen is also written to pendingcalls, tagged with its page number.
        assertEquals(10, column("select TICKET_NUMBER from pendingcalls where PAGE_NUMBER='1'").size());
        // Only the accepted call with a start QR waits at the "Start QR" stage
        assertEquals(Arrays.asList("TKT1004"), column("select TICKET_NUMBER from pendingcalls where STAGE='Start QR'"));

        list.findViewById(R.id.button_Next).performClick();
        // The next page loads in the background, so the test waits for the page label rather than
        // asserting at once.
        waitFor(() -> text(list, R.id.text_Pno).equals("2"));
        assertEquals(Arrays.asList("BLR0006", "BLR0001"), atms(list));
        // After paging, the cache holds only page 2's two tickets, because page 1's rows were
        // replaced.
        assertEquals(Arrays.asList("TKT1011", "TKT1012"), column("select TICKET_NUMBER from pendingcalls"));
        list.findViewById(R.id.button_Next).performClick();
        // On the last page, Next only shows a toast and loads nothing.
        assertEquals("Sorry! You cannot move further", ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.button_Previous).performClick();
        waitFor(() -> text(list, R.id.text_Pno).equals("1"));
        assertEquals(10, atms(list).size());
        list.findViewById(R.id.button_Previous).performClick();
        // The toast from Previous spells "you" in lower case, unlike the one from Next; each
        // assertion matches its own text exactly.
        assertEquals("Sorry! you cannot move further", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsCachedPage() {
        openCallList();
        // openCallList has already filled the cache, so the new list has a cached page to show
        // after going offline.
        goOffline();
        NewPendingCalls list = newCallList().get();
        assertEquals(10, atms(list).size());
        assertEquals("BLR0001", atms(list).get(0));
        assertEquals("12", text(list, R.id.records));
        assertEquals("2", text(list, R.id.textTotalPages));
        // Offline, Next shows the network alert and leaves the page number at 1.
        list.findViewById(R.id.button_Next).performClick();
        assertEquals("Please Check Your Network Connection", alertMessage());
        assertEquals("1", text(list, R.id.text_Pno));
    }

    @Test
    public void atmFilterOverCachedRows() {
        NewPendingCalls list = openCallList().get();
        list.findViewById(R.id.btnFilter).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.llFilterATMID).getVisibility());
        // "0001" keeps the rows whose ATM ID contains it: the two BLR0001 rows of page 1, and the
        // record count drops to 2.
        type(list, R.id.tvFilterATMID, "0001");
        assertEquals(Arrays.asList("BLR0001", "BLR0001"), atms(list));
        assertEquals("2", text(list, R.id.records));
        type(list, R.id.tvFilterATMID, "");
        // Clearing the filter brings back all 10 rows and the server's total of 12, not the page's
        // row count.
        assertEquals(10, atms(list).size());
        assertEquals("12", text(list, R.id.records));
    }

    @Test
    public void invalidSessionBackToLogin() {
        home = login("ravi", "ravi@123");
        // A GUID the server does not know makes the list's first load fail with "Invalid Session".
        prefs().edit().putString("GUID", "no-such-session").commit();
        NewPendingCalls list = newCallList().get();
        waitFor(() -> "Invalid Session".equals(alertMessage()));
        // The neutral button starts the login screen with finishingallact set to "yes", finishes
        // the list and blanks the stored GUID.
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("yes", login.getStringExtra("finishingallact"));
        assertTrue(list.isFinishing());
        assertEquals("", prefs().getString("GUID", null));
    }

    @Test
    public void searchFiltersBothLists() {
        NewPendingCalls list = openCallList().get();
        list.findViewById(R.id.search_ATM).performClick();
        CallFiltrationActivity search = Robolectric.buildActivity(CallFiltrationActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        type(search, R.id.edit_Search_From_Date, "3-15-2025");
        // A from date later than the to date is rejected with an alert before any search is sent.
        type(search, R.id.edit_Search_To_Date, "3-12-2025");
        search.findViewById(R.id.button_Search_ATM).performClick();
        assertEquals("Date From cannot be greater than Date To", alertMessage());

        type(search, R.id.edit_Search_From_Date, "3-12-2025");
        type(search, R.id.edit_Search_To_Date, "3-15-2025");
        select(search, R.id.spinner_Search_CallType, "Breakdown");
        // The field is picked by its label "ATM ID", but the extras carry "ATMID".
        select(search, R.id.spinner_Search_Field, "ATM ID");
        select(search, R.id.spinner_Search_Wildcard, "Starts With");
        type(search, R.id.edit_Search_Value, "BLR0003");
        search.findViewById(R.id.button_Search_ATM).performClick();
        Intent home = shadowOf(search).getNextStartedActivity();
        // Both tabs must receive the same criteria, the fromSearch flag and page number 1.
        for (String tab : new String[]{"Tab 1", "Tab 2"}) {
            Intent i = tabIntent(home, tab);
            assertTrue(i.hasExtra("fromSearch"));
            assertEquals(Arrays.asList("3-12-2025", "3-15-2025", "Breakdown", "ATMID", "Starts With", "BLR0003", "1"),
                    Arrays.asList(i.getStringExtra("fromDate"), i.getStringExtra("toDate"), i.getStringExtra("callType"),
                            i.getStringExtra("field"), i.getStringExtra("wildCard"), i.getStringExtra("fieldText"),
                            i.getStringExtra("pageno")));
        }
        NewPendingCalls found = Robolectric.buildActivity(NewPendingCalls.class, tabIntent(home, "Tab 1")).setup().get();
        // The list opened from the searched Tab 1 intent shows only the one matching call.
        waitFor(() -> text(found, R.id.records).equals("1"));
        assertEquals(Arrays.asList("BLR0003"), atms(found));
    }

    @Test
    public void mapMarksListedAtms() {
        NewPendingCalls list = openCallList().get();
        list.findViewById(R.id.mapbtn).performClick();
        List<MarkerOptions> markers = markers(shadowOf(list).getNextStartedActivity());
        // One marker for each of the 10 rows on the page, titled with the bank and carrying the
        // ATM ID as its snippet.
        assertEquals(10, markers.size());
        assertEquals("State Bank", markers.get(0).getTitle());
        assertEquals("BLR0001", markers.get(0).getSnippet());
        assertEquals(12.9716, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(77.5946, markers.get(0).getPosition().longitude, 1e-9);

        // The Claim List is opened from the same login's Tab 2 intent; its map gets one marker for
        // each of its 2 rows.
        ClaimListActivity claims = Robolectric.buildActivity(ClaimListActivity.class, tabIntent(home, "Tab 2")).setup().get();
        waitFor(() -> adapter(claims) != null);
        claims.findViewById(R.id.mapbtn).performClick();
        markers = markers(shadowOf(claims).getNextStartedActivity());
        assertEquals(2, markers.size());
        assertEquals("BLR0002", markers.get(0).getSnippet());
    }

    private static void select(CallFiltrationActivity a, int id, String item) {
        Spinner s = a.findViewById(id);
        // Every item equal to the label is selected in turn, so the last match wins; if none
        // matches, the selection is unchanged.
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
        // Idling the main looper lets the spinner's selection callbacks run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mapFollowsLocationFixesOnlyWhileOpen() {
        NewPendingCalls list = openCallList().get();
        list.findViewById(R.id.mapbtn).performClick();
        ActivityController<MapsViewActivity> maps = Robolectric.buildActivity(MapsViewActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        List<CameraUpdate> moves = map(maps.get()).getCameraUpdates();
        int shown = moves.size();
        BackgroundServiceTest.fix(LocationManager.GPS_PROVIDER, 12.9716, 77.5946);
        shadowOf(Looper.getMainLooper()).idle();
        // One location fix while the map is open adds exactly one camera update.
        assertEquals(shown + 1, moves.size());

        // Even after the map activity is destroyed, the count is read again after a second fix and
        // must not grow.
        maps.pause().stop().destroy(); // Back to the list
        BackgroundServiceTest.fix(LocationManager.GPS_PROVIDER, 12.9279, 77.6271);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, moves.size());
    }

    // The map the map screen was given once it was ready
    private static GoogleMap map(MapsViewActivity maps) {
        // A one-element array lets the callback lambda hand the map back to this method.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // getMapAsync may call back later, so the test waits until the map has arrived.
        waitFor(() -> map[0] != null);
        return map[0];
    }

    // The markers the map screen put on its map once it was ready
    private static List<MarkerOptions> markers(Intent intent) {
        // A fresh MapsViewActivity is built from the intent each time, so its markers are the ones
        // it adds on setup.
        return map(Robolectric.buildActivity(MapsViewActivity.class, intent).setup().get()).getMarkers();
    }
}
