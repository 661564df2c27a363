/*
 * Hosts DjmVideoFragment in a bare FragmentActivity with device code X07 and shop id 1, lets its
 * video request reach StandIns, and checks the request's deviceCode parameter. It then taps the
 * product introduction entry and reads the started intent's extras: the chosen video, named with
 * the localized introduction label, and the list of four videos. A tap on the principle entry,
 * which has no video for this device, only raises a toast.
 */
package com.dj.djmshare.ui.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.util.PrefsHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandInServer;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.video.activity.DjmVideoActivity;
import com.dj.djmshare.ui.video.bean.DjmVideoData;
import com.dj.djmshare.ui.video.fragment.DjmVideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DjmVideoFragmentTest {

    @Test
    public void theTabListsTheDeviceVideosAndOpensThePlayerOnATap() {
        StandInServer server = StandIns.install();
        // The preferences are set before the fragment is added, so its request carries them.
        PrefsHelper.putString("device_code", "X07");
        PrefsHelper.putString("shopid", "1");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DjmVideoFragment()).commitNow();
        StandIns.settle();
        assertEquals("X07", server.last("/Facility/getDeviceVideoByDeviceType").param("deviceCode"));

        activity.findViewById(R.id.djm_video_rl_product_introduction).performClick();
        // The player is not launched; the intent is read from the activity's shadow instead.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DjmVideoActivity.class.getName(), intent.getComponent().getClassName());
        DjmVideoData video = (DjmVideoData) intent.getSerializableExtra("videoData");
        assertEquals("http://vod.example/vod/play.mp4?id=1", video.getDelink());
        assertEquals(activity.getString(R.string.djm_Product_Introduction), video.getVideoname());
        assertEquals(4, ((ArrayList<?>) intent.getSerializableExtra("videoDatas")).size());

        // the device has no principle video yet
        activity.findViewById(R.id.djm_video_rl_principle_of_instrument).performClick();
        // Runs pending main-thread work before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.Video_is_in_production), ShadowToast.getTextOfLatestToast());
    }
}
