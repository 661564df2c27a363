/*
 * Tests that JbsPacketParser writes a reply's values onto the fragment held in
 * DjmJbsPhyFragment.instance.
 */
package jbs.protocol;

import static org.junit.Assert.assertEquals;

import app.util.PacketUtil;

import com.dj.djmshare.ui.jbs.fragment.DjmJbsPhyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JbsPacketParserTest {

    @Test
    public void theCountLeftGivesTheShotsUsedOfWhatWasSent() {
        DjmJbsPhyFragment fragment = DjmJbsPhyFragment.instance = new DjmJbsPhyFragment();
        // sentTime 1000 and sentCount 2000 are set before parsing. After the reply, count reads
        // 2000 and elapsedTime reads 1000.
        fragment.sentTime = 1000;
        fragment.sentCount = 2000;
        JbsPacketParser.parseJbsPacket(PacketUtil.buildPacket("08 00 06 32 02 26 00 07 D0"));
        assertEquals(2000, fragment.count);
        assertEquals(1000, fragment.elapsedTime);
    }
}
