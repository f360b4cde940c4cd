/*
 * Drives the nearby list opened from the 寻找 tab's tile. Each test seeds store users, then the
 * nearby helper registers a man living in 北京, sets his powers, opens MainActivity and starts
 * NearByActivity from the Intent the tile click recorded. The tests check row order and distances,
 * that a user gets only one greeting, the profile Intent, paging by scroll, and that a hot user is
 * not greeted without power 4. Seeding, tapping and greeting lookups reuse the static helpers of
 * PLHomeFragmentTest.
 */
package com.bridevo.base.fragment;

import static com.bridevo.base.fragment.PLHomeFragmentTest.dialogText;
import static com.bridevo.base.fragment.PLHomeFragmentTest.hellos;
import static com.bridevo.base.fragment.PLHomeFragmentTest.image;
import static com.bridevo.base.fragment.PLHomeFragmentTest.row;
import static com.bridevo.base.fragment.PLHomeFragmentTest.tap;
import static com.bridevo.base.fragment.PLHomeFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.activity.NearByActivity;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.model.Conversation;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** "近水楼台" (NearByActivity, PLNearbyFragment): the nearby list with say hi, from the 寻找 tab. */
@RunWith(RobolectricTestRunner.class)
public class NearByActivityTest {

    private BackendServer server;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        // Clears the greeting ids that HelloBusiness keeps, so a hi from an earlier test cannot
        // leave a row already marked as greeted.
        HelloBusiness.clearHelloIds();
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        // The socket is closed before the server stops.
        WebSocketManager.disconnect();
        server.stop();
    }

    /** A registered man with the powers opens the 寻找 tab's "近水楼台" tile; the list is loaded. */
    private NearByActivity nearby(String... powers) {
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
        // My address is set before the list loads; with 北京 here, the first test expects 3.0km for
        // a user in 北京 and 800.0km for one in 广州.
        me.info.put("addr", "北京");
        server.store.powers.put(me.id, Arrays.asList(powers));
        MainActivity main = PLHomeFragmentTest.open(server, me, null);
        Screens.click(main.findViewById(R.id.tab_hot));
        Screens.click(main.findViewById(R.id.beauty_mall_container));
        // Under Robolectric the tile click only records the Intent, so the activity is built from
        // it here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        NearByActivity nearby = Robolectric.buildActivity(NearByActivity.class, intent).setup().get();
        Screens.idleFor(200);
        ListView list = nearby.findViewById(R.id.listview);
        // Fails the test if no row appears within 5 s.
        assertTrue(Screens.waitUntil(() -> list.getChildCount() > 0, 5000));
        return nearby;
    }

    @Test
    public void nearbyUsersAreListedNearestFirstGreetedWithOneTapAndOpenTheirProfile() {
        Store.User far = user(server, "0", "远的");
        far.info.put("addr", "广州");
        Store.User near = user(server, "0", "近的");
        near.info.put("hot", "1");
        // Power 4 lets the man greet the hot user without the VIP dialog.
        NearByActivity nearby = nearby("4");
        ListView list = nearby.findViewById(R.id.listview);
        assertEquals(Arrays.asList("招呼", "近的", "170cm", "3.0km"), Screens.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("招呼", "远的", "170cm", "800.0km"), Screens.texts(list.getChildAt(1)));

        // One tap sends a single like to the chat server, shows the toast, turns the icon on and
        // stores a local Conversation row.
        tap(server, row(list, "近的").findViewById(R.id.hi_like));
        assertFalse(dialogText().contains("热度"));
        assertEquals("打过招呼了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, hellos(server, me, near).size());
        assertEquals(R.mipmap.hi_on_big, image(row(list, "近的").findViewById(R.id.hi_like)));
        assertEquals(1, DataSupport.where("user_id = ? and me_user_id = ? and media = 'like'", near.id, me.id).count(Conversation.class));
        // A second tap sends nothing more, and tap returns once its 500 ms wait runs out.
        tap(server, row(list, "近的").findViewById(R.id.hi_like));
        assertEquals(1, hellos(server, me, near).size());

        list.performItemClick(row(list, "近的"), 0, 0);
        Intent profile = shadowOf(nearby).getNextStartedActivity();
        assertEquals(PLHomeFragmentTest.PROFILE, profile.getComponent().getClassName());
        assertEquals(near.id, profile.getStringExtra("user_id"));
        assertEquals("近的", profile.getStringExtra("user_name"));
        // user_hot is true because 近的 has hot set to 1.
        assertTrue(profile.getBooleanExtra("user_hot", false));
    }

    // Paging
    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // With 120 women, the first load holds 100 and the scroll brings in the last 20.
        PLHomeFragmentTest.women(server, 120);
        ListView list = nearby().findViewById(R.id.listview);
        assertEquals(100, list.getAdapter().getCount());
        PLHomeFragmentTest.scrollToEnd(list);
        assertEquals(120, list.getAdapter().getCount());
    }

    // VIP gate for hot users
    @Test
    public void aHotUserIsNotGreetedWithoutPower4ButAsksForVip() {
        Store.User her = user(server, "0", "小美");
        her.info.put("hot", "1");
        ListView list = nearby().findViewById(R.id.listview);
        tap(server, row(list, "小美").findViewById(R.id.hi_like));
        assertTrue(dialogText(), dialogText().contains("Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！"));
        assertTrue(hellos(server, me, her).isEmpty());
        assertEquals(R.mipmap.hi_off_big, image(row(list, "小美").findViewById(R.id.hi_like)));
    }
}
