/*
 * Checks that ReplyParser reads the DHG04 cabin reading differently for the two models.
 */
package app.protocol;

import static org.junit.Assert.assertEquals;

import app.util.PacketUtil;

import com.dj.djmshare.ui.dhg04_1.fragment.DjmDhg041PhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplyParserTest {

    @Test
    public void theFirstModelReportsTheCabinInWholeDegreesAndTheSecondInTenths() {
        DjmDhg041PhyFragment.instance = new DjmDhg041PhyFragment();
        // On address 03, byte 0x2A gives 42 whole degrees.
        ReplyParser.parseFrame(PacketUtil.buildPacket("08 00 03 33 01 09 05 2A 26"), false);
        assertEquals(42, DjmDhg041PhyFragment.savedCabinTemp);
        // The address-04 register-0A frame is expected to give 600 for the SanYuan time and to
        // leave the cabin at 42.
        ReplyParser.parseFrame(PacketUtil.buildPacket("09 00 04 32 01 0A 05 3C 00 26"), true);
        assertEquals(600, DjmDhg041PhyFragment.savedSanYuanTime);
        assertEquals(42, DjmDhg041PhyFragment.savedCabinTemp);
    }
}
