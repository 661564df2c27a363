/*
 * getData returns the field itself; no method here sets it.
 */
package bean;

import app.bean.AdvertBean;

import java.util.List;

/**
 * Advert banner list as the server sends it: the adverts under data.
 */
public class AdvertListBean {
    private List<AdvertBean> data;

    public List<AdvertBean> getData() {
        return data;
    }
}
