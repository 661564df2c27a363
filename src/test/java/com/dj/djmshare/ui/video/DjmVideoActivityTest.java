/*
 * Exercises DjmVideoActivity with sleeps that take real time, so playback advances while the
 * looper is idled for set durations. The static helpers load the device's videos through
 * VideoListRequest, register each clip with ShadowMediaPlayer, set the active network type, and
 * open the player with its surface created. DjmVideoCacheTest reuses these helpers. The tests
 * cover play, pause, seek and full screen on Wi-Fi, playing another group from the list, a video
 * with no link, and the prompts on mobile data.
 */
package com.dj.djmshare.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.video.activity.DjmVideoActivity;
import com.dj.djmshare.ui.video.bean.DjmVideoData;
import com.dj.djmshare.ui.video.widget.DjmVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.video.VideoListRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class DjmVideoActivityTest {
    private ArrayList<DjmVideoData> videos;

    @Before
    public void setUp() {
        // Each test gets a fresh list, because one test clears an item's link.
        videos = deviceVideos();
    }

    /** The device's videos as the server stand-in lists them, each with a 2:05 clip in the player stand-in. */
    static ArrayList<DjmVideoData> deviceVideos() {
        StandIns.install();
        // The lambda can only write through an effectively final local, hence the one-slot array.
        // settle must run before it is read, or loaded[0] is still null.
        final List<DjmVideoData>[] loaded = new List[1];
        new VideoListRequest(list -> loaded[0] = list).fetchDeviceVideos("X07", 1, "1");
        StandIns.settle();
        for (DjmVideoData video : loaded[0]) {
            // Registers a 125000 ms duration and a 100 ms preparation delay per link. A link must
            // be registered before the player sets it as its data source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getDelink()), new ShadowMediaPlayer.MediaInfo(125000, 100));
        }
        // Copied into an ArrayList because the player receives it as a serializable intent extra.
        return new ArrayList<>(loaded[0]);
    }

    static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network; any other value reports a connected network of
        // that ConnectivityManager type.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens the player on a video and lets the surface come up as it does on a device. */
    static ActivityController<DjmVideoActivity> open(DjmVideoData video, ArrayList<DjmVideoData> videos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DjmVideoActivity.class)
                .putExtra("videoData", video).putExtra("videoDatas", videos);
        // setup runs create, start and resume, and the idle then runs the work posted during them.
        ActivityController<DjmVideoActivity> controller = Robolectric.buildActivity(DjmVideoActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        DjmVideoView view = controller.get().findViewById(R.id.djm_video_DjmVideoView);
        // The surface callback is fired by hand with the shadow's fake holder, since the shadow
        // SurfaceView never fires it itself.
        view.surfaceCreated(shadowOf(view.getSurfaceView()).getFakeSurfaceHolder());
        return controller;
    }

    private static String text(DjmVideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheVideoPausesSeeksAndGoesFullScreen() {
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<DjmVideoActivity> controller = open(videos.get(0), videos);
        DjmVideoActivity activity = controller.get();
        DjmVideoView view = activity.findViewById(R.id.djm_video_DjmVideoView);
        // Three real seconds cover the 100 ms preparation plus at least two seconds of play, hence
        // the 2000 ms lower bound below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("X07 introduction", text(activity, R.id.djm_video_name));
        // A 125000 ms clip is 2 min 5 s, shown as 02:05.
        assertEquals("02:05", text(activity, R.id.djm_video_total_time_textview));
        assertTrue(view.getCurrentPosition() >= 2000);
        // the other videos of the device, the playing one's group left out
        assertEquals(4, ((ListView) activity.findViewById(R.id.djm_video_listView)).getAdapter().getCount());

        activity.findViewById(R.id.djm_video_checkbox).performClick();
        long paused = view.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // An unchanged position after two real seconds shows the checkbox click paused playback.
        assertEquals(paused, view.getCurrentPosition());

        SeekBar seekBar = activity.findViewById(R.id.djm_video_seekbar);
        seekBar.setProgress(60);
        // The stop-tracking callback is called directly to apply progress 60. Afterwards the
        // position is at least 60000 ms and the checkbox is checked again, so a seek also resumes
        // play.
        view.onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((CheckBox) activity.findViewById(R.id.djm_video_checkbox)).isChecked());
        assertTrue(view.getCurrentPosition() >= 60000);

        activity.findViewById(R.id.djm_video_ib_full).performClick();
        assertTrue(view.isFull());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.djm_video_layout_full).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Back while in full screen returns to the normal layout instead of closing the player.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.djm_video_layout_notFull).getVisibility());
        activity.finish();
        controller.pause().stop().destroy();
    }

    /** X07 has no principle video: its row is bound, and a tap on Operation Video plays that one. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void aGroupWithoutVideoIsListedAndAnotherGroupPlaysFromTheList() {
        network(ConnectivityManager.TYPE_WIFI);
        ActivityController<DjmVideoActivity> controller = open(videos.get(0), videos);
        DjmVideoActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.djm_video_listView);
        // Row 3 is laid out only because the h1200dp qualifier makes the list tall enough. Tapping
        // its image switches the playing video.
        list.getChildAt(3).findViewById(R.id.djm_video_item_img).performClick();
        assertEquals("X07 operation", text(activity, R.id.djm_video_name));
        activity.finish();
        controller.pause().stop().destroy();
    }

    /** A video the server lists without a link opens on the fallback link instead of crashing. */
    @Test
    public void aVideoWithoutALinkOpensOnTheFallback() {
        network(ConnectivityManager.TYPE_WIFI);
        // The fallback link needs its own media info, because the player uses it as the data
        // source when the video's link is null.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://vod.example/default_video.f30.mp4"), new ShadowMediaPlayer.MediaInfo(125000, 100));
        DjmVideoData video = videos.get(0);
        // This changes the shared object, so the same item inside the videoDatas list also has no
        // link.
        video.setDelink(null);
        ActivityController<DjmVideoActivity> controller = open(video, videos);
        assertEquals("X07 introduction", text(controller.get(), R.id.djm_video_name));
        assertEquals(4, ((ListView) controller.get().findViewById(R.id.djm_video_listView)).getAdapter().getCount());
        controller.get().finish();
        controller.pause().stop().destroy();
    }

    @Test
    public void onMobileDataThePlayerAndTheCacheButtonAskFirst() {
        // On mobile data the not-Wi-Fi layout is shown, and the cache button asks for confirmation
        // in a dialog.
        network(ConnectivityManager.TYPE_MOBILE);
        ActivityController<DjmVideoActivity> controller = open(videos.get(1), videos);
        DjmVideoActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_video_not_wifi).getVisibility());
        activity.findViewById(R.id.djm_video_ib_cache).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.djm_net_dialog_video_btn_confirm).isShown());
        activity.finish();
        controller.pause().stop().destroy();
    }
}
