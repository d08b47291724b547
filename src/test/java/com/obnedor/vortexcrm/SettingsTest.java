/*
 * Robolectric tests of the profile settings screen and the change-password screen, run with the
 * server that ServerTestBase provides. The first test toggles the GPS checkbox and checks the
 * stored preference, then taps the two navigation buttons and checks which activity each one
 * starts. The other two tests log in and fill the four password fields through save. They check
 * the alert text and the password the server then holds, and the toasts shown when the server is
 * stopped or the network is off.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends ServerTestBase {
    @Test
    public void settingsOpenScreensAndSwitchGpsPrompt() {
        // Written before the activity is built, and the assertion below expects this "No" to show
        // as an unchecked box.
        prefs().edit().putString("GPS_Enable", "No").commit(); // as login leaves it
        ProfileSetting settings = Robolectric.buildActivity(ProfileSetting.class).setup().get();
        CheckBox gps = settings.findViewById(R.id.cbGPSEnable);
        assertFalse(gps.isChecked());
        // Each click flips the stored value, so two clicks go from "Yes" back to "No".
        gps.performClick();
        assertEquals("Yes", prefs().getString("GPS_Enable", ""));
        gps.performClick();
        assertEquals("No", prefs().getString("GPS_Enable", ""));
        settings.findViewById(R.id.btnChangePassword).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the check after the
        // next click sees only that click's intent.
        assertEquals(ChangePassword.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.btnFindATM).performClick();
        assertEquals(FindNearbyATM.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordOnTheServerOfTheLogin() {
        login("ravi", "ravi@123");
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        save(screen, "ravi", "ravi@123", "ravi#456", "ravi#456");
        assertEquals("Password Changed Successfully", waitForAlert());
        // The server's record of the engineer has changed, so the request reached it and did not
        // only update the screen.
        assertEquals("ravi#456", server.engineer("ravi").get("Password"));
        pressAlert(AlertDialog.BUTTON_NEUTRAL);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Checks the one flag bit, because other flags may also be set on the intent.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changePasswordFailuresAreShown() {
        login("ravi", "ravi@123");
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        save(screen, "ravi", "wrong", "ravi#456", "ravi#456");
        assertEquals("Invalid Username or Old Password", waitForAlert());
        // A confirm value that differs from the new password is refused, and after both refusals
        // the server still holds the old password.
        save(screen, "ravi", "ravi@123", "ravi#456", "ravi#789");
        assertEquals("New Password and Confirm Password do not match", waitForAlert());
        assertEquals("ravi@123", server.engineer("ravi").get("Password"));
        // With the server stopped, the same valid input now fails at the request itself.
        server.stop();
        save(screen, "ravi", "ravi@123", "ravi#456", "ravi#456");
        // The toast is awaited rather than read at once, because the failure shows up only after
        // the request has been tried.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Couldn't connect to server", ShadowToast.getTextOfLatestToast());
        goOffline();
        ChangePassword offline = Robolectric.buildActivity(ChangePassword.class).setup().get();
        save(offline, "ravi", "ravi@123", "ravi#456", "ravi#456");
        // Read at once without waiting, so the offline check happens before any request is made.
        assertEquals("Please check your network connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills user, old, new and confirm in that order, then taps Save, and leaves checking the
     * result to the caller.
     */
    private static void save(ChangePassword screen, String user, String old, String pw, String confirm) {
        type(screen, R.id.unameChangePassword, user);
        type(screen, R.id.Old_Password, old);
        type(screen, R.id.New_Password, pw);
        type(screen, R.id.Confirm_Password, confirm);
        screen.findViewById(R.id.Save_Password).performClick();
    }
}
