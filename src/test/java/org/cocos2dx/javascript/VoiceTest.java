package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrelia.KYPlatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Voice chat, jsCall 50–55: record, play, delete, and the voice file server. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void background() {
        GameShell.stop();
    }

    @Test
    public void recordingReturnsItsLengthAndPlayingReportsTheEnd() throws Exception {
        GameShell.start();
        String path = folder.getRoot() + "/v1.3gp";
        assertEquals("0", GameShell.call("51"));
        GameShell.call("50#@$" + path);
        assertEquals("1000", GameShell.call("51"));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(800, 0));
        GameShell.call("52#@$" + path);
        assertEquals(Collections.emptyList(), GameShell.callbacks(KYPlatform.CALL_VOICECOMPLETION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(path), GameShell.callbacks(KYPlatform.CALL_VOICECOMPLETION));
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        GameShell.start();
        File file = folder.newFile("v2.3gp");
        GameShell.call("53#@$" + file);
        assertFalse(file.exists());
    }

    @Test
    public void uploadedVoiceComesBackByDownload() throws Exception {
        GameShell.server("1");
        GameShell.start();
        File voice = folder.newFile("v3.3gp");
        Files.write(voice.toPath(), "voice bytes".getBytes(StandardCharsets.UTF_8));
        GameShell.call("54#@$http://voice.game.example/upload#@$" + voice + "#@$uid,7|room,3");
        String answer = GameShell.callbacks(KYPlatform.CALL_UPLOADFILE).get(0);
        String url = new JSONObject(answer).getJSONArray("files").getString(0);
        assertTrue(url, url.endsWith("/v3.3gp"));

        String copy = folder.getRoot() + "/copy.3gp";
        GameShell.call("55#@$" + url + "#@$" + copy);
        assertEquals(Arrays.asList(copy), GameShell.callbacks(KYPlatform.CALL_DOWNLOADFILE));
        assertArrayEquals(Files.readAllBytes(voice.toPath()), Files.readAllBytes(new File(copy).toPath()));

        GameShell.call("55#@$http://voice.game.example/files/9/none.3gp#@$" + folder.getRoot() + "/none.3gp");
        assertEquals(Arrays.asList(copy, ""), GameShell.callbacks(KYPlatform.CALL_DOWNLOADFILE));
    }

    @Test
    public void uploadToAServerThatFailsAnswersEmpty() throws Exception {
        GameShell.server("1").stop(0);
        GameShell.start();
        File voice = folder.newFile("v4.3gp");
        GameShell.call("54#@$http://voice.game.example/upload#@$" + voice);
        assertEquals(Arrays.asList(""), GameShell.callbacks(KYPlatform.CALL_UPLOADFILE));

        GameShell.call("54#@$http://voice.game.example/upload#@$" + folder.getRoot() + "/missing.3gp");
        assertEquals(1, GameShell.callbacks(KYPlatform.CALL_UPLOADFILE).size());
    }
}
