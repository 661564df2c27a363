/*
 * Carries one dynamic feed entry as a mutable Serializable bean with eleven fields, filled either
 * all at once by the constructor or one by one through setters, and returned unchanged by getters;
 * nothing is computed or checked.
 */
package app.bean;

import java.io.Serializable;

/**
 * Describe:  动态对象
 */

public class DynamicBean implements Serializable {

    /**
     * Without a declared serialVersionUID, Java computes one from the class structure, so any
     * field change makes earlier serialized copies unreadable by the changed class.
     */
    private String title;
    /**
     * The underscore spelling is kept in getSub_title and setSub_title, so a rename must change
     * the field and both accessors together.
     */
    private String sub_title;
    private int type;
    private int view;
    private String jumpLink;
    private String coverPicture;
    private int beautyServiceTypeId;
    private int sort;
    private String beautyServiceTypeName;
    private String wxImgUrl;
    private int typeSort;

    @Override
    public String toString() {
        // Prints every field in declaration order, quoting the string ones, so a whole entry fits
        // on one log line.
        return "DynamicBean{" +
                "title='" + title + '\'' +
                ", sub_title='" + sub_title + '\'' +
                ", type=" + type +
                ", view=" + view +
                ", jumpLink='" + jumpLink + '\'' +
                ", coverPicture='" + coverPicture + '\'' +
                ", beautyServiceTypeId=" + beautyServiceTypeId +
                ", sort=" + sort +
                ", beautyServiceTypeName='" + beautyServiceTypeName + '\'' +
                ", wxImgUrl='" + wxImgUrl + '\'' +
                ", typeSort=" + typeSort +
                '}';
    }

    /**
     * Argument order mirrors field order; type and view, and beautyServiceTypeId and sort, are
     * adjacent ints, so a transposed call still compiles and stores values in the wrong fields.
     */
    public DynamicBean(String title, String sub_title, int type, int view, String jumpLink, String coverPicture, int beautyServiceTypeId, int sort, String beautyServiceTypeName, String wxImgUrl, int typeSort) {
        this.title = title;
        this.sub_title = sub_title;
        this.type = type;
        this.view = view;
        this.jumpLink = jumpLink;
        this.coverPicture = coverPicture;
        this.beautyServiceTypeId = beautyServiceTypeId;
        this.sort = sort;
        this.beautyServiceTypeName = beautyServiceTypeName;
        this.wxImgUrl = wxImgUrl;
        this.typeSort = typeSort;
    }

    public int getBeautyServiceTypeId() {
        return beautyServiceTypeId;
    }

    public String getBeautyServiceTypeName() {
        return beautyServiceTypeName;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public String getJumpLink() {
        return jumpLink;
    }

    public int getSort() {
        return sort;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getTypeSort() {
        return typeSort;
    }

    public int getView() {
        return view;
    }

    public String getWxImgUrl() {
        return wxImgUrl;
    }

    public void setBeautyServiceTypeId(int beautyServiceTypeId) {
        this.beautyServiceTypeId = beautyServiceTypeId;
    }

    public void setBeautyServiceTypeName(String beautyServiceTypeName) {
        this.beautyServiceTypeName = beautyServiceTypeName;
    }

    public void setCoverPicture(String coverPicture) {
        this.coverPicture = coverPicture;
    }

    public void setJumpLink(String jumpLink) {
        this.jumpLink = jumpLink;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeSort(int typeSort) {
        this.typeSort = typeSort;
    }

    public void setView(int view) {
        this.view = view;
    }

    public void setWxImgUrl(String wxImgUrl) {
        this.wxImgUrl = wxImgUrl;
    }
    /**
     * Leaves every string null and every int zero until setters run.
     */
    public DynamicBean() {
    }

}
