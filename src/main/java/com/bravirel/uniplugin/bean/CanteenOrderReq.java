/*
 * Request body whose query filters orders by customStatus; query starts non-null.
 */
package com.bravirel.uniplugin.bean;

public class CanteenOrderReq {
    public QueryDTO query = new QueryDTO();

    public static class QueryDTO {
        public String customStatus;
    }
}
