/*
 * Tests FrameDispatcher on two handle replies from the device, reading the results back through
 * the k8_cbxdy prefs keys.
 */
package frame;

import static org.junit.Assert.assertEquals;

import app.util.PacketUtil;
import app.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CBXDY (K8) replies: each handle's use count. */
@RunWith(RobolectricTestRunner.class)
public class FrameDispatcherTest {

    @Test
    public void aUseReportsTheHandlesNewCountAndAResetZeroesIt() {
        FrameDispatcher.dispatch(PacketUtil.buildPacket("08 00 0F 32 01 13 0B 01 2C"));
        assertEquals("300", PrefsHelper.getString2("k8_cbxdy_handle_b_count"));
        // a is set to 500 first so that the reset to 0 shows as a change.
        PrefsHelper.putString("k8_cbxdy_handle_a_count", "500");
        FrameDispatcher.dispatch(PacketUtil.buildPacket("07 00 0F 31 01 13 0A 01"));
        assertEquals("0", PrefsHelper.getString2("k8_cbxdy_handle_a_count"));
        // b keeps the 300 from the first reply, so a reset touches only its own handle.
        assertEquals("300", PrefsHelper.getString2("k8_cbxdy_handle_b_count"));
    }
}
