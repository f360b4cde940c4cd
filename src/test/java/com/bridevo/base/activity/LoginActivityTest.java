/*
 * Robolectric tests of the login screen against a BackendServer that is started before each test
 * and stopped after it. One test registers, logs out through Config.exitToLogin, follows
 * RegisterActivity to LoginActivity and checks that the last account is filled in and one tap logs
 * in. The others type credentials for a user seeded in the server store, then check either the
 * started MainActivity and the saved token, or the toast shown with no token saved.
 */
package com.bridevo.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.config.Config;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;
import com.jayfeng.lesscode.core.l;
import com.jayfeng.lesscode.core.v;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Held as a name string because tests compare it with the started Intent's component class
     * name.
     */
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

    /**
     * Builds a set-up LoginActivity, fills both fields and clicks submit, returning the activity
     * so callers can inspect what it started.
     */
    private LoginActivity typed(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        Screens.click(login.findViewById(R.id.login_submit));
        return login;
    }

    /**
     * Seeds a store user whose pwdMd5 holds l.a of "abc123", so typing "abc123" should log in;
     * tests read the expected token from the returned user.
     */
    private Store.User boundAccount() {
        Store.User user = server.store.addUser();
        user.loginName = "xiaoyu88";
        user.pwdMd5 = l.a("abc123");
        return user;
    }

    @Test
    public void afterALogoutTheLastLoginIsFilledInAndOneTapLogsIn() {
        Screens.register(false);
        // Looked up before logout, while Config still holds the token that registration saved.
        Store.User user = server.store.userByToken(Config.getUserToken());
        Config.exitToLogin(Robolectric.buildActivity(Activity.class).get());

        Intent logout = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).putExtra("login", true);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, logout).setup().get();
        // With the "login" extra, RegisterActivity is expected to start LoginActivity and later
        // finish, as the final assertion checks.
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The prefilled account is the user id, not a login name.
        assertEquals(user.id, ((EditText) login.findViewById(R.id.login_account)).getText().toString());
        Screens.click(login.findViewById(R.id.login_submit));

        Intent main = Screens.nextStarted(login, 5000);
        assertEquals(MAIN, main.getComponent().getClassName());
        // Compared with equals, so no flag other than these two may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        assertEquals(user.token, Config.getUserToken());
        assertEquals(user.id, Config.getUserId());
        assertTrue(register.isFinishing());
    }

    @Test
    public void aTypedPasswordIsSentAsItsMd5() {
        Store.User user = boundAccount();
        LoginActivity login = typed("xiaoyu88", "abc123");
        assertEquals(MAIN, Screens.nextStarted(login, 5000).getComponent().getClassName());
        assertEquals(user.token, Config.getUserToken());
        // The value v.a returns for key "xiaoyu88" with default "" must equal l.a of the typed
        // password.
        assertEquals(l.a("abc123"), v.a(login, "xiaoyu88", ""));
    }

    @Test
    public void aMissingOrWrongPasswordShowsItsMessage() {
        boundAccount();
        // The first attempt checks only the toast; the next attempt reuses the same seeded user.
        typed("xiaoyu88", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        LoginActivity login = typed("xiaoyu88", "abc124");
        // The error toast is polled with a 5000 limit, as the server's reply comes back
        // asynchronously.
        assertTrue(Screens.waitUntil(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login must leave no token in Config.
        assertTrue(TextUtils.isEmpty(Config.getUserToken()));
    }
}
