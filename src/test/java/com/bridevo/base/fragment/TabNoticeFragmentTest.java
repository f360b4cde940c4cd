/*
 * Robolectric tests of the ranking tab, run against a fresh backend that is seeded with users and
 * visits before the screen opens. rankingTab registers a man, opens the tab and stores the
 * MainActivity in main. shownList reads that field, so it may only be called after rankingTab.
 * shownList finds the pager page that currently fills the screen, and names reads the first text
 * of each row's title. The tests check the ranking order, the medals and the profile Intent on the
 * women's page, and check that rows of the user's own sex open nothing.
 */
package com.bridevo.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.MainActivity;
import com.bridevo.base.config.Config;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabNoticeFragmentTest {

    private BackendServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sex is passed as a code: the tests put users with "0" on the women's page and "1" on the
     * men's page. The returned record supplies the id that visits and Intent checks use.
     */
    private Store.User user(String sex, String name) {
        Store.User user = server.store.addUser();
        user.info.put("sex", sex);
        user.info.put("user_name", name);
        user.info.put("age", "26");
        return user;
    }

    /** A new man on the "征友" tab, once the ranking has loaded; returns the men's list shown. */
    private ListView rankingTab() {
        Screens.register(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click(main.findViewById(R.id.tab_notice));
        // The wait ends once the shown list has rows; the men's list already includes the man who
        // just registered.
        Screens.waitUntil(() -> shownList().getCount() > 0, 5000);
        return shownList();
    }

    /** The list of the page the ranking's pager shows. */
    private ListView shownList() {
        ViewPager pager = main.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page lying exactly under the scroll offset is the one on screen; for example,
            // with pages of width w the second page shows when getScrollX() equals w. If no page
            // lines up, as in mid-scroll, the method returns null.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.listview);
            }
        }
        return null;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Only rows laid out as child views are read, so the list holds what is on screen, not
        // every item in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(Screens.texts(list.getChildAt(i).findViewById(R.id.title)).get(0));
        }
        return names;
    }

    @Test
    public void womenAreRankedOnTheirPageWithMedalsForTheFirstThreeAndOpenTheirProfile() {
        user("0", "小雪");
        Store.User second = user("0", "小雨");
        user("0", "小云");
        Store.User first = user("0", "小月");
        user("1", "小明");
        // 小月's id is the second argument in two visits and 小雨's in one. The expected order below
        // puts 小月 first and 小雨 second, then the two users with no visits, 小云 ahead of 小雪.
        server.store.visits.add(new Store.Visit(second.id, first.id, 1, 0));
        server.store.visits.add(new Store.Visit(first.id, first.id, 1, 0));
        server.store.visits.add(new Store.Visit(first.id, second.id, 1, 0));

        ListView men = rankingTab();
        // The registered man has no name of his own, so his row shows the default "用户" plus his
        // id, followed by 小明.
        assertEquals(List.of("用户" + Config.getUserId(), "小明"), names(men));
        Screens.click(main.findViewById(R.id.notice_girl_btn));
        ListView women = shownList();
        assertEquals(List.of("小月", "小雨", "小云", "小雪"), names(women));
        // Rows 0 to 2 must show these three drawables in order; row 3 shows its rank as the text
        // "4" instead.
        int[] medals = {R.mipmap.find_im_ranking1, R.mipmap.find_im_ranking2, R.mipmap.find_im_ranking3};
        for (int i = 0; i < 3; i++) {
            ImageView medal = women.getChildAt(i).findViewById(R.id.sort_imgv);
            assertEquals(medals[i], shadowOf(medal.getDrawable()).getCreatedFromResId());
        }
        assertEquals(List.of("4"), Screens.texts(women.getChildAt(3).findViewById(R.id.sort_texv)));

        // Position 1 is the second row, 小雨, so the Intent must carry her id and name.
        women.performItemClick(women.getChildAt(1), 1, 1);
        Intent profile = shadowOf(main).getNextStartedActivity();
        // The profile activity's class name comes from a string resource, not a class literal.
        assertEquals(main.getString(R.string.class_profile_activity), profile.getComponent().getClassName());
        assertEquals(second.id, profile.getStringExtra("user_id"));
        assertEquals("小雨", profile.getStringExtra("user_name"));
    }

    @Test
    public void rowsOfTheUsersOwnSexOpenNothing() {
        user("1", "小明");
        ListView men = rankingTab();
        // The user is a man, so tapping row 0 of the men's list must start nothing.
        men.performItemClick(men.getChildAt(0), 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
