/*
 * Robolectric tests of the user's own page, started by Intent after the Me tab has loaded the
 * profile into Config. setUp closes any web socket before starting the backend, and tearDown
 * closes it again, so a connection opened elsewhere does not reach this test's server. The first
 * test seeds profile fields and gifts, then checks the tags, gift counts and voice section, the
 * photo tap and an album upload. The second test taps play on a voice clip twice, registering
 * media info for the clip's server URL between the taps, and expects the second tap to start
 * playback.
 */
package com.bridevo.base.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.ChanPingActivity;
import com.bridevo.base.activity.MeImageActivity;
import com.bridevo.base.audio.MediaManager;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.server.BackendServer;
import com.bridevo.server.OthersApi;
import com.bridevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChanPingActivityTest {

    private BackendServer server;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        WebSocketManager.disconnect();
        server = Screens.startServer();
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
    }

    @After
    public void tearDown() {
        WebSocketManager.disconnect();
        server.stop();
    }

    /** My page, started by its Intent as the app starts it. */
    private ChanPingActivity myPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChanPingActivity.class)
                .putExtra("user_id", me.id).putExtra("title", "我的相册");
        return Robolectric.buildActivity(ChanPingActivity.class, intent).setup().get();
    }

    /**
     * Reads a TextView's text as a plain String for assertEquals.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // started by its Intent while the app runs (the Me tab has fetched my profile)
    @Test
    public void myPageShowsTagsGiftsAndMediaAndUploadsPhotosToMyAlbum() throws Exception {
        me.info.put("user_name", "小红");
        me.info.put("job", "教师");
        me.info.put("house", "有房");
        me.info.put("audio_url", "voice.mp3");
        OthersApi.State gifts = OthersApi.state(server);
        // Three sent records of the mall's first item, each addressed to me and set to state 1;
        // the page is expected to count them as 3 in the first gift slot.
        for (int i = 1; i <= 3; i++) {
            OthersApi.Sent rose = new OthersApi.Sent(String.valueOf(i), gifts.mall.get(0), "1", me.id, 0);
            rose.state = 1;
            gifts.presents.add(rose);
        }
        MeMedia.meTab();
        // The page reads the cached user, so the test waits until the Me tab has fetched the new
        // name before opening it.
        assertTrue(Screens.waitUntil(() -> "小红".equals(Config.getUser(true).getUser_name()), 5000));

        ChanPingActivity screen = myPage();
        assertEquals("小红", text(screen, R.id.title));
        assertTrue(Screens.texts(screen.findViewById(R.id.ll_ziliao)).containsAll(List.of("教师", "有房")));
        assertEquals("玫瑰", text(screen, R.id.present_1_name));
        assertEquals("3", text(screen, R.id.present_1_num));
        assertEquals(View.GONE, screen.findViewById(R.id.present_empty).getVisibility());
        // Because audio_url is set, the record action shows the re-record label and the audio
        // container is visible.
        assertEquals("重新录音", text(screen, R.id.vip_text_right161));
        assertEquals("去认证", text(screen, R.id.vip_text_right16));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_container).getVisibility());

        Screens.click(screen.findViewById(R.id.img));
        assertEquals(MeImageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        GridView grid = screen.findViewById(R.id.gridview);
        // Before any upload the grid holds one cell, the one that opens the picker, so two picked
        // photos should make 3.
        assertTrue(Screens.waitUntil(() -> grid.getCount() == 1, 5000));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Two new picture files, returned as the picker's "select_result" list.
        ArrayList<String> picked = new ArrayList<>(List.of(MeMedia.picture().getPath(), MeMedia.picture().getPath()));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        assertTrue(Screens.waitUntil(() -> grid.getCount() == 3, 10000));
        // The server's album for me must now hold both uploaded photos.
        assertEquals(2, ((List<?>) me.info.get("image_list")).size());
    }

    // a download that failed leaves an empty file behind, which must not stand in for the clip
    @Test
    public void myVoiceWhoseDownloadFailedPlaysFromTheServerOnTheNextTap() {
        me.info.put("audio_url", "voice.mp3");
        // External storage is reported as mounted so the page can use it for the clip.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MeMedia.meTab();
        assertTrue(Screens.waitUntil(() -> "voice.mp3".equals(Config.getUser(true).getAudio_url()), 5000));
        ChanPingActivity screen = myPage();
        View play = screen.findViewById(R.id.audio_play);
        Screens.click(play);
        // The first tap comes before the player has any media info for the clip's URL; the test
        // only waits for the play control to be shown again.
        assertTrue(Screens.waitUntil(play::isShown, 5000));

        // Registering 3000 ms of media at the server URL lets ShadowMediaPlayer prepare that
        // source, so the second tap can stream the clip from the server.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(WebConfig.sDomainMuaiSound + "voice.mp3"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        Screens.click(play);
        assertTrue(Screens.waitUntil(MediaManager::isPlaying, 3000));
        // MediaManager is static, so its player is released and does not carry over into the next
        // test.
        MediaManager.release();
    }
}
