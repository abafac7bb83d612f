package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Push, jsCall 41–47, against the XG push stand-in's state on the device. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void background() {
        GameShell.stop();
    }

    private static SharedPreferences device() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("xg_push", Context.MODE_PRIVATE);
    }

    @Test
    public void registerGivesATokenAndNotificationsAndTagsAreKept() {
        GameShell.start();
        // Before call 41 registers, call 43 returns no token.
        assertEquals("", GameShell.call("43"));
        GameShell.call("41#@$player-7");
        String token = GameShell.call("43");
        assertNotEquals("", token);
        assertEquals("player-7", device().getString("account", null));

        // Call 44 takes title, content, date, hour and minute, and stores one entry of the form
        // "1|date hh:mm|title|content". Call 45 clears them all.
        GameShell.call("44#@$体力已满#@$快回来#@$2026-12-13#@$08#@$30");
        assertEquals(Collections.singleton("1|2026-12-13 08:30|体力已满|快回来"),
                device().getStringSet("local_messages", null));
        GameShell.call("45");
        assertFalse(device().contains("local_messages"));

        // Call 46 adds a tag and call 47 removes one, leaving only guild.
        GameShell.call("46#@$vip");
        GameShell.call("46#@$guild");
        GameShell.call("47#@$vip");
        assertEquals(Collections.singleton("guild"), device().getStringSet("tags", null));

        // Unregistering with 42 drops the account and the registered flag but keeps the token.
        // Call 41 with no account registers again, and the token is unchanged.
        GameShell.call("42");
        assertFalse(device().getBoolean("registered", true));
        assertFalse(device().contains("account"));
        assertEquals(token, GameShell.call("43"));
        GameShell.call("41");
        assertTrue(device().getBoolean("registered", false));
        assertEquals(token, GameShell.call("43"));
    }

    @Test
    public void aNotificationWithTooFewFieldsIsNotScheduled() {
        GameShell.start();
        // Without the minute, nothing is stored.
        GameShell.call("44#@$体力已满#@$快回来#@$2026-12-13#@$08");
        assertFalse(device().contains("local_messages"));
    }
}
