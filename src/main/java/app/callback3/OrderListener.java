package app.callback3;

/**
 * Both callbacks report progress of an order countdown: onUpdate the seconds completed, onFinish
 * the seconds remaining, which end the order at zero.
 */
public interface OrderListener {
    void onUpdate(int index);
    void onFinish(int index); // 执行指令下标
}
