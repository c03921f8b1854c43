/*
 * HttpUtil.postJson serialises only data, never this wrapper, as the body.
 */
package com.bravirel.uniplugin.bean;

/**
 * A request whose body is the wrapped object, sent as JSON.
 */
public class BaseReq<T> {
    public T data;

    public BaseReq(T data) {
        this.data = data;
    }
}
