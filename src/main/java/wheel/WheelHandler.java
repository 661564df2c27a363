/*
 * Runs WheelView updates posted by the fling and scroll timer tasks on the looper thread this
 * handler is bound to. Message 1000 redraws, 2000 finishes a fling with a smooth alignment scroll,
 * and 3000 reports the selected item; any other code is ignored.
 */
package wheel;

import android.os.Handler;
import android.os.Message;

import com.contrarywind.view.WheelView;

/**
 * WheelView
 * 滑动时, 重绘View的Handler
 */
public final class WheelHandler extends Handler {
    private final WheelView wheelView;

    public WheelHandler(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1000:
                wheelView.invalidate(); // 重绘
                break;
            case 2000:
                // 惯性滑动结束
                wheelView.smoothScroll(WheelView.ACTION.FLING);
                break;
            case 3000:
                // This is reached when ScrollTask finishes or hits a bound.
                wheelView.onItemSelected();
                break;
        }
    }
}
