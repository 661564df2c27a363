/*
 * Drives the inertial fling of a WheelView from a timer. Each run moves the wheel by a distance
 * taken from the current velocity, reduces that velocity by 20 toward zero, and asks the view's
 * handler to redraw. When the velocity falls to 20 or below, the task cancels itself through
 * cancelFuture() and posts the end-of-fling message. On a non-looping wheel, reaching the top or
 * bottom pins the position and reverses the velocity to a small bounce.
 */
package wheel;

import com.contrarywind.view.WheelView;

import java.util.TimerTask;

/**
 * WheelView
 * 滑动时, 改变滑动速度的计时器实现类
 */
public final class FlingTask extends TimerTask {

    private final WheelView wheelView;
    //初始化速度
    private final float initialVelocity;
    // 滑动速度(为了让滑动变慢)
    private float currentVelocity;

    /**
     * @param wheelView       wheel
     * @param initialVelocity 初始化速度
     */
    public FlingTask(WheelView wheelView, float initialVelocity) {
        this.wheelView = wheelView;
        this.initialVelocity = initialVelocity;

        // The velocity is held until the first run, when the sentinel is replaced by the clamped
        // initial velocity.
        this.currentVelocity = Integer.MAX_VALUE;  // 这里初始化的值当做一个标志，初始化只有一次
    }

    @Override
    public final void run() {
        // 首次运行时根据初始速度初始化当前速度
        if (currentVelocity == Integer.MAX_VALUE) {
            // Clamps to ±2000. For example, an initial 3500 becomes 2000, and a run of 2000 then
            // stops after 99 decrements of 20.
            if (Math.abs(initialVelocity) > 2000F) {
                // 将移动速度控制在-2000 ~2000之间
                currentVelocity = initialVelocity > 0.0F ? 2000F : -2000F;
            } else {
                currentVelocity = initialVelocity;
            }
        }

        // 惯性滑动的速度为0-20之间时停止滑动
        if (Math.abs(currentVelocity) >= 0F && Math.abs(currentVelocity) <= 20F) {
            wheelView.cancelFuture();
            // Message 2000 is handled by smoothScroll(FLING), which aligns the wheel after the
            // inertia ends.
            wheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        // 将速度缩小为本次移动的距离
        int i = (int) (currentVelocity / 100F);
        // Subtracting i moves the content opposite to the sign of the velocity. For example, a
        // velocity of 2000 moves the content 20 pixels per run.
        wheelView.setTotalScrollY(wheelView.getTotalScrollY() - i);

        if (!wheelView.isLoop()) {
            float itemHeight = wheelView.getItemHeight();
            // 滚动最顶部的位置
            float top = (-wheelView.getInitPosition()) * itemHeight;
            // 滚动最底部的位置
            float bottom = (wheelView.getItemsCount() - 1 - wheelView.getInitPosition()) * itemHeight;

            // Within a quarter item of an edge, that bound is moved to the position before this
            // step, so the check below snaps back to where the wheel was.
            if (wheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
                top = wheelView.getTotalScrollY() + i;
            } else if (wheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
                bottom = wheelView.getTotalScrollY() + i;
            }

            if (wheelView.getTotalScrollY() <= top) { // 滑动到滚轮的最顶部（准备往下滑动）
                // At the top the wheel is pinned and given velocity 40; after one decrement to 20
                // it stops on the next run.
                currentVelocity = 40F;
                wheelView.setTotalScrollY((int) top);
            } else if (wheelView.getTotalScrollY() >= bottom) { //当即将滑动到最底部
                wheelView.setTotalScrollY((int) bottom);
                currentVelocity = -40F;
            }
        }

        // 每次让滚轮滑动速度向0减小20
        if (currentVelocity < 0F) {
            currentVelocity += 20F;
        } else {
            currentVelocity -= 20F;
        }
        // Message 1000 only invalidates the view, so the redraw happens on the handler's thread
        // and not on the timer thread.
        wheelView.getHandler().sendEmptyMessage(1000);
    }
}
