/*
 * Connects the YSDK channel to TWSDK. init must run first, because it creates the YSDKCallback
 * used by both the user listener and recharge. Payment takes two steps. pay gets an order id from
 * the platform off the main thread, keeps it in mOrderId and starts the channel recharge.
 * chargeWhenPaySuccess then asks the platform for that order's result and reports success or
 * failure to TWSDK. Login reaches TWSDK through letUserLogin, which reads the channel's stored
 * record.
 */
package com.tw.zenvenix.control;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.game.sdk.verify.TWUToken;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.log.Log;
import com.eltator.sdk.net.service.PayService;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * YSDK 渠道：登录、注销、拉起和渠道支付。
 */
public class YSDK {
    private static final String TAG = "YSDK";
    /** 平台查询的订单结果：1 已支付 */
    private static final int ORDER_PAID = 1;

    private static YSDK instance;
    private YSDKCallback mCallback;
    /**
     * Each successful order-id fetch overwrites this, so chargeWhenPaySuccess checks only the most
     * recent order.
     */
    private String mOrderId;

    public static YSDK getInstance() {
        if (instance == null) {
            instance = new YSDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        mCallback = new YSDKCallback();
        YSDKApi.onCreate(activity);
        YSDKApi.setUserListener(mCallback);
        YSDKApi.handleIntent(activity.getIntent());
    }

    public void login() {
        YSDKApi.login();
    }

    /** 读取渠道的登录记录交给 SDK */
    public void letUserLogin() {
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        Log.i(TAG, "letUserLogin flag: " + ret.flag + ", openid: " + ret.open_id);
        // A flag of 0 counts as a successful login; the open id is passed twice, together with the
        // access token.
        TWSDK.getInstance().onLoginResult(new TWUToken(ret.flag == 0, ret.open_id, ret.open_id, ret.getAccessToken()));
    }

    public void logout() {
        YSDKApi.logout();
        TWSDK.getInstance().onLogout();
    }

    public void onNewIntent(Intent intent) {
        YSDKApi.handleIntent(intent);
    }

    /** 向平台取订单号后发起渠道充值，结果回到 YSDKCallback.OnPayNotify */
    public void pay(final Activity activity, final TWPayParams payParams) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // The order request carries the app id from manifest meta-data, the platform
                    // user id, the server, the price and the extension.
                    return new PayService().getOrderId("appid=" + TWHttpUtils.getIntFromMateData(activity, "ELTATOR_APPID")
                            + "&uid=" + TwControlCenter.getInstance().getUserID() + "&serverid=" + payParams.getServerId()
                            + "&paymoney=" + payParams.getPrice() + "&ext=" + payParams.getExtension());
                } catch (Exception e) {
                    Log.e(TAG, "getOrderId: " + e.getMessage());
                    // null tells onPostExecute that no order id was obtained, so the pay fails
                    // before the channel is called.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String orderId) {
                if (orderId == null) {
                    TWSDK.getInstance().onResult(TWSDK.RESULT_PAY_FAILED, "get order id fail");
                    return;
                }
                mOrderId = orderId;
                // Runs on the main thread after the fetch. The price is sent as its decimal
                // string, and the platform order id goes along with the recharge.
                YSDKApi.recharge(payParams.getServerId(), String.valueOf(payParams.getPrice()), false, null, orderId,
                        mCallback);
            }
        }.execute();
    }

    /** 渠道支付成功后向平台确认订单 */
    public void chargeWhenPaySuccess() {
        // Captured before the task starts, so a later pay call cannot change which order this
        // check confirms.
        final String orderId = mOrderId;
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    return new PayService().getPayResult(orderId);
                } catch (Exception e) {
                    Log.e(TAG, "getPayResult: " + e.getMessage());
                    // 0 is not ORDER_PAID, so a failed query is reported as a failed payment.
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == ORDER_PAID) {
                    TWSDK.getInstance().onResult(TWSDK.RESULT_PAY_SUCCESS, orderId);
                } else {
                    TWSDK.getInstance().onResult(TWSDK.RESULT_PAY_FAILED, orderId);
                }
            }
        }.execute();
    }
}
