/*
 * Checks how the MS01 device-data frame is decoded into static fields of DjmMs01PhyFragment.
 */
package app.ms01.protocol;

import static org.junit.Assert.assertEquals;

import app.util.PacketUtil;

import com.dj.djmshare.ui.ms01.fragment.DjmMs01PhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Ms01FrameParserTest {

    @Test
    public void deviceDataGivesTwoBytePressuresAndTheSpeedGearLessItsOffsetOf20() {
        DjmMs01PhyFragment.currentInstance = new DjmMs01PhyFragment();
        // Pressures are two bytes each, high byte first: 0190 = 400 is the first and 00FA = 250
        // the sixth. The gear is expected as 3 after its offset is removed, and 0x24 = 36 is the
        // temperature.
        Ms01FrameParser.parseFrame(PacketUtil.buildPacket("15 00 0D 31 01 20 0190 01F4 0064 0096 00C8 00FA 03 17 02 24"));
        assertEquals(400, DjmMs01PhyFragment.testPressure1);
        assertEquals(250, DjmMs01PhyFragment.testPressure6);
        assertEquals(3, DjmMs01PhyFragment.testValue8);
        assertEquals(36, DjmMs01PhyFragment.testTemperature);
    }
}
