/*
 * Plays the uni-app host's part: start loads the plugin the way the host does, and listen names
 * each raw sound as the player opens it. listen replaces static Robolectric hooks, so it must run
 * before any sound plays.
 */
package com.bravirel.uniplugin;

import android.app.Application;
import android.content.res.AssetFileDescriptor;

import com.alibaba.fastjson.JSON;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/**
 * The uni-app host's part under Robolectric, for the tests and the example.
 */
public class Host {
    /**
     * As the host does: reads the hooksClass from the plugin's registration file, creates it and
     * calls onCreate.
     */
    public static void start(Application app) throws Exception {
        String registration;
        // dcloud_uniplugins.json must be in the app's assets, and only the first entry of
        // nativePlugins is used.
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            registration = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The hooksClass must be on the classpath, implement UniAppHookProxy and have an
        // accessible no-argument constructor, or this throws.
        String hooksClass = JSON.parseObject(registration).getJSONArray("nativePlugins").getJSONObject(0).getString("hooksClass");
        ((UniAppHookProxy) Class.forName(hooksClass).getDeclaredConstructor().newInstance()).onCreate(app);
    }

    /**
     * Hands the raw name of each sound to onPlay as the player is given it. Robolectric's player
     * then plays it for 400 ms of the main looper's time.
     */
    public static void listen(Application app, Consumer<String> onPlay) throws IOException {
        // Raw sounds are told apart by the start offset of their descriptor, which is what the
        // transform receives.
        Map<Long, String> names = new HashMap<>();
        for (int id : new int[]{R.raw.new_order, R.raw.order_overtime, R.raw.new_knight_order}) {
            try (AssetFileDescriptor fd = app.getResources().openRawResourceFd(id)) {
                names.put(fd.getStartOffset(), app.getResources().getResourceEntryName(id));
            }
        }
        // Each time a data source is built from a descriptor, the sound's name goes to onPlay and
        // also becomes the source's key; an unknown offset gives null.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            onPlay.accept(names.get(offset));
            return names.get(offset);
        });
        // Every source gets a 400 ms duration and no preparation delay, so completion comes after
        // 400 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
    }
}
