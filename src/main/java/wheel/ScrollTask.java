/*
 * Smoothly scrolls a WheelView by a fixed distance on a timer. Each run moves 10% of the remaining
 * distance, with at least one pixel in the right direction, and asks the handler to redraw. The
 * task stops once at most one pixel remains, or when a non-looping wheel reaches its top or bottom
 * bound. In both cases it cancels itself and posts the item-selected message.
 */
package wheel;

import com.contrarywind.view.WheelView;

import java.util.TimerTask;

/**
 * WheelView的自动滚动实现
 */
public final class ScrollTask extends TimerTask {
    private final WheelView wheelView;
    //滑动的总距离y
    private int initialDistance;
    //最后还剩下多少距离y
    private int remainingDistance;
    //每次滑动的步数step
    private int step;

    /**
     * @param wheelView       wheel
     * @param initialDistance 滑动的总距离y
     */
    public ScrollTask(WheelView wheelView, int initialDistance) {
        this.wheelView = wheelView;
        this.initialDistance = initialDistance;
        // This sentinel defers reading initialDistance until the first run.
        this.remainingDistance = Integer.MAX_VALUE;
        this.step = 0;
    }

    @Override
    public final void run() {
        // 剩余距离为默认值，重新赋值
        if (remainingDistance == Integer.MAX_VALUE) {
            remainingDistance = initialDistance;
        }
        // 每次滑动10%的距离
        step = (int) (remainingDistance * 0.1F);

        // 步数为0时，按方向设为1或-1
        if (step == 0) {
            if (remainingDistance < 0) {
                step = -1;
            } else {
                step = 1;
            }
        }
        // 剩余的距离不超过1，停止滚动
        if (Math.abs(remainingDistance) <= 1) {
            wheelView.cancelFuture();
            // 修改设置数据
            wheelView.getHandler().sendEmptyMessage(3000);
            return;
        }

        // 按照每次滚动的步数滚动
        wheelView.setTotalScrollY(wheelView.getTotalScrollY() + step);

        if (!wheelView.isLoop()) {
            float itemHeight = wheelView.getItemHeight();    // item高度
            // 滚动最顶部Y轴位置
            float top = (-wheelView.getInitPosition()) * itemHeight;
            // 滚动最底部Y轴位置
            float bottom = (wheelView.getItemsCount() - 1 - wheelView.getInitPosition()) * itemHeight;

            // 超出顶部或底部时，撤回本次滚动并停止
            if (wheelView.getTotalScrollY() <= top || wheelView.getTotalScrollY() >= bottom) {
                // The step is undone so the wheel never rests beyond a bound, and the scroll ends
                // early with the item-selected message.
                wheelView.setTotalScrollY(wheelView.getTotalScrollY() - step);
                wheelView.cancelFuture();
                wheelView.getHandler().sendEmptyMessage(3000);
                return;
            }
        }

        // 未越界时继续重绘
        wheelView.getHandler().sendEmptyMessage(1000);
        // 剩余距离
        remainingDistance -= step;
    }
}
