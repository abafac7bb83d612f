// Stand-in for the YSDK channel (its sign-in and billing services can't be had here). Login signs
// in a local account, an open id kept on the device; a wake-up intent carries an account in its
// "open_id" extra; recharge answers unpaid. Only a test's own call sets the next login's flag or a
// paid answer.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.UUID;

public class YSDKApi {
    public static final int FLAG_SUCCESS = 0;
    public static final int FLAG_NOT_LOGGED_IN = 3301;
    public static final int FLAG_DIFF_ACCOUNT = 3303;
    public static final int FLAG_TOKEN_EXPIRED = 3100;
    public static final int PAY_STATE_PAID = 0;
    public static final int PAY_STATE_FAILED = 2;

    private static Context sContext;
    private static UserListener sUserListener;
    private static String sWakeupOpenId;
    private static int sNextLoginFlag = FLAG_SUCCESS;
    private static int sNextPayState = PAY_STATE_FAILED;

    public static void onCreate(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    public static void setUserListener(UserListener listener) {
        sUserListener = listener;
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences("ysdk", Context.MODE_PRIVATE);
    }

    /** For tests: the flag that the next login answers with. */
    public static void setNextLoginFlag(int flag) {
        sNextLoginFlag = flag;
    }

    /** For tests: the pay state that the next recharge answers with. */
    public static void setNextPayState(int payState) {
        sNextPayState = payState;
    }

    public static void login() {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = sNextLoginFlag;
        sNextLoginFlag = FLAG_SUCCESS;
        if (ret.flag == FLAG_SUCCESS) {
            String openId = prefs().getString("open_id", UUID.randomUUID().toString().replace("-", ""));
            signIn(openId);
            getLoginRecord(ret);
        } else {
            ret.msg = "login failed";
        }
        sUserListener.OnLoginNotify(ret);
    }

    private static void signIn(String openId) {
        prefs().edit().putString("open_id", openId).putBoolean("logged_in", true)
                .putString("access_token", UUID.randomUUID().toString().replace("-", "")).apply();
    }

    public static void getLoginRecord(UserLoginRet ret) {
        if (prefs().getBoolean("logged_in", false)) {
            ret.flag = FLAG_SUCCESS;
            ret.open_id = prefs().getString("open_id", "");
            ret.access_token = prefs().getString("access_token", "");
        } else {
            ret.flag = FLAG_NOT_LOGGED_IN;
            ret.msg = "not logged in";
        }
    }

    public static void logout() {
        prefs().edit().putBoolean("logged_in", false).remove("access_token").apply();
    }

    public static void handleIntent(Intent intent) {
        String openId = intent == null ? null : intent.getStringExtra("open_id");
        if (openId == null) {
            return;
        }
        WakeupRet ret = new WakeupRet();
        if (!prefs().getBoolean("logged_in", false)) {
            ret.flag = FLAG_NOT_LOGGED_IN;
        } else if (openId.equals(prefs().getString("open_id", ""))) {
            ret.flag = FLAG_SUCCESS;
        } else {
            sWakeupOpenId = openId;
            ret.flag = FLAG_DIFF_ACCOUNT;
        }
        sUserListener.OnWakeupNotify(ret);
    }

    /** true: sign in the account of the last wake-up; false: keep the local one. */
    public static boolean switchUser(boolean useWakeupAccount) {
        String openId = sWakeupOpenId;
        sWakeupOpenId = null;
        if (!useWakeupAccount) {
            return prefs().getBoolean("logged_in", false);
        }
        if (openId == null) {
            return false;
        }
        signIn(openId);
        UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        sUserListener.OnLoginNotify(ret);
        return true;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
            String ysdkExt, PayListener listener) {
        PayRet ret = new PayRet();
        if (!prefs().getBoolean("logged_in", false)) {
            ret.ret = 1;
            ret.flag = FLAG_TOKEN_EXPIRED;
            ret.msg = "not logged in";
        } else {
            ret.payState = sNextPayState;
            ret.msg = "zone " + zoneId + ", value " + saveValue + ", ext " + ysdkExt;
        }
        sNextPayState = PAY_STATE_FAILED;
        listener.OnPayNotify(ret);
    }
}
