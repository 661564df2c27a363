/*
 * Serializable point entry holding int codes for position, name and image index, an id and an
 * isHexThree flag, plus strength and stall values that their setters clamp into fixed ranges. The
 * constructor sets everything except those two, so a new object reports strength 0 and stall 1
 * until a setter runs.
 */
package com.dj.djmshare.ui.dzzjy.bean;

import java.io.Serializable;

public class DjmDzjjyAcipoint implements Serializable{
    private int position;
    private int name;
    private int imgUrlPosition;
    private int Strength;
    private int stall=1;
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private boolean isHexThree;



    public DjmDzjjyAcipoint(int position, int name, boolean isHexThree, int imgUrlPosition, int id) {
        this.position = position;
        this.name = name;
        this.isHexThree = isHexThree;
        this.imgUrlPosition = imgUrlPosition;
        this.id = id;
    }

    public int getImgUrlPosition() {
        return imgUrlPosition;
    }

    public void setImgUrlPosition(int imgUrlPosition) {
        this.imgUrlPosition = imgUrlPosition;
    }

    public int getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public void setName(int name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStrength() {
        return Strength;
    }

    public void setStrength(int Strength) {
        // Clamps into 1..100: 150 is stored as 100, and 0 or -5 as 1.
        if (Strength>100){
            Strength = 100;
        }

        if (Strength<1){
            Strength = 1;
        }
        this.Strength = Strength;
    }

    public int getStall() {
        return stall;
    }

    public void setStall(int stall) {
        // Clamps into 1..15 the same way: 20 becomes 15, 0 becomes 1.
        if (stall>15){
            stall = 15;
        }

        if (stall<1){
            stall = 1;
        }
        this.stall = stall;
    }

    public boolean isHexThree() {
        return isHexThree;
    }

    public void setHexThree(boolean hexThree) {
        isHexThree = hexThree;
    }
}
