/*
 * Parses an order-server answer in two steps: the constructor reads code and msg, and convert
 * later reads data as a chosen class from the kept JSON.
 */
package com.bravirel.uniplugin.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * An answer of the order server: {"code":200,"msg":...,"data":{...}}.
 */
public class BaseRes<T> {
    public int code;
    public String msg;
    public T data;
    private final JSONObject json;

    /**
     * Throws when the text is not a JSON object.
     */
    public BaseRes(String text) {
        json = JSONObject.parseObject(text);
        // A missing code reads as 0, so isOk is then false.
        code = json.getIntValue("code");
        msg = json.getString("msg");
    }

    /**
     * Reads the answer's data as the given class.
     */
    public BaseRes<T> convert(Class<T> clazz) {
        data = json.getObject("data", clazz);
        return this;
    }

    public boolean isOk() {
        return code == 200;
    }
}
