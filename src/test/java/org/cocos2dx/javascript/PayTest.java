package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.mobile.activity.TwWebReActivity;
import com.eltator.mobile.base.R;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwTransferInfo;
import com.eltator.sdk.net.model.RechargeWebJavaBean;
import com.eltator.sdk.net.service.PayService;
import com.eltator.sdk.net.utilss.MD5;
import com.eltator.sdk.net.utilss.json.JsonUtility;
import com.fenrelia.KYPlatform;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ysdk.api.YSDKApi;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pay, jsCall 24: the SDK's pay center, channel pay, and PayService against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * A full call-24 order: the 6 becomes the "6元" and paymoney=6 below, and 勇者 is the account
     * shown. The "x" fields are never checked by these tests.
     */
    private static final String PAY_6_YUAN = "24#@$s1#@$r1001#@$x#@$勇者#@$x#@$x#@$6#@$钻石#@$60#@$order-0001"
            + "#@$http://game.example/notify_#@$x#@$x#@$x#@$item6";

    @After
    public void background() {
        GameShell.stop();
    }

    /**
     * Fails the test unless the screen the game asked for last is the pay center.
     */
    private static Activity payCenter(Activity game) throws Exception {
        Activity center = GameShell.open(game);
        assertTrue(center instanceof TwChangeCenterView);
        return center;
    }

    /** Opens the pay center on an order the game did not send through jsCall 24. */
    private static Activity payCenter(Activity game, TwTransferInfo order) throws Exception {
        // Puts the order where the pay center reads it, then starts the center the way the game
        // would, bypassing call 24. A null order is allowed and is tested below.
        TwChangeCenterView.putTransferInfo(TwConnectSDK.TRANSFER_PAY_INFO, order);
        game.startActivity(new Intent(game, TwChangeCenterView.class));
        return payCenter(game);
    }

    /**
     * Picks a pay kind, confirms, and opens whatever screen that started. It returns null when
     * nothing was started, as when the kind's app is missing or the order request fails. Otherwise
     * it returns the URL the recharge web view loaded.
     */
    private static String confirm(Activity center, int kindButton) throws Exception {
        center.findViewById(kindButton).performClick();
        center.findViewById(R.id.tw_sure_button).performClick();
        GameShell.settle();
        Activity web = GameShell.open(center);
        if (web == null) {
            return null;
        }
        assertTrue(web instanceof TwWebReActivity);
        return shadowOf((WebView) web.findViewById(R.id.tw_web_recharge)).getLastLoadedUrl();
    }

    /**
     * Registers the package with the shadow package manager, so a check for an installed pay app
     * finds it.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void payCenterOrdersTheAmountWithTheChosenKind() throws Exception {
        GameShell.server("1");
        Activity game = GameShell.start().get();
        // Signs in first, so the pay below is made as a logged-in player.
        GameShell.call("22");
        GameShell.call(PAY_6_YUAN);
        Activity center = payCenter(game);
        assertEquals("6元", ((TextView) center.findViewById(R.id.tw_pay_fragment_pay_money)).getText().toString());
        assertEquals("勇者", ((TextView) center.findViewById(R.id.tw_pay_fragment_pay_account)).getText().toString());
        // WeChat is the kind preselected when the center opens.
        assertEquals("微信", ((TextView) center.findViewById(R.id.tw_show_exchange_rate_text)).getText().toString());

        // With WeChat not installed, nothing opens; a prompt dialog fragment tagged "" shows
        // instead. Alipay likewise opens nothing.
        assertNull(confirm(center, R.id.tw_weChatButton));
        DialogFragment prompt = (DialogFragment) center.getFragmentManager().findFragmentByTag("");
        assertTrue(prompt.getDialog().isShowing());
        assertNull(confirm(center, R.id.tw_alipayButton));

        // The amount fragment is kept to check that it has unregistered from EventBus once the
        // upmp order is placed.
        Fragment money = center.getFragmentManager().findFragmentById(R.id.tw_pay_money);
        String url = confirm(center, R.id.tw_upmpButton);
        // Union pay needs no app. The order id is TW plus digits, and paymoney keeps the 6 from
        // the order.
        assertTrue(url, url.matches("http://pay\\.sdk-platform\\.example/pay/upmp\\?orderid=TW\\d+&paymoney=6"));
        assertFalse(EventBus.getDefault().isRegistered(money));

        // With both apps installed, each kind reaches its own endpoint. Each pay here sends call
        // 24 again and walks a new center.
        install("com.eg.android.AlipayGphone");
        install("com.tencent.mm");
        GameShell.call(PAY_6_YUAN);
        assertTrue(confirm(payCenter(game), R.id.tw_alipayButton).contains("/pay/alipay?"));
        GameShell.call(PAY_6_YUAN);
        assertTrue(confirm(payCenter(game), R.id.tw_weChatButton).contains("/pay/wx?"));
    }

    @Test
    public void payCenterShowsWholeYuanOfTheCoins() throws Exception {
        Activity game = GameShell.start().get();
        // No server is running here, so the rate comes from the stored coin info. 15 coins at 10
        // per yuan is 1.5, shown as 1元: the whole yuan only.
        ImageUtils.setSharePreferences(game, ImageUtils.COIN_INFO, "{\"flag\":\"1\",\"exchange_rate\":\"10\"}");
        TwTransferInfo info = new TwTransferInfo();
        info.addElement("productCount", 15);
        Activity center = payCenter(game, info);
        assertEquals("1元", ((TextView) center.findViewById(R.id.tw_pay_fragment_pay_money)).getText().toString());
    }

    @Test
    public void aPayCenterWithNoOrderOrdersNothing() throws Exception {
        GameShell.server("1");
        Activity game = GameShell.start().get();
        GameShell.call("22");
        // A center started with a null order orders nothing, even for union pay.
        assertNull(confirm(payCenter(game, null), R.id.tw_upmpButton));
    }

    @Test
    public void aPayCenterWithNoRateOrdersNothing() throws Exception {
        GameShell.server("1");
        Activity game = GameShell.start().get();
        GameShell.call("22");
        TwTransferInfo info = new TwTransferInfo();
        info.addElement("productCount", 60);
        // Coin info is cleared after login, so the center has no rate. It shows 获取数据失败 in the
        // amount, and confirming opens nothing.
        ImageUtils.setSharePreferences(game, ImageUtils.COIN_INFO, null);
        Activity center = payCenter(game, info);
        assertEquals("获取数据失败", ((TextView) center.findViewById(R.id.tw_pay_fragment_pay_money)).getText().toString());
        assertNull(confirm(center, R.id.tw_upmpButton));
    }

    @Test
    public void aFailedOrderRequestLeavesThePayCenterOpen() throws Exception {
        HttpServer server = GameShell.server("1");
        Activity game = GameShell.start().get();
        GameShell.call("22");
        GameShell.call(PAY_6_YUAN);
        Activity center = payCenter(game);
        server.stop(0);
        assertNull(confirm(center, R.id.tw_upmpButton));
        assertFalse(center.isFinishing());
    }

    @Test
    public void channelPayAnswersUnpaidUnlessPaidAndConfirmed() throws Exception {
        // Flag "0" sends pay through the channel. Paying before login yields one logout-success
        // callback instead. After login, an unpaid channel result shows a 支付失败 toast and opens no
        // screen. With YSDK set to answer paid, the toast is 支付成功.
        GameShell.server("0");
        Activity game = GameShell.start().get();
        GameShell.call(PAY_6_YUAN);
        assertEquals(1, GameShell.callbacks(KYPlatform.CALL_SDKLOGOUT_SUCCESS).size());

        GameShell.call("22");
        GameShell.call(PAY_6_YUAN);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败"));
        assertNull(shadowOf(game).getNextStartedActivity());

        YSDKApi.setNextPayState(YSDKApi.PAY_STATE_PAID);
        GameShell.call(PAY_6_YUAN);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payServiceCallsEachEndpoint() throws Exception {
        GameShell.server("1");
        PayService pay = new PayService();
        assertEquals("{\"flag\":\"1\",\"exchange_rate\":\"10\"}", pay.getLoginPlatformFlag("1001", "0", "1001", "0"));
        assertEquals("{\"flag\":\"1\",\"exchange_rate\":\"10\"}", pay.getChargePlatformFlag("1001", "0", "u1", "1001", "0"));
        String order = pay.getOrderId("appid=1001&paymoney=6");
        assertEquals(1, pay.getPayResult(order));
        assertEquals(0, pay.getPayResult("TW-unknown"));
        assertEquals("1", pay.getWftPayWay("1001"));
        assertEquals(1, pay.payByJCard("1001", "card-1", "token", "cardno=card-1&cardpwd=9", "c", "ext", "p"));
        assertEquals(0, pay.payByJCard("1001", "card-1", "token", "cardno=card-1&cardpwd=9", "c", "ext", "p"));
        assertEquals("30", pay.payByShenzhou("1001", "android", "30", "paymoney=30", "c", "ext", "p").paymoney);
        assertTrue(pay.alipayUpload("1001", "0", "s1", "6", "u", "1001", "", "ext", "").getPay_url().contains("/pay/alipay?"));
        assertTrue(pay.wechatUpload("1001", "0", "s1", "6", "u", "1001", "", "ext", "").getPay_url().contains("/pay/wx?"));
        assertTrue(pay.UpmpUpload("1001", "0", "s1", "6", "u", "1001", "", "ext", "").getPay_url().contains("/pay/upmp?"));
        assertEquals(32, pay.heepayWechatUpload("1001", "0", "s1", "6", "u", "1001", "", "ext", "").token_id.length());
    }

    @Test
    public void anErrorAnswerOrNoServerThrows() throws Exception {
        HttpServer server = GameShell.server("1");
        try {
            new PayService().alipayUpload("1001", "0", "s1", "0", "u", "1001", "", "ext", "");
            fail();
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("state 400"));
        }
        server.stop(0);
        try {
            new PayService().getOrderId("appid=1001");
            fail();
        } catch (Exception expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("state -1"));
        }
    }

    @Test
    public void signaturesAndJsonBeans() {
        // The standard MD5 test vector for "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5String("abc"));
        // Unknown JSON fields are ignored. Text that is not JSON, or null, gives null rather than
        // an exception.
        assertEquals("http://pay/x", ((RechargeWebJavaBean) JsonUtility.createStrongObjectFromJSON(
                RechargeWebJavaBean.class, "{\"pay_url\":\"http://pay/x\",\"other\":1}")).getPay_url());
        assertNull(JsonUtility.createStrongObjectFromJSON(RechargeWebJavaBean.class, "missing field: do"));
        assertNull(JsonUtility.createStrongObjectFromJSON(RechargeWebJavaBean.class, null));
    }
}
