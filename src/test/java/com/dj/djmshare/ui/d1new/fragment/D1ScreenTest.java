package com.dj.djmshare.ui.d1new.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ble.ExitTipDialog;
import app.ble.TimeoutDialog;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.G5Screen;
import com.dj.djmshare.ui.d1new.activity.DjmD1newMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import protocol.Command;

@RunWith(RobolectricTestRunner.class)
public class D1ScreenTest {

    @Test
    public void quantumRunsBehindTheRenewalCheck() throws Exception {
        G5Screen screen = new G5Screen(DjmD1newMainActivity.class, "D1");
        assertTrue(screen.device.connected());
        assertFalse(screen.refusedStart(R.id.djm_main_d1_work_start_ib).contains(Command.CMD_START));

        PrefsHelper.putString("remaining_time", "60");
        DjmD1PhyFragment.instance.onVerified(1);
        ShadowLooper.idleMainLooper();
        assertEquals(G5Screen.frames(Command.CMD_MODE_QUANTUM, Command.CMD_MODE_APPLY), screen.writes());
        screen.click(R.id.djm_main_d1_work_start_ib);
        assertEquals(Command.CMD_START, screen.writes());
        screen.reply(PacketUtil.buildPacket("06 00 0C 31 01 02 01"));
        assertEquals(G5Screen.frames(Command.CMD_MODE_QUANTUM, PacketUtil.buildPacket("06 00 0C 31 02 06 00"), Command.CMD_LEVEL_1), screen.writes());
        screen.click(R.id.djm_d1_operation_iv_flow_add);
        assertEquals("2", screen.text(R.id.djm_d1_operation_tv_flow_current_value));
        assertEquals(Command.CMD_LEVEL_2, screen.writes());

        screen.activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(ExitTipDialog.instance.isShowing());
        assertEquals(G5Screen.frames(Command.CMD_STOP, Command.CMD_STOP_OUTPUT), screen.writes());
        screen.reply(PacketUtil.buildPacket("06 00 0C 31 01 02 01"));
        screen.tickToTheEnd(DjmD1PhyFragment.instance.uiHandler);
        screen.device.drop();
        ShadowLooper.idleMainLooper();
        assertTrue(TimeoutDialog.instance.isShowing());
    }
}
