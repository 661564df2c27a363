/*
 * Serializable record of one session, keyed by an int project, holding a list of per-channel
 * DjmDzjjRecordItem entries and an Integer list named list_channel, with plain getters and
 * setters. Nothing ties the two lists together or checks them, and both stay null until set.
 */
package com.dj.djmshare.ui.dzzjy.bean;

import java.io.Serializable;
import java.util.List;

public class DjmDzjjRecordData implements Serializable {
    private int project;
    private List<DjmDzjjRecordItem> dzjjRecordItemList;
    private List<Integer> list_channel;

    public List<DjmDzjjRecordItem> getDzjjRecordItemList() {
        return dzjjRecordItemList;
    }

    public List<Integer> getList_channel() {
        return list_channel;
    }

    public int getProject() {
        return project;
    }

    public void setDzjjRecordItemList(List<DjmDzjjRecordItem> dzjjRecordItemList) {
        this.dzjjRecordItemList = dzjjRecordItemList;
    }

    public void setList_channel(List<Integer> list_channel) {
        this.list_channel = list_channel;
    }

    public void setProject(int project) {
        this.project = project;
    }

    @Override
    public String toString() {
        return "DjmDzjjRecordData{" +
                "dzjjRecordItemList=" + dzjjRecordItemList +
                ", project=" + project +
                ", list_channel=" + list_channel +
                '}';
    }
}
