/*
 * A mutable point with one x and two y values. It is built by the implicit no-argument constructor
 * and filled through setters, and every field starts at 0.
 */
package com.dj.djmshare.ui.record.bean;

/**
 * 双通道(a/b)曲线上的一个点: x 为时间(秒), y1、y2 为两个通道的值
 */
public class NewPoints {
    private float x;
    private float y1;
    private float y2;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY1() {
        return y1;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public float getY2() {
        return y2;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }
}
