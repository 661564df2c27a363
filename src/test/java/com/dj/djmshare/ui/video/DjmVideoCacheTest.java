/*
 * Covers the video cache: caching the playing video, picking server videos in
 * DjmVideoSelectCacheListActivity, listing and deleting entries in DjmVideoCacheListActivity, and
 * DjmNetWorkService's mobile-data flag. State is shared through CacheStore. Its keys are the
 * URL-encoded video link followed by a suffix such as isDownLoaded or totalPosition, and the file
 * itself sits at DownloadTask.cacheDir plus that key. Downloads run off the main thread, so the
 * tests poll CacheStore in real time before checking results. setUp reuses DjmVideoActivityTest's
 * video list and starts on Wi-Fi.
 */
package com.dj.djmshare.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.download.CacheStore;
import app.download.DownloadTask;

import com.dj.djmshare.R;
import com.dj.djmshare.standin.StandIns;
import com.dj.djmshare.ui.video.activity.DjmVideoActivity;
import com.dj.djmshare.ui.video.activity.DjmVideoCacheListActivity;
import com.dj.djmshare.ui.video.activity.DjmVideoSelectCacheListActivity;
import com.dj.djmshare.ui.video.bean.DJmVideoItem;
import com.dj.djmshare.ui.video.bean.DjmVideoData;
import com.dj.djmshare.ui.video.service.DjmNetWorkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleepSystemClock.class)
public class DjmVideoCacheTest {
    private ArrayList<DjmVideoData> videos;

    @Before
    public void setUp() {
        // The shared helper also registers each clip with ShadowMediaPlayer, so the player can
        // open any listed video.
        videos = DjmVideoActivityTest.deviceVideos();
        DjmVideoActivityTest.network(ConnectivityManager.TYPE_WIFI);
    }

    /** Downloads run on the manager's own thread: wait until the video is stored. */
    private static String awaitDownload(String url) throws Exception {
        // This is the same URL-encoded form the cache uses as its key prefix; the raw link would
        // miss the stored flags.
        String key = URLEncoder.encode(url, "utf-8");
        // Polls at most 500 times, 10 ms apart, about five seconds in all, and stops as soon as
        // the flag is set.
        for (int i = 0; i < 500 && !CacheStore.getBoolean(key + "isDownLoaded"); i++) {
            Thread.sleep(10);
        }
        // Runs the main-thread work posted when the download finished, so views show the new
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails here, not at a later check, when the five seconds run out without a download.
        assertTrue(CacheStore.getBoolean(key + "isDownLoaded"));
        return key;
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void cachesThePlayingVideoThenDeletesItFromTheCacheList() throws Exception {
        ActivityController<DjmVideoActivity> player = DjmVideoActivityTest.open(videos.get(0), videos);
        player.get().findViewById(R.id.djm_video_ib_cache).performClick();
        // The cache button downloads the playing video's own link, so waiting on that link's key
        // confirms it.
        String key = awaitDownload(videos.get(0).getDelink());
        File file = new File(DownloadTask.cacheDir + key);
        // The stored total size must match the file on disk, and the next check rules out an empty
        // file.
        assertEquals(CacheStore.getLong(key + "totalPosition"), file.length());
        assertTrue(file.length() > 0);
        player.get().finish();
        player.pause().stop().destroy();

        DjmVideoCacheListActivity activity = Robolectric.setupActivity(DjmVideoCacheListActivity.class);
        // The idle binds the list from CacheStore after the full lifecycle has run.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.djm_video_cache_listView);
        assertEquals("X07 introduction", rowText(list, 0, R.id.djm_video_item_name));
        // A finished entry shows the Cached label in its progress slot.
        assertEquals(activity.getString(R.string.djm_Cached), rowText(list, 0, R.id.djm_video_item_ib_speed));

        // Edit, select all and delete are pressed in that order. Afterwards the store holds no
        // items and the link's isCacheList flag is false.
        activity.findViewById(R.id.djm_video_cache_tv_edit).performClick();
        activity.findViewById(R.id.djm_video_cache_btn_checkAll).performClick();
        activity.findViewById(R.id.djm_video_cache_btn_delete).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.djm_video_cache_layout_none).getVisibility());
        assertTrue(CacheStore.getVideoItems().isEmpty());
        assertTrue(!CacheStore.getBoolean(key + "isCacheList"));
    }

    @Test
    public void picksAServerVideoToCacheFromTheCacheList() throws Exception {
        ActivityController<DjmVideoCacheListActivity> controller = Robolectric.buildActivity(DjmVideoCacheListActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = controller.get().findViewById(R.id.djm_video_cache_listView);
        list.getChildAt(0).performClick();
        // Tapping the first row starts the picker for a result; its intent is kept to build the
        // picker and later to deliver the result.
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;

        DjmVideoSelectCacheListActivity select = Robolectric.buildActivity(DjmVideoSelectCacheListActivity.class, pick).setup().get();
        // Runs the picker's server request, so its list has entries.
        StandIns.settle();
        ListView offered = select.findViewById(R.id.djm_video_select_cache_listView);
        // Forces the ListView to lay out its rows, so getChildAt can return them.
        shadowOf(offered).populateItems();
        assertEquals("K1 introduction", rowText(offered, 0, R.id.djm_video_item_select_name));
        offered.getChildAt(0).performClick();
        assertEquals("1", ((TextView) select.findViewById(R.id.djm_video_select_cache_tv_number)).getText().toString());
        // The confirm handler is called directly, without a view, and sets RESULT_OK with the
        // chosen videos in the result intent.
        select.onDjmConfirm(null);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // Delivers the picker's result to the cache list as if the picker had returned, which
        // starts the chosen video's download.
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        awaitDownload("http://vod.example/vod/play.mp4?id=5");
        assertEquals(1, CacheStore.getVideoItems().size());
        assertEquals(View.GONE, controller.get().findViewById(R.id.djm_video_cache_layout_none).getVisibility());
    }

    /** A video queued before any size was stored is not taken for a downloaded one. */
    @Test
    public void aQueuedVideoWithNothingStoredYetIsNotMarkedCached() throws Exception {
        // Queues an item with only its selected flag set; no size or download is stored for it.
        DJmVideoItem item = new DJmVideoItem();
        item.setVideoName("X07 interface");
        item.setVideoUrl(videos.get(2).getDelink());
        CacheStore.saveVideoItems(new ArrayList<>(Collections.singletonList(item)));
        String key = URLEncoder.encode(item.getVideoUrl(), "utf-8");
        CacheStore.putBoolean(key + "isSlelectCached", true);

        DjmVideoCacheListActivity activity = Robolectric.setupActivity(DjmVideoCacheListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!CacheStore.getBoolean(key + "isDownLoaded"));
        // Nothing was downloaded, so the row shows Waiting rather than Cached.
        assertEquals(activity.getString(R.string.Waiting), rowText(activity.findViewById(R.id.djm_video_cache_listView), 0, R.id.djm_video_item_ib_speed));
    }

    @Test
    public void overMobileDataTheServiceFlagsItAndTheListAsksBeforeCaching() throws Exception {
        DJmVideoItem item = new DJmVideoItem();
        item.setVideoName("X07 interface");
        item.setVideoUrl(videos.get(2).getDelink());
        CacheStore.saveVideoItems(new ArrayList<>(Collections.singletonList(item)));
        // The service is created before the network changes, so it exists when the connectivity
        // broadcast is sent.
        ServiceController<DjmNetWorkService> service = Robolectric.buildService(DjmNetWorkService.class).create();
        DjmVideoActivityTest.network(ConnectivityManager.TYPE_MOBILE);
        // Changing the shadow's network sends no broadcast, so the connectivity action is sent by
        // hand.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DjmNetWorkService.getMobileAvailable());

        DjmVideoCacheListActivity activity = Robolectric.setupActivity(DjmVideoCacheListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.djm_video_cache_listView);
        // Start on the row raises the traffic prompt because the service flagged mobile data.
        list.getChildAt(0).findViewById(R.id.djm_video_item_ib_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.Do_you_want_to_use_traffic_caching),
                ((TextView) dialog.findViewById(R.id.djm_dialog_video_tips_tv_content)).getText().toString());
        dialog.findViewById(R.id.djm_net_dialog_video_btn_confirm).performClick();
        awaitDownload(item.getVideoUrl());
        // After the confirmed download completes, the service's mobile flag reads false again.
        assertTrue(!DjmNetWorkService.getMobileAvailable());
        service.destroy();
    }
}
