/*
 * Checks the profile info sheet for two users on the local backend. The registered user is given a
 * marriage status and a weight in the server's record, and must get rows with those values and no
 * house row. A user created with nothing filled must see the empty-sheet message and no scroll
 * view. The sheet is opened directly by an Intent carrying the user's id.
 */
package com.bridevo.base.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.ProfileInfoTagActivity;
import com.bridevo.base.config.Config;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProfileInfoTagActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
        Screens.register(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ProfileInfoTagActivity open(String userId) {
        // Only user_id is passed; the values checked come from the server's record for that id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileInfoTagActivity.class).putExtra("user_id", userId);
        return Robolectric.buildActivity(ProfileInfoTagActivity.class, intent).setup().get();
    }

    // one row a filled field; a sheet with nothing filled shows its empty view
    @Test
    public void theSheetShowsTheFilledFieldsOrSaysThereAreNone() {
        Store.User me = server.store.userByToken(Config.getUserToken());
        me.info.put("marriage", "未婚");
        me.info.put("weight", "50");
        ProfileInfoTagActivity sheet = open(me.id);
        View rows = sheet.findViewById(R.id.scrollview);
        assertTrue(Screens.waitUntil(() -> Screens.texts(rows).containsAll(Arrays.asList("未婚", "50")), 5000));
        // house was never set, so its row stays gone.
        assertEquals(View.GONE, sheet.findViewById(R.id.house).getVisibility());

        // A fresh server user with none of these fields set.
        ProfileInfoTagActivity empty = open(server.store.addUser().id);
        assertTrue(Screens.waitUntil(() -> Screens.texts(empty.getWindow().getDecorView()).contains("TA还没有填写个人信息"), 5000));
        assertEquals(View.GONE, empty.findViewById(R.id.scrollview).getVisibility());
    }
}
