package com.bridevo.base.presenter.callback;

import com.bridevo.base.webservices.json.wapper.PagerJson;

/**
 * Result of a paged presenter request: the page's data and its pager (see WebConfig.hasMore).
 * onError's code is as in PCallBack.
 */
public interface PPageCallBack<T> {

    void onSuccess(T data, PagerJson pager);

    void onError(int code, String message);
}
