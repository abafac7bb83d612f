/*
 * Tests the SDK's log and crash handling by creating TwPlatformApplication as the system would,
 * then checking files under external storage and the default uncaught-exception handler. Because
 * tests replace that process-wide handler, restore stops the shell and puts back the handler saved
 * when the test instance was built.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AppComponentFactory;
import android.os.Environment;

import com.eltator.mobile.TwPlatformApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The SDK's log file and crash handler. The app sets both up once a process; each test here
 * sets them up afresh, as a new process of the app would.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    /**
     * JUnit 4 builds a new instance for each test, so each test restores the handler that was in
     * place when it began.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        GameShell.stop();
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /** The system's way of creating an application class that a manifest declares. */
    private static TwPlatformApplication newProcess() throws Exception {
        // instantiateApplication only constructs the class, with no attach or onCreate, so
        // everything checked after newProcess comes from construction alone.
        return (TwPlatformApplication) new AppComponentFactory().instantiateApplication(
                CrashLogTest.class.getClassLoader(), TwPlatformApplication.class.getName());
    }

    private static File root(String folder) {
        return new File(Environment.getExternalStorageDirectory(), folder);
    }

    private static void crash() throws InterruptedException {
        // An exception thrown on a new thread goes to the default handler without failing the test
        // thread. join waits until that handler has run, before the assertions.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        thread.join();
    }

    @Test
    public void aNewLogFileReceivesTheSdkLines() throws Exception {
        GameShell.start();
        root("com.eltator.mobile/log").mkdirs();
        File old = new File(root("com.eltator.mobile/log"), "tw-old.log");
        // An earlier log file, used to show that a new process removes old logs.
        Files.write(old.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        newProcess();
        assertFalse(old.exists());
        GameShell.call("21");
        GameShell.call("22");
        File[] logs = root("com.eltator.mobile/log").listFiles();
        // Exactly one file must remain: the old one is gone, and the new process made a single
        // log.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("tw\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d{3}\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("TWSDK: login true"));
    }

    @Test
    public void aCrashWritesItsFileAndReachesThePreviousHandler() throws Exception {
        GameShell.start();
        final Throwable[] handed = {null};
        // Records whatever reaches the earlier handler, to show that the new handler passes
        // crashes on.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed[0] = ex);
        newProcess();
        crash();
        assertEquals("boom", handed[0].getMessage());
        // Crash reports sit one folder above the log folder, with names starting crash_ and ending
        // .html.
        File[] crashes = root("com.eltator.mobile").listFiles((dir, name) -> name.startsWith("crash_"));
        assertEquals(1, crashes.length);
        assertTrue(crashes[0].getName().endsWith(".html"));
        String report = new String(Files.readAllBytes(crashes[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void aCrashWithNoPreviousHandlerUploadsTheLogs() throws Exception {
        GameShell.server("1");
        GameShell.start();
        // With no earlier handler, the new application itself must become the default handler, and
        // a crash then leads to a log upload logged with status 200.
        Thread.setDefaultUncaughtExceptionHandler(null);
        TwPlatformApplication app = newProcess();
        assertSame(app, Thread.getDefaultUncaughtExceptionHandler());
        crash();
        assertTrue(ShadowLog.getLogsForTag("TwUploadLog").stream().anyMatch(log -> log.msg.equals("upload log: 200")));
    }

    @Test
    public void externalStorageIsEnoughBelowItsFreeSpace() {
        GameShell.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1000 blocks in total, with 100 free and 100 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
        long free = 100L * ShadowStatFs.BLOCK_SIZE;
        // With F available bytes, F - 1 counts as enough but F does not, so the check needs
        // strictly more space than requested.
        assertTrue(TwPlatformApplication.getApp().isExternalStorageEnough(free - 1));
        assertFalse(TwPlatformApplication.getApp().isExternalStorageEnough(free));
    }
}
