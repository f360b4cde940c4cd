/*
 * Checks that the Me tab's profile row opens MyInfoActivity for the registered user, and that its
 * big photo leads to MeAlbumActivity. The user's name and one photo entry are put straight into
 * the server's record before any screen is built, so the app loads them from the local backend.
 * The album is then opened from the Intent the profile started, and its grid must reach a count of
 * two.
 */
package com.bridevo.base.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.MeAlbumActivity;
import com.bridevo.base.activity.MyInfoActivity;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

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
    public void myOwnProfileOpensFromTheMeTabAndItsBigPhotoOpensMyAlbum() {
        me.info.put("user_name", "小红");
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("id", "1");
        photo.put("img_url", "one.jpg");
        photo.put("audit", "1");
        // image_list holds one photo map with id, img_url and audit keys. With this single photo,
        // the album grid is expected to count 2 items.
        me.info.put("image_list", new ArrayList<>(List.of(photo)));
        Intent open = MeMedia.tap(MeMedia.meTab(), R.id.me_container);
        assertEquals(MyInfoActivity.class.getName(), open.getComponent().getClassName());

        MyInfoActivity profile = Robolectric.buildActivity(MyInfoActivity.class, open).setup().get();
        // The name arrives from the server after setup, so the profile's view tree is polled for
        // up to 5 s.
        assertTrue(Screens.waitUntil(() -> Screens.texts(profile.getWindow().getDecorView()).contains("小红"), 5000));
        // Its result is not asserted. The call only waits up to 5 s for a click listener, because
        // a click before one is set would start nothing and getNextStartedActivity would return
        // null.
        Screens.waitUntil(() -> profile.findViewById(R.id.img_big).hasOnClickListeners(), 5000);
        Screens.click(profile.findViewById(R.id.img_big));
        Intent album = shadowOf(profile).getNextStartedActivity();
        assertEquals(MeAlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album must be opened for the user's own id.
        assertEquals(me.id, album.getStringExtra("user_id"));
        MeAlbumActivity screen = Robolectric.buildActivity(MeAlbumActivity.class, album).setup().get();
        assertTrue(Screens.waitUntil(() -> ((android.widget.GridView) screen.findViewById(R.id.gridview)).getCount() == 2, 5000));
    }
}
