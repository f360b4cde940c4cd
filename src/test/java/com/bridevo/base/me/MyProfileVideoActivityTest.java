/*
 * Checks the owner's view of the profile video screen. A video URL and its bytes are stored on the
 * server, and two new users each send a rose through the gift endpoint. The Me tab's video row
 * must then open MyProfileVideoActivity, which lists the gifts under the owner's heading, hides
 * the visitor actions and plays the video. The shadow MediaPlayer is given a 4000 ms length for
 * the video's full URL before the screen is built.
 */
package com.bridevo.base.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.activity.MyProfileVideoActivity;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.video.ScalableVideoView;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyProfileVideoActivityTest {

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

    /** She sends me a present (pid 1, the rose) as her app would, with gold given by the test. */
    private void sendRose(Store.User her) throws Exception {
        // Gives the sender 100 currency in the server's record, so the gift call has gold to draw
        // on.
        her.info.put("currency", "100");
        // Calls the server directly with her token, since the app under test is logged in as me.
        HttpURLConnection send = (HttpURLConnection) new URL(server.url() + "a-gift-bpresent.do?pid=1&toid=" + me.id).openConnection();
        send.setRequestProperty("token", her.token);
        assertEquals(200, send.getResponseCode());
        // The body is closed unread; only the 200 status matters.
        send.getInputStream().close();
    }

    @Test
    public void myVideoPlaysBesideTheGiftsIReceivedWithoutTheVisitorActions() throws Exception {
        me.info.put("video_url", "my.mp4");
        server.store.files.put("my.mp4", new byte[]{1, 2, 3});
        // Two senders with one rose each, so the grid should show the rose once with a count of 2.
        sendRose(server.store.addUser());
        sendRose(server.store.addUser());
        MainActivity main = MeMedia.meTab();
        // A condition that is never true makes waitUntil wait the full 500 ms, giving the Me tab
        // time to load before its row is tapped.
        Screens.waitUntil(() -> false, 500);
        Intent open = MeMedia.tap(main, R.id.video_container);
        assertEquals(MyProfileVideoActivity.class.getName(), open.getComponent().getClassName());
        // The shadow player needs media info for the exact data source the screen sets: the media
        // domain plus video_url, with a 4000 ms length and a 0 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(WebConfig.sDomainMuaiSound + "my.mp4"),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        MyProfileVideoActivity screen = Robolectric.buildActivity(MyProfileVideoActivity.class, open).setup().get();

        View gifts = screen.findViewById(R.id.gridview);
        // The grid takes its gifts 400 ms after they arrive.
        assertTrue(Screens.waitUntil(() -> {
            Screens.idleFor(400);
            return Screens.texts(gifts).containsAll(Arrays.asList("玫瑰", "2"));
        }, 5000));
        assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("我的礼物"));
        // The actions row, which a visitor would use, is gone on the owner's own video.
        assertEquals(View.GONE, screen.findViewById(R.id.actions).getVisibility());

        Screens.click(screen.findViewById(R.id.videoview_play));
        // 200 ms lets the work queued by the click run on the looper before isPlaying is read.
        Screens.idleFor(200);
        assertTrue(((ScalableVideoView) screen.findViewById(R.id.videoview_scalable)).isPlaying());
        assertEquals(View.GONE, screen.findViewById(R.id.videoview_thumbnail).getVisibility());
    }
}
