/*
 * Checks where StartActivity routes after launch against a local BackendServer. It waits for the
 * loads flagged by isDictLoaded and isStartLoaded and holds the splash about two seconds. It then
 * starts RegisterActivity or, for a stored login the server accepts, MainActivity. Tests steer it
 * through Config state (stored id, token, first-open flag) and by replacing server routes, then
 * read the outcome from the next started Intent.
 */
package com.bridevo.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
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
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Class names kept as strings and compared with getComponent().getClassName().
     */
    private static final String REGISTER = "com.bridevo.base.activity.RegisterActivity";
    private static final String MAIN = "com.bridevo.base.activity.MainActivity";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Waits for both loads, then lets the splash's minimum time pass. */
    private Intent routed(StartActivity activity) {
        Screens.waitUntil(() -> activity.isDictLoaded && activity.isStartLoaded, 5000);
        // 2100 ms is just past the two-second minimum, which routesNotBeforeTwoSecondsAfterStart
        // pins between 1900 and 2100 ms.
        Screens.idleFor(2100);
        return Screens.nextStarted(activity, 3000);
    }

    @Test
    public void newUserGoesFromLauncherToRegistrationAfterFirstOpenIsReported() {
        FirstStartActivity first = Robolectric.buildActivity(FirstStartActivity.class).setup().get();
        Intent splash = shadowOf(first).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(first.isFinishing());

        StartActivity start = Robolectric.buildActivity(StartActivity.class, splash).setup().get();
        Intent next = routed(start);
        assertEquals(REGISTER, next.getComponent().getClassName());
        // Without putFirstUpInfoSuccess, the launch reports one first open; the stored-login test
        // sets it and the count stays 0.
        assertEquals(1, server.store.firstOpens);
        assertTrue(start.isFinishing());
    }

    @Test
    public void storedValidLoginGoesToMainScreenWithTheConversationFlag() {
        Store.User user = server.store.addUser();
        user.info.put("user_name", "小雨");
        Config.setUserId(user.id);
        Config.setUserToken(user.token);
        // Marks the first open as already reported, so firstOpens stays 0.
        Config.putFirstUpInfoSuccess();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("to_conversation", true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        Intent next = routed(start);
        assertEquals(MAIN, next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("to_conversation", false));
        // The to_conversation extra carries over with exactly NEW_TASK and CLEAR_TOP. Her name is
        // fetched from the server into Config.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertEquals("小雨", Config.getUser(true).getUser_name());
        assertEquals(0, server.store.firstOpens);
    }

    @Test
    public void routesOnlyAfterBothLoadsHaveReported() throws Exception {
        Config.putFirstUpInfoSuccess();
        CountDownLatch release = new CountDownLatch(1);
        // route(name) returns the current handler, so the replacement blocks until the latch opens
        // (at most 10 seconds) and then answers as before. The dictionary load stays pending
        // meanwhile.
        BackendServer.Route dict = server.route("a-file-rccon.do");
        server.route("a-file-rccon.do", call -> {
            release.await(10, TimeUnit.SECONDS);
            return dict.handle(call);
        });
        StartActivity start = launch();
        Screens.waitUntil(() -> start.isStartLoaded, 5000);
        // 3000 ms is past the two-second minimum, so only the pending dictionary holds routing
        // back.
        Screens.idleFor(3000);
        assertNull(shadowOf(start).getNextStartedActivity());

        release.countDown();
        assertEquals(REGISTER, Screens.nextStarted(start, 5000).getComponent().getClassName());
    }

    @Test
    public void routesNotBeforeTwoSecondsAfterStart() {
        Config.putFirstUpInfoSuccess();
        StartActivity start = launch();
        Screens.waitUntil(() -> start.isDictLoaded && start.isStartLoaded, 5000);
        // 1900 ms after both loads there is no route yet; 200 ms more and RegisterActivity starts.
        Screens.idleFor(1900);
        assertNull(shadowOf(start).getNextStartedActivity());
        Screens.idleFor(200);
        assertEquals(REGISTER, shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadStillRoutes() {
        Config.putFirstUpInfoSuccess();
        // A handler returning null makes this call fail; routing still reaches RegisterActivity.
        server.route("config.php:getRecommendCon", call -> null);
        assertEquals(REGISTER, routed(launch()).getComponent().getClassName());
    }

    @Test
    public void withoutNetworkItToastsAndGoesToRegistrationAtOnce() {
        Config.putFirstUpInfoSuccess();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, routing happens inside setup() with no wait, and net_not_work is
        // toasted.
        shadowOf(cm).setActiveNetworkInfo(null);
        StartActivity start = launch();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(REGISTER, next.getComponent().getClassName());
        assertEquals(start.getString(R.string.net_not_work), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedLoginThatTheServerRefusesGoesToRegistration() {
        Config.putFirstUpInfoSuccess();
        Config.setUserId("10001");
        // An id and a token the server does not know.
        Config.setUserToken("unknown-token");
        assertEquals(REGISTER, routed(launch()).getComponent().getClassName());
    }

    @Test
    public void keepsOnlyANewerDictionary() {
        Config.putFirstUpInfoSuccess();
        long local = Config.getDict(true).getVersion();
        // Four versions above the stored dictionary, so the new one is kept and its fav_num of 25
        // becomes Config.getFavNum().
        server.store.dict.put("version", String.valueOf(local + 4));
        server.store.dict.put("fav_num", "25");
        routed(launch());
        assertEquals(local + 4, Config.getDict(true).getVersion());
        assertEquals(25, Config.getFavNum());
    }
}
