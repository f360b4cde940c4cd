/*
 * Checks the list of users who answered the registered user's personals. The backend store is
 * seeded with 25 answers and LikeMeActivity is started from a plain Intent. The test then asserts
 * that the newest answer is on top, that the first page holds 20 rows and that all 25 are there
 * after a scroll to the end. It also checks that tapping a row starts the profile screen with that
 * user's id and name, using list and scroll helpers from PLHomeFragmentTest and
 * FavoriteListFragmentTest.
 */
package com.bridevo.base.fragment;

import static com.bridevo.base.fragment.PLHomeFragmentTest.user;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bridevo.base.Screens;
import com.bridevo.base.activity.LikeMeActivity;
import com.bridevo.base.config.Config;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** LikeMeActivity, started by its Intent, pages the users who answered my personals. */
@RunWith(RobolectricTestRunner.class)
public class LikeMeActivityTest {

    /**
     * A new server is started before each test and stopped after it, so every test sees an empty
     * store.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void whoAnsweredMyPersonalsIsPagedLatestFirstAndOpensTheirProfile() {
        Screens.register(true);
        Store.User me = server.store.userByToken(Config.getUserToken());
        List<String> answers = new ArrayList<>();
        // Answers are stored oldest first: 男1 at index 0 and 男25 at index 24.
        for (int i = 1; i <= 25; i++) {
            answers.add(user(server, "1", "男" + i).id);
        }
        server.store.personalsAnswers.put(me.id, answers);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LikeMeActivity.class);
        LikeMeActivity likes = Robolectric.buildActivity(LikeMeActivity.class, intent).setup().get();
        ListView list = FavoriteListFragmentTest.list(likes.getWindow().getDecorView());
        // The top row is the last answer added.
        assertEquals("男25", Screens.texts(list.getChildAt(0)).get(0));
        // Footer rows are subtracted, so 20 of the 25 answers make up the first page.
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount());
        PLHomeFragmentTest.scrollToEnd(list);
        // This is the raw adapter count, so it holds only if no footer row is left once the last 5
        // answers are loaded.
        assertEquals(25, list.getAdapter().getCount());

        // The list goes back to the top so that child 0 is the 男25 row again before the click.
        list.setSelection(0);
        Screens.idleFor(100);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent profile = shadowOf(likes).getNextStartedActivity();
        assertEquals(PLHomeFragmentTest.PROFILE, profile.getComponent().getClassName());
        // Index 24 is 男25, the row that was clicked.
        assertEquals(answers.get(24), profile.getStringExtra("user_id"));
        assertEquals("男25", profile.getStringExtra("user_name"));
    }
}
