/*
 * Neither field has a setter here, and getCode returns the int as stored, so success is a plain
 * comparison with 0.
 */
package bean;

import app.bean.DynamicBean;

import java.util.List;

/**
 * Dynamic (advert item) list as the server sends it: code 0 on success and the items under data.
 */
public class DynamicListResponse {
    private int code;
    private List<DynamicBean> data;

    public int getCode() {
        return code;
    }

    public List<DynamicBean> getData() {
        return data;
    }
}
