package app.callback3;

/**
 * Both callbacks report progress by the index of the executing command.
 */
public interface OrderListener {
    void onUpdate(int index);
    void onFinish(int index); // 执行指令下标
}
