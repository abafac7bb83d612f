/*
 * Holds interfaces for platform screens. OnLogoutFinishListener declares no methods.
 */
package com.eltator.mobile;

/**
 * 平台界面的监听接口。
 */
public class TwListeners {

    /** 个人中心注销完成 */
    public interface OnLogoutFinishListener {
    }

    /** 充值中心选择了支付方式 */
    public interface OnClickKindChooseListener {
        void onClickKindChooseListener();
    }
}
