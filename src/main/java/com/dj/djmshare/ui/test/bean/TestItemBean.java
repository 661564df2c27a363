/*
 * Mutable holder for one question's choice, set at construction and changed through setSelectIndex
 * as the user picks.
 */
package com.dj.djmshare.ui.test.bean;

/**
 * 一道题目的选择状态：0 未选，1~4 对应 A~D
 */
public class TestItemBean {

    private int selectIndex;

    public TestItemBean(int selectIndex) {
        this.selectIndex = selectIndex;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
