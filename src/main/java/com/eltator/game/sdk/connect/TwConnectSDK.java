/*
 * The singleton the game calls for init, login, logout, exit, role data, payment and activity
 * lifecycle events. initSDK must come first, because it stores the Activity and callback in TWSDK
 * that the exit dialog and the result paths use. Login, logout and onNewIntent go straight to the
 * channel's YSDK. sdkPay first asks the platform in the background which payment path to use,
 * then, on the UI thread, either opens TwChangeCenterView with order data placed in its static
 * store or calls YSDK.pay.
 */
package com.eltator.game.sdk.connect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWUserExtraData;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.game.sdk.verify.TWUToken;
import com.eltator.mobile.EltaTorCallBackListener;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.base.R;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwTransferInfo;
import com.eltator.sdk.net.model.CoinInfo;
import com.eltator.sdk.net.service.PayService;
import com.tw.zenvenix.control.YSDK;

/**
 * SDK 对接层：把平台接口交给 TWSDK 和渠道 YSDK。
 */
public class TwConnectSDK {
    private static final String TAG = "TwConnectSDK";
    /** 充值中心读取的订单信息 */
    public static final int TRANSFER_PAY_INFO = 9001;
    /** 平台充值标记：1 为 SDK 自己的充值中心，其余走渠道支付 */
    private static final String FLAG_SDK_PAY = "1";

    private static TwConnectSDK instance;

    /**
     * Implemented by the game and registered through initSDK. TWSDK calls the login and logout
     * methods, and sdkExit calls onExit.
     */
    public interface TwSDKCallBack {
        void onLoginResult(TWUToken tokenInfo);

        void onLogoutResult(int LogoutResult);

        void onInitResult(int initResult);

        void onExit();
    }

    public static TwConnectSDK getInstance() {
        if (instance == null) {
            instance = new TwConnectSDK();
        }
        return instance;
    }

    public void initSDK(Activity activity, TwSDKCallBack callback) {
        // TWSDK stores the Activity and callback before YSDK.init runs. onInitResult(0) is then
        // reported at once, without waiting on any result from YSDK.
        TWSDK.getInstance().init(activity, callback);
        YSDK.getInstance().init(activity);
        callback.onInitResult(0);
    }

    public void sdkLogin(Activity activity) {
        YSDK.getInstance().login();
    }

    public void sdkLogout(Context context) {
        YSDK.getInstance().logout();
    }

    /** 退出确认框；确认后回调 onExit 和平台的退出监听 */
    public void sdkExit(Activity activity) {
        // The negative button has a null listener, so cancelling only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.tw_title_exit)
                .setPositiveButton(R.string.tw_show_ensure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The game's onExit runs before the platform listener. The platform
                        // listener is null until setOnExitPlatform is called, so it is checked.
                        TWSDK.getInstance().getCallback().onExit();
                        EltaTorCallBackListener.OnExitPlatformListener listener =
                                TwControlCenter.getInstance().getOnExitPlatform();
                        if (listener != null) {
                            listener.onExitPlatform();
                        }
                    }
                })
                .setNegativeButton(R.string.tw_show_cancel, null)
                .show();
    }

    public void submitExtendData(Activity activity, TWUserExtraData extraData) {
        // Only the role name is kept, under "game_role". The other fields are only logged.
        ImageUtils.setSharePreferences(activity, "game_role", extraData.getRoleName());
        Log.i(TAG, "submitExtendData " + extraData);
    }

    /**
     * 先向平台查询充值标记和汇率，标记为 1 时打开 SDK 的充值中心，否则走渠道支付。
     */
    public void sdkPay(final Activity activity, final TWPayParams payParams) {
        Log.i(TAG, "sdkPay " + payParams);
        // The flag query runs on a background thread. onPostExecute runs on the UI thread, where
        // starting an Activity or the channel payment happens.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The arguments are the app id from manifest meta-data ("0" when missing), the
                // platform type, the user id ("" when not logged in), the agent id from assets (""
                // on failure) and an empty last argument.
                return new PayService().getChargePlatformFlag(
                        String.valueOf(TWHttpUtils.getIntFromMateData(activity, "ELTATOR_APPID")),
                        TwPlatform.getInstance().twGetPlatformType(activity),
                        TwControlCenter.getInstance().getUserID(),
                        CommonFunctionUtils.getAgentId(activity), "");
            }

            @Override
            protected void onPostExecute(String result) {
                // The raw response is saved first and then parsed back from preferences, so the
                // latest flag and rate stay stored. If parsing gives null, the code falls through
                // to the channel payment.
                ImageUtils.setSharePreferences(activity, ImageUtils.COIN_INFO, result);
                CoinInfo coinInfo = ImageUtils.getCoinInfoFromSharePreferences(activity);
                // Calling equals on the constant also treats a null flag as "not 1".
                if (coinInfo != null && FLAG_SDK_PAY.equals(coinInfo.getFlag())) {
                    TwTransferInfo info = new TwTransferInfo();
                    // exchange_rate must be an integer string for Integer.parseInt. For example,
                    // price 30 with rate "10" gives a productCount of 300.
                    info.addElement("productCount",
                            payParams.getPrice() * Integer.parseInt(coinInfo.getExchange_rate()));
                    info.addElement("payServerId", payParams.getServerId());
                    info.addElement("payDescription", payParams.getProductDesc());
                    info.addElement("extension", payParams.getExtension());
                    // Stored before startActivity so the recharge centre and TwControlAllPay can
                    // read it by key. A later sdkPay overwrites it.
                    TwChangeCenterView.putTransferInfo(TRANSFER_PAY_INFO, info);
                    activity.startActivity(new Intent(activity, TwChangeCenterView.class));
                } else {
                    YSDK.getInstance().pay(activity, payParams);
                }
            }
        }.execute();
    }

    /**
     * All the lifecycle hooks from here to onActivityResult only log. None of them forwards to
     * YSDK, unlike onNewIntent.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
    }

    public void onStart() {
        Log.d(TAG, "onStart");
    }

    public void onRestart() {
        Log.d(TAG, "onRestart");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
    }

    public void onStop() {
        Log.d(TAG, "onStop");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    /** 渠道拉起游戏时带来的帐号 */
    public void onNewIntent(Intent intent) {
        YSDK.getInstance().onNewIntent(intent);
    }
}
