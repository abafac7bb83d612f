/*
 * Keeps the last click time for each Context in a weak map, so an entry goes once its Context is
 * collected. Every call records its own time, even a call that counts as a double click.
 */
package com.eltator.statistics.util;

import android.content.Context;
import android.os.SystemClock;

import java.util.Map;
import java.util.WeakHashMap;

public class Util {
    /** 两次点击间隔小于它时算作连击 */
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    private static final Map<Context, Long> lastClickTimes = new WeakHashMap<Context, Long>();

    /** 同一界面距上一次点击不到 500 毫秒时返回 true */
    public static boolean isFastDoubleClick(Context context) {
        long time = SystemClock.uptimeMillis();
        Long lastClickTime = lastClickTimes.put(context, time);
        return lastClickTime != null && time - lastClickTime < DOUBLE_CLICK_INTERVAL;
    }
}
