/*
 * A Robolectric test of the CBSF screen for device code "DWF08-1", using
 * DeviceChosenScreenWithPopups. It checks the frame sent on connect, then the handle choice and
 * the energy set by a touch. It reads two temperatures and an alert toast from device replies,
 * checks that start is refused, and checks that a dropped link shows the reconnect prompt.
 */
package com.dj.djmshare.ui.cbsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.DeviceChosenScreenWithPopups;
import com.dj.djmshare.ui.cbsf.activity.DjmCbsfMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CbsfScreenTest {

    @Test
    public void therapyTabConnectsSendsHandleEnergyShowsRepliesAndStartWaitsForRenewal() {
        DeviceChosenScreenWithPopups<DjmCbsfMainActivity> s = new DeviceChosenScreenWithPopups<>(DjmCbsfMainActivity.class, "DWF08-1").connect();
        // Connecting alone makes the screen send this frame.
        assertTrue(s.got("55 AA 05 00 0D 33 02 18 87 F3"));
        s.click(R.id.djm_main_cbsf_work_handle02_cb);
        View energy = s.view(R.id.djm_operation_cbsf_cbsfControlView);
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP at the top centre of the energy control (y = 1) is enough to set energy
        // and send it.
        energy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, energy.getWidth() / 2f, 1, 0));
        assertTrue(s.got("07 00 0D 31 02 10 0B 32"));
        s.reply("0B 00 0D 33 01 08 0A 2B 19 0B 2D 05");
        // One reply carries both points' temperatures, one of them below zero.
        assertEquals("A点温度：25℃", s.text(R.id.tv_test_tem_01));
        assertEquals("B点温度：-5℃", s.text(R.id.tv_test_tem_02));
        s.reply("06 00 0D 32 02 19 01");
        assertEquals("交流电异常", ShadowToast.getTextOfLatestToast());
        // Start is refused while the renewal check is outstanding.
        s.startIsRefused(R.id.djm_main_cbsf_work_start_ib);
        s.dropShowsReconnect();
    }
}
