package com.obnedor.vortexcrm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BackgroundServiceTest extends ServerTestBase {
    static void fix(String provider, double lat, double lon) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void reportsEachLocationFix() {
        login("ravi", "ravi@123");
        // as the list tabs start it
        Intent intent = new Intent(app(), BackgroundService.class);
        intent.putExtra("URLService", prefs().getString("URL_LINK", ""));
        intent.putExtra("service_guid", prefs().getString("GUID", ""));
        Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);

        fix(LocationManager.GPS_PROVIDER, 12.9716, 77.5946);
        waitFor(() -> "12.9716".equals(server.engineer("ravi").get("Latitude")));
        assertEquals("77.5946", server.engineer("ravi").get("Longitude"));
        assertEquals("GPS", server.engineer("ravi").get("TracedUsing"));

        fix(LocationManager.NETWORK_PROVIDER, 12.9279, 77.6271);
        waitFor(() -> "12.9279".equals(server.engineer("ravi").get("Latitude")));
        assertEquals("NONGPS", server.engineer("ravi").get("TracedUsing"));
    }
}
