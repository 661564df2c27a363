/*
 * Parses DHG03 replies through FrameParser and checks the static fields it writes on
 * DjmDhg031PhyFragment; the boolean argument selects the address-04 model. setUp gives the parser
 * a fragment instance and zeroes pendingSeconds before each test, because static fields would
 * otherwise carry over from earlier tests.
 */
package app.frame;

import static org.junit.Assert.assertEquals;

import app.util.PacketUtil;

import com.dj.djmshare.ui.dhg03_1.fragment.DjmDhg031PhyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DHG03 replies: model one on address 02, model two (isXia) on address 04. */
@RunWith(RobolectricTestRunner.class)
public class FrameParserTest {

    @Before
    public void setUp() {
        DjmDhg031PhyFragment.instance = new DjmDhg031PhyFragment();
        DjmDhg031PhyFragment.pendingSeconds = 0;
    }

    @Test
    public void workTimeIsMinutesAndSecondsOnAddress02AndOneCountOnAddress04() {
        FrameParser.parseFrame(PacketUtil.buildPacket("07 00 02 33 01 15 02 1E"), false);
        // On address 02 the bytes 02 and 1E are minutes and seconds: 2 × 60 + 30 = 150.
        assertEquals(150, DjmDhg031PhyFragment.pendingSeconds);
        FrameParser.parseFrame(PacketUtil.buildPacket("07 00 04 33 01 15 01 2C"), true);
        // On address 04 the bytes 01 2C are one count: 0x012C = 300.
        assertEquals(300, DjmDhg031PhyFragment.pendingSeconds);
    }

    @Test
    public void aFrameWithAWrongCrcIsDropped() {
        String frame = PacketUtil.buildPacket("07 00 02 33 01 15 02 1E");
        FrameParser.parseFrame(frame.substring(0, frame.length() - 1) + (frame.endsWith("0") ? "1" : "0"), false);
        // Still the 0 from setUp, which is how a dropped frame shows.
        assertEquals(0, DjmDhg031PhyFragment.pendingSeconds);
    }

    @Test
    public void theCabinReadingIsTenthsOnAddress04AndDegreesOnAddress02() {
        // A register-09 reply on address 04 sets three defaults from one frame; the last byte,
        // 0x28, is the 40 checked for the SanYuan temperature.
        FrameParser.parseFrame(PacketUtil.buildPacket("09 00 04 33 01 09 06 32 05 28"), true);
        assertEquals(6, DjmDhg031PhyFragment.defaultFireLevel);
        assertEquals(505, DjmDhg031PhyFragment.defaultSanYuanTime);
        assertEquals(40, DjmDhg031PhyFragment.defaultSanYuanTemp);
        // The address-02 register-0A reply gives 0x2A = 42 for the cabin and 0x27 = 39 for
        // SanYuan, overwriting the 40 set just before.
        FrameParser.parseFrame(PacketUtil.buildPacket("08 00 02 32 01 0A 04 2A 27"), false);
        assertEquals(42, DjmDhg031PhyFragment.defaultCabinTemp);
        assertEquals(39, DjmDhg031PhyFragment.defaultSanYuanTemp);
    }
}
