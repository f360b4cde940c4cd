/*
 * Thin static front to MobclickAgent, so screens report an event with one call.
 */
package com.bridevo.base.config;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟统计
 */
public final class UmengConfig {

    private UmengConfig() {
    }

    public static void event(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * Wraps the one key and value in a new map, so each call reports the event with a single
     * attribute.
     */
    public static void event(Context context, String eventId, String key, String value) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(context, eventId, map);
    }
}
