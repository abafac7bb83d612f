/*
 * Drives the game-helper jsCalls through GameShell and checks what each one produces: return
 * values, toasts, dialogs, wake locks and the callbacks that reach JS as evalString lines. Each
 * test starts a fresh AppActivity with GameShell.start, which registers onNative and clears
 * captured output. It then sends "#@$"-separated calls whose first field is the command number.
 * Device state such as network, signal strength and running processes is set through Robolectric
 * shadows before the call reads it. The After hook stops the game, so the next test begins signed
 * out with no screens open.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import com.fenrelia.KYPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The game helpers behind jsCall 4–17: tip, callbacks, host to IP, dialogs, device state. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

    @After
    public void background() {
        GameShell.stop();
    }

    @Test
    public void tipShowsAToastAndReachesJsEscaped() throws Exception {
        GameShell.start();
        // Call 4 returns an empty string. The tip text goes unchanged to a toast and, escaped, to
        // JS under code 124.
        assertEquals("", GameShell.call("4#@$他说\"好\" 100%"));
        assertEquals("他说\"好\" 100%", ShadowToast.getTextOfLatestToast());
        // JS receives the value with two layers. escape() turns each CJK character into %uXXXX,
        // the quote into %22, the space into %20 and % into %25. The JSON quotes are then
        // backslashed inside the evalString argument. Passing output() as the message shows every
        // captured line if the check fails.
        assertTrue(GameShell.output(), GameShell.output().contains(
                "#evalString:onNative(\"{\\\"code\\\":\\\"124\\\",\\\"vals\\\":\\\"%u4ED6%u8BF4%22%u597D%22%20100%25\\\"}\")"));
        // callbacks() undoes both layers, so the round trip gives back the exact text.
        assertEquals(Arrays.asList("他说\"好\" 100%"), GameShell.callbacks(124));

        // An empty tip and a call with no argument at all produce no callback, so the count stays
        // at one.
        GameShell.call("4#@$");
        GameShell.call("4");
        assertEquals(1, GameShell.callbacks(124).size());
    }

    @Test
    public void escapeKeepsJsSafeCharactersAndEncodesTheRest() throws Exception {
        GameShell.start();
        // escape() keeps letters, digits and @*_+-./ as they are. The space, & and = become %XX, é
        // becomes %E9 and 中 becomes %u4E2D. The slash shows up as \/ only from the JSON layer.
        GameShell.call("4#@$aZ09@*_+-./ &=é中");
        assertTrue(GameShell.output().contains("aZ09@*_+-.\\/%20%26%3D%E9%u4E2D"));
        assertEquals(Arrays.asList("aZ09@*_+-./ &=é中"), GameShell.callbacks(124));
    }

    @Test
    public void hostToIpResolvesTheHostAndKeepsTheRest() {
        GameShell.start();
        // Only the host is replaced by its address; scheme, port, path and query pass through.
        assertEquals("http://127.0.0.1:8080/game?id=1", GameShell.call("7#@$http://localhost:8080/game?id=1"));
        // Text that does not parse as a URL comes back unchanged, and a missing argument gives "".
        assertEquals("not a url", GameShell.call("7#@$not a url"));
        assertEquals("", GameShell.call("7"));
    }

    @Test
    public void confirmDialogAnswers122Or123WithTheTag() throws Exception {
        GameShell.start();
        // Call 8 takes a title and a tag. The button pressed picks the callback code (positive
        // 122, negative 123) and the tag is its value.
        GameShell.call("8#@$购买吗？#@$buy-1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("购买吗？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameShell.settle();
        assertEquals(Arrays.asList("buy-1"), GameShell.callbacks(122));

        GameShell.call("8#@$卖出吗？#@$sell-2");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GameShell.settle();
        assertEquals(Arrays.asList("sell-2"), GameShell.callbacks(123));

        // The reset means the null check below passes only if no dialog is built; with the tag
        // missing, none is.
        ShadowAlertDialog.reset();
        GameShell.call("8#@$only a title");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backKeyDownIsReportedOnce() throws Exception {
        AppActivity activity = GameShell.start().get();
        // Only the back key's down event counts. The up event and the volume key add nothing, so
        // 121 arrives once.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        GameShell.settle();
        assertEquals(1, GameShell.callbacks(121).size());
    }

    @Test
    public void networkStateIsNoneWifiOrOther() {
        GameShell.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network maps to a code: Wi-Fi "2", mobile "3", and none at all "1".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("2", GameShell.call("12"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("3", GameShell.call("12"));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("1", GameShell.call("12"));
    }

    @Test
    public void wifiLevelFollowsTheSignalOnTheAskedScale() {
        GameShell.start();
        // The two arguments of call 17 are the lowest and highest level. -50 dBm reaches the top,
        // 5, and -100 dBm the bottom, 1. With no arguments, the same -50 dBm reads 4. A negative
        // bound or a non-numeric one gives "0".
        rssi(-50);
        assertEquals("5", GameShell.call("17#@$1#@$5"));
        assertEquals("4", GameShell.call("17"));
        rssi(-100);
        assertEquals("1", GameShell.call("17#@$1#@$5"));
        assertEquals("0", GameShell.call("17#@$-5#@$3"));
        assertEquals("0", GameShell.call("17#@$low#@$5"));
    }

    /**
     * Sends the broadcast the app takes the new RSSI from. settle() lets its receiver run before
     * the next call reads the level.
     */
    private static void rssi(int rssi) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, rssi));
        GameShell.settle();
    }

    @Test
    public void wakeLockIsHeldBetweenStartAndRelease() {
        GameShell.start();
        // Call 13 acquires a wake lock and call 14 releases it, so the latest lock reports held,
        // then not held.
        GameShell.call("13");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        GameShell.call("14");
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void speedCheckReportsRunningProcessesThatMatchAFilter() throws Exception {
        GameShell.start();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo cheat = new ActivityManager.RunningAppProcessInfo();
        cheat.processName = "com.cheat.speedgear";
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.example.music";
        shadowOf(am).setProcesses(Arrays.asList(cheat, other));

        // Call 16 reports running processes whose names contain one of the comma-separated words
        // set by call 15. With no filter, or one that matches nothing, no callback is sent.
        // "gear,speed" matches com.cheat.speedgear on both words, yet it is reported once, and
        // com.example.music not at all.
        GameShell.call("16");
        assertEquals(Collections.emptyList(), GameShell.callbacks(KYPlatform.CALL_USERSPEED));
        GameShell.call("15#@$nothing,else");
        GameShell.call("16");
        assertEquals(Collections.emptyList(), GameShell.callbacks(KYPlatform.CALL_USERSPEED));
        GameShell.call("15#@$gear,speed");
        GameShell.call("16");
        assertEquals(Arrays.asList("com.cheat.speedgear"), GameShell.callbacks(KYPlatform.CALL_USERSPEED));
    }
}
