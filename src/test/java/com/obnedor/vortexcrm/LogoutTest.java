/*
 * Hosts LogoutActivity as the Logout tab of a logged-in HomeTab and answers the exit prompt the
 * tab shows. Confirming while online ends the server session and clears GUID and Username.
 * Declining switches back to the first tab and keeps the session. Confirming while offline asks a
 * second time and then closes without telling the server.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LogoutTest extends ServerTestBase {
    /**
     * The field keeps the host, so a test can read its current tab after logoutTab returns.
     */
    private HomeTab home;

    // The Logout tab's screen, hosted in HomeTab as its tab starts it
    private LogoutActivity logoutTab() {
        home = Robolectric.buildActivity(HomeTab.class, login("ravi", "ravi@123")).setup().get();
        // Index 3 is the fourth tab, Logout.
        home.getTabHost().setCurrentTab(3);
        Intent tab = shadowOf(shadowOf(home.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        ActivityController<LogoutActivity> logout = Robolectric.buildActivity(LogoutActivity.class, tab);
        // The parent is set before setup(), so the screen's create and resume already run with
        // HomeTab as its parent.
        shadowOf(logout.get()).setParent(home);
        return logout.setup().get();
    }

    @Test
    public void logoutEndsTheServerSession() {
        LogoutActivity logout = logoutTab();
        String guid = prefs().getString("GUID", "");
        assertEquals("ravi", server.sessions().get(guid));
        // The prompt is showing as soon as the tab's screen is set up, with no tap needed.
        assertEquals("Do you want to exit?", alertMessage());
        pressAlert(AlertDialog.BUTTON_POSITIVE);
        // The logout call comes back asynchronously, so the test polls until the screen finishes.
        waitFor(logout::isFinishing);
        assertTrue(server.sessions().isEmpty());
        // The null default makes a missing key fail, which shows that the app leaves an empty
        // string in place.
        assertEquals("", prefs().getString("GUID", null));
        assertEquals("", prefs().getString("Username", null));
        // the next start shows the login screen, the last server filled in, instead of resuming the session
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With an empty GUID, the login screen starts nothing, and its URL field shows the bare
        // server URL rather than the stored endpoint.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(server.serverUrl(), text(login, R.id.etServerURL));
    }

    @Test
    public void declineGoesBackToCallList() {
        logoutTab();
        pressAlert(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, home.getTabHost().getCurrentTab());
        // One session remains, the one the login opened.
        assertEquals(1, server.sessions().size());
    }

    @Test
    public void offlineLogoutForcesTheClose() {
        LogoutActivity logout = logoutTab();
        goOffline();
        pressAlert(AlertDialog.BUTTON_POSITIVE);
        // Offline, the first confirmation leads to a second prompt instead of a server call.
        assertEquals("Do you want to forcefully close this application?", alertMessage());
        pressAlert(AlertDialog.BUTTON_POSITIVE);
        // The screen is finishing right after the press, with no background call to wait for.
        assertTrue(logout.isFinishing());
        assertEquals("", prefs().getString("GUID", null));
        assertEquals(1, server.sessions().size()); // the server is not told
    }
}
