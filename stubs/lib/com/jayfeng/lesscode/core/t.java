// Stand-in for lesscode ResourceLess (obfuscated as core.t): resource id by name and type.
package com.jayfeng.lesscode.core;

import android.content.Context;

public final class t {

    /** ResourceLess.TYPE */
    public enum a_2 {
        ARRAY("array"), MIPMAP("mipmap");

        final String type;

        a_2(String type) {
            this.type = type;
        }
    }

    private t() {
    }

    /** $id(ctx, name, type): 0 when there is no such resource. */
    public static int a(Context context, String name, a_2 type) {
        return context.getResources().getIdentifier(name, type.type, context.getPackageName());
    }
}
