/*
 * Serializable wrapper around a single int waveForm value, set by the constructor and changeable
 * through its setter.
 */
package com.dj.djmshare.ui.dzzjy.bean;

import java.io.Serializable;

public class DjmDzjjyWareForm implements Serializable {

    private int waveForm;

    public DjmDzjjyWareForm(int waveForm) {
        this.waveForm = waveForm;
    }

    public int getWaveForm() {
        return waveForm;
    }

    public void setWaveForm(int waveForm) {
        this.waveForm = waveForm;
    }
}
