/*
 * Starts the game shell under Robolectric and checks that the application is an
 * EltatorApplication. It then sends fixed codes to KYPlatform.jsCall and compares each answer with
 * an expected string. The shell is stopped after each test.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrelia.KYPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the manifest's application and launcher register the TW platform. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @After
    public void background() {
        GameShell.stop();
    }

    @Test
    public void startRegistersThePlatformAndItsFixedAnswers() {
        GameShell.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof EltatorApplication);
        assertEquals("2101", KYPlatform.jsCall("6"));
        assertEquals("1.0.0", KYPlatform.jsCall("1"));
        assertEquals("游戏", KYPlatform.jsCall("2"));
        assertEquals("org.cocos2dx.javascript", KYPlatform.jsCall("3"));
        assertEquals("tw", KYPlatform.jsCall("31"));
        assertEquals("false", KYPlatform.jsCall("27"));
        assertEquals("true", KYPlatform.jsCall("28"));
        // Code 29 must answer an empty string, not null.
        assertEquals("", KYPlatform.jsCall("29"));
        assertEquals("已登录", KYPlatform.jsCall("30"));
    }
}
