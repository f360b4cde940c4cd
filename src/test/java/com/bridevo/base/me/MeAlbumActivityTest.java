/*
 * Robolectric tests of the user's own album screen, run against a fresh backend for a newly
 * registered man. photos reads the album list kept on his server record, creating it when absent,
 * so tests can seed it and check it. album opens the screen as the edit tab does and waits for the
 * grid to fill. The tests cover uploading two picked photos with their task reports, deleting a
 * photo from the gallery, and the one-time points reward.
 */
package com.bridevo.base.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.activity.MeAlbumActivity;
import com.bridevo.base.activity.MeAlbumGalleryActivity;
import com.bridevo.base.config.Config;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeAlbumActivityTest {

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
        server.stop();
    }

    /** My album as the stand-in holds it. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> photos() {
        // computeIfAbsent stores a new empty list on first use, so photos a test adds before
        // opening the screen are the ones the server returns.
        return (List<Map<String, Object>>) me.info.computeIfAbsent("image_list", name -> new ArrayList<Map<String, Object>>());
    }

    /** My album as the basic edit tab opens it. */
    private MeAlbumActivity album() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeAlbumActivity.class)
                .putExtra("user_id", Config.getUserId()).putExtra("album_from", "me");
        MeAlbumActivity screen = Robolectric.buildActivity(MeAlbumActivity.class, intent).setup().get();
        // The grid always has at least the picker cell, so the wait ends once the adapter is
        // filled; its result is not checked here.
        Screens.waitUntil(() -> ((GridView) screen.findViewById(R.id.gridview)).getCount() > 0, 5000);
        return screen;
    }

    // the upload chain per photo: a token, then each file uploaded, registered and task 3 reported
    @Test
    public void picturesPickedForTheAlbumAreUploadedOneByOneAndShown() throws Exception {
        List<String> tasks = new ArrayList<>();
        // The existing handler is kept and wrapped: each call's tid is recorded, then passed on
        // unchanged so the server behaves as before.
        BackendServer.Route finish = server.route("a-task-ftask.do");
        server.route("a-task-ftask.do", call -> {
            tasks.add(call.param("tid"));
            return finish.handle(call);
        });
        MeAlbumActivity screen = album();
        GridView grid = screen.findViewById(R.id.gridview);
        assertEquals(1, grid.getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker is asked for at most 9 pictures, in select mode 1.
        assertEquals(9, picker.getIntExtra("max_select_count", 0));
        assertEquals(1, picker.getIntExtra("select_count_mode", 0));

        ArrayList<String> picked = new ArrayList<>(List.of(MeMedia.picture().getPath(), MeMedia.picture().getPath()));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        assertTrue(Screens.waitUntil(() -> grid.getCount() == 3, 10000));
        // The progress dialog's text must show 2 of 2 uploaded.
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("已上传 2/2"));
        List<Map<String, Object>> photos = photos();
        assertEquals(2, photos.size());
        for (Map<String, Object> photo : photos) {
            // Each stored img_url must be a key in the server's files, so a file was actually
            // uploaded for every album entry.
            assertTrue(server.store.files.containsKey(String.valueOf(photo.get("img_url"))));
        }
        // Task reports may trail the uploads, so the test waits for both; each reports task "3".
        assertTrue(Screens.waitUntil(() -> tasks.size() == 2, 5000));
        assertEquals(List.of("3", "3"), tasks);
    }

    @Test
    public void theOwnerDeletesAPhotoInTheGalleryAndTheAlbumRefreshes() throws Exception {
        // Two audited photos whose id equals their url, seeded before the screen loads.
        for (String key : new String[]{"one.jpg", "two.jpg"}) {
            Map<String, Object> photo = new java.util.LinkedHashMap<>();
            photo.put("id", key);
            photo.put("img_url", key);
            photo.put("audit", "1");
            photos().add(photo);
        }
        MeAlbumActivity screen = album();
        GridView grid = screen.findViewById(R.id.gridview);
        // Two photos plus the picker cell make 3. Position 0 is the picker, so position 2 opens
        // two.jpg, and one.jpg is the photo that should remain.
        assertEquals(3, grid.getCount());
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        MeAlbumGalleryActivity gallery = Robolectric.buildActivity(MeAlbumGalleryActivity.class, open).setup().get();

        Screens.click(gallery.findViewById(R.id.header_right_image));
        Dialog confirm = ShadowDialog.getLatestDialog();
        Screens.click(confirm.findViewById(R.id.confirm));
        // After the deletion the grid holds the picker cell and one photo.
        assertTrue(Screens.waitUntil(() -> grid.getCount() == 2, 5000));
        assertEquals(1, photos().size());
        assertEquals("one.jpg", photos().get(0).get("id"));
    }

    // a finished task's reward shows its points once, while the app runs (the main screen)
    @Test
    public void theRewardOfTheFinishedPhotoTaskShowsItsPointsOnce() throws Exception {
        // The main screen is started and left running before the album opens, so the reward
        // arrives while it runs.
        Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        MeAlbumActivity screen = album();
        GridView grid = screen.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>(List.of(MeMedia.picture().getPath(), MeMedia.picture().getPath()));
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));

        // The first uploaded photo earns 5 points on the server.
        assertTrue(Screens.waitUntil(() -> "5".equals(me.info.get("point")), 10000));
        assertTrue(Screens.waitUntil(() -> ShadowToast.showedToast("任务完成，获得5积分"), 5000));
        // the second photo finishes the same task: no second reward
        Screens.waitUntil(() -> false, 500);
        assertEquals("5", me.info.get("point"));
    }
}
