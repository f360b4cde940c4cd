// Stand-in for lesscode's "$" global config (obfuscated as core.a_2): holds the application
// Context that the other helpers read, and the log switch and tag.
package com.jayfeng.lesscode.core;

import android.content.Context;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    static Context sAppContext;
    static boolean sDebug = true;
    static String sTag = "lesscode";

    private boolean pendingDebug = sDebug;
    private String pendingTag = sTag;

    private a_2() {
    }

    /** getInstance() */
    public static a_2 a() {
        return INSTANCE;
    }

    /** Stores the application context for the helpers (takes effect at once). */
    public a_2 a(Context context) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return this;
    }

    /** log(debug, tag): applied by b(). */
    public a_2 a(boolean debug, String tag) {
        pendingDebug = debug;
        pendingTag = tag;
        return this;
    }

    /** build(): applies the log settings. */
    public void b() {
        sDebug = pendingDebug;
        sTag = pendingTag;
    }

    static Context context() {
        if (sAppContext == null) {
            throw new IllegalStateException("lesscode: call a_2.a().a(context) in Application.onCreate first");
        }
        return sAppContext;
    }
}
