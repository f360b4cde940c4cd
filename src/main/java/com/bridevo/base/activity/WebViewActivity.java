package com.bridevo.base.activity;

/**
 * Base of the web pages. BaseWebViewActivity shows the page; the pay page answers true here, so
 * pay urls load as they are instead of with the pay flag.
 */
public class WebViewActivity extends ExtendBaseActivity {

    protected boolean statusPayWebview() {
        return false;
    }
}
