/*
 * Starts StartActivity and finishes at once, so this activity does not stay on the back stack.
 */
package com.bridevo.base.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Description: 启动Activity，跳转到StartActivity。
 *  */
public class FirstStartActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
