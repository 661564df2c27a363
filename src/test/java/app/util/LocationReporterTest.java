/*
 * Checks that LocationReporter sends the phone's last known GPS fix to the server for the
 * connected device. setUp grants fine location, builds an activity, enables the GPS provider with
 * a fixed location and stores a device code. Each test then sets device_id, which decides whether
 * anything is sent.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;

import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationReporterTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = StandIns.install();
        // Granted on the application before the activity is built, so permission checks made
        // through the activity pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only a last known fix is supplied; no location updates are ever delivered.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PrefsHelper.putString("device_code", "X07");
    }

    @Test
    public void thePhonesLocationReachesTheServer() {
        PrefsHelper.putString("device_id", "X07000001");
        LocationReporter.startLocation(activity);
        StandIns.settle();
        // The device row is found by its code column, which should hold the device_id value, not
        // device_code.
        JsonObject device = server.find("devices", "code", "X07000001");
        assertEquals("31.23", device.get("latitude").getAsString());
        assertEquals("121.47", device.get("longitude").getAsString());
    }

    @Test
    public void withoutAConnectedDeviceNothingIsReported() {
        PrefsHelper.putString("device_id", "");
        LocationReporter.startLocation(activity);
        StandIns.settle();
        // With an empty device_id no bind request is made at all.
        assertNull(server.last("/Power/newBindDevice"));
    }
}
