/*
 * Reads and writes the window brightness and the music stream volume for one activity. init must
 * run first, because every other method uses the activity or AudioManager it stores. The read
 * methods fill the cached fields that the getters return, while the setters apply a value straight
 * to the window or stream and leave those fields unchanged.
 */
package tools;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 全屏手势调节：窗口亮度（0~1，-1 表示窗口未设置亮度）和媒体音量
 */
public class VolumeBrightnessHelper {

    private Activity activity;
    private AudioManager audioManager;
    private float brightness = -1;
    private int volume;

    public void init(Activity activity) {
        this.activity = activity;
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public void readWindowBrightness() {
        brightness = activity.getWindow().getAttributes().screenBrightness;
    }

    public void readSystemBrightness() {
        // The system setting runs from 0 to 255 and defaults to 255 when unset, so dividing by
        // 255f maps it into 0..1; 128 gives about 0.5.
        brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
    }

    public void readVolume() {
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        // The attributes are changed and then passed back to setAttributes, because editing the
        // returned object alone does not update the window.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness;
        activity.getWindow().setAttributes(params);
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        // Flag 0 changes the volume without showing the system volume panel or playing a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
