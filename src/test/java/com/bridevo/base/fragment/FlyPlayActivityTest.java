/*
 * Robolectric tests of FlyPlayActivity's matching, run against a per-test BackendServer. enter
 * registers a man, grants him power 22 in the store and opens the screen from the main screen's 寻找
 * tab. call acts as the other user by sending her token straight to the server's HTTP endpoints,
 * so she can join the pool or ask for a match without a second app. A match is checked through the
 * intent the screen starts and the messages the server's chat records.
 */
package com.bridevo.base.fragment;

import static com.bridevo.base.fragment.PLHomeFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.ChatActivity;
import com.bridevo.base.activity.FlyPlayActivity;
import com.bridevo.base.activity.MainActivity;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/** 真心话大冒险 (FlyPlayActivity, power 22): enter, be matched with a waiting user, chat; or leave. */
@RunWith(RobolectricTestRunner.class)
public class FlyPlayActivityTest {

    private BackendServer server;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        WebSocketManager.disconnect();
        server.stop();
    }

    /** What the user's own app asks of the stand-in, by her token. */
    private String call(Store.User user, String path) throws IOException {
        // The caller is identified by a request header named token that holds the given user's
        // token.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestProperty("token", user.token);
        // getInputStream throws an IOException on an error status, which fails the test; the body
        // is read whole as UTF-8.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A new man granted power 22 opens the adventure from the 寻找 tab. */
    private FlyPlayActivity enter() {
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
        server.store.powers.put(me.id, Arrays.asList("22"));
        MainActivity main = PLHomeFragmentTest.open(server, me, null);
        Screens.click(main.findViewById(R.id.tab_hot));
        // Drains the activities started so far, so the next one read is the screen opened by the
        // red_zhenxinhua click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        Screens.click(main.findViewById(R.id.red_zhenxinhua));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FlyPlayActivity.class, intent).setup().get();
    }

    @Test
    public void startingMatchesAWaitingUserAndOpensTheChatWithTheFirstQuestionSent() throws IOException {
        Store.User her = user(server, "0", "小美");
        FlyPlayActivity fly = enter();
        call(her, "a-activity-inAd.do");
        Screens.click(fly.findViewById(R.id.start));
        // The matching text shows while the match is pending.
        assertTrue(fly.findViewById(R.id.tv_pipei).isShown());
        // Idles 2000 ms of looper time so the screen's delayed work can run, then waits for the
        // intent it starts.
        Screens.idleFor(2000);
        Intent chat = Screens.nextStarted(fly, 5000);
        assertNotNull(chat);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(her.id, chat.getStringExtra("user_id"));
        assertEquals("小美", chat.getStringExtra("user_name"));
        // The screen finishes itself once the chat is opened.
        assertTrue(fly.isFinishing());

        // The first question is sent after the chat opens, so the chat server's messages are
        // polled for one with qa media. It must go from me to her, and its content must start with
        // the app's truth text.
        assertTrue(Screens.waitUntil(() -> server.chat().messages.stream().anyMatch(m -> "qa".equals(m.get("media"))), 5000));
        Map<String, Object> qa = server.chat().messages.stream().filter(m -> "qa".equals(m.get("media"))).findFirst().get();
        assertEquals(me.id, qa.get("from_client_id"));
        assertEquals(her.id, qa.get("to_client_id"));
        assertTrue((String) qa.get("content"), ((String) qa.get("content")).startsWith(fly.getString(R.string.chat_we_play_truth_text)));
    }

    // nobody to match: two polls, then it waits
    @Test
    public void leavingByTheButtonOrTheMenuTakesTheUserOutOfThePool() throws IOException {
        Store.User her = user(server, "0", "小美");
        FlyPlayActivity fly = enter();
        Screens.click(fly.findViewById(R.id.start));
        // Idles well over 12 seconds with no one else in the pool, and no screen is started in
        // that time.
        Screens.idleFor(12000);
        Screens.idleFor(500);
        assertEquals(null, shadowOf(fly).getNextStartedActivity());

        Screens.click(fly.findViewById(R.id.left));
        assertTrue(Screens.waitUntil(fly::isFinishing, 5000));
        call(her, "a-activity-inAd.do");
        assertTrue(call(her, "a-activity-getAd.do").contains("\"code\":500"));

        // A second screen, built without the tab's intent, checks the exit through the popup menu.
        fly = Robolectric.buildActivity(FlyPlayActivity.class).setup().get();
        Screens.click(fly.findViewById(R.id.right_image));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.click(Screens.withText(menu.getContentView(), "退出大冒险"));
        assertTrue(Screens.waitUntil(fly::isFinishing, 5000));
        // She is still in the pool from before, so the same reply shows the menu exit also removed
        // me.
        assertTrue(call(her, "a-activity-getAd.do").contains("\"code\":500"));
    }
}
