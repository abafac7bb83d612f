/*
 * Wraps one system settings lookup that identifies the device.
 */
package com.eltator.mobile.base;

import android.content.Context;
import android.provider.Settings;

public class PhoneBaseInfoHelper {

    /** 设备的 ANDROID_ID */
    public static String getPhoneId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
