// Stand-in for lesscode's readable dimension helper: dp to px (same as j.a(float)).
package com.jayfeng.lesscode.core;

public class DimensHelper {

    public static int dp2px(float dp) {
        return j.a(dp);
    }
}
