/*
 * Checks that a download stopped and restarted before its queued work ran is still marked as
 * downloaded.
 */
package app.download;

import static org.junit.Assert.assertTrue;

import com.dj.djmshare.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    /** WiFi drops and returns while the download is still queued: it is fetched once its turn comes. */
    @Test
    public void aStopAndStartBeforeTheRunEndsStillDownloads() throws Exception {
        StandIns.install();
        String url = "http://vod.example/vod/play.mp4?id=5";
        // start takes a sink for its work (queue::add), so the test holds the posted runnables and
        // runs them only after the stop and the restart.
        List<Runnable> queue = new ArrayList<>();
        DownloadTask task = new DownloadTask(url);
        task.start(queue::add);
        task.stop();
        task.start(queue::add);
        while (!queue.isEmpty()) {
            queue.remove(0).run();
        }
        // The flag key is the URL-encoded url followed by isDownLoaded, so this must match how the
        // task builds the key.
        assertTrue(CacheStore.getBoolean(URLEncoder.encode(url, "utf-8") + "isDownLoaded"));
    }
}
