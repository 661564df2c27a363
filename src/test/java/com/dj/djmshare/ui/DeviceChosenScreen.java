/*
 * Starts a device main activity as the device chooser would, and leaves the connection to a
 * separate connect() call, so a test can act both before and after the link comes up. writes()
 * returns every frame since install, in write order, and received() waits for one frame to appear
 * among them. click() settles server calls rather than the looper, report() frames data with
 * CommandBuilder.build, and renewPromptShown() recognises the renewal dialog by its content text.
 */
package com.dj.djmshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import app.ble.TimeoutDialog;
import app.core.DeviceConfig;
import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A device screen under test: the stand-in server, the stand-in device and the main activity. */
public class DeviceChosenScreen<A extends Activity> {
    /**
     * Installed by its field initialiser, before the constructor runs.
     */
    public final StandInServer server = StandIns.install();
    public final DeviceStandIn device;
    public final A activity;

    /** As the device chooser (DeviceChoiceActivity) does: settings reset, device code stored, screen started. */
    public DeviceChosenScreen(Class<A> type, String deviceCode) {
        // Settings are reset first, so values from an earlier test do not reach this screen.
        DeviceConfig.resetSettings(RuntimeEnvironment.getApplication());
        // Clears the static dialog reference, so TimeoutDialog.instance refers only to a dialog
        // this screen shows.
        TimeoutDialog.instance = null;
        PrefsHelper.putString("device_code", deviceCode);
        // The device is installed after the server and before the activity is built.
        device = new DeviceStandIn(null).install();
        activity = Robolectric.buildActivity(type).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** The device shows up in the screen's scan and the link comes up. */
    public DeviceChosenScreen<A> connect() {
        // Exactly one scan must see the device before the link is checked.
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        assertTrue(device.connected());
        return this;
    }

    public void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Every frame the device has received, as upper-case hex without spaces. */
    public List<String> writes() {
        // Each call returns all frames written so far, not only the new ones.
        List<String> hex = new ArrayList<>();
        for (byte[] w : device.writes()) {
            hex.add(HexUtils.bytesToHex(w).replace(" ", ""));
        }
        return hex;
    }

    /** Waits up to 2 s for the screen's sending threads to deliver frame (spaces allowed). */
    public boolean received(String frame) {
        // Spaces are removed and letters upper-cased to match the form writes() returns.
        String want = frame.replace(" ", "").toUpperCase();
        // 200 rounds of 10 ms give the 2 s bound. The looper is idled before each check, so writes
        // it triggers are counted.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (writes().contains(want)) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Returns false rather than failing, so the test's assert decides.
        return false;
    }

    /** The device reports a frame: data from the length byte on, framed with 55AA and its CRC. */
    public void report(String data) {
        device.send(HexUtils.hexToBytes(CommandBuilder.build(data)));
        ShadowLooper.idleMainLooper();
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        // Settles the server calls the click caused; the main looper is not idled here.
        StandIns.settle();
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The renewal prompt RenewManager shows when the rental has run out. */
    public boolean renewPromptShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, or one already dismissed, counts as no prompt.
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        TextView content = dialog.findViewById(R.id.djm_dialog_renew_tips_tv_content);
        // A dialog without the renew content view, or with other text in it, is not the renewal
        // prompt.
        return content != null && content.getText().toString()
                .equals(activity.getString(R.string.permission_has_expired_please_renew_after_use));
    }
}
