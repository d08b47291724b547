package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Logs in, opens the Call List tab as HomeTab does, taps its rows and picks actions from the grid
public abstract class CallActionTestBase extends ServerTestBase {
    protected ActivityController<NewPendingCalls> listCtl;
    protected NewPendingCalls list;

    @Before
    public void gpsFix() {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9121);
        here.setLongitude(77.6446);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    // The Call List tab with the extras HomeTab gives it after a login, its first page loaded
    protected void openCallList() {
        Intent home = login("ravi", "ravi@123");
        Intent tab = new Intent(app(), NewPendingCalls.class);
        for (String key : new String[]{"fromDate", "toDate", "callType", "field", "wildCard", "fieldText", ""})
            tab.putExtra(key, "");
        tab.putExtra("pageno", home.getStringExtra("pageno"));
        tab.putExtra("spstart", home.getStringExtra("separtorstart"));
        tab.putExtra("spreach", home.getStringExtra("separtorreach"));
        tab.putExtra("spdate", home.getStringExtra("startdate"));
        tab.putExtra("count", home.getIntExtra("cnt", 0));
        listCtl = Robolectric.buildActivity(NewPendingCalls.class, tab).setup();
        list = listCtl.get();
        waitFor(() -> rows(list, R.id.calllistview) > 0 && list.ticketNo.length == rows(list, R.id.calllistview));
    }

    // The user comes back to the list from a screen it opened
    protected void backToList() {
        listCtl.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Taps the ticket's row: the grid of the dialog it opened, or null for a plain alert
    protected GridView tap(String ticket) {
        int pos = Arrays.asList(list.ticketNo).indexOf(ticket);
        ShadowDialog.reset();
        ((ListView) list.findViewById(R.id.calllistview)).performItemClick(null, pos, pos);
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : (GridView) d.findViewById(R.id.gridview);
    }

    // Taps the ticket's row, picks the labelled action and answers the screen it started
    protected Intent pick(String ticket, String label) {
        shadowOf(list).clearNextStartedActivities();
        GridView grid = tap(ticket);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(grid.getAdapter().getItem(i))) grid.performItemClick(null, i, i);
        }
        return shadowOf(list).getNextStartedActivity();
    }

    // Sends the queued jobs as ChkUpdatesServiceNew does on its timer, then waits until the
    // replies and the list reloads they start have all been handled
    protected void sendJobs() {
        AtomicInteger busy = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            busy.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    busy.decrementAndGet();
                }
            });
        });
        Robolectric.buildService(ChkUpdatesServiceNew.class).create().get().onStart(null, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        waitFor(() -> busy.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals("0", query("SELECT COUNT(*) FROM tbl_save_jobs"));
    }

    // The first queued job's TBL_NAME and the named columns, "|"-joined
    protected static String job(String table, String... cols) {
        return query("SELECT TBL_NAME||'|'||" + String.join("||'|'||", cols)
                + " FROM tbl_save_jobs WHERE TBL_NAME=? ORDER BY ROWNO", table);
    }
}
