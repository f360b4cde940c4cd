package com.bridevo.base.presenter.callback;

/**
 * Result of a presenter request. onError's code is 1 when the server refused the request (message
 * is the server's text) and 2 when the request itself failed.
 */
public interface PCallBack<T> {

    void onSuccess(T data);

    void onError(int code, String message);
}
