// Stands in for HMS Scan Kit's WriterException (com.huawei.hms:scan), which no registry serves.
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception {
    public WriterException(String message) {
        super(message);
    }
}
