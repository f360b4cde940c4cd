/*
 * Runs the chat screen end to end against a local backend and its chat socket, with a second user
 * whose socket is the Partner client defined here. setUp registers me through the app, adds her to
 * the store, connects her socket and starts the app's WebSocketManager, then waits until the
 * server reports both online. Messages she sends go through herSays, which waits until the app has
 * saved them in its LitePal tables; what she receives is read from Partner.frames. Screens are
 * opened through start, which keeps their controllers so tearDown can destroy them before the
 * sockets and the server close.
 */
package com.bridevo.base.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.audio.AudioDownload;
import com.bridevo.base.audio.MediaManager;
import com.bridevo.base.business.MessageBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.UpdateUserPowerEvent;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.model.Message;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import de.greenrobot.event.EventBus;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** The chat screen with a second member on the stand-in, whose socket is a Java-WebSocket client here. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Started per test; the app's domains and its chat socket URL point at it.
     */
    private BackendServer server;
    private Store.User me;
    /**
     * The second member, added straight to the store; her name is what the header, the notices and
     * the notification text show.
     */
    private Store.User her;
    /**
     * Her socket: connected in setUp, closed in tearDown.
     */
    private Partner partner;

    /** Screens opened by a test, destroyed after it (the event bus and the socket outlive a test). */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The other member's chat client: logs in with her token and keeps the frames she gets. */
    static final class Partner extends WebSocketClient {
        /**
         * A CopyOnWriteArrayList, because frames are added on the socket's thread while the test
         * thread streams over them.
         */
        final List<String> frames = new CopyOnWriteArrayList<>();
        private final Store.User user;

        Partner(String url, Store.User user) throws Exception {
            super(new URI(url));
            this.user = user;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // Sent as soon as the connection opens, so the login with her id and token has gone
            // out when connectBlocking returns.
            send("{\"type\":\"login\",\"from_client_id\":\"" + user.id + "\",\"token\":\"" + user.token + "\",\"content\":\"login\"}");
        }

        @Override
        public void onMessage(String message) {
            // Keeps every frame in arrival order; tests search them by substring.
            frames.add(message);
        }

        /**
         * Closing is not tracked; a lost connection shows up as frames that never arrive.
         */
        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        /**
         * Errors are ignored for the same reason: tests check for frames, not for failures.
         */
        @Override
        public void onError(Exception ex) {
        }

        /**
         * A substring match on the raw JSON, so callers pass fragments such as
         * "\"media\":\"audio\"" as well as plain message text.
         */
        boolean got(String text) {
            return frames.stream().anyMatch(frame -> frame.contains(text));
        }
    }

    @Before
    public void setUp() throws Exception {
        // Drops any connection left from the previous test before this test's server starts.
        WebSocketManager.disconnect();
        server = Screens.startServer();
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
        her = server.store.addUser();
        her.info.put("sex", "0");
        her.info.put("user_name", "小美");
        partner = new Partner(server.chat().url(), her);
        // connectBlocking returns after the handshake, so her login frame is already sent.
        partner.connectBlocking();
        // The app's socket starts after hers; the wait below covers both logins.
        WebSocketManager.start();
        assertTrue(Screens.waitUntil(() -> server.chat().isOnline(me.id) && server.chat().isOnline(her.id), 5000));
    }

    @After
    public void tearDown() throws Exception {
        // Screens are destroyed first, since they outlive a test through the event bus and the
        // static socket otherwise.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        partner.closeBlocking();
        WebSocketManager.disconnect();
        server.stop();
    }

    /**
     * The usual chat with her, opened with her id and name as extras.
     */
    private ChatActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra("user_id", her.id).putExtra("user_name", "小美"));
    }

    private ChatActivity open(Intent intent) {
        ChatActivity chat = start(ChatActivity.class, intent);
        // Advances the app's clock 200 ms so the work the screen posted while opening has run
        // before the test reads it.
        Screens.idleFor(200);
        return chat;
    }

    /**
     * Every screen a test builds goes through here, so tearDown can close all of them.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** She sends a message from her socket; the extra fields go into the frame. */
    private void herSays(String media, String content, String... fields) {
        // The frame is built by concatenation, so content and field values must hold no quote;
        // each gets a fresh guid, since a repeated one is dropped, as the last test checks.
        StringBuilder frame = new StringBuilder("{\"type\":\"message\",\"media\":\"" + media + "\",\"content\":\"" + content
                + "\",\"from_client_id\":\"" + her.id + "\",\"to_client_id\":\"" + me.id + "\",\"guid\":\"" + UUID.randomUUID()
                + "\",\"token\":\"" + her.token + "\"");
        // fields are name, value pairs; i + 1 < length skips a trailing name without a value. For
        // ("duration", "3000") this appends ,"duration":"3000".
        for (int i = 0; i + 1 < fields.length; i += 2) {
            frame.append(",\"").append(fields[i]).append("\":\"").append(fields[i + 1]).append('"');
        }
        // Counts her saved messages before sending, so the wait ends only once this one is saved;
        // fourteen calls in a row therefore give fourteen rows.
        int stored = stored();
        partner.send(frame.append('}').toString());
        assertTrue(Screens.waitUntil(() -> stored() > stored, 5000));
    }

    private int stored() {
        // Counts Message rows in the app's LitePal database by sender, which sees the saves the
        // app makes from its socket.
        return DataSupport.where("from_client_id = ?", her.id).count(Message.class);
    }

    private static Message row(ChatActivity chat, int position) {
        // Reads the adapter's item, not a row view, so it works whether or not the list has been
        // laid out.
        return (Message) ((ListView) chat.findViewById(R.id.listview)).getAdapter().getItem(position);
    }

    private static int rows(ChatActivity chat) {
        return ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount();
    }

    /** The list's row view at the adapter position, as the list would show it. */
    private static View rowView(ChatActivity chat, int position) {
        ListView list = chat.findViewById(R.id.listview);
        // Passing no recycled view builds a fresh row; measuring it 720 px wide and laying it out
        // gives it and its children a size as the list would.
        View view = list.getAdapter().getView(position, null, list);
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 720, view.getMeasuredHeight());
        return view;
    }

    private void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.edit)).setText(text);
        // The click idles the main looper, so the send's posted work has run when type returns.
        Screens.click(chat.findViewById(R.id.send));
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theNewestTwelveShowOlderOnPullAndTheChatIsRead() {
        for (int i = 1; i <= 14; i++) {
            herSays("", "m" + i);
        }
        // Fourteen messages arrive while the chat is closed, so the conversation counts all of
        // them unread.
        assertEquals(14, DataSupport.where("user_id = ?", her.id).find(Conversation.class).get(0).getUnread_count());
        ChatActivity chat = open();
        // Only the newest 12 load at first: with m1 to m14 sent, that is m3 to m14.
        assertEquals(12, rows(chat));
        assertEquals("m3", row(chat, 0).getContent());
        assertEquals("m14", row(chat, 11).getContent());
        // Opening the chat zeroes the conversation's unread count and marks every message read.
        assertEquals(0, DataSupport.where("user_id = ?", her.id).find(Conversation.class).get(0).getUnread_count());
        assertEquals(0, DataSupport.where("read = 0").count(Message.class));

        ListView list = chat.findViewById(R.id.listview);
        // Scrolls to the top so the drag starts at the first row.
        list.setSelection(0);
        Screens.idleFor(100);
        // The drag goes to the list's parent, from y 20 down to 700, a 680 px pull, held at 700
        // before release.
        View frame = (View) list.getParent();
        long now = SystemClock.uptimeMillis();
        float[] ys = {20, 60, 400, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], 100, ys[i], 0);
            frame.dispatchTouchEvent(event);
            event.recycle();
        }
        // The two older messages then load: 14 rows, with m1 first.
        assertTrue(Screens.waitUntil(() -> rows(chat) == 14, 5000));
        assertEquals("m1", row(chat, 0).getContent());
    }

    // the chat opened from her profile
    @Test
    public void aTextReachesHerAndShowsSent() {
        // The chat is reached from her profile: its chat button must start ChatActivity, and the
        // chat is built from that Intent.
        UserInfoDetialNewActivity profile = start(UserInfoDetialNewActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserInfoDetialNewActivity.class)
                .putExtra("user_id", her.id).putExtra("user_name", "小美"));
        Screens.click(profile.findViewById(R.id.action_chat));
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        ChatActivity chat = open(intent);
        assertTrue(Screens.texts(chat.headerView).contains("小美"));
        type(chat, "你好呀");
        assertTrue(Screens.waitUntil(() -> partner.got("你好呀"), 5000));
        // The message shows once, and local_status 1 marks it sent once the server's echo came
        // back.
        assertTrue(Screens.waitUntil(() -> rows(chat) == 1 && row(chat, 0).getLocal_status() == 1, 5000));
        assertEquals("你好呀", ((TextView) rowView(chat, 0).findViewById(R.id.content)).getText().toString());
        assertEquals(1, row(chat, 0).getLocal_message());
    }

    // what the screen refuses to send
    @Test
    public void anEmptyTextABannedWordOrABlacklistedPartnerIsNotSent() {
        // Whitespace-only text is refused with a toast read right after the tap.
        ChatActivity chat = open();
        type(chat, "  ");
        assertEquals("请输入聊天内容", toast());
        // A banned word is refused too, and the text stays in the field for editing.
        type(chat, "加我微信号吧");
        assertEquals("消息中含有敏感词，请修改后再发送", toast());
        assertEquals("加我微信号吧", ((EditText) chat.findViewById(R.id.edit)).getText().toString());

        // Puts her on my blacklist in the store; each entry is a map with black_id.
        List<Map<String, Object>> mine = new ArrayList<>();
        Map<String, Object> black = new HashMap<>();
        black.put("black_id", her.id);
        mine.add(black);
        server.store.blacklists.put(me.id, mine);
        ChatActivity again = open();
        // isBlack is set after the screen learns of the blacklist, so the send is tried only once
        // it is known.
        assertTrue(Screens.waitUntil(() -> again.isBlack, 5000));
        type(again, "你好");
        assertEquals("你已拉黑对方，无法打招呼", toast());
        // Waits a fixed 500 ms, the condition never holding, so a frame sent by mistake would have
        // reached the server before none is checked.
        Screens.waitUntil(() -> false, 500);
        assertEquals(0, server.chat().messages.size());

        // Without a user_id extra the screen toasts and finishes.
        ChatActivity nobody = open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class));
        assertEquals("该用户不存在", toast());
        assertTrue(nobody.isFinishing());
    }

    // the server's echo sets the state: 200 sent, 202 and 203 failed, 203 with the black toast
    @Test
    public void theEchoCodeSetsTheSentState() {
        ChatActivity chat = open();
        type(chat, "一");
        // The first message goes through: status 1.
        assertTrue(Screens.waitUntil(() -> rows(chat) == 1 && row(chat, 0).getLocal_status() == 1, 5000));

        List<Map<String, Object>> hers = new ArrayList<>();
        Map<String, Object> black = new HashMap<>();
        black.put("black_id", me.id);
        hers.add(black);
        server.store.blacklists.put(her.id, hers);
        type(chat, "二");
        assertTrue(Screens.waitUntil(() -> rows(chat) == 2 && row(chat, 1).getLocal_status() == 2, 5000));
        assertEquals("对方已将你拉黑，消息未能送达", toast());

        // An id no test user has: its echo also marks the message failed.
        ChatActivity stranger = open(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("user_id", "99999"));
        type(stranger, "三");
        assertTrue(Screens.waitUntil(() -> rows(stranger) == 1 && row(stranger, 0).getLocal_status() == 2, 5000));
        // She never got the second message, refused because of her blacklist.
        assertFalse(partner.got("二"));
    }

    @Test
    public void anEmojiFromThePanelGoesIntoTheTextAndIsSent() {
        ChatActivity chat = open();
        // The emoji button opens the panel of emoji pages.
        Screens.click(chat.findViewById(R.id.emoji));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.emoji_container).getVisibility());
        GridView grid = (GridView) chat.emojiPageViews.get(0);
        // The first item of the first page puts its code in the text; the test needs only its
        // bracket form, not which emoji it is.
        grid.performItemClick(null, 0, 0);
        String text = ((EditText) chat.findViewById(R.id.edit)).getText().toString();
        assertTrue(text, text.startsWith("[") && text.endsWith("]"));
        Screens.click(chat.findViewById(R.id.send));
        // The same bracketed text reaches her.
        assertTrue(Screens.waitUntil(() -> partner.got(text), 5000));
    }

    /** A picture file the user picks: a small PNG. */
    private static File picture() throws Exception {
        // A real 40x30 PNG in a temp file, so decoding and upload get valid image data.
        File file = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void touch(View view, int action) {
        // low in the view, away from the buttons at its top and middle
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, view.getHeight() - 5, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aHeldVoiceMessageIsUploadedAndSentAndHersDownloadsAndPlays() throws Exception {
        ChatActivity chat = open();
        // The audio button switches the input to the record button.
        Screens.click(chat.findViewById(R.id.audio));
        View record = chat.findViewById(R.id.record);
        touch(record, MotionEvent.ACTION_DOWN);
        // The hold is made of real sleeps around a 2100 ms advance of the app's clock; the frame's
        // duration is asserted below.
        Thread.sleep(300);
        Screens.idleFor(2100);
        Thread.sleep(700);
        touch(record, MotionEvent.ACTION_UP);
        // Takes the first file in the record folder on external storage as the recording.
        File mp3 = new File(Environment.getExternalStorageDirectory(), Config.SDCARD_DIR_RECORD).listFiles()[0];
        // The shadow retriever knows no real media, so the file's duration is registered by hand
        // as 2400 ms.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(mp3.getAbsolutePath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "2400");
        Screens.idleFor(600);
        assertTrue(Screens.waitUntil(() -> partner.got("\"media\":\"audio\""), 5000));
        String frame = partner.frames.stream().filter(f -> f.contains("\"audio\"")).findFirst().get();
        assertTrue(frame, frame.contains("\"duration\":\"2900\""));
        // Pulls the content value out of the frame: it is the uploaded file's key, and the server
        // must hold exactly the recorded bytes under it.
        String key = frame.replaceAll(".*\"content\":\"([^\"]*)\".*", "$1");
        assertTrue(key, key.startsWith("new-") && key.endsWith(".mp3"));
        assertArrayEquals(Files.readAllBytes(mp3.toPath()), server.store.files.get(key));
        // The first upload token the store recorded maps to money-sound.
        assertEquals("money-sound", server.store.uploadTokens.values().iterator().next());
        assertTrue(Screens.waitUntil(() -> rows(chat) == 1 && row(chat, 0).getLocal_status() == 1, 5000));
        // The sent row shows the length label 2".
        assertEquals("2\"", ((TextView) rowView(chat, 0).findViewById(R.id.audio_size)).getText().toString());

        // her voice message: fetched from the sound domain, played on tap
        server.store.files.put("her.mp3", Files.readAllBytes(mp3.toPath()));
        // Storage is marked mounted before her message arrives, so the download has somewhere to
        // write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        herSays("audio", "her.mp3", "duration", "3000");
        // AudioDownload.path maps the sound URL to the local file the download writes.
        File local = new File(AudioDownload.path(WebConfig.sDomainMuaiSound + "her.mp3"));
        // Built now, before the download has finished.
        View hers = rowView(chat, 1);
        // each binding of the row fetches the file again until the row knows its local copy
        assertTrue(Screens.waitUntil(() -> DataSupport.where("local_audio = ?", local.getPath()).count(Message.class) == 1, 5000));
        // Gives the write 300 ms more after the row is saved, so the length check sees the whole
        // file.
        Thread.sleep(300);
        assertEquals(mp3.length(), local.length());
        // Registers the downloaded file with the shadow player so it can be played and completed.
        Screens.playable(local);
        hers.findViewById(R.id.bubble_container).performClick();
        Screens.idleFor(10);
        // Play progress becomes non-negative once playback has started.
        assertTrue(Screens.waitUntil(() -> MediaManager.getPlayProgress() >= 0, 5000));
    }

    @Test
    public void aPickedPhotoIsUploadedAndSentWithOrWithoutBurnAndOpensInTheGallery() throws Exception {
        ChatActivity chat = open();
        // The same kind of photo is sent twice: plain first, then with the burn switch on.
        for (boolean burn : new boolean[]{false, true}) {
            Screens.click(chat.findViewById(R.id.add));
            Screens.click(chat.findViewById(R.id.album));
            ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
            // The album picker is started for a result, with request code 8333.
            assertEquals(8333, picker.requestCode);
            // Answers the picker as a gallery would, with select_result listing the one picked
            // path; the chat then starts the editor.
            shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                    .putStringArrayListExtra("select_result", new ArrayList<>(List.of(picture().getPath()))));
            Intent edit = shadowOf(chat).getNextStartedActivity();
            assertEquals(BurnImageEditActivity.class.getName(), edit.getComponent().getClassName());
            BurnImageEditActivity editor = start(BurnImageEditActivity.class, edit);
            if (burn) {
                Screens.click(editor.findViewById(R.id.burn_switch));
                // Lets the switch's posted work run before sending.
                Screens.idleFor(10);
            }
            Screens.click(editor.findViewById(R.id.send));
            // The editor finishes once it hands the photo back to the chat.
            assertTrue(Screens.waitUntil(editor::isFinishing, 5000));
        }
        // Both photos arrive as image frames, in order: burn 0 for the first, then burn 1 with
        // price 10 for the second.
        assertTrue(Screens.waitUntil(() -> partner.frames.stream().filter(f -> f.contains("\"media\":\"image\"")).count() == 2, 5000));
        List<String> images = partner.frames.stream().filter(f -> f.contains("\"media\":\"image\"")).collect(Collectors.toList());
        String key = images.get(0).replaceAll(".*\"content\":\"([^\"]*)\".*", "$1");
        assertTrue(server.store.files.containsKey(key));
        assertTrue(images.get(0), images.get(0).contains("\"burn\":0"));
        assertTrue(images.get(1), images.get(1).contains("\"burn\":1") && images.get(1).contains("\"price\":10"));
        // The burn photo's alt names a second key, which must also be uploaded.
        String burnKey = images.get(1).replaceAll(".*\"alt\":\"([^\"]*)\".*", "$1");
        assertTrue(burnKey, server.store.files.containsKey(burnKey));

        // Both rows show, and the first is marked sent.
        assertTrue(Screens.waitUntil(() -> rows(chat) == 2 && row(chat, 0).getLocal_status() == 1, 5000));
        // Drains the Intents started so far, so the next one read is the gallery's.
        while (shadowOf(chat).getNextStartedActivity() != null) {
            // the pickers and editors started above
        }
        rowView(chat, 0).findViewById(R.id.bubble_container).performClick();
        Intent gallery = shadowOf(chat).getNextStartedActivity();
        assertEquals(MeAlbumGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets only the tapped photo's key, and album_from set to chat.
        assertEquals(List.of(key), gallery.getStringArrayListExtra("album_list"));
        assertEquals("chat", gallery.getStringExtra("album_from"));
        // Nothing else was started by the tap.
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void aPricedBurnImageIsBoughtWithGoldThenSeenWhileHeldThenDestroyed() throws Exception {
        // The image to unlock is stored under the key her frame names in alt.
        server.store.files.put("burn.png", Files.readAllBytes(picture().toPath()));
        // Her frame: burn 1 and price 5, with alt pointing at the stored image.
        herSays("image", "sys_burn_compat_old_version_black.png", "burn", "1", "price", "5", "alt", "burn.png");
        ChatActivity chat = open();
        View row = rowView(chat, 0);
        assertTrue(Screens.texts(row).toString(), Screens.texts(row).contains("阅后即焚照片\n点击查看，看后即焚"));
        row.findViewById(R.id.bubble_container).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(BurnImageViewActivity.class.getName(), intent.getComponent().getClassName());

        BurnImageViewActivity view = start(BurnImageViewActivity.class, intent);
        TextView buy = view.findViewById(R.id.buy);
        // The buy label shows the purchase prompt once the screen has loaded.
        assertTrue(Screens.waitUntil(() -> "点击购买".contentEquals(buy.getText()), 5000));
        Screens.click(buy);
        // With no currency seeded, buying fails with the not-enough-gold dialog.
        assertTrue(Screens.waitUntil(() -> dialogTexts().contains("你的金币不足，充值后才能查看这张照片"), 5000));

        // With 8 the price of 5 is paid: 8 - 5 = 3 left, and the label changes to the hold prompt.
        me.info.put("currency", "8");
        Screens.click(buy);
        assertTrue(Screens.waitUntil(() -> "按住屏幕查看照片".contentEquals(buy.getText()), 5000));
        assertEquals("3", me.info.get("currency"));
        View full = view.findViewById(R.id.fullview);
        // The image shows only while the finger is down.
        touch(full, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, view.findViewById(R.id.img).getVisibility());
        touch(full, MotionEvent.ACTION_UP);
        // After release and 1000 ms of the app's clock the viewer has finished.
        Screens.idleFor(1000);
        assertTrue(view.isFinishing());
        // The message is marked burned (local_burn_read 1), and its row then shows it destroyed.
        assertEquals(1, DataSupport.where("burn = 1").find(Message.class).get(0).getLocal_burn_read());
        Screens.idleFor(100);
        assertTrue(Screens.texts(rowView(chat, 0)).contains("阅后即焚照片\n　已销毁　"));
    }

    @Test
    public void theTipBarOpensTheAntiCheatPageTheHeaderHerProfileAndTheServersTipsTheirPages() {
        ChatActivity chat = open();
        // The tip bar is hidden at first and shows only after 4000 ms of the app's clock.
        assertEquals(View.GONE, chat.findViewById(R.id.tip).getVisibility());
        Screens.idleFor(4000);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tip).getVisibility());
        Screens.click(chat.findViewById(R.id.tip));
        Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(WebConfig.getAntiCheatUrl(), web.getStringExtra("url"));

        // The header's right image opens her profile, flagged fromChat.
        Screens.click(chat.headerView.getRightImageView());
        Intent profile = shadowOf(chat).getNextStartedActivity();
        assertEquals("com.bridevo.base.activity.UserInfoDetialNewActivity", profile.getComponent().getClassName());
        assertEquals(her.id, profile.getStringExtra("user_id"));
        assertTrue(profile.getBooleanExtra("fromChat", false));

        // the server's tips shown on my side: code 100 opens her profile, 210 the letter pack's pay page
        for (String code : new String[]{"100", "210"}) {
            // Tips saved straight into the app's store, from me to her, each with the code that
            // decides what a tap on it does.
            Message tip = new Message();
            tip.setType("message");
            tip.setContent("210".equals(code) ? "开通写信包后才能继续给TA写信" : "TA看过你的资料");
            tip.setFrom_client_id(me.id);
            tip.setTo_client_id(her.id);
            tip.setCode(code);
            tip.setLocal_message(1);
            // Dated by the shadowed clock the app reads, in seconds.
            tip.setTime(String.valueOf(ShadowSystem.currentTimeMillis() / 1000));
            MessageBusiness.saveMessage(tip);
        }
        // Lets the screen pick up the two saved tips before the rows are counted.
        Screens.idleFor(100);
        assertEquals(2, rows(chat));
        rowView(chat, 0).findViewById(R.id.bubble_container).performClick();
        assertEquals("com.bridevo.base.activity.UserInfoDetialNewActivity", shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        rowView(chat, 1).findViewById(R.id.bubble_container).performClick();
        // Tapping the 210 tip shows a dialog with its text; confirming it opens the privilege page
        // 2.
        assertTrue(dialogTexts(), dialogTexts().contains("开通写信包后才能继续给TA写信"));
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertEquals(WebConfig.getPrivilegeUrl(2), shadowOf(chat).getNextStartedActivity().getStringExtra("url"));
        // Opening the page does not grant the power.
        assertFalse(Config.haveUserPower(2));
    }

    private long herFrames(String text) {
        return partner.frames.stream().filter(frame -> frame.contains(text)).count();
    }

    /**
     * Empty when no dialog has been shown, so a wait on it just keeps polling.
     */
    private static String dialogTexts() {
        return ShadowDialog.getLatestDialog() == null ? "" : Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    // the question limit: the server refuses a new question while the last is unanswered
    @Test
    public void aTruthQuestionIsAskedThenTheNextWaitsForHerAnswer() {
        ChatActivity chat = open();
        Screens.click(chat.findViewById(R.id.add));
        Screens.click(chat.findViewById(R.id.truth_dare));
        // The first question goes out as one qa frame with its options.
        assertTrue(Screens.waitUntil(() -> herFrames("\"media\":\"qa\"") == 1, 5000));
        String frame = partner.frames.stream().filter(f -> f.contains("\"qa\"")).findFirst().get();
        assertTrue(frame, frame.contains("\"options\":\""));
        assertTrue(Screens.waitUntil(() -> rows(chat) == 1, 5000));
        // The sent question shows as a row with its options container visible.
        assertEquals(View.VISIBLE, rowView(chat, 0).findViewById(R.id.qa_options_container).getVisibility());

        // A second ask before she answers is refused by the server, shown as a toast, hence the
        // wait.
        Screens.click(chat.findViewById(R.id.truth_dare));
        assertTrue(Screens.waitUntil(() -> "对方还没回答上一个问题，请30分钟后再问".equals(toast()), 5000));
        // Her answer lifts the limit, so the next tap sends a second qa frame.
        herSays("answer", "都喜欢");
        Screens.click(chat.findViewById(R.id.truth_dare));
        assertTrue(Screens.waitUntil(() -> herFrames("\"media\":\"qa\"") == 2, 5000));
    }

    // the local question limit: power 22, then consent requests, two at most in 30 minutes
    @Test
    public void thePrivateQuestionNeedsPower22AndHerConsent() {
        ChatActivity chat = open();
        Screens.click(chat.findViewById(R.id.add));
        Screens.click(chat.findViewById(R.id.truth_dare_private));
        // Without power 22 the private question opens a membership dialog and sends nothing.
        assertTrue(dialogTexts(), dialogTexts().contains("开通会员"));
        assertEquals(0, herFrames("\"qa\""));

        // Grants power 22 in the store, then posts UpdateUserPowerEvent without a toast; the wait
        // on Config.haveUserPower ends once the app holds the new power.
        server.store.powers.put(me.id, new ArrayList<>(List.of("22")));
        UpdateUserPowerEvent update = new UpdateUserPowerEvent();
        update.setIsToast(false);
        EventBus.getDefault().post(update);
        assertTrue(Screens.waitUntil(() -> Config.haveUserPower(22), 5000));

        Screens.click(chat.findViewById(R.id.truth_dare_private));
        // The first tap sends a consent request and toasts at once.
        assertEquals("已向对方发出邀请，对方同意后才能开始私密真心话", toast());
        assertTrue(Screens.waitUntil(() -> herFrames("我想和你玩私密真心话，你同意吗？") == 1, 5000));
        Screens.click(chat.findViewById(R.id.truth_dare_private));
        assertTrue(Screens.waitUntil(() -> herFrames("我想和你玩私密真心话，你同意吗？") == 2, 5000));
        // A third request within 30 minutes is refused locally; its toast is read right after the
        // tap.
        Screens.click(chat.findViewById(R.id.truth_dare_private));
        assertEquals("对方还没回答上一个问题，请30分钟后再问", toast());
        // Advancing the app's clock 30 min plus 1 s (1,801,000 ms) lets the third request go.
        Screens.idleFor(30 * 60 * 1000 + 1000);
        Screens.click(chat.findViewById(R.id.truth_dare_private));
        assertTrue(Screens.waitUntil(() -> herFrames("我想和你玩私密真心话，你同意吗？") == 3, 5000));

        // Her consent lets the next tap send a private question; the three requests were qa frames
        // too, so it is the fourth.
        herSays("answer", "同意");
        Screens.click(chat.findViewById(R.id.truth_dare_private));
        assertTrue(Screens.waitUntil(() -> herFrames("\"media\":\"qa\"") == 4, 5000));
        String question = partner.frames.get(partner.frames.size() - 1);
        // It must be one of the two private questions.
        assertTrue(question, question.contains("你谈过几次恋爱？") || question.contains("你能接受异地恋吗？"));
    }

    @Test
    public void herQuestionIsAnsweredByTappingAnOptionOnce() {
        // The options arrive joined by <br>; the row shows each as its own text view.
        herSays("qa", "你理想的周末怎么过？", "options", "宅在家里<br>出去旅行");
        ChatActivity chat = open();
        Screens.click(Screens.withText(rowView(chat, 0), "出去旅行"));
        assertTrue(Screens.waitUntil(() -> herFrames("\"media\":\"answer\",\"content\":\"出去旅行\"") == 1, 5000));
        Screens.click(Screens.withText(rowView(chat, 0), "宅在家里"));
        // A second tap is refused locally with a toast.
        assertEquals("你已经回答过这个问题了", toast());
        // Waits a fixed 300 ms so a second answer frame sent by mistake would have arrived.
        Screens.waitUntil(() -> false, 300);
        assertEquals(1, herFrames("\"media\":\"answer\""));
    }

    @Test
    public void aGiftBoughtFromTheChatReachesHerAsAGift() {
        // 100 currency, and 90 is expected after buying the first gift, so that gift costs 10.
        me.info.put("currency", "100");
        ChatActivity chat = open();
        Screens.click(chat.findViewById(R.id.add));
        Screens.click(chat.findViewById(R.id.present));
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(PresentMallActivity.class.getName(), intent.getComponent().getClassName());
        PresentMallActivity mall = start(PresentMallActivity.class, intent);
        ViewGroup grid = mall.findViewById(R.id.recyclerview);
        // The grid fills after a request; its first item is tapped and the purchase dialog
        // confirmed.
        assertTrue(Screens.waitUntil(() -> grid.getChildCount() > 0, 5000));
        Screens.click(grid.getChildAt(0).findViewById(R.id.present_item));
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertTrue(Screens.waitUntil(() -> herFrames("\"media\":\"flower\"") == 1, 5000));
        String gift = partner.frames.stream().filter(f -> f.contains("\"flower\"")).findFirst().get();
        // The gift frame names the gift and its image.
        assertTrue(gift, gift.contains("\"present_name\":\"玫瑰\"") && gift.contains("\"present_img\":\"gift/rose.png\""));
        assertEquals("90", me.info.get("currency"));
        assertTrue(Screens.waitUntil(() -> rows(chat) == 1, 5000));
        // My side of the chat shows the gift as sent to her.
        assertTrue(Screens.texts(rowView(chat, 0)).contains("送给TA一个玫瑰"));
    }

    @Test
    public void aGiftSheSentIsAcceptedInTheChat() throws Exception {
        her.info.put("currency", "100");
        // She buys a gift for me over HTTP with her own token; the reply's success field holds the
        // id her frame carries as present_upid.
        HttpURLConnection buy = (HttpURLConnection) new URL(WebConfig.getPresentBuyListUrl("1", me.id)).openConnection();
        buy.setRequestProperty("token", her.token);
        String answer = new String(buy.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Pulls the success value out of the JSON reply.
        String upid = answer.replaceAll(".*\"success\":\"([^\"]*)\".*", "$1");
        herSays("flower", "[礼物]", "present_upid", upid, "present_name", "玫瑰", "present_img", "gift/rose.png");
        ChatActivity chat = open();
        View row = rowView(chat, 0);
        assertTrue(Screens.texts(row).contains("送给你一个玫瑰"));
        View receive = row.findViewById(R.id.present_receive);
        // The receive button shows for a gift not yet accepted.
        assertEquals(View.VISIBLE, receive.getVisibility());
        Screens.click(receive);
        // A fresh row view is built on each poll, so the check sees the updated message after the
        // accept request.
        assertTrue(Screens.waitUntil(() -> rowView(chat, 0).findViewById(R.id.present_receive).getVisibility() == View.GONE, 5000));
    }

    @Test
    public void aMessageThatFailedOnAClosedSocketIsResentOnTap() {
        ChatActivity chat = open();
        // Drops the app's socket before sending, so the message fails (status 2).
        WebSocketManager.disconnect();
        type(chat, "在吗");
        assertTrue(Screens.waitUntil(() -> rows(chat) == 1 && row(chat, 0).getLocal_status() == 2, 5000));
        // The app's socket comes back without the test starting it; only then is the row tapped.
        assertTrue(Screens.waitUntil(() -> server.chat().isOnline(me.id), 5000));
        // She got nothing while the socket was down.
        assertEquals(0, herFrames("在吗"));
        rowView(chat, 0).findViewById(R.id.bubble_container).performClick();
        assertTrue(Screens.waitUntil(() -> herFrames("在吗") == 1, 5000));
        // The resent message reaches her and its row turns to sent.
        assertTrue(Screens.waitUntil(() -> row(chat, 0).getLocal_status() == 1, 5000));
    }

    // a photo whose upload token is refused
    @Test
    public void aPhotoThatFailedToUploadIsMarkedFailedAndResentOnTap() throws Exception {
        // Keeps the token route so it can be put back, then makes the route throw, so the upload
        // token request fails.
        BackendServer.Route tokens = server.route("a-file-gtoken.do");
        server.route("a-file-gtoken.do", call -> {
            throw new IllegalStateException("no token");
        });
        ChatActivity chat = open();
        Screens.click(chat.findViewById(R.id.add));
        Screens.click(chat.findViewById(R.id.album));
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("select_result", new ArrayList<>(List.of(picture().getPath()))));
        BurnImageEditActivity editor = start(BurnImageEditActivity.class, shadowOf(chat).getNextStartedActivity());
        Screens.click(editor.findViewById(R.id.send));
        // The photo row is still added, marked failed.
        assertTrue(Screens.waitUntil(() -> rows(chat) == 1 && row(chat, 0).getLocal_status() == 2, 5000));

        // With the real route back, a tap on the failed row uploads and sends it.
        server.route("a-file-gtoken.do", tokens);
        rowView(chat, 0).findViewById(R.id.bubble_container).performClick();
        assertTrue(Screens.waitUntil(() -> partner.got("\"media\":\"image\""), 5000));
        assertTrue(Screens.waitUntil(() -> row(chat, 0).getLocal_status() == 1, 5000));
    }

    @Test
    public void aLongPressDeletesHerMessageAndTheLastOneTheConversation() {
        herSays("", "第一条");
        herSays("", "第二条");
        ChatActivity chat = open();
        // Deletes the first shown row twice, with 1 and then 0 of her messages left.
        for (int left = 1; left >= 0; left--) {
            ListView list = chat.findViewById(R.id.listview);
            // Lays the list out at 720x1280 so it has child views to long-press.
            list.layout(0, 0, 720, 1280);
            list.getChildAt(0).findViewById(R.id.container).performLongClick();
            // The long press opens the bottomp popup, whose delete entry is found by its label.
            Screens.click(Screens.withText(chat.bottomp.getContentView(), "删除该消息"));
            assertEquals("删除成功", toast());
            assertEquals(left, DataSupport.where("from_client_id = ?", her.id).count(Message.class));
        }
        // Deleting the last message also removes the conversation and closes the chat.
        assertEquals(0, DataSupport.where("user_id = ?", her.id).count(Conversation.class));
        assertTrue(chat.isFinishing());
    }

    // the notices inbox from the conversation list
    @Test
    public void theNoticesInboxListsGreetingsOpensTheSenderMarksReadAndDeletes() {
        her.info.put("img", "her.jpg");
        // A like message is a greeting for the notices; the plain one is not, as the count of 1
        // below checks.
        herSays("like", "你好，可以认识一下吗？");
        herSays("", "普通消息");
        // to_conversation opens the main screen on the conversation list.
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("to_conversation", true));
        Screens.click(Screens.withText(main.findViewById(R.id.conversation_container), "通知"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageNoticesActivity.class.getName(), intent.getComponent().getClassName());
        MessageNoticesActivity notices = start(MessageNoticesActivity.class, intent);
        ListView list = notices.findViewById(R.id.notice_list);
        // Each poll advances the app's clock 60 ms, since the list fills from posted work.
        assertTrue(Screens.waitUntil(() -> { Screens.idleFor(60); return list.getAdapter().getCount() == 1; }, 5000));
        View item = list.getAdapter().getView(0, null, list);
        assertTrue(Screens.texts(item).containsAll(List.of("小美", "你好，可以认识一下吗？")));
        // The red point marks the notice unread.
        assertEquals(View.VISIBLE, item.findViewById(R.id.notice_red_point).getVisibility());

        // Tapping the notice opens her profile and marks the like message read.
        list.performItemClick(item, 0, 0);
        Intent profile = shadowOf(notices).getNextStartedActivity();
        assertEquals("com.bridevo.base.activity.UserInfoDetialNewActivity", profile.getComponent().getClassName());
        assertEquals(her.id, profile.getStringExtra("user_id"));
        assertEquals(1, DataSupport.where("media = ?", "like").find(Message.class).get(0).getRead());

        // swiped left, the row shows its delete button
        list.layout(0, 0, 720, 1280);
        View shown = list.getChildAt(0);
        float y = shown.getTop() + shown.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A leftward swipe across the row's middle, from x 600 to 100, 500 px, reveals its delete
        // button.
        float[] xs = {600, 500, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        Screens.click(Screens.withText(shown, "删除"));
        // The delete empties the list and removes the like message from the store.
        assertTrue(Screens.waitUntil(() -> { Screens.idleFor(60); return list.getAdapter().getCount() == 0; }, 5000));
        assertEquals(0, DataSupport.where("media = ?", "like").count(Message.class));
    }

    // a message while the app is in the background: the notification opens the conversations
    @Test
    public void aMessageInTheBackgroundPostsANotificationThatOpensTheConversations() {
        // No screen is open, so the message takes the background path and posts a notification.
        herSays("", "晚上好");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 10.
        Notification notification = shadowOf(manager).getNotification(10);
        assertEquals("小美：晚上好", shadowOf(notification).getContentText().toString());
        // Tapping it starts MainActivity, which opens on the conversation list.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, tap);
        assertEquals(View.VISIBLE, main.findViewById(R.id.conversation_container).getVisibility());
    }

    // the rules of saving what arrives: a repeated guid is dropped, a time header after 5 minutes
    @Test
    public void aRepeatedMessageIsDroppedAndATimeHeaderStartsEachFiveMinuteGroup() {
        // A hand-built frame with a fixed guid, sent twice; the second copy must not be saved.
        String guid = UUID.randomUUID().toString();
        String frame = "{\"type\":\"message\",\"media\":\"\",\"content\":\"一次\",\"from_client_id\":\"" + her.id + "\",\"to_client_id\":\"" + me.id
                + "\",\"guid\":\"" + guid + "\",\"token\":\"" + her.token + "\"}";
        partner.send(frame);
        assertTrue(Screens.waitUntil(() -> stored() == 1, 5000));
        partner.send(frame);
        // Waits a fixed 500 ms so a second save would have happened before the count is checked.
        Screens.waitUntil(() -> false, 500);
        assertEquals(1, stored());

        // the app's clock, not the server's, dates these: a message as the socket would hand it on
        for (String content : new String[]{"紧接着", "四分钟后", "再六分钟后"}) {
            // Advances the app's clock by 0, 4 and 6 minutes before each save: the second follows
            // the first at once, the third comes 4 minutes after it and the fourth 6 minutes after
            // that.
            Screens.idleFor("四分钟后".equals(content) ? 4 * 60 * 1000 : "再六分钟后".equals(content) ? 6 * 60 * 1000 : 0);
            Message message = new Message();
            message.setType("message");
            message.setContent(content);
            message.setFrom_client_id(her.id);
            message.setTo_client_id(me.id);
            message.setGuid(UUID.randomUUID().toString());
            // Dated by the shadowed clock, so the minutes advanced above become the gaps between
            // messages.
            message.setTime(String.valueOf(ShadowSystem.currentTimeMillis() / 1000));
            MessageBusiness.saveMessage(message);
        }
        ChatActivity chat = open();
        // Four rows, with the dropped copy absent.
        assertEquals(4, rows(chat));
        // The first row starts a group and shows the time; row 2, 4 minutes after the row before,
        // stays in that group; row 3, 6 minutes later, starts a new one.
        assertEquals(View.VISIBLE, rowView(chat, 0).findViewById(R.id.time).getVisibility());
        assertEquals(View.GONE, rowView(chat, 2).findViewById(R.id.time).getVisibility());
        assertEquals(View.VISIBLE, rowView(chat, 3).findViewById(R.id.time).getVisibility());
    }
}
