/*
 * Carries the nested data object of a launch info reply. count is kept as a String, matching the
 * quoted value in the sample below, so callers must parse it before doing arithmetic.
 */
package com.dj.djmshare.bean;

import java.io.Serializable;

public class LaunchInfoData implements Serializable {
    /*
     * "data":{"clean":true,"count":"8"}
     * */
    private String count;
    /**
     * Defaults to false when the no-argument constructor is used and no setter runs.
     */
    private boolean clean;

    public LaunchInfoData() {
    }

    public String getCount() {
        return count;
    }

    public boolean isClean() {
        return clean;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }

    public void setCount(String count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "LaunchInfoData{" +
                "count='" + count + '\'' +
                ", clean=" + clean +
                '}';
    }

    /**
     * Argument order is count then clean.
     */
    public LaunchInfoData(String count, boolean clean) {
        this.count = count;
        this.clean = clean;
    }
}
