/*
 * Serializable holder for one prescription's values: four int codes and a list of AcupointPhoto
 * entries, all set together by the constructor and readable or replaceable through the getters and
 * setters. No field is checked or copied, so the list a getter returns is the same object the
 * caller passed in, and changes made to it show through every reader.
 */
package com.dj.djmshare.ui.dzzjy.bean;

import app.acupoint.AcupointPhoto;

import java.io.Serializable;
import java.util.ArrayList;

public class DjmDzjjProjectDetail implements Serializable {

    private int  therapeutic_principle; //操作原则
    private int  alveolus;                  //处方穴位总数
    private int photo_index;                       //处方穴所在图标
    private int Summary_of_symptoms;//症状总结
    private ArrayList<AcupointPhoto> acupoint_photo_list;//穴位图列表


    /**
     * Argument order differs from field order: the photo list comes third, between alveolus and
     * photo_index, so positional callers must keep photo_index before summary_of_symptoms.
     */
    public DjmDzjjProjectDetail(  int therapeutic_principle,
                                  int alveolus, ArrayList<AcupointPhoto> acupoint_photo_list,
                                  int photo_index, int summary_of_symptoms) {
        this.therapeutic_principle = therapeutic_principle;
        this.alveolus = alveolus;
        this.acupoint_photo_list = acupoint_photo_list;
        this.photo_index = photo_index;
        this.Summary_of_symptoms = summary_of_symptoms;
    }

    public ArrayList<AcupointPhoto> getAcupoint_photo_list() {
        return acupoint_photo_list;
    }

    public int getAlveolus() {
        return alveolus;
    }

    public int getPhoto_index() {
        return photo_index;
    }

    public int getSummary_of_symptoms() {
        return Summary_of_symptoms;
    }

    public int getTherapeutic_principle() {
        return therapeutic_principle;
    }

    /**
     * Stores the given list as is, replacing the one from the constructor.
     */
    public void setAcupoint_photo_list(ArrayList acupoint_photo_list) {
        this.acupoint_photo_list = acupoint_photo_list;
    }

    public void setAlveolus(int alveolus) {
        this.alveolus = alveolus;
    }

    public void setPhoto_index(int photo_index) {
        this.photo_index = photo_index;
    }

    public void setSummary_of_symptoms(int summary_of_symptoms) {
        this.Summary_of_symptoms = summary_of_symptoms;
    }

    public void setTherapeutic_principle(int therapeutic_principle) {
        this.therapeutic_principle = therapeutic_principle;
    }


    @Override
    public String toString() {
        // Prints every field, the list through its own toString, so each AcupointPhoto appears as
        // that class formats it.
        return "DjmDzjjProjectDetail{" +
                "therapeutic_principle='" + therapeutic_principle + '\'' +
                ", alveolus='" + alveolus + '\'' +
                ", photo_index=" + photo_index +
                ", Summary_of_symptoms='" + Summary_of_symptoms + '\'' +
                ", acupoint_photo_list=" + acupoint_photo_list +
                '}';
    }
}
