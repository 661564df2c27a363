/*
 * XdyScreen wraps one device screen for a test. The constructor seeds preferences, builds the
 * activity, has the DeviceStandIn advertise, and checks that the link is up. Each step, such as
 * reply, click or resume, idles the main looper so the screen acts before the next step. writes()
 * returns only the frames written since its previous call, by moving the seen index forward. job()
 * chains the steps in a fixed order, so each assertion sees exactly the frames the step before it
 * left undrained.
 */
package com.dj.djmshare.ui.xdy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.util.CommandBuilder;
import app.util.HexUtils;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.DeviceStandIn;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.Dial;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A device screen with the xdy layout ids (all these screens share them) opened by its intent, with the stand-ins, connected. */
final class XdyScreen {
    /** What the device sends: run state on / off, handshake answer, a version. */
    static final String RUNNING = "06 00 02 31 01 02 01", STOPPED = "06 00 02 31 01 02 00",
            HANDSHAKE_ANSWER = "06 00 02 31 01 34 01", VERSION = "06 00 02 33 01 18 0C";
    /**
     * Field initializers run before the constructor body, so both are installed before the
     * activity is built and the screen finds them as it starts.
     */
    final StandInServer server = StandIns.install();
    final DeviceStandIn device = new DeviceStandIn(null).install();
    final ActivityController<? extends Activity> controller;
    final Activity activity;
    /**
     * Index into device.writes() of the first frame that writes() has not returned yet.
     */
    private int seen;
    private float dialDegrees;
    /**
     * Null unless turning() was called; job() turns the dial only when it is set.
     */
    private String dialLevel;

    XdyScreen(Class<? extends Activity> screen, String deviceCode) {
        // These dialogs are kept in static instances and may be left over from an earlier test;
        // dismissing them first lets a later isShowing check see this screen's dialog.
        ExitTipDialog.dismissCurrent();
        TimeoutDialog.dismissTimeoutDialog();
        PrefsHelper.putString("device_code", deviceCode);
        // Zero time left, so the first start is refused by the renewal check in refusedStart.
        PrefsHelper.putString("remaining_time", "0");
        for (String key : new String[]{"client_id", "client_name", "verification", "shopid", "consumable_number"}) {
            PrefsHelper.putString(key, key + "-1");
        }
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.ib_xdy_fragment_function_switch).isShown());
        // advertise() must report 1; the idle after it lets the screen connect, which is checked
        // next.
        assertEquals(1, device.advertise());
        ShadowLooper.idleMainLooper();
        assertTrue(device.connected());
    }

    /** After connecting: the handshake; once answered, the version query; the version read sets the level to 0. */
    void handshake() {
        // The handshake frame is written after a delay, so 1.6 s of looper time pass first;
        // contains() is used because other frames may be written in the same window.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertTrue(writes().contains(frames("06 00 02 31 02 34 01").get(0)));
        reply(HANDSHAKE_ANSWER);
        reply(VERSION);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The version byte 0C from VERSION is stored as text.
        assertEquals("0C", PrefsHelper.getString2("software_version"));
        assertEquals(frames("05 00 02 33 02 18", "06 00 02 31 02 05 00"), writes());
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Start with no time bought: the renewal check, refused by the stand-in, shows its prompt; nothing reaches the device. */
    void refusedStart() {
        click(R.id.ib_xdy_fragment_function_switch);
        // The prompt follows the renewal check's answer, so settle() comes before the dialog
        // check.
        StandIns.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Asserting empty also moves seen, so the next step starts from nothing.
        assertEquals(Collections.emptyList(), writes());
    }

    /** Behind the check: the verified order comes back with its stored time. */
    void resume(Fragment therapy, int seconds, int request, int result) {
        PrefsHelper.putString("remaining_time", String.valueOf(seconds));
        // The fragment gets the codes and null data directly, only after remaining_time holds the
        // new seconds.
        therapy.onActivityResult(request, result, null);
        ShadowLooper.idleMainLooper();
    }

    /** The device reports data (hex without header and CRC, spaces allowed). */
    void reply(String data) {
        // CommandBuilder.build adds the header and CRC, and the hex is turned into the bytes the
        // device sends.
        device.send(HexUtils.hexToBytes(CommandBuilder.build(data)));
        ShadowLooper.idleMainLooper();
    }

    int background(int id) {
        // Returns the drawable resource the background was created from, so tests compare resource
        // ids rather than images.
        return Shadows.shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The level report shows its picture and is answered; an error report shows E0<code>, is answered and stops. */
    void levelShows() {
        reply("06 00 02 32 02 1D 05");
        assertEquals(R.drawable.djm_xdy_5, background(R.id.iv_xdy_fragment_function_zk));
        assertEquals(frames("06 00 02 32 02 1D 05"), writes());
    }

    /** Has job turn the level dial by degrees after the level report; the level (hex) it then sends. */
    XdyScreen turning(float degrees, String level) {
        dialDegrees = degrees;
        dialLevel = level;
        return this;
    }

    /** Back while time remains asks first. */
    void backAsks() {
        activity.onBackPressed();
        assertTrue(ExitTipDialog.instance.isShowing());
        ExitTipDialog.dismissCurrent();
    }

    /** The one-second timer runs the order out: stop and order end reach the device, 00:00 shows. */
    void runsOut() throws InterruptedException {
        // Waits up to 80 × 100 ms, 8 s in all, for two frames beyond seen; a 4 s order ends well
        // inside that.
        for (int i = 0; i < 80 && device.writes().size() < seen + 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(frames("06 00 02 31 02 02 00", "06 00 02 31 02 2A 00"), writes());
        assertEquals("00:00", ((TextView) activity.findViewById(R.id.tv_xdy_fragment_function_run_time)).getText().toString());
    }

    /** A lost link shows its dialog. */
    void drop() {
        device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }

    /** The record the start sent to the server is closed there with the seconds run. */
    void recordReachedServer(String seconds) throws InterruptedException {
        // Waits up to 500 × 10 ms, 5 s, for the record update to reach the server.
        for (int i = 0; i < 500 && server.last("/record/newUpdateRecordById") == null; i++) {
            Thread.sleep(10);
        }
        StandIns.settle();
        JsonObject saved = server.find("records", "devicecode", PrefsHelper.getString2("device_code"));
        assertEquals(seconds, saved.get("time").getAsString());
        // endtag 1 shows the record closed, and time holds the seconds run.
        assertEquals("1", saved.get("endtag").getAsString());
    }

    /** The tabs switch the pager: records, settings, back to therapy. */
    void tabsSwitch() {
        ViewPager pager = activity.findViewById(R.id.djm_main_viewpager);
        click(R.id.djm_rb_record);
        assertEquals(1, pager.getCurrentItem());
        click(R.id.djm_rb_set);
        assertEquals(4, pager.getCurrentItem());
        click(R.id.djm_rb_phy);
        assertEquals(0, pager.getCurrentItem());
    }

    /** An order of seconds resumed, a mode, start, and the device reports it runs. */
    void running(Fragment therapy, int request, int mode, int seconds) {
        // request + 1 is the result code, the same pair job() uses.
        resume(therapy, seconds, request, request + 1);
        click(mode);
        click(R.id.ib_xdy_fragment_function_switch);
        reply(RUNNING);
        // Drains the start frame and whatever the run report caused, so callers start from an
        // empty list.
        writes();
    }

    /**
     * The therapy job: tabs, handshake, a mode, start refused by the renewal check, then an order of
     * 4 s resumed (request, request + 1): start, the device's run report (answered by
     * afterRunning), its handle report, a level (and a turn of the dial, if asked), the order runs
     * out and its record is closed, the link drops.
     */
    void job(Fragment therapy, int request, int mode, String handleReport, String... afterRunning) throws Exception {
        tabsSwitch();
        handshake();
        click(mode);
        refusedStart();
        resume(therapy, 4, request, request + 1);
        backAsks();
        click(R.id.ib_xdy_fragment_function_switch);
        // Only the start frame goes out here; the frames that follow the run report are checked
        // one step later.
        assertEquals(frames("06 00 02 31 02 02 01"), writes());
        reply(RUNNING);
        assertEquals(frames(afterRunning), writes());
        reply(handleReport);
        levelShows();
        if (dialLevel != null) {
            // The level sent must be the one turning() named, in hex.
            Dial.turn(activity.findViewById(R.id.tempControl), dialDegrees);
            assertEquals(frames("06 00 02 31 02 05 " + dialLevel), writes());
        }
        runsOut();
        recordReachedServer("4");
        drop();
    }

    /**
     * Sorted like writes() so the two lists compare regardless of order; duplicates are kept.
     */
    static List<String> frames(String... data) {
        List<String> out = new ArrayList<>();
        for (String one : data) {
            out.add(CommandBuilder.build(one));
        }
        Collections.sort(out);
        return out;
    }

    /** The frames written since the last call, sorted. */
    List<String> writes() {
        int count = -1;
        // Loops until a 300 ms sleep and a looper idle add no new write, so frames from posted or
        // delayed work are caught too; count starts at -1 so the loop always runs at least once.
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
        for (byte[] write : device.writes().subList(seen, count)) {
            // Spaces are removed so the text matches the form that frames() builds.
            out.add(HexUtils.bytesToHex(write).replace(" ", ""));
        }
        seen = count;
        Collections.sort(out);
        return out;
    }

}
