package app.callback;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * 集合适配
 */
public interface CollectionAdapter {
    /**
     * 判断集合是否为空
     */
    boolean isEmpty();

    /**
     * 返回集合
     */
    @NonNull List<?> getItems();

    /**
     * 返回元素的索引
     */
    int indexOf(Object item);

    /**
     * 返回集合指定范围的数据
     */
    @NonNull List<?> subList(int start, int end);

    /**
     * 获取某页数据
     *
     * @param page 页数
     * @return 某页数据
     */
    @NonNull List<?> getPage(int page);

    /**
     * 判断是否有更多数据
     */
    boolean hasMore();

    /**
     * 设置元素
     */
    int set(int index, int value, Object changePayload);

    /**
     * 添加元素
     */
    int add(int value, Object changePayload);
}
