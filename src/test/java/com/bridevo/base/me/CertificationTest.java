/*
 * Robolectric tests of the phone-binding and ID-verification screens, run against a fresh backend
 * for a newly registered man. me is his server-side record, found by token so the tests can check
 * what the server stored. toasted waits up to 5 s for the latest toast to match, because replies
 * arrive after network calls; the input checks are asserted without waiting. The phone test covers
 * sending a code, a wrong code, the right code, the task report and what happens when the screen
 * is opened again. The ID test covers the required fields and what the server receives.
 */
package com.bridevo.base.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.activity.AccountActivity;
import com.bridevo.base.activity.CertificationIDActivity;
import com.bridevo.base.activity.CertificationPhoneActivity;
import com.bridevo.base.config.Config;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    private BackendServer server;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        // Config.hasBindPhone is static and lives across tests in the same JVM, so it is reset
        // before any screen reads it and again in tearDown.
        Config.hasBindPhone = false;
        server = Screens.startServer();
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
    }

    @After
    public void tearDown() {
        Config.hasBindPhone = false;
        server.stop();
    }

    /** The phone screen as the settings open it. */
    private static CertificationPhoneActivity phoneScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CertificationPhoneActivity.class)
                .putExtra("title", "绑定手机");
        return Robolectric.buildActivity(CertificationPhoneActivity.class, intent).setup().get();
    }

    private static boolean toasted(String text) {
        // equals is called on the expected text, so a null latest toast simply counts as no match
        // until the timeout.
        return Screens.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    // with an empty number and a wrong code
    @Test
    public void aTextedCodeBindsThePhoneWhichThenShowsAsBound() {
        CertificationPhoneActivity screen = phoneScreen();
        Screens.click(screen.findViewById(R.id.send_code_butn));
        // This is checked without waiting, because the number is validated before any request is
        // sent.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.phone_edit)).setText("13800138000");
        Screens.click(screen.findViewById(R.id.send_code_butn));
        assertTrue(toasted("验证码已发送"));
        // The send button is disabled once a code has gone out.
        assertFalse(screen.findViewById(R.id.send_code_butn).isEnabled());
        // The outbox records each text message the backend sends; this is the first one, sent to
        // the typed number.
        OthersApi.Sms sms = OthersApi.state(server).outbox.get(0);
        assertEquals("13800138000", sms.phone);

        ((EditText) screen.findViewById(R.id.code_edit)).setText(sms.code.equals("000000") ? "111111" : "000000");
        Screens.click(screen.findViewById(R.id.submit_butn));
        assertTrue(toasted("验证码错误"));
        // A wrong code leaves the screen open so the user can try again.
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.code_edit)).setText(sms.code);
        Screens.click(screen.findViewById(R.id.submit_butn));
        assertTrue(toasted("手机绑定成功"));
        assertTrue(screen.isFinishing());
        assertEquals("13800138000", OthersApi.state(server).phones.get(me.id));
        // Binding also marks task "5" as finished for this user. getOrDefault covers users who
        // have no finished tasks yet, and the wait allows for the report arriving after the
        // success toast.
        assertTrue(Screens.waitUntil(() -> server.store.finishedTasks.getOrDefault(me.id, Set.of()).contains("5"), 5000));

        // Once the phone is bound, opening the screen again starts AccountActivity with type 3
        // instead of showing the form.
        CertificationPhoneActivity again = phoneScreen();
        Intent bound = shadowOf(again).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), bound.getComponent().getClassName());
        assertEquals(3, bound.getIntExtra("type", 0));
    }

    // with an empty name and an empty number
    @Test
    public void aFilledIdVerificationIsSubmittedForReview() {
        // The screen is started with a plain Intent that carries no extras.
        CertificationIDActivity screen = Robolectric.buildActivity(CertificationIDActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CertificationIDActivity.class)).setup().get();
        Screens.click(screen.findViewById(R.id.submit_butn));
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        // The fields are checked in order: the name first, then the ID, each with its own toast.
        PLMeEditActivityTest.choose(screen.findViewById(R.id.name_edit), "李红");
        Screens.click(screen.findViewById(R.id.submit_butn));
        assertEquals("请填写身份证", ShadowToast.getTextOfLatestToast());

        PLMeEditActivityTest.choose(screen.findViewById(R.id.id_edit), "11010519491231002X");
        Screens.click(screen.findViewById(R.id.submit_butn));
        assertTrue(toasted("提交成功,等待审核!"));
        assertTrue(screen.isFinishing());
        // The first ID submission recorded by the backend, with the keys the app sends: userid,
        // real_name and idCard.
        Map<String, Object> auth = OthersApi.state(server).idAuths.get(0);
        assertEquals(me.id, auth.get("userid"));
        assertEquals("李红", auth.get("real_name"));
        assertEquals("11010519491231002X", auth.get("idCard"));
    }
}
