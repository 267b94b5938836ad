/*
 * Checks FileUploader's progress reports against a local HTTP host that holds the request. The
 * handler opens reached, waits on take, then reads the whole body and replies with the number of
 * bytes it read. While the host is held, progress must stay below the file size. Once the host is
 * released, progress must reach the size, and the listener's error callback gets code 1 with the
 * host's byte count as its message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.HttpStandIn;

/**
 * A file sent as multipart/form-data to a local stand-in host.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {

    @After
    public void tearDown() {
        HttpStandIn.stop();
    }

    /** While the host takes none of the body, the progress stays short of the file's size. */
    @Test
    public void progressOfALargeFileCountsOnlyWhatTheHostTook() throws Exception {
        // reached opens when the host has the request; take stays closed until the test has
        // checked the progress.
        final CountDownLatch reached = new CountDownLatch(1);
        final CountDownLatch take = new CountDownLatch(1);
        HttpStandIn.addHandler("held_upload", exchange -> {
            reached.countDown();
            try {
                // The body is not read until take opens or 20 seconds pass, which holds the sender
                // back.
                take.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            long total = 0;
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) != -1; ) {
                total += n;
            }
            // The reply is the count of every byte received, multipart framing included, so it
            // exceeds the file length.
            byte[] reply = String.valueOf(total).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        HttpStandIn.start();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "video.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 32 blocks of 1 MiB give a 33554432-byte file.
            byte[] block = new byte[1024 * 1024];
            for (int i = 0; i < 32; i++) {
                out.write(block);
            }
        }
        // One-element arrays let the anonymous listener store values the test reads back.
        final long[] sent = {0};
        final String[] outcome = {null};
        FileUploader uploader = FileUploader.getInstance();
        uploader.setListener(new FileUploader.UploadListener() {
            @Override
            public void onUploadStart(long totalBytes) {
            }

            @Override
            public void onUploadProgress(long currentBytes) {
                sent[0] = currentBytes;
            }

            @Override
            public void onUploadError(int code, String message) {
                outcome[0] = code + " " + message;
            }
        });

        uploader.upload(file.getPath(), "data", "http://127.0.0.1:" + HttpStandIn.PORT + "/held_upload", null);
        assertTrue(reached.await(20, TimeUnit.SECONDS));
        // The half second gives the upload time to send what it can; idling the main looper
        // delivers any progress posted there.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue("reported " + sent[0] + " of " + file.length(), sent[0] < file.length());

        take.countDown();
        // Polls at most 400 times 50 ms, about 20 seconds, for the listener to report an outcome.
        for (int i = 0; i < 400 && outcome[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(file.length(), sent[0]);
        // The outcome must be code 1 with a count larger than the file, the host's reply passed on
        // as the message.
        assertTrue(outcome[0], outcome[0].startsWith("1 ") && Long.parseLong(outcome[0].substring(2)) > file.length());
    }
}
