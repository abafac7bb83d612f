/*
 * Groups the platform's callback interfaces: one for the exit dialog, one for a plain result code.
 */
package com.eltator.mobile;

/**
 * 平台回调接口。
 */
public class EltaTorCallBackListener {

    public interface OnCallbackListener {
        void callback(int code);
    }

    public interface OnExitPlatformListener {
        void onExitPlatform();
    }
}
