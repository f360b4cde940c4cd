/*
 * Checks that each way into a web page hands BaseWebViewActivity the expected URL and that the
 * page loads it with the app's headers, the user's token and PublishConfig.APP_ID as product.
 * opened reads the Intent an activity started, asserts its target class and "url" extra, then
 * builds the web activity from it; web gives the shadow of that activity's WebView, whose last
 * loaded URL and extra headers the assertions read. fetch goes one step further and requests a URL
 * from the local server with those headers, as the web view would. The static chat socket is
 * disconnected before each test's server starts and again in tearDown.
 */
package com.bridevo.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.bridevo.base.R;
import com.bridevo.base.Screens;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.PublishConfig;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.helper.IntentHelper;
import com.bridevo.base.websocket.WebSocketManager;
import com.bridevo.base.widget.form.ToggleButton;
import com.bridevo.server.BackendServer;
import com.bridevo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

    private BackendServer server;
    /**
     * The server record of the user registered in setUp; tests put the values the pages show into
     * its info map.
     */
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        // WebSocketManager keeps its connection statically, so it is dropped before this test's
        // server starts.
        WebSocketManager.disconnect();
        server = Screens.startServer();
        Screens.register(false);
        me = server.store.userByToken(Config.getUserToken());
    }

    @After
    public void tearDown() {
        WebSocketManager.disconnect();
        server.stop();
    }

    /** The web screen the activity started, opened; asserts that it was asked for this url. */
    private static BaseWebViewActivity opened(Activity from, String url) {
        // getNextStartedActivity takes the oldest started Intent off the queue, so callers must
        // open pages in the order they clicked them.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
        // setup() runs the activity through create, start and resume, during which it loads the
        // url.
        return Robolectric.buildActivity(BaseWebViewActivity.class, next).setup().get();
    }

    private static ShadowWebView web(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    /** What the web view would fetch: the url (encoded, as a browser sends it) with the headers the app gave it. */
    private static String fetch(String url, Map<String, String> headers) throws Exception {
        // toASCIIString percent-encodes any non-ASCII characters in the URL, as a browser does
        // before sending it.
        HttpURLConnection connection = (HttpURLConnection) new URL(URI.create(url).toASCIIString()).openConnection();
        // Copies the web view's extra headers onto the request, so the server sees the same token
        // and product the page would send.
        headers.forEach(connection::setRequestProperty);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // from the Me tab, the points shop with my points
    @Test
    public void theVipLetterGoldAndPointsPagesOpenFromTheMeTabWithTheAppsHeaders() {
        // Seeds the Me tab's numbers: currency appears as "120金币", and point is the value the
        // points-shop URL is built from, matching getIntegralUrl("15") below.
        me.info.put("point", "15");
        me.info.put("currency", "120");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.click(main.findViewById(R.id.tab_me));
        View root = main.getWindow().getDecorView();
        // The Me tab fills in after a request; once the currency text shows, the tiles and the
        // points-shop label are on screen.
        assertTrue(Screens.waitUntil(() -> Screens.withText(root, "120金币") != null, 5000));
        // The points-shop tile is found by its visible label rather than an id.
        View[] tiles = {main.findViewById(R.id.vip_container), main.findViewById(R.id.message_container),
                main.findViewById(R.id.goldContainer), Screens.withText(root, "积分商城")};
        // The expected URL for each tile in the same order: getPrivilegeUrl with 1, 2 and 99999,
        // then the points page with the seeded 15.
        String[] urls = {WebConfig.getPrivilegeUrl(1), WebConfig.getPrivilegeUrl(2), WebConfig.getPrivilegeUrl(99999), WebConfig.getIntegralUrl("15")};
        // Each tile is clicked and checked before the next, which keeps opened reading the
        // matching Intent.
        for (int i = 0; i < tiles.length; i++) {
            Screens.click(tiles[i]);
            ShadowWebView page = web(opened(main, urls[i]));
            assertEquals(urls[i], page.getLastLoadedUrl());
            // Both headers must come from the app: the token of the registered user and the
            // product id.
            assertEquals(me.token, page.getLastAdditionalHttpHeaders().get("token"));
            assertEquals(PublishConfig.APP_ID, page.getLastAdditionalHttpHeaders().get("product"));
        }
    }

    // from a VIP dialog (the letter and gold dialogs take the same path with their own page)
    @Test
    public void aVipDialogOpensTheVipPage() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Tapping the toggle leaves it off and shows a dialog instead; confirming that dialog is
        // what opens the page.
        Screens.click(search.findViewById(R.id.weixin));
        assertFalse(((ToggleButton) search.findViewById(R.id.weixin)).isToggleOn());
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.confirm));
        assertEquals(WebConfig.getPrivilegeUrl(1), web(opened(search, WebConfig.getPrivilegeUrl(1))).getLastLoadedUrl());
    }

    // the unpaid answer: the pay page names the member and the product, and paying never completes
    @Test
    public void thePayPageStaysUnpaid() throws Exception {
        // The name and currency seeded here are what the product page is expected to print.
        me.info.put("user_name", "小明");
        me.info.put("currency", "5");
        Intent intent = IntentHelper.getWebViewIntent(RuntimeEnvironment.getApplication()).putExtra("url", WebConfig.getPrivilegeUrl(99999));
        ShadowWebView page = web(Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get());
        // Requests the page the web view loaded, with the same headers; the server builds it from
        // the user the token names.
        String product = fetch(page.getLastLoadedUrl(), page.getLastAdditionalHttpHeaders());
        assertTrue(product, product.contains("豆币充值") && product.contains("小明 · 5豆币"));
        // The pay request the page would make, built from sDomainPay and WEBVIEW_PAY_FLAG for the
        // same id.
        String paid = fetch(WebConfig.sDomainPay + "pay.php?id=99999&flag=" + PublishConfig.WEBVIEW_PAY_FLAG, page.getLastAdditionalHttpHeaders());
        assertTrue(paid, paid.contains("支付未完成"));
        // Neither the currency nor the store's powers changed, so the pay call had no effect.
        assertEquals("5", me.info.get("currency"));
        assertTrue(server.store.powers.isEmpty());
    }

    // a tapped link keeps the app's headers on the app's own sites and leaves them off any other
    @Test
    public void aTappedLinkGetsTheAppsHeadersOnlyOnTheAppsOwnSites() {
        Intent intent = IntentHelper.getWebViewIntent(RuntimeEnvironment.getApplication()).putExtra("url", WebConfig.getPrivilegeUrl(1));
        WebView webView = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get().findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        // Calls the web view client's override directly, as a tapped link does; the client loads
        // the URL itself, so the shadow's last URL and headers show the choice it made.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, WebConfig.getIntegralUrl("15"));
        assertEquals(WebConfig.getIntegralUrl("15"), page.getLastLoadedUrl());
        assertEquals(me.token, page.getLastAdditionalHttpHeaders().get("token"));
        // A host outside the app's domains is still loaded, but the token must not go with it;
        // null headers also pass, for a load made without a header map.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.elsewhere.example/page.html");
        assertEquals("http://www.elsewhere.example/page.html", page.getLastLoadedUrl());
        Map<String, String> headers = page.getLastAdditionalHttpHeaders();
        // The headers are put in the failure message so a leaked token is visible.
        assertTrue(String.valueOf(headers), headers == null || !headers.containsKey("token"));
    }

    @Test
    public void theStaticPagesOpenWithTheirUrl() {
        // Each static page below is opened from its own screen and must load exactly the URL
        // WebConfig returns for it.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Screens.click(register.findViewById(R.id.user_protocol));
        assertEquals(WebConfig.getUserProtocolUrl(), web(opened(register, WebConfig.getUserProtocolUrl())).getLastLoadedUrl());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Screens.click(setting.findViewById(R.id.about_container));
        assertEquals(WebConfig.getAboutUrl(), web(opened(setting, WebConfig.getAboutUrl())).getLastLoadedUrl());
        Screens.click(setting.findViewById(R.id.feedback_container));
        assertEquals(WebConfig.getFeedbackUrl(), web(opened(setting, WebConfig.getFeedbackUrl())).getLastLoadedUrl());
        Screens.click(setting.findViewById(R.id.userguide_container));
        assertEquals(WebConfig.getUserGuideUrl(), web(opened(setting, WebConfig.getUserGuideUrl())).getLastLoadedUrl());

        HornActivity horn = Robolectric.buildActivity(HornActivity.class).setup().get();
        // The horn screen's explanation button is found by its label inside the header view.
        Screens.click(Screens.withText(horn.findViewById(R.id.header), "说明"));
        assertEquals(WebConfig.getHornRuleUrl(), web(opened(horn, WebConfig.getHornRuleUrl())).getLastLoadedUrl());
    }

    @Test
    public void thePayWebViewLoadsItsPageAndBackClosesIt() {
        // The pay web view reads its URL from the same "url" extra the other web screen uses.
        Intent intent = IntentHelper.getPayWebViewIntent(RuntimeEnvironment.getApplication()).putExtra("url", WebConfig.getPrivilegeUrl(1));
        WebViewPayActivity pay = Robolectric.buildActivity(WebViewPayActivity.class, intent).setup().get();
        assertEquals(WebConfig.getPrivilegeUrl(1), web(pay).getLastLoadedUrl());
        // Back on this screen closes it at once rather than going back in the page.
        pay.onBackPressed();
        assertTrue(pay.isFinishing());
    }
}
