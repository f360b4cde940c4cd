/*
 * Drives SettingActivity under Robolectric against a local BackendServer, which every test starts
 * and stops. Each test registers a user through setting(), seeds server state such as a release or
 * powers, and taps a row. It then checks toasts, dialogs, persisted Config values, the server's
 * store or the next started Intent. The shared me field is the server's record of the registered
 * user, looked up by the token Config holds, so server data such as powers can be keyed to it.
 * WebSocketManager is disconnected before and after every test.
 */
package com.bridevo.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.config.Config;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.UpdateDialog;
import com.bridevo.base.widget.form.ToggleButton;
import com.bridevo.server.BackendServer;
import com.bridevo.server.OthersApi;
import com.bridevo.server.Store;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private BackendServer server;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        WebSocketManager.disconnect();
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        WebSocketManager.disconnect();
        server.stop();
    }

    /**
     * Registers a man (false) or a woman (true) and records me. Toasts are cleared only after
     * that, so a toast left by registration cannot satisfy a later getTextOfLatestToast check.
     * setup() takes the activity through create, start and resume.
     */
    private SettingActivity setting(boolean woman) {
        Screens.register(woman);
        me = server.store.userByToken(Config.getUserToken());
        ShadowToast.reset();
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Inserted at index 0, so the latest call sits ahead of earlier releases in the list the
     * server holds. As the first test shows, upgrade "1" removes the later button, and path is the
     * URL the download is queued for.
     */
    private void release(String versionCode, String upgrade) {
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("versioncode", versionCode);
        release.put("path", server.url() + "app/new.apk");
        release.put("intro", "修复了一些问题");
        release.put("upgrade", upgrade);
        OthersApi.state(server).releases.add(0, release);
    }

    /**
     * Joins every text in the latest dialog's window with "|", so one string compares the title,
     * intro and buttons in order.
     */
    private static String dialogTexts() {
        return String.join("|", Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void aNewerVersionOffersItsUpdateForcedWhenTheServerSaysSo() {
        SettingActivity setting = setting(false);
        release("2", "0");
        Screens.click(setting.findViewById(R.id.version_container));
        assertTrue(Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 5000));
        assertEquals("发现新版本|修复了一些问题|以后再说|立即更新", dialogTexts());
        // A dismissed dialog is still ShadowDialog's latest dialog, so the next wait also demands
        // a different instance; instanceof alone would pass at once.
        Dialog offered = ShadowDialog.getLatestDialog();
        offered.dismiss();

        // With version 3 and upgrade "1", the dialog has no 以后再说 button, only 立即更新.
        release("3", "1");
        Screens.click(setting.findViewById(R.id.version_container));
        assertTrue(Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog() != offered, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本|修复了一些问题|立即更新", dialogTexts());
        Screens.click(Screens.withText(dialog.getWindow().getDecorView(), "立即更新"));
        assertEquals("开始下载新版本", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) setting.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request the shadow DownloadManager holds has the release path as its URI.
        assertEquals(server.url() + "app/new.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void noNewerVersionShowsItsMessage() {
        SettingActivity setting = setting(false);
        // With no release added, the check answers 已是最新版本; versioncode 1 gets the same answer and
        // no UpdateDialog.
        Screens.click(setting.findViewById(R.id.version_container));
        assertTrue(Screens.waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Reset so the second wait needs a fresh toast, not the one from the first check.
        ShadowToast.reset();
        release("1", "0");
        Screens.click(setting.findViewById(R.id.version_container));
        assertTrue(Screens.waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void clearingTheCacheRemovesTheCachedFiles() throws Exception {
        SettingActivity setting = setting(false);
        // The file sits in a subfolder of the cache dir, so the test checks that nested files go
        // too.
        File cached = new File(setting.getCacheDir(), "images/cached.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        Screens.click(setting.findViewById(R.id.clear_container));
        assertTrue(Screens.waitUntil(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(cached.exists());
    }

    @Test
    public void theMessageSoundTogglesAndStays() {
        SettingActivity setting = setting(false);
        ToggleButton sound = setting.findViewById(R.id.sound);
        assertTrue(sound.isToggleOn());
        Screens.click(sound);
        assertEquals("0", Config.getSound());
        // A second SettingActivity reads the toggle back as off, so the choice is persisted, not
        // just held by the view.
        assertFalse(((ToggleButton) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.sound)).isToggleOn());
    }

    @Test
    public void aWomanSetsWhomToReplyTo() {
        SettingActivity setting = setting(true);
        Screens.click(setting.findViewById(R.id.reply_container));
        Intent next = shadowOf(setting).getNextStartedActivity();
        SettingReplyActivity reply = Robolectric.buildActivity(SettingReplyActivity.class, next).setup().get();
        assertTrue(((CheckBox) reply.findViewById(R.id.reply_all_checkbox)).isChecked());
        Screens.click(reply.findViewById(R.id.reply_condition_container));
        // The idle gives the save time to finish and toast 设置完成.
        Screens.idleFor(1500);
        assertEquals("设置完成", ShadowToast.getTextOfLatestToast());
        // Built without the Intent this time, so the checked condition box must come from stored
        // state.
        reply = Robolectric.buildActivity(SettingReplyActivity.class).setup().get();
        assertTrue(((CheckBox) reply.findViewById(R.id.reply_condition_checkbox)).isChecked());
        assertFalse(((CheckBox) reply.findViewById(R.id.reply_all_checkbox)).isChecked());

        // Re-registering as a man hides the reply row.
        Screens.register(false);
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, setting.findViewById(R.id.reply_container).getVisibility());
    }

    @Test
    public void loggingOutClearsTheLoginSendsTheSocketLogoutAndShowsTheLoginScreen() {
        SettingActivity setting = setting(false);
        // Power 1 for me. Building MainActivity connects the socket and loads the powers; both are
        // awaited before logout so that their clearing can be seen.
        server.store.powers.put(me.id, Arrays.asList("1"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(Screens.waitUntil(() -> server.chat().isOnline(me.id) && Config.haveUserPower(1), 5000));
        Screens.click(setting.findViewById(R.id.submit));
        Screens.click(Screens.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出"));
        // After 退出, the token and id are empty, power 1 is gone, and a logout frame reaches the
        // chat server.
        Screens.idleFor(2000);
        assertEquals("", Config.getUserToken());
        assertEquals("", Config.getUserId());
        assertFalse(Config.haveUserPower(1));
        assertTrue(Screens.waitUntil(() -> server.chat().frames.stream().anyMatch(f -> "logout".equals(f.get("type"))), 5000));
        Intent next = shadowOf(setting).getNextStartedActivity();
        // The login extra makes RegisterActivity go straight on to LoginActivity.
        assertTrue(next.getBooleanExtra("login", false));
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void theHeaderTappedMoreThanSixTimesShowsTheBuildAndNoDebugRows() {
        SettingActivity setting = setting(false);
        View header = setting.findViewById(R.id.header);
        // Six taps, then a 600 ms pause before the seventh, give no toast: the pause breaks the
        // run.
        for (int i = 0; i < 6; i++) {
            Screens.click(header);
        }
        Screens.idleFor(600);
        Screens.click(header);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Six more taps in a row stay silent, and the seventh shows the build name,
        // release_official, while the debug rows stay hidden.
        for (int i = 0; i < 6; i++) {
            Screens.click(header);
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        Screens.click(header);
        assertEquals("release_official", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, setting.findViewById(R.id.debug_container).getVisibility());
    }

    @Test
    public void shareRecordsItsEvent() {
        SettingActivity setting = setting(false);
        Screens.click(setting.findViewById(R.id.shere_container));
        // The share row records its event as the last entry of MobclickAgent.EVENTS and starts no
        // activity.
        assertEquals("me_setting_item_share", MobclickAgent.EVENTS.get(MobclickAgent.EVENTS.size() - 1).id);
        assertNull(shadowOf(setting).getNextStartedActivity());
    }
}
