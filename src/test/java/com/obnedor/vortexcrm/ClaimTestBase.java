package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import soapstub.StubServer;

// Claim list and travel claim: the Claim List tab as HomeTab starts it, and the claim screen a row opens
public abstract class ClaimTestBase extends ServerTestBase {

    // The Claim List tab's intent, with the extras HomeTab puts from the intent it was started with
    protected static Intent claimListIntent(Intent home) {
        boolean search = home.hasExtra("fromSearch");
        Intent i = new Intent(app(), ClaimListActivity.class);
        String[][] keys = {{"fromDate", "dateFrom"}, {"toDate", "dateTo"}, {"callType", "callType"},
                {"field", "fieldval"}, {"wildCard", "wildCardval"}, {"fieldText", "fieldText"}};
        for (String[] k : keys) i.putExtra(k[0], search ? home.getStringExtra(k[1]) : "");
        i.putExtra(search ? "fromSearch" : "", "");
        i.putExtra("pageno", home.getStringExtra("pageno"));
        return i;
    }

    protected static ClaimListActivity showClaimList(Intent home) {
        ClaimListActivity list = Robolectric.buildActivity(ClaimListActivity.class, claimListIntent(home)).setup().get();
        settle();
        return list;
    }

    protected ClaimListActivity openClaimList() {
        return showClaimList(login("ravi", "ravi@123"));
    }

    // Taps the claim list row of the ticket, picks "Claim" and opens the screen it starts
    protected TravelActivityNew openClaim(String ticket) {
        ClaimListActivity list = openClaimList();
        tapRow(list, ticket);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TravelActivityNew claim = Robolectric.buildActivity(TravelActivityNew.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        return claim;
    }

    protected static void tapRow(ClaimListActivity list, String ticket) {
        ListView lv = list.findViewById(R.id.calllistview);
        lv.performItemClick(null, column("SELECT TICKET_NUMBER FROM pendingcallsclaim").indexOf(ticket), 0);
    }

    // Waits until no progress dialog is left showing
    protected static void settle() {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog && d.isShowing());
        });
    }

    protected static void assertSql(String expected, String sql, String... args) {
        assertEquals(expected, String.join(",", column(sql, args)));
    }

    // Restarts the server stand-in with `more` extra closed calls of ravi, each with a pending claim
    protected void serverWithMoreClaims(int more) throws Exception {
        server.stop();
        List<String> seed = new ArrayList<>(Files.readAllLines(Paths.get("stubs/server/seed.txt"), StandardCharsets.UTF_8));
        for (int n = 1; n <= more; n++) {
            String t = String.format("%02d", n);
            seed.add("call|TKT08" + t + "|REF48" + t + "|ravi|BLR0004|Breakdown|UPS|" + t + " Feb 2025 10:00|Low|4|8|False|No|closed|UPS");
            seed.add("claim|TKT08" + t + "|ACT08" + t + "|||No");
        }
        File f = File.createTempFile("seed", ".txt");
        f.deleteOnExit();
        Files.write(f.toPath(), seed, StandardCharsets.UTF_8);
        System.setProperty("soapstub.seed", f.getPath());
        try {
            server = StubServer.start(0);
        } finally {
            System.clearProperty("soapstub.seed");
        }
    }
}
