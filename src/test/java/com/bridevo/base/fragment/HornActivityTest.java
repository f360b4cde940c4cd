/*
 * Robolectric tests of HornActivity, which shows recommended users in stacked cards of up to nine
 * cells, and HornSendMessageActivity, where a man writes his greeting. horn registers a user of
 * the given sex and waits for the top card to have cells. tick climbs from a name to its clickable
 * cell, swipe drags the panel left, and greeted collects the recipients the chat server saw for a
 * given content. Results are checked in the server's chat messages, the local Message table
 * through LitePal, and the dialogs and toasts shown.
 */
package com.bridevo.base.fragment;

import static com.bridevo.base.fragment.PLHomeFragmentTest.dialogText;
import static com.bridevo.base.fragment.PLHomeFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.HornActivity;
import com.bridevo.base.activity.HornSendMessageActivity;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.Message;
import com.bridevo.base.widget.slidecard.CardDataItem;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The horn (喇叭): cards of recommended users to tick and greet in one broadcast. */
@RunWith(RobolectricTestRunner.class)
public class HornActivityTest {

    private BackendServer server;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new user of that sex opens the horn screen; returns it once its cards are shown. */
    private HornActivity horn(boolean woman) {
        Screens.register(woman);
        me = server.store.userByToken(Config.getUserToken());
        HornActivity horn = Robolectric.buildActivity(HornActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HornActivity.class)).setup().get();
        // The cards arrive after the screen starts, so this waits up to 5000 ms for the top card
        // to have cells.
        assertTrue(Screens.waitUntil(() -> topCard(horn).getChildCount() > 0, 5000));
        Screens.idleFor(200);
        return horn;
    }

    private static ViewGroup topCard(HornActivity horn) {
        // Takes the panel's second child as the card on top, and its cell texts are what the tests
        // read.
        return (ViewGroup) ((ViewGroup) horn.findViewById(R.id.image_slide_panel)).getChildAt(1);
    }

    /** Taps the user's cell on the top card, ticking (or unticking) it. */
    private static void tick(HornActivity horn, String name) {
        View view = Screens.withText(topCard(horn), name);
        // The name's text view may not be clickable itself, so the loop climbs to the first parent
        // with a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        Screens.click(view);
    }

    private static void swipe(HornActivity horn) {
        View panel = horn.findViewById(R.id.image_slide_panel);
        // Drags left by 60% of the panel's width to throw away the top card, then idles 300 ms so
        // the next card settles.
        Screens.drag(panel, -panel.getWidth() * 0.6f);
        Screens.idleFor(300);
    }

    /** The greetings the chat server routed from me: recipient id to content. */
    private List<String> greeted(String content) {
        // Returns recipient ids in the order the messages were recorded, one per matching message,
        // so a repeated send would list an id twice.
        List<String> to = new ArrayList<>();
        for (Map<String, Object> message : server.chat().messages) {
            if (me.id.equals(message.get("from_client_id")) && content.equals(message.get("content"))) {
                to.add((String) message.get("to_client_id"));
            }
        }
        return to;
    }

    @Test
    public void cardsOfNineAreSwipedUntilTheTipOffersMoreAndTheRulesOpen() {
        // Twelve men make a first card of 9, which includes 男12, and a second card of the other 3,
        // 男3 down to 男1.
        for (int i = 1; i <= 12; i++) {
            user(server, "1", "男" + i);
        }
        HornActivity horn = horn(true);
        List<String> first = Screens.texts(topCard(horn));
        assertEquals(9, first.size());
        assertTrue(first.contains("男12"));
        swipe(horn);
        assertEquals(List.of("男3", "男2", "男1"), Screens.texts(topCard(horn)));
        // the full card swiped away comes back at the end of the stack; the last card leaves the tip
        swipe(horn);
        assertEquals(first, Screens.texts(topCard(horn)));
        swipe(horn);
        View root = horn.getWindow().getDecorView();
        assertTrue(Screens.withText(root, "休息一下，稍后为你继续推荐") != null);
        // Tapping the tip's text loads cards again, and a top card with 男12 shows once more.
        Screens.click(Screens.withText(root, "点我推荐"));
        assertTrue(Screens.waitUntil(() -> topCard(horn).isShown() && Screens.texts(topCard(horn)).contains("男12"), 5000));

        Screens.click(Screens.withText(root, "说明"));
        Intent rules = shadowOf(horn).getNextStartedActivity();
        // The rules screen is started with the horn rule address as its url extra.
        assertEquals(WebConfig.getHornRuleUrl(), rules.getStringExtra("url"));
    }

    // also with no user ticked
    @Test
    public void aWomanBroadcastsADictionaryGreetingToTheTickedUsers() {
        Store.User a = user(server, "1", "阿强");
        Store.User b = user(server, "1", "阿明");
        user(server, "1", "阿亮");
        HornActivity horn = horn(true);
        // Sending with nobody ticked is refused with a toast, and nothing is sent.
        Screens.click(horn.findViewById(R.id.card_right_btn));
        assertEquals("请至少勾选一个用户", ShadowToast.getTextOfLatestToast());

        tick(horn, "阿强");
        tick(horn, "阿明");
        Screens.click(horn.findViewById(R.id.card_right_btn));
        assertTrue(Screens.waitUntil(() -> dialogText().startsWith("发布成功"), 5000));
        assertTrue(dialogText(), dialogText().contains("已向2位用户发送招呼"));
        // No compose screen is shown for a woman. The first routed message's content is one of the
        // dictionary's gmsg greetings, picked by the app.
        String msg = (String) server.chat().messages.get(0).get("content");
        assertTrue(msg, Config.getDict(true).getGmsg().contains(msg));
        // Only the two ticked users get the greeting, in tick order; 阿亮 gets none.
        assertEquals(List.of(a.id, b.id), greeted(msg));
        // The local Message table keeps one row per recipient, with the content prefixed, so the
        // count is 2.
        assertEquals(2, DataSupport.where("content = ?", "[招呼消息]:" + msg).count(Message.class));

        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // Confirming the dialog leaves the horn screen open.
        assertFalse(horn.isFinishing());
    }

    @Test
    public void aManComposesOrShufflesTheGreetingAndBroadcastsItThenLeavesBothScreens() {
        Store.User her = user(server, "0", "小美");
        user(server, "0", "小丽");
        HornActivity horn = horn(false);
        tick(horn, "小美");
        Screens.click(horn.findViewById(R.id.card_right_btn));
        // For a man, sending opens the compose screen, and the card passed in holds only the
        // ticked user.
        Intent intent = shadowOf(horn).getNextStartedActivity();
        assertEquals(List.of("小美"), names(((CardDataItem) intent.getSerializableExtra("horn_card_item")).selectedUserList));
        HornSendMessageActivity send = Robolectric.buildActivity(HornSendMessageActivity.class, intent).setup().get();
        android.widget.TextView content = send.findViewById(R.id.message_content);
        String shown = content.getText().toString();
        // The text starts as a bmsg dictionary entry. message_change swaps it for a different
        // entry, and the test then replaces it with its own text.
        assertTrue(Config.getDict(true).getBmsg().contains(shown));
        Screens.click(send.findViewById(R.id.message_change));
        assertFalse(shown.equals(content.getText().toString()));
        assertTrue(Config.getDict(true).getBmsg().contains(content.getText().toString()));
        content.setText("你好，交个朋友吧");
        Screens.click(send.findViewById(R.id.send));
        assertTrue(Screens.waitUntil(() -> dialogText().startsWith("发布成功"), 5000));
        assertEquals(List.of(her.id), greeted("你好，交个朋友吧"));
        assertEquals(1, DataSupport.where("to_client_id = ? and content = ?", her.id, "[招呼消息]:你好，交个朋友吧").count(Message.class));
        Screens.idleFor(500);
        // The greeted user's cell is no longer on the top card.
        assertNull(Screens.withText(topCard(horn), "小美"));

        // Cancelling the success dialog closes both the compose screen and the horn screen.
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
        assertTrue(send.isFinishing());
        assertTrue(horn.isFinishing());
    }

    /**
     * Maps the card's selected users to their names, so the assertion compares plain strings.
     */
    private static List<String> names(List<com.bridevo.base.model.User> users) {
        List<String> names = new ArrayList<>();
        for (com.bridevo.base.model.User user : users) {
            names.add(user.getUser_name());
        }
        return names;
    }
}
