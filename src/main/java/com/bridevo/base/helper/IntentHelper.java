/*
 * Builds Intents for the general and pay web view screens.
 */
package com.bridevo.base.helper;

import android.content.Context;
import android.content.Intent;

import com.bridevo.base.R;
import com.bridevo.base.activity.BaseWebViewActivity;

public class IntentHelper {

    public static Intent getWebViewIntent(Context context){
        return new Intent(context , BaseWebViewActivity.class);
    }
    public static Intent getPayWebViewIntent(Context context){
        Intent intent = new Intent();
        // The target class name comes from a string resource and is resolved within this app's own
        // package, with no compile-time reference to the class.
        intent.setClassName(context.getPackageName() , context.getString(R.string.class_webview_pay_activity));
        return intent;
    }
}
