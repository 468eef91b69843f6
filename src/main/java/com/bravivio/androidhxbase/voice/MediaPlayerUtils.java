/*
 * Lazy singleton around one MediaPlayer for voice message playback. playRecord first stops any
 * current playback, then prepares the file synchronously, seeks, starts and posts onStartPlay
 * followed by onPlaying with the duration. stopPlay, called directly or on completion, releases
 * the player and posts onStopPlay to the listener of that playback. The static playing flag is set
 * on start and cleared on stop.
 */
package com.bravivio.androidhxbase.voice;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * 语音消息播放：全局只有一个播放器
 */
public class MediaPlayerUtils {
    private static MediaPlayerUtils mediaPlayerUtils;
    private static boolean playing = false;
    private MediaPlayer mediaPlayer;
    private OnPlayerListener listener;
    private Handler handler;

    public static MediaPlayerUtils getInstance() {
        if (mediaPlayerUtils == null) {
            mediaPlayerUtils = new MediaPlayerUtils();
        }
        return mediaPlayerUtils;
    }

    public static boolean isPlaying() {
        return playing;
    }

    /**
     * 播放本地语音文件
     *
     * @param position 从第几毫秒开始
     * @param handler  回调所在的线程，null 为主线程
     */
    public void playRecord(String filePath, int position, Handler handler, OnPlayerListener listener) {
        // Stopping first posts onStopPlay to the previous listener before the new one is stored.
        stopPlay();
        this.listener = listener;
        // A null handler falls back to the main looper, so callbacks then run on the UI thread.
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filePath);
            // prepare runs synchronously. If it fails, the player is released and nothing is
            // posted.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlay();
            }
        });
        // The position is in milliseconds; 0 plays from the start.
        mediaPlayer.seekTo(position);
        mediaPlayer.start();
        playing = true;
        // Duration in milliseconds of the prepared file, handed to onPlaying.
        final long duration = mediaPlayer.getDuration();
        final OnPlayerListener startListener = listener;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                startListener.onStartPlay();
                startListener.onPlaying(duration);
            }
        });
    }

    public void stopPlay() {
        if (mediaPlayer == null) return;
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        playing = false;
        // The listener is captured now, so a playRecord that follows quickly cannot redirect this
        // stop callback to its new listener.
        final OnPlayerListener stopListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopListener.onStopPlay();
            }
        });
    }

    public interface OnPlayerListener {
        void onPlaying(long duration);

        void onStopPlay();

        void onStartPlay();
    }
}
