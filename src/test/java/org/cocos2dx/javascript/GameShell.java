package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.eltator.mobile.TwControlCenter;
import com.fenrelia.KYPlatform;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import platformserver.PlatformServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the game's side: starts AppActivity through the manifest's application, sends jsCalls,
 * lets the main looper and background work finish, and reads back what reached the game's JS.
 */
public final class GameShell {
    /**
     * Holds everything printed since the last clear(). The JS bridge may print from background
     * threads, so every access holds the lock on OUT.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static final Map<Activity, ActivityController<? extends Activity>> OPENED =
            new HashMap<Activity, ActivityController<? extends Activity>>();
    private static ActivityController<AppActivity> last;
    private static HttpServer server;
    /**
     * Captures the quoted argument of an #evalString line. '.' stops at a line end, so each line
     * gives at most one match.
     */
    private static final Pattern EVAL = Pattern.compile("#evalString:\\w+\\(\"(.*)\"\\)");

    static {
        // Printed text still reaches the real console as well as OUT.
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // A single byte goes through the array form so both copies see it.
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                console.write(b, off, len);
                synchronized (OUT) {
                    OUT.write(b, off, len);
                }
            }
        }, true));
    }

    private GameShell() {
    }

    /** Starts the game and registers the JS callback "onNative"; the output starts empty. */
    public static ActivityController<AppActivity> start() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        last = controller;
        // The callback name is registered before anything is awaited. clear() then drops what
        // start-up printed, so each test reads only its own output.
        KYPlatform.jsCall("5#@$onNative");
        settle();
        clear();
        return controller;
    }

    /**
     * The screens the game opened close and the game goes to the background, as when a player
     * leaves it, so that the next test's game starts its monitors afresh; the server stops. Tests call it after each test.
     */
    public static void stop() {
        // Screens opened through open() are destroyed; the game's own activity is only paused and
        // stopped.
        for (ActivityController<? extends Activity> screen : OPENED.values()) {
            screen.pause().stop().destroy();
        }
        OPENED.clear();
        if (last != null) {
            last.pause().stop();
        }
        last = null;
        // The next test's game is a new process of the app: nobody is signed in yet.
        TwControlCenter.getInstance().setLogin(null);
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** One jsCall, then everything it started; a second apart, as a player's calls are. */
    public static String call(String params) {
        // Advancing the main looper clock by a second first runs whatever fell due in that time,
        // and keeps two calls from landing at the same instant.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String result = KYPlatform.jsCall(params);
        settle();
        return result;
    }

    /** Runs the main looper until it and the background executor stay idle. */
    public static void settle() {
        // AsyncTask's shared executor is a ThreadPoolExecutor, whose active count and queue tell
        // whether background work is still pending.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // Runs at most 500 rounds of 20 ms, about 10 s, and ends after three idle checks in a row;
        // any busy check starts the count again.
        for (int i = 0; i < 500 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Android's part: opens the activity that from asked for last, as the system would, or
     * returns null when it asked for none of this app's activities.
     */
    public static Activity open(Activity from) throws ClassNotFoundException {
        // Taking the next started intent removes it, so each open() sees a newer request.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An intent with no component, such as one that only carries a URL, opens nothing here.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        // A screen that finished itself goes away once the next one is up.
        if (from.isFinishing() && OPENED.containsKey(from)) {
            OPENED.remove(from).pause().stop().destroy();
        }
        OPENED.put(controller.get(), controller);
        return controller.get();
    }

    /** Starts the platform server stand-in and points the app's HTTP at it, as the start does. */
    public static HttpServer server(String chargeFlag) throws IOException {
        // Port 0 lets the system pick a free port. The last argument is what the server answers as
        // exchange_rate.
        server = PlatformServer.start(0, chargeFlag, "10");
        // The proxy properties send the app's HTTP requests to this server, whatever host their
        // URLs name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    public static void clear() {
        synchronized (OUT) {
            OUT.reset();
        }
    }

    public static String output() {
        synchronized (OUT) {
            return OUT.toString();
        }
    }

    /** The values that reached JS with this callback code, unescaped, in order. */
    public static List<String> callbacks(int code) throws JSONException {
        List<String> vals = new ArrayList<String>();
        Matcher m = EVAL.matcher(output());
        while (m.find()) {
            // The argument still carries \" for each quote; undoing that leaves the JSON object.
            JSONObject data = new JSONObject(m.group(1).replace("\\\"", "\""));
            // The code arrives as a JSON string, so it is compared as text.
            if (data.getString("code").equals(String.valueOf(code))) {
                vals.add(unescape(data.getString("vals")));
            }
        }
        return vals;
    }

    /** JavaScript's unescape(), as the game reads the values. */
    public static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && s.charAt(i + 1) == 'u') {
                sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 5;
            } else if (c == '%') {
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
