/*
 * Downloads a voice message with HttpHandler, writes the bytes to one fixed file in the app's
 * cache directory and plays that file with a static MediaPlayer. startPlay only starts the
 * download, and playback begins in the success callback. play releases whichever player came
 * before, so this class holds at most one MediaPlayer at a time.
 */
package com.evtanix.imsdk.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.evtanix.imsdk.http.HttpError;
import com.evtanix.imsdk.http.HttpHandler;
import com.evtanix.imsdk.http.OnHttpListener;
import com.evtanix.imsdk.mq.utils.MQLogger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plays a voice message: the file is fetched over HTTP into the cache directory, then played.
 * Starting a new playback stops the one before.
 */
public class AudioPlayer {

    /**
     * The player of the latest playback; each call to play replaces it rather than reusing it.
     */
    private static MediaPlayer player = null;

    public static void startPlay(final Context context, String fileUrl, final MediaPlayer.OnCompletionListener listener) {
        HttpHandler.get(fileUrl, new OnHttpListener() {
            @Override
            public void success(byte[] buff, String encode, String cookie) {
                try {
                    // Every download is written under this same file name, so a later message
                    // overwrites the file of an earlier one.
                    File file = new File(context.getCacheDir(), "hxim_audio.aac");
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(buff);
                    } finally {
                        out.close();
                    }
                    // An exception from writing the file or from preparing the player is logged
                    // below and no playback starts, so the caller's listener is not called.
                    play(file.getPath(), listener);
                } catch (Exception e) {
                    MQLogger.get().error("audio play failed", e);
                }
            }

            @Override
            public void error(HttpError error) {
                // A failed download is only logged; the listener is not called.
                MQLogger.get().error("audio download failed", error.getException());
            }
        });
    }

    private static synchronized void play(String path, final MediaPlayer.OnCompletionListener listener) throws Exception {
        if (player != null) {
            // Releasing the previous player stops its sound before the new one starts.
            player.release();
        }
        player = new MediaPlayer();
        player.setDataSource(path);
        // The wrapper lets the caller pass a null listener.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onCompletion(mp);
                }
            }
        });
        // prepare works synchronously on the file, which is complete here because the stream was
        // closed before play was called.
        player.prepare();
        player.start();
    }
}
