package com.eltator.mobile.eventbus;

/**
 * 通知充值页面关闭的事件。
 */
public class TwGetEventNotify {
}
