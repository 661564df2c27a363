/*
 * Counts an order down in one-second ticks on a background thread. startThread launches that
 * thread at most once. While resume has set running, each tick decrements remaining, increments
 * completedCount and calls onUpdate then onFinish on the listener, all from the worker thread.
 * pause stops the counting without ending the thread, and stop ends the thread.
 */
package order;

import android.os.SystemClock;

import app.util.LogUtil;
import app.callback3.OrderListener;

public class OrderCountdown {
    private OrderListener listener;
    private int completedCount;// 已完成次数
    private int remaining; // 剩余时间
    private boolean threadNotStarted = true; // 线程还没有开启
    private boolean running; // 正在运行
    /**
     * Volatile so that the worker loop sees a stop() made on another thread.
     */
    private volatile boolean alive = true; // 存活
    public OrderCountdown(OrderListener listener) {
        this.listener = listener;
    }

    /**
     * 获取当前已完成次数
     */
    public int getCompleted() {
        return completedCount;
    }

    public int getRemaining() {
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
        this.completedCount = 0;

    }

    /**
     * 是否还有剩余
     */
    public boolean hasRemaining() {
        return remaining > 0;
    }

    /**
     * 重置计数
     */
    public void resetCompleted() {
        this.completedCount = 0;
    }

    /**
     * 重置执行状态
     */
    public void reset() {
        this.remaining = 0;
        this.running = false;

    }

    public void resume() {
        this.running = true;
    }

    /**
     * 开始执行执行倒数
     */
    public void startThread() {
        // Only the first call starts a thread. The flag is never set back, so a stopped countdown
        // cannot be started again on this object.
        if (threadNotStarted) {
            threadNotStarted = false;
            new CountdownThread().start();
        }
    }

    public void pause() {
        this.running = false;
    }

    /**
     * Ends the worker thread for good; the owning screen calls this when it is destroyed.
     */
    public void stop() {
        this.alive = false;
    }

    class CountdownThread extends Thread {
        @Override
        public void run() {
            while (alive) {
                SystemClock.sleep(1000);
                // Checked again after the sleep so that a stop() made during the wait skips that
                // tick.
                if (alive) {
                    if (running) {
                        LogUtil.infoDetail("OrderThread", "订单开始跑" + remaining);
                        // Example: with remaining 3 and completed 0, one tick calls onUpdate(1)
                        // and then onFinish(2).
                        remaining--;
                        completedCount++;
                        listener.onUpdate(completedCount);
                        listener.onFinish(remaining);
                    } else {
                        LogUtil.infoDetail("OrderThread", "---订单暂停了" + remaining);
                    }
                }
            }
        }
    }
}
