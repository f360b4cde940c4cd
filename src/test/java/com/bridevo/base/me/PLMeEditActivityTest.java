/*
 * Covers the profile editor reached from the Me tab's arrow, whose three tabs (basic, detail and
 * wishes) each sit on a ViewPager page with its own save button. choose drives any form row
 * through its dialog, either typing text or turning the wheel to the second item. The test wraps
 * the server's a-info-sinfo.do route to record each data payload sent. It checks four things: an
 * unsaved change leaves the cached user alone, a bad WeChat ID is refused with its tip, a save
 * sends only the changed fields, and a reopened editor shows what the server now holds.
 */
package com.bridevo.base.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.PLMeEditActivity;
import com.bridevo.base.config.Config;
import com.bridevo.base.widget.form.FormView;
import com.bridevo.base.widget.wheel.WheelView;
import com.bridevo.base.websocket.WebSocketManager;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PLMeEditActivityTest {

    private BackendServer server;
    private Store.User me;
    private Intent open;

    @Before
    public void setUp() throws Exception {
        WebSocketManager.disconnect();
        server = Screens.startServer();
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
        // The Intent is captured once per test, and each call to edit builds a fresh activity from
        // it.
        open = MeMedia.tap(MeMedia.meTab(), R.id.me_ic_arrow_right);
    }

    @After
    public void tearDown() {
        WebSocketManager.disconnect();
        server.stop();
    }

    private PLMeEditActivity edit(int tab) {
        PLMeEditActivity screen = Robolectric.buildActivity(PLMeEditActivity.class, open).setup().get();
        // Waits the full 500 ms so the editor's data loads before the tab is tapped.
        Screens.waitUntil(() -> false, 500);
        Screens.click(screen.findViewById(tab));
        return screen;
    }

    /**
     * Taps the form's row and confirms its dialog, typing the text first where it asks for one
     * (else turning its wheel to the second item).
     */
    static void choose(View form, String typed) {
        Screens.click(((FormView) form).findViewById(R.id.form_content));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null typed selects the wheel path: text dialogs have an edit field, list dialogs have
        // a wheel.
        if (typed != null) {
            ((EditText) dialog.findViewById(R.id.edit)).setText(typed);
        } else {
            // The dialog's wheel is found by a depth-first search of its view tree and set to
            // index 1, the second item.
            wheel(dialog.getWindow().getDecorView()).setCurrentItem(1);
        }
        Screens.click(dialog.findViewById(R.id.confirm));
    }

    private static WheelView wheel(View view) {
        if (view instanceof WheelView) {
            return (WheelView) view;
        }
        // Children are searched depth-first in index order. The loop condition stops at once when
        // the view is not a ViewGroup, so a leaf that is not a wheel returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WheelView found = wheel(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The save button of the tab's page (each page has one). */
    private static View save(PLMeEditActivity screen, int page) {
        // page is a child index in the ViewPager; the test passes 0, 1 and 2 for the basic, detail
        // and wishes tabs.
        return ((ViewGroup) screen.findViewById(R.id.viewpager)).getChildAt(page).findViewById(R.id.save);
    }

    private static String shown(PLMeEditActivity screen, int form) {
        return ((FormView) screen.findViewById(form)).getFormValue();
    }

    // only the changed fields are sent
    @Test
    public void theThreeTabsSaveWhatWasChangedAndShowItWhenReopened() {
        List<String> sent = new ArrayList<>();
        // Keeps the original handler so the wrapper can log the data parameter and still let the
        // server save it.
        BackendServer.Route save = server.route("a-info-sinfo.do");
        server.route("a-info-sinfo.do", call -> {
            sent.add(call.param("data"));
            return save.handle(call);
        });
        // an address picked but never saved is not kept on the cached user
        PLMeEditActivity left = edit(R.id.basic_info);
        // Config.getUser() is the app's cached user; this is its address before any edit.
        String before = Config.getUser().getAddr();
        choose(left.findViewById(R.id.addr), null);
        assertNotEquals(before, shown(left, R.id.addr));
        // Leaving by back without saving must finish the screen and keep the cached address
        // unchanged.
        left.onBackPressed();
        assertTrue(left.isFinishing());
        assertEquals(before, Config.getUser().getAddr());

        PLMeEditActivity basic = edit(R.id.basic_info);
        choose(basic.findViewById(R.id.name), "小红");
        // a WeChat ID that breaks the row's pattern shows its tip and changes nothing; a valid one is saved
        choose(basic.findViewById(R.id.wechat), "8zhiqiu");
        assertEquals(basic.getString(R.string.me_edit_wechat_tip_text), ShadowToast.getTextOfLatestToast());
        choose(basic.findViewById(R.id.wechat), "zhiqiu8");
        choose(basic.findViewById(R.id.addr), null);
        Screens.click(save(basic, 0));
        assertTrue(Screens.waitUntil(basic::isFinishing, 5000));
        assertEquals("小红", me.info.get("user_name"));
        String addr = String.valueOf(me.info.get("addr"));
        assertFalse(addr.isEmpty());
        assertEquals(addr, Config.getUser().getAddr());
        assertTrue(Screens.waitUntil(() -> server.store.finishedTasks.getOrDefault(me.id, Set.of()).contains("2"), 5000));
        assertEquals("zhiqiu8", me.info.get("wechat"));
        // sent.get(0) is the basic save. Splitting on "name" gives n+1 parts for n occurrences, so
        // 3 means three fields were sent: name, the valid wechat and addr. The refused ID adds
        // none.
        assertEquals(3, sent.get(0).split("\"name\"").length - 1);

        PLMeEditActivity detail = edit(R.id.detail_info);
        choose(detail.findViewById(R.id.marriage), null);
        Screens.click(save(detail, 1));
        assertTrue(Screens.waitUntil(detail::isFinishing, 5000));
        String marriage = String.valueOf(me.info.get("marriage"));
        // The detail save must contain marriage and only one field, since 2 parts means one
        // "name".
        assertTrue(sent.get(1), sent.get(1).contains("marriage") && sent.get(1).split("\"name\"").length == 2);

        PLMeEditActivity wishes = edit(R.id.condition_info);
        choose(wishes.findViewById(R.id.friend_edu), null);
        Screens.click(save(wishes, 2));
        assertTrue(Screens.waitUntil(wishes::isFinishing, 5000));
        String friendEdu = String.valueOf(me.info.get("friend_edu"));

        // Rows of all three tabs are read from this screen, which was opened on the wishes tab.
        // Each must show the value the server stored.
        PLMeEditActivity again = edit(R.id.condition_info);
        assertEquals("小红", shown(again, R.id.name));
        assertEquals(addr, shown(again, R.id.addr));
        assertEquals(marriage, shown(again, R.id.marriage));
        assertEquals(friendEdu, shown(again, R.id.friend_edu));
    }
}
