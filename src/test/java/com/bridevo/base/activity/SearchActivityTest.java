/*
 * Covers the search filter reached from the home tab and its result list, against a BackendServer
 * per test. user seeds the store with members; filter registers a man, grants him the given power
 * codes, opens the main screen and follows its 筛选 link; search starts the result screen and waits
 * for its list. names keeps only the list texts that start with 小, which every seeded name does,
 * so assertions compare member names alone.
 */
package com.bridevo.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.config.Config;
import com.bridevo.base.widget.form.ToggleButton;
import com.bridevo.base.widget.wheel.WheelView;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every seeded user has height 165; tests vary only sex, name, age and wechat.
     */
    private Store.User user(String sex, String name, String age, String wechat) {
        Store.User user = server.store.addUser();
        user.info.put("sex", sex);
        user.info.put("user_name", name);
        user.info.put("age", age);
        user.info.put("height", "165");
        user.info.put("wechat", wechat);
        return user;
    }

    /** A new man with these privileges opens the main screen (which loads them) and taps "筛选" on the home tab. */
    private SearchActivity filter(String... powers) {
        Screens.register(false);
        // Powers are keyed by the new user's id and must be set before the main screen loads them.
        server.store.powers.put(Config.getUserId(), Arrays.asList(powers));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the powers are in Config, where the search screen reads them.
        Screens.waitUntil(() -> Config.getUserPower() != null, 5000);
        Screens.click(Screens.withText(main.findViewById(R.id.fragments), "筛选"));
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, search).setup().get();
    }

    /** Picks the age range on the age row's wheels and confirms. */
    private void chooseAges(SearchActivity search, int min, int max) {
        Screens.click(search.findViewById(R.id.age).findViewById(R.id.form_content));
        // The min wheel lists ages from 18 and the max wheel lists ages after the chosen min, so
        // 25 to 30 sets items 7 and 4.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.wheelview_min)).setCurrentItem(min - 18);
        ((WheelView) dialog.findViewById(R.id.wheelview_max)).setCurrentItem(max - min - 1);
        Screens.click(dialog.findViewById(R.id.confirm));
    }

    /** Taps "搜索" and returns the result screen it opens, once its list has loaded. */
    private SearchResultActivity search(SearchActivity search) {
        Screens.click(Screens.withText(search.findViewById(R.id.header), "搜索"));
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        ListView list = result.findViewById(R.id.listview);
        // Idles before and after the adapter appears so the list has its rows when it is read.
        Screens.idleFor(200);
        Screens.waitUntil(() -> list.getAdapter() != null, 5000);
        Screens.idleFor(600);
        return result;
    }

    private static List<String> names(SearchResultActivity result) {
        List<String> texts = Screens.texts(result.findViewById(R.id.listview));
        // Drops labels such as age or height; only the seeded names begin with 小.
        texts.removeIf(text -> !text.startsWith("小"));
        return texts;
    }

    @Test
    public void aManFiltersWomenByAgeFromTheHomeScreenAndOpensAProfileAmongTheResults() {
        // Only 小雨 is a woman aged 25 to 30; 小明 has the same age but is a man.
        user("0", "小雪", "22", "");
        Store.User match = user("0", "小雨", "28", "");
        user("0", "小云", "35", "");
        user("1", "小明", "28", "");
        SearchActivity search = filter();
        chooseAges(search, 25, 30);
        assertTrue(Screens.texts(search.findViewById(R.id.age)).contains("25-30"));

        SearchResultActivity result = search(search);
        assertEquals(List.of("小雨"), names(result));
        ListView list = result.findViewById(R.id.listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent profile = shadowOf(result).getNextStartedActivity();
        // The profile screen's class name comes from a string resource.
        assertEquals(result.getString(R.string.class_profile_activity), profile.getComponent().getClassName());
        assertEquals(match.id, profile.getStringExtra("user_id"));
    }

    @Test
    public void withoutAnAddressAgeOrHeightItAsksForOneAndDoesNotSearch() {
        // Power 6 lets the WeChat toggle turn on, but the toggle alone is not a search condition.
        SearchActivity search = filter("6");
        Screens.click(search.findViewById(R.id.weixin));
        Screens.click(Screens.withText(search.findViewById(R.id.header), "搜索"));
        assertEquals("您未设置搜索条件，请设置搜索条件后搜索", ShadowToast.getTextOfLatestToast());
        // No screen was started.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void aManWithoutPowerSixCanUseNeitherTheWeChatNorTheAdvancedConditions() {
        SearchActivity search = filter();
        ToggleButton wechat = search.findViewById(R.id.weixin);
        Screens.click(wechat);
        // Without power 6 the toggle stays off and the VIP dialog shows instead.
        assertFalse(wechat.isToggleOn());
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(search.getString(R.string.dialog_content_open_vip_search)));

        // Education is one of the advanced rows, and it too asks for membership.
        Screens.click(search.findViewById(R.id.edu).findViewById(R.id.form_content));
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("开通会员即可使用高级搜索!"));
    }

    @Test
    public void withPowerSixAManFindsOnlyWomenWhoGaveTheirWeChat() {
        // Same age, differing only in wechat: a value, empty, and 0; only xue88 must be found.
        user("0", "小雪", "28", "xue88");
        user("0", "小雨", "28", "");
        user("0", "小云", "28", "0");
        SearchActivity search = filter("6");
        Screens.click(search.findViewById(R.id.weixin));
        assertTrue(((ToggleButton) search.findViewById(R.id.weixin)).isToggleOn());
        chooseAges(search, 25, 30);
        assertEquals(List.of("小雪"), names(search(search)));
    }
}
