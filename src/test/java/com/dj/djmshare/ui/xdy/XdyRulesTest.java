package com.dj.djmshare.ui.xdy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.Dial;
import com.dj.djmshare.ui.dkm1.activity.DKMainActivity;
import com.dj.djmshare.ui.k16_u.activity.K16UMainActivity;
import com.dj.djmshare.ui.k16_u.fragment.K16UFunctionFragment;
import com.dj.djmshare.ui.k21.activity.K21MainActivity;
import com.dj.djmshare.ui.k21.fragment.K21FunctionFragment;
import com.dj.djmshare.ui.m2.activity.M2MainActivity;
import com.dj.djmshare.ui.m2.fragment.M2FunctionFragment;
import com.dj.djmshare.ui.video.RealSleepSystemClock;
import com.dj.djmshare.ui.xdy.activity.P2MainActivity;
import com.dj.djmshare.ui.xdy.fragment.P2FunctionFragment;
import com.dj.djmshare.ui.xdy.widget.TempControlView;
import com.dj.djmshare.ui.y2.activity.DjmY2MainActivity;
import com.dj.djmshare.ui.y2.fragment.DjmY2FunctionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import app.util.CommandBuilder;
import app.util.HexUtils;

/** The rules the screens with the xdy layout ids apply to what the device reports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class XdyRulesTest {
    static final String STOP = "06 00 02 31 02 02 00", ORDER_END = "06 00 02 31 02 2A 00", CLOSE = "06 00 02 31 02 34 00";

    /** An error report is answered, shown as E0 and its code, and stops the run. */
    @Test
    public void anErrorStopsTheRun() {
        XdyScreen s = new XdyScreen(K21MainActivity.class, "K21");
        s.running(K21FunctionFragment.instance, 16, R.id.iv_xdy_fragment_function_mode2, 60);
        s.reply("06 00 02 32 02 19 03");
        assertEquals("E003", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_trouble_tip)).getText().toString());
        assertEquals(XdyScreen.frames("06 00 02 32 02 19 03", STOP), s.writes());
    }

    /** A handle temperature above 43 turns the reading red and stops the run. */
    @Test
    public void anOverheatedHandleStopsTheRun() {
        XdyScreen s = new XdyScreen(DjmY2MainActivity.class, "Y2");
        s.running(DjmY2FunctionFragment.instance, 16, R.id.iv_xdy_fragment_function_mode1, 60);
        s.reply("06 00 02 32 01 2B 44");
        TextView reading = s.activity.findViewById(R.id.tv_temp);
        assertEquals("44℃", reading.getText().toString());
        assertEquals(Color.RED, reading.getCurrentTextColor());
        assertEquals(XdyScreen.frames(STOP), s.writes());
    }

    /** The switch stops a run; the device's stopped report gives the start button back. */
    @Test
    public void theSwitchStopsARun() {
        XdyScreen s = new XdyScreen(M2MainActivity.class, "M2");
        s.running(M2FunctionFragment.instance, 16, R.id.iv_xdy_fragment_function_mode1, 60);
        s.click(R.id.ib_xdy_fragment_function_switch);
        assertEquals(XdyScreen.frames(STOP), s.writes());
        s.reply(XdyScreen.STOPPED);
        s.click(R.id.ib_xdy_fragment_function_switch);
        assertEquals(XdyScreen.frames("06 00 02 31 02 02 01"), s.writes());
    }

    /** The device's remaining time (address 80) is read as decimal digits: 0130 is 130 s. */
    @Test
    public void theRemainingTimeIsReadAsDecimal() {
        XdyScreen s = new XdyScreen(M2MainActivity.class, "M2");
        s.reply("07 00 02 33 01 80 01 30");
        assertEquals("02:10", ((TextView) s.activity.findViewById(R.id.tv_xdy_fragment_function_run_time)).getText().toString());
    }

    /** A frame with a bad CRC is dropped; one cut over two notifications is joined and read once. */
    @Test
    public void aFrameCutInTwoIsJoined() {
        XdyScreen s = new XdyScreen(P2MainActivity.class, "K2");
        byte[] level = HexUtils.hexToBytes(CommandBuilder.build("06 00 02 32 02 1D 05"));
        byte[] bad = level.clone();
        bad[bad.length - 1]++;
        s.device.send(bad);
        s.device.send(Arrays.copyOfRange(level, 0, 7));
        assertEquals(Collections.emptyList(), s.writes());
        s.device.send(Arrays.copyOfRange(level, 7, level.length));
        s.writes();
        assertEquals(R.drawable.djm_xdy_5, s.background(R.id.iv_xdy_fragment_function_zk));
    }

    /** The custom mode starts only once a handle is chosen, and the choice reaches the device. */
    @Test
    public void customModeWaitsForAHandle() {
        XdyScreen s = new XdyScreen(P2MainActivity.class, "K2");
        s.resume(P2FunctionFragment.currentInstance, 60, 0x10, 0x11);
        s.click(R.id.iv_xdy_fragment_function_customer);
        s.click(R.id.ib_xdy_fragment_function_switch);
        assertEquals(s.activity.getString(R.string.handle_tip), ShadowToast.getTextOfLatestToast());
        s.click(R.id.iv_xdy_fragment_function_handle_right);
        s.click(R.id.ib_xdy_fragment_function_switch);
        assertEquals(XdyScreen.frames("06 00 02 31 02 02 01", "06 00 02 31 02 16 01"), s.writes());
    }

    /** Leaving during a run: the close of onStop, then stop, order end and close reach the device before the link is closed. */
    @Test
    public void leavingARunStopsTheDevice() {
        XdyScreen s = new XdyScreen(DjmY2MainActivity.class, "Y2");
        s.running(DjmY2FunctionFragment.instance, 16, R.id.iv_xdy_fragment_function_mode1, 60);
        s.activity.finish();
        s.controller.pause().stop().destroy();
        assertEquals(XdyScreen.frames(CLOSE, STOP, ORDER_END, CLOSE), s.writes());
        assertFalse(s.device.connected());
    }

    /** A screen destroyed without finishing (a rotation): a late report is dropped, stop reaches the device, the link is closed. */
    @Test
    public void aDestroyedScreenStopsTheDeviceAndLetsGo() {
        XdyScreen s = new XdyScreen(DKMainActivity.class, "DKM1");
        s.writes();
        s.controller.pause().stop().destroy();
        s.reply(XdyScreen.STOPPED);
        assertEquals(XdyScreen.frames(STOP, ORDER_END, CLOSE), s.writes());
        assertFalse(s.device.connected());
    }

    /** DKM1: address 98 with 01 hides the temperature reading, with 00 shows it. */
    @Test
    public void dkm1ShowsOrHidesItsTemperature() {
        XdyScreen s = new XdyScreen(DKMainActivity.class, "DKM1");
        TextView reading = s.activity.findViewById(R.id.tv_temp);
        s.reply("06 00 02 33 01 98 01");
        assertEquals(View.INVISIBLE, reading.getVisibility());
        s.reply("06 00 02 33 01 98 00");
        assertEquals(View.VISIBLE, reading.getVisibility());
    }

    /** A dial set to 0..15 (a span that does not divide 100) turned to its end sends its top, 15. */
    @Test
    public void aDialOfFifteenReachesItsTop() {
        XdyScreen s = new XdyScreen(P2MainActivity.class, "K2");
        s.handshake();
        TempControlView dial = s.activity.findViewById(R.id.tempControl);
        dial.setRange(0, 15, 0);
        Dial.turn(dial, 360);
        assertEquals(XdyScreen.frames("06 00 02 31 02 05 0F"), s.writes());
    }

    /** The K16-U screen opens in its custom mode: once the right handle is picked, start starts the run. */
    @Test
    public void customModeStartsOnceItsHandleIsPicked() {
        XdyScreen s = new XdyScreen(K16UMainActivity.class, "K16-U");
        s.handshake();
        s.resume(K16UFunctionFragment.instance, 60, 16, 17);
        s.click(R.id.iv_xdy_fragment_function_handle_right);
        assertEquals(XdyScreen.frames("06 00 02 31 02 16 01"), s.writes());
        s.click(R.id.ib_xdy_fragment_function_switch);
        assertEquals(XdyScreen.frames("06 00 02 31 02 02 01"), s.writes());
    }
}
