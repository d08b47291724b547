/*
 * Tests of the travel claim screen opened by openClaim for a ticket. Each accepted row is stored
 * as a draft in tbl_save_travelclaim. Next turns the drafts into a single CLAIM job in
 * tbl_save_jobs and deletes them, and Back deletes them without queuing anything. Other tests
 * cover row validation, removing a row, receipts recorded in file_attachments, the number of
 * database files held open, and the TKT0901 claim. That claim opens with one fixed row, and the
 * sync service sends it to the server.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Random;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TravelClaimTest extends ClaimTestBase {
    /**
     * Joins the job's columns with '|' so a whole job row compares as one string. Inside it, '^'
     * separates the fields of each claim row, which ends with an id of ticket and 1-based position
     * such as TKT0902_2.
     */
    static final String JOB = "SELECT USERNAME||'|'||TBL_NAME||'|'||COL1||'|'||COL30||'|'||COL32||'|'||COL35 FROM tbl_save_jobs";
    static final String DRAFTS = "SELECT EXPENSE_TYPE FROM tbl_save_travelclaim";

    /**
     * Selects each item equal to the one given, so with duplicates the last one wins, and with no
     * match the selection is left as it was. Idling afterwards lets work posted by the selection
     * change run before the caller checks the screen.
     */
    static void select(Activity a, int spinner, String item) {
        Spinner s = a.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(item)) s.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Travel type, from, to and kms are not touched here, so whatever those fields already hold
     * goes with the row.
     */
    static void addRow(TravelActivityNew claim, String amount, String comments) {
        type(claim, R.id.travel_amount, amount);
        type(claim, R.id.travel_cmts, comments);
        claim.findViewById(R.id.travel_add_to_list).performClick();
    }

    /**
     * The type is selected first, because it decides which fields the row keeps.
     */
    static void addExpense(TravelActivityNew claim, String type, String amount, String comments) {
        select(claim, R.id.sp_expense_type, type);
        addRow(claim, amount, comments);
    }

    @Test
    public void rowsAddedAndNextQueuesOneClaimJob() {
        TravelActivityNew claim = openClaim("TKT0902");
        // Items are listed in adapter order, in the "[a, b]" form that items builds.
        assertEquals("[Food Expense, Lodging Expense, Other Expense, Travel Expense]", items(claim, R.id.sp_expense_type));
        assertEquals("[Bus, Bike, Car, Train]", items(claim, R.id.sp_travel_type));
        select(claim, R.id.sp_expense_type, "Travel Expense");
        // Travel type, from, to and kms are filled only for the Travel Expense row; the Food row
        // shows them empty as "^^^^" in the job.
        select(claim, R.id.sp_travel_type, "Car");
        type(claim, R.id.travel_from, "Home");
        type(claim, R.id.travel_to, "Site");
        type(claim, R.id.travel_kms, "12");
        addRow(claim, "150", "fuel and toll");
        addExpense(claim, "Food Expense", "200", "lunch");
        assertEquals(2, rows(claim, R.id.lvPartlistTravel));
        claim.findViewById(R.id.btn_Next_Travel).performClick();
        // The final field is 0 here and 1 for the TKT0901 claim, whose server record later shows
        // SuperClaim 1.
        assertSql("ravi|CLAIM|TKT0902|Travel Expense^Car^Home^Site^12^150^fuel and toll^TKT0902_1|"
                + "Food Expense^^^^^200^lunch^TKT0902_2||ACT0902|0", JOB);
        // Next deletes all drafts after queuing the job, and the screen finishes.
        assertSql("", DRAFTS);
        assertTrue(claim.isFinishing());
    }

    @Test
    public void claimRowRules() {
        TravelActivityNew claim = openClaim("TKT0902");
        // lay_visible holds the travel-only fields and is shown only while Travel Expense is
        // selected.
        View travelFields = claim.findViewById(R.id.lay_visible);
        select(claim, R.id.sp_expense_type, "Food Expense");
        assertEquals(View.GONE, travelFields.getVisibility());
        select(claim, R.id.sp_expense_type, "Travel Expense");
        assertEquals(View.VISIBLE, travelFields.getVisibility());
        select(claim, R.id.sp_expense_type, "Other Expense");
        assertEquals(View.GONE, travelFields.getVisibility());

        // Next with no rows is refused with an alert.
        claim.findViewById(R.id.btn_Next_Travel).performClick();
        assertEquals("List cant be empty", alertMessage());
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        // Each entry gives amount, comments and the expected alert. The refused characters '^' and
        // '|' are the same ones that separate fields and rows in the queued job string.
        String[][] refused = {{"", "", "Amount and Comments can't be empty"}, {"40", "", "Comments can't be empty"},
                {"", "taxi", "Amount can't be empty"}, {"40", "taxi^fare", "Comments has Special Character"},
                {"40", "taxi|fare", "Comments has Special Character"}, {"40", "select taxi", "Comments has Special Character"},
                {"40", "see www.taxi.in", "Comments has Special Character"}};
        // Each alert is dismissed before the next row is tried, so alertMessage reads the new one.
        for (String[] r : refused) {
            addRow(claim, r[0], r[1]);
            assertEquals(r[2], alertMessage());
            pressAlert(AlertDialog.BUTTON_NEUTRAL);
        }
        // No refused row left a draft behind.
        assertSql("", DRAFTS);
        // '#', ',', '(' and ')' are accepted, and no alert is shown at all.
        addRow(claim, "40", "Taxi to site, fare #12 (paid)");
        assertNull(alertMessage());
        // The last type selected was Other Expense, so the draft is stored under it.
        assertSql("Other Expense", DRAFTS);
        // "||" means travel type, from and kms are all empty for this non-travel row.
        assertSql("||", "SELECT TRAVEL_TYPE||'|'||TRAVEL_FROM||'|'||TRAVEL_KMS FROM tbl_save_travelclaim");
    }

    @Test
    public void tappingARowRemovesIt() {
        TravelActivityNew claim = openClaim("TKT0902");
        addExpense(claim, "Food Expense", "200", "lunch");
        addExpense(claim, "Lodging Expense", "900", "hotel");
        ((ListView) claim.findViewById(R.id.lvPartlistTravel)).performItemClick(null, 0, 0);
        // Clicking position 0, the Food Expense row, asks for confirmation before anything is
        // removed.
        assertEquals("Are you sure want to remove this spare?", alertMessage());
        // Confirming removes only that draft, and the toast names its expense type.
        pressAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Food Expense removed ", ShadowToast.getTextOfLatestToast());
        assertSql("Lodging Expense", DRAFTS);
        assertEquals(1, rows(claim, R.id.lvPartlistTravel));
    }

    @Test
    public void receiptsCapturedOrPickedAreKeptForUpload() throws Exception {
        TravelActivityNew claim = openClaim("TKT0902");
        File png = new File(claim.getFilesDir(), "receipt.png");
        // 40x40 random pixels from a fixed seed give the same image every run, and the noise keeps
        // the PNG at least 1 KB, as asserted below.
        BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(9);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) img.setRGB(x, y, random.nextInt());
        ImageIO.write(img, "png", png);
        assertTrue(png.length() >= 1024);

        claim.findViewById(R.id.travel_attach).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Gallery
        ShadowActivity.IntentForResult pick = shadowOf(claim).getNextStartedActivityForResult();
        // The started intent carries the GET_CONTENT request in EXTRA_INTENT, the way
        // Intent.createChooser wraps its target.
        Intent content = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", content.getAction() + " " + content.getType());
        shadowOf(claim).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("Saved Successfully", alertMessage());
        // Services started so far are cleared, so the next one checked is the one started by
        // pressing OK.
        shadowOf(claim).clearStartedServices();
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(AttachmentSendingService.class.getName(), shadowOf(claim).getNextStartedService().getComponent().getClassName());
        // the receipt goes with the row added next
        addExpense(claim, "Food Expense", "200", "lunch");
        // The picked receipt is stored with IS_CAMERA_IMAGE "No" and CLAIM_DETNO TKT0902_2, the
        // same id the next added row gets as its ROWVALUE.
        assertSql(png.getPath() + "|No|BLR0003|claim pending|TKT0902_2|Travel expense", "SELECT IMAGE_PATH||'|'||IS_CAMERA_IMAGE"
                + "||'|'||ATM_ID||'|'||CLAIM_NO||'|'||CLAIM_DETNO||'|'||SOURCE FROM file_attachments");
        assertSql("TKT0902_2", "SELECT ROWVALUE FROM tbl_save_travelclaim");

        claim.findViewById(R.id.travel_attach).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Capture
        ShadowActivity.IntentForResult camera = shadowOf(claim).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A camera result with no data is still saved; it is recorded as "Yes" against TKT0902_3.
        shadowOf(claim).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("Saved Successfully", alertMessage());
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        // a cancelled pick saves nothing
        claim.findViewById(R.id.travel_attach).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // RESULT_CANCELED shows no alert and adds no row, leaving exactly the two rows checked
        // next, in insert order.
        shadowOf(claim).receiveResult(shadowOf(claim).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(alertMessage());
        assertSql("No|TKT0902_2,Yes|TKT0902_3", "SELECT IS_CAMERA_IMAGE||'|'||CLAIM_DETNO FROM file_attachments");
    }

    @Test
    public void claimRowsOpenNoDatabaseOfTheirOwn() throws Exception {
        TravelActivityNew claim = openClaim("TKT0902");
        // Counted before the rows are added, so the check below shows that adding rows opened no
        // extra handles.
        long open = openDatabaseFiles();
        for (int i = 0; i < 4; i++) addExpense(claim, "Food Expense", "20", "tea"); // each add shows the rows again
        assertEquals(4, rows(claim, R.id.lvPartlistTravel));
        assertTrue(openDatabaseFiles() <= open); // fewer if a connection another test leaked was finalized meanwhile
    }

    // Files of the app's database the process holds open
    static long openDatabaseFiles() throws Exception {
        // Works only where /proc/self/fd exists, as on Linux, where each open descriptor is a
        // symbolic link. Elsewhere Files.list throws and the test fails. try-with-resources closes
        // the directory stream.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    // endsWith matches only the main database file, not files such as a journal
                    // whose name has a suffix.
                    return Files.readSymbolicLink(fd).toString().endsWith("vortex_crm_db");
                } catch (Exception e) {
                    // A descriptor that closes during the listing, or is not a readable link, is
                    // counted as not matching.
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void backDiscardsTheDraft() {
        TravelActivityNew claim = openClaim("TKT0902");
        addExpense(claim, "Food Expense", "200", "lunch");
        // Back deletes the draft and queues no job.
        claim.findViewById(R.id.btn_Back_travel).performClick();
        assertSql("", DRAFTS);
        assertSql("", JOB);
        assertTrue(claim.isFinishing());
    }

    @Test
    public void sameEngineerClaimIsFiledFromTheClaimedKilometres() {
        TravelActivityNew claim = openClaim("TKT0901");
        // This claim opens with the add button hidden, the travel fields shown, and Travel Expense
        // and Bike already selected.
        assertEquals(View.GONE, claim.findViewById(R.id.travel_add_to_list).getVisibility());
        assertEquals(View.VISIBLE, claim.findViewById(R.id.lay_visible).getVisibility());
        assertEquals("Travel Expense/Bike", ((Spinner) claim.findViewById(R.id.sp_expense_type)).getSelectedItem() + "/"
                + ((Spinner) claim.findViewById(R.id.sp_travel_type)).getSelectedItem());
        ListView list = claim.findViewById(R.id.lvPartlistTravel);
        assertEquals(1, rows(claim, R.id.lvPartlistTravel));
        // getView(0, null, list) builds row 0 fresh, to check that its remove icon is hidden.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.ivRemoveTravel).getVisibility());
        list.performItemClick(null, 0, 0);
        assertNull(alertMessage()); // no removal offered

        claim.findViewById(R.id.btn_Next_Travel).performClick();
        // The single row carries 7.4 km and the amount 75, and the final field is 1.
        assertSql("ravi|CLAIM|TKT0901|Travel Expense^Bike^Home^Koramangala 5th Block, Bengaluru 560095^7.4^75^Travel Expense"
                + "^TKT0901_1||ACT0901|1", JOB);

        // the stand-in takes the job when the sync service sends it
        ChkUpdatesServiceNew sync = Robolectric.buildService(ChkUpdatesServiceNew.class).create().get();
        // onStart(null, 0) is the older Service callback, called directly. The looper is then
        // idled for 13 simulated seconds so delayed work runs, and the test waits until the job
        // has left the queue.
        sync.onStart(null, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        waitFor(() -> column(JOB).isEmpty());
        // The server records the claim as Submitted, with the amount as "75.0", the kilometres as
        // "7.4" and SuperClaim "1".
        assertEquals("Submitted|75.0|7.4|1", String.join("|", server.claim("TKT0901").get("Status"),
                server.claim("TKT0901").get("ClaimedAmount"), server.claim("TKT0901").get("ClaimedKms"),
                server.claim("TKT0901").get("SuperClaim")));
        sync.onDestroy();
    }

    static String items(Activity a, int spinner) {
        Spinner s = a.findViewById(spinner);
        StringBuilder sb = new StringBuilder();
        // "[" is added only with the first item, so an empty spinner gives "]" alone.
        for (int i = 0; i < s.getCount(); i++) sb.append(i == 0 ? "[" : ", ").append(s.getItemAtPosition(i));
        return sb.append("]").toString();
    }
}
