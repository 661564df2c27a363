package app.callback;

/**
 * 标签提供。通过索引获取对应的数据标签。
 */
public interface UnitLabelProvider {

    /**
     * 获取对应的短标签
     *
     * @param index 索引
     * @return 短标签
     */
    String getShortLabel(int index);

    /**
     * 获取对应的长标签
     *
     * @param index 索引
     * @return 长标签
     */
    String getLongLabel(int index);

    /**
     * 获取对应的数据提示标签
     *
     * @param index 索引
     * @return 数据提示标签
     */
    String getHint(int index);

}
