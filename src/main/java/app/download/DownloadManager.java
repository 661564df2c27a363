/*
 * One shared instance keeps a map from URL to task and a single-thread executor, so only one task
 * downloads at a time and the rest wait in the order they were started.
 */
package app.download;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频下载管理：每个链接一个任务，按加入顺序逐个下载；WiFi 断开时全部停止，恢复时重新开始。
 */
public class DownloadManager {

    private static DownloadManager instance;
    /**
     * Wrapped so that single puts, gets and removes from different threads do not interleave.
     */
    private final Map<String, DownloadTask> tasks = Collections.synchronizedMap(new HashMap<>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public Map<String, DownloadTask> getTasks() {
        return tasks;
    }

    public void startDownload(String url) {
        DownloadTask task = tasks.get(url);
        // Reuses the existing task for a URL, so calling again never creates a duplicate; the task
        // itself ignores a start while it is already queued.
        if (task == null) {
            task = new DownloadTask(url);
            tasks.put(url, task);
        }
        task.start(executor);
    }

    /**
     * 停止并移除任务；已下载的部分和记录的位置保留
     */
    public void removeTask(String url) {
        DownloadTask task = tasks.remove(url);
        if (task != null) {
            task.stop();
        }
    }

    /**
     * 正在下载的任务，没有时为 null
     */
    public DownloadTask getCurrentTask() {
        for (DownloadTask task : tasks.values()) {
            if (task.isRunning()) {
                // With one worker thread at most one task is running, so the first match is the
                // only one.
                return task;
            }
        }
        return null;
    }

    public static void startDownloads() {
        for (String url : getInstance().tasks.keySet()) {
            getInstance().startDownload(url);
        }
    }

    public static void stopDownloads() {
        for (DownloadTask task : getInstance().tasks.values()) {
            task.stop();
        }
    }
}
