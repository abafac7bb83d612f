/*
 * Read-only holder of one URL string; toString prints it, and a null URL appears as "null".
 */
package com.eltator.sdk.net.model;

/**
 * 平台下单后返回的网页支付地址。
 */
public class RechargeWebJavaBean {
    private String pay_url;

    public String getPay_url() {
        return pay_url;
    }

    @Override
    public String toString() {
        return "RechargeWebJavaBean{pay_url=" + pay_url + "}";
    }
}
