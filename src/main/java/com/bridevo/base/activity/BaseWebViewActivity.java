/*
 * Hosts one web page in the activity. onCreate builds the header bar and loading dialog, reads the
 * target address from the "url" intent extra, configures the WebView and loads that address with a
 * header map of user token, MAC, source, version and product id. The chrome client swaps the
 * header title between a loading text and the page title as progress changes. The view client
 * routes every navigation: close markers end the activity, mail/geo/tel and other app schemes go
 * out through VIEW intents, and ordinary links load in place, with the header map added only for
 * hosts isOwnHost accepts. onCreate calls the three protected setBase* hooks before applying its
 * own settings and clients, so those later values replace conflicting choices a subclass makes
 * there.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.h;
import com.jayfeng.lesscode.core.j;
import com.jayfeng.lesscode.core.q;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.PublishConfig;
import com.bridevo.base.config.WebConfig;

import java.util.HashMap;

public class BaseWebViewActivity extends WebViewActivity {
    /**
     * Matched as substrings of navigated URLs: COMPLETE makes the view client keep the current
     * page, and CLOSEPAGE finishes the activity.
     */
    public final static String COMPLETE = "demoapp:complete";
    public final static String CLOSEPAGE = "demoapp:close";
    public final static String WECHATPAY = "demoapp:wechatpay";
    protected boolean hasToastPhone = true;
    protected WebView webView;
    /**
     * Filled once in onCreate with the values current at that moment, so a token that changes
     * later is not seen by this map while the activity lives.
     */
    protected HashMap<String, String> webViewHeader;
    protected String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_webview);
        this.initHeaderView("", true);
        this.headerView.setBgImage(R.mipmap.gift_im_platfond);
        this.headerView.setLeftImage(R.drawable.nav_btn_return_white);
        this.headerView.setTitleColor(getResources().getColor(R.color.global_primary_color));

        // Gives the header container full width (-1) and a fixed height of j.a(64.0F).
        int headerHeight = j.a(64.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, headerHeight);
        View headerContainer = ac.a(this.headerView, R.id.header_container);
        headerContainer.setLayoutParams(params);
        //init loading dialog
        this.initLoadingDialog();
        // Lets the user dismiss the loading dialog by back or an outside tap; otherwise it stays
        // until onPageFinished calls cancelLoadingDialog.
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.setCanceledOnTouchOutside(true);
        //header view event register
        this.headerView.showLeftBackView(true, new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //get target url
        url = getIntent().getStringExtra("url");
        //init webview
        this.webView = (WebView) ac.a(this, R.id.webview);
        setBaseWebChromeClient(webView);
        setBaseWebViewClient(webView);
        setBaseWebSetting(webView);
        //set webview header
        webViewHeader = new HashMap<String, String>();
        webViewHeader.put("token", Config.getUserToken());
        webViewHeader.put("mac", Config.getMacAddress());
        webViewHeader.put("class", "1");
        webViewHeader.put("source", PublishConfig.SOURCE);
        webViewHeader.put("version", PublishConfig.VERSION_NAME);
        webViewHeader.put("product", PublishConfig.APP_ID);
        //webview base setting
        WebSettings webView_set = this.webView.getSettings();
        webView_set.setUseWideViewPort(true);
        webView_set.setJavaScriptEnabled(true);
        webView_set.setUserAgentString("User-Agent:Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_6_8; en-us) AppleWebKit/534.50 (KHTML, like Gecko) Version/5.1 Safari/534.50");
        webView_set.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView_set.setSupportMultipleWindows(true);
        webView_set.setJavaScriptEnabled(true);
        webView_set.setSavePassword(false);
        webView_set.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size by 8 over the WebView's current value, e.g. a current 8
        // becomes 16.
        webView_set.setMinimumFontSize(webView_set.getMinimumFontSize() + 8);
        webView_set.setAllowFileAccess(false);
        webView_set.setTextSize(WebSettings.TextSize.NORMAL);
        this.webView.setVerticalScrollbarOverlay(true);
        this.webView.setWebChromeClient(webChromeClient);
        this.webView.setWebViewClient(webViewClient);
        this.webView.loadUrl(url, webViewHeader);
        q.a("enter web url:" + url);
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        // Last title the page reported; null until the first onReceivedTitle, so the header can
        // show null text if progress reaches 99 first.
        private String title ;
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            this.title = title;
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
           // Below 99 percent the header shows the loading text; at 99 or 100 it shows the cached
           // title, e.g. progress 98 shows loading and 99 shows the title.
           if(progress < 99){
               headerView.setTitle(getStringByIds(R.string.dialog_loading_text));
           }else{
               headerView.setTitle(title);
           }
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlxx) {
            q.a("shouldOverrideUrlLoading-urlxx:" + urlxx);
            // Checked first, so a URL carrying the close marker finishes the activity whatever its
            // scheme.
            if (urlxx.contains(CLOSEPAGE)) {
                finish();
                view.loadUrl(urlxx, webViewHeader);
            } else if (urlxx.contains(BaseWebViewActivity.COMPLETE)) {
                return true;
            } else if (urlxx.startsWith("mqqwpa:")) {
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(urlxx)));
                    return true;
                } catch (Exception e) {
                    x.a(BaseWebViewActivity.this, "请安装QQ后再试");
                }
                return true;
            } else if (!urlxx.startsWith("mailto:") && !urlxx.startsWith("geo:") && !urlxx.startsWith("tel:")) {
                // These two platformapi schemes finish the activity and are not loaded.
                if (urlxx.startsWith("intent://platformapi") || urlxx.startsWith("alipays://platformapi")) {
                    //alipay invoked
                    finish();
                } else if(urlxx.startsWith(WebConfig.sDomainPay + "pay.php")){
                    // Pay page addresses get the pay flag joined with '&', which expects a query
                    // already present; when statusPayWebview() is false the flagged URL loads with
                    // headers at once, otherwise it falls through to the host check.
                    if(!statusPayWebview()){
                        view.loadUrl(urlxx+"&flag="+ PublishConfig.WEBVIEW_PAY_FLAG,webViewHeader);
                        return true;
                    }
                    urlxx = urlxx+"&flag="+PublishConfig.WEBVIEW_PAY_FLAG;
                } else if (urlxx.equals("http://www.demoapp.example/app/protocol.php")){
                    // The exact match guarantees no query yet, so the appname parameter from h.c()
                    // is joined with '?'.
                    urlxx = urlxx+"?appname="+ h.c();
                }
                // Headers, which include the user token, go only to hosts isOwnHost accepts; any
                // other host gets a plain load.
                if (isOwnHost(urlxx)) {
                    view.loadUrl(urlxx,webViewHeader);
                } else {
                    view.loadUrl(urlxx);
                }
            } else {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlxx));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
            // The right header button depends on the page: a help link when the page equals the
            // gold or integral URL built from the current user's currency or point, otherwise it
            // is hidden.
            if (Config.getUser(true) != null && WebConfig.getGoldUrl(Config.getUser(true).getCurrency()).equals(pageUrl)) {
                headerView.showRightTextView("帮助", new View.OnClickListener() {
                    public void onClick(View v) {
                        webView.loadUrl(WebConfig.getGoldHelpUrl(), webViewHeader);
                    }
                });
            } else if (Config.getUser(true) != null && WebConfig.getIntegralUrl(Config.getUser(true).getPoint()).equals(pageUrl)) {
                headerView.showRightTextView("帮助", new View.OnClickListener() {
                    public void onClick(View v) {
                        webView.loadUrl(WebConfig.getIntegralHelpUrl(), webViewHeader);
                    }
                });
            } else {
                headerView.hideRightTextView();
            }
            // Repeats the close check here because loads that shouldOverrideUrlLoading does not
            // see, such as the initial loadUrl, still pass through onPageStarted.
            if (pageUrl.contains(CLOSEPAGE)) {
                finish();
            } else if (pageUrl.startsWith("http://www.demoapp.example/pay?id=") || pageUrl.startsWith("http://pay.demoapp.example/alipayNew/alipayapi.php")) {
                showLoadingDialog("请稍候");
            } else if (pageUrl.contains("demoapp.example")) {
                showLoadingDialog("正在加载");
            }
            super.onPageStarted(view, pageUrl, favicon);
        }

        public void onPageFinished(WebView view, String pageUrl) {
            // Runs on every finished page, whether or not a dialog was shown for it.
            cancelLoadingDialog();
            super.onPageFinished(view, pageUrl);
        }
    };

    /**
     * 自定义设置
     */
    protected void setBaseWebChromeClient(WebView view) {

    }

    /**
     * 自定义设置
     */
    protected void setBaseWebViewClient(WebView view) {
    }

    /**
     * 自定义设置
     */
    protected void setBaseWebSetting(WebView view) {
        // Default hook enables wide viewport and JavaScript; onCreate sets both to true again
        // after the hook, so an override cannot switch them off.
        WebSettings settings = view.getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);
    }

    /** The app's own web hosts (WebConfig's domains and its fixed pages) get the app's headers. */
    private static boolean isOwnHost(String link) {
        // Compares hosts only, so scheme, port and path are ignored; an address without a host,
        // such as a mailto link, yields false.
        String host = Uri.parse(link).getHost();
        if (host == null) {
            return false;
        }
        String[] ownUrls = {WebConfig.sDomain, WebConfig.sDomainPay, WebConfig.sDomainWww, WebConfig.Www, WebConfig.getFeedbackUrl()};
        for (String ownUrl : ownUrls) {
            // Null configured URLs are skipped instead of parsed.
            if (ownUrl != null && host.equals(Uri.parse(ownUrl).getHost())) {
                return true;
            }
        }
        // Falls back to the fixed domain and its subdomains, e.g. host a.demoapp.example passes
        // but demoapp.example.org does not.
        return host.equals("demoapp.example") || host.endsWith(".demoapp.example");
    }

}
