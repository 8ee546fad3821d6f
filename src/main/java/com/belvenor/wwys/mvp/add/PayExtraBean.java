/*
 * Holds two string values, mer_app_id and openid, each with a getter and a setter and no other
 * logic.
 */
package com.belvenor.wwys.mvp.add;

public class PayExtraBean {
    private String mer_app_id;
    private String openid;

    public String getMer_app_id() {
        return mer_app_id;
    }

    public void setMer_app_id(String mer_app_id) {
        this.mer_app_id = mer_app_id;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
