package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.HttpStandIn;

/**
 * Statistics reports go to the stat host the app's settings name (a local stand-in here).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpStatManagerTest {

    @After
    public void tearDown() {
        // Stopped after every test so the endpoint set up here does not carry over into a later
        // test.
        HttpStandIn.stop();
    }

    @Test
    public void clickReportReachesTheStatHost() throws Exception {
        final BlockingQueue<Map<String, String>> reports = new LinkedBlockingQueue<Map<String, String>>();
        HttpStandIn.addEndpoint("stat_url", new HttpStandIn.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                reports.add(params);
                return "ok";
            }
        });
        HttpStandIn.start();

        HttpStatManager.reportClick("banner", "home", 3);

        // Waits at most ten seconds; poll returns null on timeout, and the next assertion turns
        // that into a readable failure instead of a NullPointerException further down.
        Map<String, String> report = reports.poll(10, TimeUnit.SECONDS);
        assertNotNull("the report arrived", report);
        // The id joins a fixed prefix with the two arguments in call order, and the numeric click
        // type arrives as its decimal string.
        assertEquals("admc_banner_home", report.get("id"));
        assertEquals("3", report.get("clicktype"));
        assertEquals("gphone", report.get("platform"));
    }
}
