/*
 * Drives LocationReporter.startLocation against a Robolectric location service with GPS enabled
 * and a fixed last-known fix, then checks what reaches the StandInServer. A shadow Geocoder
 * records which thread ran the address lookup. awaitLocation polls that record and joins the
 * thread, so the server is inspected only after the lookup work is done. The device_id preference
 * decides whether a report is expected.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationReporterTest.RecordingGeocoder.class)
public class LocationReporterTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() {
        // The shadow keeps caller in a static field, so it is cleared before each test. Otherwise
        // a thread left from an earlier test would end awaitLocation's wait at once.
        RecordingGeocoder.caller = null;
        server = StandIns.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager manager = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This fix, 31.23 and 121.47, is what the first test expects back, as strings, on the
        // server's device record.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        PrefsHelper.putString("device_code", "X07");
    }

    @Test
    public void thePhonesLocationReachesTheServer() throws Exception {
        PrefsHelper.putString("device_id", "X07000001");
        LocationReporter.startLocation(activity);
        awaitLocation();
        StandIns.settle();
        JsonObject device = server.find("devices", "code", "X07000001");
        assertEquals("31.23", device.get("latitude").getAsString());
        assertEquals("121.47", device.get("longitude").getAsString());
    }

    @Test
    public void withoutAConnectedDeviceNothingIsReported() throws Exception {
        // An empty device_id is the case where no bind-device request may be recorded.
        PrefsHelper.putString("device_id", "");
        LocationReporter.startLocation(activity);
        awaitLocation();
        StandIns.settle();
        assertNull(server.last("/Power/newBindDevice"));
    }

    @Test
    public void theAddressIsLookedUpOffTheMainThread() throws Exception {
        PrefsHelper.putString("device_id", "X07000001");
        LocationReporter.startLocation(activity);
        awaitLocation();
        StandIns.settle();
        // assertNotSame compares identity, so any worker thread passes and only the main looper's
        // thread fails.
        assertNotSame(Looper.getMainLooper().getThread(), RecordingGeocoder.caller);
    }

    /** Waits until the address lookup has run and handed the location back to the main looper. */
    private static void awaitLocation() throws InterruptedException {
        // Polls up to 200 times at 10 ms, about 2 seconds, for the shadow to record a caller.
        for (int i = 0; i < 200 && RecordingGeocoder.caller == null; i++) {
            Thread.sleep(10);
        }
        // If the lookup ran on the test thread itself, there is nothing to join. Joining the
        // current thread would only wait out the full 2 seconds.
        if (RecordingGeocoder.caller != Thread.currentThread()) {
            RecordingGeocoder.caller.join(2000);
        }
    }

    /** Finds no address, as Robolectric's own Geocoder does, and keeps the thread that asked. */
    @Implements(Geocoder.class)
    public static class RecordingGeocoder {
        /**
         * Volatile, so a write from the lookup thread is seen by the polling test thread.
         */
        static volatile Thread caller;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            caller = Thread.currentThread();
            // An empty list means no address is found for the point.
            return new ArrayList<>();
        }
    }
}
