/*
 * Feeds hand-built reply frames to three static parsers and checks what each one wrote to the
 * stored software_version string. The setting is shared by all three parsers, so the first test
 * empties it in order to tell a dropped frame from a parsed one.
 */
package app;

import static org.junit.Assert.assertEquals;

import app.phy.PhyFrameParser;
import app.protocol.k1pro.K1ProFrameParser;
import app.util.CommandBuilder;
import app.util.PrefsHelper;
import app.x01.protocol.X01FrameParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The X01, K1 Pro and F1 reply parsers' frame checks and version decoding (stored as "software_version"). */
@RunWith(RobolectricTestRunner.class)
public class VersionReplyParsersTest {

    private static String version() {
        return PrefsHelper.getString2("software_version");
    }

    @Test
    public void aFrameWithAWrongCrcOrLengthIsDropped() {
        PrefsHelper.putString("software_version", "");
        String frame = CommandBuilder.build("06 00 04 33 01 18 0F");
        // Flips the final hex character, which the test name calls the CRC, so this frame differs
        // from the good one only there.
        X01FrameParser.parseFrame(frame.substring(0, frame.length() - 1) + (frame.endsWith("0") ? "1" : "0"));
        // Removes the two characters at length-6 and length-5, so the frame is shorter than the
        // built one while its tail is kept.
        X01FrameParser.parseFrame(frame.substring(0, frame.length() - 6) + frame.substring(frame.length() - 4));
        assertEquals("", version());
        X01FrameParser.parseFrame(frame);
        // Only the intact frame changes the setting, and its value byte 0F is expected as 1.5.
        assertEquals("1.5", version());
    }

    @Test
    public void k1ProAddsTheSecondVersionByteOnlyWhenSet() {
        // With 00 as the second byte only one version is stored; 03 appends -0.3.
        K1ProFrameParser.parseFrame(CommandBuilder.build("07 00 04 33 01 18 0F 00"));
        assertEquals("1.5", version());
        K1ProFrameParser.parseFrame(CommandBuilder.build("07 00 04 33 01 18 0F 03"));
        assertEquals("1.5-0.3", version());
    }

    @Test
    public void f1JoinsBothVersionBytes() {
        // F1 joins both bytes with a dash: 0A is expected as 1.0 and 0C as 1.2.
        PhyFrameParser.parse(CommandBuilder.build("07 00 04 33 01 18 0A 0C"));
        assertEquals("1.0-1.2", version());
    }
}
