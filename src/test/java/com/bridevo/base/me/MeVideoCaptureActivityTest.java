/*
 * Exercises the Me tab's video capture screen against a local backend, recording takes through the
 * app's own recorder with Robolectric's shadow camera, MediaRecorder and metadata retriever. The
 * main test records a take too short to keep, then one long enough. It opens the preview player on
 * the kept file, submits it, compares the bytes the server serves with the file on disk, and waits
 * for task 7. The second test builds the screen with no camera registered and checks that tapping
 * record creates no MediaRecorder and no file. Private fields of the activity are read by
 * reflection through field.
 */
package com.bridevo.base.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.VideoView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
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

    @Test
    public void recordsPreviewsAndSubmitsTheVideoStartedFromTheMeTab() throws Exception {
        Intent open = MeMedia.tap(MeMedia.meTab(), R.id.video_container);
        assertEquals(MeVideoCaptureActivity.class.getName(), open.getComponent().getClassName());
        // the device has a front camera
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera id 0 is registered before setup() so it is there when the screen is created; the
        // second test adds none.
        ShadowCamera.addCameraInfo(0, front);
        ActivityController<MeVideoCaptureActivity> controller =
                Robolectric.buildActivity(MeVideoCaptureActivity.class, open).setup();
        // leaving the screen for a moment (home button, a call) and coming back still records
        controller.pause().resume();

        // a take of 2 s is refused and the screen starts over on a new file
        File shortTake = record(controller.get(), 2000);
        assertTrue(ShadowToast.showedToast("时间太短，请重新录制"));
        MeVideoCaptureActivity capture = controller.get();
        // 4500 ms is kept where 2000 ms was refused, so the app's minimum length lies between the
        // two. record also checks that the recorder caps takes at 10000 ms.
        File take = record(capture, 4500);
        assertNotEquals(shortTake, take);
        // The controls row is visible once a take has been kept.
        assertEquals(View.VISIBLE, capture.findViewById(R.id.video_control).getVisibility());

        Screens.click(capture.findViewById(R.id.video_preview));
        // The Intent the preview click started is used to build MeVideoPlayActivity, which shows
        // which path the player receives.
        Intent preview = shadowOf(capture).getNextStartedActivity();
        MeVideoPlayActivity play = Robolectric.buildActivity(MeVideoPlayActivity.class, preview).setup().get();
        VideoView video = play.findViewById(R.id.video_view);
        assertEquals(take.getAbsolutePath(), shadowOf(video).getVideoPath());

        Screens.click(capture.findViewById(R.id.video_submit));
        assertTrue(Screens.waitUntil(capture::isFinishing, 5000));
        assertTrue(ShadowToast.showedToast("提交成功"));
        String key = String.valueOf(me.info.get("video_url"));
        // The key saved as video_url is appended to the media domain. The bytes served there must
        // equal the take on disk, which is the short header that record wrote.
        try (InputStream served = new URL(WebConfig.sDomainMuaiSound + key).openStream()) {
            assertArrayEquals(Files.readAllBytes(take.toPath()), served.readAllBytes());
        }
        // Task 7 is marked finished asynchronously, so it is polled for up to 5 s.
        assertTrue(Screens.waitUntil(() -> server.store.finishedTasks.getOrDefault(me.id, Set.of()).contains("7"), 5000));
    }

    // on a device without a camera
    @Test
    public void withoutACameraNothingIsRecorded() throws Exception {
        // Built without an Intent, and no camera info was added in this test, so the device has no
        // camera.
        MeVideoCaptureActivity capture = Robolectric.buildActivity(MeVideoCaptureActivity.class).setup().get();
        File take = ((VideoFile) field(capture, "videoFile")).getFile();
        Screens.click(capture.findViewById(R.id.video_record));
        // A null mediaRecorder means the recorder was never created, and the screen's file was
        // never written.
        assertNull(field(field(capture, "videoRecorder"), "mediaRecorder"));
        assertFalse(take.exists());
    }

    /**
     * Records a take of this length: the app's recorder records the camera into the screen's file,
     * the device writes the take there, and the host's decoder reads its length.
     */
    private static File record(MeVideoCaptureActivity capture, long ms) throws Exception {
        // The file is taken from the screen's videoFile before record is tapped, because the
        // recorder must be told to write to this path.
        File take = ((VideoFile) field(capture, "videoFile")).getFile();
        Screens.click(capture.findViewById(R.id.video_record));
        // mediaRecorder is created by the record click, so it is fetched only after the click.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field(field(capture, "videoRecorder"), "mediaRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(take.getAbsolutePath(), recorder.getOutputPath());
        assertEquals(10000, recorder.getMaxDuration());
        // The shadow recorder writes no file, so a short header beginning with an ftyp box is
        // written here. The take then exists with content to upload.
        Files.write(take.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Registers the take's length with the metadata shadow, so when the app measures the file
        // it reads ms. This is how 2000 and 4500 reach the app's length check.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(take.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // Advances the main looper clock by the take's length before stopping.
        Screens.idleFor(ms);
        Screens.click(capture.findViewById(R.id.video_record));
        // The second click must stop and release the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        return take;
    }

    /**
     * getDeclaredField sees only fields declared on the owner's own class, not inherited ones, so
     * the owner's runtime class must declare the name.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
