/*
 * Drives the login screen against the test server and checks what a successful login leaves
 * behind. That means a server session keyed by the GUID in prefs, master lists in database tables,
 * image types in TinyDB, and start flags and the server URL in prefs. Empty fields, no network and
 * a wrong password must start no activity and open no server session. A GUID already saved in
 * prefs sends the screen straight to HomeTab. The last test reads the four tabs HomeTab builds
 * from the login's intent.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.obnedor.vortexcrm.helper.TinyDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {
    @Test
    public void loginOpensHomeWithSession() {
        Intent home = login("ravi", "ravi@123");
        assertEquals(HomeTab.class.getName(), home.getComponent().getClassName());
        // The empty default makes a missing key fail the isEmpty check instead of throwing.
        String guid = prefs().getString("GUID", "");
        assertFalse(guid.isEmpty());
        // server.sessions maps each GUID the server issued to its user, so the app must have
        // stored exactly the GUID the server handed out.
        assertEquals("ravi", server.sessions().get(guid));
        // master lists in their tables
        assertEquals(20, count("synctable", null));
        assertEquals(4, count("fieldtable", null));
        assertEquals(4, count("tbl_sub_status_list", null));
        assertEquals(3, count("tbl_idle_reason", null));
        assertEquals(4, count("tbl_callrejected_reason", null));
        assertEquals(4, count("tbl_followup_status", null));
        assertEquals(9, count("tbl_response_category", null));
        // image types in TinyDB, start flags and session in prefs
        TinyDB tiny = new TinyDB(app());
        // TinyDB holds these lists as ^-separated strings. startsWith checks only the first
        // entries, so more entries from the server do not break the test.
        assertTrue(tiny.getString("code").startsWith("IMG01^IMG02^"));
        assertTrue(tiny.getString("type").startsWith("ATM Front View^ATM Back View^"));
        // Each imgmandatory entry is an index and a flag joined by |, such as 1|True for the first
        // image type.
        assertTrue(tiny.getString("imgmandatory").startsWith("1|True^2|True^3|False^"));
        assertEquals("yes", prefs().getString("separtorstart", null));
        assertEquals("no", prefs().getString("separtorreach", null));
        assertEquals("yes", home.getStringExtra("separtorstart"));
        // The app stores the typed server URL with the SOAP endpoint path appended, not the bare
        // URL.
        assertEquals(server.serverUrl() + "/AndroidMobileAPI/MobileAppSoap.asmx", prefs().getString("URL_LINK", ""));
        assertEquals("ravi", prefs().getString("Username", ""));
        assertEquals("No", prefs().getString("GPS_Enable", ""));
        // The password must not be written to prefs at all, not even as an empty value.
        assertFalse(prefs().contains("PASSWORD"));
    }

    @Test
    public void emptyFieldsAndNoNetworkStopTheLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each press shows only the message of the first field still failing, so filling the
        // fields one by one walks through the checks in order.
        login.findViewById(R.id.login).performClick();
        assertEquals("Username Cannot be empty", alertMessage());
        type(login, R.id.uname, "ravi");
        login.findViewById(R.id.login).performClick();
        assertEquals("Password Cannot be empty", alertMessage());
        type(login, R.id.pwd, "ravi@123");
        // A single space is enough to get the empty-URL message, so whitespace alone counts as
        // empty.
        type(login, R.id.etServerURL, " ");
        login.findViewById(R.id.login).performClick();
        assertEquals("Server URL Cannot be empty", alertMessage());
        type(login, R.id.etServerURL, server.serverUrl());
        // goOffline marks mobile and wifi disconnected and clears the active network, so the app's
        // connection check fails and only a toast is shown.
        goOffline();
        login.findViewById(R.id.login).performClick();
        assertEquals("could not connect to server please verify internet connectivity", ShadowToast.getTextOfLatestToast());
        // Idling runs any work still posted, so a late start of HomeTab would show up in the next
        // assertion.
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
        // waitForAlert skips the progress dialog and returns the server's message once the call
        // has come back.
        assertEquals("Invalid Username or Password", waitForAlert());
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        // After the error is dismissed, the password field is cleared and no GUID is saved.
        assertEquals("", text(login, R.id.pwd));
        assertEquals("", prefs().getString("GUID", ""));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(server.sessions().isEmpty());
    }

    @Test
    public void savedSessionOpensHomeDirectly() {
        // commit writes synchronously, so the activity built next already reads these values; this
        // GUID was never issued by the server.
        prefs().edit().putString("GUID", "saved-guid").putString("separtorstart", "no").putString("separtorreach", "yes").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeTab.class.getName(), home.getComponent().getClassName());
        // The extra carries the saved separtorreach value into HomeTab.
        assertEquals("yes", home.getStringExtra("separtorreach"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void homeHasFourTabsOpeningOnCallList() {
        HomeTab home = Robolectric.buildActivity(HomeTab.class, login("ravi", "ravi@123")).setup().get();
        ShadowTabHost tabs = shadowOf(home.getTabHost());
        String[] labels = {"Call List", "Claim List", "Settings", "Logout"};
        // Tags run from Tab 1 to Tab 4, so index i is checked against tag i+1.
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], shadowOf(tabs.getSpecByTag("Tab " + (i + 1))).getIndicatorLabel());
        }
        assertNull(tabs.getSpecByTag("Tab 5"));
        assertEquals(0, home.getTabHost().getCurrentTab());
        // getContentAsIntent gives the intent the first tab would start, without starting it.
        Intent callList = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
        assertEquals(NewPendingCalls.class.getName(), callList.getComponent().getClassName());
        assertEquals("yes", callList.getStringExtra("spstart"));
        assertEquals("1", callList.getStringExtra("pageno"));
    }
}
