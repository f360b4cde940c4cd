/*
 * Runs the voice-intro step of sign-up: a take that fails to start, a take of about two seconds,
 * playback, and the upload that leads to the main screen. The screen is opened with the extras of
 * the first question intent Screens.register returns. The uploaded take is compared byte for byte
 * with what the sound domain serves for the key stored on the user.
 */
package com.bridevo.base.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RegisterAudioActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void recordsPlaysAndUploadsAVoiceIntroThenGoesToTheMainScreen() throws Exception {
        Intent question = Screens.register(false);
        // Copies the question intent's extras so the audio screen gets the same model.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterAudioActivity.class)
                .putExtras(question.getExtras());
        RegisterAudioActivity screen = Robolectric.buildActivity(RegisterAudioActivity.class, intent).setup().get();
        View record = screen.findViewById(R.id.audio_record);
        TextView recordText = screen.findViewById(R.id.audio_record_text);

        // a take that cannot start (its file cannot be made) is reported, and the screen does not
        // show a recording
        File dir = new File(Environment.getExternalStorageDirectory(), Config.SDCARD_DIR_RECORD);
        // Makes the parent directories, then creates a plain file where the record directory
        // should go, so the take has nowhere to write.
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        Screens.click(record);
        assertEquals("录音失败，请检查是否允许使用麦克风", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.audio_record_wave).getVisibility());
        assertEquals("点击重新录音", recordText.getText().toString());
        // Removing the blocking file lets the next take create its directory.
        assertTrue(dir.delete());

        Screens.click(record);
        assertEquals("正在录音，再点一下结束", ((TextView) screen.findViewById(R.id.audio_record_text)).getText().toString());
        // The take's progress thread reads the clock before and after the 2 s: give it real time on both sides.
        Thread.sleep(300);
        Screens.idleFor(2100);
        Thread.sleep(700);
        Screens.click(record);
        assertEquals("录音完成", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_upload_container).getVisibility());

        // Takes the first file in the record directory as the finished take.
        File mp3 = new File(Environment.getExternalStorageDirectory(), Config.SDCARD_DIR_RECORD).listFiles()[0];
        // Screens.playable is applied to the take before play is tapped; play must then show
        // pause, and play again after a second of idling.
        Screens.playable(mp3);
        Screens.click(screen.findViewById(R.id.audio_record_play));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_record_pause).getVisibility());
        Screens.idleFor(1000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_record_play).getVisibility());

        Screens.click(screen.findViewById(R.id.audio_record_upload));
        Intent main = Screens.nextStarted(screen, 5000);
        assertEquals("com.bridevo.base.activity.MainActivity", main.getComponent().getClassName());
        Store.User user = server.store.userByToken(Config.getUserToken());
        String key = (String) user.info.get("audio_url");
        // The key has the form new-<user id>-...mp3.
        assertTrue(key, key.startsWith("new-" + user.id + "-") && key.endsWith(".mp3"));
        // The app's local user copy holds the same key as the server.
        assertEquals(key, Config.getUser().getAudio_url());
        // The key is appended to the sound domain, and the served bytes must equal the take on
        // disk.
        try (InputStream served = new URL(WebConfig.sDomainMuaiSound + key).openStream()) {
            assertArrayEquals(Files.readAllBytes(mp3.toPath()), served.readAllBytes());
        }
    }
}
