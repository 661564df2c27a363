package com.dj.djmshare.ui.xdy;

import static org.junit.Assert.assertEquals;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.k16_u.activity.K16UMainActivity;
import com.dj.djmshare.ui.k16_u.fragment.K16UFunctionFragment;
import com.dj.djmshare.ui.video.RealSleepSystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The K16-U screen opens in its custom mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class K16UCustomModeTest {

    @Test
    public void customModeStartsOnceItsHandleIsPicked() {
        XdyScreen s = new XdyScreen(K16UMainActivity.class, "K16-U");
        s.handshake();
        s.resume(K16UFunctionFragment.instance, 60, 16, 17);
        s.click(R.id.iv_xdy_fragment_function_handle_right);
        assertEquals(XdyScreen.frames("06 00 02 31 02 16 01"), s.writes());
        s.click(R.id.ib_xdy_fragment_function_switch);
        assertEquals(XdyScreen.frames("06 00 02 31 02 02 01"), s.writes());
    }
}
