package com.eltator.mobile.status;

import android.content.Context;

/**
 * gContext is null until TWSDK.onAppAttachBaseContext or onAppCreate runs.
 */
public class TwBaseInfo {
    /** 应用的 Context，由 TWSDK 的应用回调设置 */
    public static Context gContext;
}
