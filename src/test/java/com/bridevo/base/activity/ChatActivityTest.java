package com.bridevo.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.config.Config;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Message;

import org.litepal.crud.DataSupport;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The chat screen with a second member on the stand-in, whose socket is a Java-WebSocket client here. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private BackendServer server;
    private Store.User me;
    private Store.User her;
    private Partner partner;

    /** The other member's chat client: logs in with her token and keeps the frames she gets. */
    static final class Partner extends WebSocketClient {
        final List<String> frames = new CopyOnWriteArrayList<>();
        private final Store.User user;

        Partner(String url, Store.User user) throws Exception {
            super(new URI(url));
            this.user = user;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            send("{\"type\":\"login\",\"from_client_id\":\"" + user.id + "\",\"token\":\"" + user.token + "\",\"content\":\"login\"}");
        }

        @Override
        public void onMessage(String message) {
            frames.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }

        boolean got(String text) {
            return frames.stream().anyMatch(frame -> frame.contains(text));
        }
    }

    @Before
    public void setUp() throws Exception {
        WebSocketManager.disconnect();
        server = Screens.startServer();
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
        her = server.store.addUser();
        her.info.put("sex", "0");
        her.info.put("user_name", "小美");
        partner = new Partner(server.chat().url(), her);
        partner.connectBlocking();
        WebSocketManager.start();
        assertTrue(Screens.waitUntil(() -> server.chat().isOnline(me.id) && server.chat().isOnline(her.id), 5000));
    }

    @After
    public void tearDown() throws Exception {
        partner.closeBlocking();
        WebSocketManager.disconnect();
        server.stop();
    }

    private ChatActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("user_id", her.id).putExtra("user_name", "小美"));
    }

    private static ChatActivity open(Intent intent) {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        Screens.idleFor(200);
        return chat;
    }

    /** She sends a message from her socket; the extra fields go into the frame. */
    private void herSays(String media, String content, String... fields) {
        StringBuilder frame = new StringBuilder("{\"type\":\"message\",\"media\":\"" + media + "\",\"content\":\"" + content
                + "\",\"from_client_id\":\"" + her.id + "\",\"to_client_id\":\"" + me.id + "\",\"guid\":\"" + UUID.randomUUID()
                + "\",\"token\":\"" + her.token + "\"");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            frame.append(",\"").append(fields[i]).append("\":\"").append(fields[i + 1]).append('"');
        }
        int stored = stored();
        partner.send(frame.append('}').toString());
        assertTrue(Screens.waitUntil(() -> stored() > stored, 5000));
    }

    private int stored() {
        return DataSupport.where("from_client_id = ?", her.id).count(Message.class);
    }

    private static Message row(ChatActivity chat, int position) {
        return (Message) ((ListView) chat.findViewById(R.id.listview)).getAdapter().getItem(position);
    }

    private static int rows(ChatActivity chat) {
        return ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount();
    }

    /** The list's row view at the adapter position, as the list would show it. */
    private static View rowView(ChatActivity chat, int position) {
        ListView list = chat.findViewById(R.id.listview);
        View view = list.getAdapter().getView(position, null, list);
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 720, view.getMeasuredHeight());
        return view;
    }

    private void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit)).setText(text);
        Screens.click(chat.findViewById(R.id.send));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // C1
    @Test
    public void theNewestTwelveShowOlderOnPullAndTheChatIsRead() {
        for (int i = 1; i <= 14; i++) {
            herSays("", "m" + i);
        }
        assertEquals(14, DataSupport.where("user_id = ?", her.id).find(Conversation.class).get(0).getUnread_count());
        ChatActivity chat = open();
        assertEquals(12, rows(chat));
        assertEquals("m3", row(chat, 0).getContent());
        assertEquals("m14", row(chat, 11).getContent());
        assertEquals(0, DataSupport.where("user_id = ?", her.id).find(Conversation.class).get(0).getUnread_count());
        assertEquals(0, DataSupport.where("read = 0").count(Message.class));

        ListView list = chat.findViewById(R.id.listview);
        list.setSelection(0);
        Screens.idleFor(100);
        View frame = (View) list.getParent();
        long now = SystemClock.uptimeMillis();
        float[] ys = {20, 60, 400, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], 100, ys[i], 0);
            frame.dispatchTouchEvent(event);
            event.recycle();
        }
        assertTrue(Screens.waitUntil(() -> rows(chat) == 14, 5000));
        assertEquals("m1", row(chat, 0).getContent());
    }

    // C2
    @Test
    public void aTextReachesHerAndShowsSent() {
        ChatActivity chat = open();
        type(chat, "你好呀");
        assertTrue(Screens.waitUntil(() -> partner.got("你好呀"), 5000));
        assertTrue(Screens.waitUntil(() -> rows(chat) == 1 && row(chat, 0).getLocal_status() == 1, 5000));
        assertEquals("你好呀", ((TextView) rowView(chat, 0).findViewById(R.id.content)).getText().toString());
        assertEquals(1, row(chat, 0).getLocal_message());
    }

    // C2: what the screen refuses to send
    @Test
    public void anEmptyTextABannedWordOrABlacklistedPartnerIsNotSent() {
        ChatActivity chat = open();
        type(chat, "  ");
        assertEquals("请输入聊天内容", toast());
        type(chat, "加我微信号吧");
        assertEquals("消息中含有敏感词，请修改后再发送", toast());
        assertEquals("加我微信号吧", ((EditText) chat.findViewById(R.id.edit)).getText().toString());

        List<Map<String, Object>> mine = new ArrayList<>();
        Map<String, Object> black = new HashMap<>();
        black.put("black_id", her.id);
        mine.add(black);
        server.store.blacklists.put(me.id, mine);
        ChatActivity again = open();
        assertTrue(Screens.waitUntil(() -> again.isBlack, 5000));
        type(again, "你好");
        assertEquals("你已拉黑对方，无法打招呼", toast());
        Screens.waitUntil(() -> false, 500);
        assertEquals(0, server.chat().messages.size());

        ChatActivity nobody = open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class));
        assertEquals("该用户不存在", toast());
        assertTrue(nobody.isFinishing());
    }

    // C2: the server's echo sets the state: 200 sent, 202 and 203 failed, 203 with the black toast
    @Test
    public void theEchoCodeSetsTheSentState() {
        ChatActivity chat = open();
        type(chat, "一");
        assertTrue(Screens.waitUntil(() -> rows(chat) == 1 && row(chat, 0).getLocal_status() == 1, 5000));

        List<Map<String, Object>> hers = new ArrayList<>();
        Map<String, Object> black = new HashMap<>();
        black.put("black_id", me.id);
        hers.add(black);
        server.store.blacklists.put(her.id, hers);
        type(chat, "二");
        assertTrue(Screens.waitUntil(() -> rows(chat) == 2 && row(chat, 1).getLocal_status() == 2, 5000));
        assertEquals("对方已将你拉黑，消息未能送达", toast());

        ChatActivity stranger = open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("user_id", "99999"));
        type(stranger, "三");
        assertTrue(Screens.waitUntil(() -> rows(stranger) == 1 && row(stranger, 0).getLocal_status() == 2, 5000));
        assertFalse(partner.got("二"));
    }

    // C3
    @Test
    public void anEmojiFromThePanelGoesIntoTheTextAndIsSent() {
        ChatActivity chat = open();
        Screens.click(chat.findViewById(R.id.emoji));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.emoji_container).getVisibility());
        ViewPager pager = chat.findViewById(R.id.emoji_viewpager);
        GridView grid = (GridView) chat.emojiPageViews.get(0);
        grid.performItemClick(null, 0, 0);
        String text = ((EditText) chat.findViewById(R.id.edit)).getText().toString();
        assertTrue(text, text.startsWith("[") && text.endsWith("]"));
        Screens.click(chat.findViewById(R.id.send));
        assertTrue(Screens.waitUntil(() -> partner.got(text), 5000));
    }
}
