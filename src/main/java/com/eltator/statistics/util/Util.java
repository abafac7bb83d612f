package com.eltator.statistics.util;

import android.content.Context;

public class Util {
    /** 两次点击间隔小于它时算作连击 */
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /** 距上一次点击不到 500 毫秒时返回 true；时钟回拨不算连击 */
    public static boolean isFastDoubleClick(Context context) {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        lastClickTime = time;
        return 0 < interval && interval < DOUBLE_CLICK_INTERVAL;
    }
}
