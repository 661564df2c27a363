/*
 * Overlay that briefly shows one of three panels while the user adjusts playback: volume,
 * brightness, or current and total time. showChangeType or updateTime makes the overlay visible,
 * picks the panel and restarts a hide countdown, so the overlay disappears duration milliseconds
 * after the last call. setVolumeProgress and setBrightnessProgress only fill the bars and do not
 * show the overlay themselves. The overlay starts hidden after inflation.
 */
package com.dj.djmshare.ui.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.TimeTextUtils;

import com.dj.djmshare.R;

public class DjmVideoShowChangeLayout extends RelativeLayout {

    private ProgressBar volumeProgressBar;
    private ProgressBar brightnessProgressBar;
    private ImageView progressLeftIcon;
    private ImageView progressRightIcon;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private HideLayoutRunnable hideRunnable;
    /**
     * Hide delay in milliseconds, measured from the most recent show or time update; setDuration
     * changes it for the next posting.
     */
    private int duration = 1000; // 页面隐藏的时间 默认

    private View timeLayout; //时间
    private View volumeLayout;  //音量
    private View brightnessLayout; //亮度

    public DjmVideoShowChangeLayout(Context context) {
        super(context);
        initView(context);
    }

    private class HideLayoutRunnable implements Runnable {

        @Override
        public void run() {
            // Hides the whole overlay, not just one panel; View.postDelayed runs it on the UI
            // thread.
            setVisibility(GONE);
        }
    }

    public DjmVideoShowChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 初始化组件
     * @param context
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.djm_layout_video_show_change,this);
        volumeProgressBar = findViewById(R.id.pbVolume);
        brightnessProgressBar = findViewById(R.id.pbBrightness);

        progressLeftIcon = (ImageView)findViewById(R.id.ivProgressLeft);
        progressRightIcon = (ImageView)findViewById(R.id.ivProgressRight);

        timeLayout = findViewById(R.id.time_layout);
        currentTimeView = findViewById(R.id.current_time);
        totalTimeView = findViewById(R.id.total_time);

        volumeLayout = findViewById(R.id.djm_video_layout_volume);
        brightnessLayout = findViewById(R.id.djm_video_layout_brightness);

        hideRunnable = new HideLayoutRunnable();
        // Hidden at first, so nothing shows until the first change is reported.
        setVisibility(GONE);
    }

    /**
     * 调整进度条或者是声音和屏幕亮度显示
     * 显示
     */
    public void showChangeType(int changeType) {
        setVisibility(VISIBLE); //总的布局
        // Removing the pending hide before posting again pushes it back; with the default 1000 ms,
        // calls at 0 ms and 800 ms hide the overlay at 1800 ms.
        removeCallbacks(hideRunnable);  // 删除Runnable
        postDelayed(hideRunnable,duration); // 延迟调用隐藏的方法

        if (timeLayout.getVisibility() == VISIBLE) {  // 如果时间是显示的
            timeLayout.setVisibility(GONE); // 隐藏
        }

        // Any value other than 1 or 2 still shows the overlay and hides the time panel, but leaves
        // the volume and brightness panels as they were.
        if (changeType == 1) { // 调音量
            if (volumeLayout.getVisibility() != VISIBLE) {
                volumeLayout.setVisibility(VISIBLE);
            }
            if (brightnessLayout.getVisibility() == VISIBLE) {
                brightnessLayout.setVisibility(GONE);
            }
        }else if(changeType == 2) { // 调亮度
            if (brightnessLayout.getVisibility() != VISIBLE) {
                brightnessLayout.setVisibility(VISIBLE);
            }
            if (volumeLayout.getVisibility() == VISIBLE) {
                volumeLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置声音
     * @param volumeProgress
     */
    public void setVolumeProgress(int volumeProgress) {
        // The bar keeps the value within its own range; the caller decides whether to show the
        // overlay with showChangeType.
        volumeProgressBar.setProgress(volumeProgress);
    }
    /**
     * 设置亮度
     * @param brightnessProgress
     */
    public void setBrightnessProgress(int brightnessProgress) {
        brightnessProgressBar.setProgress(brightnessProgress);
    }


    /**
     * The duration parameter hides the field of the same name, so the hide delay below must use
     * this.duration.
     */
    public void updateTime(long currentPosition,long duration) {
        setVisibility(VISIBLE);
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable,this.duration);

        if (timeLayout.getVisibility() != VISIBLE) {
            timeLayout.setVisibility(VISIBLE);
        }
        if (volumeLayout.getVisibility() == VISIBLE) {
            volumeLayout.setVisibility(GONE);
        }
        if (brightnessLayout.getVisibility() == VISIBLE) {
            brightnessLayout.setVisibility(GONE);
        }
        // 设置总时长和当前位置
        totalTimeView.setText(TimeTextUtils.formatHoursMinutesSecondsCapped((int) duration / 1000));
        currentTimeView.setText(TimeTextUtils.formatHoursMinutesSecondsCapped((int)currentPosition / 1000));
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
