/*
 * Lists the payment methods the recharge centre offers, with the constant names as written.
 */
package com.eltator.mobile.alipay;

/**
 * 充值中心的支付方式：微信、支付宝、银联。
 */
public enum TwPayType {
    wechat, zhifubao, upmp
}
