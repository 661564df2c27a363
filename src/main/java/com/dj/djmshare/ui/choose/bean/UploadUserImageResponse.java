/*
 * Has the same wrapper shape as the other responses, but data is a plain string holding the path,
 * not a nested object. There are no setters, so deserialization fills it.
 */
package com.dj.djmshare.ui.choose.bean;

import java.io.Serializable;

/**
 * Answer to a customer photo upload: success flag, messages and the stored image's path.
 */
public class UploadUserImageResponse implements Serializable {
    private String data;
    private boolean success;
    private String messages;

    public String getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessages() {
        return messages;
    }
}
