/*
 * Holds one ranking entry as plain serializable data: rank position, an int image value, a user
 * id, an order id, a score and an area, each read and written through a getter and setter with no
 * checks.
 */
package com.dj.djmshare.ui.choose.ranking.bean;

import java.io.Serializable;

/**
 * 排行bean
 */

public class DjmRankingData implements Serializable{

    //排行
    private int ranking;
    //头像
    private int employeeImgUrl;
    //用户名
    private String employeeId;
    /**
     * Order id, null until set.
     */
    private String orderId;
    //积分
    private int score;
    //区域
    private String area;

    /**
     * Leaves the ints at 0 and the strings null until the setters fill them.
     */
    public DjmRankingData() {
    }

    public String getArea() {
        return area;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public int getEmployeeImgUrl() {
        return employeeImgUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getRanking() {
        return ranking;
    }

    public int getScore() {
        return score;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setEmployeeImgUrl(int employeeImgUrl) {
        this.employeeImgUrl = employeeImgUrl;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * Takes the six values in field order and stores them as given, nulls and negatives included.
     */
    public DjmRankingData(int ranking, int employeeImgUrl, String employeeId, String orderId, int score, String area) {
        this.ranking = ranking;
        this.employeeImgUrl = employeeImgUrl;
        this.employeeId = employeeId;
        this.orderId = orderId;
        this.score = score;
        this.area = area;
    }
}
