/*
 * Robolectric tests that seed the per-test BackendServer's store with users, powers and visit
 * rows, then open the Me tab's screens and check what their lists show and where a tap leads.
 * register signs a user in through the app and sets that user's powers in the store. visit adds
 * the rows the lists are built from. The screen is opened through fromMeTab or a direct
 * buildActivity, and the static list helper, which FocusListFragmentTest also uses, waits for
 * laid-out rows before any assertion reads them.
 */
package com.bridevo.base.fragment;

import static com.bridevo.base.fragment.PLHomeFragmentTest.dialogText;
import static com.bridevo.base.fragment.PLHomeFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.activity.MeFavoriteActivity;
import com.bridevo.base.activity.MeVisitActivity;
import com.bridevo.base.activity.WatchMeActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Me tab's lists of other users: who visited me, who favourited me, my favourites, follows. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteListFragmentTest {

    /**
     * A new server is started for each test, and its store is edited directly to seed what the
     * screens then fetch.
     */
    private BackendServer server;
    /**
     * Set as a side effect of register, so visit calls and assertions after it can refer to the
     * signed-in user.
     */
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        // Closes the app's WebSocket connection before the server it connects to is stopped.
        WebSocketManager.disconnect();
        server.stop();
    }

    /**
     * Looks the new user up by the token Config now holds and replaces that user's powers; with no
     * varargs the list is empty. The app's cached power is reset to null, which is the signal
     * fromMeTab waits on to know the main screen has fetched it again.
     */
    private Store.User register(boolean woman, String... powers) {
        Screens.register(woman);
        me = server.store.userByToken(Config.getUserToken());
        server.store.powers.put(me.id, Arrays.asList(powers));
        Config.setUserPower(null);
        return me;
    }

    /** The user looked at (type 1) or followed (type 0) me. */
    private void visit(Store.User from, Store.User to, int type) {
        // Stores the time in seconds; visits are appended, so a repeated pair adds a second row.
        server.store.visits.add(new Store.Visit(from.id, to.id, type, System.currentTimeMillis() / 1000));
    }

    /** Opens the main screen, then the Me tab's row; returns the screen it starts. */
    private Intent fromMeTab(int rowId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // register left the power null, so a non-null value means the main screen has loaded it;
        // the test fails if that takes longer than 5000 ms.
        assertTrue(Screens.waitUntil(() -> Config.getUserPower() != null, 5000));
        Screens.click(main.findViewById(R.id.tab_me));
        // Drains every activity started so far, so the next getNextStartedActivity returns only
        // the one started by the row click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        Screens.click(main.findViewById(rowId));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Waits until the screen's list shows rows, and returns it. */
    static ListView list(View root) {
        ListView list = root.findViewById(R.id.listview);
        // Lets queued work run first; the wait needs both an adapter and at least one child, so a
        // list that stays empty fails the assertion.
        Screens.idleFor(200);
        assertTrue(Screens.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 5000));
        return list;
    }

    @Test
    public void visitorsAreListedAndAManWithoutPower7GetsTheVipDialogForTheirProfile() {
        Store.User her = user(server, "0", "小美");
        // A man with an empty power list, the case the VIP gate applies to.
        register(false);
        visit(her, me, 1);
        Intent intent = fromMeTab(R.id.visit_who);
        assertEquals(MeVisitActivity.class.getName(), intent.getComponent().getClassName());
        MeVisitActivity visits = Robolectric.buildActivity(MeVisitActivity.class, intent).setup().get();
        ListView list = list(visits.getWindow().getDecorView());
        assertEquals("小美", Screens.texts(list.getChildAt(0)).get(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // No profile screen is started; the VIP dialog text is checked instead.
        assertNull(shadowOf(visits).getNextStartedActivity());
        assertTrue(dialogText(), dialogText().contains(visits.getString(R.string.dialog_content_open_vip_favorite)));

        // a new visitor shows after pulling the list down at its top
        visit(user(server, "0", "小丽"), me, 1);
        // The count leaves out footer views, so 2 means both visitors are rows after the refresh.
        PLHomeFragmentTest.pull(list);
        assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2, 5000));
    }

    // the gate is power 7 for men; a woman and a man granted it open the visitor's profile
    @Test
    public void aWomanOrAManWithPower7OpensTheVisitorsProfile() {
        // Two passes on the same server: the empty array registers a woman with no powers
        // (powers.length == 0), the {"7"} array a man with power 7. Each pass creates its own
        // visitor and registration.
        for (String[] powers : new String[][]{{}, {"7"}}) {
            Store.User him = user(server, "1", "阿强");
            register(powers.length == 0, powers);
            visit(him, me, 1);
            MeVisitActivity visits = Robolectric.buildActivity(MeVisitActivity.class, fromMeTab(R.id.visit_who)).setup().get();
            ListView list = list(visits.getWindow().getDecorView());
            list.performItemClick(list.getChildAt(0), 0, 0);
            Intent profile = shadowOf(visits).getNextStartedActivity();
            assertEquals(PLHomeFragmentTest.PROFILE, profile.getComponent().getClassName());
            assertEquals(him.id, profile.getStringExtra("user_id"));
            assertEquals("阿强", profile.getStringExtra("user_name"));
        }
    }

    // paging; stopping at the footer twice before the next page arrives loads it once
    @Test
    public void visitorsArePagedByTwentyOnScroll() {
        // A woman registers here, and 45 visitors give pages of 20, 20 and 5.
        register(true);
        for (int i = 1; i <= 45; i++) {
            visit(user(server, "1", "男" + i), me, 1);
        }
        MeVisitActivity visits = Robolectric.buildActivity(MeVisitActivity.class).setup().get();
        ListView list = list(visits.getWindow().getDecorView());
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        // The last adapter position is the footer, so the drags below start from the list's end.
        list.setSelection(list.getAdapter().getCount() - 1);
        Screens.idleFor(100);
        // The finger moves up from y 300 to 100, a pull past the end. The same gesture is sent
        // twice, and the expected count after it is 40, one page more than the first 20.
        float[] ys = {300, 250, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        PLHomeFragmentTest.touch(list, ys, actions, 2000);
        PLHomeFragmentTest.touch(list, ys, actions, 2000);
        assertTrue(Screens.waitUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 40, 5000));
        Screens.idleFor(300);
        // Once the last 5 arrive the footer is gone, so the count is the whole 45 with no footer
        // views.
        PLHomeFragmentTest.scrollToEnd(list);
        assertEquals(45, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals(0, list.getFooterViewsCount());
    }

    /** The shown list of MeFavoriteActivity's tab (its fragment's tag). */
    private static ListView tab(MeFavoriteActivity activity, String tag) {
        // Finds the tab's fragment in the platform fragment manager by tag; an unknown tag returns
        // null, and getView then throws.
        return list(activity.getFragmentManager().findFragmentByTag(tag).getView());
    }

    // who favourited a man needs power 15, his own favourites none
    @Test
    public void theFavouriteTabsListWhoFavouritedMeAndMyFavouritesWhichASwipeCancels() {
        Store.User her = user(server, "0", "小美");
        Store.User fan = user(server, "0", "小丽");
        register(false);
        visit(fan, me, 0);
        visit(me, her, 0);
        MeFavoriteActivity favorites = Robolectric.buildActivity(MeFavoriteActivity.class).setup().get();
        ListView fans = tab(favorites, "favorited");
        assertEquals(Arrays.asList("小丽"), names(fans));
        fans.performItemClick(fans.getChildAt(0), 0, 0);
        // Without power 15, as the comment above the test says, tapping a fan starts nothing and
        // shows the VIP dialog.
        assertNull(shadowOf(favorites).getNextStartedActivity());
        assertTrue(dialogText(), dialogText().contains(favorites.getString(R.string.dialog_content_open_vip_favorite)));

        Screens.click(favorites.findViewById(R.id.favorite_btn));
        ListView mine = tab(favorites, "favorite");
        assertEquals(Arrays.asList("小美"), names(mine));
        mine.performItemClick(mine.getChildAt(0), 0, 0);
        // My own favourites need no power, so the tap opens her profile with her id.
        assertEquals(her.id, shadowOf(favorites).getNextStartedActivity().getStringExtra("user_id"));
        // The swipe opens the row's menu. Cancelling removes the only row, so only footer views
        // remain, and the store keeps no type-0 visit from me.
        swipeLeft(mine);
        Screens.click(Screens.withText(mine, "取消收藏"));
        assertTrue(Screens.waitUntil(() -> mine.getAdapter().getCount() == mine.getFooterViewsCount(), 5000));
        assertTrue(server.store.visits.stream().noneMatch(v -> v.type == 0 && v.userId.equals(me.id)));
    }

    // a followed user's row shows his name, age and height
    @Test
    public void theFollowTabsShowTheirRowsOrTheirEmptyText() {
        Store.User him = user(server, "1", "阿强");
        register(true);
        visit(me, him, 0);
        Intent intent = fromMeTab(R.id.guanzhu_container);
        assertEquals(WatchMeActivity.class.getName(), intent.getComponent().getClassName());
        WatchMeActivity watch = Robolectric.buildActivity(WatchMeActivity.class, intent).setup().get();
        View root = watch.getWindow().getDecorView();
        Screens.idleFor(200);
        // The wait's result is not asserted; the idle after it gives the first page time to show
        // its empty text.
        Screens.waitUntil(() -> ((ListView) root.findViewById(R.id.listview)).getAdapter() != null, 5000);
        Screens.idleFor(600);
        // The first page lists who follows me, which is nobody, so its empty text is found.
        assertTrue(Screens.withText(root, "竟然没有人关注，快去完善资料吧") != null);
        Screens.click(watch.findViewById(R.id.receive_btn));
        View mine = ((ViewGroup) watch.findViewById(R.id.viewpager)).getChildAt(1);
        ListView rows = list(mine);
        // These counts include footer views, so 1 and 2 also show the list has none.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(Arrays.asList("招呼", "阿强", "26岁", "170cm"), Screens.texts(rows.getChildAt(0)));
        visit(me, user(server, "1", "阿明"), 0);
        PLHomeFragmentTest.pull(rows);
        assertEquals(2, rows.getAdapter().getCount());
        Screens.idleFor(600);
        // With rows present, the follows page does not show its empty text.
        assertNull(Screens.withText(mine, "咦？竟然没有人关注别人，快去看看吧！"));
    }

    /**
     * Reads the name view of each laid-out child and skips children that have none, such as
     * footers. Only rows attached as children are seen, not the whole adapter.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.name) != null) {
                names.add(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString());
            }
        }
        return names;
    }

    /** Drags the list's first row to the left as a finger would, opening its swipe menu. */
    private static void swipeLeft(ListView list) {
        // At the row's vertical middle, the finger starts 20 px in from the right edge and ends
        // 400 px in. The events share one down time and are 50 ms apart.
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        float[] xs = {list.getWidth() - 20f, list.getWidth() - 60f, list.getWidth() - 400f, list.getWidth() - 400f};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(event);
            // Each event is returned to the pool once it has been dispatched.
            event.recycle();
        }
        // Lets work posted by the gesture run before the caller clicks the opened menu.
        Screens.idleFor(100);
    }
}
