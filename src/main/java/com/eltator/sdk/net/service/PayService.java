/*
 * Builds signed form-style POST requests to the SDK's platform-state, order and payment endpoints,
 * and returns the response body as a string, an int or a parsed model object. Each method reads
 * the current time, computes an MD5 sign from either a key string plus that time or from its own
 * inputs, joins the parameter string, and sends it through the inherited
 * callHttpRequestAndResponse using UTF-8. Methods declared with throws Exception pass the
 * HttpCallResult to transformsException before reading result.result. The two platform-flag
 * lookups and getWftPayWay skip that step and return the raw body. PayService declares only
 * constants, so its methods share no fields of their own and can be called in any order.
 */
package com.eltator.sdk.net.service;

import android.util.Log;

import com.eltator.sdk.net.HttpCallResult;
import com.eltator.sdk.net.HttpUtility;
import com.eltator.sdk.net.model.HeepayInfo;
import com.eltator.sdk.net.model.RechargeWebJavaBean;
import com.eltator.sdk.net.model.ShenzhoufuResult;
import com.eltator.sdk.net.utilss.MD5;
import com.eltator.sdk.net.utilss.json.JsonUtility;
import com.eltator.sdk.net.utilss.reflection.ReflectionUtils;

public class PayService extends BaseService {

    private static final String BASE_REQUESTURL = "http://pay.sdk-platform.example/api/sdk_v4/index.php";
    /**
     * Both platform-flag lookups use this endpoint; they differ only in do=login versus do=pay and
     * the extra uname pair.
     */
    private static final String BASE_PLATFORMSTATE = "http://api.sdk-platform.example/state.php";
    /**
     * The order endpoint serves getOrderId and getPayResult, which are told apart by their do
     * value.
     */
    private static final String BASE_ORDERID = "http://api.sdk-platform.example/passport.php";
    private static final String BASE_WFT_PAYWAY = "http://api.sdk-platform.example/p_change.php";

    // Signing key template; the app id is filled in for %s
    private static final String SIGN_PAY_TEMPLATE = "SIGN_KEY_PLACEHOLDER#%s#SIGN_KEY_PLACEHOLDER";
    // Order requests sign with the template text itself, unformatted
    private static final String APPSECRET = "SIGN_KEY_PLACEHOLDER#%s#SIGN_KEY_PLACEHOLDER";

    /**
     * Only payByJCard sends payversion and builds os from OS; the other payment methods write
     * os=android inline.
     */
    private static final String PAYVERSION = "2";
    private static final String OS = "android";

    public String getLoginPlatformFlag(String appid, String type, String agentId, String siteId) {
        long time = System.currentTimeMillis();
        // Seconds, not milliseconds: 1234567 ms becomes 1234 by integer division. The order and
        // payment methods below sign with raw milliseconds instead.
        time = time / 1000;
        // The sign covers appid, time and type concatenated with no separator; appid "10", time
        // 1234 and type "2" hash the string "1012342".
        String sign = MD5.getMD5String(appid + time + type);
        String parameter = "sign=" + sign + "&do=login&appid=" + appid + "&platform=" + type + "&time=" + time + "&agent_id="
                + agentId + "&site_id=" + siteId;
        Log.i("sdk", "parameter : " + parameter);
        Log.i("sdk", "BASE_PLATFORMSTATE : " + BASE_PLATFORMSTATE);
        HttpCallResult result = callHttpRequestAndResponse(BASE_PLATFORMSTATE, "utf8", parameter,
                HttpUtility.HttpMethod.POST);
        // The body is returned as-is, without transformsException, so the caller must interpret
        // both success and failure content.
        return result.result;
    }

    public String getChargePlatformFlag(String appid, String type, String userId, String agentId, String siteId) {
        long time = System.currentTimeMillis();
        time = time / 1000;
        String sign = MD5.getMD5String(appid + time + type);
        // Same signing as the login lookup; uname carries userId and is not part of the sign.
        String parameter = "sign=" + sign + "&do=pay&appid=" + appid + "&platform=" + type + "&time=" + time + "&uname=" + userId
                + "&agent_id=" + agentId + "&site_id=" + siteId;
        HttpCallResult result = callHttpRequestAndResponse(BASE_PLATFORMSTATE, "utf8", parameter,
                HttpUtility.HttpMethod.POST);
        return result.result;
    }

    public String getOrderId(String parame) throws Exception {

        long time = System.currentTimeMillis();
        // Signs the APPSECRET text exactly as declared, %s included, followed by the millisecond
        // time. With time 1234567, the hashed string is that text plus "1234567", and the same
        // value goes out in the time pair.
        String sign = MD5.getMD5String(APPSECRET + time);
        // parame is appended after a literal "&", so it must already be joined key=value pairs
        // without a leading ampersand.
        String parameter = "sign=" + sign + "&time=" + time + "&do=getorderid&" + parame;
        HttpCallResult result = callHttpRequestAndResponse(BASE_ORDERID, "utf8", parameter,
                HttpUtility.HttpMethod.POST);
        // Called before result.result is read, so a failed call is handled there and never reaches
        // the return.
        transformsException(result);
        return result.result;
    }

    public int payByJCard(String appid, String card, String token, String parame, String corpsId, String ext, String placeid) throws Exception {

        long time = System.currentTimeMillis();
        // Two-level hash: the inner MD5 covers appid, card, the literal "JCard" and token; that
        // hex string plus card is hashed again. The time pair sent with the request is not part of
        // this sign.
        String sign = MD5.getMD5String(MD5.getMD5String(appid + card + "JCard" + token) + card);
        String parameter = "sign=" + sign + "&do=JCard&payversion=" + PAYVERSION + "&os=" + OS + "&appid=" + appid + "&corpsid=" + corpsId + "&ext="
                + ext + "&placeid=" + placeid + "&time=" + time + "&" + parame;
        HttpCallResult result = callHttpRequestAndResponse(BASE_REQUESTURL, "utf8", parameter, HttpUtility.HttpMethod.POST);
        transformsException(result);
        // A non-numeric or empty body makes Integer.parseInt throw NumberFormatException to the
        // caller.
        return Integer.parseInt(result.result);
    }

    public ShenzhoufuResult payByShenzhou(String appid, String os, String paymoney, String parame, String corpsId, String ext, String placeid)
            throws Exception {

        long time = System.currentTimeMillis();
        // The appid is substituted into the template's %s, so each app signs with a different key;
        // the millisecond time is then appended.
        String sign = MD5.getMD5String(String.format(SIGN_PAY_TEMPLATE, appid) + time);
        String parameter = "sign=" + sign + "&do=shenzhoufu&os=android" + "&appid=" + appid + "&corpsid=" + corpsId + "&ext=" + ext + "&placeid="
                + placeid + "&time=" + time + "&" + parame;
        HttpCallResult result = callHttpRequestAndResponse(BASE_REQUESTURL, "utf8", parameter, HttpUtility.HttpMethod.POST);
        transformsException(result);
        // The JSON body is mapped onto ShenzhoufuResult through the type that ReflectionUtils
        // discovers for that class.
        return (ShenzhoufuResult) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(ShenzhoufuResult.class),
                result.result);
    }

    public String getWftPayWay(String appid) {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format(SIGN_PAY_TEMPLATE, appid) + time);
        // The request body holds only the sign and the do value; appid and time reach the server
        // only through the hash.
        String parameter = "sign=" + sign + "&do=wft_wx";
        HttpCallResult result = callHttpRequestAndResponse(BASE_WFT_PAYWAY, "utf8", parameter,
                HttpUtility.HttpMethod.POST);
        return result.result;
    }

    public int getPayResult(String orderId) throws Exception {

        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(APPSECRET + time);
        // orderId is sent in this request but does not enter the sign, which depends only on
        // APPSECRET and time.
        String parameter = "sign=" + sign + "&time=" + time + "&do=getorderresult&orderid=" + orderId;
        HttpCallResult result = callHttpRequestAndResponse(BASE_ORDERID, "utf8", parameter,
                HttpUtility.HttpMethod.POST);
        transformsException(result);
        // The numeric status is returned as-is; parseInt throws on a non-numeric body.
        return Integer.parseInt(result.result);
    }

    public RechargeWebJavaBean UpmpUpload(String appid, String platform, String serverid, String paymoney, String username, String agentid,
                                          String corpsId, String ext, String placeid) throws Exception {

        long time = System.currentTimeMillis();
        // Uses the same per-app sign as payByShenzhou; the parameters after do differ only in
        // their do value from alipayUpload and wechatUpload.
        String sign = MD5.getMD5String(String.format(SIGN_PAY_TEMPLATE, appid) + time);
        String parameter = "sign=" + sign + "&do=heepay_upmp" + "&appid=" + appid + "&serverid=" + serverid + "&os=android&paymoney=" + paymoney + "&username=" + username
                + "&agentid=" + agentid + "&corpsid=" + corpsId + "&ext=" + ext + "&placeid=" + placeid + "&time=" + time;
        HttpCallResult result = callHttpRequestAndResponse(BASE_REQUESTURL, "utf8", parameter, HttpUtility.HttpMethod.POST);
        transformsException(result);
        // The body is deserialized once for this log line and again for the return value, so a
        // malformed body fails here first.
        Log.i("pay", "没解析之前" + JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(RechargeWebJavaBean.class), result.result));
        return (RechargeWebJavaBean) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(RechargeWebJavaBean.class), result.result);
    }

    public RechargeWebJavaBean alipayUpload(String appid, String platform, String serverid, String paymoney, String username, String agentid,
                                            String corpsId, String ext, String placeid) throws Exception {

        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format(SIGN_PAY_TEMPLATE, appid) + time);
        // Identical to UpmpUpload apart from do=heepay_alipay; the response maps to the same
        // RechargeWebJavaBean.
        String parameter = "sign=" + sign + "&do=heepay_alipay" + "&appid=" + appid + "&serverid=" + serverid + "&os=android&paymoney=" + paymoney + "&username=" + username
                + "&agentid=" + agentid + "&corpsid=" + corpsId + "&ext=" + ext + "&placeid=" + placeid + "&time=" + time;
        HttpCallResult result = callHttpRequestAndResponse(BASE_REQUESTURL, "utf8", parameter, HttpUtility.HttpMethod.POST);
        transformsException(result);
        Log.i("pay", "没解析之前" + JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(RechargeWebJavaBean.class), result.result));
        return (RechargeWebJavaBean) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(RechargeWebJavaBean.class), result.result);
    }

    public RechargeWebJavaBean wechatUpload(String appid, String platform, String serverid, String paymoney, String username, String agentid,
                                            String corpsId, String ext, String placeid) throws Exception {

        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format(SIGN_PAY_TEMPLATE, appid) + time);
        // Identical to UpmpUpload apart from do=heepay_wx.
        String parameter = "sign=" + sign + "&do=heepay_wx" + "&appid=" + appid + "&serverid=" + serverid + "&os=android&paymoney=" + paymoney + "&username=" + username
                + "&agentid=" + agentid + "&corpsid=" + corpsId + "&ext=" + ext + "&placeid=" + placeid + "&time=" + time;
        HttpCallResult result = callHttpRequestAndResponse(BASE_REQUESTURL, "utf8", parameter, HttpUtility.HttpMethod.POST);
        transformsException(result);
        Log.i("pay", "没解析之前" + JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(RechargeWebJavaBean.class), result.result));
        return (RechargeWebJavaBean) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(RechargeWebJavaBean.class), result.result);
    }

    public HeepayInfo heepayWechatUpload(String appid, String platform, String serverid, String paymoney, String username, String agentid,
                                         String corpsId, String ext, String placeid) throws Exception {

        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format(SIGN_PAY_TEMPLATE, appid) + time);
        // The do value is sdk_heepay_wx, and unlike the three methods above, the response is
        // parsed into HeepayInfo instead of RechargeWebJavaBean.
        String parameter = "sign=" + sign + "&do=sdk_heepay_wx" + "&appid=" + appid + "&serverid=" + serverid + "&os=android&paymoney=" + paymoney + "&username=" + username
                + "&agentid=" + agentid + "&corpsid=" + corpsId + "&ext=" + ext + "&placeid=" + placeid + "&time=" + time;
        // Logs the whole parameter string, including sign and time, before the request is sent.
        Log.i("sdk", "parameter : " + parameter);
        HttpCallResult result = callHttpRequestAndResponse(BASE_REQUESTURL, "utf8", parameter, HttpUtility.HttpMethod.POST);
        // Body and state are logged before transformsException, so they appear in the log even
        // when that call throws.
        Log.i("sdk", "result.result : " + result.result);
        Log.i("sdk", "result.state : " + result.state);
        transformsException(result);
        Log.i("pay", "没解析之前" + JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(HeepayInfo.class), result.result));
        return (HeepayInfo) JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(HeepayInfo.class), result.result);
    }
}
