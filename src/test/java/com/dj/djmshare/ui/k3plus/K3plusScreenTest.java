/*
 * Checks the K3+ screen through DeviceChosenScreenWithPopups after connect(). The first test
 * covers the version query, the project and flow picks, and a water report that starts an
 * animation. It also covers a refused start, the record tab moving the pager, and the reconnect
 * prompt after a drop. The second shows that a raw version frame leaves the stored software
 * version unchanged. The same payload sent through reply() is stored.
 */
package com.dj.djmshare.ui.k3plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.DeviceChosenScreenWithPopups;
import com.dj.djmshare.ui.k3plus.activity.DjmK3plusMainActivity;
import com.dj.djmshare.ui.widget.DjmMainViewPager;

import device.command2.CommandCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class K3plusScreenTest {

    @Test
    public void therapyTabConnectsSendsChoicesShowsRepliesAndStartWaitsForRenewal() {
        DeviceChosenScreenWithPopups<DjmK3plusMainActivity> s = new DeviceChosenScreenWithPopups<>(DjmK3plusMainActivity.class, "K3+").connect();
        // After connect() the therapy tab is already showing, with its start button visible.
        assertTrue(s.view(R.id.djm_main_k3plus_work_start_ib).isShown());
        assertTrue(s.got(CommandCodes.QUERY_SOFTWARE_VERSION));
        s.click(R.id.djm_main_k3plus_work_nurse_btn);
        assertTrue(s.got(CommandCodes.PROJECT_NURSE));
        s.click(R.id.djm_main_k3plus_flow3_btn);
        assertTrue(s.got(CommandCodes.FLOW_3));
        s.reply("06 00 0C 32 02 04 01");
        assertTrue(((ImageView) s.view(R.id.djm_main_k3plus_work_water_iv)).getDrawable() instanceof AnimationDrawable);
        s.startIsRefused(R.id.djm_main_k3plus_work_start_ib);
        s.click(R.id.djm_rb_record);
        // The record tab turns the pager to page 1.
        assertEquals(1, ((DjmMainViewPager) s.view(R.id.djm_main_viewpager)).getCurrentItem());
        s.dropShowsReconnect();
    }

    @Test
    public void versionReplyIsReadOnlyWithItsLengthAndCrc() {
        DeviceChosenScreenWithPopups<DjmK3plusMainActivity> s = new DeviceChosenScreenWithPopups<>(DjmK3plusMainActivity.class, "K3+").connect();
        // This frame goes straight to the device's send, not through reply(). It must leave
        // software_version unchanged after the idle.
        s.device.send(app.util.HexUtils.hexToBytes("55AA07000C3301180C150000"));
        DeviceChosenScreenWithPopups.idle(0);
        assertFalse("1.2-2.1".equals(PrefsHelper.getString2("software_version")));
        s.reply("07 00 0C 33 01 18 0C 15");
        // Through reply() the payload bytes 0C and 15, decimal 12 and 21, are stored as "1.2-2.1".
        assertEquals("1.2-2.1", PrefsHelper.getString2("software_version"));
    }
}
