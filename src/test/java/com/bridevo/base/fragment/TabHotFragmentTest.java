/*
 * Robolectric tests that drive the main screen's hot tab against a backend server started fresh
 * for each test. hotTab registers a new user and stores that user's power list on the server. It
 * then opens the main screen, waits for the power to load and switches to the tab. tap finds a
 * tile by its text, clicks it and checks that the Intent it starts resolves to an activity in the
 * manifest. The tests compare the class each tile starts, and check that one tile asks for power
 * "22" before opening its screen.
 */
package com.bridevo.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.FlyPlayActivity;
import com.bridevo.base.activity.HornActivity;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.activity.NearByActivity;
import com.bridevo.base.activity.QiangBangActivity;
import com.bridevo.base.activity.SearchActivity;
import com.bridevo.base.config.Config;
import com.bridevo.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TabHotFragmentTest {

    /**
     * Set in setUp and stopped in tearDown, so each test gets its own store and no users or powers
     * carry over.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new user with these privileges on the main screen's "寻找" tab. */
    private MainActivity hotTab(boolean woman, String... powers) {
        Screens.register(woman);
        // The varargs become the stored list, so hotTab(false) with no powers stores an empty list
        // for the new user id.
        server.store.powers.put(Config.getUserId(), Arrays.asList(powers));
        // Clearing the cached power lets the wait below tell when the main screen has fetched this
        // user's power; a value left by an earlier user would end the wait at once.
        Config.setUserPower(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitUntil(() -> Config.getUserPower() != null, 5000);
        Screens.click(main.findViewById(R.id.tab_hot));
        // screens started so far (registration's, the main screen's own) are not the tiles'
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        return main;
    }

    /** Taps the tile showing this text; returns the screen it starts, checked to be declared. */
    private static String tap(MainActivity main, String tile) {
        View view = Screens.withText(main.findViewById(R.id.fragments), tile);
        // The text view inside a tile usually has no listener of its own, so the loop climbs to
        // the nearest ancestor that has one; it assumes such an ancestor exists.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        Screens.click(view);
        Intent next = shadowOf(main).getNextStartedActivity();
        // resolveActivity returns null when no declared activity matches, and the tile text
        // becomes the failure message.
        assertNotNull(tile, main.getPackageManager().resolveActivity(next, 0));
        return next.getComponent().getClassName();
    }

    @Test
    public void eachTileOpensItsScreen() {
        MainActivity main = hotTab(true);
        assertEquals(QiangBangActivity.class.getName(), tap(main, "照亮自己"));
        assertEquals(SearchActivity.class.getName(), tap(main, "众里寻他"));
        assertEquals(HornActivity.class.getName(), tap(main, "喇叭"));
        // Two different tiles are expected to start the same QiangBangActivity.
        assertEquals(QiangBangActivity.class.getName(), tap(main, "聚光灯"));
        assertEquals(NearByActivity.class.getName(), tap(main, "近水楼台"));
    }

    @Test
    public void truthOrDareNeedsPowerTwentyTwo() {
        // No powers are passed, so the truth-or-dare button must show the condition dialog instead
        // of starting a screen.
        MainActivity main = hotTab(false);
        Screens.click(main.findViewById(R.id.red_zhenxinhua));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(main.getString(R.string.dialog_private_truth_condition_text)));

        // A second user is registered within the same test, this time with power "22", and a new
        // main screen is built for that user.
        main = hotTab(false, "22");
        assertEquals(FlyPlayActivity.class.getName(), tap(main, "真心话大冒险"));
    }
}
