/*
 * Two public, mutable order fields; toString prints both, and a null field appears as "null".
 */
package com.eltator.sdk.net.model;

/**
 * 汇付宝微信支付的下单结果。
 */
public class HeepayInfo {
    public String token_id;
    public String agent_bill_id;

    @Override
    public String toString() {
        return "HeepayInfo{token_id=" + token_id + ", agent_bill_id=" + agent_bill_id + "}";
    }
}
