/*
 * Exercises MainActivity's home tab against a local backend and chat server. Each test seeds the
 * store with users, registers me with a sex and a list of powers, and opens the main screen,
 * waiting until both user lists are filled and the socket is logged in. The tests then drive the
 * lists with clicks and with synthetic finger gestures (tap, pull and scrollToEnd, all built on
 * touch). They check the rows, the started Intents, the like messages the chat server routed, the
 * local LitePal rows and the user-list requests the server received. The static helpers and
 * PROFILE are shared by the other screen tests.
 */
package com.bridevo.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.ChatActivity;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.activity.RecommendActivity;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.model.Conversation;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import in.srain.cube.views.ptr.c_2;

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
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The main screen after registration and its home tab: recommended and nearby lists, say hi, profile, chat. */
@RunWith(RobolectricTestRunner.class)
public class PLHomeFragmentTest {

    /**
     * Kept as a string and compared with the class name of the started Intent's component.
     */
    static final String PROFILE = "com.bridevo.base.activity.UserInfoDetialNewActivity";

    private BackendServer server;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        // Greeting state is cleared so that no hi carries over between tests.
        HelloBusiness.clearHelloIds();
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        WebSocketManager.disconnect();
        server.stop();
    }

    /**
     * Adds a store user with fixed details (age 26, height 170, 北京, photo name + ".jpg"); tests
     * then change info fields such as addr, hot or edu. In these tests sex "0" is used for the
     * women and "1" for the men.
     */
    static Store.User user(BackendServer server, String sex, String name) {
        Store.User user = server.store.addUser();
        user.info.put("sex", sex);
        user.info.put("user_name", name);
        user.info.put("age", "26");
        user.info.put("height", "170");
        user.info.put("addr", "北京");
        user.info.put("img", name + ".jpg");
        return user;
    }

    /**
     * Adds 女1 to 女count in that order; the lists show the last one added first, so 40 women open
     * with 女40.
     */
    static void women(BackendServer server, int count) {
        for (int i = 1; i <= count; i++) {
            user(server, "0", "女" + i);
        }
    }

    /** Registers a new user of that sex, granted the powers; the server keeps him as me. */
    private Store.User register(boolean woman, String... powers) {
        // The newly registered user is looked up by the token the app saved, and his power list is
        // replaced.
        Screens.register(woman);
        me = server.store.userByToken(Config.getUserToken());
        server.store.powers.put(me.id, Arrays.asList(powers));
        return me;
    }

    /** Opens the main screen as the start screen does for a logged-in user: home tab, both lists loaded, socket logged in. */
    static MainActivity open(BackendServer server, Store.User me, Intent intent) {
        // A null Intent opens the screen without extras; the callers that need the recommend
        // screen pass the "main" extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.idleFor(200);
        // All four conditions must hold together within 5 s: the power was fetched, the chat
        // server sees me online, and both the recommended and the nearby lists have rows.
        assertTrue(Screens.waitUntil(() -> Config.getUserPower() != null && server.chat().isOnline(me.id)
                && filled(main, R.id.listview) && filled(main, R.id.right_listview), 5000));
        return main;
    }

    private MainActivity open() {
        return open(server, me, null);
    }

    private static boolean filled(MainActivity main, int listId) {
        ListView list = main.findViewById(listId);
        return list.getAdapter() != null && list.getChildCount() > 0;
    }

    /** The row of the list that shows the text. */
    static View row(ListView list, String text) {
        // Only attached children, the rows in view, are searched, so a row scrolled out of view is
        // not found and null comes back.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static int image(View view) {
        // Returns the resource id that the ImageView's drawable was created from, so tests can
        // compare it with hi_on_big or hi_off_big.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The hellos ("like" messages) the chat server routed from one user to another. */
    static List<Map<String, Object>> hellos(BackendServer server, Store.User from, Store.User to) {
        List<Map<String, Object>> hellos = new ArrayList<>();
        for (Map<String, Object> message : server.chat().messages) {
            // Keeps only "like" messages from one id to the other, in the order the server
            // received them.
            if ("like".equals(message.get("media")) && from.id.equals(message.get("from_client_id")) && to.id.equals(message.get("to_client_id"))) {
                hellos.add(message);
            }
        }
        return hellos;
    }

    /** Taps the view with a finger (a disabled view ignores it), and lets what it sends reach the chat server and its animation end. */
    static void tap(BackendServer server, View view) {
        // Frames are counted before the touch, so the wait below ends as soon as the tap sends
        // anything new.
        int frames = server.chat().frames.size();
        // DOWN then UP at the view's centre, with event times 100 ms apart.
        touch(view, new float[]{view.getHeight() / 2f, view.getHeight() / 2f}, new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}, 100);
        Screens.idleFor(100);
        // The wait's result is ignored, so a tap that sends nothing, such as one on a user already
        // greeted, just costs 500 ms.
        Screens.waitUntil(() -> server.chat().frames.size() > frames, 500);
        Screens.idleFor(1000);
    }

    static String dialogText() {
        // Returns an empty string when no dialog was shown; otherwise it joins every text of the
        // latest dialog with "|", so contains matches any part of it.
        return ShadowDialog.getLatestDialog() == null ? "" : String.join("|", Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** Pulls the list's frame down as a finger would, and waits for the refresh to end. */
    static void pull(ListView list) {
        View view = list;
        // The list must sit inside a c_2; the loop climbs the parents until it reaches one.
        while (!(view instanceof c_2)) {
            view = (View) view.getParent();
        }
        c_2 frame = (c_2) view;
        // Down at y 20, moves to 60, 400 and 700, and release at 700: a 680 px drag in steps 50 ms
        // apart.
        float[] ys = {20, 60, 400, 700, 700};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        touch(frame, ys, actions, 50);
        // frame.c() must be true just after the release and turn false within 5 s, or the test
        // fails.
        assertTrue(frame.c());
        assertTrue(Screens.waitUntil(() -> !frame.c(), 5000));
        Screens.idleFor(100);
    }

    /** Scrolls to the list's end as a finger would, so that the next page loads. */
    static void scrollToEnd(ListView list) {
        // Selecting the last item brings the end into view; the drag below then moves the finger
        // up from y 300 to 100, with events 2 s apart.
        list.setSelection(list.getAdapter().getCount() - 1);
        Screens.idleFor(100);
        float[] ys = {300, 250, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        touch(list, ys, actions, 2000);
        // The count is taken before idling; if it doesn't change within 3 s the method returns
        // anyway, which is how a scroll at the server's last page ends.
        int count = list.getAdapter().getCount();
        Screens.idleFor(800);
        Screens.waitUntil(() -> list.getAdapter().getCount() != count, 3000);
    }

    static void touch(View view, float[] ys, int[] actions, long interval) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // All events share the down time now, and event i is stamped now + i × interval at the
            // view's horizontal centre. ys and actions are read by the same index, so ys must be
            // at least as long as actions.
            MotionEvent event = MotionEvent.obtain(now, now + i * interval, actions[i], view.getWidth() / 2f, ys[i], 0);
            view.dispatchTouchEvent(event);
            // Each event comes from MotionEvent.obtain and is recycled once dispatched.
            event.recycle();
        }
    }

    /** The data of each user-list request that the server gets from now on. */
    private List<String> asks() {
        // Synchronized because the route handler adds to it while the test reads it.
        List<String> asks = Collections.synchronizedList(new ArrayList<>());
        // The current handler is kept and called after recording, so responses stay the same; only
        // requests made after this call are seen, so it must run before open.
        BackendServer.Route list = server.route("a-info-ulist.do");
        server.route("a-info-ulist.do", call -> {
            asks.add(call.param("data"));
            return list.handle(call);
        });
        return asks;
    }

    private static String firstName(ListView list) {
        // Returns an empty string when the list has no rows; otherwise the first text of the top
        // row, the user's name.
        return list.getChildCount() == 0 ? "" : Screens.texts(list.getChildAt(0)).get(0);
    }

    // MainActivity after registration
    @Test
    public void afterRegistrationTheMainScreenOpensOnHomeOffersUsersToGreetAndSwitchesTabs() {
        user(server, "0", "小美");
        register(false);
        // The "main" extra of 1 makes MainActivity start RecommendActivity, as asserted below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("main", 1);
        MainActivity main = open(server, me, intent);
        assertEquals(RecommendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        View root = main.getWindow().getDecorView();
        // All five tab labels must be found on screen.
        for (String tab : new String[]{"首页", "寻找", "征友", "消息", "我"}) {
            assertTrue(tab, Screens.withText(root, tab) != null);
        }
        assertTrue(Screens.withText(root, "小美") != null);

        // The 寻找 tab shows 众里寻她 and hides the home list; switching back to home reverses both.
        Screens.click(main.findViewById(R.id.tab_hot));
        assertTrue(Screens.withText(root, "众里寻她") != null);
        assertNull(Screens.withText(root, "小美"));
        Screens.click(main.findViewById(R.id.tab_home));
        assertTrue(Screens.withText(root, "小美") != null);
        assertNull(Screens.withText(root, "众里寻她"));
    }

    @Test
    public void aManSeesRecommendedWomenInAGridThatSwitchesToAListWithTheirWish() {
        // friend_age 28-35 appears in the wish sentence with full-width digits, as asserted below.
        user(server, "0", "小美").info.put("friend_age", "28-35");
        user(server, "1", "阿强");
        register(false);
        MainActivity main = open();
        ListView list = main.findViewById(R.id.listview);
        assertTrue(Screens.texts(list).contains("小美"));
        // A man is shown only the sex "0" users.
        assertFalse(Screens.texts(list).contains("阿强"));
        assertTrue(row(list, "小美").findViewById(R.id.photo_1).isShown());

        // After switch_list, the row reads in this order: name, age, height, place, wish and the
        // two buttons.
        Screens.click(main.findViewById(R.id.switch_list));
        assertEquals(Arrays.asList("小美", "26岁", "170cm", "北京", "我希望你在北京，年龄在２８－３５之间，非诚勿扰。", "打招呼", "发消息"),
                Screens.texts(row(list, "小美")));
    }

    @Test
    public void theNearbyTabListsUsersNearestFirstWithDistanceAndEducation() {
        user(server, "0", "远的").info.put("addr", "广州");
        user(server, "0", "近的").info.put("edu", "本科");
        user(server, "0", "省内").info.put("addr", "北京市海淀");
        // With me in 北京, the expected distances are 3.0km for a user in 北京, 80.0km for 北京市海淀 and
        // 800.0km for 广州, nearest first; edu appears only on the row that has it.
        register(false).info.put("addr", "北京");
        MainActivity main = open();
        Screens.click(main.findViewById(R.id.ll_fujing));
        ListView nearby = main.findViewById(R.id.right_listview);
        assertTrue(nearby.isShown());
        assertEquals(Arrays.asList("招呼", "近的", "170cm", "本科", "3.0km"), Screens.texts(nearby.getChildAt(0)));
        assertEquals(Arrays.asList("招呼", "省内", "170cm", "80.0km"), Screens.texts(nearby.getChildAt(1)));
        assertEquals(Arrays.asList("招呼", "远的", "170cm", "800.0km"), Screens.texts(nearby.getChildAt(2)));
    }

    @Test
    public void tappingAUsersPhotoOpensTheirProfile() {
        Store.User her = user(server, "0", "小美");
        her.info.put("income", "5000-8000");
        register(false);
        MainActivity main = open();
        // The photo click passes the user's stored details as string extras, income included.
        Screens.click(row(main.findViewById(R.id.listview), "小美").findViewById(R.id.photo_1));
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(PROFILE, profile.getComponent().getClassName());
        assertEquals(her.id, profile.getStringExtra("user_id"));
        assertEquals("小美", profile.getStringExtra("user_name"));
        assertEquals("小美.jpg", profile.getStringExtra("user_img"));
        assertEquals("26", profile.getStringExtra("user_age"));
        assertEquals("170", profile.getStringExtra("user_height"));
        assertEquals("北京", profile.getStringExtra("user_addr"));
        assertEquals("5000-8000", profile.getStringExtra("user_income"));
    }

    @Test
    public void aWomanWithPower4SaysHiToAListedHotManWithOneTap() {
        Store.User him = user(server, "1", "阿强");
        him.info.put("hot", "1");
        // A woman with power 4 greets a hot man: no dialog, and exactly one hello.
        register(true, "4");
        MainActivity main = open();
        View like = row(main.findViewById(R.id.listview), "阿强").findViewById(R.id.like);
        assertEquals(R.mipmap.hi_off_big, image(like));
        tap(server, like);
        assertFalse(dialogText().contains("热度"));

        assertEquals("打过招呼了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, hellos(server, me, him).size());
        assertEquals("hi，很高兴遇到你, 求Hi", hellos(server, me, him).get(0).get("content"));
        assertEquals(R.mipmap.hi_on_big, image(row(main.findViewById(R.id.listview), "阿强").findViewById(R.id.like)));
        // The local Conversation is keyed by his id and mine, with media like and his name, and
        // the message tab then lists him.
        assertEquals(1, DataSupport.where("user_id = ? and me_user_id = ? and media = 'like' and user_name = ?", him.id, me.id, "阿强").count(Conversation.class));
        Screens.click(main.findViewById(R.id.tab_message));
        assertTrue(Screens.withText(main.findViewById(R.id.conversation_list), "阿强") != null);
    }

    @Test
    public void theMessageButtonOfARowOpensAChatWithThatUser() {
        Store.User him = user(server, "1", "阿强");
        him.info.put("hot", "1");
        register(true);
        MainActivity main = open();
        // ll_message starts ChatActivity, and user_hot carries his hot flag.
        Screens.click(row(main.findViewById(R.id.listview), "阿强").findViewById(R.id.ll_message));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(him.id, chat.getStringExtra("user_id"));
        assertEquals("阿强", chat.getStringExtra("user_name"));
        assertEquals("阿强.jpg", chat.getStringExtra("user_img"));
        assertTrue(chat.getBooleanExtra("user_hot", false));
    }

    // Paging
    @Test
    public void eachPullShowsTheNextPageUntilTheServersLastThenTheFirstAgain() {
        // With 40 women, newest first, each pull moves the top row down by 18: 女40, then 女22, then
        // 女4. After the last page (女4 to 女1), the next pull starts over at 女40.
        women(server, 40);
        register(false);
        ListView list = open().findViewById(R.id.listview);
        assertEquals("女40", firstName(list));
        pull(list);
        assertEquals("女22", firstName(list));
        pull(list);
        assertEquals("女4", firstName(list));
        pull(list);
        assertEquals("女40", firstName(list));
    }

    @Test
    public void scrollingLoadsTheNextPagesAndAPullAfterTheLastStartsOver() {
        women(server, 40);
        register(false);
        // Requests are recorded from before the screen opens, so the first load is counted too.
        List<String> asks = asks();
        ListView list = open().findViewById(R.id.listview);
        scrollToEnd(list);
        scrollToEnd(list);
        // Two scrolls leave 14 items, and a third sends no request, so the server's last page has
        // been reached.
        assertEquals(14, list.getAdapter().getCount());
        int asked = asks.size();
        scrollToEnd(list);
        assertEquals(asked, asks.size());
        // Every request made for a man asked for sex "0".
        for (String ask : asks) {
            assertTrue(ask, ask.contains("\"sex\":\"0\""));
        }
        // Back to the top before pulling; a pull after the last page returns to 女40.
        list.setSelection(0);
        Screens.idleFor(100);
        pull(list);
        assertEquals("女40", firstName(list));
    }

    @Test
    public void theNearbyTabLoadsItsNextPageOnScrollAndEndsAtTheServersLast() {
        women(server, 120);
        register(false);
        List<String> asks = asks();
        MainActivity main = open();
        Screens.click(main.findViewById(R.id.ll_fujing));
        ListView nearby = main.findViewById(R.id.right_listview);
        assertEquals(101, nearby.getAdapter().getCount());
        scrollToEnd(nearby);
        assertEquals(120, nearby.getAdapter().getCount());
        // With the last item in view, the footer text is gone and a further scroll asks the server
        // for nothing.
        nearby.setSelection(119);
        Screens.idleFor(100);
        assertTrue(Screens.texts(nearby).contains("女1"));
        assertFalse(Screens.texts(nearby).contains(main.getString(R.string.discover_list_footer)));
        int asked = asks.size();
        scrollToEnd(nearby);
        assertEquals(asked, asks.size());

        // A pull on the recommended list also resets the nearby list to its first 101 items.
        Screens.click(main.findViewById(R.id.ll_tuijian));
        pull(main.findViewById(R.id.listview));
        assertEquals(101, nearby.getAdapter().getCount());
    }

    @Test
    public void withPower1EveryPullShowsTheFirstPage() {
        women(server, 40);
        // Power 1 makes every pull show the first page: 女40 again, where the test above gets 女22
        // without it.
        register(false, "1");
        ListView list = open().findViewById(R.id.listview);
        pull(list);
        assertEquals("女40", firstName(list));
    }

    // One hi per user
    @Test
    public void aGreetedUserCannotBeGreetedAgainInEitherList() {
        // Five tries over like, ll_hello, a pull and the nearby hi_like send one hello in all; the
        // nearby icon is already on, though the greeting came from the other list.
        Store.User him = user(server, "1", "阿强");
        register(true);
        MainActivity main = open();
        ListView list = main.findViewById(R.id.listview);
        tap(server, row(list, "阿强").findViewById(R.id.like));
        tap(server, row(list, "阿强").findViewById(R.id.ll_hello));
        tap(server, row(list, "阿强").findViewById(R.id.like));
        pull(list);
        tap(server, row(list, "阿强").findViewById(R.id.like));
        Screens.click(main.findViewById(R.id.ll_fujing));
        View nearbyHi = row(main.findViewById(R.id.right_listview), "阿强").findViewById(R.id.hi_like);
        assertEquals(R.mipmap.hi_on_big, image(nearbyHi));
        tap(server, nearbyHi);
        assertEquals(1, hellos(server, me, him).size());
    }

    // VIP gate for hot users
    @Test
    public void aHotUserAsksWithoutPower4ForVipYetGetsTheOneHi() {
        // Without power 4 the dialog appears, yet the one hello is sent and the icon turns on;
        // after the dialog is dismissed, a second tap sends nothing.
        Store.User him = user(server, "1", "阿强");
        him.info.put("hot", "1");
        register(true);
        MainActivity main = open();
        ListView list = main.findViewById(R.id.listview);
        tap(server, row(list, "阿强").findViewById(R.id.like));
        assertTrue(dialogText(), dialogText().contains("TA的今日热度已满，赶快升级VIP，热度满了也能随时嗨TA！"));
        assertEquals(1, hellos(server, me, him).size());
        assertEquals(R.mipmap.hi_on_big, image(row(list, "阿强").findViewById(R.id.like)));
        ShadowDialog.getLatestDialog().dismiss();
        tap(server, row(list, "阿强").findViewById(R.id.like));
        assertEquals(1, hellos(server, me, him).size());
    }
}
