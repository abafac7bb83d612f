package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.mobile.TwPlatform;
import com.eltator.mobile.log.Log;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwTransferInfo;
import com.eltator.statistics.util.Util;
import com.fenrelia.KYPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** TwPlatform's API for the game's other callers: account state, pages, settings, listeners. */
@RunWith(RobolectricTestRunner.class)
public class TwPlatformApiTest {
    private final TwPlatform platform = TwPlatform.getInstance();

    @After
    public void background() {
        GameShell.stop();
        platform.twSetScreenOrientation(TwPlatform.SCREEN_ORIENTATION_PORTRAIT);
        platform.twSetRegisterListener(null);
    }

    @Test
    public void accountStateFollowsLoginAndLogout() throws Exception {
        Activity game = GameShell.start().get();
        assertFalse(platform.twIsLogined(game));
        GameShell.call("22");
        String uid = platform.twGetUid();
        assertTrue(GameShell.callbacks(KYPlatform.CALL_SDKLOGINSUCCESS).get(0).startsWith("userID=" + uid + "&"));
        assertEquals(uid, platform.twGetAccount(game));
        assertEquals(uid, platform.twGetAccountName(game));
        assertFalse(platform.twGetSessionId(game).isEmpty());

        final List<Integer> codes = new ArrayList<Integer>();
        platform.twLogout(game, codes::add);
        GameShell.settle();
        assertEquals(1, codes.size());
        assertFalse(platform.twIsLogined(game));
        assertEquals("", platform.twGetAccount(game));
        assertEquals(1, GameShell.callbacks(KYPlatform.CALL_SDKLOGOUT_SUCCESS).size());
    }

    @Test
    public void pagesOpenThePlatformsSite() {
        Activity game = GameShell.start().get();
        final List<Integer> registered = new ArrayList<Integer>();
        platform.twSetRegisterListener(registered::add);
        platform.twRegister(game);
        assertEquals(1, registered.size());
        platform.twEnterForgetPwdCenter(game);
        platform.twEnterPersonalCenter(game, null);
        platform.twEnterAppBBS(game);
        String[] pages = {"bbs.php", "usercenter.php?uid=", "forgetpwd.php", "register.php"};
        for (String page : pages) {
            Intent intent = shadowOf(game).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://api.sdk-platform.example/" + page, intent.getDataString());
        }
    }

    @Test
    public void settingsAreKept() {
        Activity game = GameShell.start().get();
        platform.twSetRestartWhenSwitchAccount(true);
        assertTrue(platform.isRestartWhenSwitchAccount());
        platform.twSetRestartWhenSwitchAccount(false);
        assertFalse(platform.isRestartWhenSwitchAccount());

        assertFalse(platform.twIsAutoLogin(game));
        platform.setAutoLogin(game, true);
        assertTrue(platform.twIsAutoLogin(game));

        assertEquals("0", platform.twGetPlatformType(game));
        platform.twSavePlatformType(game);
        assertEquals(67, ImageUtils.getSharePreferences(game).getInt("eltator_login_platformType", 0));

        Log.setLevel(Log.INFO);
        Log.d("ApiTest", "hidden");
        platform.twSetDebugMode(game);
        Log.d("ApiTest", "shown");
        assertEquals(1, ShadowLog.getLogsForTag("ApiTest").size());
    }

    @Test
    public void thePayCenterTakesTheScreenOrientation() throws Exception {
        Activity game = GameShell.start().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, payCenter(game).getRequestedOrientation());
        platform.twSetScreenOrientation(TwPlatform.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, payCenter(game).getRequestedOrientation());
    }

    private static Activity payCenter(Activity game) throws Exception {
        ImageUtils.setSharePreferences(game, ImageUtils.COIN_INFO, "{\"flag\":\"1\",\"exchange_rate\":\"10\"}");
        TwTransferInfo info = new TwTransferInfo();
        info.addElement("productCount", 60);
        TwChangeCenterView.putTransferInfo(TwConnectSDK.TRANSFER_PAY_INFO, info);
        game.startActivity(new Intent(game, TwChangeCenterView.class));
        return GameShell.open(game);
    }

    @Test
    public void aSecondTapWithinHalfASecondIsADoubleClick() {
        Activity game = GameShell.start().get();
        assertFalse(Util.isFastDoubleClick(game));
        ShadowSystemClock.advanceBy(Duration.ofMillis(499));
        assertTrue(Util.isFastDoubleClick(game));
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        assertFalse(Util.isFastDoubleClick(game));
        assertFalse(Util.isFastDoubleClick(game.getApplicationContext()));
    }
}
