/*
 * Drives the avatar flow against a local backend started for each test. Tapping the Me tab's image
 * row opens MeImageActivity, and the test answers its picker with a generated 80 x 60 file. It
 * then builds the clip screen from the Intent that follows and confirms it. Last, it checks the
 * server (a new file key stored as the user's img, and task 1 finished), the reward toast, and
 * that the Me tab's image view in the original MainActivity now shows a 60 x 60 bitmap rather than
 * a 64 or 96 square placeholder.
 */
package com.bridevo.base.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.AvatarClipActivity;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.activity.MeImageActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MeAvatarTest {

    private BackendServer server;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        // WebSocketManager is reached statically, so its connection outlives a test instance. It
        // is dropped here and again in tearDown so each test starts without one.
        WebSocketManager.disconnect();
        server = Screens.startServer();
        Screens.register(false);
        // The user that register created is looked up on the server by the token the app stored,
        // so assertions read the server's own record.
        me = server.store.userByToken(Config.getUserToken());
    }

    @After
    public void tearDown() {
        WebSocketManager.disconnect();
        server.stop();
    }

    @Test
    public void aPickedAndClippedPictureBecomesTheAvatarOnTheMeTab() throws Exception {
        MainActivity main = MeMedia.meTab();
        Intent open = MeMedia.tap(main, R.id.me_img);
        assertEquals(MeImageActivity.class.getName(), open.getComponent().getClassName());

        // A new user has no avatar: the picker opens at once.
        MeImageActivity image = Robolectric.buildActivity(MeImageActivity.class, open).setup().get();
        Intent picker = shadowOf(image).getNextStartedActivityForResult().intent;
        File picture = MeMedia.picture();
        // The picker's answer carries the chosen paths as a string list under select_result; one
        // path is enough for the avatar.
        shadowOf(image).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(picture.getPath()))));
        Intent clipIntent = shadowOf(image).getNextStartedActivityForResult().intent;
        assertEquals(AvatarClipActivity.class.getName(), clipIntent.getComponent().getClassName());

        AvatarClipActivity clip = Robolectric.buildActivity(AvatarClipActivity.class, clipIntent).setup().get();
        Screens.click(clip.findViewById(R.id.confirm));
        // Lets queued main-thread work run for 100 ms before polling for the clip screen to
        // finish.
        Screens.idleFor(100);
        assertTrue(Screens.waitUntil(clip::isFinishing, 5000));
        String key = String.valueOf(me.info.get("img"));
        // The stored key must be a new upload for this user, with the prefix new-<id>-, and must
        // be present in the server's file map.
        assertTrue(key, key.startsWith("new-" + me.id + "-") && server.store.files.containsKey(key));
        assertTrue(Screens.waitUntil(() -> server.store.finishedTasks.getOrDefault(me.id, Set.of()).contains("1"), 5000));
        assertTrue(Screens.waitUntil(() -> ShadowToast.showedToast("任务完成，获得10积分"), 5000));
        // main is the MainActivity built before the flow began, so this checks that the Me tab
        // updates its image in place.
        assertTrue(Screens.waitUntil(() -> MeMedia.shows(main.findViewById(R.id.me_img), 60, 60), 5000));
    }
}
