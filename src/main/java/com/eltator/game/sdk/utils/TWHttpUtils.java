/*
 * Reads integer values from the application's manifest meta-data.
 */
package com.eltator.game.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class TWHttpUtils {

    /** 读取 manifest 中 meta-data 的整数值，没有时为 0 */
    public static int getIntFromMateData(Context context, String key) {
        // The catch turns both a missing package and a null metaData bundle (no meta-data in the
        // manifest) into 0.
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }
}
