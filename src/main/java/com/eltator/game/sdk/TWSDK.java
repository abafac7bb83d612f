/*
 * A lazily created singleton that connects the game to the SDK and passes channel results back to
 * the game. The application hooks put the Application into TwBaseInfo.gContext. init, which
 * TwConnectSDK.initSDK calls, stores the game Activity and its TwSDKCallBack. The login, logout
 * and result methods depend on that state: onLoginResult and onLogout call the stored callback,
 * and onResult shows toasts on the stored Activity, so init must run before any of them. Login
 * state itself lives in TwControlCenter, which these methods update before notifying the game.
 */
package com.eltator.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.verify.TWUToken;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwPlatformApplication;
import com.eltator.mobile.base.R;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.status.TwBaseInfo;

/**
 * SDK 核心：保存游戏的 Activity 和 SDK 回调，渠道的登录、注销、支付结果经这里交给游戏。
 */
public class TWSDK {
    private static final String TAG = "TWSDK";
    /** onResult 的结果码：登录失败、支付成功、支付失败 */
    public static final int RESULT_LOGIN_FAILED = 5;
    public static final int RESULT_PAY_SUCCESS = 10;
    public static final int RESULT_PAY_FAILED = 11;

    private static TWSDK instance;
    private Activity context;
    private TwConnectSDK.TwSDKCallBack callback;

    public static TWSDK getInstance() {
        if (instance == null) {
            instance = new TWSDK();
        }
        return instance;
    }

    /**
     * Sets gContext at attach time, earlier than onAppCreate, so code that runs between the two
     * already has an application Context.
     */
    public void onAppAttachBaseContext(Application application, Context base) {
        TwBaseInfo.gContext = application;
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        Log.d(TAG, "onAppConfigurationChanged: " + newConfig.orientation);
    }

    /**
     * gContext is set before R.init and before the platform application object is fetched.
     */
    public void onAppCreate(Application application) {
        TwBaseInfo.gContext = application;
        R.init(application);
        TwPlatformApplication.getApp();
    }

    /**
     * Both values are replaced on every call; the last Activity passed is the one used for toasts
     * and the float button.
     */
    public void init(Activity activity, TwConnectSDK.TwSDKCallBack callback) {
        this.context = activity;
        this.callback = callback;
    }

    /** 游戏的 Activity */
    public Activity getContext() {
        return context;
    }

    public TwConnectSDK.TwSDKCallBack getCallback() {
        return callback;
    }

    public TWUToken getUToken() {
        return TwControlCenter.getInstance().getUToken();
    }

    /**
     * Records the token in TwControlCenter first, so isLogin and getUserID already reflect it when
     * the game's onLoginResult runs.
     */
    public void onLoginResult(TWUToken token) {
        TwControlCenter.getInstance().setLogin(token);
        Log.i(TAG, "login " + token.isSuc() + ", userid: " + token.getUserID());
        callback.onLoginResult(token);
    }

    /**
     * Clears the stored token, so isLogin becomes false and getUserID returns "", then always
     * reports 0 to the game.
     */
    public void onLogout() {
        TwControlCenter.getInstance().setLogin(null);
        Log.i(TAG, "logout");
        callback.onLogoutResult(0);
    }

    /**
     * Code 5 becomes a token with isSuc false and null fields, sent through onLoginResult so the
     * game gets a normal login callback. Codes 10 and 11 only show a toast. Any other code is only
     * logged.
     */
    public void onResult(int code, String msg) {
        Log.i(TAG, "onResult " + code + ": " + msg);
        switch (code) {
        case RESULT_LOGIN_FAILED:
            onLoginResult(new TWUToken(false, null, null, null));
            break;
        case RESULT_PAY_SUCCESS:
            Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
            break;
        case RESULT_PAY_FAILED:
            Toast.makeText(context, "支付失败：" + msg, Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }
}
