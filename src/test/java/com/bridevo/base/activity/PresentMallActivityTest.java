/*
 * Exercises the present screens (the gift mall, a member's gift box and the user's own received
 * gifts) against a BackendServer per test, with a registered man (me) and a woman named 小美 (her)
 * in its store. Screens are opened through open, which keeps every controller so tearDown can
 * destroy them, and buying goes through send, which taps a grid cell and confirms the dialog.
 * Results are checked on the server: the users' currency and points, the presents list held by
 * OthersApi, and the frames the chat server received. call plays another member's app by making a
 * raw HTTP request with his token.
 */
package com.bridevo.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.server.BackendServer;
import com.bridevo.server.OthersApi;
import com.bridevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PresentMallActivityTest {

    private BackendServer server;
    private Store.User me;
    private Store.User her;
    /**
     * Every controller started by open; tearDown destroys each one so its screen stops listening
     * on the event bus.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        WebSocketManager.disconnect();
        server = Screens.startServer();
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
        her = server.store.addUser();
        her.info.put("user_name", "小美");
    }

    @After
    public void tearDown() {
        // the screens leave the event bus, or a later test's present is sent by them as well
        opened.forEach(ActivityController::destroy);
        // Drops the socket some tests start, before the server it talks to stops.
        WebSocketManager.disconnect();
        server.stop();
    }

    /** Another member's request to the backend, under his token (what his app would send). */
    private int call(Store.User as, String path) throws Exception {
        // The path is appended to server.url() as is, so it is given without a leading slash, e.g.
        // a-gift-bpresent.do?pid=2&toid=....
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + path).openConnection();
        connection.setRequestProperty("token", as.token);
        // Reads the body to the end so the request completes; getInputStream throws for an error
        // status of 400 or more, so such a call fails the test instead of returning its code.
        connection.getInputStream().readAllBytes();
        return connection.getResponseCode();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Recorded before returning so the screen is destroyed after the test even when a later
        // assertion fails.
        opened.add(controller);
        return controller.get();
    }

    private Intent to(Class<?> screen, Store.User user) {
        // Only the id depends on user; the image and name are fixed to her values even when the
        // box opened is my own.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("user_id", user.id).putExtra("user_img", "her.jpg").putExtra("user_name", "小美");
    }

    private static RecyclerView grid(PresentMallActivity mall, String shown) {
        RecyclerView grid = mall.findViewById(R.id.recyclerview);
        // Asserts that the loaded grid shows the expected text, then returns it so its cells can
        // be tapped.
        assertTrue(Screens.waitUntil(() -> Screens.texts(grid).contains(shown), 5000));
        return grid;
    }

    /** Taps the present in the grid and confirms the buy dialog. */
    private static void send(RecyclerView grid, int row) {
        // row is a child index among the cells laid out, so that cell must be on screen.
        Screens.click(grid.getChildAt(row).findViewById(R.id.present_item));
        // The latest dialog is the buy confirmation the tap just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.click(dialog.getWindow().getDecorView().findViewById(R.id.confirm));
    }

    private boolean flowerSentTo(Store.User user, String upid) {
        // A present reaches its receiver as a chat frame with media flower, the receiver's id and
        // the present's upid; all three must match.
        return server.chat().frames.stream().anyMatch(f -> "flower".equals(f.get("media"))
                && user.id.equals(f.get("to_client_id")) && upid.equals(f.get("present_upid")));
    }

    @Test
    public void buysAGiftAndSendsIt() {
        // 100 gold covers the 10-gold present in the first cell and leaves 90.
        me.info.put("currency", "100");
        // The mall opens without the main screen, so the socket is started here for the flower
        // frame to go out.
        WebSocketManager.start();
        assertTrue(Screens.waitUntil(() -> server.chat().isOnline(me.id), 5000));
        PresentMallActivity mall = open(PresentMallActivity.class, to(PresentMallActivity.class, her));
        // 10 金币 is the first present's price; waiting on it means the grid has loaded.
        RecyclerView grid = grid(mall, "10 金币");
        assertTrue(Screens.texts(grid).containsAll(Arrays.asList("玫瑰", "巧克力", "20 金币")));
        send(grid, 0);

        assertTrue(Screens.waitUntil(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(mall.isFinishing());
        assertEquals("90", me.info.get("currency"));
        // The only present bought; its id is the upid the flower frame must carry.
        OthersApi.Sent sent = OthersApi.state(server).presents.get(0);
        assertEquals(her.id, sent.toId);
        assertTrue(Screens.waitUntil(() -> flowerSentTo(her, sent.id), 5000));
    }

    // the gold check: short gold answers 201, the recharge dialog opens the gold pay page, and no present goes
    @Test
    public void shortGoldShowsTheRechargeDialogAndSendsNothing() {
        // 5 gold is below the 10 the first present costs.
        me.info.put("currency", "5");
        PresentMallActivity mall = open(PresentMallActivity.class, to(PresentMallActivity.class, her));
        send(grid(mall, "10 金币"), 0);
        // The refusal opens a second dialog after the buy confirmation, so the latest dialog now
        // holds the shortage text.
        assertTrue(Screens.waitUntil(() -> Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("豆币不足，充值后再送吧"), 5000));
        assertFalse(mall.isFinishing());
        // Neither gold was taken nor a present recorded.
        assertEquals("5", me.info.get("currency"));
        assertTrue(OthersApi.state(server).presents.isEmpty());

        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.confirm));
        Intent pay = shadowOf(mall).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(WebConfig.getPrivilegeUrl(99999), pay.getStringExtra("url"));
    }

    @Test
    public void aMembersGiftBoxShowsCountsAndResendsOne() throws Exception {
        // He buys present 2 for her with his own 100 gold, then she receives upid 1, the first
        // present the store recorded.
        Store.User him = server.store.addUser();
        him.info.put("currency", "100");
        assertEquals(200, call(him, "a-gift-bpresent.do?pid=2&toid=" + her.id));
        assertEquals(200, call(her, "a-gift-rpresent.do?upid=1"));
        me.info.put("currency", "100");

        // The box screen is assigned to the mall's type, so UserPresentActivity is a
        // PresentMallActivity.
        PresentMallActivity box = open(UserPresentActivity.class, to(UserPresentActivity.class, her));
        RecyclerView grid = grid(box, "巧克力");
        assertEquals("TA的礼物", Screens.texts(box.findViewById(R.id.title)).get(0));
        // A box cell shows only the present's name and its count, no price.
        assertEquals(Arrays.asList("巧克力", "1"), Screens.texts(grid));
        // Resending buys the same gift for her: 100 drops to 80, so it costs 20, and unlike the
        // mall the box stays open.
        send(grid, 0);
        assertTrue(Screens.waitUntil(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(box.isFinishing());
        assertEquals("80", me.info.get("currency"));
        // Index 0 is his present to her; index 1 is my resend of gift 2.
        assertEquals("2", OthersApi.state(server).presents.get(1).gift.id);

        // Two of the same present for me should group into one row with count 2.
        assertEquals(200, call(him, "a-gift-bpresent.do?pid=2&toid=" + me.id));
        assertEquals(200, call(him, "a-gift-bpresent.do?pid=2&toid=" + me.id));
        Intent mine = to(UserPresentActivity.class, me);
        box = open(UserPresentActivity.class, mine);
        grid = grid(box, "2");
        assertEquals("我的礼物", Screens.texts(box.findViewById(R.id.title)).get(0));
        assertEquals(Arrays.asList("巧克力", "2"), Screens.texts(grid));
        // Clears the dialogs recorded so far, so a null latest dialog proves a tap in one's own
        // box opens none.
        ShadowDialog.reset();
        Screens.click(grid.getChildAt(0).findViewById(R.id.present_item));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void myGiftsListBothTabsAndReceivingOneGivesItsPoints() throws Exception {
        her.info.put("currency", "100");
        // She buys present 1 for me; it starts unreceived.
        assertEquals(200, call(her, "a-gift-bpresent.do?pid=1&toid=" + me.id));
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Waits for the socket login, because the thank-you message below goes out over it.
        assertTrue(Screens.waitUntil(() -> server.chat().isOnline(me.id), 5000));
        Screens.click(main.findViewById(R.id.tab_me));
        Screens.click(main.findViewById(R.id.gift_container));
        // Built from the intent the me tab started, so the gifts screen gets whatever extras that
        // tab passed.
        MePresentActivity gifts = open(MePresentActivity.class, shadowOf(main).getNextStartedActivity());
        Screens.idleFor(100);
        // findViewById through the pager returns the first list it finds, the 未领取 page.
        ListView unreceived = gifts.findViewById(R.id.viewpager).findViewById(R.id.listview);
        assertTrue(Screens.waitUntil(() -> Screens.texts(unreceived).containsAll(Arrays.asList("小美", "送我玫瑰")), 5000));
        View receive = unreceived.getChildAt(0).findViewById(R.id.present_receive);
        assertEquals(View.VISIBLE, receive.getVisibility());

        Screens.click(receive);
        assertTrue(Screens.waitUntil(() -> receive.getVisibility() == View.GONE, 5000));
        // Receiving present 1 gives 5 points, shown in the toast and stored as point.
        assertEquals(gifts.getString(R.string.task_toast_present_points, "5"), ShadowToast.getTextOfLatestToast());
        assertEquals("5", me.info.get("point"));
        // The app also sends her a thank-you message over chat.
        assertTrue(Screens.waitUntil(() -> server.chat().frames.stream().anyMatch(f -> "我收到了你的礼物，谢谢~".equals(f.get("content"))
                && her.id.equals(f.get("to_client_id"))), 5000));

        // both tabs reload: the gift leaves 未领取 and shows on 已领取
        assertTrue(Screens.waitUntil(() -> !Screens.texts(unreceived).contains("送我玫瑰"), 5000));
        Screens.click(gifts.findViewById(R.id.receive_btn));
        ViewPager pager = gifts.findViewById(R.id.viewpager);
        // Tapping the received tab moves the pager to page 1.
        assertEquals(1, pager.getCurrentItem());
        // Searches inside the pager's second child so the received page's list is found, not the
        // first page's list with the same id.
        ListView received = pager.getChildAt(1).findViewById(R.id.listview);
        assertTrue(Screens.waitUntil(() -> Screens.texts(received).containsAll(Arrays.asList("送我玫瑰", "5积分")), 5000));
    }
}
