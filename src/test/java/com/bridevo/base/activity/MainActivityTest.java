/*
 * Drives MainActivity under Robolectric against a BackendServer started fresh for each test, with
 * a newly registered man as the signed-in user. Each test opens the screen through open, acts on
 * its views, then checks what the server recorded (chat frames, stored files, user info) or which
 * activity the screen started next. The chat socket is disconnected before the server starts so no
 * connection carries over from an earlier test, and the server is stopped after each test.
 */
package com.bridevo.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.config.Config;
import com.bridevo.base.event.LogoutEvent;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import de.greenrobot.event.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Backend for the current test; the assertions read its store and its chat side.
     */
    private BackendServer server;
    /**
     * Store record of the user registered in setUp, so tests can edit what the server returns and
     * read back what the app saved.
     */
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        // Drops any socket left from a previous test before a new server is started.
        WebSocketManager.disconnect();
        server = Screens.startServer();
        // register(false) signs up a man, the same step SearchActivityTest's filter relies on.
        Screens.register(false);
        // Must follow register, which leaves the new user's token in Config.
        me = server.store.userByToken(Config.getUserToken());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    private static ActivityController<MainActivity> open(Intent intent) {
        // setup runs the lifecycle through resume and makes the window visible, so views can be
        // found and clicked right after it returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Counts frames of type ping among all frames the chat server has received; the login frame is
     * the first of them.
     */
    private long pings() {
        return server.chat().frames.stream().filter(frame -> "ping".equals(frame.get("type"))).count();
    }

    /** A picture of 80 x 60 pixels: an avatar showing it is the only one of that shape. */
    static byte[] picture() throws IOException {
        // Encodes a blank RGB image as PNG in memory; only its 4:3 shape matters to showsPicture,
        // not its pixels.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    private static boolean showsPicture(ImageView view) {
        // A drawable of any other type, such as a placeholder, gives false.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Checks a 4:3 ratio by cross-multiplying, so scaled copies still match: 80 x 60 gives 240
        // == 240, and a 40 x 30 copy gives 120 == 120, while a 100 x 100 bitmap gives 300 != 400.
        return bitmap.getWidth() * 3 == bitmap.getHeight() * 4;
    }

    /**
     * True only while the conversation container is visible and the fragments container is gone,
     * which is how the message tab replaces the other tabs.
     */
    private static boolean showsConversations(Activity main) {
        return main.findViewById(R.id.conversation_container).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.fragments).getVisibility() == View.GONE;
    }

    // main
    @Test
    public void afterRegistrationTheHomeTabShowsAndUsersToGreetAreRecommended() {
        // main set to 1 is the extra the last registration question passes; the home tab must show
        // and a recommend screen must be started.
        MainActivity main = open(intent().putExtra("main", 1)).get();
        List<String> texts = Screens.texts(main.findViewById(R.id.fragments));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("推荐", "附近")));
        assertFalse(showsConversations(main));
        // getNextStartedActivity takes the earliest start the shadow recorded and removes it, so
        // this is the first screen the main screen launched.
        assertEquals(RecommendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // to_conversation, at start and on a new intent (a notification while open)
    @Test
    public void toConversationOpensTheConversationList() {
        ActivityController<MainActivity> controller = open(intent().putExtra("to_conversation", true));
        MainActivity main = controller.get();
        assertTrue(showsConversations(main));
        assertTrue(main.findViewById(R.id.tab_message).isSelected());

        // Leaves the message tab first so the new intent has something to switch back from.
        Screens.click(main.findViewById(R.id.tab_home));
        assertFalse(showsConversations(main));
        // newIntent delivers the intent to the live activity, as a tapped notification would while
        // the screen is open.
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("to_conversation", true));
        assertTrue(showsConversations(main));
    }

    @Test
    public void messagesFromAUserMakeOneRowWithItsUnreadCountThatOpensTheChat() {
        // Name and avatar set here are checked in the chat intent at the end.
        Store.User her = server.store.addUser();
        her.info.put("sex", "0");
        her.info.put("user_name", "小美");
        her.info.put("img", "her.jpg");
        MainActivity main = open(intent()).get();
        // Waits for the socket login so the pushes below have an online recipient.
        Screens.waitUntil(() -> server.chat().isOnline(me.id), 5000);
        // Two pushes from the same sender: the list should fold them into one row with unread
        // count 2 and the later text.
        server.chat().push(her.id, me.id, "", "你好");
        server.chat().push(her.id, me.id, "", "在吗");

        Screens.click(main.findViewById(R.id.tab_message));
        ListView list = main.findViewById(R.id.conversation_list);
        // The later message shows once both have arrived.
        assertTrue(Screens.waitUntil(() -> Screens.texts(list).contains("在吗"), 5000));
        assertEquals(1, list.getCount());
        assertTrue(Screens.texts(list).containsAll(Arrays.asList("小美", "2")));
        // The tab's second text is its badge, which carries the same count of 2.
        assertEquals("2", Screens.texts(main.findViewById(R.id.tab_message)).get(1));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(her.id, chat.getStringExtra("user_id"));
        assertEquals("小美", chat.getStringExtra("user_name"));
        assertEquals("her.jpg", chat.getStringExtra("user_img"));
    }

    @Test
    public void logsInOnTheChatSocketAndPingsItEveryTwentySeconds() {
        open(intent());
        assertTrue(Screens.waitUntil(() -> server.chat().isOnline(me.id), 5000));
        // The first frame the server gets is the login, sent from the user's id.
        assertEquals("login", server.chat().frames.get(0).get("type"));
        assertEquals(me.id, server.chat().frames.get(0).get("from_client_id"));

        // Lets 19 s of scheduled time pass, then waits 300 of real time with a condition that is
        // never true, so a ping sent too early has the chance to arrive before the count is read.
        Screens.idleFor(19000);
        Screens.waitUntil(() -> false, 300);
        assertEquals(0, pings());
        // The last second reaches 20 s and exactly one ping must follow; another 20 s must bring
        // the second.
        Screens.idleFor(1000);
        assertTrue(Screens.waitUntil(() -> pings() == 1, 3000));
        Screens.idleFor(20000);
        assertTrue(Screens.waitUntil(() -> pings() == 2, 3000));
    }

    @Test
    public void closesOnLogout() {
        MainActivity main = open(intent()).get();
        // Posting on the default bus reaches the screen's subscriber, which must finish it.
        EventBus.getDefault().post(new LogoutEvent());
        assertTrue(main.isFinishing());
    }

    // 7856: the avatar picker as started on this screen where the avatar isn't clipped first
    // (PublishConfig.AVATAR_CLIP off: TabMeFragment and ClickableTextView)
    @Test
    public void thePictureChosenForTheAvatarIsUploadedAndShownOnTheMeTab() throws Exception {
        MainActivity main = open(intent()).get();
        Screens.click(main.findViewById(R.id.tab_me));
        Intent picker = new Intent(main, MultiImageSelectorActivity.class).putExtra("select_count_mode", 0);
        // Started from the screen itself so the result below is delivered to this activity under
        // request 7856.
        main.startActivityForResult(picker, 7856);

        // The picker returns file paths, so the PNG is written to a real temp file whose path goes
        // in select_result.
        File picture = File.createTempFile("avatar", ".png");
        Files.write(picture.toPath(), picture());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(List.of(picture.getPath()))));

        // The user's img key is read again on each check because the upload sets it; the wait ends
        // once that key names a stored file.
        assertTrue(Screens.waitUntil(() -> server.store.files.containsKey(String.valueOf(me.info.get("img"))), 5000));
        // The new picture, recognised by its 4:3 shape, must then appear in the me tab's avatar.
        assertTrue(Screens.waitUntil(() -> showsPicture(main.findViewById(R.id.me_img)), 5000));
    }

    @Test
    public void theMeTabShowsTheUserAsTheServerHasHim() throws Exception {
        // The server side is set before the screen opens, so everything the me tab shows comes
        // from its load of the user.
        server.store.files.put("new-avatar", picture());
        me.info.put("img", "new-avatar");
        me.info.put("user_name", "小明");
        me.info.put("currency", "120");
        me.info.put("is_vip", "1");
        me.info.put("vip_time", "30");
        MainActivity main = open(intent()).get();
        Screens.click(main.findViewById(R.id.tab_me));
        // Expected labels as the tab formats them: the name, ID： plus the id, the currency
        // followed by 金币, and vip_time inside 剩余…天.
        List<String> shown = Arrays.asList("小明", "ID：" + me.id, "120金币", "剩余30天");
        assertTrue(Screens.waitUntil(() -> Screens.texts(main.findViewById(R.id.fragments)).containsAll(shown), 5000));
        assertTrue(Screens.waitUntil(() -> showsPicture(main.findViewById(R.id.me_img)), 5000));
    }
}
