package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.obnedor.vortexcrm.helper.DatabaseHelper;
import com.obnedor.vortexcrm.helper.TinyDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SessionTestBase {
    @Test
    public void loginOpensHomeWithSession() {
        Intent home = login("ravi", "ravi@123");
        assertEquals(HomeTab.class.getName(), home.getComponent().getClassName());
        String guid = prefs().getString("GUID", "");
        assertFalse(guid.isEmpty());
        assertEquals("ravi", server.sessions().get(guid));
        // master lists in their tables
        SQLiteDatabase db = new DatabaseHelper(app(), null, null, 0).getReadableDatabase();
        assertEquals(20, DatabaseUtils.queryNumEntries(db, "synctable"));
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "fieldtable"));
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "tbl_sub_status_list"));
        assertEquals(3, DatabaseUtils.queryNumEntries(db, "tbl_idle_reason"));
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "tbl_callrejected_reason"));
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "tbl_followup_status"));
        assertEquals(9, DatabaseUtils.queryNumEntries(db, "tbl_response_category"));
        // image types in TinyDB, start flags and session in prefs
        TinyDB tiny = new TinyDB(app());
        assertTrue(tiny.getString("code").startsWith("IMG01^IMG02^"));
        assertTrue(tiny.getString("type").startsWith("ATM Front View^ATM Back View^"));
        assertTrue(tiny.getString("imgmandatory").startsWith("1|True^2|True^3|False^"));
        assertEquals("yes", prefs().getString("separtorstart", null));
        assertEquals("no", prefs().getString("separtorreach", null));
        assertEquals("yes", home.getStringExtra("separtorstart"));
        assertEquals(server.serverUrl() + "/AndroidMobileAPI/MobileAppSoap.asmx", prefs().getString("URL_LINK", ""));
        assertEquals("ravi", prefs().getString("Username", ""));
        assertEquals("No", prefs().getString("GPS_Enable", ""));
    }

    @Test
    public void emptyFieldsAndNoNetworkStopTheLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login).performClick();
        assertEquals("Username Cannot be empty", message(ShadowAlertDialog.getLatestAlertDialog()));
        type(login, R.id.uname, "ravi");
        login.findViewById(R.id.login).performClick();
        assertEquals("Password Cannot be empty", message(ShadowAlertDialog.getLatestAlertDialog()));
        type(login, R.id.pwd, "ravi@123");
        type(login, R.id.etServerURL, " ");
        login.findViewById(R.id.login).performClick();
        assertEquals("Server URL Cannot be empty", message(ShadowAlertDialog.getLatestAlertDialog()));
        type(login, R.id.etServerURL, server.serverUrl());
        offline();
        login.findViewById(R.id.login).performClick();
        assertEquals("could not connect to server please verify internet connectivity", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(server.sessions().isEmpty());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.uname, "ravi");
        type(login, R.id.pwd, "wrong");
        type(login, R.id.etServerURL, server.serverUrl());
        login.findViewById(R.id.login).performClick();
        AlertDialog dialog = waitForDialog();
        assertEquals("Invalid Username or Password", message(dialog));
        press(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("", ((TextView) login.findViewById(R.id.pwd)).getText().toString());
        assertEquals("", prefs().getString("GUID", ""));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(server.sessions().isEmpty());
    }

    @Test
    public void savedSessionOpensHomeDirectly() {
        prefs().edit().putString("GUID", "saved-guid").putString("separtorstart", "no").putString("separtorreach", "yes").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeTab.class.getName(), home.getComponent().getClassName());
        assertEquals("yes", home.getStringExtra("separtorreach"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void homeHasFourTabsOpeningOnCallList() {
        HomeTab home = Robolectric.buildActivity(HomeTab.class, login("ravi", "ravi@123")).setup().get();
        ShadowTabHost tabs = shadowOf(home.getTabHost());
        String[] labels = {"Call List", "Claim List", "Settings", "Logout"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], shadowOf(tabs.getSpecByTag("Tab " + (i + 1))).getIndicatorLabel());
        }
        assertNull(tabs.getSpecByTag("Tab 5"));
        assertEquals(0, home.getTabHost().getCurrentTab());
        Intent callList = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
        assertEquals(NewPendingCalls.class.getName(), callList.getComponent().getClassName());
        assertEquals("yes", callList.getStringExtra("spstart"));
        assertEquals("1", callList.getStringExtra("pageno"));
    }
}
