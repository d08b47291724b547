/*
 * Tests that the location service reports each simulated fix to the stub server and marks GPS
 * fixes as GPS and network fixes as NONGPS. It also checks that the service stops reporting once
 * destroyed.
 */
package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class BackgroundServiceTest extends ServerTestBase {
    /**
     * Static and never reset, so fix times keep rising across tests as well.
     */
    static long minutes;

    // Each fix a minute after the last, past the service's 60 s update interval
    static void fix(String provider, double lat, double lon) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        // The pre-increment puts the first fix one minute in, and each later fix a minute after
        // the last.
        fix.setElapsedRealtimeNanos(TimeUnit.MINUTES.toNanos(++minutes));
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    // Starts the service as the list tabs do
    static ServiceController<BackgroundService> start() {
        Intent intent = new Intent(app(), BackgroundService.class);
        // The service is given the server URL and the GUID that login stored.
        intent.putExtra("URLService", prefs().getString("URL_LINK", ""));
        intent.putExtra("service_guid", prefs().getString("GUID", ""));
        return Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void reportsEachLocationFix() {
        login("ravi", "ravi@123");
        start();

        fix(LocationManager.GPS_PROVIDER, 12.9716, 77.5946);
        waitFor(() -> "12.9716".equals(server.engineer("ravi").get("Latitude")));
        assertEquals("77.5946", server.engineer("ravi").get("Longitude"));
        assertEquals("GPS", server.engineer("ravi").get("TracedUsing"));

        fix(LocationManager.NETWORK_PROVIDER, 12.9279, 77.6271);
        waitFor(() -> "12.9279".equals(server.engineer("ravi").get("Latitude")));
        assertEquals("NONGPS", server.engineer("ravi").get("TracedUsing"));
    }

    @Test
    public void oneReportPerFixWhileRunningAndNoneOnceStopped() {
        login("ravi", "ravi@123");
        // A second start of the running service must not add a second report for each fix.
        ServiceController<BackgroundService> service = start().startCommand(0, 2); // both list tabs start it
        fix(LocationManager.GPS_PROVIDER, 12.9716, 77.5946);
        fix(LocationManager.NETWORK_PROVIDER, 12.9279, 77.6271);
        waitFor(() -> "12.9279".equals(server.engineer("ravi").get("Latitude")));

        // Destroying the service ends reporting, so the next fix must not reach the server.
        service.destroy(); // as stopService ends it
        fix(LocationManager.GPS_PROVIDER, 13.0827, 80.2707);
        // the reports are sent one after another, so a report of that fix would come before this one
        start();
        fix(LocationManager.NETWORK_PROVIDER, 12.9352, 77.6245);
        waitFor(() -> "12.9352".equals(server.engineer("ravi").get("Latitude")));
        // Three reports: two from the first run and one after the restart. The fix between them is
        // not counted.
        assertEquals("3", server.engineer("ravi").get("LocationReports"));
    }
}
