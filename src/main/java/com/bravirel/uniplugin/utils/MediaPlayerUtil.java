/*
 * Plays raw sound resources one after another through a single shared MediaPlayer. addresource
 * queues an id, skipping one that is playing or already queued, and starts playback when the
 * player is idle. The completion listener then pulls the next id until the queue is empty. All
 * state is static: init must run before addresources, while addresource calls init itself, and
 * release drops the player and queue until the next init.
 */
package com.bravirel.uniplugin.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.ArrayList;

public class MediaPlayerUtil {
    private static MediaPlayer player;
    private static ArrayList<Integer> resources;
    /**
     * Id of the resource last handed to the player, reset to 0 once the queue runs dry; used to
     * ignore a request for the sound already playing.
     */
    private static int lastMedia;
    private static MyOnCompletionListener myOnCompletionListener;
    public static void init() {
        // A second call keeps the existing player and queue.
        if (player != null) {
            return;
        }
        player = new MediaPlayer();
        resources = new ArrayList<>();
        myOnCompletionListener = new MyOnCompletionListener();
        player.setOnCompletionListener(myOnCompletionListener);
    }

    /**
     * 设置媒体音量，播放（通知）最大音量
     */
    public static void setMaxVolume() {
        try {
            AudioManager audioManager = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            //设置媒体音量为最大音量
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, max, 0);
            audioManager.setStreamVolume(AudioManager.STREAM_RING, max, 0);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_PLAY_SOUND);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static synchronized void release() {
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(null);
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        player = null;
        myOnCompletionListener = null;
        resources.clear();
        resources = null;

    }

    public static synchronized void addresource(int resid) {
        if (player == null) {
            init();
        }

        //如果当前已经是该音频了，则无需设置
        if (player.isPlaying() && lastMedia == resid) {
            return;
        }

        //如果播放的音频队列中已经包含，则无需设置
        if (resources.contains(resid)) {
            return;
        }

        resources.add(resid);
        readyPlayer();
    }

    public static synchronized void addresources(ArrayList<Integer> resids) {
        resources.addAll(resids);
        readyPlayer();
    }


    /**
     * Starts the player only when it is idle; while a sound plays, a queued id waits for the
     * completion callback.
     */
    private static void readyPlayer() {
        // 如果当前没在播放
        if (!player.isPlaying()) {
            playAndSetData();
        }
    }


    private static synchronized void playAndSetData() {
        try {
            if (resources.size() == 0) {
                lastMedia = 0;
                return;
            }
            player.reset();
            AssetFileDescriptor fileDescriptor = Utils.getApp().getResources().openRawResourceFd(resources.get(0));
            player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());
            // The descriptor can be closed once setDataSource has taken it, because the player
            // keeps its own reference.
            fileDescriptor.close();
            lastMedia = resources.get(0);
            // The head is removed before prepare, so a resource that fails to prepare is dropped,
            // not retried, and the error is only printed.
            resources.remove(0);
            player.prepare();
            player.setVolume(1,1);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            playAndSetData();
        }
    }
}
