/*
 * Two public string fields, both null until assigned.
 */
package com.eltator.sdk.net.model;

/**
 * 神州付充值卡的下单结果。
 */
public class ShenzhoufuResult {
    public String orderid;
    public String paymoney;
}
