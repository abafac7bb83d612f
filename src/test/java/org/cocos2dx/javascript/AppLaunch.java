package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: AppActivity comes up through the manifest's application, then each line of the file
 * named by -Dcalls goes to KYPlatform.jsCall, as the game's JS would send it; a line "@click
 * name" taps the view with that id in the activity on top. Activities the app opens are shown
 * and come on top. Run only by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void play() throws Exception {
        Activity top = GameShell.start().get();
        // Reads the path from the "calls" property; without it this test fails at once.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("//")) {
                continue;
            }
            if (line.startsWith("@click ")) {
                // "@click " is 7 characters; an unknown id gives 0, findViewById returns null, and
                // the click throws.
                int id = top.getResources().getIdentifier(line.substring(7).trim(), "id", top.getPackageName());
                // The #click, #result and #startActivity prefixes mark the output lines this run
                // gives.
                System.out.println("#click:" + line.substring(7) + " on " + top.getClass().getSimpleName());
                top.findViewById(id).performClick();
                GameShell.settle();
            } else {
                System.out.println("#result:" + GameShell.call(line));
            }
            // peek leaves the intent queued; top changes only when GameShell.open returns an
            // activity.
            Intent intent = shadowOf(top).peekNextStartedActivity();
            if (intent != null) {
                System.out.println("#startActivity:" + intent + " " + intent.getExtras());
                Activity next = GameShell.open(top);
                top = next == null ? top : next;
            }
        }
    }
}
