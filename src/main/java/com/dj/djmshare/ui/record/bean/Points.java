/*
 * A two-value point that can be filled in two ways: the empty constructor plus setters set it
 * field by field, and the two-argument constructor sets both at once.
 */
package com.dj.djmshare.ui.record.bean;

/**
 * 操作记录曲线上的一个点: x 为时间(秒), y 为当时的值; 以 json 存入记录
 */
public class Points {
    private float x;
    private float y;

    public Points() {
    }

    public Points(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
