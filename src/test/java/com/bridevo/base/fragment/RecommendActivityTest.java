/*
 * Tests the recommend screen that MainActivity starts when opened with the "main" extra of 1. The
 * recommend helper registers a man, opens the main screen, builds RecommendActivity from the
 * Intent it recorded and waits for the grid to load. One test unticks a user and presses go, then
 * checks which users the chat server got greetings for and the local Message copies. The other
 * unticks everyone and skips. greeted() reads the messages the chat server routed from me.
 */
package com.bridevo.base.fragment;

import static com.bridevo.base.fragment.PLHomeFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.activity.RecommendActivity;
import com.bridevo.base.config.Config;
import com.bridevo.base.model.Message;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** after registration the recommended users are offered, to greet in one go or to skip. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    private BackendServer server;
    private Store.User me;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        WebSocketManager.disconnect();
        server.stop();
    }

    /** A new man lands on the main screen as registration leaves him; returns the recommend screen it starts, loaded. */
    private RecommendActivity recommend(int users) {
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("main", 1);
        main = PLHomeFragmentTest.open(server, me, intent);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Built from the Intent that MainActivity recorded, so it gets the same extras.
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class, next).setup().get();
        GridView grid = recommend.findViewById(R.id.recommend_person);
        // Waits until the loading text is gone and the grid has exactly users cells; the caller
        // passes how many seeded users the grid should show.
        assertTrue(Screens.waitUntil(() -> Screens.withText(recommend.getWindow().getDecorView(), "加载中...") == null
                && grid.getChildCount() == users, 5000));
        return recommend;
    }

    /** The chat messages the server routed from me to each user, by recipient. */
    private List<String> greeted() {
        List<String> to = new ArrayList<>();
        for (Map<String, Object> message : server.chat().messages) {
            // Every message from me counts, whatever its media, in the order the server got them,
            // so a user greeted twice appears twice.
            if (me.id.equals(message.get("from_client_id"))) {
                to.add((String) message.get("to_client_id"));
            }
        }
        return to;
    }

    @Test
    public void theTickedUsersAreGreetedInOneGoWithALocalCopyOfEachGreeting() {
        Store.User a = user(server, "0", "小美");
        Store.User b = user(server, "0", "小丽");
        Store.User c = user(server, "0", "小芳");
        RecommendActivity recommend = recommend(3);
        GridView grid = recommend.findViewById(R.id.recommend_person);
        // all start ticked; untick the second (小丽, newest first: 小芳, 小丽, 小美)
        Screens.click(grid.getChildAt(1).findViewById(R.id.avatar));
        Screens.click(recommend.findViewById(R.id.go_btn));
        // The screen finishes itself after sending, and the test allows 5 s for it.
        assertTrue(Screens.waitUntil(recommend::isFinishing, 5000));
        // 小芳 and 小美 in grid order, with the unticked 小丽 left out.
        assertEquals(List.of(c.id, a.id), greeted());
        String msg = (String) server.chat().messages.get(0).get("content");
        // The greeting is one of the dict's bmsg entries; only the first message's content is
        // checked.
        assertTrue(msg, Config.getDict(true).getBmsg().contains(msg));

        // the local copies: one chat message to each greeted user, kept on the phone
        for (Store.User user : new Store.User[]{a, b, c}) {
            // Each local copy goes from me to that user, with its content prefixed by "[招呼消息]:"
            // and that user's photo; 小丽 has none.
            assertEquals(user == b ? 0 : 1, DataSupport.where("from_client_id = ? and to_client_id = ? and content = ? and img = ?",
                    me.id, user.id, "[招呼消息]:" + msg, (String) user.info.get("img")).count(Message.class));
        }
    }

    @Test
    public void unTickingEveryoneDisablesStartAndSkipClosesTheScreenGreetingNobody() {
        user(server, "0", "小美");
        RecommendActivity recommend = recommend(1);
        Screens.click(((GridView) recommend.findViewById(R.id.recommend_person)).getChildAt(0).findViewById(R.id.avatar));
        // With no one ticked, go_btn is disabled, so only 跳过 can close the screen.
        assertFalse(recommend.findViewById(R.id.go_btn).isEnabled());
        Screens.click(Screens.withText(recommend.getWindow().getDecorView(), "跳过"));
        assertTrue(recommend.isFinishing());
        assertTrue(greeted().isEmpty());
    }
}
