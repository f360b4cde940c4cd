// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): there is no analytics service,
// so it records what it is given in memory (EVENTS, debugMode) for tests to read.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** One recorded event: its id and attributes (empty when none were given). */
    public static final class Event {
        public final String id;
        public final Map<String, String> attributes;

        Event(String id, Map<String, String> attributes) {
            this.id = id;
            this.attributes = attributes;
        }

        @Override
        public String toString() {
            return id + attributes;
        }
    }

    /** Events in the order they were sent. */
    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());
    public static volatile boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(new Event(eventId, Collections.<String, String>emptyMap()));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Map<String, String> copy = map == null ? new HashMap<String, String>() : new HashMap<String, String>(map);
        EVENTS.add(new Event(eventId, Collections.unmodifiableMap(copy)));
    }
}
