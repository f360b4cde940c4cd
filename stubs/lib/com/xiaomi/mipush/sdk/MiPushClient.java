// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushClient): there is no push
// service, so registerPush records the app id and key it was given for tests to read.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public abstract class MiPushClient {

    public static volatile String registeredAppId;
    public static volatile String registeredAppKey;
    public static volatile int registerCount;

    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
        registeredAppKey = appKey;
        registerCount++;
    }
}
