package com.bridevo.base.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.VideoView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.activity.MeVideoCaptureActivity;
import com.bridevo.base.activity.MeVideoPlayActivity;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.video.VideoFile;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MeVideoCaptureActivityTest {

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

    // D7
    @Test
    public void recordsPreviewsAndSubmitsTheVideoStartedFromTheMeTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        Screens.click(main.findViewById(R.id.tab_me));
        shadowOf(main).clearNextStartedActivities();
        Screens.click(main.findViewById(R.id.video_container));
        Intent open = Screens.nextStarted(main, 2000);
        assertEquals(MeVideoCaptureActivity.class.getName(), open.getComponent().getClassName());
        MeVideoCaptureActivity capture = Robolectric.buildActivity(MeVideoCaptureActivity.class, open).setup().get();

        // The host's media decoder reads the take's length from the file the recorder writes.
        Field field = MeVideoCaptureActivity.class.getDeclaredField("videoFile");
        field.setAccessible(true);
        File take = ((VideoFile) field.get(capture)).getFile();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(take.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Screens.click(capture.findViewById(R.id.video_record));
        Screens.idleFor(4000);
        Screens.click(capture.findViewById(R.id.video_record));
        assertEquals(View.VISIBLE, capture.findViewById(R.id.video_control).getVisibility());
        assertTrue(take.length() > 0);

        Screens.click(capture.findViewById(R.id.video_preview));
        Intent preview = shadowOf(capture).getNextStartedActivity();
        MeVideoPlayActivity play = Robolectric.buildActivity(MeVideoPlayActivity.class, preview).setup().get();
        VideoView video = play.findViewById(R.id.video_view);
        assertEquals(take.getAbsolutePath(), shadowOf(video).getVideoPath());

        Screens.click(capture.findViewById(R.id.video_submit));
        assertTrue(Screens.waitUntil(capture::isFinishing, 5000));
        assertTrue(ShadowToast.showedToast("提交成功"));
        String key = String.valueOf(me.info.get("video_url"));
        try (InputStream served = new URL(WebConfig.sDomainMuaiSound + key).openStream()) {
            assertArrayEquals(Files.readAllBytes(take.toPath()), served.readAllBytes());
        }
        assertTrue(Screens.waitUntil(() -> server.store.finishedTasks.getOrDefault(me.id, Set.of()).contains("7"), 5000));
    }
}
