/*
 * Serializable per-channel entry holding a channel number, talrato, strength and stall ints, and
 * two Points lists named list_strength and list_stall, with plain getters and setters and no range
 * checks. It is the element type of the item list in DjmDzjjRecordData.
 */
package com.dj.djmshare.ui.dzzjy.bean;

import com.dj.djmshare.ui.record.bean.Points;

import java.io.Serializable;
import java.util.List;

public class DjmDzjjRecordItem implements Serializable {
    private int channel;
    private int talrato;
    /**
     * Both lists start as null and every int as 0 until a setter runs, so readers of a newly built
     * item must handle null lists.
     */
    private List<Points> list_strength;
    private List<Points> list_stall;
    private int strength;
    private int stall;

    public int getTalrato() {
        return talrato;
    }

    public int getChannel() {
        return channel;
    }

    public List<Points> getList_stall() {
        return list_stall;
    }

    public List<Points> getList_strength() {
        return list_strength;
    }

    public int getStall() {
        return stall;
    }

    public int getStrength() {
        return strength;
    }

    public void setTalrato(int talrato) {
        this.talrato = talrato;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setList_stall(List<Points> list_stall) {
        this.list_stall = list_stall;
    }

    public void setList_strength(List<Points> list_strength) {
        this.list_strength = list_strength;
    }

    public void setStall(int stall) {
        this.stall = stall;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    /**
     * talrato, strength and stall are left out, so two items that differ only in those print the
     * same.
     */
    @Override
    public String toString() {
        return "DjmDzjjRecordItem{" +
                "channel=" + channel +
                ", list_strength=" + list_strength +
                ", list_stall=" + list_stall +
                '}';
    }
}
