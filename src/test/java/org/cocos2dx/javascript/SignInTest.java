/*
 * Covers the SDK core through jsCall: init (21), login (22, 23), logout (26), role data (25), exit
 * (9, 10), channel wake-up intents and the activity lifecycle callbacks. Login results arrive
 * under CALL_SDKLOGINSUCCESS as an "&"-joined key=value string, which login() fetches and field()
 * takes apart. Role submissions are checked in the TwConnectSDK log lines. YSDK's next login
 * answer is set before a call to force failures. The exit test sets its TwPlatform listener back
 * afterwards, since the singleton outlives the test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.mobile.TwPlatform;
import com.fenrelia.KYPlatform;
import com.tencent.ysdk.api.YSDKApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The SDK core through jsCall: init, login, wake-up, logout, role data, exit and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @After
    public void background() {
        GameShell.stop();
    }

    /**
     * Returns the newest login-success value, so a test that logs in more than once reads the
     * latest.
     */
    private static String login() throws Exception {
        GameShell.call("22");
        List<String> logins = GameShell.callbacks(KYPlatform.CALL_SDKLOGINSUCCESS);
        return logins.get(logins.size() - 1);
    }

    /**
     * Joins every TwConnectSDK log message captured so far, one per line.
     */
    private static String sdkLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TwConnectSDK")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /**
     * Returns the raw text after the first pair with exactly this name, or null if there is none;
     * nothing is decoded.
     */
    private static String field(String params, String name) {
        for (String pair : params.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    @Test
    public void initIsReportedWhenTheGameAsksAfterTheSdkIsReady() throws Exception {
        GameShell.start();
        // The SDK is ready after start, yet init is reported, with an empty value, only when the
        // game asks with call 21.
        assertEquals(0, GameShell.callbacks(KYPlatform.CALL_INITCOMPLETE).size());
        GameShell.call("21");
        assertEquals(Arrays.asList(""), GameShell.callbacks(KYPlatform.CALL_INITCOMPLETE));
    }

    @Test
    public void loginSendsTheAccountAndTheGameConfigToTheGame() throws Exception {
        AppActivity activity = GameShell.start().get();
        String params = login();
        // userID and user_name carry the same account id. sdk_id, gcid, sh_ver and ky_id have
        // fixed values, and the token equals the session id the platform holds.
        String userId = field(params, "userID");
        assertFalse(userId.isEmpty());
        assertEquals(userId, field(params, "user_name"));
        assertEquals("2101", field(params, "sdk_id"));
        assertEquals("1001", field(params, "gcid"));
        assertEquals("1.0.0", field(params, "sh_ver"));
        assertEquals("0", field(params, "ky_id"));
        assertTrue(TwPlatform.getInstance().twIsLogined(activity));
        assertEquals(field(params, "token"), TwPlatform.getInstance().twGetSessionId(activity));

        // Call 23 logs in again as the same user, with a fresh token.
        GameShell.call("23");
        String again = GameShell.callbacks(KYPlatform.CALL_SDKLOGINSUCCESS).get(1);
        assertEquals(userId, field(again, "userID"));
        assertNotEquals(field(params, "token"), field(again, "token"));
    }

    @Test
    public void aFailedInitIsReportedAndTriedAgainWhenTheGameAsks() throws Exception {
        GameShell.start();
        // Feeds a failed init (result 1) straight into the SDK's callback. The game gets an empty
        // CALL_SDKINITFAILED, and call 21 inits again with a new callback object.
        TwConnectSDK.TwSDKCallBack failed = TWSDK.getInstance().getCallback();
        failed.onInitResult(1);
        GameShell.settle();
        assertEquals(Arrays.asList(""), GameShell.callbacks(KYPlatform.CALL_SDKINITFAILED));
        GameShell.call("21");
        assertNotSame(failed, TWSDK.getInstance().getCallback());
    }

    @Test
    public void aLoginTheChannelRefusesReachesTheGameOnceAsAnError() throws Exception {
        AppActivity activity = GameShell.start().get();
        // Login flag 2000 shows the no-WeChat toast, 1004 the no-QQ toast, and 9999 no toast. None
        // of them signs in. Each failure reaches the game once, three in all, and none appears as
        // #callback:143.
        YSDKApi.setNextLoginFlag(2000);
        GameShell.call("22");
        assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast());
        YSDKApi.setNextLoginFlag(1004);
        GameShell.call("22");
        assertEquals("尚未安装QQ", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        YSDKApi.setNextLoginFlag(9999);
        GameShell.call("22");
        assertEquals(0, ShadowToast.shownToastCount());

        assertFalse(GameShell.output().contains("#callback:143"));
        assertFalse(TwPlatform.getInstance().twIsLogined(activity));
        assertEquals(3, GameShell.callbacks(KYPlatform.CALL_SDKLOGINERROR).size());
    }

    @Test
    public void wakeUpKeepsTheSameAccountAndAsksForAnother() throws Exception {
        ActivityController<AppActivity> game = GameShell.start();
        String userId = field(login(), "userID");

        // A wake-up for the signed-in account shows no dialog. For another account, the 异账号提示
        // dialog asks, and its neutral button signs in as that account, giving the second login
        // success.
        game.newIntent(new Intent().putExtra("open_id", userId));
        GameShell.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        game.newIntent(new Intent().putExtra("open_id", "other-account"));
        GameShell.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("异账号提示", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        GameShell.settle();
        assertEquals("other-account", field(GameShell.callbacks(KYPlatform.CALL_SDKLOGINSUCCESS).get(1), "userID"));

        // After logout, a wake-up with the first account is expected to leave two logout-success
        // callbacks in the output in all.
        GameShell.call("26");
        game.newIntent(new Intent().putExtra("open_id", userId));
        GameShell.settle();
        assertEquals(2, GameShell.callbacks(KYPlatform.CALL_SDKLOGOUT_SUCCESS).size());
    }

    @Test
    public void keepingTheLocalAccountOnWakeUpStaysSignedIn() throws Exception {
        ActivityController<AppActivity> game = GameShell.start();
        String userId = field(login(), "userID");
        game.newIntent(new Intent().putExtra("open_id", "other-account"));
        GameShell.settle();
        // The positive button keeps the local account: the uid is unchanged and no logout is
        // reported.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameShell.settle();
        assertEquals(userId, TwPlatform.getInstance().twGetUid());
        assertEquals(0, GameShell.callbacks(KYPlatform.CALL_SDKLOGOUT_SUCCESS).size());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        AppActivity activity = GameShell.start().get();
        login();
        GameShell.call("26");
        // Logout reports an empty value and clears both the session and the uid.
        assertEquals(Arrays.asList(""), GameShell.callbacks(KYPlatform.CALL_SDKLOGOUT_SUCCESS));
        assertFalse(TwPlatform.getInstance().twIsLogined(activity));
        assertEquals("", TwPlatform.getInstance().twGetUid());
    }

    @Test
    public void roleDataIsSubmittedForEachEvent() {
        GameShell.start();
        // Call 25's first field names the event. createRole submits dataType 2, enterGameServer 1,
        // levelChange 4 and setPlayerInfo 3; setAccessToken submits nothing.
        GameShell.call("25#@$createRole#@$小明#@$1700000000#@$1700000000");
        GameShell.call("25#@$enterGameServer#@$s2#@$r9#@$小明#@$1700000000#@$1700000100");
        GameShell.call("25#@$levelChange#@$小明#@$30#@$800#@$1700000000#@$1700000200");
        GameShell.call("25#@$setPlayerInfo#@$r9#@$小明#@$31#@$900#@$s2#@$二区#@$u#@$3#@$name#@$1700000000#@$1700000300");
        GameShell.call("25#@$setAccessToken");
        String submitted = sdkLog();
        // Server fields carry over between events. createRole comes before any server, so serverID
        // is null. levelChange sends no server, yet logs s2 from enterGameServer. setPlayerInfo
        // brings its own server name. Four submissions split the log into five parts.
        assertTrue(submitted, submitted.contains("dataType=2, serverID=null"));
        assertTrue(submitted.contains("dataType=1, serverID=s2, serverName=null, roleName=小明, roleLevel=null, roleID=r9"));
        assertTrue(submitted.contains("dataType=4, serverID=s2, serverName=null, roleName=小明, roleLevel=30"));
        assertTrue(submitted.contains("dataType=3, serverID=s2, serverName=二区, roleName=小明, roleLevel=31"));
        assertEquals(4, submitted.split("submitExtendData").length - 1);
    }

    @Test
    public void roleDataWithTooFewFieldsThrows() {
        GameShell.start();
        try {
            // A setPlayerInfo with only two of its fields throws out of jsCall itself.
            KYPlatform.jsCall("25#@$setPlayerInfo#@$r9#@$小明");
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void pressBackAsksToExitAndReportsTheExit() throws Exception {
        final boolean[] exited = {false};
        // The listener is set before start and set back to null at the end.
        TwPlatform.getInstance().twSetOnExitPlatform(() -> exited[0] = true);
        GameShell.start();
        // Call 10 submits dataType 5 and shows the exit dialog. Confirming reports "1" and runs
        // the listener.
        GameShell.call("10");
        assertTrue(sdkLog().contains("dataType=5"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出游戏吗？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameShell.settle();
        assertEquals(Arrays.asList("1"), GameShell.callbacks(KYPlatform.CALL_SDKEXIT_UI_CONTINUE));
        assertTrue(exited[0]);
        TwPlatform.getInstance().twSetOnExitPlatform(null);
    }

    @Test
    public void backButtonShowsTheExitDialogAndExitFinishes() throws Exception {
        AppActivity activity = GameShell.start().get();
        // Back reports callback 111 once and shows the dialog. The negative button leaves the game
        // running; only call 9 finishes the activity.
        activity.onBackPressed();
        GameShell.settle();
        assertEquals(1, GameShell.callbacks(111).size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameShell.settle();
        assertEquals(0, GameShell.callbacks(KYPlatform.CALL_SDKEXIT_UI_CONTINUE).size());
        assertFalse(activity.isFinishing());
        GameShell.call("9");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheGameAndTheFloatButtonFollowsIt() throws Exception {
        // The activity is built without GameShell.start, so the creation callbacks 115 and 109
        // stay in the cleared output. onNative is registered only afterwards.
        GameShell.clear();
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        assertTrue(GameShell.output().contains("#callback:115:"));
        assertTrue(GameShell.output().contains("#callback:109:"));
        KYPlatform.jsCall("5#@$onNative");
        Button floatButton = findFloatButton((ViewGroup) game.get().getWindow().getDecorView());
        // The float button starts a page whose URL contains usercenter.php.
        floatButton.performClick();
        assertTrue(shadowOf(game.get()).getNextStartedActivity().getData().toString().contains("usercenter.php"));

        // Drives each lifecycle step once. Every listed code must then have reached JS, and 110
        // exactly once, with "true".
        game.pause().stop().restart().resume();
        game.newIntent(new Intent());
        game.windowFocusChanged(true);
        game.configurationChange(new Configuration(game.get().getResources().getConfiguration()));
        game.saveInstanceState(new Bundle());
        game.restoreInstanceState(new Bundle());
        shadowOf(game.get()).callOnActivityResult(1, 0, null);
        GameShell.settle();
        for (int code : new int[] {103, 105, 108, 104, 101, 106, 110, 112, 114, 113, 107}) {
            assertFalse("callback " + code, GameShell.callbacks(code).isEmpty());
        }
        assertEquals(Arrays.asList("true"), GameShell.callbacks(110));
        // Pausing removes the float button from the window.
        game.pause();
        assertNull(findFloatButton((ViewGroup) game.get().getWindow().getDecorView()));
    }

    /**
     * Depth-first search for the Button labelled 个人中心. A subtree that holds it is searched a
     * second time to return it.
     */
    private static Button findFloatButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && "个人中心".contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup && findFloatButton((ViewGroup) child) != null) {
                return findFloatButton((ViewGroup) child);
            }
        }
        return null;
    }
}
