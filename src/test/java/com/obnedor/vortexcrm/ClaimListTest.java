/*
 * Robolectric tests for ClaimListActivity, the list of calls awaiting an expense claim, whose page
 * on screen is cached in pendingcallsclaim. They cover the first load, reopening offline, paging,
 * refresh, the ATM ID filter, search through CallFiltrationActivity and HomeTab, the map, an
 * invalid session and the choice dialog a row opens. submitWhileAway and openWithMoreClaims chain
 * the list, TravelActivityNew and ChkUpdatesServiceNew. With them, the last tests check what the
 * list shows on return after the sync service has sent a claim and the server's pages have
 * changed. Checks read rows and labels on screen, alerts and toasts, started intents and the
 * cached table through assertSql.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.obnedor.vortexcrm.adapter.SyncDBAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ClaimListTest extends ClaimTestBase {

    @Test
    public void listsPendingClaimsAndCachesThePage() {
        ClaimListActivity list = openClaimList();
        // Two claims fit on one page.
        assertEquals(2, rows(list, R.id.calllistview));
        assertEquals("2", text(list, R.id.records));
        assertEquals("1", text(list, R.id.textTotalPages));
        // The column values are compared comma-joined, here as both tickets of page 1 in order.
        assertSql("TKT0901,TKT0902", "SELECT TICKET_NUMBER FROM pendingcallsclaim WHERE PAGE_NUMBER='1'");
        // The five cached fields are joined with '|' so a single assertion checks them all.
        assertSql("ACT0901|75|7.4|Yes|Koramangala 5th Block, Bengaluru 560095", "SELECT ACTIVITY_CODE||'|'||CLAIM_AMOUNT||'|'"
                + "||CLAIM_KMS||'|'||SAME_ENGINEER||'|'||ATM_ADDRESS FROM pendingcallsclaim WHERE TICKET_NUMBER='TKT0901'");
    }

    @Test
    public void offlineShowsTheCachedPage() {
        Intent home = login("ravi", "ravi@123");
        // The first opening fills the cache that the offline opening then shows.
        showClaimList(home);
        goOffline();
        ClaimListActivity list = showClaimList(home);
        assertEquals(2, rows(list, R.id.calllistview));
        assertEquals("2", text(list, R.id.records));
        // Each of these four buttons needs the network: it shows the alert, which is dismissed so
        // the next click's alert is checked fresh.
        for (int button : new int[]{R.id.button_Next, R.id.ref, R.id.search_ATM, R.id.mapbtn}) {
            list.findViewById(button).performClick();
            assertEquals("Please Check Your Network Connection", alertMessage());
            pressAlert(AlertDialog.BUTTON_NEUTRAL);
        }
        // None of the buttons started another screen.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void nextAndPreviousPageThroughTheServerPages() throws Exception {
        // 2 claims plus 10 more make 12, so page 1 shows 10 rows and page 2 shows 2.
        serverWithMoreClaims(10);
        ClaimListActivity list = openClaimList();
        assertEquals("12", text(list, R.id.records));
        assertEquals("2", text(list, R.id.textTotalPages));
        assertEquals(10, rows(list, R.id.calllistview));
        list.findViewById(R.id.button_Next).performClick();
        settle();
        assertEquals("2", text(list, R.id.text_Pno));
        assertEquals(2, rows(list, R.id.calllistview));
        // only the page last loaded is kept
        assertSql("2,2", "SELECT PAGE_NUMBER FROM pendingcallsclaim");
        list.findViewById(R.id.button_Next).performClick();
        // On the last page, Next only shows a toast.
        assertEquals("Sorry! You cannot move further", ShadowToast.getTextOfLatestToast());
        list.findViewById(R.id.button_Previous).performClick();
        settle();
        assertEquals("1", text(list, R.id.text_Pno));
        assertEquals(10, rows(list, R.id.calllistview));
        list.findViewById(R.id.button_Previous).performClick();
        // Previous on page 1 shows its own toast, spelled with a lower-case "you".
        assertEquals("Sorry! you cannot move further", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshReloadsTheFirstPageOnlyWithNoJobsWaiting() throws Exception {
        serverWithMoreClaims(10);
        ClaimListActivity list = openClaimList();
        list.findViewById(R.id.button_Next).performClick();
        settle();
        // Refresh from page 2 confirms with a toast, then loads the server's first page again.
        list.findViewById(R.id.ref).performClick();
        assertEquals("List Updated", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(10, rows(list, R.id.calllistview));
        // the page shown is labelled and cached as page 1, so paging and reloads go on from it
        assertEquals("1", text(list, R.id.text_Pno));
        assertSql("1", "SELECT DISTINCT PAGE_NUMBER FROM pendingcallsclaim");

        // A queued job, here a CLAIM row with blank columns and a made-up GUID, makes Refresh show
        // the alert instead of reloading.
        new SyncDBAdapter(app()).open().insertSaveJobs("ravi", "g", "CLAIM", 0, "TKT0902", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
        list.findViewById(R.id.ref).performClick();
        assertEquals("Cannot Refresh until your offline calls sync to server. Please wait! ", alertMessage());
    }

    @Test
    public void atmIdFilterNarrowsTheCachedRows() {
        ClaimListActivity list = openClaimList();
        View panel = list.findViewById(R.id.llFilterATMID);
        list.findViewById(R.id.btnFilter).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // "0003" matches only BLR0003, so one row is shown and the record count becomes 1.
        type(list, R.id.tvFilterATMID, "0003");
        assertEquals(1, rows(list, R.id.calllistview));
        assertEquals("1", text(list, R.id.records));
        // "XYZ" matches nothing, yet the test expects the single row of the previous filter to
        // stay shown.
        type(list, R.id.tvFilterATMID, "XYZ");
        assertEquals(1, rows(list, R.id.calllistview));
        type(list, R.id.tvFilterATMID, "");
        // Clearing the text brings back both cached rows and the count of 2.
        assertEquals(2, rows(list, R.id.calllistview));
        assertEquals("2", text(list, R.id.records));
        list.findViewById(R.id.btnFilter).performClick();
        // A second click on the filter button hides the panel.
        assertEquals(View.GONE, panel.getVisibility());
    }

    // Search button, then the search screen with ATM ID as the field, then the tab HomeTab restarts with
    private static ClaimListActivity searchAtm(ClaimListActivity list, String atmId) {
        list.findViewById(R.id.search_ATM).performClick();
        Intent search = shadowOf(list).getNextStartedActivity();
        // The search screen is always asked for page 1.
        assertEquals("1", search.getStringExtra("pageno"));
        CallFiltrationActivity filter = Robolectric.buildActivity(CallFiltrationActivity.class, search).setup().get();
        ((Spinner) filter.findViewById(R.id.spinner_Search_Field)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(filter, R.id.edit_Search_Value, atmId);
        filter.findViewById(R.id.button_Search_ATM).performClick();
        // The search hands its criteria to HomeTab, which reopens the Claim List tab with them.
        Intent home = shadowOf(filter).getNextStartedActivity();
        assertEquals(HomeTab.class.getName(), home.getComponent().getClassName());
        return showClaimList(home);
    }

    @Test
    public void searchThroughCallFiltration() {
        ClaimListActivity found = searchAtm(openClaimList(), "BLR0003");
        assertEquals(1, rows(found, R.id.calllistview));
        // The cache now holds only the matching claim.
        assertSql("TKT0902", "SELECT TICKET_NUMBER FROM pendingcallsclaim");

        // The second search starts from the already-filtered list.
        ClaimListActivity none = searchAtm(found, "BLR0009");
        assertEquals("No Records to Display", alertMessage());
        assertEquals(0, rows(none, R.id.calllistview));
        assertEquals("0", text(none, R.id.records));
        // A search with no match shows an alert, empties the list, sets the count to 0 and clears
        // the cache.
        assertSql("", "SELECT TICKET_NUMBER FROM pendingcallsclaim");
    }

    @Test
    public void mapShowsTheListedAtms() {
        ClaimListActivity list = openClaimList();
        list.findViewById(R.id.mapbtn).performClick();
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(MapsViewActivity.class.getName(), map.getComponent().getClassName());
        // The map intent carries the ATM IDs of the listed rows under "BankId".
        assertEquals("[BLR0002, BLR0003]", String.valueOf(map.getStringArrayListExtra("BankId")));
        MapsViewActivity view = Robolectric.buildActivity(MapsViewActivity.class, map).setup().get();
        List<GoogleMap> shown = new ArrayList<>();
        ((SupportMapFragment) view.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(shown::add);
        // Idling lets getMapAsync deliver the map before its markers are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, shown.get(0).getMarkers().size());
    }

    @Test
    public void invalidSessionGoesBackToLogin() {
        Intent home = login("ravi", "ravi@123");
        // A GUID the server rejects makes the first load show "Invalid Session".
        prefs().edit().putString("GUID", "expired-session").commit();
        ClaimListActivity list = showClaimList(home);
        assertEquals("Invalid Session", alertMessage());
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("yes", login.getStringExtra("finishingallact"));
        // Leaving for login blanks the stored GUID and finishes the list.
        assertEquals("", prefs().getString("GUID", null));
        assertTrue(list.isFinishing());
    }

    @Test
    public void rowOpensTheClaimOrTheCallDetails() {
        ClaimListActivity list = openClaimList();
        tapRow(list, "TKT0902");
        // Item 0 of the row's dialog opens the claim screen with the row's ticket, ATM ID,
        // activity code and same-engineer flag.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent claim = shadowOf(list).getNextStartedActivity();
        assertEquals(TravelActivityNew.class.getName(), claim.getComponent().getClassName());
        assertEquals("TKT0902/BLR0003/ACT0902/No", claim.getStringExtra("ticketNo") + "/" + claim.getStringExtra("ATMID")
                + "/" + claim.getStringExtra("ActivityCode") + "/" + claim.getStringExtra("SameEngineer"));

        tapRow(list, "TKT0901");
        // Item 1 opens the call details for that ticket.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(CallDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("TKT0901", details.getStringExtra("ticketNo"));

        // offline the claim still opens, the call details do not
        goOffline();
        tapRow(list, "TKT0901");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Please Check Your Network Connection", alertMessage());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    // Files the ticket's claim from the list with one expense row; the sync service sends it while
    // the user is away from the list
    private static void submitWhileAway(ActivityController<ClaimListActivity> ctl, String ticket) {
        // The row index is found from the activity's ticketNo array; a ticket that is not listed
        // gives -1.
        int row = Arrays.asList(ctl.get().ticketNo).indexOf(ticket);
        ((ListView) ctl.get().findViewById(R.id.calllistview)).performItemClick(null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Pausing and stopping the list stands for leaving it while the claim is filled in.
        ctl.pause().stop();
        TravelActivityNew claim = Robolectric.buildActivity(TravelActivityNew.class,
                shadowOf(ctl.get()).getNextStartedActivity()).setup().get();
        TravelClaimTest.addExpense(claim, "Food Expense", "200", "lunch");
        // The Next button on the claim screen submits the claim with its expense row.
        claim.findViewById(R.id.btn_Next_Travel).performClick();
        ChkUpdatesServiceNew sync = Robolectric.buildService(ChkUpdatesServiceNew.class).create().get();
        // onStart is called directly, and the clock then moves 13 seconds, past the service's
        // 12-second tick.
        sync.onStart(null, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        // Once the ticket is gone from the cached claim list, the service has sent the claim and
        // reloaded the lists.
        waitFor(() -> !column("SELECT TICKET_NUMBER FROM pendingcallsclaim").contains(ticket));
        // Destroying the service stops further ticks from changing the tables during the checks.
        sync.onDestroy();
        // Returning to the list runs its restart, start and resume callbacks; idling lets the
        // reload they start finish.
        ctl.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The Claim List as HomeTab opens it after a login, with `more` extra claims on the server
    private ActivityController<ClaimListActivity> openWithMoreClaims(int more) throws Exception {
        serverWithMoreClaims(more);
        ActivityController<ClaimListActivity> ctl = Robolectric.buildActivity(ClaimListActivity.class,
                claimListIntent(login("ravi", "ravi@123"))).setup();
        // settle waits until the first page has loaded.
        settle();
        return ctl;
    }

    @Test
    public void pageWhoseClaimsAreAllSubmittedIsEmptyOnReturn() throws Exception {
        // 2 claims plus 9 more make 11: 10 on page 1 and TKT0809 alone on page 2.
        ActivityController<ClaimListActivity> ctl = openWithMoreClaims(9); // 11 claims: TKT0809 alone on page 2
        ctl.get().findViewById(R.id.button_Next).performClick();
        settle();
        submitWhileAway(ctl, "TKT0809");
        // After its only claim is submitted, page 2 shows no rows and a count of 0; the list does
        // not move back to page 1.
        assertEquals(0, rows(ctl.get(), R.id.calllistview));
        assertEquals("0", text(ctl.get(), R.id.records));
    }

    @Test
    public void nextToAPageTheServerNoLongerHasShowsItEmpty() throws Exception {
        ActivityController<ClaimListActivity> ctl = openWithMoreClaims(9); // 11 claims on 2 pages
        // With TKT0902 submitted, 10 claims remain, so the server has one page.
        submitWhileAway(ctl, "TKT0902"); // the server now has one page
        ctl.get().findViewById(R.id.button_Next).performClick();
        settle();
        // Next still moves to page 2, which the test expects to be shown empty.
        assertEquals("2", text(ctl.get(), R.id.text_Pno));
        assertEquals(0, rows(ctl.get(), R.id.calllistview));
    }
}
