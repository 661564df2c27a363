package app.callback;

/**
 * 标签提供。通过索引获取对应的数据标签。
 */
public interface LabelProvider {

    /**
     * 获取对应的数据标签
     *
     * @param index 索引
     * @return 数据标签
     */
    String getLabel(int index);

    /**
     * 获取对应的数据单位
     *
     * @param index 索引
     * @return 数据单位
     */
    String getUnit(int index);

    /**
     * 获取对应的数据提示标签
     *
     * @param index 索引
     * @return 数据提示标签
     */
    String getHint(int index);

}
