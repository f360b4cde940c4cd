package com.bridevo.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PresentMallActivityTest {

    private BackendServer server;
    private Store.User me;
    private Store.User her;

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
        WebSocketManager.disconnect();
        server.stop();
    }

    // G1
    @Test
    public void buysAGiftAndSendsIt() {
        me.info.put("currency", "100");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PresentMallActivity.class)
                .putExtra("user_id", her.id).putExtra("user_img", "her.jpg").putExtra("user_name", "小美");
        PresentMallActivity mall = Robolectric.buildActivity(PresentMallActivity.class, intent).setup().get();
        RecyclerView grid = mall.findViewById(R.id.recyclerview);
        assertTrue(Screens.waitUntil(() -> Screens.texts(grid).contains("10 金币"), 5000));
        Screens.click(grid.getChildAt(0).findViewById(R.id.present_item));
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(Screens.texts(dialog.getWindow().getDecorView()));
        Screens.click(Screens.withText(dialog.getWindow().getDecorView(), "确定"));
        Screens.waitUntil(() -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        System.out.println(ShadowToast.getTextOfLatestToast() + " " + me.info.get("currency") + " " + mall.isFinishing());
        Screens.waitUntil(() -> false, 1000);
        System.out.println(server.chat().frames);
    }
}
