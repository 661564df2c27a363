/*
 * Abstract frame layout that calls the subclass's onTimeout after a period of inactivity. Each
 * constructor starts a one-shot Timer; when hideDelay milliseconds pass, the TimerTask posts a
 * message to the handler, which calls onTimeout on the handler's thread and then sets timedOut.
 * Subclasses call startTimer to restart the countdown and cancelTimer to stop it.
 */
package com.dj.djmshare.ui.video.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

public abstract class DJmVideoControlLayout extends FrameLayout {
    private static final String TAG = DJmVideoControlLayout.class.getSimpleName();
    protected Timer timer;
    protected HideTimerTask task;
    /**
     * 播放器控制面板的显示时间默认5秒
     */
    protected int hideDelay = 5000;
    /**
     * Set true after each timeout; no code shown here sets it back to false.
     */
    protected boolean timedOut = false;


    /**
     * 提供给子类覆盖，当时间到了后会调用。一般是隐藏控制面板
     */
    public abstract void onTimeout();

    private class HideTimerTask extends TimerTask {
        @Override
        public void run() {
            // The task runs on the Timer's own thread, so it only posts a message and leaves the
            // view work to the handler.
            handler.sendEmptyMessageDelayed(0, 0L);
        }
    }

    /**
     * Created with no explicit looper, so it binds to the looper of the thread constructing the
     * view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onTimeout();
            timedOut = true;
        }
    };

    public DJmVideoControlLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public DJmVideoControlLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DJmVideoControlLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        startTimer();  // 开启计时器
    }

    protected void cancelTimer() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, which is why startTimer always builds a new
            // Timer and task.
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    protected void startTimer() {
        cancelTimer(); // 取消计时器
        timer = new Timer(); // 创建一个定时器对象
        task = new HideTimerTask(); // 创建一个内部类对象
        timer.schedule(task, hideDelay);  // 在指定时间后执行这个任务
    }
}
