/*
 * The device id is set only by the constructor, and no method here reads it back.
 */
package com.dj.djmshare.bean;

import java.io.Serializable;

/**
 * Request body of the connection limit query: the connected device's id.
 */
public class ConnectCheckDevString implements Serializable {

    private String deviceid;

    public ConnectCheckDevString(String deviceid) {
        this.deviceid = deviceid;
    }
}
