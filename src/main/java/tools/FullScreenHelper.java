/*
 * Keeps one static IjkMediaPlayer for all screens and toggles one window flag.
 */
package tools;

import android.app.Activity;
import android.view.WindowManager;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频全屏：持有各视频界面共用的播放器（用到时创建，release 后清空），并切换窗口的全屏标志。
 */
public class FullScreenHelper {

    private static IjkMediaPlayer player;

    /**
     * After a release, the next call builds a new player, so callers should not keep a reference
     * across a release.
     */
    public static IjkMediaPlayer getPlayer() {
        if (player == null) {
            player = new IjkMediaPlayer();
        }
        return player;
    }

    public static void release() {
        // Nulling after release makes a second release do nothing, and getPlayer never returns the
        // released player.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Only FLAG_FULLSCREEN changes; the window's other flags stay as they were.
     */
    public static void setFullScreen(Activity activity, boolean full) {
        if (full) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
