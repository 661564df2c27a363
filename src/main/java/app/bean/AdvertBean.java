/*
 * Holds one advert's display data as a mutable Serializable bean: every field is set either
 * through the nine-argument constructor or through its setter and read back through the matching
 * getter, with no validation or derived values.
 */
package app.bean;

import java.io.Serializable;

/**
 * Describe: 广告对象
 */
public class AdvertBean implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing
     * or retyping a field changes it and makes previously serialized instances fail to
     * deserialize.
     */
    private String position;
    private String title;
    private String img;
    private String advertisingContent;
    private String positionType;
    private int linkType;
    private int type;
    private long createTimeStamp;
    private String wxImgUrl;

    /**
     * Leaves strings null and numbers zero until the setters fill them.
     */
    public AdvertBean() {
    }

    public String getAdvertisingContent() {
        return advertisingContent;
    }

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public String getImg() {
        return img;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getPosition() {
        return position;
    }

    public String getPositionType() {
        return positionType;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getWxImgUrl() {
        return wxImgUrl;
    }

    public void setAdvertisingContent(String advertisingContent) {
        this.advertisingContent = advertisingContent;
    }

    public void setCreateTimeStamp(long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setPositionType(String positionType) {
        this.positionType = positionType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWxImgUrl(String wxImgUrl) {
        this.wxImgUrl = wxImgUrl;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and a null prints as the bare word null, so an
        // empty string and a missing value stay distinguishable in logs.
        return "AdvertBean{" +
                "position='" + position + '\'' +
                ", title='" + title + '\'' +
                ", img='" + img + '\'' +
                ", advertisingContent='" + advertisingContent + '\'' +
                ", positionType='" + positionType + '\'' +
                ", linkType=" + linkType +
                ", type=" + type +
                ", createTimeStamp=" + createTimeStamp +
                ", wxImgUrl='" + wxImgUrl + '\'' +
                '}';
    }

    /**
     * Parameters follow field declaration order; linkType and type are adjacent ints, so swapping
     * them still compiles and silently stores each value in the other field.
     */
    public AdvertBean(String position, String title, String img, String advertisingContent, String positionType, int linkType, int type, long createTimeStamp, String wxImgUrl) {
        this.position = position;
        this.title = title;
        this.img = img;
        this.advertisingContent = advertisingContent;
        this.positionType = positionType;
        this.linkType = linkType;
        this.type = type;
        this.createTimeStamp = createTimeStamp;
        this.wxImgUrl = wxImgUrl;
    }
}
