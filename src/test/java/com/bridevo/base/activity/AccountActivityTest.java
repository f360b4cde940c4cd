/*
 * Drives the account screen, the password-change screen and the phone-binding path against a local
 * backend started fresh for each test, checking what the screens show and what lands in the
 * server's user record. Each test starts from setUp's state: a newly registered user whose server
 * record is held in me, so a test can seed or read loginName, pwdMd5 and token directly. Tests
 * that log in again first log out through Config.exitToLogin and then submit the login screen, so
 * a matching token afterwards shows that the stored name and password work. tearDown clears the
 * static hasBindPhone flag, which the phone test expects to become true.
 */
package com.bridevo.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.config.Config;
import com.bridevo.server.BackendServer;
import com.bridevo.server.OthersApi;
import com.bridevo.server.Store;
import com.jayfeng.lesscode.core.l;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /**
     * Started per test; every request the screens make goes to it through the domains
     * Screens.startServer points WebConfig at.
     */
    private BackendServer server;
    /**
     * The server-side record of the user registered in setUp, found by the token the app stored;
     * tests change it to seed state and read it to check saves.
     */
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        // The server must be up before registering, since registration talks to it and leaves the
        // token that the lookup below uses.
        server = Screens.startServer();
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
    }

    @After
    public void tearDown() {
        // Config.hasBindPhone is static and the phone test sets it, so it is reset here to keep it
        // from carrying into the next test.
        Config.hasBindPhone = false;
        server.stop();
    }

    /**
     * Every test that opens the screen directly passes type 0 as the int extra "type".
     */
    private AccountActivity account(int type) {
        return account(new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class).putExtra("type", type));
    }

    private AccountActivity account(Intent intent) {
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        // Returns once the screen's scroll view is visible; the wait's result is ignored, so a 5 s
        // timeout shows up only as a later failed assertion.
        Screens.waitUntil(() -> account.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE, 5000);
        return account;
    }

    /** Types the name (leaving its field, as a user moves on), the password twice, and saves. */
    private static void fill(Activity account, String name, String password, String again) {
        // Focusing the name field and then moving focus to the repeat field mimics leaving the
        // name field: the taken-name test sees its tip after fill alone, with no save click. The
        // password goes into the eye_edit field nested inside password_edit, not into
        // password_edit itself.
        EditText nameView = account.findViewById(R.id.account_edit);
        nameView.requestFocus();
        nameView.setText(name);
        account.findViewById(R.id.repassword_edit).requestFocus();
        ((EditText) account.findViewById(R.id.password_edit).findViewById(R.id.eye_edit)).setText(password);
        ((EditText) account.findViewById(R.id.repassword_edit)).setText(again);
    }

    private static void loginAs(String name, String password) {
        // Logs out through Config.exitToLogin, which is handed a built but never set-up Activity,
        // so the token the caller checks next comes from the login below.
        Config.exitToLogin(Robolectric.buildActivity(Activity.class).get());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(name);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        Screens.click(login.findViewById(R.id.login_submit));
        // Waits up to 5 s for the login screen to start its next screen, the sign that the login
        // request answered; the Intent itself is not used.
        Screens.nextStarted(login, 5000);
    }

    @Test
    public void setsAnAccountNameAndPasswordThatLogInAfterALogout() {
        AccountActivity account = account(0);
        fill(account, "xiaoyu88", "abc123", "abc123");
        Screens.click(account.findViewById(R.id.submit_butn));
        // The save toast follows the server's answer, so it is waited for rather than read at
        // once; by then the screen is finishing and the server record carries the new name.
        assertTrue(Screens.waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(account.isFinishing());
        assertEquals("xiaoyu88", me.loginName);

        // Logging in with the new pair and getting the record's own token proves the server stored
        // both the name and the password.
        loginAs("xiaoyu88", "abc123");
        assertEquals(me.token, Config.getUserToken());
    }

    @Test
    public void aTakenNameOrAPasswordOutsideSixToSixteenShowsItsMessage() {
        // A second user already owning the name makes the name check fail for me.
        Store.User other = server.store.addUser();
        other.loginName = "xiaoyu88";
        AccountActivity account = account(0);
        fill(account, "xiaoyu88", "abc123", "abc123");
        // No click here: the taken-name tip comes from leaving the name field, and the save button
        // stays disabled while it shows.
        assertTrue(Screens.waitUntil(() -> account.findViewById(R.id.acount_tip).getVisibility() == View.VISIBLE, 5000));
        assertFalse(account.findViewById(R.id.submit_butn).isEnabled());

        // A free name re-enables save. Each password rule below is read right after its click with
        // no wait, so it is decided before any request: 5 characters is too short, 17 too long,
        // and two different entries disagree.
        fill(account, "xiaoyu99", "abc12", "abc12");
        assertTrue(Screens.waitUntil(() -> account.findViewById(R.id.submit_butn).isEnabled(), 5000));
        Screens.click(account.findViewById(R.id.submit_butn));
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        fill(account, "xiaoyu99", "abcdefghij1234567", "abcdefghij1234567");
        Screens.click(account.findViewById(R.id.submit_butn));
        assertEquals("密码不能多于16位", ShadowToast.getTextOfLatestToast());
        fill(account, "xiaoyu99", "abc123", "abc124");
        Screens.click(account.findViewById(R.id.submit_butn));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // None of the rejected attempts reached the server: the record still has no login name.
        assertEquals(null, me.loginName);
    }

    @Test
    public void changesThePasswordAndTheNewOneLogsIn() {
        // Seeds an existing account straight into the server record, storing the password as the
        // value l.a gives for it, the same form the wrong-password test reads back.
        me.loginName = "xiaoyu88";
        me.pwdMd5 = l.a("abc123");
        AccountActivity account = account(0);
        // With a login name on the server, the screen shows that name.
        assertEquals("xiaoyu88", ((TextView) account.findViewById(R.id.myaccount_texv)).getText().toString());
        Screens.click(account.findViewById(R.id.modtify_container));
        // The modify screen is built from the very Intent the account screen started, so any
        // extras it passes come along.
        Intent next = shadowOf(account).getNextStartedActivity();
        ModfityPasswordActivity modify = Robolectric.buildActivity(ModfityPasswordActivity.class, next).setup().get();
        ((EditText) modify.findViewById(R.id.old_password_edit)).setText("abc123");
        ((EditText) modify.findViewById(R.id.new_password_edit)).setText("xyz789");
        ((EditText) modify.findViewById(R.id.renew_password_edit)).setText("xyz789");
        Screens.click(modify.findViewById(R.id.submit_butn));
        // The modify screen finishes only after the server has accepted the change.
        assertTrue(Screens.waitUntil(modify::isFinishing, 5000));

        loginAs("xiaoyu88", "xyz789");
        assertEquals(me.token, Config.getUserToken());
    }

    @Test
    public void aWrongOldPasswordOrTwoThatDifferShowTheirMessages() {
        me.loginName = "xiaoyu88";
        me.pwdMd5 = l.a("abc123");
        ModfityPasswordActivity modify = Robolectric.buildActivity(ModfityPasswordActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.old_password_edit)).setText("abc123");
        ((EditText) modify.findViewById(R.id.new_password_edit)).setText("xyz789");
        ((EditText) modify.findViewById(R.id.renew_password_edit)).setText("xyz788");
        // The two new passwords differ, a local check whose toast is there as soon as the click's
        // posted work has run.
        Screens.click(modify.findViewById(R.id.submit_butn));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) modify.findViewById(R.id.old_password_edit)).setText("abc124");
        ((EditText) modify.findViewById(R.id.renew_password_edit)).setText("xyz789");
        // With the new passwords matching again, the wrong old password needs the server's answer,
        // so that toast is waited for; the screen stays open.
        Screens.click(modify.findViewById(R.id.submit_butn));
        assertTrue(Screens.waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(modify.isFinishing());
        // The stored value is still l.a of the old password, so nothing was changed.
        assertEquals(l.a("abc123"), me.pwdMd5);
    }

    // after the app starts again: the phone screen asks whether a phone is bound
    @Test
    public void theBoundPhoneShowsAndOpensThePhoneScreen() {
        // OthersApi's per-server state maps a user id to a bound phone; seeding it gives the phone
        // screen a number to find.
        OthersApi.state(server).phones.put(me.id, "13800138000");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Screens.click(setting.findViewById(R.id.phone_container));
        // Each screen here is built from the Intent the previous one started: setting, then phone,
        // then the account screen.
        CertificationPhoneActivity phone = Robolectric.buildActivity(CertificationPhoneActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        AccountActivity account = account(Screens.nextStarted(phone, 5000));
        // Config.hasBindPhone is set along this path, which is why tearDown resets it.
        assertTrue(Config.hasBindPhone);
        assertTrue(Screens.waitUntil(() -> "13800138000".equals(((TextView) account.findViewById(R.id.myaccount_texv)).getText().toString()), 5000));
        Screens.click(account.findViewById(R.id.modtify_container));
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(CertificationPhoneActivity.class.getName(), next.getComponent().getClassName());
        // The getter defaults to true, so a missing needCheckBindPhone extra would fail this
        // assertion as well as a true one.
        assertFalse(next.getBooleanExtra("needCheckBindPhone", true));
    }
}
