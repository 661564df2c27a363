/*
 * Opens a device main activity as it is after login and the customer choice, with server and
 * device, and tracks what the screen writes. The constructor closes dialogs left by earlier tests,
 * seeds the prefs, builds the activity and asserts the link. Tests then click, reply with raw
 * frames and read writes(). writes() waits until writing stops and returns only the frames new
 * since the previous call, sorted because writer threads run in any order. tickToTheEnd runs a
 * whole order out and returns the saved record, and drop() ends with the lost-connection dialog.
 */
package com.dj.djmshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A device screen opened by its intent, as after login and the customer choice, with the server and
 * device stand-ins; the link is checked to be up, and drop() takes it down.
 */
public final class CustomerChosenLinkedScreen {
    /**
     * Field initialisers install both before the constructor builds the activity.
     */
    public final StandInServer server = StandIns.install();
    public final DeviceStandIn device = new DeviceStandIn(null).install();
    public final ActivityController<? extends Activity> controller;
    public final Activity activity;
    /**
     * Index in device.writes() of the first frame writes() has not yet returned; it only grows.
     */
    private int seen;

    /** Opens the screen with the prefs login and the customer choice leave. */
    public CustomerChosenLinkedScreen(Class<? extends Activity> screen, String deviceCode) {
        // Both dialogs are reached through static members, so one left showing by an earlier test
        // is closed first.
        ExitTipDialog.dismissCurrent();
        TimeoutDialog.dismissTimeoutDialog();
        PrefsHelper.putString("device_code", deviceCode);
        for (String key : new String[]{"client_id", "client_name", "verification", "shopid", "consumable_number"}) {
            // Each value is the key plus "-1"; for example, client_id holds "client_id-1", so
            // every one of these prefs has a value.
            PrefsHelper.putString(key, key + "-1");
        }
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        // The count advertise returns must be exactly 1 before the link is checked.
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        assertTrue(device.connected());
    }

    /** The screen shows its therapy tab, and the bottom tabs switch the pages. */
    public void tabsSwitch() {
        View pager = activity.findViewById(R.id.djm_main_viewpager);
        // Screens use one of two pager ids, and the first one found is used.
        ViewPager pages = (ViewPager) (pager != null ? pager : activity.findViewById(R.id.djm_main_pro_viewpager));
        assertEquals(0, pages.getCurrentItem());
        // Starting from the record tab, the expected page after tab i is (i + 1) % 5: record 1,
        // video 2, test 3, set 4, then phy back to 0.
        int[] tabs = {R.id.djm_rb_record, R.id.djm_rb_video, R.id.djm_rb_test, R.id.djm_rb_set, R.id.djm_rb_phy};
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            assertEquals((i + 1) % 5, pages.getCurrentItem());
        }
        // Settles the server calls the pages made while they were shown.
        StandIns.settle();
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Start with no time left: the renewal check, refused by the stand-in, shows its prompt. */
    public void refusedStart(int button) {
        click(button);
        StandIns.settle();
        // Only checks that some dialog is showing, not which one.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The device reports frame (hex, spaces allowed). */
    public void reply(String frame) {
        device.send(HexUtils.hexToBytes(frame.replace(" ", "")));
        ShadowLooper.idleMainLooper();
    }

    /** Frames in the order writes() reports them. */
    public static List<String> frames(String... frames) {
        // Copies before sorting, so the caller's array is left as it is, and returns a List so
        // equals works against writes().
        List<String> out = new ArrayList<>(java.util.Arrays.asList(frames));
        Collections.sort(out);
        return out;
    }

    /** The frames written since the last call, sorted (writer threads may run in any order). */
    public List<String> writes() {
        int count = -1;
        // Loops until the count is unchanged across a 300 ms sleep. Starting at -1 forces at least
        // one round, so even an idle screen costs 300 ms.
        while (count != device.writes().size()) {
            count = device.writes().size();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper();
        }
        List<String> out = new ArrayList<>();
        // Only frames from seen up to the settled count are returned; a later write waits for the
        // next call.
        for (byte[] write : device.writes().subList(seen, count)) {
            out.add(HexUtils.bytesToHex(write).replace(" ", ""));
        }
        seen = count;
        Collections.sort(out);
        return out;
    }

    /**
     * Ticks of the one-second timer use up the 60 s order: the completed toast, and the closed
     * record reaches the server.
     */
    public JsonObject tickToTheEnd(Handler timer, int what) throws InterruptedException {
        // i runs from 0 to 60, so 61 messages are sent.
        for (int i = 0; i <= 60; i++) {
            timer.sendEmptyMessage(what);
        }
        // Waits for the frames written as the run ends and moves seen past them.
        writes();
        assertEquals(activity.getString(R.string.the_physical_therapy_has_been_completed), ShadowToast.getTextOfLatestToast());
        // Polls up to 500 times, 10 ms each (5 s), for the record update to reach the server.
        for (int i = 0; i < 500 && server.last("/record/newUpdateRecordById") == null; i++) {
            Thread.sleep(10);
        }
        StandIns.settle();
        // The record is looked up by the stored device_code.
        JsonObject saved = server.find("records", "devicecode", PrefsHelper.getString2("device_code"));
        assertEquals("1", saved.get("endtag").getAsString());
        return saved;
    }

    /** The link drops: the lost-connection dialog shows. */
    public void drop() {
        device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }
}
