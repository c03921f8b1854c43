/*
 * Runs HeartbeatServiceThread against OrderServer on a free port, with settings written to SPUtils
 * and orders kept in a temp file, and records each sound name that Host.listen reports. Each test
 * stores a config and lets a fresh thread poll. It then removes baseConfig so the thread exits,
 * and idles the main looper so queued sounds play.
 */
package com.bravirel.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bravirel.uniplugin.thread.HeartbeatServiceThread;
import com.bravirel.uniplugin.utils.MediaPlayerUtil;
import com.bravirel.uniplugin.utils.SPUtils;
import com.bravirel.uniplugin.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import canteen.OrderServer;

/**
 * The heartbeat against the stub order server, with a heartbeatTime of 3001. Taking the config away
 * ends run() after the next interval.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
    private static final String MERCHANT = "北熊商家版";
    private static final String RIDER = "北熊骑手版";
    /**
     * The test reads this list while other threads may add to it, so it must tolerate concurrent
     * writes.
     */
    private final List<String> sounds = new CopyOnWriteArrayList<>();
    /**
     * OrderServer rereads this file on every request, so store can change the orders between
     * polls.
     */
    private Path orders;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // Drops settings and any player left by an earlier test, so each test starts with no
        // config and an empty queue.
        SPUtils.getInstance().clear();
        MediaPlayerUtil.release();
        // Installed before any sound plays, so every sound is recorded.
        Host.listen(RuntimeEnvironment.getApplication(), sounds::add);
        orders = Files.createTempFile("orders", ".json");
        // Port 0 picks a free port; store reads it back into baseUrl.
        server = OrderServer.start(0, orders, "token-1");
    }

    @After
    public void tearDown() {
        server.stop(0);
        MediaPlayerUtil.release();
    }

    /**
     * Writes a config whose baseUrl points at this server, plus two orders. Order 1 is WaitReceive
     * and WaitTake, paid now. Order 2 is Finished, paid one millisecond later. orderWaitPar is raw
     * JSON text, so "null" stores a null rider query.
     */
    private void store(String appName, String accessToken, String orderWaitPar) throws Exception {
        SPUtils.getInstance().put("baseConfig", String.format("{\"appName\":\"%s\",\"orderVoiceReminder\":1,\"heartbeatTime\":3001,"
                + "\"baseUrl\":\"http://127.0.0.1:%d/\",\"accessToken\":\"%s\"}", appName, server.getAddress().getPort(), accessToken));
        SPUtils.getInstance().put("knightData", "{\"orderWaitPar\":" + orderWaitPar + "}");
        long now = System.currentTimeMillis();
        Files.writeString(orders, "[{\"id\":\"1\",\"customStatus\":\"WaitReceive\",\"deliveryStatus\":\"WaitTake\",\"paymentTime\":" + now + "},"
                + "{\"id\":\"2\",\"customStatus\":\"Finished\",\"paymentTime\":" + (now + 1) + "}]");
    }

    /**
     * Lets a new heartbeat poll the given number of times, then takes the config away so that it
     * ends; then the queued sounds play.
     */
    private void poll(int polls) throws Exception {
        // The last test below shows that a stamp under five seconds old makes a new thread end
        // without polling; removing it lets this thread poll at once.
        SPUtils.getInstance().remove("LastHeartbeatServiceTime");
        Thread heartbeat = new HeartbeatServiceThread();
        heartbeat.start();
        long stamp = 0;
        // Counts each change of LastHeartbeatServiceTime as one poll; checking every 50 ms cannot
        // miss one when polls are 3001 ms apart. Stops early if the thread dies.
        while (polls > 0 && heartbeat.isAlive()) {
            long now = SPUtils.getInstance().getLong("LastHeartbeatServiceTime", 0);
            if (now != stamp) {
                stamp = now;
                polls--;
            }
            Thread.sleep(50);
        }
        // Without baseConfig the thread ends after its current interval, so a 10 s join covers an
        // interval of about 3 s.
        SPUtils.getInstance().remove("baseConfig");
        heartbeat.join(10_000);
        assertFalse(heartbeat.isAlive());
        // Each sound lasts 400 ms of looper time, so one second plays e.g. two queued sounds (800
        // ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void hookStartsTheHeartbeatWhenAConfigIsStored() throws Exception {
        store(MERCHANT, "token-1", "null");
        Host.start(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && sounds.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(Collections.singletonList("new_order"), sounds);
        // Ends any heartbeat the hook started so that it cannot poll into the next test.
        SPUtils.getInstance().remove("baseConfig");
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HeartbeatServiceThread) {
                thread.join(10_000);
            }
        }
    }

    @Test
    public void merchantHearsANewOrderOnceThenOvertime() throws Exception {
        store(MERCHANT, "token-1", "null");
        // Two polls 3001 ms apart must give new_order once and then order_overtime, never a second
        // new_order.
        poll(2);
        assertEquals(Arrays.asList("new_order", "order_overtime"), sounds);
    }

    @Test
    public void merchantHearsNothingFromAWrongTokenOrAStoppedServer() throws Exception {
        // A wrong token gets a 401 answer from OrderServer; this must yield no sound.
        store(MERCHANT, "wrong", "null");
        poll(1);
        // store runs before stop because it reads the server's port for baseUrl.
        store(MERCHANT, "token-1", "null");
        server.stop(0);
        poll(1);
        assertTrue(sounds.isEmpty());
    }

    @Test
    public void riderHearsRecordsOrAPositiveTotal() throws Exception {
        // The query matches only order 1, because order 2 has no deliveryStatus. With no size,
        // OrderServer's page size is max(1, 1) = 1, so one record comes back. The second query
        // asks for page 2 of size 1: from = min(1, 1) = 1 gives no records, but total is 1. Both
        // cases must give new_knight_order.
        store(RIDER, "token-1", "{\"query\":{\"deliveryStatus\":\"WaitTake\"}}");
        poll(1);
        store(RIDER, "token-1", "{\"current\":2,\"size\":1,\"query\":{\"deliveryStatus\":\"WaitTake\"}}");
        poll(1);
        assertEquals(Arrays.asList("new_knight_order", "new_knight_order"), sounds);
    }

    @Test
    public void heartbeatEndsWithoutConfigOrWithinFiveSecondsOfTheLastPoll() throws Exception {
        // With no config the thread must end within 2 s without polling.
        Thread heartbeat = new HeartbeatServiceThread();
        heartbeat.start();
        heartbeat.join(2000);
        assertFalse(heartbeat.isAlive());

        store(MERCHANT, "token-1", "null");
        // A stamp of now is under five seconds old, so this thread must also end within 2 s and
        // play nothing.
        SPUtils.getInstance().put("LastHeartbeatServiceTime", System.currentTimeMillis());
        heartbeat = new HeartbeatServiceThread();
        heartbeat.start();
        heartbeat.join(2000);
        assertFalse(heartbeat.isAlive());
        assertTrue(sounds.isEmpty());
    }
}
