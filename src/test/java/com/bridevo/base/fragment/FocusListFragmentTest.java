/*
 * Robolectric tests of the two boards QiangBangActivity shows in a view pager. Page 0 lists users
 * of the other sex with medals and a greet button, and page 1 lists one's own sex, where a place
 * is bought with gold. boards registers a man, opens the main screen's 寻找 tab and clicks the tile
 * found by its text, then waits until both pages have rows. Checks read the server's chat records,
 * the store's user info, toasts and dialogs, and the local LitePal tables. HelloBusiness's greeted
 * ids are cleared in setUp so no earlier test's greetings are carried in.
 */
package com.bridevo.base.fragment;

import static com.bridevo.base.fragment.PLHomeFragmentTest.dialogText;
import static com.bridevo.base.fragment.PLHomeFragmentTest.hellos;
import static com.bridevo.base.fragment.PLHomeFragmentTest.image;
import static com.bridevo.base.fragment.PLHomeFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.activity.QiangBangActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The boards (QiangBangActivity, FocusListFragment) from the 寻找 tab: say hi on the other sex's, rob a place on one's own. */
@RunWith(RobolectricTestRunner.class)
public class FocusListFragmentTest {

    private BackendServer server;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        HelloBusiness.clearHelloIds();
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        WebSocketManager.disconnect();
        server.stop();
    }

    /** A new man opens the 寻找 tab's tile showing this text; returns the boards, both loaded. */
    private QiangBangActivity boards(String tile) {
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
        MainActivity main = PLHomeFragmentTest.open(server, me, null);
        Screens.click(main.findViewById(R.id.tab_hot));
        // Drains the activities started so far, so the next one read is the boards screen started
        // by the tile.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        // The matching text view may not be clickable itself, so the loop climbs parents to the
        // first one with a click listener.
        View view = Screens.withText(main.findViewById(R.id.fragments), tile);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        Screens.click(view);
        Intent intent = shadowOf(main).getNextStartedActivity();
        QiangBangActivity boards = Robolectric.buildActivity(QiangBangActivity.class, intent).setup().get();
        // Both pages are loaded before returning, because each test reads one or the other.
        board(boards, 0);
        board(boards, 1);
        return boards;
    }

    /** The list of the board's page (0 the other sex's, 1 one's own), once loaded. */
    private static ListView board(QiangBangActivity boards, int page) {
        // Pages are the view pager's children in index order, and list waits until the chosen page
        // has rows.
        return FavoriteListFragmentTest.list(((ViewGroup) boards.findViewById(R.id.viewpager)).getChildAt(page));
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // On these boards a row's name is in its title view; children without one, such as
            // footers, are skipped.
            TextView name = list.getChildAt(i).findViewById(R.id.title);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void theOtherSexsBoardRanksWithMedalsAndARankedUserIsGreetedWithOneTap() {
        List<Store.User> women = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            women.add(user(server, "0", "女" + i));
        }
        QiangBangActivity boards = boards("照亮自己");
        assertTrue(Screens.withText(boards.getWindow().getDecorView(), "女神榜") != null);
        ListView list = board(boards, 0);
        // The board lists the four women in the order they were created. The first row carries the
        // glod_1 medal, and the fourth shows the NO.4 rank text.
        assertEquals(Arrays.asList("女1", "女2", "女3", "女4"), names(list));
        assertEquals(R.mipmap.glod_1, image(list.getChildAt(0).findViewById(R.id.item_img_glod)));
        assertTrue(Screens.texts(list.getChildAt(3)).contains("NO.4"));

        View hi = list.getChildAt(1).findViewById(R.id.hi_like);
        // The frame count is taken before the tap, so the wait ends once the greeting's frame
        // reaches the chat server.
        int frames = server.chat().frames.size();
        Screens.click(hi);
        Screens.waitUntil(() -> server.chat().frames.size() > frames, 3000);
        Screens.idleFor(1000);
        assertEquals("打过招呼了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, hellos(server, me, women.get(1)).size());
        // The greeting also creates one local Conversation row for that woman and me.
        assertEquals(1, DataSupport.where("user_id = ? and me_user_id = ?", women.get(1).id, me.id).count(Conversation.class));
        // The row is looked up again after the tap: its button now shows hi_on_big and is
        // disabled, so it cannot send a second greeting.
        View hiAgain = list.getChildAt(1).findViewById(R.id.hi_like);
        assertEquals(R.mipmap.hi_on_big, image(hiAgain));
        assertTrue(!hiAgain.isEnabled());
    }

    // the gold check
    @Test
    public void robbingAPlaceCostsItsPriceInGoldAndIsRefusedWithTheGoldDialogWhenShort() {
        // One woman and one man, so as a man my own board holds him and then me.
        user(server, "0", "小美");
        Store.User top = user(server, "1", "阿强");
        QiangBangActivity boards = boards("聚光灯");
        ListView own = board(boards, 1);
        assertEquals(Arrays.asList("阿强", me.info.get("user_name")), names(own));

        Screens.click(own.getChildAt(0).findViewById(R.id.hi_like));
        // The place costs 5 gold. A new user's balance falls short, so confirming brings the
        // shortage dialog and the order stays the same.
        assertTrue(dialogText(), dialogText().contains("该位置需要消耗5豆币"));
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertTrue(Screens.waitUntil(() -> dialogText().contains("豆币不足"), 5000));
        assertEquals(Arrays.asList("阿强", me.info.get("user_name")), names(own));
        ShadowDialog.getLatestDialog().dismiss();

        me.info.put("currency", "8");
        Screens.click(own.getChildAt(0).findViewById(R.id.hi_like));
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        assertTrue(Screens.waitUntil(() -> "抢榜成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Gives the board time to reload after the success toast.
        Screens.idleFor(200);
        assertTrue(Screens.waitUntil(() -> names(own).get(0).equals(me.info.get("user_name")), 5000));
        assertEquals("3", me.info.get("currency"));
        assertEquals(top.info.get("user_name"), names(own).get(1));
    }
}
