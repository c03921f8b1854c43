package com.bravirel.uniplugin.proxy;

import android.app.Application;

import com.bravirel.uniplugin.thread.HeartbeatServiceThread;
import com.bravirel.uniplugin.utils.MediaPlayerUtil;
import com.bravirel.uniplugin.utils.Utils;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/**
 * Plugin hook that prepares shared utilities and sets the order-reminder heartbeat going when the
 * host app's main process starts.
 */
public class HomeWork_AppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        // Must run before any SPUtils call or playback, because Utils.getApp() throws until init
        // has run.
        Utils.init(application);
        MediaPlayerUtil.init();
        new HeartbeatServiceThread().start();
    }

    @Override
    public void onSubProcessCreate(Application mainProcessApplication) {
    }
}
