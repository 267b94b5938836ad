package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evtanix.plat.android.HexinApplication;

import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class FirstpageNodeManagerTest {

    @After
    public void stop() {
        HttpStandIn.stop();
    }

    /** A cached config without entry icons to wait for is used at the next start. */
    @Test
    public void cachedConfigWithoutEntryListIsLoaded() throws Exception {
        JSONObject served = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                new File("stubs/standin/web/firstpage_config_url_guijinshu.json").toPath()), "UTF-8"));
        served.getJSONArray("content").remove(2);
        com.evtanix.util.HexinUtils.writeStringCache(new File(HexinApplication.getInstance().getCacheDir(),
                "firstpage/firstpage_nodes.txt"), served.toString());
        FirstpageNodeManager.getInstance().loadConfig();
        assertEquals(5, FirstpageNodeManager.getInstance().getNodes().size());
    }

    @Test
    public void assetConfigFirstThenFetchedConfigReplacesItAndIsCached() throws Exception {
        FirstpageNodeManager manager = FirstpageNodeManager.getInstance();
        manager.loadConfig();
        assertEquals(6, manager.getNodes().size());

        // The server drops the live node: the fetched config differs, its entry icons are
        // downloaded, then it replaces the nodes and is written to the cache.
        JSONObject served = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                new File("stubs/standin/web/firstpage_config_url_guijinshu.json").toPath()), "UTF-8"));
        JSONArray content = served.getJSONArray("content");
        content.remove(4);
        final String body = served.toString();
        HttpStandIn.addEndpoint("firstpage_config_url_guijinshu", params -> body);
        HttpStandIn.start();

        final boolean[] changed = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        manager.fetchConfig(new NodeDataCallback() {
            @Override
            public void notifyNodeConfigDataArrive(boolean arrived) {
                changed[0] = arrived;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(changed[0]);
        assertEquals(5, manager.getNodes().size());
        // the worker writes the cache file just after it reports the new nodes: it creates the file,
        // then writes the content in one flush
        File cache = new File(HexinApplication.getInstance().getCacheDir(), "firstpage/firstpage_nodes.txt");
        for (int i = 0; i < 50 && cache.length() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(cache.length() > 0);

        manager.setNodes(new java.util.ArrayList<FirstpageNodeConfig>());
        manager.loadConfig();
        assertEquals(5, manager.getNodes().size());
    }
}
