// Stand-in for Qiniu's UpCompletionHandler: told on the main thread how an upload ended.
package com.qiniu.android.c;

import com.qiniu.android.b.m;

import org.json.JSONObject;

public interface l {

    void complete(String key, m info, JSONObject response);
}
