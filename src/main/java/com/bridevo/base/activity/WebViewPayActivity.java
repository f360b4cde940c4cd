/*
 * Payment web view that reports itself as one through statusPayWebview and finishes directly when
 * back is pressed.
 */
package com.bridevo.base.activity;

import android.os.Bundle;

public class WebViewPayActivity extends BaseWebViewActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected boolean statusPayWebview(){
        return true;
    }
}
