/*
 * Checks the nearby-ATM screen against the test server after logging in and setting a fixed GPS
 * fix on the shadowed LocationManager. Each test builds the screen and idles the main looper until
 * its list gets an adapter. The first test reads row 0 and follows the map button to the intent it
 * starts. The second test rotates the screen while the load is held back. It then checks that the
 * loading dialog is gone and that the recreated screen still fills its list.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FindNearbyATMTest extends ServerTestBase {
    // The phone's last known GPS fix: Koramangala, beside BLR0002
    static void standAtKoramangala() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9300);
        here.setLongitude(77.6250);
        // The fix is set for the GPS provider only, so a lookup through any other provider finds
        // nothing here.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void listsTheNearestATMsAndShowsThemOnTheMap() {
        login("ravi", "ravi@123");
        standAtKoramangala();

        FindNearbyATM screen = Robolectric.buildActivity(FindNearbyATM.class, new Intent(app(), FindNearbyATM.class)).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // The adapter stays null until the load comes back, so waitFor polls every 20 ms and fails
        // after 20 seconds.
        waitFor(() -> list.getAdapter() != null);

        // Six rows come back for this fix, and row 0 is expected to be BLR0002, the ATM beside the
        // fix.
        assertEquals(6, list.getAdapter().getCount());
        // Passing a null convertView makes the adapter inflate a fresh row, so its text views can
        // be read without the list being laid out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("BLR0002", ((TextView) first.findViewById(R.id.tvATMID)).getText().toString());
        assertEquals("Canara Bank", ((TextView) first.findViewById(R.id.tvBank)).getText().toString());
        assertEquals("Working", ((TextView) first.findViewById(R.id.tvStatus)).getText().toString());

        screen.findViewById(R.id.findatmmap).performClick();
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapsViewActivity.class.getName(), map.getComponent().getClassName());
        // BankId and Latitude are parallel lists, so index 0 of each describes the same ATM;
        // 12.9279 is that ATM's latitude, not the phone's 12.9300.
        assertEquals("BLR0002", map.getStringArrayListExtra("BankId").get(0));
        assertEquals(Arrays.asList("12.9279"), map.getStringArrayListExtra("Latitude").subList(0, 1));
    }

    @Test
    public void turningThePhoneWhileTheListLoadsLeavesNoDialogBehind() {
        login("ravi", "ravi@123");
        standAtKoramangala();

        ActivityController<FindNearbyATM> screen;
        Dialog loading;
        synchronized (server) { // the list is still loading when the phone is turned
            screen = Robolectric.buildActivity(FindNearbyATM.class, new Intent(app(), FindNearbyATM.class)).setup();
            // Right after setup, the latest dialog is the loading dialog of the first instance.
            loading = ShadowDialog.getLatestDialog();
            RuntimeEnvironment.setQualifiers("+land");
            // The +land qualifier changes the orientation, and configurationChange recreates the
            // activity, so the old instance's dialog must already be dismissed.
            screen.configurationChange();
            assertFalse(loading.isShowing());
        }
        // After the change, screen.get() is the recreated activity, so this checks that the new
        // instance's list is filled.
        ListView list = screen.get().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getCount());
    }
}
