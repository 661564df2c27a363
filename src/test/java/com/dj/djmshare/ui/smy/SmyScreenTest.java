/*
 * Drives DjmSmyMainActivity through DeviceChosenScreenWithPopups with device code K1: connect,
 * then compare sent frames and feed replies written as hex strings. The first test follows the
 * therapy tab from connection through a version reply to a refused start and a dropped link. The
 * second shows a fault reply blocking the next start, and the drop clearing the activity's static
 * isRunning flag.
 */
package com.dj.djmshare.ui.smy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.DeviceChosenScreenWithPopups;
import com.dj.djmshare.ui.smy.activity.DjmSmyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SmyScreenTest {

    @Test
    public void therapyTabConnectsSendsTheItemAndStartWaitsForRenewal() {
        DeviceChosenScreenWithPopups<DjmSmyMainActivity> s = new DeviceChosenScreenWithPopups<>(DjmSmyMainActivity.class, "K1").connect();
        assertTrue(s.got("55 AA 05 00 04 33 02 18 1B F0"));
        s.click(R.id.djm_smy_operation_rl_item02_bg);
        assertTrue(s.got("55 AA 06 00 04 31 02 17 01 CC ED"));
        // This reply is what stores the software_version preference that the next line reads back
        // as 1.2.
        s.reply("06 00 04 33 01 18 0C");
        assertEquals("1.2", PrefsHelper.getString2("software_version"));
        s.startIsRefused(R.id.djm_smy_operation_ib_start);
        s.dropShowsReconnect();
    }

    @Test
    public void aReportedFaultBlocksTheNextStart() {
        DeviceChosenScreenWithPopups<DjmSmyMainActivity> s = new DeviceChosenScreenWithPopups<>(DjmSmyMainActivity.class, "K1").connect();
        s.reply("06 00 04 32 02 19 01");
        assertTrue(DjmSmyMainActivity.isRunning);
        // Clears earlier toasts, so the assertion below can only see the one raised by this start
        // press.
        ShadowToast.reset();
        s.click(R.id.djm_smy_operation_ib_start);
        assertEquals(s.activity.getString(R.string.equipment_failure), ShadowToast.getTextOfLatestToast());
        s.dropShowsReconnect();
        // isRunning is static and outlives the activity, so only the drop handling returns it to
        // false.
        assertFalse(DjmSmyMainActivity.isRunning);
    }
}
