/*
 * Drives the plugin from a JSON config file as a live run. The settings are written before the
 * plugin starts, because its hook looks for a stored config. The main looper then advances in step
 * with wall time, so sounds play at real speed.
 */
package com.bravirel.uniplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Example, not run by the test command: does the uni-app host's part under Robolectric. Stores the
 * baseConfig and knightData of the config file named by -Dconfig as the app does, starts the plugin
 * through its registration file, and runs the main looper for -Dseconds, printing each sound as the
 * player starts it. example/run starts it against the stub order server.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // -Dconfig is required, since Paths.get throws on a null property; the file is a JSON
        // object.
        JSONObject config = JSON.parseObject(Files.readString(Paths.get(System.getProperty("config"))));
        // ytmb is the file that SPUtils.getInstance() reads, as HelpersTest shows.
        SharedPreferences.Editor prefs = app.getSharedPreferences("ytmb", Context.MODE_PRIVATE).edit();
        for (String key : new String[]{"baseConfig", "knightData"}) {
            if (config.containsKey(key)) {
                // Each value is stored as JSON text, as the host app keeps it; absent keys stay
                // unset.
                prefs.putString(key, config.getString(key));
            }
        }
        // commit writes at once, so the settings exist before Host.start.
        prefs.commit();
        Host.listen(app, name -> System.out.println("sound: " + name));
        Host.start(app);
        // -Dseconds defaults to 60, giving 60 × 1,000,000,000 ns.
        long end = System.nanoTime() + Long.getLong("seconds", 60) * 1_000_000_000L;
        while (System.nanoTime() < end) {
            Thread.sleep(100);
            // Each 100 ms of real sleep is matched by 100 ms of looper time, so a 400 ms sound
            // lasts about as long in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
