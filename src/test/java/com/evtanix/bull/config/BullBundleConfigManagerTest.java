/*
 * Serves a plugin config from a loopback HTTP endpoint, lets BullBundleConfigManager download it,
 * and checks both the success callback and that the listed pname can be looked up as a bundle
 * entity.
 */
package com.evtanix.bull.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class BullBundleConfigManagerTest {

    @After
    public void stop() {
        // JUnit runs this after each test even when it fails, so the server is stopped whatever
        // the outcome.
        HttpStandIn.stop();
    }

    @Test
    public void aConfigDownloadedBeforeAnyWasLoadedIsTakenAndReported() throws Exception {
        // The endpoint is registered before start(). Its content array holds one entry whose pname
        // the final assertion looks up.
        HttpStandIn.addEndpoint("plugins.config", params -> "{\"version\":\"2\",\"sversion\":\"1\",\"eversion\":\"\","
                + "\"content\":[{\"id\":\"1\",\"pname\":\"com.example.plugin\",\"version\":\"1\"}]}");
        HttpStandIn.start();
        BullBundleConfigManager manager = new BullBundleConfigManager(RuntimeEnvironment.getApplication());
        final AtomicBoolean updated = new AtomicBoolean();

        manager.downloadConfigFromWeb("http://127.0.0.1:" + HttpStandIn.PORT + "/plugins.config", 1,
                new BullBundleConfigManager.PluginConfigUpdateListener() {
                    public void onUpdateSuccess() {
                        updated.set(true);
                    }

                    public void onUpdateFailed(String msg) {
                    }
                });
        // Polls at most 200 times at 50 ms each, about 10 seconds. The main looper runs each round
        // so callbacks posted to it can reach onUpdateSuccess.
        for (int i = 0; i < 200 && !updated.get(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertTrue("update reported", updated.get());
        assertEquals("com.example.plugin", manager.getBundleEntity("com.example.plugin").getPName());
    }
}
