/*
 * Read-only pair of strings; the rate stays text, so callers must parse it themselves.
 */
package com.eltator.sdk.net.model;

/**
 * 平台的充值标记和汇率（1 元对应的游戏币）。
 */
public class CoinInfo {
    private String flag;
    private String exchange_rate;

    public String getFlag() {
        return flag;
    }

    public String getExchange_rate() {
        return exchange_rate;
    }
}
