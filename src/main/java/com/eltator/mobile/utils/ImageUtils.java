/*
 * Reads and writes the SDK's values in one private preferences file, "eltator_sdk". It also parses
 * the stored coin-info JSON and reads the app label.
 */
package com.eltator.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltator.sdk.net.model.CoinInfo;
import com.eltator.sdk.net.utilss.json.JsonUtility;

/**
 * SDK 的本地存储和应用信息。
 */
public class ImageUtils {
    /** 平台返回的充值标记和汇率（JSON） */
    public static final String COIN_INFO = "eltator_coin_info";

    public static SharedPreferences getSharePreferences(Context context) {
        // Every getter and setter here uses this same file name, so all keys share one namespace.
        return context.getSharedPreferences("eltator_sdk", Context.MODE_PRIVATE);
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        getSharePreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk later. sdkPay depends on
        // this when it reads COIN_INFO straight after saving it.
        getSharePreferences(context).edit().putString(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, int value) {
        getSharePreferences(context).edit().putInt(key, value).apply();
    }

    /** 没有保存时为 null */
    public static CoinInfo getCoinInfoFromSharePreferences(Context context) {
        // Parses the stored JSON into CoinInfo through JsonUtility.
        return (CoinInfo) JsonUtility.createStrongObjectFromJSON(CoinInfo.class,
                getSharePreferences(context).getString(COIN_INFO, null));
    }

    public static String getApplicationName(Context context) {
        // The app's display label from its manifest.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
