package com.bridevo.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.config.Config;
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

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Another member's profile (UserInfoDetialNewActivity), opened from the home list. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDetialNewActivityTest {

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

    private Store.User member(String sex, String name) {
        Store.User user = server.store.addUser();
        user.info.put("sex", sex);
        user.info.put("user_name", name);
        user.info.put("age", "26");
        user.info.put("height", "170");
        user.info.put("addr", "北京");
        user.info.put("img", name + ".jpg");
        return user;
    }

    private static Map<String, Object> photo(String id, String url) {
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("id", id);
        photo.put("img_url", url);
        return photo;
    }

    /** A new man with the powers opens the main screen and taps her row in the home list; her profile is loaded. */
    private UserInfoDetialNewActivity profile(Store.User her, String... powers) {
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
        server.store.powers.put(me.id, Arrays.asList(powers));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idleFor(200);
        ListView list = main.findViewById(R.id.listview);
        assertTrue(Screens.waitUntil(() -> Config.getUserPower() != null && server.chat().isOnline(me.id)
                && list.getChildCount() > 0, 5000));
        Screens.click(list.getChildAt(0).findViewById(R.id.photo_1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        UserInfoDetialNewActivity profile = Robolectric.buildActivity(UserInfoDetialNewActivity.class, intent).setup().get();
        Screens.waitUntil(() -> false, 1500);
        return profile;
    }

    // E1
    @Test
    public void theProfileShowsTheMember() {
        Store.User her = member("0", "小美");
        her.info.put("edu", "本科");
        her.info.put("friend_addr", "北京");
        her.info.put("friend_age", "28-35");
        her.info.put("wechat", "xiaomei88");
        her.info.put("image_list", Arrays.asList(photo("1", "a.jpg"), photo("2", "b.jpg")));
        OthersApi.State gifts = OthersApi.state(server);
        gifts.presents.add(new OthersApi.Sent("1", gifts.mall.get(0), "1", her.id, 0));
        gifts.presents.add(new OthersApi.Sent("2", gifts.mall.get(0), "1", her.id, 0));
        UserInfoDetialNewActivity profile = profile(her);
        System.out.println(Screens.texts(profile.getWindow().getDecorView()));
        System.out.println(server.store.visits.size());
    }
}
