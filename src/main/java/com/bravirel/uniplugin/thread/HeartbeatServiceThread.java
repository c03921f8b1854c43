/*
 * Runs an endless background poll that reads the saved config, stamps the poll time in preferences
 * and, for two known app names, asks the backend for waiting orders and queues an alert sound
 * through MediaPlayerUtil. Each pass ends with a sleep of heartbeatTime, so the interval follows
 * the config once the config value exceeds 3000 ms. A missing config, or a recent stamp found on
 * the first pass, breaks out of the loop and ends the thread for good.
 */
package com.bravirel.uniplugin.thread;

import com.bravirel.uniplugin.R;
import com.bravirel.uniplugin.bean.BaseConfig;
import com.bravirel.uniplugin.bean.BaseReq;
import com.bravirel.uniplugin.bean.BaseRes;
import com.bravirel.uniplugin.bean.CanteenOrderReq;
import com.bravirel.uniplugin.bean.CanteenOrderRes;
import com.bravirel.uniplugin.bean.KnightData;
import com.bravirel.uniplugin.http.HttpUtil;
import com.bravirel.uniplugin.utils.MediaPlayerUtil;
import com.bravirel.uniplugin.utils.SPUtils;
import com.bravirel.uniplugin.utils.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 心跳
 */
public class HeartbeatServiceThread extends Thread{
    /**
     * Starts at 60 s and is replaced only by a config value above 3000 ms; a configured 2000 keeps
     * the previous interval.
     */
    private int heartbeatTime = 60 * 1000;
    /**
     * Counts finished passes; zero marks the first pass, the only one that checks the shared
     * timestamp.
     */
    private int heartbeatCount = 0;
    /**
     * Order ids already announced as new, kept in memory for the life of this thread; the values
     * are always empty strings.
     */
    private HashMap<String, String> remindedOrder = new HashMap<>();

    @Override
    public void run() {
        while (true) {
            try {
                try {
                    BaseConfig baseConfig = Utils.getBaseConfig();
                    // Without a saved config the loop ends instead of waiting, so this thread does
                    // no more polling.
                    if (baseConfig == null) break;
                    if (baseConfig.heartbeatTime > 3000) {
                        heartbeatTime = baseConfig.heartbeatTime;
                    }

                    Date date = new Date();
                    // The timestamp is kept in preferences, so any thread that starts within 5 s
                    // of an earlier poll exits here. Example: stored 10 000, now 14 000,
                    // difference 4000 <= 5000, so this thread breaks out. Only a thread's first
                    // poll is checked, so its own stamp never stops it.
                    if (heartbeatCount == 0 && date.getTime() - SPUtils.getInstance().getLong("LastHeartbeatServiceTime", 0) <= 5000) {
                        System.out.println("心跳时间过快，延迟一下");
                        break;
                    }
                    // Written before any request, so another thread that starts while this pass
                    // waits on the network still finds a recent stamp.
                    SPUtils.getInstance().put("LastHeartbeatServiceTime", date.getTime());

                    if ("北熊商家版".equals(baseConfig.appName)) {
                        if (baseConfig.orderVoiceReminder == 1) {
                            CanteenOrderReq req = new CanteenOrderReq();
                            req.query.customStatus = "WaitReceive";
                            BaseRes<CanteenOrderRes> res = new BaseRes<CanteenOrderRes>(HttpUtil.postJson(baseConfig.baseUrl + "canteen-service/canteenOrder/pageRespWithCanteen", new BaseReq<>(req), Utils.getHttpHeadMap()))
                                    .convert(CanteenOrderRes.class);
                            if (res.isOk()) {
                                if (res.data != null) {
                                    List<CanteenOrderRes.RecordsDTO> records = res.data.records;
                                    if (records.size() > 0) {
                                        CanteenOrderRes.RecordsDTO record = records.get(0);
                                        // Only the first record is checked. If it was paid within
                                        // the last 60 s and is not yet in remindedOrder, the
                                        // new-order sound is queued; anything else, including a
                                        // record already announced, queues the overtime sound.
                                        // Example: an order paid 30 s ago plays new_order on the
                                        // first pass, and the next pass finds its id and queues
                                        // order_overtime.
                                        if (new Date().getTime() - record.paymentTime <= 60 * 1000 && !remindedOrder.containsKey(record.id)) {
                                            remindedOrder.put(record.id, "");
                                            MediaPlayerUtil.addresource(R.raw.new_order);
                                        } else {
                                            MediaPlayerUtil.addresource(R.raw.order_overtime);
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("北熊骑手版".equals(baseConfig.appName)) {
                        if (baseConfig.orderVoiceReminder == 1) {
                            KnightData knightData = Utils.getKnightData();
                            if (knightData != null) {
                                if (knightData.orderWaitPar != null) {
                                    System.out.println("轮询knight" + heartbeatTime);
                                    BaseRes<CanteenOrderRes> res = new BaseRes<CanteenOrderRes>(HttpUtil.postJson(baseConfig.baseUrl + "canteen-service/canteenOrder/pageExtWithDelivery", new BaseReq<>(knightData.orderWaitPar), Utils.getHttpHeadMap()))
                                            .convert(CanteenOrderRes.class);
                                    if (res.isOk()) {
                                        if (res.data != null) {
                                            List<CanteenOrderRes.RecordsDTO> records = res.data.records;
                                            // Either a non-empty page or a positive total counts
                                            // as waiting work, so the sound still plays when the
                                            // list itself is null.
                                            if ((records != null && !records.isEmpty()) || res.data.total > 0) {
                                                MediaPlayerUtil.addresource(R.raw.new_knight_order);
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }
                }catch (Exception e) {
                    // Failures in one pass are swallowed here, so the counter and the sleep below
                    // still run.
                    e.printStackTrace();
                }

                System.out.println("心跳次数" + heartbeatCount);
                heartbeatCount++;
                Thread.sleep(heartbeatTime);
            }catch (Throwable e) {
                // Anything thrown by the sleep or the logging lands here, and the loop carries on
                // into the next pass.
                e.printStackTrace();
            }
        }
    }
}
