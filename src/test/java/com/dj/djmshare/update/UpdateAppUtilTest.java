/*
 * Tests the app-update check in UpdateAppUtil. With a version 1.1 record in the server's
 * appversions, requestApp shows an UpdateAppDialog, and confirming it fetches the record's binURL.
 * With no record, a toast says the app is already current. Each test asserts only after
 * StandIns.settle() returns.
 */
package com.dj.djmshare.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppUtilTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aNewerAppIsOffered() {
        StandInServer server = StandIns.install();
        JsonObject newer = new JsonObject();
        newer.addProperty("version", "1.1");
        // The download points back at the same server, so the last assert can find the fetch by
        // its path.
        newer.addProperty("binURL", server.url() + "/djmshare-1.1.apk");
        server.insert("appversions", newer);
        UpdateAppUtil.getInstance().requestApp(activity, true);
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateAppDialog);
        // The check request is expected to send 1.0 as androidVersion, which is below the record's
        // 1.1.
        assertEquals("1.0", server.last("/Facility/getUpdateAndroidAPPURL").param("androidVersion"));

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        StandIns.settle();
        assertNotNull(server.last("/djmshare-1.1.apk"));
    }

    @Test
    public void theLatestAppIsSaidToBeSo() {
        // Nothing is inserted into appversions, so no version above 1.0 is on offer.
        StandIns.install();
        UpdateAppUtil.getInstance().requestApp(activity, true);
        StandIns.settle();
        assertEquals(activity.getString(R.string.strToastYourAreTheLatestVersion), ShadowToast.getTextOfLatestToast());
    }
}
