package com.obnedor.vortexcrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnedor.vortexcrm.helper.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

// Helpers for the Call List jobs: the intents HomeTab gives its tabs, the list on screen, the local tables
public abstract class CallListTestBase extends ServerTestBase {
    // The intent HomeTab hands to its tab "Tab 1" (Call List) or "Tab 2" (Claim List)
    protected static Intent tabIntent(Intent home, String tag) {
        HomeTab h = Robolectric.buildActivity(HomeTab.class, home).setup().get();
        ShadowTabHost tabs = Shadow.extract(h.getTabHost());
        return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag(tag))).getContentAsIntent();
    }

    protected Intent home;

    // Logs in and opens the Call List tab, waiting for its first page
    protected ActivityController<NewPendingCalls> openCallList() {
        home = login("ravi", "ravi@123");
        ActivityController<NewPendingCalls> c = newCallList();
        waitFor(() -> rows(c.get()) != null);
        return c;
    }

    // Another Call List tab of the same session, as HomeTab starts it
    protected ActivityController<NewPendingCalls> newCallList() {
        return Robolectric.buildActivity(NewPendingCalls.class, tabIntent(home, "Tab 1")).setup();
    }

    protected static ListAdapter rows(Activity a) {
        return ((ListView) a.findViewById(R.id.calllistview)).getAdapter();
    }

    // The ATM IDs of the rows shown
    @SuppressWarnings("unchecked")
    protected static List<String> atms(Activity a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rows(a).getCount(); i++) l.add(((Map<String, String>) rows(a).getItem(i)).get("mATMID"));
        return l;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // One column of a query on the app's database, as strings
    protected static List<String> query(String sql, String... args) {
        List<String> l = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            while (c.moveToNext()) l.add(c.getString(0));
        }
        return l;
    }

    // The columns of the first row of a query
    protected static List<String> row(String sql, String... args) {
        List<String> l = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, args)) {
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) l.add(c.getString(i));
        }
        return l;
    }

    private static SQLiteDatabase db() {
        return new DatabaseHelper(app(), "vortex_crm_db", null, 64).getReadableDatabase();
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    protected static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    protected static void clickDialogOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
