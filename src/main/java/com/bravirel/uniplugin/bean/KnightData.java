package com.bravirel.uniplugin.bean;

import com.alibaba.fastjson.JSONObject;

/**
 * The rider app's data, stored by the host app as JSON under "knightData".
 */
public class KnightData {
    /**
     * The rider's order query, sent to the order server as it was stored.
     */
    public JSONObject orderWaitPar;
}
