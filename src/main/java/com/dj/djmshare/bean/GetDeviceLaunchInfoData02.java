/*
 * Uses the same reply envelope as GetDeviceLaunchInfoData but nests a LaunchInfoData02, whose
 * sample adds duration and lie to count and clean. Each reply shape gets its own wrapper type, so
 * the nested data has a fixed class.
 */
package com.dj.djmshare.bean;

import java.io.Serializable;

/*
{
 "data":{
 "duration":12,
 "count":"5",
 "lie":true,
 "clean":false
 },
 "success":true,
 "messages":""
}
 * */
public class GetDeviceLaunchInfoData02 implements Serializable {
    /**
     * Null until set; getData hands back this same reference.
     */
    private LaunchInfoData02 data;
    /**
     * Defaults to false on the no-argument constructor, so an envelope that was never filled reads
     * as failed.
     */
    private boolean success;
    private String messages;


    public GetDeviceLaunchInfoData02() {
    }

    public LaunchInfoData02 getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(LaunchInfoData02 data) {
        this.data = data;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // Delegates to LaunchInfoData02.toString for the nested part.
        return "GetDeviceLaunchInfoData02{" +
                "data=" + data +
                ", success=" + success +
                ", messages='" + messages + '\'' +
                '}';
    }

    public GetDeviceLaunchInfoData02(LaunchInfoData02 data, boolean success, String messages) {
        this.data = data;
        this.success = success;
        this.messages = messages;
    }
}
