/*
 * A Robolectric test of the voice recording screen, opened by tapping the Me tab's music item
 * against a fresh backend. record holds the record button for a little over two seconds and then
 * releases it. It returns the newest file in the recording directory. The test records a take,
 * plays it, resets, records again and submits. It then checks that the server now serves the
 * second take's exact bytes, and that reopening the screen offers to record again.
 */
package com.bridevo.base.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.activity.MeAudioActivity;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.custom.RoundProgressBar;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class MeAudioActivityTest {

    private BackendServer server;
    private Store.User me;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        WebSocketManager.disconnect();
        server = Screens.startServer();
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
        main = MeMedia.meTab();
    }

    @After
    public void tearDown() {
        WebSocketManager.disconnect();
        server.stop();
    }

    private MeAudioActivity open() {
        // MeMedia.tap returns the Intent that tapping the music item starts, and the screen is
        // built from it.
        return Robolectric.buildActivity(MeAudioActivity.class, MeMedia.tap(main, R.id.music_container)).setup().get();
    }

    /** Holds the record button down for a little over two seconds, and returns the take. */
    private static File record(MeAudioActivity screen) {
        View button = screen.findViewById(R.id.start_audio);
        RoundProgressBar progress = screen.findViewById(R.id.progress_audio);
        // A long click starts the take; it stops on the ACTION_UP below.
        button.performLongClick();
        // The take's progress thread reads the clock when it starts and every 100 ms: let it start,
        // run the clock 2 s on, and let it see that.
        assertTrue(Screens.waitUntil(() -> "正在录音".equals(progress.getText()), 5000));
        Screens.idleFor(2100);
        assertTrue(Screens.waitUntil(() -> progress.getProgress() >= 2000, 5000));
        // The event times come from the idled uptime clock so they agree with the clock the screen
        // reads.
        long now = SystemClock.uptimeMillis();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0);
        button.dispatchTouchEvent(up);
        // recycle hands the event back to MotionEvent's pool once it has been dispatched.
        up.recycle();
        // These 200 ms let the screen finish the take before its file is looked for.
        Screens.idleFor(200);
        File[] takes = new File(Environment.getExternalStorageDirectory(), Config.SDCARD_DIR_RECORD).listFiles();
        // The newest file by lastModified is the take just made; get() throws if the directory
        // holds no file.
        return Arrays.stream(takes).max(Comparator.comparingLong(File::lastModified)).get();
    }

    @Test
    public void recordsPlaysRerecordsAndSubmitsTheVoiceWhichTheMeTabThenOpens() throws Exception {
        MeAudioActivity screen = open();
        File first = record(screen);
        // A take of over two seconds brings up the submit button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submit_audio).getVisibility());

        Screens.playable(first);
        Screens.click(screen.findViewById(R.id.bofang_audio));
        assertTrue(Screens.waitUntil(() -> "试听中…".equals(ShadowToast.getTextOfLatestToast()), 3000));

        Screens.click(screen.findViewById(R.id.reset_audio));
        // the playing thread sees the stop within its 20 ms poll, before the 120 ms the screen waits
        Screens.waitUntil(() -> false, 300);
        Screens.idleFor(200);
        // After reset, the record button is shown again for a new take.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.start_audio).getVisibility());
        File second = record(screen);
        // The second take is a new file, not the first one overwritten.
        assertTrue(!second.equals(first));

        Screens.click(screen.findViewById(R.id.submit_audio));
        assertTrue(Screens.waitUntil(screen::isFinishing, 5000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The audio key stored on the server must match the one cached in Config.
        String key = String.valueOf(me.info.get("audio_url"));
        assertEquals(key, Config.getUser().getAudio_url());
        // The clip is fetched from the sound domain and compared byte for byte with the second
        // take, so the upload must be the latest recording.
        try (InputStream served = new URL(WebConfig.sDomainMuaiSound + key).openStream()) {
            assertArrayEquals(Files.readAllBytes(second.toPath()), served.readAllBytes());
        }

        MeAudioActivity again = open();
        // A voice now exists, so the reopened screen shows the record-again prompt.
        assertEquals("点击重新录音", ((TextView) again.findViewById(R.id.audio_record_text)).getText().toString());
    }
}
