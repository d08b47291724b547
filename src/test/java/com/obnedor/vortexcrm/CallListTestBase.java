package com.obnedor.vortexcrm;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

// Helpers for the Call List tests: the intents HomeTab gives its tabs, the list on screen, the local tables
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
        waitFor(() -> adapter(c.get()) != null);
        return c;
    }

    // Another Call List tab of the same session, as HomeTab starts it
    protected ActivityController<NewPendingCalls> newCallList() {
        return Robolectric.buildActivity(NewPendingCalls.class, tabIntent(home, "Tab 1")).setup();
    }

    protected static ListAdapter adapter(Activity a) {
        return ((ListView) a.findViewById(R.id.calllistview)).getAdapter();
    }

    // The ATM IDs of the rows shown
    @SuppressWarnings("unchecked")
    protected static List<String> atms(Activity a) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < adapter(a).getCount(); i++) l.add(((Map<String, String>) adapter(a).getItem(i)).get("mATMID"));
        return l;
    }

    // The columns of the first row of a query
    protected static List<String> row(String sql, String... args) {
        List<String> l = new ArrayList<>();
        try (SQLiteDatabase db = db(); Cursor c = db.rawQuery(sql, args)) {
            for (int i = 0; c.moveToFirst() && i < c.getColumnCount(); i++) l.add(c.getString(i));
        }
        return l;
    }
}
