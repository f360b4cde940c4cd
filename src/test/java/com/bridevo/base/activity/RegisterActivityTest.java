/*
 * Walks the sign-up flow against a BackendServer per test: the sex and age screen, the women's
 * nickname screen and the chain of question screens. Each screen is built from the intent the
 * previous one started. What the flow saved is read back from the server's store, using the token
 * Config holds after registering. Screens.register performs the first step and returns the intent
 * it led to, so most tests start from there.
 */
package com.bridevo.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.config.Config;
import com.bridevo.base.model.RegisterBoy;
import com.bridevo.base.model.RegisterBoyQaModel;
import com.bridevo.base.model.OString;
import com.bridevo.base.presenter.UserPresenter;
import com.bridevo.base.presenter.callback.PCallBack;
import com.bridevo.base.service.HttpClientSpiceService;
import com.bridevo.custom.HWheelView;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static final String MAIN = "com.bridevo.base.activity.MainActivity";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Store.User registered() {
        // Valid only after a registration has stored a token in Config.
        return server.store.userByToken(Config.getUserToken());
    }

    /** Taps an answer of the question screen the intent opens; returns what that screen starts. */
    private Intent answer(Intent question, String answer) {
        // The question screen needs its intent's model extra, so it is built from that intent.
        BoyRegisterActivity screen = Robolectric.buildActivity(BoyRegisterActivity.class, question).setup().get();
        Screens.click(Screens.withText(screen.findViewById(R.id.register_boy_layout), answer));
        return Screens.nextStarted(screen, 5000);
    }

    @Test
    public void aManChoosesHisAgeOnTheWheelAndRegisters() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        HWheelView wheel = register.findViewById(R.id.age_wheel);
        // Drags left by a third of the wheel's width; position 0 on the wheel is age 18.
        Screens.drag(wheel, -wheel.getWidth() / 3f);
        int age = 18 + wheel.getSelectedPosition();
        // Asserts the drag moved the choice away from 25, so the stored age below shows that the
        // wheel's choice was saved.
        assertNotEquals(25, age);
        Screens.click(register.findViewById(R.id.sex_man));
        // Choosing a sex warns that it cannot be changed later.
        assertEquals("性别设定之后将不可修改！", ShadowToast.getTextOfLatestToast());
        Screens.click(register.findViewById(R.id.submit));

        // Submitting registers and then starts the first question screen.
        Intent next = Screens.nextStarted(register, 5000);
        assertEquals(BoyRegisterActivity.class.getName(), next.getComponent().getClassName());
        Store.User user = registered();
        assertEquals(user.id, Config.getUserId());
        // The server stores sex 1 for a man; the woman's test expects 0.
        assertEquals("1", user.info.get("sex"));
        assertEquals(String.valueOf(age), user.info.get("age"));
        // The app keeps the md5 the server stored as its saved login password.
        assertEquals(user.pwdMd5, Config.getUserLoginPwd());
        // The intent carries the whole question list as a serializable model; the first asks about
        // marriage, with three options.
        RegisterBoyQaModel first = ((RegisterBoy) next.getSerializableExtra("model")).getList().get(0);
        assertEquals("你的婚姻状况是？", first.getTitle());
        assertEquals(Arrays.asList("未婚", "离异", "丧偶"), first.getList());
    }

    @Test
    public void aWomanTypesAChineseNicknameOrDrawsARandomOne() {
        Intent next = Screens.register(true);
        assertEquals("0", registered().info.get("sex"));
        GirlRegisterActivity girl = Robolectric.buildActivity(GirlRegisterActivity.class, next).setup().get();
        EditText nickname = girl.findViewById(R.id.nickname);
        // An empty nickname, then one with a Latin letter, are each refused with their own toast.
        Screens.click(girl.findViewById(R.id.next));
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        nickname.setText("李a");
        Screens.click(girl.findViewById(R.id.next));
        assertEquals("昵称只能使用中文", ShadowToast.getTextOfLatestToast());

        // The drawn nickname is two runs of characters in the CJK range 4e00–9fa5 joined by 的.
        Screens.click(girl.findViewById(R.id.change_nickname));
        String drawn = nickname.getText().toString();
        assertTrue(drawn, drawn.matches("[\\u4e00-\\u9fa5]+的[\\u4e00-\\u9fa5]+"));
        Screens.click(girl.findViewById(R.id.next));
        Intent question = shadowOf(girl).getNextStartedActivity();
        assertEquals(BoyRegisterActivity.class.getName(), question.getComponent().getClassName());
        // A woman's questions start with education, and the nickname she chose travels in the
        // model.
        RegisterBoy model = (RegisterBoy) question.getSerializableExtra("model");
        assertEquals(drawn, model.getNickname());
        assertEquals("你的学历是？", model.getList().get(0).getTitle());
    }

    @Test
    public void eachQuestionHasItsScreenThenTheAnswersAreSavedAndTheMainScreenOpens() {
        Intent register = Screens.register(false);
        Intent next = register;
        // One answer per screen; the header counts 1/3 to 3/3 over the three default questions.
        String[] answers = {"未婚", "5000-8000", "已购房"};
        for (int i = 0; i < answers.length; i++) {
            BoyRegisterActivity screen = Robolectric.buildActivity(BoyRegisterActivity.class, next).setup().get();
            assertTrue(Screens.texts(screen.getWindow().getDecorView()).contains("完善资料 " + (i + 1) + "/3"));
            Screens.click(Screens.withText(screen.findViewById(R.id.register_boy_layout), answers[i]));
            // Each answer starts the next screen; after the third, the main screen starts.
            next = Screens.nextStarted(screen, 5000);
        }
        assertEquals(MAIN, next.getComponent().getClassName());
        // main 1 is the extra MainActivity reads to show its home tab.
        assertEquals(1, next.getIntExtra("main", 0));
        Store.User user = registered();
        assertEquals("未婚", user.info.get("marriage"));
        assertEquals("5000-8000", user.info.get("income"));
        assertEquals("已购房", user.info.get("house"));
        // The counter under key 8 must reach 3; Integer.valueOf(3).equals copes with a missing
        // key, where get returns null.
        assertTrue(Screens.waitUntil(() -> Integer.valueOf(3).equals(user.taskCounts.get("8")), 3000));
    }

    @Test
    public void questionsFollowTheirSortNumberAndSkipSavesTheAnswersGivenSoFar() {
        // Two extra man's questions with sort values 10 and 4, added out of order; the expected
        // list puts 4 after the three defaults and 10 last.
        server.store.registerQuestions.get("1").add(Store.question("car", "你有车吗？", "10"));
        server.store.registerQuestions.get("1").add(Store.question("body", "你的体型是？", "4"));
        Intent first = Screens.register(false);
        List<String> titles = new ArrayList<>();
        for (RegisterBoyQaModel qa : ((RegisterBoy) first.getSerializableExtra("model")).getList()) {
            titles.add(qa.getTitle());
        }
        assertEquals(Arrays.asList("你的婚姻状况是？", "你的月收入是？", "你的住房情况是？", "你的体型是？", "你有车吗？"), titles);

        // Answers the first question and gets the intent for the second.
        Intent second = answer(first, "离异");
        BoyRegisterActivity screen = Robolectric.buildActivity(BoyRegisterActivity.class, second).setup().get();
        // The header's right text skips the rest: only the marriage answer is stored, and income
        // stays unset.
        Screens.click(screen.findViewById(R.id.header_right_text));
        assertEquals(MAIN, Screens.nextStarted(screen, 5000).getComponent().getClassName());
        assertEquals("离异", registered().info.get("marriage"));
        assertFalse(registered().info.containsKey("income"));
    }

    @Test
    public void theSexCannotBeChangedOnceRegistered() {
        Screens.register(true);
        com.g.a.a.c_2 spice = new com.g.a.a.c_2(HttpClientSpiceService.class);
        spice.a(RuntimeEnvironment.getApplication());
        // Asks the server to change sex to 1 along with a new name; only the name may change.
        HashMap<String, String> info = new HashMap<>();
        info.put("sex", "1");
        info.put("user_name", "小雨");
        boolean[] saved = new boolean[1];
        UserPresenter.getInstance().updateUserInfo(spice, new PCallBack<OString>() {
            @Override
            public void onSuccess(OString result) {
                saved[0] = true;
            }

            @Override
            public void onError(int errCode, String message) {
            }
        }, info);
        // The call reports success even though the sex was kept.
        assertTrue(Screens.waitUntil(() -> saved[0], 3000));
        assertEquals("小雨", registered().info.get("user_name"));
        assertEquals("0", registered().info.get("sex"));
    }

    @Test
    public void submittingWithNoSexChosenAsksForOne() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Clears currentSex so submit runs with no sex chosen.
        register.currentSex = "";
        Screens.click(register.findViewById(R.id.submit));
        assertEquals("请选择性别！", ShadowToast.getTextOfLatestToast());
        // The check stops before any user reaches the store.
        assertTrue(server.store.users.isEmpty());
    }
}
