/*
 * Runs on the executor it is started with. It checks the cache flags, resumes the file with a
 * Range request, writes chunks while reporting progress every half second, and records the final
 * position and completion flag. The queued, stopped and restartExecutor fields let start and stop
 * be called at any time. A stop ends the read loop after the current chunk. A start made while a
 * run is still queued is deferred to that run's finally block, which requeues the task.
 */
package app.download;

import com.dj.djmshare.app.BaseApplication;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.concurrent.Executor;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 一个视频的下载任务：从 CacheStore 记下的位置（startPosition）续传到 cacheDir 下以 URL 编码命名的文件，
 * 总大小记为 totalPosition，下载完成记 isDownLoaded，进度交给一个监听器（在下载线程上回调）。
 */
public class DownloadTask implements Runnable {

    public static String cacheDir = BaseApplication.getInstance().getFilesDir().getAbsolutePath() + "/cache/";

    public interface DownloadInfoListener {
        void onLoadInfo(int fileLength, int downPercent, long downSpeed, long totalPosition, long totalSize, boolean done, boolean stoped, boolean resume);
    }

    private final String url;
    private DownloadInfoListener listener;
    private volatile boolean stopped;
    private volatile boolean running;
    private boolean queued;
    private volatile Executor restartExecutor;

    DownloadTask(String url) {
        this.url = url;
    }

    /**
     * 只保留一个监听器，后设的替换先设的，null 即移除
     */
    public void addonLoadInfoListener(DownloadInfoListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * 排队下载；已在队列中则不变（若已被停止，则在本轮结束后重新排队），曾被停止的任务再次开始时通知 resume
     */
    synchronized void start(Executor executor) {
        if (queued) {
            if (stopped) {
                restartExecutor = executor;
            }
            return;
        }
        boolean resumed = stopped;
        stopped = false;
        queued = true;
        if (resumed) {
            // This resume notice goes out on the caller's thread, before the task is queued.
            notifyInfo(0, 0, 0, 0, false, false, true);
        }
        executor.execute(this);
    }

    void stop() {
        // Dropping any pending restart means a stop always wins over a start made during the same
        // run.
        restartExecutor = null;
        stopped = true;
    }

    @Override
    public void run() {
        running = true;
        long position = 0;
        long total = 0;
        try {
            String key = URLEncoder.encode(url, "utf-8");
            // These early returns pass through finally but skip the stopped notice at the end.
            if (stopped || CacheStore.getBoolean(key + "isDownLoaded")) {
                return;
            }
            File file = new File(cacheDir + key);
            file.getParentFile().mkdirs();
            // Never resumes past what is on disk: a recorded 5000 with a 3000-byte file restarts
            // at 3000.
            position = Math.min(CacheStore.getLong(key + "startPosition"), file.length());
            Request request = new Request.Builder().url(url).header("Range", "bytes=" + position + "-").build();
            try (Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
                 RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // 服务器不支持续传时整个文件重新下载
                if (response.code() != 206) {
                    position = 0;
                }
                // contentLength is the number of bytes remaining, or -1 when unknown; resuming at
                // 3000 with 7000 left gives a total of 10000.
                total = position + Math.max(0, response.body().contentLength());
                CacheStore.putLong(key + "totalPosition", total);
                // Truncating to the resume point drops any bytes past it, including the whole file
                // when starting over at 0.
                out.setLength(position);
                out.seek(position);
                InputStream in = response.body().byteStream();
                byte[] buffer = new byte[8192];
                long noticeTime = System.currentTimeMillis();
                long noticePosition = position;
                for (int n; !stopped && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    position += n;
                    long now = System.currentTimeMillis();
                    if (now - noticeTime >= 500) {
                        CacheStore.putLong(key + "startPosition", position);
                        // Speed is the bytes since the last notice divided by the time elapsed:
                        // 262144 bytes in 500 ms gives 524288 per second. The gap is at least 500
                        // ms, so this never divides by zero.
                        notifyInfo(total, position, (position - noticePosition) * 1000 / (now - noticeTime), total, false, false, false);
                        noticeTime = now;
                        noticePosition = position;
                    }
                }
            }
            // Saved even when stopped, so the next run resumes from here.
            CacheStore.putLong(key + "startPosition", position);
            if (!stopped) {
                CacheStore.putBoolean(key + "isDownLoaded", true);
                notifyInfo(total, position, 0, total, true, false, false);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Executor restart;
            synchronized (this) {
                queued = false;
                running = false;
                restart = restartExecutor;
                restartExecutor = null;
            }
            if (restart != null) {
                // The restart takes the place of the stopped notice; start reports resume instead.
                start(restart);
                return;
            }
        }
        // Reached after a stop or an I/O error, so the next start treats the task as resumed.
        stopped = true;
        notifyInfo(total, position, 0, total, false, true, false);
    }

    private void notifyInfo(long fileLength, long position, long speed, long total, boolean done, boolean stoped, boolean resume) {
        // Read once into a local so a listener swapped on another thread cannot change between the
        // check and the call; 2500 of 10000 bytes reports 25 percent.
        DownloadInfoListener current = listener;
        if (current != null) {
            current.onLoadInfo((int) fileLength, total > 0 ? (int) (position * 100 / total) : 0, speed, position, total, done, stoped, resume);
        }
    }
}
