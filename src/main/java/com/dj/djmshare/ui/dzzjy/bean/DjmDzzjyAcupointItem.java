/*
 * Serializable holder of three ints, a position, an id and an image position, with plain accessors
 * and a toString for logs; it carries no logic of its own.
 */
package com.dj.djmshare.ui.dzzjy.bean;

import java.io.Serializable;

/**
 * Serializable lets instances travel as Intent extras or in saved state.
 */
public class DjmDzzjyAcupointItem implements Serializable {
    private int position;
    private int id;
    private int imgUrlPosition;
    /**
     * id stays 0 here, so it cannot be told apart from an explicit id of 0.
     */
    public DjmDzzjyAcupointItem(int position, int imgUrlPosition) {
        this.position = position;
        this.imgUrlPosition = imgUrlPosition;
    }

    /**
     * The only constructor that sets id, so use it whenever the id matters.
     */
    public DjmDzzjyAcupointItem(int position, int id, int imgUrlPosition) {
        this.position = position;
        this.id = id;
        this.imgUrlPosition = imgUrlPosition;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImgUrlPosition() {
        return imgUrlPosition;
    }

    public void setImgUrlPosition(int imgUrlPosition) {
        this.imgUrlPosition = imgUrlPosition;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public String toString() {
        // Lists all three fields, including an id of 0 from the two-argument constructor.
        return "DjmDzzjyAcupointItem{" +
                "position=" + position +
                ", id=" + id +
                ", imgUrlPosition=" + imgUrlPosition +
                '}';
    }
}
