// Stand-in for lesscode's readable log helper: debug log (same as q.a).
package com.jayfeng.lesscode.core;

public class LogHelper {

    public static void log(String msg) {
        q.a(msg);
    }
}
