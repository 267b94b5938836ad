/*
 * Checks that AudioPlayer.startPlay downloads a voice file from a URL and plays it to the end. The
 * test first uploads a three-byte file through HttpHandler.post and reads the url from the JSON
 * response. It then gives Robolectric's media player shadow the details of the local copy and
 * starts playback. Both the HTTP listener and the completion listener put their results into one
 * queue, which await drains.
 */
package com.evtanix.imsdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import com.evtanix.android.moneyshot.R;
import com.evtanix.imsdk.http.HttpError;
import com.evtanix.imsdk.http.HttpFile;
import com.evtanix.imsdk.http.HttpHandler;
import com.evtanix.imsdk.http.OnHttpListener;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.ChatStandIn;
import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        HttpStandIn.start();
        ChatStandIn.install();
    }

    @After
    public void tearDown() {
        HttpStandIn.stop();
    }

    /**
     * idleFor moves the main looper's clock 10 ms per step, so tasks posted with a delay, such as
     * the shadow player's completion 500 ms after it starts, come due within the roughly 1000
     * steps.
     */
    private static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            T item = queue.poll(10, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void fetchesAnUploadedVoiceMessageAndPlaysIt() throws Exception {
        File voice = new File(app.getCacheDir(), "voice.aac");
        Files.write(voice.toPath(), new byte[] {9, 8, 7});
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        // Sends the file as multipart field data named 1.aac; success adds the response body as a
        // String, error adds the HttpError, which makes the String cast below throw.
        HttpHandler.post(app.getString(R.string.mq_uploadurl), null, null,
                Collections.singletonMap("data", new HttpFile("1.aac", voice.getPath())), new OnHttpListener() {
                    public void success(byte[] buff, String encode, String cookie) {
                        results.add(new String(buff));
                    }

                    public void error(HttpError error) {
                        results.add(error);
                    }
                });
        String url = new JSONObject((String) await(results)).getString("url");
        // Media info is registered for the file the player plays: 500 ms long with no preparation
        // delay, so the shadow player can prepare and then complete.
        File played = new File(app.getCacheDir(), "hxim_audio.aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));

        AudioPlayer.startPlay(app, url, new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                results.add(mp);
            }
        });

        // Completion shows that playback finished, and the local file holding the uploaded bytes
        // shows that the player used the copy fetched from the server.
        assertTrue(await(results) instanceof MediaPlayer);
        assertArrayEquals(new byte[] {9, 8, 7}, Files.readAllBytes(played.toPath()));
    }
}
