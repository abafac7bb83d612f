/*
 * Places recharge orders for the recharge centre. Each of the three methods calls PayService with
 * the same shared arguments: the manifest app id, the platform type, and the extension that sdkPay
 * stored in TwChangeCenterView under TRANSFER_PAY_INFO. The caller's server id, amount, user name
 * and agent id are added to these. Any exception is logged with android.util.Log, so the SDK's
 * level filter does not apply, and the method returns null instead of throwing.
 */
package com.eltator.mobile.widget.view;

import android.app.Activity;
import android.util.Log;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.sdk.net.model.RechargeWebJavaBean;
import com.eltator.sdk.net.service.PayService;

/**
 * 充值中心的下单：向平台取微信、支付宝、银联的支付地址，失败时返回 null。
 */
public class TwControlAllPay {
    private static final String TAG = "TwControlAllPay";
    private final Activity mActivity;
    private final PayService mPayService = new PayService();

    public TwControlAllPay(Activity activity) {
        mActivity = activity;
    }

    public RechargeWebJavaBean getWechatId(String serverId, String payMoney, String userName, String agentId,
                                           String description) {
        try {
            // extension() is evaluated inside the try. If sdkPay never stored order info, its
            // NullPointerException is caught here and null is returned.
            return mPayService.wechatUpload(appId(), platform(), serverId, payMoney, userName, agentId, "", extension(), "");
        } catch (Exception e) {
            Log.e(TAG, "wechat order failed: " + e.getMessage());
            return null;
        }
    }

    public RechargeWebJavaBean getAlipayId(String serverId, String payMoney, String userName, String agentId,
                                           String description) {
        try {
            return mPayService.alipayUpload(appId(), platform(), serverId, payMoney, userName, agentId, "", extension(), "");
        } catch (Exception e) {
            Log.e(TAG, "alipay order failed: " + e.getMessage());
            return null;
        }
    }

    public RechargeWebJavaBean getUpmpOrderInfo(String serverId, String payMoney, String userName, String agentId,
                                                String description) {
        try {
            return mPayService.UpmpUpload(appId(), platform(), serverId, payMoney, userName, agentId, "", extension(), "");
        } catch (Exception e) {
            Log.e(TAG, "upmp order failed: " + e.getMessage());
            return null;
        }
    }

    private String appId() {
        // Becomes "0" when the ELTATOR_APPID meta-data is missing.
        return String.valueOf(TWHttpUtils.getIntFromMateData(mActivity, "ELTATOR_APPID"));
    }

    private String platform() {
        return TwPlatform.getInstance().twGetPlatformType(mActivity);
    }

    /** 游戏订单的扩展参数 */
    private String extension() {
        // getTransferInfo returns null when nothing was stored under the key, which makes this
        // call throw.
        return (String) TwChangeCenterView.getTransferInfo(TwConnectSDK.TRANSFER_PAY_INFO).getValueByKey("extension");
    }
}
