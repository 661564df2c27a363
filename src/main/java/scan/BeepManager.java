/*
 * Plays a short beep from a raw resource and a 200 ms vibration on request. updatePrefs reads the
 * shared preferences and the ringer mode, and it prepares a MediaPlayer only when a beep is
 * allowed. playBeepAndVibrate then starts that player. close releases the player. A player error
 * either finishes the activity or rebuilds the player through close and updatePrefs. The public
 * methods are synchronized on the instance, so these steps do not interleave.
 */
package scan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dj.djmshare.R;

import java.io.Closeable;
import java.io.IOException;

public final class BeepManager implements MediaPlayer.OnErrorListener, Closeable {
    private static final String TAG = BeepManager.class.getSimpleName();
    private boolean playBeep;
    private boolean vibrate;
    private final Activity activity;
    private MediaPlayer mediaPlayer;
    public BeepManager(Activity activity) {
        this.activity = activity;
        this.mediaPlayer = null;
        updatePrefs();
    }

    /**
     * Prepares synchronously at one tenth volume. On an IOException the player is released and
     * null is returned, so later calls play no sound.
     */
    private MediaPlayer buildMediaPlayer(Context activity) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor descriptor = activity.getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                // The descriptor can be closed once setDataSource has returned.
                descriptor.close();
            }

            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(0.1F, 0.1F);
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException e) {
            Log.w(TAG, e);
            mediaPlayer.release();
            return null;
        }
    }

    private static boolean shouldPlayBeep(SharedPreferences prefs, Context activity) {
        boolean shouldPlayBeep = prefs.getBoolean("preferences_play_beep", true);
        if (shouldPlayBeep) {
            AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // 2 is AudioManager.RINGER_MODE_NORMAL, so silent and vibrate modes turn the beep off
            // even when the preference is on.
            if (audioService.getRingerMode() != 2) {
                shouldPlayBeep = false;
            }
        }

        return shouldPlayBeep;
    }

    /**
     * Uses its arguments, not the fields set by updatePrefs; with a null player the sound is
     * skipped.
     */
    public synchronized void playBeepAndVibrate(boolean playBeep, boolean vibrate) {
        if (playBeep && this.mediaPlayer != null) {
            this.mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    @Override
    public synchronized void close() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            // Cleared so that updatePrefs builds a fresh player next time.
            this.mediaPlayer = null;

        }
    }

    public synchronized void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        this.playBeep = shouldPlayBeep(prefs, this.activity);
        this.vibrate = prefs.getBoolean("preferences_vibrate", true);
        this.vibrate = true;
        // Builds the player once; if a player already exists, it is reused.
        if (this.playBeep && this.mediaPlayer == null) {
            this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            this.mediaPlayer = this.buildMediaPlayer(this.activity);
        }

    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        // 100 is MediaPlayer.MEDIA_ERROR_SERVER_DIED, which ends the activity; any other error
        // rebuilds the player. Returning true marks the error as handled.
        if (what == 100) {
            this.activity.finish();

        } else {
            this.close();
            this.updatePrefs();
        }
        return true;
    }
}
