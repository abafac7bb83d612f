// Stand-in for the XG push SDK (the push service can't be had here): keeps the device side on the
// device - the token made at the first registration, the bound account, the tags and the local
// notifications - and answers the callbacks from that state.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    static final String KEY_TOKEN = "token";
    static final String KEY_REGISTERED = "registered";
    static final String KEY_ACCOUNT = "account";
    static final String KEY_TAGS = "tags";
    static final String KEY_LOCAL_MESSAGES = "local_messages";
    static final int ERROR_NOT_REGISTERED = 10001;

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context) {
        register(context).apply();
    }

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        register(context).putString(KEY_ACCOUNT, account).apply();
        callback.onSuccess(XGPushConfig.getToken(context), 0);
    }

    private static SharedPreferences.Editor register(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit().putBoolean(KEY_REGISTERED, true);
        if (XGPushConfig.getToken(context).isEmpty()) {
            editor.putString(KEY_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        }
        return editor;
    }

    public static void unregisterPush(Context context, XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (!prefs(context).getBoolean(KEY_REGISTERED, false)) {
            callback.onFail(token, ERROR_NOT_REGISTERED, "not registered");
            return;
        }
        prefs(context).edit().putBoolean(KEY_REGISTERED, false).remove(KEY_ACCOUNT).apply();
        callback.onSuccess(token, 0);
    }

    public static void addLocalNotification(Context context, XGLocalMessage message) {
        update(context, KEY_LOCAL_MESSAGES, message.toString(), true);
    }

    public static void clearLocalNotifications(Context context) {
        prefs(context).edit().remove(KEY_LOCAL_MESSAGES).apply();
    }

    public static void setTag(Context context, String tag) {
        update(context, KEY_TAGS, tag, true);
    }

    public static void deleteTag(Context context, String tag) {
        update(context, KEY_TAGS, tag, false);
    }

    private static void update(Context context, String key, String value, boolean add) {
        Set<String> values = new HashSet<String>(prefs(context).getStringSet(key, new HashSet<String>()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        prefs(context).edit().putStringSet(key, values).apply();
    }
}
