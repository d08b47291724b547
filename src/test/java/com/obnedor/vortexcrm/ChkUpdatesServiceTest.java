/*
 * Robolectric tests for ChkUpdatesServiceNew, which sends the jobs queued in tbl_save_jobs to the
 * server on a 12-second tick and then reloads the local call and claim lists. Jobs are put in the
 * queue directly with SyncDBAdapter.insertSaveJobs, taking 35 column values that queue and accept
 * build. startAndTick registers a receiver that records the queue at each "updateDB" broadcast,
 * then starts the service and advances the main-looper clock by one tick. settle and tasksRun wait
 * for the service's AsyncTask work before the tests read the server's records, the local tables,
 * the recorded queue states and the notification. The cases cover send order, removing answered
 * jobs, dropping jobs tried too often, slow replies and a server that cannot be reached.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnedor.vortexcrm.adapter.SyncDBAdapter;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChkUpdatesServiceTest extends CallListTestBase {
    /**
     * The time string used for the date fields of the queued jobs.
     */
    static final String NOW = "March 20, 2025 10:15:00 AM";
    // The queue as the open list sees it at each "updateDB" broadcast (repeats left out)
    final List<String> seen = new ArrayList<>();

    // Queues a job as the screens do; cols are "n=value" for COLn, the other columns ""
    void queue(String tbl, int syncCount, String... cols) {
        // The job has 35 value columns; any column not named in cols stays "".
        String[] c = new String[35];
        Arrays.fill(c, "");
        // "n=value" sets index n-1 to the text after the first '=', so "4=Call Accepted" puts
        // "Call Accepted" in c[3], and values may contain '='.
        for (String col : cols) c[Integer.parseInt(col.split("=")[0]) - 1] = col.substring(col.indexOf('=') + 1);
        // The job belongs to user "ravi" and carries the stored GUID, or "" if none is stored.
        new SyncDBAdapter(app()).open().insertSaveJobs("ravi", prefs().getString("GUID", ""), tbl, syncCount, c[0], c[1],
                c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[13], c[14], c[15], c[16], c[17], c[18],
                c[19], c[20], c[21], c[22], c[23], c[24], c[25], c[26], c[27], c[28], c[29], c[30], c[31], c[32], c[33], c[34]);
    }

    void accept(String ticket, int syncCount) { // as CallAccepted queues an accepted call
        queue("FollowUp", syncCount, "1=" + ticket, "2=On my way", "3=" + NOW, "4=Call Accepted", "5=12.97", "6=77.59",
                "7=GPS", "8=Call Accepted", "9=March 20, 2025 12:00:00 PM");
    }

    String queued() {
        // group_concat gives the TBL_NAMEs comma-joined in ROWNO order, and ifnull turns the NULL
        // it yields for an empty table into "".
        return query("SELECT ifnull(group_concat(TBL_NAME), '') FROM (SELECT TBL_NAME FROM tbl_save_jobs ORDER BY ROWNO)");
    }

    // Starts the service as the list tabs do and lets its first 12-second tick run
    ChkUpdatesServiceNew startAndTick() {
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The queue is read when the broadcast arrives, so each entry is the state the
                // list saw at that moment.
                String q = queued();
                // Only "updateDB" messages are recorded, and a state equal to the last one
                // recorded is skipped.
                if ("updateDB".equals(intent.getStringExtra(ChkUpdatesServiceNew.SERVICE_MESSAGE))
                        && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(q))) seen.add(q);
            }
        }, new IntentFilter(ChkUpdatesServiceNew.SERVICE_RESULT));
        ChkUpdatesServiceNew service = Robolectric.buildService(ChkUpdatesServiceNew.class,
                new Intent(app(), ChkUpdatesServiceNew.class)).create().startCommand(0, 1).get();
        // Advancing the clock 12 seconds runs the first tick the service scheduled on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        return service;
    }

    // Waits until the queue is empty and, on two polls in a row, no task of the service is left running
    void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        // The counter resets to 0 whenever the queue is not empty, a pool thread is busy, a pool
        // task is waiting or the looper has work, so it reaches 2 only on two quiet polls in a
        // row.
        waitFor(() -> (quiet[0] = count("tbl_save_jobs", null) == 0 && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0) == 2);
    }

    // Waits until the tasks the service has started so far have run (they run one after another)
    static void tasksRun() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks in order, so this countdown runs only after every task
        // queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    static String notificationTitle() {
        // The service's notification uses id 1; this returns null if none has been posted.
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void tickSendsEachQueuedJobAndReloadsTheLists() {
        login("ravi", "ravi@123");
        // Six kinds of job are queued, one each: FollowUp, ReachedSite, CALLCLOSE, CLAIM,
        // StartSite and Cancellationdetail.
        accept("TKT1001", 0);
        queue("ReachedSite", 0, "1=TKT1003", "2=Reached", "3=" + NOW, "4=Engineer Reached", "5=12.95", "6=77.69", "7=GPS",
                "8=Engineer Reached", "9=" + NOW, "10=" + NOW, "11=12.95", "12=77.69", "13=Reached");
        // The spare part row belongs to the close of TKT1005 and must be cleared once that close
        // is sent.
        new SyncDBAdapter(app()).open().insertSaveSpareUsed("TKT1005", "MC1001", "Cash Dispenser", "Pick module belt", "SN1", 1);
        queue("CALLCLOSE", 0, "1=TKT1005", "2=20/03/2025 09:00", "3=20/03/2025 09:30", "4=20/03/2025 09:45",
                "5=20/03/2025 10:05", "6=Part Replaced", "7=Belt changed", "8=No", "9=Problem Solved", "10=0", "11=10",
                "12=Waiting for Spare", "21=START1", "22=MC1001^1|", "23=" + NOW, "24=12.97", "25=77.64", "26=GPS", "28=Yes",
                "29=Yes", "31=END1");
        queue("CLAIM", 0, "1=TKT0901", "30=Travel Expense^Bike^Home^Site^12^150^fuel^T100_1|", "32=ACT0901", "35=0");
        queue("StartSite", 0, "1=" + NOW, "2=12.93", "3=77.62");
        queue("Cancellationdetail", 0, "1=" + NOW, "2=12.93", "3=77.62", "4=Customer asked to come tomorrow");

        ChkUpdatesServiceNew service = startAndTick();
        settle();

        // The service runs in the foreground, with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals("Yes", server.call("TKT1001").get("CallAccepted"));
        assertEquals("Yes", server.call("TKT1003").get("Reachedflag"));
        assertEquals("Closed", server.call("TKT1005").get("Status"));
        assertEquals("END1", server.call("TKT1005").get("EndQR"));
        assertEquals(0, count("tbl_save_spareused", null));
        assertEquals("Submitted", server.claim("TKT0901").get("Status"));
        assertEquals("Customer asked to come tomorrow", server.engineer("ravi").get("CancelComments"));
        // the lists as the server now has them, the open list told to reload, the user notified
        assertEquals(0, count("pendingcalls", "TICKET_NUMBER='TKT1005'"));
        assertEquals(1, count("pendingcalls", "TICKET_NUMBER='TKT1001' AND CALL_ACCEPTED='Yes'"));
        assertEquals(1, count("pendingcallsclaim", "TICKET_NUMBER='TKT1005'"));
        assertEquals(0, count("pendingcallsclaim", "TICKET_NUMBER='TKT0901'"));
        // A recorded "" means the open list was told to reload once the queue was empty.
        assertTrue(seen.contains(""));
        assertEquals("Call Closed/Updated", notificationTitle());
    }

    @Test
    public void reloadKeepsThePageOnScreen() {
        NewPendingCalls list = openCallList().get();
        list.findViewById(R.id.button_Next).performClick();
        waitFor(() -> text(list, R.id.text_Pno).equals("2"));

        // Page 2 is on screen when the service reloads the lists.
        startAndTick(); // ravi's open calls are news to the first update check: both lists reload
        settle();

        // Only one queue state was broadcast, the empty queue, since nothing was queued.
        assertEquals(Arrays.asList(""), seen);
        // After the reload the list stays on page 2 with the same rows and totals.
        assertEquals("2", text(list, R.id.text_Pno));
        assertEquals(Arrays.asList("BLR0006", "BLR0001"), atms(list));
        assertEquals("12", text(list, R.id.records));
        assertEquals("2", text(list, R.id.textTotalPages));
    }

    @Test
    public void aLateReplyRemovesOnlyItsOwnJob() throws Exception {
        login("ravi", "ravi@123");
        accept("TKT1001", 0);
        queue("ReachedSite", 0, "1=TKT1003", "2=Reached", "3=" + NOW, "4=Engineer Reached", "5=12.95", "6=77.69", "7=GPS",
                "8=Engineer Reached", "9=" + NOW, "10=" + NOW, "11=12.95", "12=77.69", "13=Reached");
        synchronized (server) { // a slow server: the next tick comes before it answers, and sends the first job again
            // Holding the server's lock while two ticks pass means the first job is sent twice
            // before either reply comes.
            startAndTick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        }
        tasksRun(); // both answers are in
        synchronized (server) { // both answers to the first job are handled; the second job is sent, not yet answered
            // With the lock held again, only the replies to the first job are handled; ReachedSite
            // must still be queued, so the second reply did not remove another job.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("ReachedSite", queued());
        }
        settle();
        assertEquals("Yes", server.call("TKT1003").get("Reachedflag"));
    }

    @Test
    public void queueKeepsItsOrderRemovesAnsweredJobsAndDropsOverTriedOnes() throws Exception {
        login("ravi", "ravi@123");
        accept("TKT2001", 0); // meena's call: the server answers with an Exception
        queue("StartSite", 0, "1=" + NOW, "2=12.93", "3=77.62");
        // This job is queued after StartSite, and the test expects the queue order kept, so the
        // start is sent first.
        queue("Cancellationdetail", 0, "1=" + NOW, "2=12.93", "3=77.62", "4=Cancelled after start"); // needs the start first
        accept("TKT1002", 2); // tried twice already: sent once more
        accept("TKT1007", 3); // tried three times: dropped unsent

        startAndTick();
        settle();

        // Worked trace: the TKT2001 job is removed after its Exception reply and TKT1007 is
        // dropped unsent, leaving StartSite, Cancellationdetail and FollowUp(TKT1002). Each sent
        // job is then removed in turn until the queue is "".
        assertEquals(Arrays.asList("StartSite,Cancellationdetail,FollowUp", "Cancellationdetail,FollowUp", ""), seen);
        // The call refused with an Exception stays unaccepted on the server.
        assertEquals("No", server.call("TKT2001").get("CallAccepted"));
        assertEquals("Cancelled after start", server.engineer("ravi").get("CancelComments"));
        assertEquals("Yes", server.call("TKT1002").get("CallAccepted"));
        // The over-tried job never reached the server.
        assertEquals("No", server.call("TKT1007").get("CallAccepted"));
    }

    @Test
    public void jobsWaitWhileTheServerIsOutOfReach() throws Exception {
        login("ravi", "ravi@123");
        String url = prefs().getString("URL_LINK", "");
        // Port 0 gets a free port and the socket closes at the end of the try block, so the URL
        // points at a port with nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            prefs().edit().putString("URL_LINK", "http://127.0.0.1:" + closed.getLocalPort() + "/VortexCRM").commit();
        }
        accept("TKT1001", 0);
        accept("TKT1002", 0);
        startAndTick();
        // Each round first lets the previous tick's tasks finish, then runs the next tick.
        for (int tick = 0; tick < 4; tick++) { // a minute out of reach
            tasksRun();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        }
        tasksRun();
        shadowOf(Looper.getMainLooper()).idle();
        // After five failed ticks both jobs are still queued in order; the test expects neither to
        // be dropped.
        assertEquals("FollowUp,FollowUp", queued());

        // With the real URL restored, the next tick sends both jobs.
        prefs().edit().putString("URL_LINK", url).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        settle();
        assertEquals("Yes", server.call("TKT1001").get("CallAccepted"));
        assertEquals("Yes", server.call("TKT1002").get("CallAccepted"));
    }
}
