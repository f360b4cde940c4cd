/*
 * Exercises UserInfoDetialNewActivity, another member's profile, as a newly registered man opens
 * it by tapping her row on MainActivity's home list. It also follows the screens the profile
 * opens: chat, gifts, mall, report, voice, photos and the video profile. setUp seeds her on the
 * server. tapHer registers me if needed, sets my powers, waits for MainActivity to load them and
 * connect, and returns the Intent the tap starts; open() or next() then build that Intent into the
 * screen under test. Results are read back from the server: chat messages for hellos, visits for
 * views and follows, and OthersApi state for presents and reports.
 */
package com.bridevo.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.audio.AudioDownload;
import com.bridevo.base.audio.MediaManager;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Another member's profile (UserInfoDetialNewActivity) as a new user opens it from the home list, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoDetialNewActivityTest {

    private BackendServer server;
    /**
     * Set by register(), either on the first tapHer or earlier when a test seeds my own data
     * first; later tapHer calls reuse it.
     */
    private Store.User me;
    private Store.User her;
    /**
     * The MainActivity that tapHer built last; conversations() reads its list.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Cleared before each test, since the hello tests expect her hello button to start
        // enabled.
        HelloBusiness.clearHelloIds();
        server = Screens.startServer();
        // Her fields come back on the profile as 小美, 26岁, 170cm and 北京. img names the photo the
        // first test stores under her.jpg.
        her = server.store.addUser();
        her.info.put("sex", "0");
        her.info.put("user_name", "小美");
        her.info.put("age", "26");
        her.info.put("height", "170");
        her.info.put("addr", "北京");
        her.info.put("img", "her.jpg");
    }

    @After
    public void tearDown() {
        WebSocketManager.disconnect();
        server.stop();
    }

    /** A new man with the powers opens the main screen and taps her row in the home list: the Intent it starts. */
    private Intent tapHer(String... powers) {
        if (me == null) {
            register();
        }
        // Replaced on every call, so a second tapHer with other powers takes effect once
        // MainActivity loads them again.
        server.store.powers.put(me.id, Arrays.asList(powers));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.idleFor(200);
        ListView list = main.findViewById(R.id.listview);
        // Waits for loaded powers, my socket online and at least one home row, and asserts that
        // the wait succeeded.
        assertTrue(Screens.waitUntil(() -> Config.getUserPower() != null && server.chat().isOnline(me.id)
                && list.getChildCount() > 0, 5000));
        if (me.info.containsKey("currency")) {
            // the 我 tab brings what the server holds of me, my gold with it
            Screens.click(main.findViewById(R.id.tab_me));
            assertTrue(Screens.waitUntil(() -> me.info.get("currency").equals(Config.getUser().getCurrency()), 3000));
            Screens.click(main.findViewById(R.id.tab_home));
        }
        // The tap is on the first row's photo_1; the started Intent is returned without being
        // built.
        Screens.click(list.getChildAt(0).findViewById(R.id.photo_1));
        return shadowOf(main).getNextStartedActivity();
    }

    private void register() {
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
    }

    /** Her profile, opened from the home list and loaded. */
    private UserInfoDetialNewActivity profile(String... powers) {
        return open(tapHer(powers));
    }

    private UserInfoDetialNewActivity open(Intent intent) {
        UserInfoDetialNewActivity profile = Robolectric.buildActivity(UserInfoDetialNewActivity.class, intent).setup().get();
        TextView name = profile.findViewById(R.id.me_name);
        assertTrue(Screens.waitUntil(() -> "小美".equals(name.getText().toString()) && profile.profileUser != null, 5000));
        // A condition that never holds turns waitUntil into a plain pause, here 300 ms after the
        // profile has loaded; the other never-true waits below work the same way.
        Screens.waitUntil(() -> false, 300);
        return profile;
    }

    /** The screen the activity started, built from its Intent and loaded. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Fails unless the started screen is the expected class, then builds it from that Intent.
        Intent intent = Screens.nextStarted(from, 2000);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        Screens.waitUntil(() -> false, 500);
        return screen;
    }

    private static List<String> texts(Activity activity) {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    private static String dialogText() {
        // Returns an empty string when no dialog is showing, so contains checks fail after a
        // dismiss instead of reading old text.
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing() ? ""
                : String.join("|", Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    private int hellos() {
        int count = 0;
        // Counts like messages from me to her, the record a hello leaves in the chat server.
        for (Map<String, Object> message : server.chat().messages) {
            if ("like".equals(message.get("media")) && me.id.equals(message.get("from_client_id")) && her.id.equals(message.get("to_client_id"))) {
                count++;
            }
        }
        return count;
    }

    /** Rows of the main screen's conversation list, which it reloads on each posted Message. */
    private int conversations() {
        return ((ListView) main.findViewById(R.id.conversation_list)).getAdapter().getCount();
    }

    private static int drawable(TextView view) {
        // Index 0 is the left drawable; its resource id tells which icon state is shown.
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** Taps the entry of the header's "更多" menu. */
    private static void menu(UserInfoDetialNewActivity profile, String entry) {
        Screens.click(profile.findViewById(R.id.right_text));
        // The menu is the application's latest popup window, and the entry is found by its text.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Screens.click(Screens.withText(sheet, entry));
        Screens.waitUntil(() -> false, 500);
    }

    private void gifts(int... mallIndexes) {
        OthersApi.State state = OthersApi.state(server);
        for (int index : mallIndexes) {
            // Ids follow the presents count, so gifts(0, 0, 1) on an empty list adds ids 1, 2 and
            // 3. Mall index 0 shows as 玫瑰 and index 1 as 巧克力, giving 玫瑰 2 and 巧克力 1 on the first
            // test's profile.
            OthersApi.Sent sent = new OthersApi.Sent(String.valueOf(state.presents.size() + 1), state.mall.get(index), "1", her.id, 0);
            // State 1 marks it received; the 棒棒糖 present added without it is shown nowhere.
            sent.state = 1;
            state.presents.add(sent);
        }
    }

    private static Map<String, Object> photo(String id, String url) {
        // One entry of her image_list, keyed by id and img_url.
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("id", id);
        photo.put("img_url", url);
        return photo;
    }

    @Test
    public void theProfileShowsTheMemberAndRecordsTheVisit() throws Exception {
        server.store.files.put("her.jpg", MainActivityTest.picture());
        her.info.put("edu", "本科");
        her.info.put("friend_addr", "北京");
        her.info.put("friend_age", "28-35");
        her.info.put("wechat", "xiaomei88");
        her.info.put("image_list", Arrays.asList(photo("1", "a.jpg"), photo("2", "b.jpg")));
        gifts(0, 0, 1);
        Intent intent = tapHer();
        UserInfoDetialNewActivity profile = open(intent);
        // The profile's full text order. Her wechat shows masked as xi****** next to 点击查看.
        assertEquals(Arrays.asList("返回", "更多", "小美", "ID：" + her.id, "关注", "相册", "资料",
                "我的标签", "26岁", "170cm", "北京", "本科", "交友条件", "北京", "28-35岁", "微信号", "xi******", "点击查看",
                "语音介绍", "视频介绍", "收到的礼物", "玫瑰", "2", "巧克力", "1", "送礼物", "打招呼", "聊天"), texts(profile));
        assertEquals(2, ((GridView) profile.findViewById(R.id.user_photos)).getAdapter().getCount());

        // The visit arrives after the profile loads, hence the wait. Type 1 marks this view, while
        // following() looks for type 0.
        assertTrue(Screens.waitUntil(() -> !server.store.visits.isEmpty(), 3000));
        Store.Visit visit = server.store.visits.get(0);
        assertEquals(Arrays.asList(me.id, her.id, 1), Arrays.asList(visit.userId, visit.visitId, visit.type));

        // back, and the same row again: her photo now comes from the cache, and the header is blurred from it
        profile.finish();
        UserInfoDetialNewActivity again = open(intent);
        assertTrue(((ImageView) again.findViewById(R.id.img_burmimage)).getDrawable() instanceof BitmapDrawable);
    }

    // a member no longer there
    @Test
    public void aMemberWhoIsGoneCannotBeViewed() {
        Intent intent = tapHer();
        // She is removed after the tap but before the profile loads, so the profile toasts and
        // finishes instead of showing her.
        server.store.users.remove(her.id);
        UserInfoDetialNewActivity profile = Robolectric.buildActivity(UserInfoDetialNewActivity.class, intent).setup().get();
        assertTrue(Screens.waitUntil(profile::isFinishing, 5000));
        assertEquals("无法查看该用户，请稍候再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sayHiOnceThenChat() {
        UserInfoDetialNewActivity profile = profile();
        TextView hello = profile.findViewById(R.id.action_hello);
        int before = conversations();
        hello.performClick();
        // the Message posted after the conversation is saved has the main list show it at once
        assertEquals(before + 1, conversations());
        assertTrue(Screens.waitUntil(() -> hellos() == 1, 3000));
        // After one click the button is disabled and shows hi_on_big, and exactly one hello
        // reaches the server.
        assertFalse(hello.isEnabled());
        assertEquals(R.mipmap.hi_on_big, drawable(hello));

        // The chat screen receives her id as user_id.
        Screens.click(profile.findViewById(R.id.action_chat));
        ChatActivity chat = next(profile, ChatActivity.class);
        assertEquals(her.id, chat.getIntent().getStringExtra("user_id"));
        assertFalse(chat.isFinishing());
    }

    // the VIP gates
    @Test
    public void withoutPowersAHotMemberIsNotGreetedNorHerWechatShown() {
        // With hot "1" and no powers, hello opens a VIP dialog and sends nothing, so the button
        // stays enabled.
        her.info.put("hot", "1");
        her.info.put("wechat", "xiaomei88");
        UserInfoDetialNewActivity profile = profile();
        Screens.click(profile.findViewById(R.id.action_hello));
        assertTrue(dialogText(), dialogText().contains("Ta的今日热度已满，赶快升级VIP，热度满了也能随时嗨Ta！"));
        Screens.waitUntil(() -> false, 300);
        assertEquals(0, hellos());
        assertTrue(profile.findViewById(R.id.action_hello).isEnabled());

        ShadowDialog.getLatestDialog().dismiss();
        // Without powers, the wechat tap also opens a VIP dialog, and the number stays masked.
        Screens.click(profile.findViewById(R.id.dianji_chakan));
        assertTrue(dialogText(), dialogText().contains("开通VIP会员即可查看TA的微信号"));
        assertEquals("xi******", ((TextView) profile.findViewById(R.id.weixinhao)).getText().toString());
    }

    // a gift she hasn't received (棒棒糖) is neither on her profile nor in her box
    @Test
    public void herGiftsAndTheMallOpenFromTheProfile() {
        gifts(0, 1);
        OthersApi.state(server).presents.add(new OthersApi.Sent("3", OthersApi.state(server).mall.get(2), "1", her.id, 0));
        UserInfoDetialNewActivity profile = profile();
        assertEquals(Arrays.asList("收到的礼物", "玫瑰", "1", "巧克力", "1"), Screens.texts(profile.findViewById(R.id.present_info_container)));
        Screens.click(profile.findViewById(R.id.present_info_container));
        UserPresentActivity box = next(profile, UserPresentActivity.class);
        List<String> boxTexts = texts(box);
        assertTrue(boxTexts.toString(), boxTexts.containsAll(Arrays.asList("TA的礼物", "玫瑰", "巧克力")));
        assertFalse(boxTexts.contains("棒棒糖"));

        Screens.click(profile.findViewById(R.id.action_present));
        PresentMallActivity mall = next(profile, PresentMallActivity.class);
        // The mall lists its goods with prices, from 玫瑰 at 10 金币 to 跑车 at 999, and receives her
        // id.
        assertTrue(texts(mall).toString(), texts(mall).containsAll(Arrays.asList("玫瑰", "10 金币", "跑车", "999 金币")));
        assertEquals(her.id, mall.getIntent().getStringExtra("user_id"));
    }

    @Test
    public void followAndUnfollow() {
        UserInfoDetialNewActivity profile = profile();
        TextView follow = profile.findViewById(R.id.tv_xinhao);
        Screens.click(follow);
        // The toast comes at once; the follow visit on the server is awaited.
        assertEquals("关注成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.waitUntil(() -> following(), 3000));
        assertEquals(R.mipmap.shoucang_on, drawable(follow));

        Screens.click(follow);
        assertEquals("您取消了关注", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.waitUntil(() -> !following(), 3000));
        assertEquals(R.mipmap.shoucang_off, drawable(follow));

        // she leaves meanwhile: the server refuses the follow, and the icon goes back
        server.store.users.remove(her.id);
        follow.performClick();
        // The icon turns on before the server answers, then reverts to off once the server
        // refuses, and isShoucang ends false.
        assertEquals(R.mipmap.shoucang_on, drawable(follow));
        assertTrue(Screens.waitUntil(() -> drawable(follow) == R.mipmap.shoucang_off, 3000));
        assertFalse(following());
        assertFalse(profile.isShoucang);
    }

    private boolean following() {
        // Locks the store while scanning visits, because server calls add and remove them while
        // the test runs.
        synchronized (server.store) {
            for (Store.Visit visit : server.store.visits) {
                if (visit.type == 0 && visit.userId.equals(me.id) && visit.visitId.equals(her.id)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void aBlockedMemberIsNotGreetedUntilUnblocked() {
        UserInfoDetialNewActivity profile = profile();
        // Blocking goes through the header menu and is checked on the server's blacklist.
        menu(profile, "拉黑");
        assertEquals("已拉黑", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store.isBlacklisted(me.id, her.id));
        Screens.click(profile.findViewById(R.id.action_hello));
        assertEquals("你已拉黑对方，无法打招呼", ShadowToast.getTextOfLatestToast());
        assertEquals(0, hellos());

        Screens.click(profile.findViewById(R.id.action_chat));
        // Sending from chat is refused with the same toast as a hello.
        ChatActivity chat = next(profile, ChatActivity.class);
        ((EditText) chat.findViewById(R.id.edit)).setText("你好");
        Screens.click(chat.findViewById(R.id.send));
        assertEquals("你已拉黑对方，无法打招呼", ShadowToast.getTextOfLatestToast());

        // Unblocking restores the hello, and one like message reaches her.
        menu(profile, "取消拉黑");
        assertEquals("已取消拉黑", ShadowToast.getTextOfLatestToast());
        assertFalse(server.store.isBlacklisted(me.id, her.id));
        Screens.click(profile.findViewById(R.id.action_hello));
        assertTrue(Screens.waitUntil(() -> hellos() == 1, 3000));
    }

    @Test
    public void reportTheMember() {
        UserInfoDetialNewActivity profile = profile();
        menu(profile, "举报");
        ProfileReportActivity report = next(profile, ProfileReportActivity.class);
        EditText content = report.findViewById(R.id.content);
        // Spaces alone count as empty content.
        content.setText("   ");
        Screens.click(report.findViewById(R.id.submit));
        assertEquals("请填写举报内容", ShadowToast.getTextOfLatestToast());
        // 60 repeats make 120 characters, yet the counter reads 100/100.
        String tooLong = "骗子".repeat(60);
        content.setText(tooLong);
        assertEquals("100/100", ((TextView) report.findViewById(R.id.count)).getText().toString());
        // The stored content matches exactly, & included, with me as userid and her as reportId.
        content.setText("他是骗子 & 要钱");
        Screens.click(report.findViewById(R.id.submit));
        assertTrue(Screens.waitUntil(report::isFinishing, 3000));
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = OthersApi.state(server).reports.get(0);
        assertEquals(Arrays.asList(me.id, her.id, "他是骗子 & 要钱"), Arrays.asList(stored.get("userid"), stored.get("reportId"), stored.get("content")));
    }

    @Test
    public void listenToHerVoiceIntro() {
        her.info.put("audio_url", "voice/her.mp3");
        // The server holds a 10400-byte file at her audio_url, and external storage is mounted for
        // the download.
        server.store.files.put("voice/her.mp3", new byte[104 * 100]);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoDetialNewActivity profile = profile();
        Screens.click(profile.findViewById(R.id.audio_container));
        OtherAudioActivity audio = next(profile, OtherAudioActivity.class);
        assertTrue(Screens.waitUntil(() -> audio.meMp3File != null, 3000));
        Screens.playable(audio.meMp3File);
        Screens.click(audio.findViewById(R.id.bofang_audio));
        assertTrue(MediaManager.isPlaying());
    }

    @Test
    public void browseHerPhotos() {
        her.info.put("image_list", Arrays.asList(photo("1", "a.jpg"), photo("2", "b.jpg"), photo("3", "c.jpg")));
        UserInfoDetialNewActivity profile = profile();
        GridView grid = profile.findViewById(R.id.user_photos);
        // Tapping the second photo, position 1, opens the gallery at 2/3.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        MeAlbumGalleryActivity gallery = next(profile, MeAlbumGalleryActivity.class);
        assertEquals(Arrays.asList("2/3", "全部"), texts(gallery));

        Screens.click(Screens.withText(gallery.getWindow().getDecorView(), "全部"));
        MeAlbumActivity album = next(gallery, MeAlbumActivity.class);
        assertEquals(her.id, album.getIntent().getStringExtra("user_id"));
        GridView photos = album.findViewById(R.id.gridview);
        // The album loads her photos itself, and all three arrive.
        assertTrue(Screens.waitUntil(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 3, 3000));
        assertTrue(texts(album).contains("TA的照片"));
    }

    /** Her video profile, opened from her profile's 视频介绍. */
    private ProfileVideoActivity video(String... powers) {
        her.info.put("video_url", "video/her_15300_1.mp4");
        UserInfoDetialNewActivity profile = profile(powers);
        Screens.click(profile.findViewById(R.id.video_container));
        ProfileVideoActivity video = next(profile, ProfileVideoActivity.class);
        Screens.idleFor(500);
        return video;
    }

    private void follows(int count) {
        for (int i = 0; i < count; i++) {
            // Each call adds a visit from me to a new user with type 0, the kind following()
            // counts as a follow.
            server.store.visits.add(new Store.Visit(me.id, server.store.addUser().id, 0, 0));
        }
    }

    @Test
    public void favouriteHerOnTheVideoProfile() {
        ProfileVideoActivity video = video();
        Screens.click(video.findViewById(R.id.favorite));
        // Each tap flips isFavorite and, once the server answers, the follow visit.
        assertTrue(Screens.waitUntil(() -> video.isFavorite && following(), 3000));
        Screens.click(video.findViewById(R.id.favorite));
        assertTrue(Screens.waitUntil(() -> !video.isFavorite && !following(), 3000));
    }

    // the cap for men without power 19
    @Test
    public void aManPastTheFavouriteCapNeedsPower19ToFavouriteMore() {
        register();
        // One follow more than Config.getFavNum() puts me past the cap.
        follows(Config.getFavNum() + 1);
        ProfileVideoActivity video = video();
        Screens.click(video.findViewById(R.id.favorite));
        assertTrue(dialogText(), dialogText().contains("收藏人数已达上限，开通VIP会员可以收藏更多的人"));
        Screens.waitUntil(() -> false, 300);
        assertFalse(following());

        // with power 19 (the main screen loads it again) the cap is lifted
        ShadowDialog.getLatestDialog().dismiss();
        // Clearing the cached powers makes tapHer wait until MainActivity loads power 19 afresh.
        Config.setUserPower(null);
        video = video("19");
        Screens.click(video.findViewById(R.id.favorite));
        assertTrue(Screens.waitUntil(this::following, 3000));
    }

    // the VIP gates on the video profile
    @Test
    public void sayHiOnTheVideoProfile() {
        ProfileVideoActivity video = video();
        int before = conversations();
        video.findViewById(R.id.action_hello).performClick();
        // The video profile's hello also adds a conversation at once and sends one like.
        assertEquals(before + 1, conversations());
        assertTrue(Screens.waitUntil(() -> hellos() == 1, 3000));
    }

    @Test
    public void watchHerVideoAndGiveOneOfHerGiftsAgain() {
        gifts(0);
        ProfileVideoActivity video = video();
        // 15'' is shown before any media info is registered, so the length does not come from the
        // player.
        assertEquals("15''", ((TextView) video.findViewById(R.id.videoview_length)).getText().toString());
        // Registers a 15300 ms clip at the full URL so the shadow MediaPlayer can prepare and play
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(WebConfig.sDomainMuaiSound + "video/her_15300_1.mp4"), new ShadowMediaPlayer.MediaInfo(15300, 0));
        Screens.click(video.findViewById(R.id.videoview_play));
        Screens.idleFor(200);
        assertTrue(video.scalableVideoView.isPlaying());

        GridView grid = video.findViewById(R.id.gridview);
        assertEquals(Arrays.asList("玫瑰", "1"), Screens.texts(grid.getChildAt(0)));
        // 15 gold before the gift. A 玫瑰 costs 10, leaving 5, which is too little for a second one.
        me.info.put("currency", "15");
        give(grid);
        assertEquals("赠送成功", ShadowToast.getTextOfLatestToast());
        assertEquals("5", me.info.get("currency"));
        // Index 1 is the new present, after the one gifts(0) seeded.
        OthersApi.Sent sent = OthersApi.state(server).presents.get(1);
        assertEquals(Arrays.asList("玫瑰", me.id, her.id), Arrays.asList(sent.gift.name, sent.fromId, sent.toId));

        give(grid);
        assertTrue(dialogText(), dialogText().contains("豆币不足，充值后再送吧"));
        assertEquals("5", me.info.get("currency"));
        // The refused gift leaves the gold and the present count unchanged.
        assertEquals(2, OthersApi.state(server).presents.size());
    }

    /** Taps the first gift and confirms the dialog. */
    private void give(GridView grid) {
        Screens.click(grid.getChildAt(0).findViewById(R.id.present_item));
        // The confirm button is looked up in the dialog the tap opens, and the 1000 ms pause lets
        // the send finish.
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        Screens.waitUntil(() -> false, 1000);
    }

    @Test
    public void herWechatOrItsAbsenceShowsToAUserWithGold() {
        her.info.put("wechat", "xiaomei88");
        register();
        // Gold is set before tapHer, which then visits the 我 tab until the client shows it.
        me.info.put("currency", "100");
        Intent intent = tapHer();
        UserInfoDetialNewActivity profile = open(intent);
        Screens.click(profile.findViewById(R.id.dianji_chakan));
        // With gold, 点击查看 reveals the full number and hides itself.
        assertEquals("xiaomei88", ((TextView) profile.findViewById(R.id.weixinhao)).getText().toString());
        assertFalse(profile.findViewById(R.id.dianji_chakan).isShown());

        // With wechat "x", the same tap shows TA暂时还未设置 instead.
        her.info.put("wechat", "x");
        profile = open(intent);
        Screens.click(profile.findViewById(R.id.dianji_chakan));
        assertEquals("TA暂时还未设置", ((TextView) profile.findViewById(R.id.weixinhao)).getText().toString());
    }
}
