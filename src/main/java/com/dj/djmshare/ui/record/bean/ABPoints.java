/*
 * An immutable pair of channel values, set once by the constructor and only read afterwards.
 */
package com.dj.djmshare.ui.record.bean;

/**
 * 双通道记录的一对值: a 通道与 b 通道
 */
public class ABPoints {
    private int a;
    private int b;

    public ABPoints(int a, int b) {
        this.a = a;
        this.b = b;
    }

    public int getA() {
        return a;
    }

    public int getB() {
        return b;
    }
}
