/*
 * Carries the nested data of GetDeviceLaunchInfoData02: an int duration, count and link as text,
 * and two flags, lie and clean. The sample below shows duration as a bare number and count as
 * quoted text, which matches the int and String types here.
 */
package com.dj.djmshare.bean;

import java.io.Serializable;

public class LaunchInfoData02 implements Serializable {
    /*
     * "data":{"duration":12,
     * "count":"5",
     * "lie":true,
     * "clean":false}
     * */
    private int duration;
    /**
     * link does not appear in the sample shape above; with the no-argument constructor it stays
     * null.
     */
    private String link;
    private String count;
    private boolean lie;
    /**
     * Like lie, a primitive that reads false until set.
     */
    private boolean clean;

    public LaunchInfoData02() {
    }

    public String getCount() {
        return count;
    }

    public int getDuration() {
        return duration;
    }

    public String getLink() {
        return link;
    }

    public boolean isClean() {
        return clean;
    }

    public boolean isLie() {
        return lie;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setLie(boolean lie) {
        this.lie = lie;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public String toString() {
        return "LaunchInfoData02{" +
                "duration=" + duration +
                ", link='" + link + '\'' +
                ", count='" + count + '\'' +
                ", lie=" + lie +
                ", clean=" + clean +
                '}';
    }

    /**
     * Parameters run duration, link, count, lie, clean, which differs from the sample's key order.
     * Both Strings and both booleans can be swapped without a compile error.
     */
    public LaunchInfoData02(int duration, String link, String count, boolean lie, boolean clean) {
        this.duration = duration;
        this.link = link;
        this.count = count;
        this.lie = lie;
        this.clean = clean;
    }
}
