/*
 * A lazily created singleton that keeps login state and platform settings and opens the platform's
 * web pages. TWSDK sets the token. The getters that depend on login return "" unless the token
 * reports success. The preference-backed getters read the shared "eltator_sdk" file through
 * ImageUtils. Each page opener appends a page name to PAGE_URL and launches a VIEW intent in a new
 * task.
 */
package com.eltator.mobile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.verify.TWUToken;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.utils.ImageUtils;

/**
 * 平台控制中心：保存登录状态和平台设置，打开平台的各个页面。
 */
public class TwControlCenter {
    private static final String PAGE_URL = "http://api.sdk-platform.example/";

    private static TwControlCenter instance;
    /**
     * Null before the first login and after logout. A failed token is also stored but counts as
     * logged out.
     */
    private TWUToken mToken;
    private boolean mRestartSwitchAccount;
    /**
     * Starts as portrait. TwChangeCenterView reads it to lock its orientation.
     */
    private int mScreenOrientation = TwPlatform.SCREEN_ORIENTATION_PORTRAIT;
    private EltaTorCallBackListener.OnExitPlatformListener mOnExitPlatform;
    private EltaTorCallBackListener.OnCallbackListener mRegisterListener;

    public static TwControlCenter getInstance() {
        if (instance == null) {
            instance = new TwControlCenter();
        }
        return instance;
    }

    /** 保存最近一次登录；null 为注销 */
    public void setLogin(TWUToken token) {
        mToken = token;
    }

    public TWUToken getUToken() {
        return mToken;
    }

    public boolean isLogin(Context context) {
        // Logged in only when a token exists and its isSuc is true.
        return mToken != null && mToken.isSuc();
    }

    public String getAccount(Context context) {
        return isLogin(context) ? mToken.getUsername() : "";
    }

    public String getSessionId(Context context) {
        return isLogin(context) ? mToken.getToken() : "";
    }

    public String getUserID() {
        // Uses the same check as isLogin but needs no Context. sdkPay and the personal-centre URL
        // call it.
        return mToken != null && mToken.isSuc() ? mToken.getUserID() : "";
    }

    public boolean isAutoLogin(Context context) {
        // Reads from the shared preferences file, and returns false when the key was never
        // written.
        return ImageUtils.getSharePreferences(context).getBoolean("eltator_is_auto_login", false);
    }

    public String getGameRoleName(Context context) {
        // Written by TwConnectSDK.submitExtendData; "" before any submit.
        return ImageUtils.getSharePreferences(context).getString("game_role", "");
    }

    public void logout(Context context, EltaTorCallBackListener.OnCallbackListener listener) {
        TwConnectSDK.getInstance().sdkLogout(context);
        // Reports 0 as soon as sdkLogout returns, without waiting on a logout result from the
        // channel.
        listener.callback(0);
    }

    /** 打开注册页面后通知注册监听 */
    public void register(Context context) {
        openPage(context, "register.php");
        if (mRegisterListener != null) {
            // Fires right after the page is started, not after the user finishes registering.
            mRegisterListener.callback(0);
        }
    }

    public void enterForgetPwdCenter(Context context) {
        openPage(context, "forgetpwd.php");
    }

    public void enterPersonalCenter(Context context) {
        // When not logged in, uid is "", so the URL ends in "uid=".
        openPage(context, "usercenter.php?uid=" + getUserID());
    }

    public void enterAppBBS(Context context) {
        openPage(context, "bbs.php");
    }

    private void openPage(Context context, String page) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE_URL + page));
        // Required because the caller may pass a non-Activity Context, such as the application
        // context; starting an activity from one needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 调试模式输出 SDK 的全部日志 */
    public void setDebugMode(Context context) {
        // Lowering the level to VERBOSE lets d and i calls through. Nothing here raises it back.
        Log.setLevel(Log.VERBOSE);
    }

    public void setOnExitPlatform(EltaTorCallBackListener.OnExitPlatformListener listener) {
        mOnExitPlatform = listener;
    }

    public EltaTorCallBackListener.OnExitPlatformListener getOnExitPlatform() {
        return mOnExitPlatform;
    }

    public void setRegisterListener(EltaTorCallBackListener.OnCallbackListener listener) {
        mRegisterListener = listener;
    }

    public void setRestartSwitchAccount(boolean restart) {
        mRestartSwitchAccount = restart;
    }

    public boolean isRestartSwitchAccount() {
        return mRestartSwitchAccount;
    }

    /** TwPlatform 的屏幕方向常量，由充值中心使用 */
    public void setScreenOrientation(int screenOrientation) {
        mScreenOrientation = screenOrientation;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }
}
