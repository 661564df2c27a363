/*
 * Turns Bluetooth chunks into header-delimited hex frames and keeps a one-second order countdown,
 * reporting both through a WorkCallback. onBleData rebuilds frames that were cut across chunks and
 * hands each frame to handleFrame. handleFrame switches the alarm state or stores a one-number
 * software version. A single background thread, started by startTimerThread, moves remainingTime
 * and elapsedTime while running is true, and stops once stopTimer clears threadRunning.
 */
package device.k23;

import android.os.SystemClock;
import android.text.TextUtils;

import app.callback.WorkCallback;
import app.util.CountFormatter;
import app.util.LogUtil;
import app.util.PacketUtil;
import app.util.PrefsHelper;

import com.dj.djmshare.app.BaseApplication;
import com.dj.djmshare.ui.setting.activity.DjmAboutActivity;

public class WorkController {
    private WorkCallback listener;
    private boolean running;
    private boolean ready;
    private int elapsedTime;
    private int remainingTime;
    /**
     * Holds the last part of the previous chunk, which is joined to the start of the next one.
     */
    private String pendingData = "";
    /**
     * Cleared on the first start and never set again, so no second timer thread can start.
     */
    private boolean threadStarted = true;
    private boolean threadRunning = true;
    private String decodedData;
    /**
     * True when no alarm is active; both alarm paths act only when the state changes.
     */
    private boolean idle = true;

    public WorkController(WorkCallback listener) {
        this.listener = listener;
    }

    class OrderTimerThread extends Thread {
        public void run() {
            while (threadRunning) {
                SystemClock.sleep(1000);
                // Checked again after sleeping, so a stop during the wait skips the tick.
                if (!threadRunning) {
                    continue;
                }
                if (running) {
                    LogUtil.infoDetail("OrderThread", "订单开始跑" + remainingTime);
                    remainingTime--;
                    elapsedTime++;
                    listener.setSecond(elapsedTime);
                    listener.setFirst(remainingTime);
                } else {
                    LogUtil.infoDetail("OrderThread", "---订单暂停了" + remainingTime);
                }
            }
        }
    }

    private void handleFrame(String frame) {
        if (frame.length() == 22) {
            // 警报
            if (frame.equalsIgnoreCase("55 AA 06 00 0C 32 02 04 01 79 01".replace(" ", "")) ||
                    frame.equalsIgnoreCase("55AA06000C3301040185F0")) {
                if (idle) {
                    idle = false;
                    try {
                        // Plays at full volume on both sides, priority 0, no loop and rate 1. An
                        // exception is printed, and setEnabled(false) still follows.
                        BaseApplication.soundPool.play(BaseApplication.alertSoundId,
                                1, 1, 0, 0, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.setEnabled(false);
                }
                return;
            }
            // 取消警报
            if (frame.equalsIgnoreCase("55 AA 06 00 0C 32 02 04 00 B9 C0".replace(" ", "")) ||
                    frame.equalsIgnoreCase("55 AA 06 00 0C 33 01 04 00 45 31".replace(" ", ""))) {
                if (!idle) {
                    idle = true;
                    listener.setEnabled(true);
                }
                return;
            }
            // Reached only by 22-char frames that matched neither alarm pattern.
            if (frame.substring(0, 16).equalsIgnoreCase("55AA06000C330118")) {
                // One byte is read as hex and divided by ten. For example, 0C is 12, which is
                // stored as the string 1.2.
                String data = "" + Integer.parseInt(frame.substring(16,18),16 ) * 1.0/10;
                PrefsHelper.putString("software_version", data);
                DjmAboutActivity activity = DjmAboutActivity.instance;
                if (activity != null) {
                    activity.messageHandler.sendEmptyMessage(0x70002);
                }
                return;
            }

        }
        if (frame.length() >= 14 && frame.length() >= 60) {
            String funcCode = frame.substring(8, 10);
            if (funcCode.equalsIgnoreCase("04")) {
                StringBuffer response = new StringBuffer();
                for (int i = 10; i <= 58; i += 2) {
                    int value = Integer.parseInt(frame.substring(i, i + 2), 16);
                    char ch = (char) value;
                    response.append(ch);
                }
            }
        }

    }


    public void onBleData(byte[] data) {
        decodedData = CountFormatter.decode(data);
        // An empty decode leaves pendingData unchanged.
        if (TextUtils.isEmpty(decodedData)) {
            return;
        }
        String[] parts = PacketUtil.splitOnHeader(decodedData);
        if (parts.length > 0) {
            String firstPart = parts[0];
            // parts[0] finishes the frame left in pendingData. The header is put back, and the
            // pair is parsed only when both are non-empty.
            if (!TextUtils.isEmpty(firstPart) && !TextUtils.isEmpty(pendingData)) {
                String combined = "55AA" + pendingData + firstPart;
                LogUtil.infoDetail("checkK23BleData", "蓝牙数据处理第一条firstString:" + combined);
                handleFrame(combined);
            }
            // Each later part starts a frame whose header the split removed.
            for (int i = 1; i < parts.length; i++) {
                String officialString = "55AA" + parts[i];
                LogUtil.infoDetail("checkK23BleData", "蓝牙数据逐条解析:" + officialString);
                handleFrame(officialString);
            }
            // Saved even though it was parsed above, so it can be joined with the first part of
            // the next chunk.
            pendingData = parts[parts.length - 1];
        } else if (!TextUtils.isEmpty(decodedData)) {
            // With no parts, the whole decoded text is held for the next chunk.
            pendingData = decodedData;
        }
    }


    public void stopTimer() {
        threadRunning = false;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    /**
     * A new countdown restarts the elapsed count from zero.
     */
    public void setRemainingTime(int time) {
        remainingTime = time;
        elapsedTime = 0;
    }

    public boolean isBusy() {
        return !idle;
    }

    public boolean hasRemainingTime() {
        return remainingTime > 0;
    }

    public boolean isRunning() {
        return running;
    }


    public boolean isReady() {
        return ready;
    }


    /**
     * Has the same effect as a cancel-alarm frame, without needing one from the device.
     */
    public void markIdle() {
        if (!idle) {
            idle = true;
            listener.setEnabled(true);
        }
    }

    public void resetElapsedTime() {
        elapsedTime = 0;
    }

    /**
     * Pauses and zeroes the countdown but leaves elapsedTime as it was.
     */
    public void reset() {
        remainingTime = 0;
        running = false;
    }


    public void setReady(boolean flag) {
        ready = flag;
    }


    public void startRunning() {
        running = true;
    }

    public void startTimerThread() {
        if (threadStarted) {
            threadStarted = false;
            new OrderTimerThread().start();
        }
    }

    public void stopRunning() {
        running = false;
    }


}
