/*
 * One page of orders from the server: its records and the total count matching the query.
 */
package com.bravirel.uniplugin.bean;

import java.util.List;

public class CanteenOrderRes {
    public List<RecordsDTO> records;
    public long total;

    public static class RecordsDTO {
        public String id;
        /**
         * Epoch milliseconds.
         */
        public long paymentTime;
    }
}
